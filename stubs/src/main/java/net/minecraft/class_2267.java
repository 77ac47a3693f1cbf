// Stand-in for Minecraft's PosArgument (class_2267): three coordinates, each absolute or ~relative to the source.
package net.minecraft;

public record class_2267(double[] values, boolean[] relative) {
    public class_2338 method_9704(class_2168 source) {
        class_243 p = source.method_9222();
        double[] base = {p.field_1352, p.field_1351, p.field_1350};
        int[] r = new int[3];
        for (int i = 0; i < 3; i++) r[i] = (int) Math.floor(relative[i] ? base[i] + values[i] : values[i]);
        return new class_2338(r[0], r[1], r[2]);
    }
}
