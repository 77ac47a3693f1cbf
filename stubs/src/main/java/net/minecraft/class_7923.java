// Stand-in for Minecraft's Registries (class_7923): the four registries this project reads.
package net.minecraft;

public class class_7923 {
    public static final class_2378<class_2248> field_41175 = new class_2370<>(class_2960.method_60656("block"));
    public static final class_2378<class_1792> field_41178 = new class_2370<>(class_2960.method_60656("item"));
    public static final class_2378<class_1299<?>> field_41177 = new class_2370<>(class_2960.method_60656("entity_type"));
    public static final class_2378<class_3917<?>> field_41187 = new class_2370<>(class_2960.method_60656("menu"));

    static {
        // fill the registries whichever class is touched first
        Object[] bootstrap = {class_2246.field_10124, class_1802.field_8162, class_1299.field_6097, class_3917.field_18667};
    }
}
