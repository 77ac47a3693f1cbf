package mobius.bcb;

import mobius.bcb.control.TakeControlSession;
import mobius.bcb.screen.BotInventoryScreenHandler;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's main entrypoint: commands, the bot inventory screen type, the schematic payloads and the
 * per-tick bot loop.
 */
public class BaritoneCarpetBotMod implements ModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("baritone-carpet-bot-mod");

    @Override
    public void onInitialize() {
        BotCommand.register();
        BotInventoryScreenHandler.initServer();
        SchematicPackets.registerServer();

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            BotRegistry.tick(server);
            TakeControlSession.tickAll(server);
        });
        // An operator dying while controlling a bot is restored instead (false cancels the death)
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) ->
            !(entity instanceof class_3222 op) || TakeControlSession.onOperatorWouldDie(op));
    }
}
