package mobius.bcb.control;

import carpet.patches.EntityPlayerMPFake;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import mobius.bcb.BotController;
import mobius.bcb.BotRegistry;

import net.minecraft.class_11352;
import net.minecraft.class_11362;
import net.minecraft.class_11368;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1531;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8942;
import net.minecraft.class_9296;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * In-memory control session: swaps the operator's inventory/position with the
 * bot's, until control ends. When control ends the operator's saved state is
 * restored and the armor stand standing in for their body is removed.
 */
public final class TakeControlSession {

    /**
     * Keyed by operator UUID. BY_BOT below is its reverse index: start fills both, and every exit
     * path removes the pair. So an operator controls at most one bot, and a bot has at most one
     * controller.
     */
    private static final Map<UUID, SavedState> BY_OP = new HashMap<>();
    private static final Map<String, UUID> BY_BOT = new HashMap<>();

    /**
     * The order of this array fixes the slot order of every 4-element armor array in this class.
     * Saving, transfer, restore and pending copies all index by ARMOR[i], so reordering it would
     * move armor between slots.
     */
    private static final class_1304[] ARMOR = {
        class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166,
    };

    private record SavedState(
        String botName,
        UUID ownerUuid,
        class_243 opPos,
        float opYaw,
        float opPitch,
        class_3218 opWorld,
        /** UUID of the armor stand spawned as the operator's body. */
        UUID armorStandUuid,
        class_1799[] opMainInv,   // 36 slots
        class_1799[] opArmor,     // 4 slots (head, chest, legs, feet)
        class_1799 opOffhand,
        int opSelectedSlot,
        float opHealth,
        int opFood,
        float opSaturation,
        String botNameCopy,
        class_243 botPos,
        float botYaw,
        float botPitch,
        class_3218 botWorld
    ) {}

    // Pending inventory/name to apply to the bot once it exists again
    private record PendingInvCopy(
        class_1799[] main, class_1799[] armor, class_1799 offhand, int selectedSlot
    ) {}
    /**
     * Keyed by bot name and drained by tickAll once a bot of that name exists again. A later put
     * for the same name replaces an entry that has not been applied yet.
     */
    private static final Map<String, PendingInvCopy> PENDING_INV = new HashMap<>();
    private static final Map<String, String> PENDING_NAME = new HashMap<>();

