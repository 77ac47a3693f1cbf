package mobius.bcb.process;

import carpet.patches.EntityPlayerMPFake;

import net.minecraft.class_1309;

/**
 * Chases a gliding target with an elytra.
 */
public class PursuitProcess {
    private final EntityPlayerMPFake player;

    public PursuitProcess(EntityPlayerMPFake player, class_1309 target) { this.player = player; }

    public void tick() { }
    public boolean isDone() { return true; }
    public boolean isFailed() { return true; }
    public void cancel() { }
}
