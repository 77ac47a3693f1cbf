// Stand-in for Minecraft's Entity (class_1297): position, velocity, rotation, box, removal and plain movement.
package net.minecraft;

import java.util.Set;
import java.util.UUID;

public abstract class class_1297 {
    private static int nextId = 1;
    private final class_1299<?> type;
    protected class_1937 world;
    private final int id = nextId++;
    UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private class_243 velocity = class_243.field_1353;
    private float yaw, pitch;
    protected boolean onGround, horizontalCollision;
    public double field_6017; // fall distance
    private class_5529 removalReason;
    private class_2561 customName;
    boolean customNameVisible, invisible, noGravity, invulnerable, sprinting;
    int air = 300;

    public class_1297(class_1299<?> type, class_1937 world) { this.type = type; this.world = world; }

    public class_1299<?> method_5864() { return type; }
    public class_1937 method_37908() { return world; }
    public int method_5628() { return id; }
    public UUID method_5667() { return uuid; }

    /**
     * Without a custom name this is the literal registry path, not Minecraft's translatable type
     * name.
     */
    public class_2561 method_5477() {
        return customName != null ? customName : class_2561.method_43470(class_7923.field_41177.method_10221(type).method_12832());
    }
    public void method_5665(class_2561 name) { customName = name; }
    public class_2561 method_5797() { return customName; }
    public void method_5880(boolean visible) { customNameVisible = visible; }
    public void method_5648(boolean invisible) { this.invisible = invisible; }
    public void method_5875(boolean noGravity) { this.noGravity = noGravity; }
    public void method_5684(boolean invulnerable) { this.invulnerable = invulnerable; }

    // ── position and rotation ──
    public class_243 method_73189() { return new class_243(x, y, z); }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public double method_23320() { return y + method_18381(method_18376()); }
    public class_243 method_33571() { return new class_243(x, method_23320(), z); }
    public class_2338 method_24515() { return class_2338.method_49638(method_73189()); }
    public void method_5814(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = Math.max(-90, Math.min(90, pitch)); }
    public class_4050 method_18376() { return class_4050.field_18076; }
    /**
     * The pose is ignored, unlike Minecraft's per-pose eye height.
     */
    public float method_18381(class_4050 pose) { return type.height * 0.85f; }

