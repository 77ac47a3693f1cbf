// Stand-in for Minecraft's ItemEnchantmentsComponent (class_9304): enchantments with their levels.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.Set;

public class class_9304 {
    private final Object2IntLinkedOpenHashMap<class_6880<class_1887>> levels = new Object2IntLinkedOpenHashMap<>();

    /**
     * Built from enchantment names; the game's component takes registry entries.
     */
    public class_9304(java.util.Map<String, Integer> byName) {
        byName.forEach((name, level) -> levels.put(class_1887.entry(name), (int) level));
    }

    public Set<Object2IntMap.Entry<class_6880<class_1887>>> method_57539() { return levels.object2IntEntrySet(); }
}
