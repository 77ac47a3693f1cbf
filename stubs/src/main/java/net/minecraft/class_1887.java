// Stand-in for Minecraft's Enchantment (class_1887): enchantments are known by their id only.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1887 {
    private static final Map<String, class_6880<class_1887>> BY_NAME = new HashMap<>();

    // The stack's level of the enchantment with this id path, 0 without it.
    static int level(class_1799 stack, String path) {
        class_9304 enc = stack.method_58694(class_9334.field_49633);
        if (enc == null) return 0;
        for (var e : enc.method_57539()) {
            if (e.getKey().method_40230().get().method_29177().method_12832().equals(path)) return e.getIntValue();
        }
        return 0;
    }

    // The registry entry of the enchantment with this id ("sharpness" or "minecraft:sharpness").
    public static synchronized class_6880<class_1887> entry(String id) {
        class_2960 key = class_2960.method_60654(id);
        return BY_NAME.computeIfAbsent(key.toString(), k ->
            new class_6880.class_6883<>(class_5321.method_29179(class_2960.method_60656("enchantment"), key), new class_1887()));
    }
}
