// Stand-in for Tensura's Skill (Tensura): a ManasSkill with a skill type (unique, ultimate, ...).
package io.github.manasmods.tensura.ability.skill;

import io.github.manasmods.manascore.skill.api.ManasSkill;

public class Skill extends ManasSkill {
    public enum SkillType { UNIQUE, ULTIMATE, COMMON, EXTRA, INTRINSIC, RESISTANCE }

    private final SkillType type;

    public Skill(SkillType type, float power) {
        super(power);
        this.type = type;
    }

    public SkillType getType() {
        return type;
    }
}
