/*
 * Drives a Carpet fake player that hunts one target through a state machine advanced once per
 * tick() call. The target is either an online player looked up by name or the nearest class_1309
 * entity whose registry id path equals the name. Each tick first handles eating, target search,
 * cross-dimension travel and hazard marking. It then runs one main behaviour in fixed priority: a
 * running catch-up, elytra pursuit, a mace or spear process, melee within 3 blocks, or else a bow
 * shot or a GotoProcess path toward the target. Child processes live in fields, and their endings
 * set cooldowns that gate the next choice; once done is set, tick() does nothing.
 */
package mobius.bcb.process;

import carpet.fakes.ServerPlayerInterface;
import carpet.helpers.EntityPlayerActionPack;
import carpet.patches.EntityPlayerMPFake;

import java.util.Comparator;
import java.util.List;

import mobius.bcb.BotUtils;
import mobius.bcb.pathfinding.MovementHelper;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.class_3959;
import net.minecraft.class_7923;

/**
 * Owns every child process it creates and is the only caller of their tick(); callers drive it
 * through tick(), cancel() and updatePlayer() and read state through the is... getters.
 */
public class HuntProcess {

    /**
     * Squared so it can be compared with distSq without a square root: 9.0 means a melee radius of
     * 3 blocks.
     */
    private static final double ATTACK_RANGE_SQ = 3.0 * 3.0;    
    /**
     * Counted in tick() calls that find no target, not in real time; the counter resets as soon as
     * a target is found.
     */
    private static final int    SEARCH_TIMEOUT  = 100;          
    private static final double SEARCH_RADIUS   = 64.0;         

    private EntityPlayerMPFake player;
    /**
     * Either a player name or an entity type id path, depending on targetPlayer.
     */
    private final String          targetName;  
    private final boolean         targetPlayer;

    private final java.util.Random rng = new java.util.Random();

    /**
     * Once true it stays true: tick() returns at once, so cancel() and the finished-hunt paths are
     * final.
     */
    private boolean done = false;
    public boolean allowElytra = false;
    public boolean allowSpear  = false;
    public boolean allowMace   = false;
    public boolean allowTrident = false; 
    public boolean allowBow     = false;

    /**
     * Counts ticks of the current bow draw; 0 while no draw is running.
     */
    private int bowDrawTicks = 0;

    /**
     * Inventory index of the bow to use, or -1 until one is found; after a swap it is 7.
     */
    private int bowSlot = -1;

    /**
     * True from the moment a bow shot is started until it is released or the aim has no solution.
     */
    private boolean bowActive = false;

    private net.minecraft.class_1297 target = null;

    private GotoProcess gotoProcess = null;

    private SpearChargeProcess spearProcess = null;

    private PursuitProcess pursuitProcess = null;

    private CatchUpProcess catchUpProcess = null;

    /**
     * Grows with every hazard seen and is copied into each new GotoProcess, so paths keep avoiding
     * places where hazards were once found.
     */
    private final java.util.Set<net.minecraft.class_2338> penalizedNodes = new java.util.HashSet<>();

    private DimensionalGotoProcess dimGotoProcess = null;
    /**
     * Dimension key seen on the previous cross-dimension tick; a change forces a new
     * DimensionalGotoProcess.
     */
    private net.minecraft.class_5321<net.minecraft.class_1937> lastTargetDim = null;

    private int catchUpCooldown = 0;

    private MaceSmashProcess maceProcess = null;

    /**
     * Set to 100 when a spear charge ends; a new charge needs it at 0 or below, and while it is
     * above 80 the bot waits in place.
     */
    private int spearCooldown = 0;

    private int searchTicks = 0;

    /**
     * Block position the current GotoProcess was aimed at; null forces a repath on the next
     * approach tick.
     */
    private net.minecraft.class_2338 lastTargetPos = null;

    /**
     * Crit jump state: critJumpStartY and critJumpPeakY are -1 when no jump is pending and
     * otherwise hold the Y at take-off and the highest Y seen since.
     */
    private boolean critPending     = false;
    private double  critJumpStartY  = -1;
    private double  critJumpPeakY   = -1;
    /**
     * Counts landed melee swings; every third count (0, 3, 6, ...) asks for a crit jump when there
     * is headroom.
     */
    private int     attackCount     = 0;

    /**
     * Strafe side (+1 or -1) and the ticks left before it is re-rolled.
     */
    private float strafeDir       = 1.0f;
    private int   strafeTicksLeft = 0;

    public HuntProcess(EntityPlayerMPFake player, String targetName, boolean targetPlayer) {
        this.player       = player;
        this.targetName   = targetName;
        this.targetPlayer = targetPlayer;
    }

    public net.minecraft.class_1297 getTarget() { return target; }

