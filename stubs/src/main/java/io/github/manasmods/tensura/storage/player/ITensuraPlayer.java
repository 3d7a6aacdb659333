// Stand-in for Tensura's player data interface (Tensura): reset counter and skills locked across resets.
package io.github.manasmods.tensura.storage.player;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public interface ITensuraPlayer {
    int getResetCounter();

    void setResetCounter(int counter);

    int getBonusSkillLock();

    void setBonusSkillLock(int bonus);

    /** The live list: changes to it change the player's locks. */
    List<ResourceLocation> getLockedSkills();

    void addLockedSkill(ResourceLocation skill);

    void removeLockedSkill(ResourceLocation skill);

    void clearLockedSkills();

    void markDirty();
}
