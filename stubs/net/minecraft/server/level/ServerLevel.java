// Stand-in for the Minecraft API so the mod can run here: a server dimension with its entities, players and forced chunks.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;

/**
 * Keeps entities in a plain list, and tick only drops removed ones and raises the others'
 * tickCount; Minecraft's level also calls each entity's tick and keeps its own player list instead
 * of filtering the server's.
 */
public class ServerLevel extends Level {

    private final MinecraftServer server;
    private final List<Entity> entities = new ArrayList<>();
    private final LongSet forcedChunks = new LongOpenHashSet();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    /** One game tick: removed entities leave the level, the others grow a tick older. */
    public void tick() {
        entities.removeIf(Entity::m_213877_);
        entities.forEach(entity -> entity.f_19797_++);
    }

    /** getEntities */
    public <T extends Entity> void m_260813_(EntityTypeTest<Entity, T> test, Predicate<? super T> predicate, List<? super T> output) {
        for (Entity entity : entities) {
            T cast = entity.m_213877_() ? null : test.tryCast(entity);
            if (cast != null && predicate.test(cast)) output.add(cast);
        }
    }

    /** getAllEntities */
    public Iterable<Entity> m_8583_() {
        List<Entity> alive = new ArrayList<>(entities);
        alive.removeIf(Entity::m_213877_);
        return alive;
    }

    /** players */
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> here = new ArrayList<>();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.level() == this) here.add(player);
        }
        return here;
    }

    /** getChunkSource */
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    /** getForcedChunks */
    public LongSet m_8902_() {
        return forcedChunks;
    }
}
