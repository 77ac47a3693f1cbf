// Stand-in for Fabric API's ClientPlayNetworking: the local client's side of the loopback.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static class_3222 serverPlayer; // the server's entity of the local player

    public static void connect(class_3222 player) { serverPlayer = player; }

    public static boolean hasReceiver(class_8710.class_9154<?> id) { return RECEIVERS.containsKey(id); }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    // Sent to the server, handled there on the next tick.
    public static void send(class_8710 payload) {
        // Without an earlier connect call this throws NullPointerException.
        class_3222 p = serverPlayer;
        p.server().runNextTick(() -> ServerPlayNetworking.receive(p, payload));
    }

    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(T payload) {
        PlayPayloadHandler<T> h = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
        if (h != null) h.receive(payload, new Context());
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * Empty here; Fabric's Context gives the client, player and a response sender.
     */
    public record Context() { }
}
