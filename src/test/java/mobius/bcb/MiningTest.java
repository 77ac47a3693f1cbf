/*
 * Checks mining and dropping through console commands on a shared test server. Each test spawns a
 * bot at its own far-apart x coordinate so world edits don't overlap. It then sends "bot ..."
 * commands, ticks the game until the bot is idle or a tick limit is reached, and asserts on
 * printed lines, blocks and inventory counts.
 */
package mobius.bcb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_1263;
import net.minecraft.class_1299;
import net.minecraft.class_1661;
import net.minecraft.class_2338;
import net.minecraft.class_238;

import org.junit.jupiter.api.Test;

/** mine, mine area and dropall from the console, each case in its own part of the world. */
class MiningTest {

    /**
     * Sums stack sizes over slots 0 to 35 whose registry path, without namespace, equals id. Armor
     * and offhand slots are not counted.
     */
    private static int count(class_1661 inv, String id) {
        int n = 0;
        for (int i = 0; i < 36; i++) {
            if (net.minecraft.class_7923.field_41178.method_10221(inv.method_5438(i).method_7909()).method_12832().equals(id)) {
                n += inv.method_5438(i).method_7947();
            }
        }
        return n;
    }

    @Test
    void minesFiveStoneAndReportsAMissingBlock() {
        BotController bot = Game.spawnAt("Miner", 6000.5, 0, 0.5);
        Game.console("give Miner iron_pickaxe");
        // Mining five stone may take up to 3000 ticks. The missing-ore search gets 200 ticks.
        assertTrue(Game.consoleUntilIdle(bot, "bot Miner mine stone 5", 3000).contains("[Player] [BCB] Done. Mined 5x stone"));
        assertTrue(Game.consoleUntilIdle(bot, "bot Miner mine diamond_ore", 200).contains("[Player] [BCB] No diamond_ore found. Collected: 0"));
    }

    @Test
    void minesEveryDirtInRangeAndPicksUpTheDrops() {
        BotController bot = Game.spawnAt("Digger", 7000.5, 30, 0.5);
        Game.console("fill 6996 29 -4 7004 29 4 stone");
        // A 2 × 1 × 3 patch of dirt on the stone floor gives the 6 blocks that the messages and
        // inventory count expect.
        Game.console("fill 7002 30 -1 7003 30 1 dirt");
        Game.console("bot Digger pickmineitems true");
        List<String> out = Game.consoleUntilIdle(bot, "bot Digger mine dirt", 3000);
        assertTrue(out.contains("[Player] [BCB] No dirt found. Collected: 6"), out.toString());
        assertEquals(6, count(bot.getPlayer().method_31548(), "dirt"));
    }

    @Test
    void aFullInventoryGoesToStorageOrStops() {
        BotController bot = Game.spawnAt("Full", 9000.5, 0, 0.5);
        Game.console("give Full iron_shovel");
        // 35 stacks of 64 fill the 35 main slots that the shovel leaves free, so nothing mined can
        // be picked up.
        Game.console("give Full cobblestone 2240");
        assertTrue(Game.consoleUntilIdle(bot, "bot Full mine dirt", 600).contains("[Player] [BCB] Inventory full, no storage set. Stopping."));
        List<String> area = Game.consoleUntilIdle(bot, "bot Full mine area 9003 -1 -3 9004 -1 -3", 600);
        // Area mining must stop exactly once with the same message, not repeat it.
        assertEquals(1, area.stream().filter(l -> l.equals("[Player] [BCB] Inventory full, no storage set. Stopping.")).count(), area.toString());

        Game.console("setblock 9005 0 5 chest");
        Game.console("bot Full minestorage 9005 0 5 1");
        Game.console("bot Full mine dirt");
        Game.tick(600);
        class_1263 chest = (class_1263) Game.SERVER.method_30002().method_8321(new class_2338(9005, 0, 5));
        // After a stack of 64 has gone into the chest, the bot is expected to still be mining
        // rather than stopped.
        assertEquals(64, chest.method_5438(0).method_7947());
        assertEquals(BotController.State.MINE, bot.getState());
        assertTrue(count(bot.getPlayer().method_31548(), "cobblestone") < 2240);
    }

    @Test
    void minesAnAreaEmpty() {
        BotController bot = Game.spawnAt("Area", 8000.5, 0, 0.5);
        Game.console("bot Area pickmineitems true");
        // The box is 4 × 3 × 4, giving 48 blocks.
        List<String> out = Game.consoleUntilIdle(bot, "bot Area mine area 8005 -3 5 8008 -1 8", 4000);
        assertTrue(out.contains("[Player] [BCB] Area mined: 48 blocks"), out.toString());
        for (int x = 8005; x <= 8008; x++)
            for (int y = -3; y <= -1; y++)
                for (int z = 5; z <= 8; z++) assertTrue(Game.block(x, y, z).method_26215());
        assertEquals(48, count(bot.getPlayer().method_31548(), "dirt")); // the drops were walked to

        // stopped on its way to a far area, the bot stands still
        Game.console("bot Area mine area 8030 -1 30 8032 -1 32");
        Game.tick(40);
        Game.console("bot Area stop");
        Game.tick(5);
        // Position snapshot a few ticks after stop. It must not drift more than 0.1 over the next
        // 60 ticks.
        var stoppedAt = bot.getPlayer().method_73189();
        Game.tick(60);
        assertTrue(bot.getPlayer().method_73189().method_1022(stoppedAt) < 0.1);
    }

    @Test
    void dropAllEmptiesTheInventory() {
        BotController bot = Game.spawnAt("Dropper", 10000.5, 0, 0.5);
        Game.console("give Dropper dirt 100");
        Game.console("give Dropper iron_chestplate");
        Game.tick(2);
        assertEquals(List.of("[Server] Bot 'Dropper' dropped all items"), Game.console("bot Dropper dropall"));
        class_1661 inv = bot.getPlayer().method_31548();
        for (int i = 0; i < 41; i++) assertTrue(inv.method_5438(i).method_7960());
        // Three dropped item entities are expected: the dirt as stacks of 64 and 36, plus the
        // chestplate.
        assertEquals(3, Game.SERVER.method_30002().method_18023(class_1299.field_6052,
            new class_238(9990, -5, -10, 10010, 5, 10), e -> true).size());
    }

    @Test
    void anAreaMineGoesOnWithAReplacedEntity() {
        BotController bot = Game.spawnAt("Swapper", 11500.5, 0, 0.5);
        Game.console("give Swapper iron_shovel");
        Game.console("bot Swapper mine area 11503 -1 0 11504 -1 1");
        Game.tick(5);
        // After the replacement, the area mine must finish with the new entity.
        Game.SERVER.leaveEnd(bot.getPlayer()); // a new entity, as on leaving the end
        Game.console("tp Swapper 11500 0 0");
        // untilIdle returns the ticks used, so a value under the limit means the bot became idle.
        assertTrue(Game.untilIdle(bot, 1500) < 1500);
        for (int x = 11503; x <= 11504; x++) for (int z = 0; z <= 1; z++) assertTrue(Game.block(x, -1, z).method_26215());
    }
}
