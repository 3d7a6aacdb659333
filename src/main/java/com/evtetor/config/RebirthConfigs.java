package com.evtetor.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtetor.EvteTor;
import com.evtetor.prestige.PrestigeManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

/**
 * The Rebirth prestige config (config/evtetor/prestige.json). Created with defaults on first start.
 */
public final class RebirthConfigs {

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

	private static boolean loaded = false;

	/** Set when the last read found prestige.json but could not parse it; the file is then never written over. */
	private static boolean unreadable = false;

	/**
	 * Volatile so prestige() can read it without the lock. It is only written inside synchronized
	 * methods.
	 */
	private static volatile PrestigeConfig prestige;

	private static final int CONFIG_VERSION = 1;

	private RebirthConfigs() {
	}

	/**
	 * Lock-free fast path. During reload(), readers keep getting the previous config until
	 * ensureLoaded replaces it.
	 */
	public static PrestigeConfig prestige() {
		PrestigeConfig c = prestige;
		if (c != null) {
			return c;
		}
		ensureLoaded();
		return prestige;
	}

	/** Re-reads config/evtetor/prestige.json and writes it back. */
	public static synchronized void reload() {
		// Clearing the flag forces a fresh read. The save afterwards writes back fields the file
		// lacked, with their default values.
		loaded = false;
		ensureLoaded();
		if (!unreadable) {
			save();
		}
		// Must come after prestige is replaced, so rebuilt caches see the new config.
		PrestigeManager.invalidateCaches(); // drop anything built from the previous config
	}

	private static synchronized void ensureLoaded() {
		if (loaded) {
			return;
		}
		// Set before reading, so a failing file is not retried on every call. Defaults or the
		// legacy config are used instead.
		loaded = true;
		unreadable = false;
		Path cfg = dir().resolve("prestige.json");
		try {
			if (Files.exists(cfg)) {
				PrestigeConfig p = GSON.fromJson(Files.readString(cfg, StandardCharsets.UTF_8), PrestigeConfig.class);
				// An empty file parses to null and falls through to the legacy import below.
				if (p != null) {
					// Boss migration runs regardless of version. Only the Echo migration decides
					// whether the file is written back.
					migrateBossFormat(p);
					boolean migrated = migrateEchoPower(p);
					prestige = p;
					if (migrated) {
						save();
					}
					return;
				}
			}
		} catch (Exception e) {
			EvteTor.LOGGER.error("Failed to read prestige.json, using defaults and leaving the file as it is", e);
			unreadable = true;
		}
		// No usable config yet: take over the legacy TensuraRestricted config if there is one.
		prestige = importLegacy();
		migrateBossFormat(prestige);
		migrateEchoPower(prestige);
		// Saving over an unreadable file would erase the user's settings; it stays for them to fix.
		if (!unreadable) {
			save();
		}
	}

	/**
	 * One-time upgrade of Echoes to the uncapped power curve: if the config is from before this change (version
	 * &lt; 1), zero out the power caps (max health / damage / skills) so Echo strength scales endlessly with EP.
	 * A version-1+ config is left untouched, so a deliberate cap afterwards survives.
	 */
	private static boolean migrateEchoPower(PrestigeConfig p) {
		// Example: a file with configVersion 0 gets its caps zeroed and version 1; a file already
		// at 1 is returned untouched.
		if (p.configVersion >= CONFIG_VERSION) {
			return false;
		}
		p.configVersion = CONFIG_VERSION;
		p.echoMaxHealth = 0.0;
		p.echoMaxDamage = 0.0;
		p.echoMaxSkills = 0;
		EvteTor.LOGGER.info("Echo power caps lifted (echoMaxHealth/echoMaxDamage/echoMaxSkills set to 0 = unlimited)");
		return true;
	}

