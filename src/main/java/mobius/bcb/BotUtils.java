package mobius.bcb;

import carpet.patches.EntityPlayerMPFake;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1263;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Helpers shared by the bot's processes.
 */
public final class BotUtils {

    /** Sends a status message to the bot's owner, or to every player when it has none. */
    public static void broadcast(EntityPlayerMPFake bot, String message) {
        BotController ctrl = BotRegistry.get(bot.method_7334().name());
        UUID owner = ctrl != null ? ctrl.getSettings().ownerUuid : null;
        for (class_3222 p : getServer(bot).method_3760().method_14571()) {
            if (owner == null || p.method_5667().equals(owner)) p.method_7353(class_2561.method_43470(message), false);
        }
    }

    public static MinecraftServer getServer(EntityPlayerMPFake bot) {
        return bot.method_51469().method_8503();
    }

    public static boolean tryEatIfHungry(EntityPlayerMPFake bot, int threshold) { return false; }

    public static void selectBestWeapon(EntityPlayerMPFake bot) { }

    public static void selectBestMiningTool(EntityPlayerMPFake bot, class_2680 state) { }

    public static float bestMiningSpeed(EntityPlayerMPFake bot, class_2680 state) { return 1f; }

    public static double armorEnchantScore(class_1799 stack, class_1304 slot) { return 0; }

    public static double bowEnchantScore(class_1799 stack) { return 0; }

    public static double getAttackDamage(class_1799 stack) { return 1; }

    public static void dropAll(EntityPlayerMPFake bot) { }

    public static void depositToChest(EntityPlayerMPFake bot, class_1263 container) { }

    public static class IncrementalScanner {
        private final List<class_2338> results = new ArrayList<>();

        public IncrementalScanner(EntityPlayerMPFake bot, class_3218 world, class_2248 target, int maxResults, int radiusChunks) { }

        public void tick() { }
        public boolean isDone() { return true; }
        public Collection<class_2338> getResults() { return results; }
    }
}
