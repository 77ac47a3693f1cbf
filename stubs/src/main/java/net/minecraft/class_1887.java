// Stand-in for Minecraft's Enchantment (class_1887): enchantments are known by their id only.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1887 {
    private static final Map<String, class_6880<class_1887>> BY_NAME = new HashMap<>();

    // The registry entry of the enchantment with this id ("sharpness" or "minecraft:sharpness").
    public static synchronized class_6880<class_1887> entry(String id) {
        class_2960 key = class_2960.method_60654(id);
        return BY_NAME.computeIfAbsent(key.toString(), k ->
            new class_6880.class_6883<>(class_5321.method_29179(class_2960.method_60656("enchantment"), key), new class_1887()));
    }
}
