// Stand-in for the Minecraft API so the mod can run here: a mob with persistence and a leash.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {

    private boolean persistenceRequired;
    private boolean leashed;

    public Mob(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** setPersistenceRequired */
    public void m_21530_() {
        persistenceRequired = true;
    }

    public void setLeashed(boolean leashed) {
        this.leashed = leashed;
    }

    /** isPersistenceRequired */
    public boolean m_21532_() {
        return persistenceRequired;
    }

    /** isLeashed */
    public boolean m_21523_() {
        return leashed;
    }

    /** removeWhenFarAway: a plain mob may despawn at any distance */
    public boolean m_6785_(double distanceToClosestPlayer) {
        return true;
    }
}
