// Stand-in for Minecraft's World (class_1937): flat terrain generated from y, a map of changed blocks,
// block entities and the entity list.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;
import java.util.function.Predicate;

public abstract class class_1937 {
    public static final class_5321<class_1937> field_25179 = key("overworld");
    public static final class_5321<class_1937> field_25180 = key("the_nether");
    public static final class_5321<class_1937> field_25181 = key("the_end");

    private final class_5321<class_1937> key;
    private final IntFunction<class_2248> terrain; // the generated block at a height
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    final List<class_1297> entities = new ArrayList<>();

    protected class_1937(class_5321<class_1937> key, IntFunction<class_2248> terrain) { this.key = key; this.terrain = terrain; }

    private static class_5321<class_1937> key(String id) {
        return class_5321.method_29179(class_2960.method_60656("dimension"), class_2960.method_60656(id));
    }

    public class_5321<class_1937> method_27983() { return key; }
    /**
     * Every dimension here spans y -64 to 319; the game's nether and end start at y 0 and are 256
     * blocks high.
     */
    public int method_31607() { return -64; }
    public int method_31605() { return 384; }

    // ── blocks ──
    public class_2680 method_8320(class_2338 pos) {
        class_2680 s = blocks.get(pos);
        if (s != null) return s;
        int y = pos.method_10264();
        return (y < -64 || y >= 320 ? class_2246.field_10124 : terrain.apply(y)).method_9564();
    }

    public class_3610 method_8316(class_2338 pos) { return method_8320(pos).method_26227(); }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        blocks.put(pos, state);
        blockEntities.remove(pos);
        class_2248 b = state.method_26204();
        // Only chests and barrels get a block entity here; the game makes one for every block that
        // has one, such as a furnace or a sign.
        if (b == class_2246.field_10034 || b == class_2246.field_16328) blockEntities.put(pos, new class_2595(pos));
        return true;
    }

    public class_2586 method_8321(class_2338 pos) { return blockEntities.get(pos); }

    boolean isSolid(int x, int y, int z) { return method_8320(new class_2338(x, y, z)).method_26204().solid; }

    boolean collides(class_238 b) {
        for (int x = (int) Math.floor(b.field_1323); x < b.field_1320; x++)
            for (int y = (int) Math.floor(b.field_1322); y < b.field_1325; y++)
                for (int z = (int) Math.floor(b.field_1321); z < b.field_1324; z++)
                    if (isSolid(x, y, z)) return true;
        return false;
    }

    // Walks the blocks along the ray in order; the first solid one is hit on the face the ray enters.
    public class_3965 method_17742(class_3959 c) { return raycast(c.start, c.end, false); }

    // With fluids, water and lava sources stop the ray too (an empty bucket's view).
    class_3965 raycast(class_243 s, class_243 end, boolean fluids) {
        class_243 d = end.method_1020(s);
        int x = (int) Math.floor(s.field_1352), y = (int) Math.floor(s.field_1351), z = (int) Math.floor(s.field_1350);
        double[] delta = {d.field_1352, d.field_1351, d.field_1350}, from = {s.field_1352, s.field_1351, s.field_1350};
        int[] cell = {x, y, z}, step = new int[3];
        double[] tMax = new double[3], tDelta = new double[3];
        for (int a = 0; a < 3; a++) {
            step[a] = delta[a] > 0 ? 1 : -1;
            tDelta[a] = delta[a] == 0 ? Double.MAX_VALUE : 1 / Math.abs(delta[a]);
            double edge = delta[a] > 0 ? cell[a] + 1 - from[a] : from[a] - cell[a];
            tMax[a] = delta[a] == 0 ? Double.MAX_VALUE : edge * tDelta[a];
        }
        class_2350[][] faces = {{class_2350.field_11034, class_2350.field_11039}, {class_2350.field_11036, class_2350.field_11033},
            {class_2350.field_11035, class_2350.field_11043}}; // face hit when moving -, +
        class_2350 side = class_2350.field_11036;
        double t = 0;
        while (t <= 1) {
            // Each solid block stops the ray as a full cube; the game tests the block's own
            // outline, so a ray can pass over a slab or a stair's lower half.
            if (isSolid(cell[0], cell[1], cell[2])
                    || fluids && method_8320(new class_2338(cell[0], cell[1], cell[2])).method_26204().fluid != null) {
                return new class_3965(s.method_1019(d.method_1021(t)), side, new class_2338(cell[0], cell[1], cell[2]), false);
            }
            int a = tMax[0] < tMax[1] ? (tMax[0] < tMax[2] ? 0 : 2) : (tMax[1] < tMax[2] ? 1 : 2);
            t = tMax[a];
            tMax[a] += tDelta[a];
            cell[a] += step[a];
            side = faces[a][step[a] > 0 ? 1 : 0];
        }
        return class_3965.method_17778(end, side, class_2338.method_49638(end));
    }

    // ── entities ──
    public boolean method_8649(class_1297 e) {
        e.world = this;
        entities.add(e);
        return true;
    }

    public class_1297 method_8469(int id) {
        for (class_1297 e : entities) if (e.method_5628() == id) return e;
        return null;
    }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> filter) {
        List<class_1297> r = new ArrayList<>();
        for (class_1297 e : entities) {
            if (e != except && !e.method_31481() && e.method_5829().method_994(box) && filter.test(e)) r.add(e);
        }
        return r;
    }

    public <T> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> filter) {
        List<T> r = new ArrayList<>();
        for (class_1297 e : method_8333(null, box, type::isInstance)) if (filter.test(type.cast(e))) r.add(type.cast(e));
        return r;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_1297> List<T> method_18023(class_1299<T> type, class_238 box, Predicate<? super T> filter) {
        List<T> r = new ArrayList<>();
        for (class_1297 e : method_8333(null, box, e -> e.method_5864() == type)) if (filter.test((T) e)) r.add((T) e);
        return r;
    }

    // Drops a stack as an item entity that can be picked up after a short delay.
    public class_1542 dropStack(class_243 pos, class_1799 stack) {
        class_1542 item = new class_1542(class_1299.field_6052, this);
        item.method_6979(stack.method_7972());
        item.method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
        method_8649(item);
        return item;
    }

    void tickEntities() {
        for (class_1297 e : new ArrayList<>(entities)) if (!e.method_31481() && e.world == this) e.method_5773();
        entities.removeIf(class_1297::method_31481);
    }
}
