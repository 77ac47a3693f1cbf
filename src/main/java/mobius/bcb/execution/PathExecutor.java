package mobius.bcb.execution;

import carpet.fakes.ServerPlayerInterface;
import carpet.helpers.EntityPlayerActionPack;
import carpet.patches.EntityPlayerMPFake;

import java.util.ArrayList;
import java.util.List;

import mobius.bcb.BotUtils;
import mobius.bcb.pathfinding.MovementHelper;
import mobius.bcb.pathfinding.PathNode;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2846;
import net.minecraft.class_3218;
import net.minecraft.class_3965;

/**
 * Drives an EntityPlayerMPFake step-by-step along a MovementHelper path.
 */
public class PathExecutor {

    // Horizontal distance at which a waypoint counts as reached.
    private static final double WAYPOINT_REACH  = 0.65;
    private static final int    STUCK_TICKS     = 60; // ~3 seconds
    private static final double STUCK_MIN_MOVE  = 0.03; // per tick

    private EntityPlayerMPFake player;
    private final List<PathNode> path;
    private int index = 0;
    private boolean finished = false;
    private boolean failed   = false;

    private class_243 lastPos   = null;
    private int       stuckTicks = 0;

    // Block breaking state
    private class_2338 currentBreakTarget = null;
    private int breakTicks = 0;
    private int breakTicksNeeded = 0;
    private boolean breakStarted = false;

    // Pillar-up state
    private boolean pillarMode = false;
    private int     pillarStep = 0;
    private double  pillarBaseY = 0;
    private boolean pillarPlacing = false;

    // Bridge state
    private boolean bridging       = false;
    private int     bridgeWalkStep = 0;

    public PathExecutor(EntityPlayerMPFake player, List<PathNode> path) {
        this.player = player;
        this.path = path;
    }

