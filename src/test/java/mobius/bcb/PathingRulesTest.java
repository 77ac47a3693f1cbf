/*
 * Checks the pathing and mining building blocks directly, without the command layer. The tests
 * shape the world with console commands, query Movements for candidate moves and their types and
 * costs, and run the pathfinder, the executor and the mine processes tick by tick alongside game
 * ticks. Each test uses its own x range, and blocks are placed before the moves are generated.
 */
package mobius.bcb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import mobius.bcb.execution.PathExecutor;
import mobius.bcb.pathfinding.AStarPathfinder;
import mobius.bcb.pathfinding.MovementHelper;
import mobius.bcb.pathfinding.Movements;
import mobius.bcb.pathfinding.PathNode;
import mobius.bcb.pathfinding.PathNode.MoveType;
import mobius.bcb.process.AreaMineProcess;
import mobius.bcb.process.MineProcess;

import net.minecraft.class_1661;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

import org.junit.jupiter.api.Test;

/** The rules goto and mining rest on, each in its own part of the world. */
class PathingRulesTest {
    /**
     * The world that every move query reads, and the same one the console commands edit.
     */
    private static final class_3218 WORLD = Game.SERVER.method_30002();

    private static List<Movements.Candidate> moves(int x, int y, int z, class_1661 inv, class_2338 goal) {
        return Movements.generateMoves(WORLD, new class_2338(x, y, z), inv, goal);
    }

    private static boolean has(List<Movements.Candidate> c, MoveType type, int x, int y, int z, double cost) {
        // Costs are doubles such as 1.41, so they are compared within 1e-6 rather than exactly.
        return c.stream().anyMatch(m -> m.type() == type && m.pos().equals(new class_2338(x, y, z)) && Math.abs(m.cost() - cost) < 1e-6);
    }

    private static boolean has(List<Movements.Candidate> c, MoveType type) {
        return c.stream().anyMatch(m -> m.type() == type);
    }

    @Test
    void moveCandidatesFollowTheBlocks() {
        class_1661 empty = Game.spawnAt("Mover", 20000.5, 100, 0.5).getPlayer().method_31548();
        class_2338 far = new class_2338(20100, 0, 0);
        // walk straight and diagonally on flat ground; no pillar or bridge without blocks
        List<Movements.Candidate> flat = moves(20000, 0, 0, empty, far);
        // A straight step costs 1.0 and a diagonal step costs 1.41.
        assertTrue(has(flat, MoveType.WALK, 20001, 0, 0, 1.0) && has(flat, MoveType.WALK, 20001, 0, 1, 1.41));
        // The spawned inventory is empty, so there are no blocks to place.
        assertFalse(has(flat, MoveType.PILLAR_UP) || has(flat, MoveType.BRIDGE));
        // a one-block step is jumped, a two-block wall broken (grass is dug down instead)
        Game.console("setblock 20011 0 0 stone");
        // A one-block step up costs 3.0.
        assertTrue(has(moves(20010, 0, 0, empty, far), MoveType.JUMP, 20011, 1, 0, 3.0));
        Game.console("fill 20021 0 0 20021 1 0 dirt");
        // The cost is one walk (1.0) plus two broken blocks at 3.0 each, giving 7.0.
        assertTrue(has(moves(20020, 0, 0, empty, far), MoveType.BREAK_WALK, 20021, 0, 0, 1.0 + 2 * 3.0));
        // Digging into the floor costs 3.6 + 6.0.
        assertTrue(has(moves(20020, 0, 0, empty, far), MoveType.MINE_DOWN, 20020, -1, 0, 3.6 + 6.0));
        // from a 2-high pillar: the floor is 3 below the block ahead; bedrock is never broken
        Game.console("fill 20030 0 0 20030 1 0 bedrock");
        // The bot stands at y = 2 on the bedrock pillar. The column ahead is open down to y = 0,
        // so the FALL lands there at 1.0 + 1.5.
        List<Movements.Candidate> top = moves(20030, 2, 0, empty, far);
        assertTrue(has(top, MoveType.FALL, 20031, 0, 0, 1.0 + 1.5));
        // Directly below is bedrock, so no MINE_DOWN is offered.
        assertFalse(has(top, MoveType.MINE_DOWN));
        // in water: swim in every direction
        Game.console("fill 20039 -3 -1 20042 -1 1 water");
        List<Movements.Candidate> pool = moves(20040, -2, 0, empty, far);
        // Both a sideways swim and an upward swim cost 1.5.
        assertTrue(has(pool, MoveType.SWIM, 20041, -2, 0, 1.5) && has(pool, MoveType.SWIM, 20040, -1, 0, 1.5));
    }

