package mobius.bcb;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2680;

/**
 * Reads .litematic files.
 */
public final class LitematicReader {
    /** One non-air block, at its position relative to the schematic. */
    public record BlockEntry(class_2338 pos, class_2680 state) {}

    public static class Schematic {
        public final List<BlockEntry> blocks = new ArrayList<>();
    }

    public static Schematic loadBytes(byte[] data, String fileName) throws Exception {
        throw new UnsupportedOperationException("not written yet"); // the schematic issue
    }
}
