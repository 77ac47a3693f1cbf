package mobius.bcb.process;

import carpet.fakes.ServerPlayerInterface;
import carpet.helpers.EntityPlayerActionPack;
import carpet.patches.EntityPlayerMPFake;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobius.bcb.BotUtils;
import mobius.bcb.execution.PathExecutor;
import mobius.bcb.pathfinding.AStarPathfinder;
import mobius.bcb.pathfinding.PathNode;

import net.minecraft.class_1268;
import net.minecraft.class_1295;
import net.minecraft.class_1297;
import net.minecraft.class_1670;
import net.minecraft.class_1799;
import net.minecraft.class_1835;
import net.minecraft.class_1887;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3959;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/**
 * Navigates to a goal in segments:
 *
 * 1. Walk toward goal in STEP-block segments (limits A* search space)
 * 2. At each waypoint, run A* limited to that segment
 * 3. On executor failure, penalize the stuck segment and replan with a growing delay
 *
 * Optional helpers:
 * - Elytra: for goals at least ELYTRA_DIST blocks away horizontally, fly first
 * - Underwater: when air runs low, swim straight up until breathing again
 * - In-water riptide: with a riptide trident and a clear line to the goal, launch toward it
 */
public class GotoProcess {

    private static final int STEP      = 16;   // segment length in blocks
    private static final int ELYTRA_DIST = 300; // distance threshold to use elytra

    private EntityPlayerMPFake player;
    private final class_2338 goal;
    private final int tolerance;

    public boolean announceArrival = false;

    /** Enable elytra flight for long-distance goals. Set before first tick. */
    public boolean allowElytra = false;
    /** Enable riptide water launches when swimming. */
    public boolean allowTrident = false;

    /** Blocks to exclude from breakable physics in A* segments. */
    public Set<class_2338> forbiddenBreak = Collections.emptySet();
    /** Dynamic penalty nodes: blocks around stuck segments and hazardous entities. */
    public final Set<class_2338> penalizedNodes = new HashSet<>();

    private boolean done = false;
    private boolean failed = false;

    private class_2338 currentTarget = null;
    private AStarPathfinder pathfinder = null;
    private PathExecutor executor = null;

    // Only active when allowElytra && distance >= ELYTRA_DIST && hasElytraAndFireworks.
    private ElytraProcess elytraProcess = null;

    private int replanAttempts = 0;
    private int plannedPenalties = 0; // penalized entries known when the current path was planned
    private int replanTimer = 0;
    private boolean firstTick = true;

    // Surface state machine: active while surfacing from oxygen-low.
    // Keeps the bot swimming upward until it has enough air, then lets
    // normal path planning take over. Cleared in tick().
    private boolean surfacing = false;

    // Trident riptide state machine (see tickRiptide).
    // tick counting starts at 0 and the charge window is RIPTIDE_CHARGE ticks (10 = 0.5s).
    private int  riptideTick   = 0;
    private boolean riptideActive = false;
    private static final int RIPTIDE_CHARGE = 10;  // ticks to hold use (~0.5s)
    // Ticks to wait after a launch before trying again.
    private static final int RIPTIDE_COOLDOWN = 25;

    /**
     * tolerance is a per-axis block distance; 0 requires reaching the exact goal block.
     */
    public GotoProcess(EntityPlayerMPFake player, class_2338 goal, int tolerance) {
        this.player = player;
        this.goal = goal;
        this.tolerance = tolerance;
    }

