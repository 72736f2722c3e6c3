package dev.oblemex.mixin;

import dev.oblemex.TwinPing;
import dev.oblemex.TwinSession;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_156;
import net.minecraft.class_2596;
import net.minecraft.class_2670;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_8609;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Delays outgoing {@link class_2670} (Keep Alive) packets sent to players
 * in a session.
 *
 * Targets {@link class_8609} because {@link class_3244} (ServerPlayNetworkHandler)
 * extends it; only play handlers are acted on.
 */
@Mixin(class_8609.class)
public abstract class ServerCommonNetworkHandlerMixin {

    @Shadow @Final protected MinecraftServer field_45012;
    @Shadow private long field_45016;
    @Shadow public abstract void method_14364(class_2596<?> packet); // sendPacket

    /**
     * Shared daemon thread, as on the client. One thread sends delayed keep-alives in due-time
     * order.
     */
    @Unique private static final ScheduledExecutorService DELAY_EXECUTOR =
            Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "TwinPing-ServerDelay");
                t.setDaemon(true);
                return t;
            });

    /**
     * Lets the delayed re-send through this injection; without it each keep-alive would be delayed
     * again on every retry.
     */
    @Unique private volatile boolean twinping$bypassing = false;
    /**
     * Delay last added for this handler's player, removed from the measured latency to estimate
     * the real ping.
     */
    @Unique private int twinping$lastDelay = 0;

    // ---- Fast Sync: lets vanilla send the next KeepAlive right away ----
    @Inject(method = "method_52400()V", at = @At("HEAD"))
    private void twinping$fastSync(CallbackInfo ci) {
        // Only run in the actual play handler (class_3244 = ServerPlayNetworkHandler)
        if (!((Object) this instanceof class_3244 playHandler)) return;
        // No player is attached yet, so there is nothing to look up.
        if (playHandler.field_14140 == null) return;

        TwinSession session = TwinPing.ACTIVE_SESSIONS.get(playHandler.field_14140.method_5667());
        if (session == null) return;

        // Once 500ms have passed, backdate the last keep-alive time so the next one is due now
        long currentTime = class_156.method_658();
        // Backdating only after 500 ms keeps keep-alives from going out back to back on every
        // call.
        if (currentTime - field_45016 >= 500L) {
            field_45016 = currentTime - 15001L;
        }
    }

    // ---- Delay S2C KeepAlive ----
    @Inject(method = "method_14364(Lnet/minecraft/class_2596;)V", at = @At("HEAD"), cancellable = true)
    private void twinping$delayKeepAlive(class_2596<?> packet, CallbackInfo ci) {
        if (twinping$bypassing) return;
        if (!(packet instanceof class_2670)) return;
        if (!((Object) this instanceof class_3244 playHandler)) return;

        class_3222 player = playHandler.field_14140;
        if (player == null) return;

        TwinSession session = TwinPing.ACTIVE_SESSIONS.get(player.method_5667());
        if (session == null) {
            twinping$lastDelay = 0;
            return;
        }

        // If the target is not on this server, the packet is sent undelayed and the last delay is
        // kept.
        class_3222 target = field_45012.method_3760().method_14602(session.targetId());
        if (target == null) return;

        int targetPing = target.field_13987.method_52405();
        int ownPingFaked = player.field_13987.method_52405();

        // Estimate real ping by removing previous delay
        int ownPingReal = ownPingFaked > twinping$lastDelay
                ? ownPingFaked - twinping$lastDelay
                : ownPingFaked;

        int desiredPing = TwinSession.calculateDesiredPing(
                targetPing, session.offset(), session.direction(), ownPingReal);

        // Example: measured 150 after a 100 ms delay gives a real 50, so a desired 120 means a 70
        // ms delay.
        int delay = desiredPing - ownPingReal;

        if (delay <= 0) {
            twinping$lastDelay = 0;
            return;
        }

        // Only this send is cancelled, and the scheduled call re-enters with bypassing set.
        ci.cancel();

        class_8609 self = (class_8609) (Object) this; // call on the real handler instance
        twinping$lastDelay = delay;

        DELAY_EXECUTOR.schedule(() -> {
            twinping$bypassing = true;
            try {
                self.method_14364(packet);
            } finally {
                twinping$bypassing = false;
            }
        }, delay, TimeUnit.MILLISECONDS);
    }
}
