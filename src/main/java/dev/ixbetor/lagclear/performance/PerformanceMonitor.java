package dev.ixbetor.lagclear.performance;

import java.util.Arrays;

/**
 * Server TPS / MSPT over rolling windows.
 *
 * <p>TPS is computed from the wall-clock end times of the ticks in a window: "how many ticks
 * completed over this many real seconds". Per-tick durations are kept for the MSPT figures.
 * Until a window fills, it shows what has been observed so far.
 *
 * <p>Threading: written only on the server thread.
 */
public final class PerformanceMonitor {

    /** Enough for the longest window (5 minutes at 20 TPS). */
    private static final int CAPACITY = 6000;
    private static final int WINDOW_SHORT = 100;
    private static final int WINDOW_MEDIUM = 1200;
    private static final int WINDOW_LONG = 6000;

    /** Duration of each recorded tick. */
    private final long[] durationNanos = new long[CAPACITY];
    /** nanoTime at the end of each recorded tick. */
    private final long[] endNanos = new long[CAPACITY];

    /** Next slot to write, and how many slots are valid. */
    private int cursor;
    /**
     * filled stops at CAPACITY while cursor keeps wrapping, so once full every slot holds a valid
     * sample.
     */
    private int filled;
    /** Running sum over the most recent {@link #WINDOW_SHORT} samples. */
    private long shortSumNanos;

    private long tickStartNanos;
    private boolean tickOpen;

    private long lastTickNanos;
    private long peakTickNanos;
    private long totalTicks;

    public void onTickStart() {
        tickStartNanos = System.nanoTime();
        tickOpen = true;
    }

    public void onTickEnd() {
        // An end without a matching start is ignored, so a repeated end records nothing.
        if (!tickOpen) {
            return;
        }
        tickOpen = false;

        long now = System.nanoTime();
        long duration = now - tickStartNanos;
        // Clamped to 0 in case nanoTime does not advance between start and end.
        if (duration < 0L) {
            duration = 0L;
        }

        // Maintain the short window incrementally: the entry about to leave the window (if
        // we have already filled it) drops out, the new one joins.
        long evicted = 0L;
        if (filled >= WINDOW_SHORT) {
            // This slot is the sample leaving the short window. For example, cursor 5 gives (5 -
            // 100 + 6000) % 6000 = 5905.
            evicted = durationNanos[((cursor - WINDOW_SHORT) + CAPACITY) % CAPACITY];
        }
        // Until 100 samples exist nothing is evicted, so the sum only grows.
        shortSumNanos += duration - evicted;

        durationNanos[cursor] = duration;
        endNanos[cursor] = now;
        cursor = (cursor + 1) % CAPACITY;
        if (filled < CAPACITY) {
            filled++;
        }

        lastTickNanos = duration;
        if (duration > peakTickNanos) {
            peakTickNanos = duration;
        }
        totalTicks++;
    }

    public boolean hasData() {
        return filled > 0;
    }

    public long totalTicks() {
        return totalTicks;
    }

    public double lastTickMs() {
        return lastTickNanos / 1.0e6;
    }

    public double peakTickMs() {
        return peakTickNanos / 1.0e6;
    }

    public void resetPeak() {
        peakTickNanos = 0L;
    }

    public double msptShort() {
        int n = Math.min(filled, WINDOW_SHORT);
        // Before the window fills, the sum is divided by the samples seen so far. For example, 40
        // ticks give sum / 40.
        return n == 0 ? 0.0 : (shortSumNanos / (double) n) / 1.0e6;
    }

    public double mspt1m() {
        return averageMs(WINDOW_MEDIUM);
    }

    public double mspt5m() {
        return averageMs(WINDOW_LONG);
    }

    public double tpsShort() {
        return tps(WINDOW_SHORT);
    }

    public double tps1m() {
        return tps(WINDOW_MEDIUM);
    }

    public double tps5m() {
        return tps(WINDOW_LONG);
    }

    private double averageMs(int window) {
        int n = Math.min(filled, window);
        if (n == 0) {
            return 0.0;
        }
        long sum = 0L;
        int idx = cursor;
        for (int i = 0; i < n; i++) {
            // Walks backward from the newest sample. Each call costs up to 6000 reads for the long
            // window.
            idx = (idx - 1 + CAPACITY) % CAPACITY;
            sum += durationNanos[idx];
        }
        return (sum / (double) n) / 1.0e6;
    }

    /**
     * Ticks completed per second over the given window, by wall-clock.
     *
     * <p>Clamped to 20: a higher number only means ticks finished faster than their scheduled
     * 50 ms, which is pacing noise.
     */
    private double tps(int window) {
        int n = Math.min(filled, window);
        // Fewer than two end times give no interval to measure, so a full 20 is reported.
        if (n < 2) {
            return 20.0;
        }

        int newest = (cursor - 1 + CAPACITY) % CAPACITY;
        int oldest = ((cursor - n) + CAPACITY) % CAPACITY;

        long elapsed = endNanos[newest] - endNanos[oldest];
        if (elapsed <= 0L) {
            return 20.0;
        }

        // n samples cover n-1 intervals of `elapsed` nanoseconds in total.
        double ticksPerSecond = (n - 1) * 1.0e9 / elapsed;
        return Math.min(20.0, ticksPerSecond);
    }

    /** Forget everything, including the peak. */
    public void reset() {
        Arrays.fill(durationNanos, 0L);
        Arrays.fill(endNanos, 0L);
        cursor = 0;
        filled = 0;
        shortSumNanos = 0L;
        lastTickNanos = 0L;
        peakTickNanos = 0L;
        totalTicks = 0L;
        // A pending tick end that arrives after a reset is dropped, not measured against the old
        // start.
        tickOpen = false;
    }
}
