// Stand-in for Minecraft's WindChargeEntity (class_8956): bursts where it hits and pushes living entities near the
// burst away from it, mostly upward.
package net.minecraft;

public class class_8956 extends class_1676 {
    public class_8956(class_1299<class_8956> type, class_1937 world) { super(type, world, 0, 1); }

    @Override protected void onHit(class_1297 target) { burst(); }
    @Override protected void onHitBlock(class_3965 hit) { burst(); }

    private void burst() {
        class_243 c = method_73189();
        for (class_1297 e : world.method_8333(this, new class_238(c.field_1352, c.field_1351, c.field_1350, c.field_1352, c.field_1351, c.field_1350).grow(2.5),
                e -> e instanceof class_1309)) {
            class_243 away = e.method_73189().method_1020(c).method_1031(0, 0.5, 0).method_1029();
            e.method_18799(e.method_18798().method_1019(new class_243(away.field_1352 * 0.5, Math.max(0.4, away.field_1351) * 1.1, away.field_1350 * 0.5)));
            e.field_6017 = 0;
        }
        method_31472();
    }
}
