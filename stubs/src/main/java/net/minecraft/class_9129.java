// Stand-in for Minecraft's RegistryByteBuf (class_9129): the buffer play packets are written to.
package net.minecraft;

public class class_9129 extends class_2540 {
    public class_9129() { }
    public class_9129(byte[] bytes) { super(bytes); }
}