    /**
     * Each early return ends the tick with exactly one behaviour run, so the order of the blocks
     * below is the priority order; moving a block changes which behaviour wins.
     */
    public void tick() {
        if (done) return;

        // If the bot is hungry, eat instead of hunting.
        if (BotUtils.tryEatIfHungry(player, 6)) return;

        class_3218 world = player.method_51469();
        EntityPlayerActionPack ap = ((ServerPlayerInterface) player).getActionPack();

        // The target is refreshed when there is none or it meets the removed/not-alive test that
        // the player branch reports as a kill.
        if (target == null || target.method_31481() ||
            (target instanceof class_1309 t && !t.method_5805())) {

            // A player target that was found once and now fails the test ends the hunt; a mob
            // target instead falls through to a search for another entity of the same type.
            if (targetPlayer && target != null &&
                (target.method_31481() || (target instanceof class_1309 te && !te.method_5805()))) {
                BotUtils.broadcast(player, "[BCB] Player '" + targetName + "' killed");
                done = true;
                stop(ap);
                return;
            }

            // While nothing is found, each tick adds one to searchTicks; after 100 such ticks the
            // hunt ends with a "not found" message.
            target = findTarget(world);
            if (target == null) {
                searchTicks++;
                if (searchTicks >= SEARCH_TIMEOUT) {
                    BotUtils.broadcast(player, "[BCB] Target '" + targetName + "' not found");
                    done = true;
                    stop(ap);
                }
                return;
            }
            // A new target invalidates the old path, so the GotoProcess is dropped here and
            // rebuilt in the approach branch.
            searchTicks = 0;

            if (gotoProcess != null) {
                gotoProcess.cancel();
                gotoProcess = null;
            }
        }

        // Only player targets are compared by dimension key; a different key hands the tick to
        // tickCrossDimHunt and skips everything below.
        if (target instanceof class_3222 serverTarget) {
            class_3218 tWorld = serverTarget.method_51469();
            class_3218 bWorld = player.method_51469();

            if (tWorld.method_27983() != bWorld.method_27983()) {

                tickCrossDimHunt(tWorld);
                return;
            }
        }

        // Back in the same dimension, any cross-dimension travel is dropped.
        if (dimGotoProcess != null) {
            dimGotoProcess.cancel();
            dimGotoProcess = null;
        }

        class_243 botPos    = player.method_73189();
        class_243 targetPos = target.method_73189();
        double    distSq    = botPos.method_1025(targetPos);

        // Scan box around the bot: 16 blocks out on each horizontal axis, 2 below and 4 above.
        net.minecraft.class_238 hazardBox = new net.minecraft.class_238(
            botPos.field_1352 - 16, botPos.field_1351 - 2, botPos.field_1350 - 16,
            botPos.field_1352 + 16, botPos.field_1351 + 4,  botPos.field_1350 + 16);
        // Hazards are entities of the two classes listed or whose type id path is "splash_potion"
        // or "potion".
        java.util.List<net.minecraft.class_1297> hazards = world.method_8333(player, hazardBox,
            e -> e instanceof net.minecraft.class_1295 ||
                 e instanceof net.minecraft.class_1670
                 || net.minecraft.class_7923.field_41177.method_10221(e.method_5864()).method_12832().equals("splash_potion")
                 || net.minecraft.class_7923.field_41177.method_10221(e.method_5864()).method_12832().equals("potion"));

        boolean hazardNearBot = false;
        for (var e : hazards) {
            net.minecraft.class_2338 hazardPos = e.method_24515();

            // Avoid the area around each hazard when pathing.
            for (int dx = -5; dx <= 5; dx++) for (int dz = -5; dz <= 5; dz++) for (int dy = -1; dy <= 3; dy++) {
                // Each hazard adds an 11 by 5 by 11 block of 605 positions to the shared set;
                // duplicates are absorbed by the HashSet.
                penalizedNodes.add(hazardPos.method_10069(dx, dy, dz));
            }
            // Same squared measure as distSq, so 36 means within 6 blocks of the bot.
            if (e.method_73189().method_1025(botPos) <= 36) {
                hazardNearBot = true;
            }
        }
        if (hazardNearBot && gotoProcess != null) {
            // Only entries the path did not know of force a new one: a cloud that stays would
            // otherwise drop every path before it is walked.
            if (gotoProcess.penalizedNodes.addAll(penalizedNodes))
                gotoProcess.cancelCurrentPath();
        }

        // While the path builds up or across, the bot's view is left to GotoProcess; turning
        // toward the target would break that placement.
        boolean pillaring = gotoProcess != null && gotoProcess.isPillaring();
        boolean bridging  = gotoProcess != null && gotoProcess.isBridging();
        if (!pillaring && !bridging) {
            faceEntity(target);
        }

        // Counted down only on ticks that reach this line; cross-dimension ticks, search ticks and
        // eating ticks do not count.
        if (catchUpCooldown > 0) catchUpCooldown--;
        if (catchUpProcess != null) {
            if (catchUpProcess.isDone() || catchUpProcess.isFailed()) {
                catchUpProcess = null;
                catchUpCooldown = 100;
            } else {
                catchUpProcess.tick();
                return;
            }
        }

        // A gliding target is chased with PursuitProcess only when elytra use is allowed and
        // ElytraProcess confirms the kit; a finished or failed pursuit is replaced by a new one.
        boolean targetGliding = target instanceof class_1309 tg && tg.method_6128();
        if (targetGliding && allowElytra && ElytraProcess.hasElytraAndFireworks(player)) {
            if (pursuitProcess == null || pursuitProcess.isDone() || pursuitProcess.isFailed()) {
                pursuitProcess = new PursuitProcess(player, (class_1309) target);
            }
            pursuitProcess.tick();
            return;
        }

        if (pursuitProcess != null) {
            pursuitProcess.cancel();
            pursuitProcess = null;
        }

        // A finished mace attempt drops the old path and lastTargetPos, so the next approach tick
        // repaths from where the bot ended up.
        if (maceProcess != null) {
            if (maceProcess.isDone() || maceProcess.isFailed()) {
                maceProcess = null;
                if (gotoProcess != null) { gotoProcess.cancel(); gotoProcess = null; }
                lastTargetPos = null;
            } else {
                maceProcess.tick();
                return;
            }
        }

        if (spearCooldown > 0) spearCooldown--;
        if (spearProcess != null) {
            if (spearProcess.isDone() || spearProcess.isFailed()) {
                spearProcess = null;

                spearCooldown = 100;
                if (gotoProcess != null) {
                    gotoProcess.cancel(); gotoProcess = null;
                }

                lastTargetPos = null;
            } else {
                spearProcess.tick();
                return;
            }
        }

        // targetBlocking holds when the target's method_6115 is true and its method_6030 stack is
        // the same item that hasShieldInOffhand checks for.
        boolean targetBlocking = (target instanceof class_1309 living) &&
            (living.method_6115() && living.method_6030().method_31574(net.minecraft.class_1802.field_8255));

        // Melee branch: within 3 blocks the path is dropped and the bot fights in place.
        if (distSq <= ATTACK_RANGE_SQ) {

            if (gotoProcess != null) {
                gotoProcess.cancel();
                gotoProcess = null;
            }

            // Mace modes are tried in the order SIMPLE, ROCKET, WIND_CHARGE; each needs a player
            // target or a method_6063 value of at least 30, and the first match starts a
            // MaceSmashProcess and returns.
            if (maceProcess == null && allowMace && target instanceof class_1309 tSimple &&
                (targetPlayer || tSimple.method_6063() >= 30.0f) &&
                MaceSmashProcess.canSimpleSmash(player, tSimple)) {
                maceProcess = new MaceSmashProcess(player, tSimple, MaceSmashProcess.Mode.SIMPLE);
                maceProcess.tick();
                return;
            }

            // ROCKET and WIND_CHARGE both need the bot no more than 2 blocks above the target;
            // WIND_CHARGE is tried only when elytra use is off.
            if (maceProcess == null && allowMace && target instanceof class_1309 tElytra &&
                botPos.field_1351 <= targetPos.field_1351 + 2.0 &&
                (targetPlayer || tElytra.method_6063() >= 30.0f) &&
                MaceSmashProcess.targetIsResilient(tElytra) &&
                MaceSmashProcess.canRocketSmash(player, tElytra, allowElytra)) {
                maceProcess = new MaceSmashProcess(player, tElytra, MaceSmashProcess.Mode.ROCKET);
                maceProcess.tick();
                return;
            }

            if (maceProcess == null && allowMace && !allowElytra && target instanceof class_1309 tWind &&
                botPos.field_1351 <= targetPos.field_1351 + 2.0 &&
                (targetPlayer || tWind.method_6063() >= 30.0f) &&
                MaceSmashProcess.canWindChargeLaunch(player, tWind)) {
                maceProcess = new MaceSmashProcess(player, tWind, MaceSmashProcess.Mode.WIND_CHARGE);
                maceProcess.tick();
                return;
            }

            // The ATTACK action is started with a null action and on every melee tick; the hits
            // themselves come from the direct method_7324 calls below.
            ap.start(EntityPlayerActionPack.ActionType.ATTACK, null);

            // Strafe side is re-rolled every 6 to 20 ticks (6 + nextInt(15)); the decrement runs
            // every melee tick, so the count is spent even while not strafing.
            if (--strafeTicksLeft <= 0) {
                strafeDir       = rng.nextBoolean() ? 1.0f : -1.0f;
                strafeTicksLeft = 6 + rng.nextInt(15);
            }

            // Against a blocking target the bot lowers its own shield, holds the best axe, stops
            // moving and swings whenever it has line of sight, with no readiness check.
            if (targetBlocking) {

                lowerShield(ap);
                selectBestAxe();
                ap.setForward(0f);
                ap.setSprinting(false);
                player.method_5728(false); 
                ap.setStrafing(safeToStrafe() ? strafeDir : 0f);
                if (hasAttackLOS()) {
                    player.method_7324(target);
                    player.method_6104(class_1268.field_5808);
                    attackCount++;
                }

            } else {

                // selectBestWeapon is skipped while pillaring so the block in hand stays selected.
                if (!pillaring) BotUtils.selectBestWeapon(player);

                // With a shield in the offhand, the bot holds USE between swings and lowers it
                // only on ticks where the swing is ready, method_24828 holds and no crit is
                // pending.
                if (hasShieldInOffhand() && !bridging) {
                    boolean swinging = player.method_7261(0.0f) >= 1.0f
                                    && player.method_24828() && !critPending;
                    if (swinging) {
                        lowerShield(ap);

                    } else if (!player.method_6115()) {
                        ap.start(EntityPlayerActionPack.ActionType.USE,
                                 EntityPlayerActionPack.Action.continuous());
                    }

                } else if (bridging && player.method_6115()) {
                    lowerShield(ap);
                }

                // When method_5799 holds, no crit jump is tried: the bot stops and swings as soon
                // as method_7261(0.0f) reaches 1.0.
                if (player.method_5799()) {

                    if (player.method_7261(0.0f) >= 1.0f) {
                        lowerShield(ap);
                        ap.setForward(0f); ap.setSprinting(false); player.method_5728(false);
                        player.method_7324(target);
                        player.method_6104(class_1268.field_5808);

                        attackCount++;
                    }
                } else {

                    // Crit sequence: jump on a ready tick, track the peak, then strike once the
                    // bot is 0.3 below a peak more than 0.5 above take-off. Example: take-off at
                    // 64.0 and peak 65.2 make Y 64.8 a falling tick.
                    if (player.method_7261(0.0f) >= 1.0f) {
                        double currentY = player.method_73189().field_1351;
                        net.minecraft.class_2338 feet = player.method_24515();
                        boolean hasCritRoom = MovementHelper.isPassable(world, feet.method_10084()) &&
                                              MovementHelper.isPassable(world, feet.method_10086(2)) &&
                                              MovementHelper.isPassable(world, feet.method_10086(3));

                        // hasCritRoom needs the three cells above the feet to be passable, so a
                        // jump is not cut short by a ceiling.
                        boolean wantCrit = hasCritRoom && (attackCount % 3 == 0);

                        // The peak is tracked only while airborne with a jump pending; take-off
                        // sets start and peak to the same Y.
                        if (critPending && !player.method_24828()) {
                            critJumpPeakY = Math.max(critJumpPeakY, currentY);
                        }
                        boolean falling = critPending && !player.method_24828() &&
                                          critJumpPeakY > critJumpStartY + 0.5 &&
                                          currentY < critJumpPeakY - 0.3;
                        if (falling) {

                            lowerShield(ap);
                            ap.setForward(0f); ap.setSprinting(false); player.method_5728(false);
                            ap.setStrafing(safeToStrafe() ? strafeDir : 0f);
                            // field_6017 is raised to 1.0f only for the method_7324 call and reset
                            // right after it.
                            player.field_6017 = 1.0f;
                            player.method_7324(target);
                            player.field_6017 = 0.0f; 
                            player.method_6104(class_1268.field_5808);
                            critPending = false; critJumpStartY = -1; critJumpPeakY = -1;

                            attackCount++;
                        } else if (player.method_24828() && wantCrit && !critPending && safeToAdvance()) {
                            ap.setForward(0f); ap.setSprinting(false); player.method_5728(false);
                            ap.setStrafing(safeToStrafe() ? strafeDir : 0f);
                            critJumpStartY = currentY; critJumpPeakY = currentY;
                            player.method_6043(); 
                            critPending = true;

                        } else if (player.method_24828()) {

                            lowerShield(ap);
                            ap.setForward(0f); ap.setSprinting(false); player.method_5728(false);
                            ap.setStrafing(safeToStrafe() ? strafeDir : 0f);
                            player.method_7324(target);
                            player.method_6104(class_1268.field_5808);
                            critPending = false; critJumpStartY = -1; critJumpPeakY = -1;

                            attackCount++;
                        } else if (critPending) {

                            ap.setForward(0f); ap.setSprinting(false); player.method_5728(false);
                            ap.setStrafing(safeToStrafe() ? strafeDir : 0f);
                        }
                    } else {

                        if (safeToAdvance()) {
                            ap.setForward(1.0f);
                            ap.setSprinting(true);
                            player.method_5728(true);
                        } else {
                            ap.setForward(0f); ap.setSprinting(false); player.method_5728(false);
                        }
                        ap.setStrafing(safeToStrafe() ? strafeDir : 0f);
                    }
                }
            }

        } else {

            // Out of melee range a raised shield is always lowered before any movement choice.
            lowerShield(ap);

            net.minecraft.class_2338 targetBlockPos = target.method_24515();

            // A spear charge is tried only at players, only with the cooldown spent, and only when
            // SpearChargeProcess.shouldAttempt agrees.
            if (spearProcess == null && spearCooldown <= 0 &&
                target instanceof class_1657 pt &&
                SpearChargeProcess.shouldAttempt(player, pt, allowElytra, allowSpear)) {
                spearProcess = new SpearChargeProcess(player, pt);
                spearProcess.tick();
                return;
            }

            // During the first 20 ticks after a charge ends (cooldown 100 to 81), the bot stands
            // still unless a path already exists; gotoProcess was nulled when the charge ended.
            if (spearCooldown > 80 && gotoProcess == null) {
                ap.setForward(0f); ap.setSprinting(false); player.method_5728(false);
                return;
            }

            // A bow shot starts only when the target moves away, lies more than 8 and less than 45
            // blocks off, a bow is known and arrows exist; once started it runs to release or
            // until the aim fails.
            if (allowBow) {
                class_243 targetVel = target.method_18798();
                class_243 toTarget2d = new class_243(targetPos.field_1352 - botPos.field_1352, 0,
                                                     targetPos.field_1350 - botPos.field_1350).method_1029();
                class_243 targetVel2d = new class_243(targetVel.field_1352, 0, targetVel.field_1350);
                // Fleeing is the dot product of the target's horizontal velocity with the unit
                // vector from bot to target; above 0.05 counts as moving away.
                boolean fleeing = targetVel2d.method_1026(toTarget2d) > 0.05;
                double  dist3d  = Math.sqrt(distSq);
                boolean inRange = dist3d > 8.0 && dist3d < 45.0;

                // The bow slot is looked up once and then reused while it still holds a bow (a
                // weapon swap or a broken bow empties it). A bow found in the main
                // inventory (slots 9 to 35) is swapped into hotbar slot 7. Axes use slot 6, so the
                // two swaps do not push each other out.
                if (bowSlot >= 0 && !player.method_31548().method_5438(bowSlot).method_31574(net.minecraft.class_1802.field_8102)) bowSlot = -1;
                // The best bow is the highest bowEnchantScore among slots 0 to 35; ties keep the
                // lower slot.
                if (bowSlot < 0) {
                    int bestBowIdx = -1; double bestBowScore = -1;
                    for (int i = 0; i < 36; i++) {
                        class_1799 s = player.method_31548().method_5438(i);
                        if (s.method_31574(net.minecraft.class_1802.field_8102)) {
                            double score = BotUtils.bowEnchantScore(s);
                            if (score > bestBowScore) { bestBowScore = score; bestBowIdx = i; }
                        }
                    }
                    if (bestBowIdx >= 0 && bestBowIdx < 9) {
                        bowSlot = bestBowIdx;
                    } else if (bestBowIdx >= 9) {

                        // Move the bow from the main inventory into hotbar slot 7.
                        class_1799 bow = player.method_31548().method_5438(bestBowIdx).method_7972();
                        class_1799 old = player.method_31548().method_5438(7).method_7972();
                        player.method_31548().method_5447(7, bow);
                        player.method_31548().method_5447(bestBowIdx, old.method_7960() ? class_1799.field_8037 : old);
                        bowSlot = 7;
                    }
                }

                // hasArrows is true when any of slots 0 to 35 holds an item in the tag checked
                // here.
                boolean hasArrows = false;
                for (int i = 0; i < 36; i++)
                    if (player.method_31548().method_5438(i).method_31573(class_3489.field_18317)) { hasArrows = true; break; }

                if (!bowActive && fleeing && inRange && bowSlot >= 0 && hasArrows) {
                    bowActive = true; bowDrawTicks = 0;
                }

                if (bowActive) {

                    player.method_31548().method_61496(bowSlot);

                    // Target lead: flight time is horizontal distance / 2.5, and the target's
                    // velocity times that time is added to its position. Example: 25 blocks gives
                    // 10 ticks, so an x speed of 0.2 moves the aim point 2 blocks.
                    double dx = targetPos.field_1352 - botPos.field_1352;
                    double dz = targetPos.field_1350 - botPos.field_1350;
                    double dh = Math.sqrt(dx * dx + dz * dz);
                    double flightTicks = dh / 2.5;
                    class_243 tvel = target.method_18798();
                    double predX = targetPos.field_1352 + tvel.field_1352 * flightTicks;
                    double predZ = targetPos.field_1350 + tvel.field_1350 * flightTicks;
                    double predY = targetPos.field_1351 + tvel.field_1351 * flightTicks;
                    dx = predX - botPos.field_1352;
                    dz = predZ - botPos.field_1350;
                    dh = Math.sqrt(dx * dx + dz * dz);
                    // Aims 1.0 above the predicted target Y, measured from the bot's Y plus the
                    // offset given by method_18381.
                    double aimDy = (predY + 1.0) - (botPos.field_1351 + player.method_18381(player.method_18376()));
                    // Low-arc launch angle for a projectile under gravity; no solution when disc < 0.
                    float gravity = 0.006f;
                    float velocity = 1.0f;
                    float velocitySq = velocity * velocity;
                    float velocityFourth = velocitySq * velocitySq;
                    float horizontalDistSq = (float)(dh * dh);
                    // With velocity 1 and gravity 0.006, disc = 1 - 0.006*(0.006*dh^2 + 2*aimDy).
                    // Example: dh 25 and aimDy 0 give 0.9775, a pitch of about -4.3 degrees; with
                    // aimDy 0, dh past about 166.7 gives no solution.
                    float disc = velocityFourth - gravity * (gravity * horizontalDistSq + 2f * (float)aimDy * velocitySq);
                    if (disc >= 0) {
                        // The minus before sqrt picks the lower of the two angles; the sign is
                        // flipped to match the pitch convention of faceEntity, where upward is
                        // negative.
                        float pitch = (float)-Math.toDegrees(Math.atan((velocitySq - Math.sqrt(disc)) / (gravity * dh)));
                        player.method_36456((float)Math.toDegrees(Math.atan2(-dx, dz)));
                        player.method_36457(pitch);
                        bowDrawTicks++;
                        class_1799 bowStack = player.method_31548().method_5438(bowSlot);
                        // On the first draw tick the stack goes to a call on field_13974 with the
                        // main hand; from tick 20 the bow item's own method is called, method_6075
                        // ends the hand action, the draw resets and the best weapon goes back in
                        // hand.
                        if (bowDrawTicks == 1) {
                            player.field_13974.method_14256(player, player.method_51469(), bowStack, class_1268.field_5808);
                        } else if (bowDrawTicks >= 20) {

                            bowStack.method_7909().method_7840(bowStack, player.method_51469(), player, 71980);
                            player.method_6075();

                            bowDrawTicks = 0; bowActive = false;

                            BotUtils.selectBestWeapon(player);
                        }
                        return; 
                    } else {

                        bowActive = false; bowDrawTicks = 0;

                        BotUtils.selectBestWeapon(player);
                        return;
                    }
                }
            } 

            // A null lastTargetPos gives Double.MAX_VALUE, so the first approach tick always
            // passes the 9.0 check below.
            double targetMoved = lastTargetPos != null
                ? lastTargetPos.method_10262(targetBlockPos) : Double.MAX_VALUE;

            // A path is rebuilt when none exists, it finished, or the target has moved past 9.0 by
            // method_10262 while the path is neither pillaring nor bridging.
            boolean needRepath = gotoProcess == null || gotoProcess.isDone()
                || (!gotoProcess.isPillaring() && !gotoProcess.isBridging() && targetMoved > 9.0);

            // A possible spear charge within 42 blocks (1764 squared) holds back catch-up, so the
            // cheaper charge gets the next chance once its cooldown is spent.
            boolean spearChargeAvailable = distSq <= 42.0 * 42.0 &&
                target instanceof class_1657 ptTarget &&
                SpearChargeProcess.shouldAttempt(player, ptTarget, allowElytra, allowSpear);
            // Catch-up needs both cooldown 0 and no active catch-up, false method_5799 and
            // method_5681, and elytra or spear allowed; a null mode from pickMode falls through to
            // normal pathing.
            if (catchUpProcess == null && catchUpCooldown == 0 &&
                !spearChargeAvailable &&
                !player.method_5799() && !player.method_5681() &&
                (allowElytra || allowSpear) &&
                CatchUpProcess.shouldAttempt(player, (class_1309) target, allowElytra, allowSpear)) {

                CatchUpProcess.Mode catchMode = CatchUpProcess.pickMode(
                    player, (class_1309) target, allowElytra, allowSpear);
                if (catchMode != null) {
                    catchUpProcess = new CatchUpProcess(player, (class_1309) target, catchMode);
                    catchUpProcess.tick();
                    return;
                }
            }

            // The new path gets a goal of the target's current block, tolerance argument 1, the
            // hunt's elytra and trident flags and all hazard nodes seen so far.
            if (needRepath) {

                if (gotoProcess != null) gotoProcess.cancel();
                gotoProcess = new GotoProcess(player, targetBlockPos, 1);
                gotoProcess.allowElytra  = allowElytra;
                gotoProcess.allowTrident = allowTrident;

                gotoProcess.penalizedNodes.addAll(penalizedNodes);
                lastTargetPos = targetBlockPos;
            }

            // gotoProcess is never null here: needRepath built one if it was.
            if (!gotoProcess.isDone()) gotoProcess.tick();
        }
    }

