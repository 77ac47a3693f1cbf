package mobius.bcb;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.class_2960;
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
        public static final class_9139<class_9129, RequestPayload> CODEC = class_9139.method_56438(
            (RequestPayload p, class_9129 buf) -> buf.method_10814(p.fileName()),
            (class_9129 buf) -> new RequestPayload(buf.method_19772()));

        @Override public class_8710.class_9154<RequestPayload> method_56479() { return ID; }
    }

    public static void requestFromClient(class_3222 player, String fileName, BiConsumer<String, byte[]> callback) {
    }

    public static void requestFileList(class_3222 player) {
    }

    public static List<String> getCachedFiles(class_3222 player) {
        return List.of();
    }
}
