// Stand-in for Minecraft's server world: only the server it belongs to.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public record class_3218(MinecraftServer method_8503) {
}
