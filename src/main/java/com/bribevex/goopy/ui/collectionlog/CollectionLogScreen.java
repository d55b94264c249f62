package com.bribevex.goopy.ui.collectionlog;

import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.GoopyUi;
import com.bribevex.goopy.ui.GoopyUiProtocol;
import com.bribevex.goopy.ui.GoopyUiReader;
import com.bribevex.goopy.ui.Icons;
import com.bribevex.goopy.ui.ItemGrid;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.ScrollArea;
import com.bribevex.goopy.ui.SearchField;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.Theme;
import com.bribevex.goopy.ui.UiContext;
import com.bribevex.goopy.ui.UiScreen;
import com.bribevex.goopy.ui.Widgets;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A window onto the player's collection log: group tabs and the entries of the
 * selected group (under category labels) down the left, and the selected entry's
 * items as a grid of tiles on the right - coloured when obtained, dimmed when
 * missing, with a hover card and a first-obtained date. A search field at the top
 * turns the right side into a result list: open a hit to jump to its entry and
 * briefly spotlight the item that was searched for.
 */
public final class CollectionLogScreen extends UiScreen {

    // Widget id namespaces.
    private static final long K = 0x20000000000L;
    /**
     * Each sub-namespace sets bit 41 (K) plus one of the values 1-7 in bits 32-34. The low 32 bits
     * are left for a per-widget index, so ids from different namespaces can't meet.
     */
    private static final long K_TAB     = K | 0x100000000L;
    private static final long K_ROW     = K | 0x200000000L;
    private static final long K_TILE    = K | 0x300000000L;
    private static final long K_BTN     = K | 0x400000000L;
    private static final long K_MISC    = K | 0x500000000L;
    private static final long K_HIT     = K | 0x600000000L;
    private static final long K_SEG     = K | 0x700000000L;

    // ---- interaction tuning --------------------------------------------------

    /** Quiet time after the last keystroke before a search is sent. */
    private static final int SEARCH_DELAY_MS = 260;
    /** How long a freshly obtained item glows in its tile. */
    private static final int NEW_PULSE_MS = 6000;
    /** How long a search-result spotlight lingers on the item it found. */
    private static final int FOCUS_PULSE_MS = 2600;

    /**
     * Tile side and gap in pixels; one grid column costs TILE + TILE_GAP = 48.
     */
    private static final int TILE = 42;
    private static final int TILE_GAP = 6;

    // ---- model (server-driven) ---------------------------------------------

    private CollectionLogData.Index index;
    /** Item details fetched so far, keyed by entry id. Entries load one at a time. */
    private final Map<Integer, CollectionLogData.Detail> details = new HashMap<>();
    /** The latest result of a search, if any. */
    private CollectionLogData.Results results;

    // ---- interaction state (client-only) -----------------------------------

    private int tab;
    /** Selected entry id, or -1. */
    private int selected = -1;
    /** Current item filter: 0 all, 1 obtained, 2 missing. */
    private int filter = 0;
    /**
     * The entry last asked for and when; requestEntry uses these to throttle repeats.
     */
    private long requestedAt;
    private int requested = -1;
    /** Scroll the entry list to the selection on the next render. */
    private boolean revealSelected;

    private final SearchField search = new SearchField(K_MISC | 1, 12);
    private final ScrollArea entryScroll = new ScrollArea(K_MISC | 2);
    private final ScrollArea gridScroll = new ScrollArea(K_MISC | 3);
    private final ScrollArea hitScroll = new ScrollArea(K_MISC | 4);
    /** The last query sent to the server, so the same query is not sent twice. */
    private String sentQuery = "";
    /** When the pending search may be sent. */
    private long searchDue;
    /** A claim is in flight; disables the button until the reply lands. */
    private boolean claimPending;

    /** Per-(entry,item) glow start times, so freshly obtained tiles can pulse. */
    private final Map<Long, Long> pulses = new HashMap<>();
    /** Item to spotlight in the grid after a search-result click, or -1. */
    private int focusItem = -1;
    /**
     * When the spotlight started, and whether the grid should scroll to it on its next render.
     */
    private long focusAt;
    private boolean revealFocus;

    /** The streak of recent obtains, drawn above the panel. */
    private final NewItemCelebration celebration = new NewItemCelebration();

    // ---- frame coordination -------------------------------------------------

    /** The item under the cursor this frame, for a card drawn above the panel. */
    private CollectionLogData.Item hoverItem;
    private Rect hoverRect;

    public CollectionLogScreen() {
        super(GoopyUiProtocol.SCREEN_COLLECTION_LOG);
    }

    // ---- server -> screen --------------------------------------------------

