package mobius.bcb.process;

import carpet.patches.EntityPlayerMPFake;

import net.minecraft.class_2338;

/**
 * Goes to a position in another dimension through declared portals.
 */
public class DimensionalGotoProcess {
    public enum TargetDimension { NETHER, END, OVERWORLD }

    public boolean allowElytra = false;
    public boolean allowTrident = false;
    public boolean announceArrival = false;

    private EntityPlayerMPFake player;

    public DimensionalGotoProcess(EntityPlayerMPFake player, class_2338 goal, TargetDimension dim, int tolerance) {
        this.player = player;
    }

    public void setAllowElytra(boolean allow) { allowElytra = allow; }
    public void tick() { }
    public boolean isDone() { return false; }
    public boolean isFailed() { return true; }
    public void cancel() { }
    public boolean isElytraFlying() { return false; }
    public void updatePlayer(EntityPlayerMPFake newPlayer) { player = newPlayer; }
}
