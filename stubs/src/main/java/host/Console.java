// Stand-in for the game host (NeoForge FML and Minecraft): boots the mod as NeoForge does, runs one flat world, and lets a person play it line by line.
package host;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.client.screen.MainScreen;
import io.github.manasmods.tensura.menu.ReincarnationMenu;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.storage.player.ITensuraPlayer;
import io.github.manasmods.tensura.world.TensuraGameRules;

import com.github.wal_bos.moreutils.data.MoreUtilsData;
import com.tensuraquests.currency.CurrencyManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public class Console implements Function<String, List<String>> {
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";
    private final MinecraftServer server;
    private final EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
    private ServerPlayer acting;
    /** Where the client's mouse last clicked or scrolled; frames are drawn with it there. */
    private int mouseX = -1, mouseY = -1;
    private EntityRenderer<Entity> echoRenderer;

    /** Boots as NeoForge does: the mod's constructor on a mod bus, then the registration events, then the server. */
    public Console(Path runDir) {
        FMLPaths.CONFIGDIR.set(runDir.resolve("config"));
        FMLEnvironment.dist = Dist.CLIENT;
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        try {
            String toml = resource("META-INF/neoforge.mods.toml");
            Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(toml);
            if (!m.find()) throw new IllegalStateException("neoforge.mods.toml declares no mod");
            String modId = m.group(1);
            // The companion mods whose stand-ins are on the classpath count as loaded.
            ModList.get().setLoaded(modId, "minecraft", "neoforge", "tensura", "manascore", "tensurarestricted", "tensuramoreutils");
            Class<?> mod = Class.forName(findModClass(modId), true, getClass().getClassLoader());
            mod.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, new ModContainer());
        } catch (Exception e) {
            throw new IllegalStateException("Could not construct the mod", e);
        }
        // Only the entity type registry gets a RegisterEvent here, whereas NeoForge fires one for
        // every registry.
        modBus.post(new RegisterEvent(BuiltInRegistries.ENTITY_TYPE));
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(renderers);
        server = new MinecraftServer(runDir);
    }

    private String resource(String name) throws Exception {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(name)) {
            if (in == null) throw new IllegalStateException("Missing " + name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Finds the class whose @Mod names modId in the folder that holds the mods.toml, as the loader's scan does. */
    private String findModClass(String modId) throws Exception {
        Path root = Path.of(getClass().getClassLoader().getResource("META-INF/neoforge.mods.toml").toURI()).getParent().getParent();
        List<Path> classes;
        try (Stream<Path> s = Files.walk(root)) {
            classes = s.filter(p -> p.toString().endsWith(".class")).toList();
        }
        for (Path p : classes) {
            String[] found = {null};
            new ClassReader(Files.readAllBytes(p)).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (!descriptor.equals(MOD_ANNOTATION)) return null;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if (modId.equals(value)) found[0] = root.relativize(p).toString().replace('/', '.').replaceAll("\\.class$", "");
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
            if (found[0] != null) return found[0];
        }
        throw new IllegalStateException("No @Mod(\"" + modId + "\") class");
    }

    public MinecraftServer server() {
        return server;
    }

    public EntityRenderersEvent.RegisterRenderers renderers() {
        return renderers;
    }

    /** Runs one console line; returns what it printed. */
    @Override
    public List<String> apply(String line) {
        int before = server.output().size();
        int sent = PacketDistributor.sent().size();
        try {
            run(line.stripLeading());
        } catch (Exception e) {
            say("Error: " + e.getMessage());
        }
        for (String packet : new ArrayList<>(PacketDistributor.sent().subList(sent, PacketDistributor.sent().size()))) {
            server.out("[packet] " + packet);
        }
        return new ArrayList<>(server.output().subList(before, server.output().size()));
    }

    private void say(String text) {
        server.out("  " + text);
    }

    private void run(String line) throws Exception {
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(player().createCommandSourceStack(), line);
            return;
        }
        String[] a = line.trim().split("\\s+");
        switch (a[0]) {
            case "join" -> join(arg(a, 1), a.length > 2 ? a[2] : "");
            case "as" -> {
                ServerPlayer p = server.getPlayerList().getPlayerByName(arg(a, 1));
                if (p == null) throw new IllegalArgumentException(a[1] + " is not online");
                acting = p;
                say("Acting as " + p.getGameProfile().getName());
            }
            case "complete" -> {
                String text = line.substring("complete".length()).stripLeading().replaceFirst("^/", "");
                List<String> list = server.getCommands().getDispatcher()
                        .getCompletionSuggestions(text, player().createCommandSourceStack()).join().getList();
                say("Suggestions: " + (list.isEmpty() ? "(none)" : String.join(", ", list)));
            }
            case "ep" -> {
                TensuraStorages.getExistenceFrom(player()).setEP(Double.parseDouble(arg(a, 1)));
                say("EP of " + name() + " is now " + TensuraStorages.getExistenceFrom(player()).getEP());
            }
            case "learn" -> {
                ManasSkill skill = SkillAPI.getSkillRegistry().get(id(arg(a, 1)));
                if (skill == null) throw new IllegalArgumentException("Unknown skill " + a[1]);
                SkillAPI.getSkillsFrom(player()).learnSkill(skill);
                say(name() + " learned " + skill.getName().getString());
            }
            case "race" -> {
                ManasRace race = RaceAPI.getRaceRegistry().get(id(arg(a, 1)));
                if (race == null) throw new IllegalArgumentException("Unknown race " + a[1]);
                RaceAPI.getRaceFrom(player()).setRace(race);
                say(name() + " is now a " + race.getName().getString());
            }
            case "awaken" -> {
                IExistence ex = TensuraStorages.getExistenceFrom(player());
                switch (arg(a, 1)) {
                    case "demon_lord_seed" -> ex.setDemonLordSeed(true);
                    case "true_demon_lord" -> ex.setTrueDemonLord(true);
                    case "hero_egg" -> ex.setHeroEgg(true);
                    case "true_hero" -> ex.setTrueHero(true);
                    default -> throw new IllegalArgumentException("Unknown awakening " + a[1]);
                }
                say(name() + " awakened as " + a[1]);
            }
            case "gamerule" -> {
                if (!arg(a, 1).equals(TensuraGameRules.RESET_PER_SKILL_LOCK.getId())) {
                    throw new IllegalArgumentException("Unknown game rule " + a[1]);
                }
                server.overworld().getGameRules().getRule(TensuraGameRules.RESET_PER_SKILL_LOCK).set(Integer.parseInt(arg(a, 2)));
                say("Game rule " + a[1] + " is now " + a[2]);
            }
            case "coins" -> {
                CurrencyManager.add(player(), Long.parseLong(arg(a, 1)));
                say(name() + " has " + CurrencyManager.get(player()) + " coins");
            }
            case "ban" -> {
                MoreUtilsData.banSkill(id(arg(a, 1)));
                say("Banned " + a[1]);
            }
            case "kill" -> kill(arg(a, 1));
            case "hit" -> hit(Float.parseFloat(arg(a, 1)));
            case "tick" -> {
                int n = Integer.parseInt(arg(a, 1));
                for (int i = 0; i < n; i++) {
                    // Server and client tick in turn on this one thread; in the game the
                    // integrated server ticks on its own thread.
                    server.tickServer();
                    Minecraft.getInstance().tick();
                }
                say("Ran " + n + " ticks");
            }
            case "tensura" -> {
                ITensuraPlayer data = TensuraStorages.getPlayerDataFrom(player());
                List<String> skills = SkillAPI.getSkillsFrom(player()).getLearnedSkills().stream()
                        .map(i -> i.getSkill().getRegistryName().toString()).toList();
                say(name() + ": EP " + TensuraStorages.getExistenceFrom(player()).getEP() + ", race "
                        + RaceAPI.getRaceFrom(player()).getRace().map(r -> r.getRaceId().toString()).orElse("none")
                        + ", skills " + skills + ", reset counter " + data.getResetCounter() + ", bonus lock slots "
                        + data.getBonusSkillLock() + ", locked " + data.getLockedSkills());
            }
            case "menu" -> {
                menu("server", player(), server.overworld());
                menu("client", Minecraft.getInstance().player, null);
            }
            case "status" -> {
                if (Minecraft.getInstance().player == null) throw new IllegalStateException("Nobody has joined yet: join <name>");
                Minecraft.getInstance().setScreen(new MainScreen());
                say("Opened " + screen().getTitle().getString());
            }
            case "screen" -> printScreen();
            case "click" -> click(line.substring("click".length()).strip());
            case "type" -> {
                String[] t = line.strip().split("\\s+", 3);
                type(arg(t, 1), t.length > 2 ? t[2] : "");
            }
            case "scroll" -> {
                mouseX = Integer.parseInt(arg(a, 1));
                mouseY = Integer.parseInt(arg(a, 2));
                // The horizontal amount is always 0 here; the game also passes the wheel's
                // horizontal motion.
                boolean taken = screen().mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(arg(a, 3)));
                say((taken ? "Scrolled " : "Nothing scrolled at ") + mouseX + "," + mouseY);
            }
            case "window" -> {
                Minecraft.getInstance().getWindow().setWindowSize(Integer.parseInt(arg(a, 1)), Integer.parseInt(arg(a, 2)));
                sayScale();
            }
            case "guiscale" -> {
                Minecraft.getInstance().options.guiScale().set(Integer.parseInt(arg(a, 1)));
                Minecraft.getInstance().resizeDisplay();
                sayScale();
            }
            case "close" -> {
                Screen s = screen();
                s.onClose();
                changed(s);
            }
            case "render" -> render();
            case "save" -> save();
            case "api" -> api();
            default -> throw new IllegalArgumentException("Unknown console line: " + line);
        }
    }

    private static String arg(String[] a, int i) {
        if (a.length <= i) throw new IllegalArgumentException("Missing argument " + i + " for " + a[0]);
        return a[i];
    }

    private static ResourceLocation id(String text) {
        ResourceLocation id = ResourceLocation.tryParse(text);
        if (id == null) throw new IllegalArgumentException("Not an id: " + text);
        return id;
    }

    private ServerPlayer player() {
        if (acting == null || acting.isRemoved()) throw new IllegalStateException("Nobody has joined yet: join <name>");
        return acting;
    }

    private String name() {
        return player().getGameProfile().getName();
    }

    /** Logs a player in with permission 0, 2 (op) or 4 (op4); the first one is the player this process's client plays. */
    private void join(String name, String op) {
        if (server.getPlayerList().getPlayerByName(name) != null) throw new IllegalArgumentException(name + " is already online");
        int permission = switch (op) {
            case "" -> 0;
            case "op" -> 2;
            case "op4" -> 4;
            default -> throw new IllegalArgumentException("Use op or op4, not " + op);
        };
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile, permission);
        player.moveTo(server.getPlayerList().getPlayers().size() * 2, ServerLevel.SURFACE, 0, 0, 0);
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            // The client player is a plain Player in a new Level with the joining profile, where
            // the game's client holds a LocalPlayer; only the first player to join gets one.
            mc.player = new Player(new Level(true), profile);
            PacketDistributor.setLocalClient(profile.getId(), () -> mc.player, server.getPlayerList()::getPlayer);
        }
        acting = player;
        server.getPlayerList().placeNewPlayer(player);
        say(name + " joined" + (permission > 0 ? " with op level " + permission : "")
                + (mc.player.getUUID().equals(profile.getId()) ? " (this client)" : ""));
    }

    /** The acting player kills one mob of that type next to them. */
    private void kill(String type) {
        ResourceLocation id = id(type);
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) throw new IllegalArgumentException("Unknown entity " + type);
        if (!(BuiltInRegistries.ENTITY_TYPE.get(id).create(server.overworld()) instanceof LivingEntity mob)) {
            throw new IllegalArgumentException(type + " is not a mob");
        }
        mob.moveTo(player().getX() + 2, player().getY(), player().getZ(), 0, 0);
        server.overworld().addFreshEntity(mob);
        mob.hurt(DamageSource.playerAttack(player()), Float.MAX_VALUE);
        say(name() + " killed a " + mob.getType().getDescription().getString());
    }

    /** The acting player hits the nearest Echo. */
    private void hit(float damage) {
        LivingEntity echo = null;
        for (Entity e : server.overworld().getAllEntities()) {
            if (e.isAlive() && e instanceof LivingEntity l && "evtetor:echo".equals(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString())
                    && (echo == null || player().distanceTo(e) < player().distanceTo(echo))) echo = l;
        }
        if (echo == null) throw new IllegalStateException("No Echo in the world");
        echo.hurt(DamageSource.playerAttack(player()), damage);
        say("Echo health " + String.format("%.1f/%.1f", echo.getHealth(), echo.getMaxHealth()) + (echo.isAlive() ? "" : " - slain"));
    }

    /** Writes every entity but the players to the world folder, unloads them, and loads them back. */
    private void save() throws Exception {
        ServerLevel level = server.overworld();
        ListTag list = new ListTag();
        for (Entity e : level.getAllEntities()) {
            if (e instanceof ServerPlayer || !e.isAlive()) continue;
            list.add(e.saveWithoutId(new CompoundTag()));
            e.discard();
        }
        CompoundTag root = new CompoundTag();
        root.put("Entities", list);
        // All entities go to one SNBT text file in the world root; the game keeps entities in
        // region files under the world's entities folder.
        Path file = server.getWorldPath(LevelResource.ROOT).resolve("entities.snbt");
        Files.createDirectories(file.getParent());
        Files.writeString(file, root.toString(), StandardCharsets.UTF_8);
        level.tickEntities();
        ListTag loaded = TagParser.parseTag(Files.readString(file, StandardCharsets.UTF_8)).getList("Entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < loaded.size(); i++) {
            Entity e = Entity.loadFromTag(loaded.getCompound(i), level);
            if (e != null) level.addFreshEntity(e);
        }
        say("Saved and reloaded " + loaded.size() + " entities");
    }

    /** Opens Tensura's reincarnation menu for a player and prints what it offers. */
    private void menu(String side, Player player, ServerLevel level) {
        ReincarnationMenu menu = new ReincarnationMenu(player);
        String who = side + " " + player.getGameProfile().getName();
        say(who + " uniques: " + ids(ReincarnationMenu.getReincarnationSkills(List.of(), level, false, player), ManasSkill::getRegistryName));
        say(who + " uniques, second roll: " + ids(ReincarnationMenu.getReincarnationSkills(List.of(), level, true, player), ManasSkill::getRegistryName));
        say(who + " races: " + ids(menu.getRacePool(), ManasRace::getRegistryName));
        say(who + " random races: " + ids(menu.getRandomRacePool(), ManasRace::getRegistryName));
    }

    private static <T> String ids(List<T> list, Function<T, ResourceLocation> id) {
        return list.stream().map(t -> id.apply(t).toString()).toList().toString();
    }

    private static Screen screen() {
        Screen s = Minecraft.getInstance().screen;
        if (s == null) throw new IllegalStateException("No screen is open: status");
        return s;
    }

    private void changed(Screen before) {
        Screen now = Minecraft.getInstance().screen;
        if (now != before) say(now == null ? "No screen open" : "Now open: " + now.getClass().getSimpleName());
    }

    private void sayScale() {
        var w = Minecraft.getInstance().getWindow();
        say("Window " + w.getScreenWidth() + "x" + w.getScreenHeight() + ", GUI scale " + w.getGuiScale() + " (setting "
                + Minecraft.getInstance().options.guiScale().get() + "), scaled " + w.getGuiScaledWidth() + "x" + w.getGuiScaledHeight());
    }

    /** One thing on screen: a widget, or a text (or tooltip) drawn outside every widget. */
    private record Item(int x, int y, int w, int h, String text, AbstractWidget widget, boolean tooltip) {
        String shown() {
            if (widget instanceof EditBox box) {
                return "{" + text + ": \"" + box.getValue() + "\""
                        + (box.getValue().isEmpty() && box.getHint() != null ? " hint \"" + box.getHint().getString() + "\"" : "") + "}";
            }
            if (tooltip) return "(tooltip: " + text + ")";
            return widget == null ? text : "[" + text + (widget.active ? "]" : " - inactive]");
        }
    }

    /** Draws the open screen's current frame and lists its widgets, then the texts drawn outside them. */
    private List<Item> items(Screen s) {
        GuiGraphics g = new GuiGraphics();
        // A frame is drawn only when the screen is listed, with a partial tick of 0; the game
        // draws every frame with the real partial tick.
        s.render(g, mouseX, mouseY, 0);
        List<Item> items = new ArrayList<>();
        for (GuiEventListener l : s.children()) {
            if (!(l instanceof AbstractWidget w) || !w.visible) continue;
            String label = Font.strip(w.getMessage().getString());
            if (label.isEmpty() && w.getTooltip() != null) label = Font.strip(w.getTooltip().message().getString());
            items.add(new Item(w.getX(), w.getY(), w.getWidth(), w.getHeight(), label, w, false));
        }
        int widgets = items.size();
        for (GuiGraphics.Op op : g.ops()) {
            if (op.text() == null || op.plain().isBlank() || items.subList(0, widgets).stream().anyMatch(i -> op.x() >= i.x()
                    && op.y() >= i.y() && op.x() < i.x() + i.w() && op.y() < i.y() + i.h())) continue;
            items.add(new Item(op.x(), op.y(), op.x2() - op.x(), op.y2() - op.y(), op.plain(), null, op.kind().equals("tooltip")));
        }
        return items;
    }

    /** Prints the frame top to bottom, one line per row (things less than 5 px apart share a row). */
    private void printScreen() {
        Screen s = screen();
        List<Item> items = items(s);
        say(s.getClass().getSimpleName() + " \"" + s.getTitle().getString() + "\" " + s.width + "x" + s.height);
        items.sort(Comparator.comparingInt(Item::y));
        for (int i = 0; i < items.size(); ) {
            int y = items.get(i).y(), end = i;
            while (end < items.size() && items.get(end).y() - y < 5) end++;
            List<Item> row = new ArrayList<>(items.subList(i, end));
            row.sort(Comparator.comparingInt(Item::x));
            say(String.format("%3d  ", y) + String.join("  |  ", row.stream().map(Item::shown).toList()));
            i = end;
        }
    }

    /** A widget whose label (or box hint) reads the text, else a drawn text; an exact match first, else the one that contains it. */
    private static Item find(List<Item> items, String label, boolean boxes) {
        String want = label.toLowerCase(Locale.ROOT);
        List<Item> partial = new ArrayList<>();
        for (Item i : items) {
            if (i.tooltip() || boxes && !(i.widget() instanceof EditBox)) continue;
            String hint = boxes && ((EditBox) i.widget()).getHint() != null ? ((EditBox) i.widget()).getHint().getString() : "";
            List<String> names = List.of(i.text().toLowerCase(Locale.ROOT), hint.toLowerCase(Locale.ROOT));
            if (names.contains(want)) return i;
            if (names.stream().anyMatch(n -> n.contains(want))) partial.add(i);
        }
        if (partial.size() == 1) return partial.get(0);
        if (partial.isEmpty()) throw new IllegalArgumentException("Nothing on screen reads " + label + (boxes ? " (edit boxes only)" : ""));
        throw new IllegalArgumentException(label + " could be any of: " + String.join(", ", partial.stream().map(Item::text).toList()));
    }

    /** Clicks the centre of the widget or text with that label, or a point given as x y. */
    private void click(String target) {
        Screen s = screen();
        String what;
        if (target.matches("-?\\d+\\s+-?\\d+")) {
            String[] xy = target.split("\\s+");
            mouseX = Integer.parseInt(xy[0]);
            mouseY = Integer.parseInt(xy[1]);
            what = "";
        } else {
            Item i = find(items(s), target, false);
            mouseX = i.x() + i.w() / 2;
            mouseY = i.y() + i.h() / 2;
            what = i.text() + " ";
        }
        // Only the press is sent; in the game a click also sends mouseReleased when the button
        // comes up.
        boolean taken = s.mouseClicked(mouseX, mouseY, 0);
        say((taken ? "Clicked " : "Nothing took the click on ") + what + "at " + mouseX + "," + mouseY);
        changed(s);
    }

    /** Focuses the edit box, clears it with backspaces and types the text a character at a time. */
    private void type(String label, String text) {
        Screen s = screen();
        EditBox box = (EditBox) find(items(s), label, true).widget();
        s.setFocused(box);
        s.keyPressed(EditBox.KEY_END, 0, 0);
        for (int n = box.getValue().length(); n > 0; n--) s.keyPressed(EditBox.KEY_BACKSPACE, 0, 0);
        // Each character reaches the screen only through charTyped; in the game a typed key also
        // sends keyPressed first, which this loop leaves out.
        for (char c : text.toCharArray()) s.charTyped(c, 0);
        say("Typed into " + box.getMessage().getString() + ": \"" + box.getValue() + "\"");
    }

    /** Draws each Echo in the world once through the renderer the mod registered. */
    @SuppressWarnings("unchecked")
    private void render() {
        int drawn = 0;
        for (Entity e : server.overworld().getAllEntities()) {
            if (!e.isAlive() || !"evtetor:echo".equals(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString())) continue;
            if (echoRenderer == null) echoRenderer = renderers.createRenderer((EntityType<Entity>) e.getType(), new EntityRendererProvider.Context());
            MultiBufferSource.Recorder buffers = new MultiBufferSource.Recorder();
            echoRenderer.render(e, 0, 0, new PoseStack(), buffers, 0xF000F0);
            for (MultiBufferSource.Draw d : buffers.draws()) {
                say(e.getName().getString() + ": texture " + d.texture() + ", " + (d.slim() ? "slim" : "wide") + " model " + d.model() + " (" + d.layer() + ")");
            }
            drawn++;
        }
        if (drawn == 0) throw new IllegalStateException("No Echo in the world");
    }

    /** The public calls companion mods make. */
    private void api() {
        ServerPlayer p = player();
        Player client = Minecraft.getInstance().player;
        say("levelOf(server " + name() + ") = " + com.evtetor.prestige.PrestigeManager.levelOf(p));
        say("levelOf(client " + client.getGameProfile().getName() + ") = " + com.evtetor.prestige.PrestigeManager.levelOf(client));
        say("questCoinBonus(" + name() + ", 1000) = " + com.evtetor.prestige.PrestigeManager.questCoinBonus(p, 1000));
        say("syncedResetCounter(" + name() + ") = " + com.evtetor.prestige.PrestigeManager.syncedResetCounter(p));
    }
}
