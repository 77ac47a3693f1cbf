/*
 * Tests hunting, weapon choice and flight by sending console commands to bots and polling the
 * health or life of the prey. It also calls the checks of the manoeuvre process classes directly,
 * and it ticks a catch-up process by hand. duel builds most cases: it spawns a hunter and a prey,
 * runs the setup lines and ticks twice. count totals an item across the inventory, and FILLERS
 * crowds the hotbar so that swapped items land in contested slots. Each case has its own x range,
 * so mobs and bots from other cases stay far away.
 */
package mobius.bcb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import carpet.patches.EntityPlayerMPFake;

import java.util.List;

import mobius.bcb.process.CatchUpProcess;
import mobius.bcb.process.ElytraProcess;
import mobius.bcb.process.MaceSmashProcess;
import mobius.bcb.process.SpearChargeProcess;

import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1588;
import net.minecraft.class_1743;
import net.minecraft.class_238;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

/** hunting and flying, from the console, each case in its own part of the world (x 70000 on). */
class HuntTest {

    /** Two bots at x and x+gap, then the console lines given (items, settings, the hunt). */
    private static EntityPlayerMPFake[] duel(String a, String b, int x, int gap, String... setup) {
        BotController hunter = Game.spawnAt(a, x + 0.5, 0, 0.5);
        // The prey stands gap blocks east of the hunter, on the same row z 0.
        EntityPlayerMPFake prey = Game.spawnAt(b, x + gap + 0.5, 0, 0.5).getPlayer();
        for (String c : setup) Game.console(c);
        // The two ticks come after all setup lines, so any hunt in the setup has already run for
        // two ticks when the caller starts polling.
        Game.tick(2);
        return new EntityPlayerMPFake[]{hunter.getPlayer(), prey};
    }

    @Test
    void huntsZombiesOneAfterTheOtherThenGivesUp() {
        BotController bot = Game.spawnAt("Slayer", 70000.5, 0, 0.5);
        Game.console("give Slayer iron_sword");
        Game.console("give Slayer iron_chestplate");
        Game.console("summon zombie 70010 0 0");
        Game.console("summon zombie 70010 0 5");
        // The hunt kills both zombies, finds no next target and reports "not found", and then the
        // bot goes idle within the 1500 ticks.
        List<String> out = Game.consoleUntilIdle(bot, "bot Slayer hunt zombie", 1500);
        assertFalse(Game.hostilesNear(70000));
        assertTrue(out.contains("[Player] [BCB] Target 'zombie' not found"), out.toString());

        // the hunt strikes its own target, not the mob defense: a jump crit first (9 with an iron sword), not a plain 6
        BotController striker = Game.spawnAt("Striker", 71000.5, 0, 0.5);
        Game.console("give Striker iron_sword");
        Game.console("summon zombie 71004 0 0");
        // The zombie is captured from a box around it before the hunt starts, so its health can be
        // watched. Slayer's mobs are 1000 blocks away and outside this box.
        class_1588 zombie = Game.SERVER.method_30002().method_8390(class_1588.class, new class_238(70990, -5, -10, 71010, 5, 10), e -> true).get(0);
        Game.console("bot Striker hunt zombie");
        // Polls until the first hit changes the zombie's health from 20, for at most 100 ticks.
        for (int i = 0; i < 100 && zombie.method_6032() == 20; i++) Game.tick(1);
        // A jump crit of 9 leaves 20 - 9 = 11. A plain hit of 6 would leave 14.
        assertEquals(11, zombie.method_6032());
        Game.untilIdle(striker, 600);
        assertFalse(Game.hostilesNear(71000));

        // a replaced bot entity (as on leaving the end) walks on to its target
        BotController mover = Game.spawnAt("Mover", 71500.5, 0, 0.5);
        Game.console("give Mover iron_sword");
        Game.console("summon cow 71530 0 0"); // a cow stands still
        net.minecraft.class_1309 cow = Game.SERVER.method_30002().method_8390(net.minecraft.class_1309.class, new class_238(71525, -5, -5, 71535, 5, 5), e -> true).get(0);
        Game.console("bot Mover hunt cow");
        Game.tick(20);
        // leaveEnd swaps in a new bot entity partway through the hunt. The teleport then puts that
        // entity back on the path, 25 blocks short of the cow.
        Game.SERVER.leaveEnd(mover.getPlayer());
        Game.console("tp Mover 71505 0 0");
        Game.untilIdle(mover, 600);
        // The cow can only die if the controller moved on to the replacement entity.
        assertFalse(cow.method_5805());
    }

