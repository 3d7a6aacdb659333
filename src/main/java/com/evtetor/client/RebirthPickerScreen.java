/*
 * A picker screen lists every registered mob, skill or race in a filterable two-column grid and
 * hands the chosen id back to the editor screen it was opened from. Entries for each kind are
 * loaded from the game and mod registries once, sorted by name, and cached in a static map. Search
 * text and a cycling type filter narrow that cached list into `filtered`, which both `render` and
 * `mouseClicked` lay out with the same cell geometry. While it is shown, the screen may force gui
 * scale 3 and then restore the previous scale when it is removed.
 */
package com.evtetor.client;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.battlewill.Battlewill;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class RebirthPickerScreen extends Screen {
    public static final int KIND_ENTITY = 0;
    public static final int KIND_SKILL = 1;
    public static final int KIND_RACE = 2;

    /**
     * Each row pairs a button label with the tag that `skillTag` produces; index 0 has an empty
     * tag, which means no type filtering.
     */
    private static final String[][] SKILL_FILTERS = {
            {"All types", ""}, {"Unique", "unique"}, {"Ultimate", "ultimate"},
            {"Common", "common"}, {"Extra", "extra"}, {"Intrinsic", "intrinsic"},
            {"Resistance", "resistance"}, {"Magic", "magic"}, {"Battlewill", "battlewill"}
    };

    /**
     * Tags match what `raceTag` returns; a race whose tag is "unknown" is only listed under "All
     * stages".
     */
    private static final String[][] RACE_FILTERS = {
            {"All stages", ""}, {"Starter", "starter"},
            {"Middle evo", "middle"}, {"Max evo", "max"}
    };

    /**
     * Shared by all instances for as long as the class is loaded, so registries are scanned once
     * per kind and later changes to them are not picked up.
     */
    private static final Map<Integer, List<Entry>> REGISTRY_CACHE = new HashMap<>();
    /**
     * Remembers the type-filter index per kind, so reopening a picker of the same kind starts on
     * the filter that was last chosen.
     */
    private static final Map<Integer, Integer> LAST_FILTER = new HashMap<>();

    private record Entry(String id, String name, String tag) {
    }

    private final RebirthEditorScreen parent;
    private final int kind;
    private final Set<String> exclude;

    private List<Entry> all = List.of();
    private List<Entry> filtered = new ArrayList<>();
    private String filter = "";
    private int typeFilter = 0;
    private int scroll = 0;

    private RebirthUi.PixelEditBox searchBox;

    public RebirthPickerScreen(RebirthEditorScreen parent, int kind, List<String> exclude) {
        super(Component.literal("Pick"));
        this.parent = parent;
        this.kind = kind;
        // Ids already present in the parent are stored as a set and hidden from every list.
        this.exclude = exclude == null ? Set.of() : Set.copyOf(exclude);
        this.typeFilter = LAST_FILTER.getOrDefault(kind, 0);
        String[][] filters = typeFilters();
        // The remembered index is reset to 0 when this kind has no filters or the index falls
        // outside this kind's filter table.
        if (filters == null || typeFilter >= filters.length) typeFilter = 0;
    }

    private int top() {
        return RebirthUi.panelTop(height);
    }

    private int bottom() {
        return RebirthUi.panelBottom(height);
    }

    private int listTop() {
        return top() + 34;
    }

    private int listBottom() {
        return bottom() - 34;
    }

    private int rowH() {
        return 16;
    }

    private int columns() {
        return 2;
    }

    private int colW() {
        // With two columns each cell is (500 - 24) / 2 = 238 pixels wide, and cards are drawn 4
        // pixels narrower to leave a gap.
        return (500 - 24) / columns();
    }

    @Override
    protected void init() {
        all = REGISTRY_CACHE.computeIfAbsent(kind, k -> loadEntries());
        String[][] filters = typeFilters();
        int searchW = filters == null ? 380 : 274;
        // `init` runs again on resize, so the typed text is carried over into the new search box.
        String keep = searchBox == null ? "" : searchBox.getValue();
        searchBox = new RebirthUi.PixelEditBox(font, RebirthUi.panelX(width) + 12, top() + 10, searchW, 16,
                Component.literal("search"));
        searchBox.setMaxLength(80);
        searchBox.setValue(keep);
        searchBox.setHint(Component.literal("type to filter - everything is listed already"));
        // Each edit lowercases and trims the query and jumps back to the first row before
        // filtering again.
        searchBox.setResponder(text -> {
            filter = text.trim().toLowerCase(Locale.ROOT);
            scroll = 0;
            applyFilter();
        });
        addRenderableWidget(searchBox);
        setInitialFocus(searchBox);

        if (filters != null) {
            // The type button takes space from the search box (274 instead of 380 wide) and cycles
            // through the filters, wrapping back to index 0 after the last one.
            addRenderableWidget(new RebirthUi.PixelButton(RebirthUi.panelX(width) + 500 - 210, top() + 10, 102, 16,
                    Component.literal(filters[typeFilter][0]), b -> {
                typeFilter = (typeFilter + 1) % filters.length;
                LAST_FILTER.put(kind, typeFilter);
                b.setMessage(Component.literal(filters[typeFilter][0]));
                scroll = 0;
                applyFilter();
            }));
        }
        addRenderableWidget(new RebirthUi.PixelButton(RebirthUi.panelX(width) + 500 - 100, top() + 10, 88, 16,
                Component.literal("Cancel"),
                b -> minecraft.setScreen(parent)));

        applyFilter();
    }

    private String[][] typeFilters() {
        return switch (kind) {
            case KIND_SKILL -> SKILL_FILTERS;
            case KIND_RACE -> RACE_FILTERS;
            default -> null;
        };
    }

    /**
     * Any throwable thrown by a registry or mod call is swallowed, so whatever entries were
     * gathered before the failure are still sorted and returned.
     */
    private List<Entry> loadEntries() {
        List<Entry> all = new ArrayList<>();
        try {
            switch (kind) {
                case KIND_ENTITY -> {
                    for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
                        // Entity types in the MISC category are left out of the mob list.
                        if (type.getCategory() == MobCategory.MISC) continue;
                        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
                        all.add(new Entry(id.toString(), type.getDescription().getString(), ""));
                    }
                }
                case KIND_SKILL -> {
                    for (var entry : SkillAPI.getSkillRegistry().entrySet()) {
                        all.add(new Entry(entry.getKey().location().toString(),
                                entry.getValue().getName().getString(), skillTag(entry.getValue())));
                    }
                }
                case KIND_RACE -> {
                    for (var entry : RaceAPI.getRaceRegistry().entrySet()) {
                        all.add(new Entry(entry.getKey().location().toString(),
                                entry.getValue().getName().getString(), raceTag(entry.getValue())));
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        // Sorting ignores case and uses display names, so two entries with the same name may
        // appear in either order.
        all.sort((a, b) -> a.name().compareToIgnoreCase(b.name()));
        return all;
    }

    private static String skillTag(ManasSkill skill) {
        try {
            // `Magic` and `Battlewill` are checked before the general `Skill` case, so a skill
            // matching one of them is tagged by that class rather than by its type.
            if (skill instanceof Magic) return "magic";
            if (skill instanceof Battlewill) return "battlewill";
            if (!(skill instanceof Skill tensuraSkill)) return "other";
            // The lowercased enum name is used as the tag, so a type named UNIQUE yields "unique"
            // and matches the "Unique" filter.
            return tensuraSkill.getType().name().toLowerCase(Locale.ROOT);
        } catch (Throwable t) {
            return "other";
        }
    }

    private static String raceTag(ManasRace race) {
        try {
            // Evolutions are queried with null arguments; any exception, including one caused by
            // those nulls, makes the tag "unknown".
            List<ManasRace> previous = race.getPreviousEvolutions(null, null);
            List<ManasRace> next = race.getNextEvolutions(null, null);
            boolean hasPrevious = previous != null && !previous.isEmpty();
            boolean hasNext = next != null && !next.isEmpty();
            // A race with no previous evolution counts as a starter even when it also has no next
            // evolution.
            if (!hasPrevious) return "starter";
            if (!hasNext) return "max";
            return "middle";
        } catch (Throwable t) {
            return "unknown";
        }
    }

    private void applyFilter() {
        String[][] filters = typeFilters();
        // Filter index 0 and kinds without filters both produce an empty tag, which lets every tag
        // through.
        String wantedTag = filters != null && typeFilter != 0 ? filters[typeFilter][1] : "";
        List<Entry> out = new ArrayList<>();
        for (Entry entry : all) {
            if (exclude.contains(entry.id())) continue;
            if (!wantedTag.isEmpty() && !entry.tag().equals(wantedTag)) continue;
            // The query is matched against the raw id and the lowercased display name, so "zombie"
            // finds an entry by either.
            if (!filter.isEmpty() && !entry.id().contains(filter)
                    && !entry.name().toLowerCase(Locale.ROOT).contains(filter)) continue;
            out.add(entry);
        }
        filtered = out;
    }

    private int visibleRows() {
        // The list area spans panel height minus 68 pixels, so a panel 300 pixels tall gives 232 /
        // 16 = 14 rows, with a floor of one row.
        return Math.max(1, (listBottom() - listTop()) / rowH());
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        RebirthUi.drawBackdrop(g, width, height);
        int x = RebirthUi.panelX(width);
        RebirthUi.drawPanel(g, x, top(), 500, RebirthUi.panelHeight(height));
        RebirthUi.drawTitle(g, font, x, top(), 500,
                switch (kind) {
                    case KIND_SKILL -> "Pick a Skill - all mods";
                    case KIND_RACE -> "Pick a Race - all mods & evolutions";
                    default -> "Pick a Mob - all mods";
                });
        RebirthUi.drawSection(g, x + 8, top() + 7, 500 - 16, 22);
        RebirthUi.drawSection(g, x + 8, listTop() - 2, 500 - 16, listBottom() - listTop() + 6);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int x = RebirthUi.panelX(width);

        // When nothing matches, a non-empty query is offered as a raw id, which lets ids that are
        // missing from the cache still be added.
        if (filtered.isEmpty()) {
            String typed = searchBox.getValue().trim().toLowerCase(Locale.ROOT);
            if (!typed.isEmpty()) {
                boolean hovered = customRowHovered(mouseX, mouseY);
                RebirthUi.drawCard(g, x + 12, listTop(), 500 - 24, rowH(), hovered, 0xFFE0B66D);
                g.drawString(font, "\u00a7e➕ Add \"" + typed + "\" as a raw id", x + 18, listTop() + 4, 0xFFE0B66D);
                g.drawString(font, "\u00a78No match - raw ids still work if the server knows them.", x + 14,
                        listTop() + 22, 0xFFC2B09E);
            } else {
                g.drawCenteredString(font, "\u00a77Nothing found.", x + 500 / 2,
                        (listTop() + listBottom()) / 2, 0xFFC2B09E);
            }
            return;
        }
        int visible = visibleRows() * columns();
        // Scroll counts rows, not entries: 45 entries fill ceil(45 / 2) = 23 rows, so with 14
        // visible rows the largest scroll is 9.
        int maxScroll = Math.max(0, (int) Math.ceil((double) filtered.size() / columns()) - visibleRows());
        // Mouse scrolling only stops at 0, so the upper limit is applied here each frame.
        if (scroll > maxScroll) scroll = maxScroll;
        int start = scroll * columns();
        for (int i = start; i < Math.min(filtered.size(), start + visible); i++) {
            Entry entry = filtered.get(i);
            // The cell index relative to the first visible entry gives the column (cell % 2) and
            // the row (cell / 2).
            int cell = i - start;
            int cx = x + 12 + (cell % columns()) * colW();
            int cy = listTop() + (cell / columns()) * rowH();
            boolean hovered = mouseX >= cx && mouseX < cx + colW() - 4
                    && mouseY >= cy && mouseY < cy + rowH() - 1;
            RebirthUi.drawCard(g, cx, cy, colW() - 4, rowH() - 1, hovered, 0xFFE0B66D);
            drawIcon(g, entry.id(), cx + 4, cy + 1);
            // Names are cut to fit the cell width after the 20 pixels taken by the icon and
            // padding; the full name and id appear in the tooltip.
            g.drawString(font, font.plainSubstrByWidth(entry.name(), colW() - 30), cx + 20, cy + 4, 0xFFF1E2BE);
            if (hovered) {
                g.renderTooltip(font, Component.literal(entry.name() + " \u00a78(" + entry.id() + ")"), mouseX, mouseY);
            }
        }
        g.drawCenteredString(font, "\u00a77" + filtered.size() + " entries - scroll, click to add", x + 500 / 2,
                bottom() - 24, 0xFFC2B09E);
    }

    /**
     * This hit box covers the full-width single row that `render` draws for the raw-id offer.
     */
    private boolean customRowHovered(int mouseX, int mouseY) {
        int x = RebirthUi.panelX(width);
        return mouseX >= x + 12 && mouseX <= x + 500 - 12
                && mouseY >= listTop() && mouseY < listTop() + rowH();
    }

    private void drawIcon(GuiGraphics g, String id, int x, int y) {
        switch (kind) {
            case KIND_SKILL -> RebirthScreen.drawSkillIcon(g, id, x, y + 1);
            case KIND_RACE -> g.drawString(font, "\u00a76\u272f", x + 2, y + 4, 0xFFE0B66D);
            default -> RebirthScreen.drawEntityIcon(g, id, x + 2, y + 2);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int x = RebirthUi.panelX(width);
            if (filtered.isEmpty()) {
                String typed = searchBox.getValue().trim().toLowerCase(Locale.ROOT);
                // Clicks go to the raw-id row only when `render` would draw it, that is, when the
                // list is empty and the query is not blank.
                if (!typed.isEmpty() && customRowHovered((int) mouseX, (int) mouseY)) {
                    pick(typed);
                    return true;
                }
            } else {
                int visible = visibleRows() * columns();
                int start = scroll * columns();
                // The bounds here must match the cell layout in `render` so that the entry clicked
                // is the card that was drawn under the cursor.
                for (int i = start; i < Math.min(filtered.size(), start + visible); i++) {
                    int cell = i - start;
                    int cx = x + 12 + (cell % columns()) * colW();
                    int cy = listTop() + (cell / columns()) * rowH();
                    if (mouseX >= cx && mouseX < cx + colW() - 4 && mouseY >= cy && mouseY < cy + rowH() - 1) {
                        pick(filtered.get(i).id());
                        return true;
                    }
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Returns to the parent screen and adds the chosen id there.
     */
    private void pick(String id) {
        // Switching screens first calls `removed` on this picker, which restores any forced gui
        // scale before the parent receives the id.
        minecraft.setScreen(parent);
        parent.addEntry(id);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel notch moves two rows; scrolling up, where scrollY is positive, lowers the row
        // index.
        scroll = Math.max(0, scroll - (int) Math.signum(scrollY) * 2);
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Gui scale in use before this screen forced its own; -1 when nothing was changed.
     */
    private int savedGuiScale = -1;

    private boolean forceGuiScale() {
        Minecraft mc = Minecraft.getInstance();
        // The scale is saved only once, so a second call while a scale is already forced changes
        // nothing.
        if (savedGuiScale == -1 && mc != null) {
            int current = mc.options.guiScale().get();
            // Scales 1 to 3 are left as they are; only 0 or a value above 3 is replaced with 3.
            if (current != 0 && current <= 3) return false;
            savedGuiScale = current;
            mc.options.guiScale().set(3);
            mc.resizeDisplay();
            return true;
        }
        return false;
    }

    @Override
    public void added() {
        super.added();
        Minecraft mc = Minecraft.getInstance();
        // `added` can run before the screen has been initialised, so the client, font and scaled
        // size are taken from the running instance.
        if (this.minecraft == null) {
            this.minecraft = mc;
            this.font = mc.font;
            this.width = mc.getWindow().getGuiScaledWidth();
            this.height = mc.getWindow().getGuiScaledHeight();
        }
        // Changing the scale resizes the display, so widgets built for the old size are cleared.
        if (forceGuiScale()) this.clearWidgets();
    }

    @Override
    public void removed() {
        // `savedGuiScale` is reset before the scale is restored, so the previous scale is never
        // restored twice.
        if (savedGuiScale != -1) {
            int restore = savedGuiScale;
            savedGuiScale = -1;
            Minecraft mc = Minecraft.getInstance();
            mc.options.guiScale().set(restore);
            mc.resizeDisplay();
        }
        super.removed();
    }
}
