// Stand-in for Minecraft's ClientWorld (class_638): in singleplayer it shows what the server world holds.
package net.minecraft;

public class class_638 extends class_1937 {
    private final class_1937 server;

    public class_638(class_1937 server) {
        super(server.method_27983(), y -> class_2246.field_10124);
        this.server = server;
    }

    @Override public class_2680 method_8320(class_2338 pos) { return server.method_8320(pos); }
    @Override public class_1297 method_8469(int id) { return server.method_8469(id); }
}
