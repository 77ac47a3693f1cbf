// Stand-in for Minecraft's NbtCompound (class_2487): named tags; the getters return Optional, as since 1.21.5.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class class_2487 {
    /**
     * Keys come back in insertion order here; the game keeps them in a hash map, with no set
     * order.
     */
    final Map<String, Object> values = new LinkedHashMap<>();

    public void method_10569(String key, int value) { values.put(key, value); }
    public int getInt(String key) { return values.get(key) instanceof Integer i ? i : 0; }

    public Set<String> method_10541() { return values.keySet(); }
    public Optional<class_2487> method_10562(String key) { return get(key, class_2487.class); }
    public Optional<class_2499> method_10554(String key) { return get(key, class_2499.class); }
    public Optional<String> method_10558(String key) { return get(key, String.class); }
    public Optional<long[]> method_10565(String key) { return get(key, long[].class); }
    public Optional<Integer> method_10550(String key) { return get(key, Number.class).map(Number::intValue); }

    private <T> Optional<T> get(String key, Class<T> type) {
        Object v = values.get(key);
        return type.isInstance(v) ? Optional.of(type.cast(v)) : Optional.empty();
    }
}