    /**
     * Acts only while method_6115 reports true; it restarts USE with a null action and calls
     * method_6075, so calling it with no use running does nothing.
     */
    private void lowerShield(EntityPlayerActionPack ap) {
        if (player.method_6115()) {
            ap.start(EntityPlayerActionPack.ActionType.USE, null);
            player.method_6075();
        }
    }

    /**
     * Picks the highest getAttackDamage stack in the field_42612 tag across the whole method_67533
     * list; ties keep the lower slot. A stack found outside the hotbar is swapped into slot 6, and
     * with none found the best weapon is used instead.
     */
    private void selectBestAxe() {
        class_1661 inv = player.method_31548();
        int bestSlot = -1; double bestDmg = -1;
        for (int i = 0; i < inv.method_67533().size(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_31573(net.minecraft.class_3489.field_42612)) {
                double dmg = BotUtils.getAttackDamage(stack);
                if (dmg > bestDmg) { bestDmg = dmg; bestSlot = i; }
            }
        }
        if (bestSlot < 0) { BotUtils.selectBestWeapon(player); return; }
        if (bestSlot >= 9) {
            class_1799 axe  = inv.method_5438(bestSlot).method_7972();
            class_1799 inSlot = inv.method_5438(6).method_7972();
            inv.method_5447(bestSlot, inSlot);
            inv.method_5447(6, axe);
            bestSlot = 6;
        }
        inv.method_61496(bestSlot);
    }

