/*
 * Moves a Carpet fake player toward a living target, one tick() call per server tick, in one of
 * two modes: DIVEBOMB puts on an elytra, climbs on fireworks and dives at the target, and LUNGE
 * jumps with a spear carrying the lunge enchantment and then chases on foot. The static
 * shouldAttempt and pickMode decide whether to start and which mode to use, and the constructor
 * picks the first phase. tick() then runs a phase machine in which each phase sets the next one
 * and resets phaseTick. A run ends by setting done or failed, which callers read through isDone
 * and isFailed. cleanup, which arrival and cancel both run, puts back the chest item that EQUIP
 * swapped out.
 */
package mobius.bcb.process;

import carpet.fakes.ServerPlayerInterface;
import carpet.helpers.EntityPlayerActionPack;
import carpet.patches.EntityPlayerMPFake;

import mobius.bcb.BotUtils;

import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2404;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3489;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_3959;
import net.minecraft.class_6880;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

public class CatchUpProcess {

    public enum Mode { DIVEBOMB, LUNGE }

    /**
     * The climb height in blocks above launchY that ASCEND must reach before it switches to DIVE.
     */
    private static final double DIVEBOMB_HEIGHT = 50.0;
    private static final int FIREWORK_SLOT = 0;
    /**
     * Arrival radius for the distance between the bot's and the target's positions. tick() checks
     * it before any phase runs.
     */
    private static final double ARRIVE_DIST = 5.0;

    private final EntityPlayerMPFake player;
    private final class_1309 target;
    private final Mode mode;

    private enum Phase { EQUIP, ASCEND, DIVE, LUNGE_EQUIP, LUNGE_JAB, LUNGE_CHASE }
    private Phase phase = Phase.EQUIP;
    private boolean done = false;
    private boolean failed = false;
    /**
     * tick() increments this before the switch, so a phase that resets it to 0 sees 1 on its next
     * tick. The tick-number tests in ASCEND and LUNGE_JAB rely on that.
     */
    private int phaseTick = 0;
    /**
     * The bot's Y when EQUIP finishes. It is taken from the position read at the start of that
     * tick.
     */
    private double launchY = 0;
    /**
     * Holds a copy of the chest item that EQUIP replaced. It stays empty when the elytra was
     * already worn or the chest slot was empty, and cleanup then leaves the chest alone.
     */
    private class_1799 savedChest = class_1799.field_8037;
    private int elytraSlot = -1; // where the saved chest item went in EQUIP
    /**
     * An inventory index from 0 to 35, or -1 before a lunge spear is found. LUNGE_EQUIP and
     * LUNGE_CHASE move a spear found at index 9 or above into index 1.
     */
    private int spearSlot = -1;
    private int lungeCount = 0;
    /**
     * Never reset, so the 200-tick climb limit also counts ticks spent back in EQUIP after the
     * elytra comes off.
     */
    private int ascendTicks = 0;
    /**
     * Caps the extra lunges in LUNGE_CHASE. The jab in LUNGE_JAB also counts toward it.
     */
    private static final int MAX_LUNGES = 5;

    public CatchUpProcess(EntityPlayerMPFake player, class_1309 target, Mode mode) {
        this.player = player;
        this.target = target;
        this.mode = mode;
        this.phase = (mode == Mode.DIVEBOMB) ? Phase.EQUIP : Phase.LUNGE_EQUIP;
    }

