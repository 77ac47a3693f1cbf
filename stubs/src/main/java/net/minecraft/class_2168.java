// Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command, where, and where its answers go.
package net.minecraft;

import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3218 world;
    private final class_243 pos;
    private final class_241 rotation;
    private final class_1297 entity; // null for the console
    private final class_3222 output;  // who reads the answers; null: the console

    public class_2168(MinecraftServer server, class_3218 world, class_243 pos, class_241 rotation, class_1297 entity, class_3222 output) {
        this.server = server; this.world = world; this.pos = pos; this.rotation = rotation; this.entity = entity; this.output = output;
    }

    // The source of a command typed by this player.
    public static class_2168 of(class_3222 player) {
        return new class_2168(player.server(), player.method_51469(), player.method_73189(),
            new class_241(player.method_36455(), player.method_36454()), player, player);
    }

    // Run as another entity, at its place; the answers still go where they went (execute as).
    public class_2168 method_9232(class_1297 e) {
        return new class_2168(server, (class_3218) e.method_37908(), e.method_73189(), new class_241(e.method_36455(), e.method_36454()), e, output);
    }

    public class_2168 method_9227(class_3218 w) { return new class_2168(server, w, pos, rotation, entity, output); }

    public MinecraftServer method_9211() { return server; }
    public class_3218 method_9225() { return world; }
    public class_243 method_9222() { return pos; }
    public class_241 method_9210() { return rotation; }
    public class_1297 method_9228() { return entity; }
    public class_3222 method_44023() { return entity instanceof class_3222 p ? p : null; }

    public void method_9213(class_2561 message) { method_45068(message); }
    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) { method_45068(message.get()); }

    public void method_45068(class_2561 message) {
        if (output != null) output.method_7353(message, false);
        else server.print("Server", message.getString());
    }
}
