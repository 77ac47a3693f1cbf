// Stand-in for Minecraft's Slot (class_1735): one slot of an inventory shown in a screen.
package net.minecraft;

public class class_1735 {
    public final class_1263 field_7871;
    private final int index;
    public final int field_7873, field_7872; // x, y
    public int field_7874;                   // id in the screen handler

    public class_1735(class_1263 inventory, int index, int x, int y) {
        field_7871 = inventory; this.index = index; field_7873 = x; field_7872 = y;
    }

    public boolean method_7680(class_1799 stack) { return true; }
    public int method_7675() { return 99; }
    public int method_34266() { return index; }
    public boolean method_7681() { return !method_7677().method_7960(); }
    public class_1799 method_7677() { return field_7871.method_5438(index); }
    public void method_53512(class_1799 stack) { field_7871.method_5447(index, stack); }
    public void method_7668() { field_7871.method_5431(); }
}
