/*
 * Runs a fake player through a tick-driven mining state machine in which each tick() call runs at
 * most one phase handler, and each handler picks the next phase by assigning the phase field. The
 * shared known list holds candidate positions. The incremental scanner fills it, SCAN and CONFIRM
 * prune and extend it, and closestReachable and the nearest-target search read it. Any BREAK phase
 * must be preceded by startBreak so that currentTarget and the break timing are set. Navigation,
 * pickup and storage walks are separate GotoProcess instances that are ticked only while their
 * phase is active. The process ends when the count is reached, when no targets remain, when the
 * inventory is full with no storage set, or on cancel.
 */
package mobius.bcb.process;

import carpet.fakes.ServerPlayerInterface;
import carpet.helpers.EntityPlayerActionPack;
import carpet.patches.EntityPlayerMPFake;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobius.bcb.BotUtils;
import mobius.bcb.pathfinding.MovementHelper;

import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2846;
import net.minecraft.class_3218;
import net.minecraft.class_3225;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_7923;

/**
 * Mines a target block type, collecting drops.
 *
 * <p>Phase flow:
 * <ol>
 *   <li>SCAN     – find blocks of targetBlock type nearby</li>
 *   <li>BREAK    – break the current target block</li>
 *   <li>CONFIRM  – verify block broke, increment count, re-scan</li>
 *   <li>PICKUP   – (optional) periodic item collection pass</li>
 *   <li>STORE_ITEMS – (optional) deposit inventory when full</li>
 *   <li>NAVIGATE – walk toward next batch of known blocks</li>
 * </ol>
 */
public class MineProcess {

    /** Vanilla block reach (4.5 blocks). */
    private static final float REACH    = 4.5f;
    /**
     * Compared against eyeDistSq, so reach is checked without a square root: 4.5 squared is 20.25.
     */
    private static final float REACH_SQ = REACH * REACH;

    /**
     * Every phase eventually leads back to SCAN; only CONFIRM can send the process into PICKUP or
     * STORE_ITEMS from mining.
     */
    private enum Phase { SCAN, BREAK, CONFIRM, PICKUP, STORE_ITEMS, NAVIGATE }

    // ---- Core state ----
    private EntityPlayerMPFake player;
    private final class_2248 targetBlock;
    /**
     * Checked against collected at the start of every tick; with Integer.MAX_VALUE the check never
     * fires and the messages omit the "/count" suffix.
     */
    private final int         targetCount; // Integer.MAX_VALUE = infinite
    /**
     * Incremented once per CONFIRM that finds the block changed, which includes a block removed by
     * something other than this bot while BREAK was running.
     */
    private int     collected = 0;
    private boolean done      = false;
    /**
     * forPos overrides this to BREAK right after construction.
     */
    private Phase   phase     = Phase.SCAN;

    // ---- Scan ----
    private final List<class_2338> known = new ArrayList<>();
    /**
     * Set only at construction and cleared when a scan finishes, so at most one scan runs per
     * process; after that, an empty known list ends the process in tickScan.
     */
    private boolean knownDirty = true;
    /**
     * Non-null only while a scan is running; tick() drives it before the phase dispatch, whatever
     * the current phase.
     */
    private BotUtils.IncrementalScanner scanner = null;

    // ---- Break ----
    private class_2338 currentTarget = null;
    /**
     * Counts BREAK ticks since the last startBreak and is compared against breakDuration from
     * calcBreakTicks.
     */
    private int  breakTick    = 0;
    private int  breakDuration = 0;
    /**
     * Makes the start action go out only once per startBreak, even though tickBreak runs many
     * times.
     */
    private boolean startSent  = false;

    // ---- Navigate ----
    private GotoProcess navGoto = null;
    /**
     * The ore itself, whereas navGoto may head to a nearby line-of-sight spot; this is what gets
     * type-checked and blacklisted.
     */
    private class_2338  navDest  = null;
    /**
     * Counts ticks spent in NAVIGATE; it is reset on every exit from that phase.
     */
    private int         navTick  = 0;
    private static final int NAV_TIMEOUT = 400; // 20s

    // ---- Blacklist ----
    private final Set<class_2338> blacklist = new HashSet<>();

