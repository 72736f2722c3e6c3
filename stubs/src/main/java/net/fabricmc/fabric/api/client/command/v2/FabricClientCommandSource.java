// Stand-in for Fabric API's client command source: feedback is printed as "[client] TEXT",
// an error as "[client] error: TEXT".
package net.fabricmc.fabric.api.client.command.v2;

import java.io.PrintStream;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public class FabricClientCommandSource {
    private final PrintStream out;

    public FabricClientCommandSource(PrintStream out) {
        this.out = out;
    }

    public class_310 getClient() {
        return class_310.method_1551();
    }

    public void sendFeedback(class_2561 message) {
        out.println("[client] " + message.getString());
    }

    public void sendError(class_2561 message) {
        out.println("[client] error: " + message.getString());
    }
}
