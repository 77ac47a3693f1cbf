package mobius.bcb.process;

import carpet.patches.EntityPlayerMPFake;

import mobius.bcb.LitematicReader;

import net.minecraft.class_2338;

/**
 * Builds a schematic at an origin.
 */
public class BuildProcess {
    private final EntityPlayerMPFake player;

    public BuildProcess(EntityPlayerMPFake player, LitematicReader.Schematic schematic, class_2338 origin,
                        class_2338 storagePos, int storageRadius) {
        this.player = player;
    }

    public void tick() { }
    public boolean isDone() { return false; }
    public boolean isFailed() { return true; }
}
