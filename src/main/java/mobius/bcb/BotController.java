/*
 * Drives one fake player each server tick: it runs upkeep (elytra protection, portal cooldown,
 * offhand totem or shield, armor upgrades), then mob defense, eating, fall clutching and its own
 * fall damage, and finally ticks the single task process that `state` selects. Starter methods
 * cancel every running process, build a new one from the current permission flags and settings,
 * and set `state`. Setter methods write to the shared `BotSettings` and also to any live process,
 * so changes apply mid-task. The order inside `tick` matters: eating or a firing clutch returns
 * early, which skips the task switch for that tick. Process fields are null whenever no task of
 * that kind is running, and every query helper treats null as "not doing it".
 */
package mobius.bcb;

import carpet.fakes.ServerPlayerInterface;
import carpet.helpers.EntityPlayerActionPack;
import carpet.patches.EntityPlayerMPFake;

import mobius.bcb.process.AreaMineProcess;
import mobius.bcb.process.BuildProcess;
import mobius.bcb.process.DimensionalGotoProcess;
import mobius.bcb.process.GotoProcess;
import mobius.bcb.process.HuntProcess;
import mobius.bcb.process.MineProcess;
import mobius.bcb.process.MobDefenseProcess;

import net.minecraft.server.MinecraftServer;

/**
 * Per-bot brain with its own process objects.
 */
public class BotController {
    /**
     * Replaced through updatePlayer, which also forwards the new entity to the goto, dimensional
     * goto, hunt, mine, build and area mine processes and the mob defense.
     */
    private EntityPlayerMPFake player;
    
    /**
     * Chooses which process `tick` drives. Each non-IDLE case falls back to IDLE when its process
     * is null or finishes, so `state` never points at a missing process for more than one tick.
     */
    public enum State { IDLE, GOTO, MINE, BUILD, HUNT, AREAMINE }
    private State state = State.IDLE;

    /**
     * Besides being ticked under GOTO, it feeds `mobDefense` its destination and `isElytraFlying`.
     * It is nulled once `isDone` reports true.
     */
    private GotoProcess gotoProcess = null;
    public boolean isControlled = false;
    /**
     * When set, it takes precedence over `gotoProcess` inside the GOTO case.
     */
    private DimensionalGotoProcess dimGotoProcess = null;
    private MineProcess mineProcess = null;
    private BuildProcess buildProcess = null;
    private AreaMineProcess areaMineProcess = null;
    private HuntProcess huntProcess = null;
    /**
     * Outlives `buildProcess` across `cancelCurrent`. It is cleared only by `stopBuild` or when a
     * build finishes or fails.
     */
    private BuildState buildState = null;
    /**
     * These five flags are copied from settings in the constructor. The matching setters keep this
     * copy and the settings in step.
     */
    private boolean allowElytra = false;
    private boolean allowSpear = false;
    private boolean allowMace = false;
    private boolean allowBow = false;
    private boolean allowTrident = false;
    /**
     * Counts down once per tick. While it is above zero, both the clutch and the fall-damage
     * tracking are skipped. It is set to 40 when spear charging ends or when `notifySpearLanded`
     * is called.
     */
    private int postSpearTicks = 0;
    /**
     * Not final, because `updatePlayer` replaces it with one built for the new entity.
     */
    private MobDefenseProcess mobDefense;

    // Clutch state
    private boolean wasEngaged = false;
    /**
     * Set when a clutch is placed during a fall and cleared on any ground or lava tick, so at most
     * one clutch fires per airborne stretch.
     */
    private boolean clutchFired = false;
    /**
     * Holds the ground state from the previous tick. `tickFallDamage` updates it, and so does the
     * clutch early return in `tick`, so landing edges are seen only once.
     */
    private boolean wasOnGround = true;
    /**
     * Y position at the moment the bot left the ground. `tickSurvival` also reads it to measure
     * how far the bot has fallen so far.
     */
    private double fallStartY = 0;
    /**
     * After a clutch it is set to 3. The next three ground or lava ticks return early with the
     * item still selected.
     */
    private int clutchHoldTicks = 0;
    /**
     * Water state from the previous tick, so a landing just after leaving water still counts as
     * watery.
     */
    private boolean wasInWater = false;
    /**
     * Used only by `tickFallDamage`. It is kept apart from `lastDim`, which `tick` updates before
     * `tickFallDamage` runs.
     */
    private net.minecraft.class_5321<net.minecraft.class_1937> lastWorldKey = null;
    private int portalCooldown = 0; // ticks left before elytra is allowed again after a dim change
    private net.minecraft.class_5321<net.minecraft.class_1937> lastDim = null;
    private net.minecraft.class_2338 clutchWaterPos = null; // water block to collect after clutch
    private int clutchCollectTimer = 0; // ticks spent trying to collect the water
    
    /**
     * Shared settings object. The setters below write through to it, and new processes read mining
     * options from it.
     */
    private final BotSettings settings;

