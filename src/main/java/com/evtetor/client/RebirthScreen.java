/*
 * Shows the player's rebirth progress, skill and race pools, boss requirements and skill locks,
 * all read from the snapshot held in ClientRebirthCache. init builds the tab row, a search box for
 * the list tabs, the Close and Edit buttons and the lock widgets, then asks the server for a fresh
 * snapshot. tick watches the cache version and rebuilds the widgets only when the lock layout
 * changes. render draws the chosen section, caching the pool and boss rows as Line lists, then
 * draws the lock panel; mouseClicked repeats that panel's row geometry to turn clicks into lock or
 * unlock packets. The GUI scale is lowered while the screen is open and put back when it is
 * removed.
 */
package com.evtetor.client;

import com.evtetor.network.RebirthActionPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The main rebirth menu. Four sections, plus a Locks tab when the skill-lock
 * side-board doesn't fit; the "Edit" button is only shown to players who can edit.
 */
public class RebirthScreen extends Screen {

    /**
     * Each array index is a section id from 0 to 3, and id 4 is the Locks tab, so render,
     * buildLines and the search-box check all depend on this order.
     */
    private static final String[] SECTIONS = {"Overview", "Skill Pool", "Race Pool", "Bosses"};
    /**
     * Selected tab. It decides which content is drawn and, for values 1 to 3, whether init adds
     * the search box.
     */
    private int section = 0;
    /**
     * Row offset shared by the overview requirement list and the pool lists. Wheel input only
     * keeps it at zero or above; the render methods clamp the upper end and a tab click resets it.
     */
    private int scroll = 0;
    /**
     * Last ClientRebirthCache version seen. It is the cache key for cachedLines and
     * cachedLockable, and tick compares it to spot new data.
     */
    private int cacheVersion = -1;
    private RebirthUi.PixelButton editButton;

    /**
     * Built pool or boss rows, reused by render while the version, section and search text all
     * match the values stored beside it.
     */
    private java.util.List<Line> cachedLines;
    private int cachedLinesVersion = -1, cachedLinesSection = -1;
    private String cachedLinesSearch = "";

    private String searchText = ""; // lower-cased filter for the pool and boss lists

    // lock config editor state
    private static final String[] LOCK_CATEGORIES =
            {"unique", "ultimate", "common", "extra", "intrinsic", "resistance", "magic", "battlewill"};
    /** pseudo-section id for the full-width Locks tab (used when no side-board fits). */
    private static final int LOCKS_SECTION = 4;
    /**
     * lockEdit is flipped by the staff cog. lockEditLoaded makes the editor values load from the
     * cache only once per entry into edit mode, so a rebuildWidgets call does not wipe typed
     * values.
     */
    private boolean lockEdit = false, lockEditLoaded = false;
    /**
     * Bitmask from lockLayout() when the widgets were last built. tick compares it with the
     * current layout.
     */
    private int builtLockLayout = -1;
    private int lockScroll = 0;
    /**
     * Unsaved lock-editor state: the enabled flag, the selected categories and the raw text of
     * each number field. Nothing is sent until saveLockConfig runs.
     */
    private boolean lockEnabled = true;
    private final java.util.Set<String> lockTypesSel = new java.util.LinkedHashSet<>();
    private final java.util.Map<String, String> lockValues = new java.util.LinkedHashMap<>();
    /**
     * Edit boxes by key, cleared on every build. lockLabel uses them to place its labels and skips
     * any key that has no box.
     */
    private final java.util.Map<String, RebirthUi.PixelEditBox> lockBoxes = new java.util.LinkedHashMap<>();

    public RebirthScreen() {
        super(Component.literal("Rebirth"));
    }

    private int top() {
        return RebirthUi.panelTop(height);
    }

    private int bottom() {
        return RebirthUi.panelBottom(height);
    }

    /**
     * The content area starts 28 px below the panel top, below the tab row, which sits at top+8
     * and is 16 px tall.
     */
    private int areaTop() {
        return top() + 28;
    }

    /**
     * The content area ends 32 px above the panel bottom, which leaves room for the Close and Edit
     * row at bottom-26.
     */
    private int areaBottom() {
        return bottom() - 32;
    }

    // GUI scale the menu is laid out for; larger or auto scales are lowered while it is open.
    private static final int PREFERRED_GUI_SCALE = 3;
    /**
     * -1 means this screen has not changed the scale, so there is nothing to restore.
     */
    private int savedGuiScale = -1;

    /**
     * Runs once per opening, from added(); the -1 check keeps the player's own setting saved.
     */
    private void applyPreferredGuiScale() {
        if (savedGuiScale != -1 || minecraft == null) return;
        int current = minecraft.options.guiScale().get();
        // A value of 0 is the automatic scale and is lowered as well. For example, a player on
        // scale 2 keeps 2, while scale 4 or auto becomes 3 and the old value is saved.
        if (current != 0 && current <= PREFERRED_GUI_SCALE) return;
        savedGuiScale = current;
        minecraft.options.guiScale().set(PREFERRED_GUI_SCALE);
        minecraft.resizeDisplay();
    }

    private void restoreGuiScale() {
        if (savedGuiScale == -1 || minecraft == null) return;
        // The saved value is cleared before resizeDisplay, so a repeat call during the resize does
        // nothing.
        int restore = savedGuiScale;
        savedGuiScale = -1;
        minecraft.options.guiScale().set(restore);
        minecraft.resizeDisplay();
    }

    @Override
    public void added() {
        super.added();
        // added() can run before init has set these fields, so they are taken from the client
        // singleton first, because applyPreferredGuiScale needs the options.
        if (minecraft == null) {
            minecraft = net.minecraft.client.Minecraft.getInstance();
            font = minecraft.font;
        }
        applyPreferredGuiScale();
        // The layout a resize built here is redone at the new scale once the screen opens.
        clearWidgets();
    }

    @Override
    public void removed() {
        // The scale is put back before the base class tears the screen down, so the next screen is
        // laid out at the player's own scale.
        restoreGuiScale();
        super.removed();
    }