    /**
     * Transfer operator's state to the named bot. Fails if op is already
     * controlling, bot already controlled, or bot doesn't exist.
     *
     * @return true on success
     */
    public static boolean start(class_3222 op, String botName) {
        // All rejection checks come before any state is touched, so a false return leaves the
        // operator, the bot and both maps unchanged.
        if (BY_OP.containsKey(op.method_5667())) return false;
        if (BY_BOT.containsKey(botName)) return false;

        BotController ctrl = BotRegistry.get(botName);
        if (ctrl == null) return false;
        EntityPlayerMPFake bot = ctrl.getPlayer();
        if (bot == null) return false;

        class_1661 opInv = op.method_31548();
        class_1661 botInv = bot.method_31548();
        class_3218 opWorld = op.method_51469();
        class_3218 botWorld = bot.method_51469();
        UUID ownerUuid = ctrl.getSettings().ownerUuid;

        // Save op's state
        class_1799[] savedMain = new class_1799[36];
        // The operator's items are snapshotted here, before the transfer loop below overwrites the
        // same slots.
        for (int i = 0; i < 36; i++) savedMain[i] = opInv.method_5438(i).method_7972();
        class_1799[] savedArmor = new class_1799[4];
        for (int i = 0; i < 4; i++) savedArmor[i] = op.method_6118(ARMOR[i]).method_7972();

        // Spawn an armor stand as the operator's body while they control the bot
        class_1531 stand = new class_1531(class_1299.field_6131, opWorld);
        // The stand takes the operator's position and yaw now, before the operator is teleported
        // to the bot.
        stand.method_5814(op.method_23317(), op.method_23318(), op.method_23321());
        stand.method_36456(op.method_36454());
        stand.method_5665(class_2561.method_43470("§7" + op.method_5477().getString() + "'s body"));
        stand.method_5880(true); // custom name visible
        stand.method_5648(false); // not small
        stand.method_5875(true); // no gravity
        stand.method_5684(true); // invulnerable
        // Set the operator's actual head on the stand so it looks like them
        class_1799 headStack = new class_1799(class_1802.field_8575);
        headStack.method_57379(class_9334.field_49617, class_9296.method_73307(op.method_7334()));
        stand.method_5673(class_1304.field_6169, headStack);
        // Set DisabledSlots by writing the stand's data, patching it and reading it back
        class_11362 writeView = class_11362.method_71459(class_8942.field_60348, opWorld.method_30349());
        stand.method_5652(writeView);
        class_2487 standData = writeView.method_71475();
        standData.method_10569("DisabledSlots", 8224); // 8192 | 32
        class_11368 readView = class_11352.method_71417(class_8942.field_60348, opWorld.method_30349(), standData);
        stand.method_5749(readView);
        opWorld.method_8649(stand);

        // The session is recorded and the bot marked controlled before the bot is killed. stop,
        // onBotRemoved and onOperatorWouldDie all find the session through these maps.
        BY_OP.put(op.method_5667(), new SavedState(
            botName, ownerUuid,
            op.method_73189(), op.method_36454(), op.method_36455(),
            opWorld, stand.method_5667(),
            savedMain, savedArmor,
            op.method_6118(class_1304.field_6171).method_7972(),
            opInv.method_67532(),
            op.method_6032(), op.method_7344().method_7586(), op.method_7344().method_7589(),
            botName, bot.method_73189(), bot.method_36454(), bot.method_36455(), botWorld
        ));
        BY_BOT.put(botName, op.method_5667());
        ctrl.isControlled = true;

        // ── TRANSFER INVENTORY ──────────────────────────────────────
        for (int i = 0; i < 36; i++) opInv.method_5447(i, botInv.method_5438(i).method_7972());
        // The same ARMOR index is used on both sides, so each bot armor slot lands in the matching
        // operator slot.
        for (int i = 0; i < 4; i++) op.method_5673(ARMOR[i], bot.method_6118(ARMOR[i]).method_7972());
        op.method_5673(class_1304.field_6171, bot.method_6118(class_1304.field_6171).method_7972());
        opInv.method_61496(botInv.method_67532());

        // Remember where the bot is before removing it
        class_243 botPos = bot.method_73189();
        float botYaw = bot.method_36454();
        float botPitch = bot.method_36455();

        // Kill the bot
        BotRegistry.kill(botName);

        // Teleport op to the bot's last position
        op.method_48105(botWorld, botPos.field_1352, botPos.field_1351, botPos.field_1350,
            Set.of(), botYaw, botPitch, false);

        op.method_7353(
            class_2561.method_43470("§5[Möbius Automata] §7Now controlling §e" + botName + "§7. Run §f/bot " + botName + " takeControl false §7to exit."),
            false);

        return true;
    }

    /**
     * End control: unless reason is "bot_died", respawn the bot at the op's
     * current position with the op's current inventory; then restore the op to
     * their saved state and position.
     */
    public static void stop(class_3222 op, String reason) {
        // Removing the entry first means a repeated stop call returns early and does nothing.
        SavedState s = BY_OP.remove(op.method_5667());
        if (s == null) return;
        BY_BOT.remove(s.botName());
        BotController ctrl = BotRegistry.get(s.botName());
        if (ctrl != null) ctrl.isControlled = false;

        class_1661 opInv = op.method_31548();
        class_3218 opWorld = op.method_51469();

        // A bot that died is not respawned here. With any other reason, the bot comes back where
        // the operator stands.
        if (!reason.equals("bot_died")) {
            // Respawn the bot at op's current position
            class_243 spawnPos = op.method_73189();
            float spawnYaw = op.method_36454();
            float spawnPitch = op.method_36455();
            BotRegistry.spawn(s.botName(), opWorld, spawnPos, spawnYaw, spawnPitch, s.ownerUuid());
            // Queue inventory + name to be applied once the bot exists (next tick callback)
            PENDING_INV.put(s.botName(), new PendingInvCopy(
                copyInv(opInv), copyArmor(op), copyOffhand(op), opInv.method_67532()));
            PENDING_NAME.put(s.botName(), "§e" + op.method_5477().getString() + "§7's bot");
        }

        // Restore op's modified state
        for (int i = 0; i < 36; i++) opInv.method_5447(i, s.opMainInv()[i].method_7972());
        for (int i = 0; i < 4; i++) op.method_5673(ARMOR[i], s.opArmor()[i].method_7972());
        op.method_5673(class_1304.field_6171, s.opOffhand().method_7972());
        opInv.method_61496(s.opSelectedSlot());
        op.method_6033(s.opHealth());
        op.method_7344().method_7580(s.opFood());
        op.method_7344().method_7581(s.opSaturation());
        op.method_48105(s.opWorld(), s.opPos().field_1352, s.opPos().field_1351, s.opPos().field_1350,
            Set.of(), s.opYaw(), s.opPitch(), false);

        // Remove the operator's armor stand body
        removeArmorStand(s.opWorld(), s.armorStandUuid());

        // The reason "silent" suppresses the chat message; every other reason sends it.
        if (!reason.equals("silent")) {
            op.method_7353(
                class_2561.method_43470("§5[Möbius Automata] §7Returned to your body."),
                false);
        }
    }

