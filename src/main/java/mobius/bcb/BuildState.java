package mobius.bcb;

import net.minecraft.class_2338;

/**
 * A loaded schematic with its origin and storage, kept by BotController across a cancel so the
 * build can start again.
 */
public class BuildState {
    public enum Phase { READY, BUILDING }

    public LitematicReader.Schematic schematic;
    public class_2338 origin;
    public Phase phase;
    public class_2338 storagePos;
    public int storageRadius;
}
