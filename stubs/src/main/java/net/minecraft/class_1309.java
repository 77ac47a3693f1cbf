// Stand-in for Minecraft's LivingEntity (class_1309): health, equipment, input-driven movement, damage and death.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public abstract class class_1309 extends class_1297 {
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    float health; // the type's max health at first
    public float forwardSpeed, sidewaysSpeed; // movement input, -1..1
    boolean jumping, sneaking, gliding;
    int boostTicks; // a firework's push while gliding
    class_1799 activeItem = class_1799.field_8037;
    int itemUseTicks;
    int hungerTicks, hungerAmplifier; // the hunger effect
    int age;

    protected class_1309(class_1299<?> type, class_1937 world) { super(type, world); health = type.maxHealth; }

    // ── equipment ──
    public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); }
    public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack == null ? class_1799.field_8037 : stack); }
    public class_1799 method_6047() { return method_6118(class_1304.field_6173); }
    public class_1799 method_6079() { return method_6118(class_1304.field_6171); }

    int armor() {
        int points = 0;
        for (class_1304 s : new class_1304[]{class_1304.field_6166, class_1304.field_6172, class_1304.field_6174, class_1304.field_6169}) {
            points += method_6118(s).method_7909().armor;
        }
        return points;
    }

    // ── using items ──
    public class_1799 method_6030() { return activeItem; }
    public boolean method_6115() { return !activeItem.method_7960(); }
    public void method_6075() { activeItem = class_1799.field_8037; itemUseTicks = 0; }
    public int method_6014() { return itemUseTicks; }

    // Starts using the stack for the given ticks (eating: 32); finishUsing runs when they are over.
    void startUsing(class_1799 stack, int ticks) { activeItem = stack; itemUseTicks = ticks; }

    void finishUsing() {
        class_4174 food = activeItem.method_58694(class_9334.field_50075);
        if (food != null && this instanceof class_1657 p) {
            p.method_7344().method_7580(p.method_7344().method_7586() + food.nutrition());
            p.method_7344().method_7581(Math.min(p.method_7344().method_7586(), p.method_7344().method_7589() + food.saturation()));
            activeItem.method_7934(1);
        }
        method_6075();
    }

    // ── health ──
    public float method_6032() { return health; }
    public void method_6033(float h) { health = Math.max(0, Math.min(method_6063(), h)); }
    public float method_6063() { return method_5864().maxHealth; }
    @Override public boolean method_5805() { return super.method_5805() && health > 0; }

    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        if (invulnerable || !method_5805()) return false;
        health = Math.max(0, health - amount * (1 - Math.min(20, armor()) / 25f)); // armor reduces damage plainly
        if (health <= 0) die(source, amount);
        return true;
    }

    // /kill: dies whatever its armor or invulnerability
    public void method_5768(class_3218 world) {
        if (!method_5805()) return;
        health = 0;
        die(new class_1282("kill", null), Float.MAX_VALUE);
    }

    public void setHunger(int ticks, int amplifier) { hungerTicks = ticks; hungerAmplifier = amplifier; }

    void die(class_1282 source, float amount) {
        // a totem of undying in either hand saves the entity, unless it is /kill
        for (class_1304 hand : new class_1304[]{class_1304.field_6173, class_1304.field_6171}) {
            class_1799 s = method_6118(hand);
            if (!source.name().equals("kill") && s.method_31574(class_1802.field_8288)) {
                s.method_7934(1);
                health = 1;
                return;
            }
        }
        if (!ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) return;
        dropLoot();
        method_5650(class_5529.field_26998);
    }

    void dropLoot() { }

    // Gliding keeps the speed along the look, gaining it when diving and losing it when climbing; the
    // wings carry most of the weight. A firework pushes toward 1.5 blocks a tick along the look and lifts a little.
    void glide(class_243 v) {
        class_243 look = method_5828(1);
        double speed = Math.max(0.1, Math.min(3, v.method_1033() + 0.06 * Math.sin(Math.toRadians(method_36455())) - 0.01));
        v = v.method_1021(0.7).method_1019(look.method_1021(speed * 0.3));
        if (boostTicks > 0) { boostTicks--; v = v.method_1019(look.method_1021(1.5).method_1020(v).method_1021(0.5)).method_1031(0, 0.04, 0); }
        else v = v.method_1031(0, -0.03, 0); // without a rocket the glide sinks
        method_18799(v);
        move(v);
        if (age % 20 == 0) { class_1799 e = method_6118(class_1304.field_6174); e.method_7974(e.method_7919() + 1); }
    }

    // Air under water and drowning, burning in lava, using an item.
    void tickStatus() {
        class_3218 w = (class_3218) world;
        if (world.method_8316(class_2338.method_49638(method_33571())).method_39360(class_3612.field_15910)) {
            if (--air <= -20) { air = 0; method_64397(w, new class_1282("drown", null), 2); }
        } else {
            air = Math.min(method_5748(), air + 4);
        }
        if (method_5771() && age % 10 == 0) method_64397(w, new class_1282("lava", null), 4);
        if (!activeItem.method_7960() && --itemUseTicks <= 0) finishUsing();
    }

    // ── movement ──
    public void method_6043() {
        if (!onGround) return;
        method_18799(new class_243(method_18798().field_1352, 0.42, method_18798().field_1350));
        if (this instanceof class_1657 p) p.addExhaustion(method_5624() ? 0.2f : 0.05f);
    }
    public void method_6100(boolean jumping) { this.jumping = jumping; }
    public void method_5660(boolean sneaking) { this.sneaking = sneaking; }
    public void method_6104(class_1268 hand) { }
    public boolean method_6128() { return gliding; }
    public void method_66281() { gliding = false; }

    @Override
    public void method_5773() {
        if (!method_5805()) return;
        age++;
        tickStatus();
        if (!method_5805()) return;
        class_243 v = method_18798();
        if (gliding && (onGround || method_5799() || !method_6118(class_1304.field_6174).method_31574(class_1802.field_8833))) gliding = false;
        if (gliding) { glide(v); return; }
        double yaw = Math.toRadians(method_36454());
        double fx = forwardSpeed, sx = sidewaysSpeed, len = Math.sqrt(fx * fx + sx * sx);
        if (len > 1) { fx /= len; sx /= len; }
        // input turned by yaw: forward is -sin(yaw), cos(yaw); strafing left is cos(yaw), sin(yaw)
        double ix = -Math.sin(yaw) * fx + Math.cos(yaw) * sx, iz = Math.cos(yaw) * fx + Math.sin(yaw) * sx;
        if (method_5799()) { // drag and sinking come after the move, as gravity does on land
            v = new class_243(v.field_1352 + ix * 0.02, v.field_1351 + (jumping ? 0.06 : 0), v.field_1350 + iz * 0.02);
        } else if (onGround) {
            double speed = 0.1 * (method_5624() ? 1.3 : 1) * (sneaking ? 0.3 : 1);
            double friction = world.method_8320(method_24515().method_10074()).method_26204() == class_2246.field_10295 ? 0.98 * 0.91 : 0.546;
            v = new class_243(v.field_1352 * friction + ix * speed, v.field_1351, v.field_1350 * friction + iz * speed);
            if (jumping) { method_18799(v); method_6043(); v = method_18798(); }
        } else {
            v = new class_243(v.field_1352 * 0.91 + ix * 0.02, v.field_1351, v.field_1350 * 0.91 + iz * 0.02);
        }
        boolean inWater = method_5799();
        method_18799(v);
        move(v);
        v = method_18798();
        if (!inWater) method_18799(new class_243(v.field_1352, (v.field_1351 - 0.08) * 0.98, v.field_1350));
        // pushing against a ledge one block high in water lifts the body out onto it
        else if (horizontalCollision && !world.collides(boxAt(method_23317() + ix, method_23318() + 1, method_23321() + iz))) {
            method_18799(new class_243(v.field_1352 * 0.8, 0.3, v.field_1350 * 0.8));
        } else {
            method_18799(new class_243(v.field_1352 * 0.8, v.field_1351 * 0.8 - 0.02, v.field_1350 * 0.8));
        }
    }
}
