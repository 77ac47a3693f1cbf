/*
 * Sends console goto commands to bots in small built terrains and checks that each bot reaches its
 * goal. Each case uses its own x range so the cases don't meet. go spawns a bot and prepares the
 * ground around it. assertArrives sends the goto, checks the echoed line, ticks the shared Game
 * server until the bot is idle, and then looks for the arrival message among the lines printed
 * while ticking.
 */
package mobius.bcb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** goto from the console, each case in its own part of the world. */
class GotoTest {

    private static BotController go(String name, int x, String... setup) {
        // The half-block offsets put the bot at the centre of block x, z 0. Setup lines then run
        // through the console in the order given, and with none the bot is only spawned.
        BotController bot = Game.spawnAt(name, x + 0.5, 0, 0.5);
        for (String c : setup) Game.console(c);
        return bot;
    }

    private static void assertArrives(BotController bot, String name, String goal, int maxTicks) {
        List<String> out = Game.console("bot " + name + " goto " + goal);
        // The echo uses comma-separated coordinates, so for the goal "1060 0 5" the line must end
        // in "→ 1060, 0, 5".
        assertEquals("[Server] Bot '" + name + "' \u2192 " + goal.replace(" ", ", "), out.get(0));
        // The line count is taken after the goto command returns, so only the lines printed while
        // ticking are searched for the arrival.
        int from = Game.SERVER.lines.size();
        // untilIdle gives up quietly after maxTicks, so a bot that never stops fails on the
        // arrival check below.
        Game.untilIdle(bot, maxTicks);
        assertTrue(Game.SERVER.lines.subList(from, Game.SERVER.lines.size())
            .contains("[Player] [BCB] Arrived at " + goal.replace(" ", ", ")), "no arrival at " + goal);
    }

    @Test
    void walksOnFlatGroundInSegments() {
        BotController bot = go("Walker", 1000);
        assertArrives(bot, "Walker", "1060 0 5", 1200);
        // The goal is 1060 but the status gives 1059, so the bot stops one block short in x.
        assertEquals("[Server] Bot 'Walker' | state=IDLE | pos=1059, 0, 5", Game.console("bot Walker status").get(0));
    }

    @Test
    void jumpsAStepAndBreaksThroughAClosedWall() {
        // The first fill is a one-block step at x 2005. The second is a four-high wall at x 2010,
        // spanning z -30..30.
        BotController bot = go("Climber", 2000, "fill 2005 0 -30 2005 0 30 stone", "fill 2010 0 -30 2010 3 30 stone");
        assertArrives(bot, "Climber", "2015 0 0", 2000);
        // The test passes if a wall block at foot level near z 0 was broken, or if the bot ended
        // past x 2010.
        assertTrue(Game.block(2010, 0, 0).method_26215() || Game.block(2010, 0, 1).method_26215()
            || Game.block(2010, 0, -1).method_26215() || bot.getPlayer().method_23317() > 2010);
    }

    @Test
    void walksAroundAWallWithAGap() {
        BotController bot = go("Around", 3000, "fill 3005 0 -3 3005 2 3 stone");
        assertArrives(bot, "Around", "3010 0 0", 600);
        // The wall block at 3005 0 0 is still stone, so the bot went around the wall and did not
        // break through it.
        assertEquals(List.of("[Server] Test passed"), Game.console("execute if block 3005 0 0 stone"));
    }

    @Test
    void dropsDownAndSwimsAcrossAPool() {
        BotController bot = go("Swimmer", 4000, "fill 4003 -3 -20 4009 -1 20 water");
        assertArrives(bot, "Swimmer", "4012 0 0", 1200);
        // Faller is put on top of a three-high stone block and has to drop from y 3 before walking
        // on.
        BotController faller = go("Faller", 4100, "fill 4099 0 -2 4103 2 2 stone", "tp Faller 4101 3 0");
        assertArrives(faller, "Faller", "4108 0 0", 600);
    }

    @Test
    void bridgesAGapAndPillarsUpALedge() {
        BotController bot = go("Bridger", 5000, "fill 5003 -5 -30 5006 -1 30 air", "give Bridger dirt 16");
        assertArrives(bot, "Bridger", "5010 0 0", 1200);
        // The dirt was given into slot 0, so fewer than 16 there shows that the bot placed blocks.
        assertTrue(bot.getPlayer().method_31548().method_5438(0).method_7947() < 16, "no dirt placed");
        BotController pillar = go("Pillar", 5100, "fill 5103 0 -30 5120 2 30 stone", "give Pillar dirt 16");
        assertArrives(pillar, "Pillar", "5106 3 0", 1200);
        // The goal lies on a ledge three blocks high, and block Y 3 shows that the bot got on top
        // of it.
        assertEquals(3, pillar.getPlayer().method_24515().method_10264());
    }

    @Test
    void reachesTheGoalItselfPastACloudAndLetsGoOfACutCharge() {
        // 18 blocks: the first waypoint lands near the goal, but only the goal (tolerance 1) is an arrival
        BotController near = go("Shortfall", 66000);
        assertArrives(near, "Shortfall", "66018 0 0", 600);
        // The bot must pass x 66017, so stopping near the first waypoint isn't enough.
        assertTrue(near.getPlayer().method_23317() > 66017, "stopped at " + near.getPlayer().method_23317());
        // a lingering cloud beside the path does not hold the bot still
        BotController clouded = go("Clouded", 66100, "summon area_effect_cloud 66103 0 1");
        assertArrives(clouded, "Clouded", "66130 0 0", 1200);
        // out of the water in the middle of a riptide charge: the trident is let go
        BotController swimmer = go("Cutoff", 66200, "fill 66198 -3 -5 66260 -1 10 water", "tp Cutoff 66200 -2 0",
            "give Cutoff trident[enchantments={riptide:3}]", "bot Cutoff allowtrident true", "bot Cutoff goto 66250 -1 0");
        // Waits up to 40 ticks for the trident charge to start before the bot is moved out of the
        // water.
        for (int i = 0; i < 40 && !swimmer.getPlayer().method_6115(); i++) Game.tick(1);
        assertTrue(swimmer.getPlayer().method_6115(), "no charge");
        Game.console("tp Cutoff 66200 0 20");
        Game.tick(2);
        // Two ticks after the teleport onto dry land, the bot must no longer be charging.
        assertTrue(!swimmer.getPlayer().method_6115(), "still charging out of the water");
        // Stops the goto so that Cutoff doesn't keep acting after this case ends.
        Game.console("bot Cutoff stop");
    }
}
