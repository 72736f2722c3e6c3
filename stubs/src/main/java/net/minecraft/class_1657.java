// Stand-in for Minecraft's player entity: its UUID and name, on the server and on the client.
package net.minecraft;

import java.util.UUID;

public class class_1657 {
    private final UUID uuid;
    final String name;

    public class_1657(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }
}
