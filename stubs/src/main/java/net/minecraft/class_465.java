// Stand-in for Minecraft's HandledScreen (class_465): a screen over a screen handler, background then labels.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 {
    protected final T field_2797;
    protected int field_2792 = 176, field_2779 = 166; // background size
    protected int field_2776, field_2800;             // background corner
    protected int field_25267 = 8, field_25268 = 6, field_25269 = 8, field_25270; // label positions

    protected class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        field_2797 = handler;
        field_25270 = field_2779 - 94;
    }

    public T handler() { return field_2797; }

    @Override protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    protected abstract void method_2389(class_332 ctx, float delta, int mouseX, int mouseY);

    protected void method_2388(class_332 ctx, int mouseX, int mouseY) {
        // Minecraft also draws the player inventory label here.
        ctx.method_51439(field_22793, title, field_25267, field_25268, 0x404040, false);
    }

    protected void method_2380(class_332 ctx, int mouseX, int mouseY) { }

    /**
     * Draws no slots, items or tooltips, which Minecraft's HandledScreen also renders.
     */
    @Override public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        method_2389(ctx, delta, mouseX, mouseY);
        method_2388(ctx, mouseX, mouseY);
    }
}
