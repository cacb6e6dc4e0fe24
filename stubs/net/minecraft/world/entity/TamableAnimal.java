// Stand-in for the Minecraft API so the mod can run here: a mob that a player can tame.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class TamableAnimal extends Mob {

    private boolean tame;

    public TamableAnimal(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** setTame */
    public void m_7105_(boolean tame) {
        this.tame = tame;
    }

    /** isTame */
    public boolean m_21824_() {
        return tame;
    }
}
