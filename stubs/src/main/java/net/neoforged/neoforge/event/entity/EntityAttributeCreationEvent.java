// Stand-in for EntityAttributeCreationEvent (NeoForge): mod-bus event giving new living entity types their attributes.
package net.neoforged.neoforge.event.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class EntityAttributeCreationEvent extends Event implements IModBusEvent {
    private final Map<EntityType<?>, AttributeSupplier> added = new HashMap<>();

    /** Entities of the type are created with this set (read back through DefaultAttributes). */
    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        if (added.putIfAbsent(type, supplier) != null) {
            throw new IllegalStateException("Duplicate DefaultAttributes entry: " + type);
        }
        DefaultAttributes.put(type, supplier);
    }
}
