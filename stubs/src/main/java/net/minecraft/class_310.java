// Stand-in for Minecraft's MinecraftClient (class_310): the local client's world, player, open screen and game directory.
package net.minecraft;

public class class_310 {
    public class_638 field_1687;      // world
    public class_746 field_1724;      // player
    public class_437 field_1755;      // open screen
    final class_327 textRenderer = new class_327();
    public java.io.File field_1697;   // runDirectory
    private static class_310 instance;

    { instance = this; }

    public static class_310 method_1551() { return instance; }
}
