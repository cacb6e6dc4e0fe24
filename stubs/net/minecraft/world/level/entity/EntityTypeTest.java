// Stand-in for the Minecraft API so the mod can run here: selects the entities of one class.
package net.minecraft.world.level.entity;

public final class EntityTypeTest<B, T extends B> {

    private final Class<T> type;

    private EntityTypeTest(Class<T> type) {
        this.type = type;
    }

    /** forClass */
    public static <B, T extends B> EntityTypeTest<B, T> m_156916_(Class<T> type) {
        return new EntityTypeTest<>(type);
    }

    /** The entity as T, or null when it is not one. */
    public T tryCast(B entity) {
        return type.isInstance(entity) ? type.cast(entity) : null;
    }
}
