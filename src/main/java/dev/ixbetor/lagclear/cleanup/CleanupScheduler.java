/*
 * Runs periodic item cleanups from the server tick. In IDLE, tick counts the interval down and has
 * CleanupWarningManager broadcast a warning at each configured mark. begin then switches to
 * GATHER, where ItemCleanupManager scans a few levels per tick, and after that to REMOVE, where it
 * discards one batch per tick. onFinished records the run statistics, announces the result and
 * restarts the countdown. begin can also be called directly for a manual run, which reports the
 * number of items found to whoever asked for it.
 */
package dev.ixbetor.lagclear.cleanup;

import dev.ixbetor.lagclear.IxbetorLagClear;
import dev.ixbetor.lagclear.config.Cfg;
import dev.ixbetor.lagclear.util.ChatUtil;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Owns the cleanup lifecycle: the inter-run interval counter, warning
 * broadcasts, and the IDLE -> GATHER -> REMOVE state machine that
 * spreads each run across ticks.
 */
public final class CleanupScheduler {

    private enum State { IDLE, GATHER, REMOVE }

    private final MinecraftServer server;
    private final ItemCleanupManager cleanup = new ItemCleanupManager();
    private final CleanupWarningManager warnings = new CleanupWarningManager();

    private State state = State.IDLE;
    /**
     * Ticks left until the next automatic run; reset to Cfg.cleanupIntervalTicks after each run,
     * on reschedule and on every tick while cleanup is disabled.
     */
    private int ticksRemaining;
    /**
     * Index into Cfg.warningTicks of the next warning to broadcast; every mark before it has
     * already fired in this countdown.
     */
    private int warningIndex;
    private boolean manual;
    private UUID requester;

    // Run statistics.
    private long lastRunEpochMillis;
    private int lastRemoved;
    private long lastDurationMillis;
    private long totalRemoved;
    private int runs;

    public CleanupScheduler(MinecraftServer server) {
        this.server = server;
        this.ticksRemaining = Cfg.cleanupIntervalTicks;
    }

    /** Called once per server tick. */
    public void tick() {
        // While cleanup is disabled, any run in progress is dropped and the countdown is held at
        // the full interval, so re-enabling starts a fresh wait with no warnings sent yet.
        if (!Cfg.cleanupEnabled) {
            if (state != State.IDLE) abort();
            ticksRemaining = Cfg.cleanupIntervalTicks;
            warningIndex = 0;
            return;
        }
        switch (state) {
            case IDLE -> tickIdle();
            case GATHER -> {
                if (cleanup.gatherStep(Cfg.gatherLevelsPerTick)) onGathered();
            }
            case REMOVE -> {
                if (cleanup.removeStep(Cfg.batchSize)) onFinished();
            }
        }
    }

    private void tickIdle() {
        // Config interval may have shrunk while a countdown was running.
        if (ticksRemaining > Cfg.cleanupIntervalTicks) {
            ticksRemaining = Cfg.cleanupIntervalTicks;
            warningIndex = 0;
        }
        ticksRemaining--;
        if (ticksRemaining <= 0) {
            begin(false, null);
        } else {
            int[] marks = Cfg.warningTicks;
            // Fires every mark the countdown has reached, which relies on Cfg.warningTicks being
            // ordered largest first. With marks {1200, 200} and the interval clamped to 150, the
            // next tick leaves 149 and broadcasts both the 60 s and the 10 s warning at once.
            while (warningIndex < marks.length && ticksRemaining <= marks[warningIndex]) {
                warnings.announceWarning(server, marks[warningIndex] / 20);
                warningIndex++;
            }
        }
    }

    /** Starts a main-thread item scan for automatic or manual cleanup. */
    public boolean begin(boolean manualRun, UUID requesterId) {
        // A second request while a run is in progress is refused with false, and the running run
        // is left untouched.
        if (state != State.IDLE) return false;
        this.manual = manualRun;
        this.requester = requesterId;
        cleanup.beginGather(server);
        state = State.GATHER;
        return true;
    }

    private void onGathered() {
        int count = cleanup.candidateCount();
        if (manual) {
            sendToRequester(ChatUtil.fill(Cfg.msgManualFound, "{count}", Integer.toString(count)));
            if (count > 0) sendToRequester(Cfg.msgManualStarted);
        }
        state = State.REMOVE;
        // The state becomes REMOVE first, and onFinished then returns it to IDLE and records a run
        // with zero removed.
        if (count == 0) onFinished(); // skip a pointless empty batch
    }

    private void onFinished() {
        lastRemoved = cleanup.removedTotal();
        lastDurationMillis = cleanup.removeMillis();
        lastRunEpochMillis = System.currentTimeMillis();
        totalRemoved += lastRemoved;
        runs++;

        warnings.announceResult(server, lastRemoved, lastDurationMillis);
        if (lastRemoved > 0 || Cfg.debug) {
            IxbetorLagClear.LOGGER.info("Cleanup completed: removed {} entities in {} ms",
                    lastRemoved, lastDurationMillis);
        }

        manual = false;
        requester = null;
        state = State.IDLE;
        // The next countdown starts only when a run ends, so the time a run spans across ticks is
        // not counted against the interval.
        ticksRemaining = Cfg.cleanupIntervalTicks;
        warningIndex = 0;
    }

    private void abort() {
        cleanup.clear();
        state = State.IDLE;
        manual = false;
        requester = null;
    }

    private void sendToRequester(String message) {
        if (requester == null) {
            IxbetorLagClear.LOGGER.info(message); // console-initiated run
            return;
        }
        // A null result, as for a requester who is no longer online, just drops the message.
        ServerPlayer player = server.m_6846_().m_11259_(requester);
        if (player != null) player.m_213846_(ChatUtil.prefixed(message));
    }

    // ---- queries ----

    public boolean isRunning() {
        return state != State.IDLE;
    }

    public int secondsUntilNext() {
        // Integer division floors the result, so 39 ticks left reports 1 second; ticksRemaining
        // can be 0 or below during a run, which the max turns into 0.
        return Math.max(0, ticksRemaining / 20);
    }

    public int lastRemoved() {
        return lastRemoved;
    }

    public long lastDurationMillis() {
        return lastDurationMillis;
    }

    public long lastRunEpochMillis() {
        return lastRunEpochMillis;
    }

    public long totalRemoved() {
        return totalRemoved;
    }

    public int runs() {
        return runs;
    }

    /** Re-anchors the interval countdown. */
    public void rescheduleFromNow() {
        // Restarts from the full interval and re-arms every warning, without affecting a run
        // already in progress.
        ticksRemaining = Cfg.cleanupIntervalTicks;
        warningIndex = 0;
    }

    public void shutdown() {
        abort();
    }
}
