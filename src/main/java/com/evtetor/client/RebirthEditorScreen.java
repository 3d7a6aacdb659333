/*
 * Edits the rebirth configuration in-game and sends the result to the server. On first layout it
 * copies the "editor" compound from ClientRebirthCache into a map of field strings, boolean flags,
 * two command lists and three level-to-id pool maps; later layouts only rebuild widgets from that
 * state, so edits survive tab switches and resizes. Each section or sub-tab builds its own widgets
 * in init and draws its captions and lists in render, with edit boxes writing straight back into
 * the shared map. Save parses everything into a fresh compound, sends it in a RebirthActionPacket
 * and returns to the parent screen, while added and removed force and then restore a GUI scale of
 * 3.
 */
package com.evtetor.client;

import com.evtetor.network.RebirthActionPacket;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * In-game editor for the rebirth config.
 */
public class RebirthEditorScreen extends Screen {
    /**
     * Tab order is significant: positions match the switch cases in init and render, and Commands
     * is last so hiding it without edit permission just shortens the count by one.
     */
    private static final String[] SECTIONS = {"General", "Curves", "Bosses", "Pools", "Echoes", "Commands"};
    /**
     * Indices into SECTIONS; General and Curves are used as the literal cases 0 and 1.
     */
    private static final int SEC_BOSSES = 2, SEC_POOLS = 3, SEC_ECHOES = 4, SEC_COMMANDS = 5;
    /**
     * Cycle order for the Resets button; pressing it on "none" wraps back to "everything".
     */
    private static final String[] RESET_MODES = {"everything", "race", "skills", "none"};
    /**
     * Cycle order for the Awakening button; awakeningShort turns each id into its button text.
     */
    private static final String[] AWAKENINGS = {"none", "demon_lord_seed", "true_demon_lord", "hero_egg", "true_hero", "awakened"};

    /**
     * Screen reopened by Back and after Save.
     */
    private final Screen parent;
    /**
     * Index into SECTIONS; init puts it back to 0 when it points past the sections currently
     * offered.
     */
    private int section = 0;

    /**
     * Raw text of every edit box, keyed by config key. Values stay strings until save parses them,
     * so half-typed or invalid input is kept across rebuilds instead of being rejected.
     */
    private final Map<String, String> values = new LinkedHashMap<>();
    /**
     * Prestige level to boss ids; a TreeMap so firstKey, lastKey, higherKey and lowerKey give
     * ordered level navigation.
     */
    private final TreeMap<Integer, List<String>> bossPools = new TreeMap<>();
    private final TreeMap<Integer, List<String>> skillPools = new TreeMap<>();
    private final TreeMap<Integer, List<String>> racePools = new TreeMap<>();
    /**
     * Fallback used when the cached config has no resetMode string.
     */
    private String resetMode = "everything";
    private String awakening = "none";
    private boolean gateUniques = true;
    private boolean gateRaces = false;
    private boolean announce = true;
    private boolean skillLocking = true;
    private boolean counterSync = true;
    private boolean resetBossKills = true;
    private boolean enabled = true;
    // Echoes
    private boolean echoes = true;
    private boolean requireEcho = true;
    private boolean echoSummon = true;
    private boolean echoMirror = true;
    /**
     * Guards the one-time copy from the cache, because rebuildWidgets and resizes call init again
     * and would otherwise discard unsaved edits.
     */
    private boolean loaded = false;

    /**
     * Commands run at rebirth; the Commands section shows this or rewardCommands depending on
     * commandTab.
     */
    private final List<String> resetCommands = new ArrayList<>();
    private final List<String> rewardCommands = new ArrayList<>();
    /**
     * Recreated on every layout of the Commands section; its text is carried across rebuilds in
     * commandDraft.
     */
    private RebirthUi.PixelEditBox commandBox;
    /**
     * Holds the command being typed so a rebuild, which replaces commandBox, does not lose it.
     */
    private String commandDraft = "";
    private int poolTab = 0; // 0 skills, 1 races
    /**
     * Selected sub-tab of General, Echoes and Commands; kept across rebuilds so a layout returns
     * to the same tab.
     */
    private int generalTab = 0, echoTab = 0, commandTab = 0;
    /**
     * Selected level for bosses, skills and races, with -1 meaning no level; currentEntries
     * replaces a stale value with the first level.
     */
    private int selBossLevel = -1, selSkillLevel = -1, selRaceLevel = -1;
    /**
     * First visible row shared by every list; reset whenever the shown list changes, since the
     * lists differ in length.
     */
    private int listScroll = 0;

    /**
     * Boxes created by the latest layout, keyed like values; label uses them for caption
     * positions, so keys not on the current tab draw no caption.
     */
    private final Map<String, RebirthUi.PixelEditBox> boxes = new LinkedHashMap<>();

    public RebirthEditorScreen(Screen parent) {
        super(Component.literal("Rebirth Editor"));
        this.parent = parent;
    }

    private int top() { return RebirthUi.panelTop(height); }
    private int bottom() { return RebirthUi.panelBottom(height); }
    /**
     * The section tab strip sits at top()+8 with height 16, so the body starts 30 below the panel
     * top.
     */
    private int areaTop() { return top() + 30; } // body under the section tabs