    public void tick() {
        if (done) return;

        class_3218 world = player.method_51469();
        EntityPlayerActionPack ap = ((ServerPlayerInterface) player).getActionPack();

        // ── Surface activation ────────────────────────────────────────────────────
        // Trigger: in water with air below 60.
        // Path planning stays OFF while surfacing is true.
        if (player.method_5799() && player.method_5669() < 60) {
            // Returning here also skips riptide handling and path planning until air recovers.
            surfaceForAir(ap);
            return;
        }

        // ── Surface continuation ──────────────────────────────────────────────────
        // Keep pressing up while still in water and air is more than 20 below maximum.
        if (surfacing) {
            if (player.method_5669() < player.method_5748() - 20 && player.method_5799()) {
                surfaceForAir(ap);
                return;
            }
            surfacing = false;
        }

        class_2338 fp = player.method_24515();
        boolean goalBelow = goal.method_10264() < fp.method_10264() - 1;

        // ── Water handling ───────────────────────────────────────────────────────
        // Stop jumping in water when the goal is below, so the bot can sink toward it.
        if (player.method_5799() && goalBelow) {
            player.method_6100(false);
        }
        // Cleared every tick so no earlier sneak input slows the bot.
        ap.setSneaking(false);

        // Riptide state machine: charge → release.
        if (allowTrident && player.method_5799()) {
            tickRiptide(world);
        } else {
            // Not in water or tridents disabled: ensure riptide state machine is reset.
            if (riptideActive) player.method_6075(); // let go of a charge cut short
            riptideTick = 0;
            riptideActive = false;
        }

        // The elytra decision is made only once, here. Later changes go through onElytraEnabled.
        if (firstTick) {
            firstTick = false;
            if (alreadyAtGoal()) { done = true; return; }

            // Elytra pre-flight: if far enough and has elytra+fireworks, fly to approximate position
            if (allowElytra) {
                class_243 p = player.method_73189();
                // Horizontal distance only; height difference does not count toward ELYTRA_DIST.
                double xzDist = Math.sqrt(Math.pow(goal.method_10263()+0.5-p.field_1352, 2) + Math.pow(goal.method_10260()+0.5-p.field_1350, 2));
                if (xzDist >= ELYTRA_DIST && ElytraProcess.hasElytraAndFireworks(player)) {
                    elytraProcess = new ElytraProcess(player, goal);
                }
            }
            currentTarget = nextWaypoint();
        }

        // If elytra is actively flying: delegate to it, don't let walk logic interfere
        if (elytraProcess != null) {
            elytraProcess.setGoal(goal);
            elytraProcess.tick();
            if (elytraProcess.isFailed()) {
                if (!player.method_24828() && !player.method_5799()) return; // coming down first
                elytraProcess = null; // fall through to walk logic
                currentTarget = nextWaypoint(); // from where the flight ended
            } else if (!elytraProcess.isDone()) {
                return; // still flying, nothing else to do
            } else {
                // elytra done, continue with walk logic
                elytraProcess = null;
                currentTarget = nextWaypoint(); // recompute — position has changed significantly
            }
        }

        // While backing off, hazard scanning and planning are skipped as well, not just
        // replanning.
        if (replanTimer > 0) {
            replanTimer--;
            return;
        }

        tickHazardPenalization(world);

        if (executor == null) {
            if (pathfinder == null) {
                if (currentTarget == null) currentTarget = nextWaypoint(); // after a riptide launch
                // Intermediate waypoints are planned with tolerance 0. Only the real goal uses the
                // caller's tolerance.
                pathfinder = new AStarPathfinder(world, player.method_31548(), player.method_24515(), currentTarget,
                        isActualGoal(currentTarget) ? tolerance : 0,
                        false);
                pathfinder.setForbiddenBreak(forbiddenBreak);
                pathfinder.setPenalizedNodes(penalizedNodes);
                plannedPenalties = penalizedNodes.size();
            }
            pathfinder.tick();
            if (!pathfinder.isDone()) return;
            List<PathNode> path = pathfinder.getPath();
            // Cleared so the next search starts fresh from the bot's position at that time.
            pathfinder = null;
            if (!path.isEmpty()) {
                executor = new PathExecutor(player, path);
                replanAttempts = 0;
            } else {
                replanAttempts++;
                // Retry backoff grows by 5 ticks per failed attempt and is capped at 40: attempts
                // 1, 2 and 3 wait 5, 10 and 15 ticks, and from the 8th attempt on the wait stays
                // at 40.
                replanTimer = Math.min(5 * replanAttempts, 40);
            }
            return;
        }

        executor.tick();

        // Finishing is checked before failure, so a finished executor is never penalized.
        if (executor.isFinished()) {
            if (isActualGoal(currentTarget)) {
                if (announceArrival) BotUtils.broadcast(player, "[BCB] Arrived at " + goal.method_23854());
                done = true;
            } else {
                // Reached segment waypoint — move to next
                executor = null;
                pathfinder = null;
                replanAttempts = 0;
                currentTarget = nextWaypoint();
            }
        } else if (executor.isFailed()) {
            // Executor reports stuck — penalize the stuck segment so the next plan avoids it
            List<class_2338> stuck = executor.getFailedSegment();
            // A failure may report no segment, in which case only the backoff applies.
            if (stuck != null) {
                penalizedNodes.addAll(stuck);
            }
            executor = null;
            pathfinder = null;
            replanAttempts++;
            replanTimer = Math.min(5 * replanAttempts, 40);
            // Don't declare done — keep retrying with penalized nodes
        }
    }

