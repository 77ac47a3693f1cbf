// Stand-in for Minecraft's Blocks (class_2246): the blocks the code, the tests and the console use.
package net.minecraft;

public class class_2246 {
    public static final class_2248 field_10124 = reg("air", new class_2248(0).replaceable());
    public static final class_2248 field_10340 = reg("stone", new class_2248(1.5f).tool("pickaxe", true).drops("cobblestone"));
    public static final class_2248 field_10445 = reg("cobblestone", new class_2248(2).tool("pickaxe", true));
    public static final class_2248 field_10566 = reg("dirt", new class_2248(0.5f).tool("shovel", false));
    public static final class_2248 field_10219 = reg("grass_block", new class_2248(0.6f).tool("shovel", false).drops("dirt"));
    public static final class_2248 field_9987 = reg("bedrock", new class_2248(-1));
    public static final class_2248 field_10515 = reg("netherrack", new class_2248(0.4f).tool("pickaxe", true));
    public static final class_2248 field_10471 = reg("end_stone", new class_2248(3).tool("pickaxe", true));
    public static final class_2248 field_10540 = reg("obsidian", new class_2248(50).tool("pickaxe", true));
    public static final class_2248 field_10102 = reg("sand", new class_2248(0.5f).tool("shovel", false));
    /**
     * Gravel always drops itself here; in the game it drops flint one time in ten.
     */
    public static final class_2248 field_10255 = reg("gravel", new class_2248(0.6f).tool("shovel", false));
    public static final class_2248 field_10161 = reg("oak_planks", new class_2248(2).tool("axe", false));
    public static final class_2248 field_10431 = reg("oak_log", new class_2248(2).tool("axe", false));
    public static final class_2248 field_10563 = reg("oak_stairs", new class_2248(2).tool("axe", false));
    public static final class_2248 field_10033 = reg("glass", new class_2248(0.3f).drops(""));
    public static final class_2248 field_10442 = reg("diamond_ore", new class_2248(3).tool("pickaxe", true).drops("diamond"));
    public static final class_2248 field_10418 = reg("coal_ore", new class_2248(3).tool("pickaxe", true).drops("coal"));
    public static final class_2248 field_10212 = reg("iron_ore", new class_2248(3).tool("pickaxe", true).drops("raw_iron"));
    /**
     * Ice just vanishes here; in the game broken ice over a block becomes water.
     */
    public static final class_2248 field_10295 = reg("ice", new class_2248(0.5f).tool("pickaxe", false).drops(""));
    public static final class_2248 field_10034 = reg("chest", new class_2248(2.5f).tool("axe", false));
    public static final class_2248 field_16328 = reg("barrel", new class_2248(2.5f).tool("axe", false));
    public static final class_2248 field_10359 = reg("hay_block", new class_2248(0.5f));
    public static final class_2248 field_10030 = reg("slime_block", new class_2248(0));
    public static final class_2248 field_21211 = reg("honey_block", new class_2248(0));
    /**
     * Cobweb drops nothing here; in the game a sword breaking it drops string.
     */
    public static final class_2248 field_10343 = reg("cobweb", new class_2248(4).passable().drops(""));
    public static final class_2248 field_27879 = reg("powder_snow", new class_2248(0.25f).passable().drops(""));
    public static final class_2248 field_10336 = reg("torch", new class_2248(0).passable());
    public static final class_2248 field_10479 = reg("short_grass", new class_2248(0).replaceable().drops(""));
    public static final class_2248 field_10382 = reg("water", new class_2404(class_3612.field_15910));
    public static final class_2248 field_10164 = reg("lava", new class_2404(class_3612.field_15908));
    public static final class_2248 field_10316 = reg("nether_portal", new class_2248(-1).passable().drops(""));
    public static final class_2248 field_10027 = reg("end_portal", new class_2248(-1).passable().drops(""));
    static final String[] COLORS = {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
        "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};

    static {
        for (String c : COLORS) reg(c + "_bed", new class_2248(0.2f));
    }

    private static class_2248 reg(String id, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(id), block);
    }
}
