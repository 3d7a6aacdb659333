/*
 * Keeps each player's rebirth Data in a static map that is filled from the world's evtetor/players
 * folder, one JSON file per UUID. Both get and all call init first. init clears the map when
 * passed a different server, so records never carry over between worlds. get adds a default record
 * for an unknown id but writes nothing; save must follow any change for it to reach disk.
 */
package com.evtetor.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtetor.EvteTor;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/** Per-player rebirth record. One JSON file per player under the world's evtetor/players/. */
public final class PrestigeStore {

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

	public static class Data {
		/** Last known player name. */
		public String name = "Unknown";
		public int prestigeLevel = 0;
		public long lastPrestigeEpoch = 0L;
		/** Bosses defeated by the player. */
		public List<String> killedBosses = new ArrayList<>();
		/** Reset counter last synced; -1 = nothing recorded yet. */
		public int syncedResetCounter = -1;
		// ── Skill locking ──
		/** Locked skill ids. */
		public List<String> lockedSkills = new ArrayList<>();
		public boolean adoptedTensuraLocks = false;
		// ── The Echo ──
		public boolean echoPending = false;
		public int echoLife = 0;
		public double echoEp = 0.0;
		public List<String> echoSkills = new ArrayList<>();
		public List<String> echoSkillData = new ArrayList<>();
		public String echoRace = "";
		public Map<String, Double> echoStats = new LinkedHashMap<>();
		public int echoBountyPaid = 0;
	}

	private static final Map<UUID, Data> cache = new HashMap<>();
	private static boolean loaded = false;

	private PrestigeStore() {
	}

	/** Player files live in the world save dir, so each world keeps its own records. */
	private static MinecraftServer server;
	private static Path dir() {
		return server.getWorldPath(LevelResource.ROOT).resolve("evtetor/players");
	}

	private static synchronized void init(MinecraftServer srv) {
		if (server != srv) { // new world - drop the previous world's cache
			server = srv;
			cache.clear();
			loaded = false;
		}
		if (loaded) {
			return;
		}
		// Set before reading, so a failed or partial load is not retried until the server changes.
		loaded = true;
		try {
			Files.createDirectories(dir());
			try (Stream<Path> s = Files.list(dir())) {
				s.filter(p -> p.toString().endsWith(".json")).forEach(p -> {
					try {
						String fileName = p.getFileName().toString();
						// Strips the five-character ".json" suffix, so a 41-character name yields
						// the 36-character UUID; any other name throws and is logged and skipped.
						UUID id = UUID.fromString(fileName.substring(0, fileName.length() - 5));
						Data d = GSON.fromJson(Files.readString(p, StandardCharsets.UTF_8),
								Data.class);
						if (d != null) {
							cache.put(id, d);
						}
					} catch (Exception e) {
						EvteTor.LOGGER.error("Failed to read rebirth file {}", p, e);
					}
				});
			}
		} catch (Exception e) {
			EvteTor.LOGGER.error("Failed to load rebirth player files", e);
		}
	}

	public static synchronized Data get(MinecraftServer srv, UUID id) {
		init(srv);
		// Storing the new Data in the map is what lets a later save(id) write it.
		return cache.computeIfAbsent(id, k -> new Data());
	}

	/**
	 * Works only for ids already in the map, and those exist only after init has set the server
	 * that dir() reads.
	 */
	public static synchronized void save(UUID id) {
		Data d = cache.get(id);
		if (d == null) {
			return;
		}
		try {
			Files.createDirectories(dir());
			Files.writeString(dir().resolve(id + ".json"), GSON.toJson(d), StandardCharsets.UTF_8);
		} catch (Exception e) {
			EvteTor.LOGGER.error("Failed to save rebirth file {}", id, e);
		}
	}

	public static synchronized List<Map.Entry<UUID, Data>> all(MinecraftServer srv) {
		init(srv);
		// The list is a copy, but its Data values are the cached objects, so edits made through it
		// show up in later get calls.
		return new ArrayList<>(cache.entrySet());
	}
}
