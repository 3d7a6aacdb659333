// Stand-in for Minecraft's MutableComponent: text or a translation.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class MutableComponent implements Component {
    private static final Map<String, Map<String, String>> LANG = new HashMap<>();
    private final String text;
    private final String key;
    private final Object[] args;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        return text != null ? text : translate();
    }

    /**
     * Only the en_us file of the namespace named by the key's second dot-separated part is read,
     * so a key a.b.c looks in assets/b; the game looks keys up in one merged language table.
     */
    private String translate() {
        String[] parts = key.split("\\.");
        String pattern = parts.length > 1 ? lang(parts[1]).get(key) : null;
        if (pattern == null) return key;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        return String.format(pattern, shown);
    }

    /** The en_us table of one namespace, read once from assets/NAMESPACE/lang/en_us.json. */
    private static synchronized Map<String, String> lang(String namespace) {
        return LANG.computeIfAbsent(namespace, ns -> {
            try (InputStream in = MutableComponent.class.getClassLoader()
                    .getResourceAsStream("assets/" + ns + "/lang/en_us.json")) {
                if (in == null) return Map.of();
                return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                        new TypeToken<Map<String, String>>() { }.getType());
            } catch (Exception e) {
                return Map.of();
            }
        });
    }

    @Override
    public String toString() {
        // The game's toString gives a debug form of the component; here it is the shown text.
        return getString();
    }
}
