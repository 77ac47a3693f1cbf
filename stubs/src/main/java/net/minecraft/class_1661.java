// Stand-in for Minecraft's PlayerInventory (class_1661): 0-8 hotbar, 9-35 main, 36-39 armor (feet..head), 40 offhand;
// 36-40 are the player's worn equipment.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_1661 implements class_1263 {
    static final class_1304[] EQUIPMENT = {class_1304.field_6166, class_1304.field_6172, class_1304.field_6174,
        class_1304.field_6169, class_1304.field_6171};
    public final class_1657 field_7546; // the player it belongs to
    private final List<class_1799> main = new ArrayList<>(Collections.nCopies(36, class_1799.field_8037));
    private int selected;

    public class_1661(class_1657 owner) { this.field_7546 = owner; }

    public List<class_1799> method_67533() { return main; }
    public int method_67532() { return selected; }
    public void method_61496(int slot) { selected = slot; }

    @Override public int method_5439() { return 41; }

    @Override public class_1799 method_5438(int slot) {
        return slot < 36 ? main.get(slot) : field_7546.method_6118(EQUIPMENT[slot - 36]);
    }

    @Override public void method_5447(int slot, class_1799 stack) {
        if (stack == null) stack = class_1799.field_8037;
        if (slot < 36) main.set(slot, stack); else field_7546.method_5673(EQUIPMENT[slot - 36], stack);
    }

    // Adds the stack to matching stacks, then to empty slots (hotbar first); what does not fit stays in it.
    public boolean method_7394(class_1799 stack) {
        int before = stack.method_7947();
        // Matching stacks are filled in slot order here; Minecraft first tries the selected hotbar
        // slot and then the offhand.
        for (int i = 0; i < 36 && !stack.method_7960(); i++) {
            class_1799 s = main.get(i);
            // Only item and damage must match here, where Minecraft requires all components to be
            // equal.
            if (!s.method_7960() && s.method_7909() == stack.method_7909() && s.method_7919() == 0 && stack.method_7919() == 0) {
                int move = Math.min(stack.method_7947(), s.method_7914() - s.method_7947());
                if (move > 0) { s.method_7939(s.method_7947() + move); stack.method_7934(move); }
            }
        }
        for (int i = 0; i < 36 && !stack.method_7960(); i++) {
            if (main.get(i).method_7960()) { main.set(i, stack.method_7972()); stack.method_7939(0); }
        }
        return stack.method_7947() < before;
    }
}