    public void tick() {
        if (finished || failed) return;
        // An empty path finishes on the first tick.
        if (index >= path.size()) {
            finish();
            return;
        }

        class_3218 level = player.method_51469();
        EntityPlayerActionPack ap = ((ServerPlayerInterface) player).getActionPack();
        class_243 pos = player.method_73189();

        // Stuck detection — use a lower movement threshold in water, where movement is slow
        double stuckThreshold = player.method_5799() ? 0.01 : STUCK_MIN_MOVE;
        // Ticks spent standing still while digging neither count toward STUCK_TICKS nor reset
        // it. The first tick only records lastPos, and fail fires on the 61st tick that moves
        // less than the threshold with no movement in between.
        if (lastPos != null && pos.method_1022(lastPos) < stuckThreshold) {
            if (currentBreakTarget == null && ++stuckTicks > STUCK_TICKS) { fail(); return; }
        } else {
            stuckTicks = 0;
        }
        lastPos = pos;

        // If we are currently breaking a block, ticking must be suspended to let the bot turn to look at it and swing.
        if (currentBreakTarget != null) {
            breakTicks++;
            lookAt(currentBreakTarget);
            ap.setForward(0); ap.setStrafing(0); ap.setSprinting(false);
            player.method_5728(false);

            if (!breakStarted) {
                player.field_13974.method_14263(currentBreakTarget, class_2846.class_2847.field_12968,
                        class_2350.field_11036, 384, 0);
                breakStarted = true;
            }

            // If the block is already air, the state is cleared without sending the second call.
            if (level.method_8320(currentBreakTarget).method_26215()) {
                currentBreakTarget = null;
                breakTicks = 0;
                breakStarted = false;
            } else if (breakTicks >= breakTicksNeeded) {
                player.field_13974.method_14263(currentBreakTarget, class_2846.class_2847.field_12973,
                        class_2350.field_11036, 384, breakTicks);
                currentBreakTarget = null;
                breakTicks = 0;
                breakStarted = false;
            }
            return; // Do not walk while breaking
        }

        PathNode node = path.get(index);
        class_2338 target = node.pos;
        PathNode.MoveType mt = node.moveType;

        // Pillar mode: special tick handling, skip horizontal movement
        if (pillarMode) {
            if (mt == PathNode.MoveType.PILLAR_UP) {
                tickPillar(level, ap, pos);
                return;
            }
            // No longer pillaring — exit pillar mode
            pillarMode = false; pillarStep = 0; pillarPlacing = false;
            // This clears any USE action left over from pillar placement.
            ap.start(EntityPlayerActionPack.ActionType.USE, null);
        }

        // Block breaking: if the next step requires breaking a block, start mining it
        if (mt == PathNode.MoveType.BREAK_WALK || mt == PathNode.MoveType.BREAK_JUMP) {
            class_2338 feet = target;
            class_2338 head = target.method_10084();
            class_2338 toBreak = null;
            // Feet are checked before head, and only one block is mined per startBreak. After it
            // clears, the next tick picks up the head block.
            if (!MovementHelper.isPassable(level, feet) && MovementHelper.canBreak(level, feet))
                toBreak = feet;
            else if (!MovementHelper.isPassable(level, head) && MovementHelper.canBreak(level, head))
                toBreak = head;

            if (toBreak != null) {
                startBreak(level, toBreak);
                return; // suspend walk while mining
            }
        }

        // MINE_DOWN: break the block directly below before falling
        if (mt == PathNode.MoveType.MINE_DOWN) {
            // An explicit breakTarget on the node takes precedence over the node position.
            class_2338 toMine = node.breakTarget != null ? node.breakTarget : target;
            if (!MovementHelper.isPassable(level, toMine) && MovementHelper.canBreak(level, toMine)) {
                startBreak(level, toMine);
                return; // suspend walk while mining
            }
        }

        // Bridge fall check: if we dropped well below the target while bridging, fail
        if (bridging && !player.method_24828() && pos.field_1351 < target.method_10264() - 1.5) {
            bridging = false; bridgeWalkStep = 0;
            fail(); return;
        }

        // Bridge: place block under feet then walk forward
        if (mt == PathNode.MoveType.BRIDGE) {
            if (!bridging) { bridging = true; bridgeWalkStep = 0; }
            bridgeWalkStep++;
            if (!MovementHelper.isSolid(level, target.method_10074())) {
                // This gives up after more than 10 BRIDGE ticks without solid support under the
                // target. The counter restarts each time the support becomes solid.
                if (bridgeWalkStep > 10) { bridging = false; bridgeWalkStep = 0; fail(); return; }
                int blockSlot = MovementHelper.findPlaceableSlot(player.method_31548());
                if (blockSlot < 0) { fail(); return; }
                player.method_31548().method_61496(blockSlot);
                class_1799 blockStack = player.method_31548().method_5438(blockSlot);
                class_2350 travelDir = bridgeDir(target);
                // The support is the block under the target, stepped back against the travel
                // direction. The hit point is its center shifted half a block along the travel
                // direction, which is the middle of the face toward the target column.
                class_2338 support = target.method_10074().method_10093(travelDir.method_10153());
                class_243 hitPos = class_243.method_24953(support)
                        .method_1019(class_243.method_24954(travelDir.method_62675()).method_1021(0.5));
                class_3965 hit = new class_3965(hitPos, travelDir, support, false);
                player.field_13974.method_14262(
                        player, level, blockStack, class_1268.field_5808, hit);
                // Face away from the travel direction and walk backwards onto the new block
                class_2350 awayDir = travelDir.method_10153();
                // The yaw faces away from travel, so walking backwards (forward -1) carries the
                // bot onto the new block while it keeps looking at the support. A non-horizontal
                // direction keeps the current yaw.
                float yaw = awayDir == class_2350.field_11043 ? 180f :
                            awayDir == class_2350.field_11035 ? 0f   :
                            awayDir == class_2350.field_11039 ? 90f  :
                            awayDir == class_2350.field_11034 ? -90f :
                                                                player.method_36454();
                player.method_36456(yaw);
                ap.setForward(-1); ap.setSprinting(true);
                player.method_5728(true);
                return;
            }
            bridging = false; bridgeWalkStep = 0;
        }

        // Pillar-up: clear headroom then jump+place
        if (mt == PathNode.MoveType.PILLAR_UP) {
            pillarMode = true; pillarStep = 0; pillarPlacing = false;
            pillarBaseY = pos.field_1351;
            tickPillar(level, ap, pos);
            return;
        }

        double dx = pos.field_1352 - (target.method_10263() + 0.5);
        double dz = pos.field_1350 - (target.method_10260() + 0.5);
        double distXZ = Math.sqrt(dx * dx + dz * dz);
        double distY  = Math.abs(pos.field_1351 - target.method_10264());

        boolean isJumpNode = mt == PathNode.MoveType.JUMP || mt == PathNode.MoveType.BREAK_JUMP;

        // FALL nodes: guard against being too far above the target, which likely means we missed the ledge.
        boolean isFallNode = mt == PathNode.MoveType.FALL || mt == PathNode.MoveType.FALL_FAR;

        double yTolerance = 1.1;
        // The tolerance is 1.1 when level or rising, and 0.6 once the target is more than half a
        // block below.
        if (target.method_10264() < pos.field_1351 - 0.5) { // Descending uses a tighter Y tolerance
            yTolerance = 0.6;
        }

        boolean onIceNow = MovementHelper.isIce(level, player.method_24515().method_10074());
        // On ice the reach widens to 2.0 blocks, and sprinting is switched off further down.
        double effectiveDist = onIceNow ? 2.0 : WAYPOINT_REACH;
        boolean arrived = distXZ < effectiveDist && distY < yTolerance;

        if (isJumpNode) {
            // Only mark arrived once we have risen to (almost) the target height.
            arrived = arrived && pos.field_1351 >= target.method_10264() - 0.1;
        }
        if (isFallNode) {
            // Must not be far above the target
            arrived = arrived && pos.field_1351 <= target.method_10264() + 0.6;
        }

        if (arrived) {
            // Arriving advances the index in the same tick, so the look and movement below already
            // steer toward the next node.
            if (++index >= path.size()) { finish(); return; }
        }

        // Set look direction: for BRIDGE always look at the block we're placing against
        class_2338 lookTarget = index < path.size() ? path.get(index).pos : target;
        PathNode.MoveType nextMt = index < path.size() ? path.get(index).moveType : PathNode.MoveType.WALK;
        if (nextMt == PathNode.MoveType.BRIDGE) {
            class_2350 walkDir = bridgeDir(target);           // direction of travel
            class_2338 supportBlock = target.method_10074().method_10093(walkDir.method_10153()); // block to aim at
            // Aim at the center of the face that needs to be clicked
            class_243 supportCenter = class_243.method_24953(supportBlock)
                    .method_1019(class_243.method_24954(walkDir.method_62675()).method_1021(0.5));
            class_243 eye = player.method_33571();
            double bdx = supportCenter.field_1352 - eye.field_1352;
            double bdy = supportCenter.field_1351 - eye.field_1351;
            double bdz = supportCenter.field_1350 - eye.field_1350;
            double hDist = Math.sqrt(bdx * bdx + bdz * bdz);
            // The yaw is atan2(-dx, dz) in degrees: a target along +z gives 0, and along -x gives
            // 90. The pitch is positive when the point is below the eye.
            float bYaw   = (float) Math.toDegrees(Math.atan2(-bdx, bdz));
            float bPitch = (float) -Math.toDegrees(Math.atan2(bdy, hDist));
            ((ServerPlayerInterface) player).getActionPack().look(bYaw, bPitch);
        } else {
            lookAt(lookTarget);
        }

        // Jump if a wall is blocking our forward path on the ground
        boolean wallBlocked  = player.method_24828() && isBlockedAtFoot(level) && isHeadClearAhead(level);
        player.method_6100(wallBlocked);

        // Swimming logic — aim eyes directly at the next waypoint while in water
        boolean playerInWater = player.method_5799();
        if (playerInWater || nextMt == PathNode.MoveType.SWIM) {
            class_243 eyeSwim = player.method_33571();
            class_243 pt = class_243.method_24953(lookTarget);
            double sdx = pt.field_1352 - eyeSwim.field_1352, sdy = pt.field_1351 - eyeSwim.field_1351, sdz = pt.field_1350 - eyeSwim.field_1350;
            double sdxz = Math.sqrt(sdx * sdx + sdz * sdz);
            float spitch = (float) -Math.toDegrees(Math.atan2(sdy, sdxz));
            ((ServerPlayerInterface) player).getActionPack().look((float) Math.toDegrees(Math.atan2(-sdx, sdz)), spitch);
        }

        ap.setForward(1);
        ap.setStrafing(0);
        ap.setSprinting(!onIceNow); // Disable sprint on ice
        ap.setSneaking(false);
        player.method_5728(!onIceNow); // Disable sprint on ice

        // Execute jump call for physical jumps over gaps or walls
        boolean jumpHighY = target.method_10264() > player.method_24515().method_10264();
        // This jumps only when the target block Y is above the bot's block Y (rounded down, also
        // below zero), so flat or descending jump nodes do not jump.
        if (isJumpNode && jumpHighY) {
            if (player.method_24828()) {
                player.method_6043();
            } else if (player.method_5799()) {
                // In water: press jump to rise
                player.method_6100(true);
            }
        }

        // Swimming: hold jump to rise towards higher swim targets, release it to sink towards lower ones.
        if (playerInWater || nextMt == PathNode.MoveType.SWIM) {
            boolean swimmingDown = lookTarget.method_10264() < player.method_24515().method_10264();
            // A swim target at the same level counts as up. When neither flag is set, the jump
            // state chosen by the wall check stays in effect.
            boolean swimmingUp   = lookTarget.method_10264() >= player.method_24515().method_10264() && nextMt == PathNode.MoveType.SWIM;

            if (swimmingUp) {
                player.method_6100(true);
            } else if (swimmingDown) {
                player.method_6100(false);
            }
        }
    }

