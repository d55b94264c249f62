/*
 * Keeps the most recent state decoded from an AC_STATE message and redraws the whole window from
 * it each frame. onMessage decodes the state, replaces the old one, clears any pending claim,
 * clamps the active tab and opens the window when the open flag is set. render lays out a tab
 * rail, a summary strip, a scrolling list and a footer. A tab click changes the tab field that
 * visibleRows and the list grouping read. Claim clicks go through claim or claimAll to send, which
 * drops any command sent within 600 ms of the last one, and pendingRow marks the clicked row until
 * the next state arrives.
 */
package com.bribevex.goopy.ui.achievements;

import com.bribevex.goopy.ui.GoopyUi;
import com.bribevex.goopy.ui.GoopyUiProtocol;
import com.bribevex.goopy.ui.GoopyUiReader;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.ScrollArea;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.Theme;
import com.bribevex.goopy.ui.UiContext;
import com.bribevex.goopy.ui.UiScreen;
import com.bribevex.goopy.ui.Widgets;

import java.util.ArrayList;
import java.util.List;

/**
 * The achievements screen.
 * <p>
 * A {@link Widgets#frame} window with a category rail on the left ("All" /
 * "To claim" plus one tab per category, with counts) and the achievement
 * list on the right, under a summary strip (points, next point-title and its
 * threshold, and "Claim all"). Each row shows its tier label, name,
 * description, a progress bar, the reward text, and a Claim button or claimed
 * check. {@code open} opens the window; {@code off} disables the Claim
 * buttons, and {@code notice} replaces the default footer line.
 */
public final class AchievementsScreen extends UiScreen {

    /**
     * Base widget ids, ORed with a small index such as a tab number, a row index or a button
     * offset so that each widget gets its own key for hover animation, buttons and tooltips.
     */
    private static final long K       = 0x190000000000L;
    private static final long K_ROW   = 0x190100000000L;
    private static final long K_BTN   = 0x190200000000L;
    private static final long K_TAB   = 0x190300000000L;

    /**
     * Pixel heights of a list row and of a group header; renderList stacks them to get the
     * scrollable content height.
     */
    private static final int ROW_H     = 48;
    private static final int HEADER_H  = 24;
    /**
     * Minimum gap between two accepted commands in send; a click inside this window sends nothing.
     */
    private static final int SEND_GAP_MS = 600;

    /** Tab ids: 0 = all, 1 = to claim, >= 2 maps to a category index. */
    private static final int TAB_ALL = 0;
    private static final int TAB_CLAIM = 1;
    /**
     * A category tab i shows category i - 2, so tab 3 shows category 1.
     */
    private static final int TAB_FIRST_CATEGORY = 2;

    // ------------------------------------------------------------------ state

    public static final class State {
        /**
         * Sent back as the second argument of every claim command.
         */
        public int revision;
        public int flags;
        public int completed;
        public int total;
        /**
         * Taken from the server and not recomputed from the rows; it drives the Claim all button,
         * the To claim tab count and the footer hint.
         */
        public int claimable;
        /** Unsigned 32-bit point totals. */
        public long points;
        public long totalPoints;
        /** Empty once every titled threshold is passed. */
        public String nextTitle = "";
        /**
         * Shown in the summary as the point threshold, and only while nextTitle is non-empty.
         */
        public long nextTitleAt;
        /**
         * Indexed by Row.tier; read rejects any row whose tier is not below this list's size.
         */
        public final List<String> tierNames = new ArrayList<>();
        /** {@code 0x00RRGGBB}, parallel to {@link #tierNames}. */
        public final List<Integer> tierRgb = new ArrayList<>();
        /**
         * Indexed by Row.category; category i gets tab TAB_FIRST_CATEGORY + i.
         */
        public final List<String> categories = new ArrayList<>();
        public final List<Row> rows = new ArrayList<>();
        /**
         * When non-empty, this text replaces the footer hint and changes the footer's colour.
         */
        public String notice = "";

        public boolean open() {
            return (flags & AchievementsProtocol.AC_FLAG_OPEN) != 0;
        }

        public boolean off() {
            return (flags & AchievementsProtocol.AC_FLAG_OFF) != 0;
        }

