// Stand-in for Minecraft's SimpleRegistry (class_2370): ids to values and back, in registration order.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class class_2370<T> implements class_2378<T> {
    private final class_2960 key;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    public class_2370(class_2960 key) { this.key = key; }

    void add(class_2960 id, T value) {
        if (byId.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate registration " + id);
        ids.put(value, id);
    }

    @Override public class_2960 method_10221(T value) { return ids.get(value); }
    /**
     * An unknown id gives null here even for blocks and items, whose Minecraft registries are
     * defaulted and give air instead.
     */
    @Override public T method_63535(class_2960 id) { return byId.get(id); }
    @Override public boolean method_10250(class_2960 id) { return byId.containsKey(id); }
    @Override public Set<class_5321<T>> method_42021() {
        Set<class_5321<T>> keys = new LinkedHashSet<>();
        for (class_2960 id : byId.keySet()) keys.add(class_5321.method_29179(key, id));
        return keys;
    }
}
