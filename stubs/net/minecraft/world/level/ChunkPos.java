// Stand-in for the Minecraft API so the mod can run here: a chunk's coordinates, packed into a long.
package net.minecraft.world.level;

public class ChunkPos {

    private final int x;
    private final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public int x() {
        return x;
    }

    public int z() {
        return z;
    }

    /** toLong: x in the low half, z in the high half */
    public long m_45588_() {
        return (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32);
    }

    /** getX */
    public static int m_45592_(long packed) {
        return (int) packed;
    }

    /** getZ */
    public static int m_45602_(long packed) {
        return (int) (packed >>> 32);
    }
}
