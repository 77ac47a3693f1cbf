// Stand-in for Minecraft's Fluid (class_3611): a plain marker object per fluid.
package net.minecraft;

public class class_3611 {
    final String name;

    class_3611(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
