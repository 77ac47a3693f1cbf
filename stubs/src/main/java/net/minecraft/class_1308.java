// Stand-in for Minecraft's MobEntity (class_1308): hostile mobs walk to the nearest player within 16 blocks
// and hit in melee; passive ones stand still.
package net.minecraft;

public class class_1308 extends class_1309 {
    private int attackCooldown;

    public class_1308(class_1299<? extends class_1308> type, class_1937 world) { super(type, world); }

    @Override public void method_5773() {
        forwardSpeed = 0;
        if (method_5864().hostile && attackCooldown-- <= 0) attackCooldown = 0;
        class_1657 target = method_5864().hostile ? nearestPlayer() : null;
        if (target != null) {
            double dx = target.method_23317() - method_23317(), dz = target.method_23321() - method_23321();
            method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
            double dist = method_73189().method_1022(target.method_73189());
            if (dist > 1.2) forwardSpeed = 1;
            // Every hostile type, creepers and skeletons included, hits for a fixed 3 in melee
            // here; in Minecraft creepers explode and skeletons shoot arrows.
            if (dist < 1.8 && attackCooldown == 0 && world instanceof class_3218 sw) {
                target.method_64397(sw, sw.method_48963().method_48812(this), 3);
                attackCooldown = 20;
            }
            method_6100(horizontalCollision);
        }
        super.method_5773();
    }

    private class_1657 nearestPlayer() {
        class_1657 best = null;
        for (class_1297 e : world.method_8333(this, method_5829().grow(16), e -> e instanceof class_1657 p && p.method_5805())) {
            if (best == null || e.method_73189().method_1025(method_73189()) < best.method_73189().method_1025(method_73189())) best = (class_1657) e;
        }
        return best;
    }
}
