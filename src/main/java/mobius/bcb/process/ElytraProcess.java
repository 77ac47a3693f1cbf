package mobius.bcb.process;

import carpet.fakes.ServerPlayerInterface;
import carpet.patches.EntityPlayerMPFake;

import mobius.bcb.BotUtils;

import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_243;

/**
 * Flies toward a far goal: puts the elytra on, takes off with a firework, climbs to about 30 blocks
 * above the take-off point and cruises there, boosting whenever the speed drops, then glides down
 * once within LAND_DIST of the goal and puts the old chest item back on landing. GotoProcess walks
 * the rest.
 */
public class ElytraProcess {
    private static final double LAND_DIST = 40;    // horizontal distance at which the descent starts
    private static final double CRUISE_HEIGHT = 30;
    private static final int FIREWORK_SLOT = 0;

    private enum Phase { EQUIP, TAKEOFF, CRUISE, DESCEND }

    private final EntityPlayerMPFake player;
    private class_2338 goal;
    private Phase phase = Phase.EQUIP;
    private boolean done = false;
    private boolean failed = false;
    private int phaseTick = 0;
    private int boostTicks = 0;    // ticks until the last firework has burnt out
    private int stuckTicks = 0;
    private int takeoffs = 0;
    private double cruiseY;
    private class_243 lastPos = null;
    private int elytraSlot = -1;   // where the elytra came from; -2: it was worn already
    private class_1799 savedChest = class_1799.field_8037;

    public ElytraProcess(EntityPlayerMPFake player, class_2338 goal) {
        this.player = player;
        this.goal = goal;
    }

    /** A usable elytra (at least 10 durability left) worn or carried, and firework rockets. */
    public static boolean hasElytraAndFireworks(EntityPlayerMPFake player) {
        return findElytra(player) != -1 && findItem(player, class_1802.field_8639) >= 0;
    }

    public void setGoal(class_2338 goal) { this.goal = goal; }

    public void tick() {
        if (done || failed) return;
        phaseTick++;
        class_243 pos = player.method_73189();
        double dx = goal.method_10263() + 0.5 - pos.field_1352, dz = goal.method_10260() + 0.5 - pos.field_1350;
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (boostTicks > 0) boostTicks--;

        switch (phase) {
            case EQUIP -> {
                elytraSlot = wearElytra(player);
                if (elytraSlot == -1 || !fireworkInHand(player)) { fail(); return; }
                savedChest = elytraSlot >= 0 ? player.method_31548().method_5438(elytraSlot).method_7972() : class_1799.field_8037;
                next(Phase.TAKEOFF);
            }
            case TAKEOFF -> {
                // jump, open the wings on the way up, then the first rocket
                if (player.method_24828()) {
                    if (phaseTick > 20 && ++takeoffs > 3) { fail(); return; }
                    player.method_6043();
                } else if (!player.method_6128()) {
                    player.method_23669();
                } else {
                    cruiseY = pos.field_1351 + CRUISE_HEIGHT;
                    ((ServerPlayerInterface) player).getActionPack().look(yawTo(dx, dz), -30f);
                    if (!boost()) return;
                    next(Phase.CRUISE);
                }
            }
            case CRUISE -> {
                if (!stillFlying(pos)) return;
                // climb below cruise height, hold a slight dive above it
                float pitch = pos.field_1351 < cruiseY ? -20f : 5f;
                ((ServerPlayerInterface) player).getActionPack().look(yawTo(dx, dz), pitch);
                if (player.method_18798().method_1033() < 0.8 && !boost()) return;
                if (dist < LAND_DIST) next(Phase.DESCEND);
            }
            case DESCEND -> {
                if (player.method_24828() || player.method_5799()) {
                    player.method_66281();
                    restoreChest();
                    // landed near the goal: done; short of it: fly on
                    if (dist < LAND_DIST * 1.5) done = true; else next(Phase.TAKEOFF);
                    return;
                }
                if (!stillFlying(pos)) return;
                // glide down toward the goal, no steeper than 40 degrees
                double dy = goal.method_10264() - pos.field_1351;
                float pitch = (float) Math.min(40, Math.max(10, -Math.toDegrees(Math.atan2(dy, Math.max(1, dist)))));
                ((ServerPlayerInterface) player).getActionPack().look(yawTo(dx, dz), pitch);
            }
        }
    }

