package com.bribevex.goopy.ui.welcometour;

import com.bribevex.goopy.GloriaGag;
import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.GoopyUi;
import com.bribevex.goopy.ui.GoopyUiProtocol;
import com.bribevex.goopy.ui.GoopyUiReader;
import com.bribevex.goopy.ui.Icons;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.Theme;
import com.bribevex.goopy.ui.UiContext;
import com.bribevex.goopy.ui.UiScreen;
import com.bribevex.goopy.ui.Widgets;

import java.util.ArrayList;
import java.util.List;

/**
 * The Welcome-Tour panel screen: a slim HUD at the top-left that walks the player through
 * each stop of the tour. It is server-driven: {@link #onMessage} reads the state, and each
 * button sends its action token with the current stop index.
 *
 * <p>The panel can collapse to a one-line strip showing the title and progress.
 */
public final class WelcomeTourScreen extends UiScreen
{
    /** Base {@link UiContext#anim} key; sub-ids above it. */
    private static final long BASE_KEY = 7L << 40;

    /**
     * Used by both layout and renderHud. The two must agree or the panel height drifts from its
     * content.
     */
    private static final int BUTTON_H = 20;
    /** Height of the collapsed strip. */
    private static final int COLLAPSED_H = 24;
    /** Summary rows past this are cut with a "..." tail. */
    private static final int MAX_SUMMARY_ROWS = 7;

    /** Panel insets. */
    private static final int SIDE = 12, TOP = 11, BOTTOM = 11;

    /** The current snapshot; null until the first WT_STATE lands (no panel). */
    private State state;
    /**
     * Client-only. It survives new states and WT_CLOSE, and only onReset clears it.
     */
    private boolean collapsed;
    /** Wall-clock stamp of the first show; the slide-in animates by it. */
    private long shownAt;

    /** Disable-until stamps: the buttons grey out for a beat after each dispatch. */
    private long advanceBusyUntil, actionBusyUntil;

    /** One decoded WT_STATE snapshot. */
    static final class State
    {
        /**
         * stop is zero-based. read guarantees 0 <= stop < total and 1 <= total <= 64.
         */
        int flags, stop, total;
        String chapter, title, inspect;
        String[] lines;

        boolean last() { return (flags & WelcomeTourProtocol.WT_FLAG_LAST) != 0; }
        boolean replay() { return (flags & WelcomeTourProtocol.WT_FLAG_REPLAY) != 0; }
        /**
         * Both the flag and a non-empty label are needed. A flag with an empty label shows no
         * button.
         */
        boolean hasInspect()
        {
            return (flags & WelcomeTourProtocol.WT_FLAG_INSPECT) != 0
                && inspect != null && !inspect.isEmpty();
        }

        static State read(GoopyUiReader in) throws GoopyUiReader.MalformedException
        {
            State s = new State();
            s.flags = in.u8();
            s.stop = in.u8();
            s.total = in.u8();
            // With total >= 1, every (stop + 1) / total below is safe from division by zero and
            // gives a value in (0, 1]. For example, stop 3 of 4 gives 1.0.
            if (s.total < 1 || s.total > WelcomeTourProtocol.WT_MAX_STOPS || s.stop >= s.total)
            {
                throw new GoopyUiReader.MalformedException("stop " + s.stop + " of " + s.total);
            }
            // Reads must follow the WT_STATE field order exactly. Reordering them desyncs the rest
            // of the message.
            s.chapter = in.str(WelcomeTourProtocol.WT_CHAPTER_MAX);
            s.title = in.str(WelcomeTourProtocol.WT_TITLE_MAX);
            // count8 bounds the line count by WT_MAX_LINES before the array is sized.
            s.lines = new String[in.count8(WelcomeTourProtocol.WT_MAX_LINES)];
            for (int i = 0; i < s.lines.length; i++)
            {
                s.lines[i] = in.str(WelcomeTourProtocol.WT_LINE_MAX);
            }

            s.inspect = in.str(WelcomeTourProtocol.WT_INSPECT_MAX);
            return s;
        }
    }