    @Override
    protected void init() {
        if (!loaded) {
            loaded = true;
            // A missing compound or key reads as empty, zero or false, which is why the string
            // fields below get fallbacks.
            CompoundTag e = ClientRebirthCache.get().getCompound("editor");
            values.put("brandName", e.getString("brandName"));
            // trim drops the ".0" of whole numbers, e.g. 2.0 becomes "2" while 1.5 stays "1.5".
            values.put("questCoinBonusPercentPerLevel", trim(e.getDouble("questCoinBonusPercentPerLevel")));
            values.put("baseEpRequirement", trim(e.getDouble("baseEpRequirement")));
            values.put("epRequirementMultiplier", trim(e.getDouble("epRequirementMultiplier")));
            values.put("epRequirementFlatAdd", trim(e.getDouble("epRequirementFlatAdd")));
            values.put("maxLevel", String.valueOf(e.getInt("maxLevel")));
            values.put("confirmSeconds", String.valueOf(e.getInt("confirmSeconds")));
            values.put("baseCoinCost", String.valueOf(e.getLong("baseCoinCost")));
            values.put("coinCostMultiplier", trim(e.getDouble("coinCostMultiplier")));
            values.put("baseRewardCoins", String.valueOf(e.getLong("baseRewardCoins")));
            values.put("rewardCoinsMultiplier", trim(e.getDouble("rewardCoinsMultiplier")));
            // An empty string here means no stored mode, so the default applies.
            resetMode = e.getString("resetMode").isEmpty() ? "everything" : e.getString("resetMode");
            awakening = e.getString("awakeningRequirement").isEmpty() ? "none" : e.getString("awakeningRequirement");
            gateUniques = e.getBoolean("gateStartingUniques");
            gateRaces = e.getBoolean("gateRaces");
            announce = e.getBoolean("announce");
            skillLocking = e.getBoolean("enableSkillLocking");
            counterSync = e.getBoolean("syncResetCounter");
            resetBossKills = e.getBoolean("resetBossKillsOnPrestige");
            enabled = e.getBoolean("enabled");
            values.put("announceMessage", e.getString("announceMessage"));
            values.put("maxSyncedResetCounter", String.valueOf(e.getInt("maxSyncedResetCounter")));
            values.put("firstLockAtRebirth", String.valueOf(e.getInt("firstLockAtRebirth")));
            values.put("rebirthsPerExtraLock", String.valueOf(e.getInt("rebirthsPerExtraLock")));
            values.put("maxLockSlots", String.valueOf(e.getInt("maxLockSlots")));
            echoes = e.getBoolean("enableEchoes");
            requireEcho = e.getBoolean("requireSlayOwnEcho");
            echoSummon = e.getBoolean("allowEchoSummon");
            values.put("echoSpawnCheckMinutes", String.valueOf(e.getInt("echoSpawnCheckMinutes")));
            values.put("echoSpawnChancePercent", trim(e.getDouble("echoSpawnChancePercent")));
            values.put("echoDespawnMinutes", String.valueOf(e.getInt("echoDespawnMinutes")));
            values.put("echoSkillCastSeconds", String.valueOf(e.getInt("echoSkillCastSeconds")));
            values.put("echoBaseHealth", trim(e.getDouble("echoBaseHealth")));
            // plain is used for per-EP values, which may be tiny: 0.0001 would print as "1.0E-4"
            // through String.valueOf but becomes "0.0001" here.
            values.put("echoHealthPerEp", plain(e.getDouble("echoHealthPerEp")));
            values.put("echoMaxHealth", trim(e.getDouble("echoMaxHealth")));
            values.put("echoBaseDamage", trim(e.getDouble("echoBaseDamage")));
            values.put("echoDamagePerEp", plain(e.getDouble("echoDamagePerEp")));
            values.put("echoMaxDamage", trim(e.getDouble("echoMaxDamage")));
            echoMirror = e.getBoolean("echoMirrorPlayerStats");
            values.put("echoPowerMultiplier", plain(e.getDouble("echoPowerMultiplier")));
            values.put("echoMaxSkills", String.valueOf(e.getInt("echoMaxSkills")));
            values.put("echoCoinBase", String.valueOf(e.getLong("echoCoinBase")));
            values.put("echoCoinPerEp", plain(e.getDouble("echoCoinPerEp")));
            values.put("echoCoinMax", String.valueOf(e.getLong("echoCoinMax")));
            values.put("echoBountyPayouts", String.valueOf(e.getInt("echoBountyPayouts")));
            // A list stored under another type reads as empty.
            readStrings(e.getList("resetCommands", Tag.TAG_STRING), resetCommands);
            readStrings(e.getList("rewardCommands", Tag.TAG_STRING), rewardCommands);
            readPools(e.getCompound("bossesByPrestige"), bossPools);
            readPools(e.getCompound("startingUniquesByPrestige"), skillPools);
            readPools(e.getCompound("racesByPrestige"), racePools);
            // Each pool opens on its lowest level, or on -1 when it has no levels.
            selBossLevel = bossPools.isEmpty() ? -1 : bossPools.firstKey();
            selSkillLevel = skillPools.isEmpty() ? -1 : skillPools.firstKey();
            selRaceLevel = racePools.isEmpty() ? -1 : racePools.firstKey();
        }

        // Stale boxes from the previous layout must not receive captions, so the map is refilled
        // by the addField calls below.
        boxes.clear();
        int x = RebirthUi.panelX(width);

        // The Commands tab is offered only when the cache grants canEditCommands; being last, it
        // is simply cut off.
        int secCount = canEditCommands() ? SECTIONS.length : SECTIONS.length - 1;
        // Covers losing permission while the Commands section was open, which would otherwise
        // index past the tabs.
        if (section >= secCount) section = 0;
        // Splits the panel minus 8px margins and 4px gaps evenly: six tabs give (500-16-20)/6 =
        // 77px each, five give 93px.
        int sbw = (PANEL - 16 - (secCount - 1) * 4) / secCount;
        for (int i = 0; i < secCount; i++) {
            final int idx = i;
            RebirthUi.PixelButton b = addRenderableWidget(new RebirthUi.PixelButton(
                    x + 8 + i * (sbw + 4), top() + 8, sbw, 16, Component.literal(SECTIONS[i]), btn -> {
                // Switching section resets the shared scroll and lays the screen out again for the
                // new section.
                section = idx; listScroll = 0; rebuildWidgets();
            }));
            // The current tab is disabled, which is how it shows as selected.
            b.active = (i != section);
        }

        switch (section) {
            case 0 -> initGeneral(x);
            case 1 -> initCurves(x);
            case SEC_BOSSES -> initBosses(x);
            case SEC_POOLS -> initPools(x);
            case SEC_ECHOES -> initEchoes(x);
            case SEC_COMMANDS -> initCommands(x);
            default -> { }
        }

        // Save and Back sit symmetrically about the panel centre, 6px to either side.
        addRenderableWidget(new RebirthUi.PixelButton(x + PANEL / 2 - 110, bottom() - 24, 104, 18,
                Component.literal("§a✔ Save"), btn -> save()));
        addRenderableWidget(new RebirthUi.PixelButton(x + PANEL / 2 + 6, bottom() - 24, 104, 18,
                Component.literal("Back"), btn -> minecraft.setScreen(parent)));
    }

