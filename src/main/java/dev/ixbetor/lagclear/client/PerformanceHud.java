/*
 * Draws up to five shadowed text lines from ClientPerfState at Cfg.hudX and Cfg.hudY. render
 * returns without drawing while the snapshot is not fresh. It rebuilds the LINES and COLORS arrays
 * only after hudUpdateIntervalMs has passed and reuses them for the renders in between. invalidate
 * zeroes the timestamp and the line count, so the next fresh render rebuilds; ClientEvents calls
 * it on login, on logout and after a config reload.
 */
package dev.ixbetor.lagclear.client;

import dev.ixbetor.lagclear.config.Cfg;
import dev.ixbetor.lagclear.util.TimeUtil;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * A small block of text lines drawn at the configured position. The lines are
 * rebuilt at most every {@code hudUpdateIntervalMs} and cached between renders.
 *
 * <p>The HUD draws no background — text only, with shadow.
 */
public final class PerformanceHud {

    /**
     * The colours are 0xRRGGBB values; only the TPS line picks among the first three.
     */
    private static final int COLOR_GOOD = 0x55FF55;
    private static final int COLOR_WARN = 0xFFFF55;
    private static final int COLOR_BAD = 0xFF5555;
    private static final int COLOR_TEXT = 0xFFFFFF;
    private static final int LINE_HEIGHT = 10;

    /**
     * There are four slots that are always filled plus one optional FPS/memory slot, and lineCount
     * says how many are valid.
     */
    private static final String[] LINES = new String[5];
    private static final int[] COLORS = new int[5];
    private static int lineCount;
    /**
     * When this is 0, now minus 0 exceeds any realistic interval, so a rebuild is forced.
     */
    private static long lastRebuildMillis;

    private PerformanceHud() {}

    public static void render(GuiGraphics graphics) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The HUD is skipped when f_91066_.f_92062_ is set or when f_91062_, the font passed to
        // the draw call, is null.
        if (minecraft.f_91066_.f_92062_ || minecraft.f_91062_ == null) {
            return;
        }
        // A stale or missing snapshot hides the HUD but keeps the cached lines.
        if (!ClientPerfState.isFresh()) {
            return;
        }

        long now = System.currentTimeMillis();
        // With an interval of 500 and a last rebuild at 1000, a render at 1400 reuses the cache
        // and one at 1500 rebuilds it.
        if (now - lastRebuildMillis >= Cfg.hudUpdateIntervalMs) {
            lastRebuildMillis = now;
            rebuild(minecraft);
        }

        int x = Cfg.hudX;
        int y = Cfg.hudY;
        for (int i = 0; i < lineCount; i++) {
            // Each line sits LINE_HEIGHT below the previous one; with hudY 4, the third line is
            // drawn at y 24.
            graphics.m_280056_(minecraft.f_91062_, LINES[i], x, y + i * LINE_HEIGHT, COLORS[i], true);
        }
    }

    private static void rebuild(Minecraft minecraft) {
        int i = 0;

        float tps = ClientPerfState.tps;
        float mspt = ClientPerfState.mspt;
        LINES[i] = String.format(Locale.ROOT, "TPS %.2f  MSPT %.1f", tps, mspt);
        // A TPS of 19.6 is green, 18.0 is yellow and 16.9 is red.
        COLORS[i++] = tps >= 19.5f ? COLOR_GOOD : tps >= 17.0f ? COLOR_WARN : COLOR_BAD;

        LINES[i] = "Chunks " + ClientPerfState.loadedChunks
                + " (" + ClientPerfState.tickingChunks + " ticking)";
        COLORS[i++] = COLOR_TEXT;

        LINES[i] = "Entities " + ClientPerfState.totalEntities
                + " (" + ClientPerfState.itemEntities + " items)";
        COLORS[i++] = COLOR_TEXT;

        LINES[i] = "Cleanup in " + TimeUtil.formatClock(ClientPerfState.secondsUntilCleanup);
        COLORS[i++] = COLOR_TEXT;

        // When neither flag is set, lineCount ends at 4.
        if (Cfg.hudShowFps || Cfg.hudShowMemory) {
            StringBuilder sb = new StringBuilder(32);
            if (Cfg.hudShowFps) {
                sb.append(minecraft.m_260875_()).append(" FPS");
            }
            if (Cfg.hudShowMemory) {
                if (sb.length() > 0) {
                    sb.append("  ");
                }
                Runtime jvm = Runtime.getRuntime();
                // Used memory is total minus free heap, divided into whole MiB; 524,288,000 bytes
                // gives 500.
                long used = (jvm.totalMemory() - jvm.freeMemory()) / 1_048_576L;
                long max = jvm.maxMemory() / 1_048_576L;
                sb.append(used).append('/').append(max).append(" MB");
            }
            LINES[i] = sb.toString();
            COLORS[i++] = COLOR_TEXT;
        }

        // Only the first lineCount slots are drawn, so a leftover fifth line from an earlier
        // rebuild is ignored.
        lineCount = i;
    }

    /** Clears the cached lines and forces the next render to rebuild. */
    public static void invalidate() {
        // A line count of 0 means nothing is drawn until the next rebuild.
        lastRebuildMillis = 0L;
        lineCount = 0;
    }
}
