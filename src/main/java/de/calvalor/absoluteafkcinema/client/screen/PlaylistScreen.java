/*
 * Lets the player add library tracks to playlists and take them out again. init reloads the shared
 * library and calls refresh, which rebuilds the editable and locked lists and keeps or replaces
 * the chosen playlist. Each frame draws the rail of playlists, then the track list, and shows the
 * track tooltip in place of the rail one. Clicking a rail row chooses that playlist. Clicking a
 * track row toggles it in the chosen playlist and refreshes, but only if that playlist is
 * editable. Drawing and clicking both step rows by ROW_H + GAP from the same scrolled origin, so
 * any change to one must also go into the other.
 */
package de.calvalor.absoluteafkcinema.client.screen;

import de.calvalor.absoluteafkcinema.client.music.MusicLibrary;
import de.calvalor.absoluteafkcinema.client.music.MusicLibrary.Entry;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;

/**
 * The playlist editor: a rail of playlists on the left, and every track on the
 * right with a mark to add it to or remove it from the chosen playlist.
 */
public class PlaylistScreen extends Screen {

    /**
     * Colours are ARGB ints for fill and text, with the alpha in the top byte, so the low-alpha
     * values here tint whatever lies beneath them.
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
    private static final int LOCKED = 0xFF6B7280;

    /**
     * Pixel layout. HEADER and FOOTER bound both scroll areas, and each row takes ROW_H + GAP = 25
     * pixels of height in drawing, hit-testing and scroll limits alike.
     */
    private static final int HEADER = 46;
    private static final int FOOTER = 34;
    private static final int RAIL_W = 150;
    private static final int ROW_H = 22;
    private static final int GAP = 3;
    private static final int MARK = 20;

    private final Screen parent;
    /**
     * The library is one shared instance, so any change made here is seen by everything else that
     * reads it.
     */
    private final MusicLibrary library = MusicLibrary.INSTANCE;

    /** The playlists that can be edited, first down the rail. */
    private List<String> editable = List.of();
    /** The other known playlists, shown locked. */
    private List<String> locked = List.of();
    /** The playlist selected in the rail. */
    private String chosen;

    private EditBox name;
    /**
     * Pixel offsets for the track list and the rail, clamped in mouseScrolled to between zero and
     * their maximum.
     */
    private int scroll;
    private int railScroll;

    /**
     * Set in init from the screen size and zero before it runs. For a 400x240 screen the list
     * spans x 158..392 and y 46..206.
     */
    private int listTop;
    private int listBottom;
    private int listLeft;
    private int listRight;

