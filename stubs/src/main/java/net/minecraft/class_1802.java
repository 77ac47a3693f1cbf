// Stand-in for Minecraft's Items (class_1802): the items the code, the tests and the console use.
package net.minecraft;

public class class_1802 {
    public static final class_1792 field_8162 = reg("air", new class_1792());
    public static final class_1792 field_8550 = reg("bucket", new class_1792().stack(16));
    public static final class_1792 field_8705 = reg("water_bucket", new class_1792().stack(1));
    public static final class_1792 field_8187 = reg("lava_bucket", new class_1792().stack(1));
    public static final class_1792 field_27876 = reg("powder_snow_bucket", new class_1792().stack(1));
    public static final class_1792 field_8786 = reg("cobweb", new class_1747());
    public static final class_1792 field_17528 = reg("hay_block", new class_1747());
    public static final class_1792 field_8828 = reg("slime_block", new class_1747());
    public static final class_1792 field_21086 = reg("honey_block", new class_1747());
    public static final class_1792 field_8258 = bed("white");
    public static final class_1792 field_8059 = bed("orange");
    public static final class_1792 field_8349 = bed("magenta");
    public static final class_1792 field_8286 = bed("light_blue");
    public static final class_1792 field_8863 = bed("yellow");
    public static final class_1792 field_8679 = bed("lime");
    public static final class_1792 field_8417 = bed("pink");
    public static final class_1792 field_8754 = bed("gray");
    public static final class_1792 field_8146 = bed("light_gray");
    public static final class_1792 field_8390 = bed("cyan");
    public static final class_1792 field_8262 = bed("purple");
    public static final class_1792 field_8893 = bed("blue");
    public static final class_1792 field_8464 = bed("brown");
    public static final class_1792 field_8368 = bed("green");
    public static final class_1792 field_8789 = bed("red");
    public static final class_1792 field_8112 = bed("black");
    public static final class_1792 field_8288 = reg("totem_of_undying", new class_1792().stack(1));
    public static final class_1792 field_8255 = reg("shield", new class_1792().durability(336));
    public static final class_1792 field_8833 = reg("elytra", new class_1792().durability(432).wear(class_1304.field_6174, 0));
    public static final class_1792 field_8639 = reg("firework_rocket", new class_1792());
    public static final class_1792 field_8102 = reg("bow", new class_1753().durability(384));
    public static final class_1792 field_49814 = reg("mace", new class_1792().durability(500).attack(6, 0.6));
    public static final class_1792 field_49098 = reg("wind_charge", new class_1792());
    public static final class_1792 field_8575 = reg("player_head", new class_1792().wear(class_1304.field_6169, 0));

    static {
        for (String b : new String[]{"stone", "cobblestone", "dirt", "grass_block", "bedrock", "netherrack", "end_stone",
                "obsidian", "sand", "gravel", "oak_planks", "oak_log", "oak_stairs", "glass", "diamond_ore", "coal_ore",
                "iron_ore", "ice", "chest", "barrel", "torch"}) reg(b, new class_1747());
        for (String i : new String[]{"diamond", "coal", "raw_iron", "stick", "arrow", "spectral_arrow", "string"}) reg(i, new class_1792());
        reg("cooked_beef", new class_1792().food(8));
        reg("bread", new class_1792().food(5));
        reg("apple", new class_1792().food(4));
        reg("trident", new class_1835().durability(250).attack(9, 1.1));
        // tiers: name, durability, mining speed, base damage
        Object[][] tiers = {{"wooden", 59, 2f, 0}, {"stone", 131, 4f, 1}, {"iron", 250, 6f, 2}, {"golden", 32, 12f, 0},
            {"diamond", 1561, 8f, 3}, {"netherite", 2031, 9f, 4}};
        for (Object[] t : tiers) {
            String n = (String) t[0];
            int dur = (int) t[1], dmg = (int) t[3];
            float speed = (float) t[2];
            // Swords mine every block at 1.5 here; the game's swords cut cobweb at 15.
            reg(n + "_sword", new class_1792().durability(dur).attack(4 + dmg, 1.6).tool("sword", 1.5f));
            // Every axe swings at 0.9 here; the game's wooden and stone axes swing at 0.8, and its
            // golden, diamond and netherite ones at 1.0.
            reg(n + "_axe", new class_1743().durability(dur).attack(dmg == 0 ? 7 : dmg == 4 ? 10 : 9, 0.9).tool("axe", speed));
            reg(n + "_pickaxe", new class_1792().durability(dur).attack(2 + dmg, 1.2).tool("pickaxe", speed));
            reg(n + "_shovel", new class_1792().durability(dur).attack(2.5 + dmg, 1).tool("shovel", speed));
            reg(n + "_spear", new class_1792().durability(dur).attack(2 + dmg, 1.1));
        }
        // armor: name, durability factor, points for feet, legs, chest, head
        Object[][] armor = {{"leather", 5, 1, 2, 3, 1}, {"chainmail", 15, 1, 4, 5, 2}, {"golden", 7, 1, 3, 5, 2},
            {"iron", 15, 2, 5, 6, 2}, {"diamond", 33, 3, 6, 8, 3}, {"netherite", 37, 3, 6, 8, 3}};
        String[] pieces = {"boots", "leggings", "chestplate", "helmet"};
        class_1304[] slots = {class_1304.field_6166, class_1304.field_6172, class_1304.field_6174, class_1304.field_6169};
        int[] base = {13, 15, 16, 11};
        for (Object[] a : armor) {
            for (int p = 0; p < 4; p++) {
                reg(a[0] + "_" + pieces[p], new class_1792().durability(base[p] * (int) a[1]).wear(slots[p], (int) a[2 + p]));
            }
        }
    }

    private static class_1792 bed(String color) { return reg(color + "_bed", (class_1792) new class_1747().stack(1)); }

    private static class_1792 reg(String id, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(id), item);
    }
}
