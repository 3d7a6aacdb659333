// Stand-in for Minecraft's DefaultAttributes: the attribute set each entity type is created with.
package net.minecraft.world.entity.ai.attributes;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    private static final AttributeSupplier MOB = AttributeSupplier.builder().add(Attributes.MAX_HEALTH)
            .add(Attributes.ATTACK_DAMAGE).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS)
            .add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED, 0.25).add(Attributes.FOLLOW_RANGE)
            .add(Attributes.SCALE).build();
    private static final AttributeSupplier PLAYER = AttributeSupplier.builder().add(Attributes.MAX_HEALTH)
            .add(Attributes.ATTACK_DAMAGE, 1).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS)
            .add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED, 0.1).add(Attributes.SCALE)
            .add(TensuraAttributes.MAX_MAGICULE).add(TensuraAttributes.MAX_AURA)
            .add(TensuraAttributes.MAX_SPIRITUAL_HEALTH).build();

    private DefaultAttributes() {
    }

    public static void put(EntityType<?> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    /** The registered set; vanilla players and mobs have built-in ones, like in the game. */
    public static AttributeSupplier getSupplier(EntityType<?> type) {
        AttributeSupplier s = SUPPLIERS.get(type);
        if (s != null) return s;
        if ("player".equals(BuiltInRegistries.ENTITY_TYPE.getKey(type).getPath())) return PLAYER;
        // Any type with no registered set, item included, gets the mob set here. The game keeps no
        // such fallback.
        return MOB;
    }
}
