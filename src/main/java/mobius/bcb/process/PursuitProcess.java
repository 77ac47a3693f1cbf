/*
 * Each tick first ends the chase when the target is no longer alive, present or gliding. On the
 * first tick that goes on, it swaps an elytra onto the chest through ElytraProcess.wearElytra and
 * keeps a copy of the old chest item. It then turns toward the target's eyes: on the ground it
 * jumps, in the air it opens the wings, and once gliding it either hits within REACH or fires a
 * rocket when farther than BOOST_DIST. end() undoes the swap, so cancel, a finished chase and a
 * failed boost all leave the old chest item worn.
 */
package mobius.bcb.process;

import carpet.patches.EntityPlayerMPFake;

import mobius.bcb.BotUtils;

import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_243;

/**
 * Chases a gliding target with an elytra: takes off, flies at it with fireworks and hits it when
 * within reach. Done when the target lands or dies, failed when the rockets run out.
 */
public class PursuitProcess {
    /**
     * Measured eye to eye. Between 3.5 and 8 blocks the bot neither hits nor boosts, so at a
     * distance of 5 it just glides on.
     */
    private static final double REACH = 3.5;
    private static final double BOOST_DIST = 8;   // farther than this, keep a rocket burning

    private final EntityPlayerMPFake player;
    private final class_1309 target;
    private boolean done = false;
    private boolean failed = false;
    /**
     * Set once wearElytra has succeeded, so the swap and the chest copy happen only on the first
     * tick that gets this far.
     */
    private boolean equipped = false;
    /**
     * -2 when an elytra was worn already, -1 before the swap or after end() has undone it, else
     * the inventory slot that now holds the old chest item.
     */
    private int elytraSlot = -1;
    private class_1799 savedChest = class_1799.field_8037;
    /**
     * Set to 20 after each rocket and counted down once per tick, so rockets are at least 20 ticks
     * apart.
     */
    private int boostTicks = 0;

    public PursuitProcess(EntityPlayerMPFake player, class_1309 target) {
        this.player = player;
        this.target = target;
    }

    public void tick() {
        if (done || failed) return;
        // This runs before equipping, so a target already landed ends the chase without any swap;
        // end() then only closes the wings and reselects the weapon.
        if (!target.method_5805() || target.method_31481() || !target.method_6128()) { end(); done = true; return; }
        if (!equipped) {
            elytraSlot = ElytraProcess.wearElytra(player);
            if (elytraSlot == -1) { failed = true; return; }
            // The slot now holds the former chest item, so this copy is what end() puts back.
            savedChest = elytraSlot >= 0 ? player.method_31548().method_5438(elytraSlot).method_7972() : class_1799.field_8037;
            equipped = true;
        }
        if (boostTicks > 0) boostTicks--;
        class_243 eye = player.method_33571(), at = target.method_33571();
        double dist = eye.method_1022(at);
        ElytraProcess.lookAt(player, at);

        // Jumping and opening the wings take separate ticks, so no hit or rocket comes before the
        // third tick in flight.
        if (player.method_24828()) { player.method_6043(); return; }
        if (!player.method_6128()) { player.method_23669(); return; }
        if (dist <= REACH) {
            if (player.method_7261(0.5f) >= 1.0f) {
                BotUtils.selectBestWeapon(player);
                player.method_6104(class_1268.field_5808);
                player.method_7324(target);
            }
        } else if (dist > BOOST_DIST && boostTicks == 0) {
            // No rockets in any of the 36 slots ends the flight and fails the chase.
            if (!ElytraProcess.fireworkInHand(player)) { end(); failed = true; return; }
            // fireworkInHand has just selected hotbar slot 0 with the rockets, so the main-hand
            // use fires one.
            player.field_13974.method_14256(player, player.method_51469(), player.method_6047(), class_1268.field_5808);
            boostTicks = 20;
        }
    }

    public boolean isDone() { return done; }
    public boolean isFailed() { return failed; }

    public void cancel() { end(); done = true; }

    /** Closes the wings and puts the old chest item back. */
    private void end() {
        player.method_66281();
        // With -2 or -1 nothing is swapped back, and the elytra that was already worn stays on.
        if (elytraSlot >= 0) {
            class_1799 elytra = player.method_6118(class_1304.field_6174).method_7972();
            player.method_5673(class_1304.field_6174, savedChest);
            player.method_31548().method_5447(elytraSlot, elytra);
            elytraSlot = -1;
        }
        BotUtils.selectBestWeapon(player);
    }
}
