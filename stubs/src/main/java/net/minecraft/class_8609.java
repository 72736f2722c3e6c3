// Stand-in for Minecraft's common server network handler: a player's latency is the ping it joined with,
// and the keep-alive tick sends a keep-alive once 15 s have passed since the last one.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_8609 {
    protected final MinecraftServer field_45012;
    private long field_45016;
    private final class_2535 connection;
    private final int latency;

    public class_8609(MinecraftServer server, class_2535 connection, int latency) {
        this.field_45012 = server;
        this.connection = connection;
        this.latency = latency;
        this.field_45016 = class_156.method_658();
    }

    public int method_52405() {
        return latency;
    }

    public void method_14364(class_2596<?> packet) {
        connection.method_10743(packet);
    }

    public void method_52400() {
        long now = class_156.method_658();
        if (now - field_45016 >= 15000L) {
            field_45016 = now;
            method_14364(new class_2670(now));
        }
    }
}