    @Override
    protected void init() {
        // The current version is recorded, so the next tick does not treat data that is already
        // shown as new.
        cacheVersion = ClientRebirthCache.getVersion();
        int x = panelX();
        // If the Locks tab is no longer offered, because a side-board now fits or locking became
        // unavailable, the screen falls back to the overview.
        if (section == LOCKS_SECTION && !locksTabShown()) section = 0;
        int count = SECTIONS.length + (locksTabShown() ? 1 : 0);
        // The tab strip is 484 px wide with 4 px gaps. With 4 tabs each button is (484-12)/4 = 118
        // px, and with 5 tabs it is (484-16)/5 = 93 px after integer division.
        int bw = (484 - (count - 1) * 4) / count;
        for (int i = 0; i < count; i++) {
            final int index = i;
            RebirthUi.PixelButton b = new RebirthUi.PixelButton(x + 8 + i * (bw + 4), top() + 8, bw, 16,
                    Component.literal(i == LOCKS_SECTION ? "Locks" : SECTIONS[i]), btn -> {
                section = index;
                scroll = 0;
                lockScroll = 0;
                searchText = "";
                // Re-running init gives the new section its own disabled tab button and search
                // box, and it clears the lock widgets for the new layout.
                rebuildWidgets();
            });
            // The current tab's button is inactive, so the selected section is marked and cannot
            // be picked again.
            b.active = i != section;
            addRenderableWidget(b);
        }
        if (section >= 1 && section <= 3) { // pool sections get a search field
            RebirthUi.PixelEditBox search = new RebirthUi.PixelEditBox(font, x + 16, areaTop() + 5, 468, 15,
                    Component.literal("search"));
            search.setMaxLength(60);
            search.setValue(searchText);
            search.setHint(Component.literal("search " + (section == 3 ? "bosses" : "skills & races") + "..."));
            search.setResponder(text -> {
                // The filter is stored trimmed and lower-cased. The widgets are not rebuilt
                // because render sees the new text through cachedLinesSearch and builds the rows
                // again.
                searchText = text.trim().toLowerCase(java.util.Locale.ROOT);
                scroll = 0;
            });
            addRenderableWidget(search);
        }
        // Centred in the 500 px panel: x+250 minus half of the 100 px width.
        addRenderableWidget(new RebirthUi.PixelButton(x + 250 - 50, bottom() - 26, 100, 18,
                Component.literal("Close"), button -> onClose()));
        // Placed at the panel's right edge. It opens the editor with this screen passed as its
        // parent.
        editButton = new RebirthUi.PixelButton(x + 500 - 66, bottom() - 26, 58, 18,
                Component.literal("\u2699 Edit"),
                button -> minecraft.setScreen(new RebirthEditorScreen(this)));
        editButton.setTooltip(Tooltip.create(Component.literal("Edit the rebirth config in-game (staff only)")));
        // The server's canEdit flag decides visibility, and tick refreshes it when new data
        // arrives.
        editButton.visible = ClientRebirthCache.get().getBoolean("canEdit");
        addRenderableWidget(editButton);
        // Lock widgets are added last, and the layout they were placed for is recorded. Every
        // init, including each rebuildWidgets, then sends a snapshot request.
        buildLockWidgets();
        builtLockLayout = lockLayout();
        // ask the server for a fresh snapshot
        PacketDistributor.sendToServer(RebirthActionPacket.of(0));
    }

    // ============================================================
    // Skill locking UI — a side-board when the GUI is wide enough, otherwise a
    // full Locks tab. Both render the same panel at a different x/width/height.
    // ============================================================

    /** there is room for a side-board next to the main panel. */
    private boolean sideHasSpace() {
        // sideW depends on panelX, which already moves the panel left when that makes a side-board
        // fit, so this checks the final geometry.
        return sideW() >= 130;
    }

    /** you could lock skills at all (editing, or live locks). */
    private boolean lockAvailable() {
        CompoundTag d = ClientRebirthCache.get();
        if (d.getBoolean("canEdit")) return true;
        // Players who cannot edit get the lock UI only when the server reports locking on and they
        // either have slots or still hold locked skills they may want to free.
        return d.getBoolean("locking") && (d.getInt("lockSlots") > 0 || !lockedIds(d).isEmpty());
    }

    private boolean sideVisible() {
        return sideHasSpace() && lockAvailable();
    }

    /** no room for a side-board, so the locks get their own tab instead. */
    private boolean locksTabShown() {
        return !sideHasSpace() && lockAvailable();
    }

    private boolean lockUiActive() {
        return sideVisible() || (locksTabShown() && section == LOCKS_SECTION);
    }

    /** value the lock widgets were built for (layout is baked into their positions). */
    private int lockLayout() {
        // 1 means side-board, 2 means Locks tab and 0 means no lock UI. The first two exclude each
        // other because they test sideHasSpace in opposite ways.
        return (sideVisible() ? 1 : 0) | (locksTabShown() ? 2 : 0);
    }

    /** the main panel's left x — centred normally, left-shifted when a side-board fits. */
    private int panelX() {
        int centered = RebirthUi.panelX(width);
        if (!lockAvailable()) return centered;
        // Keeps the centred position when a side-board of at least 130 px already fits to its
        // right, after an 8 px gap and a 6 px margin.
        if (width - (centered + 500 + 8) - 6 >= 130) return centered;
        // Otherwise the side-board gets whatever is left after 520 px of panel, gap and margins,
        // up to 180 px. For example, width 700 gives min(180, 180) = 180.
        int side = Math.min(180, width - 500 - 8 - 12);
        if (side < 130) return centered; // no room either way -> the Locks tab instead
        // Centres the panel and side-board together. For width 700 that is max(4, (700 - 688) / 2)
        // = 6. For width 640 the side would be 120 px, so the panel stays centred and the Locks
        // tab is used.
        return Math.max(4, (width - (500 + 8 + side)) / 2);
    }

    private int sideX() {
        return panelX() + 500 + 8;
    }

    private int sideW() {
        // Capped at 180 px and kept 6 px from the right screen edge.
        return Math.min(180, width - sideX() - 6);
    }

    // the active panel's frame — the side-board, or the content area on the Locks tab
    private int lockX() {
        // On the Locks tab the panel uses the 484 px content box of the main panel. In the
        // side-board it uses the side panel's own frame.
        return sideVisible() ? sideX() : panelX() + 8;
    }

    private int lockW() {
        return sideVisible() ? sideW() : 484;
    }

    private int lockTop() {
        // On the tab the frame reaches 2 px above and 6 px below the content area, so it lines up
        // with the drawn section box.
        return sideVisible() ? top() : areaTop() - 2;
    }

    private int lockBot() {
        return sideVisible() ? bottom() : areaBottom() + 6;
    }

