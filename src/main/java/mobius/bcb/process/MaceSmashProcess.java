package mobius.bcb.process;

import carpet.fakes.ServerPlayerInterface;
import carpet.helpers.EntityPlayerActionPack;
import carpet.patches.EntityPlayerMPFake;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import mobius.bcb.BotUtils;

import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1743;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_2338;
import net.minecraft.class_2404;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/**
 * Drives one mace attack for a fake player as a per-tick state machine. The caller keeps calling
 * tick() until isDone() or isFailed() is true. Setting failed skips cleanup(), so any item moved
 * or equipped before that point is not put back.
 */
public class MaceSmashProcess {

    public enum Mode { SIMPLE, ROCKET, WIND_CHARGE }

    private final EntityPlayerMPFake player;
    private final class_1309 target;
    private final Mode mode;

    private static final double HIT_REACH = 3.5;
    // Height above the target at which the dive hands over to the mace swap
    private static final double SWAP_HEIGHT = 12.0;
    // Minimum fall height credited to a smash hit
    private static final double MIN_FALL_DIST = 1.5;
    private static final int ASCENT_MAX_TICKS = 60; // stop climbing after this many ticks

    /**
     * Flows: SIMPLE runs JUMP, HIT, CLEANUP. ROCKET runs EQUIP_UP, ASCENT, PIVOT, DIVE, SWAP, HIT.
     * WIND_CHARGE runs WIND_CHARGE_LAUNCH, HIT. A hit with a Wind Burst mace on a surviving target
     * goes back to WIND_CHARGE_LAUNCH for another hit.
     */
    private enum Phase {
        JUMP,            // [SIMPLE] face target, mace in hand, wait for jump + fall
        HIT,             // [ALL] reach target and smash
        EQUIP_UP,        // [ROCKET] equip elytra + firework
        ASCENT,          // [ROCKET] firework rocket to gain height
        PIVOT,           // [ROCKET] remove elytra, keep firework, re-equip mace, look down
        DIVE,            // [ROCKET] sprint-fall toward target using remaining firework boosts
        SWAP,            // [ROCKET] close enough — swap to mace, stop rocket, continue locked
        WIND_CHARGE_LAUNCH, // [WIND_CHARGE] hold mace, launch self up, smash
        CLEANUP          // done / abort
    }

    private Phase phase = Phase.JUMP;
    private int axeSwapTick = 0;
    private boolean done = false;
    private boolean failed = false;
    private int phaseTick = 0;

    // Saved state
    private int maceSlot = -1;
    private int elytraSlot = -1;  // inventory slot where we stored it during mace fight
    private class_1799 savedChest = class_1799.field_8037; // original chest item

    // Tracking
    private double launchY = Double.MIN_VALUE;
    private boolean rocketFired = false;
    private double fallStartY = Double.MAX_VALUE;

    public MaceSmashProcess(EntityPlayerMPFake player, class_1309 target, Mode mode) {
        this.player = player;
        this.target = target;
        this.mode = mode;
        // SIMPLE skips rocket phases and starts by jumping
        this.phase = switch (mode) {
            case SIMPLE -> Phase.JUMP;
            case WIND_CHARGE -> Phase.WIND_CHARGE_LAUNCH;
            default -> Phase.EQUIP_UP;
        };
    }

