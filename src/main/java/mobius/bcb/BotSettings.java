package mobius.bcb;

import java.util.UUID;

import net.minecraft.class_2338;

/**
 * One bot's settings, kept in memory by BotRegistry under the bot's name, so a bot spawned again
 * under the same name keeps them.
 */
public class BotSettings {
    public boolean allowElytra, allowSpear, allowMace, allowBow, allowTrident;
    public boolean pickMineItems;
    public class_2338 mineStoragePos;
    public int mineStorageRadius;
    public UUID ownerUuid; // null: spawned from the console, obeys everyone

    public void setAllowElytra(boolean v) { allowElytra = v; }
    public void setAllowSpear(boolean v) { allowSpear = v; }
    public void setAllowMace(boolean v) { allowMace = v; }
    public void setAllowBow(boolean v) { allowBow = v; }
    public void setAllowTrident(boolean v) { allowTrident = v; }
    public void setPickMineItems(boolean v) { pickMineItems = v; }

    public void setMineStorage(class_2338 pos, int radius) {
        mineStoragePos = pos;
        mineStorageRadius = radius;
    }
}
