/*
 * Performs one cleanup run in two phases spread over ticks. beginGather snapshots the server's
 * levels and the item filters and resets the counters. gatherStep then scans a budget of levels
 * per tick, caching player positions for each level and appending every entity that passes
 * acceptsItem or acceptsOrb to one shared queue. removeStep afterwards discards a batch of queued
 * entities per tick and releases the queue when it is done. beginGather must come before both
 * steps, and the counters it resets supply the statistics the scheduler reads once removal ends.
 */
package dev.ixbetor.lagclear.cleanup;

import dev.ixbetor.lagclear.IxbetorLagClear;
import dev.ixbetor.lagclear.config.Cfg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.entity.EntityTypeTest;

/**
 * The two-phase cleanup itself.
 *
 * GATHER walks every level that is not ignored and queues removal
 * candidates: item entities and, if enabled, experience orbs. Each
 * candidate is checked in order: removal state, minimum age, name and
 * enchantment protection, the only/ignore item lists, then the
 * near-player check, which runs last.
 *
 * REMOVE then drains the queue across ticks. A queued entity can be
 * gone by then, which the liveness check in removeStep tolerates.
 */
public final class ItemCleanupManager {

    /**
     * Built from the entity classes so that the level queries in gatherLevel are narrowed to
     * ItemEntity or ExperienceOrb.
     */
    private static final EntityTypeTest<Entity, ItemEntity> ITEM_TEST =
            EntityTypeTest.m_156916_(ItemEntity.class);
    private static final EntityTypeTest<Entity, ExperienceOrb> ORB_TEST =
            EntityTypeTest.m_156916_(ExperienceOrb.class);

    /** Past this size the gather queue is reallocated to the floor size. */
    private static final int SHRINK_THRESHOLD = 8192;

    /**
     * Candidates from all scanned levels in scan order; removeCursor marks how far removeStep has
     * drained the list.
     */
    private List<Entity> queue = new ArrayList<>(256);
    private List<ServerLevel> levels = Collections.emptyList();
    /**
     * Index in levels of the next level that gatherStep will scan.
     */
    private int levelCursor;
    private int removeCursor;
    private int removedTotal;
    private long gatherNanos;
    private long removeNanos;

    // Player positions cached once per level (3 doubles each).
    private double[] playerPositions = new double[0];
    /**
     * Number of valid x, y, z triples at the start of playerPositions for the level currently
     * being scanned; 0 makes isNearPlayer return false at once.
     */
    private int playerCount;

    private Set<Item> ignoredItems = Collections.emptySet();
    private Set<Item> onlyItems = Collections.emptySet();
    private boolean useOnlyFilter;

    public void beginGather(MinecraftServer server) {
        queue.clear();
        levelCursor = 0;
        removeCursor = 0;
        removedTotal = 0;
        gatherNanos = 0L;
        removeNanos = 0L;

        // Copying the levels gives the gather steps a fixed list to walk by index across several
        // ticks.
        List<ServerLevel> snapshot = new ArrayList<>(4);
        for (ServerLevel level : server.m_129785_()) {
            snapshot.add(level);
        }
        levels = snapshot;
        // The filters are fetched once per run, so every candidate in the run is judged against
        // the same lists.
        ignoredItems = Cfg.ignoredItems();
        onlyItems = Cfg.onlyItems();
        useOnlyFilter = Cfg.hasOnlyItemsFilter();
    }

    /** @return true once every level has been visited. */
    public boolean gatherStep(int levelsPerTick) {
        long start = System.nanoTime();
        int budget = levelsPerTick;
        // With levelsPerTick 1 and three levels, gathering takes three calls, and the third
        // returns true.
        while (budget-- > 0 && levelCursor < levels.size()) {
            ServerLevel level = levels.get(levelCursor++);
            try {
                gatherLevel(level);
            } catch (RuntimeException e) {
                // One broken dimension must not stop the others from being scanned.
                IxbetorLagClear.LOGGER.error("Item scan failed in {}, skipping dimension",
                        level.m_46472_().m_135782_(), e);
            }
        }
        gatherNanos += System.nanoTime() - start;

        if (levelCursor >= levels.size()) {
            // Dropping the snapshot releases the level references as soon as scanning ends.
            levels = Collections.emptyList();
            if (Cfg.debug) {
                IxbetorLagClear.LOGGER.info("Gathered {} removal candidates using {} us of tick time",
                        queue.size(), gatherNanos / 1000L);
            }
            return true;
        }
        return false;
    }

    private void gatherLevel(ServerLevel level) {
        // Ignored dimensions contribute no candidates, and their players are not cached.
        if (Cfg.isDimensionIgnored(level.m_46472_().m_135782_())) return;

        cachePlayers(level);
        // Matches are appended straight into queue, which accumulates candidates from every level
        // of the run.
        level.m_260813_(ITEM_TEST, this::acceptsItem, queue);
        if (Cfg.clearXpOrbs) {
            level.m_260813_(ORB_TEST, this::acceptsOrb, queue);
        }
    }

