// Stand-in for Minecraft's ItemStack (class_1799): item, count, damage and components.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);
    private final class_1792 item;
    private int count, damage;
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1792 item) { this(item, 1); }
    public class_1799(class_1792 item, int count) { this.item = item; this.count = count; }

    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }
    public boolean method_7960() { return item == class_1802.field_8162 || count <= 0; }
    public boolean method_31574(class_1792 i) { return method_7909() == i; }
    public boolean method_31573(class_6862<class_1792> tag) { return tag.contains(class_7923.field_41178.method_10221(method_7909())); }

    public int method_7947() { return method_7960() ? 0 : count; }
    public void method_7939(int n) { if (this != field_8037) count = n; }
    public void method_7934(int n) { method_7939(count - n); }
    public int method_7914() { return item.maxCount; }

    // The held item's speed on this block: its tool speed where its tool is the block's, else 1.
    public float method_7924(class_2680 state) {
        class_2248 b = state.method_26204();
        return b.tool != null && b.tool.equals(method_7909().tool) ? method_7909().toolSpeed : 1;
    }

    // Whether the block drops something when broken with this item.
    public boolean method_7951(class_2680 state) {
        class_2248 b = state.method_26204();
        // Any tool of the right kind suits here; the game also checks its tier, so a wooden
        // pickaxe drops no diamond ore.
        return !b.needsTool || b.tool.equals(method_7909().tool);
    }

    // Same item, count, damage and components.
    public static boolean method_7973(class_1799 a, class_1799 b) {
        if (a.method_7960() || b.method_7960()) return a.method_7960() == b.method_7960();
        return a.item == b.item && a.count == b.count && a.damage == b.damage && a.components.equals(b.components);
    }

    public int method_7936() { return item.maxDamage; }
    public int method_7919() { return damage; }
    /**
     * Only floored at 0 here; the game also caps damage at the item's maximum.
     */
    public void method_7974(int d) { damage = Math.max(0, d); }
    public boolean method_7963() { return item.maxDamage > 0; }

    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 c = new class_1799(item, count);
        c.damage = damage;
        c.components.putAll(components);
        return c;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<T> type) {
        if (type == class_9334.field_54196 && !components.containsKey(type)) {
            return item.slot == null ? null : (T) new class_10192(item.slot); // armor is equippable by default
        }
        if (type == class_9334.field_50075 && !components.containsKey(type)) {
            // Saturation here is always hunger times 1.2; the game's cooked beef gives 12.8, not
            // 9.6.
            return item.food == 0 ? null : (T) new class_4174(item.food, item.food * 0.6f * 2); // food by default
        }
        return (T) components.get(type);
    }

    public <T> T method_57379(class_9331<T> type, T value) {
        @SuppressWarnings("unchecked") T old = (T) components.put(type, value);
        return old;
    }

    @Override public String toString() { return method_7947() + " " + method_7909(); }
}