    /**
     * Checks the block below the cell ahead in the facing derived from yaw, plus the two diagonal
     * cells ahead; the move is allowed when the one straight ahead is solid and at least one
     * diagonal is.
     */
    private boolean safeToAdvance() {
        net.minecraft.class_3218 world = player.method_51469();
        net.minecraft.class_2338 feet  = player.method_24515();
        net.minecraft.class_2350 facing  = net.minecraft.class_2350.method_10150(player.method_36454());
        net.minecraft.class_2350 left    = facing.method_10160();
        net.minecraft.class_2350 right   = facing.method_10170();

        boolean fwdSafe    = MovementHelper.isSolid(world, feet.method_10093(facing).method_10074());
        boolean diagLSafe  = MovementHelper.isSolid(world, feet.method_10093(facing).method_10093(left).method_10074());
        boolean diagRSafe  = MovementHelper.isSolid(world, feet.method_10093(facing).method_10093(right).method_10074());
        return fwdSafe && (diagLSafe || diagRSafe);
    }

    /**
     * Strafing is allowed only when at least three of the cells below the neighbours in
     * field_11062 are solid, so a side step is unlikely to drop off an edge.
     */
    private boolean safeToStrafe() {
        net.minecraft.class_3218 world = player.method_51469();
        net.minecraft.class_2338 feet  = player.method_24515();
        int solidAdjacent = 0;
        for (net.minecraft.class_2350 d : net.minecraft.class_2350.class_2353.field_11062) {
            if (MovementHelper.isSolid(world, feet.method_10093(d).method_10074())) solidAdjacent++;
        }
        return solidAdjacent >= 3;
    }

