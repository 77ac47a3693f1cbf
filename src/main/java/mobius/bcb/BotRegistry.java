package mobius.bcb;

import carpet.patches.EntityPlayerMPFake;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import mobius.bcb.control.TakeControlSession;

import net.minecraft.class_1934;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * All bots by name. A spawned bot is pending until Carpet's fake player has joined (the next
 * tick): has() is true then but get() is null, which commands report as "still spawning".
 */
public final class BotRegistry {
    private static final Map<String, BotController> BOTS = new LinkedHashMap<>();
    private static final Map<String, BotSettings> PENDING = new LinkedHashMap<>();
    private static final Map<String, BotSettings> SETTINGS = new HashMap<>();
    private static final Set<String> KILLED_SPAWNING = new HashSet<>(); // their fake player has yet to join

    public static Map<String, BotController> getAll() { return BOTS; }

    public static boolean has(String name) { return BOTS.containsKey(name) || PENDING.containsKey(name); }

    public static BotController get(String name) { return BOTS.get(name); }

    /** The player who spawned the bot, null for one spawned from the console. */
    public static UUID owner(String name) { return SETTINGS.containsKey(name) ? SETTINGS.get(name).ownerUuid : null; }

    public static void spawn(String name, class_3218 world, class_243 pos, float yaw, float pitch, UUID ownerUuid) {
        BotSettings settings = SETTINGS.computeIfAbsent(name, n -> new BotSettings());
        settings.ownerUuid = ownerUuid;
        PENDING.put(name, settings);
        if (!EntityPlayerMPFake.createFake(name, world.method_8503(), pos, yaw, pitch, world.method_27983(),
                class_1934.field_9215, false)) {
            PENDING.remove(name); // a player of that name is online
        }
    }

    /** Removes the bot and its fake player; a control session on it is left alone. */
    public static void kill(String name) {
        if (PENDING.remove(name) != null) KILLED_SPAWNING.add(name);
        BotController bot = BOTS.remove(name);
        if (bot != null) bot.getPlayer().kill(net.minecraft.class_2561.method_43470("Killed"));
    }

    /** Runs every server tick, before the control sessions. */
    public static void tick(MinecraftServer server) {
        // A bot killed while spawning: its fake player leaves as soon as it has joined
        KILLED_SPAWNING.removeIf(n -> {
            if (!(server.method_3760().method_14566(n) instanceof EntityPlayerMPFake fake)) return false;
            fake.kill(net.minecraft.class_2561.method_43470("Killed"));
            return true;
        });
        // Bots whose fake player has joined get their controller
        PENDING.entrySet().removeIf(e -> {
            class_3222 p = server.method_3760().method_14566(e.getKey());
            if (!(p instanceof EntityPlayerMPFake fake) || fake.method_31481()) return false;
            BOTS.put(e.getKey(), new BotController(fake, e.getValue()));
            return true;
        });
        for (Iterator<Map.Entry<String, BotController>> it = BOTS.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, BotController> e = it.next();
            BotController bot = e.getValue();
            class_3222 now = server.method_3760().method_14566(e.getKey());
            if (now instanceof EntityPlayerMPFake fake && fake != bot.getPlayer() && !fake.method_31481()) {
                bot.updatePlayer(fake); // the game replaced the entity (e.g. leaving the end)
            } else if (!bot.isAlive()) {
                it.remove();
                if (!bot.isControlled) TakeControlSession.onBotRemoved(e.getKey(), server);
                continue;
            }
            bot.tick(server);
        }
    }
}
