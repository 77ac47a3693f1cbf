/*
 * Runs an A* search over block positions in slices, so the work can be spread across game ticks.
 * The constructor seeds the open queue with the start node, and each tick() call expands up to
 * 5000 nodes, asking Movements for neighbor moves and their costs. The search stops at a goal
 * match, an empty queue or 200,000 explored nodes; in the last two cases it may fall back to a
 * partial path. Callers poll isDone() and then read getPath(). The two setters replace the
 * forbidden-break and penalized sets used by later expansions.
 */
package mobius.bcb.pathfinding;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.class_1661;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

public class AStarPathfinder {
    /**
     * NODES_PER_TICK caps polls per tick() call, and NODE_BUDGET caps polls over the whole search;
     * stale duplicate polls count toward both.
     */
    private static final int NODES_PER_TICK = 5000;
    private static final int NODE_BUDGET = 200_000;

    private final class_3218 world;
    private final class_1661 inv;
    private final class_2338 start;
    private final class_2338 goal;
    private final int tolerance;
    private final boolean xzOnly;
    private final class_2338 effectiveGoal;

    private final PriorityQueue<PathNode> open;
    private final Map<class_2338, PathNode> closed;
    /**
     * Holds the lowest g seen for each position. A neighbor is queued only when its new g is
     * strictly lower, so open can hold stale duplicates that the closed check skips.
     */
    private final Map<class_2338, Double> bestG;

    private boolean done = false;
    private List<PathNode> result = null;
    private int explored = 0;
    private Set<class_2338> forbiddenBreak = Collections.emptySet();
    private Set<class_2338> penalizedNodes = Collections.emptySet();
    private static final double PENALTY_COST = 50.0;

    public void setForbiddenBreak(Set<class_2338> forbidden) {
        this.forbiddenBreak = forbidden;
    }

    public void setPenalizedNodes(Set<class_2338> penalized) {
        this.penalizedNodes = penalized;
    }

    public AStarPathfinder(class_3218 world, class_1661 inv, class_2338 start, class_2338 goal, int tolerance) {
        this(world, inv, start, goal, tolerance, false);
    }

    public AStarPathfinder(class_3218 world, class_1661 inv, class_2338 start, class_2338 goal, int tolerance, boolean xzOnly) {
        this.world = world;
        this.inv = inv;
        this.start = start;
        this.goal = goal;
        this.tolerance = tolerance;
        this.xzOnly = xzOnly;
        this.effectiveGoal = goal;

        this.open = new PriorityQueue<>(Comparator.comparingDouble(n -> n.f));
        this.closed = new HashMap<>();
        this.bestG = new HashMap<>();

        PathNode startNode = new PathNode(start, 0, MovementHelper.heuristic(start, effectiveGoal), null, PathNode.MoveType.START);
        open.add(startNode);
        bestG.put(start, 0.0);
    }

    public void tick() {
        if (done) return;
        int budget = NODES_PER_TICK;
        // Because of short-circuit order, budget is decremented only when the other two tests
        // pass. It therefore ends at -1 only when the per-tick limit stopped the loop, which the
        // check after the loop relies on.
        while (!open.isEmpty() && explored < NODE_BUDGET && budget-- > 0) {
            PathNode current = open.poll();
            explored++;

            if (closed.containsKey(current.pos)) continue;
            closed.put(current.pos, current);

            // A node reached by MINE_DOWN never ends the search, even inside the goal area; it is
            // expanded like any other node.
            if (isGoal(current.pos) && current.moveType != PathNode.MoveType.MINE_DOWN) {
                result = reconstruct(current);
                done = true;
                return;
            }

            for (Movements.Candidate c : Movements.generateMoves(world, current.pos, inv, effectiveGoal, forbiddenBreak)) {
                if (closed.containsKey(c.pos())) continue;
                // Stepping onto a penalized position adds 50 to g, steering the search away from
                // it without forbidding it.
                double penalty = penalizedNodes.contains(c.pos()) ? PENALTY_COST : 0.0;
                double newG = current.g + c.cost() + penalty;
                Double ex = bestG.get(c.pos());
                if (ex != null && ex <= newG) continue;
                bestG.put(c.pos(), newG);
                var nb = new PathNode(c.pos(), newG, MovementHelper.heuristic(c.pos(), effectiveGoal), current, c.type());
                nb.breakTarget = c.breakTarget();
                open.add(nb);
            }
        }
        // Per-tick budget used up: continue the search next tick
        if (budget < 0) return;
        // Partial path: search ended without reaching the goal — return the closed node nearest to it
        if (!closed.isEmpty()) {
            PathNode best = closed.values().stream()
                .min(Comparator.comparingDouble(n -> MovementHelper.heuristic(n.pos, effectiveGoal)))
                .orElse(null);
            // For example, if the nearest closed node has heuristic 12, it becomes the end of a
            // partial path; at 16 or more the result stays empty.
            if (best != null && MovementHelper.heuristic(best.pos, effectiveGoal) < 16) {
                result = reconstruct(best);
            }
        }
        if (result == null) result = Collections.emptyList();
        done = true;
    }

    public boolean isDone() { return done; }

    /**
     * Returns an empty list while the search is still running.
     */
    public List<PathNode> getPath() { return result != null ? result : Collections.emptyList(); }

    private boolean isGoal(class_2338 pos) {
        if (xzOnly) {
            // With xzOnly set, only two coordinates are compared, with the tolerance raised to at
            // least 4: a tolerance of 1 accepts any position within 4 on both.
            return Math.abs(pos.method_10263() - goal.method_10263()) <= Math.max(tolerance, 4)
                && Math.abs(pos.method_10260() - goal.method_10260()) <= Math.max(tolerance, 4);
        }
        if (tolerance == 0) return pos.equals(goal);
        return Math.abs(pos.method_10263() - goal.method_10263()) <= tolerance
            && Math.abs(pos.method_10260() - goal.method_10260()) <= tolerance
            && Math.abs(pos.method_10264() - goal.method_10264()) <= tolerance;
    }

    /**
     * Follows parent links back to the start and prepends each node, giving a start-first list
     * that includes the START node.
     */
    private List<PathNode> reconstruct(PathNode end) {
        var path = new LinkedList<PathNode>();
        PathNode n = end;
        while (n != null) { path.addFirst(n); n = n.parent; }
        return path;
    }
}
