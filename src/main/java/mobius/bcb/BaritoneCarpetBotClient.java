package mobius.bcb;

import mobius.bcb.screen.BotInventoryScreen;
import mobius.bcb.screen.BotInventoryScreenHandler;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3929;

/**
 * The mod's client entrypoint: the bot inventory screen and the answers to schematic requests.
 */
@Environment(EnvType.CLIENT)
public class BaritoneCarpetBotClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        BotInventoryScreenHandler.register();
        class_3929.method_17542(BotInventoryScreenHandler.TYPE, BotInventoryScreen::new);
        SchematicPackets.registerClient();
    }
}
