// Stand-in for Minecraft's server command source: the player who typed the command, and the server.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final class_3222 player;
    private final MinecraftServer server;

    public class_2168(class_3222 player, MinecraftServer server) {
        this.player = player;
        this.server = server;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /**
     * The broadcastToOps flag is ignored here, while in Minecraft true also sends the feedback to
     * operators.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        if (player != null) player.method_7353(feedback.get(), false);
    }

    public MinecraftServer method_9211() {
        return server;
    }
}