    @Test
    void huntsAPlayerToDeathOrReportsHimMissing() {
        BotController bot = Game.spawnAt("Stalker", 72000.5, 0, 0.5);
        Game.console("give Stalker iron_sword");
        Game.console("tp Player 72006 0 0");
        // The player is put 6 blocks from the bot, and the hunt must end with the kill message
        // within 600 ticks.
        assertTrue(Game.consoleUntilIdle(bot, "bot Stalker hunt player Player", 600).contains("[Player] [BCB] Player 'Player' killed"));
        // An unknown name ends the hunt with "not found" instead of a search.
        assertTrue(Game.consoleUntilIdle(bot, "bot Stalker hunt player Nobody", 200).contains("[Player] [BCB] Target 'Nobody' not found"));
    }

    @Test
    void anAxeAnswersARaisedShield() {
        // Both bots hunt each other, and only Blocker holds a shield.
        EntityPlayerMPFake[] p = duel("Axer", "Blocker", 73000, 4, "give Axer netherite_sword", "give Axer wooden_axe",
            "give Blocker iron_sword", "give Blocker shield", "bot Blocker hunt player Axer", "bot Axer hunt player Blocker");
        boolean axeWhileBlocked = false;
        for (int i = 0; i < 400 && p[1].method_5805(); i++) {
            // Blocking is read before the tick and the hunter's held item after it. This records a
            // switch to the class_1743 item made while the prey had its shield up.
            boolean blocking = p[1].method_6115();
            Game.tick(1);
            axeWhileBlocked |= blocking && p[0].method_6047().method_7909() instanceof class_1743;
        }
        assertTrue(axeWhileBlocked);
        assertFalse(p[1].method_5805());
    }

    @Test
    void shootsAFleeingTarget() {
        EntityPlayerMPFake[] p = duel("Archer", "Fleer", 74000, 10, "give Archer bow", "give Archer arrow 64",
            "bot Archer allowbow true", "bot Fleer goto 74060 0 0", "bot Archer hunt player Fleer");
        boolean arrows = false;
        for (int i = 0; i < 200 && p[1].method_6032() == 20; i++) {
            Game.tick(1);
            // The arrow search box covers the whole lane from the hunter's start to past Fleer's
            // goal. The loop stops at the first loss of health.
            arrows |= !Game.SERVER.method_30002().method_18023(class_1299.field_6122, new class_238(73990, -5, -10, 74100, 20, 10), e -> true).isEmpty();
        }
        assertTrue(arrows);
        assertTrue(p[1].method_6032() < 20);
        // a full hotbar: the sword swapped in after the first shot takes the bow's slot, so the bow is looked up again
        EntityPlayerMPFake[] full = duel("Archer2", "Fleer2", 74200, 10, "give Archer2 bow", "give Archer2 arrow 64");
        // The bow and the arrows take two hotbar slots and the seven fillers take the rest, so the
        // sword given next goes to the main inventory.
        for (String c : FILLERS) Game.console("give Archer2 " + c);
        for (String c : List.of("give Archer2 iron_sword", "bot Archer2 allowbow true", "bot Fleer2 goto 74260 0 0", "bot Archer2 hunt player Fleer2")) Game.console(c);
        for (int i = 0; i < 300 && count(full[0], "arrow") > 62; i++) Game.tick(1);
        // Each shot uses one arrow, so 62 or fewer out of 64 means that a second shot came after
        // the sword swap.
        assertTrue(count(full[0], "arrow") <= 62, "a second arrow");
    }

    /**
     * Seven items, which together with the two items given first fill all nine hotbar slots.
     */
    private static final List<String> FILLERS = List.of("dirt", "stone", "cobblestone", "sand", "gravel", "oak_planks", "netherrack");

