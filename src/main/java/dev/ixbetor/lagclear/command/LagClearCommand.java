/*
 * Registers an operator command tree with Brigadier and answers each subcommand by reading the
 * shared LagClearServer runtime, then formats coloured chat lines through a few shared helpers at
 * the bottom. register builds the root literal and registers it first, because the alias literal
 * that follows redirects to the node that call returns; a third, standalone literal runs only the
 * TPS report. Most handlers start with runtime(), which reports an error and yields null when no
 * runtime is active, and they then return 0. Handlers return 1 when they succeed and 0 when they
 * fail.
 */
package dev.ixbetor.lagclear.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

import dev.ixbetor.lagclear.IxbetorLagClear;
import dev.ixbetor.lagclear.census.CensusResult;
import dev.ixbetor.lagclear.chunk.ChunkStats;
import dev.ixbetor.lagclear.config.Cfg;
import dev.ixbetor.lagclear.network.HudSync;
import dev.ixbetor.lagclear.performance.PerformanceMonitor;
import dev.ixbetor.lagclear.server.LagClearServer;
import dev.ixbetor.lagclear.util.TimeUtil;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

/**
 * {@code /lagclear} and the shorter aliases {@code /ylc} and {@code /tps}.
 *
 * <p>Everything here requires permission level 2 or above.
 */
public final class LagClearCommand {

