// Stand-in for Minecraft's BlockItem (class_1747): an item that places the block with its id.
package net.minecraft;

public class class_1747 extends class_1792 {
    public class_2248 method_7711() { return class_7923.field_41175.method_63535(class_7923.field_41178.method_10221(this)); }
}
