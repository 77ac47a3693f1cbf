// Stand-in for Minecraft's DragonFireballEntity (class_1670): flies along its velocity.
package net.minecraft;

public class class_1670 extends class_1297 {
    public class_1670(class_1299<class_1670> type, class_1937 world) { super(type, world); method_5875(true); }
}