    /**
     * Called when a bot instance is being removed. If the bot is being
     * controlled, the controlling operator is restored automatically.
     */
    public static void onBotRemoved(String botName, MinecraftServer server) {
        // BY_BOT is cleared first. If the matching operator session or the online player is
        // missing, the method returns with the maps already cleared and nothing restored or
        // queued.
        UUID opUuid = BY_BOT.remove(botName);
        if (opUuid == null) return;
        SavedState s = BY_OP.remove(opUuid);
        if (s == null) return;
        BotController ctrl = BotRegistry.get(botName);
        if (ctrl != null) ctrl.isControlled = false;

        class_3222 op = server.method_3760().method_14602(opUuid);
        if (op == null) return;
        class_1661 opInv = op.method_31548();

        // Copy the operator's current (bot) inventory
        class_1799[] savedInv = copyInv(opInv);
        class_1799[] savedArmor = copyArmor(op);
        class_1799 savedOffhand = copyOffhand(op);
        int savedSelectedSlot = opInv.method_67532();

        // Queue the inventory for copy to the bot after it respawns
        PENDING_INV.put(s.botName(), new PendingInvCopy(savedInv, savedArmor, savedOffhand, savedSelectedSlot));
        PENDING_NAME.put(s.botName(), "§e" + op.method_5477().getString() + "§7's bot");

        for (int i = 0; i < 36; i++) opInv.method_5447(i, s.opMainInv()[i].method_7972());
        for (int i = 0; i < 4; i++) op.method_5673(ARMOR[i], s.opArmor()[i].method_7972());
        op.method_5673(class_1304.field_6171, s.opOffhand().method_7972());
        opInv.method_61496(s.opSelectedSlot());
        op.method_6033(s.opHealth());
        op.method_7344().method_7580(s.opFood());
        op.method_7344().method_7581(s.opSaturation());
        op.method_48105(s.opWorld(), s.opPos().field_1352, s.opPos().field_1351, s.opPos().field_1350,
            Set.of(), s.opYaw(), s.opPitch(), false);
        removeArmorStand(s.opWorld(), s.armorStandUuid());

        op.method_7353(
            class_2561.method_43470("§5[Möbius Automata] §cBot died. Returned to your body."),
            false);
    }

