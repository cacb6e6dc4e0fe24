// Stand-in for the Minecraft API so the mod can run here: loaded and ticking chunks around the players, plus the forced ones.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {

    private final ServerLevel level;

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** getLoadedChunksCount: chunks within view distance of a player, and the forced chunks */
    public int m_8482_() {
        return chunksAround(level.getServer().m_6846_().m_11312_());
    }

    /** Ticking chunks: within simulation distance of a player, and the forced chunks */
    public int m_8427_() {
        return chunksAround(level.getServer().m_6846_().m_184213_());
    }

    private int chunksAround(int radius) {
        LongSet chunks = new LongOpenHashSet(level.m_8902_());
        for (ServerPlayer player : level.m_6907_()) {
            ChunkPos centre = player.m_146902_();
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    chunks.add(new ChunkPos(centre.x() + dx, centre.z() + dz).m_45588_());
                }
            }
        }
        return chunks.size();
    }
}
