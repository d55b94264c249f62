/*
 * Draws a two-pane weapon progression screen each frame from the last state the server pushed. The
 * left pane is a scrollable ladder of tiers and the right pane shows details for the selected
 * tier. onMessage replaces that state and decides whether to keep the user's selection. render
 * lays out the panes and hands off to ladder and detail, which draw rows, cards and sections under
 * per-widget keys for hover animation and tooltips. Teleport and Battle Pass actions go through
 * request, which sends a command and then blocks more until a debounce window passes or new state
 * arrives. Wilderness teleports first open a confirm dialog whose payload packs the tier and
 * source index, and the detail pane's scroll height comes from measure, which must mirror the
 * section layout.
 */
package com.bribevex.goopy.ui.progression;

import com.bribevex.goopy.ui.ConfirmDialog;
import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.GoopyUi;
import com.bribevex.goopy.ui.GoopyUiProtocol;
import com.bribevex.goopy.ui.GoopyUiReader;
import com.bribevex.goopy.ui.Icons;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.ScrollArea;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.Theme;
import com.bribevex.goopy.ui.UiContext;
import com.bribevex.goopy.ui.UiScreen;
import com.bribevex.goopy.ui.Widgets;

import java.util.Collections;
import java.util.List;

public final class ProgressionScreen extends UiScreen {

    // Widget keys for hover, animation and tooltip state.
    private static final long K = 0x60000000000L;
    /**
     * Each key range sits in its own high bits, so OR-ing K, a range and a small per-widget index
     * (tier index, or tier index shifted left 8 plus a row number) gives a distinct key per
     * widget, as long as row numbers stay under 256.
     */
    private static final long K_TIER = 0x60100000000L;
    private static final long K_ITEM = 0x60200000000L;
    private static final long K_SRC = 0x60300000000L;
    private static final long K_TP = 0x60400000000L;
    private static final long K_BTN = 0x60500000000L;
    // Hover keys for tooltipped decorations – not buttons.
    private static final long K_TIP = 0x60600000000L;
    /**
     * Drives the selection fade, kept apart from K_TIER so hover and selection animate
     * independently on the same row.
     */
    private static final long K_SEL = 0x60700000000L;

    private static final int AMETHYST = 0xB07BE0;
    private static final int BLOOD = 0xD2483C;

    /**
     * Null until the first type-1 message arrives; render shows a loading state while it is null.
     */
    private ProgressionData.State state;
    /**
     * Holds a tier's index field, not a list position; every lookup goes through state.tier, which
     * returns null for an index that does not resolve.
     */
    private int selected;
    /** Debounce so a double-click can't spam the server. */
    private long busyUntil;

    /**
     * The three components use distinct keys so their scroll and dialog state do not collide with
     * each other or with the widget ranges above.
     */
    private final ScrollArea ladderScroll = new ScrollArea(0x60A00000000L);
    private final ScrollArea detailScroll = new ScrollArea(0x60B00000000L);
    private final ConfirmDialog confirm = new ConfirmDialog(0x60C00000000L);

    /** Pull the ladder so the selected tier is in view after a server push. */
    private boolean revealSelected;

    public ProgressionScreen() {
        super(GoopyUiProtocol.SCREEN_PROGRESSION);
    }

    @Override
    public void onMessage(int type, GoopyUiReader in) throws GoopyUiReader.MalformedException {
        // Only message type 1 carries state; any other type is ignored and leaves the current
        // state untouched.
        if (type != 1) return;
        ProgressionData.State s = ProgressionData.State.read(in);
        // Read before state is replaced and before GoopyUi.open, so it reflects whether the screen
        // was showing before this push.
        boolean wasOpen = GoopyUi.isOpen(this);
        state = s;
        // Clearing the debounce lets the user act again as soon as fresh state lands, instead of
        // waiting out the 1200 window.
        busyUntil = 0;
        // Take the server's selection when it opens the screen, on first show, or when the
        // current index no longer resolves; otherwise keep the user's pick.
        if (s.open() || !wasOpen || s.tier(selected) == null) {
            // Adopting the server's index also resets the detail scroll and flags the ladder to
            // scroll it into view on the next frame.
            selected = s.selected;
            detailScroll.reset();
            revealSelected = true;
        }
        // The screen is opened only when the server asks; a plain state update while closed just
        // refreshes the data.
        if (s.open()) GoopyUi.open(this);
    }

    @Override
    public void onReset() {
        // Returning to the pre-state condition makes render show "Loading..." again until the next
        // push.
        state = null;
        selected = 0;
        busyUntil = 0;
        confirm.cancel();
    }

    @Override
    public void onClose() {
        confirm.cancel();
    }

    @Override
    public boolean onKey(int key) {
        // While the dialog is up every key is swallowed (returns true), so nothing behind the
        // dialog reacts to typing.
        if (confirm.isOpen()) {
            // Key codes 10 and 13 are line feed and carriage return, so either form of Enter
            // confirms.
            if (key == 10 || key == 13) confirm.confirmByKey();
            return true;
        }
        return false;
    }

    @Override
    public boolean onEscape() {
        if (confirm.isOpen()) {
            confirm.cancel();
            return true;
        }
        return false;
    }

