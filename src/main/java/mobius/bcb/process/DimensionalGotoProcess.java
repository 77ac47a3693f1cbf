package mobius.bcb.process;

import carpet.patches.EntityPlayerMPFake;

import mobius.bcb.BotUtils;
import mobius.bcb.PortalRegistry;
import mobius.bcb.pathfinding.MovementHelper;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_5321;

/**
 * Goes to a position in another dimension through declared portals, one leg a dimension:
 * walk into the portal that leads on, wait for the change of dimension, plan the next leg.
 * Trips between nether and end go through the overworld.
 */
public class DimensionalGotoProcess {
    public enum TargetDimension { NETHER, END, OVERWORLD }

    private static final int WAIT_TICKS = 100; // a nether portal takes 80 ticks

    public boolean allowElytra = false;
    public boolean allowTrident = false;
    public boolean announceArrival = false;

    private EntityPlayerMPFake player;
    private final class_2338 goal;
    private final class_5321<class_1937> target;
    private final int tolerance;

    private GotoProcess leg = null;
    private class_2338 portal = null;              // the portal the leg walks into; null on the last leg
    private class_5321<class_1937> legDim = null;  // the dimension the leg started in
    private class_2338 cameOut = null;             // the nether portal it came out of, to get back
    private int waitTicks = 0;
    private boolean stepOut = false;               // walking out of a portal that did not fire
    private boolean done = false;
    private boolean failed = false;

    public DimensionalGotoProcess(EntityPlayerMPFake player, class_2338 goal, TargetDimension dim, int tolerance) {
        this.player = player;
        this.goal = goal;
        this.tolerance = tolerance;
        this.target = dim == TargetDimension.NETHER ? class_1937.field_25180
            : dim == TargetDimension.END ? class_1937.field_25181 : class_1937.field_25179;
    }

    public void setAllowElytra(boolean allow) { allowElytra = allow; }

    public void tick() {
        if (done || failed) return;
        class_5321<class_1937> here = player.method_51469().method_27983();
        if (leg != null && portal != null && here != legDim) {
            // crossed: remember where it came out, then plan the next leg
            if (here == class_1937.field_25180) cameOut = player.method_24515();
            leg = null;
        }
        if (leg == null && !plan(here)) return;
        leg.allowElytra = allowElytra;
        leg.tick();
        if (!leg.isDone()) return;
        if (portal == null) { done = true; return; }
        if (stepOut) { stepOut = false; startLeg(portal, 0, here); return; }
        // in the portal: wait; if nothing happens, step out and in again (it counts only after leaving)
        if (++waitTicks > WAIT_TICKS) {
            class_2338 out = outside(player.method_51469(), portal);
            if (out != null) { stepOut = true; startLeg(out, 0, here); }
        }
    }

    /**
     * Chooses the next leg from the dimension it is in; false when it failed. Out of the
     * overworld: the target's declared portal; out of the nether: the portal it came out of, or
     * the nearest; out of the end: the exit portal around its origin.
     */
    private boolean plan(class_5321<class_1937> here) {
        if (here == target) {
            portal = null;
            startLeg(goal, tolerance, here);
            leg.announceArrival = announceArrival;
            return true;
        }
        // the target's declared portal is needed on the way, so without it the trip fails at once
        class_2338 declared = target == class_1937.field_25181 ? PortalRegistry.getEndPortal() : PortalRegistry.getNetherPortal();
        if (target != class_1937.field_25179 && declared == null) return fail("No " + name(target) + " portal declared");
        class_3218 world = player.method_51469();
        if (here == class_1937.field_25179) portal = declared;
        else if (here == class_1937.field_25180) portal = cameOut != null && world.method_8320(cameOut).method_26204() == class_2246.field_10316
            ? cameOut : nearest(world, player.method_24515(), class_2246.field_10316);
        else portal = nearest(world, new class_2338(0, player.method_24515().method_10264(), 0), class_2246.field_10027);
        if (portal == null) return fail("No portal found to leave the " + name(here));
        startLeg(portal, 0, here);
        return true;
    }

    private boolean fail(String why) {
        failed = true;
        BotUtils.broadcast(player, "[BCB] " + why);
        return false;
    }

    private static String name(class_5321<class_1937> dim) {
        return dim == class_1937.field_25180 ? "nether" : dim == class_1937.field_25181 ? "end" : "overworld";
    }

    private void startLeg(class_2338 to, int tol, class_5321<class_1937> here) {
        if (leg != null) leg.cancel();
        leg = new GotoProcess(player, to, tol);
        leg.allowElytra = allowElytra;
        leg.allowTrident = allowTrident;
        legDim = here;
        waitTicks = 0;
    }

    /** The block of that kind nearest to the center, 32 blocks around and 16 up or down. */
    private static class_2338 nearest(class_3218 world, class_2338 c, class_2248 block) {
        class_2338 best = null;
        double bestD = Double.MAX_VALUE;
        for (int dx = -32; dx <= 32; dx++) for (int dy = -16; dy <= 16; dy++) for (int dz = -32; dz <= 32; dz++) {
            class_2338 p = c.method_10069(dx, dy, dz);
            double d = dx * dx + dy * dy + dz * dz;
            if (d < bestD && world.method_8320(p).method_26204() == block) { best = p; bestD = d; }
        }
        // its lowest block, where the bot stands
        while (best != null && world.method_8320(best.method_10074()).method_26204() == block) best = best.method_10074();
        return best;
    }

    /** A spot to stand on next to the portal that is not in it, e.g. in front of its frame. */
    private static class_2338 outside(class_3218 world, class_2338 portal) {
        for (int r = 1; r <= 3; r++) for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
            class_2338 p = portal.method_10069(dx, 0, dz);
            if (MovementHelper.canStandAt(world, p) && world.method_8320(p).method_26204() != world.method_8320(portal).method_26204()) return p;
        }
        return null;
    }

    public void cancel() {
        done = true;
        if (leg != null) leg.cancel();
    }

    public boolean isDone() { return done; }
    public boolean isFailed() { return failed; }
    public boolean isElytraFlying() { return leg != null && leg.isElytraFlying(); }

    public void updatePlayer(EntityPlayerMPFake newPlayer) {
        player = newPlayer;
        if (leg != null) leg.updatePlayer(newPlayer);
    }
}
