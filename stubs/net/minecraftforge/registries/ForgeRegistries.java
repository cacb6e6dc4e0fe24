// Stand-in for the Forge API so the mod can run here: a small set of vanilla items and entity types.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;

public final class ForgeRegistries {

    public static final IForgeRegistry<Item> ITEMS = new Registry<>();
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new Registry<>();

    static {
        // Only these ids exist, all in the minecraft namespace.
        for (String id : new String[] {"dirt", "cobblestone", "rotten_flesh", "diamond", "netherite_ingot", "diamond_sword"}) {
            ((Registry<Item>) ITEMS).put(id, new Item());
        }
        Registry<EntityType<?>> types = (Registry<EntityType<?>>) ENTITY_TYPES;
        types.put("item", new EntityType<>(ItemEntity::new));
        types.put("experience_orb", new EntityType<>(ExperienceOrb::new));
        for (String id : new String[] {"zombie", "skeleton", "cow", "villager", "iron_golem", "wandering_trader"}) {
            types.put(id, new EntityType<>(Mob::new));
        }
        types.put("wolf", new EntityType<>(TamableAnimal::new));
        types.put("arrow", new EntityType<>(Projectile::new));
        types.put("minecart", new EntityType<>(Entity::new));
    }

    private ForgeRegistries() {}

    private static final class Registry<V> implements IForgeRegistry<V> {

        private final Map<ResourceLocation, V> values = new HashMap<>();

        void put(String id, V value) {
            values.put(new ResourceLocation("minecraft", id), value);
        }

        @Override
        public V getValue(ResourceLocation key) {
            // An unknown id gives null here; Forge's item and entity type registries give their
            // default entry, air or pig, instead.
            return values.get(key);
        }

        @Override
        public boolean containsKey(ResourceLocation key) {
            return values.containsKey(key);
        }
    }
}
