// Stand-in for Minecraft's GameMode (class_1934): only survival is used.
package net.minecraft;

public enum class_1934 { field_9215 }
