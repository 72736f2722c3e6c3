/*
 * Holds back keep-alive packets the client sends while its player has an active session, so that
 * the ping shown for the player follows a value derived from the target's ping. Each send passes
 * through the HEAD injection. When a delay is due, the send is cancelled and the same packet is
 * re-sent later on a shared scheduler thread. A per-connection bypass flag lets that re-send pass
 * through untouched.
 */
package dev.oblemex.mixin;

import dev.oblemex.TwinPingClient;
import dev.oblemex.TwinSession;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_2535;
import net.minecraft.class_2596;
import net.minecraft.class_2827;
import net.minecraft.class_310;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects into the client's {@link class_2535#method_10743} to delay
 * {@link class_2827} (Keep Alive C2S) packets, so the player's own ping
 * follows the ping of the session target.
 */
@Mixin(class_2535.class)
public class ClientConnectionMixin {

    /**
     * One daemon thread serves every connection, so delayed sends run in order of due time and do
     * not keep the JVM alive.
     */
    @Unique private static final ScheduledExecutorService DELAY_EXECUTOR =
            Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "TwinPing-ClientDelay");
                t.setDaemon(true);
                return t;
            });

    /**
     * This is volatile because the scheduler thread sets it while the sending thread reads it.
     */
    @Unique private volatile boolean twinping$bypassing = false;
    /**
     * Holds the delay applied to the previous keep-alive, so it can be subtracted from the shown
     * ping.
     */
    @Unique private int twinping$lastDelay = 0;

    @Inject(method = "method_10743(Lnet/minecraft/class_2596;)V", at = @At("HEAD"), cancellable = true)
    private void twinping$delayKeepAlive(class_2596<?> packet, CallbackInfo ci) {
        if (twinping$bypassing) return;
        if (!(packet instanceof class_2827)) return;

        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null || client.method_1562() == null) return;

        TwinSession session = TwinPingClient.ACTIVE_SESSIONS.get(client.field_1724.method_5667());
        if (session == null) {
            twinping$lastDelay = 0;
            return;
        }

        class_640 targetEntry = client.method_1562().method_2871(session.targetId());
        class_640 ownEntry = client.method_1562().method_2871(client.field_1724.method_5667());
        // Without both tab-list entries there is nothing to compare, so the packet goes out at
        // once and lastDelay is kept.
        if (targetEntry == null || ownEntry == null) return;

        int targetPing = targetEntry.method_2959();
        int ownPingFaked = ownEntry.method_2959();

        // Estimate real ping by removing previous delay (mirrors server logic)
        int ownPingReal = ownPingFaked > twinping$lastDelay
                ? ownPingFaked - twinping$lastDelay
                : ownPingFaked;

        int desiredPing = TwinSession.calculateDesiredPing(
                targetPing, session.offset(), session.direction(), ownPingReal);

        // For example, a shown ping of 150 with a last delay of 100 gives a real ping of 50, and a
        // desired ping of 120 then gives a delay of 70 ms.
        int delay = desiredPing - ownPingReal;
        if (delay <= 0) {
            twinping$lastDelay = 0;
            return;
        }

        ci.cancel();

        class_2535 self = (class_2535) (Object) this;
        twinping$lastDelay = delay;

        DELAY_EXECUTOR.schedule(() -> {
            // Setting the flag makes the first check return early, so the re-sent packet is not
            // delayed again; finally clears it even if the send throws.
            twinping$bypassing = true;
            try {
                self.method_10743(packet);
            } finally {
                twinping$bypassing = false;
            }
        }, delay, TimeUnit.MILLISECONDS);
    }
}
