/*
 * Checks the routines bots run on their own every tick: eating, equipping armor and offhand items,
 * dropping a worn-out elytra, clutching falls, putting out lava, fighting mobs, and leaving the
 * registry on death. Each test spawns a bot in its own x range, sets it up with console give,
 * effect, summon and tp commands, ticks the game, and then reads equipment, health, food, blocks
 * and dropped items.
 */
package mobius.bcb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import carpet.patches.EntityPlayerMPFake;

import net.minecraft.class_1304;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

/** The routines every bot runs each tick, from the console, each case in its own part of the world. */
class SurvivalTest {

    /**
     * Registry path of the stack's item, without its namespace, e.g. "iron_chestplate".
     */
    private static String id(class_1799 s) { return class_7923.field_41178.method_10221(s.method_7909()).method_12832(); }

    @Test
    void aHungryBotEatsButNotWhileFighting() {
        EntityPlayerMPFake bot = Game.spawnAt("Eater", 30000.5, 0, 0.5).getPlayer();
        Game.console("give Eater cooked_beef 2");
        Game.console("give Eater iron_sword");
        // Hunger at amplifier 255 drains food quickly, so the bot soon wants to eat.
        Game.console("effect give Eater minecraft:hunger 30 255");
        Game.console("summon zombie 30003 0 0");
        int lowest = 20;
        // Ticks for as long as hostiles remain near x = 30000, tracking the lowest food level
        // seen.
        while (Game.hostilesNear(30000)) {
            Game.tick(1);
            lowest = Math.min(lowest, bot.method_7344().method_7586());
            // The bot must not be using an item, which includes eating, while the zombie is
            // around.
            assertFalse(bot.method_6115(), "ate while fighting");
        }
        // After the fight, eating must start within 80 ticks.
        for (int i = 0; i < 80 && !bot.method_6115(); i++) Game.tick(1);
        assertTrue(bot.method_6115());
        int before = bot.method_7344().method_7586();
        Game.tick(32);
        // Over 32 ticks, food must not fall by 8 or more despite the hunger effect.
        assertTrue(bot.method_7344().method_7586() > before - 8, "food went back up");
        // Slots 0 and 1 hold the beef and the sword. One beef eaten gives 1 + 1 - 1 = 1, while
        // none eaten would give 2 + 1 - 1 = 2.
        assertEquals(1, bot.method_31548().method_5438(0).method_7947() + bot.method_31548().method_5438(1).method_7947() - 1);
    }

    @Test
    void wearsTheBestArmorAndATotemOverAShield() {
        EntityPlayerMPFake bot = Game.spawnAt("Armor", 31000.5, 0, 0.5).getPlayer();
        Game.console("give Armor iron_chestplate");
        Game.console("give Armor shield");
        Game.tick(2);
        // The chest slot gets the chestplate and the offhand slot gets the shield.
        assertEquals("iron_chestplate", id(bot.method_6118(class_1304.field_6174)));
        assertEquals("shield", id(bot.method_6118(class_1304.field_6171)));
        Game.console("give Armor diamond_chestplate");
        Game.console("give Armor totem_of_undying");
        Game.tick(2);
        // The better armor and the totem replace the earlier pieces.
        assertEquals("diamond_chestplate", id(bot.method_6118(class_1304.field_6174)));
        assertEquals("totem_of_undying", id(bot.method_6118(class_1304.field_6171)));
        class_1661 inv = bot.method_31548();
        // The replaced iron chestplate goes back into one of the first two slots.
        assertTrue(id(inv.method_5438(0)).equals("iron_chestplate") || id(inv.method_5438(1)).equals("iron_chestplate"));
        // an enchanted iron piece still loses to plain diamond (tier steps of 100)
        Game.console("give Armor iron_chestplate[enchantments={protection:4}]");
        Game.tick(2);
        assertEquals("diamond_chestplate", id(bot.method_6118(class_1304.field_6174)));
        // but beats a plain one of its tier
        Game.console("give Armor diamond_chestplate[enchantments={protection:1}]");
        Game.tick(2);
        assertTrue(bot.method_6118(class_1304.field_6174).method_58694(net.minecraft.class_9334.field_49633) != null);
    }

    @Test
    void aNearlyBrokenElytraComesOff() {
        EntityPlayerMPFake bot = Game.spawnAt("Glider", 32000.5, 0, 0.5).getPlayer();
        Game.console("give Glider elytra");
        Game.tick(2);
        class_1799 worn = bot.method_6118(class_1304.field_6174);
        assertTrue(worn.method_31574(class_1802.field_8833));
        // Damaging to max - 9 leaves 9 durability.
        worn.method_7974(worn.method_7936() - 9);
        Game.tick(3);
        // Within 3 ticks the chest slot is empty and the elytra is in slot 0.
        assertTrue(bot.method_6118(class_1304.field_6174).method_7960());
        assertTrue(bot.method_31548().method_5438(0).method_31574(class_1802.field_8833));
        // with the main inventory full it is dropped, not lost
        Game.console("give Glider elytra");
        Game.tick(2);
        // The first elytra already sits in slot 0, and 35 stacks of 64 cobblestone fill the other
        // main slots.
        Game.console("give Glider cobblestone 2240");
        bot.method_6118(class_1304.field_6174).method_7974(bot.method_6118(class_1304.field_6174).method_7936() - 9);
        Game.tick(2);
        assertTrue(bot.method_6118(class_1304.field_6174).method_7960());
        // Exactly one elytra item entity lies near the bot.
        assertEquals(1, Game.SERVER.method_30002().method_18023(net.minecraft.class_1299.field_6052, new net.minecraft.class_238(31990, -5, -10, 32010, 5, 10),
            e -> e.method_6983().method_31574(class_1802.field_8833)).size());
    }

