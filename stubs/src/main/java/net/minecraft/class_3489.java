// Stand-in for Minecraft's ItemTags (class_3489): only the tags this project uses.
package net.minecraft;

import java.util.Set;

public class class_3489 {
    public static final class_6862<class_1792> field_18317 = new class_6862<>("arrows",
        Set.of("arrow", "spectral_arrow", "tipped_arrow")::contains);
    public static final class_6862<class_1792> field_42612 = new class_6862<>("axes", p -> p.endsWith("_axe"));
    public static final class_6862<class_1792> field_63257 = new class_6862<>("spears", p -> p.endsWith("_spear"));
}
