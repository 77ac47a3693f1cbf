// Stand-in for Carpet's EntityPlayerMPFake: a server player with no connection, joining on the next server tick.
package carpet.patches;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

public class EntityPlayerMPFake extends class_3222 {
    public EntityPlayerMPFake(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(server, world, profile);
    }

    // Disconnects the fake player: it leaves the world and the player list, dropping nothing.
    public void kill(class_2561 reason) { method_31472(); }

    // Queues a fake player; it joins the given world on the next tick. False if that name is online.
    public static boolean createFake(String username, MinecraftServer server, class_243 pos, double yaw, double pitch,
                                     class_5321<class_1937> dimensionId, class_1934 gamemode, boolean flying) {
        class_3222 online = server.method_3760().method_14566(username);
        if (online != null && !online.method_31481()) return false;
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8));
        EntityPlayerMPFake fake = new EntityPlayerMPFake(server, server.method_3847(dimensionId), new GameProfile(id, username));
        fake.method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
        fake.method_36456((float) yaw);
        fake.method_36457((float) pitch);
        server.joinNextTick(fake);
        return true;
    }
}