    /**
     * Returns the next waypoint along the straight line from player to goal, at most STEP blocks away.
     * If the goal is within STEP blocks, returns the goal itself.
     */
    private class_2338 nextWaypoint() {
        class_243 pos = player.method_73189();
        double dx = goal.method_10263() + 0.5 - pos.field_1352;
        // Y has no +0.5 offset because both values are foot heights, while X and Z aim at the
        // block centre.
        double dy = goal.method_10264() - pos.field_1351;
        double dz = goal.method_10260() + 0.5 - pos.field_1350;
        double dist = Math.sqrt(dx*dx + dy*dy + dz*dz);
        // Returning goal itself, rather than a rounded point, lets isActualGoal match by equality
        // on the last segment.
        if (dist <= STEP) return goal;
        // t is the fraction of the way to the goal that one segment covers. For example, a goal 40
        // blocks away gives t = 0.4, so the waypoint lands 16 blocks along the straight line.
        double t = STEP / dist;
        int wx = (int) Math.round(pos.field_1352 + dx * t);
        int wy = (int) Math.round(pos.field_1351 + dy * t);
        int wz = (int) Math.round(pos.field_1350 + dz * t);
        // Clamp Y to the world's build range
        wy = Math.max(world().method_31607(), Math.min(world().method_31607() + world().method_31605() - 1, wy));
        return new class_2338(wx, wy, wz);
    }

    private boolean isActualGoal(class_2338 pos) {
        if (pos == null) return false;
        // pos could be `goal` exactly, or an intermediate waypoint; a waypoint near the goal is
        // still only a waypoint, so reaching it is no arrival.
        return pos.equals(goal);
    }

    private boolean alreadyAtGoal() {
        class_2338 pos = player.method_24515();
        // With tolerance 0 only the exact block counts. Otherwise each axis is checked on its own,
        // so the accepted area is a cube of side 2*tolerance+1.
        if (tolerance == 0) return pos.equals(goal);
        return Math.abs(pos.method_10263()-goal.method_10263()) <= tolerance &&
               Math.abs(pos.method_10264()-goal.method_10264()) <= tolerance &&
               Math.abs(pos.method_10260()-goal.method_10260()) <= tolerance;
    }

    private class_3218 world() { return player.method_51469(); }

    /**
     * Swim toward the surface when oxygen is critically low.
     * Looks straight up, stops forward input, then jumps and sprints.
     */
    private void surfaceForAir(EntityPlayerActionPack ap) {
        surfacing = true;
        ap.look(player.method_36454(), -90f);
        ap.setForward(0);        // just swim up
        player.method_6100(true);
        ap.setSprinting(true);
        player.method_5728(true);
    }

