// Stand-in for Fabric API's ExtendedScreenHandlerType: a screen type whose opening data goes to the client through a codec.
package net.fabricmc.fabric.api.screenhandler.v1;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_3917;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public class ExtendedScreenHandlerType<H extends class_1703, D> extends class_3917<H> {
    private final ExtendedFactory<H, D> factory;
    private final class_9139<? super class_9129, D> codec;

    public ExtendedScreenHandlerType(ExtendedFactory<H, D> factory, class_9139<? super class_9129, D> codec) {
        this.factory = factory;
        this.codec = codec;
    }

    // The client's side: the opening data is encoded, decoded and handed to the factory.
    public H createClient(int syncId, class_1661 inventory, D data) {
        class_9129 out = new class_9129();
        codec.encode(out, data);
        return factory.create(syncId, inventory, codec.decode(new class_9129(out.bytes())));
    }

    @FunctionalInterface
    public interface ExtendedFactory<H extends class_1703, D> {
        H create(int syncId, class_1661 inventory, D data);
    }
}
