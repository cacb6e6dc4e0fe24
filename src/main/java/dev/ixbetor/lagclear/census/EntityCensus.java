package dev.ixbetor.lagclear.census;

import dev.ixbetor.lagclear.IxbetorLagClear;
import dev.ixbetor.lagclear.config.Cfg;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ChunkPos;

/**
 * Counts loaded entities by type across all levels, together with a per-dimension
 * breakdown and a leaderboard of the chunks holding the most entities.
 *
 * <p>The pass runs in slices of one dimension per tick, and a new pass starts after
 * the configured interval has elapsed.
 */
public final class EntityCensus {

    private final MinecraftServer server;

    /**
     * Ticks left before the next pass. It starts at 0, so the first enabled tick begins a pass at
     * once.
     */
    private int cooldown;
    /**
     * Levels of the pass in progress. An empty list means no pass is running, and tick() uses that
     * to choose between waiting and stepping.
     */
    private List<ServerLevel> pending = Collections.emptyList();
    private int cursor;
    private long scanNanos;

    private int total;
    private int items;
    private int orbs;
    private int living;
    private int projectiles;
    private int other;
    private List<CensusResult.PerLevel> levelAccumulator = new ArrayList<>(4);

    /**
     * Holds the tally for the level being scanned only. It is cleared per level, so the chunk key
     * needs no dimension.
     */
    private final Long2IntOpenHashMap chunkCounts = new Long2IntOpenHashMap();
    /**
     * A top-N leaderboard across all levels of a pass, kept as parallel arrays sorted by
     * descending count. Only the first hotSize entries are valid.
     */
    private long[] hotKeys = new long[0];
    private int[] hotValues = new int[0];
    private ResourceLocation[] hotDimensions = new ResourceLocation[0];
    private int hotSize;

    private CensusResult latest = CensusResult.EMPTY;

    public EntityCensus(MinecraftServer server) {
        this.server = server;
        chunkCounts.defaultReturnValue(0);
    }

    /** The most recent completed census (falls back to zeros before the first pass). */
    public CensusResult latest() {
        return latest;
    }

    /** Advances the rolling census by (at most) one dimension; called from the server tick. */
    public void tick() {
        if (Cfg.censusIntervalTicks <= 0) {
            return; // census disabled entirely
        }
        if (pending.isEmpty()) {
            // Pre-decrement: with an interval of 20, the pass begins on the 20th idle tick.
            // beginPass only gathers levels, and scanning starts on the next tick.
            if (--cooldown > 0) {
                return;
            }
            beginPass();
            return;
        }
        step();
    }

    /** Runs a census to completion immediately and returns its result. */
    public CensusResult runNow() {
        // Any partial pass is discarded. finishPass resets cooldown, so the rolling census then
        // waits a full interval.
        beginPass();
        while (!pending.isEmpty()) {
            step();
        }
        return latest;
    }

    private void beginPass() {
        List<ServerLevel> levels = new ArrayList<>(4);
        for (ServerLevel level : server.m_129785_()) {
            levels.add(level);
        }
        pending = levels;
        cursor = 0;
        total = 0;
        items = 0;
        orbs = 0;
        living = 0;
        projectiles = 0;
        other = 0;
        levelAccumulator = new ArrayList<>(levels.size());
        chunkCounts.clear();
        // At least one slot, so mergeHotChunks can always read hotValues[n - 1].
        int n = Math.max(1, Cfg.hotChunkReportSize);
        if (hotKeys.length != n) { // only reallocate when the configured size changes
            hotKeys = new long[n];
            hotValues = new int[n];
            hotDimensions = new ResourceLocation[n];
        }
        hotSize = 0;
        scanNanos = 0L;
        if (pending.isEmpty()) {
            finishPass(); // no levels - still publish an (empty) result for consistency
        }
    }

