// Stand-in for Minecraft's NbtIo (class_2507): reads a gzip-compressed NBT file whose root is a compound.
package net.minecraft;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class class_2507 {
    /**
     * The tracker is ignored, so no byte budget or nesting depth limit is applied, unlike
     * Minecraft, whose tracker stops reading past either.
     */
    public static class_2487 method_10629(InputStream in, class_2505 tracker) throws IOException {
        DataInputStream d = new DataInputStream(new GZIPInputStream(in));
        if (d.readByte() != 10) throw new IOException("Root tag must be a named compound tag");
        d.readUTF();
        return (class_2487) read(d, 10);
    }

    // One tag's payload by type id: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 7 byte[], 8 string,
    // 9 list, 10 compound, 11 int[], 12 long[].
    private static Object read(DataInputStream d, int type) throws IOException {
        switch (type) {
            case 1: return d.readByte();
            case 2: return d.readShort();
            case 3: return d.readInt();
            case 4: return d.readLong();
            case 5: return d.readFloat();
            case 6: return d.readDouble();
            case 8: return d.readUTF();
            case 9: {
                int of = d.readByte();
                class_2499 list = new class_2499();
                for (int i = length(d); i > 0; i--) list.items.add(read(d, of));
                return list;
            }
            case 10: {
                class_2487 c = new class_2487();
                for (int t; (t = d.readByte()) != 0; ) c.values.put(d.readUTF(), read(d, t));
                return c;
            }
            case 7: { byte[] a = new byte[length(d)]; d.readFully(a); return a; }
            case 11: { int[] a = new int[length(d)]; for (int i = 0; i < a.length; i++) a[i] = d.readInt(); return a; }
            case 12: { long[] a = new long[length(d)]; for (int i = 0; i < a.length; i++) a[i] = d.readLong(); return a; }
            default: throw new IOException("Invalid tag id: " + type);
        }
    }

    private static int length(DataInputStream d) throws IOException {
        int n = d.readInt();
        if (n < 0) throw new IOException("Negative length " + n);
        return n;
    }
}