    @Test
    void smashesWithTheMaceAfterARocketOrAWindCharge() {
        EntityPlayerMPFake[] rocket = duel("Rocketeer", "Anvil", 75000, 2, "give Rocketeer mace", "give Rocketeer elytra",
            "give Rocketeer firework_rocket 16", "bot Rocketeer allowmace true", "bot Rocketeer allowelytra true", "bot Rocketeer hunt player Anvil");
        // The rocket smash has 200 ticks to kill the unarmoured prey at 2 blocks.
        Game.tick(200);
        assertFalse(rocket[1].method_5805());
        EntityPlayerMPFake[] wind = duel("Windy", "Tank", 75100, 2, "give Windy mace", "give Windy wind_charge 16",
            "give Tank diamond_chestplate", "give Tank diamond_helmet", "bot Windy allowmace true", "bot Windy hunt player Tank");
        // The prey wears diamond armour and stays alive, so the check is on damage: 14 or less
        // means at least 6 damage was dealt.
        for (int i = 0; i < 200 && wind[1].method_6032() > 14; i++) Game.tick(1);
        assertTrue(wind[1].method_6032() <= 14, "no smash damage");
        // the mace in hotbar slot 8, where the charges from the main inventory go: the smash follows the mace
        EntityPlayerMPFake[] eighth = duel("Windy2", "Tank2", 75300, 2, "give Tank2 diamond_chestplate", "give Tank2 diamond_helmet");
        for (String c : FILLERS) Game.console("give Windy2 " + c);
        // The fillers take slots 0..6 and the obsidian takes slot 7, so the mace lands in slot 8
        // and the wind charges go to the main inventory.
        for (String c : List.of("give Windy2 obsidian", "give Windy2 mace", "give Windy2 wind_charge 16", "bot Windy2 allowmace true", "bot Windy2 hunt player Tank2")) Game.console(c);
        for (int i = 0; i < 200 && eighth[1].method_6032() > 14; i++) Game.tick(1);
        assertTrue(eighth[1].method_6032() <= 14, "no smash with the mace from slot 8");
        // a mob needs 30 max health for the mace: an iron golem (100) gets the wind-charge smash
        BotController golemist = Game.spawnAt("Golemist", 75200.5, 0, 0.5);
        for (String c : List.of("give Golemist mace", "give Golemist wind_charge 16", "bot Golemist allowmace true",
                "summon iron_golem 75204 0 0", "bot Golemist hunt iron_golem")) Game.console(c);
        Game.tick(60);
        // The mace sits in slot 0 and the wind charges in slot 1, so fewer than 16 there means
        // that a charge was thrown.
        assertTrue(golemist.getPlayer().method_31548().method_5438(1).method_7947() < 16, "no wind charge thrown");
    }

    @Test
    void chargesWithTheSpearDivesAndPursues() {
        // The prey is 30 blocks away, inside the 25 to 40 range for a spear charge. The spear is
        // given first, so it lies in slot 0.
        EntityPlayerMPFake[] spear = duel("Lancer", "Target", 76000, 30, "give Lancer diamond_spear", "give Lancer elytra",
            "give Lancer firework_rocket 16", "bot Lancer allowspear true", "bot Lancer allowelytra true", "bot Lancer hunt player Target");
        for (int i = 0; i < 40 && spear[1].method_5805(); i++) Game.tick(1);
        assertFalse(spear[1].method_5805(), "charge with the spear given first, in slot 0, did not kill");
        EntityPlayerMPFake[] dive = duel("Diver", "Far", 76200, 20, "give Diver elytra", "give Diver firework_rocket 32",
            "give Diver iron_sword", "bot Diver allowelytra true", "bot Diver hunt player Far");
        double peak = 0;
        // peak keeps the hunter's highest y. A dive must climb above y 10 and still kill within
        // 400 ticks.
        for (int i = 0; i < 400 && dive[1].method_5805(); i++) { Game.tick(1); peak = Math.max(peak, dive[0].method_23318()); }
        assertTrue(peak > 10 && !dive[1].method_5805());
        // With a gap of 0 both bots start at one spot. Flyer gets a 30-tick head start on its
        // flight east before the hunt begins.
        EntityPlayerMPFake[] chase = duel("SkyChaser", "Flyer", 76400, 0, "give Flyer elytra", "give Flyer firework_rocket 32",
            "bot Flyer allowelytra true", "bot Flyer goto 76900 0 0", "give SkyChaser elytra", "give SkyChaser firework_rocket 32",
            "give SkyChaser diamond_sword", "bot SkyChaser allowelytra true");
        Game.tick(30);
        Game.console("bot SkyChaser hunt player Flyer");
        boolean bothGliding = false;
        // At least one tick must have both bots gliding at the same time, and the flyer must die.
        for (int i = 0; i < 400 && chase[1].method_5805(); i++) { Game.tick(1); bothGliding |= chase[0].method_6128() && chase[1].method_6128(); }
        assertTrue(bothGliding && !chase[1].method_5805());
    }