    /**
     * If the dying player is an operator currently controlling a bot, restore
     * them immediately and queue their carried inventory for the bot.
     *
     * @return false if the operator intercept handled it and normal death should be skipped;
     *         true if this isn't an operator-controlled death (proceed normally)
     */
    public static boolean onOperatorWouldDie(class_3222 op) {
        // With no active session this returns true, so the caller lets the death proceed normally.
        if (!BY_OP.containsKey(op.method_5667())) return true; // normal death
        SavedState s = BY_OP.remove(op.method_5667());
        BY_BOT.remove(s.botName());
        BotController ctrl = BotRegistry.get(s.botName());
        if (ctrl != null) ctrl.isControlled = false;

        class_1661 opInv = op.method_31548();

        // Carry the operator's (now dying) inventory into the bot
        PENDING_INV.put(s.botName(), new PendingInvCopy(
            copyInv(opInv), copyArmor(op), copyOffhand(op), opInv.method_67532()));
        // The items are queued before the restore, for the same reason as in stop.
        PENDING_NAME.put(s.botName(), "§e" + op.method_5477().getString() + "§7's bot");

        // Restore operator state
        for (int i = 0; i < 36; i++) opInv.method_5447(i, s.opMainInv()[i].method_7972());
        for (int i = 0; i < 4; i++) op.method_5673(ARMOR[i], s.opArmor()[i].method_7972());
        op.method_5673(class_1304.field_6171, s.opOffhand().method_7972());
        opInv.method_61496(s.opSelectedSlot());
        op.method_6033(s.opHealth());
        op.method_7344().method_7580(s.opFood());
        op.method_7344().method_7581(s.opSaturation());
        op.method_48105(s.opWorld(), s.opPos().field_1352, s.opPos().field_1351, s.opPos().field_1350,
            Set.of(), s.opYaw(), s.opPitch(), false);
        removeArmorStand(s.opWorld(), s.armorStandUuid());

        op.method_7353(class_2561.method_43470("§5[Möbius Automata] §cYou died as the bot. Returned to your body."), false);
        // Returning false tells the caller to skip the death, because the operator has already
        // been restored.
        return false; // intercept — do NOT let op die
    }

    /**
     * Applies pending inventory/name to bots that exist again.
     */
    public static void tickAll(MinecraftServer server) {
        // This skips both map scans on ticks when nothing is pending.
        if (PENDING_INV.isEmpty() && PENDING_NAME.isEmpty()) return;

        // Entries whose bot is not present yet are kept and retried on every tick. Each entry is
        // applied once and then removed.
        PENDING_INV.entrySet().removeIf(entry -> {
            BotController ctrl = BotRegistry.get(entry.getKey());
            if (ctrl == null || ctrl.getPlayer() == null) return false;
            EntityPlayerMPFake bot = ctrl.getPlayer();
            class_1661 botInv = bot.method_31548();
            PendingInvCopy p = entry.getValue();
            for (int i = 0; i < 36; i++) botInv.method_5447(i, p.main()[i].method_7972());
            for (int i = 0; i < 4; i++) bot.method_5673(ARMOR[i], p.armor()[i].method_7972());
            bot.method_5673(class_1304.field_6171, p.offhand().method_7972());
            botInv.method_61496(p.selectedSlot());
            return true;
        });

        // The name queue drains independently of the inventory queue, so one can be applied on a
        // tick when the other is still waiting.
        PENDING_NAME.entrySet().removeIf(entry -> {
            BotController ctrl = BotRegistry.get(entry.getKey());
            if (ctrl == null || ctrl.getPlayer() == null) return false;
            ctrl.getPlayer().method_5665(class_2561.method_43470(entry.getValue()));
            ctrl.getPlayer().method_5880(true);
            return true;
        });
    }

    /**
     * Only the armor stand with the saved UUID is removed, searched in the world where it was
     * spawned. If it is already gone, nothing happens.
     */
    private static void removeArmorStand(class_3218 world, UUID uuid) {
        world.method_18198(class_1299.field_6131, e -> e.method_5667().equals(uuid))
            .forEach(e -> e.method_31472());
    }

    private static class_1799[] copyInv(class_1661 inv) {
        class_1799[] r = new class_1799[36];
        for (int i = 0; i < 36; i++) r[i] = inv.method_5438(i).method_7972();
        return r;
    }

    private static class_1799[] copyArmor(class_3222 p) {
        class_1799[] r = new class_1799[4];
        for (int i = 0; i < 4; i++) r[i] = p.method_6118(ARMOR[i]).method_7972();
        return r;
    }

    private static class_1799 copyOffhand(class_3222 p) {
        return p.method_6118(class_1304.field_6171).method_7972();
    }

    public static boolean isControlling(UUID opUuid) { return BY_OP.containsKey(opUuid); }
    /**
     * Returns null when the operator has no active session.
     */
    public static String getBotName(UUID opUuid) {
        SavedState s = BY_OP.get(opUuid);
        return (s != null) ? s.botName() : null;
    }
}
