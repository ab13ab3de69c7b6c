/*
 * Builds a scrollable settings editor over the shared config: a rail of section tabs, a search box
 * and a list of rows, one per option, with extra music action rows. With an empty search only the
 * selected section is listed; any search text lists matching options from every section. The row
 * list is thrown away and rebuilt on every tab change, keystroke in the search box and section
 * reset, and each rebuild first detaches the old rows so their edit-box widgets leave the screen.
 * Each frame places every row, draws it and collects the hovered row's tooltip. Clicks, drags and
 * scrolls go to rows before the base screen sees them, and changes are written straight into the
 * options and saved on Done, close or Preview.
 */
package de.calvalor.absoluteafkcinema.client.screen;

import com.mojang.blaze3d.Blaze3D;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig;
import de.calvalor.absoluteafkcinema.client.CinemaController;
import de.calvalor.absoluteafkcinema.client.music.Decoders;
import de.calvalor.absoluteafkcinema.client.music.MusicLibrary;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;

/** Fullscreen settings editor: categories on the left, the options of the category on the right. */
public class AfkCinemaSettingsScreen extends Screen {

    /**
     * Colours are ARGB ints: the top byte is alpha, so the panel is almost opaque and the row
     * fills are faint white washes.
     */
    private static final int PANEL = 0xE60D0F14;
    private static final int PANEL_EDGE = 0x22FFFFFF;
    private static final int RAIL = 0x40000000;
    private static final int ROW = 0x12FFFFFF;
    private static final int ROW_HOVER = 0x26FFFFFF;
    private static final int TEXT = 0xFFE9EDF4;
    private static final int MUTED = 0xFF98A2B3;
    private static final int ACCENT = 0xFF34D399;
    private static final int ACCENT_DIM = 0xFF1E7A5A;
    /**
     * Width of the left tab rail; tabs are sized from it and the option list starts 8 px to its
     * right.
     */
    private static final int RAIL_W = 104;
    /**
     * Header and footer heights bound the scrollable list vertically, so the list spans from
     * HEADER down to height - FOOTER.
     */
    private static final int HEADER = 46;
    private static final int FOOTER = 34;
    /**
     * Rows are laid out with a stride of ROW_H + GAP = 28 px, which contentHeight and the render
     * loop both use.
     */
    private static final int ROW_H = 24;
    private static final int GAP = 4;
    /**
     * Pixel width at which tooltip help text is wrapped by Row.wrap.
     */
    private static final int TIP_WIDTH = 270;

    /**
     * Screen shown again when this one closes.
     */
    private final Screen parent;
    /**
     * Rows edit this shared instance directly, so changes take effect at once and are persisted
     * only by save().
     */
    private final AbsoluteAfkCinemaConfig cfg = AbsoluteAfkCinemaConfig.INSTANCE;
    /**
     * Current rows in display order; replaced wholesale by rebuild().
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Kept in the same order as cfg.sectionNames(), because markActiveTab pairs them by index.
     */
    private final List<Button> tabs = new ArrayList<>();

    /**
     * Chooses the listed section while the search is empty; the reset button acts on it even while
     * a search is showing other sections.
     */
    private String section;
    private EditBox search;
    /**
     * Pixel offset of the list content, kept within 0..maxScroll().
     */
    private int scroll;
    private int listTop;
    private int listBottom;
    private int listLeft;
    private int listRight;
    /**
     * Row whose mouseClicked returned true; it gets every drag event until the mouse button is
     * released.
     */
    private Row dragging;

    public AfkCinemaSettingsScreen(Screen parent) {
        super(Component.translatable("absoluteafkcinema.settings.title"));
        this.parent = parent;
        // Preselects the first section, so the config needs at least one section name.
        this.section = cfg.sectionNames().get(0);
    }

    @Override
    protected void init() {
        // Clearing first stops tabs from an earlier init piling up in the index-matched list.
        tabs.clear();
        int x = 8;
        // Tabs stack down the rail 24 px apart, starting 6 px below the header, each RAIL_W - 16 =
        // 88 px wide.
        int y = HEADER + 6;
        for (String name : cfg.sectionNames()) {
            Button tab = Button.builder(Component.translatable("absoluteafkcinema.section." + name), b -> select(name))
                    .bounds(x, y, RAIL_W - 16, 20)
                    .build();
            tabs.add(tab);
            addRenderableWidget(tab);
            y += 24;
        }

        int searchX = 236;
        // The search box fills the space between x 236 and the Preview button, but is never
        // narrower than 80 px; at width 640 it is 640 - 236 - 116 = 288 px.
        search = new EditBox(font, searchX, 14, Math.max(80, width - searchX - 116), 18,
                Component.translatable("absoluteafkcinema.settings.search"));
        search.setHint(Component.translatable("absoluteafkcinema.settings.search").withStyle(ChatFormatting.DARK_GRAY));
        search.setBordered(true);
        // Each keystroke in the search box rebuilds the row list.
        search.setResponder(text -> rebuild());
        addRenderableWidget(search);

        // Preview saves, closes every screen and then toggles the cinema view.
        addRenderableWidget(Button.builder(Component.translatable("absoluteafkcinema.settings.preview"), b -> {
                    cfg.save();
                    minecraft.gui.setScreen(null);
                    CinemaController.INSTANCE.toggle();
                })
                .bounds(width - 106, 13, 98, 20)
                .build());

        addRenderableWidget(Button.builder(Component.translatable("absoluteafkcinema.settings.reset"), b -> {
                    // Only the options of the selected section are reset.
                    for (AbsoluteAfkCinemaConfig.Option<?> option : cfg.options(section)) {
                        option.reset();
                    }
                    // Rebuilding makes new rows, so list edit boxes, whose text is filled from the
                    // option only on construction, show the reset values.
                    rebuild();
                })
                .bounds(8, height - FOOTER + 7, RAIL_W - 16, 20)
                .build());

        // The Done button is 100 px wide and starts at width / 2 + 2.
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(width / 2 + 52 - 50, height - FOOTER + 7, 100, 20)
                .build());

