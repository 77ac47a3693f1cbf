// Stand-in for Minecraft's BlockState (class_2680): a block with its properties (facing, axis, half...).
package net.minecraft;

import java.util.Map;
import java.util.TreeMap;

public class class_2680 {
    private final class_2248 block;
    private final Map<String, String> properties;

    public class_2680(class_2248 block, Map<String, String> properties) {
        this.block = block;
        // Any keys and values are kept and each call builds a new object; Minecraft's states are
        // shared instances limited to the block's properties, so compare these with equals.
        this.properties = new TreeMap<>(properties);
    }

    public class_2248 method_26204() { return block; }
    public boolean method_26215() { return block == class_2246.field_10124; }
    public boolean method_27852(class_2248 b) { return block == b; }
    public boolean method_26164(class_6862<class_2248> tag) { return tag.contains(class_7923.field_41175.method_10221(block)); }
    public class_3610 method_26227() { return block.fluid == null ? class_3610.EMPTY : new class_3610(block.fluid); }
    public float method_26214(class_1937 world, class_2338 pos) { return block.hardness; }
    /**
     * Both this and method_26212 read one flag; in Minecraft they are separate tests, as glass
     * blocks movement yet is not a solid block.
     */
    public boolean method_51366() { return block.solid; }                              // blocks movement
    public boolean method_26212(class_1937 world, class_2338 pos) { return block.solid; } // full solid cube
    public boolean method_51176() { return block.fluid != null; }                       // a liquid
    public boolean method_45474() { return block.replaceable; }

    public Map<String, String> properties() { return properties; }

    @Override public boolean equals(Object o) { return o instanceof class_2680 s && s.block == block && s.properties.equals(properties); }
    @Override public int hashCode() { return block.hashCode() * 31 + properties.hashCode(); }
    @Override public String toString() {
        String id = String.valueOf(class_7923.field_41175.method_10221(block));
        if (properties.isEmpty()) return id;
        StringBuilder sb = new StringBuilder(id).append('[');
        properties.forEach((k, v) -> sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append(k).append('=').append(v));
        return sb.append(']').toString();
    }
}