    private void tickPillar(class_3218 level, EntityPlayerActionPack ap, class_243 pos) {
        pillarStep++;
        ap.setForward(0); ap.setStrafing(0); ap.setSprinting(false);
        player.method_5728(false);
        // look straight down
        ((ServerPlayerInterface) player).getActionPack().look(player.method_36454(), 90f);

        // Phase 1 (step 1): clear headroom if needed
        if (pillarStep == 1) {
            // This is two blocks above the block containing pos, the first block above head
            // height.
            class_2338 abovehead = class_2338.method_49638(pos).method_10086(2);
            if (!MovementHelper.isPassable(level, abovehead) && MovementHelper.canBreak(level, abovehead)) {
                startBreak(level, abovehead);
                // While the break runs, tick returns before reaching tickPillar, and pillarMode
                // stays set. Resetting to 0 makes the next pillar tick count as step 1 again, so
                // headroom is re-checked before the jump.
                pillarStep = 0; // stay in pillar mode to jump after the break
                return;
            }
            if (!player.method_24828()) { fail(); return; }
            // The base is re-read at the actual jump, so the 0.9 placement threshold and the 0.5
            // completion threshold measure from this jump.
            pillarBaseY = pos.field_1351;
            // Only jump on step 1
            player.method_6043();
        }

        // Place block near the peak of the jump (~0.9 blocks above base)
        if (!pillarPlacing && pillarStep >= 2 && pos.field_1351 >= pillarBaseY + 0.9) {
            int blockSlot = MovementHelper.findPlaceableSlot(player.method_31548());
            // With no placeable slot, pillarPlacing is still set, so placement is not retried. The
            // pillar then completes only if the bot lands above the base, and otherwise it times
            // out.
            if (blockSlot >= 0) {
                player.method_31548().method_61496(blockSlot);
                ap.start(EntityPlayerActionPack.ActionType.USE, EntityPlayerActionPack.Action.once());
            }
            pillarPlacing = true;
        }

        // Completed: landed after rising
        if (pillarPlacing && player.method_24828() && pos.field_1351 > pillarBaseY + 0.5) {
            // This requires landing more than 0.5 above the base. Landing back at the base keeps
            // ticking until the 30-step timeout.
            ap.start(EntityPlayerActionPack.ActionType.USE, null);
            pillarMode = false; pillarStep = 0; pillarPlacing = false;
            if (++index >= path.size()) finish();
            return;
        }

        // Timeout 30 ticks
        if (pillarStep > 30) {
            ap.start(EntityPlayerActionPack.ActionType.USE, null);
            pillarMode = false; pillarStep = 0; pillarPlacing = false;
            fail();
        }
    }

