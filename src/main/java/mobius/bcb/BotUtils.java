package mobius.bcb;

import carpet.patches.EntityPlayerMPFake;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9304;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Helpers shared by the bot's processes.
 */
public final class BotUtils {

    /** Sends a status message to the bot's owner, or to every player when it has none. */
    public static void broadcast(EntityPlayerMPFake bot, String message) {
        BotController ctrl = BotRegistry.get(bot.method_7334().name());
        UUID owner = ctrl != null ? ctrl.getSettings().ownerUuid : null;
        for (class_3222 p : getServer(bot).method_3760().method_14571()) {
            if (owner == null || p.method_5667().equals(owner)) p.method_7353(class_2561.method_43470(message), false);
        }
    }

    public static MinecraftServer getServer(EntityPlayerMPFake bot) {
        return bot.method_51469().method_8503();
    }

    /**
     * Eats when the food level is at or below the threshold and there is food: true while eating,
     * so the caller skips the rest of its tick.
     */
    public static boolean tryEatIfHungry(EntityPlayerMPFake bot, int threshold) {
        if (bot.method_6115() && bot.method_6030().method_58694(class_9334.field_50075) != null) return true;
        if (bot.method_7344().method_7586() > threshold) return false;
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < 36; i++) {
            if (inv.method_5438(i).method_58694(class_9334.field_50075) == null) continue;
            moveToHand(inv, i);
            bot.field_13974.method_14256(bot, bot.method_51469(), bot.method_6047(), class_1268.field_5808);
            return bot.method_6115();
        }
        return false;
    }

    /** Holds the item with the highest attack damage; with nothing better than a fist the hand stays. */
    public static void selectBestWeapon(EntityPlayerMPFake bot) {
        class_1661 inv = bot.method_31548();
        int best = -1;
        double dmg = 1;
        for (int i = 0; i < 36; i++) {
            double d = getAttackDamage(inv.method_5438(i));
            if (d > dmg) { dmg = d; best = i; }
        }
        if (best >= 0) moveToHand(inv, best);
    }

    /** Selects a hotbar slot, or swaps a main-inventory stack into the selected one. */
    private static void moveToHand(class_1661 inv, int slot) {
        if (slot < 9) { inv.method_61496(slot); return; }
        int sel = inv.method_67532();
        class_1799 stack = inv.method_5438(slot);
        inv.method_5447(slot, inv.method_5438(sel));
        inv.method_5447(sel, stack);
    }

    /**
     * Selects the fastest tool for the block. One found only in the main inventory is swapped into
     * the selected hotbar slot; with nothing faster than the hand the selection stays.
     */
    public static void selectBestMiningTool(EntityPlayerMPFake bot, class_2680 state) {
        class_1661 inv = bot.method_31548();
        int best = bestToolSlot(inv, state);
        if (best < 0) return;
        if (best >= 9) {
            int sel = inv.method_67532();
            class_1799 tool = inv.method_5438(best);
            inv.method_5447(best, inv.method_5438(sel));
            inv.method_5447(sel, tool);
        } else {
            inv.method_61496(best);
        }
    }

    /** The speed of the fastest tool in slots 0-35 for the block; 1 for the hand. */
    public static float bestMiningSpeed(EntityPlayerMPFake bot, class_2680 state) {
        int best = bestToolSlot(bot.method_31548(), state);
        return best < 0 ? 1f : bot.method_31548().method_5438(best).method_7924(state);
    }

    private static int bestToolSlot(class_1661 inv, class_2680 state) {
        int best = -1;
        float speed = 1f;
        for (int i = 0; i < 36; i++) {
            float s = inv.method_5438(i).method_7924(state);
            if (s > speed) { speed = s; best = i; }
        }
        return best;
    }

    /**
     * Enchantment worth of an armor piece, below one tier step (100): protection 4 a level, the
     * other protections 2, feather falling 3 on boots, any other enchantment 1 a level.
     */
    public static double armorEnchantScore(class_1799 stack, class_1304 slot) {
        double score = 0;
        for (Object2IntMap.Entry<String> e : enchantments(stack).object2IntEntrySet()) {
            int lvl = e.getIntValue();
            score += switch (e.getKey()) {
                case "protection" -> 4 * lvl;
                case "blast_protection", "fire_protection", "projectile_protection" -> 2 * lvl;
                case "feather_falling" -> slot == class_1304.field_6166 ? 3 * lvl : lvl;
                default -> lvl;
            };
        }
        return Math.min(99, score);
    }

    /** Power counts most (3 a level), then flame and infinity (2), any other enchantment 1 a level. */
    public static double bowEnchantScore(class_1799 stack) {
        double score = 0;
        for (Object2IntMap.Entry<String> e : enchantments(stack).object2IntEntrySet()) {
            int lvl = e.getIntValue();
            score += switch (e.getKey()) {
                case "power" -> 3 * lvl;
                case "flame", "infinity" -> 2 * lvl;
                default -> lvl;
            };
        }
        return score;
    }

    /**
     * Damage of one full-strength hit with the item, from its kind and material as the game gives
     * it (a diamond sword 7, an iron axe 9, the hand 1), plus sharpness (0.5 a level + 0.5).
     */
    public static double getAttackDamage(class_1799 stack) {
        if (stack.method_7960()) return 1;
        String id = class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
        String[] materials = {"wooden_", "golden_", "stone_", "iron_", "diamond_", "netherite_"};
        int tier = -1;
        for (int i = 0; i < materials.length; i++) if (id.startsWith(materials[i])) tier = i;
        int t = Math.max(0, tier - 1); // wood and gold hit alike
        double base = id.equals("mace") ? 6 : id.equals("trident") ? 9
            : tier < 0 ? 1
            : id.endsWith("_sword") ? 4 + t
            : id.endsWith("_axe") ? (t == 0 ? 7 : t == 4 ? 10 : 9)
            : id.endsWith("_pickaxe") ? 2 + t
            : id.endsWith("_shovel") ? 2.5 + t
            : id.endsWith("_spear") ? 2 + t
            : 1;
        int sharpness = enchantments(stack).getInt("sharpness");
        return base + (sharpness > 0 ? 0.5 * sharpness + 0.5 : 0);
    }

    /** The stack's enchantment levels by enchantment id path. */
    private static Object2IntOpenHashMap<String> enchantments(class_1799 stack) {
        Object2IntOpenHashMap<String> levels = new Object2IntOpenHashMap<>();
        class_9304 enc = stack.method_58694(class_9334.field_49633);
        if (enc == null) return levels;
        for (Object2IntMap.Entry<class_6880<class_1887>> e : enc.method_57539()) {
            levels.put(e.getKey().method_40230().map(k -> k.method_29177().method_12832()).orElse(""), e.getIntValue());
        }
        return levels;
    }

    /** The containers (blocks with an inventory) in the cube of the given radius around the center. */
    public static List<class_2338> containersAround(class_3218 world, class_2338 center, int r) {
        List<class_2338> found = new ArrayList<>();
        for (int x = -r; x <= r; x++)
            for (int y = -r; y <= r; y++)
                for (int z = -r; z <= r; z++) {
                    class_2338 p = center.method_10069(x, y, z);
                    if (world.method_8321(p) instanceof class_1263) found.add(p);
                }
        return found;
    }

    /** Throws every stack, armor and offhand included, on the ground. */
    public static void dropAll(EntityPlayerMPFake bot) {
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < 41; i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_7960()) continue;
            inv.method_5447(i, class_1799.field_8037);
            bot.method_7328(stack, false);
        }
    }

    /**
     * Moves the bot's stacks into the container, onto equal stacks first, then into empty slots.
     * Tools, weapons and armor (items with durability) stay with the bot; what does not fit stays.
     */
    public static void depositToChest(EntityPlayerMPFake bot, class_1263 container) {
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < 36; i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_7960() || stack.method_7963()) continue;
            for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
                for (int c = 0; c < container.method_5439() && !stack.method_7960(); c++) {
                    class_1799 in = container.method_5438(c);
                    if (pass == 0 && !in.method_7960() && in.method_7909() == stack.method_7909()) {
                        int move = Math.min(stack.method_7947(), in.method_7914() - in.method_7947());
                        in.method_7939(in.method_7947() + move);
                        stack.method_7934(move);
                    } else if (pass == 1 && in.method_7960()) {
                        container.method_5447(c, stack.method_7972());
                        stack.method_7939(0);
                    }
                }
            }
            if (stack.method_7960()) inv.method_5447(i, class_1799.field_8037);
        }
        container.method_5431();
    }

    /**
     * Finds the target block in the cube of the given radius (in blocks) around where the bot
     * stood when the scan began, one horizontal layer per tick, from the bot's height outward
     * (0, +1, -1, +2, -2, ...), stopping at maxResults.
     */
    public static class IncrementalScanner {
        private final class_3218 world;
        private final class_2248 target;
        private final int maxResults, radius;
        private final class_2338 center;
        private final List<class_2338> results = new ArrayList<>();
        private int layer = 0; // layers scanned so far

        public IncrementalScanner(EntityPlayerMPFake bot, class_3218 world, class_2248 target, int maxResults, int radius) {
            this.world = world;
            this.target = target;
            this.maxResults = maxResults;
            this.radius = radius;
            this.center = bot.method_24515();
        }

        public void tick() {
            if (isDone()) return;
            // layer 0 is dy 0, then 1 is +1, 2 is -1, 3 is +2 ...
            int dy = (layer + 1) / 2 * (layer % 2 == 1 ? 1 : -1);
            layer++;
            for (int dx = -radius; dx <= radius && results.size() < maxResults; dx++) {
                for (int dz = -radius; dz <= radius && results.size() < maxResults; dz++) {
                    class_2338 p = center.method_10069(dx, dy, dz);
                    if (world.method_8320(p).method_27852(target)) results.add(p);
                }
            }
        }

        public boolean isDone() { return layer > 2 * radius || results.size() >= maxResults; }

        public Collection<class_2338> getResults() { return results; }
    }
}
