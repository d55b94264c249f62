/*
 * Drives a three-pane teleport browser fed by two server messages: type 1 replaces the destination
 * catalogue, and type 2 delivers favourites, recent ids, flags and, optionally, an open command.
 * Each render call first rebuilds the filtered destination list when the search text or the dirty
 * flag says it is stale. It then draws the category rail, the scrolling rows and the detail card
 * for selectedId. Keys, row double-clicks, the Teleport button and the confirm dialog all funnel
 * into requestTeleport and send, which emit "tp" commands and start a 2.5 second lockout.
 * Favourite toggles update the local array first and then send "fav", and the catalogue is
 * requested only when the state's revision differs from the loaded data.
 */
package com.bribevex.goopy.ui.teleport;

import com.bribevex.goopy.ui.ConfirmDialog;
import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.GoopyUi;
import com.bribevex.goopy.ui.GoopyUiProtocol;
import com.bribevex.goopy.ui.GoopyUiReader;
import com.bribevex.goopy.ui.Icons;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.ScrollArea;
import com.bribevex.goopy.ui.SearchField;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.Theme;
import com.bribevex.goopy.ui.UiContext;
import com.bribevex.goopy.ui.UiScreen;
import com.bribevex.goopy.ui.Widgets;

import java.util.ArrayList;
import java.util.List;

/**
 * Teleport browser. Left rail: your lists (Favourites, Recent) plus the
 * catalogue split into top-level categories. Centre: a searchable,
 * scrollable list of destinations. Right: animated icon panel, facts and a
 * big Teleport button.
 */
public final class TeleportScreen extends UiScreen {

    /**
     * Widget and animation keys share base bit 40, and bits 32 and up pick the kind (tab, row,
     * star, button, misc), while the low bits carry a tab, destination or local id, so keys of
     * different kinds differ as long as that low part stays below 2^32.
     */
    private static final long K          = 1L << 40;
    private static final long K_TAB      = K | (1L << 32);
    private static final long K_ROW      = K | (2L << 32);
    private static final long K_STAR     = K | (3L << 32);
    private static final long K_BTN      = K | (4L << 32);
    private static final long K_MISC     = K | (5L << 32);

    /**
     * Tab values for the two personal lists; any other tab value is treated as a category id.
     */
    private static final int TAB_FAVOURITES = 250;
    private static final int TAB_RECENT = 251;
    /**
     * Cap on favourites, used both when reading the server's count and when adding one locally.
     */
    private static final int MAX_FAVOURITES = 24;

    /**
     * Catalogue from the last type 1 message; null until it arrives or after onReset, so readers
     * check for null first.
     */
    private TeleportData data;
    private int[] favorites = new int[0];
    private int[] recent = new int[0];
    private boolean playerInWilderness;
    private int tab = TAB_FAVOURITES;
    /**
     * Id of the highlighted destination, or -1 for none.
     */
    private int selectedId = -1;
    /**
     * Search, scroll and confirm widgets own keys K_MISC + 1 to 3; the detail tooltips use K_MISC
     * + 20 and 21.
     */
    private final SearchField search = new SearchField(K_MISC + 1, 24);
    private final ScrollArea scroll = new ScrollArea(K_MISC + 2);
    private final ConfirmDialog confirm = new ConfirmDialog(K_MISC + 3);
    /**
     * Destinations currently listed in the centre pane, rebuilt only by refreshShown.
     */
    private List<TeleportData.Destination> shown = new ArrayList<>();
    /**
     * Set whenever the source of shown changes (new data, lists, favourites or a search edit) so
     * refreshShown rebuilds even if the query text is unchanged.
     */
    private boolean dirty = true;
    /**
     * The query that shown was built from; comparing it with the live query detects edits and
     * drives the jump to the best match.
     */
    private String shownQuery = "";
    /**
     * Stops a revision mismatch from sending a catalogue request on every state message; cleared
     * when the catalogue arrives or on reset.
     */
    private boolean catalogRequested;
    /**
     * Time until which teleport input is locked after a send.
     */
    private long pendingUntil;
    /**
     * End of the 900 ms flash on the Teleport button.
     */
    private long nudgeUntil;
    /**
     * One-shot request, set by an open command, to scroll the selected row into view on the next
     * list render.
     */
    private boolean revealSelected;

    public TeleportScreen() {
        super(GoopyUiProtocol.SCREEN_TELEPORT);
    }

