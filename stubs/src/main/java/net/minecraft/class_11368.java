// Stand-in for Minecraft's ReadView (class_11368): saved data an entity reads itself from.
package net.minecraft;

public interface class_11368 {
    class_2487 data();
}
