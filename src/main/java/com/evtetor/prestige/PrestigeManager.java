package com.evtetor.prestige;

import com.evtetor.EvteTor;
import com.evtetor.client.ClientRebirthCache;
import com.evtetor.compat.BanBridge;
import com.evtetor.compat.CoinBridge;
import com.evtetor.config.RebirthConfigs;
import com.evtetor.data.PrestigeStore;
import com.evtetor.network.RebirthSyncPacket;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.battlewill.Battlewill;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.item.misc.ResetScrollItem;
import io.github.manasmods.tensura.menu.ReincarnationMenu;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.storage.player.ITensuraPlayer;
import io.github.manasmods.tensura.world.TensuraGameRules;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Everything about rebirths: requirements, the reset itself, skill locking,
 * boss quests, levels, the sync payload for the UI, and the in-game config editor.
 */
public final class PrestigeManager {

    private PrestigeManager() {}

    // pending /rebirth confirmations (uuid -> expiry epoch millis)
    private static final Map<UUID, Long> pending = new HashMap<>();

    // The tracked-boss id set and the derived pools are cached instead of being
    // rebuilt per call. They are rebuilt after invalidateCaches() or once the TTL
    // has run out, so edits to prestige.json are picked up.
    private static final long CACHE_TTL_MS = 5000L;
    private static volatile Set<ResourceLocation> trackedBossCache;
    private static volatile long cachesBuiltAt;
    private static final Map<String, Set<String>> poolCache = new ConcurrentHashMap<>();
    private static final Map<Integer, List<String>> bossListCache = new ConcurrentHashMap<>();
    private static final Map<Integer, List<String>> extraRaceCache = new ConcurrentHashMap<>();

    /** Makes the caches re-read prestige.json on their next use. */
    public static void invalidateCaches() {
        // Clearing only the set is enough. The next ensureCachesFresh sees null, takes the slow
        // path and clears every derived cache too.
        trackedBossCache = null;
    }

    private static void ensureCachesFresh() {
        Set<ResourceLocation> tracked = trackedBossCache;
        // Fast path without a lock. The volatile set is read once into a local so the null check
        // and the use refer to the same set.
        if (tracked != null && System.currentTimeMillis() - cachesBuiltAt < CACHE_TTL_MS) return;
        synchronized (PrestigeManager.class) {
            // Checked again under the lock so that, when threads race, only one of them clears and
            // rebuilds the caches.
            if (trackedBossCache != null && System.currentTimeMillis() - cachesBuiltAt < CACHE_TTL_MS) return;
            // every derived cache is rebuilt together with the tracked-boss set
            poolCache.clear();
            bossListCache.clear();
            extraRaceCache.clear();

            Set<ResourceLocation> ids = new LinkedHashSet<>();
            for (String id : allTrackedBosses()) {
                ResourceLocation rl = ResourceLocation.tryParse(id);
                if (rl != null) ids.add(rl);
            }
            // The timestamp is written before the volatile set is published. A reader on the fast
            // path that sees the new set therefore also sees the new time, and never pairs a fresh
            // set with an old timestamp.
            cachesBuiltAt = System.currentTimeMillis();
            trackedBossCache = ids;
        }
    }

    /**
     * Awakening options for the admin editor, lowercase ids.
     */
    public static final String[] AWAKENING_OPTIONS = {
            "none", "demon_lord_seed", "true_demon_lord", "hero_egg", "true_hero", "awakened"
    };

    // ------------------------------------------------------------------ config readers

    public static String brand() {
        String name = RebirthConfigs.prestige().brandName;
        // A null or blank name falls back to the default brand.
        return name != null && !name.isBlank() ? name : "Tensura ReRebirth";
    }

    private static RebirthConfigs.PrestigeLevelOverride override(int targetLevel) {
        LinkedHashMap<String, RebirthConfigs.PrestigeLevelOverride> o =
                RebirthConfigs.prestige().levelOverrides;
        // Override keys are the plain decimal level, so "3" matches but "03" does not.
        return o == null ? null : o.get(String.valueOf(targetLevel));
    }

    /**
     * EP required to reach {@code targetLevel}.
     */
    public static double epRequirementFor(int targetLevel) {
        RebirthConfigs.PrestigeLevelOverride o = override(targetLevel);
        if (o != null && o.epRequired != null) return o.epRequired;
        // Worked case: base 1000, multiplier 2, flatAdd 500 at target 3 gives 1000 * 2^2 + 500 * 2
        // = 5000. Target 1 always costs exactly the base.
        RebirthConfigs.PrestigeConfig c = RebirthConfigs.prestige();
        return c.baseEpRequirement
                * Math.pow(c.epRequirementMultiplier, targetLevel - 1)
                + c.epRequirementFlatAdd * (targetLevel - 1);
    }

    /**
     * Coin fee to reach {@code targetLevel} (0 when coins are unavailable).
     */
    public static long coinCostFor(int targetLevel) {
        // When no coin bridge is present, both the fee and the reward are 0 even if an override
        // sets them.
        if (!CoinBridge.available()) return 0L;
        RebirthConfigs.PrestigeLevelOverride o = override(targetLevel);
        if (o != null && o.coinCost != null) return o.coinCost;
        RebirthConfigs.PrestigeConfig c = RebirthConfigs.prestige();
        // Example: base 100 and multiplier 1.5 at target 3 give round(100 * 2.25) = 225.
        return Math.round(c.baseCoinCost * Math.pow(c.coinCostMultiplier, targetLevel - 1));
    }

    /**
     * Coin reward for reaching {@code targetLevel}.
     */
    public static long rewardCoinsFor(int targetLevel) {
        if (!CoinBridge.available()) return 0L;
        RebirthConfigs.PrestigeLevelOverride o = override(targetLevel);
        if (o != null && o.rewardCoins != null) return o.rewardCoins;
        RebirthConfigs.PrestigeConfig c = RebirthConfigs.prestige();
        return Math.round(c.baseRewardCoins * Math.pow(c.rewardCoinsMultiplier, targetLevel - 1));
    }

    /**
     * Boss quest: entity ids that must have been killed to reach {@code targetLevel}.
     */
    public static List<String> requiredBossesFor(int targetLevel) {
        RebirthConfigs.PrestigeLevelOverride o = override(targetLevel);
        // The override list is returned as is, uncached and unfiltered. Blank ids in it are
        // skipped later by callers such as missingBosses and buildSyncTag.
        if (o != null && o.requiredBosses != null) return o.requiredBosses; // explicit wins everywhere
        RebirthConfigs.PrestigeConfig c = RebirthConfigs.prestige();
        if (c.bossesByPrestige == null || c.bossesByPrestige.isEmpty()) return List.of();

        ensureCachesFresh();
        // When kills are cleared on every rebirth, the quest needs every boss up to the
        // target level; when kills are kept, only the target level's own bosses count.
        return bossListCache.computeIfAbsent(targetLevel, lvl ->
                new ArrayList<>(c.resetBossKillsOnPrestige
                        ? cumulativePool(c.bossesByPrestige, lvl, false)
                        : levelPool(c.bossesByPrestige, lvl)));
    }

    /**
     * The bosses needed for ONE level, ignoring every lower one.
     */
    private static Set<String> levelPool(LinkedHashMap<String, List<String>> pools, int level) {
        Set<String> ids = new LinkedHashSet<>();
        if (pools == null) return ids;
        List<String> list = pools.get(String.valueOf(level));
        if (list == null) return ids;
        for (String id : list) {
            if (id != null && !id.isBlank()) ids.add(id);
        }
        return ids;
    }

    /**
     * Awakening requirement for reaching {@code targetLevel} (lowercase id).
     */
    public static String awakeningFor(int targetLevel) {
        RebirthConfigs.PrestigeLevelOverride o = override(targetLevel);
        // A blank override falls through to the global requirement, and a blank global means
        // "none".
        if (o != null && o.awakeningRequirement != null && !o.awakeningRequirement.isBlank()) {
            return o.awakeningRequirement.toLowerCase(Locale.ROOT);
        }
        String req = RebirthConfigs.prestige().awakeningRequirement;
        return req == null || req.isBlank() ? "none" : req.toLowerCase(Locale.ROOT);
    }

    // ------------------------------------------------------------------ state

    public static int level(MinecraftServer server, UUID id) {
        return PrestigeStore.get(server, id).prestigeLevel;
    }

    /**
     * Rebirth level of a player on EITHER side: the server reads savedata, the
     * client reads the cache its last sync packet filled.
     */
    public static int levelOf(Player player) {
        if (player instanceof ServerPlayer sp) {
            return level(sp.getServer(), sp.getUUID());
        }
        // Reads the client cache. A missing "level" key reads as 0.
        return ClientRebirthCache.get().getInt("level");
    }

    /**
     * Bonus flat coins for a quest reward. Returns 0 when the bonus is disabled.
     */
    public static long questCoinBonus(ServerPlayer player, long baseCoins) {
        RebirthConfigs.PrestigeConfig c = RebirthConfigs.prestige();
        if (!c.enabled || c.questCoinBonusPercentPerLevel <= 0.0) return 0L;
        int level = level(player.getServer(), player.getUUID());
        if (level <= 0) return 0L;
        // Example: base 200 coins, level 3, 5 % per level gives round(200 * 3 * 5 / 100) = 30.
        return Math.round(baseCoins * level * c.questCoinBonusPercentPerLevel / 100.0);
    }

    // ------------------------------------------------------------------ unique pools

    /**
     * All ids in the levels up to {@code prestigeLevel}, optionally skipping banned skills.
     */
    private static Set<String> cumulativePool(LinkedHashMap<String, List<String>> pools, int prestigeLevel, boolean skillBans) {
        Set<String> unlocked = new LinkedHashSet<>();
        if (pools == null) return unlocked;
        for (Map.Entry<String, List<String>> entry : pools.entrySet()) {
            int lvl;
            try {
                lvl = Integer.parseInt(entry.getKey().trim());
            } catch (NumberFormatException e) {
                // a non-numeric level key is skipped with a warning
                EvteTor.LOGGER.warn("prestige.json pool has non-numeric level key '{}'", entry.getKey());
                continue;
            }
            // Levels are taken from the key, not from map order, so every key at or below
            // prestigeLevel counts, including "0" and negative numbers.
            if (lvl > prestigeLevel || entry.getValue() == null) continue;
            for (String id : entry.getValue()) {
                if (id == null || id.isBlank()) continue;
                if (skillBans) {
                    ResourceLocation rl = ResourceLocation.tryParse(id);
                    if (rl != null && BanBridge.isSkillBanned(rl)) continue;
                }
                unlocked.add(id);
            }
        }
        return unlocked;
    }

    public static Set<String> unlockedUniqueIds(int prestigeLevel) {
        ensureCachesFresh();
        // The "u" and "r" prefixes keep the unique-skill and race pools apart in the single shared
        // poolCache.
        return poolCache.computeIfAbsent("u" + prestigeLevel,
                k -> cumulativePool(RebirthConfigs.prestige().startingUniquesByPrestige, prestigeLevel, true));
    }