        /**
         * Reads the fields in fixed wire order: header, tiers, categories, rows, then the notice.
         * Strings are bounded by their *_MAX caps and list counts by the AC_MAX_* caps, and any
         * failure surfaces as MalformedException.
         */
        public static State read(GoopyUiReader in) throws GoopyUiReader.MalformedException {
            State s = new State();
            s.revision = in.u16();
            s.flags = in.u8();
            s.completed = in.u16();
            s.total = in.u16();
            s.claimable = in.u16();
            s.points = u32(in);
            s.totalPoints = u32(in);
            s.nextTitle = in.str(AchievementsProtocol.AC_TITLE_MAX);
            s.nextTitleAt = u32(in);

            int tiers = in.count8(AchievementsProtocol.AC_MAX_TIERS);
            for (int i = 0; i < tiers; i++) {
                s.tierNames.add(in.str(AchievementsProtocol.AC_TIER_MAX));
                int hi = in.u8();
                // The colour arrives as a u8 high byte followed by a u16 low word, so 0x12 and
                // 0x3456 combine to 0x123456.
                s.tierRgb.add((hi << 16) | in.u16());
            }
            int cats = in.count8(AchievementsProtocol.AC_MAX_CATEGORIES);
            for (int i = 0; i < cats; i++) {
                s.categories.add(in.str(AchievementsProtocol.AC_CATEGORY_MAX));
            }
            int rows = in.count16(AchievementsProtocol.AC_MAX_ROWS);
            for (int i = 0; i < rows; i++) {
                Row r = new Row();
                // The position in the list becomes the row's identity: it is the claim argument
                // and the widget-id offset, and renderList looks the row up again with
                // s.rows.get(index).
                r.index = i;
                r.category = in.u8();
                r.tier = in.u8();
                r.flags = in.u8();
                r.name = in.str(AchievementsProtocol.AC_NAME_MAX);
                r.description = in.str(AchievementsProtocol.AC_DESC_MAX);
                r.progress = u32(in);
                r.target = u32(in);
                r.points = in.u16();
                r.reward = in.str(AchievementsProtocol.AC_REWARD_MAX);
                // The row is checked only after all of its fields are read; with 3 categories, a
                // row with category 3 fails the whole message.
                if (r.category >= cats || r.tier >= tiers) {
                    throw new GoopyUiReader.MalformedException("row " + i + " category " + r.category
                        + " tier " + r.tier);
                }
                s.rows.add(r);
            }
            s.notice = in.str(AchievementsProtocol.AC_NOTICE_MAX);
            return s;
        }

        /**
         * Joins two u16 reads with the high word first, so 0x0001 then 0x0002 gives 65538; the
         * result is held in a long so values above 2^31 - 1 stay positive.
         */
        private static long u32(GoopyUiReader in) throws GoopyUiReader.MalformedException {
            long hi = in.u16();
            return (hi << 16) | in.u16();
        }
    }

    public static final class Row {
        public int index;
        public int category;
        public int tier;
        public int flags;
        public String name = "";
        public String description = "";
        public long progress;
        public long target;
        public int points;
        public String reward = "";

        public boolean done() {
            return (flags & AchievementsProtocol.AC_ROW_DONE) != 0;
        }

        public boolean claimed() {
            return (flags & AchievementsProtocol.AC_ROW_CLAIMED) != 0;
        }

        public boolean claimable() {
            return done() && !claimed();
        }
    }

    // ------------------------------------------------------------------ state fields

    private State state;
    /**
     * 0 is All, 1 is To claim, and 2 or more is a category tab; it survives new states unless it
     * is clamped in onMessage.
     */
    private int tab = TAB_ALL;
    /**
     * Reset when the window opens and when the tab changes, so a new list starts at the top.
     */
    private final ScrollArea scroll = new ScrollArea(K | 9L);
    /**
     * Time of the last accepted send; it starts at 0 so the first command always passes the gap
     * check.
     */
    private long sentAt;
    /** Row index awaiting the server's answer, or {@code -1}. */
    private int pendingRow = -1;

    /**
     * claimRects and claimIndex are parallel lists, cleared and refilled on each list render; they
     * hold only the Claim buttons that lie wholly inside the viewport.
     */
    private final List<Rect> claimRects = new ArrayList<>();
    private final List<Integer> claimIndex = new ArrayList<>();
    /**
     * Filled in tab order; tabs that did not fit in the rail are absent, so an index here matches
     * a tab id only up to the first tab cut off.
     */
    private final List<Rect> tabRects = new ArrayList<>();
    /**
     * Null until the summary has been rendered once.
     */
    private Rect claimAllRect;

