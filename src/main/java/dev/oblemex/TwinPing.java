/*
 * Registers server-side chat commands that show a player their own ping, and that start or stop a
 * "twinping" session against another online player. A player's session is dropped when that player
 * disconnects. Command executors funnel into startSession, which stores a TwinSession in
 * ACTIVE_SESSIONS keyed by the issuing player's UUID, derives a target value through
 * TwinSession.calculateDesiredPing, and broadcasts the result. The /tp_twinping and /twinping
 * aliases are each built by buildTwinpingCommand, so both accept exactly the same arguments.
 * Nothing is registered until onInitialize runs.
 */
package dev.oblemex;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TwinPing implements ModInitializer {

    /**
     * MOD_ID also names the logger, so every log line from this class is tagged with it.
     */
    public static final String MOD_ID = "twinping";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    
    // Map to store: PlayerUUID -> TwinSession
    public static final Map<UUID, TwinSession> ACTIVE_SESSIONS = new ConcurrentHashMap<>();

    /**
     * Only hooks callbacks here: commands reach a dispatcher when CommandRegistrationCallback
     * fires, and the cleanup runs on each disconnect event.
     */
    @Override
    public void onInitialize() {
        LOGGER.info("TwinPing initialized!");
        
        // Register Commands (Both aliases)
        registerCommands();

        // Register Events (Cleanup on disconnect)
        registerEvents();
    }

    private void registerCommands() {
        // All three root commands go into the dispatcher passed to this callback. The two twinping
        // aliases get separate but identical trees rather than one redirecting to the other.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // 1. /tp_ping - Shows own ping
            dispatcher.register(class_2170.method_9247("tp_ping")
                .requires(source -> true) // Available to every player
                .executes(context -> {
                    // Reads the issuer's ping through field_13987 and sends it only to that
                    // issuer, with the label and the number formatted with different codes.
                    class_3222 player = context.getSource().method_9207();
                    int ping = player.field_13987.method_52405();
                    player.method_7353(
                        class_2561.method_43470("Your ping is: ").method_27692(class_124.field_1060)
                            .method_10852(class_2561.method_43470(ping + "ms").method_27692(class_124.field_1068)),
                        false
                    );
                    // Returning 1 reports one successful execution back to Brigadier.
                    return 1;
                })
            );

            // 2. /tp_twinping
            dispatcher.register(buildTwinpingCommand("tp_twinping"));
            // 3. /twinping
            dispatcher.register(buildTwinpingCommand("twinping"));
        });
    }

    /**
     * The lambdas capture name, so each alias prints its own command in the usage text; for
     * example, the first alias prints "Usage: /tp_twinping <player|off> ...".
     */
    private LiteralArgumentBuilder<class_2168> buildTwinpingCommand(String name) {
        return class_2170.method_9247(name)
            .requires(source -> true) // Available to every player
            .executes(context -> {
                context.getSource().method_9226(() -> class_2561.method_43470("Usage: /" + name + " <player|off> [offset] [lower/higher]").method_27692(class_124.field_1054), false);
                return 1;
            })
            .then(class_2170.method_9247("off")
                .executes(context -> {
                    class_3222 player = context.getSource().method_9207();
                    // remove returns the previous value, so a non-null result both proves a
                    // session existed and ends it in one step. The stop notice then goes to every
                    // player, while the failure message goes only to the issuer.
                    if (ACTIVE_SESSIONS.remove(player.method_5667()) != null) {
                        // Broadcast to all players
                        class_2561 stopMsg = class_2561.method_43470("[TwinPing] Twinping stopped.")
                            .method_27692(class_124.field_1060);
                        context.getSource().method_9211().method_3760().method_43514(stopMsg, false);
                    } else {
                        player.method_7353(class_2561.method_43470("You don't have an active twinping session.").method_27692(class_124.field_1061), false);
                    }
                    return 1;
                })
            )
            .then(class_2170.method_9244("player", class_2186.method_9305())
                // Basic: /twinping <player>
                .executes(context -> {
                    // Every branch under the player argument resolves issuer and target the same
                    // way. They differ only in the offset and direction handed to startSession,
                    // which default to 0 and null when omitted.
                    class_3222 player = context.getSource().method_9207();
                    class_3222 target = class_2186.method_9315(context, "player");
                    return startSession(player, target, 0, null);
                })
                .then(class_2170.method_9244("offset", IntegerArgumentType.integer(0))
                    // With offset: /twinping <player> 50
                    .executes(context -> {
                        class_3222 player = context.getSource().method_9207();
                        class_3222 target = class_2186.method_9315(context, "player");
                        // integer(0) makes Brigadier reject negative offsets before this executor
                        // runs, so offset is always zero or more. Whether it is added or
                        // subtracted comes only from the lower/higher word.
                        int offset = IntegerArgumentType.getInteger(context, "offset");
                        return startSession(player, target, offset, null);
                    })
                    .then(class_2170.method_9247("lower")
                        .executes(context -> {
                            class_3222 player = context.getSource().method_9207();
                            class_3222 target = class_2186.method_9315(context, "player");
                            int offset = IntegerArgumentType.getInteger(context, "offset");
                            // Example: with the target at 80ms, "50 lower" asks for 30ms, which
                            // calculateDesiredPing then raises to the issuer's own ping if that is
                            // higher.
                            return startSession(player, target, offset, "lower");
                        })
                    )
                    .then(class_2170.method_9247("higher")
                        .executes(context -> {
                            class_3222 player = context.getSource().method_9207();
                            class_3222 target = class_2186.method_9315(context, "player");
                            int offset = IntegerArgumentType.getInteger(context, "offset");
                            return startSession(player, target, offset, "higher");
                        })
                    )
                )
                .then(class_2170.method_9247("lower")
                    // No offset, but direction lower: /twinping <player> lower
                    .executes(context -> {
                        class_3222 player = context.getSource().method_9207();
                        class_3222 target = class_2186.method_9315(context, "player");
                        // Without a number the direction is still recorded, but an offset of 0
                        // leaves the target's ping unchanged before clamping.
                        return startSession(player, target, 0, "lower");
                    })
                )
                .then(class_2170.method_9247("higher")
                    // No offset, but direction higher: /twinping <player> higher
                    .executes(context -> {
                        class_3222 player = context.getSource().method_9207();
                        class_3222 target = class_2186.method_9315(context, "player");
                        return startSession(player, target, 0, "higher");
                    })
                )
            );
    }

    /**
     * Returns 0 and stores nothing when the issuer targets themselves. Otherwise it stores or
     * replaces the issuer's session, computes desiredPing from both players' current pings,
     * announces it to all players and returns 1.
     */
    private int startSession(class_3222 player, class_3222 target, int offset, String direction) {
        if (player.equals(target)) {
            player.method_7353(class_2561.method_43470("You cannot twinping yourself.").method_27692(class_124.field_1061), false);
            return 0;
        }

        TwinSession session = new TwinSession(target.method_5667(), offset, direction);
        // put overwrites any earlier session held by the same issuer, so starting a new twinping
        // ends the old one without the stop broadcast.
        ACTIVE_SESSIONS.put(player.method_5667(), session);

        int targetPing = target.field_13987.method_52405();
        int ownPing = player.field_13987.method_52405();
        // Example: targetPing 80, offset 50, "higher" and ownPing 40 give max(130, 40) = 130. With
        // "lower" and ownPing 45, the result is max(30, 45) = 45.
        int desiredPing = TwinSession.calculateDesiredPing(targetPing, offset, direction, ownPing);
        
        String ownName = player.method_5477().getString();
        String targetName = target.method_5477().getString();

        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append("[TwinPing] ").append(ownName).append(" twinpinging ").append(targetName);

        // Only a non-null direction adds the radius text. Any value other than "higher" (ignoring
        // case) is labelled Lower, which matches how calculateDesiredPing subtracts for it.
        if (direction != null) {
            String dirLabel = direction.equalsIgnoreCase("higher") ? "Higher" : "Lower";
            messageBuilder.append(" at a ").append(dirLabel).append(" radius of ").append(offset);
        }
        messageBuilder.append(". Target ms: ").append(desiredPing).append("ms");
        
        class_2561 chatMsg = class_2561.method_43470(messageBuilder.toString())
            .method_27692(class_124.field_1060);

        // Broadcast to all players
        player.method_51469().method_8503().method_3760().method_43514(chatMsg, false);
        
        // desiredPing equals ownPing after a lower request when the clamp raised it, as in the 80
        // - 50 = 30 → 45 case, or when the lowered value happened to equal ownPing exactly. The
        // note goes only to the issuer.
        if (desiredPing == ownPing && direction != null && direction.equalsIgnoreCase("lower")) {
            player.method_7353(class_2561.method_43470("Note: Your ping cannot go lower than your actual physical latency (")
                .method_27692(class_124.field_1054)
                .method_10852(class_2561.method_43470(ownPing + "ms").method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470(").").method_27692(class_124.field_1054)), false);
        }

        return 1;
    }

    private void registerEvents() {
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Only the disconnecting player's own session is removed, keyed by the UUID read from
            // handler.field_14140.
            ACTIVE_SESSIONS.remove(handler.field_14140.method_5667());
        });
    }
}
