/*
 * Tests the take-control command end to end on the shared Game server: entering a bot, leaving it
 * with takeControl false, and dying as the bot. setUp leaves a bot at a given x and puts the real
 * player at x 50100 with known items, health and food. A session must swap the two inventories,
 * leave a named body entity where the player stood, and unregister the bot. Ending the session by
 * either route must satisfy assertRestored and bring the bot back with whatever the player
 * carried. back() runs after each test and resets the shared player so one test's state does not
 * leak into the next.
 */
package mobius.bcb;

import static mobius.bcb.ScreenTest.COBBLE;
import static mobius.bcb.ScreenTest.HELMET;
import static mobius.bcb.ScreenTest.SWORD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import mobius.bcb.control.TakeControlSession;
import net.minecraft.class_11362;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1531;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_9334;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TakeControlTest {

    /** The player at x 50100.5 with one bread, 15 health and 12 food; the bot at x with a sword, cobblestone and a helmet. */
    static class_3222 setUp(String bot, int x) {
        ScreenTest.botWith(bot, x);
        Game.console("tp Player 50100 0 0");
        class_3222 p = clear(Game.player());
        p.method_31548().method_5447(3, new class_1799(ScreenTest.item("bread")));
        p.method_6033(15);
        p.method_7344().method_7580(12);
        return p;
    }

    static class_3222 clear(class_3222 p) {
        // Overwrites indices 0 through 40 so that setUp starts from a known inventory;
        // assertRestored relies on this when it expects slot 0 to be empty.
        for (int i = 0; i < 41; i++) p.method_31548().method_5447(i, class_1799.field_8037);
        return p;
    }

    static List<class_1531> stands() {
        // Only entities of type field_6131 standing exactly at x 50100.5 are counted. That is
        // where setUp puts the player, so only a body left by a session at that spot matches. The
        // result is copied into an unmodifiable list.
        return List.copyOf(Game.SERVER.method_30002().method_18198(class_1299.field_6131, e -> e.method_23317() == 50100.5));
    }

    static void assertRestored(class_3222 p) {
        // tp with whole-number coordinates centres on the block, so "tp Player 50100 0 0" yields
        // 50100.5, 0, 0.5.
        assertEquals(new class_243(50100.5, 0, 0.5), p.method_73189());
        assertTrue(p.method_31548().method_5438(3).method_31574(ScreenTest.item("bread")));
        // Neither the bot's sword nor its helmet may stay on the player after returning.
        assertTrue(p.method_31548().method_5438(0).method_7960() && p.method_6118(class_1304.field_6169).method_7960());
        assertEquals(15, p.method_6032());
        assertEquals(12, p.method_7344().method_7586());
        assertTrue(stands().isEmpty());
        assertFalse(TakeControlSession.isControlling(p.method_5667()));
    }

    @AfterEach
    void back() {
        // Called even when the test has already ended the session itself. Health and food are then
        // reset to 20 for the next test.
        TakeControlSession.stop(Game.player(), "silent");
        Game.player().method_6033(20);
        Game.player().method_7344().method_7580(20);
        Game.console("tp Player 0 0 0");
    }

    @Test
    void takeControlSwapsThePlayerIntoTheBot() {
        class_3222 p = setUp("Tom8", 50110);
        List<String> out = Game.run("/bot Tom8 takeControl true");
        assertEquals(List.of("[Player] §5[Möbius Automata] §7Now controlling §eTom8§7. Run §f/bot Tom8 takeControl false §7to exit."), out);
        // The bot was placed at exact coordinates, not centred, so the player takes over 50110, 0,
        // 0 with no .5 offsets.
        assertEquals(new class_243(50110, 0, 0), p.method_73189());
        assertTrue(p.method_31548().method_5438(0).method_31574(SWORD) && p.method_6118(class_1304.field_6169).method_31574(HELMET));
        assertTrue(p.method_31548().method_5438(3).method_7960());
        // The bot leaves the registry at once, but it drops out of the server's player list only
        // after a tick passes.
        assertFalse(BotRegistry.has("Tom8"));
        Game.tick(1);
        assertNull(Game.SERVER.method_3760().method_14566("Tom8"));
        assertEquals("Tom8", TakeControlSession.getBotName(p.method_5667()));

        class_1531 stand = stands().get(0);
        assertEquals(new class_243(50100.5, 0, 0.5), stand.method_73189());
        assertEquals("§7Player's body", stand.method_5477().getString());
        class_1799 head = stand.method_6118(class_1304.field_6169);
        assertEquals("Player", head.method_58694(class_9334.field_49617).profile().name());
        class_11362 data = class_11362.method_71459(null, null);
        stand.method_5652(data);
        // The body's saved data must carry exactly this DisabledSlots value.
        assertEquals(8224, data.method_71475().getInt("DisabledSlots"));

        // a second session of the same player, or of the same bot by another player, is refused
        Game.spawnAt("Una8", 50120, 0, 0);
        // Tom8's controller is already in a session, so a second one is refused with a message
        // rather than an exception.
        assertTrue(Game.run("/bot Una8 takeControl true").get(0).contains("Cannot take control of 'Una8'"));
        assertFalse(TakeControlSession.start(Game.SERVER.method_3760().method_14566("Una8"), "Tom8"));
        // Both refusals leave the existing Tom8 session and the Una8 bot untouched.
        assertEquals("Tom8", TakeControlSession.getBotName(p.method_5667()));
        assertTrue(BotRegistry.has("Una8"));
    }

    @Test
    void takeControlFalseBringsTheBotBackWithWhatThePlayerCarries() {
        class_3222 p = setUp("Vic8", 50130);
        Game.run("/bot Vic8 takeControl true");
        // Moving the player while in control decides where the bot reappears: the tp centres to
        // 50140.5, 0, 3.5, as checked below.
        Game.console("tp Player 50140 0 3");
        p.method_31548().method_5447(5, new class_1799(COBBLE, 7));
        // The stack and the health change are made in the bot's body. The 7 cobblestone must
        // follow the bot, but the health of 4 is dropped, because assertRestored expects 15 again.
        p.method_6033(4);
        assertEquals(List.of("[Player] §5[Möbius Automata] §7Returned to your body."), Game.run("/bot Vic8 takeControl false"));
        assertRestored(p);
        Game.tick(2); // the old entity leaves the player list at the end of a tick, the new one joins after
        class_3222 bot = BotRegistry.get("Vic8").getPlayer();
        assertEquals(new class_243(50140.5, 0, 3.5), bot.method_73189());
        assertEquals("§ePlayer§7's bot", bot.method_5797().getString());
        class_1661 inv = bot.method_31548();
        // On the returned bot, the helmet is checked at inventory index 39 rather than through the
        // equipment slot used for the player.
        assertTrue(inv.method_5438(0).method_31574(SWORD) && inv.method_5438(39).method_31574(HELMET));
        assertEquals(7, inv.method_5438(5).method_7947());
    }

    @Test
    void dyingWhileControllingRestoresThePlayerAndGivesTheItemsToTheBot() {
        class_3222 p = setUp("Wes8", 50150);
        Game.run("/bot Wes8 takeControl true");
        p.method_31548().method_5447(5, new class_1799(COBBLE, 9));
        assertTrue(Game.console("kill Player").contains("[Player] §5[Möbius Automata] §cYou died as the bot. Returned to your body."));
        // The kill must not leave the player dead; the session ends and the player is back in its
        // own body instead.
        assertTrue(p.method_5805());
        assertRestored(p);
        Game.tick(2);
        assertFalse(BotRegistry.has("Wes8"));
        // Respawning Wes8 shows that what was carried at death was kept for that bot name: 9
        // cobblestone in slot 5 plus the sword and helmet.
        class_1661 inv = Game.spawnAt("Wes8", 50160, 0, 0).getPlayer().method_31548();
        assertEquals(9, inv.method_5438(5).method_7947());
        assertTrue(inv.method_5438(0).method_31574(SWORD) && inv.method_5438(39).method_31574(HELMET));
        assertEquals("§ePlayer§7's bot", BotRegistry.get("Wes8").getPlayer().method_5797().getString());
    }
}