    /**
     * Riptide trident launcher while in water.
     * Sequence:
     *   0. At tick 0, require a clear line from the eyes to just above the goal.
     *   1. Tick 1: move the trident to the selected hotbar slot (slot 8 if it was in the
     *      main inventory) and start using it.
     *   2. After RIPTIDE_CHARGE ticks: release the trident and start the cooldown.
     */
    private void tickRiptide(class_3218 world) {
        int slot = findRiptideTrident();
        if (slot < 0) {
            if (riptideActive) player.method_6075(); // the trident went mid-charge
            riptideTick = 0; riptideActive = false; return;
        }

        // The line-of-sight check runs only when a new charge is about to start. While charging
        // (ticks 1..9) or counting up from the cooldown, it is skipped.
        if (riptideTick == 0) {
            // Check the path toward the goal is unobstructed.
            class_243 from = player.method_33571();
            class_243 to = class_243.method_24953(goal).method_1031(0, 1, 0);
            // Ray from the eyes to one block above the goal's centre. Any hit other than a miss
            // cancels this attempt, and the check is tried again next tick.
            class_239 hit = world.method_17742(new class_3959(from, to,
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348,
                    player));
            if (hit.method_17783() != class_239.class_240.field_1333) {
                riptideTick = 0; return;
            }
        }

        riptideTick++;

        if (riptideTick == 1) {
            // Charge opens: select the trident, swapping it into hotbar 8 if needed, then start using it.
            player.method_31548().method_61496(slot < 9 ? slot : 8);
            if (slot >= 9) {
                // Swap to slot 8.
                class_1799 trident = player.method_31548().method_5438(slot).method_7972();
                class_1799 old = player.method_31548().method_5438(8).method_7972();
                player.method_31548().method_5447(8, trident);
                // Empty stacks are written back as the shared empty constant instead of the copied
                // empty stack.
                player.method_31548().method_5447(slot, old.method_7960() ? class_1799.field_8037 : old);
                player.method_31548().method_61496(8);
            }
            player.field_13974.method_14256(player, world, player.method_6047(), class_1268.field_5808);
            riptideActive = true;
        } else if (riptideTick >= RIPTIDE_CHARGE && riptideActive) {
            // Let go toward the goal checked above, not toward the path's next node
            ElytraProcess.lookAt(player, class_243.method_24953(goal).method_1031(0, 1, 0));
            class_1799 stack = player.method_6047();
            stack.method_7909().method_7840(stack, world, player, 71990);
            player.method_6075();
            riptideActive = false;
            // The launch leaves the old path behind: once it is over, plan from where it ends
            executor = null;
            pathfinder = null;
            currentTarget = null;
            replanTimer = RIPTIDE_CHARGE;
            // Negative tick counts back up to 0 as a cooldown before the next launch.
            riptideTick = -RIPTIDE_COOLDOWN;
        }
    }

    /** Scan hotbar + inventory for a Riptide trident. Returns slot or -1. */
    private int findRiptideTrident() {
        // Covers hotbar slots 0-8 and main inventory slots 9-35 only.
        for (int i = 0; i < 36; i++) {
            class_1799 s = player.method_31548().method_5438(i);
            if (s.method_7960()) continue;
            if (!(s.method_7909() instanceof class_1835)) continue;
            class_9304 enc = s.method_58694(class_9334.field_49633);
            if (enc == null) continue;
            for (Object2IntMap.Entry<class_6880<class_1887>> e : enc.method_57539()) {
                // The match is on the enchantment's registry path alone, so any namespace with a
                // "riptide" path qualifies, as long as its level is above 0.
                if (e.getKey().method_40230().map(k -> k.method_29177().method_12832()).orElse("").equals("riptide") && e.getIntValue() > 0) { return i; }
            }
        }
        return -1;
    }

    public void cancel() {
        done = true;
        if (elytraProcess != null) {
            elytraProcess.cancel();
            elytraProcess = null;
        }
        // Stop all movement — prevents bot continuing to walk after cancel
        try {
            // Any exception here is swallowed. The process is already marked done, and elytra is
            // already cancelled, before this runs.
            ServerPlayerInterface spi = (ServerPlayerInterface) player;
            spi.getActionPack().setForward(0);
            spi.getActionPack().setSprinting(false);
            spi.getActionPack().look(player.method_36454(), 0f); // Reset pitch to level
        } catch (Exception ignored) {}
    }