    public static Set<String> unlockedRaceIds(int prestigeLevel) {
        ensureCachesFresh();
        return poolCache.computeIfAbsent("r" + prestigeLevel, k -> restrictedRacePool(prestigeLevel));
    }

    /**
     * The race set for gateRaces: Tensura's own starting races, minus those that
     * racesByPrestige only unlocks at a higher level, plus every race it unlocks
     * at or below this level.
     */
    private static Set<String> restrictedRacePool(int prestigeLevel) {
        Map<String, Integer> minLevels = raceMinLevels();
        LinkedHashSet<String> allowed = new LinkedHashSet<>();
        try {
            for (String id : ReincarnationMenu.CONFIG.Races.startingRaces) {
                Integer min = minLevels.get(id);
                // A starting race that racesByPrestige lists at a higher level is held back until
                // that level. Races the map does not mention stay available at every level.
                if (min != null && min > prestigeLevel) continue; // still locked: reachable only by rebirthing
                allowed.add(id);
            }
        } catch (Throwable t) {
            EvteTor.LOGGER.error("Could not read Tensura's starting race list", t);
        }
        // Races from the map are added even when they are not Tensura starting races, which is how
        // a rebirth unlocks new ones.
        for (Map.Entry<String, Integer> entry : minLevels.entrySet()) {
            if (entry.getValue() <= prestigeLevel) allowed.add(entry.getKey());
        }
        return allowed;
    }

    /**
     * Smallest pool level each race appears at, keyed by registry id string.
     */
    private static Map<String, Integer> raceMinLevels() {
        RebirthConfigs.PrestigeConfig cfg = RebirthConfigs.prestige();
        HashMap<String, Integer> minLevels = new HashMap<>();
        if (cfg.racesByPrestige != null) {
            for (Map.Entry<String, List<String>> entry : cfg.racesByPrestige.entrySet()) {
                int lvl;
                try {
                    lvl = Integer.parseInt(entry.getKey().trim());
                } catch (NumberFormatException ignored) {
                    continue;
                }
                if (entry.getValue() == null) continue;
                for (String id : entry.getValue()) {
                    if (id == null || id.isBlank()) continue;
                    // When a race appears under several levels, the lowest one wins. For example,
                    // listing it under "2" and "5" unlocks it at 2. Non-numeric keys are skipped
                    // silently here, whereas cumulativePool logs a warning for them.
                    minLevels.merge(id.trim(), lvl, Math::min);
                }
            }
        }
        return minLevels;
    }

