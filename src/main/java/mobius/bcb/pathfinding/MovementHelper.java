package mobius.bcb.pathfinding;

import net.minecraft.class_1661;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * Block rules the pathfinder and the executor share.
 */
public final class MovementHelper {
    public static boolean isPassable(class_3218 world, class_2338 pos) { return world.method_8320(pos).method_26215(); }
    public static boolean isSolid(class_3218 world, class_2338 pos) { return !world.method_8320(pos).method_26215(); }
    public static boolean canBreak(class_3218 world, class_2338 pos) { return false; }
    public static double breakCost(class_3218 world, class_2338 pos, class_1661 inv) { return 0; }
    public static boolean canStandAt(class_3218 world, class_2338 pos) { return false; }
    public static boolean hasPlaceableBlock(class_1661 inv) { return false; }
    public static int findPlaceableSlot(class_1661 inv) { return -1; }
    public static boolean isIce(class_3218 world, class_2338 pos) { return false; }
    public static double heuristic(class_2338 from, class_2338 goal) { return 0; }
}
