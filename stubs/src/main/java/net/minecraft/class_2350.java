// Stand-in for Minecraft's Direction (class_2350): only the members this project calls.
package net.minecraft;

import java.util.Iterator;
import java.util.List;

/**
 * Constants print their field names here; the game's Direction prints lowercase names such as
 * north.
 */
public enum class_2350 {
    field_11033(0, -1, 0), // down
    field_11036(0, 1, 0),  // up
    field_11043(0, 0, -1), // north
    field_11035(0, 0, 1),  // south
    field_11039(-1, 0, 0), // west
    field_11034(1, 0, 0);  // east

    private final class_2382 vector;

    class_2350(int x, int y, int z) { vector = new class_2382(x, y, z); }

    public class_2382 method_62675() { return vector; }

    // yaw 0 faces south, 90 west, 180 north, -90 east
    public static class_2350 method_10150(double yaw) {
        class_2350[] byYaw = {field_11035, field_11039, field_11043, field_11034};
        return byYaw[(int) Math.floor(yaw / 90.0 + 0.5) & 3];
    }

    public class_2350 method_10153() {
        return switch (this) {
            case field_11033 -> field_11036; case field_11036 -> field_11033;
            case field_11043 -> field_11035; case field_11035 -> field_11043;
            case field_11039 -> field_11034; case field_11034 -> field_11039;
        };
    }

    public class_2350 method_10170() { // clockwise seen from above: north -> east
        return switch (this) {
            case field_11043 -> field_11034; case field_11034 -> field_11035;
            case field_11035 -> field_11039; case field_11039 -> field_11043;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    /**
     * Up or down throw with the clockwise message here, not the game's counterclockwise one.
     */
    public class_2350 method_10160() { return method_10170().method_10153(); }

    public enum class_2353 implements Iterable<class_2350> {
        field_11062;

        @Override public Iterator<class_2350> iterator() {
            return List.of(field_11043, field_11034, field_11035, field_11039).iterator();
        }
    }
}