    @Test
    void fliesFarGoals() {
        BotController bot = Game.spawnAt("Pilot", 77000.5, 0, 0.5);
        Game.console("give Pilot elytra");
        Game.console("give Pilot firework_rocket 32");
        Game.console("give Pilot iron_chestplate");
        Game.console("bot Pilot allowelytra true");
        Game.console("bot Pilot goto 77400 0 0");
        double peak = 0;
        int from = Game.SERVER.lines.size();
        // The bot is ticked until idle for at most 2000 ticks, and its highest y is kept as peak.
        for (int i = 0; i < 2000 && bot.getState() != BotController.State.IDLE; i++) { Game.tick(1); peak = Math.max(peak, bot.getPlayer().method_23318()); }
        assertTrue(peak > 20 && Game.SERVER.lines.subList(from, Game.SERVER.lines.size()).contains("[Player] [BCB] Arrived at 77400, 0, 0"));
        // After landing, the iron chestplate must be back in the chest slot.
        assertTrue(net.minecraft.class_7923.field_41178.method_10221(bot.getPlayer().method_6118(net.minecraft.class_1304.field_6174).method_7909()).method_12832().equals("iron_chestplate"), "chest back on");

        // out of rockets halfway: down, then on toward the goal on foot, not back to the first waypoint
        BotController shortOfRockets = Game.spawnAt("Rocketless", 79000.5, 0, 0.5);
        for (String c : List.of("give Rocketless elytra", "give Rocketless firework_rocket 2", "bot Rocketless allowelytra true", "bot Rocketless goto 79400 0 0")) Game.console(c);
        // backtrack is the largest distance by which x fell behind its maximum so far. For
        // example, a farthest of 79150 and an x of 79145 give 5.
        double farthest = 0, backtrack = 0;
        for (int i = 0; i < 3000 && shortOfRockets.getState() != BotController.State.IDLE; i++) {
            Game.tick(1);
            double x = shortOfRockets.getPlayer().method_23317();
            farthest = Math.max(farthest, x);
            backtrack = Math.max(backtrack, farthest - x);
        }
        // The bot must have passed x 79100 and never walked back 8 blocks or more, so it didn't go
        // back to an earlier waypoint.
        assertTrue(farthest > 79100 && backtrack < 8, "walked back " + backtrack);
        // The bot ended within 10 blocks of the goal in x.
        assertTrue(shortOfRockets.getPlayer().method_23317() > 79390);
    }

    @Test
    void riptidesToAGoalInWater() {
        BotController swimmer = Game.spawnAt("Riptider", 77500.5, 0, 0.5);
        Game.console("fill 77498 -3 -5 77560 -1 10 water");
        Game.console("tp Riptider 77500 -2 0");
        Game.console("give Riptider trident[enchantments={riptide:3}]");
        Game.console("bot Riptider allowtrident true");
        int from = Game.SERVER.lines.size();
        Game.console("bot Riptider goto 77550 -1 0");
        double fastest = 0;
        for (int i = 0; i < 300 && swimmer.getState() != BotController.State.IDLE; i++) {
            Game.tick(1);
            // fastest keeps the greatest length of the bot's motion vector over the swim.
            fastest = Math.max(fastest, swimmer.getPlayer().method_18798().method_1033());
        }
        // A speed above 2 blocks per tick is only reached by a riptide launch, not by swimming.
        assertTrue(fastest > 2, "no riptide launch");
        // each launch goes toward the goal, so the swim ends there
        assertTrue(Game.SERVER.lines.subList(from, Game.SERVER.lines.size()).contains("[Player] [BCB] Arrived at 77550, -1, 0"));
    }

