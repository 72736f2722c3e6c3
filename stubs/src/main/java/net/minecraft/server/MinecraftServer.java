// Stand-in for Minecraft's server: no world and no network, only its players.
package net.minecraft.server;

import java.io.PrintStream;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final class_3324 playerManager;

    public MinecraftServer(PrintStream out) {
        this.playerManager = new class_3324(out);
    }

    public class_3324 method_3760() {
        return playerManager;
    }
}
