// Stand-in for Minecraft's ItemEntity (class_1542): a dropped stack, picked up by a player within 1 block after a delay.
package net.minecraft;

public class class_1542 extends class_1297 {
    private class_1799 stack = class_1799.field_8037;
    private int pickupDelay = 10;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) { super(type, world); }

    public class_1799 method_6983() { return stack; }
    public void method_6979(class_1799 stack) { this.stack = stack; }
    public void method_6982(int ticks) { pickupDelay = ticks; }
    public boolean method_6977() { return pickupDelay > 0; }

    @Override public void method_5773() {
        super.method_5773();
        // This stub item never despawns, unlike Minecraft's, which vanishes after 6000 ticks on
        // the ground.
        if (pickupDelay > 0) { pickupDelay--; return; }
        if (!(world instanceof class_3218 w)) return;
        class_238 reach = method_5829().grow(1);
        for (class_3222 p : w.method_8503().method_3760().method_14571()) {
            if (p.method_37908() != world || !p.method_5805() || !p.method_5829().method_994(reach)) continue;
            p.method_31548().method_7394(stack);
            if (stack.method_7960()) { method_31472(); return; }
        }
    }
}
