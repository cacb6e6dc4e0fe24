package dev.ixbetor.lagclear.chunk;

import dev.ixbetor.lagclear.IxbetorLagClear;
import dev.ixbetor.lagclear.config.Cfg;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.PlayerList;

/**
 * Owns the chunk-observability numbers and the adaptive world-load response.
 *
 * <p>It observes the actual view and simulation distances and only overwrites them
 * while overloaded with the adaptive feature enabled, restoring them as load recovers.
 * A distance that changes from outside is adopted as the new baseline instead of being
 * reverted.
 *
 * <p>Distance changes are rate-limited and stepped one chunk at a time, with a recovery
 * delay.
 */
public final class ChunkOptimizationManager {

    /** Minimum spacing in ticks between consecutive distance steps. */
    private static final int STEP_COOLDOWN_TICKS = 200;

    private final MinecraftServer server;

    private int baseViewDistance;
    private int baseSimulationDistance;
    private int appliedViewDistance;
    private int appliedSimulationDistance;

    /**
     * base* is the distance to restore to, and applied* is what this class last wrote or adopted.
     * active is true while a step down keeps applied below base.
     */
    private int stepCooldown;
    private int healthyTicks;
    private int analysisCooldown;
    private boolean active;
    /**
     * armed means the baseline was read. Until then the getters read the live PlayerList and
     * nothing is written.
     */
    private boolean armed;

    private ChunkStats stats = ChunkStats.EMPTY;

    public ChunkOptimizationManager(MinecraftServer server) {
        this.server = server;
    }

    /** Sample chunk counters and report vanilla force-loaded chunks (server start). */
    public void start() {
        // Reset on every start so the baseline is read again rather than reused.
        armed = false;
        active = false;
        stats = ChunkAnalyzer.sample(server);
        if (Cfg.logForcedChunksOnStart) {
            ChunkAnalyzer.logForcedChunks(server);
        }
        tryArm();
    }

    /**
     * Read the live {@link PlayerList} distances as the baseline. If they are not
     * positive yet, arming is deferred to a later tick.
     */
    private void tryArm() {
        PlayerList list = server.m_6846_();
        int view = list.m_11312_();
        int simulation = list.m_184213_();
        // A non-positive distance leaves armed false, and tick() retries each tick.
        if (view <= 0 || simulation <= 0) {
            return;
        }
        baseViewDistance = view;
        baseSimulationDistance = simulation;
        appliedViewDistance = view;
        appliedSimulationDistance = simulation;
        armed = true;
        IxbetorLagClear.LOGGER.info("Chunk optimizer armed (view={}, simulation={})", view, simulation);
    }

    public ChunkStats stats() {
        return stats;
    }

    public boolean isThrottling() {
        return active;
    }

    /** Currently applied simulation distance. */
    public int currentSimulationDistance() {
        return armed ? appliedSimulationDistance : server.m_6846_().m_184213_();
    }

    /** The baseline simulation distance (chunks). */
    public int baseSimulationDistance() {
        return armed ? baseSimulationDistance : server.m_6846_().m_184213_();
    }

    /** Currently applied view distance. */
    public int currentViewDistance() {
        return armed ? appliedViewDistance : server.m_6846_().m_11312_();
    }

    /** The baseline view distance (chunks). */
    public int baseViewDistance() {
        return armed ? baseViewDistance : server.m_6846_().m_11312_();
    }

    /** Called from the server tick. {@code overloaded} decides whether to step down. */
    public void tick(boolean overloaded) {
        // Switching the feature off restores once, then the manager idles with analysis sampling
        // stopped too.
        if (!Cfg.chunkOptEnabled) {
            if (active) {
                restore();
            }
            return;
        }

        // Post-decrement: the first tick samples at once, and with an interval of 100 the next
        // sample comes 101 ticks later. Sampling runs even before arming.
        if (analysisCooldown-- <= 0) {
            analysisCooldown = Cfg.chunkAnalysisIntervalTicks;
            stats = ChunkAnalyzer.sample(server);
        }

        if (!armed) {
            tryArm();
            return; // baseline not readable yet this tick
        }

        if (!Cfg.adaptiveOptimization || (!Cfg.adaptiveSimDistance && !Cfg.adaptiveViewDistance)) {
            if (active) {
                restore(); // adaptive handling switched off mid-flight
            }
            return;
        }

        // Externally changed distances become the baseline.
        detectExternalChange();

        // The cooldown runs in both directions, so a step down right after a step up still waits
        // 200 ticks.
        if (stepCooldown > 0) {
            stepCooldown--;
        }

        if (overloaded) {
            // Any overloaded tick resets recovery, so a step up needs distanceRestoreDelayTicks
            // consecutive healthy ticks.
            healthyTicks = 0;
            if (stepCooldown == 0 && stepDown()) {
                stepCooldown = STEP_COOLDOWN_TICKS;
            }
        } else if (active) {
            healthyTicks++;
            // Both delays must pass: the restore delay and the 200-tick step spacing.
            if (healthyTicks >= Cfg.distanceRestoreDelayTicks && stepCooldown == 0) {
                healthyTicks = 0;
                if (stepUp()) {
                    stepCooldown = STEP_COOLDOWN_TICKS;
                }
            }
        }
    }

