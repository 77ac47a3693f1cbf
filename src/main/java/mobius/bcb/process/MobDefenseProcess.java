package mobius.bcb.process;

import carpet.patches.EntityPlayerMPFake;

import net.minecraft.class_2338;

/**
 * Fights hostile mobs that come near the bot, whatever it is doing.
 */
public class MobDefenseProcess {
    private final EntityPlayerMPFake player;

    public MobDefenseProcess(EntityPlayerMPFake player) { this.player = player; }

    public void tick(boolean anyProcessRunning, class_2338 destination) { }

    public boolean shouldSuppressEating() { return false; }
}
