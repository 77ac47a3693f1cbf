// Stand-in for Minecraft's EquipmentSlot (class_1304).
package net.minecraft;

public enum class_1304 {
    field_6173, // main hand
    field_6171, // offhand
    field_6166, // feet
    field_6172, // legs
    field_6174, // chest
    field_6169  // head
}
