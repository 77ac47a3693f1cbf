// Stand-in for Minecraft's NbtHelper (class_2512): a block state from {Name, Properties}; an unknown block gives air.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2512 {
    // The game takes a registry lookup; the block registry is the one this project passes.
    public static class_2680 method_10681(class_2378<class_2248> blocks, class_2487 nbt) {
        class_2248 block = nbt.method_10558("Name").map(n -> blocks.method_63535(class_2960.method_60654(n))).orElse(null);
        if (block == null) return class_2246.field_10124.method_9564();
        Map<String, String> props = new HashMap<>();
        nbt.method_10562("Properties").ifPresent(p -> p.values.forEach((k, v) -> props.put(k, String.valueOf(v))));
        return props.isEmpty() ? block.method_9564() : new class_2680(block, props);
    }
}