    @Test
    void aFallIsClutchedWithWaterOrHurts() {
        EntityPlayerMPFake bucket = Game.spawnAt("Bucket", 33000.5, 0, 0.5).getPlayer();
        Game.console("give Bucket water_bucket");
        Game.tick(5);
        Game.console("tp Bucket 33000 20 0");
        Game.tick(60);
        // The fall from y = 20 must cost no health at all.
        assertEquals(20, bucket.method_6032());
        // The bucket back in slot 0 shows that the water was scooped up again.
        assertTrue(bucket.method_31548().method_5438(0).method_31574(class_1802.field_8705), "water picked back up");
        // The landing cell is air, so no water was left behind.
        assertTrue(Game.block(33000, 0, 0).method_26215());

        EntityPlayerMPFake plain = Game.spawnAt("Plain", 33100.5, 0, 0.5).getPlayer();
        Game.tick(5);
        Game.console("tp Plain 33100 10 0");
        Game.tick(40);
        // A 10-block fall without a clutch costs 10 - 3 = 7 health, leaving 13.
        assertEquals(20 - (10 - 3), plain.method_6032());
        // hay, a bed and water soften the landing
        for (String soft : new String[]{"hay_block", "red_bed", "water"}) {
            // Water is placed at foot level y = 0. Hay and the bed replace the ground at y = -1.
            Game.console("setblock 33110 " + (soft.equals("water") ? "0" : "-1") + " 0 " + soft);
            // Health is reset before each drop, so each surface is checked on its own.
            plain.method_6033(20);
            Game.console("tp Plain 33110 10 0");
            Game.tick(40);
            assertEquals(20, plain.method_6032(), soft);
        }
    }

    @Test
    void aClutchItemIsChosenByPriorityNotBySlot() {
        EntityPlayerMPFake bot = Game.spawnAt("Prio", 34000.5, 0, 0.5).getPlayer();
        Game.console("give Prio hay_block");
        Game.console("give Prio cobblestone 64");
        Game.console("give Prio cobweb");
        Game.tick(5);
        // the cobweb ranks above hay, so it is the one placed
        Game.console("tp Prio 34000 12 0");
        Game.tick(40);
        // The block placed at the landing spot is the cobweb.
        assertTrue(Game.block(34000, 0, 0).method_27852(net.minecraft.class_2246.field_10343));
    }

    @Test
    void lavaIsPutOutWithWater() {
        EntityPlayerMPFake bot = Game.spawnAt("Lava", 35000.5, 0, 0.5).getPlayer();
        Game.console("give Lava water_bucket");
        Game.console("setblock 35003 0 0 lava");
        Game.console("tp Lava 35003 0 0");
        Game.tick(3);
        // Within 3 ticks the lava cell holds water.
        assertTrue(Game.block(35003, 0, 0).method_27852(net.minecraft.class_2246.field_10382));
    }

    @Test
    void fightsMobsIdleOrOnItsWay() {
        BotController idle = Game.spawnAt("Fighter", 36000.5, 0, 0.5);
        Game.console("give Fighter iron_sword");
        Game.console("summon zombie 36004 0 0");
        // The idle bot has up to 300 ticks to kill the zombie four blocks away.
        for (int i = 0; i < 300 && Game.hostilesNear(36000); i++) Game.tick(1);
        assertFalse(Game.hostilesNear(36000));

        BotController walker = Game.spawnAt("Walker2", 37000.5, 0, 0.5);
        Game.console("give Walker2 iron_sword");
        Game.console("summon zombie 37008 0 0");
        Game.console("bot Walker2 goto 37020 0 0");
        // Line count before the goto, so that only the lines printed after it are searched.
        int from = Game.SERVER.lines.size();
        Game.untilIdle(walker, 1200);
        // The zombie stands on the route, yet the goto still arrives.
        assertTrue(Game.SERVER.lines.subList(from, Game.SERVER.lines.size()).contains("[Player] [BCB] Arrived at 37020, 0, 0"));
        // The zombie must also be dead after arrival.
        for (int i = 0; i < 300 && Game.hostilesNear(37000); i++) Game.tick(1);
        assertFalse(Game.hostilesNear(37000));
    }

    @Test
    void aDeadBotLeavesTheRegistry() {
        Game.spawnAt("Doomed", 38000.5, 0, 0.5);
        Game.console("kill Doomed");
        Game.tick(1);
        // After one tick the dead bot is gone from the registry, and the status command reports it
        // as missing.
        assertNull(BotRegistry.get("Doomed"));
        assertEquals("[Server] No bot 'Doomed'", Game.console("bot Doomed status").get(0));
    }
}
