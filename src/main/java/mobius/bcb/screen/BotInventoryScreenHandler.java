package mobius.bcb.screen;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.minecraft.class_10192;
import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3917;
import net.minecraft.class_7923;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.class_9334;

public class BotInventoryScreenHandler extends class_1703 {

    public static class_3917<BotInventoryScreenHandler> TYPE;

    public final int botEntityId;
    private class_1263 botInventory; // method_7597 asks it whether the viewer may still use it

    // ── Slot layout ──────────────────────────────────────────────────────────
    //  Handler slots 0–40   → bot's inventory (size 41)
    //  Handler slots 41–81  → viewer's inventory
    //
    //  Inventory indices used on both sides:
    //                   0–8   : hotbar
    //                   9–35  : main
    //                   36–39 : armor feet/legs/chest/head
    //                   40    : offhand
    //
    // The left panel (x 8) shows the BOT's armor + main + offhand.
    // The right panel (x 202) shows the VIEWER's armor + main + offhand.
    // ─────────────────────────────────────────────────────────────────────────

    private static final int ARMOR_X  = 8;   // armor column (left)
    private static final int BOT_X    = 8;   // standard inventory column (left)
    private static final int OFFHAND_X= 77;
    private static final int VIEW_X   = 202; // standard inventory column (right)
    private static final int VIEW_ARMOR_X   = 202;
    private static final int VIEW_OFFHAND_X = 271;

    private static final class_1304[] ARMOR_SLOTS = {
        class_1304.field_6169, class_1304.field_6174,
        class_1304.field_6172, class_1304.field_6166
    };
    // Armor is stored in inventory slots 36-39 (feet → head).
    private static final int[] ARMOR_INV_IDX = { 39, 38, 37, 36 }; // head, chest, legs, feet
    private static final int[] ARMOR_Y       = {  8, 26, 44, 62 };

    /** Client-side constructor: called by the ExtendedScreenHandlerType factory */
    public BotInventoryScreenHandler(int syncId, class_1661 inv, int entityId) {
        super(TYPE, syncId);
        this.botEntityId = entityId;
        // Placeholder empty bot inventory — the screen reads the bot via world lookup
        registerSlots(new class_1277(41), inv);
    }

    /** Server-side constructor: called with the real bot inventory */
    public BotInventoryScreenHandler(int syncId, class_1661 viewerInv,
                                      class_1263 botInventory, int entityId) {
        super(TYPE, syncId);
        this.botEntityId = entityId;
        registerSlots(botInventory, viewerInv);
    }

    private void registerSlots(class_1263 botInv, class_1661 viewerInv) {
        this.botInventory = botInv;
        // ── Bot armor (left, inventory slots 36-39) ───────────────────────────
        for (int i = 0; i < 4; i++) {
            final class_1304 eSlot = ARMOR_SLOTS[i];
            method_7621(new class_1735(botInv, ARMOR_INV_IDX[i], ARMOR_X, ARMOR_Y[i]) {
                @Override
                public boolean method_7680(class_1799 stack) {
                    class_10192 eq = stack.method_58694(class_9334.field_54196);
                    return eq != null && eq.comp_3174() == eSlot;
                }
                @Override
                public int method_7675() { return 1; }
            });
        }

        // ── Bot offhand (left, inventory slot 40) ─────────────────────────────
        method_7621(new class_1735(botInv, 40, OFFHAND_X, 62));

        // ── Bot main inventory (left, inventory slots 9-35) ───────────────────
        for (int row = 0; row < 3; ++row)
            for (int col = 0; col < 9; ++col)
                method_7621(new class_1735(botInv, 9 + row * 9 + col, BOT_X + col * 18, 84 + row * 18));

        // ── Bot hotbar (left, inventory slots 0-8) ────────────────────────────
        for (int col = 0; col < 9; ++col)
            method_7621(new class_1735(botInv, col, BOT_X + col * 18, 142));

        // ── Viewer armor (right) ──────────────────────────────────────────────
        for (int i = 0; i < 4; i++) {
            final class_1304 eSlot = ARMOR_SLOTS[i];
            method_7621(new class_1735(viewerInv, ARMOR_INV_IDX[i], VIEW_ARMOR_X, ARMOR_Y[i]) {
                @Override
                public boolean method_7680(class_1799 stack) {
                    class_10192 eq = stack.method_58694(class_9334.field_54196);
                    return eq != null && eq.comp_3174() == eSlot;
                }
                @Override
                public int method_7675() { return 1; }
            });
        }

        // ── Viewer offhand (right) ────────────────────────────────────────────
        method_7621(new class_1735(viewerInv, 40, VIEW_OFFHAND_X, 62));

        // ── Viewer main inventory (right) ─────────────────────────────────────
        for (int row = 0; row < 3; ++row)
            for (int col = 0; col < 9; ++col)
                method_7621(new class_1735(viewerInv, 9 + row * 9 + col, VIEW_X + col * 18, 84 + row * 18));

        // ── Viewer hotbar (right) ─────────────────────────────────────────────
        for (int col = 0; col < 9; ++col)
            method_7621(new class_1735(viewerInv, col, VIEW_X + col * 18, 142));
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slotIndex) {
        class_1799 result = class_1799.field_8037;
        class_1735 slot = this.field_7761.get(slotIndex);
        if (!slot.method_7681()) return class_1799.field_8037;

        class_1799 stack = slot.method_7677();
        result = stack.method_7972();

        boolean isBotSlot = slotIndex < 41;
        int toStart = isBotSlot ? 41 : 0;
        int toEnd   = isBotSlot ? 82 : 41;

        // Try to merge into the opposite inventory
        if (!this.method_7616(stack, toStart, toEnd, false)) {
            return class_1799.field_8037;
        }

        if (stack.method_7960()) {
            slot.method_53512(class_1799.field_8037);
        } else {
            slot.method_7668();
        }

        return result;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // false once the bot is gone (the client's placeholder inventory belongs to no one)
        return !(botInventory instanceof class_1661 inv) || !inv.field_7546.method_31481();
    }

    // ── Registration ──────────────────────────────────────────────────────────

    /** Registers the screen handler type if it is not registered yet. */
    public static void register() {
        if (TYPE != null) return;
        TYPE = class_2378.method_10230(
                class_7923.field_41187,
                class_2960.method_60655("baritone-carpet-bot-mod", "bot_inventory"),
                new ExtendedScreenHandlerType<BotInventoryScreenHandler, Integer>(
                        (syncId, inv, entityId) -> new BotInventoryScreenHandler(syncId, inv, entityId),
                        class_9139.method_56438(
                                (Integer id, class_9129 buf) -> buf.method_53002(id),
                                (class_9129 buf) -> buf.readInt())
                )
        );
    }

    /**
     * Registers the screen handler type on the server side if it is not
     * registered yet, so the open-screen packet can be sent.
     */
    public static void initServer() {
        if (TYPE != null) return;
        TYPE = class_2378.method_10230(
                class_7923.field_41187,
                class_2960.method_60655("baritone-carpet-bot-mod", "bot_inventory"),
                new ExtendedScreenHandlerType<BotInventoryScreenHandler, Integer>(
                        (syncId, inv, entityId) -> new BotInventoryScreenHandler(syncId, inv, entityId),
                        class_9139.method_56438(
                                (Integer id, class_9129 buf) -> buf.method_53002(id),
                                (class_9129 buf) -> buf.readInt())
                )
        );
    }
}
