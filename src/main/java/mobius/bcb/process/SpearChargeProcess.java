/*
 * Drives a bot through a multi-tick charge at one target. The static shouldAttempt decides whether
 * to start, and tick() is called repeatedly on an instance, moving phase from EQUIP to TAKEOFF to
 * CHARGE until done or failed is set. EQUIP rearranges the inventory once: the chest item is
 * swapped with elytraSlot, the spear is moved into hotbar slot 1 when needed, and a field_8639
 * stack is placed in slot 0. It records in elytraSlot and savedChest what cleanup must put back.
 * TAKEOFF repeats a timed sequence until method_6128 holds, and CHARGE keeps the spear in use,
 * turns toward the target, applies one hit on closing in and calls cleanup on passing, losing
 * sight, landing or timing out. Callers poll isDone and isFailed.
 */
package mobius.bcb.process;

import carpet.fakes.ServerPlayerInterface;
import carpet.helpers.EntityPlayerActionPack;
import carpet.patches.EntityPlayerMPFake;

import mobius.bcb.BotUtils;
import mobius.bcb.pathfinding.MovementHelper;

import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3489;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_7923;

/**
 * Elytra-boosted spear charge against a target player.
 * Flow: equip elytra + spear + firework → take off and boost with a rocket
 * → switch to the spear and keep it in use → follow the target until close in
 * → lock yaw and apply the charge hit → clean up once past the target.
 */
public class SpearChargeProcess {

    /**
     * Horizontal distance window used only by shouldAttempt: a target 30 away qualifies, one at 20
     * or 45 does not.
     */
    private static final double MIN_RANGE = 25.0;
    private static final double MAX_RANGE = 40.0;

    /**
     * Distance at which the single charge hit fires; PASS_RANGE is larger, so after the hit the
     * distance must grow 1.5 past it before the charge ends, and small swings around 4.5 cannot
     * end it early.
     */
    private static final double HIT_RANGE = 4.5;
    private static final double PASS_RANGE = 6.0;
    /**
     * Minimum CHARGE ticks before a hit may land; even at tick 12 inside HIT_RANGE, the hit also
     * needs an earlier tick farther than HIT_RANGE.
     */
    private static final int    CHARGE_DELAY = 12;
    private static final float  FLAT_THRESH = 4.0f;

    /**
     * Hotbar slot that EQUIP fills with field_8639 items and TAKEOFF uses from; the spear is
     * always moved out of it.
     */
    private static final int FIREWORK_SLOT = 0;

    private enum Phase {
        EQUIP,
        TAKEOFF,
        CHARGE,
        CLEANUP,
    }

    private final EntityPlayerMPFake player;
    private final class_1657 target;
    private Phase phase = Phase.EQUIP;
    private boolean done = false;
    private boolean failed = false;
    /**
     * Incremented at the start of every active tick and reset to 0 on each phase change, so the
     * first tick of a phase sees 1.
     */
    private int phaseTick = 0;
    private int spearSlot = -1;
    private boolean chargeStarted = false;
    /**
     * Set when the hit is attempted; allows at most one applyChargeHit per instance and arms the
     * PASS_RANGE exit.
     */
    private boolean closedIn = false;
    /**
     * NaN means not locked; the yaw at hit time is stored here and reapplied on every later CHARGE
     * tick.
     */
    private float lockedYaw = Float.NaN;
    /**
     * Latches true on the first CHARGE tick farther than HIT_RANGE, so a bot that starts inside
     * HIT_RANGE must leave it before it can hit.
     */
    private boolean prevFar = false;
    /**
     * -2 when the worn chest item already qualified, -1 when none was found, otherwise the slot
     * holding the displaced chest item that cleanup swaps back; EQUIP updates it when later swaps
     * move that item.
     */
    private int elytraSlot = -1;
    /**
     * Copy of the chest item from before EQUIP, restored by cleanup; reset to field_8037 when
     * elytraSlot is -2, so nothing is swapped back.
     */
    private class_1799 savedChest = class_1799.field_8037;

