// Stand-in for Minecraft's built-in registries: the entity types, defaulted to minecraft:pig like the game's.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public final class BuiltInRegistries {
    public static final Registry<EntityType<?>> ENTITY_TYPE =
            new Registry<>(Registries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace("pig"));

    static {
        EntityType.bootstrap(ENTITY_TYPE);
    }

    private BuiltInRegistries() {
    }
}
