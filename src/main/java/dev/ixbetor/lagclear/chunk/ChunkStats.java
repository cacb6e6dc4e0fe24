package dev.ixbetor.lagclear.chunk;

import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * Aggregate chunk counters for the whole server, plus a per-dimension breakdown.
 *
 * <ul>
 *   <li>{@code loaded}  - chunks currently loaded by the chunk cache</li>
 *   <li>{@code ticking} - loaded chunks that are ticking</li>
 *   <li>{@code forced}  - vanilla force-loaded chunks</li>
 *   <li>{@code players} - players in the dimension(s)</li>
 * </ul>
 */
public record ChunkStats(int loaded, int ticking, int forced, int players, List<PerLevel> levels) {

    /** An empty snapshot, used before the first analysis pass. */
    public static final ChunkStats EMPTY = new ChunkStats(0, 0, 0, 0, Collections.emptyList());

    /** Chunk counts for a single dimension. */
    public record PerLevel(ResourceLocation dimension, int loaded, int ticking, int forced, int players) {}
}
