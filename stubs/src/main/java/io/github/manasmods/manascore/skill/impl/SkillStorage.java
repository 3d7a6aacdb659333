// Stand-in for ManasCore's SkillStorage (ManasCore): the skills one entity has learned, in learning order.
package io.github.manasmods.manascore.skill.impl;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class SkillStorage {
    private final Map<ResourceLocation, ManasSkillInstance> skills = new LinkedHashMap<>();

    /** A snapshot of the learned skills. */
    public synchronized Collection<ManasSkillInstance> getLearnedSkills() {
        return new ArrayList<>(skills.values());
    }

    public synchronized Optional<ManasSkillInstance> getSkill(ResourceLocation id) {
        return Optional.ofNullable(skills.get(id));
    }

    /** Learns a skill with a fresh instance; false when it is unregistered or already learned. */
    public boolean learnSkill(ManasSkill skill) {
        return learnSkill(skill.createDefaultInstance());
    }

    public synchronized boolean learnSkill(ManasSkillInstance instance) {
        ResourceLocation id = instance.getSkill().getRegistryName();
        if (id == null || skills.containsKey(id)) return false;
        skills.put(id, instance);
        return true;
    }

    public synchronized boolean forgetSkill(ResourceLocation id) {
        return skills.remove(id) != null;
    }

    public synchronized void clear() {
        skills.clear();
    }
}