    public SpearChargeProcess(EntityPlayerMPFake player,
                              class_1657 target) {
        this.player = player;
        this.target = target;
    }

    public void tick() {
        // Once either flag is set, every later call returns at once.
        if (done || failed) return;
        // A target that is method_31481 or no longer method_5805 ends the process through cleanup
        // in whatever phase it is in.
        if (target.method_31481() || !target.method_5805()) {
            cleanup();
            return;
        }

        class_3218 world = player.method_51469();
        EntityPlayerActionPack ap =
                ((ServerPlayerInterface) player).getActionPack();
        class_243 pos = player.method_73189();
        class_243 tpos = target.method_73189();

        phaseTick++;

        switch (phase) {

            case EQUIP:
                // Captured only while savedChest still holds the field_8037 default, so an
                // existing copy is not overwritten.
                if (savedChest.method_7960()) {
                    savedChest = player.method_6118(class_1304.field_6174)
                            .method_7972();
                }
                elytraSlot = findUsableElytra();
                // No usable elytra: fail before any inventory slot has changed.
                if (elytraSlot == -1) {
                    failed = true;
                    return;
                }
                // The found elytra goes to the chest slot, and its inventory slot receives a copy
                // of the previous chest item, or field_8037 if that was empty.
                if (elytraSlot >= 0) {
                    class_1799 elytra = player.method_31548()
                            .method_5438(elytraSlot).method_7972();
                    player.method_31548().method_5447(elytraSlot,
                            savedChest.method_7960() ? class_1799.field_8037
                                    : savedChest.method_7972());
                    player.method_5673(class_1304.field_6174, elytra);
                }
                // -2 means the worn item stays, so the copy is dropped and cleanup has nothing to
                // restore.
                if (elytraSlot == -2) {
                    savedChest = class_1799.field_8037;
                }
                spearSlot = findSpear();
                if (spearSlot < 0) {
                    failed = true;
                    return;
                }
                // Move spear to hotbar slot 1, also out of slot 0, which the fireworks take below
                if (spearSlot >= 9 || spearSlot == FIREWORK_SLOT) {
                    // Example: spear in slot 20 and a sword in slot 1; the sword moves to 20 and
                    // the spear to 1.
                    class_1799 spear = player.method_31548()
                            .method_5438(spearSlot).method_7972();
                    class_1799 inSlot = player.method_31548()
                            .method_5438(1).method_7972();
                    player.method_31548().method_5447(spearSlot, inSlot);
                    player.method_31548().method_5447(1, spear);
                    if (elytraSlot == 1) elytraSlot = spearSlot; // the chest item went to the spear's slot
                    spearSlot = 1;
                }
                // Slot 0 must hold field_8639; otherwise the first such stack is swapped with slot
                // 0's contents. The spear already left slot 0, so this swap cannot move it.
                if (!player.method_31548().method_5438(FIREWORK_SLOT)
                        .method_31574(class_1802.field_8639)) {
                    int fw = findInInventory(class_1802.field_8639);
                    if (fw < 0) {
                        failed = true;
                        return;
                    }
                    class_1799 fwStack = player.method_31548().method_5438(fw)
                            .method_7972();
                    class_1799 slot0 = player.method_31548()
                            .method_5438(FIREWORK_SLOT).method_7972();
                    player.method_31548().method_5447(FIREWORK_SLOT, fwStack);
                    player.method_31548().method_5447(fw,
                            slot0.method_7960() ? class_1799.field_8037 : slot0);
                    if (elytraSlot == FIREWORK_SLOT) elytraSlot = fw; // the chest item went with slot 0
                }
                // FIREWORK_SLOT is selected through method_61496 before TAKEOFF, which later
                // selects spearSlot the same way.
                player.method_31548().method_61496(FIREWORK_SLOT);
                phase = Phase.TAKEOFF;
                phaseTick = 0;
                break;

            case TAKEOFF:
                // Every takeoff tick turns toward the target with pitch forced to 0 and clears
                // forward movement and sprinting.
                faceTarget(tpos, pos, 0f);
                ap.setForward(0f);
                ap.setSprinting(false);
                // Timed sequence keyed on phaseTick: tick 1 calls method_6043, tick 4 calls
                // method_23669 if method_24828 is false, and from tick 5 the launch happens as
                // soon as method_6128 holds.
                if (phaseTick == 1) {
                    player.method_6043();
                } else if (phaseTick == 4 && !player.method_24828()) {
                    player.method_23669();
                } else if (phaseTick >= 5 && player.method_6128()) {
                    class_1799 fw = player.method_31548()
                            .method_5438(FIREWORK_SLOT);
                    // Uses the slot 0 stack in the main hand, then method_6075, then selects
                    // spearSlot so CHARGE starts with the spear.
                    player.field_13974.method_14256(player, world, fw,
                            class_1268.field_5808);
                    player.method_6075();
                    player.method_31548().method_61496(spearSlot);
                    phase = Phase.CHARGE;
                    phaseTick = 0;
                } else if (phaseTick >= 10 && player.method_24828()) {
                    phaseTick = 0;
                }
                break;

            case CHARGE:
                // Landed mid-flight: abort cleanly.
                if (player.method_24828()) {
                    player.method_66281();
                    cleanup();
                    return;
                }
                // Reapplied on each tick while method_6128 is false, as TAKEOFF's tick 4 did.
                if (!player.method_6128()) {
                    player.method_23669();
                }
                // The first CHARGE tick always issues a use call; later ticks issue one only when
                // method_6115 returns false.
                if (!chargeStarted) {
                    class_1799 spear = player.method_31548()
                            .method_5438(spearSlot);
                    player.field_13974.method_14256(player, world, spear,
                            class_1268.field_5808);
                    chargeStarted = true;
                }
                // Re-use the spear whenever it is not currently in use.
                if (!player.method_6115()) {
                    class_1799 spear = player.method_31548().method_5438(spearSlot);
                    player.field_13974.method_14256(player, world, spear,
                            class_1268.field_5808);
                }
                // Flow control
                double dist = pos.method_1022(tpos);
                // Sight is checked only on ticks 5, 10, 15 and so on, between the two method_33571
                // points; a blocked ray ends the charge.
                if (phaseTick % 5 == 0 && phaseTick > 0
                        && !hasLineOfSight(world,
                        player.method_33571(), target.method_33571())) {
                    ap.start(EntityPlayerActionPack.ActionType.USE, null);
                    cleanup();
                    return;
                }
                if (dist > HIT_RANGE) prevFar = true;
                // Example: dist 5.0 on tick 8 sets prevFar, then dist 4.0 on tick 12 fires the
                // hit; at tick 10 it would wait for tick 12 if still within range.
                if (prevFar && dist <= HIT_RANGE && !closedIn
                        && phaseTick >= CHARGE_DELAY) {
                    closedIn = true;
                    // Captured before this tick's yaw update and reapplied from then on.
                    lockedYaw = player.method_36454();
                    applyChargeHit(world, tpos);
                }
                // Yaw follows target until lock (then frozen)
                if (!Float.isNaN(lockedYaw)) {
                    player.method_36456(lockedYaw);
                } else {
                    faceTarget(tpos, pos, Float.NaN);
                }
                // After the hit, going beyond PASS_RANGE means the bot has passed the target, so
                // USE is cleared and the charge ends.
                if (closedIn && dist > PASS_RANGE) {
                    ap.start(EntityPlayerActionPack.ActionType.USE, null);
                    player.method_66281();
                    cleanup();
                    return;
                }
                // Timeout after 200 CHARGE ticks; cleanup sets done, so the break that follows
                // ends the process without a return.
                if (phaseTick > 200) {
                    cleanup();
                }
                break;

            case CLEANUP:
                break;
        }
    }