    public AchievementsScreen() {
        super(GoopyUiProtocol.SCREEN_ACHIEVEMENTS);
    }

    /**
     * Any other message type is ignored. For example, with tab 5 and a new state that has 3
     * categories, 5 >= 2 + 3, so the tab falls back to All.
     */
    @Override
    public void onMessage(int type, GoopyUiReader in) throws GoopyUiReader.MalformedException {
        if (type != AchievementsProtocol.AC_STATE) {
            return;
        }
        State s = State.read(in);
        state = s;
        // A fresh state ends any wait for a claim answer, whether or not the claim succeeded.
        pendingRow = -1;
        // A category may have vanished; clamp the active tab.
        if (tab >= TAB_FIRST_CATEGORY + s.categories.size()) {
            tab = TAB_ALL;
        }
        // The scroll is reset only when the window is actually being opened, not on every update
        // while it is open.
        if (s.open() && !GoopyUi.isOpen(this)) {
            scroll.reset();
            GoopyUi.open(this);
        }
    }

    @Override
    public void onClose() {
        try {
            GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_ACHIEVEMENTS, AchievementsProtocol.AC_ACTION_CLOSE);
        } catch (RuntimeException closing) {
            // Best-effort; never propagate a teardown failure.
        }
    }

    @Override
    public void onReset() {
        // With state null, render shows the loading message until the next AC_STATE arrives; the
        // tab and scroll position are kept.
        state = null;
        pendingRow = -1;
    }

    @Override
    public int preferredWidth() {
        return 660;
    }

    @Override
    public int preferredHeight() {
        return 450;
    }

    @Override
    public int minWidth() {
        return 480;
    }

    @Override
    public int minHeight() {
        return 310;
    }

    // ------------------------------------------------------------------ actions

    private boolean send(String action, int... args) {
        // Example: a send at t = 1000 is accepted, one at 1400 is dropped because 400 < 600, and
        // one at 1700 is accepted. sentAt moves only on an accepted send.
        long now = System.currentTimeMillis();
        if (now - sentAt < SEND_GAP_MS) {
            return false;
        }
        sentAt = now;
        GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_ACHIEVEMENTS, action, args);
        return true;
    }

    private void claim(Row r) {
        // Sends the row index with the current revision, and marks the row as pending only if the
        // throttle let the command through.
        State s = state;
        if (s == null || !r.claimable()) {
            return;
        }
        if (send(AchievementsProtocol.AC_ACTION_CLAIM, r.index, s.revision)) {
            pendingRow = r.index;
        }
    }

    private void claimAll() {
        // Checks the server's claimable count rather than scanning the rows.
        State s = state;
        if (s == null || s.claimable <= 0) {
            return;
        }
        send(AchievementsProtocol.AC_ACTION_CLAIM_ALL);
    }

    // ------------------------------------------------------------------ rendering

    /** {@code 1,234,567}, locale-independent. */
    static String fmt(long n) {
        return String.format(java.util.Locale.US, "%,d", n);
    }

    private static int tierColor(State s, int tier) {
        // A tier outside the list falls back to a fixed colour instead of throwing.
        return tier >= 0 && tier < s.tierRgb.size() ? s.tierRgb.get(tier) : 0xA39D88;
    }

    private static String tierName(State s, int tier) {
        return tier >= 0 && tier < s.tierNames.size() ? s.tierNames.get(tier) : "";
    }

    /** The rows shown for the active tab, in server order. */
    List<Row> visibleRows(State s) {
        // Rows keep their order from the server; tab 3, for example, keeps only the rows with
        // category 1.
        List<Row> out = new ArrayList<>();
        for (Row r : s.rows) {
            if (tab == TAB_ALL) {
                out.add(r);
            } else if (tab == TAB_CLAIM) {
                if (r.claimable()) {
                    out.add(r);
                }
            } else if (r.category == tab - TAB_FIRST_CATEGORY) {
                out.add(r);
            }
        }
        return out;
    }

    @Override
    public void render(UiContext ctx, Rect panel) {
        State s = state;
        // The subtitle stays null until a state has arrived.
        String sub = s == null ? null : s.completed + " / " + s.total + " completed  -  "
            + fmt(s.points) + " points";
        Widgets.Frame f = Widgets.frame(ctx, panel, "Achievements", sub);
        // A click on the close button closes the window and skips the rest of the frame.
        if (f.closeClicked) {
            GoopyUi.close();
            return;
        }
        if (s == null) {
            Widgets.emptyState(f.content, null, "Loading your achievements...", null);
            return;
        }
        Rect c = f.content.inset(8);
        // The rail takes a quarter of the width, clamped to 112..156; for example, c.w = 644 gives
        // 161, clamped to 156.
        int sideW = Math.max(112, Math.min(156, c.w / 4));
        int footH = 16;
        Rect side = new Rect(c.x, c.y, sideW, c.h);
        Rect main = new Rect(side.right() + 6, c.y, c.w - sideW - 6, c.h);

        renderTabs(ctx, side, s);

        int topH = 34;
        Rect top  = new Rect(main.x, main.y, main.w, topH);
        // The list height subtracts the summary, the footer and two 6 px gaps.
        Rect list = new Rect(main.x, top.bottom() + 6, main.w, main.h - topH - footH - 12);
        Rect foot = new Rect(main.x, main.bottom() - footH, main.w, footH);

        renderSummary(ctx, top, s);
        renderList(ctx, list, s);

        // Footer: the server's notice, else a hint for the current state.
        String footer;
        // Footer priority: the server notice first, then the off message, then the claim hint,
        // then the general hint.
        if (!s.notice.isEmpty()) {
            footer = s.notice;
        } else if (s.off()) {
            footer = "Achievements are switched off right now.";
        } else if (s.claimable > 0) {
            footer = "Completed achievements wait here - press Claim to get the reward.";
        } else {
            footer = "Points and titles come with the claim. ::titles to wear a title.";
        }
        Text.center(Text.small, Text.fit(Text.small, footer, foot.w - 8), foot.cx(),
            Text.centerY(Text.small, foot.y, foot.h),
            s.notice.isEmpty() ? 0xA39D88 : 0xF2D98E, 0);
    }

    // ------------------------------------------------------------------ category rail

    private static final Widgets.Glyph STAR = new Widgets.Glyph() {
        @Override
        public void draw(int cx, int cy, int color, int alpha) {
            com.bribevex.goopy.ui.Icons.star(cx, cy, 5f, true, color, alpha);
        }
    };
    /**
     * Both gem glyphs ignore the colour argument and draw in their own fixed colours, while STAR
     * uses the colour it is given.
     */
    private static final Widgets.Glyph GEM = new Widgets.Glyph() {
        @Override
        public void draw(int cx, int cy, int color, int alpha) {
            com.bribevex.goopy.ui.Icons.gem(cx, cy, 4f, Theme.EMERALD_DARK, alpha);
        }
    };
    private static final Widgets.Glyph GEM_GOLD = new Widgets.Glyph() {
        @Override
        public void draw(int cx, int cy, int color, int alpha) {
            com.bribevex.goopy.ui.Icons.gem(cx, cy, 4f, 0xC8A24A, alpha);
        }
    };

    private void renderTabs(UiContext ctx, Rect r, State s) {
        // Tab height is the rail height split over all tabs, clamped to 18..26. With in.h = 400
        // and 14 tabs it is 28, clamped to 26; with 30 tabs it is 13, raised to 18. Tabs that
        // would then run past the bottom are not drawn, not clickable and not added to tabRects.
        Widgets.well(r);
        tabRects.clear();
        int n = TAB_FIRST_CATEGORY + s.categories.size();
        Rect in = r.inset(3);
        int th = Math.max(18, Math.min(26, in.h / Math.max(1, n)));
        // Counts on All and on the category tabs appear only when the rail is at least 130 px
        // wide; the To claim count depends only on there being something to claim.
        boolean counts = in.w >= 130;

        for (int i = 0; i < n; i++) {
            Rect t = new Rect(in.x, in.y + i * th, in.w, th);
            if (t.bottom() > in.bottom()) {
                break;
            }
            tabRects.add(t);
            String label;
            String count;
            Widgets.Glyph glyph;
            if (i == TAB_ALL) {
                label = "All";
                count = counts ? s.completed + "/" + s.total : null;
                glyph = STAR;
            } else if (i == TAB_CLAIM) {
                label = "To claim";
                count = s.claimable > 0 ? String.valueOf(s.claimable) : null;
                glyph = s.claimable > 0 ? GEM_GOLD : GEM;
            } else {
                int cat = i - TAB_FIRST_CATEGORY;
                label = s.categories.get(cat);
                int done = 0;
                int all = 0;
                // Category counts are recomputed from the rows each frame; done counts the DONE
                // flag, whether or not the row was claimed.
                for (Row row : s.rows) {
                    if (row.category == cat) {
                        all++;
                        if (row.done()) {
                            done++;
                        }
                    }
                }
                count = counts ? done + "/" + all : null;
                // The gold gem marks a category in which every row is done; an empty category
                // keeps the plain gem.
                glyph = done == all && all > 0 ? GEM_GOLD : GEM;
            }
            boolean clicked = Widgets.tab(ctx, t, K_TAB | i,
                0, glyph, label, count, tab == i);
            // Clicking the tab that is already active leaves the scroll position alone.
            if (clicked && tab != i) {
                tab = i;
                scroll.reset();
            }
        }
    }

    // ------------------------------------------------------------------ summary

    private void renderSummary(UiContext ctx, Rect r, State s) {
        // The Claim all button is 90..124 px wide (a third of the strip), sits 24 px tall and
        // vertically centred, and is enabled only with something to claim and the screen not
        // switched off.
        Widgets.well(r);

        int bw = Math.min(124, Math.max(90, r.w / 3));
        Rect btn = new Rect(r.right() - bw - 6, r.y + (r.h - 24) / 2, bw, 24);
        claimAllRect = btn;
        String label = s.claimable > 0 ? "Claim all (" + s.claimable + ")" : "Claim all";
        if (Widgets.button(ctx, btn, K_BTN | 1L,
                Text.fit(Text.bold, label, bw - 8), Widgets.ButtonStyle.PRIMARY,
                s.claimable > 0 && !s.off())) {
            claimAll();
        }
        ctx.tooltip(btn, K_BTN | 2L,
            s.claimable > 0 ? "Claim every completed achievement's reward"
                : "Nothing to claim right now");

        int tx = r.x + 10;
        // The text column stops 8 px short of the button; the points line gives up 14 px more for
        // the star icon.
        int tw = btn.x - tx - 8;
        String pts = fmt(s.points) + " / " + fmt(s.totalPoints) + " points";
        com.bribevex.goopy.ui.Icons.star(tx + 5, r.y + 11, 5f, true, 0xC8A24A, 256);
        Text.draw(Text.bold, Text.fit(Text.bold, pts, tw - 14), tx + 14, r.y + 4, 0xF2D98E, 0);
        String next = s.nextTitle.isEmpty()
            ? "Every point title earned"
            : "Next title: " + s.nextTitle + " at " + fmt(s.nextTitleAt) + " points";
        Text.draw(Text.small, Text.fit(Text.small, next, tw), tx, r.y + 20, 0xA39D88, 0);
    }

    // ------------------------------------------------------------------ list

    private void renderList(UiContext ctx, Rect r, State s) {
        Widgets.well(r);
        Rect view = r.inset(3);
        // The claim rect lists are cleared before the empty check, so an empty tab leaves
        // claimButtonRect returning null.
        claimRects.clear();
        claimIndex.clear();

        List<Row> rows = visibleRows(s);
        if (rows.isEmpty()) {
            Widgets.emptyState(view, null,
                tab == TAB_CLAIM ? "Nothing to claim" : "No achievements here",
                tab == TAB_CLAIM
                    ? "Complete an achievement and its reward waits here."
                    : null);
            return;
        }

        // A category tab groups its rows by tier (the category name already
        // being the tab); the other tabs group by category.
        boolean byTier = tab >= TAB_FIRST_CATEGORY;

        // Lay out headers + rows.
        List<int[]> items = new ArrayList<>();   // {kind, group or row index, yOff, height}
        // A header is added each time a row's group differs from the previous row's. Rows are not
        // sorted, so a group that appears in separate runs gets a header for each run. For
        // categories 0, 0, 1 the layout is header at 0, rows at 24 and 72, header at 120 and row
        // at 144, giving contentH 196 with the 4 px padding.
        int y = 0;
        int last = -1;
        for (Row row : rows) {
            int g = byTier ? row.tier : row.category;
            if (g != last) {
                last = g;
                items.add(new int[] {0, g, y, HEADER_H});
                y += HEADER_H;
            }
            items.add(new int[] {1, row.index, y, ROW_H});
            y += ROW_H;
        }
        int contentH = y + 4;

        // begin returns the current scroll offset; items outside the viewport are skipped and the
        // drawn ones are shifted up by that offset.
        int top = scroll.begin(ctx, view, contentH);
        int w = view.w - ScrollArea.gutter();
        for (int[] it : items) {
            if (!scroll.visible(it[2], it[3])) {
                continue;
            }
            Rect box = new Rect(view.x, view.y + it[2] - top, w, it[3]);
            if (it[0] == 0) {
                renderHeader(box, s, it[1], byTier);
            } else {
                // it[1] holds row.index, which equals the row's position in s.rows because read
                // assigns it that way.
                renderRow(ctx, box, s, s.rows.get(it[1]), view);
            }
        }
        scroll.end(ctx);
    }

    private void renderHeader(Rect r, State s, int group, boolean byTier) {
        // In tier mode the count covers only the active category's rows of that tier; otherwise it
        // covers every row in the category.
        String name = byTier ? tierName(s, group)
            : (group < s.categories.size() ? s.categories.get(group) : "");
        // How many of this group's rows are done, shown at the right.
        int done = 0;
        int all = 0;
        for (Row row : s.rows) {
            boolean in = byTier ? row.tier == group && row.category == tab - TAB_FIRST_CATEGORY
                : row.category == group;
            if (in) {
                all++;
                if (row.done()) {
                    done++;
                }
            }
        }
        int ty = Text.centerY(Text.bold, r.y, r.h - 2);
        int col = byTier ? tierColor(s, group) : 0xF2D98E;
        Text.draw(Text.bold, name, r.x + 8, ty, col, 0);
        Text.right(Text.small, done + " / " + all, r.right() - 8,
            Text.centerY(Text.small, r.y, r.h - 2), 0x6E6B5D, 0);
        com.bribevex.goopy.ui.Gfx.hlineFade(r.x + 4, r.bottom() - 3, r.w - 8,
            0x7D6127, 150);
    }

    private void renderRow(UiContext ctx, Rect r, State s, Row row, Rect view) {
        Rect box = new Rect(r.x + 2, r.y + 2, r.w - 4, r.h - 4);

        // Input is the row box clipped to the viewport. For example, a box spanning 90..134 in a
        // view spanning 100..300 gives 100..134. A row wholly outside the view gets null, which
        // disables hover, the row tooltip and the Claim button.
        int iy = Math.max(box.y, view.y);
        int ib = Math.min(box.bottom(), view.bottom());
        Rect input = ib > iy ? new Rect(box.x, iy, box.w, ib - iy) : null;
        boolean hot = input != null && ctx.hover(input);
        float anim = ctx.anim(K_ROW | row.index, hot);

        int tc = tierColor(s, row.tier);
        // Background by state: claimable rows get a pulsing warm fill, claimed rows the
        // selected-card fill, and others the plain card fill; hover is layered on top.
        if (row.claimable()) {
            // Claim-ready rows glow so the eye is drawn to them.
            com.bribevex.goopy.ui.Gfx.fillRoundRect(box.x, box.y, box.w, box.h, 3,
                0x3E3013, 150 + (int) (40 * ctx.pulse()));
            com.bribevex.goopy.ui.Gfx.roundRect(box.x, box.y, box.w, box.h, 3, 0x7D6127, 256);
        } else if (row.claimed()) {
            com.bribevex.goopy.ui.Gfx.fillRoundRect(box.x, box.y, box.w, box.h, 3,
                Theme.CARD_SELECTED, 170);
        } else {
            com.bribevex.goopy.ui.Gfx.fillRoundRect(box.x, box.y, box.w, box.h, 3,
                Theme.CARD, 200);
        }
        if (anim > 0f) {
            com.bribevex.goopy.ui.Gfx.fillRoundRect(box.x, box.y, box.w, box.h, 3,
                Theme.CARD_HOVER, (int) (110 * anim));
        }
        // The row awaiting the server's answer gets a pulsing outline until the next state clears
        // pendingRow.
        if (pendingRow == row.index) {
            com.bribevex.goopy.ui.Gfx.roundRect(box.x, box.y, box.w, box.h, 3,
                0xC8A24A, 120 + (int) (100 * ctx.pulse()));
        }
        // Tier stripe down the left edge.
        com.bribevex.goopy.ui.Gfx.fillRect(box.x + 1, box.y + 3, 3, box.h - 6, tc,
            row.done() ? 256 : 150);

        // The right column is a quarter of the row width, clamped to 76..96 px.
        int rightW = Math.min(96, Math.max(76, box.w / 4));
        Rect right = new Rect(box.right() - rightW - 6, box.y, rightW, box.h);
        int tx = box.x + 10;
        int tw = right.x - tx - 6;

        // Tier badge beside the name.
        String tierLabel = tierName(s, row.tier).toUpperCase(java.util.Locale.ROOT);
        int badgeW = Widgets.badgeWidth(tierLabel, false);
        // The name is fitted so the tier badge still fits after it, but it never gets less than 30
        // px.
        int nameMax = Math.max(30, tw - badgeW - 6);
        String name = Text.fit(Text.bold, row.name, nameMax);
        int nameCol = row.done()
            ? 0xECE4CF
            : com.bribevex.goopy.ui.Gfx.mix(0xECE4CF, 0xA39D88, 0.35f);
        Text.draw(Text.bold, name, tx, box.y + 3, nameCol, 0);
        Widgets.badge(tx + Text.width(Text.bold, name) + 6, box.y + 4,
            tierLabel, tc, null);

        Text.draw(Text.small, Text.fit(Text.small, row.description, tw), tx, box.y + 18,
            0xA39D88, 0);
        // The reward text is shown as sent.
        String reward = "Reward: " + row.reward;
        Text.draw(Text.small, Text.fit(Text.small, reward, tw), tx, box.y + 30,
            row.claimed() ? 0x6E6B5D : 0xF2D98E, 0);

        // Right: Claim button, claimed check, or requirement progress.
        if (row.claimable()) {
            Rect btn = new Rect(right.x, right.cy() - 12, right.w, 24);
            // The button is enabled and recorded only when it lies wholly inside the viewport, so
            // a half-scrolled button cannot be clicked.
            boolean inside = input != null && btn.y >= view.y && btn.bottom() <= view.bottom();
            // The offset of 16 keeps row button ids apart from ids 1 and 2 used by Claim all and
            // its tooltip.
            if (Widgets.button(ctx, btn, K_BTN | (16L + row.index),
                    "Claim", Widgets.ButtonStyle.PRIMARY,
                    inside && !s.off())) {
                claim(row);
            }
            if (inside) {
                claimRects.add(btn);
                claimIndex.add(row.index);
                ctx.tooltip(btn, K_BTN | 0x100000L | row.index, "Claim: " + row.reward);
            }
        } else if (row.claimed()) {
            int cx = right.x + 10;
            int cy = right.cy();
            com.bribevex.goopy.ui.Gfx.line(cx - 4, cy, cx - 1, cy + 3, 2f, Theme.EMERALD_LIGHT, 256);
            com.bribevex.goopy.ui.Gfx.line(cx - 1, cy + 3, cx + 5, cy - 4, 2f, Theme.EMERALD_LIGHT, 256);
            Text.draw(Text.regular, "Claimed", cx + 10,
                Text.centerY(Text.regular, box.y, box.h), Theme.EMERALD_LIGHT, 0);
        } else {
            Rect bar = new Rect(right.x, right.cy() - 8, right.w, 16);
            // Progress is clamped to 1 and a target of 0 shows an empty bar; 30 / 120 gives 0.25
            // and 150 / 100 gives 1.0.
            float p = row.target <= 0 ? 0f : (float) Math.min(1.0, (double) row.progress / row.target);
            Widgets.progressBar(ctx, bar, p,
                Text.fit(Text.small, fmt(row.progress) + " / " + fmt(row.target), bar.w - 4));
        }

        // The description may be cut to fit; show it in full on hover.
        if (input != null && !row.claimable()) {
            ctx.tooltip(input, K_ROW | 0x100000L | row.index,
                row.description);
        }
    }

    // ------------------------------------------------------------------ introspection

    public Rect claimButtonRect(int index) {
        // Returns the button from the last list render, or null if that row's Claim button was not
        // fully visible.
        for (int i = 0; i < claimIndex.size(); i++) {
            if (claimIndex.get(i) == index) {
                return claimRects.get(i);
            }
        }
        return null;
    }

    public Rect claimAllButtonRect() {
        // Null until the summary has been drawn.
        return claimAllRect;
    }

    public Rect tabRect(int index) {
        // Null for an index outside the tabs that fitted in the last render.
        return index >= 0 && index < tabRects.size() ? tabRects.get(index) : null;
    }

    public int tab() {
        return tab;
    }

    public State state() {
        return state;
    }
}