    private void cachePlayers(ServerLevel level) {
        if (!Cfg.protectNearPlayers) {
            playerCount = 0;
            return;
        }
        List<ServerPlayer> players = level.m_6907_();
        playerCount = players.size();
        // The array only grows, to at least 16 doubles; 7 players need 21. Entries beyond
        // playerCount * 3 are left over from earlier levels and are never read.
        if (playerPositions.length < playerCount * 3) {
            playerPositions = new double[Math.max(16, playerCount * 3)];
        }
        for (int i = 0; i < playerCount; i++) {
            ServerPlayer player = players.get(i);
            playerPositions[i * 3] = player.m_20185_();
            playerPositions[i * 3 + 1] = player.m_20186_();
            playerPositions[i * 3 + 2] = player.m_20189_();
        }
    }

    // ---- per-item predicates: cheap checks first, distance check last ----

    private boolean acceptsItem(ItemEntity entity) {
        if (entity.m_213877_()) return false;
        // A minItemAgeTicks of 0 or less turns the age check off.
        if (Cfg.minItemAgeTicks > 0 && entity.f_19797_ < Cfg.minItemAgeTicks) return false;

        ItemStack stack = entity.m_32055_();
        // Empty stacks bypass the protection and list checks, leaving only the near-player test.
        if (!stack.m_41619_()) {
            if (Cfg.protectNamed && stack.m_41788_()) return false;
            if (Cfg.protectEnchanted && stack.m_41793_()) return false;
            Item item = stack.m_41720_();
            // When an only-list is configured it replaces the ignore list completely, so ignored
            // items are not consulted.
            if (useOnlyFilter) {
                if (!onlyItems.contains(item)) return false;
            } else if (!ignoredItems.isEmpty() && ignoredItems.contains(item)) {
                return false;
            }
        }
        return !isNearPlayer(entity);
    }

    private boolean acceptsOrb(ExperienceOrb orb) {
        // Orbs get only the liveness, age and near-player checks; the item filters do not apply to
        // them.
        if (orb.m_213877_()) return false;
        if (Cfg.minItemAgeTicks > 0 && orb.f_19797_ < Cfg.minItemAgeTicks) return false;
        return !isNearPlayer(orb);
    }

    private boolean isNearPlayer(Entity entity) {
        if (playerCount == 0) return false;
        double ex = entity.m_20185_();
        double ey = entity.m_20186_();
        double ez = entity.m_20189_();
        // Cfg.protectRadiusSq is compared directly with squared distances, which avoids a square
        // root; a distance exactly on the limit counts as near.
        double limit = Cfg.protectRadiusSq;
        for (int i = 0; i < playerCount; i++) {
            double dx = playerPositions[i * 3] - ex;
            double dy = playerPositions[i * 3 + 1] - ey;
            double dz = playerPositions[i * 3 + 2] - ez;
            if (dx * dx + dy * dy + dz * dz <= limit) return true;
        }
        return false;
    }

    /** @return true once every queued entity has been visited. */
    public boolean removeStep(int batchSize) {
        long start = System.nanoTime();
        int size = queue.size();
        // With 250 entities queued and batchSize 100, successive calls cover indices 0-99, 100-199
        // and then 200-249, and the third call returns true.
        int end = Math.min(removeCursor + batchSize, size);
        while (removeCursor < end) {
            Entity entity = queue.get(removeCursor);
            // Skip entities already removed since the scan.
            if (entity != null && !entity.m_213877_()) {
                try {
                    // A failure on one entity is logged and skipped, so removedTotal counts only
                    // successful discards.
                    entity.m_146870_();
                    removedTotal++;
                } catch (RuntimeException e) {
                    IxbetorLagClear.LOGGER.debug("Failed to discard entity {}", entity, e);
                }
            }
            removeCursor++;
        }
        removeNanos += System.nanoTime() - start;

        // An empty queue finishes and returns true on the first call.
        if (removeCursor >= size) {
            releaseQueue();
            return true;
        }
        return false;
    }

    private void releaseQueue() {
        // A queue that grew past the threshold is replaced so that its large backing array can be
        // freed; smaller queues keep their capacity for the next run.
        if (queue.size() > SHRINK_THRESHOLD) {
            queue = new ArrayList<>(256);
        } else {
            queue.clear();
        }
        removeCursor = 0;
    }

    public int candidateCount() {
        return queue.size();
    }

    public int removedTotal() {
        return removedTotal;
    }

    public long removeMillis() {
        // Integer division truncates, so removal that took less than 1 ms in total reports 0.
        return removeNanos / 1_000_000L;
    }

    public long gatherMicros() {
        return gatherNanos / 1_000L;
    }

    /** Drops all scan state. */
    public void clear() {
        // Unlike releaseQueue, this always replaces both the list and the player array and empties
        // the level snapshot, so a run aborted mid-gather or mid-remove leaves nothing behind.
        queue = new ArrayList<>(256);
        levels = Collections.emptyList();
        levelCursor = 0;
        removeCursor = 0;
        removedTotal = 0;
        playerCount = 0;
        playerPositions = new double[0];
        ignoredItems = Collections.emptySet();
        onlyItems = Collections.emptySet();
    }
}