    @Test
    void theManoeuvresCheckTheirConditions() {
        EntityPlayerMPFake bot = Game.spawnAt("Judge", 78000.5, 0, 0.5).getPlayer();
        EntityPlayerMPFake near = Game.spawnAt("Near", 78010.5, 0, 0.5).getPlayer();
        EntityPlayerMPFake far = Game.spawnAt("FarOne", 78030.5, 0, 0.5).getPlayer();
        // The damaged elytra here counts as worn out. A second, undamaged elytra is given later.
        Game.console("give Judge elytra[damage=425]");
        Game.console("give Judge firework_rocket 4");
        Game.console("give Judge diamond_spear[enchantments={lunge:1}]");
        Game.console("give Judge mace");
        Game.tick(1);
        // a worn-out elytra does not count, a sound one does
        assertFalse(ElytraProcess.hasElytraAndFireworks(bot));
        // Without a usable elytra the charge is refused, even with the target at 30 blocks and
        // both flags true.
        assertFalse(SpearChargeProcess.shouldAttempt(bot, far, true, true));
        Game.console("give Judge elytra");
        assertTrue(ElytraProcess.hasElytraAndFireworks(bot));
        // spear charge: 25 to 40 blocks only, both flags
        assertTrue(SpearChargeProcess.shouldAttempt(bot, far, true, true));
        // Near is 10 blocks away, outside the 25 to 40 range. A false first flag refuses the
        // charge even at 30 blocks.
        assertFalse(SpearChargeProcess.shouldAttempt(bot, near, true, true) || SpearChargeProcess.shouldAttempt(bot, far, false, true));
        // catch-up: lunge nearby unless the target is well above, divebomb without a lunge spear
        assertEquals(CatchUpProcess.Mode.LUNGE, CatchUpProcess.pickMode(bot, near, true, true));
        assertEquals(CatchUpProcess.Mode.DIVEBOMB, CatchUpProcess.pickMode(bot, near, true, false));
        // With both flags false, no catch-up mode is picked.
        assertNull(CatchUpProcess.pickMode(bot, near, false, false));
        // mace: a resilient target has more than 15 health or good armor; the simple smash needs 5 blocks of height
        assertTrue(MaceSmashProcess.targetIsResilient(near));
        near.method_6033(10);
        assertFalse(MaceSmashProcess.targetIsResilient(near));
        // Both bots stand at y 0, so the 5 blocks of height for a simple smash are missing.
        assertFalse(MaceSmashProcess.canSimpleSmash(bot, near));
        // The rocket smash is allowed against a target 5 blocks away but not against one 30 blocks
        // away.
        assertTrue(MaceSmashProcess.canRocketSmash(bot, Game.spawnAt("Close", 78005.5, 0, 0.5).getPlayer(), true));
        assertFalse(MaceSmashProcess.canRocketSmash(bot, far, true));
        // no divebomb under a roof, even toward a target well above
        Game.console("setblock 78000 3 0 stone");
        Game.console("tp Near 78010 8 0");
        // A block at y 3 roofs the bot. Near is now 8 blocks up, but the mode stays LUNGE because
        // divebomb is ruled out.
        assertEquals(CatchUpProcess.Mode.LUNGE, CatchUpProcess.pickMode(bot, near, true, true));
    }

    /** Ticks a catch-up of the first bot toward the second until it ends (at most max ticks), then stills the bot. */
    private static CatchUpProcess catchUp(EntityPlayerMPFake[] p, CatchUpProcess.Mode mode, int max) {
        CatchUpProcess c = new CatchUpProcess(p[0], p[1], mode);
        // Each loop step runs the process tick first and then one server tick, and stops at done,
        // failed or max.
        for (int i = 0; i < max && !c.isDone() && !c.isFailed(); i++) { c.tick(); Game.tick(1); }
        ((carpet.fakes.ServerPlayerInterface) p[0]).getActionPack().setForward(0f);
        return c;
    }

