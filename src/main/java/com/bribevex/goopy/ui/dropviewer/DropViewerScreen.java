/*
 * Runs a two-pane drop viewer: a searchable, filterable monster list on the left and the selected
 * monster's drop table on the right. onMessage stores the server's index and each per-monster
 * Detail, keyed by entry id. visible() derives the list shown from the index, filter and search
 * text, and select() and requestEntry() ask the server for the tables still missing. Each render()
 * first clears the recorded hit rectangles and hover row, then draws the list, the table, a
 * floating hover card and the confirm dialog, in that order. Teleports go out as "tp" commands,
 * gated by a timed busy window and, for Wilderness targets, a confirmation.
 */
package com.bribevex.goopy.ui.dropviewer;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Boss Drops: the in-game drop viewer.
 *
 * The server sends a compact index of monsters. This screen searches and
 * filters it locally and requests a monster's full drop table by id as
 * that monster is selected.                                             */
public final class DropViewerScreen extends UiScreen {

    /**
     * Chip labels in display order; CHIPS_SHORT, CHIP_FILTERS and chipRects all use the same
     * index, so the four arrays must keep the same length and order.
     */
    private static final String[] CHIPS = {"All", "Bosses", "Custom", "Wilderness", "Slayer", "Progression", "Other"};
    /**
     * Shorter labels used in compact layout, so the chips wrap onto fewer rows; the tooltip still
     * uses the long label from CHIPS.
     */
    private static final String[] CHIPS_SHORT = {"All", "Bosses", "Custom", "Wild", "Slayer", "Prog.", "Other"};
    /** The filter each chip selects, in chip order. */
    private static final int[] CHIP_FILTERS = {0, 6, 1, 2, 3, 4, 5};
    /** Group headers shown in the unfiltered, unsearched view. */
    private static final String[] GROUP_TITLES = {
            "Custom bosses", "Wilderness", "Slayer", "Progression", "Other"
    };
    /** Tier headings of a drop table, most common first. */
    private static final String[] TIER_TITLES = {"Always", "Common", "Uncommon", "Rare", "Very rare & uniques", "Pets"};
    /**
     * Colour for each tier, indexed by a row's tier just as TIER_TITLES is, so a tier value
     * outside 0..5 would overrun both arrays.
     */
    private static final int[] TIER_COLORS = {
            0xBDB6A0, 0xECE4CF, 0x7BEAA9, 0x7FB6EA, 0xC792FF, 0xF2D98E
    };

    private static final int PURPLE = 0xC792FF;

    /** The full catalogue, or null until the index message arrives. */
    private DropViewerData.Index index;
    /** Drop tables received so far, by entry id. Cleared when the
     *  catalogue is rebuilt (revision changes). */
    private final Map<Integer, DropViewerData.Detail> details = new HashMap<Integer, DropViewerData.Detail>();

    /**
     * Entry id of the monster shown on the right, or -1 for none; select() only ever stores an id
     * the current index knows.
     */
    private int selected = -1;
    /**
     * Filter value passed to Entry.in(); 0 is the unfiltered view, the only one with group
     * headers.
     */
    private int filter = 0;
    /** Outstanding detail request (entry id), -1 when none. */
    private int requested = -1;
    /**
     * Time in milliseconds of the last "entry" command, used by requestEntry to throttle repeats
     * of the same id.
     */
    private long requestedAt;
    /** Scroll the list to the selection once it renders. */
    private boolean revealSelected;
    /**
     * Until this time in milliseconds, the teleport button shows "..." and is disabled, and
     * teleport() ignores clicks.
     */
    private long pendingUntil;

    /**
     * Each widget gets its own fixed long key, presumably its identity for the UI state it keeps;
     * the keys must stay distinct from one another and from the animation and tooltip keys used
     * below.
     */
    private final SearchField search = new SearchField(0x0C_0400000001L, 24);
    private final ScrollArea listScroll = new ScrollArea(0x0C_0400000002L);
    private final ScrollArea dropScroll = new ScrollArea(0x0C_0400000003L);
    private final ConfirmDialog confirm = new ConfirmDialog(0x0C_0400000004L);
    /**
     * Query last acted on; onSearchChanged compares against it so scroll reset and reselection
     * happen only when the query actually changes.
     */
    private String lastQuery = "";

    private DropViewerData.Row hoverRow;    // drawn last, above the scrollable views
    private Rect hoverRect;

    // Input geometry from the most recent render.
    Rect[] chipRects = new Rect[CHIPS.length];
    /**
     * Teleport button bounds from the last frame, or null when no button was drawn.
     */
    Rect teleportRect;
    /**
     * Only rows lying wholly inside the list view are recorded; rowRects and rowIds are parallel,
     * so index k of one matches index k of the other.
     */
    final List<Rect> rowRects = new ArrayList<Rect>();     // left list, in view
    final List<Integer> rowIds = new ArrayList<Integer>();
    /**
     * Unlike rowRects, every drop row drawn is recorded here, including rows only partly scrolled
     * into view.
     */
    final List<Rect> dropRects = new ArrayList<Rect>();    // main drop table, in view

    /**
     * Binds the screen to the drop-viewer screen id; that same id is used as the target of every
     * command sent below.
     */
    public DropViewerScreen() { super(GoopyUiProtocol.SCREEN_DROP_VIEWER); }

    // ---- server messages ----

