// Stand-in for Minecraft's ServerPlayerEntity (class_3222); Carpet's mixin makes every server player a ServerPlayerInterface.
package net.minecraft;

import carpet.fakes.ServerPlayerInterface;
import carpet.helpers.EntityPlayerActionPack;
import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 implements ServerPlayerInterface {
    public final class_3225 field_13974 = new class_3225(this);
    private final MinecraftServer server;
    private final EntityPlayerActionPack actionPack = new EntityPlayerActionPack(this);

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
    }

    public MinecraftServer server() { return server; }
    public class_3218 method_51469() { return (class_3218) world; }

    @Override public EntityPlayerActionPack getActionPack() { return actionPack; }

    @Override public void method_7353(class_2561 message, boolean overlay) {
        server.print(method_7334().name(), message.getString());
    }

    // The title and opening data of the screen opened last, for the local client.
    public class_2561 openTitle;
    public Object openData;

    @Override public java.util.OptionalInt method_17355(class_3908 factory) {
        if (field_7512 != null) method_7346();
        openTitle = factory.method_5476();
        openData = factory instanceof ExtendedScreenHandlerFactory<?> ext ? ext.getScreenOpeningData(this) : null;
        return super.method_17355(factory);
    }

    @Override public void method_5773() {
        actionPack.onUpdate();
        field_13974.tick();
        super.method_5773();
    }
}