    private boolean hasShieldInOffhand() {
        return player.method_6079().method_31574(net.minecraft.class_1802.field_8255);
    }

    /**
     * Player targets come from the server's player list by name, excluding the bot itself; entity
     * targets are the nearest match by method_1025 in a box of 128 per axis around the bot, or
     * null if none match.
     */
    private class_1297 findTarget(class_3218 world) {
        if (targetPlayer) {
            class_3222 p = BotUtils.getServer(player).method_3760().method_14566(targetName);
            return (p != null && p != player && !p.method_31481() && p.method_5805()) ? p : null;
        }
        class_243 pos = player.method_73189();
        class_238 box = class_238.method_30048(pos, 128.0, 128.0, 128.0);
        List<class_1309> found = world.method_8390(class_1309.class, box,
            e -> e != player && !e.method_31481() && e.method_5805() &&
                 class_7923.field_41177.method_10221(e.method_5864()).method_12832().equals(targetName));
        return found.stream()
            .min(Comparator.comparingDouble(e -> e.method_73189().method_1025(pos)))
            .orElse(null);
    }

    /**
     * Yaw is atan2(-dx, dz) and pitch is -atan2(dy, horizontal distance), both in degrees.
     * Example: a target due +z gives yaw 0, one due +x gives yaw -90, and one as far up as away
     * gives pitch -45.
     */
    private void faceEntity(class_1297 target) {
        class_243 from  = player.method_33571();
        class_243 to    = target.method_33571();
        double dx = to.field_1352 - from.field_1352;
        double dy = to.field_1351 - from.field_1351;
        double dz = to.field_1350 - from.field_1350;
        double dh = Math.sqrt(dx * dx + dz * dz);
        player.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
        player.method_36457((float) -Math.toDegrees(Math.atan2(dy, dh)));
    }

