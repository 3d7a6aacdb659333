package com.evtetor.compat;

import com.tensuraquests.currency.CurrencyManager;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

/**
 * Bridges to TensuraRestricted's CurrencyManager (coins), only touching it when the mod is loaded. If
 * TensuraRestricted is absent, reads return 0, taking always fails, and adding is a no-op.
 */
public final class CoinBridge {

	/**
	 * Holds the isLoaded result after the first call; null means it has not been checked yet.
	 */
	private static Boolean available;

	private CoinBridge() {
	}

	public static boolean available() {
		if (available == null) {
			available = ModList.get().isLoaded("tensurarestricted");
		}
		return available;
	}

	public static long get(ServerPlayer player) {
		return available() ? Impl.get(player) : 0L;
	}

	public static boolean tryTake(ServerPlayer player, long amount) {
		// Short-circuits, so Impl is never reached when the mod is absent, and the take reports
		// failure.
		return available() && Impl.tryTake(player, amount);
	}

	public static void add(ServerPlayer player, long amount) {
		if (available()) {
			Impl.add(player, amount);
		}
	}

	/**
	 * Nested class so CurrencyManager is only resolved when a call actually reaches Impl, after
	 * available() returned true.
	 */
	private static final class Impl {
		static long get(ServerPlayer player) {
			return CurrencyManager.get(player);
		}

		static boolean tryTake(ServerPlayer player, long amount) {
			return CurrencyManager.tryTake(player, amount);
		}

		static void add(ServerPlayer player, long amount) {
			CurrencyManager.add(player, amount);
		}
	}
}
