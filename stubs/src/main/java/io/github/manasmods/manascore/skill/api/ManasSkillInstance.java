// Stand-in for ManasCore's ManasSkillInstance (ManasCore): one entity's copy of a skill with its mastery and use count.
package io.github.manasmods.manascore.skill.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public class ManasSkillInstance {
    public static final int MAX_MASTERY = 100;
    private final ManasSkill skill;
    private int mastery;
    private int uses;

    public ManasSkillInstance(ManasSkill skill) {
        this.skill = skill;
    }

    public ManasSkill getSkill() {
        return skill;
    }

    public int getMastery() {
        return mastery;
    }

    public void setMastery(int mastery) {
        this.mastery = Math.max(0, Math.min(MAX_MASTERY, mastery));
    }

    void recordCast() {
        uses++;
        setMastery(mastery + 1);
    }

    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.putString("skill", String.valueOf(skill.getRegistryName()));
        tag.putInt("mastery", mastery);
        tag.putInt("uses", uses);
        return tag;
    }

    /** Rebuilds an instance from {@link #toNBT()}; null when the tag names no registered skill. */
    public static ManasSkillInstance fromNBT(CompoundTag tag) {
        if (tag == null || !tag.contains("skill", Tag.TAG_STRING)) return null;
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("skill"));
        ManasSkill skill = id == null ? null : SkillAPI.getSkillRegistry().get(id);
        if (skill == null) return null;
        ManasSkillInstance instance = skill.createDefaultInstance();
        instance.setMastery(tag.getInt("mastery"));
        instance.uses = Math.max(0, tag.getInt("uses"));
        return instance;
    }
}
