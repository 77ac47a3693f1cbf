// Stand-in for Minecraft's ScreenHandler (class_1703): the slots of an open screen and moving stacks between them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    public final List<class_1735> field_7761 = new ArrayList<>();
    private final class_3917<?> type;
    public final int field_7763; // sync id

    protected class_1703(class_3917<?> type, int syncId) { this.type = type; field_7763 = syncId; }

    public class_3917<?> type() { return type; }

    protected class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    public abstract class_1799 method_7601(class_1657 player, int slot);
    public abstract boolean method_7597(class_1657 player);
    public void method_7595(class_1657 player) { }
    public boolean method_7613(class_1799 stack, class_1735 slot) { return true; }

    // Moves the stack into slots start..end-1 (from the end when fromLast): first onto equal stacks, then into empty
    // slots that accept it. The stack shrinks by what moved; true if anything moved.
    protected boolean method_7616(class_1799 stack, int start, int end, boolean fromLast) {
        int before = stack.method_7947();
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int k = 0; k < end - start && !stack.method_7960(); k++) {
                class_1735 slot = field_7761.get(fromLast ? end - 1 - k : start + k);
                class_1799 in = slot.method_7677();
                int limit = Math.min(slot.method_7675(), stack.method_7914());
                if (pass == 0 && !in.method_7960() && in.method_7909() == stack.method_7909() && stack.method_7914() > 1) {
                    int move = Math.min(stack.method_7947(), limit - in.method_7947());
                    if (move > 0) { in.method_7939(in.method_7947() + move); stack.method_7934(move); slot.method_7668(); }
                } else if (pass == 1 && in.method_7960() && slot.method_7680(stack)) {
                    class_1799 put = stack.method_7972();
                    put.method_7939(Math.min(stack.method_7947(), limit));
                    stack.method_7934(put.method_7947());
                    slot.method_53512(put);
                    slot.method_7668();
                }
            }
        }
        return stack.method_7947() < before;
    }
}