    public boolean isDone() { return done; }
    public boolean isFailed() { return failed; }
    public boolean isPillaring() { return executor != null && executor.isPillaring(); }
    public boolean isBridging() { return executor != null && executor.isBridging(); }
    public class_2338 getGoal() { return goal; }
    public class_2338 getCurrentTarget() { return currentTarget; }
    public int getTolerance() { return tolerance; }
    /** True while ElytraProcess is actively flying (vs ground walking). */
    public boolean isElytraFlying() { return elytraProcess != null && !elytraProcess.isDone(); }
    /** Returns stuck nodes from the last failed segment — always null for GotoProcess. */
    public List<class_2338> getFailedSegment() { return null; }
    /**
     * Scan for hazardous entities near the bot and penalize their locations + radius.
     * If an entity is within 6 blocks, invalidate the current path so A* replans around it.
     */
    private void tickHazardPenalization(class_3218 world) {
        class_243 pos = player.method_73189();
        // Scan box is 32x32 horizontally, but only 2 blocks below and 4 above the bot.
        class_238 box = new class_238(
            pos.field_1352 - 16, pos.field_1351 - 2, pos.field_1350 - 16,
            pos.field_1352 + 16, pos.field_1351 + 4, pos.field_1350 + 16);

        List<class_1297> hazards = world.method_8333(
            player, box,
            e -> e instanceof class_1295
              || e instanceof class_1670
              || class_7923.field_41177.method_10221(e.method_5864())
                    .method_12832().equals("splash_potion")
              || class_7923.field_41177.method_10221(e.method_5864())
                    .method_12832().equals("potion")
        );

        if (hazards.isEmpty()) return;

        boolean nearBot = false;
        for (class_1297 e : hazards) {
            class_2338 hazardPos = e.method_24515();
            // Each hazard adds an 11x11x5 block (605 positions) around itself, and does so again
            // every tick it is seen. Nothing in this class removes entries.
            for (int dx = -5; dx <= 5; dx++)
                for (int dz = -5; dz <= 5; dz++)
                    for (int dy = -1; dy <= 3; dy++)
                        penalizedNodes.add(hazardPos.method_10069(dx, dy, dz));
            // Squared distance, so 36 means within 6 blocks.
            if (e.method_73189().method_1025(pos) <= 36)
                nearBot = true;
        }

        // Only a running executor planned before some of these entries is dropped: a path planned
        // around a cloud that stays is kept. A pathfinder still searching keeps the penalized set
        // it was given, which this loop just grew.
        if (nearBot && executor != null && penalizedNodes.size() > plannedPenalties) {
            executor = null;
            pathfinder = null;
            replanAttempts = 0;
        }
    }

    /**
     * Update the player reference and pass the new player to the active executor,
     * so it doesn't hold a stale reference to the old player object.
     */
    public void updatePlayer(EntityPlayerMPFake p) {
        this.player = p;
        if (executor != null) executor.updatePlayer(p);
    }

    /**
     * Start ElytraProcess immediately if not already flying, not done,
     * and the distance threshold is met.
     */
    public void onElytraEnabled() {
        if (elytraProcess != null) return; // already flying
        if (done) return;
        class_243 p = player.method_73189();
        double xzDist = Math.sqrt(Math.pow(goal.method_10263()+0.5-p.field_1352, 2) + Math.pow(goal.method_10260()+0.5-p.field_1350, 2));
        if (xzDist >= ELYTRA_DIST && ElytraProcess.hasElytraAndFireworks(player)) {
            elytraProcess = new ElytraProcess(player, goal);
        }
    }

    /** Drop current path so the next tick re-plans immediately. */
    public void cancelCurrentPath() {
        executor = null;
        pathfinder = null;
        replanAttempts = 0;
    }
}
