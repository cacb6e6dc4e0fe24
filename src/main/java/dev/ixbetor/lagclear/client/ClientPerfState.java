package dev.ixbetor.lagclear.client;

import dev.ixbetor.lagclear.network.PerfSnapshotPacket;

/**
 * The client's last received server performance snapshot.
 * Filled from a server packet, read by the HUD.
 */
public final class ClientPerfState {

    /** A snapshot older than this is no longer shown. */
    public static final long STALE_AFTER_MS = 5_000L;

    /**
     * Each field is volatile on its own, so the values written by accept are not published as one
     * unit.
     */
    public static volatile float tps;
    public static volatile float mspt;
    public static volatile int loadedChunks;
    public static volatile int tickingChunks;
    public static volatile int itemEntities;
    public static volatile int totalEntities;
    public static volatile int secondsUntilCleanup;

    /** {@code System.currentTimeMillis()} of the last snapshot, 0 if none received yet. */
    public static volatile long receivedAtMillis;

    private ClientPerfState() {}

    public static void accept(PerfSnapshotPacket packet) {
        tps = packet.tps();
        mspt = packet.mspt();
        loadedChunks = packet.loadedChunks();
        tickingChunks = packet.tickingChunks();
        itemEntities = packet.itemEntities();
        totalEntities = packet.totalEntities();
        secondsUntilCleanup = packet.secondsUntilCleanup();
        // Stamped last, after every value has been written.
        receivedAtMillis = System.currentTimeMillis();
    }

    public static boolean isFresh() {
        // A value of 0 means nothing has been received. A snapshot received at t counts as fresh
        // through t+4999 ms.
        return receivedAtMillis != 0L
                && System.currentTimeMillis() - receivedAtMillis < STALE_AFTER_MS;
    }

    public static void reset() {
        // Clearing the timestamp makes isFresh false at once, which hides the HUD.
        receivedAtMillis = 0L;
        tps = 0;
        mspt = 0;
        loadedChunks = 0;
        tickingChunks = 0;
        itemEntities = 0;
        totalEntities = 0;
        secondsUntilCleanup = 0;
    }
}