    // ---- cached layout, recomputed only when content or geometry change -------------
    private int layoutWidth = -1;
    /** The state the cache was built for. */
    private State layoutState;
    /**
     * Filled by layout and read by renderHud in the same frame.
     */
    private List<String> titleRows = new ArrayList<>();
    private List<String> summaryRows = new ArrayList<>();
    /** Summary row indexes that begin a bullet; continuation rows are absent. */
    private List<Integer> bulletRows = new ArrayList<>();
    private String layoutOops;

    private List<String> oopsRows = new ArrayList<>();
    private int expandedHeight;

    public WelcomeTourScreen()
    {
        // The same screen id 7 is used in act's sendCommand.
        super(GoopyUiProtocol.SCREEN_WELCOME_TOUR);
    }

    @Override
    public void onMessage(int op, GoopyUiReader in) throws GoopyUiReader.MalformedException
    {
        if (op == WelcomeTourProtocol.WT_STATE)
        {
            State s = State.read(in);
            // shownAt is set only on the first state after none, so stop changes do not replay the
            // slide-in. After WT_CLOSE or onReset, the next state slides in again.
            if (state == null)
            {
                shownAt = System.currentTimeMillis();
            }
            // A fresh stop is a fresh panel: clear the pending-click grays, or advancing
            // would carry the dispatch lock onto the next stop's buttons.
            if (state == null || state.stop != s.stop || state.replay() != s.replay())
            {
                // A repeated state for the same stop keeps the busy stamps, so a resend right
                // after a click does not re-enable the buttons early.
                advanceBusyUntil = actionBusyUntil = 0;
            }
            state = s;
            // Forces layout to rewrap, since titles and lines may have changed.
            layoutState = null;
        }
        else if (op == WelcomeTourProtocol.WT_CLOSE)
        {
            // Server closed the tour: clear the reference and free the panel slot.
            state = null;
            layoutState = null;
        }
        else if (op == WelcomeTourProtocol.WT_GLORIA)
        {
            // GloriaGag consumes the rest of this message. A changed Gloria line triggers relayout
            // through the panelLine check in layout.
            GloriaGag.onMessage(in);
        }
    }

    @Override
    public void onReset()
    {
        // Drop the Gloria state and the panel.
        GloriaGag.reset();
        // Clearing layoutOops with layoutState forces a full rewrap on the next state.
        layoutOops = null;
        oopsRows = new ArrayList<>();
        state = null;
        layoutState = null;
        collapsed = false;
        advanceBusyUntil = actionBusyUntil = 0;
    }

    /** Whether the driver should hold the panel slot for this screen. */
    public boolean isShowing()
    {
        return state != null;
    }

    /** The collapse toggle is client-only. */
    public void setCollapsed(boolean collapsed)
    {
        this.collapsed = collapsed;
    }

    /** Small-window tier. */
    private static boolean small(Rect viewport)
    {
        // Below 600 px wide, hudRect uses the narrower panel and tighter offsets.
        return viewport.w < 600;
    }

