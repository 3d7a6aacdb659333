// Stand-in for the game launcher's Mixin service (NeoForge FML): the transforming class loader the game runs in.
package host.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Defines the classes of the project's own class folders (the mod and the stand-ins) itself, from their
 * bytes passed through Mixin; the JDK, the libraries (jars) and the launcher with this package come from the parent.
 */
public class MixinClassLoader extends ClassLoader {
    private static final List<String> PARENT_FIRST = List.of("java.", "javax.", "jdk.", "sun.", "org.spongepowered.",
            "org.objectweb.", "com.google.", "io.netty.", "org.slf4j.", "org.apache.logging.", "net.neoforged.bus.",
            "net.jodah.", "host.Launcher", "host.mixin.");
    /** Woven bytes, shared by every loader of this JVM: Mixin transforms each class once. */
    private static final Map<String, byte[]> WOVEN = new ConcurrentHashMap<>();
    private final IMixinTransformer transformer;

    public MixinClassLoader(ClassLoader parent) throws Exception {
        super("mixin", parent);
        this.transformer = HostMixinService.transformer();
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            URL url = c != null || PARENT_FIRST.stream().anyMatch(name::startsWith) ? null
                    : getParent().getResource(name.replace('.', '/') + ".class");
            if (c == null && url != null && url.getProtocol().equals("file")) {
                byte[] bytes = WOVEN.get(name);
                if (bytes == null) {
                    try (InputStream in = url.openStream()) {
                        bytes = transformer.transformClassBytes(name, name, in.readAllBytes());
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                    WOVEN.putIfAbsent(name, bytes);
                }
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (c == null) c = getParent().loadClass(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }
}