    public void tick() {
        if (done || failed) return;
        if (!target.method_5805() || target.method_31481()) { cleanup(); return; }

        class_3218 world = player.method_51469();
        EntityPlayerActionPack ap = ((ServerPlayerInterface) player).getActionPack();
        class_243 pos = player.method_73189();
        class_243 tpos = target.method_73189();
        // Incremented before the switch, so the first tick after a phase resets phaseTick to 0
        // sees 1. The phaseTick == 1/2/3 steps below rely on this.
        phaseTick++;

        switch (phase) {

            case JUMP -> {
                // [SIMPLE mode] Hold mace, wait until we've jumped and are falling toward target.
                maceSlot = findMace();
                if (maceSlot < 0) { failed = true; return; }
                player.method_31548().method_61496(maceSlot);

                // Face target (stay on top)
                faceTarget(tpos, pos);

                // The 40-tick limit below is checked only while airborne. A bot that never leaves
                // the ground keeps trying to jump.
                if (player.method_24828()) {
                    // Waiting to jump — make the bot jump
                    player.method_6043();
                } else {
                    // In air — record start Y for fall tracking
                    if (pos.field_1351 > fallStartY || fallStartY == Double.MAX_VALUE) {
                        fallStartY = pos.field_1351;
                    }
                    // Once fallen 3 blocks from the peak, transition to HIT
                    if (fallStartY - pos.field_1351 >= 3.0) {
                        phase = Phase.HIT;
                    }

                    // Safety timeout
                    if (phaseTick > 40) { cleanup(); }
                }
            }

            case HIT -> {
                faceTarget(tpos, pos);
                double dist = pos.method_1022(tpos);
                double fallDist = fallStartY - pos.field_1351;
                // A smash needs a 3-block drop from fallStartY and the bot in the air. This is
                // stricter than the MIN_FALL_DIST floor used in applySmashHit.
                boolean canSmash = !player.method_24828() && fallDist >= 3.0;

                if (dist <= HIT_REACH && canSmash) {
                    boolean blocking = target.method_6115()
                        && target.method_6030().method_31574(class_1802.field_8255);

                    // Axe shield-disable before mace swap.
                    // Separate sub-phase so we get one clean tick before attempting mace hit.
                    if (blocking && axeSwapTick == 0) {
                        int axeSlot = findBestAxeSlot();
                        if (axeSlot >= 0) {
                            player.method_31548().method_61496(axeSlot);
                            player.method_7324(target);
                            player.method_6104(class_1268.field_5808);
                            axeSwapTick = 1;
                            // This return also skips the give-up checks below for this tick.
                            return; // one tick for animation to progress
                        }
                    }
                    axeSwapTick = 0;

                    player.method_31548().method_61496(maceSlot);
                    applySmashHit(world, pos);
                    // If Wind Burst mace and target alive: keep tracking the bounce for another hit
                    if (hasMaceWindburst(player) && target.method_5805() && target.method_6032() > 0.0F) {
                        fallStartY = pos.field_1351;
                        phase = Phase.WIND_CHARGE_LAUNCH;
                        phaseTick = 2;
                    } else {
                        phase = Phase.CLEANUP;
                        phaseTick = 0;
                    }
                }

                // Fell well below the target — give up
                if (pos.field_1351 < tpos.field_1351 - 3.0) {
                    cleanup(); return;
                }

                // Grounded and missed — give up
                if (player.method_24828()) {
                    cleanup(); return;
                }
                if (phaseTick > 80) cleanup();
            }

            case EQUIP_UP -> {
                // [ROCKET] Put on elytra, take firework from inventory
                savedChest = player.method_6118(class_1304.field_6174).method_7972();
                elytraSlot = findInInventory(class_1802.field_8833);
                // Fails only when no elytra is worn and none is in the main inventory. When one is
                // worn, elytraSlot stays -1 and later steps skip storing it.
                if (elytraSlot < 0 && !player.method_6118(class_1304.field_6174).method_31574(class_1802.field_8833)) {
                    failed = true; return;
                }
                if (!player.method_6118(class_1304.field_6174).method_31574(class_1802.field_8833)) {
                    class_1799 elytra = player.method_31548().method_5438(elytraSlot).method_7972();
                    // The original chest item goes into the slot the elytra came from. From here
                    // on, elytraSlot and the chest slot trade those two items.
                    player.method_31548().method_5447(elytraSlot, savedChest.method_7960() ? class_1799.field_8037 : savedChest.method_7972());
                    player.method_5673(class_1304.field_6174, elytra);
                }
                int fw = findInInventory(class_1802.field_8639);
                if (fw < 0) { failed = true; return; }
                // Move firework to hotbar slot 0
                if (fw != 0) {
                    class_1799 fwStack = player.method_31548().method_5438(fw).method_7972();
                    class_1799 slot0 = player.method_31548().method_5438(0).method_7972();
                    player.method_31548().method_5447(0, fwStack);
                    player.method_31548().method_5447(fw, slot0.method_7960() ? class_1799.field_8037 : slot0);
                    if (elytraSlot == 0) elytraSlot = fw; // the chest item went with slot 0
                }
                // findMace may swap a mace into hotbar slot 2 (and elytraSlot follows what it moves).
                // Slot 0, holding the firework, is untouched.
                maceSlot = findMace();
                if (maceSlot < 0) { failed = true; return; }
                // Select firework
                player.method_31548().method_61496(0);
                phase = Phase.ASCENT; phaseTick = 0;
            }

            case ASCENT -> {
                // Launch a firework rocket to gain altitude, stop 20 blocks above the launch point
                if (player.method_24828()) { player.method_6043(); break; }
                if (!player.method_6128()) { player.method_23669(); break; }
                ap.look(player.method_36454(), -80f); // look mostly straight up
                // Fire one rocket
                if (!rocketFired) {
                    // Set at the first rocket. Launching at Y 64 reaches PIVOT
                    // at 84, or after 60 ticks.
                    if (launchY == Double.MIN_VALUE) launchY = pos.field_1351;
                    class_1799 fw = player.method_31548().method_5438(0);
                    player.field_13974.method_14256(player, world, fw, class_1268.field_5808);
                    rocketFired = true;
                    break;
                }
                // Wait until we've risen enough OR enough ticks have elapsed
                boolean tallEnough = pos.field_1351 - launchY >= 20.0;
                boolean timedOut = phaseTick > ASCENT_MAX_TICKS;
                if (tallEnough || timedOut) {
                    phase = Phase.PIVOT; phaseTick = 0;
                }
            }

            case PIVOT -> {
                // Remove elytra, re-equip mace, look down, re-enter fall-flight
                if (phaseTick == 1) {
                    // Put back original chest armor, store elytra in inventory
                    class_1799 elytraOld = player.method_6118(class_1304.field_6174).method_7972(); // elytra
                    player.method_5673(class_1304.field_6174, savedChest.method_7960() ? class_1799.field_8037 : savedChest.method_7972());
                    if (elytraSlot >= 0) {
                        player.method_31548().method_5447(elytraSlot, elytraOld.method_7960() ? class_1799.field_8037 : elytraOld);
                    }
                    faceTargetDown(tpos, pos); // look nearly straight down
                }
                // hasMaceWindburst scans every mace in the main inventory, not only the one at
                // maceSlot.
                if (phaseTick == 2) {
                    // Without Wind Burst, re-equip elytra so DIVE can fly.
                    // With Wind Burst, stay in regular fall — no need to re-equip or fly.
                    if (elytraSlot >= 0 && !hasMaceWindburst(player)) {
                        class_1799 elytra = player.method_31548().method_5438(elytraSlot).method_7972();
                        player.method_31548().method_5447(elytraSlot, savedChest.method_7960() ? class_1799.field_8037 : savedChest.method_7972());
                        player.method_5673(class_1304.field_6174, elytra);
                        player.method_23669(); // immediately re-enter flight for DIVE
                    }
                }
                if (phaseTick == 3) {
                    // Move a firework back into hotbar slot 0 for DIVE, make sure a mace is reachable
                    int fw2 = findInInventory(class_1802.field_8639);
                    // Greater than 0 skips the move when the firework is already in slot 0, and
                    // when none is found (-1).
                    if (fw2 > 0) {
                        class_1799 fwStack = player.method_31548().method_5438(fw2).method_7972();
                        class_1799 slot0 = player.method_31548().method_5438(0).method_7972();
                        player.method_31548().method_5447(0, fwStack);
                        player.method_31548().method_5447(fw2, slot0.method_7960() ? class_1799.field_8037 : slot0);
                        if (elytraSlot == 0) elytraSlot = fw2;
                    }
                    maceSlot = findMace();
                    if (maceSlot < 0) { cleanup(); return; }
                    player.method_31548().method_61496(0); // firework for DIVE boosts
                    phase = Phase.DIVE; phaseTick = 0;
                }
            }

            case DIVE -> {
                // Re-evaluated every tick, so the branch follows whatever maces the inventory
                // holds at the time.
                boolean windburstMode = hasMaceWindburst(player);

                if (windburstMode) {
                    // Windburst: hold mace in hand, just fall (gravity does the work once we're close)
                    faceTargetDown(tpos, pos);
                    ap.setForward(0f);   // no horizontal movement — pure vertical fall
                    ap.setSprinting(false);
                    player.method_5728(false);
                    player.method_31548().method_61496(maceSlot);
                } else {
                    // Non-windburst: maintain elytra flight with firework boosts + sprint
                    player.method_23669();
                    faceTargetDown(tpos, pos);
                    ap.setForward(1.0f);
                    ap.setSprinting(true);
                    player.method_5728(true);
                    // One firework boost on DIVE's third tick, then the mace is selected for the
                    // rest of the dive.
                    if (phaseTick == 3) {
                        class_1799 fw = player.method_31548().method_5438(0);
                        player.field_13974.method_14256(player, world, fw, class_1268.field_5808);
                        player.method_31548().method_61496(maceSlot);
                    }
                }

                // Hand over to the mace swap once close enough above the target
                double heightAbove = pos.field_1351 - tpos.field_1351;
                // Hands over at 12 blocks above the target, or after 100 ticks at any height.
                if (heightAbove <= SWAP_HEIGHT || phaseTick > 100) {
                    phase = Phase.SWAP; phaseTick = 0;
                }
            }

            case SWAP -> {
                // Tick 1 ends flight, restores the chest item and selects the mace. Tick 2 aims
                // and enters HIT.
                if (phaseTick == 1) {
                    // We're close enough — stop rocket, swap armor back, switch to mace
                    if (mode == Mode.ROCKET && !hasMaceWindburst(player)) {
                        player.method_66281(); // revert to gravity, let momentum carry us down
                        // Remove elytra from chest, restore original chest armor
                        class_1799 oldChest = player.method_6118(class_1304.field_6174).method_7972();
                        player.method_5673(class_1304.field_6174, savedChest.method_7960() ? class_1799.field_8037 : savedChest.method_7972());
                        if (elytraSlot >= 0) {
                            player.method_31548().method_5447(elytraSlot, oldChest.method_7960() ? class_1799.field_8037 : oldChest);
                        }
                    }
                    player.method_31548().method_61496(maceSlot);
                    // The credited fall restarts here, so HIT needs a further 3-block drop below
                    // this height.
                    fallStartY = pos.field_1351;
                }
                // Aim at target and hand over to HIT
                if (phaseTick >= 2) {
                    faceTarget(tpos, pos);
                    phase = Phase.HIT; phaseTick = 0;
                }
            }

            case WIND_CHARGE_LAUNCH -> {
                // Wind charge self-launch — throw wind charge at own feet, then hold mace
                if (phaseTick == 1) {
                    // Start at the lowest double so the first airborne tick always raises it to
                    // the current Y. The airborne check below only ever increases it.
                    fallStartY = -Double.MAX_VALUE;
                    int wcSlot = -1;
                    // Scans main inventory slots 0 to 35: the hotbar is 0 to 8, the rest 9 to 35.
                    for (int i = 0; i < 36; i++) {
                        if (player.method_31548().method_5438(i).method_31574(class_1802.field_49098)) { wcSlot = i; break; }
                    }
                    if (wcSlot < 0) { failed = true; return; }
                    maceSlot = findMace();
                    if (maceSlot < 0) { failed = true; return; }
                    // findMace moved charges in slot 2 out to the mace's old slot
                    if (wcSlot == maceSlot) wcSlot = findInInventory(class_1802.field_49098);
                    // Put wind charge in hotbar slot 8 if it isn't in the hotbar yet
                    int hotSlot = wcSlot < 9 ? wcSlot : 8;
                    if (wcSlot >= 9) {
                        class_1799 wcs = player.method_31548().method_5438(wcSlot).method_7972();
                        class_1799 s8 = player.method_31548().method_5438(8).method_7972();
                        player.method_31548().method_5447(8, wcs);
                        player.method_31548().method_5447(wcSlot, s8.method_7960() ? class_1799.field_8037 : s8);
                        if (maceSlot == 8) maceSlot = findMace(); // the mace went where the charges were: back to the hotbar
                    }
                    player.method_31548().method_61496(hotSlot);
                    // Look straight down and throw wind charge at own feet
                    ap.look(player.method_36454(), 90f);
                    player.field_13974.method_14256(player, world, player.method_6047(), class_1268.field_5808);
                }
                // Wait for the burst, then switch back to mace locked throughout
                if (phaseTick > 1) {
                    player.method_31548().method_61496(maceSlot); // always mace
                    // For the first 5 ticks, standing on the ground is tolerated while the burst
                    // lifts the bot.
                    if (!player.method_24828()) {
                        // Record fall start
                        if (pos.field_1351 > fallStartY) fallStartY = pos.field_1351;
                        // Track peak, detect when we're falling back down
                        if (fallStartY - pos.field_1351 >= 3.0) { phase = Phase.HIT; phaseTick = 0; }
                    } else if (phaseTick > 5) {
                        // Landed without bouncing - give up
                        cleanup(); return;
                    }
                }
                // Overall limit for the launch and bounce, whatever the height reached.
                if (phaseTick > 60) cleanup();
            }

            case CLEANUP -> cleanup();
        }
    }

