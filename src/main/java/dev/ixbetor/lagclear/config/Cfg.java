/*
 * Holds the mod's settings as plain static fields copied out of two Forge config specs, one common
 * and one client, which the static initializer builds from CommonConfig and ClientConfig. onLoad
 * and onReload take Forge's config events: a load bakes at once, while a reload only raises a flag
 * that pollCommonReload or pollClientReload hands over before bakeCommon or bakeClient is called.
 * Item, dimension and entity-type lists are kept as trimmed strings, and the item and entity-type
 * ones are resolved against the Forge registries lazily, on the first accessor call after each
 * common bake.
 */
package dev.ixbetor.lagclear.config;

import dev.ixbetor.lagclear.IxbetorLagClear;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Central, fully cached configuration access.
 *
 * <p>Every value the mod touches is copied out of the Forge config spec at load time.
 * Gameplay code therefore reads plain {@code static} fields instead of querying the spec.
 *
 * <p>A reload event does not re-bake directly: it only sets the volatile
 * {@code commonDirty}/{@code clientDirty} flags. Consumers poll them through
 * {@link #pollCommonReload()} / {@link #pollClientReload()} and re-bake on their own thread.
 */
public final class Cfg {

    /**
     * Both instance and spec pairs are built in the static initializer; the specs also tell which
     * config an event belongs to, by reference comparison in bake and onReload.
     */
    public static final CommonConfig COMMON;
    public static final ForgeConfigSpec COMMON_SPEC;
    public static final ClientConfig CLIENT;
    public static final ForgeConfigSpec CLIENT_SPEC;

    // --- Common: general ---
    public static boolean enabled;
    public static boolean debug;
    public static String chatPrefix;

    // --- Common: cleanup ---
    public static boolean cleanupEnabled;
    /**
     * Ticks at 20 per second, never below 20 after a bake.
     */
    public static int cleanupIntervalTicks;
    public static int batchSize;
    public static int gatherLevelsPerTick;
    public static int minItemAgeTicks;

    public static boolean protectNamed;
    public static boolean protectEnchanted;
    public static boolean protectNearPlayers;
    /**
     * Square of the configured radius in blocks, not the radius itself.
     */
    public static double protectRadiusSq;
    public static boolean clearXpOrbs;

    public static boolean warningsEnabled;
    /** Warning ticks-before-cleanup, strictly descending, each within the interval. */
    public static int[] warningTicks;
    public static int countdownThresholdSeconds;

    public static boolean announceResult;
    public static boolean announceResultOnlyIfRemoved;

    // --- user-visible message templates ---
    public static String msgWarningMinutes;
    public static String msgWarningSeconds;
    public static String msgWarningCountdown;
    public static String msgCleanupDone;
    public static String msgCleanupNothing;
    public static String msgManualFound;
    public static String msgManualStarted;

    // --- chunk optimizer ---
    public static boolean chunkOptEnabled;
    public static int chunkAnalysisIntervalTicks;
    public static boolean adaptiveSimDistance;
    public static int minSimDistance;
    public static boolean adaptiveViewDistance;
    public static int minViewDistance;
    public static int distanceRestoreDelayTicks;
    public static boolean logForcedChunksOnStart;

    // --- adaptive core ---
    public static boolean monitorEnabled;
    public static boolean adaptiveOptimization;
    public static double msptThreshold;
    public static double msptRecovery;
    public static double tpsThreshold;
    public static int sustainedTicks;
    public static boolean emergencyCleanup;
    public static int emergencyCooldownTicks;
    public static boolean logLagSpikes;
    public static double lagSpikeMspt;
    public static int lagSpikeCooldownTicks;
    public static int censusIntervalTicks;
    public static int hotChunkReportSize;

    // --- entity limiter ---
    public static boolean entityLimitEnabled;
    public static int maxSameTypePerChunk;
    public static boolean exemptNamed;
    public static boolean exemptTamed;
    public static boolean exemptPersistent;

    // --- client ---
    public static boolean clientOptimization;
    public static boolean hudEnabled;
    public static long hudUpdateIntervalMs;
    public static int hudX;
    public static int hudY;
    public static boolean hudShowFps;
    public static boolean hudShowMemory;
    public static boolean suppressDuplicateWarnings;

    // --- lists / resolved caches (rebuilt on every reload) ---
    private static Set<String> ignoredItemIds;
    private static Set<String> onlyItemIds;
    private static Set<String> ignoredDimensionIds;
    private static Set<String> entityLimitIgnoredIds;

    /**
     * Registry views of the id sets; null means not yet resolved since the last common bake.
     */
    private static Set<Item> resolvedIgnoredItems;
    private static Set<Item> resolvedOnlyItems;
    private static Set<EntityType<?>> resolvedIgnoredEntityTypes;

    /**
     * Volatile because the config event thread sets them while another thread reads and clears
     * them through the poll methods.
     */
    private static volatile boolean commonDirty;
    private static volatile boolean clientDirty;

    private Cfg() {}

    static {
        // configure calls the constructor with the builder and returns the populated instance
        // paired with the finished spec.
        Pair<CommonConfig, ForgeConfigSpec> common =
                new ForgeConfigSpec.Builder().configure(CommonConfig::new);
        COMMON = common.getLeft();
        COMMON_SPEC = common.getRight();

        Pair<ClientConfig, ForgeConfigSpec> client =
                new ForgeConfigSpec.Builder().configure(ClientConfig::new);
        CLIENT = client.getLeft();
        CLIENT_SPEC = client.getRight();

        // Defaults used until the first bake.
        enabled = true;
        debug = false;
        chatPrefix = "";
        cleanupEnabled = true;
        cleanupIntervalTicks = 18000;
        batchSize = 500;
        gatherLevelsPerTick = 1;
        minItemAgeTicks = 100;
        protectNamed = true;
        protectEnchanted = false;
        protectNearPlayers = false;
        protectRadiusSq = 64.0;
        clearXpOrbs = false;
        warningsEnabled = true;
        warningTicks = new int[0];
        countdownThresholdSeconds = 5;
        announceResult = true;
        announceResultOnlyIfRemoved = true;
        msgWarningMinutes = "";
        msgWarningSeconds = "";
        msgWarningCountdown = "";
        msgCleanupDone = "";
        msgCleanupNothing = "";
        msgManualFound = "";
        msgManualStarted = "";
        chunkOptEnabled = true;
        chunkAnalysisIntervalTicks = 200;
        adaptiveSimDistance = true;
        minSimDistance = 4;
        adaptiveViewDistance = false;
        minViewDistance = 6;
        distanceRestoreDelayTicks = 600;
        logForcedChunksOnStart = false;
        monitorEnabled = true;
        adaptiveOptimization = true;
        msptThreshold = 45.0;
        msptRecovery = 35.0;
        tpsThreshold = 18.0;
        sustainedTicks = 200;
        emergencyCleanup = false;
        emergencyCooldownTicks = 6000;
        logLagSpikes = true;
        lagSpikeMspt = 100.0;
        lagSpikeCooldownTicks = 600;
        censusIntervalTicks = 600;
        hotChunkReportSize = 10;
        entityLimitEnabled = false;
        maxSameTypePerChunk = 48;
        exemptNamed = true;
        exemptTamed = true;
        exemptPersistent = true;
        // These client defaults equal the defaults ClientConfig defines, so an unbaked client
        // matches an unedited config file.
        clientOptimization = true;
        hudEnabled = false;
        hudUpdateIntervalMs = 500L;
        hudX = 4;
        hudY = 4;
        hudShowFps = true;
        hudShowMemory = true;
        suppressDuplicateWarnings = true;
        // With empty id sets, isDimensionIgnored and hasOnlyItemsFilter return false and the lazy
        // accessors resolve to empty sets before any bake.
        ignoredItemIds = Collections.emptySet();
        onlyItemIds = Collections.emptySet();
        ignoredDimensionIds = Collections.emptySet();
        entityLimitIgnoredIds = Collections.emptySet();
    }

    /**
     * Registers the common and client specs with Forge under their types so that Forge loads them
     * and raises the load and reload events handled below.
     */
    public static void register(ModLoadingContext ctx) {
        ctx.registerConfig(ModConfig.Type.COMMON, COMMON_SPEC);
        ctx.registerConfig(ModConfig.Type.CLIENT, CLIENT_SPEC);
    }

    /**
     * The initial load bakes immediately on the event's thread, unlike a reload.
     */
    public static void onLoad(ModConfigEvent.Loading event) {
        bake(event.getConfig());
    }

    /**
     * Events for any other spec are ignored, and several reloads of one config before a poll
     * collapse into a single flag.
     */
    public static void onReload(ModConfigEvent.Reloading event) {
        // Re-bake is deferred to the thread that consumes the values; only flag the change here.
        if (event.getConfig().getSpec() == COMMON_SPEC) {
            commonDirty = true;
        } else if (event.getConfig().getSpec() == CLIENT_SPEC) {
            clientDirty = true;
        }
    }

    /** Returns {@code true} once per common config reload and clears the flag. */
    public static boolean pollCommonReload() {
        // A poll with nothing pending costs one volatile read and writes nothing.
        if (!commonDirty) {
            return false;
        }
        commonDirty = false;
        return true;
    }

    /** Returns {@code true} once per client config reload and clears the flag. */
    public static boolean pollClientReload() {
        if (!clientDirty) {
            return false;
        }
        clientDirty = false;
        return true;
    }

    /**
     * Dispatches by spec identity, so any other ModConfig passes through untouched; catching
     * RuntimeException keeps a failed value read from escaping the event handler.
     */
    private static void bake(ModConfig config) {
        try {
            if (config.getSpec() == COMMON_SPEC) {
                bakeCommon();
            } else if (config.getSpec() == CLIENT_SPEC) {
                bakeClient();
            }
        } catch (RuntimeException e) {
            // Keep the previous values instead of letting the handler throw.
            IxbetorLagClear.LOGGER.error("Failed to apply configuration, keeping previous values", e);
        }
    }

    /**
     * Copies every common value into the static fields, converting time settings to ticks; each
     * call replaces the fields again and drops the resolved registry caches.
     */
    public static void bakeCommon() {
        enabled = COMMON.enabled.get();
        debug = COMMON.debugMode.get();
        chatPrefix = COMMON.chatPrefix.get();

        // Minutes become ticks via ×60×20 with rounding: 15 minutes gives 18000, the default,
        // while 0.01 minutes gives 12 and is raised to 20.
        cleanupEnabled = COMMON.cleanupEnabled.get();
        // Clamp to at least one server second.
        cleanupIntervalTicks = Math.max(20,
                (int) Math.round(COMMON.cleanupIntervalMinutes.get() * 60 * 20));
        batchSize = COMMON.cleanupBatchSize.get();
        gatherLevelsPerTick = COMMON.cleanupGatherBudget.get();
        minItemAgeTicks = COMMON.minItemAgeTicks.get();

        protectNamed = COMMON.protectNamedItems.get();
        protectEnchanted = COMMON.protectEnchantedItems.get();
        protectNearPlayers = COMMON.protectItemsNearPlayers.get();
        double radius = COMMON.protectRadiusBlocks.get();
        // Squaring once here lets a distance check compare squared distances; a radius of 8 blocks
        // stores 64.0, the pre-bake default.
        protectRadiusSq = radius * radius;
        clearXpOrbs = COMMON.clearXpOrbs.get();

        warningsEnabled = COMMON.warningsEnabled.get();
        // Must come after cleanupIntervalTicks is assigned, because warnings at or beyond the new
        // interval are dropped against it.
        warningTicks = buildWarningTicks(COMMON.warningTimesSeconds.get(), cleanupIntervalTicks);
        countdownThresholdSeconds = COMMON.countdownThresholdSeconds.get();

        announceResult = COMMON.announceResult.get();
        announceResultOnlyIfRemoved = COMMON.announceResultOnlyIfRemoved.get();

        msgWarningMinutes = COMMON.msgWarningMinutes.get();
        msgWarningSeconds = COMMON.msgWarningSeconds.get();
        msgWarningCountdown = COMMON.msgWarningCountdown.get();
        msgCleanupDone = COMMON.msgCleanupDone.get();
        msgCleanupNothing = COMMON.msgCleanupNothing.get();
        msgManualFound = COMMON.msgManualFound.get();
        msgManualStarted = COMMON.msgManualStarted.get();

        chunkOptEnabled = COMMON.chunkOptEnabled.get();
        // Second-based settings here and below are multiplied by 20 to get ticks, so 10 seconds
        // becomes 200.
        chunkAnalysisIntervalTicks = COMMON.chunkAnalysisIntervalSeconds.get() * 20;
        adaptiveSimDistance = COMMON.adaptiveSimulationDistance.get();
        minSimDistance = COMMON.minSimulationDistance.get();
        adaptiveViewDistance = COMMON.adaptiveViewDistance.get();
        minViewDistance = COMMON.minViewDistance.get();
        distanceRestoreDelayTicks = COMMON.distanceRestoreDelaySeconds.get() * 20;
        logForcedChunksOnStart = COMMON.logForcedChunksOnStart.get();

        monitorEnabled = COMMON.monitorEnabled.get();
        adaptiveOptimization = COMMON.adaptiveOptimization.get();
        msptThreshold = COMMON.msptThreshold.get();
        // Recovery is capped at the threshold so it never sits above it: a threshold of 45 with
        // recovery 50 bakes recovery as 45.
        msptRecovery = Math.min(COMMON.msptRecovery.get(), msptThreshold);
        tpsThreshold = COMMON.tpsThreshold.get();
        sustainedTicks = COMMON.sustainedSeconds.get() * 20;
        emergencyCleanup = COMMON.emergencyCleanup.get();
        // Minutes to ticks: 5 minutes gives 6000, the pre-bake default.
        emergencyCooldownTicks = COMMON.emergencyCleanupCooldownMinutes.get() * 60 * 20;
        logLagSpikes = COMMON.logLagSpikes.get();
        lagSpikeMspt = COMMON.lagSpikeMspt.get();
        lagSpikeCooldownTicks = COMMON.lagSpikeLogCooldownSeconds.get() * 20;
        censusIntervalTicks = COMMON.censusIntervalSeconds.get() * 20;
        hotChunkReportSize = COMMON.hotChunkReportSize.get();

        entityLimitEnabled = COMMON.entityLimitEnabled.get();
        maxSameTypePerChunk = COMMON.maxSameTypePerChunk.get();
        exemptNamed = COMMON.exemptNamed.get();
        exemptTamed = COMMON.exemptTamed.get();
        exemptPersistent = COMMON.exemptPersistent.get();

        // Lists become trimmed string sets only; registry lookup waits until an accessor asks, so
        // the bake itself never touches the registries.
        ignoredItemIds = toSet(COMMON.ignoredItems.get());
        onlyItemIds = toSet(COMMON.onlyItems.get());
        ignoredDimensionIds = toSet(COMMON.ignoredDimensions.get());
        entityLimitIgnoredIds = toSet(COMMON.entityLimitIgnoredTypes.get());

        // Invalidate the resolved registry caches - resolution is lazy.
        resolvedIgnoredItems = null;
        resolvedOnlyItems = null;
        resolvedIgnoredEntityTypes = null;
    }

    /**
     * Reads only the client spec and derives nothing; the int HUD interval is widened to the long
     * field.
     */
    public static void bakeClient() {
        clientOptimization = CLIENT.clientOptimization.get();
        hudEnabled = CLIENT.hudEnabled.get();
        hudUpdateIntervalMs = CLIENT.hudUpdateIntervalMs.get();
        hudX = CLIENT.hudX.get();
        hudY = CLIENT.hudY.get();
        hudShowFps = CLIENT.hudShowFps.get();
        hudShowMemory = CLIENT.hudShowMemory.get();
        suppressDuplicateWarnings = CLIENT.suppressDuplicateWarnings.get();
    }

    /** Converts the second-based warning list to ticks, dropping anything out of range. */
    private static int[] buildWarningTicks(List<? extends Integer> seconds, int intervalTicks) {
        if (seconds.isEmpty()) {
            return new int[0];
        }
        // Sized for the case where every entry is kept; n counts the slots actually filled.
        int[] scratch = new int[seconds.size()];
        int n = 0;
        for (Integer s : seconds) {
            // Null entries are skipped rather than unboxed.
            if (s == null) {
                continue;
            }
            int ticks = s * 20;
            if (ticks <= 0 || ticks >= intervalTicks) {
                continue; // a warning must fall strictly inside the cleanup interval
            }
            // Linear scan over the kept entries, so a repeated second value yields one warning.
            boolean duplicate = false;
            for (int i = 0; i < n; i++) {
                if (scratch[i] == ticks) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                scratch[n++] = ticks;
            }
        }
        // For seconds [60, 10, 60, 0, 1000] and an interval of 18000: 1200 and 200 are kept, the
        // second 60 is a duplicate, 0 is not positive and 20000 is not below the interval, so
        // [1200, 200] sorts to [200, 1200] and is reversed to [1200, 200].
        int[] result = Arrays.copyOf(scratch, n);
        Arrays.sort(result);
        // Reverse into descending order.
        for (int i = 0, j = result.length - 1; i < j; i++, j--) {
            int tmp = result[i];
            result[i] = result[j];
            result[j] = tmp;
        }
        return result;
    }

    /** Trims, drops blanks, and builds a lookup set for {@code List<String>} config. */
    private static Set<String> toSet(List<? extends String> values) {
        // Empty input returns the shared immutable empty set instead of allocating.
        if (values.isEmpty()) {
            return Collections.emptySet();
        }
        // Null and blank entries are dropped, and entries that differ only in surrounding
        // whitespace collapse to one after trimming.
        Set<String> set = new HashSet<>(values.size() * 2);
        for (String v : values) {
            if (v != null && !v.isBlank()) {
                set.add(v.trim());
            }
        }
        return set;
    }

    /** @return {@code true} if the dimension is on the ignore-list. */
    public static boolean isDimensionIgnored(ResourceLocation id) {
        // Compares id.toString() exactly against the stored strings, so entries need the full
        // namespace:path form such as minecraft:the_nether; the isEmpty test skips the hash lookup
        // when nothing is listed.
        return !ignoredDimensionIds.isEmpty() && ignoredDimensionIds.contains(id.toString());
    }

    /** @return {@code true} when cleanup is restricted to {@link #onlyItems()}. */
    public static boolean hasOnlyItemsFilter() {
        // Checks the configured strings, not the resolved set, so a list whose ids all fail to
        // resolve still reports true while onlyItems() returns an empty set.
        return !onlyItemIds.isEmpty();
    }

    /**
     * The cache is read into a local first, so a bake that nulls the field during this call cannot
     * make it return null; two callers racing here may both resolve, and the last write stays.
     */
    public static Set<Item> ignoredItems() {
        Set<Item> cached = resolvedIgnoredItems;
        if (cached == null) {
            cached = resolveItems(ignoredItemIds);
            resolvedIgnoredItems = cached;
        }
        return cached;
    }

    /**
     * Same lazy pattern as ignoredItems, over onlyItemIds.
     */
    public static Set<Item> onlyItems() {
        Set<Item> cached = resolvedOnlyItems;
        if (cached == null) {
            cached = resolveItems(onlyItemIds);
            resolvedOnlyItems = cached;
        }
        return cached;
    }

    /**
     * Unlike resolveItems this always builds a new HashSet, even when no ids are listed, and it
     * logs only malformed ids.
     */
    public static Set<EntityType<?>> entityLimitIgnoredTypes() {
        Set<EntityType<?>> cached = resolvedIgnoredEntityTypes;
        if (cached == null) {
            cached = new HashSet<>();
            for (String id : entityLimitIgnoredIds) {
                // A null key from m_135820_ is treated as a malformed id.
                ResourceLocation key = ResourceLocation.m_135820_(id);
                if (key == null) {
                    IxbetorLagClear.LOGGER.warn("Ignoring malformed entity id in "
                            + "entity_limits.ignored_types: {}", id);
                    continue;
                }
                // Ids that parse but find no type are skipped without a warning, unlike unknown
                // item ids. The registry is defaulted: getValue would hand back its default type
                // for them rather than null, so the key is checked instead.
                if (ForgeRegistries.ENTITY_TYPES.containsKey(key)) {
                    cached.add(ForgeRegistries.ENTITY_TYPES.getValue(key));
                }
            }
            resolvedIgnoredEntityTypes = cached;
        }
        return cached;
    }

    /**
     * Shared by ignoredItems and onlyItems: malformed ids and ids absent from the item registry
     * are each logged and skipped, so one bad entry never drops the rest.
     */
    private static Set<Item> resolveItems(Set<String> ids) {
        if (ids.isEmpty()) {
            return Collections.emptySet();
        }
        Set<Item> set = new HashSet<>(ids.size() * 2);
        for (String id : ids) {
            ResourceLocation key = ResourceLocation.m_135820_(id);
            if (key == null) {
                IxbetorLagClear.LOGGER.warn("Ignoring malformed item id in config: {}", id);
                continue;
            }
            // containsKey guards the lookup so an unknown id is reported instead of being turned
            // into whatever getValue returns for a missing key.
            if (!ForgeRegistries.ITEMS.containsKey(key)) {
                IxbetorLagClear.LOGGER.warn("Unknown item id in config: {}", id);
                continue;
            }
            Item item = ForgeRegistries.ITEMS.getValue(key);
            if (item != null) {
                set.add(item);
            }
        }
        return set;
    }
}