	/**
	 * Upgrades a config last saved with the old flat {@code requiredBosses} list to the per-prestige
	 * {@code bossesByPrestige} blocks. Runs only when no per-level blocks exist yet, distributing the old list in
	 * order: {@code bossesForFirstPrestige} bosses for level 1, then {@code bossesAddedPerPrestige} per level.
	 */
	private static void migrateBossFormat(PrestigeConfig p) {
		if (p.bossesByPrestige == null) {
			p.bossesByPrestige = new LinkedHashMap<>();
		}
		// Runs only when no per-level block exists yet and the old flat list has entries.
		if (!p.bossesByPrestige.isEmpty() || p.requiredBosses == null || p.requiredBosses.isEmpty()) {
			return;
		}
		// Negative counts are clamped to 0 for slicing. A negative first count instead puts the
		// whole list at level 1.
		int first = Math.max(p.bossesForFirstPrestige, 0);
		int per = Math.max(p.bossesAddedPerPrestige, 0);
		if (p.bossesForFirstPrestige < 0) {
			p.bossesByPrestige.put("1", new ArrayList<>(p.requiredBosses));
		} else {
			int i = 0;
			int level = 1;
			// Example: list [a,b,c,d,e] with first=1 and per=2 gives "1":[a], "2":[b,c],
			// "3":[d,e].
			while (i < p.requiredBosses.size()) {
				int amount = level == 1 ? first : per;
				// With first=0 no level gets bosses. With per=0 only level 1 does. Entries left
				// over are not copied anywhere.
				if (amount <= 0) {
					break; // a 0 step means the list doesn't grow across levels
				}
				List<String> slice = new ArrayList<>();
				for (int n = 0; n < amount && i < p.requiredBosses.size(); n++) {
					slice.add(p.requiredBosses.get(i++));
				}
				if (!slice.isEmpty()) {
					p.bossesByPrestige.put(String.valueOf(level), slice);
				}
				level++;
			}
		}
		// Clearing the list also stops this migration from running again when no level received a
		// slice.
		p.requiredBosses = new ArrayList<>(); // cleared once migrated; the field stays so older configs still load
		EvteTor.LOGGER.info("Migrated boss requirements to the per-level format");
	}

	/** Reads the legacy config/tensurarestricted/prestige.json, or falls back to defaults. */
	private static PrestigeConfig importLegacy() {
		// Read only. The legacy file is never written.
		Path legacy = FMLPaths.CONFIGDIR.get().resolve("tensurarestricted").resolve("prestige.json");
		try {
			if (Files.exists(legacy)) {
				PrestigeConfig old = GSON.fromJson(Files.readString(legacy, StandardCharsets.UTF_8),
						PrestigeConfig.class);
				if (old != null) {
					EvteTor.LOGGER.info("Imported legacy prestige.json from config/tensurarestricted");
					return old;
				}
			}
		} catch (Exception e) {
			EvteTor.LOGGER.error("Failed to import legacy prestige.json", e);
		}
		// Defaults are used when the legacy file is missing, empty or unreadable.
		return new PrestigeConfig();
	}

	public static synchronized void save() {
		try {
			// The evtetor directory may not exist yet on first start.
			Files.createDirectories(dir());
			Files.writeString(dir().resolve("prestige.json"), GSON.toJson(prestige), StandardCharsets.UTF_8);
		} catch (Exception e) {
			EvteTor.LOGGER.error("Failed to write prestige.json", e);
		}
	}

	private static Path dir() {
		return FMLPaths.CONFIGDIR.get().resolve("evtetor");
	}

	/**
	 * Gson fills fields by name. Fields missing from the JSON keep the initial values below.
	 */
	public static class PrestigeConfig {
		/** Schema version used by the migrations. */
		public int configVersion = 0;

		/** Master toggle. */
		public boolean enabled = true;

		/** Server name substituted for %name% in the announce message. */
		public String brandName = "Tensura ReRebirth";

		public int maxLevel = 10;

		// Per-level EP requirement.
		public double baseEpRequirement = 500_000.0;
		public double epRequirementMultiplier = 1.75;
		public double epRequirementFlatAdd = 0.0;

		public long baseCoinCost = 0L;
		public double coinCostMultiplier = 1.5;

		/** Required bosses per prestige level, keyed by level number. */
		public LinkedHashMap<String, List<String>> bossesByPrestige = new LinkedHashMap<>();

		// Legacy flat-format fields; kept only so older configs load. Migrated into bossesByPrestige on load.
		public List<String> requiredBosses = new ArrayList<>();
		public int bossesForFirstPrestige = 1;
		public int bossesAddedPerPrestige = 1;

		public String awakeningRequirement = "none";

		public boolean resetBossKillsOnPrestige = true;

		public boolean syncResetCounter = true;

		public int maxSyncedResetCounter = 0;

		public String resetMode = "everything";

		/** Command templates run on every reset. */
		public List<String> resetCommands = new ArrayList<>();

		// Rewards on reset (coins + extra commands).
		public long baseRewardCoins = 5000L;
		public double rewardCoinsMultiplier = 1.25;
		public List<String> rewardCommands = new ArrayList<>();

		/** Extra quest-reward coins per prestige level, in percent. */
		public double questCoinBonusPercentPerLevel = 5.0;

		public boolean gateStartingUniques = true;
		/** Per-prestige list of unique skill ids the player is allowed to pick their starting unique from. */
		public LinkedHashMap<String, List<String>> startingUniquesByPrestige = defaultStartingUniques();

		/** Gate race selection behind prestige (off by default): racesByPrestige lists the races a player may pick
		 * at each level. */
		public boolean gateRaces = false;
		public LinkedHashMap<String, List<String>> racesByPrestige = new LinkedHashMap<>();

