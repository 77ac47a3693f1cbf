// Stand-in for Minecraft's DataComponentTypes (class_9334): only the components this project reads or writes.
package net.minecraft;

public class class_9334 {
    public static final class_9331<class_10192> field_54196 = new class_9331<>("equippable");
    public static final class_9331<class_9304> field_49633 = new class_9331<>("enchantments");
    public static final class_9331<class_4174> field_50075 = new class_9331<>("food");
    public static final class_9331<class_9296> field_49617 = new class_9331<>("profile");
}
