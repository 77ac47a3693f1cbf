// Stand-in for Minecraft's FluidState (class_3610): only the members this project calls.
package net.minecraft;

public class class_3610 {
    static final class_3610 EMPTY = new class_3610(class_3612.field_15906);
    private final class_3611 fluid;

    class_3610(class_3611 fluid) { this.fluid = fluid; }

    public boolean method_39360(class_3611 f) { return fluid == f; }
    public boolean method_15769() { return fluid == class_3612.field_15906; }
}