    @Override
    public void onMessage(int tag, GoopyUiReader in) throws GoopyUiReader.MalformedException {
        // Tag 1 carries the whole index, tag 2 one monster's table; any other tag is ignored.
        if (tag == 1) {   // index
            DropViewerData.Index fresh = DropViewerData.readIndex(in);
            // A first index counts as a revision change, so cached tables from an older catalogue
            // are never shown against new entries.
            boolean revisionChanged = index == null || index.revision != fresh.revision;
            index = fresh;
            if (revisionChanged) details.clear();
            if (fresh.open()) {
                // The server asks to open the viewer: its selection, filter
                // and search replace any local navigation.
                details.clear();
                // Clearing the outstanding request defeats the 1.5 s throttle, so the selected
                // table is requested again right away.
                requested = -1;
                filter = fresh.filter;
                setSearch(fresh.search);
                confirm.cancel();
                List<DropViewerData.Entry> shown = visible();
                // The value 65535 in fresh.selected is treated as no choice from the server, so
                // the first entry of the restored view is used, or -1 when that view is empty.
                int sel = fresh.selected != 65535 ? fresh.selected
                        : shown.isEmpty() ? -1 : shown.get(0).id;
                // A request goes out here only for the fallback pick; when the server named the
                // monster, details were just cleared, so render() requests it on the next frame.
                select(sel, fresh.selected == 65535);
                revealSelected = true;
                // Scroll goes back to the top first; revealSelected then scrolls to the selection
                // during the next renderLeft.
                listScroll.reset();
                GoopyUi.open(this);
            } else if (index.entry(selected) == null) {
                // The selected monster is gone from the new index: fall back
                // to the top of the current view.
                List<DropViewerData.Entry> shown = visible();
                // Also runs when nothing was selected and the index lookup finds no entry, so a
                // fresh list starts on its first row.
                select(shown.isEmpty() ? -1 : shown.get(0).id, true);
            }
        } else if (tag == 2) {   // one monster's drop table
            // The detail is parsed in full before any checks, so a rejected message is still
            // consumed from the reader.
            DropViewerData.Detail d = DropViewerData.readDetail(in);
            // Only accept a table for the current catalogue; otherwise ask
            // the server to open the viewer again so it re-sends the index.
            if (index == null || d.revision != index.revision
                    || index.entry(d.entry) == null) {
                // Returns without caching, so a stale table never lands in details; requested
                // stays set, and requestEntry may repeat once its 1.5 s window passes.
                GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_DROP_VIEWER, "open");
                return;
            }
            // A second table for the same id replaces the first.
            details.put(d.entry, d);
            DropViewerData.Entry e = index.entry(d.entry);
            // Copies the kill count onto the index entry, so the list row can show it without
            // looking up details.
            e.kc = d.kc;   // keep the row's count even if it scrolls away
            // Clears only a matching request, so a reply for an older id doesn't cancel the
            // throttle on a newer request.
            if (requested == d.entry) requested = -1;
        }
    }

    private void setSearch(String text) {
        // Typing the text one character at a time through key() makes the field apply the same
        // handling as real keystrokes.
        search.clear();
        search.setFocused(true);
        if (text != null) for (int i = 0; i < text.length(); i++) search.key(text.charAt(i));
        // Recording the query here stops the next onSearchChanged from treating the server's
        // search as a user edit.
        lastQuery = search.query();
    }

    @Override
    public void onReset() {
        // Filter and search text are kept; only server-derived state and the selection are
        // dropped.
        index = null; details.clear();
        selected = -1; requested = -1;
        confirm.cancel();
    }

    @Override
    public void onOpen() { search.setFocused(true); }

    @Override
    public void onClose() { confirm.cancel(); GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_DROP_VIEWER, "close"); }

    @Override
    public boolean onKey(int key) {
        // While the dialog is open, every key is swallowed; Enter (10 or 13) confirms it and other
        // keys do nothing.
        if (confirm.isOpen()) {
            if (key == 10 || key == 13) confirm.confirmByKey();
            return true;
        }
        // Key codes 10 and 13 are both handled as Enter.
        if (key == 10 || key == 13) {   // enter: select the first match
            List<DropViewerData.Entry> shown = visible();
            // Selecting a monster also reveals it: otherwise enter would open
            // the table for something the list isn't scrolled to.
            if (!shown.isEmpty()) { select(shown.get(0).id, true); revealSelected = true; }
            return true;
        }
        // Every key is reported as consumed, whether or not the search field used it.
        if (search.key(key)) onSearchChanged();
        return true;
    }

    @Override
    public boolean onEscape() {
        // Escape unwinds one layer at a time: dialog, then search text; false only when neither is
        // active, leaving the caller's default handling.
        if (confirm.isOpen()) { confirm.cancel(); return true; }
        if (!search.isEmpty()) { search.clear(); onSearchChanged(); return true; }
        return false;
    }

    private void onSearchChanged() {
        String q = search.query();
        // Keys that change the text but not the query do nothing.
        if (q.equals(lastQuery)) return;
        lastQuery = q;
        listScroll.reset();
        List<DropViewerData.Entry> shown = visible();
        // The selection is kept if it is still listed; otherwise the first match becomes selected
        // and requested. An empty result keeps the old selection.
        if (!shown.isEmpty() && !contains(shown, selected)) select(shown.get(0).id, true);
    }

    private static boolean contains(List<DropViewerData.Entry> list, int id) {
        // Linear scan by id; lists are rebuilt each call, so no index is kept.
        for (DropViewerData.Entry e : list) if (e.id == id) return true;
        return false;
    }

    /** The entries passing the current filter and search, in display order. */
    List<DropViewerData.Entry> visible() {
        List<DropViewerData.Entry> out = new ArrayList<DropViewerData.Entry>();
        if (index == null) return out;
        // The squashed search text is matched as a plain substring of each entry's key; an empty
        // squashed query passes every entry. Order follows index.entries, which the group headers
        // rely on.
        String q = DropViewerData.squash(search.text());
        for (DropViewerData.Entry e : index.entries) {
            if (!e.in(filter)) continue;
            if (!q.isEmpty() && !e.key.contains(q)) continue;
            out.add(e);
        }
        return out;
    }

    private void select(int id, boolean request) {
        // A null index or an unknown id clears the selection instead.
        if (index == null || index.entry(id) == null) {   // never select a ghost id
            selected = -1;
            return;
        }
        // The drop scroll is reset only for a different monster, so re-selecting the same one
        // keeps its position.
        if (id != selected) dropScroll.reset();
        selected = id;
        // Requests use wall-clock time, while render() passes ctx.now; both are compared against
        // requestedAt in the same units.
        if (request) requestEntry(id, System.currentTimeMillis());
    }

    private void requestEntry(int id, long now) {
        // Don't re-request the same entry within 1.5 seconds.
        if (requested == id && now - requestedAt < 1500) return;
        requested = id;
        requestedAt = now;
        // The request is sent even if a table for this id is already cached; callers decide
        // whether one is needed.
        GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_DROP_VIEWER, "entry", id);
    }

    private void setFilter(int f) {
        if (f == filter) return;
        filter = f;
        listScroll.reset();
        List<DropViewerData.Entry> shown = visible();
        // Same reselection rule as a search change; unlike that path, it also sets revealSelected,
        // so the kept selection is scrolled back into view.
        if (!shown.isEmpty() && !contains(shown, selected)) select(shown.get(0).id, true);
        revealSelected = true;
    }

    private int count(int f) {
        int n = 0;
        // Counts against the whole index, ignoring the search text, so chip tooltips show group
        // sizes.
        if (index != null) for (DropViewerData.Entry e : index.entries) if (e.in(f)) n++;
        return n;
    }

    private void teleport(DropViewerData.Entry e, DropViewerData.Detail d, long now) {
        // The value 65535 in d.teleport is treated as having no teleport; clicks during the busy
        // window are ignored as well.
        if (now < pendingUntil || d.teleport == 65535) return;
        if (d.teleportWild > 0) {
            // Wilderness targets open a dialog carrying e.id as payload; the real command is sent
            // from render() when the dialog is confirmed, with flag 1 instead of 0.
            confirm.show("Wilderness teleport",
                    e.name + " is in level " + d.teleportWild
                    + " Wilderness. Other players can attack you there and you can lose your items. Teleport anyway?",
                    "Teleport", true, e.id, now);
            return;
        }
        // The busy window is 2.5 s from the click; the confirmed path sets the same window.
        pendingUntil = now + 2500;
        GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_DROP_VIEWER, "tp", e.id, 0);
    }

    // ---- layout ----

    @Override public int preferredWidth() { return 760; }
    @Override public int preferredHeight() { return 520; }

    @Override
    public void render(UiContext ctx, Rect panel) {
        // Hover and hit geometry are rebuilt every frame; clearing them first keeps a stale row
        // from drawing a hover card or taking input.
        hoverRow = null;
        hoverRect = null;
        rowRects.clear();
        rowIds.clear();
        dropRects.clear();
        teleportRect = null;

        // Below 620 px, compact layout shrinks the list, labels, row heights and header.
        boolean compact = panel.w < 620;
        String sub = null;
        // The subtitle shows the entry count, plus the luck bonus when it is above zero; with no
        // index yet, no subtitle is shown.
        if (index != null) sub = index.entries.length + " monsters"
                + (index.luckPercent > 0 ? "  -  your luck +" + index.luckPercent + "%" : "");
        Widgets.Frame f = Widgets.frame(ctx, panel, "Boss Drops", sub);
        // Closing mid-frame returns at once, so nothing else is drawn or sent this frame.
        if (f.closeClicked) { GoopyUi.close(); return; }
        // Everything below lays out inside the frame's content area, 8 px in on the sides and 6 px
        // at top and bottom.
        Rect c = f.content.inset(8, 6);

        if (index == null) {
            Widgets.emptyState(c, null, "Loading the drop tables...", "One moment.");
            return;
        }
        // Keep asking for the selected monster's table until it arrives.
        if (selected >= 0 && !details.containsKey(selected)) requestEntry(selected, ctx.now);

        // While the dialog is open, all list, chip and table input is disabled for this frame; it
        // is turned back on before the dialog draws.
        ctx.inputEnabled = !confirm.isOpen();

        // Left: the monster list. Right: the selected monster's drops.
        int leftW = compact ? 162 : Math.min(224, Math.max(196, panel.w * 3 / 10));
        Rect left = new Rect(c.x, c.y, leftW, c.h);
        // The table starts 13 px right of the list, leaving room for the two-pixel divider drawn
        // at offsets 6 and 7.
        Rect main = new Rect(left.right() + 6 + 7, c.y, c.right() - (left.right() + 6 + 7), c.h);
        renderLeft(ctx, left, compact);
        // A dark line then a lighter one beside it form the divider between the panes.
        Gfx.vline(left.right() + 3 + 3, c.y + 2, c.h - 4, 0x040505, 160);
        Gfx.vline(left.right() + 3 + 4, c.y + 2, c.h - 4, 0x3E3013, 120);
        renderMain(ctx, main, compact);

        // Hover card last, so it floats above both cards and scrolled rows.
        if (hoverRow != null && !confirm.isOpen()) hoverCard(panel, hoverRect, hoverRow);

        ctx.inputEnabled = true;
        // The dialog renders after input is re-enabled, so it can take clicks while the panes
        // underneath could not.
        ConfirmDialog.Result r = confirm.render(ctx, panel);
        if (r == ConfirmDialog.Result.CONFIRMED) {
            pendingUntil = ctx.now + 2500;
            // The payload is the entry id stored when the dialog was shown, not the current
            // selection, which may have changed meanwhile.
            GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_DROP_VIEWER, "tp", confirm.payload(), 1);
        }
    }

    // ---- left: the monster list ----

    private void renderLeft(UiContext ctx, Rect r, boolean compact) {
        Rect sr = new Rect(r.x, r.y, r.w, 24);
        // The search box reports edits through its return value, handled the same way as typed
        // keys.
        if (search.render(ctx, sr, compact ? "Search..." : "Search monsters...")) onSearchChanged();

        // Filter chips below the search box, wrapping onto more rows as needed.
        int y = sr.bottom() + 6, x = r.x, ch = 17;
        String[] labels = compact ? CHIPS_SHORT : CHIPS;
        for (int i = 0; i < labels.length; i++) {
            int w = Text.width(Text.small, labels[i]) + (compact ? 9 : 12);
            // A chip wraps to a new row only when it overflows and isn't first on its row, so a
            // chip wider than the pane still sits alone rather than wrapping endlessly; rows are
            // 17 + 3 = 20 px apart.
            if (x + w > r.right() && x > r.x) { x = r.x; y += ch + 3; }
            int gap = compact ? 2 : 3;
            Rect cr = new Rect(x, y, w, ch);
            chipRects[i] = cr;
            boolean on = filter == CHIP_FILTERS[i], hot = ctx.hover(cr);
            // Each chip's hover animation key is OR-ed with its index, keeping it separate from
            // the other chips.
            float t = ctx.anim(0x0C_0100000000L | i, hot);
            int edge = on ? Theme.EMERALD : Gfx.mix(Theme.WELL_EDGE, 0x7D6127, t);
            Gfx.fillRoundRect(cr.x, cr.y, cr.w, cr.h, 8, 0x040505, 256);
            Gfx.gradientRoundRect(cr.x + 1, cr.y + 1, cr.w - 2, cr.h - 2, 7,
                    on ? 0x245C3E : Gfx.mix(0x1B2420, 0x26332C, t),
                    on ? 0x173826 : 0x111613, 256);
            Gfx.roundRect(cr.x + 1, cr.y + 1, cr.w - 2, cr.h - 2, 7, edge, 230);
            Text.center(Text.small, labels[i], cr.cx(), Text.centerY(Text.small, cr.y, cr.h),
                    on ? 0xFFFFFF : Gfx.mix(0xA39D88, 0xF2D98E, t), 0);
            // The tooltip uses the full label and counts the whole index for that filter, with
            // "monster" singular only for exactly one.
            ctx.tooltip(cr, 0x0C_0100000100L | i, CHIPS[i] + ": " + count(CHIP_FILTERS[i])
                    + (count(CHIP_FILTERS[i]) == 1 ? " monster" : " monsters"));
            if (ctx.clicked(cr)) setFilter(CHIP_FILTERS[i]);
            x += w + gap;
        }
        // y now marks the top of the list well, 6 px below the last chip row.
        y += ch + 6;

        Rect well = new Rect(r.x, y, r.w, r.bottom() - y);
        Widgets.well(well);
        Rect view = well.inset(3);

        List<DropViewerData.Entry> shown = visible();
        if (shown.isEmpty()) {
            Widgets.emptyState(view, null, "No monsters",
                    search.isEmpty() ? "Nothing in this group." : "Nothing matches \"" + search.text() + "\".");
            return;
        }
        // Group headers only in the unfiltered, unsearched view.
        boolean headers = filter == 0 && search.isEmpty();

        int rh = compact ? 30 : 32, hh = 17;
        // Headers are added whenever primary changes between neighbours, so the entries of one
        // group must be adjacent in index order or its header shows again; primary must also be a
        // valid GROUP_TITLES index.
        List<Object> rows = new ArrayList<Object>();   // Integer = group header, Entry = monster
        int last = -1;
        for (DropViewerData.Entry e : shown) {
            if (headers && e.primary != last) { rows.add(e.primary); last = e.primary; }
            rows.add(e);
        }
        // First pass sums the content height and finds the selected row's offset: headers take 17
        // px, entries rh + 2.
        int content = 0, selY = -1;
        for (Object o : rows) {
            if (o instanceof DropViewerData.Entry && ((DropViewerData.Entry) o).id == selected) selY = content;
            content += o instanceof Integer ? hh : rh + 2;
        }
        // Scroll the selected row into view once, leaving room for a header above it.
        if (revealSelected && selY >= 0) {
            revealSelected = false;
            // Reveals from one header height above the row: with a header then two entries above,
            // non-compact, selY = 17 + 34 + 34 = 85, giving a reveal from 68 with height 49.
            listScroll.revealNext(Math.max(0, selY - hh), rh + hh);
        }
        // begin() returns the current scroll offset; rows are placed at their content offset minus
        // it.
        int top = listScroll.begin(ctx, view, content);
        // Row width leaves room for the scrollbar gutter, less 2 px.
        int rw = view.w - ScrollArea.gutter() + 2;
        int yy = 0;
        for (Object o : rows) {
            int h = o instanceof Integer ? hh : rh + 2;
            // Rows outside the scrolled window are skipped, but yy still advances, keeping later
            // offsets right.
            if (listScroll.visible(yy, h)) {
                int ry = view.y + yy - top;
                if (o instanceof Integer) {
                    String name = GROUP_TITLES[(Integer) o].toUpperCase();
                    Text.draw(Text.small, name, view.x + 5, ry + 4, 0x7D6127, -1);
                    int lx = view.x + 9 + Text.width(Text.small, name);
                    Gfx.hlineFade(lx, ry + 9, rw - (lx - view.x) - 2, 0x3E3013, 220);
                } else {
                    entryRow(ctx, new Rect(view.x, ry, rw, rh), view, (DropViewerData.Entry) o, compact);
                }
            }
            yy += h;
        }
        listScroll.end(ctx);
    }

    private void entryRow(UiContext ctx, Rect row, Rect view, DropViewerData.Entry e, boolean compact) {
        // Hover and clicks need the mouse inside the list view, so parts of rows clipped by the
        // scroll area can't react.
        boolean inView = view.contains(ctx.mouseX, ctx.mouseY);
        boolean hot = inView && ctx.hover(row), selRow = e.id == selected;
        float t = ctx.anim(0x0C_0200000000L | e.id, hot);
        // The selection animation has its own slot above the 16-bit ids, so no row's hover key
        // can share it; it takes 160 ms.
        float s = ctx.anim(0x0C_0200000000L | 0x10000L | e.id, selRow, 160);
        // The row colours blend twice: first toward the hover colour by t, then toward the
        // selected colour by s.
        int top0 = Gfx.mix(Gfx.mix(Theme.CARD_TOP, Theme.CARD_HOVER, t), Theme.CARD_SELECTED, s);
        int bot0 = Gfx.mix(Gfx.mix(Theme.CARD, Gfx.shade(Theme.CARD_HOVER, -6), t), Gfx.shade(Theme.CARD_SELECTED, -10), s);
        // While s is above zero, a pulsing glow is drawn, scaled by s so it fades with the
        // selection animation.
        if (s > 0) Gfx.glow(row.x, row.y, row.w, row.h, 4, Theme.EMERALD, (int) ((40 + 50 * ctx.pulse()) * s), 3);
        Gfx.fillRoundRect(row.x, row.y, row.w, row.h, 4, 0x070908, 256);
        Gfx.gradientRoundRect(row.x + 1, row.y + 1, row.w - 2, row.h - 2, 3, top0, bot0, 256);
        Gfx.hline(row.x + 3, row.y + 1, row.w - 6, 0xFFFFFF, (int) (12 + 10 * t));
        if (s > 0) {
            Gfx.roundRect(row.x, row.y, row.w, row.h, 4, Theme.EMERALD, (int) (220 * s));
            Gfx.fillRect(row.x + 1, row.y + 5, 2, row.h - 10, Theme.EMERALD_LIGHT, (int) (256 * s));
        } else if (t > 0) {
            Gfx.roundRect(row.x, row.y, row.w, row.h, 4, 0x7D6127, (int) (200 * t));
        }

        // The monster's icon in a small round well.
        int icx = row.x + 17, icy = row.cy();
        Gfx.fillCircle(icx + 0.5f, icy + 0.5f, 12.5f, 0x0B0F0D, 220);
        // Bosses get a gold ring around the icon well; others use the well edge colour.
        Gfx.ring(icx + 0.5f, icy + 0.5f, 12.5f, 1f, e.boss() ? 0x7D6127 : Theme.WELL_EDGE, 230);
        // The value 65535 in e.icon is treated as having no icon, leaving the well empty.
        if (e.icon != 65535) {
            Icons.drawItemFit(e.icon, icx, icy, 24, e.locked() ? Icons.Style.LOCKED : Icons.Style.NORMAL, 256);
        }

        int tx = row.x + 34;
        // Kills show only when above zero; its width plus 6 px is taken from the room given to the
        // name.
        String kc = e.kc > 0 ? DropViewerData.shortNumber(e.kc) + " kc" : null;
        int kcW = kc == null ? 0 : Text.width(Text.small, kc) + 6;
        // Locked monsters read dimmed.
        int nameColor = selRow ? 0xF2D98E
                : e.locked() ? 0x6E6B5D : Gfx.mix(0xECE4CF, 0xFFFFFF, t);
        Text.draw(Text.regular, Text.fit(Text.regular, e.name, row.right() - tx - 6 - kcW), tx, row.y + 3, nameColor, 0);

        // Second line: optional boss star, then combat level, then the Wilderness level when above
        // zero.
        int ly = row.y + (compact ? 16 : 17), x = tx;
        if (e.boss()) { Icons.star(x + 3.5f, ly + 5.5f, 3.6f, true, 0xC8A24A, 230); x += 9; }
        String lv = "Lv " + e.combat;
        Text.draw(Text.small, lv, x, ly, 0xA39D88, 0);
        x += Text.width(Text.small, lv) + 6;
        if (e.wildLevel > 0) {
            Icons.skull(x + 3, ly + 5.5f, 3.4f, Theme.dangerColor(e.wildLevel), 256);
            Text.draw(Text.small, Integer.toString(e.wildLevel), x + 8, ly, Theme.dangerColor(e.wildLevel), 0);
        }
        if (kc != null) Text.right(Text.small, kc, row.right() - 6, row.y + 5, 0xC8A24A, 0);

        // Hit rectangles are recorded only for rows wholly inside the view.
        if (row.y >= view.y && row.bottom() <= view.bottom()) {
            rowRects.add(row);
            rowIds.add(e.id);
        }
        // Clicking selects and requests at once, bypassing revealSelected since the row is already
        // on screen.
        if (inView && ctx.clicked(row)) select(e.id, true);
    }

    // ---- right: the drop table ----

    private void renderMain(UiContext ctx, Rect r, boolean compact) {
        // The selection may be -1 or missing from the index; both give the empty prompt.
        DropViewerData.Entry e = index.entry(selected);
        if (e == null) {
            Widgets.emptyState(r, null, "Pick a monster", "Choose one on the left to see what it drops.");
            return;
        }
        // d is null until the table arrives; the header still draws, with no kill box and no
        // location.
        DropViewerData.Detail d = details.get(e.id);

        int hh = compact ? 52 : 66;
        Rect head = new Rect(r.x, r.y, r.w, hh);
        header(ctx, head, e, d, compact);

        int ty = head.bottom() + 6, barH = 22, x = r.x, right = r.right();
        // The button is only offered once the table is known and has a teleport target; its width
        // then narrows the room left for the chips.
        if (d != null && d.teleport != 65535) {
            String label = d.teleportWild > 0 ? "Teleport (Wild " + d.teleportWild + ")" : "Teleport";
            // Compact layout drops the Wilderness level from the label; the danger style and
            // tooltip still show it.
            if (compact) label = "Teleport";
            int bw = Text.width(Text.bold, label) + 24;
            Rect btn = new Rect(right - bw, ty, bw, barH);
            teleportRect = btn;
            boolean busy = ctx.now < pendingUntil;
            // Disabled during the busy window, so a second click can't send a duplicate teleport.
            if (Widgets.button(ctx, btn, 0x0C_040000000AL, busy ? "..." : label,
                    d.teleportWild > 0 ? Widgets.ButtonStyle.DANGER : Widgets.ButtonStyle.PRIMARY, !busy)) teleport(e, d, ctx.now);
            ctx.tooltip(btn, 0x0C_040000000BL, d.teleportWild > 0
                    ? "Teleport - Wilderness level " + d.teleportWild + ", you will be asked to confirm"
                    : "Teleport there (the teleport screen's destination)");
            right = btn.x - 8;
        }
        // Fact chips: your luck, then collection-log progress, then the table's note.
        if (d != null) {
            // A multiplier of exactly 1000 permille, i.e. x1, is hidden as it changes nothing.
            if (d.luck() && d.luckPermille != 1000) {
                String l = "Your luck x" + luckText(d.luckPermille);
                int w = Text.width(Text.small, l) + 24;
                // Each chip is drawn only if it fits before the teleport button; a chip that
                // doesn't fit is skipped and x stays put for the next.
                if (x + w <= right) {
                    Rect chip = new Rect(x, ty + 3, w, 16);
                    pill(chip, Theme.EMERALD);
                    clover(chip.x + 10, chip.cy() + 0.5f, 3.2f, Theme.EMERALD_LIGHT, 256);
                    Text.draw(Text.small, l, chip.x + 17, Text.centerY(Text.small, chip.y, chip.h),
                            Theme.EMERALD_LIGHT, 0);
                    ctx.tooltip(chip, 0x0C_040000000CL, "Pets, rank, account mode and events improve these chances:"
                            + " the green rates are yours");
                    x += w + 6;
                }
            }
            int logged = d.logged();
            if (logged > 0) {
                String l = d.collected() + "/" + logged + " logged";
                int w = Text.width(Text.small, l) + 24;
                if (x + w <= right) {
                    Rect chip = new Rect(x, ty + 3, w, 16);
                    pill(chip, 0xC8A24A);
                    check(chip.x + 10, chip.cy() + 0.5f, 3.4f, 0xF2D98E, 256);
                    Text.draw(Text.small, l, chip.x + 17, Text.centerY(Text.small, chip.y, chip.h),
                            0xF2D98E, 0);
                    ctx.tooltip(chip, 0x0C_040000000DL, "Collection log: " + d.collected() + " of the " + logged
                            + " log items here are ticked");
                    x += w + 6;
                }
            }
            // The note takes whatever width remains, only when over 40 px; if it is cut short, its
            // full text goes in a tooltip.
            if (d.note != null && !d.note.isEmpty() && right - x > 40) {
                Rect nr = new Rect(x, ty, right - x, barH);
                Text.draw(Text.small, Text.fit(Text.small, d.note, nr.w), nr.x,
                        Text.centerY(Text.small, nr.y, nr.h), 0x6E6B5D, -1);
                if (Text.width(Text.small, d.note) > nr.w) ctx.tooltip(nr, 0x0C_040000000EL, d.note);
            }
        }

        // The table well fills the rest of the pane below the 22 px fact bar and a 6 px gap.
        int gy = ty + barH + 6;
        Rect well = new Rect(r.x, gy, r.w, r.bottom() - gy);
        Widgets.well(well);
        Rect view = well.inset(3);

        if (d == null) {
            Widgets.emptyState(view, null, "Loading drops...", null);
            return;
        }
        // An empty table gets its own message, distinct from one still loading.
        if (d.rows.length == 0) {
            Widgets.emptyState(view, null, "No drops here",
                    "Everything on its table is Wilderness-only or switched off right now.");
            return;
        }
        drops(ctx, view, d, compact);
    }

    /** A permille multiplier as a decimal with at most two places and one
     *  trailing zero trimmed, e.g. 1250 -> "1.25", 1500 -> "1.5"
     *  (the "x" prefix is added at the call site). */
    private static String luckText(int permille) {
        // Rounds to hundredths first: 1005 -> 101 -> "1.01", 950 -> 95 -> "0.95".
        int hundredths = Math.round(permille / 10f);
        // The fraction is zero-padded to two digits, so 105 hundredths gives "1.05", not "1.5".
        String s = (hundredths / 100) + "." + (hundredths % 100 < 10 ? "0" : "") + (hundredths % 100);
        // Only one zero is trimmed: 2000 permille gives "2.00" -> "2.0".
        return s.endsWith("0") ? s.substring(0, s.length() - 1) : s;
    }

    /** A translucent chip for facts above the table. */
    private static void pill(Rect r, int color) {
        // The fill is the given colour blended toward black, under a brighter outline and a faint
        // top highlight.
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 8, Gfx.blend(color, 0x000000, 175), 235);
        Gfx.roundRect(r.x, r.y, r.w, r.h, 8, color, 190);
        Gfx.hline(r.x + 6, r.y + 1, r.w - 12, 0xFFFFFF, 16);
    }

    private void header(UiContext ctx, Rect head, DropViewerData.Entry e, DropViewerData.Detail d, boolean compact) {
        boolean wild = e.wildLevel > 0;
        // A framed card with a tinted field and a glow fading in from the left.
        Gfx.fillRoundRect(head.x, head.y, head.w, head.h, 4, 0x040505, 256);
        Gfx.gradientRoundRect(head.x + 1, head.y + 1, head.w - 2, head.h - 2, 3,
                wild ? Gfx.mix(0x3A1D18, Theme.CARD_TOP, 0.55f) : Gfx.mix(Theme.CARD_SELECTED, Theme.CARD_TOP, 0.55f),
                0x0E1311, 256);
        // The glow colour puts Wilderness before boss: red for any Wilderness monster, gold for
        // other bosses, emerald otherwise.
        int glow = wild ? 0xE2443A : e.boss() ? 0xC8A24A : Theme.EMERALD;
        // The glow covers at most 240 px, with alpha 40 * (1 - i/240)^2: 40 at the left edge, 10
        // at i = 120, near zero at the right.
        for (int i = 0; i < Math.min(240, head.w - 2); i++) {
            float fade = 1f - i / 240f;
            Gfx.vline(head.x + 1 + i, head.y + 1, head.h - 2, glow, (int) (40 * fade * fade));
        }
        Gfx.hline(head.x + 4, head.y + 1, head.w - 8, 0xFFFFFF, 16);
        Gfx.roundRect(head.x + 1, head.y + 1, head.w - 2, head.h - 2, 3,
                e.boss() ? 0x7D6127 : Theme.CARD_EDGE_LIGHT, 256);

        // The monster's icon in a framed round medallion.
        int mr = compact ? 18 : 24;
        float mx = head.x + 10 + mr + 0.5f, my = head.cy() + 0.5f;
        Gfx.fillCircle(mx, my, mr + 3, 0x040505, 256);
        Gfx.fillCircle(mx, my, mr + 2, e.boss() ? 0xC8A24A : 0x7D6127, 256);
        Gfx.ring(mx, my, mr + 2, 1.2f, e.boss() ? 0xF2D98E : 0xC8A24A, 256);
        Gfx.fillCircle(mx, my, mr - 1, 0x040505, 256);
        // Concentric discs shrinking by 2 px, each raised a little more: with mr = 24, radii run
        // from 22 to 2 and the smallest sits 5 px higher, shading the medallion.
        for (int i = mr - 2; i > 0; i -= 2) {
            Gfx.fillCircle(mx, my - (mr - 2 - i) * 0.25f, i, Gfx.mix(0x3A4D42, 0x0D1210, (float) i / mr), 256);
        }
        if (e.icon != 65535) {
            Icons.drawLarge(e.icon, Math.round(mx), Math.round(my), compact ? 30 : 40, Icons.Style.NORMAL, 256);
        }

        // The kill count in a box on the right.
        int kcW = 0;
        // The kill box appears only when the detail reports a kill count; its width is then taken
        // from the title space.
        if (d != null && d.hasKc()) {
            String kc = DropViewerData.number(d.kc);
            // The box fits the wider of the number and the "KILLS" label, plus 22 px of padding.
            kcW = Math.max(Text.width(Text.bold, kc), Text.width(Text.small, "KILLS")) + 22;
            Rect kb = new Rect(head.right() - 8 - kcW, head.y + 9, kcW, head.h - 18);
            Gfx.fillRoundRect(kb.x, kb.y, kb.w, kb.h, 4, 0x000000, 90);
            Gfx.roundRect(kb.x, kb.y, kb.w, kb.h, 4, Theme.WELL_EDGE, 256);
            Gfx.hline(kb.x + 3, kb.y, kb.w - 6, 0x3E3013, 256);
            Text.center(Text.small, "KILLS", kb.cx(), kb.y + 4, 0x6E6B5D, -1);
            // The number drops lower in boxes taller than 34 px, so it stays centred in the
            // larger, non-compact header.
            Text.center(Text.bold, kc, kb.cx(), kb.y + (kb.h > 34 ? 19 : 16), 0xF2D98E, 0);
            ctx.tooltip(kb, 0x0C_0400000014L, "Your " + e.name + " kill count (collection log)");
        }

        // Title text runs from just past the medallion to the kill box, or to 10 px from the edge
        // when there is none.
        int tx = Math.round(mx + mr + 12), tRight = head.right() - 10 - (kcW > 0 ? kcW + 8 : 0);
        int nameY = head.y + (compact ? 5 : 8);
        Text.draw(Text.bold, Text.fit(Text.bold, e.name, tRight - tx), tx, nameY, e.boss() ? 0xF2D98E : 0xF2D98E, 0);

        int ly = nameY + (compact ? 16 : 19), x = tx;
        String cb = "Combat " + e.combat;
        Text.draw(Text.small, cb, x, ly + 1, 0xECE4CF, 0);
        x += Text.width(Text.small, cb) + 8;
        // Each badge is drawn only if it fits before tRight, and x advances only for badges drawn.
        if (x + 50 < tRight) x += Widgets.dangerBadge(x, ly, e.wildLevel) + 5;
        if (e.boss() && x + Widgets.badgeWidth("Boss", false) < tRight)
            x += Widgets.badge(x, ly, "Boss", 0xC8A24A, null) + 5;
        if (e.locked() && x + Widgets.badgeWidth("Donator rank", false) < tRight)
            Widgets.badge(x, ly, "Donator rank", 0xEC8A2C, null);

        // A null or empty location leaves the third line blank.
        String where = d == null ? "" : d.location;
        if (where != null && !where.isEmpty()) {
            int wy = ly + (compact ? 15 : 18);
            Text.draw(Text.small, Text.fit(Text.small, where, tRight - tx), tx, wy, 0xA39D88, 0);
        }
    }

    private void drops(UiContext ctx, Rect view, DropViewerData.Detail d, boolean compact) {
        int rh = compact ? 28 : 30, hh = 19;
        List<Object> rows = new ArrayList<Object>();          // Integer = tier header, Row = item
        int last = -1;
        for (DropViewerData.Row row : d.rows) {
            // A tier header is inserted whenever the tier changes, so rows are expected grouped by
            // tier; tier must index TIER_TITLES and tierCounts.
            if (row.tier != last) { rows.add(row.tier); last = row.tier; }
            rows.add(row);
        }
        // Content starts at 2 px and yy below starts there too, giving a small top margin.
        int content = 2;
        for (Object o : rows) content += o instanceof Integer ? hh : rh + 1;
        int top = dropScroll.begin(ctx, view, content);
        // i counts item rows only, skipping headers; it drives zebra striping and each row's
        // animation key.
        int rw = view.w - ScrollArea.gutter() + 2, yy = 2, i = 0;
        boolean inView = view.contains(ctx.mouseX, ctx.mouseY);

        for (Object o : rows) {
            int h = o instanceof Integer ? hh : rh + 1;
            if (dropScroll.visible(yy, h)) {
                int ry = view.y + yy - top;
                if (o instanceof Integer) {
                    int tier = (Integer) o;
                    String name = TIER_TITLES[tier].toUpperCase();
                    int color = TIER_COLORS[tier];
                    Gfx.fillCircle(view.x + 8.5f, ry + 9.5f, 2.5f, color, 230);
                    Text.draw(Text.small, name, view.x + 15, ry + 4, color, 0);
                    // The header count comes from the detail's tierCounts, not from counting rows.
                    String count = Integer.toString(d.tierCounts[tier]);
                    int lx = view.x + 15 + Text.width(Text.small, name) + 5;
                    Text.draw(Text.small, count, lx, ry + 4, 0x6E6B5D, -1);
                    lx += Text.width(Text.small, count) + 6;
                    Gfx.hlineFade(lx, ry + 9, rw - (lx - view.x) - 2, 0x3E3013, 220);
                } else {
                    dropRow(ctx, new Rect(view.x, ry, rw, rh), inView, (DropViewerData.Row) o, i, compact);
                }
            }
            // i advances for every item row, drawn or not, so a row keeps its stripe and animation
            // key as it scrolls.
            if (!(o instanceof Integer)) i++;
            yy += h;
        }
        dropScroll.end(ctx);
    }

    private void dropRow(UiContext ctx, Rect row, boolean inView, DropViewerData.Row it, int i, boolean compact) {
        boolean hot = inView && ctx.hover(row);
        // Hover animations are keyed by position in the table, so a new monster's rows pick up old
        // values at the same positions.
        float t = ctx.anim(0x0C_0300000000L | i, hot);
        dropRects.add(row);
        int tierColor = TIER_COLORS[it.tier];
        // Rows from the rare drop table (flag 128) are drawn muted.
        boolean rareTable = it.has(128);

        // Even rows get a faint fill, striping the table.
        if (i % 2 == 0) Gfx.fillRoundRect(row.x, row.y, row.w, row.h, 3, 0xFFFFFF, 6);
        if (t > 0) {
            Gfx.fillRoundRect(row.x, row.y, row.w, row.h, 3, Theme.CARD_HOVER, (int) (200 * t));
            Gfx.roundRect(row.x, row.y, row.w, row.h, 3, 0x7D6127, (int) (190 * t));
        }

        // Collection log at a glance: a ticked dot when collected, a plain ring when not yet.
        int cx = row.x + 9, cy = row.cy();
        // Collected items show a filled tick; items in the log but not yet collected show an empty
        // ring; the rest show nothing.
        if (it.collected()) {
            Gfx.fillCircle(cx + 0.5f, cy + 0.5f, 5.5f, Theme.EMERALD_DARK, 256);
            check(cx + 0.5f, cy + 0.5f, 3.3f, Theme.EMERALD_LIGHT, 256);
        } else if (it.logged()) {
            Gfx.ring(cx + 0.5f, cy + 0.5f, 5f, 1f, 0x6E6B5D, 200);
        }

        // The item itself, in a small well.
        int ix = row.x + 18, slot = row.h - 4;
        Gfx.fillRoundRect(ix, row.y + 2, slot, slot, 3, 0x0B0F0D, 230);
        // Rows with flag 64 get a tier-tinted slot border and, further down, a tier-tinted name.
        Gfx.roundRect(ix, row.y + 2, slot, slot, 3,
                it.has(64) ? Gfx.mix(0x7D6127, tierColor, 0.3f) : Theme.WELL_EDGE, 230);
        Icons.drawItemFit(it.item, ix + slot / 2, row.y + 2 + slot / 2, slot - 2,
                rareTable ? Icons.Style.LOCKED : Icons.Style.NORMAL, 256);

        // The chance per kill, right-aligned, with its percentage below it.
        boolean locked = it.mine <= 0f && it.base > 0f;
        boolean lucky = it.lucky() && !locked;
        // Lucky rows show the player's own chance; all others show the base chance.
        float prob = lucky ? it.mine : it.base;
        String rate = DropViewerData.oneIn(prob);
        // Chances of 0.9999 or more count as every kill: no percentage, and the rate line is
        // centred vertically.
        String pct = prob >= 0.9999f ? "" : DropViewerData.percent(prob);
        int rateW = compact ? 66 : 76, rx = row.right() - 6;
        // A rate your luck raises reads green; one it lowers reads amber.
        boolean better = it.mine > it.base;
        // Any rate not raised by luck, including one that is equal, reads amber.
        int luckColor = better ? Theme.EMERALD_LIGHT : 0xD9A64A;
        int rateColor = locked ? 0x6E6B5D
                : prob >= 0.9999f ? 0xA39D88 : lucky ? luckColor : Gfx.mix(tierColor, 0xFFFFFF, 0.15f);
        Text.right(Text.regular, rate, rx, pct.isEmpty() ? Text.centerY(Text.regular, row.y, row.h) : row.y + 2,
                rateColor, 0);
        if (!pct.isEmpty()) Text.right(Text.small, pct, rx, row.y + 15,
                lucky ? Gfx.mix(luckColor, 0xA39D88, 0.45f) : 0x6E6B5D, 0);
        if (locked) {
            // The mark sits just left of the rate text; its height follows whether a percentage
            // line is drawn.
            lock(rx - Text.width(Text.regular, rate) - 8, pct.isEmpty() ? row.cy() : row.y + 8.5f, 0xEC8A2C, 230);
        } else if (lucky && prob < 0.9999f) {
            clover(rx - Text.width(Text.regular, rate) - 7, row.y + 8.5f, 3f, better ? Theme.EMERALD : 0xB08636, 230);
        }

        String qty = DropViewerData.quantity(it.min, it.max);
        // The quantity is right-aligned against a fixed-width rate column: 66 px compact, 76 px
        // otherwise.
        int qx = row.right() - rateW - 6;
        if (!qty.isEmpty()) Text.right(Text.small, qty, qx, Text.centerY(Text.small, row.y, row.h), 0xECE4CF, 0);
        int qtyW = Text.width(Text.small, qty);

        // The name's width ends 8 px before the quantity text; the tags line below reuses the same
        // bound.
        int tx = ix + slot + 7, maxName = qx - qtyW - 8 - tx;
        int nameColor = rareTable ? 0xA39D88
                : it.has(64) ? Gfx.mix(tierColor, 0xF2D98E, 0.4f) : 0xECE4CF;
        Text.draw(Text.regular, Text.fit(Text.regular, it.name, maxName), tx, row.y + 2,
                t > 0 ? Gfx.mix(nameColor, 0xFFFFFF, t * 0.5f) : nameColor, 0);

        // The tags line: where it comes from, then only what is special.
        int sy = row.y + (compact ? 15 : 16), sx = tx;
        // The source is plain text; each later flag adds a pill, and tags that don't fit are
        // skipped as tag() explains.
        sx = tag(sx, sy, it.source, 0x6E6B5D, maxName, tx, false);
        if (it.has(8)) sx = tag(sx, sy, "Wilderness only", 0xE2443A, maxName, tx, true);
        if (it.has(16)) sx = tag(sx, sy, "Beta only", 0xEC8A2C, maxName, tx, true);
        if (it.has(32)) tag(sx, sy, "Changes at launch", 0xE9C646, maxName, tx, true);

        // Only the hovered row is kept, to draw its card after both panes.
        if (hot) { hoverRow = it; hoverRect = row; }
    }

    /** One inline tag. Tags that do not fit are dropped, not clipped: the
     *  hover card carries them. */
    private static int tag(int x, int y, String text, int color, int maxW, int left, boolean pill) {
        int w = Text.width(Text.small, text) + (pill ? 8 : 0);
        // A tag that doesn't fit returns x unchanged, so a shorter tag after it may still fit.
        if (x + w > left + maxW) return x;
        if (pill) {
            Gfx.fillRoundRect(x, y, w, 12, 6, Gfx.blend(color, 0x000000, 185), 230);
            Gfx.roundRect(x, y, w, 12, 6, color, 150);
            Text.draw(Text.small, text, x + 4, y, Gfx.mix(color, 0xFFFFFF, 0.3f), 0);
        } else {
            Text.draw(Text.small, text, x, y, color, 0);
        }
        return x + w + 6;
    }

    /** The floating card: everything worth knowing about one drop. */
    private void hoverCard(Rect panel, Rect row, DropViewerData.Row it) {
        List<String> lines = new ArrayList<String>();
        List<Integer> colors = new ArrayList<Integer>();

        // A range when max exceeds min; otherwise a single amount, at least 1.
        String qty = it.max > it.min ? DropViewerData.number(it.min) + " - " + DropViewerData.number(it.max)
                : DropViewerData.number(Math.max(1L, it.min));
        lines.add(it.source + "   |   amount " + qty);
        colors.add(0xA39D88);

        if (it.value > 0) {
            // The drop's value uses integer midpoint division: min 1, max 4 gives (1 + 4) / 2 = 2,
            // so total = value * 2.
            long total = it.value * Math.max(1L, (it.min + it.max) / 2L);
            lines.add("Value guide: " + DropViewerData.number(it.value) + " gp each"
                    + (it.max > 1 ? " (~" + DropViewerData.shortNumber(total) + " a drop)" : ""));
            colors.add(0xF2D98E);
        }

        // The card checks the rank lock first, then every-kill drops, then the plain chance; only
        // the last can add a luck line.
        if (it.mine <= 0f && it.base > 0f) {
            lines.add("Your rank can't get this loot here (" + DropViewerData.oneIn(it.base) + " for the right rank)");
            colors.add(0xEC8A2C);
        } else if (it.base >= 0.9999f) {
            lines.add("Drops every kill");
            colors.add(0xECE4CF);
        } else {
            lines.add("Chance per kill: " + DropViewerData.oneIn(it.base)
                    + "  (" + DropViewerData.percent(it.base) + ")");
            colors.add(0xECE4CF);
            if (it.lucky()) {
                lines.add("With your luck: " + DropViewerData.oneIn(it.mine)
                        + "  (" + DropViewerData.percent(it.mine) + ")"
                        + (it.mine < it.base ? " - luck favours the rarer tables" : ""));
                colors.add(it.mine > it.base ? Theme.EMERALD_LIGHT : 0xD9A64A);
            } else if (it.has(4)) {
                lines.add("Luck (pets, rank, mode, events) improves it");
                colors.add(0x6E6B5D);
            }
        }

        if (it.has(128))
            { lines.add("Rare drop table: a hit replaces the rest of the drop"); colors.add(0x6E6B5D); }
        if (it.has(8))
            { lines.add("Only drops in the Wilderness"); colors.add(0xE2443A); }
        if (it.has(16))
            { lines.add("Beta only: the launch economy removes this drop"); colors.add(0xEC8A2C); }
        if (it.has(32))
            { lines.add("The amount changes with the launch economy"); colors.add(0xE9C646); }

        if (it.collected()) { lines.add("In your collection log"); colors.add(Theme.EMERALD); }
        else if (it.logged()) { lines.add("Not in your collection log yet"); colors.add(0x6E6B5D); }

        int w = Text.width(Text.bold, it.name);
        for (String l : lines) w = Math.max(w, Text.width(Text.small, l));
        // Width is the widest text plus 20 px, capped at 24 px less than the panel.
        w = Math.min(w + 20, panel.w - 24);
        // 26 px for the title and divider, then 13 px per line.
        int h = 26 + lines.size() * 13;

        // The card opens 40 px right of the row's start and 4 px below it.
        int x = row.x + 40, y = row.bottom() + 4;
        if (x + w > panel.right() - 10) x = panel.right() - 10 - w;
        // When it would pass 10 px above the panel's bottom, it flips above the row; the next line
        // keeps it at least 8 px below the panel top.
        if (y + h > panel.bottom() - 10) y = row.y - h - 4;
        y = Math.max(panel.y + 8, y);

        // A shadow offset by (2, 3) draws first, then the body, then a border tinted toward the
        // drop's tier colour.
        Gfx.fillRoundRect(x + 2, y + 3, w, h, 5, 0x000000, 110);
        Gfx.fillRoundRect(x, y, w, h, 5, 0x040505, 256);
        Gfx.gradientRoundRect(x + 1, y + 1, w - 2, h - 2, 4, 0x1F2A24, 0x0E1311, 250);
        Gfx.roundRect(x + 1, y + 1, w - 2, h - 2, 4, Gfx.mix(TIER_COLORS[it.tier], 0x7D6127, 0.5f), 256);
        Text.draw(Text.bold, Text.fit(Text.bold, it.name, w - 16), x + 9, y + 5, TIER_COLORS[it.tier], 0);
        Gfx.hlineFade(x + 6, y + 21, w - 12, 0x7D6127, 200);
        for (int i = 0; i < lines.size(); i++)
            Text.draw(Text.small, Text.fit(Text.small, lines.get(i), w - 18), x + 9, y + 25 + i * 13, colors.get(i), 0);
    }

    // ---- little vector marks, drawn instead of faked glyphs ----

    /** A check mark, for the collection-log ticks. */
    static void check(float cx, float cy, float r, int color, int alpha) {
        // Two strokes: a short one down to a low point at 0.3r left of centre, then a longer one
        // up to the right.
        Gfx.line(cx - r, cy, cx - r * 0.3f, cy + r * 0.75f, 1.6f, color, alpha);
        Gfx.line(cx - r * 0.3f, cy + r * 0.75f, cx + r, cy - r * 0.8f, 1.6f, color, alpha);
    }

    /** A padlock, for a drop your rank cannot get. */
    static void lock(float cx, float cy, int color, int alpha) {
        // A ring for the shackle sits 2.5 px above the centre, over a 7x6 body rounded to whole
        // pixels.
        Gfx.ring(cx, cy - 2.5f, 2.6f, 1.2f, color, alpha);
        Gfx.fillRoundRect(Math.round(cx - 3.5f), Math.round(cy - 1f), 7, 6, 1, color, alpha);
    }

    /** A four-leaf clover, for a rate your own luck changes. */
    static void clover(float cx, float cy, float r, int color, int alpha) {
        // Four circles of radius 0.58r, set 0.55r diagonally from the centre so they overlap: for
        // r = 3.2, offset 1.76 and radius about 1.86.
        float o = r * 0.55f, l = r * 0.58f;
        Gfx.fillCircle(cx - o, cy - o, l, color, alpha);
        Gfx.fillCircle(cx + o, cy - o, l, color, alpha);
        Gfx.fillCircle(cx - o, cy + o, l, color, alpha);
        Gfx.fillCircle(cx + o, cy + o, l, color, alpha);
        // The stem runs diagonally down to the right from just off the centre.
        Gfx.line(cx + r * 0.2f, cy + r * 0.2f, cx + r * 1.1f, cy + r * 1.3f, 1.1f, color, alpha);
    }
}