    private void applySmashHit(class_3218 world, class_243 pos) {
        // Set fall distance so the server computes smash damage, then attack
        double fallHeight = Math.max(MIN_FALL_DIST, fallStartY - pos.field_1351);
        player.field_6017 = (float) fallHeight;
        player.method_7324(target);  // normal attack with fallDistance set → server applies smash damage
        // Reset right after the attack so the credited height is used for this one hit only.
        player.field_6017 = 0.0;
    }

    private void cleanup() {
        EntityPlayerActionPack ap = ((ServerPlayerInterface) player).getActionPack();
        ap.setForward(0f);
        ap.setSprinting(false);
        player.method_5728(false);
        player.method_66281();
        // Restore original chest item
        class_1799 chest = player.method_6118(class_1304.field_6174);
        // Restores only while an elytra is worn and savedChest is non-empty. With an empty saved
        // chest, the elytra stays on.
        if (chest.method_31574(class_1802.field_8833) && !savedChest.method_7960()) {
            player.method_5673(class_1304.field_6174, savedChest);
            if (elytraSlot >= 0) {
                player.method_31548().method_5447(elytraSlot,
                    chest.method_7960() ? class_1799.field_8037 : chest.method_7972());
            }
        }
        // Levels the pitch, since the dive and launch phases left it pointing down.
        player.method_36457(0f);
        BotUtils.selectBestWeapon(player);
        done = true;
    }

