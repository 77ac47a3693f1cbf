// Stand-in for Minecraft's DynamicRegistryManager (class_5455): only handed to the NBT views.
package net.minecraft;

public final class class_5455 {
    static final class_5455 INSTANCE = new class_5455();
}
