// Stand-in for Minecraft's GenericContainerScreenHandler (class_1707): rows of 9 container slots, then the player's
// 27 main and 9 hotbar slots.
package net.minecraft;

public class class_1707 extends class_1703 {
    private final int rows;

    public class_1707(class_3917<?> type, int syncId, class_1661 playerInventory, class_1263 inventory, int rows) {
        super(type, syncId);
        this.rows = rows;
        for (int i = 0; i < rows * 9; i++) method_7621(new class_1735(inventory, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        for (int i = 0; i < 27; i++) method_7621(new class_1735(playerInventory, 9 + i, 8 + i % 9 * 18, 103 + rows * 18 + i / 9 * 18));
        for (int i = 0; i < 9; i++) method_7621(new class_1735(playerInventory, i, 8 + i * 18, 161 + rows * 18));
    }

    @Override public class_1799 method_7601(class_1657 player, int index) {
        class_1735 slot = field_7761.get(index);
        if (!slot.method_7681()) return class_1799.field_8037;
        class_1799 stack = slot.method_7677(), before = stack.method_7972();
        boolean moved = index < rows * 9 ? method_7616(stack, rows * 9, field_7761.size(), true) : method_7616(stack, 0, rows * 9, false);
        if (!moved) return class_1799.field_8037;
        slot.method_53512(stack.method_7960() ? class_1799.field_8037 : stack);
        return before;
    }

    /**
     * Always true here; the game asks the inventory whether the player can still use it, so
     * walking away closes the screen.
     */
    @Override public boolean method_7597(class_1657 player) { return true; }
}
