// Stand-in for Minecraft's ServerPlayerEntity (class_3222); Carpet's mixin makes every server player a ServerPlayerInterface.
package net.minecraft;

import carpet.fakes.ServerPlayerInterface;
import carpet.helpers.EntityPlayerActionPack;
import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 implements ServerPlayerInterface {
    public final class_3225 field_13974 = new class_3225(this);
    private final MinecraftServer server;
    private final EntityPlayerActionPack actionPack = new EntityPlayerActionPack(this);

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
    }

    public MinecraftServer server() { return server; }
    public class_3218 method_51469() { return (class_3218) world; }

    @Override public EntityPlayerActionPack getActionPack() { return actionPack; }

    @Override public void method_7353(class_2561 message, boolean overlay) {
        server.print(method_7334().name(), message.getString());
    }

    // The title and opening data of the screen opened last, for the local client.
    public class_2561 openTitle;
    public Object openData;

    @Override public java.util.OptionalInt method_17355(class_3908 factory) {
        if (field_7512 != null) method_7346();
        openTitle = factory.method_5476();
        openData = factory instanceof ExtendedScreenHandlerFactory<?> ext ? ext.getScreenOpeningData(this) : null;
        return super.method_17355(factory);
    }

    @Override public void method_5773() {
        if (field_7512 != null && !field_7512.method_7597(this)) method_7346(); // a screen no longer usable closes
        actionPack.onUpdate();
        field_13974.tick();
        super.method_5773();
        if (!method_31481()) tickPortal();
    }

    // Portals: 80 ticks in a nether_portal cross between overworld and nether, an end_portal at once (to the end,
    // or out of it); after a crossing the player must step out of the portal before it counts again.
    private int portalTicks;
    private boolean portalLeft = true;

    private void tickPortal() {
        class_2248 b = world.method_8320(method_24515()).method_26204();
        class_5321<class_1937> key = world.method_27983();
        if (b != class_2246.field_10316 && b != class_2246.field_10027) { portalLeft = true; portalTicks = 0; return; }
        if (!portalLeft) return;
        if (b == class_2246.field_10027 && key == class_1937.field_25181) { server.leaveEnd(this); return; }
        if (b == class_2246.field_10027) {
            portalLeft = false;
            method_48105(server.method_3847(class_1937.field_25181), 100.5, 0, 0.5, java.util.Set.of(), method_36454(), method_36455(), false);
        } else if (key != class_1937.field_25181 && ++portalTicks >= 80) {
            boolean toNether = key == class_1937.field_25179;
            class_3218 to = server.method_3847(toNether ? class_1937.field_25180 : class_1937.field_25179);
            double f = toNether ? 1 / 8.0 : 8;
            class_2338 at = portalNear(to, (int) Math.floor(method_23317() * f), (int) Math.floor(method_23321() * f));
            portalLeft = false;
            method_48105(to, at.method_10263() + 0.5, at.method_10264(), at.method_10260() + 0.5, java.util.Set.of(), method_36454(), method_36455(), false);
        }
    }

    // The lowest block of the nether_portal nearest x, z on the ground (16 blocks around), else a new small portal
    // there: an obsidian frame along x around two portal blocks.
    private static class_2338 portalNear(class_3218 w, int x, int z) {
        int y = 319;
        while (y > -63 && !w.isSolid(x, y - 1, z)) y--;
        class_2338 best = null;
        for (int dx = -16; dx <= 16; dx++) for (int dy = -8; dy <= 8; dy++) for (int dz = -16; dz <= 16; dz++) {
            class_2338 p = new class_2338(x + dx, y + dy, z + dz);
            if (w.method_8320(p).method_26204() == class_2246.field_10316 && w.method_8320(p.method_10074()).method_26204() != class_2246.field_10316
                    && (best == null || dist(p, x, y, z) < dist(best, x, y, z))) best = p;
        }
        if (best != null) return best;
        for (int dx = -1; dx <= 1; dx++) for (int dy = -1; dy <= 2; dy++)
            w.method_8501(new class_2338(x + dx, y + dy, z), (dx == 0 && (dy == 0 || dy == 1) ? class_2246.field_10316 : class_2246.field_10540).method_9564());
        return new class_2338(x, y, z);
    }

    private static int dist(class_2338 p, int x, int y, int z) {
        int dx = p.method_10263() - x, dy = p.method_10264() - y, dz = p.method_10260() - z;
        return dx * dx + dy * dy + dz * dz;
    }
}
