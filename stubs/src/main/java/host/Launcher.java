// Stand-in for the game launcher (NeoForge FML): boots the game in a run folder and feeds it console lines from standard input.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;

import host.mixin.MixinClassLoader;

public final class Launcher {
    private Launcher() {
    }

    /**
     * A booted game: apply(line) runs one console line and returns what it printed. As the launcher does,
     * the game runs inside a class loader that weaves the mods' mixins (Mixin is set up once per JVM).
     */
    @SuppressWarnings("unchecked")
    public static Function<String, List<String>> boot(Path runDir) {
        try {
            ClassLoader game = new MixinClassLoader(Launcher.class.getClassLoader());
            return (Function<String, List<String>>) game.loadClass("host.Console").getConstructor(Path.class).newInstance(runDir);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException("Could not boot the game", e.getCause());
        } catch (Exception e) {
            throw new IllegalStateException("Could not boot the game", e);
        }
    }

    public static void main(String[] args) throws Exception {
        Function<String, List<String>> game = boot(Path.of(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            game.apply(line);
        }
    }
}