    private void faceTarget(class_243 tpos, class_243 pos) {
        double dx = tpos.field_1352 - pos.field_1352, dz = tpos.field_1350 - pos.field_1350, dy = tpos.field_1351 - pos.field_1351;
        double dh = Math.sqrt(dx*dx+dz*dz);
        // Yaw is 0 toward +z and -90 toward +x.
        player.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
        // Pitch is the negated elevation, so a target below looks down. dy = -10 and dh = 10 give
        // 45.
        player.method_36457((float)-Math.toDegrees(Math.atan2(dy, dh)));
    }

    /** Look down at the target — used in PIVOT and DIVE for the dive angle */
    private void faceTargetDown(class_243 tpos, class_243 pos) {
        double dx = tpos.field_1352 - pos.field_1352, dz = tpos.field_1350 - pos.field_1350;
        // Aims one block above the target's position rather than at it.
        double dy = (tpos.field_1351 + 1.0) - pos.field_1351; // aim slightly above feet
        double dh = Math.sqrt(dx*dx+dz*dz);
        player.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
        player.method_36457((float)-Math.toDegrees(Math.atan2(dy, dh)));
    }

    private int findBestAxeSlot() {
        // Prefer axe already in hotbar
        for (int i = 0; i < 9; i++) {
            class_1799 s = player.method_31548().method_5438(i);
            // Returns the first axe found. Axes are not compared.
            if (s.method_7909() instanceof class_1743) return i;
        }
        // Move one from the inventory into hotbar slot 7
        for (int i = 9; i < 36; i++) {
            class_1799 s = player.method_31548().method_5438(i);
            if (s.method_7909() instanceof class_1743) {
                // The item in slot 7 takes the axe's old inventory slot.
                class_1799 cur = player.method_31548().method_5438(7).method_7972();
                player.method_31548().method_5447(7, s.method_7972());
                player.method_31548().method_5447(i, cur);
                if (maceSlot == 7) maceSlot = findMace(); // the mace went to i: back to the hotbar for the smash
                return 7;
            }
        }
        return -1;
    }