    @Override
    public void onMessage(int type, GoopyUiReader in) throws GoopyUiReader.MalformedException {
        if (type == 1) {
            CollectionLogData.Index x = CollectionLogData.readIndex(in);
            boolean revisionChanged = index == null || index.revision != x.revision;
            index = x;
            // A detail is only trusted for the revision it was sent with. A new revision drops the
            // cached details and search results, while an unchanged revision keeps them.
            if (revisionChanged) {                  // same revision = same content; keep the cache warm
                details.clear();
                results = null;
                sentQuery = "";
            }
            filter = x.filter;
            // An open resets everything, even on the same revision. The server's requested
            // selection wins, and 0xFFFF in x.selected means "none", so the first entry of group 0
            // is used. select(..., false) sends no request here; the render loop asks for the
            // missing detail on its first frame.
            if (x.open) {
                // First open, or a reopen - make the state match what was asked for.
                details.clear();
                requested = -1;
                search.clear();
                sentQuery = "";
                results = null;
                claimPending = false;
                select(x.selected != 0xFFFF ? x.selected : firstEntryOf(0), false);
                revealSelected = true;               // first render scrolls the entry list to it
                gridScroll.reset();
                GoopyUi.open(this);
            } else if (index.entry(selected) == null) {
                select(firstEntryOf(tab), false);
            }
        } else if (type == 2) {
            CollectionLogData.Detail d = CollectionLogData.readDetail(in);
            // A detail from another revision, or for an entry the index doesn't know, is dropped
            // and the whole index is asked for again. The cache and the selection are left alone
            // until that reply arrives.
            if (index == null || d.revision != index.revision || index.entry(d.id) == null) {
                // It can't be reconciled with the index we have. Refetch rather than guess.
                GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_COLLECTION_LOG, "open");
                return;
            }
            details.put(d.id, d);
            CollectionLogData.Entry e = index.entry(d.id);
            // Clamp so the row's obtained/total never reads more than total.
            e.obtained = Math.min(d.obtained, e.total);
            e.flags = d.flags;
            // Clear the request only if this reply answers it. A reply for some other entry must
            // not stop the selected one from being fetched.
            if (requested == d.id) requested = -1;
            // Any detail reply ends a pending claim, which re-enables the Claim button.
            claimPending = false;
        } else if (type == 3) {
            CollectionLogData.Results r = CollectionLogData.readResults(in);
            // Results for another revision are ignored, so they never get rendered against a
            // mismatched index.
            if (index != null && r.revision == index.revision) {
                results = r;
                hitScroll.reset();
            }
        } else if (type == 4) {
            CollectionLogData.NewItem n = CollectionLogData.readNewItem(in);
            onNewItem(n, System.currentTimeMillis());
        }
    }

    /**
     * A live "you just got one" - update what we already hold so the panel,
     * the tiles and the celebration stay consistent without a refetch.
     */
    private void onNewItem(CollectionLogData.NewItem n, long now) {
        // The celebration runs even before an index has arrived. Only the local bookkeeping below
        // needs one.
        celebration.add(n);
        if (index == null) return;
        CollectionLogData.Entry e = index.entry(n.entry);
        // A different total means the held index doesn't describe this entry the way the server
        // does, so it is left untouched rather than patched.
        if (e == null || e.total != n.total) return;
        e.obtained = n.obtained;
        if (n.pageComplete()) e.flags |= 1;
        CollectionLogData.Detail d = details.get(e.id);
        if (d != null) {
            for (CollectionLogData.Item it : d.items) {
                if (it.id == n.item && !it.unlocked) {
                    it.unlocked = true;
                    it.count = Math.max(1L, it.count);
                    // Whole days since the epoch in UTC from the millisecond clock. date() formats
                    // the same unit and treats 0 or less as "no date".
                    it.day = (int) (now / 86_400_000L);   // date it locally, as today
                }
            }
            d.obtained = n.obtained;
            if (n.pageComplete()) d.flags |= 1;
        }
        // Packs entry and item into one key: entry in the bits above 20, item below. Item ids must
        // stay under 2^20 (1,048,576) or they bleed into the entry part. For example, entry 3 and
        // item 500 give 3 << 20 | 500 = 3146228. renderGrid builds the same key, so both places
        // must change together.
        pulses.put((long) e.id << 20 | n.item, now);
    }

    @Override
    public void onReset() {
        index = null;
        details.clear();
        results = null;
        celebration.clear();
        pulses.clear();
        selected = -1;
        requested = -1;
    }

    @Override
    public void onOpen() {
        search.setFocused(true);
    }

    @Override
    public boolean onKey(int key) {
        // 10 and 13 are the two Enter codes (LF and CR). Every key returns true, so all typing
        // stays with this screen.
        if (key == 10 || key == 13) {
            // Enter takes you to the top hit.
            if (searching() && results != null && results.hits.length > 0 && resultsCurrent()) {
                openHit(results.hits[0], System.currentTimeMillis());
            }
            return true;
        }
        if (search.key(key)) onSearchChanged(System.currentTimeMillis());
        return true;
    }

    @Override
    public boolean onEscape() {
        // Escape peels back one layer (clear the search) before it closes the window.
        if (!search.isEmpty()) {
            search.clear();
            onSearchChanged(System.currentTimeMillis());
            return true;
        }
        // With the search already empty, Escape is left unhandled here.
        return false;
    }

    private boolean searching() {
        return !CollectionLogData.cleanQuery(search.text()).isEmpty();
    }

    private boolean resultsCurrent() {
        return results != null && results.query.equals(CollectionLogData.cleanQuery(search.text()));
    }

    private void onSearchChanged(long now) {
        // Each keystroke pushes the send time 260 ms later, so a query goes out only after typing
        // pauses.
        searchDue = now + SEARCH_DELAY_MS;
        // Forgetting the last sent query means typing the same query again sends it again.
        if (!searching()) sentQuery = "";       // clearing means "the browse view", which is already loaded
    }

    /** Send the pending query once the typing settles; cheap to call every frame. */
    private void pumpSearch(long now) {
        String q = CollectionLogData.cleanQuery(search.text());
        // Sends nothing for an empty query, a repeat of the last one, or before the quiet time has
        // passed.
        if (q.isEmpty() || q.equals(sentQuery) || now < searchDue) return;
        sentQuery = q;
        GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_COLLECTION_LOG, "search", CollectionLogData.encodeQuery(q));
    }

    private int firstEntryOf(int group) {
        if (index == null) return -1;
        for (CollectionLogData.Entry e : index.entries) {
            if (index.group(e) == group) return e.id;
        }
        // When no entry belongs to the group, this returns -1, so select() clears the selection
        // and leaves the tab as it was.
        return -1;
    }

    private void select(int id, boolean request) {
        // An unknown id clears the selection but leaves the tab as it was.
        if (index == null || index.entry(id) == null) { selected = -1; return; }
        boolean changed = id != selected;
        selected = id;
        tab = index.group(index.entry(id));
        if (changed) gridScroll.reset();
        if (request) requestEntry(id, System.currentTimeMillis());
    }

    private void requestEntry(int id, long now) {
        // The render loop calls this every frame while a detail is missing. Repeats for the same
        // id are held back for 1500 ms, and a different id is sent at once.
        if (requested == id && now - requestedAt < 1500) return;
        requested = id;
        requestedAt = now;
        GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_COLLECTION_LOG, "entry", id);
    }

    private void selectTab(int g) {
        // Clicking the current tab still goes through while searching, because that is how the
        // search gets dropped.
        if (g == tab && !searching()) return;
        // Drop any search: the view the user left and the view they can see should agree.
        search.clear();
        sentQuery = "";
        tab = g;
        entryScroll.reset();
        select(firstEntryOf(g), true);
    }

    private void setFilter(int f) {
        if (f == filter) return;
        filter = f;
        gridScroll.reset();
        // The server is told too; the index it sends back carries the filter in x.filter.
        GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_COLLECTION_LOG, "filter", f);
        // Clearing sentQuery and zeroing the due time makes pumpSearch resend the same query on
        // the next frame.
        if (searching()) {               // re-run the search under the new filter
            sentQuery = "";
            searchDue = 0;
        }
    }

    private void openHit(CollectionLogData.Hit h, long now) {
        search.clear();
        sentQuery = "";
        select(h.entry, true);
        revealSelected = true;
        // Clearing the search first means this frame still draws results, but the next one shows
        // the entry.
        if (!h.isEntry()) {
            focusItem = h.item;                   // spotlight the exact tile once it loads
            focusAt = now;
            revealFocus = true;
            // If a filter would hide the very item being shown, relax it - you searched for it.
            if (filter != 0
                    && (filter == 1) != h.unlocked) {
                setFilter(0);
            }
        } else {
            focusItem = -1;
        }
    }

    /** Items of the detail that pass the current filter, in their original order. */
    private List<CollectionLogData.Item> filtered(CollectionLogData.Detail d) {
        List<CollectionLogData.Item> out = new ArrayList<>(d.items.length);
        for (CollectionLogData.Item it : d.items) {
            // Filter 1 keeps unlocked items and 2 keeps locked ones. Any other value keeps nothing
            // except at 0.
            if (filter == 0
                    || it.unlocked == (filter == 1)) out.add(it);
        }
        return out;
    }

    // ---- formatting ----------------------------------------------------------

    /**
     * A percentage with one decimal place where it matters: {@code 0%}, {@code 6.6%},
     * {@code 100%}.
     */
    static String percent(int got, int total) {
        if (total <= 0) return "0%";
        // Rounded to tenths of a percent. For example, 1/3 gives 333 and "33.3%", and 50/100 gives
        // 500 and "50%".
        long tenths = Math.round(got * 1000.0 / total);
        // Never read 100% for an incomplete set.
        if (got < total && tenths >= 1000) tenths = 999;
        return tenths % 10 == 0 ? (tenths / 10) + "%" : (tenths / 10) + "." + (tenths % 10) + "%";
    }

    /** Thousands-separated count: 6029 reads as "6,029". */
    static String number(long n) {
        String s = Long.toString(n);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            // A comma goes before a digit when the number of digits from it to the end is a
            // multiple of 3. For example, 1234567 becomes "1,234,567".
            if (i > 0 && (s.length() - i) % 3 == 0) b.append(',');
            b.append(s.charAt(i));
        }
        return b.toString();
    }

    private static final String[] MONTHS =
            {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /** Formats an epoch day as e.g. "12 Mar 2026", or null when there is no date. */
    static String date(int day) {
        // Day 0 and earlier mean "no date", so the epoch day itself can't be shown.
        if (day <= 0) return null;
        LocalDate d = LocalDate.ofEpochDay(day);
        return d.getDayOfMonth() + " " + MONTHS[d.getMonthValue() - 1] + " " + d.getYear();
    }

    // ---- dimensions ----------------------------------------------------------

    @Override public int preferredWidth() { return 700; }
    @Override public int preferredHeight() { return 456; }

    @Override
    public void renderOverlay(Rect viewport, Rect panel, long now) {
        // The new-item streak, above the window.
        if (!celebration.active()) return;
        // Sits 86 px above the panel's bottom edge: 6 + 70 + 10. It falls back to near the
        // viewport top when there is no panel.
        int top = panel != null ? panel.bottom() - 6 - 70 - 10 : viewport.y + 12;
        celebration.render(viewport, top, now);
    }

    // ---- the window --------------------------------------------------------

    @Override
    public void render(UiContext ctx, Rect panel) {
        // Cleared every frame. renderGrid sets these only for the tile under the pointer, and a
        // null value means no card.
        hoverItem = null;
        hoverRect = null;
        pumpSearch(ctx.now);

        boolean compact = panel.w < 600;
        int[] all = index == null ? new int[]{0, 0} : index.overall();

        Widgets.Frame f = Widgets.frame(ctx, panel, "Collection Log",
                index == null ? null : subtitle());
        if (f.closeClicked) { GoopyUi.close(); return; }
        Rect c = f.content.inset(8, 6);

        if (index == null) {
            Widgets.emptyState(c, null, "Loading your collection...", "One moment.");
            return;
        }
        // This is where the selected entry's detail actually gets fetched. requestEntry throttles
        // it, so calling it every frame is fine.
        if (selected >= 0 && !details.containsKey(selected)) requestEntry(selected, ctx.now);

        // Outside compact mode the column is a quarter of the panel, held to 160..186. For
        // example, a 700 px panel gives 175.
        int leftW = compact ? 142 : Math.min(186, Math.max(160, panel.w / 4));
        int stripH = 30;
        Rect strip = new Rect(c.x, c.y, c.w, stripH);
        renderTop(ctx, strip, all, compact, leftW);

        int bodyY = strip.bottom() + 9;
        Widgets.separator(c.x + 2, strip.bottom() + 3, c.w - 4);

        Rect left = new Rect(c.x, bodyY, leftW, c.bottom() - bodyY);
        // The columns are separated by a 12 px gap (6 + TILE_GAP), with the double divider at its
        // middle, 5 and 6 px past the left column.
        Rect main = new Rect(left.right() + 6 + TILE_GAP, bodyY,
                c.right() - (left.right() + 6 + TILE_GAP), c.bottom() - bodyY);
        renderLeft(ctx, left, compact);
        // Double divider between the columns: a dark seam and a lighter edge beside it.
        Gfx.vline(left.right() + 3 + 2, bodyY + 2, left.h - 4, 263429, 160);
        Gfx.vline(left.right() + 3 + 3, bodyY + 2, left.h - 4, 4075539, 120);

        // Any non-empty cleaned query replaces the entry view with results, whether or not a reply
        // has arrived.
        if (searching()) renderResults(ctx, main, compact);
        else renderEntry(ctx, main, compact);

        // Drawn last so it escapes every scroll scissor and sits above the grid.
        if (hoverItem != null) hoverCard(ctx, panel, hoverRect, hoverItem);
    }

    private String subtitle() {
        int done = 0;
        for (CollectionLogData.Entry e : index.entries) if (e.complete()) done++;
        return index.entries.length + " entries  -  " + done + " complete";
    }

    // ---- top strip: overall progress + the global search --------------------

    private void renderTop(UiContext ctx, Rect r, int[] all, boolean compact, int leftW) {
        // Search, right-aligned so it stays put while the progress text shifts with the count.
        int searchW = compact ? 150 : 210;
        // Vertically centred in the 30 px strip: (30 - 24) / 2 = 3 px from the top.
        Rect sr = new Rect(r.right() - searchW, r.y + (r.h - 24) / 2, searchW, 24);
        if (search.render(ctx, sr, compact ? "Search..." : "Search items or bosses...")) {
            onSearchChanged(ctx.now);
        }

        // Overall progress: a trophy, the label, and the bar with a live percentage on it.
        Rect info = new Rect(r.x, r.y, sr.x - 16 - r.x, r.h);
        float mx = info.x + 13.5f, my = info.cy() + 0.5f;
        Gfx.fillCircle(mx, my, 13, 263429, 256);
        Gfx.fillCircle(mx, my, 12, 8216871, 256);
        Gfx.ring(mx, my, 12, 1.1f, 13148746, 256);
        Gfx.fillCircle(mx, my, 10, 1383448, 256);
        ClGlyphs.trophy(mx, my, 6.5f, 15915406, 256);

        int tx = info.x + 34;
        // An empty log gives an empty bar, not a division by zero.
        float p = all[1] == 0 ? 0 : (float) all[0] / all[1];
        String pct = percent(all[0], all[1]);
        Text.draw(Text.small, "TOTAL COLLECTION", tx, r.y + 1, 7236445, -1);
        // Count to the left of the right-aligned percentage.
        String count = number(all[0]) + " / " + number(all[1]);
        int right = info.right();
        int pw = Text.width(Text.bold, pct);
        Text.draw(Text.bold, pct, right - pw, r.y - 1, Theme.EMERALD_LIGHT, 0);
        int cw = Text.width(Text.small, count);
        Text.draw(Text.small, count, right - pw - 8 - cw, r.y + 1, 15525071, 0);
        Rect bar = new Rect(tx, r.y + 16, right - tx, 11);
        ClGlyphs.bar(ctx, bar, p, all[1] > 0 && all[0] == all[1], true);

        ctx.tooltip(new Rect(info.x, r.y, info.w, r.h), K_MISC | 10,
                number(all[0]) + " of " + number(all[1]) + " collection slots (" + pct + ")");
    }

    // ---- left column: group tabs + the entry list ----------------------------

    private void renderLeft(UiContext ctx, Rect r, boolean compact) {
        int th = compact ? 23 : 25;
        int y = r.y;
        boolean srch = searching();
        for (int g = 0; g < index.groups.length; g++) {
            int[] gp = index.groupProgress(g);
            boolean done = gp[1] > 0 && gp[0] == gp[1];
            Rect tr = new Rect(r.x, y, r.w, th);
            String countText = gp[0] + "/" + gp[1];
            if (Widgets.tab(ctx, tr, K_TAB | g,
                    index.groupIcons[g] != 0xFFFF ? index.groupIcons[g] : 0, null,
                    index.groups[g], countText, !srch && tab == g)) {
                selectTab(g);
            }
            if (done) {
                // A check mark beside the count of a complete tab.
                ClGlyphs.check(tr.right() - Text.width(Text.small, countText) - 13,
                        tr.cy() + 0.5f, 3.5f, 15915406, 256);
            }
            ctx.tooltip(tr, K_TAB | 0x100 | g,
                    index.groups[g] + ": " + gp[0] + " / " + gp[1]
                            + " (" + percent(gp[0], gp[1]) + ")");
            y += th + 1;
        }
        y += 5;

        Rect well = new Rect(r.x, y, r.w, r.bottom() - y);
        Widgets.well(well);
        Rect view = well.inset(3);

        // Category headers only group something when the group spans more than one.
        List<Object> rows = new ArrayList<>();   // String header or Entry row
        int lastCat = -1;
        int cats = 0;
        // Counts changes of category while walking the group's entries, not distinct categories. A
        // group that revisits a category gets its header again.
        for (CollectionLogData.Entry e : index.entries) {
            if (index.group(e) == tab && e.category != lastCat) { lastCat = e.category; cats++; }
        }
        lastCat = -1;
        for (CollectionLogData.Entry e : index.entries) {
            if (index.group(e) != tab) continue;
            // A single-category group gets no header at all.
            if (cats > 1 && e.category != lastCat) rows.add(index.categories[e.category]);
            lastCat = e.category;
            rows.add(e);
        }

        int rh = 30;
        int hh = 17;
        int content = 0;
        int selY = -1;
        // The measuring pass must use the same heights as the drawing loop below: 17 per header
        // and 30 + 2 per entry.
        for (Object o : rows) {
            if (o instanceof CollectionLogData.Entry && ((CollectionLogData.Entry) o).id == selected) {
                selY = content;
            }
            content += o instanceof String ? hh : rh + 2;
        }

        // The flag is kept until the selected row is actually in this tab's list, so a reveal
        // waits for its row instead of being lost.
        if (revealSelected && selY >= 0) {
            revealSelected = false;
            entryScroll.revealNext(selY, rh);   // scroll the list to the selected row
        }

        int top = entryScroll.begin(ctx, view, content);
        // Rows run 2 px under the scrollbar gutter.
        int rw = view.w - ScrollArea.gutter() + 2;   // rows bleed under the scrollbar gutter
        int yy = 0;
        for (Object o : rows) {
            int h = o instanceof String ? hh : rh + 2;
            if (!entryScroll.visible(yy, h)) { yy += h; continue; }
            int ry = view.y + yy - top;
            if (o instanceof String) {
                String name = ((String) o).toUpperCase();
                Text.draw(Text.small, name, view.x + 5, ry + 4, 8216871, -1);
                int lx = view.x + 9 + Text.width(Text.small, name);
                Gfx.hlineFade(lx, ry + 9, rw - (lx - view.x) - 2, 4075539, 220);
            } else {
                renderEntryRow(ctx, new Rect(view.x, ry, rw, rh), view, (CollectionLogData.Entry) o);
            }
            yy += h;
        }
        entryScroll.end(ctx);
    }

    private void renderEntryRow(UiContext ctx, Rect row, Rect view, CollectionLogData.Entry e) {
        // Pointer state only counts while the pointer is inside the list viewport.
        boolean inView = view.contains(ctx.mouseX, ctx.mouseY);
        boolean hot = inView && ctx.hover(row);
        boolean sel = e.id == selected && !searching();
        float a = ctx.anim(K_ROW | e.id, hot);
        // A second animation key per row, above the 16-bit ids, so selection fades in and out
        // apart from any row's hover.
        float s = ctx.anim(K_ROW | 0x10000L | e.id, sel, 160);
        boolean done = e.complete();

        // Fill blends the base, hover and selected colours.
        int topC = Gfx.mix(Gfx.mix(Theme.CARD_TOP, Theme.CARD_HOVER, a), Theme.CARD_SELECTED, s);
        int botC = Gfx.mix(Gfx.mix(Theme.CARD, Gfx.shade(Theme.CARD_HOVER, -6), a), Gfx.shade(Theme.CARD_SELECTED, -10), s);
        if (s > 0) {
            // A faint outer glow on the selected row, breathing slowly.
            Gfx.glow(row.x, row.y, row.w, row.h, 4, Theme.EMERALD, (int) ((50f + 60f * ctx.pulse()) * s), 3);
        }
        Gfx.fillRoundRect(row.x, row.y, row.w, row.h, 4, 461064, 256);
        Gfx.gradientRoundRect(row.x + 1, row.y + 1, row.w - 2, row.h - 2, 3, topC, botC, 256);
        Gfx.hline(row.x + 3, row.y + 1, row.w - 6, 0xFFFFFF, (int) (12 + 10 * a));

        if (s > 0) {
            Gfx.roundRect(row.x, row.y, row.w, row.h, 4, Theme.EMERALD, (int) (220 * s));
            // Accent stripe on the selected row's left edge.
            Gfx.fillRect(row.x + 1, row.y + 5, 2, row.h - 10, Theme.EMERALD_LIGHT, (int) (256 * s));
        } else if (a > 0) {
            Gfx.roundRect(row.x, row.y, row.w, row.h, 4, 8216871, (int) (200 * a));
        } else if (done) {
            Gfx.roundRect(row.x, row.y, row.w, row.h, 4, 4075539, 256);
        }

        // Name on the left, obtained/total on the right.
        String frac = e.obtained + "/" + e.total;
        int fw = Text.width(Text.small, frac);
        int fx = row.right() - 7 - fw;
        int nameColor = sel ? 15915406 : done ? Gfx.mix(15915406, 15525071, 0.35f) : Gfx.mix(15525071, 0xFFFFFF, a);
        // The name leaves 8 px before the fraction, or 16 when a check mark sits there.
        int nameMax = fx - (row.x + 8) - (done ? 16 : 8);
        Text.draw(Text.regular, Text.fit(Text.regular, e.name, nameMax),
                row.x + 8, row.y + 4, nameColor, 0);
        Text.draw(Text.small, frac, fx, row.y + 5,
                done ? 15915406 : e.obtained > 0 ? 10722696 : 7236445, 0);
        if (done) ClGlyphs.check(fx - 8, row.y + 10.5f, 3.3f, 15915406, 256);

        // Per-entry progress bar along the bottom.
        Rect bar = new Rect(row.x + 8, row.y + 21, row.w - 15, 4);
        Gfx.fillRoundRect(bar.x, bar.y, bar.w, bar.h, 2, 263429, 256);
        Gfx.fillRect(bar.x + 1, bar.y + 1, bar.w - 2, bar.h - 2, 856335, 256);
        // Scaled to the bar's inner width. For example, an inner width of 138 at 3 of 10 gives
        // round(41.4) = 41 px.
        int fwid = e.total == 0 ? 0 : Math.round((float) ((bar.w - 2) * e.obtained) / e.total);
        if (fwid > 0) {
            Gfx.gradientV(bar.x + 1, bar.y + 1, fwid, bar.h - 2,
                    done ? 15915406 : Theme.EMERALD_LIGHT, done ? 13148746 : Theme.EMERALD, 256);
        }

        if (inView && ctx.clicked(row)) {
            select(e.id, true);
            focusItem = -1;                      // clicking away ends a search spotlight
        }
    }

    // ---- right column: the selected entry's item grid ------------------------

    private void renderEntry(UiContext ctx, Rect r, boolean compact) {
        CollectionLogData.Entry e = index.entry(selected);
        if (e == null) {
            Widgets.emptyState(r, null, "Nothing here yet", "This tab has no entries.");
            return;
        }
        CollectionLogData.Detail d = details.get(e.id);
        // Once the detail is loaded its counts win over the index's. Before that the index numbers
        // stand in.
        boolean done = d != null ? d.complete() : e.complete();
        int got = d != null ? d.obtained : e.obtained;
        int total = d != null ? d.total : e.total;

        // ---- header banner: medallion, name, and progress ----
        int hh = compact ? 56 : 64;
        Rect head = new Rect(r.x, r.y, r.w, hh);
        Gfx.fillRoundRect(head.x, head.y, head.w, head.h, 4, 263429, 256);
        Gfx.gradientRoundRect(head.x + 1, head.y + 1, head.w - 2, head.h - 2, 3,
                done ? Gfx.mix(2763290, Theme.CARD_TOP, 0.4f) : Gfx.mix(Theme.CARD_SELECTED, Theme.CARD_TOP, 0.55f),
                922385, 256);
        // A quiet wash from the left edge.
        ClGlyphs.fadeH(head.x + 1, head.y + 1, Math.min(260, head.w - 2), head.h - 2,
                done ? 13148746 : Theme.EMERALD, 46);
        Gfx.hline(head.x + 4, head.y + 1, head.w - 8, 0xFFFFFF, 16);   // inner top sheen
        Gfx.roundRect(head.x + 1, head.y + 1, head.w - 2, head.h - 2, 3,
                done ? 8216871 : Theme.CARD_EDGE_LIGHT, 256);

        // Medallion: a bevelled well holding the entry icon.
        int mr = compact ? 21 : 24;
        float mx = head.x + 10 + mr + 0.5f, my = head.cy() + 0.5f;
        Gfx.fillCircle(mx, my, mr + 3, 263429, 256);
        Gfx.fillCircle(mx, my, mr + 2, done ? 13148746 : 8216871, 256);
        Gfx.ring(mx, my, mr + 2, 1.2f, done ? 15915406 : 13148746, 256);
        Gfx.fillCircle(mx, my, mr - 1, 263429, 256);
        for (int i = mr - 2; i > 0; i -= 2) {
            Gfx.fillCircle(mx, my - (mr - 2 - i) * 0.25f,
                    i, Gfx.mix(3820866, 856592, (float) i / mr), 256);
        }
        if (done) Gfx.ring(mx, my, mr - 2, 1f, 15915406, (int) (120 + 80 * ctx.pulse()));
        Icons.drawLarge(e.icon, Math.round(mx), Math.round(my), compact ? 34 : 40, Icons.Style.NORMAL, 256);

        // Entries with a kill count show it in a pill reserved out of the name's width.
        int kcW = 0;
        if (d != null && d.hasKc()) {
            String kc = number(d.kc);
            String label = d.kcLabel.isEmpty() ? "Count" : d.kcLabel;
            // The pill is as wide as the wider of the count and the label, plus 22 px. The text
            // column then gives up that width plus 8.
            kcW = Math.max(Text.width(Text.bold, kc), Text.width(Text.small, label.toUpperCase())) + 22;
            Rect kb = new Rect(head.right() - 8 - kcW, head.y + 9, kcW, head.h - 18);
            Gfx.fillRoundRect(kb.x, kb.y, kb.w, kb.h, 4, 0x000000, 90);
            Gfx.roundRect(kb.x, kb.y, kb.w, kb.h, 4, Theme.WELL_EDGE, 256);
            Gfx.hline(kb.x + 3, kb.y, kb.w - 6, 4075539, 256);
            Text.center(Text.small, label.toUpperCase(), kb.cx(), kb.y + 4, 7236445, -1);
            Text.center(Text.bold, kc, kb.cx(), kb.y + (kb.h > 34 ? 19 : 16), 15915406, 0);
            ctx.tooltip(kb, K_MISC | 11, label + ": " + kc);
        }

        // Text column: category, then name, count and percentage on one line.
        int tx = Math.round(mx + mr + 12);
        int tRight = head.right() - 10 - (kcW > 0 ? kcW + 8 : 0);
        String cat = index.categories[e.category].toUpperCase();
        Text.draw(Text.small, Text.fit(Text.small, cat, tRight - tx),
                tx, head.y + (compact ? 6 : 8), 7236445, -1);
        int nameY = head.y + (compact ? 18 : 21);
        String pctText = percent(got, total);
        String countText = got + " / " + total;
        int pctW = Text.width(Text.bold, pctText);
        int countW = Text.width(Text.small, countText);

        // The percentage and count own the right end of the row; the name yields space to them.
        Text.draw(Text.bold, pctText, tRight - pctW, nameY, done ? 15915406 : Theme.EMERALD_LIGHT, 0);
        Text.draw(Text.small, countText, tRight - pctW - 7 - countW, nameY + 2, 15525071, 0);

        int nameMax = tRight - tx - pctW - countW - 16
                - (done ? Widgets.badgeWidth("Complete", false) + 8 : 0);
        String name = Text.fit(Text.bold, e.name, nameMax);
        Text.draw(Text.bold, name, tx, nameY, done ? 15915406 : 15915406, 0);
        if (done) {
            int bx = tx + Text.width(Text.bold, name) + 8;
            Widgets.badge(bx, nameY, "Complete", 13148746, null);
        }

        // Header progress bar along the banner's bottom.
        Rect bar = new Rect(tx, head.bottom() - (compact ? 16 : 19), tRight - tx, 10);
        ClGlyphs.bar(ctx, bar, total == 0 ? 0f : (float) got / total, done, true);

        // ---- filter: one segmented control ----
        int ty = head.bottom() + 7;
        int segH = 22;
        int nGot = 0;
        if (d != null) for (CollectionLogData.Item it : d.items) if (it.unlocked) nGot++;
        int nAll = d != null ? d.items.length : total;
        // Before the detail arrives, the segment counts come from the entry's obtained and total.
        int[] counts = {nAll, d != null ? nGot : got, d != null ? nAll - nGot : total - got};
        Rect seg = segmented(ctx, r.x, ty, segH,
                new String[]{"All", "Obtained", "Missing"}, counts, compact);

        // The reward button shows only when there is something to claim.
        if (d != null && d.rewardAvailable()) {
            String label = claimPending ? "Claiming..." : "Claim reward";
            int bw = Text.width(Text.bold, label) + 26;
            Rect btn = new Rect(r.right() - bw, ty, bw, segH);
            if (Widgets.button(ctx, btn, K_BTN | 1, label,
                    Widgets.ButtonStyle.PRIMARY, !claimPending)) {
                claimPending = true;
                GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_COLLECTION_LOG, "claim", e.id);
            }
            ctx.tooltip(btn, K_BTN | 2, "Completion reward: " + d.reward);
        } else if (!compact) {
            String hint = d == null ? "Loading..."
                    : nGot == nAll && nAll > 0 ? "Every item collected" : "Hover an item for details";
            int hx = r.right() - Text.width(Text.small, hint) - 2;
            // The hint is dropped rather than drawn over the filter control when the row is too
            // narrow.
            if (hx > seg.right() + 8) {
                Text.draw(Text.small, hint, hx, Text.centerY(Text.small, ty, segH), 7236445, -1);
            }
        }

        // ---- item grid ----
        int gy = ty + segH + 7;
        Rect well = new Rect(r.x, gy, r.w, r.bottom() - gy);
        Widgets.well(well);
        Rect view = well.inset(3);

        if (d == null) {
            Widgets.emptyState(view, null, "Loading items...", null);
            return;
        }
        List<CollectionLogData.Item> items = filtered(d);
        if (items.isEmpty()) {
            if (filter == 2) {
                Widgets.emptyState(view, CHECK_GLYPH, "Nothing missing!",
                        "You have every item from " + e.name + ".");
            } else {
                Widgets.emptyState(view, LOCK_GLYPH, "Nothing obtained yet",
                        d.hasKc() ? "Every kill is a chance. Good luck!" : "Your first one is out there.");
            }
            return;
        }
        renderGrid(ctx, view, e, d, items);
    }

    private static final Widgets.Glyph CHECK_GLYPH = new Widgets.Glyph() {
        @Override public void draw(int cx, int cy, int color, int alpha) {
            ClGlyphs.check(cx, cy + 0.5f, 7f, color, alpha);
        }
    };
    private static final Widgets.Glyph LOCK_GLYPH = new Widgets.Glyph() {
        @Override public void draw(int cx, int cy, int color, int alpha) {
            ClGlyphs.lock(cx + 0.5f, cy + 0.5f, 7f, color, alpha);
        }
    };
    private static final Widgets.Glyph SEARCH_GLYPH = new Widgets.Glyph() {
        @Override public void draw(int cx, int cy, int color, int alpha) {
            Icons.magnifier(cx + 1, cy + 1, 9f, color, alpha);
        }
    };

    /**
     * A connected segmented filter control. Each segment shows its label and, unless
     * compact, its count. Clicking a segment sets the filter; returns the control's bounds.
     */
    private Rect segmented(UiContext ctx, int x, int y, int h, String[] labels, int[] counts,
                           boolean compact) {
        int[] widths = new int[labels.length];
        int total = 0;
        for (int i = 0; i < labels.length; i++) {
            widths[i] = Text.width(Text.regular, labels[i])
                    + (compact ? 14 : Text.width(Text.small, String.valueOf(counts[i])) + 24);
            total += widths[i];
        }
        Rect box = new Rect(x, y, total + 2, h);
        // A dark rim, a recessed fill and an inner shadow make the control read as one strip.
        Gfx.fillRoundRect(box.x, box.y, box.w, box.h, 4, 263429, 256);
        Gfx.fillRoundRect(box.x + 1, box.y + 1, box.w - 2, box.h - 2, 3, 592907, 256);
        Gfx.innerShadow(box.x + 1, box.y + 1, box.w - 2, box.h - 2, 40);

        int sx = box.x + 1;
        for (int i = 0; i < labels.length; i++) {
            Rect s = new Rect(sx, box.y + 1, widths[i], h - 2);
            boolean on = filter == i;
            boolean hot = ctx.hover(s);
            float a = ctx.anim(K_SEG | i, hot);
            float o = ctx.anim((K_SEG | i) ^ 0x77, on, 140);

            // Active segment: emerald gradient fill, outline and a light top sheen.
            if (o > 0) {
                Gfx.gradientRoundRect(s.x + 1, s.y + 1, s.w - 2, s.h - 2, 3,
                        Gfx.mix(Theme.CARD_SELECTED, 2841152, 0.5f), Theme.CARD_SELECTED,
                        (int) (256 * o));
                Gfx.roundRect(s.x + 1, s.y + 1, s.w - 2, s.h - 2, 3, Theme.EMERALD, (int) (200 * o));
                Gfx.hline(s.x + 3, s.y + 2, s.w - 6, 0xFFFFFF, (int) (30 * o));
            } else if (a > 0) {
                Gfx.fillRoundRect(s.x + 1, s.y + 1, s.w - 2, s.h - 2, 3, Theme.CARD_HOVER, (int) (200 * a));
            }
            if (i > 0 && !on && filter != i - 1) {
                Gfx.vline(s.x, s.y + 4, s.h - 8, Theme.WELL_EDGE, 256);   // separators hide beside the active segment
            }

            int ty = Text.centerY(Text.regular, s.y, s.h);
            int color = on ? 15915406 : Gfx.mix(10722696, 15525071, a);
            if (compact) {
                Text.center(Text.regular, labels[i], s.cx(), ty, color, 0);
            } else {
                String cnt = String.valueOf(counts[i]);
                int lw = Text.width(Text.regular, labels[i]);
                int cw = Text.width(Text.small, cnt);
                int lx = s.cx() - (lw + 5 + cw) / 2;
                Text.draw(Text.regular, labels[i], lx, ty, color, 0);
                Text.draw(Text.small, cnt, lx + lw + 5, Text.centerY(Text.small, s.y, s.h),
                        on ? Theme.EMERALD_LIGHT : 7236445, -1);
            }
            if (ctx.clicked(s)) setFilter(i);
            sx += widths[i];
        }
        return box;
    }

    /**
     * The item grid. Tiles fit as many columns as the width allows, stay centred,
     * and pulse when freshly obtained or found by search. The grid scrolls when it
     * outgrows the well.
     */
    private void renderGrid(UiContext ctx, Rect view, CollectionLogData.Entry e,
                            CollectionLogData.Detail detail, List<CollectionLogData.Item> items) {
        int usable = view.w - ScrollArea.gutter() - 4;
        // For example, a usable width of 400 gives (400 + 6) / 48 = 8 columns and a grid width of
        // 8*42 + 7*6 = 378, which is centred 11 px in.
        int cols = Math.max(1, (usable + TILE_GAP) / (TILE + TILE_GAP));
        int rows = (items.size() + cols - 1) / cols;
        int gridW = cols * TILE + (cols - 1) * TILE_GAP;
        int left = view.x + 2 + (usable - gridW) / 2;
        int pad = 6;
        // Rows cost 48 px each, less the last gap, plus 6 px padding top and bottom.
        int content = rows * (TILE + TILE_GAP) - TILE_GAP + pad * 2;

        if (revealFocus) {
            revealFocus = false;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).id == focusItem) {
                    // Reveals the tile's row with 4 px to spare on each side so its glow shows.
                    // The flag is used once, whether or not the item passes the filter.
                    gridScroll.revealNext(pad + (i / cols) * (TILE + TILE_GAP) - 4, TILE + 8);
                }
            }
        }

        int top = gridScroll.begin(ctx, view, content);

        // Hover only counts while the pointer is inside the viewport.
        boolean inView = view.contains(ctx.mouseX, ctx.mouseY);
        for (int i = 0; i < items.size(); i++) {
            int r = i / cols, c = i % cols;
            int cy = pad + r * (TILE + TILE_GAP);
            // The same 4 px margin lets a tile just outside the view still draw its glow.
            if (!gridScroll.visible(cy - 4, TILE + 8)) continue;
            CollectionLogData.Item it = items.get(i);
            Rect s = new Rect(left + c * (TILE + TILE_GAP), view.y + cy - top, TILE, TILE);

            boolean hot = inView && ctx.hover(s);
            // The key is the tile namespace, the entry id shifted 16 bits and the tile's position
            // in the filtered list. Positions must stay below 65536, and entry ids below 65536 so
            // the shifted id stays under the namespace bits at 32 and up. The key follows the
            // position, so changing the filter hands a tile's hover state to whatever item lands
            // in that slot.
            float a = ctx.anim(K_TILE | ((long) e.id << 16) | i, hot);

            // A fresh obtain glows for NEW_PULSE_MS.
            Long pulseStart = pulses.get((long) e.id << 20 | it.id);
            float newT = pulseStart == null ? -1
                    : (float) (ctx.now - pulseStart) / NEW_PULSE_MS;
            // Expired pulses are removed only when their tile is drawn. Pulses for tiles never
            // drawn stay in the map.
            if (newT >= 1f) { pulses.remove((long) e.id << 20 | it.id); newT = -1; }
            // The spotlight never ends on its own; renderTile only draws it while focusT is below
            // 1.
            float focusT = it.id == focusItem ? (float) (ctx.now - focusAt) / FOCUS_PULSE_MS : -1;

            // Full hover lifts the tile by 1 px.
            renderTile(ctx, s.offset(0, -Math.round(a)), it, a, newT, focusT);
            if (hot) { hoverItem = it; hoverRect = s; }
        }
        gridScroll.end(ctx);

        // The footer shows under the unfiltered grid when there is room below it.
        if (filter == 0 && content + 96 <= view.h) {
            footer(ctx, new Rect(view.x, view.y + content, view.w, view.h - content), e, detail);
        }
    }

    /**
     * Below the grid: the seal of a completed entry, or how many items are left.
     */
    private void footer(UiContext ctx, Rect r, CollectionLogData.Entry e, CollectionLogData.Detail d) {
        int cx = r.cx();
        // Centred in the space below the grid, but never more than 74 px below its top.
        int cy = r.y + Math.min(r.h / 2, 74);
        if (d.complete()) {
            float glow = 0.5f + 0.5f * ctx.pulse();
            // Layered ring halos fading outward - the completion glow.
            for (int i = 0; i < 8; i++) {
                Gfx.ring(cx + 0.5f, cy - 12.5f, 25 + i, 1f, 13148746,
                        (int) ((26 - i * 3) * (0.6f + 0.4f * glow)));
            }
            Gfx.fillCircle(cx + 0.5f, cy - 12.5f, 24, 263429, 256);
            Gfx.fillCircle(cx + 0.5f, cy - 12.5f, 23, 8216871, 256);
            Gfx.ring(cx + 0.5f, cy - 12.5f, 23, 1.3f, 15915406, 256);
            Gfx.fillCircle(cx + 0.5f, cy - 12.5f, 19, 263429, 256);
            Gfx.fillCircle(cx + 0.5f, cy - 12.5f, 18, 2761744, 256);
            Gfx.ring(cx + 0.5f, cy - 12.5f, 15, 1f, 4075539, 256);
            ClGlyphs.check(cx + 0.5f, cy - 12f, 8f, 15915406, 256);
            // A ring of gems around the seal.
            for (int i = 0; i < 8; i++) {
                double a = i * Math.PI / 4;
                Icons.gem(cx + 0.5f + (float) Math.cos(a) * 21,
                        cy - 12.5f + (float) Math.sin(a) * 21, 1.6f, 15915406, 220);
            }
            Text.center(Text.bold, "Collection complete", cx, cy + 18, 15915406, 0);
            String sub = "All " + d.total + " items obtained"
                    + (d.hasKc() && d.kc > 0 ? "  -  " + number(d.kc) + " " + d.kcLabel.toLowerCase() : "");
            Text.center(Text.small, sub, cx, cy + 34, 10722696, 0);
        } else {
            int left = d.total - d.obtained;
            String line = left == 1 ? "1 item left to complete " + e.name
                    : left + " items left to complete " + e.name;
            line = Text.fit(Text.small, line, r.w - 60);
            int lw = Text.width(Text.small, line);
            int y = cy - 6;
            Gfx.hlineFade(cx - lw / 2 - 50, y - 8, lw + 100, 4075539, 200);
            ClGlyphs.lock(cx - lw / 2 - 7, y + 5, 3.4f, 7236445, 256);
            Text.draw(Text.small, line, cx - lw / 2 + 2, y, 10722696, 0);
            Text.center(Text.small, "Missing items are shown dimmed - hover one to see it",
                    cx, y + 14, 7236445, -1);
        }
    }

    /**
     * One item tile. Obtained: the real icon, a count when above one, and a "NEW"
     * ribbon while freshly obtained. Missing: a recessed socket, the locked icon and
     * a padlock. A search spotlight can be drawn over either.
     */
    private void renderTile(UiContext ctx, Rect d, CollectionLogData.Item it, float hover,
                            float newT, float focusT) {
        boolean got = it.unlocked;

        // Obtain pulse: a warm glow fading out over the pulse.
        if (newT >= 0) {
            // newT runs from 0 to 1 over NEW_PULSE_MS, and -1 means no pulse.
            float k = 1f - newT;                                    // 1 -> 0 over the pulse
            float wave = 0.5f + 0.5f * (float) Math.sin(ctx.now / 140.0);
            Gfx.glow(d.x, d.y, d.w, d.h, 4, 13148746,
                    (int) ((90f + 130f * wave) * k), 6);
        }

        // Socket: a bevelled well with a top rim light on obtained tiles.
        Gfx.fillRoundRect(d.x, d.y, d.w, d.h, 4, 263429, 256);
        if (got) {
            Gfx.gradientRoundRect(d.x + 1, d.y + 1, d.w - 2, d.h - 2, 3, 2042404, 1053970, 256);
            Gfx.hline(d.x + 3, d.y + 1, d.w - 6, 0xFFFFFF, 18);
            Gfx.roundRect(d.x + 1, d.y + 1, d.w - 2, d.h - 2, 3,
                    Gfx.mix(Gfx.mix(4075539, 8216871, 0.6f), 13148746, hover), 256);
        } else {
            Gfx.gradientRoundRect(d.x + 1, d.y + 1, d.w - 2, d.h - 2, 3, 724493, 461064, 256);
            Gfx.innerShadow(d.x + 1, d.y + 1, d.w - 2, d.h - 2, 60);
            Gfx.roundRect(d.x + 1, d.y + 1, d.w - 2, d.h - 2, 3,
                    Gfx.mix(1448985, 8216871, hover), 256);
        }

        if (got) {
            Icons.drawItem(it.id, d.cx() - 16, d.cy() - 16, Icons.Style.NORMAL, 256);
            if (it.count > 1) {
                // Counts over Integer.MAX_VALUE are capped, because shortAmount takes an int.
                Text.draw(Text.small, ItemGrid.shortAmount((int) Math.min(Integer.MAX_VALUE, it.count)),
                        d.x + 3, d.y + 2, 0xFFFF00, 0);
            }
        } else {
            Icons.drawItem(it.id, d.cx() - 16, d.cy() - 16, Icons.Style.LOCKED,
                    (int) (170 + 86 * hover));
            ClGlyphs.lock(d.right() - 7.5f, d.bottom() - 8f, 2.6f,
                    Gfx.mix(3818302, 10722696, hover), 256);
        }

        // Freshly obtained: a bright border plus a NEW ribbon, fading over the pulse.
        if (newT >= 0) {
            float k = 1f - newT;
            Gfx.roundRect(d.x, d.y, d.w, d.h, 4, 15915406,
                    (int) (256 * Math.min(1f, k * 2f)));
            int bw = Text.width(Text.small, "NEW") + 6;
            Gfx.fillRoundRect(d.right() - bw - 1, d.bottom() - 11, bw, 10, 3, Theme.EMERALD_DARK,
                    (int) (240 * Math.min(1f, k * 3f)));
            Text.draw(Text.small, "NEW", d.right() - bw + 2, d.bottom() - 12, Theme.EMERALD_LIGHT, -1,
                    (int) (256 * Math.min(1f, k * 3f)));
        }

        // Search spotlight: breathing emerald glow over the exact item you found.
        if (focusT >= 0 && focusT < 1f) {
            float k = 1f - focusT;
            float wave = 0.5f + 0.5f * (float) Math.sin(ctx.now / 120.0);
            Gfx.glow(d.x, d.y, d.w, d.h, 4, Theme.EMERALD,
                    (int) ((80f + 120f * wave) * k), 5);
            Gfx.roundRect(d.x, d.y, d.w, d.h, 4, Theme.EMERALD_LIGHT, (int) (256 * k));
        }
    }

    /**
     * The hover card, drawn last so it escapes every scroll scissor and floats above
     * the grid. Shows the obtained count and, when known, the date the item was
     * first obtained.
     */
    private void hoverCard(UiContext ctx, Rect panel, Rect tile, CollectionLogData.Item it) {
        String name = it.name.isEmpty() ? "Item " + it.id : it.name;
        String l2, l3 = null;
        if (it.unlocked) {
            l2 = "Obtained: " + number(it.count);
            String date = date(it.day);
            if (date != null) l3 = "First obtained " + date;
        } else {
            l2 = "Not yet obtained";
        }
        int w = Math.max(Text.width(Text.bold, name),
                Math.max(Text.width(Text.small, l2) + 12, l3 == null ? 0 : Text.width(Text.small, l3))) + 18;
        int h = l3 == null ? 36 : 49;
        int x = tile.right() + 6, y = tile.y - 2;
        // Flips to the tile's left if it would run within 8 px of the panel's right edge.
        if (x + w > panel.right() - 8) x = tile.x - w - 6;
        // Kept at least 8 px inside the panel vertically.
        y = Math.max(panel.y + 8, Math.min(y, panel.bottom() - h - 8));

        Gfx.fillRoundRect(x + 1, y + 3, w, h, 4, 0x000000, 110);       // drop shadow
        Gfx.fillRoundRect(x, y, w, h, 4, 263429, 256);
        Gfx.gradientRoundRect(x + 1, y + 1, w - 2, h - 2, 3, 1712926, 724749, 250);
        Gfx.roundRect(x + 1, y + 1, w - 2, h - 2, 3,
                it.unlocked ? 8216871 : Theme.WELL_EDGE, 256);
        Gfx.hline(x + 4, y + 1, w - 8, 0xFFFFFF, 14);
        Text.draw(Text.bold, name, x + 9, y + 6, it.unlocked ? 15915406 : 15525071, 0);
        if (it.unlocked) {
            ClGlyphs.check(x + 13, y + 26.5f, 3.2f, Theme.EMERALD_LIGHT, 256);
        } else {
            ClGlyphs.lock(x + 13, y + 26f, 3.6f, 7236445, 256);
        }
        Text.draw(Text.small, l2, x + 21, y + 21,
                it.unlocked ? Theme.EMERALD_LIGHT : 10722696, 0);
        if (l3 != null) Text.draw(Text.small, l3, x + 9, y + 34, 7236445, -1);
    }

    // ---- search results --------------------------------------------------------

    private void renderResults(UiContext ctx, Rect r, boolean compact) {
        String q = CollectionLogData.cleanQuery(search.text());
        boolean current = resultsCurrent();

        String heading;
        if (!current) {
            heading = "Searching...";
        } else if (results.total == 0) {
            heading = "No results";
        } else {
            heading = results.total == 1 ? "1 result" : number(results.total) + " results";
        }
        Text.draw(Text.bold, heading, r.x + 2, r.y + 3, 15915406, 0);
        int sx = r.x + 2 + Text.width(Text.bold, heading) + 8;
        // "(showing n)" appears when the server's total is larger than the hits it sent.
        String sub = "for \"" + q + "\""
                + (current && results.total > results.hits.length
                ? "  (showing " + results.hits.length + ")" : "");

        // The 3-way filter, so results can be narrowed to what you own or still need.
        int segH = 22;
        String[] labels = {"All", "Obtained", "Missing"};
        int segW = 0;
        for (String l : labels) segW += Text.width(Text.regular, l) + 14;
        // Compact segments never draw counts, so zeros are passed. The width matches segmented's
        // compact sizing of label + 14, and the extra 2 px for the rim makes the control end at
        // r.right().
        Rect seg = segmented(ctx, r.right() - segW - 2, r.y, segH, labels, new int[]{0, 0, 0}, true);
        Text.draw(Text.small, Text.fit(Text.small, sub, seg.x - sx - 8), sx, r.y + 5,
                10722696, 0);

        Rect well = new Rect(r.x, r.y + segH + 7, r.w, r.h - segH - 7);
        Widgets.well(well);
        Rect view = well.inset(3);

        // A stale list with no hits says "Searching...". A stale list with hits stays visible,
        // dimmed, until the new reply lands.
        if (results == null
                || (!current && results.hits.length == 0)) {
            Widgets.emptyState(view, SEARCH_GLYPH, "Searching...", null);
            return;
        }
        if (current && results.hits.length == 0) {
            Widgets.emptyState(view, SEARCH_GLYPH, "Nothing found",
                    filter == 0
                            ? "Try part of an item or boss name."
                            : "Nothing matches with this filter - try All.");
            return;
        }

        int rh = 38;
        int gap = 3;
        int content = results.hits.length * (rh + gap) - gap;
        int top = hitScroll.begin(ctx, view, content);
        int rw = view.w - ScrollArea.gutter();
        boolean inView = view.contains(ctx.mouseX, ctx.mouseY);
        // Stale results stay dimly readable while the next set is in flight.
        int alpha = current ? 256 : 140;

        for (int i = 0; i < results.hits.length; i++) {
            int y = i * (rh + gap);
            if (!hitScroll.visible(y, rh)) continue;
            CollectionLogData.Hit h = results.hits[i];
            CollectionLogData.Entry e = index.entry(h.entry);
            // A hit whose entry isn't in the index keeps its slot but draws nothing.
            if (e == null) continue;
            Rect row = new Rect(view.x, view.y + y - top, rw, rh);
            renderHit(ctx, row, inView, i, h, e, alpha, q);
        }
        hitScroll.end(ctx);
    }

    /**
     * One search result row. Clicking it opens the entry; for an item hit, the
     * item is also spotlighted in the grid.
     */
    private void renderHit(UiContext ctx, Rect row, boolean inView, int i,
                           CollectionLogData.Hit h, CollectionLogData.Entry e, int alpha,
                           String q) {
        boolean hot = inView && ctx.hover(row);
        // Hover keys follow row position, so a new result list reuses the hover state of the row
        // it lands on.
        float a = ctx.anim(K_HIT | i, hot);

        Gfx.fillRoundRect(row.x, row.y, row.w, row.h, 4, 461064, 256);
        Gfx.gradientRoundRect(row.x + 1, row.y + 1, row.w - 2, row.h - 2, 3,
                Gfx.mix(Theme.CARD_TOP, Theme.CARD_HOVER, a), Gfx.mix(Theme.CARD, Gfx.shade(Theme.CARD_HOVER, -6), a), 256);
        Gfx.hline(row.x + 3, row.y + 1, row.w - 6, 0xFFFFFF, (int) (12 + 10 * a));
        if (a > 0) Gfx.roundRect(row.x, row.y, row.w, row.h, 4, 8216871, (int) (200 * a));

        // Icon: the entry's, or the specific item's for an item hit (silhouette if missing).
        boolean got = h.isEntry() ? e.complete() : h.unlocked;
        Rect slot = new Rect(row.x + 4, row.y + 3, 32, 32);
        Gfx.fillRoundRect(slot.x, slot.y, slot.w, slot.h, 4, 658700, 230);
        Gfx.roundRect(slot.x, slot.y, slot.w, slot.h, 4, got ? 8216871 : Theme.WELL_EDGE, 256);
        int icon = h.isEntry() ? e.icon : h.item;
        // A missing item shows as a silhouette. Entry hits always use the normal icon.
        Icons.drawItemFit(icon, slot.cx(), slot.cy(), 32,
                h.isEntry() || got ? Icons.Style.NORMAL : Icons.Style.SILHOUETTE, alpha);

        // Status at the right - the log entry's numbers, or whether this item is owned.
        String status;
        int statusColor;
        if (h.isEntry()) {
            status = e.obtained + " / " + e.total;
            statusColor = e.complete() ? 15915406 : 10722696;
        } else {
            status = got ? "Obtained" : "Missing";
            statusColor = got ? Theme.EMERALD_LIGHT : 7236445;
        }
        int stw = Text.width(Text.small, status);
        int stx = row.right() - 10 - stw;
        Text.draw(Text.small, status, stx, Text.centerY(Text.small, row.y, row.h), statusColor, 0, alpha);
        if (h.isEntry() ? e.complete() : got) {
            ClGlyphs.check(stx - 9, row.cy() + 0.5f, 3.3f,
                    h.isEntry() ? 15915406 : Theme.EMERALD_LIGHT, alpha);
        } else if (!h.isEntry()) {
            ClGlyphs.lock(stx - 9, row.cy(), 3.6f, 7236445, alpha);
        }

        int tx = slot.right() + 8;
        int maxW = stx - 16 - tx;
        String title = h.isEntry() ? e.name : h.itemName;
        Text.draw(Text.regular, Text.fit(Text.regular, title, maxW), tx, row.y + 5,
                got ? 15525071 : Gfx.mix(10722696, 15525071, a), 0, alpha);
        String cat = index.categories[e.category];
        String line = h.isEntry() ? "Collection log entry  -  " + cat
                : e.name + "  -  " + cat;
        Text.draw(Text.small, Text.fit(Text.small, line, maxW), tx, row.y + 21,
                7236445, -1, alpha);

        if (inView && ctx.clicked(row)) openHit(h, ctx.now);
    }
}
