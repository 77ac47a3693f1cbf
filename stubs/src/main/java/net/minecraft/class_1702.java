// Stand-in for Minecraft's HungerManager (class_1702): food level, saturation and exhaustion.
package net.minecraft;

public class class_1702 {
    int food = 20;
    float saturation = 5, exhaustion;

    public int method_7586() { return food; }
    public float method_7589() { return saturation; }
    public void method_7580(int food) { this.food = Math.max(0, Math.min(20, food)); }
    public void method_7581(float saturation) { this.saturation = saturation; }
}
