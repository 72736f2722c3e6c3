// Stand-in for Minecraft's server play network handler: the common handler of one player.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3244 extends class_8609 {
    public class_3222 field_14140;

    public class_3244(MinecraftServer server, class_2535 connection, int latency, class_3222 player) {
        super(server, connection, latency);
        this.field_14140 = player;
    }
}