		// ── Skill locking ──
		/** Master toggle for skill locking. */
		public boolean enableSkillLocking = true;
		/** Rebirth at which the first lock slot becomes available. */
		public int firstLockAtRebirth = 1;
		/** Rebirths between further lock slots. */
		public int rebirthsPerExtraLock = 3;
		/** Cap on total lock slots. */
		public int maxLockSlots = 3;
		/** Skill categories allowed to be locked. */
		public List<String> lockableTypes = new ArrayList<>(List.of("unique"));

		// ── Echoes ──
		/** Master toggle for Echoes. */
		public boolean enableEchoes = true;
		public boolean requireSlayOwnEcho = true;
		/** Minutes between Echo spawn checks. */
		public int echoSpawnCheckMinutes = 20;
		/** Chance per check to actually spawn an Echo. */
		public double echoSpawnChancePercent = 25.0;
		public boolean allowEchoSummon = true;
		/** Minutes before a spawned Echo despawns. */
		public int echoDespawnMinutes = 10;

		// Echo stats: base + per EP; a max of 0 means no cap.
		public double echoBaseHealth = 150.0;
		public double echoHealthPerEp = 0.0004;
		public double echoMaxHealth = 0.0;
		public double echoBaseDamage = 10.0;
		public double echoDamagePerEp = 0.00002;
		public double echoMaxDamage = 0.0;
		public boolean echoMirrorPlayerStats = true;
		public double echoPowerMultiplier = 1.0;

		/** Seconds between an Echo's skill casts. */
		public int echoSkillCastSeconds = 8;
		/** Total skills one Echo may know; 0 = no limit. */
		public int echoMaxSkills = 0;

		/** Coin bounty for an Echo: a base amount plus an amount per EP, capped at echoCoinMax. */
		public long echoCoinBase = 1000L;
		public double echoCoinPerEp = 0.002;
		public long echoCoinMax = 50000L;

		public int echoBountyPayouts = 1;

		/** Per-level overrides for the requirements and rewards, keyed by level number. */
		public LinkedHashMap<String, PrestigeLevelOverride> levelOverrides = new LinkedHashMap<>();

		// Colors are & codes; %player% / %level% / %name% substituted.
		public boolean announce = true;
		public String announceMessage = "&6&l✦ %name% ✦ &e%player% &fhas ascended to &e✯ %level%&f!";

		/** Seconds a confirmation stays armed. */
		public int confirmSeconds = 60;

		/**
		 * Mutable copies, so the default lists can be edited after load. Keys are strings because
		 * they become JSON object keys.
		 */
		private static LinkedHashMap<String, List<String>> defaultStartingUniques() {
			LinkedHashMap<String, List<String>> m = new LinkedHashMap<>();
			m.put("0", new ArrayList<>(List.of(
					"tensura:fighter", "tensura:healer", "tensura:analyst", "tensura:chef", "tensura:cook",
					"tensura:musician", "tensura:mathematician", "tensura:researcher", "tensura:observer",
					"tensura:seeker", "tensura:seer", "tensura:sniper")));
			m.put("1", new ArrayList<>(List.of(
					"tensura:guardian", "tensura:berserker", "tensura:martial_master", "tensura:shadow_striker",
					"tensura:spearhead", "tensura:reflector", "tensura:engorger")));
			m.put("2", new ArrayList<>(List.of(
					"tensura:merciless", "tensura:murderer", "tensura:reaper", "tensura:severer",
					"tensura:oppressor", "tensura:commander", "tensura:bewilder")));
			m.put("3", new ArrayList<>(List.of(
					"tensura:gluttony", "tensura:greed", "tensura:pride", "tensura:envy", "tensura:lust",
					"tensura:sloth", "tensura:berserk")));
			m.put("4", new ArrayList<>(List.of(
					"tensura:predator", "tensura:degenerate", "tensura:falsifier", "tensura:fusionist",
					"tensura:creator", "tensura:reverser", "tensura:anti_skill")));
			m.put("5", new ArrayList<>(List.of(
					"tensura:great_sage", "tensura:chosen_one", "tensura:infinity_prison",
					"tensura:absolute_severance", "tensura:royal_beast", "tensura:divine_berserker")));
			return m;
		}
	}

	/**
	 * Per-level override of the requirements and rewards. Keys in {@link PrestigeConfig#levelOverrides} are level
	 * numbers.
	 */
	public static class PrestigeLevelOverride {
		/**
		 * Boxed types so a field a level omits stays null, which is distinct from an explicit
		 * zero.
		 */
		public Double epRequired;
		public Long coinCost;
		public Long rewardCoins;
		public List<String> rewardCommands;
		public List<String> requiredBosses;
		public String awakeningRequirement;
	}
}
