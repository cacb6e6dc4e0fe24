package dev.ixbetor.lagclear.chunk;

import dev.ixbetor.lagclear.IxbetorLagClear;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;

/**
 * Read-only chunk and world-load analysis.
 *
 * <p>Only aggregate counters are read: how many chunks are loaded, how many are
 * ticking, how many are force-loaded, and how many players are in each dimension.
 */
public final class ChunkAnalyzer {

    private ChunkAnalyzer() {}

    /** Samples global + per-dimension chunk counters. */
    public static ChunkStats sample(MinecraftServer server) {
        // A null server yields the shared empty snapshot instead of throwing.
        if (server == null) {
            return ChunkStats.EMPTY;
        }
        List<ChunkStats.PerLevel> levels = new ArrayList<>(4);
        int loaded = 0;
        int ticking = 0;
        int forced = 0;
        int players = 0;
        for (ServerLevel level : server.m_129785_()) { // getAllLevels
            try {
                ServerChunkCache cache = level.m_7726_(); // getChunkSource
                int levelLoaded = cache.m_8482_();
                int levelTicking = cache.m_8427_();
                int levelForced = level.m_8902_().size(); // getForcedChunks
                int levelPlayers = level.m_6907_().size(); // players
                // Totals are added only after all four reads succeed, so a dimension that throws
                // is left out of both the totals and the breakdown.
                loaded += levelLoaded;
                ticking += levelTicking;
                forced += levelForced;
                players += levelPlayers;
                levels.add(new ChunkStats.PerLevel(level.m_46472_().m_135782_(), levelLoaded, levelTicking, levelForced, levelPlayers));
            } catch (RuntimeException e) {
                // Skip a dimension that fails to report instead of aborting the sample.
                IxbetorLagClear.LOGGER.debug("Chunk sampling failed for {}", level.m_46472_().m_135782_(), e);
            }
        }
        return new ChunkStats(loaded, ticking, forced, players, levels);
    }

    /** Logs the number of vanilla force-loaded chunks of every dimension that has any. */
    public static void logForcedChunks(MinecraftServer server) {
        // Unlike sample, there is no null check here, so server must be non-null.
        for (ServerLevel level : server.m_129785_()) {
            LongSet forced = level.m_8902_();
            if (!forced.isEmpty()) {
                IxbetorLagClear.LOGGER.info("Dimension {} has {} vanilla force-loaded chunks",
                        level.m_46472_().m_135782_(), forced.size());
            }
        }
    }
}