    private int findMace() {
        for (int i = 0; i < 9; i++)
            if (player.method_31548().method_5438(i).method_31574(class_1802.field_49814)) return i;
        for (int i = 9; i < 36; i++) {
            if (player.method_31548().method_5438(i).method_31574(class_1802.field_49814)) {
                // Move to hotbar slot 2
                class_1799 mace = player.method_31548().method_5438(i).method_7972();
                // The item in slot 2 takes the mace's old inventory slot.
                class_1799 tmp = player.method_31548().method_5438(2).method_7972();
                player.method_31548().method_5447(i, tmp.method_7960() ? class_1799.field_8037 : tmp);
                player.method_31548().method_5447(2, mace);
                if (elytraSlot == 2) elytraSlot = i; // what elytraSlot held went to i
                return 2;
            }
        }
        return -1;
    }

    private int findInInventory(class_1792 item) {
        for (int i = 0; i < 36; i++)
            if (player.method_31548().method_5438(i).method_31574(item)) return i;
        return -1;
    }

    // ── Static condition checkers ──

    public static boolean targetIsResilient(class_1309 target) {
        // Resilient means more than 15 health, or at least 2 of the four armor pieces whose
        // registry path starts with diamond_ or netherite_.
        if (target.method_6032() > 15.0f) return true;
        int goodArmor = 0;
        for (class_1304 s : new class_1304[]{
                class_1304.field_6169, class_1304.field_6174,
                class_1304.field_6172, class_1304.field_6166}) {
            class_1799 st = target.method_6118(s);
            if (!st.method_7960()) {
                String id = class_7923.field_41178.method_10221(st.method_7909()).method_12832();
                if (id.startsWith("diamond_") || id.startsWith("netherite_")) goodArmor++;
            }
        }
        return goodArmor >= 2;
    }