    // The unit vector the entity looks along for this yaw and its pitch.
    public class_243 method_5828(float tickDelta) {
        // tickDelta is ignored; Minecraft interpolates the rotation.
        double p = Math.toRadians(pitch), w = Math.toRadians(-yaw);
        return new class_243(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 v) { velocity = v; }
    public boolean method_24828() { return onGround; }
    public void method_5728(boolean sprinting) { this.sprinting = sprinting; }
    public boolean method_5624() { return sprinting; }

    public class_238 method_5829() { return boxAt(x, y, z); }
    class_238 boxAt(double x, double y, double z) {
        double w = type.width / 2;
        return new class_238(x - w, y, z - w, x + w, y + type.height, z + w);
    }

    // ── fluids and air ──
    public boolean method_5799() { return touches(class_3612.field_15910); }
    public boolean method_5771() { return touches(class_3612.field_15908); }
    public boolean method_5681() { return false; }
    public int method_5669() { return air; }
    public int method_5748() { return 300; }

    boolean touches(class_3611 fluid) {
        class_238 b = method_5829();
        for (int bx = (int) Math.floor(b.field_1323); bx < b.field_1320; bx++)
            for (int by = (int) Math.floor(b.field_1322); by < b.field_1325; by++)
                for (int bz = (int) Math.floor(b.field_1321); bz < b.field_1324; bz++)
                    if (world.method_8320(new class_2338(bx, by, bz)).method_26227().method_39360(fluid)) return true;
        return false;
    }

    // ── life ──
    public boolean method_5805() { return !method_31481(); }
    public boolean method_31481() { return removalReason != null; }
    public class_5529 method_35049() { return removalReason; }
    /**
     * Only records the first reason; the entity stays in its world's list, unlike Minecraft.
     */
    public void method_5650(class_5529 reason) {
        if (removalReason == null) removalReason = reason;
    }
    public void method_31472() { method_5650(class_5529.field_26999); }

    public boolean method_64397(class_3218 world, class_1282 source, float amount) { return false; }

    /**
     * flags and resetCamera are ignored, so coordinates are absolute; moving to another world
     * keeps this object, where Minecraft recreates non-player entities.
     */
    public boolean method_48105(class_3218 world, double x, double y, double z, Set<class_2709> flags, float yaw, float pitch, boolean resetCamera) {
        if (world != this.world) {
            this.world.entities.remove(this);
            world.entities.add(this);
            this.world = world;
        }
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
        velocity = class_243.field_1353;
        field_6017 = 0;
        return true;
    }

    // ── saving (the armor stand's DisabledSlots) ──
    public void method_5652(class_11362 view) { }
    /**
     * This and method_5652 are empty, while Minecraft's base entity saves and loads position,
     * motion and UUID.
     */
    public void method_5749(class_11368 view) { }

    // ── ticking ──
    public void method_5773() {
        // Minecraft's base tick does not move the entity; here each entity falls 0.08, moves, then
        // keeps 91% horizontal and 98% vertical speed.
        if (!noGravity) velocity = velocity.method_1031(0, -0.08, 0);
        move(velocity);
        velocity = new class_243(velocity.field_1352 * 0.91, velocity.field_1351 * 0.98, velocity.field_1350 * 0.91);
    }

    // Moves axis by axis, stopping at solid blocks; no step-up.
    void move(class_243 v) {
        double dy = clip(1, v.field_1351), dx = clip(0, v.field_1352), dz = clip(2, v.field_1350);
        horizontalCollision = dx != v.field_1352 || dz != v.field_1350;
        onGround = v.field_1351 < 0 && dy != v.field_1351;
        if (dy != v.field_1351 || dx != v.field_1352 || dz != v.field_1350) {
            velocity = new class_243(dx != v.field_1352 ? 0 : velocity.field_1352, dy != v.field_1351 ? 0 : velocity.field_1351,
                dz != v.field_1350 ? 0 : velocity.field_1350);
        }
        if (onGround || dy > 0) field_6017 = 0; else field_6017 -= dy;
    }

    // The part of a move along one axis (0 x, 1 y, 2 z) that is free; the position follows it.
    private double clip(int axis, double d) {
        if (d == 0) return 0;
        double done = 0;
        while (Math.abs(done) < Math.abs(d)) {
            double s = Math.signum(d) * Math.min(Math.abs(d - done), 0.25);
            double[] p = {x, y, z};
            p[axis] += s;
            class_238 b = boxAt(p[0], p[1], p[2]);
            if (world.collides(b)) {
                // stop flush against the face of the block that was hit
                double lo = axis == 0 ? b.field_1323 : axis == 1 ? b.field_1322 : b.field_1321;
                double hi = axis == 0 ? b.field_1320 : axis == 1 ? b.field_1325 : b.field_1324;
                // Minecraft sweeps exact block shapes; here steps of 0.25 snap to whole
                // coordinates: at y = 64.05, s = -0.25 gives shift 0.2, free -0.05, so the box
                // rests at y = 64.
                double shift = s < 0 ? Math.floor(lo) + 1 - lo : Math.ceil(hi) - 1 - hi;
                double free = s + shift;
                if (Math.abs(free) < Math.abs(s) && Math.signum(free) != -Math.signum(s)) {
                    p[axis] = (axis == 0 ? x : axis == 1 ? y : z) + free;
                    if (!world.collides(boxAt(p[0], p[1], p[2]))) { setAxis(axis, p[axis]); done += free; }
                }
                return done;
            }
            setAxis(axis, p[axis]);
            done += s;
        }
        return d;
    }

    private void setAxis(int axis, double v) { if (axis == 0) x = v; else if (axis == 1) y = v; else z = v; }

    public enum class_5529 { field_26998, field_26999, field_27002 } // killed, discarded, changed dimension
}