    /**
     * Only static members exist here; the private constructor keeps the class from being
     * instantiated.
     */
    private LagClearCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Each requires lambda passes 2 to m_6761_, matching the level 2 gate in the class
        // comment. The bare root runs the same help method as the help literal. hud and debug have
        // no executes of their own, so they run only once the bool argument named enabled is
        // supplied.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("lagclear")
                .requires(source -> source.m_6761_(2))
                .executes(ctx -> help(ctx.getSource()))
                .then(Commands.m_82127_("help").executes(ctx -> help(ctx.getSource())))
                .then(Commands.m_82127_("clear").executes(ctx -> clear(ctx.getSource())))
                .then(Commands.m_82127_("status").executes(ctx -> status(ctx.getSource())))
                .then(Commands.m_82127_("tps").executes(ctx -> tps(ctx.getSource())))
                .then(Commands.m_82127_("chunks").executes(ctx -> chunks(ctx.getSource())))
                .then(Commands.m_82127_("entities").executes(ctx -> entities(ctx.getSource())))
                .then(Commands.m_82127_("next").executes(ctx -> next(ctx.getSource())))
                .then(Commands.m_82127_("reload").executes(ctx -> reload(ctx.getSource())))
                .then(Commands.m_82127_("hud")
                        .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                                .executes(ctx -> hud(ctx.getSource(),
                                        BoolArgumentType.getBool(ctx, "enabled")))))
                .then(Commands.m_82127_("debug")
                        .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                                .executes(ctx -> debug(ctx.getSource(),
                                        BoolArgumentType.getBool(ctx, "enabled")))));

        // The returned node is kept because the ylc alias below redirects to it, which gives ylc
        // every subcommand defined on the root.
        LiteralCommandNode<CommandSourceStack> node = dispatcher.register(root);

        // The alias carries its own requires check, so access to the ylc literal itself is gated
        // at level 2 as well.
        dispatcher.register(
                Commands.m_82127_("ylc")
                        .requires(source -> source.m_6761_(2))
                        .redirect(node));

        // Unlike ylc, this tps literal is not a redirect: it only runs the TPS report and accepts
        // no subcommands.
        dispatcher.register(
                Commands.m_82127_("tps")
                        .requires(source -> source.m_6761_(2))
                        .executes(ctx -> tps(ctx.getSource())));
    }

    /**
     * Calls LagClearServer.get() on every use instead of caching the result, so each handler sees
     * the runtime as it is at that moment. On null it sends the error text but still returns null,
     * and each caller then returns 0 itself.
     */
    private static LagClearServer runtime(CommandSourceStack source) {
        LagClearServer runtime = LagClearServer.get();
        if (runtime == null) {
            source.m_81352_(Component.m_237113_("IxbetorLagClear runtime is not active."));
        }
        return runtime;
    }

    // --- /lagclear help -------------------------------------------------

    private static int help(CommandSourceStack source) {
        // Needs no runtime and always returns 1. The list is written by hand, so it has to be kept
        // in step with the literals added in register.
        source.m_288197_(() -> header("Commands"), false);
        line(source, "/lagclear clear", "run a cleanup right now");
        line(source, "/lagclear status", "full status report");
        line(source, "/lagclear tps", "TPS and MSPT");
        line(source, "/lagclear chunks", "chunk counters per dimension");
        line(source, "/lagclear entities", "entity census and busiest chunks");
        line(source, "/lagclear next", "time until the next cleanup");
        line(source, "/lagclear hud <true|false>", "toggle the performance HUD");
        line(source, "/lagclear debug <true|false>", "toggle verbose logging");
        line(source, "/lagclear reload", "re-apply the configuration");
        return 1;
    }

    /**
     * Builds one component: a two-space indent, the command in yellow, then " - " and the
     * description in gray.
     */
    private static void line(CommandSourceStack source, String command, String description) {
        source.m_288197_(() -> Component.m_237113_("  ")
                .m_7220_(Component.m_237113_(command).m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_(" - " + description).m_130940_(ChatFormatting.GRAY)), false);
    }

    // --- /lagclear clear -------------------------------------------------

    private static int clear(CommandSourceStack source) {
        LagClearServer runtime = runtime(source);
        if (runtime == null) {
            return 0;
        }
        // This check comes first so that a second request gets a specific message; begin can still
        // return false, which is handled below with a generic error.
        if (runtime.cleanup().isRunning()) {
            source.m_81352_(Component.m_237113_("A cleanup is already in progress."));
            return 0;
        }
        // The requester UUID is taken only when the source entity is a ServerPlayer; any other
        // source passes null.
        UUID requester = source.m_81373_() instanceof ServerPlayer player ? player.m_20148_() : null;
        // A false result from begin means no cleanup was started, so the command fails with 0.
        if (!runtime.cleanup().begin(true, requester)) {
            source.m_81352_(Component.m_237113_("Could not start the cleanup."));
            return 0;
        }
        // Success is reported as soon as the run has begun; the handler does not wait for the
        // outcome.
        source.m_288197_(() -> value("Cleanup", "scanning all dimensions..."), true);
        return 1;
    }

    // --- /lagclear status -------------------------------------------------

    private static int status(CommandSourceStack source) {
        LagClearServer runtime = runtime(source);
        if (runtime == null) {
            return 0;
        }
        // The monitor, chunk stats and latest census are fetched once up front, while the cleanup,
        // chunk-distance and adaptive getters further down are called inside each line's lambda.
        PerformanceMonitor monitor = runtime.monitor();
        ChunkStats chunks = runtime.chunks().stats();
        // latest() returns the stored census rather than running a fresh scan as the entities
        // command does, so these counts may be older than the other lines.
        CensusResult census = runtime.census().latest();

        source.m_288197_(() -> header(IxbetorLagClear.NAME + " " + IxbetorLagClear.VERSION), false);
        source.m_288197_(() -> Component.m_237113_("  TPS: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(tpsText(monitor.tpsShort()))
                .m_7220_(Component.m_237113_("   MSPT: ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(msptText(monitor.msptShort())), false);
        source.m_288197_(() -> value("Chunks",
                chunks.loaded() + " loaded, " + chunks.ticking() + " ticking, " + chunks.forced() + " forced"), false);
        source.m_288197_(() -> value("Entities",
                census.total() + " total, " + census.items() + " items, " + census.living() + " living"), false);
        source.m_288197_(() -> value("Players", Integer.toString(runtime.server().m_7416_())), false);
        // When Cfg.cleanupEnabled is false, the countdown is replaced by "disabled".
        source.m_288197_(() -> value("Next cleanup",
                Cfg.cleanupEnabled ? TimeUtil.formatClock(runtime.cleanup().secondsUntilNext()) : "disabled"), false);
        // When runs() is 0, "never" is shown instead of the last removed count and duration.
        source.m_288197_(() -> value("Last cleanup",
                runtime.cleanup().runs() == 0 ? "never"
                        : runtime.cleanup().lastRemoved() + " removed in " + runtime.cleanup().lastDurationMillis() + " ms"), false);
        source.m_288197_(() -> value("Simulation distance",
                runtime.chunks().currentSimulationDistance() + " (base " + runtime.chunks().baseSimulationDistance() + ")"), false);
        source.m_288197_(() -> value("View distance",
                runtime.chunks().currentViewDistance() + " (base " + runtime.chunks().baseViewDistance() + ")"), false);
        // OVERLOADED takes precedence over throttling. If the server is overloaded and throttling,
        // OVERLOADED is shown; throttling without overload shows RECOVERING; neither shows
        // HEALTHY.
        source.m_288197_(() -> value("State",
                runtime.adaptive().isOverloaded() ? "OVERLOADED"
                        : runtime.chunks().isThrottling() ? "RECOVERING" : "HEALTHY"), false);
        // A false Cfg.enabled wins, so DISABLED is shown whatever adaptiveOptimization holds.
        source.m_288197_(() -> value("Optimization",
                !Cfg.enabled ? "DISABLED" : (Cfg.adaptiveOptimization ? "ENABLED (adaptive)" : "ENABLED")), false);
        // The (int) cast narrows uptimeSeconds to the type formatClock is called with here.
        source.m_288197_(() -> value("Uptime", TimeUtil.formatClock((int) runtime.uptimeSeconds())), false);
        return 1;
    }

    // --- /lagclear tps ----------------------------------------------------

    private static int tps(CommandSourceStack source) {
        LagClearServer runtime = runtime(source);
        if (runtime == null) {
            return 0;
        }
        PerformanceMonitor monitor = runtime.monitor();
        // Until the monitor has samples, only a placeholder line is printed and the method still
        // returns 1. This branch does not reset the peak.
        if (!monitor.hasData()) {
            source.m_288197_(() -> value("TPS", "collecting samples..."), false);
            return 1;
        }
        source.m_288197_(() -> header("TPS"), false);
        // The three windows sit side by side, each coloured by tpsText and separated by dark gray
        // slashes; the MSPT line below uses the same layout with msptText.
        source.m_288197_(() -> Component.m_237113_("  5s / 1m / 5m: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(tpsText(monitor.tpsShort()))
                .m_7220_(Component.m_237113_(" / ").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(tpsText(monitor.tps1m()))
                .m_7220_(Component.m_237113_(" / ").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(tpsText(monitor.tps5m())), false);
        source.m_288197_(() -> Component.m_237113_("  MSPT 5s / 1m / 5m: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(msptText(monitor.msptShort()))
                .m_7220_(Component.m_237113_(" / ").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(msptText(monitor.mspt1m()))
                .m_7220_(Component.m_237113_(" / ").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(msptText(monitor.mspt5m())), false);
        source.m_288197_(() -> value("Last tick", format(monitor.lastTickMs()) + " ms"), false);
        source.m_288197_(() -> value("Peak tick", format(monitor.peakTickMs()) + " ms"), false);
        source.m_288197_(() -> value("Memory", memoryLine()), false);
        // Only the full report resets the peak tick.
        monitor.resetPeak();
        return 1;
    }

    /**
     * Integer division by 1024 * 1024 rounds each figure down to whole megabytes, so 1,572,864
     * bytes shows as 1. Used is total minus free, so it counts only the heap reserved so far, and
     * max can exceed total.
     */
    private static String memoryLine() {
        Runtime jvm = Runtime.getRuntime();
        long max = jvm.maxMemory() / (1024 * 1024);
        long total = jvm.totalMemory() / (1024 * 1024);
        long used = (jvm.totalMemory() - jvm.freeMemory()) / (1024 * 1024);
        return used + " / " + total + " MB (max " + max + " MB)";
    }

    // --- /lagclear chunks ---------------------------------------------------

    private static int chunks(CommandSourceStack source) {
        LagClearServer runtime = runtime(source);
        if (runtime == null) {
            return 0;
        }
        // A single stats snapshot feeds both the total line and the per-dimension lines.
        ChunkStats stats = runtime.chunks().stats();
        source.m_288197_(() -> header("Chunks"), false);
        source.m_288197_(() -> value("Total",
                stats.loaded() + " loaded, " + stats.ticking() + " ticking, " + stats.forced() + " forced"), false);
        // One line is printed per entry of stats.levels(), in the order the list yields them. The
        // total line above is read from the aggregate fields of stats, not summed here.
        for (ChunkStats.PerLevel level : stats.levels()) {
            source.m_288197_(() -> Component.m_237113_("  " + level.dimension()).m_130940_(ChatFormatting.AQUA)
                    .m_7220_(Component.m_237113_(": " + level.loaded() + " loaded, " + level.ticking()
                            + " ticking, " + level.forced() + " forced, " + level.players() + " players")
                            .m_130940_(ChatFormatting.GRAY)), false);
        }
        // This note is fixed text and is printed whatever the numbers above show.
        source.m_288197_(() -> Component.m_237113_("  Chunks are never force-unloaded; only simulation/view distance is tuned.")
                .m_130940_(ChatFormatting.DARK_GRAY), false);
        return 1;
    }

    // --- /lagclear entities ---------------------------------------------------

    private static int entities(CommandSourceStack source) {
        LagClearServer runtime = runtime(source);
        if (runtime == null) {
            return 0;
        }
        // runNow runs a census immediately for this command, unlike status, which only reads
        // latest(). The scan time it reports is printed in microseconds.
        CensusResult census = runtime.census().runNow();

        source.m_288197_(() -> header("Entities"), false);
        source.m_288197_(() -> value("Total", census.total() + " (scan took "
                + census.durationMicros() + " us)"), false);
        source.m_288197_(() -> value("Items", Integer.toString(census.items())), false);
        source.m_288197_(() -> value("XP orbs", Integer.toString(census.orbs())), false);
        source.m_288197_(() -> value("Living", Integer.toString(census.living())), false);
        source.m_288197_(() -> value("Projectiles", Integer.toString(census.projectiles())), false);
        source.m_288197_(() -> value("Other", Integer.toString(census.other())), false);

        for (CensusResult.PerLevel level : census.levels()) {
            source.m_288197_(() -> Component.m_237113_("  " + level.dimension()).m_130940_(ChatFormatting.AQUA)
                    .m_7220_(Component.m_237113_(": " + level.total() + " entities, " + level.items() + " items")
                            .m_130940_(ChatFormatting.GRAY)), false);
        }

        // When hotChunks is empty, the whole busiest-chunk section is left out, header included.
        List<CensusResult.HotChunk> hot = census.hotChunks();
        if (!hot.isEmpty()) {
            source.m_288197_(() -> header("Busiest chunks"), false);
            for (CensusResult.HotChunk chunk : hot) {
                // Shifting a chunk coordinate left by 4 multiplies it by 16, which gives the
                // chunk's minimum block corner. For example, chunk -3, 5 prints as -48, 80.
                source.m_288197_(() -> Component.m_237113_("  " + chunk.entities() + " entities")
                        .m_130940_(ChatFormatting.YELLOW)
                        .m_7220_(Component.m_237113_(" at chunk " + chunk.chunkX() + ", " + chunk.chunkZ()
                                + " (" + (chunk.chunkX() << 4) + ", " + (chunk.chunkZ() << 4) + ")"
                                + " in " + chunk.dimension()).m_130940_(ChatFormatting.GRAY)), false);
            }
        }
        return 1;
    }

    // --- /lagclear next -------------------------------------------------------

    private static int next(CommandSourceStack source) {
        LagClearServer runtime = runtime(source);
        if (runtime == null) {
            return 0;
        }
        // When cleanup is disabled the command still succeeds, printing "disabled" as the only
        // line.
        if (!Cfg.cleanupEnabled) {
            source.m_288197_(() -> value("Next cleanup", "disabled"), false);
            return 1;
        }
        // A running cleanup is shown as "in progress" instead of a countdown.
        source.m_288197_(() -> value("Next cleanup", runtime.cleanup().isRunning()
                ? "in progress" : TimeUtil.formatClock(runtime.cleanup().secondsUntilNext())), false);
        return 1;
    }

    // --- /lagclear reload ------------------------------------------------------

    private static int reload(CommandSourceStack source) {
        LagClearServer runtime = runtime(source);
        if (runtime == null) {
            return 0;
        }
        // Cfg.bakeCommon runs before the chunk, cleanup and adaptive calls, so those calls run
        // after Cfg has been re-read. Chunk tuning is restored and then started again, the cleanup
        // timer restarts from now, and the adaptive state is reset.
        try {
            Cfg.bakeCommon();
            runtime.chunks().restore();
            runtime.chunks().start();
            runtime.cleanup().rescheduleFromNow();
            runtime.adaptive().reset();

            source.m_288197_(() -> value("Config", "re-applied; cleanup timer restarted"), true);
            source.m_288197_(() -> Component.m_237113_(
                    "  Forge reloads the TOML automatically when the file changes on disk.")
                    .m_130940_(ChatFormatting.DARK_GRAY), false);
            return 1;
        } catch (RuntimeException e) {
            IxbetorLagClear.LOGGER.error("Config reload failed", e);
            source.m_81352_(Component.m_237113_("Reload failed: " + e.getMessage()));
            return 0;
        }
    }

    // --- /lagclear hud -----------------------------------------------------------

    private static int hud(CommandSourceStack source, boolean enabled) {
        // The subscription is keyed by the player passed to HudSync, so only a ServerPlayer source
        // can toggle it; any other source gets an error and 0.
        if (source.m_81373_() instanceof ServerPlayer player) {
            HudSync.setSubscribed(player, enabled);
            source.m_288197_(() -> value("HUD", enabled ? "enabled" : "disabled"), false);
            return 1;
        }
        source.m_81352_(Component.m_237113_("The HUD can only be toggled by a player."));
        return 0;
    }

    // --- /lagclear debug -----------------------------------------------------------

    private static int debug(CommandSourceStack source, boolean enabled) {
        // Writes the static Cfg.debug field directly, without using the runtime, so this works
        // even when runtime() would return null; the new value takes effect at once for any code
        // that reads it.
        Cfg.debug = enabled;
        source.m_288197_(() -> value("Debug logging", (enabled ? "on" : "off")
                + " (runtime only, config file unchanged)"), true);
        return 1;
    }

    // --- formatting ------------------------------------------------------------------

    private static MutableComponent header(String text) {
        // Every header has the same gold prefix followed by the caller's text in white.
        return Component.m_237113_("[IxbetorLagClear] ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.WHITE));
    }

    /**
     * The key is indented two spaces and shown in gray with a colon, then the value in white; most
     * status lines go through this helper.
     */
    private static MutableComponent value(String key, String text) {
        return Component.m_237113_("  " + key + ": ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.WHITE));
    }

    private static MutableComponent tpsText(double tps) {
        // 19.5 or above is green, 17.0 up to 19.5 is yellow, and anything below 17.0 is red; for
        // example, 18.2 is yellow.
        ChatFormatting colour = tps >= 19.5 ? ChatFormatting.GREEN
                : tps >= 17.0 ? ChatFormatting.YELLOW : ChatFormatting.RED;
        return Component.m_237113_(format(tps)).m_130940_(colour);
    }

    private static MutableComponent msptText(double mspt) {
        // Here lower is better, the reverse of tpsText: 35.0 or below is green, above 35.0 up to
        // 50.0 is yellow, and above 50.0 is red. Exactly 50.0 is still yellow, while 50.01 is red.
        ChatFormatting colour = mspt <= 35.0 ? ChatFormatting.GREEN
                : mspt <= 50.0 ? ChatFormatting.YELLOW : ChatFormatting.RED;
        return Component.m_237113_(format(mspt)).m_130940_(colour);
    }

    private static String format(double value) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the server's default locale
        // is. Values round to two places, so 19.996 prints as 20.00.
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
