package mobius.bcb.process;

import carpet.patches.EntityPlayerMPFake;

import net.minecraft.class_2338;

/**
 * Mines every breakable block of a box.
 */
public class AreaMineProcess {
    public boolean pickMineItems = false;
    public class_2338 storagePos = null;
    public int storageRadius = 0;

    private final EntityPlayerMPFake player;

    public AreaMineProcess(EntityPlayerMPFake player, class_2338 corner1, class_2338 corner2) { this.player = player; }

    public void tick() { }
    public boolean isDone() { return true; }
}
