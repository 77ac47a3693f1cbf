package mobius.bcb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_5321;

import org.junit.jupiter.api.Test;

/**
 * goto to another dimension through portals. An overworld portal at x leads to the nether at x/8,
 * so the nether parts of these cases lie at x 7500..8749; the end is entered at 100 0 0.
 */
class DimensionTest {

    private static class_5321<class_1937> dim(BotController bot) { return bot.getPlayer().method_51469().method_27983(); }

    /** A nether portal in the overworld at x..x+1, 0..2, z 0, declared at x 0 0. */
    private static void netherPortal(String bot, int x) {
        Game.console("fill " + (x - 1) + " -1 0 " + (x + 2) + " 3 0 obsidian");
        Game.console("fill " + x + " 0 0 " + (x + 1) + " 2 0 nether_portal");
        Game.console("bot " + bot + " declareNetherPortal " + x + " 0 0");
    }

    @Test
    void toTheNetherAndBack() {
        BotController bot = Game.spawnAt("Nomad", 60000.5, 0, 0.5);
        netherPortal("Nomad", 60005);
        List<String> out = Game.consoleUntilIdle(bot, "bot Nomad goto 7520 0 20 nether", 1500);
        assertEquals("[Server] Bot going to nether: 7520, 0, 20", out.get(0));
        assertTrue(out.contains("[Player] [BCB] Arrived at 7520, 0, 20"), out.toString());
        assertSame(class_1937.field_25180, dim(bot));
        assertTrue(Game.consoleUntilIdle(bot, "bot Nomad goto 60000 0 20 overworld", 1500).contains("[Player] [BCB] Arrived at 60000, 0, 20"));
        assertSame(class_1937.field_25179, dim(bot));
    }

    @Test
    void toTheEndAndOutThroughTheExitPortal() {
        BotController bot = Game.spawnAt("Voyager", 60100.5, 0, 0.5);
        Game.console("fill 60110 0 -1 60112 0 1 end_portal");
        Game.console("bot Voyager declareEndPortal 60111 0 0");
        assertTrue(Game.consoleUntilIdle(bot, "bot Voyager goto 100 0 10 end", 600).contains("[Player] [BCB] Arrived at 100, 0, 10"));
        assertSame(class_1937.field_25181, dim(bot));
        var old = bot.getPlayer();
        assertTrue(Game.consoleUntilIdle(bot, "bot Voyager goto 4 0 4 overworld", 1500).contains("[Player] [BCB] Arrived at 4, 0, 4"));
        assertNotSame(old, bot.getPlayer()); // a new entity, followed by the controller
        assertSame(class_1937.field_25179, dim(bot));
        assertSame(bot.getPlayer(), Game.SERVER.method_3760().method_14566("Voyager"));
    }

    @Test
    void withoutAPortalForALegItFailsAtOnce() {
        BotController bot = Game.spawnAt("Stuck", 60200.5, 0, 0.5);
        PortalRegistry.registerNetherPortal(null);
        PortalRegistry.registerEndPortal(null);
        List<String> out = Game.consoleUntilIdle(bot, "bot Stuck goto 60210 0 0 nether", 5);
        assertEquals("[Player] [BCB] No nether portal declared", out.get(1));
        assertEquals(BotController.State.IDLE, bot.getState());
        Game.console("execute in minecraft:the_nether run tp Stuck 64000 0 0");
        // from the nether to the end: the end portal is needed later, so it fails before walking
        assertEquals("[Player] [BCB] No end portal declared", Game.consoleUntilIdle(bot, "bot Stuck goto 0 0 0 end", 5).get(1));
        // no portal out of the nether around it
        assertEquals("[Player] [BCB] No portal found to leave the nether", Game.consoleUntilIdle(bot, "bot Stuck goto 0 0 0 overworld", 5).get(1));
        assertEquals(BotController.State.IDLE, bot.getState());
    }

    @Test
    void fromTheNetherToTheEndThroughTheOverworld() {
        BotController bot = Game.spawnAt("Tourist", 60300.5, 0, 0.5);
        netherPortal("Tourist", 60305);
        Game.console("setblock 60312 0 5 end_portal");
        Game.console("bot Tourist declareEndPortal 60312 0 5");
        // the goal is where it comes out (7538 0 0), so it still stands in that portal when the
        // next trip starts: it must step out and in again
        Game.consoleUntilIdle(bot, "bot Tourist goto 7538 0 1 nether", 600);
        assertSame(class_1937.field_25180, dim(bot));
        List<String> out = Game.consoleUntilIdle(bot, "bot Tourist goto 105 0 0 end", 1500);
        assertTrue(out.contains("[Player] [BCB] Arrived at 105, 0, 0"), out.toString());
        assertSame(class_1937.field_25181, dim(bot));
    }

    @Test
    void aHuntedPlayerIsFollowedIntoTheNether() {
        BotController bot = Game.spawnAt("Chaser", 60400.5, 0, 0.5);
        netherPortal("Chaser", 60405);
        Game.console("execute in minecraft:the_nether run tp Player 7552 0 6");
        try {
            Game.console("bot Chaser hunt player Player");
            for (int i = 0; i < 600 && (dim(bot) != class_1937.field_25180
                    || bot.getPlayer().method_73189().method_1022(Game.player().method_73189()) > 4); i++) Game.tick(1);
            assertSame(class_1937.field_25180, dim(bot));
            assertTrue(bot.getPlayer().method_73189().method_1022(Game.player().method_73189()) <= 4);
        } finally {
            Game.console("bot Chaser stop");
            Game.console("execute in minecraft:overworld run tp Player 0 0 0");
            Game.player().method_6033(20);
        }
    }
}