    /**
     * Copies the permission flags out of settings once. From then on only the setters change them.
     */
    public BotController(EntityPlayerMPFake player, BotSettings settings) {
        this.player = player;
        this.settings = settings;
        this.allowElytra = settings.allowElytra;
        this.allowSpear = settings.allowSpear;
        this.allowMace = settings.allowMace;
        this.allowBow = settings.allowBow;
        this.allowTrident = settings.allowTrident;
        // Mob defense is bound to the entity given here and is rebuilt in `updatePlayer`.
        this.mobDefense = new MobDefenseProcess(player);
    }

    public void tick(MinecraftServer server) {
        // When `isAlive` is false the whole tick is skipped, including all cooldown countdowns.
        if (!isAlive()) return;

        // Protect elytra — take it off if about to break
        tickBrokenElytra();

        // Portal cooldown — no elytra for goto for 200 ticks after dimension change
        net.minecraft.class_5321<net.minecraft.class_1937> currentDim = player.method_51469().method_27983();
        // A change of dimension reloads the cooldown. The first tick seeing no previous dimension
        // never triggers it.
        if (lastDim != null && !lastDim.equals(currentDim)) {
            portalCooldown = 200;
        }
        // The reload and the first decrement happen in the same tick. For example, 200 becomes 199
        // at once and reaches 0 on the 199th tick after the change, which is the first tick GOTO
        // may use elytra again.
        if (portalCooldown > 0) portalCooldown--;
        lastDim = currentDim;

        tickTotem();
        tickArmor();

        // Mob defense
        boolean anyProcess = state != State.IDLE;
        // Only a plain goto supplies a destination; otherwise null is passed. The hunt target is
        // refreshed every tick before `mobDefense.tick`, so it is null once no hunt is running.
        net.minecraft.class_2338 defenseDest = gotoProcess != null ? gotoProcess.getCurrentTarget() : null;
        mobDefense.huntTarget = huntProcess != null ? huntProcess.getTarget() : null;
        mobDefense.tick(anyProcess, defenseDest);
        boolean defenseSuppressed = mobDefense.shouldSuppressEating();

        // Auto-eat when hungry (suppressed during defense)
        if (!defenseSuppressed) {
            // A true result means eating took this tick. Everything after it is skipped, including
            // the spear countdown, the clutch and the task.
            if (BotUtils.tryEatIfHungry(player, 17)) return;
        }

        // Cooldown ticks after spear land
        if (postSpearTicks > 0) postSpearTicks--;

        // Sampled once, before the clutch, so the early return and `tickFallDamage` both see the
        // same value.
        boolean isOnGround = player.method_24828();

        // Clutch — only if not on spear cooldown and not mace smashing
        if (postSpearTicks <= 0 && !isMaceSmashing()) {
            if (tickSurvival()) {
                // Updating it here means a landing that happens during the clutch hold ticks is
                // never seen as a landing edge by `tickFallDamage`, so that landing deals no
                // damage.
                wasOnGround = isOnGround;
                return; // clutch firing, skip everything
            }
        }

        // Fall damage tracking — only if not in spear cooldown and not mace smashing
        if (postSpearTicks <= 0 && !isMaceSmashing()) {
            tickFallDamage(isOnGround);
        }

        // Track spear charging state transitions
        boolean wasSpearCharging = isSpearCharging();

        switch (state) {
            case GOTO:
                // Elytra use is recomputed every tick from the flag and the portal cooldown. This
                // overrides whatever value was set on the process when it was started.
                boolean dimElytra = allowElytra && portalCooldown == 0;
                if (dimGotoProcess != null) {
                    dimGotoProcess.setAllowElytra(dimElytra);
                    dimGotoProcess.tick();
                    // A dimensional goto ends on either done or failed, while the plain goto below
                    // ends only on done.
                    if (dimGotoProcess.isDone() || dimGotoProcess.isFailed()) {
                        dimGotoProcess = null;
                        state = State.IDLE;
                    }
                } else if (gotoProcess != null) {
                    gotoProcess.allowElytra = dimElytra;
                    gotoProcess.tick();
                    if (gotoProcess.isDone()) { gotoProcess = null; state = State.IDLE; }
                } else {
                    state = State.IDLE;
                }
                break;
            case MINE:
                if (mineProcess != null) {
                    mineProcess.tick();
                    if (mineProcess.isDone()) { mineProcess = null; state = State.IDLE; }
                } else { state = State.IDLE; }
                break;
            case BUILD:
                if (buildProcess != null) {
                    buildProcess.tick();
                    // A finished or failed build also drops `buildState`, unlike `cancelCurrent`,
                    // so the schematic must be loaded again.
                    if (buildProcess.isDone() || buildProcess.isFailed()) { buildProcess = null; buildState = null; state = State.IDLE; }
                } else state = State.IDLE;
                break;

            case HUNT:
                if (huntProcess != null) {
                    huntProcess.tick();
                    if (huntProcess.isDone()) { huntProcess = null; state = State.IDLE; }
                } else { state = State.IDLE; }
                break;
            case AREAMINE:
                if (areaMineProcess != null) {
                    areaMineProcess.tick();
                    if (areaMineProcess.isDone()) { areaMineProcess = null; state = State.IDLE; }
                } else { state = State.IDLE; }
                break;
        }

        // Spear: set cooldown when spear finishes attack
        if (wasSpearCharging && !isSpearCharging()) {
            postSpearTicks = 40; // 2s
        }
    }

