// Stand-in for Minecraft's Block (class_2248): hardness, collision, the fast tool and the drop, set by class_2246.
package net.minecraft;

public class class_2248 {
    float hardness;          // -1: unbreakable
    boolean solid = true;    // full-cube collision
    boolean replaceable;     // placing a block may take its place
    class_3611 fluid;        // water or lava source
    String tool;             // "pickaxe", "axe", "shovel" mine it fast
    boolean needsTool;       // drops nothing without the right tool
    String drop;             // item id dropped; null: the block's own item
    private final class_2680 defaultState = new class_2680(this, java.util.Map.of());

    public class_2248(float hardness) { this.hardness = hardness; }

    class_2248 tool(String tool, boolean needed) { this.tool = tool; this.needsTool = needed; return this; }
    class_2248 passable() { solid = false; return this; }
    class_2248 replaceable() { solid = false; replaceable = true; return this; }
    class_2248 fluid(class_3611 f) { fluid = f; return replaceable(); }
    class_2248 drops(String item) { drop = item; return this; }

    public class_2680 method_9564() { return defaultState; }

    // The item with the block's id, else air
    public class_1792 method_8389() {
        class_1792 item = class_7923.field_41178.method_63535(class_7923.field_41175.method_10221(this));
        return item == null ? class_1802.field_8162 : item;
    }

    @Override public String toString() { return "Block{" + class_7923.field_41175.method_10221(this) + "}"; }
}