    /** Wraps the Gloria, title and summary rows for width {@code w} and computes the expanded
     *  height. Cached by state, width and Gloria line; repeats pay nothing. */
    private void layout(int w)
    {
        String oops = GloriaGag.panelLine();
        // The cache key is state identity, width and Gloria line. The line is compared
        // null-safely, so both-null counts as unchanged.
        if (layoutState == state && layoutWidth == w
            && (oops == null ? layoutOops == null : oops.equals(layoutOops)))
        {
            return;
        }
        layoutState = state;
        layoutWidth = w;
        layoutOops = oops;
        // With w = 244 this gives a content width of 220.
        int cw = w - SIDE * 2;

        oopsRows = new ArrayList<>();
        if (oops != null)
        {
            java.util.List<String> rows = Text.wrap(Text.small, "Gloria: " + oops, cw);
            // The Gloria line is capped at two rows, and extra rows are dropped without a tail.
            for (int i = 0; i < rows.size() && i < 2; i++)
            {
                oopsRows.add(rows.get(i));
            }
        }

        titleRows = Text.wrap(Text.bold, state.title, cw);
        // The title is capped at two rows. The second row gets " ..." and is refit to width.
        if (titleRows.size() > 2)
        {
            List<String> t = new ArrayList<>(titleRows.subList(0, 2));
            t.set(1, Text.fit(Text.bold, t.get(1) + " ...", cw));
            titleRows = t;
        }

        summaryRows = new ArrayList<>();
        bulletRows = new ArrayList<>();
        for (String line : state.lines)
        {
            // 10 px narrower for the hanging bullet indent, matching the x + 9 draw offset in
            // renderHud.
            List<String> rows = Text.wrap(Text.small, line, cw - 10);
            // A line that wraps to nothing gets no bullet and takes no row.
            if (rows.isEmpty())
            {
                continue;
            }

            if (summaryRows.size() >= MAX_SUMMARY_ROWS)
            {
                int last = summaryRows.size() - 1;
                if (!summaryRows.get(last).endsWith("..."))
                {
                    summaryRows.set(last, Text.fit(Text.small, summaryRows.get(last) + " ...", cw - 10));
                }
                break;
            }

            // Records the row where this bullet starts. Its continuation rows are not listed.
            bulletRows.add(summaryRows.size());
            for (int i = 0; i < rows.size(); i++)
            {
                // When a line still has rows left but the cap is reached, the seventh row is refit
                // with a " ..." tail.
                if (summaryRows.size() == MAX_SUMMARY_ROWS)
                {
                    int last = summaryRows.size() - 1;
                    summaryRows.set(last, Text.fit(Text.small, summaryRows.get(last) + " ...", cw - 10));
                    break;
                }

                summaryRows.add(rows.get(i));
            }
        }

        // Each step here must match the y advances in renderHud. For example, one title row, two
        // summary rows, no Gloria line and no inspect button give 11+17+19+17+4+24+6+24+29 = 151.
        int h = TOP;
        h += 17; // header: chapter label + collapse toggle
        h += 19; // step meter
        h += titleRows.size() * 14 + 3;
        h += 4 + summaryRows.size() * 12 + (summaryRows.isEmpty() ? 0 : 6);
        h += oopsRows.size() * 12 + (oopsRows.isEmpty() ? 0 : 6);
        if (state.hasInspect())
        {
            h += BUTTON_H + 4;
        }

        h += BUTTON_H + 4;
        // 18 for the Help row plus the 11 px bottom inset.
        h += 18 + 11;
        expandedHeight = h;
    }

    @Override
    public Rect hudRect(Rect viewport)
    {
        if (state == null || viewport == null)
        {
            return null;
        }

        boolean sm = small(viewport);
        int w = sm ? 212 : 244;
        int x = viewport.x + (sm ? 6 : 8);
        int y = viewport.y + (sm ? 22 : 24);
        // Must run before expandedHeight is read, because it refreshes that value for the current
        // state and width.
        layout(w);
        int h = collapsed ? COLLAPSED_H : expandedHeight;
        // Leaves 6 px below the panel. The max below keeps at least the strip height even in a
        // tiny viewport, and renderHud clips any overflow.
        h = Math.min(h, viewport.h - (y - viewport.y) - 6);
        // Ease-out slide in from the left over 220 ms.
        float p = Math.min(1, (System.currentTimeMillis() - shownAt) / 220f);
        float e = 1 - (1 - p) * (1 - p);
        x -= Math.round((1 - e) * (w + 12));
        return new Rect(x, y, w, Math.max(COLLAPSED_H, h));
    }

