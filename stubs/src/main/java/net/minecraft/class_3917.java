// Stand-in for Minecraft's ScreenHandlerType (class_3917): identifies a kind of screen.
package net.minecraft;

public class class_3917<T extends class_1703> {
    public static final class_3917<class_1707> field_17327 =
        class_2378.method_10230(class_7923.field_41187, class_2960.method_60656("generic_9x3"), new class_3917<>());
    public static final class_3917<class_1707> field_18667 =
        class_2378.method_10230(class_7923.field_41187, class_2960.method_60656("generic_9x5"), new class_3917<>());
}
