// Stand-in for Minecraft's ProjectileEntity (class_1676): flies along its velocity and hits the first entity or
// solid block in its way.
package net.minecraft;

public abstract class class_1676 extends class_1297 {
    protected class_1297 owner;
    private final double gravity, drag;

    protected class_1676(class_1299<? extends class_1676> type, class_1937 world, double gravity, double drag) {
        super(type, world);
        this.gravity = gravity;
        this.drag = drag;
        method_5875(true);
    }

    // Launched from the owner's eyes along the vector.
    public void launch(class_1297 owner, class_243 velocity) {
        this.owner = owner;
        class_243 eye = owner.method_33571();
        method_5814(eye.field_1352, eye.field_1351 - 0.1, eye.field_1350);
        method_18799(velocity);
        owner.method_37908().method_8649(this);
    }

    @Override public void method_5773() {
        class_243 from = method_73189(), v = method_18798(), to = from.method_1019(v);
        class_3965 block = world.method_17742(new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        double reach = block.method_17783() == class_239.class_240.field_1333 ? 1 : block.method_17784().method_1022(from) / Math.max(1e-6, v.method_1033());
        // Only living entities stop the projectile here; in Minecraft it can also strike other
        // hittable entities such as boats and end crystals.
        for (double t = 0; t <= reach; t += 0.05) { // the first living entity along the way
            class_243 p = from.method_1019(v.method_1021(t));
            for (class_1297 e : world.method_8333(this, new class_238(p.field_1352, p.field_1351, p.field_1350, p.field_1352, p.field_1351, p.field_1350).grow(0.3),
                    e -> e instanceof class_1309 l && l.method_5805() && (e != owner || age() > 5))) {
                method_5814(p.field_1352, p.field_1351, p.field_1350);
                onHit(e);
                return;
            }
        }
        if (block.method_17783() != class_239.class_240.field_1333) {
            class_243 p = block.method_17784();
            method_5814(p.field_1352, p.field_1351, p.field_1350);
            onHitBlock(block);
            return;
        }
        method_5814(to.field_1352, to.field_1351, to.field_1350);
        method_18799(new class_243(v.field_1352 * drag, v.field_1351 * drag - gravity, v.field_1350 * drag));
        if (++ticks > 600) method_31472();
    }

    private int ticks;
    int age() { return ticks; }

    protected abstract void onHit(class_1297 target);
    /**
     * Hitting a block removes the projectile in this stub, where a Minecraft arrow sticks in the
     * block instead.
     */
    protected void onHitBlock(class_3965 hit) { method_31472(); }
}