    // Clutch items in order of preference
    private static final net.minecraft.class_1792[] CLUTCH_PRIORITY = new net.minecraft.class_1792[]{
        net.minecraft.class_1802.field_8705,      // water bucket
        net.minecraft.class_1802.field_27876,
        net.minecraft.class_1802.field_8786,
        net.minecraft.class_1802.field_17528,
        net.minecraft.class_1802.field_8828,
        net.minecraft.class_1802.field_21086,
        net.minecraft.class_1802.field_8258,
        net.minecraft.class_1802.field_8789,
        net.minecraft.class_1802.field_8059,
        net.minecraft.class_1802.field_8863,
        net.minecraft.class_1802.field_8368,
        net.minecraft.class_1802.field_8893,
        net.minecraft.class_1802.field_8262,
        net.minecraft.class_1802.field_8112,
        net.minecraft.class_1802.field_8464,
        net.minecraft.class_1802.field_8390,
        net.minecraft.class_1802.field_8754,
        net.minecraft.class_1802.field_8146,
        net.minecraft.class_1802.field_8286,
        net.minecraft.class_1802.field_8679,
        net.minecraft.class_1802.field_8349,
        net.minecraft.class_1802.field_8417,
    };

    // Collect placed water back into bucket after clutch
    // Returns true if water was collected
    private boolean collectClutchWater(net.minecraft.class_3218 world) {
        // Looks for water at the remembered spot or one of its six neighbours, checks that it is
        // within 4.5 of the eye, and gets an empty bucket into the hotbar. It then selects the
        // bucket, turns to face the water and uses the bucket with the main hand. It returns true
        // once that use call is made, whatever the call achieved, and false on any earlier miss.
        if (clutchWaterPos == null) return false;

        // Check if water block still exists at target or adjacent
        net.minecraft.class_2338 waterPos = null;
        // The recorded spot is tried first, then its six neighbours in a fixed order. The first
        // match wins, so a source right at the spot is preferred.
        for (net.minecraft.class_2338 p : new net.minecraft.class_2338[]{
                clutchWaterPos,
                clutchWaterPos.method_10095(), clutchWaterPos.method_10072(),
                clutchWaterPos.method_10078(), clutchWaterPos.method_10067(),
                clutchWaterPos.method_10074(), clutchWaterPos.method_10084()}) {
            net.minecraft.class_2680 s = world.method_8320(p);
            // Either the block itself or its fluid state matching water counts.
            if (s.method_26204() == net.minecraft.class_2246.field_10382 ||
                s.method_26227().method_39360(net.minecraft.class_3612.field_15910)) {
                waterPos = p; break;
            }
        }
        if (waterPos == null) return false; // water dispersed or consumed

        // Update clutchWaterPos to actual position
        clutchWaterPos = waterPos;

        // Check reach from the bot's eye position
        net.minecraft.class_243 eye = player.method_33571();
        // Distance is measured from the eye to the block centre. For example, a centre 3 below and
        // 3 across gives sqrt(9+9) ≈ 4.24, which is in reach.
        double dist = eye.method_1022(net.minecraft.class_243.method_24953(waterPos));
        if (dist > 4.5) return false; // too far

        // Find an empty bucket, preferring the hotbar (0-8)
        int activeSlot = -1;
        for (int i = 0; i < 9; i++) {
            if (player.method_31548().method_5438(i).method_7909() == net.minecraft.class_1802.field_8550) {
                activeSlot = i; break;
            }
        }
        // Bucket not in hotbar — swap from inventory into slot 8
        if (activeSlot < 0) {
            // Scanning starts at 9 because slots 0–8 were already checked above, and runs to the
            // end of the main inventory list.
            for (int i = 9; i < player.method_31548().method_67533().size(); i++) {
                if (player.method_31548().method_5438(i).method_7909() == net.minecraft.class_1802.field_8550) {
                    net.minecraft.class_1799 bucket = player.method_31548().method_5438(i).method_7972();
                    net.minecraft.class_1799 inHotbar = player.method_31548().method_5438(8).method_7972();
                    // The two stacks trade places as copies, so whatever was in slot 8 ends up
                    // where the bucket was.
                    player.method_31548().method_5447(i, inHotbar);
                    player.method_31548().method_5447(8, bucket);
                    activeSlot = 8;
                    break;
                }
            }
        }
        if (activeSlot < 0) return false;

        // Aim at water block then right-click (with bucket in active hand)
        player.method_31548().method_61496(activeSlot);
        ServerPlayerInterface spi = (ServerPlayerInterface) player;
        net.minecraft.class_243 botEye = player.method_33571();
        net.minecraft.class_243 waterCenter = net.minecraft.class_243.method_24953(clutchWaterPos);
        // For example, water straight below gives ex = ez = 0 and ey = -1, so eh = 0, yaw = 0 and
        // pitch = -atan2(-1, 0) = 90°, which points straight down.
        double ex = waterCenter.field_1352 - botEye.field_1352;
        double ey = waterCenter.field_1351 - botEye.field_1351;
        double ez = waterCenter.field_1350 - botEye.field_1350;
        double eh = Math.sqrt(ex * ex + ez * ez);
        float yaw = (float) Math.toDegrees(Math.atan2(-ex, ez));
        float pitch = (float) -Math.toDegrees(Math.atan2(ey, eh));
        spi.getActionPack().look(yaw, pitch);
        player.field_13974.method_14256(player, world, player.method_31548().method_5438(activeSlot), net.minecraft.class_1268.field_5808);
        return true;
    }