    /**
     * Race ids that racesByPrestige unlocks at or below {@code prestigeLevel},
     * added back to the race list on top of the filtered vanilla races.
     */
    public static List<String> unlockedExtraRaceIds(int prestigeLevel) {
        ensureCachesFresh();
        return extraRaceCache.computeIfAbsent(prestigeLevel, lvl -> {
            ArrayList<String> ids = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : raceMinLevels().entrySet()) {
                if (entry.getValue() <= lvl) ids.add(entry.getKey());
            }
            // Sorted because raceMinLevels is a HashMap. Without this the order sent to clients
            // and appended to the race list would follow hash order.
            ids.sort(String::compareTo); // stable order, independent of hash order
            return ids;
        });
    }

    /**
     * Filters Tensura's starting unique skills by the player's rebirth level.
     * <p>
     * Never throws: every error path returns the input untouched, so the worst
     * case is Tensura's unfiltered list.
     */
    public static List<ManasSkill> filterStartingUniques(Player player, List<ManasSkill> vanilla) {
        try {
            RebirthConfigs.PrestigeConfig cfg = RebirthConfigs.prestige();
            if (!cfg.enabled || !cfg.gateStartingUniques) return vanilla;
            if (vanilla == null || vanilla.isEmpty()) return vanilla;
            if (cfg.startingUniquesByPrestige == null || cfg.startingUniquesByPrestige.isEmpty()) return vanilla;
            // Only filtered on the server. Client callers always get the unfiltered list from this
            // method.
            if (!(player instanceof ServerPlayer sp)) return vanilla;

            Set<String> allowed = unlockedUniqueIds(level(sp.getServer(), sp.getUUID()));
            if (allowed.isEmpty()) return vanilla; // never lock anyone out of the creation screen

            ArrayList<ManasSkill> filtered = new ArrayList<>();
            for (ManasSkill skill : vanilla) {
                ResourceLocation id = skill.getRegistryName();
                // The ban check is repeated because unlockedUniqueIds is cached for up to
                // CACHE_TTL_MS. Checking here reflects the ban list at call time.
                if (id != null && allowed.contains(id.toString()) && !BanBridge.isSkillBanned(id)) {
                    filtered.add(skill);
                }
            }
            if (filtered.isEmpty()) {
                // never hand back an empty pool: fall back to Tensura's
                EvteTor.LOGGER.warn("Rebirth unique pool filtered every eligible skill for {} - using Tensura's pool",
                        sp.getGameProfile().getName());
                return vanilla;
            }
            return filtered;
        } catch (Throwable t) {
            EvteTor.LOGGER.error("Rebirth starting-unique filter failed", t);
            return vanilla;
        }
    }

    /**
     * Filters the race list by the player's rebirth level, on either side.
     * <p>
     * Never throws, and when the prestige data is not available on the client
     * it returns everything.
     */
    public static List<ManasRace> filterRaces(Player player, List<ManasRace> vanilla) {
        try {
            if (vanilla == null || player == null) return vanilla;

            Set<String> allowed;
            List<String> extras;
            if (player instanceof ServerPlayer sp) {
                RebirthConfigs.PrestigeConfig cfg = RebirthConfigs.prestige();
                if (!cfg.enabled || !cfg.gateRaces) return vanilla;
                if (cfg.racesByPrestige == null || cfg.racesByPrestige.isEmpty()) return vanilla;
                int level = level(sp.getServer(), sp.getUUID());
                allowed = unlockedRaceIds(level);
                extras = unlockedExtraRaceIds(level);
            } else {
                // On the client, the sets come from the last sync packet. Null means no packet has
                // arrived yet.
                allowed = ClientRebirthCache.allowedRaces();
                if (allowed == null) return vanilla; // no data yet: show everything, never lock out
                extras = ClientRebirthCache.extraRaces();
            }
            // An empty allowed set counts as "no gate", not as "nothing allowed".
            if (allowed.isEmpty()) return vanilla;

            ArrayList<ManasRace> filtered = new ArrayList<>();
            for (ManasRace race : vanilla) {
                ResourceLocation id = race.getRegistryName();
                if (id != null && allowed.contains(id.toString())) filtered.add(race);
            }
            // A fresh copy is used on this fallback because extra races get appended below.
            // Appending must never touch the caller's list, which may also be unmodifiable.
            List<ManasRace> result = filtered.isEmpty() ? new ArrayList<>(vanilla) : filtered;

            // Unlocked races from racesByPrestige are added after the filter;
            // skipping ids already present keeps the list duplicate-free.
            if (extras != null && !extras.isEmpty()) {
                LinkedHashSet<String> present = new LinkedHashSet<>();
                for (ManasRace race : result) {
                    ResourceLocation id = race.getRegistryName();
                    if (id != null) present.add(id.toString());
                }
                for (String id : extras) {
                    if (present.contains(id)) continue;
                    ResourceLocation rl = ResourceLocation.tryParse(id);
                    if (rl == null) continue;
                    ManasRace race = RaceAPI.getRaceRegistry().get(rl); // read-only: never createIfAbsent here
                    if (race == null) continue;
                    result.add(race);
                    present.add(id);
                }
            }
            // Returns the input rather than an empty list, so the race screen never ends up with
            // nothing to pick.
            return result.isEmpty() ? vanilla : result;
        } catch (Throwable t) {
            EvteTor.LOGGER.error("Rebirth race filter failed", t);
            return vanilla;
        }
    }

    // ------------------------------------------------------------------ skill locking

    /**
     * Locked skills a player may keep this many rebirths. 0 means no lock slot yet.
     */
    public static int lockSlotsFor(int level) {
        RebirthConfigs.PrestigeConfig cfg = RebirthConfigs.prestige();
        if (!cfg.enabled || !cfg.enableSkillLocking) return 0;
        // A negative firstLockAtRebirth counts as 0, here and in the slot formula below.
        if (level < Math.max(0, cfg.firstLockAtRebirth)) return 0;

        int slots = 1;
        if (cfg.rebirthsPerExtraLock > 0) {
            // Worked case: firstLockAtRebirth 2, rebirthsPerExtraLock 3, level 8 gives 1 + (8 - 2)
            // / 3 = 3 slots, which maxLockSlots 2 would cap to 2. A rebirthsPerExtraLock of 0
            // keeps it at a single slot.
            slots += (level - Math.max(0, cfg.firstLockAtRebirth)) / cfg.rebirthsPerExtraLock;
        }
        if (cfg.maxLockSlots > 0) slots = Math.min(slots, cfg.maxLockSlots);
        return slots;
    }

    /**
     * Share of Tensura's reset counter that the last sync wrote for this player,
     * stored rather than derived.
     */
    public static int syncedResetCounter(ServerPlayer player) {
        return Math.max(0, PrestigeStore.get(player.getServer(), player.getUUID()).syncedResetCounter);
    }

    /**
     * Reset counter this player SHOULD carry from rebirths: the level, capped by
     * maxSyncedResetCounter when that is set, or 0 when syncing is off.
     */
    private static int counterTarget(RebirthConfigs.PrestigeConfig cfg, int level) {
        if (!cfg.enabled || !cfg.syncResetCounter) return 0;
        // Example: level 7 with maxSyncedResetCounter 5 gives 5. A cap of 0 or below means no cap,
        // so the target is the level.
        return cfg.maxSyncedResetCounter > 0 ? Math.min(level, cfg.maxSyncedResetCounter) : level;
    }

    /**
     * Brings Tensura's reset counter in line with the rebirth level (when
     * syncResetCounter is on) and sets the bonus skill lock so the rebirth lock
     * slots beyond Tensura's own schedule are usable.
     */
    public static void syncLockSlots(ServerPlayer player) {
        try {
            RebirthConfigs.PrestigeConfig cfg = RebirthConfigs.prestige();
            ITensuraPlayer data = TensuraStorages.getPlayerDataFrom(player);
            PrestigeStore.Data stored = PrestigeStore.get(player.getServer(), player.getUUID());
            boolean dirty = false;
            int level = stored.prestigeLevel;
            int counter = Math.max(0, data.getResetCounter());
            boolean syncing = cfg.enabled && cfg.syncResetCounter;
            int target = syncing ? counterTarget(cfg, level) : 0;

            // First sync for this player: claim only what the current counter already covers.
            if (stored.syncedResetCounter < 0) {
                stored.syncedResetCounter = Math.min(Math.max(target, 0), counter);
                PrestigeStore.save(player.getUUID());
            }
            // With syncResetCounter off the counter belongs entirely to the player again:
            // drop our claim so a later re-enable cannot subtract a window accumulated
            // while this was off. With it on the counter never drops below the target; resets the
            // player gained beyond our claim (scrolls, an admin's value) stay, and a lowered target
            // takes back only the part of our claim above it.
            int wanted = syncing ? Math.max(target, counter - Math.max(0, stored.syncedResetCounter - target))
                    : Math.max(0, counter - stored.syncedResetCounter);
            if (counter != wanted || stored.syncedResetCounter != target) {
                data.setResetCounter(wanted);
                stored.syncedResetCounter = target;
                PrestigeStore.save(player.getUUID());
                dirty = true;
            }

            // Tensura already grants floor(counter / perLock) lock slots from the counter.
            // Subtract that so we only grant what it misses.
            int vanillaSlots = 0;
            try {
                int perLock = player.serverLevel().getGameRules().getInt(TensuraGameRules.RESET_PER_SKILL_LOCK);
                if (perLock > 0) vanillaSlots = data.getResetCounter() / perLock;
            } catch (Throwable ignored) {
            }
            int bonus = Math.max(0, lockSlotsFor(level) - vanillaSlots);
            if (data.getBonusSkillLock() != bonus) {
                data.setBonusSkillLock(bonus);
                dirty = true;
            }
            // Tensura's data is marked dirty only when the counter or the bonus lock actually
            // changed. Our store is saved separately, right where the claim changes.
            if (dirty) data.markDirty();
        } catch (Throwable t) {
            EvteTor.LOGGER.error("Failed to sync rebirth counters for {}", player.getGameProfile().getName(), t);
        }
    }

    /**
     * Coarse category used by {@code prestige.json -> lockableTypes}.
     */
    public static String skillCategory(ManasSkill skill) {
        try {
            if (skill instanceof Magic) return "magic";
            if (skill instanceof Battlewill) return "battlewill";
            // Tensura skill types are turned into lowercase names. Anything unreadable counts as
            // "other", which no editor-set whitelist contains.
            if (!(skill instanceof Skill tensuraSkill)) return "other";
            return tensuraSkill.getType().name().toLowerCase(Locale.ROOT); // unique/ultimate/common/extra/intrinsic/resistance
        } catch (Throwable e) {
            return "other";
        }
    }

    private static boolean lockable(String category) {
        List<String> types = RebirthConfigs.prestige().lockableTypes;
        // Exact, case-sensitive match against the lowercase categories from skillCategory.
        return types != null && types.contains(category);
    }

    /**
     * Our own copy of the locked skills, kept in the rebirth store so the locks
     * can be re-applied to Tensura if its list changes.
     */
    public static List<String> storedLocks(ServerPlayer player) {
        PrestigeStore.Data stored = PrestigeStore.get(player.getServer(), player.getUUID());
        if (stored.lockedSkills == null) stored.lockedSkills = new ArrayList<>();
        return stored.lockedSkills;
    }

    /**
     * One-time adoption of Tensura's existing locks into our own store, so the
     * feature switching on does not un-remember the player's current locks.
     */
    private static void adoptTensuraLocks(ServerPlayer player) {
        PrestigeStore.Data stored = PrestigeStore.get(player.getServer(), player.getUUID());
        // The flag is set before reading Tensura. If reading throws, adoption is still not tried
        // again.
        if (stored.adoptedTensuraLocks) return;
        stored.adoptedTensuraLocks = true;
        if (stored.lockedSkills == null) stored.lockedSkills = new ArrayList<>();
        try {
            for (ResourceLocation id : TensuraStorages.getPlayerDataFrom(player).getLockedSkills()) {
                String key = id.toString();
                if (!stored.lockedSkills.contains(key)) stored.lockedSkills.add(key);
            }
        } catch (Throwable ignored) {
        }
        // Saves even when Tensura had no locks, so the adopted flag is stored.
        PrestigeStore.save(player.getUUID());
    }

    /**
     * Pushes our locked-skill list into Tensura's player data: locks we don't
     * have are removed there, and ours are added.
     *
     * @return true when Tensura ended up holding exactly our list
     */
    public static boolean mirrorLocks(ServerPlayer player) {
        adoptTensuraLocks(player);
        List<String> wanted = storedLocks(player);
        try {
            ITensuraPlayer data = TensuraStorages.getPlayerDataFrom(player);

            // Iterates over a copy because removeLockedSkill changes the list being walked.
            for (ResourceLocation id : new ArrayList<>(data.getLockedSkills())) {
                if (!wanted.contains(id.toString())) {
                    data.removeLockedSkill(id);
                }
            }
            for (String key : wanted) {
                ResourceLocation id = ResourceLocation.tryParse(key);
                if (id == null || data.getLockedSkills().contains(id)) continue;
                data.addLockedSkill(id);
            }
            data.markDirty();

            // Verify that Tensura kept the list.
            int mirrored = data.getLockedSkills().size();
            // Only the counts are compared. A stored key that does not parse as a ResourceLocation
            // is never added to Tensura, so any such key makes this return false.
            if (mirrored == wanted.size()) return true;
            EvteTor.LOGGER.warn("Tensura kept {} of {} locked skills for {} - something else is clearing that list. "
                            + "Rebirth uses its own copy, so the locks still work.",
                    mirrored, wanted.size(), player.getGameProfile().getName());
            return false;
        } catch (Throwable t) {
            EvteTor.LOGGER.error("Could not mirror locked skills for {}", player.getGameProfile().getName(), t);
            return false;
        }
    }

    /**
     * Locks a skill: it survives the rebirth and is kept out of the re-roll.
     */
    public static int handleLock(ServerPlayer player, ResourceLocation skillId) {
        RebirthConfigs.PrestigeConfig cfg = RebirthConfigs.prestige();
        if (!cfg.enabled || !cfg.enableSkillLocking) {
            player.sendSystemMessage(Component.literal("§cSkill locking is disabled on this server."));
            return 0;
        }
        int level = level(player.getServer(), player.getUUID());
        int slots = lockSlotsFor(level);
        if (slots <= 0) {
            player.sendSystemMessage(Component.literal("§cYou unlock your first lock slot at rebirth §e✯ "
                    + Math.max(0, cfg.firstLockAtRebirth) + "§c (you are ✯ " + level + ")."));
            return 0;
        }
        try {
            SkillStorage skills = SkillAPI.getSkillsFrom(player);
            Optional<ManasSkillInstance> instance = skills.getSkill(skillId);
            if (instance.isEmpty()) {
                player.sendSystemMessage(Component.literal("§cYou don't have that skill."));
                return 0;
            }
            ManasSkill skill = instance.get().getSkill();
            String category = skillCategory(skill);
            if (!lockable(category)) {
                player.sendSystemMessage(Component.literal("§cOnly these skill types can be locked here: §f"
                        + String.join(", ", cfg.lockableTypes)));
                return 0;
            }
            if (BanBridge.isSkillBanned(skillId)) {
                player.sendSystemMessage(Component.literal("§cThat skill is banned and can't be locked."));
                return 0;
            }
            // Sync and adopt run before counting. Otherwise locks that only Tensura knows about
            // would not count against the slots.
            syncLockSlots(player);
            adoptTensuraLocks(player);
            List<String> locks = storedLocks(player);
            if (locks.contains(skillId.toString())) {
                player.sendSystemMessage(Component.literal("§cThat skill is already locked."));
                return 0;
            }
            if (locks.size() >= slots) {
                player.sendSystemMessage(Component.literal(
                        "§cAll your lock slots are used (§e" + slots + "§c). Unlock one first with §e/rebirth unlock§c."));
                return 0;
            }
            // Our store is the source of truth; Tensura's list is mirrored from it.
            locks.add(skillId.toString());
            PrestigeStore.save(player.getUUID());
            mirrorLocks(player);
            player.sendSystemMessage(Component.literal("§6[" + brand() + "] §aLocked §d"
                    + skill.getName().getString() + "§a - it survives your rebirth and takes the place of one"
                    + " random roll (" + locks.size() + "/" + slots + ")."));
            return 1;
        } catch (Throwable t) {
            EvteTor.LOGGER.error("Skill lock failed for {}", player.getGameProfile().getName(), t);
            player.sendSystemMessage(Component.literal("§cSomething went wrong - tell an admin to check the logs."));
            return 0;
        }
    }

    /**
     * Removes a lock.
     */
    public static int handleUnlock(ServerPlayer player, ResourceLocation skillId) {
        // There is no enabled or slot check here, so a lock can always be removed.
        try {
            adoptTensuraLocks(player);
            List<String> locks = storedLocks(player);
            if (!locks.remove(skillId.toString())) {
                player.sendSystemMessage(Component.literal("§cThat skill isn't locked."));
                return 0;
            }
            PrestigeStore.save(player.getUUID());
            mirrorLocks(player);
            player.sendSystemMessage(Component.literal("§6[" + brand() + "] §fUnlocked §d" + skillDisplayName(skillId)
                    + "§f."));
            return 1;
        } catch (Throwable t) {
            EvteTor.LOGGER.error("Skill unlock failed for {}", player.getGameProfile().getName(), t);
            return 0;
        }
    }

    /**
     * Lists the player's locked skills and remaining slots.
     */
    public static int handleLocks(ServerPlayer player) {
        try {
            // Sync and adopt BEFORE counting, otherwise locks only Tensura knows about read as "none".
            syncLockSlots(player);
            adoptTensuraLocks(player);
            int slots = lockSlotsFor(level(player.getServer(), player.getUUID()));
            List<String> locked = storedLocks(player);
            player.sendSystemMessage(Component.literal("§6§l✦ Locked skills ✦ §7(" + locked.size() + "/" + slots + " slots)"));
            for (String key : locked) {
                ResourceLocation id = ResourceLocation.tryParse(key);
                player.sendSystemMessage(Component.literal("§7- §d" + (id == null ? key : skillDisplayName(id))));
            }
            if (locked.isEmpty()) player.sendSystemMessage(Component.literal("§7None - lock one with §e/rebirth lock <skill>"));
            return locked.size();
        } catch (Throwable t) {
            return 0;
        }
    }

    private static String skillDisplayName(ResourceLocation id) {
        try {
            ManasSkill skill = SkillAPI.getSkillRegistry().get(id);
            if (skill != null) return skill.getName().getString();
        } catch (Throwable ignored) {
        }
        return id.toString();
    }

    /**
     * Keeps our locked list consistent after a rebirth: drops anything that is
     * banned, no longer of a lockable type, or beyond the new slot allowance,
     * then re-applies it to Tensura. The player is told what was taken off.
     */
    private static void enforceLocks(ServerPlayer player, int newLevel) {
        try {
            adoptTensuraLocks(player);
            List<String> locks = storedLocks(player);
            int slots = lockSlotsFor(newLevel);
            int kept = 0;
            // Iterates over a copy because locks.remove changes the stored list.
            for (String key : new ArrayList<>(locks)) {
                ResourceLocation id = ResourceLocation.tryParse(key);
                ManasSkill skill = id == null ? null : SkillAPI.getSkillRegistry().get(id);
                boolean allowed = skill != null
                        && lockable(skillCategory(skill))
                        && !BanBridge.isSkillBanned(id)
                        && kept < slots;
                if (allowed) {
                    kept++;
                    continue;
                }
                locks.remove(key);
                player.sendSystemMessage(Component.literal("§c[" + brand() + "] §fLock on §d"
                        + (id == null ? key : skillDisplayName(id)) + " §fwas removed (not allowed here)."));
            }
            // Saves even when nothing was removed.
            PrestigeStore.save(player.getUUID());
            mirrorLocks(player);
        } catch (Throwable t) {
            EvteTor.LOGGER.error("Lock enforcement failed for {}", player.getGameProfile().getName(), t);
        }
    }

    // ------------------------------------------------------------------ requirements

    public static double currentEp(ServerPlayer player) {
        try {
            double live = TensuraStorages.getExistenceFrom(player).getEP();
            // Takes the larger of live EP and max aura plus max magicule. For example, live 800
            // with 500 + 400 in attributes gives 900.
            return Math.max(live, attributeValue(player, TensuraAttributes.MAX_AURA)
                    + attributeValue(player, TensuraAttributes.MAX_MAGICULE));
        } catch (Throwable t) {
            EvteTor.LOGGER.error("Failed to read EP for {}", player.getGameProfile().getName(), t);
            // -1 is the failure value. failureReason turns it into a "try again" message, and
            // snapshotEcho clamps it to 0.
            return -1;
        }
    }

    private static double attributeValue(ServerPlayer player, Holder<Attribute> attribute) {
        try {
            AttributeInstance instance = player.getAttribute(attribute);
            return instance == null ? 0 : instance.getValue();
        } catch (Throwable ignored) {
            return 0;
        }
    }

    public static boolean meetsAwakening(ServerPlayer player, String requirement) {
        if (requirement == null || requirement.isBlank() || "none".equals(requirement)) return true;
        try {
            IExistence ex = TensuraStorages.getExistenceFrom(player);
            return switch (requirement) {
                // A higher awakening meets the lower one on the same path, so a True Demon Lord
                // also passes demon_lord_seed.
                case "demon_lord_seed" -> ex.isDemonLordSeed() || ex.isTrueDemonLord();
                case "true_demon_lord" -> ex.isTrueDemonLord();
                case "hero_egg" -> ex.isHeroEgg() || ex.isTrueHero();
                case "true_hero" -> ex.isTrueHero();
                case "awakened" -> ex.isTrueDemonLord() || ex.isTrueHero();
                // An unknown id passes, but a failure to read the data store fails. The two cases
                // are handled in opposite ways on purpose.
                default -> true; // unknown id in config must never hard-lock the feature
            };
        } catch (Throwable t) {
            EvteTor.LOGGER.error("Failed to read awakening for {}", player.getGameProfile().getName(), t);
            return false; // fail closed: an unreadable data store must not unlock rebirth
        }
    }

    /**
     * Human-readable label for an awakening id (for chat and the UI).
     */
    public static String awakeningLabel(String requirement) {
        return switch (requirement == null ? "none" : requirement) {
            case "demon_lord_seed" -> "Demon Lord Seed";
            case "true_demon_lord" -> "True Demon Lord";
            case "hero_egg" -> "Hero Egg";
            case "true_hero" -> "True Hero";
            case "awakened" -> "True Demon Lord or True Hero";
            default -> "None";
        };
    }

    /**
     * Display name for a quest boss, with the id as the fallback.
     */
    public static String bossDisplayName(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        // ENTITY_TYPE is a defaulted registry, so get on an unknown id returns its default entry.
        // The containsKey check keeps an unknown boss from showing another entity's name.
        if (rl != null && BuiltInRegistries.ENTITY_TYPE.containsKey(rl)) {
            return BuiltInRegistries.ENTITY_TYPE.get(rl).getDescription().getString();
        }
        return id;
    }

    /**
     * Every boss id named in any boss pool or level override.
     */
    private static Set<String> allTrackedBosses() {
        RebirthConfigs.PrestigeConfig cfg = RebirthConfigs.prestige();
        Set<String> ids = new LinkedHashSet<>();
        if (cfg.bossesByPrestige != null) for (List<String> l : cfg.bossesByPrestige.values()) if (l != null) ids.addAll(l);
        if (cfg.levelOverrides != null) for (RebirthConfigs.PrestigeLevelOverride o : cfg.levelOverrides.values())
            if (o != null && o.requiredBosses != null) ids.addAll(o.requiredBosses);
        return ids;
    }

    /**
     * Records a boss kill if it is part of ANY configured pool.
     */
    public static void recordBossKill(ServerPlayer player, ResourceLocation entityKey) {
        if (!RebirthConfigs.prestige().enabled) return;
        ensureCachesFresh();
        // After ensureCachesFresh this holds the parsed ids of every pool and override. A kill of
        // anything else returns here without touching the store.
        if (!trackedBossCache.contains(entityKey)) return; // hot path: nothing built per death

        String entityId = entityKey.toString();

        PrestigeStore.Data data = PrestigeStore.get(player.getServer(), player.getUUID());
        if (data.killedBosses == null) data.killedBosses = new ArrayList<>();
        // Each boss is recorded once, whatever level it belongs to. Kills for later levels are
        // kept for when those levels come up.
        if (data.killedBosses.contains(entityId)) return; // counted once

        data.killedBosses.add(entityId);
        PrestigeStore.save(player.getUUID());

        List<String> needed = requiredBossesFor(data.prestigeLevel + 1);
        int total = needed.size();
        long done = needed.stream().filter(data.killedBosses::contains).count();
        player.sendSystemMessage(Component.literal(
                "§6[" + brand() + "] §aBoss slain: §f" + bossDisplayName(entityId)
                        + (needed.contains(entityId) ? " §7(" + done + "/" + total + " for ✯ "
                                + (data.prestigeLevel + 1) + ")" : "")));
    }

    private static List<String> missingBosses(PrestigeStore.Data data, int targetLevel) {
        List<String> killed = data.killedBosses == null ? List.of() : data.killedBosses;
        List<String> missing = new ArrayList<>();
        for (String id : requiredBossesFor(targetLevel)) {
            if (id != null && !id.isBlank() && !killed.contains(id)) missing.add(id);
        }
        return missing;
    }

    // ------------------------------------------------------------------ status / confirm

    /**
     * @return null when the player may prestige right now, otherwise why not
     */
    public static String failureReason(ServerPlayer player) {
        RebirthConfigs.PrestigeConfig c = RebirthConfigs.prestige();
        if (!c.enabled) return "Rebirth is disabled on this server.";

        PrestigeStore.Data data = PrestigeStore.get(player.getServer(), player.getUUID());
        int target = data.prestigeLevel + 1;

        // A maxLevel of 0 or below means no cap. The checks run in a fixed order and the first
        // failure is reported.
        if (c.maxLevel > 0 && data.prestigeLevel >= c.maxLevel) {
            return "You are already at the maximum rebirth level.";
        }

        double ep = currentEp(player);
        if (ep < 0) return "Couldn't read your EP - try again later.";
        double required = epRequirementFor(target);
        if (ep < required) {
            return "You need " + fmt(required - ep) + " more EP.";
        }

        long cost = coinCostFor(target);
        if (cost > 0 && CoinBridge.get(player) < cost) {
            return "You can't afford the ✦ " + String.format("%,d", cost) + " fee.";
        }

        List<String> missing = missingBosses(data, target);
        if (!missing.isEmpty()) {
            return "Bosses still to slay: " + String.join(", ",
                    missing.stream().map(PrestigeManager::bossDisplayName).toList());
        }

        String awakening = awakeningFor(target);
        if (!meetsAwakening(player, awakening)) {
            return "You must awaken as: " + awakeningLabel(awakening) + ".";
        }

        // Only blocks while both echo settings are on. A pending Echo left over from when they
        // were off does not count.
        if (c.enableEchoes && c.requireSlayOwnEcho && data.echoPending) {
            return "Slay the Echo of your past life (✯ " + data.echoLife + ") first.";
        }

        return null;
    }

    public static int handleStatus(ServerPlayer player) {
        RebirthConfigs.PrestigeConfig cfg = RebirthConfigs.prestige();
        if (!cfg.enabled) {
            player.sendSystemMessage(Component.literal("§cRebirth is disabled on this server."));
            return 0;
        }
        PrestigeStore.Data data = PrestigeStore.get(player.getServer(), player.getUUID());
        int level = data.prestigeLevel;
        int target = level + 1;

        player.sendSystemMessage(Component.literal("§6§l✦ " + brand() + " ✦"));
        player.sendSystemMessage(Component.literal("§fCurrent level: §e✯ " + level));

        if (cfg.maxLevel > 0 && level >= cfg.maxLevel) {
            player.sendSystemMessage(Component.literal("§aYou have reached the maximum rebirth level!"));
            return 1;
        }

        double ep = currentEp(player);
        double required = epRequirementFor(target);
        player.sendSystemMessage(Component.literal("§fYour EP: §b" + fmt(ep) + " §7/ §b" + fmt(required)
                + " §7needed for ✯ " + target));

        long cost = coinCostFor(target);
        if (cost > 0) {
            player.sendSystemMessage(Component.literal("§fCoin fee: §e✦ " + String.format("%,d", cost)
                    + " §7(you have " + String.format("%,d", CoinBridge.get(player)) + ")"));
        }

        List<String> killed = data.killedBosses == null ? List.of() : data.killedBosses;
        for (String id : requiredBossesFor(target)) {
            boolean done = killed.contains(id);
            player.sendSystemMessage(Component.literal((done ? "§a ✔ " : "§c ✘ ") + "§fSlay §d"
                    + bossDisplayName(id)));
        }

        String awakening = awakeningFor(target);
        if (!"none".equals(awakening)) {
            boolean met = meetsAwakening(player, awakening);
            player.sendSystemMessage(Component.literal((met ? "§a ✔ " : "§c ✘ ") + "§fAwaken as §d"
                    + awakeningLabel(awakening)));
        }

        String reason = failureReason(player);
        if (reason != null) {
            player.sendSystemMessage(Component.literal("§c" + reason));
            return 0;
        }

        // A confirmSeconds of 0 or below falls back to 60 seconds. The long literal keeps the
        // multiplication in long arithmetic.
        int window = cfg.confirmSeconds > 0 ? cfg.confirmSeconds : 60;
        pending.put(player.getUUID(), System.currentTimeMillis() + window * 1000L);
        player.sendSystemMessage(Component.literal("§a§lYou are eligible! §fType §e/rebirth confirm §fwithin §e"
                + window + "s §fto be reborn. §c§lThis cannot be undone."));
        return 1;
    }

    public static int handleConfirm(ServerPlayer player) {
        Long until = pending.get(player.getUUID());
        // An expired entry is removed here. On success the command returns the new level.
        if (until == null || until < System.currentTimeMillis()) {
            pending.remove(player.getUUID());
            player.sendSystemMessage(Component.literal("§cNothing to confirm - run §e/rebirth §cfirst."));
            return 0;
        }
        return performPrestige(player) ? level(player.getServer(), player.getUUID()) : 0;
    }

    // ------------------------------------------------------------------ the reset

    /**
     * Runs a full rebirth: charges the fee, raises the level, fires the reward
     * and asks Tensura to reset the player.
     *
     * @return false when it was refused (the player is told why)
     */
    public static boolean performPrestige(ServerPlayer player) {
        return performPrestige(player, false);
    }

    /**
     * @param force skip the requirement checks (debug / admin use). Disabled-check
     *        AND max-level are honoured even when forcing, so the admin knob can
     *        never quietly push a capped world any further.
     */
    public static boolean performPrestige(ServerPlayer player, boolean force) {
        RebirthConfigs.PrestigeConfig cfg = RebirthConfigs.prestige();
        PrestigeStore.Data data = PrestigeStore.get(player.getServer(), player.getUUID());

        if (force) {
            if (!cfg.enabled) {
                player.sendSystemMessage(Component.literal("§cRebirth is disabled on this server."));
                return false;
            }
            if (cfg.maxLevel > 0 && data.prestigeLevel >= cfg.maxLevel) {
                player.sendSystemMessage(Component.literal("§cAlready at the maximum rebirth level."));
                return false;
            }
        } else {
            // failureReason is checked again at confirm time because requirements such as EP,
            // coins or kills can change between /rebirth and /rebirth confirm.
            String reason = failureReason(player);
            if (reason != null) {
                player.sendSystemMessage(Component.literal("§c" + reason));
                return false;
            }
        }

        // Take the levelling COINS before anything is destroyed: if the reset then
        // fails, refunding a coin charge is trivial, but a wiped level is gone.
        int target = data.prestigeLevel + 1;
        long cost = force ? 0 : coinCostFor(target);
        if (cost > 0 && !CoinBridge.tryTake(player, cost)) {
            player.sendSystemMessage(Component.literal("§cYou can't afford the rebirth fee anymore."));
            return false;
        }

        // The new level can have fewer lock slots: drop the locks that no longer fit.
        enforceLocks(player, target);

        // Remember this life BEFORE the reset wipes it.
        boolean echoWasPending = data.echoPending;
        snapshotEcho(player, data);

        // Raise the level and sync before the reset runs; restored if the reset fails, with the
        // Echo flag, since the life was not left.
        int previousLevel = data.prestigeLevel;
        data.prestigeLevel = target;
        PacketDistributor.sendToPlayer(player, new RebirthSyncPacket(buildSyncTag(player)));

        if (!performReset(player, target)) {
            data.prestigeLevel = previousLevel;
            data.echoPending = echoWasPending;
            PacketDistributor.sendToPlayer(player, new RebirthSyncPacket(buildSyncTag(player)));
            // The refund matches exactly what tryTake took above. A zero cost means nothing was
            // taken and nothing is given back.
            if (cost > 0) CoinBridge.add(player, cost); // give the fee back
            player.sendSystemMessage(Component.literal(
                    "§cThe rebirth reset failed - nothing was charged. Tell an admin to check the logs."));
            return false;
        }

        // The pending confirmation is cleared only on success. A refused or failed rebirth can be
        // retried within the same window.
        pending.remove(player.getUUID());
        data.lastPrestigeEpoch = System.currentTimeMillis();
        data.name = player.getGameProfile().getName();
        // The kills are cleared after the level has already been raised, so the reset-mode quest
        // for the next level starts from zero.
        if (cfg.resetBossKillsOnPrestige && data.killedBosses != null) {
            // Only clear when keeping old kills isn't meant to count forward.
            data.killedBosses.clear();
        }
        PrestigeStore.save(player.getUUID());

        syncLockSlots(player);

        // Reward last, so a failing reward command never undoes a completed reset.
        long rewardCoins = rewardCoinsFor(target);
        if (rewardCoins > 0) {
            CoinBridge.add(player, rewardCoins);
            player.sendSystemMessage(Component.literal(
                    "§6[" + brand() + "] §a+✦ " + String.format("%,d", rewardCoins)));
        }
        // Global reward commands run first, then the level override's own commands. Both run when
        // both exist.
        runCommands(player, cfg.rewardCommands, target);
        RebirthConfigs.PrestigeLevelOverride o = override(target);
        if (o != null && o.rewardCommands != null) runCommands(player, o.rewardCommands, target);

        player.sendSystemMessage(Component.literal("§6§l✦ " + brand() + " " + target + " reached! ✦"));

        // Global announcement, with & colour codes and %name%/%player%/%level% placeholders.
        if (cfg.announce && cfg.announceMessage != null && !cfg.announceMessage.isBlank()) {
            // The & swap runs before the placeholders are filled in, so any & inside the brand or
            // the player name is kept as is.
            String msg = cfg.announceMessage.replace('&', '§')
                    .replace("%name%", brand())
                    .replace("%player%", player.getGameProfile().getName())
                    .replace("%level%", String.valueOf(target));
            player.getServer().getPlayerList().broadcastSystemMessage(Component.literal(msg), false);
        }

        // one more sync so the UI flips to the next level's requirements
        PacketDistributor.sendToPlayer(player, new RebirthSyncPacket(buildSyncTag(player)));
        return true;
    }

    // ------------------------------------------------------------------ echoes

    /**
     * Remembers the life the player is about to rebirth out of. Cheap when echoes
     * are off: nothing is read or written.
     */
    private static void snapshotEcho(ServerPlayer player, PrestigeStore.Data data) {
        RebirthConfigs.PrestigeConfig cfg = RebirthConfigs.prestige();
        if (!cfg.enableEchoes) return;
        try {
            // Holds the level being left. For example, going from 3 to 4 stores 3.
            data.echoLife = data.prestigeLevel; // BEFORE it is incremented
            data.echoEp = Math.max(0, currentEp(player));
            // Runs while the skills still exist, which is why performPrestige calls snapshotEcho
            // before performReset. Afterwards there is nothing left to copy.
            data.echoRace = raceIdOf(player);
            data.echoStats = captureStats(player);
            // BEFORE the reset runs, while the skills are still there
            snapshotEchoSkills(player, data);
            data.echoPending = true;
            // The bounty counter starts again at 0 for each new Echo.
            data.echoBountyPaid = 0;
        } catch (Throwable t) {
            // never let an Echo snapshot break a rebirth
            EvteTor.LOGGER.error("Echo snapshot failed for {}", player.getGameProfile().getName(), t);
            // A failed snapshot leaves no pending Echo, so requireSlayOwnEcho can never block the
            // next rebirth because of it.
            data.echoPending = false;
        }
    }

    /**
     * Rank order for the Echo's skills, strongest first. echoMaxSkills keeps the
     * front of this order.
     */
    private static final List<String> ECHO_SKILL_ORDER = List.of(
            "ultimate", "unique", "extra", "magic", "battlewill", "common");

    /**
     * Copies the skills the player currently knows that fall in
     * {@link #ECHO_SKILL_ORDER}, strongest first, capped at echoMaxSkills.
     * Called before the reset, because afterwards there is nothing left to copy.
     */
    private static void snapshotEchoSkills(ServerPlayer player, PrestigeStore.Data data) {
        record Entry(int rank, String id, String nbt) {}
        ArrayList<Entry> found = new ArrayList<>();

        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
            ManasSkill skill = instance.getSkill();
            ResourceLocation id = skill.getRegistryName();
            if (id == null) continue;

            int rank = ECHO_SKILL_ORDER.indexOf(skillCategory(skill));
            // Only the categories in ECHO_SKILL_ORDER are copied, and the rank is their position
            // in that list: ultimate 0 through common 5.
            if (rank < 0) continue; // intrinsic / resistance / unknown: not copied

            String nbt;
            try {
                nbt = instance.toNBT().toString();
            } catch (Throwable t) {
                nbt = ""; // keep the id without its data
            }

            found.add(new Entry(rank, id.toString(), nbt));
        }

        // strongest first
        found.sort(Comparator.comparingInt(Entry::rank));

        // keep only the strongest `limit` skills
        int limit = RebirthConfigs.prestige().echoMaxSkills;
        // An echoMaxSkills of 0 or below means no cap. For example, a limit of 3 over five found
        // skills keeps the first three after sorting.
        if (limit > 0 && found.size() > limit) found = new ArrayList<>(found.subList(0, limit));

        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> tags = new ArrayList<>();
        for (Entry e : found) {
            ids.add(e.id());
            // Skills whose NBT could not be read keep their id but add no tag. echoSkillData can
            // then be shorter than echoSkills, and the two lists are not matched by index.
            if (!e.nbt().isEmpty()) tags.add(e.nbt());
        }
        data.echoSkills = ids;
        data.echoSkillData = tags;
    }

    private static String raceIdOf(ServerPlayer player) {
        try {
            ManasRaceInstance race = RaceAPI.getRaceFrom(player).getRace().orElse(null);
            if (race == null) return "";
            ResourceLocation id = race.getRaceId();
            return id == null ? "" : id.toString();
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static Map<String, Double> captureStats(ServerPlayer player) {
        LinkedHashMap<String, Double> stats = new LinkedHashMap<>();
        stats.put("maxHealth", (double) player.getMaxHealth());
        // getValue() includes every attribute modifier, which on a player is the
        // bulk of their gear and their skills: close to what the body can do.
        putAttribute(stats, player, "attackDamage", Attributes.ATTACK_DAMAGE);
        putAttribute(stats, player, "armor", Attributes.ARMOR);
        putAttribute(stats, player, "armorToughness", Attributes.ARMOR_TOUGHNESS);
        putAttribute(stats, player, "knockbackResistance", Attributes.KNOCKBACK_RESISTANCE);
        putAttribute(stats, player, "maxMagicule", TensuraAttributes.MAX_MAGICULE);
        putAttribute(stats, player, "maxAura", TensuraAttributes.MAX_AURA);
        putAttribute(stats, player, "maxSpiritualHealth", TensuraAttributes.MAX_SPIRITUAL_HEALTH);

        try {
            IExistence ex = TensuraStorages.getExistenceFrom(player);
            stats.put("magicule", ex.getMagicule());
            stats.put("aura", ex.getAura());
            stats.put("spiritualHealth", ex.getSpiritualHealth());
            // Flags are stored as 1.0 or 0.0 because the map only holds doubles.
            stats.put("demonLordSeed", ex.isDemonLordSeed() ? 1.0 : 0.0);
            stats.put("trueDemonLord", ex.isTrueDemonLord() ? 1.0 : 0.0);
            stats.put("heroEgg", ex.isHeroEgg() ? 1.0 : 0.0);
            stats.put("trueHero", ex.isTrueHero() ? 1.0 : 0.0);
        } catch (Throwable ignored) {
        }
        return stats;
    }

    private static void putAttribute(Map<String, Double> stats, ServerPlayer player, String key,
                                     Holder<Attribute> attribute) {
        try {
            AttributeInstance instance = player.getAttribute(attribute);
            // An attribute the player lacks is left out of the map rather than stored as 0.
            if (instance != null) stats.put(key, instance.getValue());
        } catch (Throwable ignored) {
        }
    }

    /**
     * Clears the pending Echo requirement once its owner has slain it.
     */
    public static void onEchoSlainByOwner(MinecraftServer server, UUID owner) {
        PrestigeStore.Data data = PrestigeStore.get(server, owner);
        if (!data.echoPending) return;
        data.echoPending = false;
        PrestigeStore.save(owner);
    }

    /**
     * Applies an admin clear to a player's requirements.
     * {@code what} is "echo", "bosses" or "all".
     *
     * @return a short description of what changed, or null if nothing did
     */
    public static String adminClear(ServerPlayer target, String what) {
        PrestigeStore.Data data = PrestigeStore.get(target.getServer(), target.getUUID());
        ArrayList<String> changed = new ArrayList<>();

        // The values of what are matched exactly and are case-sensitive. Any other value changes
        // nothing and returns null.
        if ((what.equals("echo") || what.equals("all")) && data.echoPending) {
            data.echoPending = false;
            changed.add("echo requirement");
        }
        if (what.equals("bosses") || what.equals("all")) {
            // Credit the required kills, so the boss quest for the next level is complete.
            List<String> needed = requiredBossesFor(data.prestigeLevel + 1);
            if (data.killedBosses == null) data.killedBosses = new ArrayList<>();
            boolean added = false;
            for (String id : needed) {
                if (!data.killedBosses.contains(id)) {
                    data.killedBosses.add(id);
                    added = true;
                }
            }
            if (added) changed.add("boss kills");
        }
        // The store is written only when something actually changed.
        if (changed.isEmpty()) return null;
        PrestigeStore.save(target.getUUID());
        return String.join(" + ", changed);
    }

    /**
     * Marks a single required boss as killed.
     *
     * @return the boss's display name, or null if nothing changed
     */
    public static String adminClearBoss(ServerPlayer target, String bossId) {
        PrestigeStore.Data data = PrestigeStore.get(target.getServer(), target.getUUID());
        // Only bosses required for the next level can be credited this way.
        if (!requiredBossesFor(data.prestigeLevel + 1).contains(bossId)) return null;
        if (data.killedBosses == null) data.killedBosses = new ArrayList<>();
        if (data.killedBosses.contains(bossId)) return null;
        data.killedBosses.add(bossId);
        PrestigeStore.save(target.getUUID());
        return PrestigeManager.bossDisplayName(bossId);
    }

    /**
     * Required bosses the player has not killed yet, as raw ids.
     */
    public static List<String> missingBossesFor(ServerPlayer target) {
        PrestigeStore.Data data = PrestigeStore.get(target.getServer(), target.getUUID());
        return missingBosses(data, data.prestigeLevel + 1);
    }

    /**
     * Human label for what a resetMode wipes.
     */
    public static String resetLabel(String mode) {
        return switch ((mode == null ? "everything" : mode.toLowerCase(Locale.ROOT))) {
            case "race" -> "your race (back to human)";
            case "skills" -> "your skills";
            case "none" -> "nothing";
            default -> "EVERYTHING - race, skills, stats and EP";
        };
    }

    /**
     * Resets what {@code prestige.json -> resetMode} says, then runs the reset
     * commands. Returns false when the reset threw, in which case the caller must
     * not advance the level.
     */
    private static boolean performReset(ServerPlayer player, int newLevel) {
        RebirthConfigs.PrestigeConfig cfg = RebirthConfigs.prestige();
        String mode = cfg.resetMode == null ? "everything" : cfg.resetMode.toLowerCase(Locale.ROOT);
        try {
            switch (mode) {
                case "none" -> { /* keep your stats */ }
                case "race" -> ResetScrollItem.resetRace(player);
                case "skills" -> ResetScrollItem.resetSkill(player);
                case "everything" -> ResetScrollItem.resetEverything(player);
                // Modes are matched in lowercase. Any value other than the four known ones resets
                // everything.
                default -> {
                    // an unknown mode must not quietly degrade to "keep your stats"
                    EvteTor.LOGGER.warn("Unknown resetMode '{}', using 'everything'", cfg.resetMode);
                    ResetScrollItem.resetEverything(player);
                }
            }
        } catch (Throwable t) {
            EvteTor.LOGGER.error("Rebirth reset failed for {}", player.getGameProfile().getName(), t);
            return false;
        }
        // Reset commands run only after the reset itself succeeded. A failing command is logged
        // and does not turn this into a failure.
        runCommands(player, cfg.resetCommands, newLevel);
        return true;
    }

    /**
     * Runs each command with %player% and %level% filled in, from the player's
     * command source at op level 4. A broken command is logged and skipped so it
     * can never block a rebirth.
     */
    private static void runCommands(ServerPlayer player, List<String> commands, int level) {
        if (commands == null) return;
        for (String raw : commands) {
            if (raw == null || raw.isBlank()) continue;
            String cmd = raw
                    .replace("%player%", player.getGameProfile().getName())
                    .replace("%level%", String.valueOf(level));
            try {
                // A fresh source is built for each command at op level 4, with its output hidden
                // from the player.
                CommandSourceStack source = player.createCommandSourceStack()
                        .withPermission(4)
                        .withSuppressedOutput();
                player.getServer().getCommands().performPrefixedCommand(source, cmd);
            } catch (Exception e) {
                EvteTor.LOGGER.error("Rebirth command failed: {}", cmd, e);
            }
        }
    }


    // ------------------------------------------------------------------ sync

    /**
     * Pushes fresh state to every online player.
     *
     * @param server server instance
     */
    public static void syncAll(MinecraftServer server) {
        for (ServerPlayer online : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(online, new RebirthSyncPacket(buildSyncTag(online)));
        }
    }

    /**
     * Everything the client needs to render the Rebirth tab and keep the
     * client-side filters in agreement with the server.
     */
    public static CompoundTag buildSyncTag(ServerPlayer player) {
        RebirthConfigs.PrestigeConfig cfg = RebirthConfigs.prestige();
        PrestigeStore.Data data = PrestigeStore.get(player.getServer(), player.getUUID());
        int target = data.prestigeLevel + 1;

        CompoundTag tag = new CompoundTag();

        tag.putBoolean("enabled", cfg.enabled);
        tag.putString("brand", brand());
        tag.putInt("level", data.prestigeLevel);
        tag.putInt("maxLevel", cfg.maxLevel);

        // Can be -1 when EP could not be read. failureReason then reports that as the reason.
        tag.putDouble("ep", currentEp(player));
        tag.putDouble("epRequired", epRequirementFor(target));

        tag.putBoolean("coins", CoinBridge.available());
        tag.putLong("coinCost", coinCostFor(target));
        tag.putLong("rewardCoins", rewardCoinsFor(target));
        tag.putLong("balance", CoinBridge.get(player));
        // Only meaningful while coins are available: the server skips the bonus without it,
        // so the UI must not advertise one it will never pay out.
        tag.putDouble("bonusPercentPerLevel",
                CoinBridge.available() ? cfg.questCoinBonusPercentPerLevel : 0.0);
        tag.putString("resetLabel", resetLabel(cfg.resetMode));

        String awakening = awakeningFor(target);
        tag.putString("awakening", awakening);
        tag.putBoolean("awakeningMet", meetsAwakening(player, awakening));

        ListTag bosses = new ListTag();
        List<String> killed = data.killedBosses == null ? List.of() : data.killedBosses;
        for (String id : requiredBossesFor(target)) {
            if (id == null || id.isBlank()) continue;
            CompoundTag row = new CompoundTag();
            row.putString("id", id);
            row.putBoolean("killed", killed.contains(id));
            bosses.add(row);
        }
        tag.put("bosses", bosses);

        // pools for the current level plus the next few, for the client skill filter
        tag.put("skillPools", poolLevels(data.prestigeLevel,
                cfg.gateStartingUniques, lvl -> unlockedUniqueIds(lvl)));
        // The race gate only counts as active when there are pools to gate by.
        boolean racesGated = cfg.enabled && cfg.gateRaces
                && cfg.racesByPrestige != null && !cfg.racesByPrestige.isEmpty();
        tag.putBoolean("gateRaces", racesGated);
        tag.put("racePools", poolLevels(data.prestigeLevel,
                cfg.gateRaces, lvl -> unlockedRaceIds(lvl)));
        // Races unlocked at the current level, added back on top of the gated set
        // (see unlockedExtraRaceIds).
        ListTag extraRaces = new ListTag();
        if (racesGated) {
            for (String id : unlockedExtraRaceIds(data.prestigeLevel)) {
                extraRaces.add(StringTag.valueOf(id));
            }
        }
        tag.put("extraRaces", extraRaces);
        // boss quests for the next level and the few after it
        ListTag bossLevels = new ListTag();
        // Boss quests start at the next level, one ahead of the pool rows, and also cover four
        // levels.
        for (int lvl = target; lvl <= target + 3; lvl++) {
            if (cfg.maxLevel > 0 && lvl > cfg.maxLevel) break;
            CompoundTag row = new CompoundTag();
            row.putInt("level", lvl);
            ListTag ids = new ListTag();
            for (String id : requiredBossesFor(lvl)) ids.add(StringTag.valueOf(id));
            row.put("ids", ids);
            bossLevels.add(row);
        }
        tag.put("bossPools", bossLevels);

        String reason = failureReason(player);
        tag.putBoolean("eligible", reason == null);
        tag.putString("reason", reason == null ? "" : reason);
        // Op 2 may open the editor, and op 4 is needed for the command lists, which matches
        // applyEditorTag.
        tag.putBoolean("canEdit", player.hasPermissions(2));
        // op 4 is needed to edit the command lists
        tag.putBoolean("canEditCommands", player.hasPermissions(4));

        tag.putInt("lockSlots", lockSlotsFor(data.prestigeLevel));
        tag.putBoolean("locking", cfg.enabled && cfg.enableSkillLocking);
        tag.putInt("firstLockAt", Math.max(0, cfg.firstLockAtRebirth));
        ListTag typesTag = new ListTag();
        if (cfg.lockableTypes != null) {
            for (String t : cfg.lockableTypes) typesTag.add(StringTag.valueOf(t));
        }
        tag.put("lockableTypes", typesTag);
        // Our own lock list is the source of truth.
        ListTag lockedTag = new ListTag();
        try {
            // The first adoption for a player writes the store, so building a sync tag can save
            // once.
            adoptTensuraLocks(player);
            for (String key : storedLocks(player)) lockedTag.add(StringTag.valueOf(key));
        } catch (Throwable ignored) {
        }
        tag.put("locked", lockedTag);

        // your own past life: whether it still has to be slain, and what it was
        tag.putBoolean("echoPending", cfg.enableEchoes && cfg.requireSlayOwnEcho && data.echoPending);
        tag.putInt("echoLife", data.echoLife);
        tag.putDouble("echoEp", data.echoEp);
        tag.putString("echoRace", data.echoRace == null ? "" : data.echoRace);

        CompoundTag editor = new CompoundTag();
        editor.putBoolean("enabled", cfg.enabled);
        // Sends brand() rather than the raw field, so an unset name shows the default.
        editor.putString("brandName", brand());
        editor.putString("announceMessage", cfg.announceMessage == null ? "" : cfg.announceMessage);
        editor.putInt("maxSyncedResetCounter", cfg.maxSyncedResetCounter);
        editor.putBoolean("enableEchoes", cfg.enableEchoes);
        editor.putBoolean("requireSlayOwnEcho", cfg.requireSlayOwnEcho);
        editor.putBoolean("allowEchoSummon", cfg.allowEchoSummon);
        editor.putInt("echoSpawnCheckMinutes", cfg.echoSpawnCheckMinutes);
        editor.putDouble("echoSpawnChancePercent", cfg.echoSpawnChancePercent);
        editor.putInt("echoDespawnMinutes", cfg.echoDespawnMinutes);
        editor.putInt("echoSkillCastSeconds", cfg.echoSkillCastSeconds);
        editor.putDouble("echoBaseHealth", cfg.echoBaseHealth);
        editor.putDouble("echoHealthPerEp", cfg.echoHealthPerEp);
        editor.putDouble("echoMaxHealth", cfg.echoMaxHealth);
        editor.putDouble("echoBaseDamage", cfg.echoBaseDamage);
        editor.putDouble("echoDamagePerEp", cfg.echoDamagePerEp);
        editor.putDouble("echoMaxDamage", cfg.echoMaxDamage);
        editor.putBoolean("echoMirrorPlayerStats", cfg.echoMirrorPlayerStats);
        editor.putDouble("echoPowerMultiplier", cfg.echoPowerMultiplier);
        editor.putInt("echoMaxSkills", cfg.echoMaxSkills);
        editor.putLong("echoCoinBase", cfg.echoCoinBase);
        editor.putDouble("echoCoinPerEp", cfg.echoCoinPerEp);
        editor.putLong("echoCoinMax", cfg.echoCoinMax);
        editor.putInt("echoBountyPayouts", cfg.echoBountyPayouts);
        if (player.hasPermissions(4)) {
            // The command lists only go to players who may edit them.
            editor.put("resetCommands", stringList(cfg.resetCommands));
            editor.put("rewardCommands", stringList(cfg.rewardCommands));
        }
        editor.putDouble("questCoinBonusPercentPerLevel", cfg.questCoinBonusPercentPerLevel);
        editor.putDouble("baseEpRequirement", cfg.baseEpRequirement);
        editor.putDouble("epRequirementMultiplier", cfg.epRequirementMultiplier);
        editor.putDouble("epRequirementFlatAdd", cfg.epRequirementFlatAdd);
        editor.putLong("baseCoinCost", cfg.baseCoinCost);
        editor.putDouble("coinCostMultiplier", cfg.coinCostMultiplier);
        editor.putLong("baseRewardCoins", cfg.baseRewardCoins);
        editor.putDouble("rewardCoinsMultiplier", cfg.rewardCoinsMultiplier);
        editor.putInt("maxLevel", cfg.maxLevel);
        editor.putString("resetMode", cfg.resetMode == null ? "everything" : cfg.resetMode);
        editor.putString("awakeningRequirement", cfg.awakeningRequirement == null ? "none" : cfg.awakeningRequirement);
        editor.putBoolean("gateStartingUniques", cfg.gateStartingUniques);
        editor.putBoolean("gateRaces", cfg.gateRaces);
        editor.putBoolean("announce", cfg.announce);
        editor.putInt("confirmSeconds", cfg.confirmSeconds);
        editor.putBoolean("syncResetCounter", cfg.syncResetCounter);
        editor.putBoolean("resetBossKillsOnPrestige", cfg.resetBossKillsOnPrestige);
        editor.putBoolean("enableSkillLocking", cfg.enableSkillLocking);
        editor.putInt("firstLockAtRebirth", cfg.firstLockAtRebirth);
        editor.putInt("rebirthsPerExtraLock", cfg.rebirthsPerExtraLock);
        editor.putInt("maxLockSlots", cfg.maxLockSlots);
        editor.put("startingUniquesByPrestige", poolMapTag(cfg.startingUniquesByPrestige));
        editor.put("racesByPrestige", poolMapTag(cfg.racesByPrestige));
        editor.put("bossesByPrestige", poolMapTag(cfg.bossesByPrestige));
        tag.put("editor", editor);

        return tag;
    }

    /**
     * Command lines as a string list tag.
     *
     * @param values values to serialize
     * @return list tag
     */
    private static ListTag stringList(List<String> values) {
        ListTag out = new ListTag();
        if (values == null) return out;
        for (String value : values) {
            if (value != null && !value.isBlank()) out.add(StringTag.valueOf(value));
        }
        return out;
    }

    /**
     * A level -> ids map as a compound keyed by level.
     *
     * @param pools pool map
     * @return compound tag
     */
    private static CompoundTag poolMapTag(LinkedHashMap<String, List<String>> pools) {
        CompoundTag out = new CompoundTag();
        if (pools == null) return out;
        for (Map.Entry<String, List<String>> entry : pools.entrySet()) {
            ListTag ids = new ListTag();
            if (entry.getValue() != null) {
                for (String id : entry.getValue()) {
                    if (id != null && !id.isBlank()) ids.add(StringTag.valueOf(id));
                }
            }
            out.put(entry.getKey(), ids);
        }
        return out;
    }

    /**
     * Reads a string tag back into a trimmed, non-blank list (insertion order kept).
     *
     * @param list stored list
     * @return string list
     */
    private static List<String> readStringList(ListTag list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String value = list.getString(i).trim();
            // Trims and drops blanks but keeps duplicates and their order.
            if (!value.isEmpty()) out.add(value);
        }
        return out;
    }

    /**
     * Reads a level -> ids compound back into an ordered map.
     *
     * @param tag stored compound
     * @return ordered map
     */
    private static LinkedHashMap<String, List<String>> readPoolMap(CompoundTag tag) {
        // Ordered by level number; non-numeric keys are dropped.
        ArrayList<Integer> levels = new ArrayList<>();
        for (String key : tag.getAllKeys()) {
            try {
                levels.add(Integer.parseInt(key.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        levels.sort(Integer::compare);
        LinkedHashMap<String, List<String>> map = new LinkedHashMap<>();
        for (int level : levels) {
            // getList returns an empty list for a missing key or one that is not a string list, so
            // such a level ends up with no ids.
            ListTag ids = tag.getList(String.valueOf(level), Tag.TAG_STRING);
            List<String> list = new ArrayList<>();
            for (int i = 0; i < ids.size(); i++) {
                // trim, and drop duplicates and blanks
                String id = ids.getString(i).trim();
                if (!id.isEmpty() && !list.contains(id)) list.add(id);
            }
            // Keys are written back from the parsed number, so " 3" and "03" both become "3" and
            // match override and pool lookups.
            map.put(String.valueOf(level), list);
        }
        return map;
    }

    /**
     * Pool contents for levels current..current+3, keyed by level.
     */
    private static ListTag poolLevels(int currentLevel, boolean gated, PoolAt pool) {
        ListTag out = new ListTag();
        // Not gated means an empty list, not every id.
        if (!gated) return out;
        RebirthConfigs.PrestigeConfig cfg = RebirthConfigs.prestige();
        for (int lvl = currentLevel; lvl <= currentLevel + 3; lvl++) {
            if (cfg.maxLevel > 0 && lvl > cfg.maxLevel) break;
            CompoundTag row = new CompoundTag();
            row.putInt("level", lvl);
            ListTag ids = new ListTag();
            for (String id : pool.get(lvl)) ids.add(StringTag.valueOf(id));
            row.put("ids", ids);
            out.add(row);
        }
        return out;
    }

    private interface PoolAt {
        Set<String> get(int level);
    }

    // ------------------------------------------------------------------ admin editing

    /**
     * Applies values sent from the in-game config editor and saves prestige.json.
     * <p>
     * Needs op 2; the command lists need op 4. Every value is range-checked here
     * because the client could send anything, and each field is read on its own,
     * so a missing or rejected field leaves the others untouched.
     *
     * @param player the editing player
     * @param editor the editor values
     */
    public static boolean applyEditorTag(ServerPlayer player, CompoundTag editor) {
        if (!player.hasPermissions(2)) {
            EvteTor.LOGGER.warn("{} tried to edit rebirth config without permission",
                    player.getGameProfile().getName());
            player.sendSystemMessage(Component.literal("§c[" + brand()
                    + "] Your config changes were rejected - you are not staff here."));
            return false;
        }

        RebirthConfigs.PrestigeConfig cfg = RebirthConfigs.prestige();

        if (editor.contains("enabled")) cfg.enabled = editor.getBoolean("enabled");
        if (editor.contains("brandName")) {
            String name = editor.getString("brandName").trim();
            // An empty or overlong name is ignored and the old one kept.
            if (!name.isEmpty() && name.length() <= 48) cfg.brandName = name;
        }
        if (editor.contains("announceMessage")) {
            String message = editor.getString("announceMessage").trim();
            // An empty message is accepted, which turns the announcement off because
            // performPrestige skips blank messages.
            if (message.length() <= 200) cfg.announceMessage = message;
        }
        if (editor.contains("maxSyncedResetCounter")) {
            cfg.maxSyncedResetCounter = Math.max(0, editor.getInt("maxSyncedResetCounter"));
        }
        if (editor.contains("enableEchoes")) cfg.enableEchoes = editor.getBoolean("enableEchoes");
        if (editor.contains("requireSlayOwnEcho")) cfg.requireSlayOwnEcho = editor.getBoolean("requireSlayOwnEcho");
        if (editor.contains("allowEchoSummon")) cfg.allowEchoSummon = editor.getBoolean("allowEchoSummon");
        if (editor.contains("echoSpawnCheckMinutes")) cfg.echoSpawnCheckMinutes = Math.max(1, editor.getInt("echoSpawnCheckMinutes"));
        if (editor.contains("echoSpawnChancePercent")) cfg.echoSpawnChancePercent = Math.max(0, Math.min(100, editor.getDouble("echoSpawnChancePercent")));
        if (editor.contains("echoDespawnMinutes")) cfg.echoDespawnMinutes = Math.max(1, editor.getInt("echoDespawnMinutes"));
        if (editor.contains("echoSkillCastSeconds")) cfg.echoSkillCastSeconds = Math.max(1, editor.getInt("echoSkillCastSeconds"));
        if (editor.contains("echoBaseHealth")) cfg.echoBaseHealth = Math.max(1, editor.getDouble("echoBaseHealth"));
        if (editor.contains("echoHealthPerEp")) cfg.echoHealthPerEp = Math.max(0, editor.getDouble("echoHealthPerEp"));
        if (editor.contains("echoMaxHealth")) cfg.echoMaxHealth = Math.max(0, editor.getDouble("echoMaxHealth"));
        if (editor.contains("echoBaseDamage")) cfg.echoBaseDamage = Math.max(0, editor.getDouble("echoBaseDamage"));
        if (editor.contains("echoDamagePerEp")) cfg.echoDamagePerEp = Math.max(0, editor.getDouble("echoDamagePerEp"));
        if (editor.contains("echoMaxDamage")) cfg.echoMaxDamage = Math.max(0, editor.getDouble("echoMaxDamage"));
        if (editor.contains("echoMirrorPlayerStats")) cfg.echoMirrorPlayerStats = editor.getBoolean("echoMirrorPlayerStats");
        // Multipliers have a floor of 0.01. A zero multiplier would make every level above 1 cost
        // nothing, because pow(0, n) is 0 for n > 0.
        if (editor.contains("echoPowerMultiplier")) cfg.echoPowerMultiplier = Math.max(0.01, editor.getDouble("echoPowerMultiplier"));
        if (editor.contains("echoMaxSkills")) cfg.echoMaxSkills = Math.max(0, editor.getInt("echoMaxSkills"));
        if (editor.contains("echoCoinBase")) cfg.echoCoinBase = Math.max(0, editor.getLong("echoCoinBase"));
        if (editor.contains("echoCoinPerEp")) cfg.echoCoinPerEp = Math.max(0, editor.getDouble("echoCoinPerEp"));
        if (editor.contains("echoCoinMax")) cfg.echoCoinMax = Math.max(0, editor.getLong("echoCoinMax"));
        if (editor.contains("echoBountyPayouts")) cfg.echoBountyPayouts = Math.max(0, editor.getInt("echoBountyPayouts"));

        // The command lists run at op level 4, so only a caller with op 4 may change them.
        // (The server also refuses to SHIP them below op 4 - see buildSyncTag.)
        if (player.hasPermissions(4)) {
            if (editor.contains("resetCommands")) cfg.resetCommands = readStringList(editor.getList("resetCommands", Tag.TAG_STRING));
            if (editor.contains("rewardCommands")) cfg.rewardCommands = readStringList(editor.getList("rewardCommands", Tag.TAG_STRING));
        }

        if (editor.contains("questCoinBonusPercentPerLevel")) cfg.questCoinBonusPercentPerLevel = Math.max(0, editor.getDouble("questCoinBonusPercentPerLevel"));
        if (editor.contains("baseEpRequirement")) cfg.baseEpRequirement = Math.max(0, editor.getDouble("baseEpRequirement"));
        if (editor.contains("epRequirementMultiplier")) cfg.epRequirementMultiplier = Math.max(0.01, editor.getDouble("epRequirementMultiplier"));
        if (editor.contains("epRequirementFlatAdd")) cfg.epRequirementFlatAdd = Math.max(0, editor.getDouble("epRequirementFlatAdd"));
        if (editor.contains("baseCoinCost")) cfg.baseCoinCost = Math.max(0, editor.getLong("baseCoinCost"));
        if (editor.contains("coinCostMultiplier")) cfg.coinCostMultiplier = Math.max(0.01, editor.getDouble("coinCostMultiplier"));
        if (editor.contains("baseRewardCoins")) cfg.baseRewardCoins = Math.max(0, editor.getLong("baseRewardCoins"));
        if (editor.contains("rewardCoinsMultiplier")) cfg.rewardCoinsMultiplier = Math.max(0.01, editor.getDouble("rewardCoinsMultiplier"));
        if (editor.contains("maxLevel")) cfg.maxLevel = Math.max(0, editor.getInt("maxLevel"));
        if (editor.contains("bossesByPrestige")) cfg.bossesByPrestige =
                readPoolMap(editor.getCompound("bossesByPrestige"));
        if (editor.contains("gateStartingUniques")) cfg.gateStartingUniques = editor.getBoolean("gateStartingUniques");
        if (editor.contains("gateRaces")) cfg.gateRaces = editor.getBoolean("gateRaces");
        if (editor.contains("announce")) cfg.announce = editor.getBoolean("announce");
        // Clamped to 5 to 3600 seconds.
        if (editor.contains("confirmSeconds")) cfg.confirmSeconds = Math.max(5, Math.min(3600, editor.getInt("confirmSeconds")));
        if (editor.contains("syncResetCounter")) cfg.syncResetCounter = editor.getBoolean("syncResetCounter");
        if (editor.contains("resetBossKillsOnPrestige")) cfg.resetBossKillsOnPrestige = editor.getBoolean("resetBossKillsOnPrestige");
        // skill-lock settings and the lockable-type whitelist (kept only to known ids).
        if (editor.contains("enableSkillLocking")) cfg.enableSkillLocking = editor.getBoolean("enableSkillLocking");
        if (editor.contains("firstLockAtRebirth")) cfg.firstLockAtRebirth = Math.max(0, editor.getInt("firstLockAtRebirth"));
        if (editor.contains("rebirthsPerExtraLock")) cfg.rebirthsPerExtraLock = Math.max(0, editor.getInt("rebirthsPerExtraLock"));
        if (editor.contains("maxLockSlots")) cfg.maxLockSlots = Math.max(0, editor.getInt("maxLockSlots"));
        if (editor.contains("lockableTypes")) {
            // These are the names skillCategory can return. Anything else is dropped, and so are
            // duplicates.
            List<String> valid = List.of("unique", "ultimate", "common", "extra", "intrinsic", "resistance", "magic", "battlewill");
            List<String> kept = new ArrayList<>();
            ListTag list = editor.getList("lockableTypes", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                String type = list.getString(i).trim().toLowerCase(Locale.ROOT);
                if (valid.contains(type) && !kept.contains(type)) kept.add(type);
            }
            cfg.lockableTypes = kept;
        }

        // String whitelists: accept only known ids.
        if (editor.contains("resetMode")) {
            String mode = editor.getString("resetMode").toLowerCase(Locale.ROOT);
            // Must match the modes performReset and resetLabel know.
            if (List.of("everything", "race", "skills", "none").contains(mode)) cfg.resetMode = mode;
        }
        if (editor.contains("awakeningRequirement")) {
            String req = editor.getString("awakeningRequirement").toLowerCase(Locale.ROOT);
            // AWAKENING_OPTIONS is the whitelist, so its ids must stay in step with meetsAwakening
            // and awakeningLabel.
            if (List.of(AWAKENING_OPTIONS).contains(req)) cfg.awakeningRequirement = req;
        }

        if (editor.contains("startingUniquesByPrestige")) {
            cfg.startingUniquesByPrestige = readPoolMap(editor.getCompound("startingUniquesByPrestige"));
        }
        if (editor.contains("racesByPrestige")) {
            cfg.racesByPrestige = readPoolMap(editor.getCompound("racesByPrestige"));
        }

        RebirthConfigs.save();
        // Run after saving. Until then the caches still hold pools from the old values, for up to
        // CACHE_TTL_MS.
        invalidateCaches(); // derived pools were computed from the OLD config
        EvteTor.LOGGER.info("{} updated prestige.json from the in-game editor",
                player.getGameProfile().getName());
        player.sendSystemMessage(Component.literal("§6[" + brand()
                + "] §aConfig saved to prestige.json"
                + (player.hasPermissions(4) ? "." : " §7(commands need op 4 - left untouched).")));
        return true;
    }

    // ------------------------------------------------------------------ admin helpers

    /**
     * Sets a player's raw reset counter (negative values become 0) and returns it as the sync
     * leaves it.
     */
    public static int setResetCounter(ServerPlayer target, int value) {
        int counter = Math.max(0, value);
        ITensuraPlayer data = TensuraStorages.getPlayerDataFrom(target);
        PrestigeStore.Data stored = PrestigeStore.get(target.getServer(), target.getUUID());
        data.setResetCounter(counter);
        data.markDirty();
        // keep our claim consistent so the next bonus calc does not misattribute
        stored.syncedResetCounter = Math.min(
                counterTarget(RebirthConfigs.prestige(), stored.prestigeLevel), counter);
        PrestigeStore.save(target.getUUID());
        syncLockSlots(target);
        return data.getResetCounter();
    }

    /**
     * Sets a player's rebirth level directly.
     */
    public static int setLevel(ServerPlayer target, int level) {
        PrestigeStore.Data data = PrestigeStore.get(target.getServer(), target.getUUID());
        data.prestigeLevel = level;
        data.name = target.getGameProfile().getName();
        PrestigeStore.save(target.getUUID());
        syncLockSlots(target);
        target.sendSystemMessage(Component.literal(
                "§6[" + brand() + "] §fYour rebirth level was set to §e✯ " + level));
        return level;
    }

    // ------------------------------------------------------------------ leaderboard

    /**
     * Top players by rebirth level, name + level (tie broken by who got there first).
     */
    public static List<Map.Entry<String, Integer>> top(MinecraftServer server, int limit) {
        ArrayList<Map.Entry<UUID, PrestigeStore.Data>> all =
                new ArrayList<>(PrestigeStore.all(server));
        // Players who never rebirthed are left out.
        all.removeIf(e -> e.getValue().prestigeLevel <= 0);
        all.sort((a, b) -> {
            int byLevel = Integer.compare(b.getValue().prestigeLevel, a.getValue().prestigeLevel);
            if (byLevel != 0) return byLevel;
            // Equal levels are ordered by the earlier lastPrestigeEpoch. setLevel does not update
            // that time.
            return Long.compare(a.getValue().lastPrestigeEpoch, b.getValue().lastPrestigeEpoch);
        });
        List<Map.Entry<String, Integer>> result = new ArrayList<>();
        for (Map.Entry<UUID, PrestigeStore.Data> entry : all) {
            // A limit of 0 or below gives an empty list.
            if (result.size() >= limit) break;
            result.add(Map.entry(entry.getValue().name, entry.getValue().prestigeLevel));
        }
        return result;
    }

    private static String fmt(double value) {
        // Rounds to a whole number with grouping separators in the default locale.
        return String.format("%,.0f", value);
    }
}