    /** Send a command with a small debounce so a double-click doesn't teleport twice.
     *  Returns whether the command actually went out. */
    private boolean request(long now, String action, int... args) {
        // Returns false without sending while inside the window, so callers can tell whether the
        // command actually went out.
        if (now < busyUntil) return false;
        // Each accepted command blocks further ones until now passes busyUntil; sourceRow reads
        // the same field to grey out Teleport buttons meanwhile.
        busyUntil = now + 1200;
        GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_PROGRESSION, action, args);
        return true;
    }

    @Override
    public int preferredWidth() {
        return 700;
    }

    @Override
    public int preferredHeight() {
        return 460;
    }

    @Override
    public void render(UiContext ctx, Rect panel) {
        ProgressionData.State s = state;

        String sub = null;
        if (s != null) {
            // A current value of 255 means no tier has been reached yet; any other value is looked
            // up, and an unresolved index also falls back to "No tier yet".
            ProgressionData.Tier cur = s.current == 255 ? null : s.tier(s.current);
            sub = (cur == null ? "No tier yet" : cur.label + " reached")
                    + "  -  " + s.have + " / " + s.total + " weapons";
        }
        Widgets.Frame f = Widgets.frame(ctx, panel, "Weapon Progression", sub);
        // Returns right after closing so nothing else is drawn or clicked in the frame that closed
        // the screen.
        if (f.closeClicked) {
            GoopyUi.close();
            return;
        }

        Rect c = f.content.inset(8, 6);
        if (s == null) {
            Widgets.emptyState(c, null, "Loading...", null);
            return;
        }

        // While a confirm dialog is up, the page behind it must not react.
        ctx.inputEnabled = !confirm.isOpen();

        // Compact mode triggers on either axis: for example a 600-wide content area that is only
        // 280 tall is still compact.
        boolean compact = c.w < 560 || c.h < 300;
        // Outside compact mode the ladder takes 27% of the width clamped to 150..184; a 600-wide
        // area gives 600*27/100 = 162, while 700 gives 189, clamped to 184.
        int lw = compact ? 150 : Math.max(150, Math.min(184, c.w * 27 / 100));
        Rect left = new Rect(c.x, c.y, lw, c.h);
        // The right pane starts 9 pixels past the ladder: a 6-pixel gap plus 3 for the divider
        // drawn between them.
        Rect right = new Rect(left.right() + 6 + 3, c.y, c.right() - left.right() - 6 - 3, c.h);

        ladder(ctx, s, left, compact);

        // The gutter between the ladder and the detail pane — a faint glowing
        // divider rather than a hard one-pixel line.
        Gfx.vline(left.right() + 3 + 1, c.y + 4, c.h - 8, 263429, 160);
        // Two adjacent one-pixel lines at different colours and alphas form the soft divider in
        // the gutter.
        Gfx.vline(left.right() + 3 + 2, c.y + 4, c.h - 8, 4075539, 120);

        // Falls back to the first tier when the selected index no longer resolves, so the detail
        // pane always has a tier to show.
        ProgressionData.Tier t = s.tier(selected);
        if (t == null) t = s.tiers.get(0);
        detail(ctx, s, t, right, compact);

        // ---- Wilderness confirm -----------------------------------------
        ctx.inputEnabled = true;
        // Input was re-enabled just above so the dialog itself can receive clicks while the page
        // behind it was drawn inert.
        ConfirmDialog.Result r = confirm.render(ctx, panel);
        if (r == ConfirmDialog.Result.CONFIRMED) {
            int p = confirm.payload();
            // The payload was packed in sourceRow as tier index shifted left 8 OR source index:
            // tier 3, source 2 gives 770, unpacked here to 3 and 2. The trailing 1 marks the
            // teleport as confirmed, where the direct path sends 0.
            request(ctx.now, "tp", p >> 8, p & 0xff, 1);
        }
    }

    // --- ladder -------------------------------------------------------------

    private static final int SECTION_H = 20;

    private void ladder(UiContext ctx, ProgressionData.State s, Rect r, boolean compact) {
        // Reserve the footer first so the well never slides under it.
        int footH = compact ? 30 : 36;
        // The list height subtracts the footer and a 4-pixel gap up front, so the footer always
        // gets its full height.
        Rect list = new Rect(r.x, r.y, r.w, r.h - footH - 4);
        Widgets.well(list);
        Rect view = list.inset(2, 3);

        int rowH = compact ? 25 : 28;
        int headH = 18; // section label
        // Content height starts at 4 for the 2-pixel top and bottom padding, adds the header and
        // its 4-pixel gap once before the first special tier, then one rowH per tier. It must
        // match the drawing loop below or the scroll range will be off.
        int total = 4;
        boolean specialHeader = false;
        for (ProgressionData.Tier t : s.tiers) {
            if (t.special() && !specialHeader) {
                total += headH + 4;
                specialHeader = true;
            }
            total += rowH;
        }
        // After a new selection, scroll the ladder once so the selected tier is in view.
        if (revealSelected) {
            // Replays the same layout walk as the total above, starting at the 2-pixel top pad, to
            // find the selected row's content offset.
            int y = 2; boolean hdr = false;
            for (ProgressionData.Tier t : s.tiers) {
                if (t.special() && !hdr) { y += headH + 4; hdr = true; }
                if (t.index == selected) {
                    // Reveals a three-row window starting one row above the selection so
                    // neighbours stay visible. With rowH 28 and the sixth regular tier selected, y
                    // = 2 + 5*28 = 142 and the window is 114..198.
                    ladderScroll.revealNext(Math.max(0, y - rowH), rowH * 3);
                    break;
                }
                y += rowH;
            }
            // Cleared after one use so later frames do not keep snapping the scroll back when the
            // user scrolls away.
            revealSelected = false;
        }
        // begin returns the scroll offset; rows are positioned at screen y minus that offset, and
        // ladderScroll.end must be called after all rows are drawn.
        int off = ladderScroll.begin(ctx, view, total);
        int rw = view.w - ScrollArea.gutter();
        int y = view.y + 2 - off;
        int spineX = view.x + 17;

        // Spine: a pre-pass finds the span of the regular tiers so it can be
        // painted under the nodes.
        int firstY = -1, lastY = -1;
        // The pre-pass only covers the leading regular tiers and stops at the first special one,
        // so the spine spans the centres of the first through last regular rows and is painted
        // before any node covers it.
        int yy = y;
        for (ProgressionData.Tier t : s.tiers) {
            if (t.special()) break;
            int cy = yy + rowH / 2;
            if (firstY < 0) firstY = cy;
            lastY = cy;
            yy += rowH;
        }
        if (firstY >= 0) {
            Gfx.fillRect(spineX - 2, firstY, 4, lastY - firstY,
                    263429, 200);
            Gfx.fillRect(spineX - 1, firstY, 2, lastY - firstY,
                    4075539, 256);
            if (s.current != 255) {
                // Assumes the regular tiers come first and that current equals the tier's list
                // position, placing its centre current rows below the first centre.
                int cy = firstY + s.current * rowH;
                // The emerald fill is only drawn when current points at a regular tier in range,
                // and it is clamped to lastY so it never runs past the spine.
                if (s.current < s.tiers.size() && !s.tiers.get(s.current).special()) {
                    Gfx.fillRect(spineX - 1, firstY, 2,
                            Math.min(lastY, cy) - firstY,
                            Theme.EMERALD_DARK, 256);
                    Gfx.vline(spineX, firstY, Math.min(lastY, cy) - firstY,
                            Theme.EMERALD, 200);
                }
            }
        }

        boolean hdr = false;
        for (ProgressionData.Tier t : s.tiers) {
            if (t.special() && !hdr) {
                hdr = true;
                y += 4;
                // visible takes a content-space offset, so the screen y is converted back by
                // subtracting view.y and adding the scroll offset.
                if (ladderScroll.visible(y - view.y + off, headH)) {
                    Gfx.hlineFade(view.x + 4, y + headH / 2, rw - 8,
                            8216871, 160);
                    String h = "SPECIAL WEAPONS";
                    int hw = Text.width(Text.small, h) + 10;
                    // The backing plate is sized to the label plus 10 and centred across the row
                    // width, hiding the fading rule behind the text.
                    Gfx.fillRect(view.x + (rw - hw) / 2, y + 2, hw, headH - 4,
                            592907, 256);
                    Text.center(Text.small, h, view.x + rw / 2,
                            Text.centerY(Text.small, y, headH), 13148746, 0);
                }
                y += headH;
            }
            // Rows scrolled out of view are skipped, but y still advances for every tier so later
            // rows keep their positions.
            if (ladderScroll.visible(y - view.y + off, rowH)) {
                Rect row = new Rect(view.x, y, rw, rowH);
                if (tierRow(ctx, s, t, row, view, spineX, compact)) {
                    // The detail scroll resets only when the selection actually changes, so
                    // clicking the already-selected row keeps the user's scroll position.
                    if (selected != t.index) detailScroll.reset();
                    selected = t.index;
                }
            }
            y += rowH;
        }
        ladderScroll.end(ctx);

        // ---- progress footer ----------------------------------------------
        Rect foot = new Rect(r.x, list.bottom() + 4, r.w, footH);
        // A zero total gives 0 instead of dividing by zero; 7 of 20 weapons gives 0.35.
        float p = s.total == 0 ? 0 : (float) s.have / s.total;
        if (compact) {
            Widgets.progressBar(ctx, new Rect(foot.x, foot.y + 4, foot.w, 18), p,
                    s.have + " / " + s.total + " weapons");
        } else {
            Text.draw(Text.small, "Combat " + s.combat, foot.x + 2, foot.y,
                    10722696, 0);
            Text.right(Text.small, s.have + " / " + s.total,
                    foot.right() - 2, foot.y, 15915406, 0);
            Widgets.progressBar(ctx, new Rect(foot.x, foot.y + 14, foot.w, 16), p, null);
        }
        // Small fixed tooltip ids such as this 1 are kept below 64, where the per-tier tooltip ids
        // start.
        ctx.tooltip(foot, K_TIP | 1,
                "Tier weapons you own or have in your collection log");
    }

    /** Intersect a row with the visible viewport so a row that overflows by
     *  a pixel or two can't spill its hover/click rect outside the view. */
    private static Rect clip(Rect a, Rect view) {
        // The result can have zero or negative width or height when the row lies fully outside the
        // view; the callers skip such rows before calling anyway.
        int x = Math.max(a.x, view.x);
        int y = Math.max(a.y, view.y);
        return new Rect(x, y,
                Math.min(a.right(), view.right()) - x,
                Math.min(a.bottom(), view.bottom()) - y);
    }

    /** @return true when clicked */
    private boolean tierRow(UiContext ctx, ProgressionData.State s,
                            ProgressionData.Tier t, Rect row, Rect view,
                            int spineX, boolean compact) {
        // Hover and click use the clipped rect, so a half-scrolled row responds only over its
        // visible part.
        boolean sel = t.index == selected;
        Rect hit = clip(row, view);
        boolean hot = ctx.hover(hit);
        float a = ctx.anim(K | K_TIER | t.index, hot);
        // The third argument gives the selection fade its own timing, separate from the default
        // used for hover.
        float sa = ctx.anim(K | K_SEL | t.index, sel, 160);
        boolean you = t.index == s.current;
        // Tiers above the player's combat level are dimmed in the name colour below, except for
        // special tiers.
        boolean reachable = t.recommended <= s.combat;
        int accent = accent(t);

        if (sa > 0) {
            Gfx.gradientH(row.x + 1, row.y + 1, row.w - 2, row.h - 2,
                    Theme.CARD_SELECTED, 592907, (int) (230 * sa));
            Gfx.hline(row.x + 1, row.y + 1, row.w - 2, Theme.EMERALD, (int) (40 * sa));
            Gfx.fillRect(row.x + 1, row.y + 3, 2, row.h - 6, Theme.EMERALD, (int) (256 * sa));
        }
        if (a > 0 && !sel) {
            Gfx.fillRoundRect(row.x + 1, row.y + 1, row.w - 2, row.h - 2, 3,
                    Theme.CARD_HOVER, (int) (150 * a));
        }

        // The node – an orb on the spine.
        float cx = spineX + 0.5f;
        float cy = row.y + row.h / 2f;
        float nr = compact ? 7.5f : 8.5f;
        // Regular milestone nodes get one extra pixel of radius so they stand out on the spine.
        if (t.milestone() && !t.special()) nr += 1f;
        node(ctx, t, cx, cy, nr, accent, you);

        int tx = Math.round(cx + nr + 7);
        String count = t.have + "/" + t.items.size();
        int cw = Text.width(Text.small, count);
        // Name width is what remains between the text start and the right-aligned count, leaving 6
        // pixels on each side of the count.
        int tw = row.right() - 6 - cw - 6 - tx;

        // Colour priority: selected first, then complete, then unreachable regular tiers, then the
        // default.
        int nameColor = sel ? 15915406
                : t.complete() ? Theme.EMERALD_LIGHT
                : !reachable && !t.special() ? 10722696 : 15525071;
        if (compact) {
            Text.draw(Text.small, Text.fit(Text.small, t.name, tw),
                    tx, Text.centerY(Text.small, row.y, row.h), nameColor, 0);
        } else {
            // Centres a 25-pixel two-line block: the small label line with the name 11 pixels
            // below it.
            int ly = row.y + (row.h - 25) / 2;
            String lab = t.special() ? t.label : "TIER " + t.number;
            Text.draw(Text.small, lab, tx, ly,
                    t.milestone() ? 13148746 : 7236445, 0);
            int lx = tx + Text.width(Text.small, lab) + 4;
            // The tag is drawn only if about 26 pixels fit before the count, so on narrow rows it
            // is dropped rather than overlapping.
            if (you && lx + 26 < row.right() - cw - 8) youTag(ctx, lx, ly + 1);
            Text.draw(Text.regular, Text.fit(Text.regular, t.name, tw),
                    tx, ly + 11, nameColor, 0);
        }
        Text.right(Text.small, count, row.right() - 6, Text.centerY(Text.small, row.y, row.h),
                t.complete() ? Theme.EMERALD_LIGHT : t.have > 0 ? 15915406
                        : 7236445, 0);

        // Tier tooltip ids are 64 plus the tier index, kept above the small fixed ids used
        // elsewhere in the screen.
        ctx.tooltip(hit, K_TIP | (64 + t.index),
                t.label + " " + t.name
                        + (t.special() ? "" : "  -  combat " + t.recommended + "+")
                        + (you ? "  -  your tier" : ""));
        return ctx.clicked(hit);
    }

    /** A small "YOU" tag so the eye finds the current tier in a long ladder. */
    private static void youTag(UiContext ctx, int x, int y) {
        // The pill is 6 pixels wider than the text, giving 3 on each side, and the border alpha
        // pulses between 170 and 250.
        int w = Text.width(Text.small, "YOU") + 6;
        Gfx.fillRoundRect(x, y, w, 10, 3, Theme.EMERALD_DARK, 240);
        Gfx.roundRect(x, y, w, 10, 3, Theme.EMERALD,
                (int) (170 + 80 * ctx.pulse()));
        Text.draw(Text.small, "YOU", x + 3, y - 1, Theme.EMERALD_LIGHT, -1);
    }

    /** Draw one ladder node – empty, partially-done, or complete. */
    private static void node(UiContext ctx, ProgressionData.Tier t, float cx, float cy,
                             float r, int accent, boolean you) {
        // done and some select the fill, rim and inner mark; a tier can be partially done with no
        // progress arc only when its item list is empty.
        boolean done = t.complete();
        boolean some = t.have > 0;

        // "You are here" halo, pulsing under the current tier.
        if (you) {
            // The halo sits 3 pixels outside the node and pulses its alpha between 90 and 210.
            Gfx.ring(cx, cy, r + 3, 1.2f, Theme.EMERALD_LIGHT,
                    (int) (90 + 120 * ctx.pulse()));
        }

        // Milestones get a diamond behind the circle.
        if (t.milestone()) {
            // Two stacked diamonds, the outer one a pixel larger, give the milestone backing a
            // dark outline.
            Gfx.diamond(cx, cy, r + 3.5f, r + 3.5f, 263429, 256);
            Gfx.diamond(cx, cy, r + 2.5f, r + 2.5f,
                    done ? Theme.EMERALD_DARK : Gfx.blend(4075539, accent, 60), 256);
        }
        Gfx.fillCircle(cx, cy, r + 1.2f, 263429, 256);

        // Fill priority: complete, then partial progress, then special tiers tinted with their
        // accent, then the plain empty fill.
        int fill = done ? Theme.EMERALD_DARK
                : some ? Gfx.blend(592907, Theme.EMERALD, 50)
                : t.special() ? Gfx.blend(592907, accent, 40)
                : 1448985;
        Gfx.fillCircle(cx, cy, r, fill, 256);
        Gfx.ring(cx, cy, r, 1.2f,
                done ? Theme.EMERALD_LIGHT
                        : t.milestone() ? 13148746
                        : some ? Theme.EMERALD
                        : t.special() ? accent : 8216871, 256);

        // A thin arc showing how far along the tier is – the ladder-rung feel.
        if (some && !done && !t.items.isEmpty()) {
            // The arc covers frac of a full turn, starting at the top (-pi/2) and running
            // clockwise in screen coordinates. Half done gives frac 0.5 and round(24*0.5) = 12
            // segments across pi; at least 2 segments are always drawn.
            float frac = (float) t.have / t.items.size();
            int steps = Math.max(2, Math.round(24 * frac));
            for (int i = 0; i < steps; i++) {
                double a0 = -Math.PI / 2 + 2 * Math.PI * frac * i / steps;
                double a1 = -Math.PI / 2 + 2 * Math.PI * frac * (i + 1) / steps;
                Gfx.line(cx + (float) Math.cos(a0) * (r - 0.2f),
                        cy + (float) Math.sin(a0) * (r - 0.2f),
                        cx + (float) Math.cos(a1) * (r - 0.2f),
                        cy + (float) Math.sin(a1) * (r - 0.2f),
                        1.6f, Theme.EMERALD_LIGHT, 256);
            }
        }

        if (done) {
            check(cx, cy, r * 0.5f, Theme.EMERALD_LIGHT, 256);
        } else if (t.special()) {
            // Special tiers whose label starts with "W" get the skull, matching the blood accent
            // chosen in accent; other specials get crossed swords.
            if (t.label.startsWith("W")) Icons.skull(cx, cy, r * 0.62f, accent, 256);
            else Icons.swords(cx, cy, r * 0.55f, accent, 256);
        } else {
            String n = Integer.toString(t.number);
            // Single-digit numbers are nudged one pixel right to sit visually centred in the orb.
            Text.center(Text.small, n, Math.round(cx) + (n.length() > 1 ? 0 : 1),
                    Text.centerY(Text.small, Math.round(cy - r), Math.round(r * 2)),
                    t.milestone() ? 15915406 : some ? Theme.EMERALD_LIGHT : 10722696, 0);
        }
    }

    /**
     * Draws a two-stroke tick scaled by r: a short stroke down to the lower middle and a longer
     * one up to the upper right.
     */
    private static void check(float cx, float cy, float r, int color, int alpha) {
        Gfx.line(cx - r, cy, cx - r * 0.3f, cy + r * 0.7f, 1.6f, color, alpha);
        Gfx.line(cx - r * 0.3f, cy + r * 0.7f, cx + r, cy - r * 0.7f, 1.6f, color, alpha);
    }

    private static int accent(ProgressionData.Tier t) {
        // The same "W" label test as in node decides between the two special accents, so icon and
        // colour always agree.
        if (t.special()) return t.label.startsWith("W") ? BLOOD : AMETHYST;
        return t.milestone() ? 13148746 : Theme.EMERALD;
    }

    // --- detail pane --------------------------------------------------------

    private void detail(UiContext ctx, ProgressionData.State s, ProgressionData.Tier t,
                        Rect r, boolean compact) {
        // ---- header: tinted toolbar + identity --------------------------
        int headH = compact ? 46 : 56;
        // The header takes the top of the pane and the footer the bottom; the body gets the rest
        // minus 6 pixels above and 4 below.
        header(ctx, s, t, r.top(headH), compact);

        // ---- footer -----------------------------------------------------
        int footH = 22;
        Rect foot = new Rect(r.x, r.bottom() - footH, r.w, footH);
        footer(ctx, s, foot);

        // ---- body -------------------------------------------------------
        Rect body = new Rect(r.x, r.y + headH + 6, r.w, foot.y - 4 - (r.y + headH + 6));
        Widgets.well(body);
        Rect view = body.inset(6, 4);
        // Card width leaves room for the scrollbar gutter plus 2 pixels, and measure and both
        // sections use this same width.
        int cw = view.w - ScrollArea.gutter() - 2;

        // The scroll height comes from measure, not from the drawing below, so any change to
        // section spacing must be made in both places.
        int total = measure(t, cw, compact);
        int off = detailScroll.begin(ctx, view, total);
        int y = view.y - off;

        // Compact mode puts sources first so the teleport buttons are reachable without scrolling;
        // otherwise weapons lead.
        if (compact) {
            y = sourcesSection(ctx, s, t, view, view.x, y, cw, off, compact);
            y = itemsSection(ctx, s, t, view, view.x, y + 8, cw, off, compact);
        } else {
            y = itemsSection(ctx, s, t, view, view.x, y, cw, off, compact);
            y = sourcesSection(ctx, s, t, view, view.x, y + 8, cw, off, compact);
        }
        // The unlock section uses the returned y with the same 8-pixel gap measure budgets for it.
        unlockSection(t, view.x, y + 8, cw);
        detailScroll.end(ctx);
    }

    private void header(UiContext ctx, ProgressionData.State s, ProgressionData.Tier t,
                        Rect r, boolean compact) {
        int accent = accent(t);
        // A coloured wash from the tier's accent so each tier feels like its own page.
        card(r, false);
        // The accent wash covers at most 240 pixels or half the header width, then fades into the
        // plain card colour.
        Gfx.gradientH(r.x + 1, r.y + 1, Math.min(240, r.w / 2), r.h - 2,
                Gfx.blend(Theme.CARD_TOP, accent, 46), Theme.CARD_TOP, 230);
        Gfx.hlineFade(r.x, r.y, r.w, accent, 140);

        // Tier orb – a depth-shaded medallion holding the item, ringed in its accent.
        int mr = (r.h - 10) / 2;
        // The medallion radius leaves 5 pixels above and below: 23 for the 56-pixel header, 18 for
        // the compact 46.
        float mx = r.x + 8 + mr, my = r.cy();
        Gfx.fillCircle(mx, my, mr + 1.5f, 263429, 256);
        Gfx.fillCircle(mx, my, mr, Gfx.blend(592907, accent, 30), 256);
        Gfx.ring(mx, my, mr, 1.4f, t.milestone() ? 13148746 : 8216871, 256);
        // The inner accent ring pulses its alpha between 70 and 120.
        Gfx.ring(mx, my, mr - 3, 1f, accent, (int) (70 + 50 * ctx.pulse()));
        if (t.icon > 0)
            Icons.drawItemFit(t.icon, Math.round(mx), Math.round(my), compact ? 28 : 36,
                    Icons.Style.NORMAL, 256);

        // Text block to the right of the medallion.
        int tx = Math.round(mx + mr + 10);
        int right = r.right() - 8;
        int y = r.y + (compact ? 6 : 9);

        String lab = t.special() ? "SPECIAL" : "TIER " + t.number;
        // Milestone tiers get their own label colour; every other tier shares the same dim one.
        Text.draw(Text.small, lab, tx, y,
                t.milestone() ? 13148746 : 10722696, 0);
        // Tags grouped tight to the right of the label so the row doesn't have
        // large gaps between them (e.g. "SPECIAL    UPGRADE    YOUR TIER").
        int bx = tx + Text.width(Text.small, lab) + 6;
        // Each badge advances bx by its width plus 4, so the following badge sits right after it.
        if (t.milestone() && !t.special()) {
            bx += Widgets.badge(bx, y - 1, t.upgrade() ? "Upgrade" : "Milestone",
                    13148746, null) + 4;
        } else if (t.upgrade()) {
            bx += Widgets.badge(bx, y - 1, "Upgrade", 13148746, null) + 4;
        }
        if (t.index == s.current)
            Widgets.badge(bx, y - 1, "Your tier", Theme.EMERALD, null);

        // Recommended combat, on the right – hidden for specials recommended at combat 3 or lower.
        if (!t.special() || t.recommended > 3) {
            // The badge is green once the player's combat reaches the recommendation and switches
            // colour below it, with the tooltip wording switching to match.
            boolean ok = s.combat >= t.recommended;
            String rec = "Combat " + t.recommended + "+";
            int rw = Widgets.badgeWidth(rec, false);
            Widgets.badge(right - rw, y - 1, rec, ok ? Theme.EMERALD : 15501868, null);
            ctx.tooltip(new Rect(right - rw, y - 1, rw, 14), K_TIP | 2,
                    ok ? "Recommended combat level - you're ready (" + s.combat + ")"
                       : "Recommended combat level - you're " + s.combat + ", train a little first");
        }

        // Per-tier progress bar on the right of the title row, labelled "x / y".
        // Width-bounded so it doesn't crush the weapon name in narrow panels.
        int pw = 0;
        // The bar takes a third of the text width clamped to 90..150; with 330 pixels of text room
        // it is 110 wide. pw stays 0 in compact mode or for an empty tier, so the name and rate
        // get the full width.
        if (!compact && !t.items.isEmpty()) {
            pw = Math.max(90, Math.min(150, (right - tx) / 3));
            Rect pb = new Rect(right - pw, y + 17, pw, 14);
            Widgets.progressBar(ctx, pb, (float) t.have / t.items.size(),
                    t.have + " / " + t.items.size());
            ctx.tooltip(pb, K_TIP | 7,
                    "Weapons of this tier you own or have in your collection log");
        }

        y += compact ? 13 : 15;
        // Width available to the weapon name – shrink it if a progress bar
        // sits beside it, so they never overlap.
        int nameW = right - tx - (pw > 0 ? (pw + 8) : 0);
        // Text.fit trims the name to nameW, so a long name stops short of the progress bar.
        Text.draw(Text.bold, Text.fit(Text.bold, t.name, nameW), tx, y, 15915406, 0);

        if (!compact) {
            y += 17;
            int x = tx;
            Text.draw(Text.small, "Drop rate", x, y, 7236445, 0);
            x += Text.width(Text.small, "Drop rate") + 5;
            // Reserve room on the right for the confidence badge so the rate
            // string can't run underneath it.
            String rate = Text.fit(Text.small, t.rate, Math.max(40, right - x - 90 - pw));
            Text.draw(Text.small, rate, x, y, 15525071, 0);
            x += Text.width(Text.small, rate) + 6;
            // The badge bound stops 6 pixels short of the progress bar; rateBadge simply skips the
            // badge if it would not fit.
            rateBadge(ctx, t, x, y - 1, right - pw - 6);
        } else {
            String rate = Text.fit(Text.small, "Drop " + t.rate, 120);
            int rw2 = Widgets.badgeWidth(rate, false);
            int nameEnd = tx + Text.width(Text.bold,
                    Text.fit(Text.bold, t.name, nameW)) + 6;
            // The compact rate badge is drawn only when it fits after the truncated name, measured
            // with the same fit as the name itself.
            if (nameEnd + rw2 <= right) {
                Widgets.badge(right - rw2, y, rate,
                        t.rateStatus == 1 ? 15320646 : 7317724, null);
                ctx.tooltip(new Rect(right - rw2, y, rw2, 14), K_TIP | 3,
                        t.rateStatus == 1 ? "Drop rate - not final yet" : "Drop rate");
            }
        }
    }

    /** A little confidence marker after a drop rate – so a tentative figure reads as tentative. */
    private static void rateBadge(UiContext ctx, ProgressionData.Tier t, int x, int y, int right) {
        // Only status 0 and status 1 have badges; any other status returns without drawing
        // anything.
        String b; int col; String tip;
        switch (t.rateStatus) {
            case 0  -> { b = "Confirmed"; col = Theme.EMERALD; tip = "The live drop rate"; }
            case 1  -> { b = "Rate not final"; col = 15320646; tip = "This rate may still change"; }
            default -> { return; }
        }
        int w = Widgets.badgeWidth(b, false);
        // The badge is dropped entirely rather than clipped when it would cross the right bound.
        if (x + w <= right) {
            Widgets.badge(x, y, b, col, null);
            ctx.tooltip(new Rect(x, y, w, 14), K_TIP | 4, tip);
        }
    }

    // --- items --------------------------------------------------------------

    private static int itemColumns(int cw) { return cw >= 340 ? 2 : 1; }

    private static int itemRowH(boolean compact) { return compact ? 40 : 44; }

    private static int sourceRowH(boolean compact) { return compact ? 34 : 38; }

    /**
     * Must mirror detail's layout. Weapons take SECTION_H plus ceil(items / cols) rows of rowH +
     * 4; each later section adds 28, which is its 8-pixel lead gap plus SECTION_H, and a final 6
     * pads the end. Five items in two columns at rowH 44 give 3 rows, so 20 + 3*48 = 164.
     */
    private int measure(ProgressionData.Tier t, int cw, boolean compact) {
        int cols = itemColumns(cw);
        int rows = (t.items.size() + cols - 1) / cols;
        int h = SECTION_H + rows * (itemRowH(compact) + 4);
        h += 28 + t.sources.size() * (sourceRowH(compact) + 4);
        h += 28 + unlockHeight(t, cw) + 6;
        return h;
    }

    /** A section header: label, rule, and an optional right-aligned note. */
    private static void section(String title, String right, int x, int y, int w) {
        // Draws the title, then a fading rule filling the space between the title and the optional
        // right-hand note, with 6 pixels of padding on each side.
        Text.draw(Text.small, title, x, y + 3, 13148746, 0);
        int tw = Text.width(Text.small, title) + 6;
        int rw = right == null ? 0 : Text.width(Text.small, right) + 6;
        Gfx.hlineFade(x + tw, y + 9, w - tw - rw, 8216871, 150);
        if (right != null)
            Text.right(Text.small, right, x + w, y + 3, 10722696, 0);
    }

    private int itemsSection(UiContext ctx, ProgressionData.State s,
                             ProgressionData.Tier t, Rect view, int x, int y, int cw,
                             int off, boolean compact) {
        // The header note reads "have / items collected" for the selected tier.
        section("WEAPONS", t.have + " / " + t.items.size() + " collected", x, y, cw);
        y += SECTION_H;

        int cols = itemColumns(cw);
        int gap = 6;
        // Column width splits what is left after the gaps: cw 400 with two columns gives (400 - 6)
        // / 2 = 197.
        int colW = (cw - (cols - 1) * gap) / cols;
        int rh = itemRowH(compact);

        for (int i = 0; i < t.items.size(); i++) {
            ProgressionData.Item it = t.items.get(i);
            // Cards fill row by row: with two columns, item 3 lands in column 1 of row 1.
            int col = i % cols, row = i / cols;
            Rect card = new Rect(x + col * (colW + gap), y + row * (rh + 4), colW, rh);
            if (detailScroll.visible(card.y - view.y + off, card.h))
                itemCard(ctx, t, it, i, card, view);
        }
        // Returns the y below the last row, matching the weapons height in measure.
        int rows = (t.items.size() + cols - 1) / cols;
        return y + rows * (rh + 4);
    }

    private static void itemCard(UiContext ctx, ProgressionData.Tier t,
                                 ProgressionData.Item it, int i, Rect r, Rect view) {
        Rect hit = clip(r, view);
        boolean hot = ctx.hover(hit);
        float a = ctx.anim(K | K_ITEM | ((long) t.index << 8) | i, hot);

        // Item state 2 means owned and 1 means logged; anything else is treated as not yet
        // obtained.
        boolean owned = it.state == 2, logged = it.state == 1;

        // Depth-shaded card; the rim tints when the item is owned or logged.
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 263429, 220);
        // Owned items get a slight emerald tint at the top of the card gradient, and hover mixes
        // toward the hover colour on top of that.
        int top = owned ? Gfx.blend(Theme.CARD_TOP, Theme.EMERALD, 22) : Theme.CARD_TOP;
        Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3,
                Gfx.mix(top, Theme.CARD_HOVER, a * 0.7f), Theme.CARD, 256);
        Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3,
                owned ? Gfx.blend(Theme.CARD_EDGE_LIGHT, Theme.EMERALD, 120)
                        : logged ? Gfx.blend(Theme.CARD_EDGE_LIGHT, 13148746, 100)
                                 : Theme.CARD_EDGE_LIGHT, 256);

        // An item slot, not a bare icon.
        int ss = r.h - 8;
        // The slot is a square as tall as the card minus 8, inset 4 pixels, and the icon inside is
        // capped at 32 pixels.
        Rect slot = new Rect(r.x + 4, r.y + 4, ss, ss);
        Gfx.fillRoundRect(slot.x, slot.y, slot.w, slot.h, 3, 592907, 230);
        Gfx.innerShadow(slot.x, slot.y, slot.w, slot.h, 50);
        Gfx.roundRect(slot.x, slot.y, slot.w, slot.h, 3, Theme.WELL_EDGE, 220);
        if (it.id > 0)
            Icons.drawItemFit(it.id, slot.cx(), slot.cy(), Math.min(32, ss - 2),
                    Icons.Style.NORMAL, it.have() ? 256 : 120);

        // A corner tick when it's owned or in the log.
        if (owned || logged) {
            // The tick badge sits at the slot's top-right corner, 4 pixels in from each edge.
            float mx = slot.right() - 4, my = slot.y + 4;
            Gfx.fillCircle(mx, my, 4.5f, 263429, 256);
            Gfx.fillCircle(mx, my, 3.8f, owned ? Theme.EMERALD : 8216871, 256);
            check(mx, my, 2.0f, owned ? 0xFFFFFF : 15915406, 256);
        }

        // Text.
        int tx = slot.right() + 6;
        // Text runs from 6 pixels past the slot to 5 pixels short of the card's right edge,
        // centred as a 34-pixel three-line block.
        int tw = r.right() - 5 - tx;
        int y = r.y + (r.h - 34) / 2;
        Text.draw(Text.regular, Text.fit(Text.regular, it.name, tw), tx, y,
                owned ? Theme.EMERALD_LIGHT : logged ? 15915406 : 15525071, 0);
        // Line two: the stats, or the requirement if there are none.
        String stats = !it.stats.isEmpty() ? it.stats : (it.requirement.isEmpty() ? "" : it.requirement);
        // When both stats and requirement are empty, line two is blank.
        Text.draw(Text.small, Text.fit(Text.small, stats, tw), tx, y + 13,
                10722696, 0);
        // Line three: obtained status + where.
        String third = owned ? "Owned" : logged ? "In your log" : "Not yet";
        // A source of 255 means none, and out-of-range indices are also ignored, so only a valid
        // source name is appended.
        if (it.source != 255 && it.source < t.sources.size())
            third += " - " + t.sources.get(it.source).name;
        // Requirement folds in here when line two shows the stats.
        String req = !it.stats.isEmpty() && !it.requirement.isEmpty() ? it.requirement : "";
        // The requirement is drawn right-aligned on this line only when stats took line two; it is
        // fitted into the space left after the status text.
        Text.draw(Text.small, third, tx, y + 24,
                owned ? Theme.EMERALD : logged ? 13148746 : 7236445, 0);
        if (!req.isEmpty()) {
            int rx = tx + Text.width(Text.small, third) + 8;
            String rq = Text.fit(Text.small, "Req " + req, r.right() - 5 - rx);
            Text.right(Text.small, rq, r.right() - 5, y + 24, 7236445, 0);
        }

        String from = it.source == 255 || it.source >= t.sources.size() ? ""
                : "  -  from " + t.sources.get(it.source).name;
        // Item tooltip ids are 1024 plus the tier index shifted left 6 plus the item number,
        // keeping them above the tier tooltip range.
        ctx.tooltip(hit, K_TIP | (1024L + ((long) t.index << 6) + i),
                it.name + (owned ? "  -  on your account"
                        : logged ? "  -  in your collection log" : "  -  not obtained yet") + from);
    }

    // --- sources ------------------------------------------------------------

    private int sourcesSection(UiContext ctx, ProgressionData.State s,
                               ProgressionData.Tier t, Rect view, int x, int y, int cw,
                               int off, boolean compact) {
        // The "N places" note is omitted only when there is exactly one source; zero sources reads
        // "0 places".
        section("WHERE TO GET THEM", t.sources.size() == 1 ? null : t.sources.size() + " places", x, y, cw);
        y += SECTION_H;
        int rh = sourceRowH(compact);
        // y advances for every source, visible or not, so the returned height matches measure.
        for (int i = 0; i < t.sources.size(); i++) {
            Rect row = new Rect(x, y, cw, rh);
            if (detailScroll.visible(row.y - view.y + off, row.h))
                sourceRow(ctx, s, t, t.sources.get(i), i, row, view, compact);
            y += rh + 4;
        }
        return y;
    }

    private void sourceRow(UiContext ctx, ProgressionData.State s, ProgressionData.Tier t,
                           ProgressionData.Source src, int i, Rect r, Rect view, boolean compact) {
        // The row, its hover and its button tooltip all use clipped rects so a partly scrolled row
        // reacts only where it is visible.
        Rect hit = clip(r, view);
        boolean hot = ctx.hover(hit);
        float a = ctx.anim(K | K_SRC | ((long) t.index << 8) | i, hot);

        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 3, Gfx.mix(Theme.CARD, Theme.CARD_HOVER, a * 0.8f), 230);
        Gfx.roundRect(r.x, r.y, r.w, r.h, 3,
                src.unavailable() ? 2764844 : Theme.CARD_EDGE_LIGHT, 220);
        // A red rule down the left for wilderness, so danger is felt before it's read.
        if (src.wildLevel > 0)
            Gfx.fillRect(r.x + 1, r.y + 3, 2, r.h - 6, Theme.dangerColor(src.wildLevel), 220);

        // Teleport column on the right of the card.
        int bw = compact ? 74 : 86;
        // The button is 22 pixels tall, vertically centred and 6 pixels in from the right.
        Rect btn = new Rect(r.right() - bw - 6, r.y + (r.h - 22) / 2, bw, 22);
        // Uses the same window as request, so Teleport stays disabled until the debounce passes or
        // new state clears it.
        boolean busy = ctx.now < busyUntil;
        // Unavailable sources never get a button even if they have a teleport; they fall through
        // to the "Coming soon" branch.
        if (src.teleport() && !src.unavailable()) {
            boolean wild = src.confirm();
            // Danger gets the coloured button so the risk reads before the click.
            if (Widgets.button(ctx, btn, K | K_TP | (((long) t.index << 8) | i),
                    "Teleport",
                    wild ? Widgets.ButtonStyle.DANGER : Widgets.ButtonStyle.PRIMARY, !busy)) {
                // Sources needing confirmation only open the dialog here; the command is sent from
                // render once the dialog returns CONFIRMED.
                if (wild) {
                    String msg = src.name + " is in level " + src.wildLevel + " Wilderness"
                            + (src.multi() ? " (multi-combat)" : "") + ". "
                            + "Other players can attack you there and you can lose your items. "
                            + "Teleport anyway?";
                    confirm.show("Wilderness teleport", msg, "Teleport", true,
                            (t.index << 8) | i, ctx.now);
                } else {
                    // Direct teleports send tier index, source index and a 0 for unconfirmed.
                    request(ctx.now, "tp", t.index, i, 0);
                }
            }
        } else if (src.unavailable()) {
            Text.center(Text.small, "Coming soon", btn.cx(), Text.centerY(Text.small, btn.y, btn.h),
                    15320646, 0);
        } else if (src.combat > 0) {
            Text.center(Text.small, "No teleport", btn.cx(), Text.centerY(Text.small, btn.y, btn.h),
                    7236445, 0);
        }

        // Name + location, sized to never reach under the button.
        int tx = r.x + 9;
        // The name and location width ends 8 pixels before the button column, so text never slides
        // under it.
        int tw = btn.x - 8 - tx;
        int y = r.y + (r.h - (compact ? 25 : 27)) / 2;
        String name = Text.fit(Text.bold, src.name, tw);
        Text.draw(Text.bold, name, tx, y,
                src.unavailable() ? 10722696 : 15525071, 0);
        // Badges right after the name so they don't float far from it.
        int bx = tx + Text.width(Text.bold, name) + 6;
        // The danger badge is shown only if about 44 pixels fit before the button; the level text
        // below checks its own width the same way.
        if (src.wildLevel > 0 && bx + 44 <= btn.x - 4)
            bx += Widgets.dangerBadge(bx, y, src.wildLevel) + 4;
        if (src.combat > 0) {
            String cb = "Lvl " + src.combat;
            if (bx + Text.width(Text.small, cb) <= btn.x - 6)
                Text.draw(Text.small, cb, bx, y + 1, 7236445, 0);
        }
        // An empty location shows "Coming soon" for unavailable sources, otherwise nothing.
        String loc = src.location.isEmpty() ? (src.unavailable() ? "Coming soon" : "") : src.location;
        Text.draw(Text.small, Text.fit(Text.small, loc, tw), tx, y + (compact ? 14 : 16),
                src.unavailable() ? 15320646 : 10722696, 0);

        // Tooltip carries the "how", since the row only has room for the "where".
        String tip = src.unavailable() ? src.name + " is on its way - not in the world yet"
                : src.teleport() ? (src.confirm() ? "Wilderness - you'll be asked to confirm"
                                                  : "Teleport straight there")
                : "No teleport here - " + (src.location.isEmpty() ? "walk there" : src.location);
        // Source tooltip ids are 4096 plus the tier index shifted left 6 plus the source number,
        // kept above the item range.
        ctx.tooltip(clip(btn, view), K_TIP | (4096L + ((long) t.index << 6) + i), tip);
    }

    // --- unlock -------------------------------------------------------------

    private static int unlockHeight(ProgressionData.Tier t, int cw) {
        // Each text block counts at most four wrapped lines at 12 pixels; notes add a 4-pixel gap.
        // An empty section still reserves 12, so measure never budgets zero.
        int h = 0;
        if (!t.unlock.isEmpty())
            h += Math.min(4, Text.wrap(Text.small, t.unlock, cw - 14).size()) * 12;
        if (!t.notes.isEmpty())
            h += 4 + Math.min(4, Text.wrap(Text.small, t.notes, cw - 14).size()) * 12;
        return Math.max(12, h);
    }

    /**
     * Wraps at cw - 14, the same width unlockHeight measures with, so the drawn height and the
     * scroll height agree.
     */
    private void unlockSection(ProgressionData.Tier t, int x, int y, int cw) {
        // Upgrade tiers use a different heading; the content below is the same.
        section(t.upgrade() ? "HOW TO GET THERE" : "UNLOCK", null, x, y, cw);
        y += SECTION_H;
        if (!t.unlock.isEmpty()) {
            Icons.chevron(x + 4, y + 6, 2.6f, 0, 13148746, 256);
            // Advances y by the paragraph's drawn height so the notes start below the unlock text.
            y += Text.paragraph(Text.small, t.unlock, x + 12, y, cw - 14, 4, 15525071, 0);
        }
        if (!t.notes.isEmpty()) {
            y += 4;
            Icons.gem(x + 4, y + 6, 2.0f, Theme.EMERALD, 256);
            Text.paragraph(Text.small, t.notes, x + 12, y, cw - 14, 4, 10722696, 0);
        }
    }

    // --- footer -------------------------------------------------------------

    private void footer(UiContext ctx, ProgressionData.State s, Rect r) {
        // The link is sized to its label plus 26 pixels, leaving room for the padding and the
        // chevron.
        String bp = "Battle Pass";
        int bw = Text.width(Text.small, bp) + 26;
        Rect link = new Rect(r.right() - bw, r.y + 2, bw, r.h - 4);
        // Goes through request, so the Battle Pass command shares the same debounce as teleports.
        if (link(ctx, link, K_BTN | 1, bp)) request(ctx.now, "bp");
        ctx.tooltip(link, K_TIP | 5, "Another way to earn gear - opens the Battle Pass");

        Icons.gem(r.x + 4, r.cy(), 2.5f, 8216871, 256);
        // The footer text is fitted between the gem icon and the link; 8 pixels separate it from
        // the link.
        Text.draw(Text.small, Text.fit(Text.small, s.footer, link.x - 8 - (r.x + 12)),
                r.x + 12, Text.centerY(Text.small, r.y, r.h), 10722696, 0);
        // The full text is shown as a tooltip only when it had to be truncated.
        if (Text.width(Text.small, s.footer) > link.x - 8 - (r.x + 12))
            ctx.tooltip(new Rect(r.x, r.y, link.x - r.x - 4, r.h), K_TIP | 6, s.footer);
    }

    /** A gold text link with an arrow - reads as navigation, not a form button. */
    private static boolean link(UiContext ctx, Rect r, long key, String label) {
        // The label drops by a pixel only while the mouse is held and the press began inside the
        // rect.
        boolean hot = ctx.hover(r);
        boolean down = hot && ctx.mouseDown && r.contains(ctx.pressX, ctx.pressY);
        float a = ctx.anim(key, hot);
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 263429, 200);
        Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3,
                Gfx.mix(2041891, 2898481, a), Gfx.mix(1185556, 1581083, a), 256);
        Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3,
                Gfx.mix(4075539, 8216871, a), 256);
        int col = Gfx.mix(13148746, 15915406, a);
        Text.draw(Text.small, label, r.x + 9, Text.centerY(Text.small, r.y, r.h) + (down ? 1 : 0), col, 0);
        // The chevron slides up to 1.5 pixels right as the hover animation rises.
        Icons.chevron(r.right() - 9 + a * 1.5f, r.cy() + 0.5f, 2.6f, 0, col, 256);
        return ctx.clicked(r);
    }

    // --- frame --------------------------------------------------------------

    private static void card(Rect r, boolean selected) {
        // Draws an outer dark fill, then a gradient body inset by a pixel, a rim and a faint white
        // highlight along the top.
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 263429, 256);
        Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3,
                selected ? Theme.CARD_SELECTED : Theme.CARD_TOP, selected ? Gfx.blend(Theme.CARD_SELECTED, 0x000000, 60) : Theme.CARD, 256);
        Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3,
                selected ? 8216871 : Theme.CARD_EDGE_LIGHT, 256);
        Gfx.hline(r.x + 3, r.y + 1, r.w - 6, 0xFFFFFF, 12);
    }

    /** Select a tier from outside the screen. */
    public void select(int tierIndex) {
        // Ignores calls before any state has arrived and indices that do not resolve, leaving the
        // selection unchanged.
        if (state != null && state.tier(tierIndex) != null) {
            selected = tierIndex;
            detailScroll.reset();
            revealSelected = true;
        }
    }

    /** The current tiers, or an empty list before the first state arrives. */
    List<ProgressionData.Tier> tiers() {
        // Returns the list held in the current state, not a snapshot.
        return state == null ? Collections.emptyList() : state.tiers;
    }
}