    // Raycast downward to find distance to nearest solid block
    private double distanceToFloorBelow(net.minecraft.class_3218 world) {
        // Casts a ray down 4.5 from the eye and returns feet Y minus hit Y, or -1 on a miss. For
        // example, feet at 70.0 and a hit at 68.0 give 2.0. A hit between eye and feet gives a
        // negative value, which the `floorDist >= 0` check in `tickSurvival` treats like a miss.
        net.minecraft.class_243 eye = player.method_33571();
        net.minecraft.class_243 bottom = eye.method_1031(0, -4.5, 0);
        net.minecraft.class_3959 ctx = new net.minecraft.class_3959(eye, bottom,
                net.minecraft.class_3959.class_3960.field_17558,
                net.minecraft.class_3959.class_242.field_1348, player);
        net.minecraft.class_3965 hit = world.method_17742(ctx);
        if (hit.method_17783() == net.minecraft.class_239.class_240.field_1333) return -1; // miss
        double hitY = hit.method_17784().method_10214();
        double footY = player.method_73189().field_1351;
        return footY - hitY;
    }

    // Find best item for clutching, returns hotbar slot or -1
    private int findBestClutchItem() {
        // Takes each item in priority order and returns the first slot holding it. A match outside
        // the hotbar is swapped into slot 8 as a side effect. Because of that, calling it again
        // straight away returns 8 without another swap.
        for (net.minecraft.class_1792 pref : CLUTCH_PRIORITY) {
            int found = -1;
            for (int i = 0; i < player.method_31548().method_67533().size(); i++) {
                if (player.method_31548().method_5438(i).method_7909() == pref) {
                    found = i; break;
                }
            }
            if (found < 0) continue;
            // Move to hotbar slot 8 if not already there
            if (found >= 9) {
                net.minecraft.class_1799 stack = player.method_31548().method_5438(found).method_7972();
                net.minecraft.class_1799 inHotbar = player.method_31548().method_5438(8).method_7972();
                player.method_31548().method_5447(found, inHotbar);
                player.method_31548().method_5447(8, stack);
                return 8;
            }
            return found;
        }
        return -1;
    }

    private void tickFallDamage(boolean onGround) {
        // Detect dimension change Y spike — don't track falls across dims
        net.minecraft.class_5321<net.minecraft.class_1937> currentKey = player.method_51469().method_27983();
        // On a dimension change the fall start is reset to the current Y, so the jump in Y between
        // worlds is not taken as a fall.
        if (lastWorldKey != null && !lastWorldKey.equals(currentKey)) {
            fallStartY = player.method_73189().field_1351;
        }
        lastWorldKey = currentKey;

        // Track fall start
        if (wasOnGround && !onGround) {
            fallStartY = player.method_73189().field_1351;
        }
        // Apply fall damage on landing
        if (!wasOnGround && onGround) {
            double landY = player.method_73189().field_1351;
            double dist = fallStartY - landY;
            // Damage is the whole blocks fallen beyond 3. For example, 7.6 blocks gives floor(7.6)
            // - 3 = 4, while 3.5 gives 0, which the `dmg > 0` check then skips.
            if (dist > 3.0) {
                int dmg = (int)(Math.floor(dist) - 3);
                // Water/liquid = no fall damage
                boolean inWater = wasInWater || player.method_5799() || (clutchWaterPos != null);
                if (dmg > 0 && !inWater && !isFallDamageCancelled(dist)) {
                    net.minecraft.class_3218 world = player.method_51469();
                    player.method_64397(world, world.method_48963().method_48827(), dmg);
                }
            }
        }
        // Recorded after the landing check, so each landing uses the water state of the previous
        // tick as well as the current one.
        wasInWater = player.method_5799();
        wasOnGround = onGround;
    }

    private boolean isFallDamageCancelled(double dist) {
        // Being in water or lava cancels at once. Otherwise the block at the feet and the block
        // just below are checked against two block tags and one specific block, and any match
        // cancels the damage.
        if (player.method_5799() || player.method_5771()) return true;
        net.minecraft.class_3218 world = player.method_51469();
        net.minecraft.class_2338 feetPos = player.method_24515();
        net.minecraft.class_2680 feetBlock = world.method_8320(feetPos);
        net.minecraft.class_2680 belowBlock = world.method_8320(feetPos.method_10074());
        // Blocks at or below the feet that cancel fall damage
        if (feetBlock.method_26164(net.minecraft.class_3481.field_36327) ||
            belowBlock.method_26164(net.minecraft.class_3481.field_36327)) return true;
        if (feetBlock.method_26164(net.minecraft.class_3481.field_16443) ||
            belowBlock.method_26164(net.minecraft.class_3481.field_16443)) return true;
        if (feetBlock.method_26204() == net.minecraft.class_2246.field_10359 ||
            belowBlock.method_26204() == net.minecraft.class_2246.field_10359) return true;
        return false;
    }

