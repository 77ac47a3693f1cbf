package mobius.bcb.pathfinding;

import java.util.Set;

import net.minecraft.class_1661;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3612;
import net.minecraft.class_7923;

/**
 * Block rules the pathfinder, the executor and the processes share.
 */
public final class MovementHelper {
    /** Blocks the bot may place to pillar up or bridge; nothing valuable or falling. */
    private static final Set<String> THROWAWAY = Set.of(
        "dirt", "cobblestone", "stone", "netherrack", "cobbled_deepslate", "andesite", "diorite", "granite",
        "end_stone", "oak_planks", "spruce_planks", "birch_planks", "blackstone", "basalt");

    private MovementHelper() {}

    /** The body fits through: nothing that blocks movement, and no lava. */
    public static boolean isPassable(class_3218 world, class_2338 pos) {
        class_2680 s = world.method_8320(pos);
        return !s.method_51366() && !s.method_26227().method_39360(class_3612.field_15908)
            && !s.method_26227().method_39360(class_3612.field_15907);
    }

    /** A full block the bot can stand on. */
    public static boolean isSolid(class_3218 world, class_2338 pos) {
        return world.method_8320(pos).method_26212(world, pos);
    }

    /** Something is there, it is no liquid, and it is not unbreakable (hardness -1, e.g. bedrock). */
    public static boolean canBreak(class_3218 world, class_2338 pos) {
        class_2680 s = world.method_8320(pos);
        return !s.method_26215() && !s.method_51176() && s.method_26214(world, pos) >= 0;
    }

    /**
     * The ticks breaking takes with the best tool in the inventory, in units of a walked block
     * (about 5 ticks), so stone by hand (45 ticks) costs 9 and with an iron pickaxe (8 ticks) 1.6.
     */
    public static double breakCost(class_3218 world, class_2338 pos, class_1661 inv) {
        class_2680 s = world.method_8320(pos);
        float hardness = s.method_26214(world, pos);
        if (hardness < 0) return 1_000_000;
        float speed = 1;
        for (int i = 0; i < 36; i++) speed = Math.max(speed, inv.method_5438(i).method_7924(s));
        return Math.max(1, Math.ceil(hardness * 30f / speed)) / 5.0;
    }

    /** Feet and head fit and the block below carries the bot. */
    public static boolean canStandAt(class_3218 world, class_2338 pos) {
        return isPassable(world, pos) && isPassable(world, pos.method_10084()) && isSolid(world, pos.method_10074());
    }

    public static boolean hasPlaceableBlock(class_1661 inv) {
        for (int i = 0; i < 36; i++) if (isThrowaway(inv.method_5438(i))) return true;
        return false;
    }

    /**
     * A hotbar slot holding a throwaway block, or -1. A block found only in the main inventory is
     * swapped into hotbar slot 8 first.
     */
    public static int findPlaceableSlot(class_1661 inv) {
        for (int i = 0; i < 36; i++) {
            if (!isThrowaway(inv.method_5438(i))) continue;
            if (i < 9) return i;
            class_1799 block = inv.method_5438(i);
            inv.method_5447(i, inv.method_5438(8));
            inv.method_5447(8, block);
            return 8;
        }
        return -1;
    }

    /** Ice, packed, blue or frosted ice: slippery, so the executor walks without sprinting. */
    public static boolean isIce(class_3218 world, class_2338 pos) {
        return class_7923.field_41175.method_10221(world.method_8320(pos).method_26204()).method_12832().endsWith("ice");
    }

    /** Straight-line distance, never more than the cheapest path (a walked block costs 1). */
    public static double heuristic(class_2338 from, class_2338 goal) {
        return Math.sqrt(from.method_10262(goal));
    }

    private static boolean isThrowaway(class_1799 stack) {
        return !stack.method_7960() && stack.method_7909() instanceof class_1747
            && THROWAWAY.contains(class_7923.field_41178.method_10221(stack.method_7909()).method_12832());
    }
}