    // ---- Pickup config ----
    public  boolean    pickMineItems     = false;
    /**
     * Centre of the cube searched for containers; radius 0 checks only storagePos, and radius 2
     * checks 5×5×5 = 125 positions.
     */
    public  class_2338 storagePos        = null;
    public  int        storageRadius     = 0;
    /**
     * Incremented in tickConfirm after each successful break, so it counts broken blocks rather
     * than game ticks.
     */
    private int        ticksSincePickup  = 0;

    /**
     * A pickup pass is forced once 200 blocks have been broken since the last pass.
     */
    private static final int PICKUP_INTERVAL = 200;
    /**
     * Half-size of the cube shouldPickup inspects: 11×11×11 = 1331 positions.
     */
    private static final int NEARBY_R        = 5;

    private GotoProcess pickupGoto    = null;
    /**
     * Entity id of the item currently being walked to, or -1 when there is none.
     */
    private int         pickupTarget  = -1;
    /**
     * Ticks spent in the current pickup pass; a pass ends once this exceeds 80.
     */
    private int         pickupTicks   = 0;

    // ---- Store items ----
    private GotoProcess        storeGoto   = null;
    /**
     * null means the container list has not been built yet for this storage trip.
     */
    private List<class_2338>   storeChests = null;
    private int                storeIdx    = 0;
    /**
     * Ticks since arriving at the current container; values 1 and 3 trigger the open step and the
     * deposit step.
     */
    private int                storeTick   = 0;

    // =========================================================
    // Constructors & factory
    // =========================================================

    public MineProcess(EntityPlayerMPFake player, class_2248 targetBlock, int count) {
        // No work starts here; the first tick in SCAN launches the scanner.
        this.player      = player;
        this.targetBlock = targetBlock;
        this.targetCount = count;
    }

    /**
     * Specific-position variant: breaks the block at {@code pos} directly.
     * No scanning is performed.
     */
    public static MineProcess forPos(EntityPlayerMPFake player, class_3218 world, class_2338 pos) {
        // The target type is whatever block sits at pos right now, and count 1 makes the process
        // finish after one confirmed break; unlike the other break paths, selectBestTool is not
        // called here.
        class_2248 block = world.method_8320(pos).method_26204();
        MineProcess mp = new MineProcess(player, block, 1);
        // startBreak sets currentTarget before the phase changes; without it, tickBreak would see
        // a null target and fall back to SCAN.
        mp.startBreak(world, pos);
        mp.phase = Phase.BREAK;
        return mp;
    }

    // =========================================================
    // Main tick
    // =========================================================

    public void tick() {
        // done is never reset, so a finished or cancelled process ignores every later tick.
        if (done) return;
        class_3218 world = player.method_51469();
        EntityPlayerActionPack ap = ((ServerPlayerInterface) player).getActionPack();

        // Checked before any phase logic, so the tick after the CONFIRM that reaches the count
        // calls finish even if another phase was chosen.
        if (collected >= targetCount) { finish(ap); return; }

        // When tryEatIfHungry reports true the rest of the tick is skipped, so phase counters such
        // as navTick and pickupTicks do not advance while eating.
        if (BotUtils.tryEatIfHungry(player, 6)) return;

        // Drive incremental scanner
        if (scanner != null) {
            if (!scanner.isDone()) scanner.tick();
            // Results are appended rather than replacing the list, so entries added by CONFIRM in
            // the meantime are kept.
            if (scanner.isDone()) {
                known.addAll(scanner.getResults());
                scanner = null;
                knownDirty = false;
            }
        }

        switch (phase) {
            case SCAN       -> tickScan(world, ap);
            case BREAK      -> tickBreak(world, ap);
            case CONFIRM    -> tickConfirm(world);
            case PICKUP     -> tickPickup(world, ap);
            case STORE_ITEMS-> tickStoreItems(world);
            case NAVIGATE   -> tickNavigate(world, ap);
        }
    }

    // =========================================================
    // SCAN phase
    // =========================================================

