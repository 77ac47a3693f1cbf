// Stand-in for Minecraft's MinecraftServer: three flat worlds, the player list, commands and the tick.
package net.minecraft.server;

import carpet.patches.EntityPlayerMPFake;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5321;

public class MinecraftServer {
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final class_2170 commandManager = new class_2170();
    private final Path runDir;
    private final List<class_3222> joining = new ArrayList<>();
    private final List<Runnable> nextTick = new ArrayList<>();
    private final Consumer<String> out;
    public final List<String> lines = new ArrayList<>(); // everything printed, for tests

    public MinecraftServer(Path runDir, Consumer<String> out) {
        this.runDir = runDir;
        this.out = out;
        // Each world's blocks are chosen by height alone, by these functions, rather than by the
        // game's terrain generators.
        worlds.put(class_1937.field_25179, new class_3218(this, class_1937.field_25179, y -> y == -64 ? class_2246.field_9987
            : y <= -5 ? class_2246.field_10340 : y <= -2 ? class_2246.field_10566 : y == -1 ? class_2246.field_10219 : class_2246.field_10124));
        worlds.put(class_1937.field_25180, new class_3218(this, class_1937.field_25180, y -> y == -64 ? class_2246.field_9987
            : y < 0 ? class_2246.field_10515 : class_2246.field_10124));
        worlds.put(class_1937.field_25181, new class_3218(this, class_1937.field_25181, y -> y == -64 ? class_2246.field_9987
            : y < 0 ? class_2246.field_10471 : class_2246.field_10124));
        // the end's exit portal: end_portal blocks around its origin
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++)
            method_3847(class_1937.field_25181).method_8501(new class_2338(x, 0, z), class_2246.field_10027.method_9564());
    }

    public class_3324 method_3760() { return playerManager; }
    public Path method_3831() { return runDir; }
    public class_2170 method_3734() { return commandManager; }
    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }
    public class_3218 method_30002() { return worlds.get(class_1937.field_25179); }
    public Iterable<class_3218> method_3738() { return worlds.values(); }

    public class_2168 method_3739() {
        return new class_2168(this, method_30002(), new class_243(0, 0, 0), new class_241(0, 0), null, null);
    }

    public void print(String who, String line) {
        String s = "[" + who + "] " + line;
        lines.add(s);
        out.accept(s);
    }

    // Adds a player to its world and the player list at once (the local player).
    public void join(class_3222 player) {
        player.method_51469().method_8649(player);
        playerManager.method_14571().add(player);
    }

    // Leaving the end: the player comes back at the overworld spawn as a new entity (a fake one stays fake) with the
    // old one's inventory, health and food; it takes the old one's place in the player list.
    public class_3222 leaveEnd(class_3222 old) {
        class_3222 p = old instanceof EntityPlayerMPFake ? new EntityPlayerMPFake(this, method_30002(), old.method_7334())
            : new class_3222(this, method_30002(), old.method_7334());
        for (int i = 0; i < old.method_31548().method_5439(); i++) p.method_31548().method_5447(i, old.method_31548().method_5438(i));
        p.method_31548().method_61496(old.method_31548().method_67532());
        p.method_6033(old.method_6032());
        p.method_7344().method_7580(old.method_7344().method_7586());
        p.method_7344().method_7581(old.method_7344().method_7589());
        p.method_5814(0.5, 0, 0.5);
        old.method_5650(class_1297.class_5529.field_27002);
        playerManager.method_14571().set(playerManager.method_14571().indexOf(old), p);
        method_30002().method_8649(p);
        return p;
    }

    public void joinNextTick(class_3222 player) { joining.add(player); }
    public void runNextTick(Runnable r) { nextTick.add(r); }

    /**
     * Only the end-of-tick event fires, and it fires before the worlds tick; Fabric also has a
     * start-of-tick event and fires the end one after the worlds.
     */
    public void tick() {
        joining.forEach(this::join);
        joining.clear();
        List<Runnable> due = new ArrayList<>(nextTick);
        nextTick.clear();
        due.forEach(Runnable::run);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        for (class_3218 w : worlds.values()) w.tick();
        for (class_3222 p : new ArrayList<>(playerManager.method_14571())) {
            if (!p.method_31481()) continue;
            // The game keeps a dead player until its client asks to respawn; here the player
            // respawns in the same tick, at a fixed point.
            playerManager.method_14571().remove(p);
            // a real player respawns at the world spawn as a new entity; a fake one is gone
            if (!(p instanceof EntityPlayerMPFake)) {
                class_3222 again = new class_3222(this, method_30002(), p.method_7334());
                again.method_5814(0.5, 0, 0.5);
                join(again);
            }
        }
    }
}
