// Stand-in for Minecraft's PacketByteBuf (class_2540): a growable byte buffer read from the front.
package net.minecraft;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class class_2540 {
    private byte[] data = new byte[64];
    private int writeAt, readAt;

    public class_2540() { }
    public class_2540(byte[] bytes) { data = bytes.clone(); writeAt = bytes.length; }

    public byte[] bytes() { return Arrays.copyOf(data, writeAt); }

    private void put(byte[] b) {
        if (writeAt + b.length > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writeAt + b.length));
        System.arraycopy(b, 0, data, writeAt, b.length);
        writeAt += b.length;
    }

    private byte[] take(int n) {
        if (readAt + n > writeAt) throw new IndexOutOfBoundsException("read past the end of the packet");
        byte[] b = Arrays.copyOfRange(data, readAt, readAt + n);
        readAt += n;
        return b;
    }

    public class_2540 method_53002(int v) { put(ByteBuffer.allocate(4).putInt(v).array()); return this; }
    public int readInt() { return ByteBuffer.wrap(take(4)).getInt(); }

    /**
     * The length prefix is a 4-byte int here; Minecraft writes a VarInt, so these bytes differ
     * from the game's format.
     */
    public class_2540 method_10813(byte[] b) { method_53002(b.length); put(b); return this; }
    public byte[] method_10795() { return take(readInt()); }

    public class_2540 method_10814(String s) { return method_10813(s.getBytes(StandardCharsets.UTF_8)); }
    public String method_19772() { return new String(method_10795(), StandardCharsets.UTF_8); }
}