    private void tickScan(class_3218 world, EntityPlayerActionPack ap) {
        // Purge nearby known positions whose block is already gone
        known.removeIf(p -> {
            // The bot position is read inside the lambda, once per entry; only entries within 31
            // cells on both X and Z are checked, so an entry at dx = 32 is kept without a block
            // read.
            class_2338 bot = player.method_24515();
            int dx = Math.abs(p.method_10263() - bot.method_10263());
            int dz = Math.abs(p.method_10260() - bot.method_10260());
            if (dx >= 32 || dz >= 32) return false; // far away, keep
            return !world.method_8320(p).method_27852(targetBlock);
        });

        // Kick off a scan if the known list is empty and no scan has finished since the start
        if (known.isEmpty() && scanner == null && knownDirty) {
            scanner = new BotUtils.IncrementalScanner(
                player, world, targetBlock, Integer.MAX_VALUE, 8);
        }

        // Wait for the scan to finish
        if (scanner != null) return;

        // Reached when the scan found nothing, or when a later SCAN has emptied the list; either
        // way the process ends.
        if (known.isEmpty()) {
            BotUtils.broadcast(player,
                "[BCB] No " + class_7923.field_41175.method_10221(targetBlock).method_12832()
                + " found. Collected: " + collected
                + (targetCount == Integer.MAX_VALUE ? "" : "/" + targetCount));
            ap.setForward(0.0f);
            done = true;
            return;
        }

        // A target already in reach takes priority over walking to the nearest one.
        class_2338 reachable = closestReachable(world);
        if (reachable != null) {
            // Already in range — go break it directly
            selectBestTool(world, reachable);
            startBreak(world, reachable);
            phase = Phase.BREAK;
            return;
        }

        // Pick closest known target and navigate toward it
        class_243 botPos = player.method_73189();
        class_2338 ore   = null;
        double bestDist  = Double.MAX_VALUE;
        for (class_2338 p : known) {
            if (blacklist.contains(p)) continue;
            // Squared distance to the block centre; it orders candidates the same way as the true
            // distance, without a square root.
            double d = botPos.method_1028(p.method_10263() + 0.5,
                                          p.method_10264() + 0.5,
                                          p.method_10260() + 0.5);
            if (d < bestDist) { bestDist = d; ore = p; }
        }

        // Both lists are cleared, so on the next SCAN tick a new scan starts only if knownDirty is
        // still true; otherwise the "No ... found" branch ends the process.
        if (ore == null) {
            // All blacklisted — clear and rescan
            blacklist.clear();
            known.clear();
            return;
        }

        // Navigate to a spot with line of sight to the ore, or to the ore itself
        class_2338 navTarget = findLosPosition(world, ore);
        // Fall back to walking at the ore itself when no standable spot within range can see it.
        if (navTarget == null) navTarget = ore;

        navDest = ore;
        navTick = 0;
        navGoto = new GotoProcess(player, navTarget, 0);
        phase   = Phase.NAVIGATE;
    }

    // =========================================================
    // BREAK phase
    // =========================================================

    private void tickBreak(class_3218 world, EntityPlayerActionPack ap) {
        if (currentTarget == null) { phase = Phase.SCAN; return; }

        // Block already gone? Verify.
        if (world.method_8320(currentTarget).method_26204() != targetBlock) {
            phase = Phase.CONFIRM;
            return;
        }

        // Incremented before the duration check, so with breakDuration 1 the start and finish
        // actions are both sent on the first BREAK tick.
        breakTick++;
        // Keep eyes on target
        faceBlock(currentTarget);
        ap.setForward(0.0f);
        ap.setSprinting(false);

        // The face is recomputed every tick from the current eye position, so it follows small
        // movements of the bot.
        class_2350 dir = closestFace(currentTarget);
        class_3225 im  = player.field_13974;

        // startBreak resets startSent, so a retry from CONFIRM sends a fresh start action.
        if (!startSent) {
            im.method_14263(currentTarget, class_2846.class_2847.field_12968, dir, 384, 0);
            startSent = true;
        }

        // With breakDuration 15, the start goes out on tick 1 and the finish on tick 15, passing
        // breakTick; CONFIRM then checks the world on the next tick.
        if (breakTick >= breakDuration) {
            im.method_14263(currentTarget, class_2846.class_2847.field_12973, dir, 384, breakTick);
            phase = Phase.CONFIRM;
        }
    }

    // =========================================================
    // CONFIRM phase
    // =========================================================

