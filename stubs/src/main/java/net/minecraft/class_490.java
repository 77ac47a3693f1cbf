// Stand-in for Minecraft's InventoryScreen (class_490): only drawing an entity's model.
package net.minecraft;

public class class_490 {
    public static void method_2486(class_332 ctx, int x1, int y1, int x2, int y2, int size, float scale, float mouseX, float mouseY, class_1309 entity) {
        ctx.draws.add("entity " + entity.method_5477().getString() + " in " + x1 + "," + y1 + "-" + x2 + "," + y2 + " size " + size);
    }
}