    /**
     * Level keys are stored as strings; keys that do not parse as integers after trimming are
     * skipped. If two keys trim to the same number, the one read later replaces the other.
     */
    private static void readPools(CompoundTag level, TreeMap<Integer, List<String>> into) {
        into.clear();
        for (String k : level.getAllKeys()) {
            try {
                int lvl = Integer.parseInt(k.trim());
                ListTag list = level.getList(k, Tag.TAG_STRING);
                List<String> ids = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) ids.add(list.getString(i));
                into.put(lvl, ids);
            } catch (NumberFormatException ignored) { }
        }
    }

    /**
     * Fixed panel width used by every layout and drawing offset in this screen.
     */
    private static final int PANEL = 500;

    private void initGeneral(int x) {
        // Two-column grid: l is the left column, r starts just past the middle, and fw = 222 fits
        // a field in each half.
        int l = x + 16, r = x + PANEL / 2 + 8, fw = PANEL / 2 - 28;
        // The extra 14px leaves room for the caption that label draws 12px above each box.
        int y = subTabs(x, areaTop() + 4, new String[]{"Server", "Progression"}, generalTab,
                i -> { generalTab = i; rebuildWidgets(); }) + 14;
        if (generalTab == 0) {
            addField(l, y, PANEL - 32, "brandName");
            addField(l, y + 30, fw, "maxLevel", 8);
            addField(r, y + 30, fw, "confirmSeconds", 8);
            addField(l, y + 60, PANEL - 32, "announceMessage", 200);
            toggle(l, y + 84, fw, "Rebirth enabled", () -> enabled, v -> enabled = v);
            toggle(r, y + 84, fw, "Broadcast rebirths", () -> announce, v -> announce = v);
            // Cycle buttons relabel themselves in place, so no rebuild is needed.
            addRenderableWidget(new RebirthUi.PixelButton(l, y + 106, fw, 16,
                    Component.literal("Resets: " + resetMode.toUpperCase(Locale.ROOT)), b -> {
                resetMode = cycle(RESET_MODES, resetMode);
                b.setMessage(Component.literal("Resets: " + resetMode.toUpperCase(Locale.ROOT)));
            }));
            addRenderableWidget(new RebirthUi.PixelButton(r, y + 106, fw, 16,
                    Component.literal("Awakening: " + awakeningShort(awakening)), b -> {
                awakening = cycle(AWAKENINGS, awakening);
                b.setMessage(Component.literal("Awakening: " + awakeningShort(awakening)));
            }));
        } else {
            toggle(l, y, fw, "Skill locking", () -> skillLocking, v -> skillLocking = v);
            toggle(r, y, fw, "Reset counter sync", () -> counterSync, v -> counterSync = v);
            // Three equal columns with 4px gaps: (500-32-8)/3 = 153px.
            int tw = (PANEL - 32 - 8) / 3;
            addField(l, y + 42, tw, "firstLockAtRebirth", 8);
            addField(l + tw + 4, y + 42, tw, "rebirthsPerExtraLock", 8);
            addField(l + 2 * (tw + 4), y + 42, tw, "maxLockSlots", 8);
            addField(l, y + 82, PANEL - 32, "maxSyncedResetCounter", 8);
        }
    }

    private void initEchoes(int x) {
        int l = x + 16, r = x + PANEL / 2 + 8, fw = PANEL / 2 - 28;
        int y = subTabs(x, areaTop() + 4, new String[]{"Rules", "Power", "Bounty"}, echoTab,
                i -> { echoTab = i; rebuildWidgets(); }) + 14;
        // The default branch is the third tab, Bounty.
        switch (echoTab) {
            case 0 -> { // Rules
                toggle(l, y, fw, "Echoes", () -> echoes, v -> echoes = v);
                toggle(r, y, fw, "Must slay own echo", () -> requireEcho, v -> requireEcho = v);
                toggle(l, y + 22, fw, "Allow /rebirth echo", () -> echoSummon, v -> echoSummon = v);
                addField(l, y + 64, fw, "echoSpawnCheckMinutes", 8);
                addField(r, y + 64, fw, "echoSpawnChancePercent", 8);
                addField(l, y + 94, fw, "echoDespawnMinutes", 8);
            }
            case 1 -> { // Power
                toggle(l, y, fw, "Mirror past life", () -> echoMirror, v -> echoMirror = v);
                addField(r, y, fw, "echoPowerMultiplier", 12);
                addField(l, y + 44, fw, "echoBaseHealth", 12);
                addField(r, y + 44, fw, "echoBaseDamage", 12);
                addField(l, y + 74, fw, "echoHealthPerEp", 12);
                addField(r, y + 74, fw, "echoDamagePerEp", 12);
                addField(l, y + 104, fw, "echoMaxHealth", 12);
                addField(r, y + 104, fw, "echoMaxDamage", 12);
                addField(l, y + 134, fw, "echoSkillCastSeconds", 8);
                addField(r, y + 134, fw, "echoMaxSkills", 8);
            }
            default -> { // Bounty
                addField(l, y, fw, "echoCoinBase", 12);
                addField(r, y, fw, "echoCoinPerEp", 12);
                addField(l, y + 30, fw, "echoCoinMax", 12);
                addField(r, y + 30, fw, "echoBountyPayouts", 4);
            }
        }
    }

    private void initCommands(int x) {
        int l = x + 16;
        // Switching lists also clears the draft, since it was typed for the other list.
        int y = subTabs(x, areaTop() + 4, new String[]{"On rebirth", "Rewards"}, commandTab, i -> {
            commandTab = i; listScroll = 0; commandDraft = ""; rebuildWidgets();
        });
        commandBox = addRenderableWidget(new RebirthUi.PixelEditBox(font,
                l, y + 6, PANEL - 104, 16, Component.literal("command")));
        commandBox.setMaxLength(200);
        // Puts back text typed before the last rebuild.
        commandBox.setValue(commandDraft);
        commandBox.setHint(Component.literal("give %player% diamond 1   (no leading slash)"));
        commandBox.setResponder(s -> commandDraft = s);
        addRenderableWidget(new RebirthUi.PixelButton(x + PANEL - 84, y + 6, 68, 16, Component.literal("+ Add"), b -> {
            // Blank or duplicate commands are ignored without feedback.
            String cmd = commandDraft.trim();
            if (!cmd.isEmpty() && !currentCommands().contains(cmd)) {
                currentCommands().add(cmd);
                commandDraft = "";
                // Scrolls so the new command is in the last visible row, e.g. 12 commands with 8
                // visible rows gives a scroll of 4.
                listScroll = Math.max(0, currentCommands().size() - visibleRows(commandListTop()));
                rebuildWidgets();
            }
        }));
        buildListWidgets(x, currentCommands(), commandListTop());
    }

    /** Pixel tabs across the panel; returns the y just below them. */
    private int subTabs(int x, int y, String[] labels, int current, IntConsumer onPick) {
        // Tab width is capped at 96: two labels would get (468-4)/2 = 232, so both render 96 wide.
        int w = Math.min(96, (PANEL - 32 - (labels.length - 1) * 4) / labels.length);
        for (int i = 0; i < labels.length; i++) {
            final int idx = i;
            RebirthUi.PixelButton b = addRenderableWidget(new RebirthUi.PixelButton(
                    x + 16 + i * (w + 4), y, w, 15, Component.literal(labels[i]), btn -> onPick.accept(idx)));
            b.active = (i != current);
        }
        return y + 15;
    }

    /**
     * The label is read from the getter; a click flips the value through the setter and then reads
     * the getter again, so the label shows whatever the setter actually stored.
     */
    private void toggle(int x, int y, int fw, String label, BooleanSupplier get,
            Consumer<Boolean> set) {
        addRenderableWidget(new RebirthUi.PixelButton(x, y, fw, 16, Component.literal(toggleLabel(label, get.getAsBoolean())), b -> {
            set.accept(!get.getAsBoolean());
            b.setMessage(Component.literal(toggleLabel(label, get.getAsBoolean())));
        }));
    }

    private List<String> currentCommands() {
        return commandTab == 0 ? resetCommands : rewardCommands;
    }

    private int commandListTop() { return areaTop() + 62; }

    /**
     * Read fresh each call, so both the Commands tab and the sending of commands on save follow
     * the cache's current flag.
     */
    private boolean canEditCommands() {
        return ClientRebirthCache.get().getBoolean("canEditCommands");
    }

    /**
     * Entries are trimmed and blank ones dropped, so the lists never hold empty commands.
     */
    private static void readStrings(ListTag list, List<String> into) {
        into.clear();
        for (int i = 0; i < list.size(); i++) {
            String s = list.getString(i).trim();
            if (!s.isEmpty()) into.add(s);
        }
    }

    /**
     * EP settings in the left column and coin settings in the right, matching the three preview
     * lines drawn under them.
     */
    private void initCurves(int x) {
        int l = x + 16, r = x + PANEL / 2 + 8, fw = PANEL / 2 - 28, y = areaTop() + 14;
        addField(l, y, fw, "baseEpRequirement");
        addField(l, y + 30, fw, "epRequirementMultiplier");
        addField(l, y + 60, fw, "epRequirementFlatAdd");
        addField(l, y + 90, fw, "questCoinBonusPercentPerLevel");
        addField(r, y, fw, "baseCoinCost");
        addField(r, y + 30, fw, "coinCostMultiplier");
        addField(r, y + 60, fw, "baseRewardCoins");
        addField(r, y + 90, fw, "rewardCoinsMultiplier");
    }

    private void initBosses(int x) {
        buildLevelNav(x, areaTop() + 6);
        // The setter also rebuilds, so the toggle is recreated with the new value.
        toggle(x + 16, areaTop() + 26, PANEL / 2 - 28, "Reset boss kills", () -> resetBossKills, v -> { resetBossKills = v; rebuildWidgets(); });
        // Null when there are no levels, in which case no rows or browse button are built and
        // render shows a hint.
        List<String> list = currentEntries();
        if (list != null) {
            buildListWidgets(x, list, bossListTop());
            buildBrowseButton(x, "+ Add boss - browse all mobs");
        }
    }

    private void initPools(int x) {
        int l = x + 16, y = areaTop() + 4;
        // Skills and Races switch the pool in focus and restart scrolling for the other list.
        RebirthUi.PixelButton tSkills = addRenderableWidget(new RebirthUi.PixelButton(l, y, 84, 15,
                Component.literal("Skills"), b -> { poolTab = 0; listScroll = 0; rebuildWidgets(); }));
        tSkills.active = poolTab != 0;
        RebirthUi.PixelButton tRaces = addRenderableWidget(new RebirthUi.PixelButton(l + 88, y, 84, 15,
                Component.literal("Races"), b -> { poolTab = 1; listScroll = 0; rebuildWidgets(); }));
        tRaces.active = poolTab != 1;
        // Toggles the gate flag of whichever pool tab is open and relabels itself without a
        // rebuild.
        addRenderableWidget(new RebirthUi.PixelButton(x + PANEL - 148, y, 132, 15,
                Component.literal(toggleLabel(poolTab == 0 ? "Skill gate" : "Race gate", currentGate())), b -> {
            if (poolTab == 0) gateUniques = !gateUniques; else gateRaces = !gateRaces;
            b.setMessage(Component.literal(toggleLabel(poolTab == 0 ? "Skill gate" : "Race gate", currentGate())));
        }));
        buildLevelNav(x, y + 20);
        List<String> list = currentEntries();
        if (list != null) {
            buildListWidgets(x, list, poolListTop());
            buildBrowseButton(x, poolTab == 0 ? "+ Add skill - browse all mods" : "+ Add race - browse all mods & evolutions");
        }
    }

    /** Previous/next level arrows plus add-level and remove-level buttons. */
    private void buildLevelNav(int x, int ny) {
        int l = x + 16;
        // The arrows are 130px apart; render centres the level caption between them at x+16+73.
        addRenderableWidget(new RebirthUi.PixelButton(l, ny, 16, 15, Component.literal("◀"), b -> stepLevel(-1)));
        addRenderableWidget(new RebirthUi.PixelButton(l + 130, ny, 16, 15, Component.literal("▶"), b -> stepLevel(1)));
        addRenderableWidget(new RebirthUi.PixelButton(x + PANEL - 148, ny, 64, 15, Component.literal("+ Level"), b -> {
            TreeMap<Integer, List<String>> p = currentPools();
            // New levels go one past the highest; an empty boss pool starts at 1, an empty skill
            // or race pool at 0. Levels {0, 2} would get 3.
            int next = p.isEmpty() ? (section == SEC_BOSSES ? 1 : 0) : p.lastKey() + 1;
            p.put(next, new ArrayList<>());
            setSelectedLevel(next);
            listScroll = 0;
            rebuildWidgets();
        }));
        addRenderableWidget(new RebirthUi.PixelButton(x + PANEL - 80, ny, 64, 15, Component.literal("✖ Level"), b -> {
            TreeMap<Integer, List<String>> p = currentPools();
            // With no level selected the selection is -1, which normally matches no key, so
            // nothing is removed.
            p.remove(selectedLevel());
            setSelectedLevel(p.isEmpty() ? -1 : p.firstKey());
            listScroll = 0;
            rebuildWidgets();
        }));
    }

    /** Remove buttons for the visible rows, plus scroll arrows for longer lists. */
    private void buildListWidgets(int x, List<String> list, int listTop) {
        // The row math here must match renderTextList and renderIdList so each remove button lines
        // up with its card.
        int visible = visibleRows(listTop);
        // Rows left after the scroll offset, capped by what fits: 10 entries, scroll 4 and 8
        // visible rows give 6.
        int show = Math.min(visible, Math.max(0, list.size() - listScroll));
        for (int i = 0; i < show; i++) {
            // The absolute list index is captured, not the row number.
            final int index = listScroll + i;
            addRenderableWidget(new RebirthUi.PixelButton(x + PANEL - 42, listTop + i * 17, 16, 15,
                    Component.literal("✖"), b -> {
                list.remove(index);
                // Pulls the scroll back one row when a removal would leave a gap at the bottom: 10
                // entries, 8 visible, scroll 2; after removal 9-8 = 1 < 2, so scroll becomes 1.
                if (listScroll > 0 && listScroll > list.size() - visibleRows(listTop)) listScroll--;
                rebuildWidgets();
            }));
        }
        // Scroll arrows appear only when the list is longer than the visible rows.
        if (list.size() > visible) {
            addRenderableWidget(new RebirthUi.PixelButton(x + PANEL - 22, listTop, 14, 15,
                    Component.literal("▲"), b -> { if (listScroll > 0) { listScroll--; rebuildWidgets(); } }));
            addRenderableWidget(new RebirthUi.PixelButton(x + PANEL - 22, listTop + 17, 14, 15,
                    Component.literal("▼"), b -> { if (listScroll < list.size() - visibleRows(listTop)) { listScroll++; rebuildWidgets(); } }));
        }
    }

    private void buildBrowseButton(int x, String label) {
        addRenderableWidget(new RebirthUi.PixelButton(x + 16, bottom() - 48, PANEL - 32, 16,
                Component.literal(label), b ->
                minecraft.setScreen(new RebirthPickerScreen(this, suggestionKind(), currentEntries()))));
    }

    /** Adds an id to the level in focus. */
    void addEntry(String id) {
        // Null means the pool has no levels; the entry then goes nowhere, as do duplicates.
        List<String> target = currentEntries();
        if (target == null || target.contains(id)) return;
        target.add(id);
        int top = section == SEC_BOSSES ? bossListTop() : poolListTop();
        // Scrolls so the added id is visible at the bottom of the list.
        listScroll = Math.max(0, target.size() - visibleRows(top));
        rebuildWidgets();
    }

    // ---- level pools: pool kind + selection bookkeeping -------------------

    private TreeMap<Integer, List<String>> currentPools() {
        // Any section other than Bosses resolves by pool tab, so only Bosses and Pools should call
        // this.
        if (section == SEC_BOSSES) return bossPools;
        return poolTab == 0 ? skillPools : racePools;
    }

    private boolean currentGate() {
        return poolTab == 0 ? gateUniques : gateRaces;
    }

    private int selectedLevel() {
        if (section == SEC_BOSSES) return selBossLevel;
        return poolTab == 0 ? selSkillLevel : selRaceLevel;
    }

    private void setSelectedLevel(int level) {
        if (section == SEC_BOSSES) selBossLevel = level;
        else if (poolTab == 0) selSkillLevel = level;
        else selRaceLevel = level;
    }

    /**
     * Also repairs the selection: if the stored level is not a key, e.g. -1 after loading or a
     * removed level, the lowest level is selected. Because render calls this, the repair also
     * happens while drawing.
     */
    private List<String> currentEntries() {
        TreeMap<Integer, List<String>> p = currentPools();
        if (p.isEmpty()) return null;
        if (!p.containsKey(selectedLevel())) setSelectedLevel(p.firstKey());
        return p.get(selectedLevel());
    }

    private void stepLevel(int dir) {
        TreeMap<Integer, List<String>> p = currentPools();
        if (p.isEmpty()) return;
        // higherKey and lowerKey return null at the ends, so stepping past the first or last level
        // does nothing.
        Integer next = dir > 0 ? p.higherKey(selectedLevel()) : p.lowerKey(selectedLevel());
        if (next != null) {
            setSelectedLevel(next);
            listScroll = 0;
            rebuildWidgets();
        }
    }

    private int bossListTop() { return areaTop() + 60; }
    private int poolListTop() { return areaTop() + 58; }
    /**
     * Rows of 17px fitting between the list top and 76px above the panel bottom, never fewer than
     * 2: bottom 400 and top 100 give 224/17 = 13 rows.
     */
    private int visibleRows(int listTop) { return Math.max(2, (bottom() - 76 - listTop) / 17); }
    /**
     * The picker's KIND_ENTITY for bosses, KIND_SKILL or KIND_RACE for pools; displayName and
     * drawKindIcon read the same codes.
     */
    private int suggestionKind() {
        return section == SEC_BOSSES ? RebirthPickerScreen.KIND_ENTITY
                : (poolTab == 0 ? RebirthPickerScreen.KIND_SKILL : RebirthPickerScreen.KIND_RACE);
    }

    private static String toggleLabel(String name, boolean on) {
        // §a and §c are the green and red formatting codes.
        return name + ": " + (on ? "§aON" : "§cOFF");
    }

    /**
     * Unrecognised requirements, including "none", show as None.
     */
    private static String awakeningShort(String requirement) {
        return switch (requirement) {
            case "demon_lord_seed" -> "DL Seed";
            case "true_demon_lord" -> "True Demon Lord";
            case "hero_egg" -> "Hero Egg";
            case "true_hero" -> "True Hero";
            case "awakened" -> "Awakened";
            default -> "None";
        };
    }

    private void addField(int x, int y, int w, String key) {
        // Free-text fields default to 48 characters.
        addField(x, y, w, key, 48);
    }

    private void addField(int x, int y, int w, String key, int maxLength) {
        RebirthUi.PixelEditBox box = new RebirthUi.PixelEditBox(font, x, y, w, 16, Component.literal(key));
        box.setMaxLength(maxLength);
        // Keys never loaded start as empty boxes.
        box.setValue(values.getOrDefault(key, ""));
        // Keeps values in step with every keystroke, which is what lets a rebuild restore the
        // text.
        box.setResponder(s -> values.put(key, s));
        boxes.put(key, box);
        addRenderableWidget(box);
    }

    /**
     * A current value not in the list, such as an unknown string from the config, moves to the
     * first option.
     */
    private static String cycle(String[] options, String current) {
        for (int i = 0; i < options.length; i++)
            if (options[i].equals(current)) return options[(i + 1) % options.length];
        return options[0];
    }

    private void save() {
        CompoundTag e = new CompoundTag();
        // A blank brand name is left out of the tag rather than sent empty.
        String brand = values.getOrDefault("brandName", "").trim();
        if (!brand.isEmpty()) e.putString("brandName", brand);
        // Numeric fields that fail to parse are left out of the tag rather than sent as zero.
        putDouble(e, "questCoinBonusPercentPerLevel");
        putDouble(e, "baseEpRequirement");
        putDouble(e, "epRequirementMultiplier");
        putDouble(e, "epRequirementFlatAdd");
        putDouble(e, "coinCostMultiplier");
        putDouble(e, "rewardCoinsMultiplier");
        putLong(e, "baseCoinCost");
        putLong(e, "baseRewardCoins");
        putInt(e, "maxLevel");
        putInt(e, "confirmSeconds");
        e.putBoolean("gateStartingUniques", gateUniques);
        e.putBoolean("gateRaces", gateRaces);
        e.putBoolean("announce", announce);
        e.putBoolean("enabled", enabled);
        e.putBoolean("enableSkillLocking", skillLocking);
        e.putBoolean("syncResetCounter", counterSync);
        e.putBoolean("resetBossKillsOnPrestige", resetBossKills);
        e.putString("announceMessage", values.getOrDefault("announceMessage", "").trim());
        putInt(e, "firstLockAtRebirth");
        putInt(e, "rebirthsPerExtraLock");
        putInt(e, "maxLockSlots");
        putInt(e, "maxSyncedResetCounter");
        // Echoes
        e.putBoolean("enableEchoes", echoes);
        e.putBoolean("requireSlayOwnEcho", requireEcho);
        e.putBoolean("allowEchoSummon", echoSummon);
        putInt(e, "echoSpawnCheckMinutes");
        putDouble(e, "echoSpawnChancePercent");
        putInt(e, "echoDespawnMinutes");
        putInt(e, "echoSkillCastSeconds");
        putDouble(e, "echoBaseHealth");
        putDouble(e, "echoHealthPerEp");
        putDouble(e, "echoMaxHealth");
        putDouble(e, "echoBaseDamage");
        putDouble(e, "echoDamagePerEp");
        putDouble(e, "echoMaxDamage");
        e.putBoolean("echoMirrorPlayerStats", echoMirror);
        putDouble(e, "echoPowerMultiplier");
        putInt(e, "echoMaxSkills");
        putLong(e, "echoCoinBase");
        putDouble(e, "echoCoinPerEp");
        putLong(e, "echoCoinMax");
        putInt(e, "echoBountyPayouts");
        // Commands are included only with edit permission; otherwise the tag has no command keys.
        if (canEditCommands()) {
            e.put("resetCommands", stringList(resetCommands));
            e.put("rewardCommands", stringList(rewardCommands));
        }
        e.putString("resetMode", resetMode);
        e.putString("awakeningRequirement", awakening);
        // Pools are written with decimal level keys in ascending order, the same shape readPools
        // accepts.
        e.put("bossesByPrestige", poolTag(bossPools));
        e.put("startingUniquesByPrestige", poolTag(skillPools));
        e.put("racesByPrestige", poolTag(racePools));

        CompoundTag payload = new CompoundTag();
        payload.putInt("action", 2);
        payload.put("editor", e);
        PacketDistributor.sendToServer(new RebirthActionPacket(payload));
        // Returns to the parent straight after sending; no reply is awaited.
        minecraft.setScreen(parent);
    }

    private static ListTag stringList(List<String> values) {
        ListTag out = new ListTag();
        for (String v : values) out.add(StringTag.valueOf(v));
        return out;
    }

    private static CompoundTag poolTag(TreeMap<Integer, List<String>> pools) {
        CompoundTag out = new CompoundTag();
        for (var entry : pools.entrySet()) {
            ListTag list = new ListTag();
            for (String id : entry.getValue()) list.add(StringTag.valueOf(id));
            out.put(String.valueOf(entry.getKey()), list);
        }
        return out;
    }

    private void putDouble(CompoundTag e, String key) {
        // The catch covers both unparseable text and a key missing from values, whose get returns
        // null.
        try { e.putDouble(key, Double.parseDouble(values.get(key).trim())); } catch (Exception ignored) { }
    }

    private void putLong(CompoundTag e, String key) {
        try { e.putLong(key, Long.parseLong(values.get(key).trim())); } catch (Exception ignored) { }
    }

    private void putInt(CompoundTag e, String key) {
        try { e.putInt(key, Integer.parseInt(values.get(key).trim())); } catch (Exception ignored) { }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick); // blur
        RebirthUi.drawBackdrop(g, width, height);
        int x = RebirthUi.panelX(width);
        RebirthUi.drawPanel(g, x, top(), PANEL, RebirthUi.panelHeight(height));
        // The title names the open section, e.g. "... Editor - Curves".
        RebirthUi.drawTitle(g, font, x, top(), PANEL, RebirthScreen.brand() + " Editor - " + SECTIONS[section]);
        RebirthUi.drawSection(g, x + 6, top() + 6, PANEL - 12, 20);
        // Body frame from below the tabs down to just above the Save/Back strip.
        RebirthUi.drawSection(g, x + 8, areaTop(), PANEL - 16, bottom() - 32 - areaTop());
        RebirthUi.drawSection(g, x + 8, bottom() - 28, PANEL - 16, 22);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = RebirthUi.panelX(width);
        // Widgets are drawn first so the captions and list text below appear over the frame.
        super.render(g, mouseX, mouseY, partialTick);
        switch (section) {
            case 0 -> renderGeneral(g, x);
            case 1 -> renderCurves(g, x);
            case SEC_BOSSES -> renderBosses(g, x);
            case SEC_POOLS -> renderPools(g, x);
            case SEC_ECHOES -> renderEchoes(g, x);
            case SEC_COMMANDS -> renderCommands(g, x);
            default -> { }
        }
    }

    private void renderGeneral(GuiGraphics g, int x) {
        if (generalTab == 0) {
            // Each caption is drawn only if its box exists on the current tab.
            label(g, "brandName", "Display name (GUI, chat, broadcasts)");
            label(g, "maxLevel", "Max level (0 = unlimited)");
            label(g, "confirmSeconds", "Confirm window (seconds)");
            label(g, "announceMessage", "Broadcast text - & colours, %name% %player% %level%");
        } else {
            label(g, "firstLockAtRebirth", "First lock at ✯");
            label(g, "rebirthsPerExtraLock", "Extra lock every ✯");
            label(g, "maxLockSlots", "Max locks (0 = ∞)");
            label(g, "maxSyncedResetCounter", "Reset counter cap (0 = uncapped)");
        }
    }

    private void renderEchoes(GuiGraphics g, int x) {
        switch (echoTab) {
            case 0 -> {
                label(g, "echoSpawnCheckMinutes", "Spawn roll every (minutes)");
                label(g, "echoSpawnChancePercent", "Spawn chance per roll (%)");
                label(g, "echoDespawnMinutes", "Fades away after (minutes)");
            }
            case 1 -> {
                label(g, "echoPowerMultiplier", "Power multiplier (x)");
                label(g, "echoBaseHealth", "Base health");
                label(g, "echoBaseDamage", "Base damage");
                label(g, "echoHealthPerEp", "Health per EP");
                label(g, "echoDamagePerEp", "Damage per EP");
                label(g, "echoMaxHealth", "Max health (0 = ∞)");
                label(g, "echoMaxDamage", "Max damage (0 = ∞)");
                label(g, "echoSkillCastSeconds", "Seconds between skill casts");
                label(g, "echoMaxSkills", "Skills carried (0 = all)");
                g.drawString(font, "§8Mirror takes the higher of the curve and what the player actually had,", x + 16, bottom() - 54, 0xFFC2B09E);
                g.drawString(font, "§8plus their EP, magicule, aura, awakening and skill mastery.", x + 16, bottom() - 44, 0xFFC2B09E);
            }
            default -> {
                label(g, "echoCoinBase", "Base bounty coins");
                label(g, "echoCoinPerEp", "Coins per EP");
                label(g, "echoCoinMax", "Max bounty coins");
                label(g, "echoBountyPayouts", "Payouts per life (0 = ∞)");
                g.drawString(font, "§8An echo killed by anyone but its owner keeps respawning, so the", x + 16, bottom() - 54, 0xFFC2B09E);
                g.drawString(font, "§8payout cap is what stops a group farming one past life for coins.", x + 16, bottom() - 44, 0xFFC2B09E);
            }
        }
    }

    private void renderCommands(GuiGraphics g, int x) {
        int l = x + 16;
        // Heading sits 11px above the first list row.
        g.drawString(font, commandTab == 0 ? "§6§lRun at rebirth §7(after the reset)"
                : "§6§lRun as a reward §7(after the coins)", l, commandListTop() - 11, 0xFFF1E2BE);
        List<String> list = currentCommands();
        if (list.isEmpty()) {
            g.drawString(font, "§8No commands - type one above and press + Add.", l + 4, commandListTop() + 3, 0xFFC2B09E);
        } else {
            renderTextList(g, x, list, commandListTop());
        }
        g.drawString(font, "Runs at permission 4 as the server. %player% and %level% are replaced.",
                l, bottom() - 44, 0xFFC2B09E);
    }

    private void renderTextList(GuiGraphics g, int x, List<String> list, int listTop) {
        // Uses the same visible-row and offset math as buildListWidgets so cards align with their
        // remove buttons.
        int visible = visibleRows(listTop), show = Math.min(visible, Math.max(0, list.size() - listScroll));
        for (int i = 0; i < show; i++) {
            int ry = listTop + i * 17;
            RebirthUi.drawCard(g, x + 16, ry - 1, PANEL - 62, 16, false, 0xFFE0B66D);
            // The slash is added for display only; stored commands have none.
            String text = "§f/" + list.get(listScroll + i);
            // Long commands are cut to the card width.
            g.drawString(font, font.plainSubstrByWidth(text, PANEL - 76), x + 21, ry + 3, 0xFFF1E2BE);
        }
    }

    private void renderCurves(GuiGraphics g, int x) {
        label(g, "baseEpRequirement", "Base EP required (level 1)");
        label(g, "epRequirementMultiplier", "EP multiplier per level");
        label(g, "epRequirementFlatAdd", "EP flat add per level");
        label(g, "questCoinBonusPercentPerLevel", "Quest coin bonus % per level");
        label(g, "baseCoinCost", "Base coin fee");
        label(g, "coinCostMultiplier", "Fee multiplier per level");
        label(g, "baseRewardCoins", "Base reward coins");
        label(g, "rewardCoinsMultiplier", "Reward multiplier per level");

        int py = areaTop() + 128;
        // parse turns bad input into 0, so a half-typed field shows a zero curve rather than
        // failing.
        g.drawString(font, curvePreview("§7EP curve:      ", parse("baseEpRequirement"), parse("epRequirementMultiplier"), parse("epRequirementFlatAdd")),
                x + 16, py, 0xFFC2B09E);
        g.drawString(font, curvePreview("§7Fee curve:     ", parse("baseCoinCost"), parse("coinCostMultiplier"), 0),
                x + 16, py + 12, 0xFFC2B09E);
        g.drawString(font, curvePreview("§7Reward curve: ", parse("baseRewardCoins"), parse("rewardCoinsMultiplier"), 0),
                x + 16, py + 24, 0xFFC2B09E);
    }

    /**
     * Level n is base × mult^(n-1) + flat × (n-1). Base 100, multiplier 1.5 and flat 10 give L1
     * 100, L2 160, L3 245, L4 367.5, shown as 368.
     */
    private String curvePreview(String prefix, double base, double mult, double flat) {
        StringBuilder out = new StringBuilder(prefix);
        for (int lvl = 1; lvl <= 4; lvl++) {
            if (lvl > 1) out.append(" §8· ");
            out.append("§6L").append(lvl).append(" §f").append(shortNum(base * Math.pow(mult, lvl - 1) + flat * (lvl - 1)));
        }
        return out.toString();
    }

    private void renderBosses(GuiGraphics g, int x) {
        TreeMap<Integer, List<String>> p = currentPools();
        int ny = areaTop() + 6;
        String levelLabel = p.isEmpty() ? "§8no levels - press + Level"
                : "§e✯ " + selectedLevel() + " §7(" + p.size() + " level" + (p.size() == 1 ? "" : "s") + ")";
        // Centred between the arrow buttons that buildLevelNav places at l and l+130.
        g.drawCenteredString(font, levelLabel, x + 16 + 73, ny + 4, 0xFFF1E2BE);

        // The heading and empty hint change with resetBossKills, so the toggle also changes how
        // levels read.
        g.drawString(font, resetBossKills ? "§6§lBosses added at this level §7(cumulative with lower levels)"
                : "§6§lBosses required at this level §7(this level only)",
                x + 16, bossListTop() - 11, 0xFFF1E2BE);
        List<String> list = currentEntries();
        if (list == null) {
            g.drawString(font, resetBossKills ? "§8Add a level to start requiring bosses - rebirth N needs every boss up to ✯N."
                    : "§8Add a level to start requiring bosses - rebirth N needs only ✯N's own bosses.",
                    x + 20, bossListTop() + 3, 0xFFC2B09E);
            return;
        }
        renderIdList(g, x, list, bossListTop(), RebirthPickerScreen.KIND_ENTITY, "§8empty level - add bosses below");
    }

    private void renderPools(GuiGraphics g, int x) {
        TreeMap<Integer, List<String>> p = currentPools();
        // Pools sit 18px lower than Bosses because the Skills/Races tabs take the first row.
        int ny = areaTop() + 24;
        String levelLabel = p.isEmpty() ? "§8no levels - press + Level"
                : "§e✯ " + selectedLevel() + " §7(" + p.size() + " level" + (p.size() == 1 ? "" : "s") + ")";
        g.drawCenteredString(font, levelLabel, x + 16 + 73, ny + 4, 0xFFF1E2BE);

        List<String> list = currentEntries();
        g.drawString(font, poolTab == 0 ? "§d§lUnlocked at this level §7(cumulative with lower levels)"
                : "§6§lRaces unlocked at this level §7(cumulative)", x + 16, poolListTop() - 11, 0xFFF1E2BE);
        if (list == null) {
            g.drawString(font, "§8Add a level to start gating - level 0 = what fresh players get.",
                    x + 20, poolListTop() + 3, 0xFFC2B09E);
            return;
        }
        renderIdList(g, x, list, poolListTop(), suggestionKind(), "§8empty level - add entries below");
    }

    private void renderIdList(GuiGraphics g, int x, List<String> list, int listTop, int kind, String emptyHint) {
        int visible = visibleRows(listTop);
        // An empty level gets a hint instead of rows; a missing level is handled by the caller.
        if (list.isEmpty()) {
            g.drawString(font, emptyHint, x + 20, listTop + 3, 0xFFC2B09E);
            return;
        }
        int show = Math.min(visible, Math.max(0, list.size() - listScroll));
        for (int i = 0; i < show; i++) {
            int index = listScroll + i;
            String id = list.get(index);
            int ry = listTop + i * 17;
            RebirthUi.drawCard(g, x + 16, ry - 1, PANEL - 62, 16, false, 0xFFE0B66D);
            drawKindIcon(g, kind, id, x + 21, ry + 1);
            // Each row shows the friendly name followed by the raw id.
            g.drawString(font, "§f" + displayName(kind, id) + " §8(" + id + ")", x + 38, ry + 3, 0xFFF1E2BE);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Commands always has a list; Bosses and Pools may give null when the pool has no levels.
        List<String> list = section == SEC_COMMANDS ? currentCommands() : currentEntries();
        if ((section == SEC_BOSSES || section == SEC_POOLS || section == SEC_COMMANDS) && list != null) {
            int top = switch (section) {
                case SEC_BOSSES -> bossListTop();
                case SEC_COMMANDS -> commandListTop();
                default -> poolListTop();
            };
            int max = Math.max(0, list.size() - visibleRows(top));
            // Wheel up (positive scrollY) moves toward the top; signum limits each event to one
            // row, clamped to 0..max. 12 entries with 8 rows give max 4.
            int next = Math.max(0, Math.min(max, listScroll - (int) Math.signum(scrollY)));
            if (next != listScroll) {
                listScroll = next;
                rebuildWidgets();
            }
            // The scroll is consumed in list sections even when the position did not change.
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private static String displayName(int kind, String id) {
        return switch (kind) {
            case RebirthPickerScreen.KIND_SKILL -> RebirthScreen.skillName(id);
            case RebirthPickerScreen.KIND_RACE -> RebirthScreen.raceName(id);
            // KIND_ENTITY and any other code fall through to the boss name.
            default -> RebirthScreen.bossName(id);
        };
    }

    private static void drawKindIcon(GuiGraphics g, int kind, String id, int x, int y) {
        if (kind == RebirthPickerScreen.KIND_SKILL) RebirthScreen.drawSkillIcon(g, id, x, y);
        else if (kind == RebirthPickerScreen.KIND_ENTITY) RebirthScreen.drawEntityIcon(g, id, x, y);
        else g.drawString(Minecraft.getInstance().font, "§6✯", x, y + 2, 0xFFE0B66D);
    }

    private void label(GuiGraphics g, String key, String text) {
        RebirthUi.PixelEditBox box = boxes.get(key);
        if (box == null) return;
        // Captions sit 12px above the box and 4px left of it, which the layouts leave room for.
        g.drawString(font, "§7" + text, box.getX() - 4, box.getY() - 12, 0xFFC2B09E);
    }

    private double parse(String key) {
        // Missing keys and unparseable text both count as 0.
        try { return Double.parseDouble(values.get(key).trim()); } catch (Exception ignored) { return 0; }
    }

    private static String shortNum(double v) {
        // 2,500,000 shows as "2.50M" and 1500 as "1.5k"; anything below 1000, including negatives,
        // falls to a rounded whole number.
        if (v >= 1_000_000_000) return String.format("%.2fB", v / 1_000_000_000);
        if (v >= 1_000_000) return String.format("%.2fM", v / 1_000_000);
        if (v >= 1_000) return String.format("%.1fk", v / 1_000);
        return String.format("%.0f", v);
    }

    private static String trim(double v) {
        // Whole values print without a decimal via a long cast, so 3.0 becomes "3".
        return v == Math.floor(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static String plain(double v) {
        if (v == Math.floor(v)) return String.valueOf((long) v);
        // Converting through the decimal string removes exponent notation and trailing zeros.
        return new BigDecimal(String.valueOf(v)).stripTrailingZeros().toPlainString();
    }

    @Override
    public boolean isPauseScreen() { return false; }

    // While open, the editor forces GUI scale 3 when the player's scale is auto or above 3;
    // the player's own setting is restored when it closes.
    private int savedGuiScale = -1;

    private boolean forceGuiScale() {
        var mc = Minecraft.getInstance();
        // This runs once per opening; savedGuiScale stays -1 until a scale is forced. 0 is the
        // auto setting. resizeDisplay makes the screen lay itself out again at the new scale.
        if (savedGuiScale == -1 && mc != null) {
            int cur = mc.options.guiScale().get();
            if (cur == 0 || cur > 3) {
                // Only auto or a scale above 3 is replaced: a saved 4 becomes 3, while 1, 2 and 3
                // are left alone.
                savedGuiScale = cur; mc.options.guiScale().set(3); mc.resizeDisplay();
                return true;
            }
        }
        return false;
    }

    @Override public void added() {
        super.added();
        var mc = Minecraft.getInstance();
        // Fills in the client, font and scaled size if none have been set yet, so the forced
        // resize has them to lay out with.
        if (this.minecraft == null) {
            this.minecraft = mc; this.font = mc.font;
            this.width = mc.getWindow().getGuiScaledWidth();
            this.height = mc.getWindow().getGuiScaledHeight();
        }
        // Widgets laid out at the old scale are dropped once the scale changes.
        if (forceGuiScale()) clearWidgets();
    }

    @Override public void removed() {
        // Restores the player's scale and clears savedGuiScale so the next opening can force it
        // again.
        if (savedGuiScale != -1) {
            int restore = savedGuiScale; savedGuiScale = -1;
            var mc = Minecraft.getInstance();
            mc.options.guiScale().set(restore); mc.resizeDisplay();
        }
        super.removed();
    }
}
