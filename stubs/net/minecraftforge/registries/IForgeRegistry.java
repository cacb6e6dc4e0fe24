// Stand-in for the Forge API so the mod can run here: a registry of ids to values.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {

    /** @return the value, or null when the id is not registered */
    V getValue(ResourceLocation key);

    boolean containsKey(ResourceLocation key);
}
