package mobius.bcb;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1588;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;

/**
 * The game started once per test JVM, as the launcher starts it; tests use their own bot names.
 */
final class Game {
    static final MinecraftServer SERVER = start();

    private static MinecraftServer start() {
        try {
            return Main.start(Path.of("target", "test-run"), false, line -> { });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static class_3222 player() { return SERVER.method_3760().method_14566("Player"); }

    /** A chat command typed by the local player; returns what was printed meanwhile. */
    static List<String> run(String command) { return exec(class_2168.of(player()), command); }

    /** A server console command. */
    static List<String> console(String command) { return exec(SERVER.method_3739(), command); }

    private static List<String> exec(class_2168 source, String command) {
        int from = SERVER.lines.size();
        SERVER.method_3734().method_44252(source, command);
        return List.copyOf(SERVER.lines.subList(from, SERVER.lines.size()));
    }

    static void tick(int n) { for (int i = 0; i < n; i++) SERVER.tick(); }

    /** Spawns a bot as the player and lets it join. */
    static BotController spawn(String name) {
        run("/bot " + name + " spawn");
        tick(1);
        return BotRegistry.get(name);
    }

    /** Spawns a bot from the console (no owner) at x y z and lets it join. */
    static BotController spawnAt(String name, double x, double y, double z) {
        exec(new class_2168(SERVER, SERVER.method_30002(), new class_243(x, y, z), new class_241(0, 0), null, null), "bot " + name + " spawn");
        tick(1);
        return BotRegistry.get(name);
    }

    /** Ticks until the bot is idle again, at most max ticks; returns the ticks it took. */
    static int untilIdle(BotController bot, int max) {
        for (int i = 1; i <= max; i++) {
            tick(1);
            if (bot.getState() == BotController.State.IDLE) return i;
        }
        return max;
    }

    /** A console command, then ticks until the bot is idle (at most max); returns what was printed meanwhile. */
    static List<String> consoleUntilIdle(BotController bot, String command, int max) {
        int from = SERVER.lines.size();
        console(command);
        untilIdle(bot, max);
        return List.copyOf(SERVER.lines.subList(from, SERVER.lines.size()));
    }

    /** Whether a hostile mob is alive within 30 blocks of x, 0, 0 in the overworld. */
    static boolean hostilesNear(double x) {
        return !SERVER.method_30002().method_8390(class_1588.class, new class_238(x - 30, -5, -30, x + 30, 5, 30), class_1297::method_5805).isEmpty();
    }

    static class_2680 block(int x, int y, int z) { return SERVER.method_30002().method_8320(new class_2338(x, y, z)); }

    /** The suggestions Tab would offer for the typed text. */
    static List<String> suggest(String text) {
        var d = SERVER.method_3734().method_9235();
        return d.getCompletionSuggestions(d.parse(text, class_2168.of(player()))).join().getList().stream()
            .map(s -> s.getText()).toList();
    }
}