    private void cleanup() {
        EntityPlayerActionPack ap =
                ((ServerPlayerInterface) player).getActionPack();
        // The same teardown runs whether the charge passed, lost sight, landed, timed out or the
        // target vanished.
        ap.start(EntityPlayerActionPack.ActionType.USE, null);
        ap.setForward(0f);
        ap.setSprinting(false);
        player.method_5728(false);
        player.method_66281();
        // With elytraSlot 5, the current chest item returns to slot 5 and savedChest to the chest;
        // with -2 or -1, only a non-empty savedChest is re-equipped.
        if (elytraSlot >= 0) {
            class_1799 curChest = player.method_6118(class_1304.field_6174)
                    .method_7972();
            player.method_31548().method_5447(elytraSlot, curChest);
            player.method_5673(class_1304.field_6174,
                    savedChest.method_7960() ? class_1799.field_8037 : savedChest);
        } else if (!savedChest.method_7960()) {
            player.method_5673(class_1304.field_6174, savedChest);
        }
        player.method_36457(0f);
        // Re-equip best weapon so combat resumes after the spear charge
        BotUtils.selectBestWeapon(player);
        // done is set last and never cleared, so an instance is not reused.
        done = true;
    }

    /**
     * Yaw comes from degrees(atan2(-dx, dz)): dx 0, dz 10 gives 0; dx 10, dz 0 gives -90. A NaN
     * forcePitch aims at 0.5 below the target's method_18381 height, so dy 3 over dh 3 gives -45;
     * any other value is applied as given.
     */
    private void faceTarget(class_243 tpos, class_243 pos, float forcePitch) {
        double dx = tpos.field_1352 - pos.field_1352;
        double dz = tpos.field_1350 - pos.field_1350;
        player.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
        if (Float.isNaN(forcePitch)) {
            double aimY = tpos.field_1351
                    + target.method_18381(target.method_18376()) - 0.5;
            double dy = aimY - player.method_23320();
            double dh = Math.sqrt(dx * dx + dz * dz);
            player.method_36457((float) -Math.toDegrees(Math.atan2(dy, dh)));
        } else {
            player.method_36457(forcePitch);
        }
    }

