package dev.ixbetor.lagclear.server;

import dev.ixbetor.lagclear.IxbetorLagClear;
import dev.ixbetor.lagclear.census.EntityCensus;
import dev.ixbetor.lagclear.chunk.ChunkOptimizationManager;
import dev.ixbetor.lagclear.cleanup.CleanupScheduler;
import dev.ixbetor.lagclear.config.Cfg;
import dev.ixbetor.lagclear.entity.EntityLimiter;
import dev.ixbetor.lagclear.network.HudSync;
import dev.ixbetor.lagclear.performance.AdaptiveOptimizer;
import dev.ixbetor.lagclear.performance.PerformanceMonitor;

import net.minecraft.server.MinecraftServer;

/**
 * Holds the running runtime (the six subsystems) for one server session, singleton style. It is
 * created by {@link #start} and torn down by {@link #stop}; the tick entry points drive it.
 */
public final class LagClearServer {

    /**
     * Volatile so a thread calling get() sees the latest runtime written by start or stop.
     */
    private static volatile LagClearServer instance;

    private final MinecraftServer server;

    private final PerformanceMonitor monitor = new PerformanceMonitor();
    private final CleanupScheduler cleanup;
    private final ChunkOptimizationManager chunks;
    private final EntityCensus census;
    private final EntityLimiter limiter;
    private final AdaptiveOptimizer adaptive;

    private final long startedAtMillis = System.currentTimeMillis();

    private LagClearServer(MinecraftServer server) {
        this.server = server;
        this.cleanup = new CleanupScheduler(server);
        this.chunks = new ChunkOptimizationManager(server);
        this.census = new EntityCensus(server);
        this.limiter = new EntityLimiter(server);
        // The adaptive optimizer shares this monitor and cleanup scheduler; the field initializer
        // has already built the monitor by this point.
        this.adaptive = new AdaptiveOptimizer(monitor, cleanup);
    }

    /** The current runtime (may be null between sessions). */
    public static LagClearServer get() { return instance; }

    public static void start(MinecraftServer server) {
        LagClearServer runtime = new LagClearServer(server);
        runtime.chunks.start();
        // Published only after the chunk manager has started, so a caller of get() never sees a
        // half-started runtime.
        instance = runtime;
        IxbetorLagClear.LOGGER.info("Runtime started for {} dimension(s)", server.m_129784_().size());
    }

    public static void stop() {
        // Cleared before teardown so tick entry points stop reaching this runtime; a repeated
        // stop() returns early.
        LagClearServer runtime = instance;
        instance = null;
        if (runtime == null) return;
        // Chunks are restored first. An exception skips the remaining steps, and it is logged
        // rather than thrown.
        try {
            runtime.chunks.restore();
            runtime.cleanup.shutdown();
            runtime.census.shutdown();
            runtime.limiter.shutdown();
            runtime.monitor.reset();
            runtime.adaptive.reset();
        } catch (RuntimeException e) {
            IxbetorLagClear.LOGGER.error("Error while shutting down the runtime", e);
        }
        IxbetorLagClear.LOGGER.info("Runtime stopped");
    }

    // ===================== tick entry points =====================

    /** Called at the start of a server tick. */
    public void onTickStart() {
        if (Cfg.monitorEnabled) {
            monitor.onTickStart();
        }
    }

    /** Called at the end of a server tick. */
    public void onTickEnd() {
        // the finally block always closes the timing pair opened in onTickStart
        try {
            // Checked before the enabled flag, so a reload can switch the runtime back on.
            if (Cfg.pollCommonReload()) {
                Cfg.bakeCommon();
                cleanup.rescheduleFromNow();
                IxbetorLagClear.LOGGER.info("Configuration reloaded from disk");
            }
            // Returning here still runs the finally block.
            if (!Cfg.enabled) return;

            adaptive.tick();
            // Reads the overload state that adaptive.tick() just updated, so that call must come
            // first. Called with the feature off too, so its switch-off branch restores distances.
            chunks.tick(adaptive.isOverloaded());
            cleanup.tick();
            census.tick();
            limiter.tick();
            HudSync.tick(this);
        } catch (RuntimeException e) {
            IxbetorLagClear.LOGGER.error("Unhandled error in the tick handler; disabling nothing, continuing", e);
        } finally {
            // Reads the flag again, after any reload above.
            if (Cfg.monitorEnabled) {
                monitor.onTickEnd();
            }
        }
    }

    // ===================== accessors =====================

    public MinecraftServer server() { return server; }

    public PerformanceMonitor monitor() { return monitor; }

    public CleanupScheduler cleanup() { return cleanup; }

    public ChunkOptimizationManager chunks() { return chunks; }

    public EntityCensus census() { return census; }

    public EntityLimiter limiter() { return limiter; }

    public AdaptiveOptimizer adaptive() { return adaptive; }

    /** Seconds since this runtime started. */
    public long uptimeSeconds() {
        // Integer division truncates; 2999 ms gives 2.
        return (System.currentTimeMillis() - startedAtMillis) / 1000L;
    }
}
