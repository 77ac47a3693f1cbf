// Stand-in for Minecraft's NbtReadView (class_11352): a read view over an NbtCompound.
package net.minecraft;

public record class_11352(class_2487 data) implements class_11368 {
    public static class_11368 method_71417(class_8942 reporter, class_5455 registries, class_2487 nbt) { return new class_11352(nbt); }
}
