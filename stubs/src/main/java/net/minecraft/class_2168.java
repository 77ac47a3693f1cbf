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

    public class_2168(MinecraftServer server, class_3218 world, class_243 pos, class_241 rotation, class_1297 entity) {
        this.server = server; this.world = world; this.pos = pos; this.rotation = rotation; this.entity = entity;
    }

    // The source of a command run as this entity, e.g. a typed chat command.
    public static class_2168 of(class_3222 player) {
        return new class_2168(player.server(), player.method_51469(), player.method_73189(),
            new class_241(player.method_36455(), player.method_36454()), player);
    }

    public MinecraftServer method_9211() { return server; }
    public class_3218 method_9225() { return world; }
    public class_243 method_9222() { return pos; }
    public class_241 method_9210() { return rotation; }
    public class_1297 method_9228() { return entity; }
    public class_3222 method_44023() { return entity instanceof class_3222 p ? p : null; }

    public void method_9213(class_2561 message) { method_45068(message); }
    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) { method_45068(message.get()); }

    public void method_45068(class_2561 message) {
        if (entity instanceof class_3222 p) p.method_7353(message, false);
        else server.print("Server", message.getString());
    }
}
