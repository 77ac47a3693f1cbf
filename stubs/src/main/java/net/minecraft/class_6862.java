// Stand-in for Minecraft's TagKey (class_6862): a tag is a rule over registry ids.
package net.minecraft;

import java.util.function.Predicate;

public final class class_6862<T> {
    private final class_2960 id;
    private final Predicate<String> paths;

    class_6862(String id, Predicate<String> paths) { this.id = class_2960.method_60656(id); this.paths = paths; }

    boolean contains(class_2960 entry) { return entry != null && paths.test(entry.method_12832()); }

    @Override public String toString() { return "#" + id; }
}
