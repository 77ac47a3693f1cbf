// Stand-in for Minecraft's Screen (class_437).
package net.minecraft;

public abstract class class_437 {
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789, field_22790; // width, height
    protected final class_2561 title;

    protected class_437(class_2561 title) { this.title = title; }

    /**
     * Minecraft also clears the screen's widgets before calling its init hook.
     */
    public void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.textRenderer;
        field_22789 = width;
        field_22790 = height;
        method_25426();
    }

    protected void method_25426() { }

    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) { }
}