    private void buildLockWidgets() {
        // Cleared first so that, when the editor is not built, lockLabel finds no boxes and draws
        // no labels.
        lockBoxes.clear();
        if (!lockUiActive()) return;
        int lx = lockX(), lw = lockW();
        // the edit cog (staff) toggles lock config editing
        if (ClientRebirthCache.get().getBoolean("canEdit")) {
            // The cog sits in the top-right corner of the lock panel and is only added for players
            // who can edit.
            addRenderableWidget(new RebirthUi.PixelButton(lx + lw - 26, lockTop() + 5, 18, 14,
                    Component.literal("\u2699"), b -> {
                lockEdit = !lockEdit;
                // Marking the state as not loaded means that each time edit mode is entered, the
                // fields are reloaded from the cache and any unsaved edits are dropped.
                lockEditLoaded = false;
                rebuildWidgets();
            }));
        }
        // Stops here unless the player is in edit mode and the cache still allows editing, so a
        // player who lost edit rights gets no editor widgets.
        if (!lockEdit || !ClientRebirthCache.get().getBoolean("canEdit")) return;

        if (!lockEditLoaded) {
            lockEditLoaded = true;
            CompoundTag data = ClientRebirthCache.get();
            // The number settings come from the "editor" compound, while the selected types come
            // from the top-level lockableTypes list.
            CompoundTag e = data.getCompound("editor");
            lockEnabled = e.getBoolean("enableSkillLocking");
            lockValues.put("firstLockAtRebirth", String.valueOf(e.getInt("firstLockAtRebirth")));
            lockValues.put("rebirthsPerExtraLock", String.valueOf(e.getInt("rebirthsPerExtraLock")));
            lockValues.put("maxLockSlots", String.valueOf(e.getInt("maxLockSlots")));
            lockTypesSel.clear();
            net.minecraft.nbt.ListTag types = data.getList("lockableTypes", Tag.TAG_STRING);
            for (int i = 0; i < types.size(); i++) lockTypesSel.add(types.getString(i));
        }

        // Control width is capped at 200 px in the side-board and 320 px on the tab. For example,
        // a 180 px side-board gives min(168, 200) = 168.
        int cw = Math.min(lw - 12, sideVisible() ? 200 : 320);
        addRenderableWidget(new RebirthUi.PixelButton(lx + 6, lockTop() + 24, cw, 14,
                Component.literal("Locking: " + (lockEnabled ? "\u00a7aON" : "\u00a7cOFF")),
                b -> {
                    lockEnabled = !lockEnabled;
                    // The label is updated in place without a rebuild, so text typed in the number
                    // fields stays on screen.
                    b.setMessage(Component.literal("Locking: " + (lockEnabled ? "\u00a7aON" : "\u00a7cOFF")));
                }));
        // The fields are 30 px apart starting at +54, and lockLabel draws each caption 12 px above
        // its box.
        lockField(lx + 6, lockTop() + 54, cw, "firstLockAtRebirth");
        lockField(lx + 6, lockTop() + 84, cw, "rebirthsPerExtraLock");
        lockField(lx + 6, lockTop() + 114, cw, "maxLockSlots");

        // lockable-type toggle chips - 4 columns on the wide tab, 2 in the side-board
        int chipCols = sideVisible() ? 2 : 4;
        // With cw 168 and 2 columns each chip is (168-4)/2 = 82 px. With cw 320 and 4 columns each
        // chip is (320-12)/4 = 77 px.
        int chipW = (cw - 4 * (chipCols - 1)) / chipCols;
        for (int i = 0; i < LOCK_CATEGORIES.length; i++) {
            String c = LOCK_CATEGORIES[i];
            int cx = lx + 6 + (i % chipCols) * (chipW + 4);
            // The eight categories fill 4 rows of 2 in the side-board or 2 rows of 4 on the tab,
            // each row 15 px apart.
            int cy = lockTop() + 144 + (i / chipCols) * 15;
            addRenderableWidget(new RebirthUi.PixelButton(cx, cy, chipW, 13,
                    Component.literal(chipLabel(c)), b -> {
                // remove returns false when the category was not selected, and in that case it is
                // added, so one click toggles it.
                if (!lockTypesSel.remove(c)) lockTypesSel.add(c);
                b.setMessage(Component.literal(chipLabel(c)));
            }));
        }
        // Rounded-up division: 8 categories in 2 columns gives 4 rows, and in 4 columns gives 2
        // rows.
        int chipRows = (LOCK_CATEGORIES.length + chipCols - 1) / chipCols;
        int chipsBottom = lockTop() + 144 + (chipRows - 1) * 15 + 13;
        // Save is placed near the panel bottom but never above the chips. With 4 rows the chips
        // end at top+202, so the button sits at max(bot-24, top+208).
        addRenderableWidget(new RebirthUi.PixelButton(lx + 6,
                Math.max(lockBot() - 24, chipsBottom + 6), cw, 16,
                Component.literal("\u00a7a\u2714 Save locks"), b -> saveLockConfig()));
    }

    private void lockField(int x, int y, int w, String key) {
        RebirthUi.PixelEditBox box = new RebirthUi.PixelEditBox(font, x, y, w, 14,
                Component.literal(key));
        // Values are capped at 8 characters, and every keystroke is copied into lockValues, so the
        // text survives rebuilds.
        box.setMaxLength(8);
        box.setValue(lockValues.getOrDefault(key, ""));
        box.setResponder(text -> lockValues.put(key, text));
        lockBoxes.put(key, box);
        addRenderableWidget(box);
    }

    private String chipLabel(String category) {
        String name = switch (category) {
            case "intrinsic" -> "Intrins";
            case "resistance" -> "Resist";
            case "battlewill" -> "B.will";
            // Categories without a short form just get a capital first letter, so "unique" becomes
            // "Unique".
            default -> Character.toUpperCase(category.charAt(0)) + category.substring(1);
        };
        // The colour prefix shows whether the category is currently selected.
        return (lockTypesSel.contains(category) ? "\u00a7a" : "\u00a78") + name;
    }

    private void saveLockConfig() {
        CompoundTag editor = new CompoundTag();
        editor.putBoolean("enableSkillLocking", lockEnabled);
        // Blank or non-numeric text makes the parse throw, and then that key is simply left out of
        // the editor tag.
        try { editor.putInt("firstLockAtRebirth",
                Integer.parseInt(lockValues.get("firstLockAtRebirth").trim())); } catch (Exception ignored) {}
        try { editor.putInt("rebirthsPerExtraLock",
                Integer.parseInt(lockValues.get("rebirthsPerExtraLock").trim())); } catch (Exception ignored) {}
        try { editor.putInt("maxLockSlots",
                Integer.parseInt(lockValues.get("maxLockSlots").trim())); } catch (Exception ignored) {}
        net.minecraft.nbt.ListTag types = new net.minecraft.nbt.ListTag();
        // Walking LOCK_CATEGORIES sends the selection in a fixed order, whatever order the chips
        // were clicked in.
        for (String c : LOCK_CATEGORIES)
            if (lockTypesSel.contains(c)) types.add(net.minecraft.nbt.StringTag.valueOf(c));
        editor.put("lockableTypes", types);
        // action 2 sends the lock settings inside the editor tag
        CompoundTag payload = new CompoundTag();
        payload.putInt("action", 2);
        payload.put("editor", editor);
        PacketDistributor.sendToServer(new RebirthActionPacket(payload));
        // After saving, the screen leaves edit mode and rebuilds, which also asks the server for a
        // fresh snapshot.
        lockEdit = false;
        rebuildWidgets();
    }

