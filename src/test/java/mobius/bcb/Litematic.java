/*
 * Builds gzip-compressed NBT files in memory for tests. region() turns palette strings and
 * per-block palette indices into a region map with a compound palette and a bit-packed long array.
 * file() then writes any root map through mutual recursion between tag, which writes type, name
 * and payload, and payload, which writes values and descends into lists and maps. The tag type is
 * picked from the Java class of each value, and any unrecognised value is written as a compound.
 * The gzip stream is closed before its bytes are read.
 */
package mobius.bcb;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/** Writes .litematic files for the tests: gzip NBT of maps (compounds), lists, ints, strings and long arrays. */
final class Litematic {
    /** A region; palette entries like "oak_stairs[facing=east]", one palette index a block, x fastest, then z, then y. */
    static Map<String, Object> region(int[] pos, int[] size, String[] palette, int[] indices) {
        List<Object> pal = new ArrayList<>();
        for (String p : palette) {
            Map<String, Object> e = new LinkedHashMap<>(), props = new LinkedHashMap<>();
            // Splitting on brackets, commas and equals signs turns "oak_stairs[facing=east]" into
            // ["oak_stairs", "facing", "east"]. The name comes first, followed by key/value pairs,
            // which the loop reads two at a time from index 1.
            String[] parts = p.split("[\\[\\],=]");
            for (int i = 1; i + 1 < parts.length; i += 2) props.put(parts[i], parts[i + 1]);
            e.put("Name", "minecraft:" + parts[0]);
            if (!props.isEmpty()) e.put("Properties", props);
            pal.add(e);
        }
        // Uses at least 2 bits per block, then grows until 2^bits covers the palette. Five entries
        // give 2 then 3 bits, since 1 << 2 = 4 < 5.
        int bits = 2;
        while (1 << bits < palette.length) bits++;
        // Ceiling division into 64-bit words. For example, 10 indices at 3 bits is 30 bits, which
        // is one long.
        long[] packed = new long[(indices.length * bits + 63) / 64];
        for (int i = 0; i < indices.length; i++)
            for (int b = 0; b < bits; b++)
                if ((indices[i] >> b & 1) != 0) packed[(i * bits + b) / 64] |= 1L << ((i * bits + b) % 64);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("Position", Map.of("x", pos[0], "y", pos[1], "z", pos[2]));
        r.put("Size", Map.of("x", size[0], "y", size[1], "z", size[2]));
        r.put("BlockStatePalette", pal);
        r.put("BlockStates", packed);
        return r;
    }

    /** Indices from digits: "0123" is 0, 1, 2, 3. */
    static int[] digits(String s) { return s.chars().map(c -> c - '0').toArray(); }

    static byte[] file(Map<String, Object> root) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream in try-with-resources finishes the gzip trailer, so toByteArray sees
        // a complete file.
        try (DataOutputStream d = new DataOutputStream(new GZIPOutputStream(bytes))) { tag(d, "", root); }
        return bytes.toByteArray();
    }

    /**
     * Wraps the given region maps under a "Regions" key in the root compound.
     */
    static byte[] regions(Map<String, Object> regions) throws IOException { return file(Map.of("Regions", regions)); }

    private static int type(Object v) {
        // The codes are NBT's int (3), string (8), list (9), long array (12) and compound (10).
        // Any other value, meant to be a Map, becomes a compound.
        return v instanceof Integer ? 3 : v instanceof String ? 8 : v instanceof List ? 9 : v instanceof long[] ? 12 : 10;
    }

    private static void tag(DataOutputStream d, String name, Object v) throws IOException {
        d.writeByte(type(v));
        // writeUTF writes a two-byte length followed by the bytes, which is the form NBT uses for
        // names.
        d.writeUTF(name);
        payload(d, v);
    }

    @SuppressWarnings("unchecked")
    private static void payload(DataOutputStream d, Object v) throws IOException {
        if (v instanceof Integer i) d.writeInt(i);
        else if (v instanceof String s) d.writeUTF(s);
        else if (v instanceof long[] a) { d.writeInt(a.length); for (long l : a) d.writeLong(l); }
        else if (v instanceof List<?> l) {
            // The list's element type is taken from its first element. An empty list is written
            // with type 0.
            d.writeByte(l.isEmpty() ? 0 : type(l.get(0)));
            d.writeInt(l.size());
            for (Object o : l) payload(d, o);
        } else {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) tag(d, e.getKey(), e.getValue());
            // A zero byte (the end tag) closes each compound after its named children.
            d.writeByte(0);
        }
    }
}
