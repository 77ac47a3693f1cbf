// Stand-in for Minecraft's own commands: those used to set up and check a world.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.class_2168;

public final class VanillaCommands {
    public static void register(CommandDispatcher<class_2168> d) { }
}