    /** Adopt any externally-changed distance as the new baseline. */
    private void detectExternalChange() {
        PlayerList list = server.m_6846_();
        int view = list.m_11312_();
        int simulation = list.m_184213_();
        // Comparing against applied rather than base lets a distance set elsewhere, even a lower
        // one, become the new base and end throttling on that axis.
        if (view != appliedViewDistance) {
            baseViewDistance = view;
            appliedViewDistance = view;
        }
        if (simulation != appliedSimulationDistance) {
            baseSimulationDistance = simulation;
            appliedSimulationDistance = simulation;
        }
        if (appliedViewDistance == baseViewDistance && appliedSimulationDistance == baseSimulationDistance) {
            active = false; // tracking the baseline again is also the "restored" state
        }
    }

    /**
     * One overload step down: simulation distance first, and view distance only if
     * simulation distance could not be lowered and adaptive view distance is enabled.
     */
    private boolean stepDown() {
        boolean changed = false;
        // View drops only after simulation reached minSimDistance or adaptive simulation is off,
        // one chunk per step.
        if (Cfg.adaptiveSimDistance && appliedSimulationDistance > Cfg.minSimDistance) {
            setSimulationDistance(appliedSimulationDistance - 1);
            changed = true;
        }
        if (!changed && Cfg.adaptiveViewDistance && appliedViewDistance > Cfg.minViewDistance) {
            setViewDistance(appliedViewDistance - 1);
            changed = true;
        }
        // With nothing to lower this returns false, so no cooldown is set and the next overloaded
        // tick tries again.
        if (changed) {
            active = true;
            IxbetorLagClear.LOGGER.info("Server overloaded - reduced distances (view={}, simulation={})",
                    appliedViewDistance, appliedSimulationDistance);
        }
        return changed;
    }

    /** One recovery step back toward the baseline. */
    private boolean stepUp() {
        boolean changed = false;
        // Recovery runs in reverse, view first and then simulation. Example: with base 10/10 and
        // simulation at 8, it steps to 9, then 10.
        if (appliedViewDistance < baseViewDistance) {
            setViewDistance(appliedViewDistance + 1);
            changed = true;
        } else if (appliedSimulationDistance < baseSimulationDistance) {
            setSimulationDistance(appliedSimulationDistance + 1);
            changed = true;
        }
        if (changed) {
            IxbetorLagClear.LOGGER.info("Server recovered - restored distances (view={}, simulation={})",
                    appliedViewDistance, appliedSimulationDistance);
            // active stays true until both distances match the base.
            active = appliedViewDistance != baseViewDistance
                    || appliedSimulationDistance != baseSimulationDistance;
        }
        return changed;
    }

    /** Puts both distances back to the baseline. */
    public void restore() {
        if (!armed) {
            return;
        }
        // The finally block clears the throttling state even when a write throws, so tick() does
        // not call restore again. applied* keeps the last value that was written successfully.
        try {
            if (appliedViewDistance != baseViewDistance) {
                setViewDistance(baseViewDistance);
            }
            if (appliedSimulationDistance != baseSimulationDistance) {
                setSimulationDistance(baseSimulationDistance);
            }
        } catch (RuntimeException e) {
            IxbetorLagClear.LOGGER.error("Failed to restore view/simulation distance", e);
        } finally {
            active = false;
            healthyTicks = 0;
            stepCooldown = 0;
        }
    }

    private void setViewDistance(int value) {
        // applied is updated only after the call returns, so a throwing write leaves it at the
        // last successful value for detectExternalChange.
        server.m_6846_().m_11217_(value);
        appliedViewDistance = value;
    }

    private void setSimulationDistance(int value) {
        server.m_6846_().m_184211_(value);
        appliedSimulationDistance = value;
    }
}
