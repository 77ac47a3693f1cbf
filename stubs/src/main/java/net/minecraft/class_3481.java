// Stand-in for Minecraft's BlockTags (class_3481): only the tags this project uses.
package net.minecraft;

import java.util.Set;

public class class_3481 {
    // fall_damage_resetting: blocks that stop a fall
    public static final class_6862<class_2248> field_36327 = new class_6862<>("fall_damage_resetting",
        Set.of("cobweb", "ladder", "vine", "scaffolding", "sweet_berry_bush", "powder_snow")::contains);
    public static final class_6862<class_2248> field_16443 = new class_6862<>("beds", p -> p.endsWith("_bed"));
}
