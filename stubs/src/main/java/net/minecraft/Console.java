// Stand-in for the game: one process plays a client and the server it is connected to. It reads the
// console's lines from standard input and prints what the players see; the README lists both.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.UUID;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.Loader;
import net.minecraft.server.MinecraftServer;

public class Console {
    private final PrintStream out;
    private final MinecraftServer server;
    private final class_310 client = class_310.method_1551();
    private final CommandDispatcher<class_2168> serverCommands = new CommandDispatcher<>();
    private final CommandDispatcher<FabricClientCommandSource> clientCommands = new CommandDispatcher<>();

    public static void main(String[] args) throws Exception {
        run(new BufferedReader(new InputStreamReader(System.in)), System.out);
    }

    /** Starts the mods once per process, then plays a new world from the lines until they end. */
    public static void run(BufferedReader in, PrintStream out) throws Exception {
        Loader.startMods();
        Console game = new Console(out);
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) game.accept(line.stripLeading());
        }
    }

    private Console(PrintStream out) {
        this.out = out;
        this.server = new MinecraftServer(out);
        client.field_1724 = null;
        client.networkHandler = null;
        // Registry access and environment are passed as null here, while in the game Fabric hands
        // this callback the game's registry access and its registration environment.
        CommandRegistrationCallback.EVENT.listeners().forEach(callback -> callback.register(serverCommands, null, null));
        // The registry access is null here, while Fabric's client callback gets the game's
        // registry access.
        ClientCommandRegistrationCallback.EVENT.listeners().forEach(callback -> callback.register(clientCommands, null));
    }

    private void accept(String line) throws Exception {
        int space = line.indexOf(' ');
        String first = space < 0 ? line : line.substring(0, space);
        String rest = space < 0 ? "" : line.substring(space + 1);
        switch (first) {
            case "join" -> {
                String[] nameAndPing = rest.trim().split(" +");
                join(nameAndPing[0], Integer.parseInt(nameAndPing[1]));
            }
            case "leave" -> leave(rest.trim());
            case "tab" -> out.println("suggestions: " + String.join(", ",
                clientCommands.getCompletionSuggestions(rest.substring(1), new FabricClientCommandSource(out))));
            case "tick" -> server.method_3760().byName(rest.trim()).field_13987.method_52400();
            case "keepalive" -> {
                if (client.networkHandler != null) client.networkHandler.connection.method_10743(new class_2827(class_156.method_658()));
            }
            case "wait" -> Thread.sleep(Long.parseLong(rest.trim()));
            default -> {
                if (first.startsWith("/")) {
                    try {
                        clientCommands.execute(line.substring(1), new FabricClientCommandSource(out));
                    } catch (CommandSyntaxException e) {
                        out.println("[client] error: " + e.getMessage());
                    }
                } else {
                    try {
                        serverCommands.execute(rest.trim().substring(1), new class_2168(server.method_3760().byName(first), server));
                    } catch (CommandSyntaxException e) {
                        out.println("[" + first + "] " + e.getMessage());
                    }
                }
            }
        }
    }

    private void join(String name, int ping) {
        UUID uuid = UUID.randomUUID();
        class_3222 player = new class_3222(server, uuid, name);
        player.field_13987 = new class_3244(server, new class_2535(name, out), ping, player);
        server.method_3760().players.add(player);
        if (client.networkHandler == null) {
            client.networkHandler = new class_634(name, out);
            client.field_1724 = new class_746(uuid, name, client.networkHandler);
        }
        client.networkHandler.playerList.put(uuid, new class_640(new GameProfile(uuid, name), ping));
    }

    private void leave(String name) {
        class_3222 player = server.method_3760().byName(name);
        ServerPlayConnectionEvents.DISCONNECT.listeners().forEach(callback -> callback.onPlayDisconnect(player.field_13987, server));
        server.method_3760().players.remove(player);
        class_634 handler = client.networkHandler;
        if (handler == null) return;
        handler.playerList.remove(player.method_5667());
        if (client.field_1724.method_5667().equals(player.method_5667())) {
            ClientPlayConnectionEvents.DISCONNECT.listeners().forEach(callback -> callback.onPlayDisconnect(handler, client));
            client.field_1724 = null;
            client.networkHandler = null;
        }
    }
}
