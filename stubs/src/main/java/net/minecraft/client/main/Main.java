// Stand-in for the game's launcher (the host's part): loads the mod's entrypoints, starts the server with its three
// worlds, joins the local player and reads console lines while ticking 20 times a second.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.suggestion.Suggestion;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_3929;
import net.minecraft.class_437;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7157;
import net.minecraft.server.MinecraftServer;

public class Main {
    private static class_310 client; // null with --vanilla-client
    private static class_1703 shown;

    /**
     * The game's client main opens a window and takes input from it; this one reads commands from
     * standard input and ticks the server itself, 20 times a second, until stop or the end of
     * input.
     */
    public static void main(String[] args) throws Exception {
        boolean vanilla = List.of(args).contains("--vanilla-client");
        MinecraftServer server = start(Path.of("run"), vanilla, System.out::println);
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (Exception ignored) { }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            for (String l; (l = lines.poll()) != null; ) {
                if (l.trim().equals("stop")) { System.out.println("[Server] Stopping the server"); return; }
                line(server, l);
            }
            server.tick();
            showScreen(server, false);
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
    }

    // Starts the game: entrypoints, server, command registration, the local player "Player" at 0.5 0 0.5.
    public static MinecraftServer start(Path gameDir, boolean vanillaClient, Consumer<String> out) throws Exception {
        List<JsonObject> mods = new ArrayList<>();
        for (Enumeration<URL> e = Main.class.getClassLoader().getResources("fabric.mod.json"); e.hasMoreElements(); ) {
            try (Reader r = new InputStreamReader(e.nextElement().openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(r).getAsJsonObject());
            }
        }
        for (JsonObject mod : mods) for (Object o : entrypoints(mod, "main")) ((ModInitializer) o).onInitialize();
        if (!vanillaClient) for (JsonObject mod : mods) for (Object o : entrypoints(mod, "client")) ((ClientModInitializer) o).onInitializeClient();
        MinecraftServer server = new MinecraftServer(gameDir, out);
        CommandRegistrationCallback.EVENT.invoker().register(server.method_3734().method_9235(), new class_7157(), class_2170.class_5364.INTEGRATED);
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), "Player");
        class_3222 player = new class_3222(server, server.method_30002(), profile);
        player.method_5814(0.5, 0, 0.5);
        server.join(player);
        client = null;
        if (!vanillaClient) {
            client = new class_310();
            client.field_1697 = gameDir.toFile();
            client.field_1687 = new class_638(server.method_30002());
            client.field_1724 = new class_746(client.field_1687, profile);
            client.field_1724.method_5814(0.5, 0, 0.5);
        }
        ClientPlayNetworking.connect(player);
        return server;
    }

    private static List<Object> entrypoints(JsonObject mod, String kind) throws Exception {
        List<Object> r = new ArrayList<>();
        JsonObject eps = mod.getAsJsonObject("entrypoints");
        if (eps == null || !eps.has(kind)) return r;
        // Only plain class names with a no-argument constructor load here; Fabric Loader also
        // accepts entries given as objects with an adapter, and Class::member references.
        for (JsonElement c : eps.getAsJsonArray(kind)) r.add(Class.forName(c.getAsString()).getDeclaredConstructor().newInstance());
        return r;
    }

    // One console line: a chat command, a console command, a Tab completion or a screen action.
    public static void line(MinecraftServer server, String l) {
        class_3222 player = server.method_3760().method_14566("Player");
        if (player != null) ClientPlayNetworking.connect(player);
        boolean asPlayer = l.startsWith("/") && player != null;
        class_2168 source = asPlayer ? class_2168.of(player) : server.method_3739();
        if (l.endsWith("\t")) {
            String text = l.substring(asPlayer ? 1 : 0, l.length() - 1);
            var d = server.method_3734().method_9235();
            List<String> s = new ArrayList<>();
            for (Suggestion sg : d.getCompletionSuggestions(d.parse(text, source)).join().getList()) s.add(sg.getText());
            server.print("Suggestions", String.join(", ", s));
        } else if (l.startsWith("gui ")) {
            String[] w = l.trim().split(" +");
            class_1703 h = player == null ? null : player.field_7512;
            if (h == null) { server.print("Server", "No screen is open"); return; }
            if (w[1].equals("close")) player.method_7346();
            else if (w.length < 3 || !w[2].matches("\\d+") || Integer.parseInt(w[2]) >= h.field_7761.size()) {
                server.print("Server", "Usage: gui click <slot> | gui shift <slot> | gui close (slots 0-" + (h.field_7761.size() - 1) + ")");
                return;
            } else h.click(Integer.parseInt(w[2]), w[1].equals("shift"), player);
            showScreen(server, true);
        } else if (!l.isBlank()) {
            server.method_3734().method_44252(source, l);
            showScreen(server, false);
        }
    }

    // Prints a screen newly opened for the local player (and after a gui action): title, slots, the mod's draws.
    static void showScreen(MinecraftServer server, boolean again) {
        class_3222 player = server.method_3760().method_14566("Player");
        class_1703 h = player == null ? null : player.field_7512;
        if (h == shown && !again) return;
        boolean opened = shown != h;
        shown = h;
        if (h == null) { if (opened) server.print("Screen", "closed"); return; }
        server.print("Screen", player.openTitle.getString());
        for (class_1735 s : h.field_7761) {
            class_1799 st = s.method_7677();
            if (!st.method_7960()) server.print("Screen", s.field_7874 + ": " + st.method_7909() + " x" + st.method_7947());
        }
        if (!h.cursor().method_7960()) server.print("Screen", "cursor: " + h.cursor().method_7909() + " x" + h.cursor().method_7947());
        if (opened && client != null && h.type() instanceof ExtendedScreenHandlerType<?, ?> ext) drawModScreen(server, ext, h, player);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void drawModScreen(MinecraftServer server, ExtendedScreenHandlerType ext, class_1703 h, class_3222 player) {
        class_1703 clientHandler = ext.createClient(h.field_7763, client.field_1724.method_31548(), player.openData);
        class_437 screen = class_3929.create(clientHandler, client.field_1724.method_31548(), player.openTitle);
        if (screen == null) return;
        client.field_1755 = screen;
        // A fixed 427 by 240 size, where the game passes the window's scaled width and height.
        screen.method_25423(client, 427, 240);
        class_332 ctx = new class_332();
        // Mouse position and tick delta are fixed at zero here; the game passes the real cursor
        // position and frame progress.
        screen.method_25394(ctx, 0, 0, 0);
        for (String d : ctx.draws) server.print("Draw", d);
    }
}
