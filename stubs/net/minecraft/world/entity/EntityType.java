// Stand-in for the Minecraft API so the mod can run here: a registered kind of entity and how one is made.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {

    private final BiFunction<EntityType<T>, Level, T> factory;

    public EntityType(BiFunction<EntityType<T>, Level, T> factory) {
        this.factory = factory;
    }

    /** create */
    public T m_20615_(Level level) {
        return factory.apply(this, level);
    }
}