    public void tick() {
        if (done || failed) return;
        // The run ends as done when target.method_5805() is false or target.method_31481() is
        // true.
        if (!target.method_5805() || target.method_31481()) { done = true; return; }
        // Ends as done when the target's method_6128() is true, which is the same test ASCEND uses
        // to know the bot's elytra is open.
        if (target.method_6128()) { done = true; return; }

        class_3218 world = player.method_51469();
        EntityPlayerActionPack ap = ((ServerPlayerInterface)player).getActionPack();
        // pos and tpos are read once per tick, so moves made later in the same tick are not seen
        // until the next call.
        class_243 pos = player.method_73189();
        class_243 tpos = target.method_73189();
        phaseTick++;
        double dist = pos.method_1022(tpos);

        // Arrival is checked before any phase runs; it ends a dive with its cleanup.
        if (dist <= ARRIVE_DIST) { cleanup(); done = true; return; }

        switch (phase) {
            case EQUIP -> {
                boolean elytraOnChest = player.method_6118(class_1304.field_6174)
                        .method_31574(class_1802.field_8833);
                if (!elytraOnChest) {
                    // The chest item is saved only the first time through. If the bot loops back
                    // from ASCEND, the original item is not overwritten by the elytra copy.
                    if (savedChest.method_7960()) savedChest = player.method_6118(class_1304.field_6174).method_7972();
                    int slot = findInv(class_1802.field_8833);
                    if (slot < 0) { failed = true; return; }
                    class_1799 e = player.method_31548().method_5438(slot).method_7972();
                    // Swaps the two items: the saved chest item goes into the elytra's old slot,
                    // or that slot is emptied. cleanup later clears that slot and re-equips
                    // savedChest.
                    player.method_31548().method_5447(slot, savedChest.method_7960() ? class_1799.field_8037 : savedChest.method_7972());
                    player.method_5673(class_1304.field_6174, e);
                    elytraSlot = slot;
                }
                if (!player.method_6118(class_1304.field_6174).method_31574(class_1802.field_8833)) { failed = true; return; }
                // Keeps the fireworks in slot 0 by swapping the first firework stack found in
                // slots 0-35 with whatever slot 0 holds.
                if (!player.method_31548().method_5438(FIREWORK_SLOT).method_31574(class_1802.field_8639)) {
                    int fw = findInv(class_1802.field_8639);
                    if (fw < 0) { failed = true; return; }
                    class_1799 fs = player.method_31548().method_5438(fw).method_7972();
                    class_1799 s0 = player.method_31548().method_5438(FIREWORK_SLOT).method_7972();
                    player.method_31548().method_5447(FIREWORK_SLOT, fs);
                    player.method_31548().method_5447(fw, s0.method_7960() ? class_1799.field_8037 : s0);
                    if (elytraSlot == FIREWORK_SLOT) elytraSlot = fw; // the chest item went with slot 0
                }
                // Selects hotbar slot 0 so that the firework use in ASCEND takes the selected
                // stack.
                player.method_31548().method_61496(FIREWORK_SLOT);
                launchY = pos.field_1351;
                phase = Phase.ASCEND;
                phaseTick = 0;
            }
            case ASCEND -> {
                // If the elytra is gone from the chest, the phase goes back to EQUIP, which puts
                // it on again without touching savedChest.
                if (!player.method_6118(class_1304.field_6174).method_31574(class_1802.field_8833)) {
                    phase = Phase.EQUIP;
                    phaseTick = 0;
                    break;
                }
                // Pitch -89 faces nearly straight up, so each firework boost drives the climb
                // vertically.
                player.method_36457(-89f);
                ap.setForward(0f);
                // jump on the first tick, open the elytra a few ticks later, then boost with fireworks
                if (phaseTick == 1) {
                    if (player.method_24828()) player.method_6043();
                } else if (phaseTick == 4 && !player.method_24828()) {
                    player.method_23669();
                } else if (player.method_6128()) {
                    // Fires on phaseTick 5, 30, 55 and so on, one boost every 25 ticks while the
                    // elytra is open.
                    if (phaseTick % 25 == 5) {
                        class_1799 fw = player.method_31548().method_5438(FIREWORK_SLOT);
                        if (fw.method_31574(class_1802.field_8639)) {
                            player.field_13974.method_14256(player, world, fw,
                                    class_1268.field_5808);
                        } else {
                            // If slot 0 has run out of fireworks, this tick only refills it from
                            // another slot, and the boost happens on the next multiple of 25 plus
                            // 5.
                            int fws = findInv(class_1802.field_8639);
                            if (fws < 0) { failed = true; return; }
                            class_1799 nf = player.method_31548().method_5438(fws).method_7972();
                            class_1799 s0 = player.method_31548().method_5438(FIREWORK_SLOT).method_7972();
                            player.method_31548().method_5447(FIREWORK_SLOT, nf);
                            player.method_31548().method_5447(fws, s0.method_7960() ? class_1799.field_8037 : s0);
                        }
                    }
                    // Example: launching from Y 64, the bot dives once it reaches Y 114.
                    if (pos.field_1351 >= launchY + DIVEBOMB_HEIGHT) {
                        phase = Phase.DIVE;
                        phaseTick = 0;
                    }
                } else {
                    // Still grounded after 10 ticks: resetting to 0 makes the next tick count as 1
                    // and retries the jump. The 200-tick limit counts the whole climb.
                    if (phaseTick >= 10 && player.method_24828()) phaseTick = 0;
                }
                // 200 ticks is the cap for the whole climb. Going over it fails the run without
                // running cleanup.
                if (++ascendTicks > 200) failed = true;
            }
            case DIVE -> {
                double dx = tpos.field_1352 - pos.field_1352;
                double dz = tpos.field_1350 - pos.field_1350;
                double dy = tpos.field_1351 - pos.field_1351;
                double dh = Math.sqrt(dx * dx + dz * dz);
                // Yaw comes from atan2(-dx, dz). A target straight along +Z gives 0, and one along
                // +X gives atan2(-10, 0) = -90 degrees.
                float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
                // Pitch is the negated elevation angle. With a target 10 blocks below and 10
                // blocks away horizontally, dy = -10 and dh = 10, which gives 45.
                float pitch = (float) -Math.toDegrees(Math.atan2(dy, dh));
                player.method_36456(yaw);
                player.method_36457(pitch);
                ap.setForward(1.0f);
                ap.setSprinting(true);
                player.method_5728(true);
                // Reopens the elytra on any dive tick where the bot is not gliding.
                if (!player.method_6128()) player.method_23669();
                if (dist <= ARRIVE_DIST) { cleanup(); done = true; }
                // A dive that has not arrived after 400 ticks fails.
                if (phaseTick > 400) failed = true;
            }
            case LUNGE_EQUIP -> {
                spearSlot = findLungeSpear();
                if (spearSlot < 0) { failed = true; return; }
                // Slots 0-8 can be selected directly. A spear found at index 9 or higher is
                // swapped with slot 1 first.
                if (spearSlot >= 9) {
                    class_1799 spear = player.method_31548().method_5438(spearSlot).method_7972();
                    class_1799 s1 = player.method_31548().method_5438(1).method_7972();
                    player.method_31548().method_5447(spearSlot, s1);
                    player.method_31548().method_5447(1, spear);
                    spearSlot = 1;
                }
                player.method_31548().method_61496(spearSlot);
                // stay in this phase until the bot is airborne
                if (player.method_24828()) { player.method_6043(); return; }
                phase = Phase.LUNGE_JAB;
                phaseTick = 0;
            }
            case LUNGE_JAB -> {
                // The jab fails outright when player.method_7344().method_7586() is 6 or less.
                if (player.method_7344().method_7586() <= 6) { failed = true; return; }
                double dx = tpos.field_1352 - pos.field_1352;
                double dz = tpos.field_1350 - pos.field_1350;
                double dy = tpos.field_1351 - pos.field_1351;
                double dh = Math.sqrt(dx * dx + dz * dz);
                player.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
                player.method_36457((float) -Math.toDegrees(Math.atan2(dy, dh)));
                ap.setForward(1.0f);
                ap.setSprinting(true);
                player.method_5728(true);
                if (phaseTick == 1) {
                    // The landing check runs once, on the first jab tick, before the lunge is
                    // counted.
                    if (!isLungeLandingSafe(world, pos, tpos)) { failed = true; return; }
                    if (dist <= 3.5) {
                        player.method_7324(target);
                        lungeCount++;
                    } else {
                        player.method_31548().method_61496(spearSlot);
                        lungeCount++;
                    }
                }
                // Three ticks after entering the phase, the bot switches back to its best weapon
                // and starts the chase.
                if (phaseTick >= 3) {
                    BotUtils.selectBestWeapon(player);
                    phase = Phase.LUNGE_CHASE;
                    phaseTick = 0;
                }
            }
            case LUNGE_CHASE -> {
                double dx = tpos.field_1352 - pos.field_1352;
                double dz = tpos.field_1350 - pos.field_1350;
                double dy = tpos.field_1351 - pos.field_1351;
                double dh = Math.sqrt(dx * dx + dz * dz);
                player.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
                player.method_36457((float) -Math.toDegrees(Math.atan2(dy, dh)));
                ap.setForward(1.0f);
                ap.setSprinting(true);
                player.method_5728(true);
                // The step check only runs on the ground, so mid-air ticks skip it.
                if (player.method_24828()) {
                    // jump up single-block steps in the facing direction
                    double rad = Math.toRadians(player.method_36454());
                    // Rounds the yaw's direction vector to a block offset. Yaw 0 gives (0, 1), yaw
                    // -90 gives (1, 0), and yaw 45 gives (-1, 1), a diagonal.
                    int fx = (int) Math.round(-Math.sin(rad));
                    int fz = (int) Math.round(Math.cos(rad));
                    class_2338 foot = player.method_24515();
                    class_2680 ahead = world.method_8320(foot.method_10069(fx, 0, fz));
                    class_2680 aheadUp = world.method_8320(foot.method_10069(fx, 1, fz));
                    // Jumps only when the block ahead at foot level is not air and the block above
                    // it is air, so two-high walls are not attempted.
                    if (!ahead.method_26215() && aheadUp.method_26215()) player.method_6043();
                }
                double speed = player.method_18798().method_37267();
                // A re-lunge needs all four conditions at once: more than 12 blocks to go, speed
                // under 0.3, a tick that is a multiple of 10, and fewer than 5 lunges so far.
                if (dist > 12.0 && speed < 0.3 && phaseTick % 10 == 0 && lungeCount < MAX_LUNGES) {
                    spearSlot = findLungeSpear();
                    if (spearSlot >= 0) {
                        if (spearSlot >= 9) {
                            class_1799 spear = player.method_31548().method_5438(spearSlot).method_7972();
                            class_1799 s1 = player.method_31548().method_5438(1).method_7972();
                            player.method_31548().method_5447(spearSlot, s1);
                            player.method_31548().method_5447(1, spear);
                            spearSlot = 1;
                        }
                        player.method_31548().method_61496(spearSlot);
                        if (player.method_24828()) player.method_6043();
                        if (dist <= 3.5) player.method_7324(target);
                        lungeCount++;
                        BotUtils.selectBestWeapon(player);
                    }
                }
                // After 200 chase ticks the run ends as done, not failed, even if the target was
                // not reached.
                if (dist <= ARRIVE_DIST || phaseTick > 200) {
                    done = true;
                }
            }
        }
    }