    @Test
    void blocksInTheInventoryAllowPillarAndBridge() {
        BotController bot = Game.spawnAt("Builder", 21000.5, 100, 0.5);
        Game.console("give Builder dirt 8");
        class_1661 inv = bot.getPlayer().method_31548();
        // Clears a pit ahead of the bot, so the next block east has no floor.
        Game.console("fill 21001 -5 -1 21003 -1 1 air");
        List<Movements.Candidate> edge = moves(21000, 0, 0, inv, new class_2338(21010, 0, 0));
        // With 8 dirt, pillaring costs 3.5 and bridging over the pit costs 2.5.
        assertTrue(has(edge, MoveType.PILLAR_UP, 21000, 1, 0, 3.5) && has(edge, MoveType.BRIDGE, 21001, 0, 0, 2.5));
        // only toward the goal
        assertFalse(has(moves(21000, 0, 0, inv, new class_2338(20990, 0, 0)), MoveType.BRIDGE));
        // a block found in the main inventory is swapped into the hotbar
        inv.method_5447(20, inv.method_5438(0));
        inv.method_5447(0, net.minecraft.class_1799.field_8037);
        // The returned slot is 8, and the full stack of 8 now sits there.
        assertEquals(8, MovementHelper.findPlaceableSlot(inv));
        assertEquals(8, inv.method_5438(8).method_7947());
    }

    @Test
    void forbiddenBlocksStayAndNoFallGoesThroughAFloor() {
        class_1661 inv = Game.spawnAt("Keeper", 25000.5, 100, 0.5).getPlayer().method_31548();
        Game.console("give Keeper dirt 8");
        Game.console("give Keeper water_bucket"); // a clutch item allows long falls
        class_2338 far = new class_2338(25100, 0, 0);
        // a step up with a block on it (-x) or above it (+z), the grass underfoot, a block two above
        Game.console("fill 24999 0 0 24999 1 0 stone");
        Game.console("setblock 25000 0 1 stone");
        Game.console("setblock 25000 2 1 stone");
        Game.console("setblock 25010 2 0 stone");
        // Blocks that must stay: the top of the -x step, the block above the +z step, the block
        // underfoot and the block two above at 25010.
        Set<class_2338> kept = Set.of(new class_2338(24999, 1, 0), new class_2338(25000, 2, 1),
            new class_2338(25000, -1, 0), new class_2338(25010, 2, 0));
        List<Movements.Candidate> free = moves(25000, 0, 0, inv, far);
        // Without the set, both steps (-x and +z) can be broken and jumped.
        assertEquals(2, free.stream().filter(m -> m.type() == MoveType.BREAK_JUMP).count());
        assertTrue(has(free, MoveType.MINE_DOWN) && has(moves(25010, 0, 0, inv, far), MoveType.PILLAR_UP));
        // This overload takes the set of blocks that must not be broken.
        List<Movements.Candidate> step = Movements.generateMoves(WORLD, new class_2338(25000, 0, 0), inv, far, kept);
        assertFalse(has(step, MoveType.BREAK_JUMP) || has(step, MoveType.MINE_DOWN));
        // Pillaring at 25010 would break the block two above, which is in the set.
        assertFalse(has(Movements.generateMoves(WORLD, new class_2338(25010, 0, 0), inv, far, kept), MoveType.PILLAR_UP));
        // a two-high pocket under the grass ahead is no landing: the fall would go through the grass
        Game.console("fill 25001 -3 0 25001 -2 0 air");
        assertFalse(has(moves(25000, 0, 0, inv, far), MoveType.FALL_FAR));
        // lava is no floor, fallen onto (+x) or mined down to
        for (String c : List.of("25020 -2 0 air", "25020 -3 0 lava", "25021 -1 0 air", "25021 -2 0 lava")) Game.console("setblock " + c);
        List<Movements.Candidate> lava = moves(25020, 0, 0, inv, far);
        assertFalse(has(lava, MoveType.FALL) || has(lava, MoveType.MINE_DOWN));
    }

    @Test
    void aStarReturnsAPartialPathOrNothing() {
        class_1661 inv = Game.spawnAt("Seeker", 22000.5, 100, 0.5).getPlayer().method_31548();
        // goal walled in by bedrock 10 blocks away: the nearest reachable spot, after several ticks
        Game.console("fill 22009 -1 -1 22011 2 1 bedrock");
        Game.console("setblock 22010 0 0 air");
        AStarPathfinder near = new AStarPathfinder(WORLD, inv, new class_2338(22000, 0, 0), new class_2338(22010, 0, 0), 0);
        near.tick();
        // One tick is not enough to finish the search.
        assertFalse(near.isDone()); // 5000 nodes a tick
        // Up to 40 more ticks to finish.
        for (int i = 0; i < 40 && !near.isDone(); i++) near.tick();
        assertTrue(near.isDone());
        List<PathNode> path = near.getPath();
        assertNotEquals(new class_2338(22010, 0, 0), path.get(path.size() - 1).pos);
        // The partial path ends near the goal, with a heuristic under 16.
        assertTrue(MovementHelper.heuristic(path.get(path.size() - 1).pos, new class_2338(22010, 0, 0)) < 16);
        // a goal in the air, out of reach: no path
        AStarPathfinder sky = new AStarPathfinder(WORLD, inv, new class_2338(22000, 0, 0), new class_2338(22000, 40, 0), 0);
        // Up to 41 ticks for the search to give up on an unreachable goal in the air.
        for (int i = 0; i < 41 && !sky.isDone(); i++) sky.tick();
        assertTrue(sky.isDone() && sky.getPath().isEmpty());
    }

