// Stand-in for Minecraft's player manager: the players online, in the order they joined.
package net.minecraft;

import java.io.PrintStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3324 {
    final PrintStream out;
    final List<class_3222> players = new CopyOnWriteArrayList<>();

    public class_3324(PrintStream out) {
        this.out = out;
    }

    /**
     * Only the players get the message here, while Minecraft also logs the broadcast to the server
     * console.
     */
    public void method_43514(class_2561 message, boolean overlay) {
        for (class_3222 player : players) player.method_7353(message, overlay);
    }

    public class_3222 method_14602(UUID uuid) {
        return players.stream().filter(player -> player.method_5667().equals(uuid)).findFirst().orElse(null);
    }

    class_3222 byName(String name) {
        return players.stream().filter(player -> player.name.equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}
