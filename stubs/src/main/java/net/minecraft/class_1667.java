// Stand-in for Minecraft's ArrowEntity (class_1667): hits for twice its speed, rounded up.
package net.minecraft;

public class class_1667 extends class_1676 {
    public class_1667(class_1299<class_1667> type, class_1937 world) { super(type, world, 0.05, 0.99); }

    @Override protected void onHit(class_1297 target) {
        float damage = (float) Math.ceil(method_18798().method_1033() * 2);
        if (world instanceof class_3218 w) target.method_64397(w, new class_1282("arrow", owner), damage);
        method_31472();
    }
}
