// Stand-in for Minecraft's OptionInstance (Minecraft): one client option value with get/set.
package net.minecraft.client;

import java.util.function.Predicate;

public final class OptionInstance<T> {
    private final String key;
    private final Predicate<T> valid;
    private T value;

    public OptionInstance(String key, T initial, Predicate<T> valid) {
        this.key = key;
        this.valid = valid;
        this.value = initial;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        // This stub throws on an invalid value, whereas Minecraft logs the bad value and keeps the
        // initial value.
        if (!valid.test(value)) throw new IllegalArgumentException("Invalid value for option " + key + ": " + value);
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
