// Stand-in for Minecraft's client player: the local player and its network handler.
package net.minecraft;

import java.util.UUID;

public class class_746 extends class_1657 {
    public class_634 field_3944;

    class_746(UUID uuid, String name, class_634 networkHandler) {
        super(uuid, name);
        this.field_3944 = networkHandler;
    }
}