    @Test
    void theExecutorArrivesOrGivesUpWhenStuck() {
        BotController bot = Game.spawnAt("Runner", 23000.5, 0, 0.5);
        AStarPathfinder pf = new AStarPathfinder(WORLD, bot.getPlayer().method_31548(), new class_2338(23000, 0, 0), new class_2338(23006, 0, 0), 0);
        while (!pf.isDone()) pf.tick();
        PathExecutor ex = new PathExecutor(bot.getPlayer(), pf.getPath());
        // Each executor step is followed by one game tick so that movement is applied.
        for (int i = 0; i < 200 && !ex.isFinished(); i++) { ex.tick(); Game.tick(1); }
        assertTrue(ex.isFinished());
        // The bot must end on the goal's block position.
        assertEquals(new class_2338(23006, 0, 0), bot.getPlayer().method_24515());
        // a walk into bedrock it cannot pass: failed after 60 ticks without moving
        Game.console("fill 23007 0 -1 23007 1 1 bedrock");
        // A hand-built path: START where the bot stands, then a WALK into the bedrock wall.
        List<PathNode> blocked = List.of(new PathNode(new class_2338(23006, 0, 0), 0, 0, null, MoveType.START),
            new PathNode(new class_2338(23007, 0, 0), 1, 0, null, MoveType.WALK));
        PathExecutor stuck = new PathExecutor(bot.getPlayer(), blocked);
        int ticks = 0;
        while (!stuck.isFailed() && ticks < 200) { stuck.tick(); Game.tick(1); ticks++; }
        // Failure must come after the 60-tick stall limit, but before 80.
        assertTrue(stuck.isFailed() && ticks > 60 && ticks < 80, "failed after " + ticks);
        // digging through stone at feet and head by hand (2 x 45 ticks standing still) is no stall
        Game.console("fill 23005 0 0 23005 1 0 stone");
        // The dig target is stone at the bot's feet and head level, one block west.
        PathExecutor dig = new PathExecutor(bot.getPlayer(), List.of(new PathNode(new class_2338(23006, 0, 0), 0, 0, null, MoveType.START),
            new PathNode(new class_2338(23005, 0, 0), 1, 0, null, MoveType.BREAK_WALK)));
        for (int i = 0; i < 200 && !dig.isFinished() && !dig.isFailed(); i++) { dig.tick(); Game.tick(1); }
        // The upper block must be cleared too, not only the feet block.
        assertTrue(dig.isFinished() && Game.block(23005, 1, 0).method_26215());
    }

    @Test
    void forPosBreaksTheOneBlockAndAreaMiningStartsAtTheTop() {
        BotController bot = Game.spawnAt("Breaker", 24000.5, 0, 0.5);
        Game.console("setblock 24001 0 1 stone");
        // forPos targets this single block only.
        MineProcess one = MineProcess.forPos(bot.getPlayer(), WORLD, new class_2338(24001, 0, 1));
        for (int i = 0; i < 100 && !one.isDone(); i++) { one.tick(); Game.tick(1); }
        assertTrue(one.isDone() && Game.block(24001, 0, 1).method_26215());
        // The broken stone counts as one collected item.
        assertEquals(1, one.getCollected());

        // A 2 × 2 × 2 cube of planks at y = 0..1.
        Game.console("fill 24002 0 -1 24003 1 0 oak_planks");
        AreaMineProcess area = new AreaMineProcess(bot.getPlayer(), new class_2338(24002, 0, -1), new class_2338(24003, 1, 0));
        int ticks = 0;
        // The loop runs until all four top-layer blocks are air. After each tick it asserts that
        // the lower layer is still whole, so any bottom block mined early fails.
        while (!Game.block(24002, 1, -1).method_26215() || !Game.block(24003, 1, 0).method_26215()
                || !Game.block(24002, 1, 0).method_26215() || !Game.block(24003, 1, -1).method_26215()) {
            area.tick();
            Game.tick(1);
            for (int x = 24002; x <= 24003; x++)
                for (int z = -1; z <= 0; z++) assertFalse(Game.block(x, 0, z).method_26215(), "lower layer mined first");
            // Guard against an endless loop: the top layer must clear within 1000 ticks.
            assertTrue(++ticks < 1000);
        }
    }
}
