package dev.ixbetor.lagclear.entity;

import dev.ixbetor.lagclear.IxbetorLagClear;
import dev.ixbetor.lagclear.config.Cfg;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.entity.EntityTypeTest;

/**
 * Thins out chunks that hold too many of the same mob type.
 *
 * <p>A census walks each level once and counts {@code (chunk, type) -> count} in a map that is
 * cleared rather than rebuilt; every mob beyond the configured per-chunk limit is queued. The
 * queue is then removed in batches over the following ticks instead of all at once.
 */
public final class EntityLimiter {

    /** Type test that limits the scan to {@link Mob} instances. */
    private static final EntityTypeTest<Entity, Mob> MOB_TEST = EntityTypeTest.m_156916_(Mob.class);

    private final MinecraftServer server;

    /** Mobs over the limit, waiting to be removed. */
    private final List<Entity> removalQueue = new ArrayList<>();
    /**
     * Index of the next queue entry to process. It returns to 0 whenever the queue is cleared, so
     * it stays within 0..size.
     */
    private int removeCursor;

    /** Scratch storage reused across passes. */
    private final List<Mob> scratch = new ArrayList<>();
    /** {chunk key -> {entity type -> count}} for the census in progress. */
    private final Long2ObjectOpenHashMap<Object2IntOpenHashMap<EntityType<?>>> counts = new Long2ObjectOpenHashMap<>();

    /**
     * Starts at 0, so the first enabled tick decrements to -1 and runs a census straight away.
     */
    private int cooldown;
    private long totalCulled;

    private Set<EntityType<?>> ignoredTypes = Set.of();

    public EntityLimiter(MinecraftServer server) {
        this.server = server;
    }

    public long totalCulled() {
        return totalCulled;
    }

    public void tick() {
        // Turning the limiter off drops the pending queue. The cooldown keeps its value.
        if (!Cfg.entityLimitEnabled) {
            if (!removalQueue.isEmpty()) {
                clearQueue();
            }
            return;
        }

        // While a queue drains, no census runs and the cooldown does not count down, so the
        // interval is measured from when draining finishes.
        if (removeCursor < removalQueue.size()) {
            removeStep(Cfg.batchSize);
            return;
        }

        if (--cooldown > 0) {
            return;
        }
        // There is a floor of 200 ticks. For example, a configured 60 still waits 200 ticks, and 0
        // or a negative value does the same.
        cooldown = Math.max(200, Cfg.censusIntervalTicks);

        try {
            scan();
        } catch (RuntimeException e) {
            IxbetorLagClear.LOGGER.error("Entity density scan failed, skipping this pass", e);
            // A failed pass drops whatever it queued, so no mobs from a half-finished census are
            // removed. The cooldown is already reset, so the next attempt waits a full interval.
            clearQueue();
        }
    }

    private void scan() {
        ignoredTypes = Cfg.entityLimitIgnoredTypes();
        // A new census replaces any leftover queue instead of appending to it.
        clearQueue();

        final int limit = Cfg.maxSameTypePerChunk;

        for (ServerLevel level : server.m_129785_()) {
            scratch.clear();
            // Chunk keys repeat across levels, so counts are cleared per level to keep dimensions
            // from mixing.
            counts.clear();

            level.m_260813_(MOB_TEST, this::isCandidate, scratch);

            for (int i = 0, n = scratch.size(); i < n; i++) {
                Mob mob = scratch.get(i);

                long chunk = mob.m_146902_().m_45588_();
                Object2IntOpenHashMap<EntityType<?>> perType = counts.get(chunk);
                if (perType == null) {
                    perType = newCounter();
                    counts.put(chunk, perType);
                }

                // addTo() returns the value before the increment.
                int seen = perType.addTo(mob.m_6095_(), 1) + 1;
                // With a limit of 3, the fourth and later mobs of one type in one chunk are
                // queued, and which ones are kept depends on scan order. A limit of 0 or less
                // queues every candidate.
                if (seen > limit) {
                    removalQueue.add(mob);
                }
            }
        }

        // Drop the references and the map's backing arrays; both are this pass's and nothing
        // later reads them, so letting them go keeps the detector's idle footprint small.
        scratch.clear();
        counts.clear();
        counts.trim();

        if (!removalQueue.isEmpty()) {
            IxbetorLagClear.LOGGER.info(
                    "Entity density limiter queued {} excess mobs for removal", removalQueue.size());
        }
    }

    private static Object2IntOpenHashMap<EntityType<?>> newCounter() {
        Object2IntOpenHashMap<EntityType<?>> map = new Object2IntOpenHashMap<>(4);
        // A type not yet present reads as 0, so addTo on it yields 1.
        map.defaultReturnValue(0);
        return map;
    }

    private boolean isCandidate(Mob mob) {
        if (mob.m_213877_() || mob.m_20159_() || mob.m_20160_()) {
            return false;
        }
        if (Cfg.exemptNamed && mob.m_8077_()) {
            return false;
        }
        if (Cfg.exemptPersistent && mob.m_21532_()) {
            return false;
        }
        if (Cfg.exemptTamed && mob instanceof TamableAnimal tamable && tamable.m_21824_()) {
            return false;
        }
        if (mob.m_21523_()) {
            return false;
        }
        if (!ignoredTypes.isEmpty() && ignoredTypes.contains(mob.m_6095_())) {
            return false;
        }
        return mob.m_6785_(0.0);
    }

    private void removeStep(int batchSize) {
        final int end = Math.min(removeCursor + batchSize, removalQueue.size());

        while (removeCursor < end) {
            Entity entity = removalQueue.get(removeCursor);
            // Entities can be removed, or named, tamed, leashed or mounted, between the census and
            // this batch, so the census's checks are repeated. Those are skipped and not counted
            // in totalCulled.
            if (entity instanceof Mob mob && isCandidate(mob)) {
                entity.m_146870_();
                totalCulled++;
            }
            removeCursor++;
        }

        // Once drained, the queue is emptied so it holds no references to removed entities.
        if (removeCursor >= removalQueue.size()) {
            clearQueue();
        }
    }

    private void clearQueue() {
        removalQueue.clear();
        removeCursor = 0;
    }

    /**
     * Releases every entity reference and the map's arrays. The next census rebuilds all of it.
     */
    public void shutdown() {
        clearQueue();
        scratch.clear();
        counts.clear();
        counts.trim();
        ignoredTypes = Set.of();
    }
}
