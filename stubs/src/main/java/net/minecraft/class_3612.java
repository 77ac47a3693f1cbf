// Stand-in for Minecraft's Fluids (class_3612): only the constants this project uses. Sources only, no flowing.
package net.minecraft;

public class class_3612 {
    public static final class_3611 field_15906 = new class_3611("empty");
    public static final class_3611 field_15910 = new class_3611("water");
    public static final class_3611 field_15909 = new class_3611("flowing_water");
    public static final class_3611 field_15908 = new class_3611("lava");
    public static final class_3611 field_15907 = new class_3611("flowing_lava");
}
