// Stand-in for ModList (NeoForge FML): which mods are loaded, as the host declares.
package net.neoforged.fml;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>(Set.of("minecraft", "neoforge"));

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modid) {
        return loaded.contains(modid);
    }

    /** Host hook: replaces the set of loaded mod ids. */
    public void setLoaded(String... modids) {
        loaded.clear();
        loaded.addAll(Arrays.asList(modids));
    }
}
