// Stand-in for Minecraft's EntityType (class_1299): size, factory, max health and whether its mobs attack players.
package net.minecraft;

import java.util.function.BiFunction;

public class class_1299<T extends class_1297> {
    public static final class_1299<class_3222> field_6097 = reg("player", 0.6f, 1.8f, null, false);
    public static final class_1299<class_1542> field_6052 = reg("item", 0.25f, 0.25f, class_1542::new, false);
    public static final class_1299<class_1531> field_6131 = reg("armor_stand", 0.5f, 1.975f, class_1531::new, false);
    public static final class_1299<class_1295> field_6083 = reg("area_effect_cloud", 6f, 0.5f, class_1295::new, false);
    public static final class_1299<class_1670> field_6129 = reg("dragon_fireball", 1f, 1f, class_1670::new, false);
    public static final class_1299<class_1588> field_6051 = reg("zombie", 0.6f, 1.95f, class_1588::new, true);
    public static final class_1299<class_1588> field_6071 = reg("husk", 0.6f, 1.95f, class_1588::new, true);
    public static final class_1299<class_1588> field_6137 = reg("skeleton", 0.6f, 1.99f, class_1588::new, true);
    public static final class_1299<class_1588> field_6046 = reg("creeper", 0.6f, 1.7f, class_1588::new, true);
    public static final class_1299<class_1588> field_6079 = reg("spider", 1.4f, 0.9f, class_1588::new, true, 16f);
    public static final class_1299<class_1667> field_6122 = reg("arrow", 0.5f, 0.5f, class_1667::new, false);
    public static final class_1299<class_8956> field_47243 = reg("wind_charge", 0.3125f, 0.3125f, class_8956::new, false);
    public static final class_1299<class_1308> field_6085 = reg("cow", 0.9f, 1.4f, class_1308::new, false, 10f);
    public static final class_1299<class_1308> field_6093 = reg("pig", 0.9f, 0.9f, class_1308::new, false, 10f);
    public static final class_1299<class_1308> field_6115 = reg("sheep", 0.9f, 1.3f, class_1308::new, false, 8f);
    public static final class_1299<class_1308> field_6132 = reg("chicken", 0.4f, 0.7f, class_1308::new, false, 4f);
    public static final class_1299<class_1308> field_6147 = reg("iron_golem", 1.4f, 2.7f, class_1308::new, false, 100f);

    final float width, height;
    /**
     * Hostility and max health are fixed per type in this stub; in Minecraft max health is an
     * attribute of each entity, and what a mob does comes from its AI goals.
     */
    final boolean hostile;
    final float maxHealth;
    private final BiFunction<class_1299<T>, class_1937, T> factory;

    private class_1299(float width, float height, BiFunction<class_1299<T>, class_1937, T> factory, boolean hostile, float maxHealth) {
        this.width = width; this.height = height; this.factory = factory; this.hostile = hostile; this.maxHealth = maxHealth;
    }

    // A new entity of this type in the world, not yet spawned; null for players.
    public T method_5883(class_1937 world) { return factory == null ? null : factory.apply(this, world); }

    private static <T extends class_1297> class_1299<T> reg(String id, float w, float h, BiFunction<class_1299<T>, class_1937, T> f, boolean hostile) {
        return reg(id, w, h, f, hostile, 20f);
    }

    private static <T extends class_1297> class_1299<T> reg(String id, float w, float h, BiFunction<class_1299<T>, class_1937, T> f, boolean hostile, float maxHealth) {
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_60656(id), new class_1299<>(w, h, f, hostile, maxHealth));
    }
}
