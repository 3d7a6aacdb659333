// Stand-in for MoreUtils' data (MoreUtils): the server's set of banned skills.
package com.github.wal_bos.moreutils.data;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class MoreUtilsData {
    private static final Set<ResourceLocation> BANNED_SKILLS = ConcurrentHashMap.newKeySet();

    private MoreUtilsData() {
    }

    public static boolean isSkillBanned(ResourceLocation skill) {
        return skill != null && BANNED_SKILLS.contains(skill);
    }

    /** Returns false when it was already banned. */
    public static boolean banSkill(ResourceLocation skill) {
        return BANNED_SKILLS.add(skill);
    }
}