    /** False once the flight cannot go on: the wings closed or the bot has not moved for 40 ticks. */
    private boolean stillFlying(class_243 pos) {
        if (!player.method_6128() && !player.method_24828()) player.method_23669();
        if (player.method_24828() && phase == Phase.CRUISE) { next(Phase.DESCEND); return false; }
        stuckTicks = lastPos != null && pos.method_1022(lastPos) < 0.05 ? stuckTicks + 1 : 0;
        lastPos = pos;
        if (stuckTicks > 40 || player.method_6118(class_1304.field_6174).method_7960()) { fail(); return false; }
        return true;
    }

    /** Uses a firework unless one is still burning; false (and failed) when none is left. */
    private boolean boost() {
        if (boostTicks > 0) return true;
        if (!fireworkInHand(player)) { fail(); return false; }
        player.field_13974.method_14256(player, player.method_51469(), player.method_6047(), class_1268.field_5808);
        boostTicks = 20;
        return true;
    }

    private void next(Phase p) { phase = p; phaseTick = 0; }

    private void fail() {
        failed = true;
        restoreChest();
    }

    public boolean isDone() { return done; }
    public boolean isFailed() { return failed; }

    public void cancel() {
        player.method_66281();
        restoreChest();
        done = true;
    }

    /** The chest item worn before the flight goes back on; the elytra returns to its slot. */
    private void restoreChest() {
        if (elytraSlot < 0) return;
        class_1799 elytra = player.method_6118(class_1304.field_6174).method_7972();
        player.method_5673(class_1304.field_6174, savedChest);
        player.method_31548().method_5447(elytraSlot, elytra);
        elytraSlot = -1;
        BotUtils.selectBestWeapon(player);
    }

    static float yawTo(double dx, double dz) { return (float) Math.toDegrees(Math.atan2(-dx, dz)); }

    /** Turns the bot at once to look from its eyes at the point. */
    static void lookAt(EntityPlayerMPFake player, class_243 at) {
        class_243 d = at.method_1020(player.method_33571());
        ((ServerPlayerInterface) player).getActionPack().look(yawTo(d.field_1352, d.field_1350),
            (float) -Math.toDegrees(Math.atan2(d.field_1351, Math.sqrt(d.field_1352 * d.field_1352 + d.field_1350 * d.field_1350))));
    }

    /**
     * Puts a usable elytra on: -2 when one is worn already, -1 when there is none, else the slot it
     * came from, which now holds the old chest item.
     */
    static int wearElytra(EntityPlayerMPFake player) {
        int slot = findElytra(player);
        if (slot >= 0) {
            class_1799 elytra = player.method_31548().method_5438(slot);
            player.method_31548().method_5447(slot, player.method_6118(class_1304.field_6174));
            player.method_5673(class_1304.field_6174, elytra);
        }
        return slot;
    }

    /** Selects hotbar slot 0 holding rockets, swapping them in from the inventory; false without any. */
    static boolean fireworkInHand(EntityPlayerMPFake player) {
        int fw = findItem(player, class_1802.field_8639);
        if (fw < 0) return false;
        if (fw != FIREWORK_SLOT) {
            class_1799 rockets = player.method_31548().method_5438(fw);
            player.method_31548().method_5447(fw, player.method_31548().method_5438(FIREWORK_SLOT));
            player.method_31548().method_5447(FIREWORK_SLOT, rockets);
        }
        player.method_31548().method_61496(FIREWORK_SLOT);
        return true;
    }

    private static int findElytra(EntityPlayerMPFake player) {
        if (usable(player.method_6118(class_1304.field_6174))) return -2;
        for (int i = 0; i < 36; i++) if (usable(player.method_31548().method_5438(i))) return i;
        return -1;
    }

    private static boolean usable(class_1799 s) {
        return s.method_31574(class_1802.field_8833) && s.method_7936() - s.method_7919() >= 10;
    }

    private static int findItem(EntityPlayerMPFake player, net.minecraft.class_1792 item) {
        for (int i = 0; i < 36; i++) if (player.method_31548().method_5438(i).method_31574(item)) return i;
        return -1;
    }
}