    @Override
    public void renderHud(UiContext ctx, Rect r)
    {
        // Draws the whole frame from one snapshot.
        State s = state;
        if (s == null)
        {
            return;
        }

        shadow(r);
        Gfx.gradientRoundRect(r.x, r.y, r.w, r.h, 4, Theme.BG_TOP, Theme.BG_BOTTOM, 236);
        // The shadow and background are shared. The strip returns before pushClip, so no popClip
        // is owed.
        if (collapsed)
        {
            renderCollapsed(ctx, r, s);
            return;
        }

        Widgets.border(r);
        // Must be balanced by the popClip at the end. Any early return after this line would leave
        // the clip pushed.
        Gfx.pushClip(r.x, r.y, r.w, r.h);
        int x = r.x + SIDE, cw = r.w - SIDE * 2;
        int y = r.y + TOP;

        // Title header band and emerald gem.
        Gfx.gradientV(r.x + 6, r.y + 6, r.w - 12, 22, Gfx.blend(Theme.TITLE_TOP, 0x3E3013, 120),
            Theme.TITLE_BOTTOM, 200);
        Gfx.hlineFade(r.x + 8, y + 14 + 2, r.w - 16, 0xC8A24A, 150);
        Icons.gem(x + 4, y + 7, 3.5f, Theme.EMERALD, 256);

        // ---- header: chapter label + replay badge + collapse toggle ------------------
        x += 12;
        Rect chevron = new Rect(r.right() - SIDE - 14, y, 14, 14);
        int labelRight = chevron.x - 4;

        if (s.replay())
        {
            int badgeW = Widgets.badgeWidth("Replay", false);
            Widgets.badge(labelRight - badgeW, y, "Replay", Theme.EMERALD, null);
            // The badge takes space from the chapter label, which is fit to what remains.
            labelRight -= badgeW + 4;
        }

        Text.draw(Text.small, Text.fit(Text.small, s.chapter.isEmpty() ? "Welcome Tour" : s.chapter, labelRight - x),
            x, Text.centerY(Text.small, y, 14), 0xC8A24A, 0);

        // Each widget has its own BASE_KEY offset (+1 to +6, +9), so hover animations don't share
        // state. Each tooltip reuses its button's key.
        if (chevronButton(ctx, chevron, BASE_KEY + 1, 3))
        {
            collapsed = true;
        }

        ctx.tooltip(chevron, BASE_KEY + 1, "Collapse the tour panel");
        x -= 12;
        y += 17;

        // ---- step meter -----------------------------------------------------------------
        // One segment per stop up to 12 stops; past that a plain progress bar.
        Rect meter = new Rect(x, y, cw, 13);
        // Beyond 12 stops the segments get too narrow, so a bar is used instead. For example, stop
        // 12 of 20 fills 13/20 = 0.65.
        if (s.total <= 12)
        {
            segments(ctx, meter, s.stop, s.total);
        }
        else
        {
            Widgets.progressBar(ctx, meter, (s.stop + 1) / (float) s.total,
                "Stop " + (s.stop + 1) + " of " + s.total);
        }

        y += 19;

        // ---- title ---------------------------------------------------------------------
        for (int i = 0; i < titleRows.size(); i++)
        {
            Text.draw(Text.bold, titleRows.get(i), x, y + i * 14, 0xF2D98E, 0);
        }

        y += titleRows.size() * 14 + 3;
        Widgets.separator(x, y, cw);
        y += 4;

        // ---- summary bullets (bullet dot + hanging wrap indent) ------------------------
        for (int i = 0; i < summaryRows.size(); i++)
        {
            int ry = y + i * 12;
            if (bulletRows.contains(i))
            {
                Gfx.fillCircle(x + 2.5f, ry + 6.5f, 1.8f, Theme.EMERALD, 230);
            }

            Text.draw(Text.small, summaryRows.get(i), x + 9, ry, 0xECE4CF, 0);
        }

        y += summaryRows.size() * 12 + (summaryRows.isEmpty() ? 0 : 6);

        // Gloria's panel line, if any.
        for (int i = 0; i < oopsRows.size(); i++)
        {
            Text.draw(Text.small, oopsRows.get(i), x, y + i * 12, 0xF2D98E, 0);
        }

        y += oopsRows.size() * 12 + (oopsRows.isEmpty() ? 0 : 6);

        // Continue and Leave use the longer advance lock. The other buttons use the shorter action
        // lock.
        long now = ctx.now;
        boolean advanceOk = now >= advanceBusyUntil;
        boolean actionOk = now >= actionBusyUntil;

        // ---- inspect --------------------------------------------------------------------
        if (s.hasInspect())
        {
            Rect ins = new Rect(x, y, cw, BUTTON_H);
            if (Widgets.button(ctx, ins, BASE_KEY + 2, Text.fit(Text.regular, s.inspect, cw - 12),
                Widgets.ButtonStyle.SECONDARY, actionOk))
            {
                act(WelcomeTourProtocol.WT_ACTION_INSPECT, false, now);
            }

            y += BUTTON_H + 4;
        }

        // ---- primary: continue / finish  ·  explain again ------------------------------
        int primaryW = cw * 52 / 100;
        Rect cont = new Rect(x, y, primaryW, BUTTON_H);
        Rect again = new Rect(x + primaryW + 4, y, cw - primaryW - 4, BUTTON_H);

        if (Widgets.button(ctx, cont, BASE_KEY + 3,
            s.last() ? "Finish" : "Continue", Widgets.ButtonStyle.PRIMARY, advanceOk))
        {
            act(WelcomeTourProtocol.WT_ACTION_CONTINUE, true, now);
        }

        ctx.tooltip(cont, BASE_KEY + 3, s.last() ? "Finish the tour" : "Go on to the next stop");

        if (Widgets.button(ctx, again, BASE_KEY + 4, "Explain again", Widgets.ButtonStyle.SECONDARY, actionOk))
        {
            act(WelcomeTourProtocol.WT_ACTION_REPLAY, false, now);
        }

        ctx.tooltip(again, BASE_KEY + 4, "Hear this stop's explanation again");
        y += BUTTON_H + 4;

        // ---- secondary: adventure guide  ·  replay exit --------------------------------
        if (s.replay())
        {
            int hw = (cw - 4) / 2;
            Rect help = new Rect(x, y, hw, 18);
            Rect leave = new Rect(x + hw + 4, y, cw - hw - 4, 18);
            if (Widgets.button(ctx, help, BASE_KEY + 5, "Help", Widgets.ButtonStyle.GHOST, actionOk))
            {
                act(WelcomeTourProtocol.WT_ACTION_HELP, false, now);
            }

            ctx.tooltip(help, BASE_KEY + 5, "Open the Adventure Guide");
            if (Widgets.button(ctx, leave, BASE_KEY + 6, "Leave replay", Widgets.ButtonStyle.GHOST, advanceOk))
            {
                act(WelcomeTourProtocol.WT_ACTION_LEAVE, true, now);
            }

            ctx.tooltip(leave, BASE_KEY + 6, "Stop the replay and go back home");
        }
        else
        {
            Rect help = new Rect(x, y, cw, 18);
            if (Widgets.button(ctx, help, BASE_KEY + 5, "Help - Adventure Guide", Widgets.ButtonStyle.GHOST, actionOk))
            {
                act(WelcomeTourProtocol.WT_ACTION_HELP, false, now);
            }

            ctx.tooltip(help, BASE_KEY + 5, "Open the Adventure Guide");
        }

        Gfx.popClip();
    }