    /**
     * Puts the chest item saved in EQUIP back on, in place of the copy EQUIP left in the elytra's
     * slot, and moves what was worn into the first empty slot of 0-35. The chest is left alone when
     * nothing was saved.
     */
    private void cleanup() {
        // savedChest is emptied after it is restored, so a second cleanup call, from arrival and
        // then cancel for example, skips this block.
        if (!savedChest.method_7960()) {
            class_1799 cur = player.method_6118(class_1304.field_6174).method_7972();
            player.method_5673(class_1304.field_6174, savedChest);
            if (elytraSlot >= 0) player.method_31548().method_5447(elytraSlot, class_1799.field_8037);
            savedChest = class_1799.field_8037; // restored once only
            if (!cur.method_7960()) {
                // Puts the removed chest item into the lowest empty index of 0-35. If every slot
                // is full, that item is not placed anywhere.
                for (int i = 0; i < 36; i++) {
                    if (player.method_31548().method_5438(i).method_7960()) {
                        player.method_31548().method_5447(i, cur);
                        break;
                    }
                }
            }
        }
        player.method_66281();
        BotUtils.selectBestWeapon(player);
    }

    /**
     * Takes a point up to 15 blocks toward the target and rejects it if the ground there is more
     * than 10 blocks down, or if either checked fluid is in the layer on that ground.
     */
    private boolean isLungeLandingSafe(class_3218 world, class_243 pos, class_243 tpos) {
        double dx = tpos.field_1352 - pos.field_1352;
        double dz = tpos.field_1350 - pos.field_1350;
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 1) return true;
        // t scales the offset to at most 15 blocks. At a distance of 30, t = 0.5 and the point
        // lies halfway; at 10, t = 1 and the point is the target's column.
        double t = Math.min(15.0 / dist, 1.0);
        int lx = (int)(pos.field_1352 + dx * t);
        int lz = (int)(pos.field_1350 + dz * t);
        int ly = (int) pos.field_1351;
        int groundY = ly - 31;
        // Scans 31 blocks down, skipping air and class_2404 blocks. If nothing is found, groundY
        // stays below the scan and the drop counts as 31.
        for (int y = ly; y >= ly - 30; y--) {
            class_2680 bs = world.method_8320(new class_2338(lx, y, lz));
            if (!bs.method_26215() && !(bs.method_26204() instanceof class_2404)) {
                groundY = y;
                break;
            }
        }
        int drop = ly - groundY;
        // Example: ly 70 with ground found at 58 gives a drop of 12, so the landing is rejected.
        if (drop > 10) return false;
        // Covers the 3x3 around the landing column, one block above the found ground, where a
        // skipped fluid lies.
        for (int ox = -1; ox <= 1; ox++) {
            for (int oz = -1; oz <= 1; oz++) {
                class_2338 check = new class_2338(lx + ox, groundY + 1, lz + oz);
                class_3610 fs = world.method_8316(check);
                if (fs.method_39360(class_3612.field_15908) || fs.method_39360(class_3612.field_15907)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the lowest index from 0 to 35 holding the item, or -1 if none does.
     */
    private int findInv(class_1792 item) {
        for (int i = 0; i < 36; i++)
            if (player.method_31548().method_5438(i).method_31574(item)) return i;
        return -1;
    }

    /**
     * The same lunge-spear test as hasLungeSpearInInv: an item in tag class_3489.field_63257 whose
     * enchantments include one with id path "lunge" at level 1 or higher. The first match wins.
     */
    private int findLungeSpear() {
        for (int i = 0; i < 36; i++) {
            class_1799 s = player.method_31548().method_5438(i);
            if (!s.method_31573(class_3489.field_63257)) continue;
            class_9304 enc = s.method_58694(class_9334.field_49633);
            if (enc == null) continue;
            for (it.unimi.dsi.fastutil.objects.Object2IntMap.Entry<class_6880<class_1887>> e : enc.method_57539()) {
                if (e.getKey().method_40230().map(k -> k.method_29177().method_12832()).orElse("").equals("lunge") && e.getIntValue() >= 1) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static boolean shouldAttempt(EntityPlayerMPFake player, class_1309 target,
                                         boolean allowElytra, boolean allowSpear) {
        // Every gate below must pass: a feasible allowed mode, line of sight between the eyes, and
        // a distance from 8 to 512 blocks inclusive.
        if (!allowSpear && !allowElytra) return false;
        boolean hasLungeSpear = false;
        for (int i = 0; i < 36; i++) {
            class_1799 s = player.method_31548().method_5438(i);
            if (!s.method_31573(class_3489.field_63257)) continue;
            class_9304 enc = s.method_58694(class_9334.field_49633);
            if (enc == null) continue;
            for (var e : enc.method_57539()) {
                if (e.getKey().method_40230().map(k -> k.method_29177().method_12832()).orElse("").equals("lunge") && e.getIntValue() >= 1) {
                    hasLungeSpear = true; break;
                }
            }
            if (hasLungeSpear) break;
        }
        class_3218 world = player.method_51469();
        boolean hasSkyAbove = hasClearSky(world, player.method_24515(), 25)
                && hasClearSky(world, target.method_24515(), 25);
        // Divebomb also needs both columns clear for 25 blocks and an elytra with fireworks, as
        // reported by ElytraProcess.
        boolean canDivebomb = allowElytra && hasSkyAbove && ElytraProcess.hasElytraAndFireworks(player);
        boolean canLunge = allowSpear && hasLungeSpear;
        if (!canDivebomb && !canLunge) return false;
        class_243 botEye = player.method_33571();
        class_243 targetEye = target.method_33571();
        if (!hasLineOfSight(player, botEye, targetEye)) return false;
        class_243 pos = player.method_73189();
        class_243 tpos = target.method_73189();
        double dist = pos.method_1022(tpos);
        if (dist < 8) return false;
        if (dist > 512) return false;
        return true;
    }

    /**
     * Returns null when neither mode is possible. Unlike shouldAttempt, it does not check line of
     * sight or range.
     */
    public static Mode pickMode(EntityPlayerMPFake player, class_1309 target,
                                 boolean allowElytra, boolean allowSpear) {
        // The same sky check as shouldAttempt: the climb needs open sky above both
        boolean canDivebomb = allowElytra && ElytraProcess.hasElytraAndFireworks(player)
                && hasClearSky(player.method_51469(), player.method_24515(), 25)
                && hasClearSky(player.method_51469(), target.method_24515(), 25);
        boolean canLunge = allowSpear && hasLungeSpearInInv(player);
        if (!canDivebomb && !canLunge) return null;
        if (!canDivebomb) return Mode.LUNGE;
        if (!canLunge) return Mode.DIVEBOMB;
        double dy = target.method_73189().field_1351 - player.method_73189().field_1351;
        // When both modes are possible, a target more than 5 blocks above favours the climb.
        // Otherwise, with dy = 3 for example, a distance of 60 gives LUNGE and 100 gives DIVEBOMB.
        if (dy > 5) return Mode.DIVEBOMB;
        double dist = player.method_73189().method_1022(target.method_73189());
        return dist <= 80 ? Mode.LUNGE : Mode.DIVEBOMB;
    }

    private static boolean hasLungeSpearInInv(EntityPlayerMPFake player) {
        for (int i = 0; i < 36; i++) {
            class_1799 s = player.method_31548().method_5438(i);
            if (!s.method_31573(class_3489.field_63257)) continue;
            class_9304 enc = s.method_58694(class_9334.field_49633);
            if (enc == null) continue;
            for (var e : enc.method_57539()) {
                if (e.getKey().method_40230().map(k -> k.method_29177().method_12832()).orElse("").equals("lunge") && e.getIntValue() >= 1)
                    return true;
            }
        }
        return false;
    }

    /**
     * Safe to call in either mode. In LUNGE mode savedChest is empty, so only the trailing steps
     * of cleanup take effect, and setting done makes later tick() calls return at once.
     */
    public void cancel() {
        cleanup();
        done = true;
    }

    public boolean isDone() { return done; }
    public boolean isFailed() { return failed; }

    /**
     * Checks the blocks from 1 to height above pos, so a height of 25 covers Y+1 to Y+25. Air,
     * blocks whose method_26214 value is 0, and class_2404 blocks do not count as blocking.
     */
    private static boolean hasClearSky(class_3218 world, class_2338 pos, int height) {
        for (int i = 1; i <= height; i++) {
            class_2338 up = pos.method_10086(i);
            class_2680 bs = world.method_8320(up);
            if (!bs.method_26215() && bs.method_26214(world, up) != 0.0f) {
                if (!(bs.method_26204() instanceof class_2404)) return false;
            }
        }
        return true;
    }

    public static boolean hasLineOfSight(EntityPlayerMPFake player, class_243 from, class_243 to) {
        class_3218 world = player.method_51469();
        class_239 hit = world.method_17742(new class_3959(
                from, to,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                player
        ));
        // A miss means nothing was hit between the two points.
        if (hit.method_17783() == class_239.class_240.field_1333) return true;
        double hitDist = hit.method_17784().method_1025(from);
        double tgtDist = to.method_1025(from);
        // A hit still passes when it is about as far from `from` as `to` is, within 0.5 on the
        // method_1025 values, so a block at the target's eye point does not count.
        return hitDist >= tgtDist - 0.5;
    }
}
