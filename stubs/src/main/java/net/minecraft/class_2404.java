// Stand-in for Minecraft's FluidBlock (class_2404): the water and lava blocks.
package net.minecraft;

public class class_2404 extends class_2248 {
    public class_2404(class_3611 fluid) { super(100); fluid(fluid); }
}
