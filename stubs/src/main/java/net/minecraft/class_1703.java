// Stand-in for Minecraft's ScreenHandler (class_1703): the slots of an open screen and moving stacks between them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    public final List<class_1735> field_7761 = new ArrayList<>();
    private final class_3917<?> type;
    public final int field_7763; // sync id
    private class_1799 cursor = class_1799.field_8037;

    protected class_1703(class_3917<?> type, int syncId) { this.type = type; field_7763 = syncId; }

    public class_3917<?> type() { return type; }

    protected class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    public abstract class_1799 method_7601(class_1657 player, int slot);
    public abstract boolean method_7597(class_1657 player);
    // Closing hands the stack on the cursor back to the player.
    public void method_7595(class_1657 player) {
        if (!cursor.method_7960() && !player.method_31548().method_7394(cursor) && player.method_37908() instanceof class_3218 w) {
            w.dropStack(player.method_73189(), cursor);
        }
        cursor = class_1799.field_8037;
    }

    public class_1799 cursor() { return cursor; }

    // A left click: pick the stack up, put the cursor's stack down (where slot and screen allow it), merge or swap;
    // with shift the screen's quick move.
    public void click(int index, boolean shift, class_1657 player) {
        class_1735 slot = field_7761.get(index);
        if (shift) { method_7601(player, index); return; }
        class_1799 in = slot.method_7677();
        boolean fits = !cursor.method_7960() && slot.method_7680(cursor);
        if (cursor.method_7960()) {
            cursor = in;
            slot.method_53512(class_1799.field_8037);
        } else if (in.method_7960() && fits) {
            slot.method_53512(cursor);
            cursor = class_1799.field_8037;
        } else if (fits && in.method_7909() == cursor.method_7909() && in.method_7914() > 1) {
            int move = Math.min(cursor.method_7947(), Math.min(slot.method_7675(), in.method_7914()) - in.method_7947());
            in.method_7939(in.method_7947() + Math.max(0, move));
            cursor.method_7934(Math.max(0, move));
        } else if (fits) {
            slot.method_53512(cursor);
            cursor = in;
        }
        slot.method_7668();
    }
    // Asked by double-click collecting (not offered here), not when a stack is placed.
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
