/*
 * Turns the bytes of a .litematic file into a flat list of non-air blocks. loadBytes reads the
 * compressed NBT root and walks each named region in turn: it finds the region's min corner, turns
 * the palette into block states, unpacks the packed palette indices and records each non-air block
 * at its world-relative position. After every region is read, all positions are shifted so that
 * the smallest region corner becomes 0,0,0. vec reads the Position and Size triples, and any
 * missing part ends the load with an IOException naming the region.
 */
package mobius.bcb;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2512;
import net.minecraft.class_2680;
import net.minecraft.class_7923;

/**
 * Reads .litematic files: gzip NBT with named "Regions", each with a Position, a Size (negative
 * along an axis when the region extends the other way), a BlockStatePalette and the palette
 * indices packed in BlockStates.
 */
public final class LitematicReader {
    /** One non-air block, at its position relative to the schematic. */
    public record BlockEntry(class_2338 pos, class_2680 state) {}

    /**
     * Blocks are listed region by region, in the order the regions' keys are iterated, and within
     * a region in packed index order.
     */
    public static class Schematic {
        public final List<BlockEntry> blocks = new ArrayList<>();
    }

    /**
     * An empty Regions compound leaves the min values at Integer.MAX_VALUE, but the shift loop
     * then has nothing to move, so the result is an empty schematic.
     */
    public static Schematic loadBytes(byte[] data, String fileName) throws Exception {
        class_2487 root = class_2507.method_10629(new ByteArrayInputStream(data), class_2505.method_53898());
        class_2487 regions = root.method_10562("Regions").orElseThrow(() -> new IOException("no Regions in " + fileName));
        List<BlockEntry> found = new ArrayList<>();
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        for (String name : regions.method_10541()) {
            class_2487 region = regions.method_10562(name).orElseThrow(() -> new IOException("region '" + name + "' is no compound"));
            class_2338 pos = vec(region, "Position", name), size = vec(region, "Size", name);
            int sx = Math.abs(size.method_10263()), sy = Math.abs(size.method_10264()), sz = Math.abs(size.method_10260());
            // The region's min corner: a size of -3 from x=5 covers 3..5
            int ox = pos.method_10263() + Math.min(0, size.method_10263() + 1);
            int oy = pos.method_10264() + Math.min(0, size.method_10264() + 1);
            int oz = pos.method_10260() + Math.min(0, size.method_10260() + 1);
            // The minimum is taken over region corners, not over the blocks found, so an all-air
            // margin of a region still moves the origin.
            minX = Math.min(minX, ox); minY = Math.min(minY, oy); minZ = Math.min(minZ, oz);

            class_2499 palette = region.method_10554("BlockStatePalette").orElseThrow(() -> new IOException("region '" + name + "' has no BlockStatePalette"));
            // Palette index i decodes to states[i]; a palette entry that is not a compound fails
            // the whole load.
            class_2680[] states = new class_2680[palette.size()];
            for (int i = 0; i < states.length; i++) {
                int at = i;
                states[i] = class_2512.method_10681(class_7923.field_41175, palette.method_10602(i)
                    .orElseThrow(() -> new IOException("palette entry " + at + " of region '" + name + "' is no compound")));
            }
            long[] packed = region.method_10565("BlockStates").orElseThrow(() -> new IOException("region '" + name + "' has no BlockStates"));
            // bits per entry: enough for the largest palette index, at least 2; e.g. 5 entries take 3
            int bits = Math.max(2, 32 - Integer.numberOfLeadingZeros(Math.max(0, states.length - 1)));
            // The volume is a long so that large regions cannot overflow int multiplication.
            long volume = (long) sx * sy * sz;
            // Ceiling division of the bits needed, checked before any read so that no word index
            // can run past the array. For example, a 4x4x4 region at 3 bits needs 192 bits, which
            // is 3 longs.
            if ((volume * bits + 63) / 64 > packed.length) {
                throw new IOException("region '" + name + "' has " + packed.length + " longs of BlockStates, needs " + (volume * bits + 63) / 64);
            }
            // For example, 3 bits give the mask 0b111.
            long mask = (1L << bits) - 1;
            for (long i = 0; i < volume; i++) {
                long bit = i * bits;
                // For example, at 3 bits, entry 21 starts at bit 63: word 0, shift 63. Since 63+3
                // > 64, its upper 2 bits come from packed[1] shifted left by 1.
                int word = (int) (bit >>> 6), shift = (int) (bit & 63);
                long v = packed[word] >>> shift;
                if (shift + bits > 64) v |= packed[word + 1] << (64 - shift); // an entry spanning two longs
                int id = (int) (v & mask);
                // A corrupt index is reported by name instead of failing later as an array bounds
                // error.
                if (id >= states.length) throw new IOException("palette index " + id + " out of range in region '" + name + "'");
                if (states[id].method_26215()) continue;
                // index = (y * sizeZ + z) * sizeX + x
                int x = (int) (i % sx), z = (int) (i / sx % sz), y = (int) (i / ((long) sx * sz));
                // For example, with sx=2 and sz=3, i=7 gives x=1, z=(7/2)%3=0 and y=7/6=1, and
                // (1*3+0)*2+1 is 7.
                found.add(new BlockEntry(new class_2338(ox + x, oy + y, oz + z), states[id]));
            }
        }
        // Positions count from the min corner of all regions
        Schematic schematic = new Schematic();
        for (BlockEntry e : found) schematic.blocks.add(new BlockEntry(e.pos().method_10069(-minX, -minY, -minZ), e.state()));
        return schematic;
    }

    /**
     * Reads integer x, y and z from the named compound, sharing one exception for whichever axis
     * is missing.
     */
    private static class_2338 vec(class_2487 region, String key, String name) throws IOException {
        class_2487 v = region.method_10562(key).orElseThrow(() -> new IOException("region '" + name + "' has no " + key));
        IOException missing = new IOException(key + " of region '" + name + "' lacks x, y or z");
        return new class_2338(v.method_10550("x").orElseThrow(() -> missing), v.method_10550("y").orElseThrow(() -> missing),
            v.method_10550("z").orElseThrow(() -> missing));
    }
}
