// Stand-in for Minecraft's RegistryKey (class_5321): canonical keys, so == holds as in the game.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_5321<T> {
    private static final Map<String, class_5321<?>> KEYS = new HashMap<>();
    private final class_2960 registry, value;

    private class_5321(class_2960 registry, class_2960 value) { this.registry = registry; this.value = value; }

    /**
     * The game passes the registry's own key, not a bare id as here.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> class_5321<T> method_29179(class_2960 registry, class_2960 value) {
        return (class_5321<T>) KEYS.computeIfAbsent(registry + "/" + value, k -> new class_5321<>(registry, value));
    }

    public class_2960 method_29177() { return value; }

    @Override public String toString() { return "ResourceKey[" + registry + " / " + value + "]"; }
}