    @Test
    void catchUpGivesUpUnderARoofAndOverAHoleOrLava() {
        EntityPlayerMPFake[] p = duel("Lunger", "Prey", 81000, 20, "give Lunger diamond_spear[enchantments={lunge:1}]",
            "give Lunger elytra", "give Lunger firework_rocket 8", "setblock 81000 2 0 stone");
        assertTrue(catchUp(p, CatchUpProcess.Mode.DIVEBOMB, 400).isFailed(), "no end under the roof");
        // the lunge lands 15 blocks out, toward the target 20 away
        Game.console("fill 81014 -40 -1 81016 -1 1 air");
        Game.console("tp Lunger 81000 0 0");
        // Five ticks let the teleported bot settle before the lunge is tried.
        Game.tick(5);
        assertTrue(catchUp(p, CatchUpProcess.Mode.LUNGE, 20).isFailed(), "lunge over a deep hole");
        Game.console("fill 81014 -40 -1 81016 -2 1 stone");
        // The hole is filled with stone again except for its top layer, which becomes lava at the
        // landing spot.
        Game.console("fill 81014 -1 -1 81016 -1 1 lava");
        Game.console("tp Lunger 81000 0 0");
        Game.tick(5);
        assertTrue(catchUp(p, CatchUpProcess.Mode.LUNGE, 20).isFailed(), "lunge into lava");
    }

    /** How many of the item (by id) the player has in slots 0-40. */
    private static int count(EntityPlayerMPFake p, String id) {
        int n = 0;
        // Slots 0..40 are the 41 slots checked. Matching stacks add their counts, so two stacks of
        // 16 give 32.
        for (int i = 0; i < 41; i++) {
            class_1799 s = p.method_31548().method_5438(i);
            if (class_7923.field_41178.method_10221(s.method_7909()).method_12832().equals(id)) n += s.method_7947();
        }
        return n;
    }

    @Test
    void manoeuvresGiveTheChestItemBackAndKeepWhatTheyMoved() {
        // divebomb: the leather chestplate (no better than the elytra) is worn again, not copied; spear charge and
        // rocket smash with the elytra in slot 0, which the fireworks take: the fireworks and the chest item are kept
        // (a totem lets the charge's target live, so the charge ends by passing it)
        EntityPlayerMPFake[] dive = duel("Diver2", "Far2", 80000, 20, "give Diver2 leather_chestplate");
        // The totem keeps Target2 alive, so the charge ends by passing its target and not by
        // killing it.
        EntityPlayerMPFake[] spear = duel("Lancer2", "Target2", 80200, 30, "give Lancer2 iron_chestplate", "give Target2 totem_of_undying");
        EntityPlayerMPFake[] mace = duel("Rocketeer2", "Anvil2", 80400, 2, "give Rocketeer2 iron_chestplate");
        for (String c : List.of("give Diver2 elytra", "give Diver2 firework_rocket 32", "give Diver2 iron_sword", "bot Diver2 allowelytra true",
                "give Lancer2 elytra", "give Lancer2 diamond_spear", "give Lancer2 firework_rocket 16", "bot Lancer2 allowspear true",
                "give Rocketeer2 elytra", "give Rocketeer2 mace", "give Rocketeer2 firework_rocket 16", "bot Rocketeer2 allowmace true",
                "bot Lancer2 allowelytra true", "bot Rocketeer2 allowelytra true", "bot Diver2 hunt player Far2",
                "bot Lancer2 hunt player Target2", "bot Rocketeer2 hunt player Anvil2")) Game.console(c);
        for (int i = 0; i < 400 && dive[1].method_5805(); i++) Game.tick(1);
        // Twenty more ticks after the kill let the dive finish before the chest slot is read.
        Game.tick(20);
        assertEquals("leather_chestplate", class_7923.field_41178.method_10221(dive[0].method_6118(class_1304.field_6174).method_7909()).method_12832());
        // A count of exactly 1 shows that the leather chestplate was put back on and not copied.
        assertEquals(1, count(dive[0], "leather_chestplate"));
        assertFalse(spear[1].method_5805() || mace[1].method_5805());
        for (EntityPlayerMPFake p : List.of(spear[0], mace[0]))
            assertEquals(List.of(1, 1, true), List.of(count(p, "iron_chestplate"), count(p, "elytra"), count(p, "firework_rocket") > 0), p.method_5477().getString());
    }
}
