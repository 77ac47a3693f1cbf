package mobius.bcb;

import net.minecraft.class_2338;

/**
 * Portals declared by an operator. No dimension is stored: a nether portal is declared where it
 * stands in the overworld, an end portal where its portal blocks are.
 */
public final class PortalRegistry {
    private static class_2338 netherPortal;
    private static class_2338 endPortal;

    public static void registerNetherPortal(class_2338 pos) { netherPortal = pos; }
    public static void registerEndPortal(class_2338 pos) { endPortal = pos; }

    /** Null until declared. */
    public static class_2338 getNetherPortal() { return netherPortal; }
    public static class_2338 getEndPortal() { return endPortal; }
}