    /**
     * Returns true when it has taken over this tick, which makes `tick` skip fall tracking and the
     * task. In lava it uses a hotbar water bucket. On ground or in lava it handles the hold ticks,
     * switching back to a weapon and collecting the placed water. In the air it fires at most one
     * clutch once the fall passes 3 blocks and the floor is close.
     */
    private boolean tickSurvival() {
        net.minecraft.class_3218 world = player.method_51469();
        EntityPlayerActionPack ap = ((ServerPlayerInterface) player).getActionPack();

        // In lava — place water bucket below
        if (player.method_5771()) {
            // Only the hotbar is searched here. With no bucket, control falls into the
            // ground-or-lava branch below. With one, it returns true on every lava tick.
            int bucketSlot = findHotbarItem(net.minecraft.class_1802.field_8705);
            if (bucketSlot >= 0) {
                player.method_31548().method_61496(bucketSlot);
                ap.look(player.method_36454(), 90f);
                player.field_13974.method_14256(player, world, player.method_31548().method_5438(bucketSlot), net.minecraft.class_1268.field_5808);
                return true;
            }
        }

        // On ground (or in lava) — reset clutch and clean up
        if (player.method_24828() || player.method_5771()) { clutchFired = false; 
            // Hold water bucket for 3 ticks so client syncs
            if (clutchHoldTicks > 0) {
                // Reached after `clutchFired` was cleared, so a new fall can clutch again, but the
                // three hold ticks still return true and keep the clutch item selected.
                clutchHoldTicks--;
                return true; // skip everything, bucket is in hand
            }
            if (clutchWaterPos == null) {
                // With no water left to collect, a full or empty bucket in hand is swapped for the
                // best weapon.
                net.minecraft.class_1799 held = player.method_31548().method_5438(player.method_31548().method_67532());
                if (held.method_7909() == net.minecraft.class_1802.field_8705 || held.method_7909() == net.minecraft.class_1802.field_8550) {
                    // Swap to best weapon after clutch
                    BotUtils.selectBestWeapon(player);
                }
            }
            // Pick up placed water
            if (clutchWaterPos != null) {
                // The timer counts up before each try. The water is dropped from tracking after
                // the 16th failed try in a row, when the count reaches 16.
                clutchCollectTimer++;
                if (collectClutchWater(world)) {
                    clutchWaterPos = null;
                    clutchCollectTimer = 0;
                    BotUtils.selectBestWeapon(player);
                    // A successful pickup uses the tick, so the task resumes next tick.
                    return true;
                }
                // If can't collect after 15 ticks (~0.75s), give up
                if (clutchCollectTimer > 15) clutchWaterPos = null;
            }
            return false; 
        }
        if (!player.method_24828() && !player.method_5771()) {
            if (!clutchFired) {
                double dist = fallStartY - player.method_73189().field_1351;
                // Fires only past 3 blocks of fall and with a floor at most 2.5 below the feet.
                // For example, after a 5-block drop a floor 2.0 away triggers now, while one 3.0
                // away waits for a later tick.
                if (dist > 3.0) {
                    // Raycast from bot's eye position
                    double floorDist = distanceToFloorBelow(world);
                    net.minecraft.class_1792 selItem = null;
                    int s = findBestClutchItem();
                    if (s >= 0) selItem = player.method_31548().method_5438(s).method_7909();
                    // The item's kind decides how it is placed. The two liquid items go through a
                    // direct use call and record the water spot one block below the feet. Any
                    // other item is used once through the action pack.
                    boolean isLiquid = (selItem == net.minecraft.class_1802.field_8705 || selItem == net.minecraft.class_1802.field_27876);
                    double maxReach = 2.5;
                    if (floorDist >= 0 && floorDist <= maxReach) {
                        int slot = findBestClutchItem();
                        if (slot >= 0) {
                            ap.start(EntityPlayerActionPack.ActionType.USE, null);
                            player.method_31548().method_61496(slot);
                            ap.look(player.method_36454(), 90f);
                            // Place instantly, not charging
                            if (isLiquid) {
                                player.field_13974.method_14256(player, world, player.method_31548().method_5438(slot), net.minecraft.class_1268.field_5808);
                                clutchWaterPos = player.method_24515().method_10074();
                            } else {
                                ap.start(EntityPlayerActionPack.ActionType.USE, EntityPlayerActionPack.Action.once());
                            }
                            clutchFired = true;
                            // These hold ticks are counted down by the ground branch above.
                            clutchHoldTicks = 3;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * For head, chest, legs and feet in turn, it scans inventory slots 0–35 for pieces made for
     * that slot and swaps one in when tier × 100 plus its enchantment score beats the worn piece.
     * For example, iron (3) with a score of 20 gives 320 and loses to unenchanted diamond at 400.
     * After a swap the scan continues against the new piece, so a still better one later in the
     * inventory replaces it too.
     */
    private void tickArmor() {
        net.minecraft.class_1304[] allSlots = {
            net.minecraft.class_1304.field_6169, 
            net.minecraft.class_1304.field_6174, 
            net.minecraft.class_1304.field_6172, 
            net.minecraft.class_1304.field_6166
        };

        for (net.minecraft.class_1304 slot : allSlots) {
            // The chest slot is left alone while flying, charging, smashing, pursuing or catching
            // up.
            if (slot == net.minecraft.class_1304.field_6174 && (isElytraFlying() || isSpearCharging() || isMaceSmashing() || isPursuing() || isCatchingUp())) continue; // never change chest during dangerous combat

            net.minecraft.class_1799 cur = player.method_6118(slot);
            int curTier = armorTier(cur);

            // Swap in any piece with a higher tier and enchantment score
            for (int i = 0; i < 36; i++) {
                net.minecraft.class_1799 stack = player.method_31548().method_5438(i);
                if (stack.method_7960()) continue;
                net.minecraft.class_10192 eq = stack.method_58694(net.minecraft.class_9334.field_54196);
                if (eq == null || eq.comp_3174() != slot) continue;
                // An elytra that tickBrokenElytra took off (under 10 durability left) stays off
                if (stack.method_31574(net.minecraft.class_1802.field_8833) && stack.method_7936() - stack.method_7919() < 10) continue;
                int newTier = armorTier(stack);
                double newScore = newTier * 100 + BotUtils.armorEnchantScore(stack, slot);
                double curScore = curTier * 100 + BotUtils.armorEnchantScore(cur, slot);
                if (newScore <= curScore) continue;
                net.minecraft.class_1799 oldCur = cur.method_7972();
                // The replaced piece goes into the slot the new one came from. An empty old slot
                // leaves that inventory slot empty.
                player.method_31548().method_5447(i, oldCur.method_7960() ? net.minecraft.class_1799.field_8037 : oldCur);
                player.method_5673(slot, stack.method_7972());
                cur = stack.method_7972();
                curTier = newTier;
            }
        }
    }

    /**
     * Tier comes from the prefix of the item's registry path. For example, "diamond_chestplate"
     * gives 4. An empty stack gives 0, and any unknown piece, an elytra included, ranks with
     * leather at 1.
     */
    private int armorTier(net.minecraft.class_1799 armor) {
        if (armor.method_7960()) return 0;
        String id = net.minecraft.class_7923.field_41178.method_10221(armor.method_7909()).method_12832();
        if (id.startsWith("netherite_")) return 5;
        if (id.startsWith("diamond_")) return 4;
        if (id.startsWith("iron_")) return 3;
        if (id.startsWith("chainmail_") || id.startsWith("golden_")) return 2;
        if (id.startsWith("leather_")) return 1;
        return 1; // unknown armor — treat as tier 1
    }

    public void initBuild(LitematicReader.Schematic schem, net.minecraft.class_2338 origin) {
        // The state is created lazily, so storage set earlier through `setStorage` is kept. READY
        // only records the schematic and origin; `startBuild` is what launches the process.
        if (buildState == null) buildState = new BuildState();
        buildState.schematic = schem;
        buildState.origin = origin;
        buildState.phase = BuildState.Phase.READY;
    }

    public void setStorage(net.minecraft.class_2338 pos, int radius) {
        if (buildState == null) buildState = new BuildState();
        buildState.storagePos = pos;
        buildState.storageRadius = radius;
    }

    public String startBuild() {
        // Returns null on success and a message otherwise. Like the other starters it cancels the
        // running task, once the build can start; cancelCurrent keeps buildState.
        if (buildState == null || buildState.schematic == null) return "No schematic loaded. Use /bot <name> build < file> <x> <y> <z> first.";
        if (buildState.origin == null) return "No origin set.";
        // Cancelling happens only after both checks pass, so a failed start leaves the current
        // task running.
        cancelCurrent();
        buildState.phase = BuildState.Phase.BUILDING;
        buildProcess = new BuildProcess(player, buildState.schematic, buildState.origin, buildState.storagePos, buildState.storageRadius);
        state = State.BUILD;
        return null;
    }

    public void startAreaMine(net.minecraft.class_2338 corner1, net.minecraft.class_2338 corner2) {
        cancelCurrent();
        // Mining options come from settings at creation. The setters below update them later.
        areaMineProcess = new AreaMineProcess(player, corner1, corner2);
        areaMineProcess.pickMineItems = settings.pickMineItems;
        areaMineProcess.storagePos = settings.mineStoragePos;
        areaMineProcess.storageRadius = settings.mineStorageRadius;
        state = State.AREAMINE;
    }

    /**
     * Only the build is cancelled and `state` is forced to IDLE. `buildState` is dropped, unlike
     * in `cancelCurrent`.
     */
    public void stopBuild() {
        if (buildProcess != null) buildProcess.cancel(); // stops its walk, so the bot stands still
        buildState = null;
        buildProcess = null;
        state = State.IDLE;
    }

    public BuildState getBuildState() { return buildState; }

    /**
     * Remaining durability is max minus damage. For example, max 100 with damage 95 leaves 5,
     * which is under 10, so the elytra moves to the first empty main-inventory slot. `tickArmor`
     * skips such elytras, so it is not put back on.
     */
    private void tickBrokenElytra() {
        // Don't swap during combat
        if (isElytraFlying() || isSpearCharging() || isMaceSmashing() || isPursuing()) return;
        net.minecraft.class_1799 chest = player.method_6118(net.minecraft.class_1304.field_6174);
        if (!chest.method_31574(net.minecraft.class_1802.field_8833)) return;
        int max = chest.method_7936();
        int cur = max - chest.method_7919();
        if (cur < 10) {
            for (int i = 0; i < player.method_31548().method_67533().size(); i++) {
                if (player.method_31548().method_5438(i).method_7960()) {
                    player.method_31548().method_5447(i, chest.method_7972());
                    player.method_5673(net.minecraft.class_1304.field_6174, net.minecraft.class_1799.field_8037);
                    return;
                }
            }
            // When the main inventory has no empty slot, the elytra is dropped at the bot's feet.
            player.method_7328(chest.method_7972(), false);
            player.method_5673(net.minecraft.class_1304.field_6174, net.minecraft.class_1799.field_8037);
        }
    }

    private void tickTotem() {
        // Slot 40 is the offhand. A totem there ends the check.
        net.minecraft.class_1799 off = player.method_31548().method_5438(40);
        if (off.method_7909() == net.minecraft.class_1802.field_8288) return;
        // Check for totem first
        int totem = findInventoryItem(net.minecraft.class_1802.field_8288);
        if (totem >= 0) {
            net.minecraft.class_1799 totemStack = player.method_31548().method_5438(totem).method_7972();
            net.minecraft.class_1799 old = off.method_7972();
            player.method_31548().method_5447(40, totemStack);
            player.method_31548().method_5447(totem, old.method_7960() ? net.minecraft.class_1799.field_8037 : old);
            return;
        }
        // No totem — equip shield if available
        if (off.method_7909() == net.minecraft.class_1802.field_8255) return; // already has shield
        // A shield is moved in only when no totem exists, using the same swap.
        int shield = findInventoryItem(net.minecraft.class_1802.field_8255);
        if (shield < 0) return;
        net.minecraft.class_1799 shieldStack = player.method_31548().method_5438(shield).method_7972();
        net.minecraft.class_1799 old = off.method_7972();
        player.method_31548().method_5447(40, shieldStack);
        player.method_31548().method_5447(shield, old.method_7960() ? net.minecraft.class_1799.field_8037 : old);
    }

    private int findHotbarItem(net.minecraft.class_1792 item) {
        for (int i = 0; i < 9; i++) if (player.method_31548().method_5438(i).method_7909() == item) return i;
        return -1;
    }

    /**
     * Returns the first match in the main inventory list and only then looks at the offhand, slot
     * 40.
     */
    private int findInventoryItem(net.minecraft.class_1792 item) {
        for (int i = 0; i < player.method_31548().method_67533().size(); i++) if (player.method_31548().method_5438(i).method_7909() == item) return i;
        if (player.method_31548().method_5438(40).method_7909() == item) return 40; // offhand
        return -1;
    }

    public void startDimGoto(net.minecraft.class_2338 goal, DimensionalGotoProcess.TargetDimension dim) {
        cancelCurrent();
        dimGotoProcess = new DimensionalGotoProcess(player, goal, dim, 1);
        // The elytra flag is set here, but `tick` overwrites it every tick with the
        // portal-cooldown check.
        dimGotoProcess.allowElytra = allowElytra;
        dimGotoProcess.allowTrident = allowTrident;
        dimGotoProcess.announceArrival = true;
        state = State.GOTO;
    }

    public void goto_(net.minecraft.class_2338 goal, int distance) {
        cancelCurrent();
        // Arrival is announced. Elytra use is likewise overridden per tick by `tick`.
        gotoProcess = new GotoProcess(player, goal, distance);
        gotoProcess.announceArrival = true;
        gotoProcess.allowElytra = allowElytra;
        gotoProcess.allowTrident = allowTrident;
        state = State.GOTO;
    }

    public void mine(net.minecraft.class_2248 block, int quantity) {
        cancelCurrent();
        mineProcess = new MineProcess(player, block, quantity);
        mineProcess.pickMineItems = settings.pickMineItems;
        mineProcess.storagePos = settings.mineStoragePos;
        mineProcess.storageRadius = settings.mineStorageRadius;
        state = State.MINE;
    }

    public void hunt(String target, boolean isPlayer) {
        cancelCurrent();
        // All five combat and movement flags are copied at creation. Their setters update the live
        // hunt afterward.
        huntProcess = new HuntProcess(player, target, isPlayer);
        huntProcess.allowElytra = allowElytra;
        huntProcess.allowSpear = allowSpear;
        huntProcess.allowMace = allowMace;
        huntProcess.allowBow = allowBow;
        huntProcess.allowTrident = allowTrident;
        state = State.HUNT;
    }

    private boolean isElytraFlying() {
        // True if any of the three movement processes reports flying. Null processes count as not
        // flying.
        if (gotoProcess != null && gotoProcess.isElytraFlying()) return true;
        if (dimGotoProcess != null && dimGotoProcess.isElytraFlying()) return true;
        if (huntProcess != null && huntProcess.isElytraFlying()) return true;
        return false;
    }

    private boolean isSpearCharging() {
        return huntProcess != null && huntProcess.isSpearCharging();
    }

    private boolean isPursuing() {
        return huntProcess != null && huntProcess.isPursuing();
    }

    private boolean isMaceSmashing() {
        return huntProcess != null && huntProcess.isMaceSmashing();
    }

    private boolean isCatchingUp() {
        return huntProcess != null && huntProcess.isCatchingUp();
    }

    public void notifySpearLanded() {
        // This is the same 40-tick cooldown `tick` sets when a charge ends.
        postSpearTicks = 40; // 2s cooldown
    }

    public void setAllowElytra(boolean allow) {
        this.allowElytra = allow;
        settings.setAllowElytra(allow);
        // elytra and bow are mutually exclusive
        if (allow && allowBow) {
            setAllowBow(false);
            BotUtils.broadcast(player, "[BCB] allowbow disabled (allowelytra enabled)");
        }
        if (gotoProcess != null) gotoProcess.allowElytra = allow;
        // A running goto is told when elytra becomes allowed. Dimensional goto gets its value from
        // `tick` instead.
        if (gotoProcess != null && allow) gotoProcess.onElytraEnabled();
        if (huntProcess != null) huntProcess.allowElytra = allow;
    }

    public void setAllowSpear(boolean allow) {
        this.allowSpear = allow;
        settings.setAllowSpear(allow);
        if (allow && allowBow) {
            setAllowBow(false);
            BotUtils.broadcast(player, "[BCB] allowbow disabled (allowspear enabled)");
        }
        if (huntProcess != null) huntProcess.allowSpear = allow;
    }

    public void setAllowMace(boolean allow) {
        this.allowMace = allow;
        settings.setAllowMace(allow);
        if (allow && allowBow) {
            setAllowBow(false);
            BotUtils.broadcast(player, "[BCB] allowbow disabled (allowmace enabled)");
        }
        if (huntProcess != null) huntProcess.allowMace = allow;
    }

    public void setPickMineItems(boolean allow) {
        // Written to settings for future tasks and pushed into any running mine or area mine.
        settings.setPickMineItems(allow);
        if (mineProcess != null) mineProcess.pickMineItems = allow;
        if (areaMineProcess != null) areaMineProcess.pickMineItems = allow;
    }

    public void setMineStorage(net.minecraft.class_2338 pos, int radius) {
        settings.setMineStorage(pos, radius);
        if (mineProcess != null) { mineProcess.storagePos = pos; mineProcess.storageRadius = radius; }
        if (areaMineProcess != null) { areaMineProcess.storagePos = pos; areaMineProcess.storageRadius = radius; }
    }

    public void setAllowTrident(boolean allow) {
        this.allowTrident = allow;
        settings.setAllowTrident(allow);
        if (gotoProcess != null) gotoProcess.allowTrident = allow;
        if (huntProcess != null) huntProcess.allowTrident = allow;
    }

    public void setAllowBow(boolean allow) {
        this.allowBow = allow;
        settings.setAllowBow(allow);
        if (huntProcess != null) huntProcess.allowBow = allow;
    }

    public BotSettings getSettings() { return settings; }

    /**
     * `cancelCurrent` leaves `state` alone, so public cancelling resets it here.
     */
    public void cancel() { cancelCurrent(); state = State.IDLE; }

    /**
     * Each process is cancelled before being dropped, so it can stop its own actions. Starters
     * call this before creating their own process.
     */
    private void cancelCurrent() {
        if (dimGotoProcess != null) { dimGotoProcess.cancel(); dimGotoProcess = null; }
        if (gotoProcess != null) { gotoProcess.cancel(); gotoProcess = null; }
        if (mineProcess != null) { mineProcess.cancel(); mineProcess = null; }
        // buildState is kept, so startBuild can run again with the loaded schematic.
        if (buildProcess != null) { buildProcess.cancel(); buildProcess = null; }
        if (huntProcess != null) { huntProcess.cancel(); huntProcess = null; }
        if (areaMineProcess != null) { areaMineProcess.cancel(); areaMineProcess = null; }
    }

    /**
     * Alive here means `method_35049` returns null.
     */
    public boolean isAlive() { return player.method_35049() == null; }
    public State getState() { return state; }
    public EntityPlayerMPFake getPlayer() { return player; }
    public void updatePlayer(EntityPlayerMPFake newPlayer) {
        // Every live process is pointed at the new entity so it keeps acting on the current one.
        this.player = newPlayer;
        if (gotoProcess != null) gotoProcess.updatePlayer(newPlayer);
        if (dimGotoProcess != null) dimGotoProcess.updatePlayer(newPlayer);
        if (huntProcess != null) huntProcess.updatePlayer(newPlayer);
        if (mineProcess != null) mineProcess.updatePlayer(newPlayer);
        if (buildProcess != null) buildProcess.updatePlayer(newPlayer);
        if (areaMineProcess != null) areaMineProcess.updatePlayer(newPlayer);
        // The rebuilt mob defense starts fresh. Its hunt target is filled in again on the next
        // tick.
        mobDefense = new MobDefenseProcess(newPlayer); // it holds the entity it was made with
        // Elytra stays off for goto for 200 ticks after a reload, as after a dimension change.
        portalCooldown = 200; // portal cooldown on reload
    }
}