    /** The collapsed strip: chevron, tour title, stop count and a progress line; click to expand. */
    private void renderCollapsed(UiContext ctx, Rect r, State s)
    {
        boolean hot = ctx.hover(r);
        float ha = ctx.anim(BASE_KEY + 9, hot);
        Gfx.roundRect(r.x, r.y, r.w, r.h, 4, 0x040505, 256);
        Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3,
            Gfx.mix(0x7D6127, 0xC8A24A, ha), 256);

        Gfx.pushClip(r.x, r.y, r.w, r.h);
        Icons.chevron(r.x + 12, r.cy(), 3.5f, 1, Gfx.mix(0xC8A24A, 0xF2D98E, ha), 256);

        // Shown one-based, e.g. "1/4" for stop 0.
        String stop = (s.stop + 1) + "/" + s.total;
        int sw = Text.width(Text.small, stop);
        Text.draw(Text.small, stop, r.right() - 8 - sw, Text.centerY(Text.small, r.y, r.h), 0xA39D88, 0);
        int tx = r.x + 22;
        String head = "Tour: " + s.title;
        Text.draw(Text.small, Text.fit(Text.small, head, r.right() - 14 - sw - tx), tx,
            Text.centerY(Text.small, r.y, r.h), 0xF2D98E, 0);

