package mobius.bcb.process;

import carpet.fakes.ServerPlayerInterface;
import carpet.helpers.EntityPlayerActionPack;
import carpet.patches.EntityPlayerMPFake;

import java.util.Comparator;
import java.util.List;

import mobius.bcb.BotUtils;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1588;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;

/**
 * Fights hostile mobs that come near the bot, whatever it is doing. An idle bot walks up to a mob
 * within ENGAGE blocks; a busy one only hits what comes within reach, so its task (heading for the
 * destination it is given) goes on and resumes fully once the mob is dead.
 */
public class MobDefenseProcess {
    private static final double ENGAGE = 8.0;  // hostiles nearer than this are fought
    private static final double REACH = 3.0;   // melee reach

    private final EntityPlayerMPFake player;
    private boolean fighting = false;
    private boolean walking = false;
    public class_1297 huntTarget = null; // left to the hunt, which attacks it in its own way

    public MobDefenseProcess(EntityPlayerMPFake player) { this.player = player; }

    public void tick(boolean anyProcessRunning, class_2338 destination) {
        class_1588 mob = nearestHostile();
        EntityPlayerActionPack ap = ((ServerPlayerInterface) player).getActionPack();
        if (mob == null) {
            if (walking) ap.setForward(0);
            fighting = walking = false;
            return;
        }
        fighting = true;
        ElytraProcess.lookAt(player, mob.method_33571());
        double dist = player.method_73189().method_1022(mob.method_73189());
        // Only an idle bot goes after the mob; a busy one keeps to its way
        boolean idle = !anyProcessRunning && destination == null;
        walking = idle && dist > REACH - 0.5;
        if (idle) ap.setForward(walking ? 1 : 0);
        if (dist <= REACH && player.method_7261(0.5f) >= 1.0f) {
            BotUtils.selectBestWeapon(player);
            player.method_6104(class_1268.field_5808);
            player.method_7324(mob);
        }
    }

    /** True while a hostile mob is near, so the controller does not start eating. */
    public boolean shouldSuppressEating() { return fighting; }

    private class_1588 nearestHostile() {
        class_243 pos = player.method_73189();
        List<class_1588> mobs = player.method_51469().method_8390(class_1588.class,
            new class_238(pos.field_1352 - ENGAGE, pos.field_1351 - 4, pos.field_1350 - ENGAGE,
                pos.field_1352 + ENGAGE, pos.field_1351 + 4, pos.field_1350 + ENGAGE),
            m -> m != huntTarget && m.method_5805() && m.method_73189().method_1022(pos) <= ENGAGE);
        return mobs.stream().min(Comparator.comparingDouble(m -> m.method_73189().method_1025(pos))).orElse(null);
    }
}