    public static boolean canSimpleSmash(EntityPlayerMPFake player, class_1309 target) {
        // Needs the player at least 5 blocks above the target, 30 clear blocks above both, and a
        // mace anywhere in the main inventory.
        double dy = player.method_23318() - target.method_23318();
        if (dy < 5) return false;
        class_3218 world = player.method_51469();
        // Block above player
        if (hasSolidAbove(world, player.method_24515(), 30)) return false;
        // Block above target
        if (hasSolidAbove(world, target.method_24515(), 30)) return false;
        // Need a mace
        for (int i = 0; i < 36; i++)
            if (player.method_31548().method_5438(i).method_31574(class_1802.field_49814)) return true;
        return false;
    }

    private static boolean hasSolidAbove(class_3218 world, class_2338 pos, int height) {
        // Checks from one block above pos up to height inclusive. pos itself is not checked.
        for (int i = 1; i <= height; i++) {
            class_2680 s = world.method_8320(pos.method_10086(i));
            // Counts a state that is not air, has non-zero hardness and is not a class_2404 block.
            if (!s.method_26215() && s.method_26214(world, pos.method_10086(i)) != 0.0F
                    && !(s.method_26204() instanceof class_2404)) return true;
        }
        return false;
    }

    /** Returns true if there is a wall/cliff blocking the straight line between bot and target at foot/body level. */
    private static boolean hasWallBetween(class_3218 world, class_2338 bot, class_2338 target) {
        double dx = target.method_10263() - bot.method_10263(), dz = target.method_10260() - bot.method_10260();
        double dist = Math.sqrt(dx*dx + dz*dz);
        // Under one block apart horizontally, no wall is reported.
        if (dist < 1.0) return false;
        // Samples once per block along the line, skipping the bot's column. At a whole distance
        // such as 5, the last sample (t = 1.0) is the target's column.
        int steps = (int) dist + 1;
        for (int s = 1; s < steps; s++) {
            double t = (double) s / dist;
            int cx = (int) Math.floor(bot.method_10263() + dx * t); // floor: the column at negative x or z too
            int cz = (int) Math.floor(bot.method_10260() + dz * t);
            // Check from the target's foot Y up to two blocks above
            for (int h = 0; h <= 2; h++) {
                class_2338 check = new class_2338(cx, target.method_10264() + h, cz);
                class_2680 bs = world.method_8320(check);
                if (!bs.method_26215() && bs.method_26214(world, check) != 0.0F
                        && !(bs.method_26204() instanceof class_2404)) return true;
            }
        }
        return false;
    }

