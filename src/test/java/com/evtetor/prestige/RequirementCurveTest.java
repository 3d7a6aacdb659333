/*
 * Points the config folder at a temporary one, writes a prestige.json with a set EP curve, lock
 * rules and a level override, reloads it, and checks the values PrestigeManager derives.
 */
package com.evtetor.prestige;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtetor.config.RebirthConfigs;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RequirementCurveTest {

    @TempDir
    Path config;

    @Test
    void requirementAndLockSlotsFollowTheWrittenConfig() throws Exception {
        // The folder is set and the file written before the reload, so the reload sees this file.
        FMLPaths.CONFIGDIR.set(config);
        Files.createDirectories(config.resolve("evtetor"));
        Files.writeString(config.resolve("evtetor/prestige.json"), """
                {"configVersion": 1, "baseEpRequirement": 1000, "epRequirementMultiplier": 2,
                 "epRequirementFlatAdd": 500, "firstLockAtRebirth": 2, "rebirthsPerExtraLock": 3,
                 "maxLockSlots": 2, "levelOverrides": {"4": {"epRequired": 7}}}""");
        RebirthConfigs.reload();

        assertEquals(1000, PrestigeManager.epRequirementFor(1));
        assertEquals(5000, PrestigeManager.epRequirementFor(3));
        // The override for rebirth 4 gives 7 in place of the curve value.
        assertEquals(7, PrestigeManager.epRequirementFor(4));
        assertEquals(0, PrestigeManager.lockSlotsFor(1));
        assertEquals(1, PrestigeManager.lockSlotsFor(4));
        // The expected 2 at rebirth 8 equals maxLockSlots.
        assertEquals(2, PrestigeManager.lockSlotsFor(8));
    }
}