    @Override
    public void tick() {
        // On new data the Edit button's visibility is refreshed. A full rebuild, which re-runs
        // init and sends another snapshot request, only happens when the lock layout actually
        // changed.
        if (cacheVersion != ClientRebirthCache.getVersion()) {
            cacheVersion = ClientRebirthCache.getVersion();
            editButton.visible = ClientRebirthCache.get().getBoolean("canEdit");
            // the side-board may have appeared/disappeared with fresh data
            if (lockLayout() != builtLockLayout) rebuildWidgets();
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        // Background layers drawn behind the widgets: the 500 px main panel, its title, and
        // section boxes for the tab strip, the content area and the footer.
        RebirthUi.drawBackdrop(g, width, height);
        int x = panelX();
        RebirthUi.drawPanel(g, x, top(), 500, RebirthUi.panelHeight(height));
        RebirthUi.drawTitle(g, font, x, top(), 500, "\u00a76\u00a7l\u2726 " + brand() + " \u2726");
        RebirthUi.drawSection(g, x + 6, top() + 6, 488, 20);
        RebirthUi.drawSection(g, x + 8, areaTop(), 484, areaBottom() - areaTop());
        RebirthUi.drawSection(g, x + 8, bottom() - 30, 484, 24);
        // lock side-board - its own panel
        if (sideVisible()) {
            // The side-board gets its own framed panel at the same height as the main one.
            RebirthUi.drawPanel(g, sideX(), top(), sideW(), RebirthUi.panelHeight(height));
            RebirthUi.drawSection(g, sideX() + 5, top() + 6, sideW() - 10, RebirthUi.panelHeight(height) - 12);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The widgets are drawn by the base class first, so the text below is drawn over them.
        super.render(g, mouseX, mouseY, partialTick);
        int x = panelX();
        CompoundTag data = ClientRebirthCache.get();
        // An empty snapshot means no data has arrived yet. The lock panel is not drawn while
        // loading or disabled, but its widgets stay.
        if (data.isEmpty()) {
            g.drawCenteredString(font, "\u00a77Loading...", x + 250, (areaTop() + areaBottom()) / 2, 0xFFC2B09E);
            return;
        }
        if (!data.getBoolean("enabled")) {
            g.drawCenteredString(font, "\u00a7cRebirth is disabled on this server.", x + 250,
                    (areaTop() + areaBottom()) / 2, 0xFFB94E50);
            return;
        }
        // Reset every frame, and the last clipped text under the cursor wins.
        hoverText = null;
        switch (section) {
            case 0 -> renderOverview(g, x, data, mouseX, mouseY);
            case LOCKS_SECTION -> { // the full-width locks tab replaces the content area
            }
            default -> {
                // Rows are rebuilt when the cache version, the tab or the filter has changed since
                // the last build.
                if (cachedLines == null || cachedLinesVersion != cacheVersion
                        || cachedLinesSection != section || !cachedLinesSearch.equals(searchText)) {
                    cachedLines = buildLines(data);
                    cachedLinesVersion = cacheVersion;
                    cachedLinesSection = section;
                    cachedLinesSearch = searchText;
                }
                renderLines(g, x, cachedLines, mouseX, mouseY);
            }
        }
        if (lockUiActive()) {
            renderLockUi(g, data, mouseX, mouseY);
        }
        // The tooltip is drawn last so it sits above all other content.
        if (hoverText != null) g.renderTooltip(font, Component.literal(hoverText), mouseX, mouseY);
    }

    // long names clamp with "…" (full name on hover). Hovering remembers it
    // so one tooltip is drawn per frame.
    private String hoverText;

    private void drawClipped(GuiGraphics g, String text, int tx, int y, int maxW, int mouseX, int mouseY) {
        // Text that fits is drawn as it is. Longer text is cut to the width minus the ellipsis,
        // but never below 8 px.
        if (font.width(text) <= maxW) {
            g.drawString(font, text, tx, y, 0xFFF1E2BE);
            return;
        }
        String clipped = font.plainSubstrByWidth(text, Math.max(8, maxW - font.width("\u2026"))) + "\u00a77\u2026";
        g.drawString(font, clipped, tx, y, 0xFFF1E2BE);
        // The hover box covers the clipped width and a 12 px band around the text row, and it
        // records the full text for the tooltip.
        if (mouseX >= tx && mouseX < tx + maxW && mouseY >= y - 2 && mouseY < y + 10) hoverText = text;
    }

    private void renderLockUi(GuiGraphics g, CompoundTag data, int mouseX, int mouseY) {
        int lx = lockX(), lw = lockW();
        java.util.List<String> locked = lockedIds(data);
        int slots = data.getInt("lockSlots");
        // The header shows locked count over available slots, for example "2/3".
        g.drawString(font, "\u00a76\u00a7lSkill Locks \u00a77" + locked.size() + "/" + slots,
                lx + 8, lockTop() + 8, 0xFFE0B66D);

        // In edit mode only the captions are drawn, because the editor widgets handle the rest.
        if (lockEdit && data.getBoolean("canEdit")) {
            lockLabel(g, "firstLockAtRebirth", "First lock at \u272f");
            lockLabel(g, "rebirthsPerExtraLock", "Extra lock every \u272f");
            lockLabel(g, "maxLockSlots", "Max slots (0 = \u221e)");
            g.drawString(font, "\u00a77Lockable types:", lx + 8, lockTop() + 134, 0xFFC2B09E);
            return;
        }
        if (!data.getBoolean("locking")) {
            g.drawString(font, "\u00a78Locking is disabled.", lx + 8, lockTop() + 26, 0xFFC2B09E);
            return;
        }

        // The layout is a 12 px caption, then rows 17 px apart (a 16 px card plus a 1 px gap).
        // mouseClicked repeats these numbers exactly.
        int y = lockTop() + 24;
        g.drawString(font, "\u00a77Locked - click to free:", lx + 8, y, 0xFFC2B09E);
        y += 12;
        if (locked.isEmpty()) {
            g.drawString(font, "\u00a78none yet", lx + 12, y + 3, 0xFFC2B09E);
            // The placeholder takes one row's height, so the block below starts where mouseClicked
            // expects it.
            y += 17;
        } else {
            for (String id : locked) {
                boolean hover = mouseX >= lx + 6 && mouseX < lx + lw - 6
                        && mouseY >= y && mouseY < y + 16;
                RebirthUi.drawCard(g, lx + 6, y, lw - 12, 16, hover, 0xFFB94E50);
                drawSkillIcon(g, id, lx + 10, y + 2);
                g.drawString(font, font.plainSubstrByWidth(
                        (hover ? "\u00a7c" : "\u00a7d") + skillName(id), lw - 40), lx + 25, y + 4, 0xFFF1E2BE);
                y += 17;
            }
        }
        // A 3 px gap plus the 12 px caption makes the 15 px step used in mouseClicked.
        y += 3;
        // With no slots only the locked list is shown, so skills can still be freed.
        if (slots <= 0) return;
        g.drawString(font, locked.size() >= slots ? "\u00a78All slots used." : "\u00a77Click a skill to lock:",
                lx + 8, y, 0xFFC2B09E);
        y += 12;
        if (locked.size() >= slots) return;
        java.util.List<String> lockable = ownedLockable(data);
        // As many rows as fit above lockBot-16, and at least one. For example, 120 px of space
        // gives 7 rows.
        int rows = Math.max(1, (lockBot() - 16 - y) / 17);
        int maxScroll = Math.max(0, lockable.size() - rows);
        // Clamped here because mouseScrolled only stops lockScroll from going below zero.
        if (lockScroll > maxScroll) lockScroll = maxScroll;
        for (int i = lockScroll; i < Math.min(lockable.size(), lockScroll + rows); i++) {
            String id = lockable.get(i);
            int ry = y + (i - lockScroll) * 17;
            boolean hover = mouseX >= lx + 6 && mouseX < lx + lw - 6
                    && mouseY >= ry && mouseY < ry + 16;
            RebirthUi.drawCard(g, lx + 6, ry, lw - 12, 16, hover, 0xFFA59562);
            drawSkillIcon(g, id, lx + 10, ry + 2);
            g.drawString(font, font.plainSubstrByWidth(
                    (hover ? "\u00a7a" : "\u00a7f") + skillName(id), lw - 40), lx + 25, ry + 4, 0xFFF1E2BE);
        }
        if (lockable.isEmpty()) g.drawString(font, "\u00a78no lockable skills", lx + 12, y + 3, 0xFFC2B09E);
    }

    private void lockLabel(GuiGraphics g, String key, String text) {
        RebirthUi.PixelEditBox box = lockBoxes.get(key);
        // A box is missing when the editor widgets were not built, and then no label is drawn.
        if (box == null) return;
        g.drawString(font, "\u00a77" + text, box.getX() - 4, box.getY() - 12, 0xFFC2B09E);
    }

    /**
     * Copies the NBT "locked" string list into a plain Java list. A missing key gives an empty
     * list.
     */
    private static java.util.List<String> lockedIds(CompoundTag data) {
        java.util.List<String> out = new java.util.ArrayList<>();
        net.minecraft.nbt.ListTag list = data.getList("locked", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) out.add(list.getString(i));
        return out;
    }

    private java.util.List<String> cachedLockable;
    private int cachedLockableVersion = -1;

    /** Owned skills that can be locked: right type, not already locked, sorted
     *  by name. Cached by cache version since it runs at render rate. */
    private java.util.List<String> ownedLockable(CompoundTag data) {
        // Keyed only on the cache version, because both the locked list and the lockable types
        // arrive with a new snapshot.
        if (cachedLockable != null && cachedLockableVersion == cacheVersion) return cachedLockable;
        java.util.List<String> out = new java.util.ArrayList<>();
        try {
            // This early return skips the caching below, so the lookup is tried again on a later
            // frame once a player exists.
            if (minecraft == null || minecraft.player == null) return out;
            java.util.Set<String> lockedSet = new java.util.LinkedHashSet<>(lockedIds(data));
            java.util.Set<String> types = new java.util.LinkedHashSet<>();
            net.minecraft.nbt.ListTag typeTags = data.getList("lockableTypes", Tag.TAG_STRING);
            for (int i = 0; i < typeTags.size(); i++) types.add(typeTags.getString(i));

            java.util.List<String[]> named = new java.util.ArrayList<>();
            for (io.github.manasmods.manascore.skill.api.ManasSkillInstance skill
                    : io.github.manasmods.manascore.skill.api.SkillAPI.getSkillsFrom(minecraft.player)
                    .getLearnedSkills()) {
                io.github.manasmods.manascore.skill.api.ManasSkill s = skill.getSkill();
                net.minecraft.resources.ResourceLocation rl = s.getRegistryName();
                // Skills with no registry name, or that are already locked, are skipped.
                if (rl == null || lockedSet.contains(rl.toString())) continue;
                // The skill's category from PrestigeManager must be one of the server's lockable
                // types.
                if (!types.contains(com.evtetor.prestige.PrestigeManager.skillCategory(s))) continue;
                named.add(new String[]{rl.toString(), s.getName().getString()});
            }
            // Sorted by display name, ignoring case, and then only the ids are kept.
            named.sort((a, b) -> a[1].compareToIgnoreCase(b[1]));
            for (String[] p : named) out.add(p[0]);
        } catch (Throwable ignored) {   // can't enumerate -> just no lock targets
        }
        // Even an empty result, after an exception, is cached until the next cache version.
        cachedLockable = out;
        cachedLockableVersion = cacheVersion;
        return out;
    }

    // ---- OVERVIEW ----

    private void renderOverview(GuiGraphics g, int x, CompoundTag data, int mouseX, int mouseY) {
        int level = data.getInt("level");
        int max = data.getInt("maxLevel");
        int target = level + 1;
        double ep = Math.max(0.0, data.getDouble("ep"));
        // EP is floored at 0 and the requirement at 1, so the bar fraction never divides by zero.
        double required = Math.max(1.0, data.getDouble("epRequired"));
        // A max of 0 or less means there is no cap, so the player is never shown as maxed.
        boolean maxed = max > 0 && level >= max;
        boolean coins = data.getBoolean("coins");

        int hy = areaTop() + 6;
        RebirthUi.drawEmblem(g, x + 16, hy + 2, 28);
        g.drawString(font, "\u00a76\u00a7l\u272f Rebirth " + level
                + (max > 0 ? " \u00a77/ " + max : ""), x + 52, hy, 0xFFE0B66D);
        // skill locks at the panel's right edge
        int ls = data.getInt("lockSlots");
        // The lock count appears only when the player has slots or locked skills.
        if (ls > 0 || data.getList("locked", Tag.TAG_STRING).size() > 0) {
            String lk = "\u00a77Locks: \u00a7d" + data.getList("locked", Tag.TAG_STRING).size() + "/" + ls;
            g.drawString(font, lk, x + 500 - 26 - font.width(lk), hy, 0xFFC2B09E);
        }
        if (maxed) {
            g.drawString(font, "\u00a7aMaximum rebirth reached!", x + 52, hy + 12, 0xFFA59562);
            return;
        }
        g.drawString(font, "\u00a7fEP \u00a76" + fmt(ep) + " \u00a77/ \u00a76" + fmt(required)
                + " \u00a77for \u272f " + target, x + 52, hy + 12, 0xFFF1E2BE);
        // The fill is EP over the requirement. For example, 1500 / 3000 gives 0.5.
        RebirthUi.drawSegmentBar(g, x + 52, hy + 24, 424, 10, (float) (ep / required), 0xFFE0B66D);

        int ly = hy + 42;
        g.drawString(font, "\u00a76\u00a7lRequirements for \u272f " + target, x + 16, ly, 0xFFF1E2BE);
        ly += 13;
        // Requirement order is EP, coin cost, bosses, awakening, then echo.
        java.util.List<String> lines = new java.util.ArrayList<>();
        lines.add(check(ep >= required) + "Reach \u00a76" + fmt(required) + " \u00a7fEP");
        long cost = data.getLong("coinCost");
        // The coin line only appears when coins are enabled and the cost is positive, and it
        // compares the cost against the balance.
        if (coins && cost > 0) {
            long bal = data.getLong("balance");
            lines.add(check(bal >= cost) + "Pay \u00a7e\u2726 " + String.format("%,d", cost)
                    + " \u00a77(have " + String.format("%,d", bal) + ")");
        }
        net.minecraft.nbt.ListTag bosses = data.getList("bosses", Tag.TAG_COMPOUND);
        for (int i = 0; i < bosses.size(); i++) {
            CompoundTag b = bosses.getCompound(i);
            lines.add(check(b.getBoolean("killed"))
                    + "Slay \u00a7d" + bossName(b.getString("id")));
        }
        String awakening = data.getString("awakening");
        // An empty value or "none" means there is no awakening requirement.
        if (!awakening.isEmpty() && !"none".equals(awakening)) {
            lines.add(check(data.getBoolean("awakeningMet"))
                    + "Awaken as \u00a7d" + awakeningLabel(awakening));
        }
        // A pending echo is always listed as unmet, with its race and EP when those are set.
        if (data.getBoolean("echoPending")) {
            String echoRace = data.getString("echoRace");
            double echoEp = data.getDouble("echoEp");
            String tag = echoRace.isEmpty() ? "" : " \u00a78" + raceName(echoRace);
            if (echoEp > 0) tag += " \u00a78" + fmt(echoEp) + " EP";
            lines.add(check(false) + "Slay the \u00a75Echo \u00a7fof your \u272f"
                    + data.getInt("echoLife") + " life" + tag);
        }
        // two columns so a long requirement list fits the panel
        // and the rewards/status line below never overlaps it
        int colW = 230;
        // 52 px is kept free above areaBottom for the reward footer that starts at areaBottom-40.
        // For example, 160 px of space gives 9 rows per column and 18 visible lines.
        int rowsPerCol = Math.max(1, (areaBottom() - 52 - ly) / 12);
        int visible = rowsPerCol * 2;
        int maxScroll = Math.max(0, lines.size() - visible);
        // Shares the scroll field with the pool lists, so it is clamped here for the overview's
        // own length.
        if (scroll > maxScroll) scroll = maxScroll;
        for (int i = scroll; i < Math.min(lines.size(), scroll + visible); i++) {
            int cell = i - scroll;
            // Fills down the first column and then the second: cell / rowsPerCol picks the column
            // and cell % rowsPerCol picks the row.
            int cx2 = x + 20 + (cell / rowsPerCol) * colW;
            int cy2 = ly + (cell % rowsPerCol) * 12;
            drawClipped(g, lines.get(i), cx2, cy2, colW - 8, mouseX, mouseY);
        }

        // Three centred lines: the reward, what resets, and the eligibility hint.
        int fy = areaBottom() - 40;
        long rc = data.getLong("rewardCoins");
        double bp = data.getDouble("bonusPercentPerLevel");
        StringBuilder reward = new StringBuilder("\u00a7fReward: \u00a7dbigger skill & race pools");
        if (coins && rc > 0) reward.append(" \u00a7f+ \u00a7e\u2726 ").append(String.format("%,d", rc));
        // The bonus shown is the per-level percent times the target level. For example, 2.5 × 4 =
        // 10 shows as "+10%".
        if (coins && bp > 0) reward.append(" \u00a7f+ \u00a76+").append(trim(bp * target)).append("% \u00a7fquest coins");
        int cx = x + 250;
        g.drawCenteredString(font, reward.toString(), cx, fy, 0xFFF1E2BE);
        g.drawCenteredString(font, "\u00a7cResets: \u00a77" + data.getString("resetLabel"), cx, fy + 12, 0xFFB94E50);
        g.drawCenteredString(font, data.getBoolean("eligible")
                ? "\u00a7a\u00a7lEligible! \u00a7fType \u00a7e/rebirth \u00a7fto ascend."
                : "\u00a77Rebirth with \u00a7e/rebirth \u00a77once every \u2714 is green.", cx, fy + 24, 0xFFF1E2BE);
    }

    private static String check(boolean done) {
        // The marker is followed by a white colour code, so the requirement text does not take on
        // the marker's colour.
        return (done ? "\u00a7a\u2714 " : "\u00a7c\u2718 ") + "\u00a7f";
    }

    // ---- POOL LISTS ----

    /** One list row (two rows per line on screen). Skill and boss rows get a
     *  small icon in front of the text; other rows are plain text. */
    private record Line(String text, String skillIconId, String entityIconId) {
        /**
         * Used for rows without an entity icon, so boss rows are the only ones that pass the third
         * field.
         */
        private Line(String text, String skillIconId) {
            this(text, skillIconId, null);
        }
    }

    private java.util.List<Line> buildLines(CompoundTag data) {
        java.util.List<Line> lines = new java.util.ArrayList<>();
        switch (section) {
            // The noun only appears in the "not gated" message, and the boolean picks the skill or
            // race name resolver.
            case 1 -> buildPoolLines(lines, data.getList("skillPools", Tag.TAG_COMPOUND), "starting unique", true);
            case 2 -> buildPoolLines(lines, data.getList("racePools", Tag.TAG_COMPOUND), "race", false);
            case 3 -> buildBossLines(lines, data);
        }
        return lines;
    }

    private static void padToRow(java.util.List<Line> lines) {
        // Rows are drawn two lines per screen row. Padding an odd count makes the next line start
        // in the left column.
        if (lines.size() % 2 == 1) lines.add(new Line("", null));
    }

    private boolean matchesSearch(String id, boolean skillLine) {
        if (searchText.isEmpty()) return true;
        String name = skillLine ? skillName(id) : raceName(id);
        // Matches the lower-cased display name or the raw id. The id itself is not lower-cased.
        return name.toLowerCase(java.util.Locale.ROOT).contains(searchText) || id.contains(searchText);
    }

    private void buildPoolLines(java.util.List<Line> lines, net.minecraft.nbt.ListTag pools,
                                String noun, boolean skillLine) {
        // An empty pool list means the server does not gate this pool, so an explanation is shown
        // instead.
        if (pools.isEmpty()) {
            lines.add(new Line("\u00a77The " + noun + " pool is not rebirth-gated here -", null));
            lines.add(new Line("\u00a77everything Tensura offers is available.", null));
            return;
        }
        // The first entry is listed in full as the current pool, and each later entry lists only
        // the ids missing from the entry before it.
        java.util.Set<String> previous = null;
        for (int i = 0; i < pools.size(); i++) {
            CompoundTag entry = pools.getCompound(i);
            int level = entry.getInt("level");
            net.minecraft.nbt.ListTag ids = entry.getList("ids", Tag.TAG_STRING);
            java.util.Set<String> pool = new java.util.LinkedHashSet<>();
            for (int j = 0; j < ids.size(); j++) pool.add(ids.getString(j));

            java.util.List<String> shown;
            String header;
            String mark;
            if (previous == null) {
                shown = new java.util.ArrayList<>(pool);
                header = "\u00a76\u00a7l\u272f " + level + " - your current pool (" + pool.size() + ")";
                mark = "\u00a7f";
            } else {
                java.util.Set<String> prev = previous;
                shown = new java.util.ArrayList<>(pool.stream()
                        .filter(id -> !prev.contains(id)).toList());
                header = "\u00a7d\u00a7l\u272f " + level + " unlocks \u00a77(+" + shown.size() + " new)";
                mark = "\u00a7d";
            }
            previous = pool;
            // Emptiness is captured before filtering, so "nothing new" reflects the pool itself
            // and not the search.
            boolean empty = shown.isEmpty();
            shown.removeIf(id -> !matchesSearch(id, skillLine));
            // While searching, a level with no hits is dropped together with its header.
            if (!searchText.isEmpty() && shown.isEmpty()) continue; // no hits at this level
            shown.sort((a, b) -> (skillLine ? skillName(a) : raceName(a))
                    .compareToIgnoreCase(skillLine ? skillName(b) : raceName(b)));
            // Pad, blank line, pad: this always gives one fully empty row between blocks. For
            // example, 5 lines become 6, then 7, then 8.
            if (!lines.isEmpty()) {
                padToRow(lines);
                lines.add(new Line("", null));
                padToRow(lines);
            }
            lines.add(new Line(header, null));
            // The header gets its own row, with the right column left empty.
            padToRow(lines);
            // This line can only appear without a search, because an empty level with a search
            // active was skipped above.
            if (empty) lines.add(new Line("\u00a78nothing new at this level", null));
            for (String id : shown) lines.add(entry(id, skillLine, mark));
        }
        // Reached only when a search filtered out every level.
        if (lines.isEmpty()) lines.add(new Line("\u00a77Nothing matches \"" + searchText + "\".", null));
    }

    private Line entry(String id, boolean skillLine, String mark) {
        if (skillLine) return new Line(mark + skillName(id), id);
        // Race rows carry no icon id and are drawn as plain text with a marker.
        return new Line("\u00a77\u272f " + mark + raceName(id), null);
    }

    private void buildBossLines(java.util.List<Line> lines, CompoundTag data) {
        net.minecraft.nbt.ListTag pools = data.getList("bossPools", Tag.TAG_COMPOUND);
        if (pools.isEmpty()) {
            lines.add(new Line("\u00a77No boss requirements are configured.", null));
            return;
        }
        // Ids the snapshot marks as killed for the current requirement, used for the check marks
        // in the first block.
        java.util.Set<String> killed = new java.util.LinkedHashSet<>();
        net.minecraft.nbt.ListTag current = data.getList("bosses", Tag.TAG_COMPOUND);
        for (int i = 0; i < current.size(); i++) {
            CompoundTag entry = current.getCompound(i);
            if (entry.getBoolean("killed")) killed.add(entry.getString("id"));
        }
        // When this editor flag is set, later levels list only the bosses they add. Otherwise each
        // later level lists its full set.
        boolean cumulative = data.getCompound("editor").getBoolean("resetBossKillsOnPrestige");
        java.util.Set<String> previous = null;
        for (int i = 0; i < pools.size(); i++) {
            CompoundTag entry = pools.getCompound(i);
            int level = entry.getInt("level");
            net.minecraft.nbt.ListTag ids = entry.getList("ids", Tag.TAG_STRING);
            java.util.Set<String> pool = new java.util.LinkedHashSet<>();
            for (int j = 0; j < ids.size(); j++) pool.add(ids.getString(j));
            // The first block is drawn as a kill checklist without a header row, and later blocks
            // get headers.
            boolean first = previous == null;
            java.util.List<String> shown;
            String header;
            if (first) {
                shown = new java.util.ArrayList<>(pool);
                header = "\u00a76\u00a7l\u272f " + level + " - needed for your next rebirth \u00a77("
                        + pool.size() + ")";
            } else if (cumulative) {
                java.util.Set<String> prev = previous;
                shown = new java.util.ArrayList<>(pool.stream()
                        .filter(id -> !prev.contains(id)).toList());
                header = "\u00a7d\u00a7l\u272f " + level + " adds \u00a77(+" + shown.size() + ", "
                        + pool.size() + " total)";
            } else {
                shown = new java.util.ArrayList<>(pool);
                header = "\u00a7d\u00a7l\u272f " + level + " needs \u00a77(" + pool.size() + ")";
            }
            previous = pool;
            boolean empty = shown.isEmpty();
            // An empty filter matches everything, because every string contains the empty string.
            shown.removeIf(id -> !bossName(id).toLowerCase(java.util.Locale.ROOT).contains(searchText)
                    && !id.contains(searchText));
            if (!searchText.isEmpty() && shown.isEmpty()) continue;
            shown.sort((a, b) -> bossName(a).compareToIgnoreCase(bossName(b)));
            if (!lines.isEmpty()) {
                padToRow(lines);
                lines.add(new Line("", null));
                padToRow(lines);
            }
            if (!first) {
                lines.add(new Line(header, null));
                padToRow(lines);
            }
            // For the first block an empty pool means no bosses are required, and for later blocks
            // it means nothing new.
            if (empty) lines.add(new Line(first ? "\u00a78no bosses required" : "\u00a78nothing new at this level", null));
            for (String id : shown) {
                // the first pool is a kill checklist, later ones are plain bullet lists
                if (first) {
                    // The id goes in the entity slot, so renderLines draws an icon in front of the
                    // row.
                    lines.add(new Line((killed.contains(id) ? "\u00a7a\u2714 \u00a7f" : "\u00a7c\u2718 \u00a7f")
                            + bossName(id), null, id));
                } else {
                    lines.add(new Line("\u00a77\u2022 \u00a7d" + bossName(id), null, id));
                }
            }
        }
        if (lines.isEmpty()) lines.add(new Line("\u00a77Nothing matches \"" + searchText + "\".", null));
    }

    private void renderLines(GuiGraphics g, int x, java.util.List<Line> lines, int mouseX, int mouseY) {
        // Rows are 13 px high and columns 234 px wide. The list starts 26 px into the content
        // area, below the search box at +5 that is 15 px tall.
        int rowH = 13, colW = 234, listTop = areaTop() + 26;
        int rowsVisible = Math.max(1, (areaBottom() - listTop - 18) / rowH);
        // Screen rows are ceil(lines / 2). For example, 25 lines with 10 visible rows gives 13
        // rows and a maximum scroll of 3.
        int total = (lines.size() + 1) / 2;
        int maxScroll = Math.max(0, total - rowsVisible);
        if (scroll > maxScroll) scroll = maxScroll;

        // Scroll counts screen rows, so the first line index is scroll × 2.
        int start = scroll * 2;
        int end = Math.min(lines.size(), (scroll + rowsVisible) * 2);
        for (int i = start; i < end; i++) {
            Line line = lines.get(i);
            // Even indices go in the left column and odd indices in the right.
            int tx = x + 18 + (i % 2) * colW;
            int y = listTop + ((i - start) / 2) * rowH;
            // skill/boss rows: an icon in front of the text
            int maxW = colW - 26;
            if (line.skillIconId() != null) {
                drawSkillIcon(g, line.skillIconId(), tx, y - 1);
                tx += 14;
                maxW -= 14;
            } else if (line.entityIconId() != null) {
                drawEntityIcon(g, line.entityIconId(), tx, y - 1);
                tx += 14;
                maxW -= 14;
            }
            drawClipped(g, line.text(), tx, y, maxW, mouseX, mouseY);
        }
    }

    /** wheel scrolls the region under the cursor: the side-board's skill list,
     *  or - on the full-width Locks tab - that list too; anywhere else, the pools. */
    private boolean inLockRegion(double mouseX) {
        if (!lockUiActive()) return false;
        // With a side-board, anything at or right of its left edge counts. On the Locks tab the
        // whole screen does.
        return sideVisible() ? mouseX >= sideX() : section == LOCKS_SECTION;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The lock list moves 2 rows per notch and the main content 3 rows. Only zero is enforced
        // here, and the renderers clamp the upper end.
        if (inLockRegion(mouseX)) lockScroll = Math.max(0, lockScroll - (int) Math.signum(scrollY) * 2);
        else scroll = Math.max(0, scroll - (int) Math.signum(scrollY) * 3);
        // The event is always consumed, even when nothing scrolled.
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets such as the cog, the tabs and the chips get the click first.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        // Only left clicks reach the lock rows, and edit mode has no clickable rows.
        if (button != 0 || !lockUiActive() || lockEdit) return false;

        CompoundTag data = ClientRebirthCache.get();
        if (!data.getBoolean("locking")) return false;
        int lx = lockX(), lw = lockW();
        // Same horizontal bounds as the cards drawn by renderLockUi.
        if (mouseX < lx + 6 || mouseX >= lx + lw - 6) return false;
        // y positions mirror the content drawn in renderLockUi
        java.util.List<String> locked = lockedIds(data);
        // The caption at +24 plus 12 px puts the first locked row at +36.
        int y = lockTop() + 36;
        for (String id : locked) {   // click a locked skill -> free it
            if (mouseY >= y && mouseY < y + 16) {
                PacketDistributor.sendToServer(RebirthActionPacket.skillAction(4, id));
                return true;
            }
            y += 17;
        }
        // Skips the "none yet" placeholder row, which renderLockUi also advances past.
        if (locked.isEmpty()) y += 17;
        // The 3 px gap plus the 12 px caption, matching renderLockUi.
        y += 15;
        int slots = data.getInt("lockSlots");
        // Same early exits as the render path, so no click can hit rows that were not drawn.
        if (slots <= 0 || locked.size() >= slots) return false;
        java.util.List<String> lockable = ownedLockable(data);
        // Row count and lockScroll match the last frame, which has already clamped the scroll.
        int rows = Math.max(1, (lockBot() - 16 - y) / 17);
        // Clicking one of the listed lockable rows sends action 3 with that skill's id.
        for (int i = lockScroll; i < Math.min(lockable.size(), lockScroll + rows); i++) {
            int ry = y + (i - lockScroll) * 17;
            if (mouseY >= ry && mouseY < ry + 16) {
                PacketDistributor.sendToServer(RebirthActionPacket.skillAction(3, lockable.get(i)));
                return true;
            }
        }
        return false;
    }

    // ---- helpers ----

    static String skillName(String id) {
        try {
            // The raw id is returned when it does not parse, when no skill is registered under it,
            // or when the registry lookup throws.
            net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.tryParse(id);
            if (rl == null) return id;
            io.github.manasmods.manascore.skill.api.ManasSkill skill =
                    io.github.manasmods.manascore.skill.api.SkillAPI.getSkillRegistry().get(rl);
            return skill == null ? id : skill.getName().getString();
        } catch (Throwable t) { // registry not ready yet -> show the id
            return id;
        }
    }

    /** Skill icon: the star glyph drawn without shadow. */
    static void drawSkillIcon(GuiGraphics g, String skillId, int x, int y) {
        // Draws the star glyph 2 px inside the row's icon slot, without a shadow.
        g.drawString(net.minecraft.client.Minecraft.getInstance().font, "\u272F",
                x + 2, y + 2, 0xFFE0B66D, false);
    }

    /** Boss / entity icon: the same star glyph as drawSkillIcon. */
    static void drawEntityIcon(GuiGraphics g, String entityId, int x, int y) {
        // Shares the exact glyph and offset of drawSkillIcon, so skill and boss rows line up.
        g.drawString(net.minecraft.client.Minecraft.getInstance().font, "\u272F",
                x + 2, y + 2, 0xFFE0B66D, false);
    }

    static String raceName(String id) {
        try {
            // Uses the same fallbacks as skillName, but looks in the race registry.
            net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.tryParse(id);
            if (rl == null) return id;
            io.github.manasmods.manascore.race.api.ManasRace race =
                    io.github.manasmods.manascore.race.api.RaceAPI.getRaceRegistry().get(rl);
            return race == null ? id : race.getName().getString();
        } catch (Throwable t) { return id; }
    }

    static String bossName(String entityId) {
        net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.tryParse(entityId);
        // The description is only read for registered entity types. Anything else falls back to
        // the raw id.
        if (rl != null && net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.containsKey(rl)) {
            return net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.get(rl)
                    .getDescription().getString();
        }
        return entityId;
    }

    static String brand() {
        String brand = ClientRebirthCache.get().getString("brand");
        // A missing or empty brand in the snapshot falls back to the built-in title.
        return brand.isEmpty() ? "Tensura ReRebirth" : brand;
    }

    static String awakeningLabel(String requirement) {
        // Any requirement not in this list is shown as "None".
        return switch (requirement) {
            case "demon_lord_seed" -> "Demon Lord Seed";
            case "true_demon_lord" -> "True Demon Lord";
            case "hero_egg" -> "Hero Egg";
            case "true_hero" -> "True Hero";
            case "awakened" -> "True DL or True Hero";
            default -> "None";
        };
    }

    private static String fmt(double value) {
        // Whole number with grouping in the default locale. For example, 12345.6 becomes "12,346".
        return String.format("%,.0f", value);
    }

    private static String trim(double value) {
        // Whole values lose the ".0", so 10.0 becomes "10" while 7.5 stays "7.5".
        return value == Math.floor(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false means opening this menu does not pause a single-player game.
        return false;
    }
}
