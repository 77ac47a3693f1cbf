// Stand-in for Minecraft's ArmorStandEntity (class_1531): a living entity that stands still; its saved data holds
// DisabledSlots.
package net.minecraft;

public class class_1531 extends class_1309 {
    int disabledSlots;

    public class_1531(class_1299<class_1531> type, class_1937 world) { super(type, world); }

    @Override public void method_5652(class_11362 view) { view.method_71475().method_10569("DisabledSlots", disabledSlots); }
    @Override public void method_5749(class_11368 view) { disabledSlots = view.data().getInt("DisabledSlots"); }
}