    // -2: usable elytra already worn, -1: none found, otherwise inventory slot
    private int findUsableElytra() {
        class_1799 chest = player.method_6118(class_1304.field_6174);
        // The chest is checked first, so a worn one wins over inventory ones; the scan covers
        // slots 0 to 35 and returns the lowest match.
        if (chest.method_31574(class_1802.field_8833) && isElytraUsable(chest)) return -2;
        for (int i = 0; i < 36; i++) {
            class_1799 s = player.method_31548().method_5438(i);
            if (s.method_31574(class_1802.field_8833) && isElytraUsable(s)) return i;
        }
        return -1;
    }

    private boolean isElytraUsable(class_1799 s) {
        // Items with method_7963 false always pass; otherwise method_7936 minus method_7919 must
        // be at least 10, so 100 and 91 give 9 and fail.
        return !s.method_7963() || (s.method_7936() - s.method_7919()) >= 10;
    }

    /**
     * Lowest of slots 0 to 35 whose item carries the field_63257 tag, or -1.
     */
    private int findSpear() {
        for (int i = 0; i < 36; i++) {
            if (player.method_31548().method_5438(i).method_31573(class_3489.field_63257))
                return i;
        }
        return -1;
    }

    /**
     * Exact item match, lowest slot first, or -1.
     */
    private int findInInventory(class_1792 item) {
        for (int i = 0; i < 36; i++) {
            if (player.method_31548().method_5438(i).method_31574(item)) return i;
        }
        return -1;
    }

