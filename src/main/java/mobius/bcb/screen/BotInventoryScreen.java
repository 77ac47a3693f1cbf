package mobius.bcb.screen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_490;

/**
 * GUI that displays a bot's full equipment and inventory on the left,
 * next to the viewer's own inventory on the right.
 *
 * The bot's entity is looked up from the client world by ID so we can
 * render their 3D model in the left panel.
 */
@Environment(EnvType.CLIENT)
public class BotInventoryScreen extends class_465<BotInventoryScreenHandler> {

    private static final class_2960 TEXTURE =
            class_2960.method_60656("textures/gui/container/inventory.png");

    /** Visual gap (pixels) between bot panel and viewer panel */
    private static final int PANEL_GAP = 18;
    /** Width of one player-inventory panel in the sprite sheet */
    private static final int PANEL_W = 176;
    private static final int PANEL_H = 166;

    private class_1309 botEntity;

    public BotInventoryScreen(BotInventoryScreenHandler handler,
                              class_1661 playerInventory,
                              class_2561 title) {
        super(handler, playerInventory, title);
        // 176 (bot panel) + 18 (gap) + 176 (viewer panel) = 370
        this.field_2792 = PANEL_W * 2 + PANEL_GAP;
        this.field_2779 = PANEL_H;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        if (this.field_22787 != null && this.field_22787.field_1687 != null) {
            class_1297 e = this.field_22787.field_1687.method_8469(
                    this.field_2797.botEntityId);
            if (e instanceof class_1309 living) {
                this.botEntity = living;
            }
        }
        // Suppress default label rendering (we draw our own)
        this.field_25267 = -9999;
        this.field_25268 = -9999;
        this.field_25269 = -9999;
        this.field_25270 = -9999;
    }

    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        int leftX  = this.field_2776;
        int rightX = this.field_2776 + PANEL_W + PANEL_GAP;
        int y      = this.field_2800;

        // ── Draw backgrounds ──────────────────────────────────────────────────
        context.method_25290(class_10799.field_56883, TEXTURE, leftX,  y, 0, 0, PANEL_W, PANEL_H, 256, 256);
        context.method_25290(class_10799.field_56883, TEXTURE, rightX, y, 0, 0, PANEL_W, PANEL_H, 256, 256);

        // ── Draw bot entity model ─────────────────────────────────────────────
        // drawEntity(ctx, x1, y1, x2, y2, size, scale, mouseX, mouseY, entity)
        class_1309 render = this.botEntity != null ? this.botEntity
                : (this.field_22787 != null ? this.field_22787.field_1724 : null);
        if (render != null) {
            class_490.method_2486(
                    context,
                    leftX + 26, y + 8, leftX + 75, y + 78,
                    30, 0.0625f, mouseX, mouseY, render);
        }

        // ── Draw viewer's player model next to their panel ────────────────────
        if (this.field_22787 != null && this.field_22787.field_1724 != null) {
            class_490.method_2486(
                    context,
                    rightX + 26, y + 8, rightX + 75, y + 78,
                    30, 0.0625f, mouseX, mouseY, this.field_22787.field_1724);
        }

        // ── Panel title labels (drawn above the panels) ───────────────────────
        context.method_51439(this.field_22793, class_2561.method_43470("§7Bot Inventory"),
                leftX  + 8, y - 10, 0xFFFFFFFF, true);
        context.method_51439(this.field_22793, class_2561.method_43470("§7Your Inventory"),
                rightX + 8, y - 10, 0xFFFFFFFF, true);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        // Draw tooltips above everything
        this.method_2380(context, mouseX, mouseY);
    }

    // Override to suppress the default labels
    @Override
    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        // Labels drawn in method_2389 above — suppress the default version
    }
}
