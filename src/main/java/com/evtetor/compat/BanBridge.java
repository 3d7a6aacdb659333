package com.evtetor.compat;

import com.github.wal_bos.moreutils.data.MoreUtilsData;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

/**
 * MoreUtils ban check, isolated behind a class that only touches MoreUtils when it is actually present.
 */
public final class BanBridge {

	/**
	 * Holds the isLoaded result after the first call; null means it has not been checked yet.
	 */
	private static Boolean available;

	private BanBridge() {
	}

	private static boolean available() {
		if (available == null) {
			available = ModList.get().isLoaded("tensuramoreutils");
		}
		return available;
	}

	public static boolean isSkillBanned(ResourceLocation skill) {
		if (!available()) {
			return false;
		}
		// Any Throwable, including linkage errors from a mismatched MoreUtils, is treated as "not
		// banned".
		try {
			return Impl.isSkillBanned(skill);
		} catch (Throwable ignored) {
			return false;
		}
	}

	/**
	 * Nested class so MoreUtilsData is only resolved when Impl is first used, which happens after
	 * the loaded check.
	 */
	private static final class Impl {
		static boolean isSkillBanned(ResourceLocation skill) {
			return MoreUtilsData.isSkillBanned(skill);
		}
	}
}
