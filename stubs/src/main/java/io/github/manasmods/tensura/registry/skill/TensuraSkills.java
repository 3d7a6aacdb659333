// Stand-in for Tensura's skill registrations (Tensura): a handful of skills of every kind.
package io.github.manasmods.tensura.registry.skill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.ability.battlewill.Battlewill;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.Skill.SkillType;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public final class TensuraSkills {
    private TensuraSkills() {
    }

    public static void register(Registry<ManasSkill> registry) {
        for (String id : new String[]{"great_sage", "fighter", "guardian", "healer", "analyst", "sniper",
                "berserker", "predator", "gluttony"}) {
            add(registry, id, new Skill(SkillType.UNIQUE, 8.0F));
        }
        add(registry, "wisdom_lord", new Skill(SkillType.ULTIMATE, 20.0F));
        add(registry, "magic_sense", new Skill(SkillType.EXTRA, 0.0F));
        add(registry, "strength", new Skill(SkillType.COMMON, 3.0F));
        add(registry, "dark_vision", new Skill(SkillType.INTRINSIC, 0.0F));
        add(registry, "pain_resistance", new Skill(SkillType.RESISTANCE, 0.0F));
        add(registry, "fire_bolt", new Magic(10.0F, 50.0));
        add(registry, "aura_slash", new Battlewill(9.0F, 40.0));
    }

    private static void add(Registry<ManasSkill> registry, String path, ManasSkill skill) {
        registry.register(ResourceLocation.fromNamespaceAndPath("tensura", path), skill);
    }
}