    /** Start mining a block. breakTicksNeeded is computed once here, never changed mid-dig. */
    private void startBreak(class_3218 level, class_2338 target) {
        currentBreakTarget = target;
        breakTicks = 0;
        breakStarted = false;

        // Auto-equip the best available tool for efficiency
        BotUtils.selectBestMiningTool(player, level.method_8320(target));

        class_2680 state = level.method_8320(target);
        float hardness = state.method_26214(level, target);
        float speed    = BotUtils.bestMiningSpeed(player, state);
        // A hardness of zero or less takes one tick; otherwise the ticks are ceil(hardness * 30 /
        // speed), at least 1. For example, hardness 1.5 at speed 1 gives 45 ticks, and at speed 6
        // gives ceil(7.5) = 8.
        breakTicksNeeded = hardness <= 0 ? 1 : Math.max(1, (int) Math.ceil(hardness * 30f / speed));
    }

    /** Rotate player to face a block target. */
    private void lookAt(class_2338 target) {
        class_243 eye = player.method_33571();
        class_243 pt = class_243.method_24953(target);
        double dx = pt.field_1352 - eye.field_1352, dy = pt.field_1351 - eye.field_1351, dz = pt.field_1350 - eye.field_1350;
        double dist = Math.sqrt(dx * dx + dz * dz);
        ((ServerPlayerInterface) player).getActionPack()
                .look((float) Math.toDegrees(Math.atan2(-dx, dz)), (float) -Math.toDegrees(Math.atan2(dy, dist)));
    }

