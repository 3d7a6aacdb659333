// Stand-in for Minecraft's GameRules: integer rules with defaults, one value set per level.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    private final Map<Key<IntegerValue>, IntegerValue> values = new HashMap<>();

    public static Key<IntegerValue> register(String name, int defaultValue) {
        return new Key<>(name, defaultValue);
    }

    public IntegerValue getRule(Key<IntegerValue> key) {
        return values.computeIfAbsent(key, k -> new IntegerValue(k.defaultValue));
    }

    public int getInt(Key<IntegerValue> key) {
        return getRule(key).get();
    }

    /**
     * Keys compare by identity here, not by id as the game's keys do, so two keys registered under
     * one name get separate values.
     */
    public static final class Key<T> {
        private final String id;
        private final int defaultValue;

        private Key(String id, int defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        public String getId() {
            return id;
        }
    }

    public static final class IntegerValue {
        private int value;

        IntegerValue(int value) {
            this.value = value;
        }

        public int get() {
            return value;
        }

        public void set(int value) {
            this.value = value;
        }
    }
}
