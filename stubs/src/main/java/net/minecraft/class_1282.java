// Stand-in for Minecraft's DamageSource (class_1282): the kind of damage and who dealt it.
package net.minecraft;

public record class_1282(String name, class_1297 attacker) {
}