    /**
     * Type 1 replaces the catalogue and drops a selection the new catalogue no longer holds. Type
     * 2 is read in a fixed order: revision, flags, tab, selected id, then up to 24 favourite ids
     * and up to 8 recent ids, each u16. Flag bit 1 marks an open command and bit 2 means the
     * player is in the Wilderness.
     */
    @Override
    public void onMessage(int type, GoopyUiReader in) throws GoopyUiReader.MalformedException {
        if (type == 1) {
            data = TeleportData.read(in);
            catalogRequested = false;
            dirty = true;
            if (selectedId >= 0 && data.get(selectedId) == null) selectedId = -1;
        } else if (type == 2) {
            int revision = in.u16();
            int flags = in.u8();
            int newTab = in.u8();
            int selected = in.u16();
            int nf = in.count8(MAX_FAVOURITES);
            int[] fav = new int[nf];
            for (int i = 0; i < nf; i++) fav[i] = in.u16();
            int nr = in.count8(8);
            int[] rec = new int[nr];
            for (int i = 0; i < nr; i++) rec[i] = in.u16();
            favorites = fav;
            recent = rec;
            playerInWilderness = (flags & 2) != 0;
            dirty = true;

            // Ask for the catalogue when none is loaded or its revision is stale, at most once
            // until a type 1 reply clears catalogRequested.
            if ((data == null || data.revision != revision) && !catalogRequested) {
                catalogRequested = true;
                GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_TELEPORT, "catalog");
            }
            if ((flags & 1) != 0) {            // open command
                // An open command resets the view before showing it: search, scroll, send lockout
                // and any open dialog; 0xFFFF on the wire means no selection.
                tab = newTab;
                search.clear();
                shownQuery = "";
                selectedId = selected != 0xFFFF ? selected : -1;
                pendingUntil = 0;
                confirm.cancel();
                scroll.reset();
                revealSelected = true;
                GoopyUi.open(this);
            }
        }
    }

    /**
     * Forgets the catalogue and both lists so the next state message finds data null and requests
     * the catalogue again; tab and selection are kept.
     */
    @Override
    public void onReset() {
        data = null;
        favorites = new int[0];
        recent = new int[0];
        catalogRequested = false;
        dirty = true;
    }

    /**
     * Focuses the search field so typing filters straight away.
     */
    @Override
    public void onOpen() {
        search.setFocused(true);
    }

    /**
     * Cancels a pending confirmation so the dialog does not carry over to the next time the screen
     * is shown.
     */
    @Override
    public void onClose() {
        confirm.cancel();
    }

    /**
     * Every key is consumed. With the dialog open only Enter or Return does anything, confirming
     * it; otherwise Enter teleports to the selection, and any other key goes to the search field,
     * marking the list dirty when the field reports a change.
     */
    @Override
    public boolean onKey(int key) {
        if (confirm.isOpen()) {
            if (key == '\n' || key == '\r') confirm.confirmByKey();
            return true;
        }
        if (key == '\n' || key == '\r') {
            TeleportData.Destination d = selected();
            if (d != null) requestTeleport(d, System.currentTimeMillis());
            return true;
        }
        if (search.key(key)) dirty = true;
        return true;
    }

    /**
     * Escape only closes the confirm dialog here; returning false otherwise leaves Escape to the
     * base screen.
     */
    @Override
    public boolean onEscape() {
        if (confirm.isOpen()) { confirm.cancel(); return true; }
        return false;
    }

    /**
     * Resolves selectedId against the catalogue, giving null when no catalogue is loaded, nothing
     * is selected or the id is unknown.
     */
    private TeleportData.Destination selected() {
        return data == null || selectedId < 0 ? null : data.get(selectedId);
    }

    private boolean isFavorite(int id) {
        for (int f : favorites) if (f == id) return true;
        return false;
    }

    /**
     * Updates the local favourites first so the star and counts change at once, then sends "fav"
     * with the id and 1 to add or 0 to remove. Adding appends at the end only while fewer than 24
     * are stored; removal copies every other id into an array one shorter, and the j bound keeps
     * the copy inside it.
     */
    private void toggleFavorite(TeleportData.Destination d) {
        boolean on = !isFavorite(d.id);
        if (on && favorites.length < MAX_FAVOURITES) {
            int[] f = new int[favorites.length + 1];
            System.arraycopy(favorites, 0, f, 0, favorites.length);
            f[favorites.length] = d.id;
            favorites = f;
        } else if (!on) {
            int[] f = new int[favorites.length - 1];
            int j = 0;
            for (int v : favorites) if (v != d.id && j < f.length) f[j++] = v;
            favorites = f;
        }
        dirty = true;
        GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_TELEPORT, "fav", d.id, on ? 1 : 0);
    }

    /**
     * Does nothing while the lockout from the last send runs. In the Wilderness a toast is shown
     * instead. Destinations needing confirmation open the dialog with d.id as payload, and render
     * sends that id as confirmed when the dialog reports CONFIRMED; anything else is sent at once,
     * unconfirmed.
     */
    private void requestTeleport(TeleportData.Destination d, long now) {
        if (now < pendingUntil) return;
        if (playerInWilderness) {
            GoopyUi.toast("You can only use a teleport tablet to get out of the Wilderness.", 3);
            return;
        }
        if (d.needsConfirmation()) {
            String msg = d.name + " is in level " + d.wildLevel + " Wilderness"
                    + (d.multi() ? " (multi-combat)" : "")
                    + ". Other players can attack you there and you can lose your items. Teleport anyway?";
            confirm.show("Wilderness teleport", msg, "Teleport", true, d.id, now);
            return;
        }
        send(d.id, false, now);
    }

    /**
     * Starts the 2500 ms lockout that disables the button and makes requestTeleport return early,
     * then sends "tp" with the id and the confirmation flag.
     */
    private void send(int id, boolean confirmed, long now) {
        pendingUntil = now + 2500;
        GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_TELEPORT, "tp", id, confirmed ? 1 : 0);
    }

    /**
     * Returns early when nothing marked the list dirty and the query is the one shown was built
     * from. A non-empty query searches the whole catalogue whatever the tab. An empty one lists
     * favourites or recent ids in stored order, skipping ids the catalogue lacks, or every
     * destination of the category tab.
     */
    private void refreshShown() {
        String q = search.query();
        if (!dirty && q.equals(shownQuery)) return;
        boolean queryChanged = !q.equals(shownQuery);
        dirty = false;
        shownQuery = q;
        List<TeleportData.Destination> out = new ArrayList<>();
        if (data != null) {
            if (!q.isEmpty()) {
                // The query is split on runs of spaces and a destination must contain every word
                // in its search text. Matches fall into three groups kept in catalogue order: a
                // search name starting with the whole query, then one containing the first word,
                // then the rest. For "lum cas", a name starting "lum cas" ranks first, one merely
                // containing "lum" second, and one matching only through other search text last.
                String[] words = q.split(" +");
                List<TeleportData.Destination> starts = new ArrayList<>();
                List<TeleportData.Destination> names = new ArrayList<>();
                List<TeleportData.Destination> rest = new ArrayList<>();
                for (TeleportData.Destination d : data.destinations) {
                    boolean all = true;
                    for (String w : words) if (!d.searchText.contains(w)) { all = false; break; }
                    if (!all) continue;
                    if (d.searchName.startsWith(q)) starts.add(d);
                    else if (d.searchName.contains(words[0])) names.add(d);
                    else rest.add(d);
                }
                out.addAll(starts);
                out.addAll(names);
                out.addAll(rest);
            } else if (tab == TAB_FAVOURITES || tab == TAB_RECENT) {
                for (int id : tab == TAB_FAVOURITES ? favorites : recent) {
                    TeleportData.Destination d = data.get(id);
                    if (d != null) out.add(d);
                }
            } else {
                for (TeleportData.Destination d : data.destinations) if (d.category == tab) out.add(d);
            }
        }
        shown = out;
        if (queryChanged) {
            scroll.reset();
            // A fresh query auto-selects the best match.
            if (!out.isEmpty()) selectedId = out.get(0).id;
        }
        // Otherwise a selection that vanished, or none at all, falls back to the first row; an
        // empty list leaves selectedId as it is.
        if (selected() == null && !out.isEmpty()) selectedId = out.get(0).id;
    }

    /**
     * Clicking the active tab does nothing unless a search is showing, in which case it clears the
     * search and returns to that tab. Clearing selectedId before refreshShown lets the rebuild
     * pick the first row of the new tab instead of keeping one from the old list.
     */
    private void selectTab(int newTab) {
        if (tab == newTab && search.isEmpty()) return;
        tab = newTab;
        search.clear();
        dirty = true;
        scroll.reset();
        selectedId = -1;
        refreshShown();
        if (!shown.isEmpty()) selectedId = shown.get(0).id;
    }

    // ---- layout ------------------------------------------------------------

    @Override
    public int preferredWidth() { return 660; }
    @Override
    public int preferredHeight() { return 430; }

    /**
     * Three columns sit inside the frame: a left rail, a detail card on the right, and the list
     * taking what is left, with 8 px gaps for the separators. Below 600 px wide the compact sizes
     * apply; at 660 px the rail is 660 / 5 = 132 (clamped to 130-150) and the card 660 * 3 / 10 =
     * 198 (clamped to 176-214).
     */
    @Override
    public void render(UiContext ctx, Rect panel) {
        refreshShown();
        boolean compact = panel.w < 600;
        int total = data == null ? 0 : data.destinations.size();
        Widgets.Frame f = Widgets.frame(ctx, panel, "Teleports",
                total > 0 ? total + " destinations" : null);
        // Returns at once on close so nothing further is drawn or clicked this frame.
        if (f.closeClicked) { GoopyUi.close(); return; }

        // While the dialog is open, widgets underneath get no input; input comes back on just
        // before the dialog itself renders.
        ctx.inputEnabled = !confirm.isOpen();
        Rect c = f.content.inset(8, 6);

        int leftW = compact ? 116 : Math.min(150, Math.max(130, panel.w / 5));
        int detailW = compact ? 158 : Math.min(214, Math.max(176, panel.w * 3 / 10));
        Rect left = new Rect(c.x, c.y, leftW, c.h);
        Rect detail = new Rect(c.right() - detailW, c.y, detailW, c.h);
        Rect mid = new Rect(left.right() + 6 + 2, c.y,
                detail.x - 6 - 2 - (left.right() + 6 + 2), c.h);

        renderTabs(ctx, left, compact);
        // subtle vertical separators
        Gfx.vline(left.right() + 3 + 1, c.y + 4, c.h - 8, 263429, 160);
        Gfx.vline(left.right() + 3 + 2, c.y + 4, c.h - 8, 4075539, 120);
        renderList(ctx, mid, compact);
        renderDetail(ctx, detail, compact);

        // overlays last so they sit above everything and own the mouse
        ctx.inputEnabled = true;
        ConfirmDialog.Result r = confirm.render(ctx, panel);
        // The dialog payload is the destination id handed to confirm.show.
        if (r == ConfirmDialog.Result.CONFIRMED) send(confirm.payload(), true, ctx.now);
    }

    /**
     * Draws the two personal tabs, then one tab per category until the next 26 px tab would pass
     * the rail's bottom. No tab is highlighted during a search, since the list then ignores the
     * tab, and counts are hidden in compact mode.
     */
    private void renderTabs(UiContext ctx, Rect r, boolean compact) {
        int y = r.y;
        int th = 26;
        Text.draw(Text.small, "YOUR LIST", r.x + 6, y, 7236445, -1);
        y += 13;
        boolean searching = !search.isEmpty();
        if (Widgets.tab(ctx, new Rect(r.x, y, r.w, th), K_TAB + TAB_FAVOURITES,
                0, STAR_GLYPH, "Favourites",
                compact ? null : String.valueOf(favorites.length),
                !searching && tab == TAB_FAVOURITES)) {
            selectTab(TAB_FAVOURITES);
        }
        y += th + 1;
        if (Widgets.tab(ctx, new Rect(r.x, y, r.w, th), K_TAB + TAB_RECENT,
                0, CLOCK_GLYPH, "Recent",
                compact ? null : String.valueOf(recent.length),
                !searching && tab == TAB_RECENT)) {
            selectTab(TAB_RECENT);
        }
        y += th + 7;
        Widgets.separator(r.x + 4, y, r.w - 8);
        y += 7;
        Text.draw(Text.small, "CATEGORIES", r.x + 6, y, 7236445, -1);
        y += 13;
        if (data == null) return;
        for (TeleportData.Category cat : data.categories) {
            if (y + th > r.bottom()) break;
            // 0x100000000L is the same bit K_TAB already sets, so the key is K_TAB plus the
            // category id, as with the personal tabs.
            if (Widgets.tab(ctx, new Rect(r.x, y, r.w, th), K_TAB | 0x100000000L | cat.id,
                    cat.icon, null, cat.name,
                    compact ? null : String.valueOf(cat.count),
                    !searching && tab == cat.id)) {
                selectTab(cat.id);
            }
            y += th + 1;
        }
    }

    /**
     * Glyphs shared by tabs and empty states; each draws its icon centred on the point it is
     * given.
     */
    private static final Widgets.Glyph STAR_GLYPH = new Widgets.Glyph() {
        @Override public void draw(int cx, int cy, int color, int alpha) {
            Icons.star(cx, cy + 0.5f, 7.5f, true, color, alpha);
        }
    };
    private static final Widgets.Glyph CLOCK_GLYPH = new Widgets.Glyph() {
        @Override public void draw(int cx, int cy, int color, int alpha) {
            Icons.clock(cx + 0.5f, cy + 0.5f, 7f, color, alpha);
        }
    };

    /**
     * A search edit marks the list dirty and refreshShown runs again, so the rows drawn below
     * reflect this frame's keystroke rather than the list built at the top of render.
     */
    private void renderList(UiContext ctx, Rect r, boolean compact) {
        // Search
        Rect sr = r.top(24);
        if (search.render(ctx, sr, compact ? "Search..." : "Search all destinations...")) dirty = true;
        refreshShown();

        // Section heading under search
        int hy = sr.bottom() + 6;
        String heading;
        String sub;
        // The heading follows what produced shown: a result count for a search, the personal
        // list's name, or the category's name and subtitle, blank when the category is missing.
        if (!search.isEmpty()) {
            heading = shown.size() == 1 ? "1 result" : shown.size() + " results";
            sub = "for \"" + search.text().trim() + "\"";
        } else if (tab == TAB_FAVOURITES) {
            heading = "Favourites";
            sub = "Your starred places";
        } else if (tab == TAB_RECENT) {
            heading = "Recent";
            sub = "Your last 8 teleports";
        } else {
            TeleportData.Category cat = data == null ? null : data.category(tab);
            heading = cat == null ? "" : cat.name;
            sub = cat == null ? "" : cat.subtitle;
        }
        Text.draw(Text.bold, heading, r.x + 2, hy, 15915406, 0);
        int sx = r.x + 2 + Text.width(Text.bold, heading) + 8;
        Text.draw(Text.small, Text.fit(Text.small, sub, r.right() - sx - 2),
                sx, hy + 2, 10722696, 0);

        Rect well = new Rect(r.x, hy + 18, r.w, r.bottom() - (hy + 18));
        Widgets.well(well);
        Rect view = well.inset(3);

        if (data == null) {
            Widgets.emptyState(view, null, "Loading destinations...", "One moment.");
            return;
        }
        // The empty-state message is chosen in the same order: search, then Favourites, then every
        // other tab.
        if (shown.isEmpty()) {
            if (!search.isEmpty())
                Widgets.emptyState(view, SEARCH_GLYPH, "Nothing found",
                        "Try another word - names, bosses, skills and towns all work.");
            else if (tab == TAB_FAVOURITES)
                Widgets.emptyState(view, STAR_GLYPH, "No favourites yet",
                        "Click the star on any destination to pin it here.");
            else
                Widgets.emptyState(view, CLOCK_GLYPH, "Nowhere yet",
                        "Your last 8 teleports will show up here.");
            return;
        }

        // Rows
        int rh = 42;
        int gap = 3;
        int content = shown.size() * (rh + gap) - gap;
        // Runs once after an open command, asking the scroll area to bring the selected row's span
        // into view.
        if (revealSelected) {
            revealSelected = false;
            for (int i = 0; i < shown.size(); i++)
                if (shown.get(i).id == selectedId) scroll.revealNext(i * (rh + gap), rh);
        }
        // begin returns the scroll offset; only rows whose span is visible are drawn, shifted up
        // by that offset, and narrowed by the scrollbar gutter.
        int top = scroll.begin(ctx, view, content, ctx.panel);
        int rw = view.w - ScrollArea.gutter();
        boolean searching = !search.isEmpty();
        for (int i = 0; i < shown.size(); i++) {
            int y = i * (rh + gap);
            if (!scroll.visible(y, rh)) continue;
            TeleportData.Destination d = shown.get(i);
            Rect row = new Rect(view.x, view.y + y - top, rw, rh);
            renderRow(ctx, row, view, d, searching, compact);
        }
        scroll.end(ctx);
    }

    private static final Widgets.Glyph SEARCH_GLYPH = new Widgets.Glyph() {
        @Override public void draw(int cx, int cy, int color, int alpha) {
            Icons.magnifier(cx + 1, cy + 1, 9f, color, alpha);
        }
    };

    /**
     * Hover and clicks count only while the mouse is inside the list viewport, so parts of rows
     * scrolled outside it do not react. Hover and selection each drive an animation blend that
     * mixes the card colours, glow, border and accent bar.
     */
    private void renderRow(UiContext ctx, Rect row, Rect view, TeleportData.Destination d,
                           boolean searching, boolean compact) {
        boolean inView = view.contains(ctx.mouseX, ctx.mouseY);
        boolean hot = inView && ctx.hover(row);
        boolean sel = d.id == selectedId;
        float a = ctx.anim(K_ROW | d.id, hot);
        // The selection fade has its own slot above the 16-bit ids, so no row's hover key can
        // share it.
        float s = ctx.anim(K_ROW | 0x10000L | d.id, sel, 160);

        int top = Gfx.mix(Gfx.mix(Theme.CARD_TOP, Theme.CARD_HOVER, a), Theme.CARD_SELECTED, s);
        int bottom = Gfx.mix(Gfx.mix(Theme.CARD, Gfx.shade(Theme.CARD_HOVER, -6), a),
                Gfx.shade(Theme.CARD_SELECTED, -10), s);
        if (s > 0f) {
            // Glow strength pulses over time and is scaled by the selection fade.
            int g = (int) ((60 + 70 * ctx.pulse()) * s);
            Gfx.glow(row.x, row.y, row.w, row.h, 4, Theme.EMERALD, g, 3);
        }
        Gfx.fillRoundRect(row.x, row.y, row.w, row.h, 4, 461064, 256);
        Gfx.gradientRoundRect(row.x + 1, row.y + 1, row.w - 2, row.h - 2, 3, top, bottom, 256);
        Gfx.hline(row.x + 3, row.y + 1, row.w - 6, 0xFFFFFF, (int) (14 + 10 * a));
        if (s > 0f) {
            Gfx.roundRect(row.x, row.y, row.w, row.h, 4, Theme.EMERALD, (int) (220 * s));
            // selected accent bar
            Gfx.fillRect(row.x + 1, row.y + 6, 2, row.h - 12, Theme.EMERALD_LIGHT, (int) (256 * s));
        } else if (a > 0f) {
            Gfx.roundRect(row.x, row.y, row.w, row.h, 4, 8216871, (int) (200 * a));
        }

        // Item slot
        Rect slot = new Rect(row.x + 5, row.y + 4, 34, 34);
        Gfx.fillRoundRect(slot.x, slot.y, slot.w, slot.h, 4, 658700, 220);
        // Wilderness destinations get a danger-coloured slot border; others follow the hover
        // blend.
        Gfx.roundRect(slot.x, slot.y, slot.w, slot.h, 4,
                d.wildLevel > 0 ? Gfx.blend(Theme.dangerColor(d.wildLevel), 0, 120) : Gfx.mix(Theme.WELL_EDGE, 8216871, a), 256);
        Icons.drawItemFit(d.icon, slot.cx(), slot.cy(), 32, Icons.Style.NORMAL, 256);

        // Favourite star (clickable)
        Rect star = new Rect(row.right() - 22, row.y + 3, 18, 18);
        boolean fav = isFavorite(d.id);
        boolean starHot = inView && ctx.hover(star);
        float sa = ctx.anim(K_STAR | d.id, starHot);
        if (fav) {
            Icons.star(star.cx(), star.cy(), 6.5f + sa, true,
                    Gfx.mix(13148746, 15915406, sa), 256);
        } else if (hot || sa > 0f || sel) {
            Icons.star(star.cx(), star.cy(), 6.5f, false,
                    Gfx.mix(7236445, 15915406, sa), 256);
        }
        if (starHot) ctx.tooltip(star, K_STAR | d.id,
                fav ? "Remove from favourites" : "Add to favourites");
        if (inView && ctx.clicked(star)) { toggleFavorite(d); }

        // Text
        int tx = slot.right() + 7;
        // Text stops 24 px short of the right edge to leave room for the star.
        int maxW = row.right() - 24 - tx;
        int nameColor = sel ? 15915406 : Gfx.mix(15525071, 0xFFFFFF, a);
        Text.draw(Text.regular, Text.fit(Text.regular, d.name, maxW), tx, row.y + 6, nameColor, 0);
        int ly = row.y + 24;
        int lx = tx;
        // Badges go left to right on the second line and push the description along; the Multi
        // badge is dropped in compact mode.
        if (d.wildLevel > 0) {
            int w = Widgets.dangerBadge(lx, ly - 1, d.wildLevel);
            lx += w + 4;
            if (d.multi() && !compact)
                lx += Widgets.badge(lx, ly - 1, "Multi", 15501868, Widgets.SWORDS) + 4;
        }
        // Search results mix categories, so the category name is prefixed to the description.
        String line = d.description;
        if (searching && data != null) {
            TeleportData.Category cat = data.category(d.category);
            if (cat != null) line = cat.name + " - " + line;
        }
        int room = row.right() - 8 - lx;
        // The description is drawn only when more than 24 px remain after the badges.
        if (room > 24)
            Text.draw(Text.small, Text.fit(Text.small, line, room), lx, ly,
                    sel ? 15525071 : 10722696, 0);

        // A click selects the row. A double click teleports, except for destinations needing
        // confirmation, which only flash the Teleport button for 900 ms so that step goes through
        // the button.
        if (inView) {
            UiContext.Click click = ctx.takeClick(row);
            if (click != null) {
                selectedId = d.id;
                if (click.doubleClick) {
                    if (d.needsConfirmation()) nudgeUntil = ctx.now + 900;
                    else requestTeleport(d, ctx.now);
                }
            }
        }
    }

    /**
     * Draws one label/value row of the facts box at 15 px spacing, with a dotted divider above
     * every row after the first; the value is right-aligned and cut to the box width minus 60.
     */
    private static void fact(Rect box, int row, String label, String value, int color) {
        int y = box.y + 3 + row * 15;
        if (row > 0) for (int x = box.x + 6; x < box.right() - 6; x += 3) Gfx.pixel(x, y - 1, Theme.WELL_EDGE, 200);
        Text.draw(Text.small, label, box.x + 7, y + 1, 7236445, -1);
        Text.right(Text.small, Text.fit(Text.small, value, box.w - 60), box.right() - 7, y + 1, color, 0);
    }

    /**
     * Draws the selection's card from the top down (orb, name, category, badges, description),
     * while the buttons and facts are placed from the bottom up. The facts box appears only if at
     * least three small text lines still fit between the badges and it.
     */
    private void renderDetail(UiContext ctx, Rect r, boolean compact) {
        // card
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 790542, 210);
        Gfx.roundRect(r.x, r.y, r.w, r.h, 4, Theme.WELL_EDGE, 256);
        Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, 4075539, 140);
        TeleportData.Destination d = selected();
        if (d == null) {
            Widgets.emptyState(r, SEARCH_GLYPH, "Pick a destination",
                    "Choose a place from the list to see its details.");
            return;
        }
        TeleportData.Category cat = data.category(d.category);
        int danger = Theme.dangerColor(d.wildLevel);

        // Hero orb with halo
        Gfx.gradientV(r.x + 2, r.y + 2, r.w - 4, 70,
                Gfx.blend(d.wildLevel > 0 ? danger : Theme.EMERALD, 0, 200), 790542, 160);
        int mr = compact ? 25 : 30;
        float mcx = r.cx() + 0.5f, mcy = r.y + 12 + mr;
        // Halo of six 1 px rings widening outward, with alpha falling 50, 42, ..., 10.
        for (int i = 0; i < 6; i++) Gfx.ring(mcx, mcy + 2f, mr + 4 + i, 1f, 0, 50 - i * 8);
        Gfx.fillCircle(mcx, mcy, mr + 3, 263429, 256);
        Gfx.fillCircle(mcx, mcy, mr + 2, 8216871, 256);
        Gfx.ring(mcx, mcy, mr + 2, 1.2f, 13148746, 256);
        Gfx.fillCircle(mcx, mcy, mr - 1, 263429, 256);
        // Inner shading of discs shrinking by 2 px, blended by i / mr and nudged upward: with mr =
        // 30 the first disc has radius 28 and no offset, the last radius 2 and sits 6.5 px higher.
        for (int i = mr - 2; i > 0; i -= 2)
            Gfx.fillCircle(mcx, mcy - (mr - 2 - i) * 0.25f, i,
                    Gfx.mix(0x3A4D42, 0x0D1210, (float) i / mr), 256);
        Gfx.ring(mcx, mcy, mr - 2, 1f, Gfx.blend(danger, 0, 90), 200);
        Icons.drawLarge(d.icon, Math.round(mcx), Math.round(mcy), compact ? 44 : 54, Icons.Style.NORMAL, 256);

        // Text starts 9 px below the orb; the name wraps to at most two centred lines.
        int y = (int) (mcy + mr + 9);
        // Name (2 lines max)
        List<String> nameLines = Text.wrap(Text.bold, d.name, r.w - 16);
        for (int i = 0; i < nameLines.size() && i < 2; i++) {
            Text.center(Text.bold, nameLines.get(i), r.cx(), y, 15915406, 0);
            y += 14;
        }
        if (cat != null) {
            Text.center(Text.small, cat.name.toUpperCase(), r.cx(), y, 7236445, -1);
            y += 14;
        }

        // Danger / multi badges row
        int bw = Widgets.badgeWidth(d.wildLevel > 0 ? "Wild " + d.wildLevel : "Safe", d.wildLevel > 0);
        if (d.multi()) bw += 4 + Widgets.badgeWidth("Multi", true);
        if (d.pvp()) bw += 4 + Widgets.badgeWidth("PvP", false);
        int bx = r.cx() - bw / 2;
        bx += Widgets.dangerBadge(bx, y, d.wildLevel) + 4;
        if (d.multi()) {
            Rect mb = new Rect(bx, y, Widgets.badgeWidth("Multi", true), 14);
            bx += Widgets.badge(bx, y, "Multi", 15501868, Widgets.SWORDS) + 4;
            ctx.tooltip(mb, K_MISC + 20, "Multi-combat: several players can attack you at once");
        }
        if (d.pvp()) {
            Rect pb = new Rect(bx, y, Widgets.badgeWidth("PvP", false), 14);
            Widgets.badge(bx, y, "PvP", 14828602, null);
            ctx.tooltip(pb, K_MISC + 21, "Other players can attack you and take your items");
        }
        y += 22;
        Widgets.separator(r.x + 10, y, r.w - 20);
        y += 9;

        // Reserve bottom: facts box (optional) + favourite button + teleport btn
        int bh = 30;
        // Bottom up: the Teleport button leaves 8 + 13 px below for the margin and hint, the
        // favourite button sits 6 px above it, and the 51 px facts box 8 px above that.
        Rect tp = new Rect(r.x + 8, r.bottom() - 8 - 13 - bh, r.w - 16, bh);
        Rect favBtn = new Rect(r.x + 8, tp.y - 6 - 22, r.w - 16, 22);
        int factsH = 3 * 15 + 6;
        Rect facts = new Rect(r.x + 8, favBtn.y - 8 - factsH, r.w - 16, factsH);
        boolean showFacts = facts.y - y >= 3 * Text.lineHeight(Text.small);

        // Description paragraph (wrapped, never under the facts)
        int descBottom = showFacts ? facts.y - 6 : favBtn.y - 6;
        // At least one line is allowed even when the space has run out.
        int maxLines = Math.max(1, (descBottom - y) / Text.lineHeight(Text.small));
        Text.paragraph(Text.small, d.description, r.x + 10, y, r.w - 20, maxLines,
                15525071, 0);

        if (showFacts) {
            Gfx.fillRoundRect(facts.x, facts.y, facts.w, facts.h, 3, 0, 70);
            Gfx.roundRect(facts.x, facts.y, facts.w, facts.h, 3, Theme.WELL_EDGE, 200);
            fact(facts, 0, "Area", d.wildLevel > 0 ? "Wilderness level " + d.wildLevel : "Safe zone", danger);
            fact(facts, 1, "Combat", d.multi() ? "Multi-combat" : "Single combat",
                    d.multi() ? 15501868 : 15525071);
            fact(facts, 2, "Risk", d.pvp() ? "PvP - items at risk" : "No PvP",
                    d.pvp() ? 14828602 : 3129201);
        }

        // Favourite toggle button
        boolean fav = isFavorite(d.id);
        if (Widgets.button(ctx, favBtn, K_BTN | 1, fav ? "Unfavourite" : "Favourite",
                Widgets.ButtonStyle.SECONDARY, true))
            toggleFavorite(d);
        Icons.star(favBtn.x + 14, favBtn.cy() + 0.5f, 5.5f, fav,
                fav ? 15915406 : 13148746, 256);

        // Teleport button (flashes after a double-click on a destination that needs confirmation)
        boolean pending = ctx.now < pendingUntil;
        if (ctx.now < nudgeUntil) {
            float k = (nudgeUntil - ctx.now) / 900f;
            Gfx.glow(tp.x, tp.y, tp.w, tp.h, 4, 14828602, (int) (200 * k), 6);
        }
        String label = pending ? "Teleporting..." : d.needsConfirmation() ? "Teleport..." : "Teleport";
        if (Widgets.button(ctx, tp, K_BTN | 2, label, Widgets.ButtonStyle.PRIMARY, !pending && !playerInWilderness))
            requestTeleport(d, ctx.now);
        // Hint under the button, tinted towards the danger colour when it carries a warning.
        String hint = playerInWilderness ? "Leave the Wilderness first"
                : d.needsConfirmation() ? "You will be asked to confirm" : "Tip: double-click to go now";
        Text.center(Text.small, hint, r.cx(), tp.bottom() + 2,
                d.needsConfirmation() || playerInWilderness ? Gfx.mix(danger, 10722696, 0.4f) : 7236445, -1);
    }
}
