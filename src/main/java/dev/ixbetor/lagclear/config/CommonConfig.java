/*
 * Declares the mod's settings as typed handles on a Forge config spec, one final field per
 * setting, all created in a single pass by the package-private constructor from one builder. The
 * constructor moves through sections by pairing each push with a pop, which yields keys such as
 * general.enabled and item_cleanup.enabled. Each comment call attaches its text to the very next
 * define or push. Range and list definitions carry bounds or element checks, so the fields hold
 * value handles rather than plain numbers. The warning entries and the messages section are
 * created while item_cleanup is still open, so they are nested under that section.
 */
package dev.ixbetor.lagclear.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * All user-facing settings. Built with {@link ForgeConfigSpec} so values are validated against
 * ranges and the file is written with comments.
 */
public final class CommonConfig {

    /**
     * Handles for the general section. Their keys sit under "general" because they are defined
     * between the push and pop in the constructor.
     */
    public final ForgeConfigSpec.BooleanValue enabled;
    public final ForgeConfigSpec.BooleanValue debugMode;
    public final ForgeConfigSpec.ConfigValue<String> chatPrefix;

    // item_cleanup
    public final ForgeConfigSpec.BooleanValue cleanupEnabled;
    /**
     * The handle holds minutes as a double, not ticks. At 20 ticks per second, the default 15.0
     * corresponds to 15 × 60 × 20 = 18000 ticks.
     */
    public final ForgeConfigSpec.DoubleValue cleanupIntervalMinutes;
    public final ForgeConfigSpec.IntValue cleanupBatchSize;
    public final ForgeConfigSpec.IntValue cleanupGatherBudget;
    public final ForgeConfigSpec.IntValue minItemAgeTicks;
    public final ForgeConfigSpec.BooleanValue protectNamedItems;
    public final ForgeConfigSpec.BooleanValue protectEnchantedItems;
    public final ForgeConfigSpec.BooleanValue protectItemsNearPlayers;
    public final ForgeConfigSpec.DoubleValue protectRadiusBlocks;
    /**
     * These three list handles accept any string element. The builder checks only the element
     * type, not whether the text is a valid id.
     */
    public final ForgeConfigSpec.ConfigValue<List<? extends String>> ignoredItems;
    public final ForgeConfigSpec.ConfigValue<List<? extends String>> onlyItems;
    public final ForgeConfigSpec.ConfigValue<List<? extends String>> ignoredDimensions;
    public final ForgeConfigSpec.BooleanValue clearXpOrbs;

    // warnings
    public final ForgeConfigSpec.BooleanValue warningsEnabled;
    /**
     * Declared with a wildcard Integer list type to match the list returned by defineList with an
     * Integer-only element check.
     */
    public final ForgeConfigSpec.ConfigValue<List<? extends Integer>> warningTimesSeconds;
    public final ForgeConfigSpec.IntValue countdownThresholdSeconds;
    public final ForgeConfigSpec.BooleanValue announceResult;
    public final ForgeConfigSpec.BooleanValue announceResultOnlyIfRemoved;

    // messages
    public final ForgeConfigSpec.ConfigValue<String> msgWarningMinutes;
    public final ForgeConfigSpec.ConfigValue<String> msgWarningSeconds;
    public final ForgeConfigSpec.ConfigValue<String> msgWarningCountdown;
    public final ForgeConfigSpec.ConfigValue<String> msgCleanupDone;
    public final ForgeConfigSpec.ConfigValue<String> msgCleanupNothing;
    public final ForgeConfigSpec.ConfigValue<String> msgManualFound;
    public final ForgeConfigSpec.ConfigValue<String> msgManualStarted;

    // chunk_optimization
    public final ForgeConfigSpec.BooleanValue chunkOptEnabled;
    public final ForgeConfigSpec.IntValue chunkAnalysisIntervalSeconds;
    public final ForgeConfigSpec.BooleanValue adaptiveSimulationDistance;
    public final ForgeConfigSpec.IntValue minSimulationDistance;
    public final ForgeConfigSpec.IntValue minViewDistance;
    public final ForgeConfigSpec.BooleanValue adaptiveViewDistance;
    public final ForgeConfigSpec.IntValue distanceRestoreDelaySeconds;
    public final ForgeConfigSpec.BooleanValue logForcedChunksOnStart;

