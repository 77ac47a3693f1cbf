/*
 * A search node holding a block position and costs g and h, with f = g + h ordering the open
 * queue. Parent links and move types let the pathfinder rebuild the route.
 */
package mobius.bcb.pathfinding;

import net.minecraft.class_2338;

public class PathNode {
    public final class_2338 pos;
    public double g, h, f;
    public PathNode parent;
    public MoveType moveType;
    public class_2338 breakTarget; // block to mine for MINE_DOWN moves that drop further; otherwise null

    public enum MoveType {
        START, WALK, JUMP, FALL, BREAK_WALK, BREAK_JUMP, PILLAR_UP,
        MINE_DOWN, FALL_FAR, BRIDGE, SWIM
    }

    public PathNode(class_2338 pos, double g, double h, PathNode parent, MoveType moveType) {
        this.pos = pos;
        this.g = g; this.h = h; this.f = g + h;
        this.parent = parent; this.moveType = moveType;
    }
}