    /**
     * Resets movement, the shield and crit state, and clears every child process reference,
     * calling cancel on those that get one here; the spear cooldown goes back to 0.
     */
    private void stop(EntityPlayerActionPack ap) {
        ap.setForward(0f);
        ap.setStrafing(0f);
        ap.setSprinting(false);
        player.method_5728(false);
        lowerShield(ap);
        critPending    = false;
        critJumpStartY = -1;
        critJumpPeakY  = -1;
        if (gotoProcess    != null) { gotoProcess.cancel();    gotoProcess    = null; }
        if (spearProcess   != null) {                           spearProcess   = null; }
        if (maceProcess    != null) {                           maceProcess    = null; }
        if (pursuitProcess != null) { pursuitProcess.cancel(); pursuitProcess = null; }
        if (catchUpProcess != null) { catchUpProcess.cancel(); catchUpProcess = null; }
        if (dimGotoProcess != null) { dimGotoProcess.cancel(); dimGotoProcess = null; }
        spearCooldown = 0;
    }

    /**
     * Any dimension key other than the two checked maps to OVERWORLD.
     */
    private void tickCrossDimHunt(class_3218 targetWorld) {

        net.minecraft.class_5321<net.minecraft.class_1937> tDimKey =
            targetWorld.method_27983();
        DimensionalGotoProcess.TargetDimension tDim =
            (tDimKey == net.minecraft.class_1937.field_25180) ? DimensionalGotoProcess.TargetDimension.NETHER :
            (tDimKey == net.minecraft.class_1937.field_25181) ? DimensionalGotoProcess.TargetDimension.END :
            DimensionalGotoProcess.TargetDimension.OVERWORLD;

        // A new travel process is made when none exists, the last one failed, or the target
        // changed dimension; its goal is the target's block at creation and is not updated while
        // the process lives.
        if (dimGotoProcess == null || dimGotoProcess.isFailed() ||
            lastTargetDim != tDimKey) {
            if (dimGotoProcess != null) dimGotoProcess.cancel();
            dimGotoProcess = new DimensionalGotoProcess(
                player, target.method_24515(), tDim, 1);
            dimGotoProcess.allowElytra  = allowElytra;
            dimGotoProcess.allowTrident = allowTrident;
            dimGotoProcess.announceArrival = false;
        }
        lastTargetDim = tDimKey;
        dimGotoProcess.tick();
    }