    // performance / adaptive
    public final ForgeConfigSpec.BooleanValue monitorEnabled;
    public final ForgeConfigSpec.BooleanValue adaptiveOptimization;
    public final ForgeConfigSpec.DoubleValue msptThreshold;
    public final ForgeConfigSpec.DoubleValue msptRecovery;
    public final ForgeConfigSpec.DoubleValue tpsThreshold;
    public final ForgeConfigSpec.IntValue sustainedSeconds;
    public final ForgeConfigSpec.BooleanValue emergencyCleanup;
    public final ForgeConfigSpec.IntValue emergencyCleanupCooldownMinutes;
    public final ForgeConfigSpec.BooleanValue logLagSpikes;
    public final ForgeConfigSpec.DoubleValue lagSpikeMspt;
    public final ForgeConfigSpec.IntValue lagSpikeLogCooldownSeconds;

    // census
    public final ForgeConfigSpec.IntValue censusIntervalSeconds;
    public final ForgeConfigSpec.IntValue hotChunkReportSize;

    // entity_limits (opt-in)
    public final ForgeConfigSpec.BooleanValue entityLimitEnabled;
    public final ForgeConfigSpec.IntValue maxSameTypePerChunk;
    public final ForgeConfigSpec.BooleanValue exemptNamed;
    public final ForgeConfigSpec.BooleanValue exemptTamed;
    public final ForgeConfigSpec.BooleanValue exemptPersistent;
    public final ForgeConfigSpec.ConfigValue<List<? extends String>> entityLimitIgnoredTypes;

