package mobius.bcb;

import carpet.patches.EntityPlayerMPFake;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1263;
import net.minecraft.class_1661;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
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

    public static boolean tryEatIfHungry(EntityPlayerMPFake bot, int threshold) { return false; }

    public static void selectBestWeapon(EntityPlayerMPFake bot) { }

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

    public static double armorEnchantScore(class_1799 stack, class_1304 slot) { return 0; }

    public static double bowEnchantScore(class_1799 stack) { return 0; }

    public static double getAttackDamage(class_1799 stack) { return 1; }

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
