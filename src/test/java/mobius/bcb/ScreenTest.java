package mobius.bcb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class ScreenTest {
    static final class_1792 SWORD = item("diamond_sword"), COBBLE = item("cobblestone"), HELMET = item("iron_helmet"), SHIELD = item("shield");

    static class_1792 item(String id) { return class_7923.field_41178.method_63535(class_2960.method_60656(id)); }

    /** A console line as the launcher reads it; returns what was printed meanwhile. */
    static List<String> line(String l) {
        int from = Game.SERVER.lines.size();
        Main.line(Game.SERVER, l);
        return List.copyOf(Game.SERVER.lines.subList(from, Game.SERVER.lines.size()));
    }

    static BotController botWith(String name, int x) {
        BotController bot = Game.spawnAt(name, x, 0, 0);
        class_1661 inv = bot.getPlayer().method_31548();
        inv.method_5447(0, new class_1799(SWORD));
        inv.method_5447(1, new class_1799(COBBLE, 32));
        inv.method_5447(39, new class_1799(HELMET));
        inv.method_5447(40, new class_1799(SHIELD));
        return bot;
    }

    @Test
    void openInvWithTheClientModShowsTheBotScreen() {
        // canSend needs a client receiver for the schematic request id (the mod's client registers it)
        if (!ClientPlayNetworking.hasReceiver(SchematicPackets.RequestPayload.ID)) {
            ClientPlayNetworking.registerGlobalReceiver(SchematicPackets.RequestPayload.ID, (p, c) -> { });
        }
        class_1661 botInv = botWith("Ivy8", 50000).getPlayer().method_31548();
        TakeControlTest.clear(Game.player());
        List<String> out = line("/bot Ivy8 openInv");
        assertTrue(out.containsAll(List.of("[Screen] §8Ivy8's Inventory", "[Screen] 0: minecraft:iron_helmet x1",
            "[Screen] 4: minecraft:shield x1", "[Screen] 32: minecraft:diamond_sword x1", "[Screen] 33: minecraft:cobblestone x32")), out.toString());
        assertEquals(2, out.stream().filter(s -> s.startsWith("[Draw] texture minecraft:textures/gui/container/inventory.png")).count());
        assertTrue(out.stream().anyMatch(s -> s.startsWith("[Draw] entity Ivy8 in")), out.toString());
        assertTrue(out.stream().anyMatch(s -> s.startsWith("[Draw] entity Player in")), out.toString());
        assertTrue(out.contains("[Draw] text \"§7Bot Inventory\" at 36,27") && out.contains("[Draw] text \"§7Your Inventory\" at 230,27"), out.toString());

        // shift on a bot slot moves the stack into the viewer's slots (41..81): the first that takes it is the offhand
        // (45), the armor slots refuse it; shifted back it lands in the bot's first free main slot
        line("gui shift 33");
        assertTrue(botInv.method_5438(1).method_7960());
        assertEquals(32, Game.player().method_31548().method_5438(40).method_7947());
        line("gui shift 45");
        assertTrue(Game.player().method_31548().method_5438(40).method_7960());
        assertEquals(32, botInv.method_5438(9).method_7947()); // bot slot 5 is main slot 9

        // armor slots take only armor of their kind: the chest slot (1) refuses the helmet, the head slot the sword
        line("gui click 0");
        line("gui click 1");
        assertTrue(Game.player().field_7512.cursor().method_31574(HELMET));
        for (String c : new String[]{"0", "32", "0"}) line("gui click " + c);
        assertTrue(Game.player().field_7512.cursor().method_31574(SWORD) && botInv.method_5438(39).method_31574(HELMET));
        line("gui click 32");
        assertTrue(line("gui close").contains("[Screen] closed"));
        assertTrue(botInv.method_5438(0).method_31574(SWORD));
        // the screen closes on the next tick once the bot is gone
        line("/bot Ivy8 openInv");
        line("/bot Ivy8 kill");
        Game.tick(1);
        assertNull(Game.player().field_7512);
    }

    @Test
    void openInvWithoutTheClientModMirrorsTheBotInAChest() {
        BotController bot = botWith("Jon8", 50040);
        Game.spawnAt("Kat8", 50042, 0, 0);
        // a fake player has no client: canSend is false, so the command opens the chest mirror
        Game.console("execute as Kat8 run bot Jon8 openInv");
        class_3222 kat = Game.SERVER.method_3760().method_14566("Kat8");
        class_1703 h = kat.field_7512;
        class_1661 botInv = bot.getPlayer().method_31548();
        Game.console("give Jon8 diamond 3"); // gained while the view is open: into hotbar 2, which the view leaves alone
        assertTrue(h.field_7761.get(27).method_7677().method_31574(SWORD)); // hotbar 0 in row 4
        assertTrue(h.field_7761.get(39).method_7677().method_31574(HELMET)); // head in row 5
        assertTrue(h.field_7761.get(44).method_7677().method_31574(SHIELD)); // offhand in slot 44

        for (int s : new int[]{28, 36, 37, 38, 39, 40, 41, 42, 43}) h.click(s, false, kat); // cobblestone: row 5 refuses it
        assertTrue(h.cursor().method_31574(COBBLE));
        for (int s : new int[]{5, 39, 38, 36}) h.click(s, false, kat); // the helmet: chest and boots slots refuse it
        assertTrue(h.cursor().method_31574(HELMET));
        for (int s : new int[]{39, 44, 37, 1, 27, 44}) h.click(s, false, kat); // the shield out, the sword into the offhand
        assertTrue(h.cursor().method_7960());
        assertTrue(botInv.method_5438(40).method_31574(SHIELD)); // nothing written back before closing
        kat.method_7346();
        assertTrue(botInv.method_5438(0).method_7960() && botInv.method_5438(1).method_7960());
        assertEquals(32, botInv.method_5438(14).method_7947());   // mirror 5 is main slot 14
        assertTrue(botInv.method_5438(10).method_31574(SHIELD));
        assertTrue(botInv.method_5438(39).method_31574(HELMET));
        assertTrue(botInv.method_5438(40).method_31574(SWORD));
        assertEquals(3, botInv.method_5438(2).method_7947());
        // a view of a bot that is gone closes on the next tick, and what the viewer put in comes back
        Game.console("give Kat8 dirt 5");
        Game.console("execute as Kat8 run bot Jon8 openInv");
        kat.field_7512.click(72, false, kat); // Kat8's hotbar 0
        kat.field_7512.click(20, false, kat);
        Game.console("bot Jon8 kill");
        Game.tick(1);
        assertNull(kat.field_7512);
        assertEquals(5, kat.method_31548().method_5438(0).method_7947());
    }

    @Test
    void openInvFromTheConsoleNeedsAPlayer() {
        Game.spawnAt("Lou8", 50060, 0, 0);
        assertEquals(List.of("[Server] Must be run by a player."), Game.console("bot Lou8 openInv"));
    }
}