    /**
     * Every final field must be assigned exactly once here. The order of the define calls, not the
     * order of the field declarations, decides the order in which entries appear in the written
     * file.
     */
    CommonConfig(ForgeConfigSpec.Builder b) {
        // The comment call applies to the pushed section header, not to the first entry inside it.
        b.comment("LagClear - global switches").push("general");
        enabled = b.comment("Master switch. When false the mod performs no work at all.")
                .define("enabled", true);
        debugMode = b.comment("Verbose logging of every optimisation pass. Keep false in production.")
                .define("debug_mode", false);
        chatPrefix = b.comment("Prefix prepended to every broadcast message. Supports section-sign colour codes.")
                .define("chat_prefix", "§6[§eLagClear§6]§r ");
        b.pop();

        b.comment("Scheduled removal of dropped ItemEntity (and optionally XP orbs).",
                "Only ground items are touched - never mobs, players, armor stands, vehicles or projectiles.")
                .push("item_cleanup");
        // This define has no preceding comment call, so the entry is written without one. The push
        // to item_cleanup keeps it distinct from general.enabled.
        cleanupEnabled = b.define("enabled", true);
        // The bounds correspond to 0.25 × 60 × 20 = 300 ticks at the low end and 1440 × 60 × 20 =
        // 1,728,000 ticks, one day, at the high end.
        cleanupIntervalMinutes = b.comment("Minutes between automatic cleanups. Converted to ticks internally (1s = 20 ticks).")
                .defineInRange("interval_minutes", 15.0, 0.25, 1440.0);
        cleanupBatchSize = b.comment("Maximum entities discarded per server tick. Lower = smoother, higher = faster.")
                .defineInRange("batch_size", 500, 1, 100_000);
        cleanupGatherBudget = b.comment("Maximum dimensions scanned per tick while collecting removal candidates.")
                .defineInRange("gather_levels_per_tick", 1, 1, 64);
        // The upper bound of 72000 ticks is 3600 seconds, one hour. Zero is allowed, in which case
        // no age-based protection applies.
        minItemAgeTicks = b.comment("Items younger than this (in ticks) are never removed. 100 ticks = 5 seconds.",
                        "Protects items a player just dropped or just mined.")
                .defineInRange("min_item_age_ticks", 100, 0, 72_000);
        protectNamedItems = b.comment("Never remove items renamed in an anvil.").define("protect_named_items", true);
        protectEnchantedItems = b.comment("Never remove enchanted items.").define("protect_enchanted_items", false);
        protectItemsNearPlayers = b.comment("Never remove items lying close to a player (see protect_radius_blocks).",
                        "Costs an extra distance check per candidate; cheap, but off by default.")
                .define("protect_items_near_players", false);
        // This entry has no comment of its own and is explained only by the
        // protect_items_near_players text. The range 0.0 to 128.0 includes zero.
        protectRadiusBlocks = b.defineInRange("protect_radius_blocks", 8.0, 0.0, 128.0);
        ignoredItems = b.comment("Item ids that are never removed, e.g. [\"minecraft:diamond\", \"minecraft:netherite_ingot\"].")
                .defineList("ignored_items", List.of(), o -> o instanceof String);
        // Same element check as ignored_items. An empty default list means the filter is off
        // according to its comment.
        onlyItems = b.comment("If non-empty, ONLY these item ids are removed. Takes precedence over ignored_items.")
                .defineList("only_items", List.of(), o -> o instanceof String);
        ignoredDimensions = b.comment("Dimension ids skipped entirely, e.g. [\"minecraft:the_end\"].")
                .defineList("ignored_dimensions", List.of(), o -> o instanceof String);
        clearXpOrbs = b.comment("Also remove loose experience orbs. Off by default - orbs are cheap and players expect them to stay.")
                .define("clear_xp_orbs", false);

        // There is no push before this line, so the key becomes item_cleanup.warnings_enabled
        // rather than a separate warnings section.
        warningsEnabled = b.define("warnings_enabled", true);
        // The pattern-matching instanceof rejects non-Integer elements, such as strings or
        // doubles, and any value of zero or below. Ordering and duplicates are not checked.
        warningTimesSeconds = b.comment("Seconds before the cleanup at which a warning is broadcast.")
                .defineList("warning_times_seconds",
                        List.of(300, 60, 10, 5, 4, 3, 2, 1),
                        o -> o instanceof Integer i && i > 0);
        // With the defaults, the entries 5, 4, 3, 2 and 1 are at or below the threshold of 5,
        // while 300, 60 and 10 are above it.
        countdownThresholdSeconds = b.comment("Warnings at or below this many seconds use the short countdown message.")
                .defineInRange("countdown_threshold_seconds", 5, 0, 60);
        announceResult = b.define("announce_result", true);
        announceResultOnlyIfRemoved = b.comment("Skip the result message when nothing was removed.")
                .define("announce_result_only_if_removed", true);

        // This push happens inside item_cleanup, so the templates are keyed as
        // item_cleanup.messages.warning_minutes and so on.
        b.comment("Message templates. Placeholders: {time}, {seconds}, {count}, {ms}.",
                "Use the section sign for colours.").push("messages");
        // Template entries are plain defines with no validation, so any string is accepted,
        // including one that lacks the placeholders.
        msgWarningMinutes = b.define("warning_minutes",
                "§fВыброшенные предметы будут удалены через §e{time}§f!");
        msgWarningSeconds = b.define("warning_seconds",
                "§fОчистка выброшенных предметов через §e{time}§f!");
        msgWarningCountdown = b.define("warning_countdown",
                "§fОчистка через §c{seconds}§f...");
        msgCleanupDone = b.define("cleanup_done",
                "§fУдалено выброшенных предметов: §a{count}");
        msgCleanupNothing = b.define("cleanup_nothing", "§fУдалять нечего.");
        msgManualFound = b.define("manual_found",
                "§fНайдено ItemEntity: §e{count}");
        msgManualStarted = b.define("manual_started",
                "§fУдаление запущено...");
        // The first pop closes messages and the second closes item_cleanup. Dropping either pop
        // would nest every later section one level deeper.
        b.pop();
        b.pop();

        b.comment("Chunk work reduction.",
                "This mod never removes tickets it does not own and never force-unloads a chunk.",
                "It only tunes the vanilla view/simulation distance, which is a supported runtime knob.")
                .push("chunk_optimization");
        chunkOptEnabled = b.define("enabled", true);
        // The bounds are 1 to 600 seconds, which at 20 ticks per second is 20 to 12000 ticks.
        chunkAnalysisIntervalSeconds = b.comment("How often chunk counters are sampled. Sampling is O(1) per dimension.")
                .defineInRange("analysis_interval_seconds", 10, 1, 600);
        adaptiveSimulationDistance = b.comment("Temporarily lower the simulation distance while the server is overloaded.",
                        "Simulation distance controls how many chunks tick - it is the single biggest safe TPS lever.")
                .define("adaptive_simulation_distance", true);
        // Both bounds are in chunks. The range 2 to 32 keeps the configured floor between the
        // vanilla minimum noted in the comment and 32.
        minSimulationDistance = b.comment("Floor for the adaptive simulation distance. Vanilla minimum is 2; 4 is a safe floor.")
                .defineInRange("min_simulation_distance", 4, 2, 32);
        adaptiveViewDistance = b.comment("Also lower the view distance under load. Off by default - it is visible to players.")
                .define("adaptive_view_distance", false);
        // Defined after adaptive_view_distance, although its field is declared before it, so it
        // follows that entry in the file. It has no comment text.
        minViewDistance = b.defineInRange("min_view_distance", 6, 3, 32);
        distanceRestoreDelaySeconds = b.comment("Seconds of healthy TPS required before distances are restored, one step at a time.")
                .defineInRange("restore_delay_seconds", 30, 5, 3600);
        logForcedChunksOnStart = b.comment("Log every force-loaded chunk region at server start (useful for auditing other mods).")
                .define("log_forced_chunks_on_start", false);
        b.pop();

        b.comment("Tick timing monitor and adaptive behaviour.").push("performance");
        monitorEnabled = b.define("monitor_enabled", true);
        adaptiveOptimization = b.comment("Enable the adaptive optimiser. It only ever tunes simulation/view distance",
                        "and (optionally) triggers an early item cleanup. It never touches mobs, redstone or containers.")
                .define("adaptive_optimization", true);
        // Defaults of 45 and 35 leave a 10 ms band between the overload and recovery values. Each
        // range is checked on its own.
        msptThreshold = b.comment("Average MSPT above which the server is considered overloaded.")
                .defineInRange("mspt_threshold", 45.0, 10.0, 1000.0);
        msptRecovery = b.comment("Average MSPT below which the server is considered healthy again (hysteresis).")
                .defineInRange("mspt_recovery", 35.0, 5.0, 1000.0);
        // The upper bound of 20.0 equals the 20 ticks per second implied by the tick conversion
        // noted above.
        tpsThreshold = b.comment("Measured TPS below which the server is considered overloaded.")
                .defineInRange("tps_threshold", 18.0, 1.0, 20.0);
        sustainedSeconds = b.comment("The overload condition must hold this long before anything is changed.")
                .defineInRange("sustained_seconds", 10, 1, 600);
        emergencyCleanup = b.comment("Run an unscheduled item cleanup when the server stays overloaded.",
                        "Warnings are still broadcast unless warnings_enabled is false.")
                .define("emergency_cleanup", false);
        // A range of 1 to 1440 minutes means the cooldown cannot be set to zero.
        emergencyCleanupCooldownMinutes = b.defineInRange("emergency_cleanup_cooldown_minutes", 5, 1, 1440);
        logLagSpikes = b.define("log_lag_spikes", true);
        // The range starts at 50.0, so the spike threshold cannot be set below 50 ms. The default
        // is 100.0.
        lagSpikeMspt = b.defineInRange("lag_spike_mspt", 100.0, 50.0, 10_000.0);
        lagSpikeLogCooldownSeconds = b.defineInRange("lag_spike_log_cooldown_seconds", 30, 1, 3600);
        b.pop();

        b.comment("Periodic entity census - feeds /lagclear status and the hot-chunk report.").push("census");
        // This is the only interval in the performance and census settings whose range includes 0,
        // which its comment assigns the meaning "disabled".
        censusIntervalSeconds = b.comment("0 disables the census entirely (status will then report on demand only).")
                .defineInRange("interval_seconds", 30, 0, 3600);
        hotChunkReportSize = b.defineInRange("hot_chunk_report_size", 10, 1, 50);
        b.pop();

        b.comment("OPT-IN entity density limiter. Disabled by default: it removes living entities.",
                        "Only unnamed, untamed, non-persistent mobs are ever considered.")
                .push("entity_limits");
        entityLimitEnabled = b.define("enabled", false);
        // The bounds of 4 to 4096 keep the per-type cap from being set below four.
        maxSameTypePerChunk = b.comment("Maximum entities of the same type allowed in a single chunk.",
                        "Everything beyond the cap, in scan order, is queued for removal.")
                .defineInRange("max_same_type_per_chunk", 48, 4, 4096);
        exemptNamed = b.define("exempt_named", true);
        exemptTamed = b.define("exempt_tamed", true);
        exemptPersistent = b.comment("Exempt mobs flagged persistenceRequired (spawn eggs, name tags, boss mobs, villagers with jobs).")
                .define("exempt_persistent", true);
        // Unlike the other id lists, this one has a non-empty default of three entity ids.
        // Elements are checked only for being strings.
        entityLimitIgnoredTypes = b.comment("Entity type ids never culled, e.g. [\"minecraft:villager\", \"minecraft:iron_golem\"].")
                .defineList("ignored_types",
                        List.of("minecraft:villager", "minecraft:iron_golem", "minecraft:wandering_trader"),
                        o -> o instanceof String);
        // Closes entity_limits, matching the last push and leaving the builder back at its root
        // level.
        b.pop();
    }
}