    private void tickConfirm(class_3218 world) {
        // The block survived, so startBreak recomputes the duration and resets the counters; there
        // is no limit on retries.
        if (currentTarget != null && world.method_8320(currentTarget).method_26204() == targetBlock) {
            // Break failed — retry
            startBreak(world, currentTarget);
            phase = Phase.BREAK;
            return;
        }

        // Block broke successfully
        collected++;
        known.remove(currentTarget);
        // Drop any known positions that no longer hold the target block
        known.removeIf(p -> {
            if (p == null) return true;
            return !world.method_8320(p).method_27852(targetBlock);
        });
        class_2338 broken = currentTarget;
        currentTarget    = null;

        // Check the 3x3 column from the broken block down 4 levels for exposed targets
        if (broken != null) {
            // Covers five layers from the broken block's level down to 4 below, 9 cells each: 45
            // positions. Target blocks found there are queued without a new scan.
            for (int dy = 0; dy >= -4; dy--) {
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        class_2338 check = broken.method_10069(dx, dy, dz);
                        if (world.method_8320(check).method_27852(targetBlock)
                                && !known.contains(check)
                                && !blacklist.contains(check)) {
                            known.add(check);
                        }
                    }
                }
            }
        }

        // Pickup / storage checks
        ticksSincePickup++;
        // A full inventory is handled before pickup: with storage set, the navigation walk is
        // dropped and the store state is reset so tickStoreItems rebuilds the container list;
        // otherwise mining stops.
        if (isInventoryFull()) {
            if (storagePos != null) {
                if (navGoto != null) { navGoto.cancel(); navGoto = null; }
                storeChests = null;
                storeIdx    = 0;
                storeTick   = 0;
                phase = Phase.STORE_ITEMS;
            } else {
                BotUtils.broadcast(player, "[BCB] Inventory full, no storage set. Stopping.");
                done = true;
            }
        } else if (pickMineItems && shouldPickup(world)) {
            ticksSincePickup = 0;
            phase = Phase.PICKUP;
        } else {
            phase = Phase.SCAN;
        }
    }

    // =========================================================
    // NAVIGATE phase
    // =========================================================

    private void tickNavigate(class_3218 world, EntityPlayerActionPack ap) {
        navTick++;
        // After 400 ticks in this phase (the check fires on tick 401), the ore is blacklisted so
        // the next SCAN picks another target.
        if (navTick > NAV_TIMEOUT) {
            if (navDest != null) blacklist.add(navDest);
            if (navGoto != null) { navGoto.cancel(); navGoto = null; }
            navDest = null; navTick = 0;
            phase   = Phase.SCAN;
            return;
        }

        // A target is in reach — break it directly
        class_2338 reachable = closestReachable(world);
        if (reachable != null) {
            if (navGoto != null) { navGoto.cancel(); navGoto = null; }
            navTick = 0;
            selectBestTool(world, reachable);
            startBreak(world, reachable);
            phase = Phase.BREAK;
            return;
        }

        // Navigation destination changed block type — re-scan
        if (navDest != null && world.method_8320(navDest).method_26204() != targetBlock) {
            if (navGoto != null) { navGoto.cancel(); navGoto = null; }
            navDest = null; navTick = 0;
            phase   = Phase.SCAN;
            return;
        }

        if (navGoto != null && !navGoto.isDone()) {
            navGoto.tick();
            return;
        }

        // Nav finished without reaching — re-scan
        navGoto = null; navDest = null; navTick = 0;
        phase   = Phase.SCAN;
    }

    // =========================================================
    // PICKUP phase
    // =========================================================

    private void tickPickup(class_3218 world, EntityPlayerActionPack ap) {
        class_243 pos = player.method_73189();
        // Searches a box reaching 8 blocks from the bot's position on every axis.
        class_238 box = new class_238(
            pos.field_1352 - 8, pos.field_1351 - 8, pos.field_1350 - 8,
            pos.field_1352 + 8, pos.field_1351 + 8, pos.field_1350 + 8);

        List<class_1542> items = world.method_18023(class_1299.field_6052, box,
            e -> !e.method_6977());

        pickupTicks++;

        // Both exits clear the walk and counters so the next pass starts fresh, and go to storage
        // when it is set and the inventory is full.
        if (items.isEmpty()) {
            if (pickupGoto != null) { pickupGoto.cancel(); pickupGoto = null; }
            pickupTicks = 0; pickupTarget = -1;
            phase = (storagePos != null && isInventoryFull()) ? Phase.STORE_ITEMS : Phase.SCAN;
            return;
        }

        // Ends the pass after 80 pickup ticks, even if items remain.
        if (pickupTicks > 80) {
            if (pickupGoto != null) { pickupGoto.cancel(); pickupGoto = null; }
            pickupTicks = 0; pickupTarget = -1;
            phase = (storagePos != null && isInventoryFull()) ? Phase.STORE_ITEMS : Phase.SCAN;
            return;
        }

        class_1542 nearest = items.stream()
            .min(Comparator.comparingDouble(e -> e.method_73189().method_1025(pos)))
            .orElse(null);
        if (nearest == null) { phase = Phase.SCAN; return; }

        double distSq = nearest.method_73189().method_1025(pos);
        // Within √2 ≈ 1.41 blocks the bot waits for the item to be collected; if its walk has
        // finished, 5 extra ticks are added, so about 16 such ticks use up the 80-tick budget.
        if (distSq < 2.0) {
            if (pickupGoto != null && pickupGoto.isDone()) pickupTicks += 5;
            return;
        }

        // A new walk starts when the nearest item changes, when no walk exists, or when a finished
        // walk left the bot more than 2 blocks (distSq > 4) from the item.
        if (nearest.method_5628() != pickupTarget || pickupGoto == null
                || (pickupGoto.isDone() && distSq > 4.0)) {
            if (pickupGoto != null) pickupGoto.cancel();
            pickupTarget = nearest.method_5628();
            pickupGoto   = new GotoProcess(player, nearest.method_24515(), 0);
        }
        if (pickupGoto != null && !pickupGoto.isDone()) {
            pickupGoto.tick();
        }
    }

    // =========================================================
    // STORE_ITEMS phase
    // =========================================================

    private void tickStoreItems(class_3218 world) {
        // Incremented first, so the tick after arrival (when storeTick was reset to 0) sees 1 and
        // runs the open step.
        storeTick++;

        if (storeChests == null) {
            storeChests = new ArrayList<>();
            int r = storageRadius;
            for (int x = -r; x <= r; x++)
            for (int y = -r; y <= r; y++)
            for (int z = -r; z <= r; z++) {
                class_2338 p  = storagePos.method_10069(x, y, z);
                String     id = class_7923.field_41175.method_10221(world.method_8320(p).method_26204()).method_12832();
                // Matching is on the registry path string, so any id containing "chest" (such as
                // trapped or ender variants) or "shulker_box" qualifies, while only "barrel"
                // itself matches exactly.
                if (id.contains("chest") || id.equals("barrel") || id.contains("shulker_box"))
                    storeChests.add(p);
            }
            // With no container found, mining resumes and the inventory stays full.
            if (storeChests.isEmpty()) { storeChests = null; phase = Phase.SCAN; return; }
            storeIdx  = 0; storeTick = 0;
            // The walk targets the cell beside the first container, using method_10093 with
            // field_11035.
            storeGoto = new GotoProcess(player,
                storeChests.get(0).method_10093(class_2350.field_11035), 1);
            return;
        }

        if (storeGoto != null && !storeGoto.isDone()) { storeGoto.tick(); return; }
        // Arrival resets storeTick to 0; that tick then returns at the storeTick < 3 check, the
        // next tick (1) opens the container, tick 2 waits and tick 3 deposits.
        if (storeGoto != null) { storeGoto = null; storeTick = 0; }
        if (storeIdx >= storeChests.size()) {
            storeChests = null; storeTick = 0;
            phase = Phase.SCAN;
            return;
        }

        class_2338 chest = storeChests.get(storeIdx);

        if (storeTick == 1) {
            // Face chest directly (no animation path — instant snap)
            class_243 eye  = player.method_33571();
            class_243 to   = class_243.method_24953(chest).method_1020(eye);
            double    dh   = Math.sqrt(to.field_1352 * to.field_1352 + to.field_1350 * to.field_1350);
            player.method_36456((float) Math.toDegrees(Math.atan2(-to.field_1352, to.field_1350)));
            player.method_36457((float)-Math.toDegrees(Math.atan2(to.field_1351, dh)));
            // Interact with the chest to open it
            class_3965 hit = new class_3965(class_243.method_24953(chest),
                class_2350.field_11036, chest, false);
            player.field_13974.method_14262(player, world, class_1799.field_8037, class_1268.field_5808, hit);
            return;
        }

        if (storeTick < 3) return; // wait before depositing

        class_2586 be = world.method_8321(chest);
        // Only a block entity that is a class_1263 receives a deposit; other matches are skipped
        // but still advance storeIdx.
        if (be instanceof class_1263 inv) BotUtils.depositToChest(player, inv);

        // Close screen
        if (player.field_7512 != null) player.method_7346();

        storeIdx++;
        // Moves on to the next container only while the inventory is still full; otherwise the
        // trip ends and pickup resumes if enabled.
        if (isInventoryFull() && storeIdx < storeChests.size()) {
            storeGoto = new GotoProcess(player,
                storeChests.get(storeIdx).method_10093(class_2350.field_11035), 1);
            storeTick = 0;
        } else {
            storeChests = null; storeTick = 0;
            phase = pickMineItems ? Phase.PICKUP : Phase.SCAN;
        }
    }

    // =========================================================
    // Helpers
    // =========================================================

    /**
     * Returns the first known target block within reach that the eye can see via ray-cast
     * or that sits right next to the bot.
     */
    private class_2338 closestReachable(class_3218 world) {
        class_243 eye = player.method_33571();
        class_2338 bot = player.method_24515();
        // Returns the first qualifying entry in list order, not the nearest one. An entry
        // qualifies if its block is the target type and lies within 10 blocks of the feet (squared
        // distance 100) and within eye reach, and if it is either visible or within 1 horizontally
        // and 2 vertically of the feet.
        for (class_2338 p : known) {
            double d = bot.method_10262(p);
            if (d > 100) continue; // skip entries more than 10 blocks away
            // Only break if it's actually the target block
            if (world.method_8320(p).method_26204() != targetBlock) continue;
            if (eyeDistSq(eye, p) > REACH_SQ) continue;
            if (hasLineOfSight(world, eye, p)) return p;
            // Also accessible if the block is physically reachable from the bot's standing position
            // (e.g. the neighboring column when tunneling) — broad estimate covers 3x5x3 area
            int dx = Math.abs(p.method_10263() - bot.method_10263());
            int dy = Math.abs(p.method_10264() - bot.method_10264());
            int dz = Math.abs(p.method_10260() - bot.method_10260());
            if (dx <= 1 && dy <= 2 && dz <= 1) return p;
        }
        return null;
    }

    /**
     * Finds a standable position within (2,1,2) offset of {@code ore} from which
     * the bot's eye has clear line-of-sight to the ore block.
     * Returns null if none found.
     */
    private class_2338 findLosPosition(class_3218 world, class_2338 ore) {
        // Candidates are tried with dx outermost and dy innermost, and the first match is
        // returned, so the result is not necessarily the closest spot; each eye is placed 1.62
        // above the candidate's floor at its centre.
        for (int dx = -2; dx <= 2; dx++)
        for (int dz = -2; dz <= 2; dz++)
        for (int dy = -1; dy <= 1; dy++) {
            class_2338 candidate = ore.method_10069(dx, dy, dz);
            if (!MovementHelper.canStandAt(world, candidate)) continue;
            class_243 eye = class_243.method_24954(candidate).method_1031(0.5, 1.62, 0.5);
            if (hasLineOfSight(world, eye, ore)) return candidate;
        }
        return null;
    }

    private boolean hasLineOfSight(class_3218 world, class_243 eye, class_2338 target) {
        class_243 center = class_243.method_24953(target);
        class_3959 ctx = new class_3959(eye, center,
            class_3959.class_3960.field_17558,
            class_3959.class_242.field_1348,
            player);
        class_3965 hit = world.method_17742(ctx);
        // The target counts as visible if the ray result type is field_1333 or if the first block
        // hit is the target itself.
        return hit.method_17783() == class_239.class_240.field_1333
            || hit.method_17777().equals(target);
    }

    private class_2350 closestFace(class_2338 target) {
        class_243 e  = player.method_33571();
        class_243 c  = class_243.method_24953(target);
        double dx = e.field_1352 - c.field_1352;
        double dy = e.field_1351 - c.field_1351;
        double dz = e.field_1350 - c.field_1350;
        double ax = Math.abs(dx), ay = Math.abs(dy), az = Math.abs(dz);
        // Chooses the axis with the largest eye-to-centre offset, with ties going to Y and then X;
        // an offset of (1, 3, 0.5) gives field_11036, because dy is largest and positive.
        if (ay >= ax && ay >= az) return dy > 0 ? class_2350.field_11036 : class_2350.field_11033;
        if (ax >= az)             return dx > 0 ? class_2350.field_11034 : class_2350.field_11039;
        return                           dz > 0 ? class_2350.field_11035 : class_2350.field_11043;
    }

    /**
     * Once the interval has passed this is always true; before that, pickup waits until no target
     * block remains in the nearby cube.
     */
    private boolean shouldPickup(class_3218 world) {
        if (ticksSincePickup >= PICKUP_INTERVAL) return true;
        class_2338 p = player.method_24515();
        for (int dx = -NEARBY_R; dx <= NEARBY_R; dx++)
        for (int dy = -NEARBY_R; dy <= NEARBY_R; dy++)
        for (int dz = -NEARBY_R; dz <= NEARBY_R; dz++) {
            if (world.method_8320(p.method_10069(dx, dy, dz)).method_27852(targetBlock)) return false;
        }
        return true;
    }

    private boolean isInventoryFull() {
        // Any empty slot among 0–35 means not full; partly filled stacks count as occupied.
        for (int i = 0; i < 36; i++) {
            if (player.method_31548().method_5438(i).method_7960()) return false;
        }
        return true;
    }

    private double eyeDistSq(class_243 eye, class_2338 p) {
        double dx = eye.field_1352 - (p.method_10263() + 0.5);
        double dy = eye.field_1351 - (p.method_10264() + 0.5);
        double dz = eye.field_1350 - (p.method_10260() + 0.5);
        return dx * dx + dy * dy + dz * dz;
    }

    private void selectBestTool(class_3218 world, class_2338 pos) {
        BotUtils.selectBestMiningTool(player, world.method_8320(pos));
    }

    /**
     * Must run before entering BREAK; it resets the counters so a retry behaves like a fresh
     * attempt.
     */
    private void startBreak(class_3218 world, class_2338 pos) {
        currentTarget = pos;
        breakTick     = 0;
        startSent     = false;
        breakDuration = calcBreakTicks(world, pos);
        faceBlock(pos);
    }

    private int calcBreakTicks(class_3218 world, class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        float hard = state.method_26214(world, pos);
        // A hardness of zero or less gets a single tick.
        if (hard <= 0) return 1;
        float speed = BotUtils.bestMiningSpeed(player, state);
        // With hardness 3 and speed 6 this is ceil(15) = 15 ticks; with hardness 1.5 and speed 1
        // it is 45 ticks.
        return Math.max(1, (int) Math.ceil(hard * 30f / speed));
    }

    private void faceBlock(class_2338 target) {
        class_243 from = player.method_33571();
        class_243 to   = class_243.method_24953(target);
        double dx = to.field_1352 - from.field_1352;
        double dy = to.field_1351 - from.field_1351;
        double dz = to.field_1350 - from.field_1350;
        double dh = Math.sqrt(dx * dx + dz * dz);
        // A target straight along +Z gives yaw 0 and one along +X gives yaw -90; a target above
        // the eye gives a negative pitch.
        player.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
        player.method_36457((float)-Math.toDegrees(Math.atan2(dy, dh)));
    }

    /**
     * Reports the count and stops forward motion and sprinting; the walks are not cancelled here,
     * but none are ticked once done is set.
     */
    private void finish(EntityPlayerActionPack ap) {
        BotUtils.broadcast(player,
            "[BCB] Done. Mined " + collected + "x "
            + class_7923.field_41175.method_10221(targetBlock).method_12832());
        ap.setForward(0.0f);
        ap.setSprinting(false);
        done = true;
    }

    // =========================================================
    // API
    // =========================================================

    public void    cancel()   { done = true; if (navGoto != null) navGoto.cancel(); }
    public boolean isDone()   { return done; }
    /**
     * Every later tick uses the new player; walks that are null are skipped.
     */
    public void    updatePlayer(EntityPlayerMPFake p) {
        player = p; // and the walks it runs
        for (GotoProcess g : new GotoProcess[]{navGoto, pickupGoto, storeGoto}) if (g != null) g.updatePlayer(p);
    }
    public int     getCollected() { return collected; }
}
