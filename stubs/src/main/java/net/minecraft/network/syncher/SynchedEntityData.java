// Stand-in for Minecraft's SynchedEntityData: per-entity values in slots defined per class (no network here, server and client share the entity).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Map<Integer, Object> values;

    private SynchedEntityData(Map<Integer, Object> values) {
        this.values = values;
    }

    /** Ids continue from the superclass's count, so subclasses never reuse a parent's slot. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = NEXT_ID.computeIfAbsent(owner, c -> {
            for (Class<?> s = c.getSuperclass(); s != null; s = s.getSuperclass()) {
                if (NEXT_ID.containsKey(s)) return NEXT_ID.get(s);
            }
            return 0;
        });
        NEXT_ID.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) throw new IllegalStateException("Undefined entity data " + accessor.id());
        return (T) values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        get(accessor);
        // This only stores the value; the game also marks a changed value to send to clients.
        values.put(accessor.id(), value);
    }

    public static class Builder {
        private final Map<Integer, Object> values = new HashMap<>();

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor.id())) throw new IllegalArgumentException("Duplicate entity data " + accessor.id());
            values.put(accessor.id(), value);
            return this;
        }

        /**
         * The game's build fails when an id below the highest defined one has no value; here gaps
         * pass.
         */
        public SynchedEntityData build() {
            return new SynchedEntityData(values);
        }
    }
}
