// Stand-in for TensuraRestricted's currency (TensuraRestricted): a coin balance per player UUID.
package com.tensuraquests.currency;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public final class CurrencyManager {
    private static final Map<UUID, Long> BALANCES = new ConcurrentHashMap<>();

    private CurrencyManager() {
    }

    public static long get(ServerPlayer player) {
        return BALANCES.getOrDefault(player.getUUID(), 0L);
    }

    /** Takes the amount; refuses (and takes nothing) when the player has less or the amount is negative. */
    public static boolean tryTake(ServerPlayer player, long amount) {
        if (amount < 0) return false;
        boolean[] taken = {false};
        BALANCES.compute(player.getUUID(), (id, balance) -> {
            long have = balance == null ? 0L : balance;
            if (have < amount) return have;
            taken[0] = true;
            return have - amount;
        });
        return taken[0];
    }

    /** Adds coins (a negative amount takes them, never below 0). */
    public static void add(ServerPlayer player, long amount) {
        BALANCES.merge(player.getUUID(), Math.max(0L, amount), (have, a) -> Math.max(0L, have + amount));
    }
}
