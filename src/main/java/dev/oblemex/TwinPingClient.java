/*
 * Offers client-side versions of the ping and twinping commands that work from the local player
 * list instead of server state. /cping reports the local player's ping through getPlayerPing.
 * /twinping resolves a target by name among the method_2880() entries, records a TwinSession in
 * this class's own ACTIVE_SESSIONS keyed by the local player's UUID, and posts the computed target
 * ping with method_45729 when field_3944 is present, or as local feedback otherwise. The map is
 * emptied on every disconnect, so a session never outlives the connection it was started on.
 */
package dev.oblemex;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_2172;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_640;

public class TwinPingClient implements ClientModInitializer {

    /**
     * Separate from the server class's map. Every put and remove in this class uses field_1724's
     * UUID, so it only ever holds the local player's entry.
     */
    public static final Map<UUID, TwinSession> ACTIVE_SESSIONS = new ConcurrentHashMap<>();

    @Override
    public void onInitializeClient() {
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Clearing the whole map is enough because it tracks only the local player. Without
            // this, a stale session would carry over to the next connection.
            ACTIVE_SESSIONS.clear();
        });

        registerCommands();
    }

    private void registerCommands() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            // /cping
            dispatcher.register(ClientCommandManager.literal("cping")
                .executes(context -> {
                    // Returns 0 before any UUID is read when field_1724 is null. Otherwise the
                    // ping comes from the player-list lookup in getPlayerPing, so it shows 0 when
                    // no entry is found.
                    if (context.getSource().getClient().field_1724 == null) return 0;
                    int ping = getPlayerPing(context.getSource().getClient().field_1724.method_5667());
                    context.getSource().sendFeedback(class_2561.method_43470("Your ping is: ")
                        .method_27692(class_124.field_1060)
                        .method_10852(class_2561.method_43470(ping + "ms").method_27692(class_124.field_1068)));
                    return 1;
                })
            );

            // /twinping
            dispatcher.register(ClientCommandManager.literal("twinping")
                .executes(context -> {
                    // A bare /twinping only prints usage, yet still reports success by returning
                    // 1.
                    context.getSource().sendFeedback(class_2561.method_43470("Usage: /twinping <player|off> [offset] [lower/higher]")
                        .method_27692(class_124.field_1054));
                    return 1;
                })
                .then(ClientCommandManager.literal("off")
                    .executes(context -> {
                        // This null check guards both the UUID read and the field_3944 access
                        // below.
                        if (context.getSource().getClient().field_1724 == null) return 0;
                        UUID uuid = context.getSource().getClient().field_1724.method_5667();
                        if (ACTIVE_SESSIONS.remove(uuid) != null) {
                            // When field_3944 is non-null the stop notice is sent with
                            // method_45729; otherwise it appears only locally as feedback.
                            if (context.getSource().getClient().field_1724.field_3944 != null) {
                                context.getSource().getClient().field_1724.field_3944.method_45729("[TwinPing] Twinping stopped.");
                            } else {
                                context.getSource().sendFeedback(class_2561.method_43470("[TwinPing] Twinping stopped.").method_27692(class_124.field_1060));
                            }
                        } else {
                            context.getSource().sendError(class_2561.method_43470("You don't have an active twinping session."));
                        }
                        return 1;
                    })
                )
                .then(ClientCommandManager.argument("player", StringArgumentType.word())
                    .suggests((context, builder) -> {
                        // Without a connection from method_1562(), an empty suggestion set is
                        // returned.
                        if (context.getSource().getClient().method_1562() == null) return builder.buildFuture();
                        // Player names matching off, lower or higher in any case are dropped, and
                        // "off" is appended once afterwards. That keyword therefore appears
                        // exactly once even if a player carries that name.
                        List<String> suggestions = context.getSource().getClient().method_1562().method_2880().stream()
                            .map(p -> p.method_2966().name())
                            .filter(name -> !name.equalsIgnoreCase("off") && !name.equalsIgnoreCase("lower") && !name.equalsIgnoreCase("higher"))
                            .collect(Collectors.toList());
                        // Add "off" to the list of suggestions
                        suggestions.add("off");
                        return class_2172.method_9265(suggestions, builder);
                    })
                    // Basic: /twinping <player>
                    .executes(context -> {
                        // StringArgumentType.word() reads a single token, which startSession then
                        // matches against profile names ignoring case.
                        String targetName = StringArgumentType.getString(context, "player");
                        return startSession(context.getSource(), targetName, 0, null);
                    })
                    .then(ClientCommandManager.argument("offset", IntegerArgumentType.integer(0))
                        // With offset: /twinping <player> 50
                        .executes(context -> {
                            String targetName = StringArgumentType.getString(context, "player");
                            // As on the server, integer(0) keeps offset non-negative; direction
                            // alone decides whether it is added or subtracted.
                            int offset = IntegerArgumentType.getInteger(context, "offset");
                            return startSession(context.getSource(), targetName, offset, null);
                        })
                        .then(ClientCommandManager.literal("lower")
                            .executes(context -> {
                                String targetName = StringArgumentType.getString(context, "player");
                                int offset = IntegerArgumentType.getInteger(context, "offset");
                                return startSession(context.getSource(), targetName, offset, "lower");
                            })
                        )
                        .then(ClientCommandManager.literal("higher")
                            .executes(context -> {
                                String targetName = StringArgumentType.getString(context, "player");
                                int offset = IntegerArgumentType.getInteger(context, "offset");
                                return startSession(context.getSource(), targetName, offset, "higher");
                            })
                        )
                    )
                    .then(ClientCommandManager.literal("lower")
                        // No offset, but direction lower: /twinping <player> lower
                        .executes(context -> {
                            String targetName = StringArgumentType.getString(context, "player");
                            return startSession(context.getSource(), targetName, 0, "lower");
                        })
                    )
                    .then(ClientCommandManager.literal("higher")
                        // No offset, but direction higher: /twinping <player> higher
                        .executes(context -> {
                            String targetName = StringArgumentType.getString(context, "player");
                            return startSession(context.getSource(), targetName, 0, "higher");
                        })
                    )
                )
            );
        });
    }

    /**
     * Fails with 0 when not connected, when no player-list entry matches targetName, or when the
     * match is the local player. A session is only stored after all three checks pass, so a failed
     * attempt leaves any existing session untouched.
     */
    private int startSession(FabricClientCommandSource source, String targetName, int offset, String direction) {
        if (source.getClient().method_1562() == null || source.getClient().field_1724 == null) {
            source.sendError(class_2561.method_43470("Not connected to a server."));
            return 0;
        }

        class_640 targetEntry = null;
        // Takes the first entry whose profile name equals targetName ignoring case, so "steve"
        // finds "Steve". If two names differ only in case, list order decides which one is used.
        for (class_640 entry : source.getClient().method_1562().method_2880()) {
            if (entry.method_2966().name().equalsIgnoreCase(targetName)) {
                targetEntry = entry;
                break;
            }
        }

        if (targetEntry == null) {
            source.sendError(class_2561.method_43470("Player '" + targetName + "' not found."));
            return 0;
        }

        // Compares UUIDs rather than names, so the self-check holds whatever case the name was
        // typed in.
        if (source.getClient().field_1724.method_5667().equals(targetEntry.method_2966().id())) {
            source.sendError(class_2561.method_43470("You cannot twinping yourself."));
            return 0;
        }

        TwinSession session = new TwinSession(targetEntry.method_2966().id(), offset, direction);
        // Keyed by the local player's UUID, so a new session replaces the previous one without any
        // stop message.
        ACTIVE_SESSIONS.put(source.getClient().field_1724.method_5667(), session);
        
        // Both pings come from player-list entries, and ownPing is 0 when getPlayerPing finds
        // none. In that case the clamp only stops negative results; for example, target 20, offset
        // 50, lower gives max(-30, 0) = 0.
        int targetPing = targetEntry.method_2959();
        int ownPing = getPlayerPing(source.getClient().field_1724.method_5667());
        int desiredPing = TwinSession.calculateDesiredPing(targetPing, offset, direction, ownPing);
        
        String ownName = source.getClient().field_1724.method_5477().getString();
        String targetProfileName = targetEntry.method_2966().name();

        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append("[TwinPing] ").append(ownName).append(" twinpinging ").append(targetProfileName);

        if (direction != null) {
            String dirLabel = direction.equalsIgnoreCase("higher") ? "Higher" : "Lower";
            messageBuilder.append(" at a ").append(dirLabel).append(" radius of ").append(offset);
        }
        messageBuilder.append(". Target ms: ").append(desiredPing).append("ms");

        String chatMsg = messageBuilder.toString();

        // The announcement is sent with method_45729 when field_3944 is non-null; otherwise it is
        // shown only locally, in the same formatting as the stop notice.
        if (source.getClient().field_1724.field_3944 != null) {
            source.getClient().field_1724.field_3944.method_45729(chatMsg);
        } else {
            source.sendFeedback(class_2561.method_43470(chatMsg).method_27692(class_124.field_1060));
        }
        
        // Same clamp check as the server: the note appears when a lower request ended at ownPing,
        // and it is shown only to the local player as feedback.
        if (desiredPing == ownPing && direction != null && direction.equalsIgnoreCase("lower")) {
            source.sendFeedback(class_2561.method_43470("Note: Your ping cannot go lower than your actual physical latency (")
                .method_27692(class_124.field_1054)
                .method_10852(class_2561.method_43470(ownPing + "ms").method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470(").").method_27692(class_124.field_1054)));
        }

        return 1;
    }

    /**
     * Returns 0 both when method_1562() is null and when method_2871 has no entry for uuid.
     * Callers therefore cannot tell a missing player from a reported 0ms.
     */
    public static int getPlayerPing(UUID uuid) {
        if (class_310.method_1551().method_1562() == null) return 0;
        class_640 entry = class_310.method_1551().method_1562().method_2871(uuid);
        return entry != null ? entry.method_2959() : 0;
    }
}
