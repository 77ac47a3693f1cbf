// Stand-in for Minecraft's CommandRegistryAccess (class_7157): handed to argument types that read registries.
package net.minecraft;

public final class class_7157 {
}