        // Progress strip along the bottom edge: how far through the tour you are.
        int pw = Math.round((r.w - 8) * ((s.stop + 1) / (float) s.total));
        Gfx.hline(r.x + 4, r.bottom() - 3, r.w - 8, 0x090C0B, 256);
        Gfx.hline(r.x + 4, r.bottom() - 3, pw, Theme.EMERALD, 256);
        Gfx.popClip();
        ctx.tooltip(r, BASE_KEY + 9, "Show the tour panel");
        // Clicking anywhere on the strip expands it. The collapse chevron exists only in the
        // expanded view.
        if (ctx.clicked(r))
        {
            collapsed = false;
        }
    }

    /**
     * The segmented step meter: one segment per stop, sized to the row. Done segments are
     * emerald, the current one glows with the pulse, upcoming ones sit empty. Step counts
     * past 12 use the plain progress bar ({@link #renderHud}).
     */
    private static void segments(UiContext ctx, Rect r, int stop, int total)
    {
        String label = (stop + 1) + " / " + total;
        int lw = Text.width(Text.small, label) + 6;
        int sw = r.w - lw;
        int gap = 3;
        // The space left after the label is split evenly across segments and gaps, with at least 4
        // px per segment.
        int seg = Math.max(4, (sw - gap * (total - 1)) / total);
        float pulse = ctx.pulse();
        int sy = r.y + 4, sh = 6;
        for (int i = 0; i < total; i++)
        {
            int sx = r.x + i * (seg + gap);
            Gfx.fillRoundRect(sx - 1, sy - 1, seg + 2, sh + 2, 3, 0x040505, 230);
            if (i < stop)
            {
                Gfx.gradientRoundRect(sx, sy, seg, sh, 2, Theme.EMERALD_LIGHT, Theme.EMERALD_DARK, 256);
            }
            else if (i == stop)
            {
                Gfx.glow(sx, sy, seg, sh, 2, 0xF2D98E, (int) (40 + 50 * pulse), 2);
                Gfx.gradientRoundRect(sx, sy, seg, sh, 2, 0xF2D98E, 0x7D6127, 256);
            }
            else
            {
                Gfx.fillRoundRect(sx, sy, seg, sh, 2, 0x090C0B, 256);
                Gfx.roundRect(sx, sy, seg, sh, 2, Theme.WELL_EDGE, 256);
            }
        }
        Text.right(Text.small, label, r.right(), Text.centerY(Text.small, r.y, r.h), 0xA39D88, 0);
    }

    /** Feathered drop shadow around the panel. */
    private static void shadow(Rect panel)
    {
        for (int i = 1; i <= 5; i++)
        {
            // Alpha falls quadratically outward: ring 1 gets 62 and ring 5 gets 2.
            float f = 1 - i / 6f;
            Gfx.roundRect(panel.x - i, panel.y - i + 2, panel.w + i * 2, panel.h + i * 2,
                i + 3, 0x000000, (int) (90 * f * f));
        }
    }

    /** A small chevron toggle button that brightens on hover; returns true when clicked. */
    private static boolean chevronButton(UiContext ctx, Rect r, long key, int dir)
    {
        boolean hot = ctx.hover(r);
        float ha = ctx.anim(key, hot);
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 3, 0x040505, 256);
        Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 2,
            Gfx.mix(0x26302A, 0x34443A, ha), 0x141A17, 256);
        Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 2,
            Gfx.mix(0x7D6127, 0xC8A24A, ha), 256);
        Icons.chevron(r.cx() + 0.5f, r.cy() + 0.5f, 3f, dir, Gfx.mix(0xC8A24A, 0xF2D98E, ha), 256);
        return ctx.clicked(r);
    }

    /** Sends one action token with the current stop index, then greys the buttons for a beat;
     *  advancing actions lock the advance buttons longer. */
    private void act(String action, boolean advance, long now)
    {
        // Guards against a click landing after WT_CLOSE cleared the state.
        State s = state;
        if (s == null)
        {
            return;
        }

        if (advance)
        {
            // Advancing locks Continue and Leave for 1500 ms and everything else for 600 ms. A
            // non-advance action sets only the 600 ms lock.
            advanceBusyUntil = now + 1500;
        }

        actionBusyUntil = now + 600;
        // Sends the stop the player is looking at, so the action applies to the stop the panel
        // shows.
        GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_WELCOME_TOUR, action, s.stop);
    }

    @Override
    public void render(UiContext ctx, Rect panel)
    {
        // This screen only draws as a HUD; a panel claim closes it.
        GoopyUi.close();
    }
}
