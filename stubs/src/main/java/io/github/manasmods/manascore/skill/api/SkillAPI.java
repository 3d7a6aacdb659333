// Stand-in for ManasCore's SkillAPI (ManasCore): the skill registry and per-entity skill storage keyed by UUID.
package io.github.manasmods.manascore.skill.api;

import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.registry.skill.TensuraSkills;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class SkillAPI {
    public static final ResourceKey<Registry<ManasSkill>> SKILL_REGISTRY_KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("manascore", "skills"));
    private static final Map<UUID, SkillStorage> STORAGES = new ConcurrentHashMap<>();
    private static Registry<ManasSkill> registry;

    private SkillAPI() {
    }

    /** The registry, filled with the Tensura skills on first use. */
    public static synchronized Registry<ManasSkill> getSkillRegistry() {
        if (registry == null) {
            registry = new Registry<>(SKILL_REGISTRY_KEY);
            TensuraSkills.register(registry);
        }
        return registry;
    }

    /** The entity's skills; a client copy of a player with the same UUID sees the same storage. */
    public static SkillStorage getSkillsFrom(Entity entity) {
        return STORAGES.computeIfAbsent(entity.getUUID(), id -> new SkillStorage());
    }
}
