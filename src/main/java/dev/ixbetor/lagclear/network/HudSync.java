package dev.ixbetor.lagclear.network;

import dev.ixbetor.lagclear.census.CensusResult;
import dev.ixbetor.lagclear.chunk.ChunkStats;
import dev.ixbetor.lagclear.server.LagClearServer;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** Sends the live performance numbers to players who opted into the HUD. */
public final class HudSync {

    /** How often the HUD updates, in ticks (one second). */
    private static final int SEND_INTERVAL_TICKS = 20;

    /**
     * Holds UUIDs rather than player objects. Entries leave on logout, on unsubscribe and on
     * server stop.
     */
    private static final Set<UUID> SUBSCRIBERS = new HashSet<>();
    private static int cooldown = SEND_INTERVAL_TICKS;

    private HudSync() {}

    public static void setSubscribed(ServerPlayer player, boolean subscribed) {
        // Subscription is granted only when m_20310_(2) holds. A subscribe request that fails the
        // check removes the player instead.
        if (subscribed && player.m_20310_(2)) {
            SUBSCRIBERS.add(player.m_20148_());
        } else {
            SUBSCRIBERS.remove(player.m_20148_());
        }
    }

    public static boolean isSubscribed(ServerPlayer player) {
        return SUBSCRIBERS.contains(player.m_20148_());
    }

    public static void forget(UUID id) {
        SUBSCRIBERS.remove(id);
    }

    public static void clear() {
        SUBSCRIBERS.clear();
        cooldown = SEND_INTERVAL_TICKS;
    }

    /** Call once per server tick. Allocates nothing unless someone has the HUD open. */
    public static void tick(LagClearServer runtime) {
        // With no subscribers the cooldown does not count down, so the next subscriber waits out
        // whatever remained of it.
        if (SUBSCRIBERS.isEmpty() || --cooldown > 0) {
            return;
        }
        cooldown = SEND_INTERVAL_TICKS;

        // Built once and given to each recipient; the packet does not carry per-player state.
        ChunkStats chunks = runtime.chunks().stats();
        CensusResult census = runtime.census().latest();
        PerfSnapshotPacket packet = new PerfSnapshotPacket(
                (float) runtime.monitor().tpsShort(),
                (float) runtime.monitor().msptShort(),
                chunks.loaded(),
                chunks.ticking(),
                census.items(),
                census.total(),
                runtime.cleanup().secondsUntilNext());

        for (ServerPlayer player : runtime.server().m_6846_().m_11314_()) {
            // Only subscribers currently in the player list receive the packet. Offline ones are
            // skipped but stay subscribed.
            if (SUBSCRIBERS.contains(player.m_20148_())) {
                NetworkHandler.sendTo(player, packet);
            }
        }
    }
}
