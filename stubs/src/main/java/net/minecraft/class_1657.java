// Stand-in for Minecraft's PlayerEntity (class_1657): inventory, hunger, attack cooldown, screens.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661(this);
    private final class_1702 hunger = new class_1702();
    int ticksSinceAttack = 100;
    public class_1703 field_7512;

    protected class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.profile = profile;
        uuid = profile.id();
    }

    public GameProfile method_7334() { return profile; }
    public class_1661 method_31548() { return inventory; }
    public class_1702 method_7344() { return hunger; }

    @Override public class_2561 method_5477() { return class_2561.method_43470(profile.name()); }
    /**
     * Eye height stays 1.62 in every pose in this stub; in Minecraft it is lower when sneaking or
     * swimming.
     */
    @Override public float method_18381(class_4050 pose) { return 1.62f; }

    @Override public class_1799 method_6118(class_1304 slot) {
        return slot == class_1304.field_6173 ? inventory.method_5438(inventory.method_67532()) : super.method_6118(slot);
    }
    @Override public void method_5673(class_1304 slot, class_1799 stack) {
        if (slot == class_1304.field_6173) inventory.method_5447(inventory.method_67532(), stack);
        else super.method_5673(slot, stack);
    }

    // 0..1: how far the weapon has recharged since the last attack
    public float method_7261(float baseTime) {
        double ticks = 20 / method_6047().method_7909().attackSpeed;
        return (float) Math.min(1, (ticksSinceAttack + baseTime) / ticks);
    }

    public void method_7324(class_1297 target) {
        float progress = method_7261(0.5f);
        class_1799 held = method_6047();
        int sharpness = class_1887.level(held, "sharpness");
        double damage = (held.method_7909().attackDamage + (sharpness > 0 ? 0.5 * sharpness + 0.5 : 0)) * (0.2 + progress * progress * 0.8);
        // Critical hits here check only falling and charge; Minecraft also requires the player not
        // to be sprinting, climbing or in water.
        if (field_6017 > 0 && !onGround && progress > 0.9f) damage *= 1.5; // critical hit while falling
        if (held.method_31574(class_1802.field_49814) && field_6017 > 1.5) { // a mace adds the fall: 4 a block, 2 past 3, 1 past 8
            double f = field_6017;
            damage += 4 * Math.min(f, 3) + 2 * Math.max(0, Math.min(f, 8) - 3) + Math.max(0, f - 8);
        }
        // a raised shield facing the attacker stops the hit; an axe knocks it down and hits
        if (target instanceof class_1309 l && l.method_6115() && l.method_6030().method_31574(class_1802.field_8255)
                && l.method_5828(1).method_1026(method_73189().method_1020(l.method_73189())) > 0) {
            if (!(held.method_7909() instanceof class_1743)) { ticksSinceAttack = 0; return; }
            // An axe only ends the shield's use here; in Minecraft it also puts the shield on a
            // 100-tick cooldown.
            l.method_6075();
        }
        ticksSinceAttack = 0;
        addExhaustion(0.1f);
        if (world instanceof class_3218 sw) target.method_64397(sw, sw.method_48963().method_48802(this), (float) damage);
    }

    public void method_7353(class_2561 message, boolean overlay) { }

    public java.util.OptionalInt method_17355(class_3908 factory) {
        if (factory == null) return java.util.OptionalInt.empty();
        field_7512 = factory.createMenu(1, inventory, this);
        return java.util.OptionalInt.of(1);
    }

    public void method_7346() {
        if (field_7512 != null) field_7512.method_7595(this);
        field_7512 = null;
    }

    // Gliding needs a worn elytra and the air.
    public void method_23669() {
        class_1799 chest = method_6118(class_1304.field_6174);
        if (!onGround && !method_5799() && chest.method_31574(class_1802.field_8833) && chest.method_7936() - chest.method_7919() > 1) gliding = true;
    }

    // Throws the stack forward from the eyes; it can be picked up again after 40 ticks.
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960() || !(world instanceof class_3218 w)) return null;
        class_1542 item = w.dropStack(method_33571().method_1031(0, -0.3, 0), stack);
        item.method_6982(40);
        item.method_18799(method_5828(1).method_1021(0.3).method_1031(0, 0.1, 0));
        return item;
    }

    public void addExhaustion(float amount) { hunger.exhaustion += amount; }

    @Override void dropLoot() {
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 s = inventory.method_5438(i);
            if (!s.method_7960() && world instanceof class_3218 sw) sw.dropStack(method_73189(), s);
            inventory.method_5447(i, class_1799.field_8037);
        }
    }

    private int regenTimer;

    // Exhaustion: each 4.0 takes a point of saturation, then of food. Full enough, health comes back.
    void tickHunger() {
        if (hungerTicks > 0) { hungerTicks--; hunger.exhaustion += 0.005f * (hungerAmplifier + 1); }
        if (method_5624() && onGround) hunger.exhaustion += 0.1f * (float) method_18798().method_37267();
        while (hunger.exhaustion >= 4) {
            hunger.exhaustion -= 4;
            if (hunger.saturation > 0) hunger.saturation = Math.max(0, hunger.saturation - 1);
            else hunger.food = Math.max(0, hunger.food - 1);
        }
        // Only the slow regeneration is modeled; Minecraft also heals every 10 ticks while food is
        // full and saturation remains.
        if (hunger.food >= 18 && health > 0 && health < method_6063() && ++regenTimer >= 80) {
            regenTimer = 0;
            health += 1;
            hunger.exhaustion += 6;
        }
    }

    @Override public void method_5773() {
        ticksSinceAttack++;
        if (method_5805()) tickHunger();
        super.method_5773();
    }
}