    /**
     * Marks the hunt finished before stopping, so any later tick() returns at once.
     */
    public void cancel() {
        EntityPlayerActionPack ap = ((ServerPlayerInterface) player).getActionPack();
        done = true;
        stop(ap);
    }

    public boolean isDone() { return done; }

    /**
     * Block position of the current target, or null before one is found.
     */
    public net.minecraft.class_2338 getCurrentTarget() {
        return target != null ? target.method_24515() : null;
    }

    /**
     * Forces a fresh path on the next approach tick without touching the target or other
     * processes.
     */
    public void resetPath() {
        if (gotoProcess != null) { gotoProcess.cancel(); gotoProcess = null; }
        lastTargetPos = null;
    }

    public boolean isElytraFlying()   { return gotoProcess    != null && gotoProcess.isElytraFlying(); }
    public boolean isSpearCharging()  { return spearProcess   != null && !spearProcess.isDone(); }
    public boolean isPursuing()       { return pursuitProcess != null && !pursuitProcess.isDone(); }
    public boolean isCatchingUp()     { return catchUpProcess != null && !catchUpProcess.isDone(); }
    /**
     * Only the dimensional and regular goto processes get the new player; the other children keep
     * the reference they were built with.
     */
    public void updatePlayer(EntityPlayerMPFake p) { this.player = p; if (dimGotoProcess != null) dimGotoProcess.updatePlayer(p); if (gotoProcess != null) gotoProcess.updatePlayer(p); }
    public boolean isMaceSmashing()   { return maceProcess    != null && !maceProcess.isDone(); }
    public boolean isPillaring()      { return gotoProcess    != null && gotoProcess.isPillaring(); }

    /**
     * Ray from the bot's method_33571 point to the target's, with the settings shown and the bot
     * itself as the context entity.
     */
    private boolean hasAttackLOS() {
        var world = player.method_51469();
        class_243 from = player.method_33571();
        class_243 to = target.method_33571();
        class_239 hit = world.method_17742(new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
        // A hit still counts as clear when its squared distance is within 1.0 of the target's.
        // Example: a target at 9.0 squared with a hit at 8.2 gives 8.2 >= 8.0, so the swing goes
        // ahead.
        if (hit.method_17783() == class_239.class_240.field_1333) return true;
        double hitDist = hit.method_17784().method_1025(from);
        double tgtDist = to.method_1025(from);
        return hitDist >= tgtDist - 1.0;
    }
}
