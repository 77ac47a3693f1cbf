package mobius.bcb.process;

import carpet.patches.EntityPlayerMPFake;

import net.minecraft.class_2338;

/**
 * Flies toward a far goal with an elytra and fireworks.
 */
public class ElytraProcess {
    private final EntityPlayerMPFake player;

    public ElytraProcess(EntityPlayerMPFake player, class_2338 goal) { this.player = player; }

    public static boolean hasElytraAndFireworks(EntityPlayerMPFake player) { return false; }

    public void setGoal(class_2338 goal) { }
    public void tick() { }
    public boolean isDone() { return false; }
    public boolean isFailed() { return true; }
    public void cancel() { }
}
