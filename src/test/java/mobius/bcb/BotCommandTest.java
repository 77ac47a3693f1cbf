/*
 * Drives the /bot command through Game, a helper that runs chat commands as the player and console
 * commands as the server and returns the printed lines. Chat replies carry the "[Player]" prefix
 * and console replies "[Server]". The tests cover spawning with its one-tick delay, status, kill,
 * owner checks, setting toggles that exclude each other, storage and portal positions, hunt
 * suggestions, and parse errors that leave the bot untouched.
 */
package mobius.bcb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class BotCommandTest {

    @Test
    void spawnJoinsOnTheNextTickAndStatusShowsIt() {
        Game.console("execute in minecraft:overworld run tp Player 0 0 0"); // other tests move the player
        // The reply comes at once, but the bot only counts as joined after the next tick; until
        // then status reports it as still spawning.
        assertEquals(List.of("[Player] Spawning bot 'Sam'..."), Game.run("/bot Sam spawn"));
        assertEquals(List.of("[Player] Bot 'Sam' is still spawning"), Game.run("/bot Sam status"));
        Game.tick(1);
        assertEquals(List.of("[Player] Bot 'Sam' | state=IDLE | pos=0, 0, 0"), Game.run("/bot Sam status"));
        assertEquals(List.of("[Player] Bot 'Sam' already exists"), Game.run("/bot Sam spawn"));
        // A name of 17 letters goes over the 16-character limit.
        assertTrue(Game.run("/bot ABCDEFGHIJKLMNOPQ spawn").get(0).contains("is too long (max 16 characters)"));
        assertEquals(List.of("[Player] Spawning bot 'Sam2'..."), Game.run("/bot Sam2 spawn"));
        Game.tick(1);
        assertNotNull(BotRegistry.get("Sam2"));
        // Suggestions after "bot " include the names of every bot spawned here.
        assertTrue(Game.suggest("bot ").containsAll(List.of("Sam", "Sam2")));
    }

    @Test
    void killRemovesTheBot() {
        Game.spawn("Kim");
        assertEquals(List.of("[Player] Killed bot 'Kim'"), Game.run("/bot Kim kill"));
        assertEquals(List.of("[Player] No bot 'Kim'"), Game.run("/bot Kim status"));
        Game.tick(1);
        // One tick later the fake player has left the server's player list as well.
        assertNull(Game.SERVER.method_3760().method_14566("Kim"));
        // killed while still spawning: its fake player leaves once it has joined, and the name can spawn again
        Game.run("/bot Kim spawn");
        assertEquals(List.of("[Player] Killed bot 'Kim'"), Game.run("/bot Kim kill"));
        // Two ticks let the pending bot join and then leave, after which the name is free to spawn
        // again.
        Game.tick(2);
        assertNull(Game.SERVER.method_3760().method_14566("Kim"));
        Game.spawn("Kim");
        assertTrue(Game.run("/bot Kim status").get(0).startsWith("[Player] Bot 'Kim' | state=IDLE"));
    }

    @Test
    void onlyTheOwnerCommandsAPlayersBot() {
        // "Own" is spawned by the player and "Free" from the console, so the two have different
        // owners.
        Game.spawn("Own");
        Game.console("bot Free spawn");
        Game.tick(1);
        assertEquals(List.of("[Server] You did not spawn bot 'Own'"), Game.console("execute as Free run bot Own status"));
        // A console-spawned bot answers a status request from another player; the reply has the
        // "[Server]" prefix because the console ran the command.
        assertEquals(List.of("[Server] Bot 'Free' | state=IDLE | pos=0, 0, 0"), Game.console("execute as Own run bot Free status"));
        // nor kill it, joined or still spawning
        assertEquals(List.of("[Server] You did not spawn bot 'Own'"), Game.console("execute as Free run bot Own kill"));
        assertNotNull(BotRegistry.get("Own"));
        Game.run("/bot Own2 spawn");
        // Own2 is refused while still spawning, and after its tick it is still registered.
        assertEquals(List.of("[Server] You did not spawn bot 'Own2'"), Game.console("execute as Free run bot Own2 kill"));
        Game.tick(1);
        assertNotNull(BotRegistry.get("Own2"));
        // The player may stop the console-spawned bot as well.
        assertEquals(List.of("[Player] Bot 'Free' cancelled"), Game.run("/bot Free stop"));
    }

    @Test
    void bowExcludesMaceSpearAndElytra() {
        BotController bot = Game.spawn("Bow");
        assertEquals(List.of("[Player] Bow: ON"), Game.run("/bot Bow allowbow true"));
        List<String> out = Game.run("/bot Bow allowmace true");
        // Turning on mace switches bow off first, so this one command prints two lines.
        assertEquals(List.of("[Player] [BCB] allowbow disabled (allowmace enabled)", "[Player] Mace smash: ON"), out);
        // Bow is refused while mace is on, and the reply names every setting that blocks it.
        assertEquals(List.of("[Player] allowbow requires allowmace, allowspear, allowelytra to be OFF"), Game.run("/bot Bow allowbow true"));
        Game.run("/bot Bow allowmace false");
        Game.run("/bot Bow allowbow true");
        assertTrue(Game.run("/bot Bow allowspear true").contains("[Player] [BCB] allowbow disabled (allowspear enabled)"));
        assertEquals(List.of("[Player] Elytra: OFF"), Game.run("/bot Bow allowelytra false"));
        assertEquals(List.of("[Player] Allow trident: ON"), Game.run("/bot Bow allowtrident true"));
        assertEquals(List.of("[Player] Pick mine items: ON"), Game.run("/bot Bow pickmineitems true"));
        BotSettings s = bot.getSettings();
        // Bow ends up off because spear was turned on after it.
        assertTrue(!s.allowBow && s.allowSpear && !s.allowMace && s.allowTrident && s.pickMineItems);
    }

    @Test
    void storagesAndPortalsAreSet() {
        BotController bot = Game.spawn("Sto");
        assertEquals(List.of("[Player] Mine storage set at 1, 2, 3 radius 4"), Game.run("/bot Sto minestorage 1 2 3 4"));
        assertEquals(List.of("[Player] Storage set at 5, 6, 7 radius 8"), Game.run("/bot Sto buildstorage 5 6 7 8"));
        // The mine storage radius is kept in the settings, and the build storage radius in the
        // build state.
        assertEquals(4, bot.getSettings().mineStorageRadius);
        assertEquals(8, bot.getBuildState().storageRadius);
        assertEquals(List.of("[Player] Nether portal declared at 5, 0, 0"), Game.run("/bot Sto declareNetherPortal 5 0 0"));
        // The end portal needs no bot, and the registry holds it for everyone.
        assertEquals(List.of("[Server] End portal declared at 1, 2, 3"), Game.console("declareEndPortal 1 2 3"));
        assertEquals("5, 0, 0", PortalRegistry.getNetherPortal().method_23854());
        assertEquals("1, 2, 3", PortalRegistry.getEndPortal().method_23854());
    }

    @Test
    void huntSuggestsAndChecksEntityTypes() {
        Game.spawn("Hun");
        assertEquals(List.of("[Player] Unknown entity type 'not_a_mob'"), Game.run("/bot Hun hunt not_a_mob"));
        // An unknown entity type starts no hunt, and the bot stays idle.
        assertEquals(BotController.State.IDLE, BotRegistry.get("Hun").getState());
        assertTrue(Game.suggest("bot Hun hunt ").containsAll(List.of("player", "zombie", "cow")));
        // After the "player" type, the names of online players are suggested.
        assertTrue(Game.suggest("bot Hun hunt player ").contains("Player"));
    }

    @Test
    void parseErrorsChangeNothing() {
        BotController bot = Game.spawn("Err");
        assertEquals(List.of("[Player] Incomplete (expected 3 coordinates)", "[Player] ... Err goto 1 2<--[HERE]"),
            Game.run("/bot Err goto 1 2"));
        // Build storage radius is capped at 64, so 99 is rejected before anything is set.
        assertEquals(List.of("[Player] Integer must not be more than 64, found 99", "[Player] ...age 0 0 0 99<--[HERE]"),
            Game.run("/bot Err buildstorage 0 0 0 99"));
        // No build state was created, so the rejected command changed nothing.
        assertNull(bot.getBuildState());
        assertEquals(BotController.State.IDLE, bot.getState());
    }
}