    public static boolean canRocketSmash(EntityPlayerMPFake player, class_1309 target, boolean allowElytra) {
        if (!allowElytra) return false;

        class_3218 world = player.method_51469();

        // Open sky above both, and no wall between them
        if (hasSolidAbove(world, player.method_24515(), 30)) return false; // player under solid block
        if (hasSolidAbove(world, target.method_24515(), 30)) return false; // target under solid block
        if (hasWallBetween(world, player.method_24515(), target.method_24515())) return false; // wall/cliff between them

        // Distance: straight-line 3D
        class_243 fp = player.method_73189(), tp = target.method_73189();
        double dist = fp.method_1022(tp);
        // The 3D distance must be 8 blocks or less.
        if (dist > 8.0) return false;
        // Full capability check
        boolean hasMace = false, hasElytra = false, hasRocket = false;
        class_1799 chest = player.method_6118(class_1304.field_6174);
        // An elytra counts whether worn or anywhere in the main inventory.
        if (chest.method_31574(class_1802.field_8833)) hasElytra = true;
        for (int i = 0; i < 36; i++) {
            class_1799 s = player.method_31548().method_5438(i);
            if (s.method_31574(class_1802.field_49814)) hasMace = true;
            if (s.method_31574(class_1802.field_8833)) hasElytra = true;
            if (s.method_31574(class_1802.field_8639)) hasRocket = true;
        }
        return hasMace && hasElytra && hasRocket;
    }

    public boolean isDone() { return done; }
    public boolean isFailed() { return failed; }

    /** True if inventory has a mace with Wind Burst enchantment */
    private static boolean hasMaceWindburst(EntityPlayerMPFake player) {
        for (int i = 0; i < 36; i++) {
            class_1799 s = player.method_31548().method_5438(i);
            if (s.method_31574(class_1802.field_49814)) {
                class_9304 enc = s.method_58694(class_9334.field_49633);
                if (enc != null) {
                    for (Object2IntMap.Entry<class_6880<class_1887>> e : enc.method_57539()) {
                        // Matches on the registry path only, so the namespace is ignored. Entries
                        // without a key yield "" and never match.
                        if (e.getKey().method_40230().map(k -> k.method_29177().method_12832()).orElse("").equals("wind_burst")) return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean canWindChargeLaunch(EntityPlayerMPFake player, class_1309 target) {
        class_3218 w = player.method_51469();
        if (hasSolidAbove(w, player.method_24515(), 30)) return false;
        if (hasSolidAbove(w, target.method_24515(), 30)) return false;
        boolean hasMace = false, hasWindCharge = false;
        for (int i = 0; i < 36; i++) {
            class_1799 s = player.method_31548().method_5438(i);
            if (s.method_31574(class_1802.field_49814)) hasMace = true;
            if (s.method_31574(class_1802.field_49098)) hasWindCharge = true;
        }
        return hasMace && hasWindCharge;
    }
}
