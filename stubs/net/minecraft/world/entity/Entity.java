// Stand-in for the Minecraft API so the mod can run here: an entity in a dimension.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * startRiding links one vehicle to one passenger without checks; Minecraft's returns whether
 * riding succeeded and lets a vehicle carry several passengers, and its setCustomName takes a
 * Component.
 */
public class Entity {

    /** tickCount: grows by one each level tick */
    public int f_19797_;

    private final EntityType<?> type;
    private final Level level;
    private final UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private boolean removed;
    private String customName;
    private Entity vehicle;
    private Entity passenger;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public Level level() {
        return level;
    }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** startRiding */
    public void m_20329_(Entity vehicle) {
        this.vehicle = vehicle;
        vehicle.passenger = this;
    }

    public void setCustomName(String name) {
        customName = name;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** getX */
    public double m_20185_() {
        return x;
    }

    /** getY */
    public double m_20186_() {
        return y;
    }

    /** getZ */
    public double m_20189_() {
        return z;
    }

    /** chunkPosition */
    public ChunkPos m_146902_() {
        return new ChunkPos((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
    }

    /** isRemoved */
    public boolean m_213877_() {
        return removed;
    }

    /** discard */
    public void m_146870_() {
        removed = true;
    }

    /** getType */
    public EntityType<?> m_6095_() {
        return type;
    }

    /** hasCustomName */
    public boolean m_8077_() {
        return customName != null;
    }

    /** isPassenger */
    public boolean m_20159_() {
        return vehicle != null;
    }

    /** isVehicle */
    public boolean m_20160_() {
        return passenger != null;
    }
}
