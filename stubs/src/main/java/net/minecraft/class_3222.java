// Stand-in for Minecraft's server player: a message shown to it is printed as "[NAME] TEXT".
package net.minecraft;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public class_3244 field_13987;
    private final class_3218 world;

    public class_3222(MinecraftServer server, UUID uuid, String name) {
        super(uuid, name);
        this.world = new class_3218(server);
    }

    public void method_7353(class_2561 message, boolean overlay) {
        world.method_8503().method_3760().out.println("[" + name + "] " + message.getString());
    }

    public class_3218 method_51469() {
        return world;
    }
}
