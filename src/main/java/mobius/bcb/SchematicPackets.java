/*
 * Lets the server fetch schematic files and their names from a player's client over four custom
 * payloads. The server sends a request, either for the list or for one file. The client answers
 * from its schematics folder, and the server receivers hand the answer on. A file answer goes to
 * the callback that requestFromClient stored under the player's UUID and file name; a list answer
 * replaces that player's entry in FILES, which getCachedFiles reads. registerServer registers the
 * payload types, so it has to run before any request is sent. registerClient registers the
 * client's answering receivers. The answers come back asynchronously, in later ticks.
 */
package mobius.bcb;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Schematic files travel from the player's client to the server.
 */
public final class SchematicPackets {
    /** Server to client: send the named file. */
    public record RequestPayload(String fileName) implements class_8710 {
        public static final class_8710.class_9154<RequestPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("baritone-carpet-bot-mod", "schematic_request"));
        /**
         * The file name is written as a string and read back the same way.
         */
        public static final class_9139<class_9129, RequestPayload> CODEC = class_9139.method_56438(
            (RequestPayload p, class_9129 buf) -> buf.method_10814(p.fileName()),
            (class_9129 buf) -> new RequestPayload(buf.method_19772()));

        @Override public class_8710.class_9154<RequestPayload> method_56479() { return ID; }
    }

    /** Client to server: the requested file's bytes, empty when the client has no such file. */
    public record FilePayload(String fileName, byte[] data) implements class_8710 {
        public static final class_8710.class_9154<FilePayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("baritone-carpet-bot-mod", "schematic_file"));
        /**
         * The reader takes the fields in the order they were written: the name first, then the
         * byte array.
         */
        public static final class_9139<class_9129, FilePayload> CODEC = class_9139.method_56438(
            (FilePayload p, class_9129 buf) -> buf.method_10814(p.fileName()).method_10813(p.data()),
            (class_9129 buf) -> new FilePayload(buf.method_19772(), buf.method_10795()));

        @Override public class_8710.class_9154<FilePayload> method_56479() { return ID; }
    }

    /** Server to client: send the names of your schematic files. */
    public record ListRequestPayload() implements class_8710 {
        public static final class_8710.class_9154<ListRequestPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("baritone-carpet-bot-mod", "schematic_list_request"));
        /**
         * The payload carries no fields, so nothing is written and each read makes a new empty
         * request.
         */
        public static final class_9139<class_9129, ListRequestPayload> CODEC = class_9139.method_56438(
            (ListRequestPayload p, class_9129 buf) -> { }, (class_9129 buf) -> new ListRequestPayload());

        @Override public class_8710.class_9154<ListRequestPayload> method_56479() { return ID; }
    }

    /** Client to server: the .litematic file names in the client's schematics folder. */
    public record ListPayload(List<String> files) implements class_8710 {
        public static final class_8710.class_9154<ListPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("baritone-carpet-bot-mod", "schematic_list"));
        public static final class_9139<class_9129, ListPayload> CODEC = class_9139.method_56438(
            (ListPayload p, class_9129 buf) -> {
                // A count prefix comes first so the reader knows how many names follow. A count of
                // zero or less reads as an empty list.
                buf.method_53002(p.files().size());
                for (String f : p.files()) buf.method_10814(f);
            },
            (class_9129 buf) -> {
                List<String> files = new ArrayList<>();
                for (int n = buf.readInt(); n > 0; n--) files.add(buf.method_19772());
                return new ListPayload(files);
            });

        @Override public class_8710.class_9154<ListPayload> method_56479() { return ID; }
    }

    // Per player: the callbacks waiting for a file by name, and the last file list the client sent
    private static final Map<UUID, Map<String, BiConsumer<String, byte[]>>> PENDING = new HashMap<>();
    private static final Map<UUID, List<String>> FILES = new HashMap<>();

    /** Server side, from the mod initializer: the payload types and the answers' receivers. */
    public static void registerServer() {
        // Both directions are registered here, on the shared initializer side, so that either end
        // can decode the payloads.
        PayloadTypeRegistry.playS2C().register(RequestPayload.ID, RequestPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ListRequestPayload.ID, ListRequestPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(FilePayload.ID, FilePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ListPayload.ID, ListPayload.CODEC);
        // Receivers run on the server thread
        ServerPlayNetworking.registerGlobalReceiver(FilePayload.ID, (p, ctx) -> {
            // A file no one asked for, or a second answer for the same name, finds no callback and
            // is dropped, because remove consumes the entry. An empty byte array still reaches the
            // callback.
            Map<String, BiConsumer<String, byte[]>> waiting = PENDING.get(ctx.player().method_5667());
            BiConsumer<String, byte[]> callback = waiting == null ? null : waiting.remove(p.fileName());
            if (callback != null) callback.accept(p.fileName(), p.data());
        });
        // Each reply replaces the player's previous list outright.
        ServerPlayNetworking.registerGlobalReceiver(ListPayload.ID, (p, ctx) -> FILES.put(ctx.player().method_5667(), p.files()));
    }

    /** Client side, from the client initializer: answers from the game directory's schematics/ folder. */
    public static void registerClient() {
        ClientPlayNetworking.registerGlobalReceiver(RequestPayload.ID, (p, ctx) -> {
            // For example, "../options.txt" normalizes to a path outside the folder, fails the
            // parent check below and is answered with empty bytes.
            Path dir = schematicsDir(), file = dir.resolve(p.fileName()).normalize();
            byte[] data = new byte[0];
            // Only a file directly in the folder, so the server cannot ask for others
            if (dir.equals(file.getParent()) && Files.isRegularFile(file)) {
                // If reading fails, the error is logged and the reply carries empty data.
                try { data = Files.readAllBytes(file); } catch (IOException e) { BaritoneCarpetBotMod.LOGGER.error("Reading " + file, e); }
            }
            // The client answers every request, so the server's callback runs even when the file
            // is missing.
            ClientPlayNetworking.send(new FilePayload(p.fileName(), data));
        });
        ClientPlayNetworking.registerGlobalReceiver(ListRequestPayload.ID, (p, ctx) -> {
            List<String> names = new ArrayList<>();
            if (Files.isDirectory(schematicsDir())) {
                // Only names matching *.litematic are listed. A missing folder gives an empty
                // list.
                try (DirectoryStream<Path> s = Files.newDirectoryStream(schematicsDir(), "*.litematic")) {
                    for (Path f : s) names.add(f.getFileName().toString());
                } catch (IOException e) { BaritoneCarpetBotMod.LOGGER.error("Listing schematics", e); }
            }
            // The names are sorted into natural string order, so the server sees a stable list
            // whatever order the directory returns them in.
            names.sort(String::compareTo);
            ClientPlayNetworking.send(new ListPayload(names));
        });
    }

    private static Path schematicsDir() {
        // The path is made absolute and normalized so that its comparison with a resolved file's
        // parent matches like with like.
        return class_310.method_1551().field_1697.toPath().resolve("schematics").toAbsolutePath().normalize();
    }

    public static void requestFromClient(class_3222 player, String fileName, BiConsumer<String, byte[]> callback) {
        // A second request for the same name by the same player replaces the earlier callback, and
        // only the latest one is answered.
        PENDING.computeIfAbsent(player.method_5667(), k -> new HashMap<>()).put(fileName, callback);
        ServerPlayNetworking.send(player, new RequestPayload(fileName));
    }

    public static void requestFileList(class_3222 player) {
        // The reply arrives in a later tick, so getCachedFiles keeps returning the earlier list
        // until it does.
        ServerPlayNetworking.send(player, new ListRequestPayload());
    }

    public static List<String> getCachedFiles(class_3222 player) {
        // Returns an empty list for a player who has not answered yet.
        return FILES.getOrDefault(player.method_5667(), List.of());
    }
}