        // The list fills the area right of the rail and between header and footer; these bounds
        // are used for clipping, hovering, clicking and scrolling.
        listLeft = RAIL_W + 8;
        listRight = width - 8;
        listTop = HEADER;
        listBottom = height - FOOTER;
        // Rows are built last, so the edit boxes they add come after the fixed widgets.
        rebuild();
    }

    private void select(String name) {
        section = name;
        // A new section always starts scrolled to the top.
        scroll = 0;
        rebuild();
    }

    private void rebuild() {
        // Detaching first removes each old row's edit box from the screen; otherwise stale boxes
        // would stay as live widgets.
        for (Row row : rows) {
            row.detach();
        }
        rows.clear();

        // search is still null if this runs before init has created the box; the query is trimmed
        // and lower-cased with Locale.ROOT so matching does not depend on the user's locale.
        String query = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
        for (String name : cfg.sectionNames()) {
            // An empty query shows only the selected section, and any query searches every
            // section.
            boolean visible = query.isEmpty() ? name.equals(section) : true;
            if (!visible) {
                continue;
            }
            for (AbsoluteAfkCinemaConfig.Option<?> option : cfg.options(name)) {
                if (query.isEmpty() || matches(option, query)) {
                    rows.add(Row.of(this, option));
                }
            }

            // Music action rows go after the music options, so they appear only when music is the
            // selected section or during a search.
            if (name.equals("music")) {
                addMusicActions(query);
            }
        }
        // The new list may be shorter, so the old scroll offset is clamped to the new maximum.
        scroll = Mth.clamp(scroll, 0, maxScroll());
    }

    private void addMusicActions(String query) {
        MusicLibrary library = MusicLibrary.INSTANCE;
        // Button texts are suppliers, so the track count is read again on each render and follows
        // reloads.
        List<ActionRow> actions = List.of(
                new ActionRow(this, "folder", () -> Component.translatable("absoluteafkcinema.music.open"),
                        () -> Blaze3D.openPath(library.folder())),
                new ActionRow(this, "reload", () -> Component.translatable("absoluteafkcinema.music.tracks", library.size()),
                        library::reload),
                new ActionRow(this, "edit", () -> Component.translatable("absoluteafkcinema.music.editOpen"),
                        () -> minecraft.gui.setScreen(new PlaylistScreen(this)))
        );
        for (ActionRow row : actions) {
            if (query.isEmpty() || row.matches(query)) {
                rows.add(row);
            }
        }
    }

    private boolean matches(AbsoluteAfkCinemaConfig.Option<?> option, String query) {
        // Case-insensitive substring match on the shown label, the raw key and the help text; the
        // query is already lower case.
        return label(option).getString().toLowerCase(Locale.ROOT).contains(query)
                || option.key().toLowerCase(Locale.ROOT).contains(query)
                || help(option).toLowerCase(Locale.ROOT).contains(query);
    }

    static Component label(AbsoluteAfkCinemaConfig.Option<?> option) {
        // When no translation exists, Component.getString() gives back the key itself, which is
        // how a missing entry is detected here.
        String key = "absoluteafkcinema.option." + option.section() + "." + option.key();
        Component translated = Component.translatable(key);
        // A missing translation falls back to the option's raw key as a literal label.
        return translated.getString().equals(key) ? Component.literal(option.key()) : translated;
    }

    static String help(AbsoluteAfkCinemaConfig.Option<?> option) {
        // Help text is looked up in three steps: a per-option tip key, then a section-wide "_all"
        // tip key, and if neither is translated, the option's own comment().
        String key = "absoluteafkcinema.tip." + option.section() + "." + option.key();
        String translated = Component.translatable(key).getString();
        if (translated.equals(key)) {
            translated = Component.translatable("absoluteafkcinema.tip." + option.section() + "._all").getString();
        }
        // Reaching this comparison with the "_all" key string itself means neither key was
        // translated.
        return translated.equals("absoluteafkcinema.tip." + option.section() + "._all") ? option.comment() : translated;
    }

    private int contentHeight() {
        // Each row takes 28 px, so 10 rows need 280 px.
        return rows.size() * (ROW_H + GAP);
    }

    private int maxScroll() {
        // The visible span is the list height minus three gaps; with a list from 46 to 206 that is
        // 160 - 12 = 148, so 280 px of rows gives a maximum scroll of 132.
        return Math.max(0, contentHeight() - (listBottom - listTop - GAP * 3));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
        // The music folder is polled on every background draw while the music section is selected.
        if (section.equals("music")) {
            MusicLibrary.INSTANCE.pollFolder();
        }
        super.extractBackground(graphics, mouseX, mouseY, a);
        // The near-opaque panel is drawn over the base background, followed by the header and
        // footer divider lines and the darker rail.
        graphics.fill(0, 0, width, height, PANEL);
        graphics.fill(0, HEADER - 1, width, HEADER, PANEL_EDGE);
        graphics.fill(0, height - FOOTER, width, height - FOOTER + 1, PANEL_EDGE);
        graphics.fill(0, HEADER, RAIL_W, height - FOOTER, RAIL);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
        // The base call draws the widgets (tabs, search box, buttons, edit boxes) before the title
        // and rows.
        super.extractRenderState(graphics, mouseX, mouseY, a);
        graphics.text(font, title, 10, 12, TEXT, false);
        graphics.text(font, Component.translatable("absoluteafkcinema.settings.subtitle"), 10, 24, MUTED, false);
        markActiveTab(graphics);

        // Clipping keeps partly scrolled rows from drawing over the header or footer.
        graphics.enableScissor(listLeft, listTop, listRight, listBottom);
        // The first row starts 6 px below the list top, shifted up by the scroll offset.
        int y = listTop + 6 - scroll;
        List<Component> tooltip = null;
        for (Row row : rows) {
            // A row is visible if any part of it overlaps the list area.
            boolean visible = y + ROW_H >= listTop && y <= listBottom;
            // Hover also requires the pointer to be inside the list, so the clipped-off part of an
            // edge row does not react, and it leaves out the 6 px scrollbar strip.
            boolean hovered = visible && mouseX >= listLeft && mouseX < listRight - 6
                    && mouseY >= y && mouseY < y + ROW_H
                    && mouseY >= listTop && mouseY < listBottom;
            // Every row is placed, including hidden ones, so edit boxes of rows scrolled out of
            // view are moved off-screen.
            row.place(listLeft, y, listRight - listLeft - 6, visible);
            if (visible) {
                graphics.fill(listLeft, y, listRight - 6, y + ROW_H, hovered ? ROW_HOVER : ROW);
                // A 2 px accent stripe marks options changed from their default; action rows have
                // no option and never get one.
                if (row.option != null && !row.option.isDefault()) {
                    graphics.fill(listLeft, y, listLeft + 2, y + ROW_H, ACCENT);
                }
                row.render(graphics, mouseX, mouseY, hovered);
                if (hovered) {
                    // Rows do not overlap, so at most one row sets the tooltip.
                    tooltip = row.tooltip();
                }
            }
            y += ROW_H + GAP;
        }
        graphics.disableScissor();
        drawScrollbar(graphics);

        if (rows.isEmpty()) {
            graphics.centeredText(font, Component.translatable("absoluteafkcinema.settings.nothing"),
                    (listLeft + listRight) / 2, listTop + 40, MUTED);
        }
        if (tooltip != null) {
            // The tooltip is queued for the next frame rather than drawn here.
            graphics.setComponentTooltipForNextFrame(font, tooltip, mouseX, mouseY);
        }
    }

    private void markActiveTab(GuiGraphicsExtractor graphics) {
        List<String> names = cfg.sectionNames();
        // Bounded by both sizes, so a mismatch between tabs and section names cannot index past
        // either list.
        for (int i = 0; i < tabs.size() && i < names.size(); i++) {
            if (names.get(i).equals(section)) {
                Button tab = tabs.get(i);
                // Draws a 2 px accent bar just left of the selected tab.
                graphics.fill(tab.getX() - 4, tab.getY(), tab.getX() - 2, tab.getY() + tab.getHeight(), ACCENT);
            }
        }
    }

    private void drawScrollbar(GuiGraphicsExtractor graphics) {
        int max = maxScroll();
        // No scrollbar when everything fits.
        if (max <= 0) {
            return;
        }
        // Track runs the list height minus 4 px at each end.
        int track = listBottom - listTop - GAP * 2;
        // Thumb length is in proportion to the visible share and at least 20 px; with a 152 px
        // track and 280 px of content it is 152 * 152 / 280 = 82 px.
        int thumb = Math.max(20, track * track / Math.max(1, contentHeight()));
        // The thumb moves through track - thumb pixels as scroll goes from 0 to max; continuing
        // the example, scroll 66 of 132 puts it 35 px down the track.
        int thumbY = listTop + GAP + (track - thumb) * scroll / max;
        graphics.fill(listRight - GAP, listTop + GAP, listRight - GAP + 3, listTop + GAP + track, 0x30000000);
        graphics.fill(listRight - GAP, thumbY, listRight - GAP + 3, thumbY + thumb, ACCENT_DIM);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x();
        double my = event.y();
        // Only clicks inside the list, left of the scrollbar strip, are offered to rows.
        if (my >= listTop && my < listBottom && mx >= listLeft && mx < listRight - 6) {
            for (Row row : rows) {
                if (row.visible && row.contains(mx, my)) {
                    // Focus is cleared before the row acts, so the search box or an edit box stops
                    // taking keys; a slider row can then focus its own box.
                    setFocused(null);
                    // A row that returns true consumes the click and becomes the drag target; a
                    // row that returns false lets the click reach the base screen, which is how
                    // row edit boxes get clicked.
                    if (row.mouseClicked(mx, my, event.button())) {
                        dragging = row;
                        playClick();
                        return true;
                    }
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double ux, double uy) {
        if (dragging != null) {
            // Only the x position is forwarded, since only sliders use drags.
            dragging.mouseDragged(event.x());
            return true;
        }
        return super.mouseDragged(event, ux, uy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Released on any button release, wherever it happens.
        dragging = null;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        if (mouseX >= listLeft && mouseX < listRight) {
            // Each wheel notch moves 18 px; positive vertical means scroll up, so it is
            // subtracted: one notch up at scroll 40 gives 22.
            scroll = Mth.clamp(scroll - (int) (vertical * 18), 0, maxScroll());
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
    }

    void playClick() {
        // minecraft is only set once the screen is initialised.
        if (minecraft != null) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
        }
    }

    @Override
    public void onClose() {
        // Saving before leaving keeps every edit made on this screen.
        cfg.save();
        if (minecraft != null) {
            minecraft.gui.setScreen(parent);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the settings are open.
        return false;
    }

    // --- rows --------------------------------------------------------------------------------

    abstract static class Row {
        /**
         * Back-reference used for font, list bounds, widget add/remove and the click sound.
         */
        final AfkCinemaSettingsScreen screen;
        /**
         * Null for action rows; code that reads it checks for null or is overridden there.
         */
        final AbsoluteAfkCinemaConfig.Option<?> option;
        /**
         * x, y and w are set by place() every frame before render and click handling use them.
         */
        int x;
        int y;
        int w;
        /**
         * visible means the row overlaps the list and is drawn and clickable; inside means it lies
         * wholly within the list, the only case where edit boxes are shown.
         */
        boolean visible;
        boolean inside;

        Row(AfkCinemaSettingsScreen screen, AbsoluteAfkCinemaConfig.Option<?> option) {
            this.screen = screen;
            this.option = option;
        }

        static Row of(AfkCinemaSettingsScreen screen, AbsoluteAfkCinemaConfig.Option<?> option) {
            // The row type is chosen from the default value's type; the playlists option is
            // checked first because its default is a list, and any other type falls to ListRow as
            // a list of strings.
            Object def = option.defaultValue();
            if (option.section().equals("music") && option.key().equals("playlists")) {
                return new PlaylistRow(screen, (AbsoluteAfkCinemaConfig.Option<List<String>>) option);
            }
            if (def instanceof Boolean) {
                return new ToggleRow(screen, (AbsoluteAfkCinemaConfig.Option<Boolean>) option);
            }
            if (def instanceof Integer || def instanceof Double) {
                return new SliderRow(screen, option);
            }
            if (def instanceof Enum) {
                return new EnumRow(screen, (AbsoluteAfkCinemaConfig.Option<Enum>) option);
            }
            return new ListRow(screen, (AbsoluteAfkCinemaConfig.Option<List<String>>) option);
        }

        void place(int left, int top, int width, boolean shown) {
            x = left;
            y = top;
            w = width;
            visible = shown;
            // Example: with a list from 46 to 206, a row at y 190 is visible but not inside,
            // because 190 + 24 > 206.
            inside = top >= screen.listTop && top + ROW_H <= screen.listBottom;
        }

        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + ROW_H;
        }

        /** Where the control area starts, so labels can be cut before they run into it. */
        int controlX() {
            // Base rows reserve the right 108 px for their control.
            return x + w - 108;
        }

        void renderLabel(GuiGraphicsExtractor graphics) {
            String shown = label(option).getString();
            // Labels get the space up to the control minus 16 px; when too wide they are cut 6 px
            // shorter and given "..." so the ellipsis fits.
            int maxWidth = controlX() - x - 16;
            if (screen.font.width(shown) > maxWidth) {
                shown = screen.font.plainSubstrByWidth(shown, maxWidth - 6) + "...";
            }
            graphics.text(screen.font, shown, x + 8, y + 8, TEXT, false);
        }

        /** Hover text: the option's name, its help text and its config key. */
        List<Component> tooltip() {
            List<Component> lines = new ArrayList<>();
            // A copy is styled so the shared label component is left unchanged.
            lines.add(label(option).copy().withStyle(ChatFormatting.WHITE));
            for (String line : wrap(help(option))) {
                lines.add(Component.literal(line).withStyle(ChatFormatting.GRAY));
            }
            lines.add(Component.translatable("absoluteafkcinema.settings.key",
                    option.section() + "." + option.key()).withStyle(ChatFormatting.DARK_GRAY));
            return lines;
        }

        /**
         * Greedy wrap by pixel width: characters are added until the line is wider than TIP_WIDTH,
         * then the line is cut at its last space, or just before the character that overflowed if
         * it has no usable space.
         */
        List<String> wrap(String text) {
            List<String> out = new ArrayList<>();
            StringBuilder line = new StringBuilder();
            int splitAt = -1;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                line.append(c);
                if (c == ' ') {
                    // Remembers where the last space sits in the current line.
                    splitAt = line.length() - 1;
                }
                if (screen.font.width(line.toString()) > TIP_WIDTH && line.length() >= 2) {
                    // splitAt > 0 skips a space left at the very start of a carried-over line, so
                    // a cut never gives an empty line; the hard cut at length - 1 moves the
                    // overflowing character to the next line.
                    int cut = splitAt > 0 ? splitAt : line.length() - 1;
                    out.add(line.substring(0, cut).trim());
                    // The text from the cut on, including the space, stays in the builder as the
                    // start of the next line; the leading space is trimmed when that line is
                    // emitted.
                    line.delete(0, cut);
                    splitAt = -1;
                }
            }
            // Emits the remaining text unless it is blank.
            if (!line.toString().trim().isEmpty()) {
                out.add(line.toString().trim());
            }
            return out;
        }

        /**
         * Called only for visible rows, after place().
         */
        abstract void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered);

        /**
         * Returning true consumes the click and makes the row the drag target.
         */
        abstract boolean mouseClicked(double mx, double my, int button);

        void mouseDragged(double mx) {
        }

        /**
         * No-op for rows that own no widgets.
         */
        void detach() {
        }
    }

    static final class ToggleRow extends Row {
        /**
         * Typed copy of the base option so get() returns a Boolean without casts.
         */
        private final AbsoluteAfkCinemaConfig.Option<Boolean> option;

        ToggleRow(AfkCinemaSettingsScreen screen, AbsoluteAfkCinemaConfig.Option<Boolean> option) {
            super(screen, option);
            this.option = option;
        }

        @Override
        void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered) {
            renderLabel(graphics);
            boolean on = option.get();
            // The switch is 36 x 12 px at the row's right; its 11 px knob sits at the right end
            // when on and the left end when off.
            int bx = x + w - 44;
            int by = y + 6;
            graphics.fill(bx, by, bx + 36, by + 12, on ? ACCENT_DIM : 0x55000000);
            graphics.fill(on ? bx + 24 : bx + 1, by + 1, on ? bx + 35 : bx + 12, by + 11,
                    on ? ACCENT : 0xFF6B7280);
            graphics.text(screen.font, Component.translatable(on ? "options.on" : "options.off"),
                    x + w - 92, y + 8, on ? ACCENT : MUTED, false);
        }

        @Override
        boolean mouseClicked(double mx, double my, int button) {
            // A click anywhere on the row flips the value.
            option.set(!option.get());
            return true;
        }
    }

    static final class SliderRow extends Row {
        /**
         * Controls are laid out from the right: an 8 px inset, a 46 px text field, a 14 px gap,
         * then the 72 px track.
         */
        private static final int TRACK = 72;
        private static final int FIELD = 46;
        private static final int INSET = 8;
        /**
         * The default's type decides whether values are stored and shown as whole numbers or with
         * two decimals.
         */
        private final boolean integral;
        /**
         * Created at y -1000, off-screen, until place() finds the row fully inside the list.
         */
        private final EditBox box;
        /**
         * Set while the code itself writes the box text, so the responder ignores those changes.
         */
        private boolean syncing;
        /**
         * Last text that passed accepts(); restored when an edit is rejected.
         */
        private String lastGood = "";
        /**
         * True only after a click on the track, so a drag that began on the text field does not
         * move the value.
         */
        private boolean grabbing;

        SliderRow(AfkCinemaSettingsScreen screen, AbsoluteAfkCinemaConfig.Option<?> option) {
            super(screen, option);
            this.integral = option.defaultValue() instanceof Integer;
            this.box = new EditBox(screen.font, 0, -1000, FIELD - 2, 16, Component.empty());
            // Nine characters matches the nine digits allowed for whole numbers.
            box.setMaxLength(9);
            box.setTextColor(0xFFD7DEE8);
            box.setValue(format(value()));
            lastGood = box.getValue();
            box.setResponder(this::typed);
            screen.addRenderableWidget(box);
        }

        private double min() {
            return option.min().doubleValue();
        }

        private double max() {
            return option.max().doubleValue();
        }

        private double value() {
            return ((Number) option.get()).doubleValue();
        }

        private void set(double value) {
            // Values are clamped to the option's range, then whole-number options round to the
            // nearest int and the rest round to two decimals: 0.456 becomes round(45.6) / 100 =
            // 0.46.
            double clamped = Mth.clamp(value, min(), max());
            if (integral) {
                ((AbsoluteAfkCinemaConfig.Option<Integer>) option).set((int) Math.round(clamped));
            } else {
                ((AbsoluteAfkCinemaConfig.Option<Double>) option).set(Math.round(clamped * 100) / 100.0);
            }
        }

        private boolean accepts(String text) {
            // Only unsigned digits are allowed: up to nine for whole numbers, or up to six plus an
            // optional point and up to two decimals; a minus sign is never accepted.
            boolean shaped = integral ? text.matches("\\d{0,9}") : text.matches("\\d{0,6}(\\.\\d{0,2})?");
            if (!shaped) {
                return false;
            }
            // An empty box or a lone point is allowed as partial input.
            if (text.isEmpty() || text.equals(".")) {
                return true;
            }
            try {
                // Values above the maximum are rejected while typing; values below the minimum
                // pass here and are clamped by set(): with a maximum of 100, typing "150" puts the
                // last good text back.
                return Double.parseDouble(text) <= max();
            } catch (NumberFormatException e) {
                return true;
            }
        }

        private void typed(String text) {
            if (syncing) {
                return;
            }
            if (!accepts(text)) {
                syncing = true;
                // The rejected text is replaced with the last good one, with the guard on so that
                // write is not handled as new input.
                box.setValue(lastGood);
                syncing = false;
                return;
            }
            lastGood = text;
            // Partial input is kept in the box but leaves the option unchanged.
            if (text.isEmpty() || text.equals(".")) {
                return;
            }
            try {
                set(Double.parseDouble(text));
            } catch (NumberFormatException ignored) {
            }
        }

        private void syncBox() {
            syncing = true;
            // Rewrites the box from the stored value, which may be clamped or rounded compared
            // with what was typed.
            box.setValue(format(value()));
            lastGood = box.getValue();
            syncing = false;
        }

        private int fieldX() {
            return x + w - INSET - FIELD;
        }

        private int trackX() {
            return fieldX() - 14 - TRACK;
        }

        @Override
        int controlX() {
            return trackX() - 8;
        }

        @Override
        void place(int left, int top, int width, boolean shown) {
            super.place(left, top, width, shown);
            // The box is shown only while the row is fully inside the list; otherwise it is parked
            // at -1000.
            box.setX(inside ? fieldX() + 1 : -1000);
            box.setY(inside ? top + 4 : -1000);
        }

        @Override
        void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered) {
            renderLabel(graphics);
            // While unfocused, the text follows the stored value, so resets and drags show up; a
            // focused box is left alone so typing is not overwritten.
            if (!box.isFocused() && !box.getValue().equals(format(value()))) {
                syncBox();
            }
            int tx = trackX();
            int ty = y + 10;
            // Fraction of the range: with range 0 to 200 and value 50, t is 0.25 and 18 of the 72
            // track pixels are filled.
            double t = (value() - min()) / (max() - min());
            int filled = (int) Math.round(Mth.clamp(t, 0.0, 1.0) * TRACK);
            graphics.fill(tx, ty, tx + TRACK, ty + 3, 0x55000000);
            graphics.fill(tx, ty, tx + filled, ty + 3, ACCENT);
            // Knob is 4 px wide, centred on the end of the filled part.
            graphics.fill(tx + filled - 2, ty - 4, tx + filled + 2, ty + 7, hovered ? 0xFFFFFFFF : 0xFFD7DEE8);
        }

        @Override
        boolean mouseClicked(double mx, double my, int button) {
            // Each click starts ungrabbed, so only a click on the track turns dragging on.
            grabbing = false;
            // A click on the text field focuses the box for typing instead of moving the slider.
            if (mx >= fieldX() && mx <= fieldX() + FIELD) {
                screen.setFocused(box);
                box.setFocused(true);
                return true;
            }
            // The track takes clicks up to 6 px beyond each end; clicks elsewhere are not
            // consumed.
            if (mx < trackX() - 6 || mx > trackX() + TRACK + 6) {
                return false;
            }
            grabbing = true;
            // A click on the track sets the value at once, as if dragged there.
            mouseDragged(mx);
            return true;
        }

        @Override
        void mouseDragged(double mx) {
            if (!grabbing) {
                return;
            }
            // Pointer x is mapped to a clamped track fraction; at trackX + 36 that is 0.5, giving
            // the middle of the range, and syncBox shows the new value at once.
            double t = Mth.clamp((mx - trackX()) / (double) TRACK, 0.0, 1.0);
            set(min() + t * (max() - min()));
            syncBox();
        }

        @Override
        List<Component> tooltip() {
            List<Component> lines = super.tooltip();
            // Adds the minimum, maximum and default in the same format as the box.
            lines.add(Component.translatable("absoluteafkcinema.settings.range",
                    format(min()), format(max()), format(((Number) option.defaultValue()).doubleValue()))
                    .withStyle(ChatFormatting.DARK_GRAY));
            return lines;
        }

        private String format(double value) {
            // Whole numbers drop any fraction; others show two decimals with Locale.ROOT, so the
            // point is always '.' and fits accepts().
            return integral ? String.valueOf((int) value) : String.format(Locale.ROOT, "%.2f", value);
        }

        @Override
        void detach() {
            box.setX(-1000);
            box.setY(-1000);
            // Removed from the screen so rebuilt rows do not leave stale boxes behind.
            screen.removeWidget(box);
        }
    }

    static final class EnumRow extends Row {
        /**
         * Raw enum type, so any enum option can be cycled through its constants.
         */
        private final AbsoluteAfkCinemaConfig.Option<Enum> option;

        EnumRow(AfkCinemaSettingsScreen screen, AbsoluteAfkCinemaConfig.Option<Enum> option) {
            super(screen, option);
            this.option = option;
        }

        @Override
        void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered) {
            renderLabel(graphics);
            int bx = x + w - 100;
            graphics.fill(bx, y + 3, bx + 92, y + ROW_H - 3, hovered ? 0x33FFFFFF : PANEL_EDGE);
            // Shows the constant's name() as is, without translation.
            graphics.centeredText(screen.font, option.get().name(), bx + 46, y + 8, ACCENT);
        }

        @Override
        boolean mouseClicked(double mx, double my, int button) {
            // Only clicks on the 100 px button at the right are consumed.
            if (mx < x + w - 100) {
                return false;
            }
            // getDeclaringClass gives the enum type even for constants with their own bodies, so
            // all constants are listed.
            Object[] values = option.get().getDeclaringClass().getEnumConstants();
            // Left click moves to the next constant and right click to the previous one, wrapping
            // at both ends.
            int next = (option.get().ordinal() + 1) % values.length;
            if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
                // With three constants, a right click on ordinal 0 gives (0 + 3 - 1) % 3 = 2.
                next = (option.get().ordinal() + values.length - 1) % values.length;
            }
            option.set((Enum) values[next]);
            return true;
        }
    }

    static final class PlaylistRow extends Row {
        /**
         * Typed copy of the base option holding the chosen playlist names.
         */
        private final AbsoluteAfkCinemaConfig.Option<List<String>> option;

        PlaylistRow(AfkCinemaSettingsScreen screen, AbsoluteAfkCinemaConfig.Option<List<String>> option) {
            super(screen, option);
            this.option = option;
        }

        private List<String> choices() {
            // Choice cycle: an empty entry meaning all tracks, then every playlist name the
            // library reports.
            List<String> out = new ArrayList<>();
            out.add("");
            out.addAll(MusicLibrary.INSTANCE.playlistNames());
            return out;
        }

        /**
         * An empty choice reads as all tracks, several names as a count, and one name as itself.
         */
        private Component label() {
            List<String> chosen = option.get();
            if (chosen.isEmpty()) {
                return Component.translatable("absoluteafkcinema.playlists.all");
            }
            if (chosen.size() > 1) {
                return Component.translatable("absoluteafkcinema.playlists.several", chosen.size());
            }
            return Component.literal(chosen.get(0));
        }

        @Override
        void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered) {
            renderLabel(graphics);
            int bx = x + w - 100;
            graphics.fill(bx, y + 3, bx + 92, y + ROW_H - 3, hovered ? 0x33FFFFFF : PANEL_EDGE);
            String shown = label().getString();
            // The button is 92 px wide; text wider than 86 px is cut to 80 px plus "...".
            if (screen.font.width(shown) > 86) {
                shown = screen.font.plainSubstrByWidth(shown, 80) + "...";
            }
            // The choice is drawn in the accent colour only while the music source is PLAYLIST.
            boolean active = cfg().musicSource.get() == AbsoluteAfkCinemaConfig.MusicSource.PLAYLIST;
            graphics.centeredText(screen.font, shown, bx + 46, y + 8, active ? ACCENT : MUTED);
        }

        @Override
        List<Component> tooltip() {
            List<Component> lines = super.tooltip();
            if (MusicLibrary.INSTANCE.playlistNames().isEmpty()) {
                // Notes are inserted at index 1, straight after the title; the "only" note is
                // inserted second, so it ends up above the "none" note.
                lines.add(1, Component.translatable("absoluteafkcinema.playlists.none").withStyle(ChatFormatting.DARK_GRAY));
            }
            if (cfg().musicSource.get() != AbsoluteAfkCinemaConfig.MusicSource.PLAYLIST) {
                lines.add(1, Component.translatable("absoluteafkcinema.playlists.only").withStyle(ChatFormatting.YELLOW));
            }
            return lines;
        }

        private AbsoluteAfkCinemaConfig cfg() {
            return AbsoluteAfkCinemaConfig.INSTANCE;
        }

        @Override
        boolean mouseClicked(double mx, double my, int button) {
            if (mx < x + w - 100) {
                return false;
            }
            List<String> all = choices();
            List<String> chosen = option.get();
            // Only a single choice found in the list keeps its position; an unknown name (indexOf
            // -1) or several names start from 0, the "all" entry.
            int index = chosen.size() == 1 ? Math.max(0, all.indexOf(chosen.get(0))) : 0;
            // Left click steps forward and right click back, wrapping; with choices ["", "a", "b"]
            // and "b" chosen, a left click wraps to "all".
            index = button == GLFW.GLFW_MOUSE_BUTTON_RIGHT ? (index + all.size() - 1) % all.size() : (index + 1) % all.size();
            String next = all.get(index);
            // The empty entry is stored as an empty list; any other entry replaces the choice with
            // that single name.
            option.set(next.isEmpty() ? List.of() : List.of(next));
            return true;
        }
    }

    static final class ListRow extends Row {
        private final AbsoluteAfkCinemaConfig.Option<List<String>> option;
        /**
         * Free-text box holding the list as comma-separated entries.
         */
        private final EditBox box;

        ListRow(AfkCinemaSettingsScreen screen, AbsoluteAfkCinemaConfig.Option<List<String>> option) {
            super(screen, option);
            this.option = option;
            // Starts off-screen like the slider box; its width is set again on each place().
            this.box = new EditBox(screen.font, 0, -1000, 150, 16, Component.empty());
            box.setMaxLength(2000);
            // Filled from the option only here, which is why a reset needs a rebuild to refresh
            // it.
            box.setValue(String.join(", ", option.get()));
            box.setResponder(this::parse);
            screen.addRenderableWidget(box);
        }

        /**
         * Runs on every keystroke: splits on commas, trims each part and drops empty ones, so "a,
         * ,b" stores [a, b] while the box text stays as typed.
         */
        private void parse(String value) {
            List<String> out = new ArrayList<>();
            for (String part : value.split(",")) {
                String trimmed = part.trim();
                if (!trimmed.isEmpty()) {
                    out.add(trimmed);
                }
            }
            option.set(out);
        }

        @Override
        void place(int left, int top, int width, boolean shown) {
            super.place(left, top, width, shown);
            // The 154 px box sits 160 px in from the row's right edge, and only while the row is
            // fully inside the list.
            box.setX(inside ? x + width - 160 : -1000);
            box.setY(inside ? top + 4 : -1000);
            box.setWidth(154);
        }

        @Override
        void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered) {
            // Draws the label without the truncation used by renderLabel.
            String shown = label(option).getString();
            graphics.text(screen.font, shown, x + 8, y + 8, TEXT, false);
        }

        @Override
        boolean mouseClicked(double mx, double my, int button) {
            // Never consumes a click, so it reaches the base screen and from there the edit box.
            return false;
        }

        @Override
        void detach() {
            box.setX(-1000);
            box.setY(-1000);
            screen.removeWidget(box);
        }
    }

    /** A row for entries that are not backed by a config option. */
    static final class ActionRow extends Row {
        /**
         * Chooses the translation keys for the title and its tip.
         */
        private final String id;
        private final Supplier<Component> buttonText;
        private final Runnable onClick;

        ActionRow(AfkCinemaSettingsScreen screen, String id,
                  Supplier<Component> buttonText, Runnable onClick) {
            // No option, so the render loop's changed-value stripe skips this row and tooltip() is
            // overridden.
            super(screen, null);
            this.id = id;
            this.buttonText = buttonText;
            this.onClick = onClick;
        }

        private Component title() {
            return Component.translatable("absoluteafkcinema.music." + id);
        }

        private String explanation() {
            // The tip receives the supported file extensions, joined by two spaces, as its
            // argument.
            return Component.translatable("absoluteafkcinema.music." + id + ".tip", String.join("  ", Decoders.EXTENSIONS))
                    .getString();
        }

        boolean matches(String query) {
            // Search matches the translated title or tip text; the tip includes the extensions.
            return title().getString().toLowerCase(Locale.ROOT).contains(query)
                    || explanation().toLowerCase(Locale.ROOT).contains(query);
        }

        @Override
        void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered) {
            graphics.text(screen.font, title(), x + 8, y + 8, TEXT, false);
            String shown = buttonText.get().getString();
            // The button is sized to its text plus 12 px and right-aligned 10 px inside the row.
            int bx = x + w - 10 - screen.font.width(shown) - 12;
            int right = x + w - 10;
            graphics.fill(bx, y + 4, right, y + ROW_H - 4, hovered ? ACCENT_DIM : PANEL_EDGE);
            graphics.text(screen.font, shown, bx + 6, y + 8, hovered ? TEXT : ACCENT, false);
        }

        @Override
        List<Component> tooltip() {
            List<Component> lines = new ArrayList<>();
            lines.add(title().copy().withStyle(ChatFormatting.WHITE));
            for (String line : wrap(explanation())) {
                lines.add(Component.literal(line).withStyle(ChatFormatting.GRAY));
            }
            MusicLibrary library = MusicLibrary.INSTANCE;
            Path folder = library.folder();
            // The folder path is listed only for the folder action and only when the library
            // reports one.
            if (id.equals("folder") && folder != null) {
                for (String line : wrap(folder.toString())) {
                    lines.add(Component.literal(line).withStyle(ChatFormatting.DARK_GRAY));
                }
            }
            if (!library.playlistNames().isEmpty()) {
                lines.add(Component.translatable("absoluteafkcinema.music.found",
                        String.join(", ", library.playlistNames())).withStyle(ChatFormatting.GRAY));
            }
            if (!library.rejected().isEmpty()) {
                lines.add(Component.translatable("absoluteafkcinema.music.unreadable")
                        .withStyle(ChatFormatting.RED));
                // At most six unreadable files are named, by file name only.
                library.rejected().stream().limit(6).forEach(path -> lines.add(Component.literal(path.getFileName().toString())
                        .withStyle(ChatFormatting.DARK_GRAY)));
            }
            return lines;
        }

        @Override
        boolean mouseClicked(double mx, double my, int button) {
            // A click anywhere on the row runs the action, not just on the drawn button.
            onClick.run();
            return true;
        }
    }
}
