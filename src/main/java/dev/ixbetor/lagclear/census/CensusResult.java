package dev.ixbetor.lagclear.census;

import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * An immutable snapshot of one full census pass.
 *
 * <p>Besides the global counts it carries a per-dimension breakdown and the chunks
 * holding the most entities, so the load can be traced to where it comes from.
 */
public record CensusResult(
        int total,
        int items,
        int orbs,
        int living,
        int projectiles,
        int other,
        long completedAtMillis,
        long durationMicros,
        List<PerLevel> levels,
        List<HotChunk> hotChunks) {

    /**
     * A shared all-zero result, published before the first pass and after shutdown. Its
     * completedAtMillis of 0 cannot come from a real pass, which stamps the wall clock.
     */
    public static final CensusResult EMPTY = new CensusResult(
            0, 0, 0, 0, 0, 0, 0L, 0L, Collections.emptyList(), Collections.emptyList());

    /** Entity counts for a single dimension. */
    public record PerLevel(ResourceLocation dimension, int total, int items, int living) {}

    /** A chunk holding one of the largest numbers of entities seen in the pass. */
    public record HotChunk(ResourceLocation dimension, int chunkX, int chunkZ, int entities) {}
}
