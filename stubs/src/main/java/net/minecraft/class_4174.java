// Stand-in for Minecraft's FoodComponent (class_4174): what eating an item restores.
package net.minecraft;

public record class_4174(int nutrition, float saturation) {
}
