/*
 * Holds the last tag synced from the server as static state. Each update swaps the tag and bumps a
 * counter. Each derived view keeps its own stamp and is rebuilt only when that stamp differs from
 * the counter, so repeated reads between updates return the same object.
 */
package com.evtetor.client;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** Client-side cache of the data synced from the server. */
public class ClientRebirthCache {
	private static CompoundTag data = new CompoundTag();
	private static int version = 0;

	public static void update(CompoundTag newData) {
		data = newData;
		version++;
	}

	public static CompoundTag get() {
		return data;
	}

	public static int getVersion() {
		return version;
	}

	/** Cached race ids of the first race pool, or null when race isn't gated. */
	private static Set<String> allowedRaces;
	/**
	 * Starts at -1 while version starts at 0, so the first call computes even before any update
	 * arrives.
	 */
	private static int allowedRacesVersion = -1;

	public static Set<String> allowedRaces() {
		if (allowedRacesVersion != version) {
			allowedRacesVersion = version;
			// The stamp is already set, so a null result is cached too until the next update.
			if (!data.getBoolean("gateRaces")) return (allowedRaces = null);
			LinkedHashSet<String> set = new LinkedHashSet<>();
			ListTag pools = data.getList("racePools", Tag.TAG_COMPOUND);
			// Only the first pool's ids count. With gating on and no pools, this returns an empty
			// set, not null, so no race passes.
			if (!pools.isEmpty()) {
				ListTag ids = pools.getCompound(0).getList("ids", Tag.TAG_STRING);
				for (int i = 0; i < ids.size(); i++) set.add(ids.getString(i));
			}
			allowedRaces = set;
		}
		return allowedRaces;
	}

	/** Cached extra race ids. */
	private static List<String> extraRaces;
	private static int extraRacesVersion = -1;

	public static List<String> extraRaces() {
		if (extraRacesVersion != version) {
			extraRacesVersion = version;
			ArrayList<String> list = new ArrayList<>();
			ListTag ids = data.getList("extraRaces", Tag.TAG_STRING);
			for (int i = 0; i < ids.size(); i++) list.add(ids.getString(i));
			extraRaces = list;
		}
		return extraRaces;
	}
}