    /** True if a non-passable block is in the player's travel direction at foot level. */
    private boolean isBlockedAtFoot(class_3218 level) {
        float yaw = player.method_36454();
        double rad = Math.toRadians(yaw);
        // This rounds the yaw to a one-block step: yaw 0 gives (0, 1), yaw 90 gives (-1, 0), and
        // yaw 45 gives the diagonal (-1, 1).
        int dx = (int) Math.round(-Math.sin(rad));
        int dz = (int) Math.round(Math.cos(rad));
        if (dx == 0 && dz == 0) return false;
        class_2338 frontFoot = player.method_24515().method_10069(dx, 0, dz);
        return !MovementHelper.isPassable(level, frontFoot);
    }

    /**
     * True if the head-level block one step ahead in the travel direction is
     * passable — meaning we can jump over a 1-block wall.
     */
    private boolean isHeadClearAhead(class_3218 level) {
        float yaw = player.method_36454();
        double rad = Math.toRadians(yaw);
        int dx = (int) Math.round(-Math.sin(rad));
        int dz = (int) Math.round(Math.cos(rad));
        if (dx == 0 && dz == 0) return true;
        class_2338 frontHead = player.method_24515().method_10069(dx, 1, dz);
        return MovementHelper.isPassable(level, frontHead);
    }

    /**
     * finish and fail both release USE and stop movement. Once either flag is set, tick returns
     * immediately, so both are terminal.
     */
    private void finish() {
        EntityPlayerActionPack ap = ((ServerPlayerInterface) player).getActionPack();
        ap.start(EntityPlayerActionPack.ActionType.USE, null);
        ap.setForward(0); ap.setStrafing(0); ap.setSprinting(false);
        player.method_5728(false);
        finished = true;
    }

    private void fail() {
        EntityPlayerActionPack ap = ((ServerPlayerInterface) player).getActionPack();
        ap.start(EntityPlayerActionPack.ActionType.USE, null);
        ap.setForward(0); ap.setStrafing(0); ap.setSprinting(false);
        player.method_5728(false);
        failed = true;
    }

    /** Returns the full path. */
    public List<PathNode> getDebugPath() { return path; }

    public boolean isFinished() { return finished; }

    /** Swap in a different player entity. */
    public void updatePlayer(EntityPlayerMPFake p) { this.player = p; }

    /** True if the bot is currently in pillar-up mode. */
    public boolean isPillaring() { return pillarMode; }
    public boolean isFailed()    { return failed; }
    public int getPathLength()   { return path.size(); }

    /** Returns the final destination of the current path, or null if empty. */
    public class_2338 getCurrentGoal() {
        return path.isEmpty() ? null : path.get(path.size() - 1).pos;
    }

    /** True if the bot is currently bridging. */
    public boolean isBridging() { return bridging; }

    /** Returns the world position of the node that caused the failure, or null. */
    public class_2338 getFailedPos() {
        // This returns null once the index has passed the end, for example after finish.
        return index < path.size() ? path.get(index).pos : null;
    }

    /** Returns up to 4 path positions around the failed index. */
    public List<class_2338> getFailedSegment() {
        List<class_2338> seg = new ArrayList<>();
        // The window runs from index - 1 to index + 2, clipped to the path. For example, index 5
        // on a 7-node path gives nodes 4, 5 and 6.
        for (int i = Math.max(0, index - 1); i < Math.min(path.size(), index + 3); i++)
            seg.add(path.get(i).pos);
        return seg;
    }

    /** Returns the dominant travel direction from the player's current foot block to the bridge target. */
    private class_2350 bridgeDir(class_2338 target) {
        class_2338 curFoot = player.method_24515();
        int dx = target.method_10263() - curFoot.method_10263(), dz = target.method_10260() - curFoot.method_10260();
        // Ties between |dx| and |dz|, including zero, resolve to the x axis, and dx of 0 picks
        // field_11039.
        if (Math.abs(dx) >= Math.abs(dz))
            return dx > 0 ? class_2350.field_11034 : class_2350.field_11039;
        return dz > 0 ? class_2350.field_11035 : class_2350.field_11043;
    }
}
