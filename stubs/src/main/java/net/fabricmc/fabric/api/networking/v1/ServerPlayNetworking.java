// Stand-in for Fabric API's ServerPlayNetworking: payloads to and from the local client, through an in-JVM loopback.
package net.fabricmc.fabric.api.networking.v1;

import carpet.patches.EntityPlayerMPFake;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ServerPlayNetworking {
    static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    // True only for the local client's player, and only if that client registered a receiver for the id.
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> id) {
        return !(player instanceof EntityPlayerMPFake) && ClientPlayNetworking.hasReceiver(id);
    }

    // Delivered to the client's receiver on the next tick.
    public static void send(class_3222 player, class_8710 payload) {
        if (!canSend(player, payload.method_56479())) return;
        class_8710 copy = PayloadTypeRegistry.roundTrip(PayloadTypeRegistry.playS2C(), payload);
        player.server().runNextTick(() -> ClientPlayNetworking.receive(copy));
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    // A payload from the local client, handled on the server thread.
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(class_3222 player, T payload) {
        PlayPayloadHandler<T> h = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
        if (h != null) h.receive(PayloadTypeRegistry.roundTrip(PayloadTypeRegistry.playC2S(), payload), new Context(player));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_3222 player) { }
}
