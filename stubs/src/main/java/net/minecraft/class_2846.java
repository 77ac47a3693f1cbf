// Stand-in for Minecraft's PlayerActionC2SPacket (class_2846): only its Action enum is used.
package net.minecraft;

public class class_2846 {
    public enum class_2847 {
        field_12968, // start destroying a block
        field_12971, // abort
        field_12973  // stop destroying: break it if enough ticks passed
    }
}