    /**
     * Changes no state: both flags must be set, the target alive, horizontal distance within 25 to
     * 40, a spear, a usable elytra (worn or carried) and a field_8639 item present, vertical gap
     * at most 2, and the five blocks above method_24515 passable.
     */
    public static boolean shouldAttempt(EntityPlayerMPFake player,
                                        class_1657 target,
                                        boolean allowElytra,
                                        boolean allowSpear) {
        if (!allowElytra || !allowSpear) return false;
        if (target == null || !target.method_5805()) return false;
        class_243 pos = player.method_73189();
        class_243 tpos = target.method_73189();
        double xzDist = Math.sqrt(Math.pow(pos.field_1352 - tpos.field_1352, 2)
                + Math.pow(pos.field_1350 - tpos.field_1350, 2));
        boolean hasSpear = false, hasElytra = false, hasRocket = false;
        class_1799 chest = player.method_6118(class_1304.field_6174);
        // Same test as isElytraUsable, written inline because this method is static.
        if (chest.method_31574(class_1802.field_8833) && (!chest.method_7963()
                || (chest.method_7936() - chest.method_7919()) >= 10)) {
            hasElytra = true;
        }
        for (int i = 0; i < 36; i++) {
            class_1799 s = player.method_31548().method_5438(i);
            if (s.method_31573(class_3489.field_63257)) hasSpear = true;
            if (s.method_31574(class_1802.field_8833) && (!s.method_7963()
                    || (s.method_7936() - s.method_7919()) >= 10))
                hasElytra = true;
            if (s.method_31574(class_1802.field_8639)) hasRocket = true;
        }
        class_3218 world = player.method_51469();
        float yDiff =
                (float) Math.abs(pos.field_1351 - tpos.field_1351);
        int blockedAt = 0;
        // blockedAt records the first height from 1 to 5 that MovementHelper.isPassable rejects; a
        // block 3 up gives 3 and refuses the attempt.
        for (int dy = 1; dy <= 5; dy++) {
            if (!MovementHelper.isPassable(world,
                    player.method_24515().method_10086(dy))) { blockedAt = dy; break; }
        }
        // All values are gathered first and then checked in this order; any failure returns false.
        if (xzDist < MIN_RANGE || xzDist > MAX_RANGE) return false;
        if (!hasSpear || !hasElytra || !hasRocket) return false;
        if (yDiff > 2f) return false;
        if (blockedAt > 0) return false;
        return true;
    }

    private void applyChargeHit(class_3218 world, class_243 tpos) {
        // bps is relVel (the player's method_18798 minus the target's) taken with look through
        // method_1026, times 20; below 5.1 nothing is applied, yet the caller has already set
        // closedIn, so no second attempt follows.
        class_243 look = player.method_5828(1.0f);
        class_243 relVel = player.method_18798().method_1020(target.method_18798());
        double bps = relVel.method_1026(look) * 20.0;
        if (bps < 5.1) return;
        // Damage is floored after scaling: bps 12.5 with iron_spear (0.8) gives 10; bps 5.2 with
        // stone_spear (0.6) gives 3.
        float damage = (float) Math.floor(bps * getSpearMultiplier());
        if (damage < 1.0f) damage = 1.0f;
        class_1282 src = world.method_48963()
                .method_48802(player);
        target.method_64397(world, src, damage);
    }

    private double getSpearMultiplier() {
        // The string produced from the spearSlot item through class_7923.field_41178 and
        // method_12832 picks the multiplier; any unlisted string gets 0.5.
        String id = class_7923.field_41178.method_10221(
                player.method_31548().method_5438(spearSlot).method_7909())
                .method_12832();
        return switch (id) {
            case "stone_spear" -> 0.6;
            case "copper_spear" -> 0.7;
            case "iron_spear", "golden_spear" -> 0.8;
            case "diamond_spear" -> 1.0;
            case "netherite_spear" -> 1.2;
            default -> 0.5;
        };
    }

    /**
     * True only after cleanup; the failure paths set failed and leave done false.
     */
    public boolean isDone() {
        return done;
    }

    public boolean isFailed() {
        return failed;
    }

    /**
     * A field_1333 result counts as clear; otherwise a hit whose method_1025 value from `from` is
     * at most 0.5 below the target's still counts as clear, so something at or just short of the
     * target does not block.
     */
    private boolean hasLineOfSight(class_3218 world, class_243 from, class_243 to) {
        class_3965 hit = world.method_17742(new class_3959(
                from, to,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                player));
        if (hit.method_17783() == class_239.class_240.field_1333) return true;
        double hitDist = hit.method_17784().method_1025(from);
        double tgtDist = to.method_1025(from);
        return hitDist >= tgtDist - 0.5;
    }
}