    public PlaylistScreen(Screen parent) {
        super(Component.translatable("absoluteafkcinema.playlists.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Reloading first means refresh and the first frame both read the library's current
        // contents.
        library.reload();
        refresh();

        name = new EditBox(font, 10, height - FOOTER + 7, 74, 20,
                Component.translatable("absoluteafkcinema.playlists.name"));
        name.setHint(Component.translatable("absoluteafkcinema.playlists.name").withStyle(ChatFormatting.DARK_GRAY));
        // Caps the typed name at 48 characters before create validates it.
        name.setMaxLength(48);
        addRenderableWidget(name);

        addRenderableWidget(Button.builder(Component.translatable("absoluteafkcinema.playlists.create"),
                        b -> create())
                .bounds(88, height - FOOTER + 7, 56, 20)
                .build());

        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(width - 8 - 100, height - FOOTER + 7, 100, 20)
                .build());

        listTop = HEADER;
        listBottom = height - FOOTER;
        listLeft = RAIL_W + 8;
        listRight = width - 8;
    }

    /**
     * The chosen playlist is kept if it is still known, editable or locked. Otherwise it falls
     * back to the first editable one, or to null when there are none.
     */
    private void refresh() {
        editable = library.editable();

        // Every known playlist that is not editable is listed as locked.
        List<String> others = new ArrayList<>(library.playlistNames());
        // Whatever also appears in editable is dropped here, so no playlist is listed twice.
        // locked is then stored as an unmodifiable copy.
        others.removeIf(editable::contains);
        locked = List.copyOf(others);

        String c = chosen;
        if (c == null || (!editable.contains(c) && !locked.contains(c))) {
            c = editable.isEmpty() ? null : editable.get(0);
        }
        chosen = c;
    }

    /**
     * A name that fails validation turns the field red and stays there to be corrected. On success
     * the field is cleared and the new name is chosen before refresh, which keeps it only if the
     * library now lists it. A false result from createPlaylist leaves everything as it was.
     */
    private void create() {
        String wanted = name.getValue().trim();
        if (!MusicLibrary.isNameUsable(wanted)) {
            name.setTextColor(0xFFE44834);
            return;
        }
        if (library.createPlaylist(wanted)) {
            name.setValue("");
            name.setTextColor(0xFFD7DEE8);
            chosen = wanted;
            refresh();
        }
    }

    /**
     * Locked playlists can be chosen to view their tracks, but this stays false for them, which
     * blocks toggling.
     */
    private boolean canEdit() {
        return chosen != null && editable.contains(chosen);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        g.fill(0, 0, width, height, PANEL);

        g.fill(0, HEADER - 1, width, HEADER, PANEL_EDGE);
        g.fill(0, height - FOOTER, width, height - FOOTER + 1, PANEL_EDGE);
        g.fill(0, HEADER, RAIL_W, height - FOOTER, RAIL);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        g.text(font, Component.translatable("absoluteafkcinema.playlists.title"), 10, 12, TEXT, false);
        g.text(font, Component.translatable("absoluteafkcinema.playlists.subtitle"), 10, 24, MUTED, false);

        // Both sections are drawn whatever happens. A tooltip from a track row wins over one from
        // the rail.
        List<Component> tooltip = renderRail(g, mouseX, mouseY);
        List<Component> overTrack = renderTracks(g, mouseX, mouseY);
        if (overTrack != null) {
            tooltip = overTrack;
        }
        if (tooltip != null) {
            g.setComponentTooltipForNextFrame(font, tooltip, mouseX, mouseY);
        }
    }

    /** @return the tooltip for whatever sits under the mouse, if it needs one. */
    private List<Component> renderRail(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // The scissor hides rail rows scrolled above the header or below the footer. Because
        // hidden rows can still sit under the mouse, hovered also checks that mouseY lies inside
        // the rail area.
        g.enableScissor(0, HEADER, RAIL_W, height - FOOTER);
        List<Component> tooltip = null;
        int y = HEADER + 6 - railScroll;
        for (String playlist : railEntries()) {
            boolean editable = this.editable.contains(playlist);
            boolean hovered = mouseX < RAIL_W && mouseY >= y && mouseY < y + ROW_H
                    && mouseY >= HEADER && mouseY < height - FOOTER;

            // The chosen row gets the brighter fill and a 2-pixel accent bar at x 6..8. Any other
            // row gets the fill only while hovered.
            if (playlist.equals(chosen)) {
                g.fill(6, y, RAIL_W - 6, y + ROW_H, ROW_HOVER);
            } else if (hovered) {
                g.fill(6, y, RAIL_W - 6, y + ROW_H, ROW);
            }
            if (playlist.equals(chosen)) {
                g.fill(6, y, 8, y + ROW_H, ACCENT);
            }

            // The name is cut to RAIL_W - 34 = 116 pixels so it ends before the lock mark drawn at
            // RAIL_W - 20.
            String label = font.plainSubstrByWidth(playlist, RAIL_W - 34);
            g.text(font, label, 14, y + 7, editable ? TEXT : LOCKED, false);

            // A mark for the playlists that cannot be edited.
            if (!editable) {
                g.text(font, "\u25A0", RAIL_W - 20, y + 7, LOCKED, false);
            }

            if (hovered && !editable) {
                tooltip = List.of(Component.translatable("absoluteafkcinema.playlists.folder")
                        .withStyle(ChatFormatting.GRAY));
            }
            y += ROW_H + GAP;
        }
        if (railEntries().isEmpty()) {
            g.centeredText(font, Component.translatable("absoluteafkcinema.playlists.none"), RAIL_W / 2, HEADER + 20, MUTED);
        }
        g.disableScissor();
        return tooltip;
    }

    /** @return the tooltip for whatever sits under the mouse, if it needs one. */
    private List<Component> renderTracks(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // With no tracks this returns before any scissor or scrollbar, so neither is set up.
        List<Entry> tracks = library.tracks();
        if (tracks.isEmpty()) {
            g.centeredText(font, Component.translatable("absoluteafkcinema.playlists.empty"),
                    (listLeft + listRight) / 2, listTop + 40, MUTED);
            return null;
        }

        g.enableScissor(listLeft, listTop, listRight, listBottom);
        List<Component> tooltip = null;
        int y = listTop + 6 - scroll;
        for (Entry entry : tracks) {
            // Rows wholly outside the view are skipped but still advance y, so the rows after them
            // keep their place. A row touching an edge is drawn and then clipped.
            if (y + ROW_H < listTop || y > listBottom) {
                y += ROW_H + GAP;
                continue;
            }
            // The last 6 pixels on the right hold the scrollbar, so they count neither for hover
            // nor for clicks.
            boolean hovered = mouseX >= listLeft && mouseX < listRight - 6
                    && mouseY >= y && mouseY < y + ROW_H
                    && mouseY >= listTop && mouseY < listBottom;
            boolean inside = chosen != null && library.isIn(entry, chosen);

            g.fill(listLeft, y, listRight - 6, y + ROW_H, hovered ? ROW_HOVER : ROW);
            if (inside) {
                g.fill(listLeft, y, listLeft + 2, y + ROW_H, ACCENT);
            }

            // The add/remove mark greys out while the chosen playlist cannot be edited.
            int markX = listRight - 6 - MARK - 4;
            boolean usable = canEdit();
            g.fill(markX, y + 3, markX + MARK, y + ROW_H - 3,
                    !usable ? 0x11FFFFFF : hovered ? ACCENT_DIM : 0x22FFFFFF);
            g.centeredText(font, inside ? "-" : "+", markX + MARK / 2, y + 7,
                    !usable ? LOCKED : inside ? 0xFFE44834 : ACCENT);

            // Used as the greatest title width. Text starts at listLeft + 8, so it stops 8 pixels
            // short of the mark.
            int textRight = markX - listLeft - 16;
            String title = entry.name();
            g.text(font, font.plainSubstrByWidth(title, textRight), listLeft + 8, y + 7,
                    inside ? TEXT : MUTED, false);

            if (hovered) {
                tooltip = describe(entry);
            }
            y += ROW_H + GAP;
        }
        g.disableScissor();
        drawScrollbar(g);
        return tooltip;
    }

    private List<Component> describe(Entry entry) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal(entry.name()).withStyle(ChatFormatting.WHITE));
        lines.add(Component.literal(where(entry.file())).withStyle(ChatFormatting.DARK_GRAY));
        List<String> playlists = new ArrayList<>(entry.playlists());
        // Empty playlist names are left out.
        playlists.removeIf(String::isEmpty);
        if (!playlists.isEmpty()) {
            lines.add(Component.translatable("absoluteafkcinema.playlists.in", String.join(", ", playlists))
                    .withStyle(ChatFormatting.GRAY));
        }
        if (!canEdit()) {
            lines.add(Component.translatable("absoluteafkcinema.playlists.pick").withStyle(ChatFormatting.DARK_GRAY));
        }
        return lines;
    }

    /**
     * Shows the path relative to the library folder when one exists. It falls back to the full
     * path when there is no folder, or when relativize throws because the file cannot be expressed
     * against that folder.
     */
    private String where(Path file) {
        Path folder = library.folder();
        if (folder == null) {
            return file.toString();
        }
        try {
            return folder.relativize(file).toString();
        } catch (IllegalArgumentException e) {
            return file.toString();
        }
    }

    /** The playlists worth listing, editable ones before locked ones. */
    private List<String> railEntries() {
        List<String> all = new ArrayList<>(editable);
        all.addAll(locked);
        return all;
    }

    // --- scrolling -----------------------------------------------------------

    private int contentHeight() {
        // For example, 10 tracks give 250 pixels.
        return library.tracks().size() * (ROW_H + GAP);
    }

    private int maxScroll() {
        // The 12 pixels cover the 6-pixel padding above and below. With a 160-pixel list and 10
        // tracks the limit is 250 - 148 = 102.
        return Math.max(0, contentHeight() - (listBottom - listTop - 12));
    }

    private int maxRailScroll() {
        return Math.max(0, railEntries().size() * (ROW_H + GAP) - (height - FOOTER - HEADER - 12));
    }

    private void drawScrollbar(GuiGraphicsExtractor g) {
        int max = maxScroll();
        if (max <= 0) {
            return;
        }
        int trackTop = listTop + 4;
        int trackHeight = listBottom - listTop - 8;
        // The thumb is as tall as the visible share of the track, with 20 as the least. A track of
        // 152 and content of 250 give 152*152/250 = 92, and its top then moves over 60 pixels as
        // scroll goes from 0 to max.
        int thumb = Math.max(20, trackHeight * trackHeight / Math.max(1, contentHeight()));
        int pos = trackTop + (trackHeight - thumb) * scroll / max;
        g.fill(listRight - 4, trackTop, listRight - 1, trackTop + trackHeight, 0x30000000);
        g.fill(listRight - 4, pos, listRight - 1, pos + thumb, ACCENT_DIM);
    }

    // --- input -------------------------------------------------------------

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        // Clicks in the header or footer go straight to the widgets.
        if (mouseY < HEADER || mouseY >= height - FOOTER) {
            return super.mouseClicked(event, doubleClick);
        }

        // Any rail row can be chosen, locked ones included. A click below the last row falls
        // through, and since the rail lies left of listLeft it ends at super.
        if (mouseX < RAIL_W) {
            int y = HEADER + 6 - railScroll;
            for (String playlist : railEntries()) {
                if (mouseY >= y && mouseY < y + ROW_H) {
                    chosen = playlist;
                    return true;
                }
                y += ROW_H + GAP;
            }
        }

        // The whole row toggles, not only the mark. The y stepping matches renderTracks, skipped
        // rows included.
        if (mouseX >= listLeft && mouseX < listRight - 6 && canEdit()) {
            int y = listTop + 6 - scroll;
            for (Entry entry : library.tracks()) {
                if (mouseY >= y && mouseY < y + ROW_H) {
                    if (library.isIn(entry, chosen)) {
                        library.removeFrom(chosen, entry);
                    } else {
                        library.addTo(chosen, entry);
                    }
                    // Refresh after each change so the rail and the chosen playlist follow the
                    // library's new state.
                    refresh();
                    playClick();
                    return true;
                }
                y += ROW_H + GAP;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (mouseX < RAIL_W) {
            // Each wheel notch moves 18 pixels, and a positive scrollY moves the content back
            // toward the top. The 8-pixel gap between rail and list matches neither test and goes
            // to super.
            railScroll = Mth.clamp(railScroll - (int) (scrollY * 18), 0, maxRailScroll());
            return true;
        }
        if (mouseX >= listLeft) {
            scroll = Mth.clamp(scroll - (int) (scrollY * 18), 0, maxScroll());
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Enter and keypad Enter create only while the name field has focus.
        if ((event.key() == GLFW.GLFW_KEY_ENTER || event.key() == GLFW.GLFW_KEY_KP_ENTER) && name != null && name.isFocused()) {
            create();
            return true;
        }
        return super.keyPressed(event);
    }

    private void playClick() {
        if (minecraft != null) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
        }
    }

    @Override
    public void onClose() {
        // Goes back to the screen this one was opened from, whatever that screen is.
        if (minecraft != null) {
            minecraft.gui.setScreen(parent);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
