// Stand-in for Minecraft's ServerWorld (class_3218): a world of the server.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_8109 damageSources = new class_8109();

    public class_3218(MinecraftServer server, class_5321<class_1937> key, IntFunction<class_2248> terrain) {
        super(key, terrain);
        this.server = server;
    }

    public MinecraftServer method_8503() { return server; }
    public class_8109 method_48963() { return damageSources; }
    public class_5455 method_30349() { return class_5455.INSTANCE; }

    @SuppressWarnings("unchecked")
    public <T extends class_1297> List<? extends T> method_18198(class_1299<T> type, Predicate<? super T> filter) {
        List<T> r = new ArrayList<>();
        for (class_1297 e : entities) if (e.method_5864() == type && !e.method_31481() && filter.test((T) e)) r.add((T) e);
        return r;
    }

    /**
     * Ticks only the entities, unlike Minecraft, whose ServerWorld tick also advances time,
     * weather and scheduled block ticks.
     */
    public void tick() { tickEntities(); }
}
