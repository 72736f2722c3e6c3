// Stand-in for Minecraft's client network handler: the player list, and chat sent as "<NAME> TEXT".
package net.minecraft;

import java.io.PrintStream;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_634 {
    final Map<UUID, class_640> playerList = new LinkedHashMap<>();
    final class_2535 connection;
    private final String name;
    private final PrintStream out;

    class_634(String name, PrintStream out) {
        this.name = name;
        this.out = out;
        this.connection = new class_2535("server", out);
    }

    public Collection<class_640> method_2880() {
        return playerList.values();
    }

    public class_640 method_2871(UUID uuid) {
        return playerList.get(uuid);
    }

    /**
     * Prints the line at once here, while Minecraft sends the chat to the server.
     */
    public void method_45729(String message) {
        out.println("<" + name + "> " + message);
    }
}