    private void step() {
        ServerLevel level = pending.get(cursor++);
        long start = System.nanoTime();
        try {
            scanLevel(level);
        } catch (RuntimeException e) {
            IxbetorLagClear.LOGGER.debug("Census failed for {}", level.m_46472_().m_135782_(), e);
        } finally {
            // Only scanning time is summed, so durationMicros excludes the ticks between slices.
            scanNanos += System.nanoTime() - start;
        }
        if (cursor >= pending.size()) {
            finishPass();
        }
    }

    private void scanLevel(ServerLevel level) {
        chunkCounts.clear();
        int levelTotal = 0;
        int levelItems = 0;
        int levelLiving = 0;
        for (Entity entity : level.m_8583_()) {
            levelTotal++;
            // The first matching type wins, so each entity is counted in exactly one bucket.
            if (entity instanceof ItemEntity) {
                levelItems++;
                items++;
            } else if (entity instanceof ExperienceOrb) {
                orbs++;
            } else if (entity instanceof LivingEntity) {
                levelLiving++;
                living++;
            } else if (entity instanceof Projectile) {
                projectiles++;
            } else {
                other++;
            }
            chunkCounts.addTo(entity.m_146902_().m_45588_(), 1);
        }
        total += levelTotal;
        levelAccumulator.add(new CensusResult.PerLevel(level.m_46472_().m_135782_(), levelTotal, levelItems, levelLiving));
        mergeHotChunks(level.m_46472_().m_135782_());
    }

    /**
     * Folds one dimension's chunk counts into the cross-dimension top-N, keeping it
     * sorted descending with a plain insertion shift.
     */
    private void mergeHotChunks(ResourceLocation dimension) {
        int n = hotValues.length;
        for (Long2IntMap.Entry entry : chunkCounts.long2IntEntrySet()) {
            int value = entry.getIntValue();
            // When the list is full, a count equal to the smallest kept entry is dropped, so
            // earlier chunks win ties.
            if (hotSize == n && value <= hotValues[n - 1]) {
                continue; // full and not better than the current smallest kept entry
            }
            // When full, the last slot is overwritten. Example with n=3, values [9,5,2] and a new
            // 6: i starts at 2, 5 shifts down, and 6 lands at i=1, giving [9,6,5].
            int i = hotSize < n ? hotSize++ : n - 1;
            while (i > 0 && hotValues[i - 1] < value) {
                hotValues[i] = hotValues[i - 1];
                hotKeys[i] = hotKeys[i - 1];
                hotDimensions[i] = hotDimensions[i - 1];
                i--;
            }
            hotValues[i] = value;
            hotKeys[i] = entry.getLongKey();
            hotDimensions[i] = dimension;
        }
    }

    private void finishPass() {
        // hotSize is below n when fewer chunks held entities.
        List<CensusResult.HotChunk> hot = new ArrayList<>(hotSize);
        for (int i = 0; i < hotSize; i++) {
            hot.add(new CensusResult.HotChunk(hotDimensions[i], ChunkPos.m_45592_(hotKeys[i]),
                    ChunkPos.m_45602_(hotKeys[i]), hotValues[i]));
        }
        // The copies keep the published result fixed while the next pass refills the accumulators.
        latest = new CensusResult(total, items, orbs, living, projectiles, other,
                System.currentTimeMillis(), scanNanos / 1000L,
                List.copyOf(levelAccumulator), List.copyOf(hot));
        pending = Collections.emptyList();
        cursor = 0;
        cooldown = Cfg.censusIntervalTicks;
        chunkCounts.clear(); // release the tally right away between passes
        if (Cfg.debug) {
            IxbetorLagClear.LOGGER.info("Census: {} entities ({} items) in {} us",
                    latest.total(), latest.items(), latest.durationMicros());
        }
    }

    /** Releases all scratch buffers and resets the published result. */
    public void shutdown() {
        pending = Collections.emptyList();
        levelAccumulator = new ArrayList<>();
        chunkCounts.clear();
        // trim also shrinks the backing table, which clear alone keeps.
        chunkCounts.trim();
        hotKeys = new long[0];
        hotValues = new int[0];
        hotDimensions = new ResourceLocation[0];
        hotSize = 0;
        latest = CensusResult.EMPTY;
    }
}
