// Stand-in for Tensura's player storage (Tensura): reset counter, lock slots and locked skills of one player.
package io.github.manasmods.tensura.storage.player;

import io.github.manasmods.tensura.world.TensuraGameRules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class TensuraPlayerStorage implements ITensuraPlayer {
    private int resetCounter;
    private int bonusSkillLock;
    private final List<ResourceLocation> lockedSkills = new ArrayList<>();

    @Override public int getResetCounter() { return resetCounter; }
    @Override public void setResetCounter(int counter) { this.resetCounter = counter; }
    @Override public int getBonusSkillLock() { return bonusSkillLock; }
    @Override public void setBonusSkillLock(int bonus) { this.bonusSkillLock = bonus; }
    @Override public List<ResourceLocation> getLockedSkills() { return lockedSkills; }

    @Override
    public void addLockedSkill(ResourceLocation skill) {
        if (!lockedSkills.contains(skill)) lockedSkills.add(skill);
    }

    @Override public void removeLockedSkill(ResourceLocation skill) { lockedSkills.remove(skill); }
    @Override public void clearLockedSkills() { lockedSkills.clear(); }

    /** Records that the data changed and must be synced/saved; this host does neither, so nothing is kept. */
    @Override public void markDirty() { }

    /** Keeps at most resetCounter / RESET_PER_SKILL_LOCK + bonusSkillLock locks, dropping the newest first. */
    public void limitLockedSkills(Level level) {
        int perLock = level.getGameRules().getInt(TensuraGameRules.RESET_PER_SKILL_LOCK);
        int allowed = Math.max(0, resetCounter / perLock + bonusSkillLock);
        while (lockedSkills.size() > allowed) {
            lockedSkills.removeLast();
        }
    }
}
