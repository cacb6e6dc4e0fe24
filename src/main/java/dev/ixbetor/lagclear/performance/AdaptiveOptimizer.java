package dev.ixbetor.lagclear.performance;

import dev.ixbetor.lagclear.IxbetorLagClear;
import dev.ixbetor.lagclear.cleanup.CleanupScheduler;
import dev.ixbetor.lagclear.config.Cfg;

/**
 * Watches TPS and MSPT and becomes cautious when the server is in trouble.
 *
 * <p>It does not throttle anything itself. What this does is notice a <em>sustained</em>
 * overload and, optionally, trigger one unscheduled item cleanup.
 *
 * <p>It uses hysteresis so it does not flap: it counts towards overload at
 * {@link Cfg#msptThreshold} but only resets the streak at {@link Cfg#msptRecovery}.
 *
 * <p>There is a warm-up: for the first {@value #WARMUP_TICKS} monitored ticks it does nothing,
 * so the startup burst does not trigger a cleanup the moment the world opens.
 */
public final class AdaptiveOptimizer {

    private static final int WARMUP_TICKS = 100;

    private final PerformanceMonitor monitor;
    private final CleanupScheduler cleanup;

    private int overloadTicks;
    private int emergencyCooldown;
    private int lagSpikeCooldown;
    private boolean overloaded;
    private long overloadEvents;

    public AdaptiveOptimizer(PerformanceMonitor monitor, CleanupScheduler cleanup) {
        this.monitor = monitor;
        this.cleanup = cleanup;
    }

    public boolean isOverloaded() {
        return overloaded;
    }

    /** How many times overload has been entered since startup. */
    public long overloadEvents() {
        return overloadEvents;
    }

    public void tick() {
        // Cooldowns keep counting down during warm-up and while monitoring is disabled.
        if (lagSpikeCooldown > 0) {
            lagSpikeCooldown--;
        }
        if (emergencyCooldown > 0) {
            emergencyCooldown--;
        }

        // Warm-up gate.
        if (!Cfg.monitorEnabled || monitor.totalTicks() < WARMUP_TICKS) {
            return;
        }

        // A single bad tick only gets a log line; it is checked independently of the overload
        // streak.
        if (Cfg.logLagSpikes && lagSpikeCooldown == 0 && monitor.lastTickMs() >= Cfg.lagSpikeMspt) {
            IxbetorLagClear.LOGGER.warn("Lag spike: last tick took {} ms (5s average {} ms)",
                    String.format("%.1f", monitor.lastTickMs()),
                    String.format("%.1f", monitor.msptShort()));
            lagSpikeCooldown = Cfg.lagSpikeCooldownTicks;
        }

        double mspt = monitor.msptShort();
        double tps = monitor.tpsShort();

        // Either condition extends the streak, so low TPS alone can cause overload. Only MSPT at
        // or below recovery clears it.
        boolean overThreshold = mspt >= Cfg.msptThreshold || tps <= Cfg.tpsThreshold;
        boolean belowRecovery = mspt <= Cfg.msptRecovery;

        if (overThreshold) {
            overloadTicks++;
        } else if (belowRecovery) {
            overloadTicks = 0;
        }
        // Between recovery and threshold: hold the current state.

        boolean nowOverloaded = overloadTicks >= Cfg.sustainedTicks;
        if (nowOverloaded != overloaded) {
            overloaded = nowOverloaded;
            if (overloaded) {
                overloadEvents++;
                IxbetorLagClear.LOGGER.warn("Sustained overload detected (MSPT {}, TPS {})",
                        String.format("%.1f", mspt), String.format("%.2f", tps));
            } else {
                IxbetorLagClear.LOGGER.info("Server recovered (MSPT {}, TPS {})",
                        String.format("%.1f", mspt), String.format("%.2f", tps));
            }
        }

        // Only ever fire one emergency cleanup per cooldown, and never over a running one.
        if (overloaded
                && Cfg.adaptiveOptimization
                && Cfg.emergencyCleanup
                && emergencyCooldown == 0
                && !cleanup.isRunning()) {
            // The cooldown is set before begin(), so a cleanup that fails to start still waits a
            // full cooldown.
            emergencyCooldown = Cfg.emergencyCooldownTicks;
            if (cleanup.begin(false, null)) {
                IxbetorLagClear.LOGGER.info("Triggered an unscheduled item cleanup due to sustained overload");
            }
        }
    }

    /**
     * overloadEvents is kept across resets.
     */
    public void reset() {
        overloadTicks = 0;
        overloaded = false;
        emergencyCooldown = 0;
        lagSpikeCooldown = 0;
    }
}
