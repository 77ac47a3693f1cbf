package mobius.bcb.pathfinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3610;
import net.minecraft.class_3612;

/**
 * Builds neighbour candidates with move costs for the pathfinder; it holds no state.
 */
public final class Movements {

    /**
     * breakTarget is set only by long MINE_DOWN drops, where the block to mine is not the
     * candidate position.
     */
    public record Candidate(class_2338 pos, double cost, PathNode.MoveType type, class_2338 breakTarget) {
        public Candidate(class_2338 pos, double cost, PathNode.MoveType type) {
            this(pos, cost, type, null);
        }
    }
    /**
     * Four cardinal directions first, then four diagonals. Diagonal steps cost 1.41, roughly the
     * square root of 2, instead of 1.0.
     */
    private static final int[][] DIRS = {{1,0},{-1,0},{0,1},{0,-1},{1,1},{1,-1},{-1,1},{-1,-1}};

    private Movements() {}

    /**
     * Same as the five-argument form with nothing forbidden to break.
     */
    public static List<Candidate> generateMoves(class_3218 world, class_2338 pos, class_1661 inv, class_2338 goal) {
        return generateMoves(world, pos, inv, goal, Collections.emptySet());
    }

    /**
     * The same position may appear several times with different types; the pathfinder keeps
     * whichever gives the lowest g.
     */
    public static List<Candidate> generateMoves(class_3218 world, class_2338 pos, class_1661 inv, class_2338 goal, Set<class_2338> forbiddenBreak) {
        List<Candidate> result = new ArrayList<>();

        for (int[] dir : DIRS) {
            int dx = dir[0], dz = dir[1];
            boolean diagonal = (dx != 0 && dz != 0);
            double base = diagonal ? 1.41 : 1.0;

            class_2338 ahead = pos.method_10069(dx, 0, dz);
            class_2338 aheadUp = ahead.method_10084();
            class_2338 jumpLand = pos.method_10069(dx, 1, dz);
            class_2338 above = pos.method_10084();
            class_2338 aboveAbove = pos.method_10086(2);

            // Diagonal corner passability for WALK:
            // both corner columns (x side and z side) must be clear at foot and head height
            boolean diagonalClear = !diagonal || (
                MovementHelper.isPassable(world, pos.method_10069(dx, 0, 0))      // corner foot x
                && MovementHelper.isPassable(world, pos.method_10069(dx, 0, 0).method_10084()) // corner head x
                && MovementHelper.isPassable(world, pos.method_10069(0, 0, dz))      // corner foot z
                && MovementHelper.isPassable(world, pos.method_10069(0, 0, dz).method_10084()) // corner head z
            );

            // WALK: solid below (or standing in water) — not powder snow
            if (diagonalClear
                    && (MovementHelper.isSolid(world, ahead.method_10074()) || isWater(world, pos.method_10074()))
                    && !isPowderSnow(world, ahead.method_10074())
                    && MovementHelper.isPassable(world, ahead)
                    && MovementHelper.isPassable(world, aheadUp)) {
                // Water at pos.method_10074() stands in for a solid floor ahead. BREAK_WALK below
                // is tried only when WALK was rejected.
                result.add(new Candidate(ahead, base, PathNode.MoveType.WALK));
            }
            // BREAK_WALK: block is solid, land floor is 1 block lower
            // Only cardinal moves
            else if (
                !diagonal &&
                MovementHelper.isSolid(world, ahead.method_10074())
                && ahead.method_10074().method_10264() == pos.method_10264() - 1) {
                // A block counts as blocked only if it is impassable, breakable and not in
                // forbiddenBreak. An unbreakable or forbidden obstruction yields no BREAK_WALK.
                boolean footBlocked = !MovementHelper.isPassable(world, ahead) && MovementHelper.canBreak(world, ahead) && !forbiddenBreak.contains(ahead);
                boolean headBlocked = !MovementHelper.isPassable(world, aheadUp) && MovementHelper.canBreak(world, aheadUp) && !forbiddenBreak.contains(aheadUp);
                boolean footClear = MovementHelper.isPassable(world, ahead);
                boolean headClear = MovementHelper.isPassable(world, aheadUp);
                // The cost is base plus the break cost of each blocked block, so a cardinal step
                // with both blocked costs 1.0 plus both break costs.
                if (footBlocked && headClear) {
                    result.add(new Candidate(ahead, base + MovementHelper.breakCost(world, ahead, inv), PathNode.MoveType.BREAK_WALK));
                } else if (footClear && headBlocked) {
                    result.add(new Candidate(ahead, base + MovementHelper.breakCost(world, aheadUp, inv), PathNode.MoveType.BREAK_WALK));
                } else if (footBlocked && headBlocked) {
                    result.add(new Candidate(ahead, base + MovementHelper.breakCost(world, ahead, inv) + MovementHelper.breakCost(world, aheadUp, inv), PathNode.MoveType.BREAK_WALK));
                }
            }

            // JUMP / BREAK_JUMP: step up one block (y+1) with headroom above
            // Require corner clearance for diagonal jumps
            boolean hasHeadroom = MovementHelper.isPassable(world, above)
                && MovementHelper.isPassable(world, aboveAbove);
            // Diagonal jumps check one corner block per side, at jumpLand height.
            boolean jumpDiagClear = !diagonal || (
                MovementHelper.isPassable(world, pos.method_10069(dx, 1, 0))
                && MovementHelper.isPassable(world, pos.method_10069(0, 1, dz))
            );
            // JUMP costs base + 2.0, which is 3.0 cardinal and 3.41 diagonal.
            if (hasHeadroom && jumpDiagClear
                    && MovementHelper.isSolid(world, jumpLand.method_10074())
                    && !isPowderSnow(world, jumpLand.method_10074())) {
                // Plain JUMP: destination is clear
                if (MovementHelper.isPassable(world, jumpLand)
                        && MovementHelper.isPassable(world, jumpLand.method_10084())) {
                    result.add(new Candidate(jumpLand, base + 2.0, PathNode.MoveType.JUMP));
                }
                // BREAK_JUMP: feet-block at destination is breakable and not forbidden
                else if (MovementHelper.canBreak(world, jumpLand) && !forbiddenBreak.contains(jumpLand)
                        && MovementHelper.isPassable(world, jumpLand.method_10084())) {
                    // When both destination blocks are blocked, neither BREAK_JUMP branch matches:
                    // this one needs the upper block passable and the next needs the lower one.
                    result.add(new Candidate(jumpLand
                        , base + 2.0 + MovementHelper.breakCost(world, jumpLand, inv)
                        , PathNode.MoveType.BREAK_JUMP));
                }
                // BREAK_JUMP: only head-level at destination is breakable and not forbidden
                else if (MovementHelper.isPassable(world, jumpLand)
                        && MovementHelper.canBreak(world, jumpLand.method_10084())
                        && !forbiddenBreak.contains(jumpLand.method_10084())) {
                    result.add(new Candidate(jumpLand
                        , base + 2.0 + MovementHelper.breakCost(world, jumpLand.method_10084(), inv)
                        , PathNode.MoveType.BREAK_JUMP));
                }
            }
            // FALL: if ahead and ahead.up() are passable (no wall), scan down for a landing
            // Up to 3 blocks without a clutch item, much further with one
            if (MovementHelper.isPassable(world, ahead) && MovementHelper.isPassable(world, aheadUp)
                    && !isWater(world, ahead) && !isPowderSnow(world, ahead)) {
                // Checked once per open direction. Without a clutch item, drops stop at 3.
                boolean hasClutch = hasClutchItem(inv);
                int maxDrop = hasClutch ? 256 : 3;
                // The scan ends at the first impassable block: a landing level with pos fails the
                // y check and gives no candidate, since the bot cannot fall through that floor.
                for (int drop = 1; drop <= maxDrop; drop++) {
                    class_2338 floor = ahead.method_10087(drop);
                    class_2338 land = floor.method_10084();
                    if (!MovementHelper.isPassable(world, floor)) {
                        // Floor found — valid landing if lower than current pos, clear above, and
                        // solid or breakable (lava is neither)
                        if (land.method_10264() < pos.method_10264() && MovementHelper.isPassable(world, land) && MovementHelper.isPassable(world, land.method_10084())
                                && (MovementHelper.isSolid(world, floor) || MovementHelper.canBreak(world, floor))) {
                            if (drop <= 3) {
                                // Drop 2 on a cardinal step costs 1.0 + 1.0 = 2.0.
                                result.add(new Candidate(land, base + drop * 0.5, PathNode.MoveType.FALL));
                            } else {
                                // Large drops are expensive
                                result.add(new Candidate(land, base + 25.0 + drop * 0.5, PathNode.MoveType.FALL_FAR));
                            }
                            break;
                        }
                        // No landing on this floor, and none below it — stop
                        break;
                    }
                    // Air — keep scanning
                }
            }
        }
        // PILLAR_UP: place block below, jump up (requires building material)
        if (MovementHelper.hasPlaceableBlock(inv)) {
            class_2338 up = pos.method_10084();
            class_2338 upUp = pos.method_10086(2);
            if (MovementHelper.isPassable(world, up) && MovementHelper.isPassable(world, upUp)) {
                // Pillaring costs 3.5, plus the break cost of upUp when that block is breakable
                // (and not forbidden) rather than clear.
                result.add(new Candidate(up, 3.5, PathNode.MoveType.PILLAR_UP));
            } else if (MovementHelper.isPassable(world, up) && MovementHelper.canBreak(world, upUp) && !forbiddenBreak.contains(upUp)) {
                result.add(new Candidate(up, 3.5 + MovementHelper.breakCost(world, upUp, inv), PathNode.MoveType.PILLAR_UP));
            }
        }

        // BRIDGE: place block at air position toward goal, stand on it
        if (MovementHelper.hasPlaceableBlock(inv)) {
            // Cardinal only, and kept only when the x/z Manhattan distance to goal shrinks,
            // ignoring height. With the goal straight along +x, only the +x step qualifies.
            for (int[] dir : new int[][]{{1,0},{-1,0},{0,1},{0,-1}}) {
                class_2338 bridgeAhead = pos.method_10069(dir[0], 0, dir[1]);
                class_2338 bridgeHead = bridgeAhead.method_10084();
                double distBefore = Math.abs(pos.method_10263() - goal.method_10263()) + Math.abs(pos.method_10260() - goal.method_10260());
                double distAfter = Math.abs(bridgeAhead.method_10263() - goal.method_10263()) + Math.abs(bridgeAhead.method_10260() - goal.method_10260());
                if (distAfter >= distBefore) continue; // only bridge toward goal
                // deepGap: none of the blocks 1-3 below are solid (only bridge over a gap, not over normal terrain)
                boolean deepGap = !MovementHelper.isSolid(world, bridgeAhead.method_10074())
                    && !MovementHelper.isSolid(world, bridgeAhead.method_10087(2))
                    && !MovementHelper.isSolid(world, bridgeAhead.method_10087(3));
                // Where ground lies within three blocks below, the gap is left to WALK or FALL.
                if (deepGap
                        && MovementHelper.isPassable(world, bridgeAhead) && MovementHelper.isPassable(world, bridgeHead)) {
                    result.add(new Candidate(bridgeAhead, 2.5, PathNode.MoveType.BRIDGE));
                }
            }
        }

        // SWIM: in water, move up/down or horizontally
        boolean botInWater = isWater(world, pos) || isWater(world, pos.method_10074());
        // Also true when the water is only at pos.method_10074().
        if (botInWater) {
            double swimCost = 1.5;
            // Horizontal swim (cardinal + diagonal)
            for (int[] dir : DIRS) {
                class_2338 sw = pos.method_10069(dir[0], 0, dir[1]);
                boolean sdiag = (dir[0] != 0 && dir[1] != 0);
                // A diagonal swim costs 1.41 × 1.5 = 2.115, and unlike WALK there is no corner
                // check.
                double scost = (sdiag ? 1.41 : 1.0) * swimCost;
                if (MovementHelper.isPassable(world, sw) && MovementHelper.isPassable(world, sw.method_10084())) {
                    result.add(new Candidate(sw, scost, PathNode.MoveType.SWIM));
                }
            }
            // Swim up: the two blocks above are passable
            class_2338 swUp = pos.method_10084();
            if (MovementHelper.isPassable(world, swUp) && MovementHelper.isPassable(world, swUp.method_10084())) {
                result.add(new Candidate(swUp, swimCost, PathNode.MoveType.SWIM));
            }
            // Swim down: block below is passable
            class_2338 swDn = pos.method_10074();
            // Unlike swim up, only one block is checked.
            if (MovementHelper.isPassable(world, swDn)) {
                result.add(new Candidate(swDn, swimCost, PathNode.MoveType.SWIM));
            }
        }

        // MINE_DOWN: if floor is breakable, not forbidden, and we know where we land
        {
            class_2338 mineFloor = pos.method_10074();
            // The candidate is mineFloor when the block two below is solid or breakable. Otherwise
            // it is the spot just above the first impassable block found scanning down.
            if (MovementHelper.canBreak(world, mineFloor) && !forbiddenBreak.contains(mineFloor)) {
                class_2338 landingFloor = pos.method_10087(2);
                if (MovementHelper.isSolid(world, landingFloor) || MovementHelper.canBreak(world, landingFloor)) {
                    // Floor below is solid/breakable — normal MINE_DOWN
                    result.add(new Candidate(mineFloor, MovementHelper.breakCost(world, mineFloor, inv) + 6.0, PathNode.MoveType.MINE_DOWN));
                } else if (MovementHelper.isPassable(world, landingFloor)) {
                    // Scan down for solid floor, giving up at water or lava
                    for (int d = 2; d <= 64; d++) {
                        // If nothing impassable lies within 64 blocks, no candidate is added.
                        class_2338 check = pos.method_10087(d);
                        // Water in the shaft ends the scan without a MINE_DOWN candidate.
                        if (isWater(world, check)) break; // water body → let SWIM handle it
                        if (!MovementHelper.isPassable(world, check)) {
                            // A first impassable block at d = 6 gives drop 5, which needs a clutch
                            // item and costs breakCost + 6.0 + 25.0.
                            int drop = d - 1;
                            // Drops > 3 blocks require clutch item on bot; lava is no floor
                            if ((drop <= 3 || hasClutchItem(inv))
                                    && (MovementHelper.isSolid(world, check) || MovementHelper.canBreak(world, check))) {
                                // The candidate position differs from mineFloor, so breakTarget
                                // records which block to mine.
                                result.add(new Candidate(check.method_10084(),
                                    MovementHelper.breakCost(world, mineFloor, inv) + 6.0 + (drop <= 3 ? 0 : 25.0),
                                    PathNode.MoveType.MINE_DOWN, mineFloor));
                            }
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    private static boolean isPowderSnow(class_3218 world, class_2338 pos) {
        // Compares block identity only.
        return world.method_8320(pos).method_26204() == class_2246.field_27879;
    }

    private static boolean isWater(class_3218 world, class_2338 pos) {
        class_3610 fs = world.method_8316(pos);
        // Either of the two fluids counts as water for WALK, FALL, SWIM and MINE_DOWN.
        return fs.method_39360(class_3612.field_15910) || fs.method_39360(class_3612.field_15909);
    }

    // Items that can soften a long fall; holding one allows drops over 3 blocks
    private static boolean hasClutchItem(class_1661 inv) {
        // A null inventory means no clutch item.
        if (inv == null) return false;
        // Set.of throws on duplicate entries, so each must be distinct. The set is rebuilt on
        // every call.
        Set<class_1792> clutch = Set.of(
            class_1802.field_8705, class_1802.field_27876,
            class_1802.field_8786, class_1802.field_17528,
            class_1802.field_8828, class_1802.field_21086,
            class_1802.field_8258, class_1802.field_8789,
            class_1802.field_8059, class_1802.field_8863,
            class_1802.field_8368, class_1802.field_8893,
            class_1802.field_8262, class_1802.field_8112,
            class_1802.field_8464, class_1802.field_8390,
            class_1802.field_8754, class_1802.field_8146,
            class_1802.field_8286, class_1802.field_8679,
            class_1802.field_8349, class_1802.field_8417
        );
        for (int i = 0; i < inv.method_67533().size(); i++) {
            // Only each stack's item kind is compared, not its count.
            if (clutch.contains(inv.method_5438(i).method_7909())) return true;
        }
        return false;
    }
}
