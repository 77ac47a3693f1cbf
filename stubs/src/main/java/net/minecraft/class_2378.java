// Stand-in for Minecraft's Registry (class_2378): only the members this project calls.
package net.minecraft;

import java.util.Set;

public interface class_2378<T> {
    class_2960 method_10221(T value);

    Set<class_5321<T>> method_42021();

    T method_63535(class_2960 id); // null for an unknown id

    boolean method_10250(class_2960 id);

    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        ((class_2370<V>) registry).add(id, value);
        return value;
    }
}
