/*
 * Decodes world-boss state messages into a State snapshot and draws it as a HUD card anchored
 * top-right, either as the full panel or as a one-line chip. onMessage replaces the held snapshot
 * on each WB_STATE message, and WB_HIDE or onReset clears it. hudRect and renderHud both read
 * through live(), which drops the snapshot once fifteen seconds pass without a new message, so the
 * card disappears without an explicit hide. The collapsed flag is toggled by clicks inside
 * renderHud and changes both the height hudRect reports and the layout renderHud draws. render
 * closes the UI because this screen only has a HUD form.
 */
package com.bribevex.goopy.ui.worldboss;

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

/**
 * The world-boss HUD: boss name, HP bar, phase pips with the carapace badge,
 * wild-level badge, fighter count, your damage and reward status, and the
 * top damage board, sliding into place when a fight first shows. The collapsed
 * form is a thin chip. It draws whatever the server last sent; if no update
 * arrives within {@link #STALE_MS} the bar retires itself.
 */
public final class WorldBossScreen extends UiScreen {
    static final int CRIMSON = 0xD2302A, CRIMSON_DARK = 0x5A0D0B;
    static final int EMBER = 0xF08A2C, ASH = 0x2A1513;

    /**
     * K_HUD + 1 (the chip) and K_HUD + 2 (the chevron) serve as keys, so each control keeps its
     * own hover animation and tooltip.
     */
    private static final long K = 0x110000000000L, K_HUD = 0x110300000000L;
    /**
     * Measured against State.at, which is the local time the last snapshot was read, not the time
     * the server sent it.
     */
    private static final long STALE_MS = 15_000;

    private State state;
    private boolean collapsed;
    private long shownAt;

    /**
     * One decoded WB_STATE payload; the fields must be read in exactly the order the server writes
     * them.
     */
    static final class State {
        int flags, hp, max, phase, fighters, wild, mine, required;
        String name, phaseName;
        String[] top;
        int[] topDamage;
        long at;

        boolean has(int f) {
            return (flags & f) != 0;
        }

        /**
         * max is raised to at least 1 so that hp / max in renderHud always has a non-zero divisor.
         * phase is clamped to 1..4 to match the four pips, so a sent 0 becomes 1 and a sent 7
         * becomes 4.
         */
        static State read(GoopyUiReader in) throws GoopyUiReader.MalformedException {
            State s = new State();
            s.flags = in.u8();
            s.name = in.str(WorldBossProtocol.WB_NAME_MAX);
            s.hp = in.u16();
            s.max = Math.max(1, in.u16());
            s.phase = Math.max(1, Math.min(4, in.u8()));
            s.phaseName = in.str(WorldBossProtocol.WB_PHASE_MAX);
            s.fighters = in.u8();
            s.wild = in.u8();
            // WB_MAX_TOP is passed as the limit for the board entry count. A count of 0 leaves
            // both arrays empty, and renderHud then shows the "No damage yet" line.
            int n = in.count8(WorldBossProtocol.WB_MAX_TOP);
            s.top = new String[n];
            s.topDamage = new int[n];
            for (int i = 0; i < n; i++) {
                s.top[i] = in.str(WorldBossProtocol.WB_PLAYER_MAX);
                s.topDamage[i] = in.u16();
            }
            s.mine = in.u16();
            s.required = in.u16();
            // Local receive time; live() measures staleness from it, and onMessage uses it to
            // start the arrival ease.
            s.at = System.currentTimeMillis();
            return s;
        }
    }

    public WorldBossScreen() {
        super(GoopyUiProtocol.SCREEN_WORLD_BOSS);
    }

    @Override
    public void onMessage(int type, GoopyUiReader in) throws GoopyUiReader.MalformedException {
        if (type == WorldBossProtocol.WB_STATE) {
            // If read throws, the exception leaves before the assignment, so the previous snapshot
            // stays in place. Later updates keep the old shownAt, so the slide-in plays once per
            // fight rather than on every update.
            State s = State.read(in);
            // Fresh fight onset: restart the arrival ease.
            if (state == null) shownAt = s.at;
            state = s;
        } else if (type == WorldBossProtocol.WB_HIDE) {
            state = null;
        }
    }

    @Override
    public void onReset() {
        state = null;
    }

    @Override
    public void render(UiContext ctx, Rect panel) {
        GoopyUi.close(); // HUD only: there is no panel to show
    }

    /** Live state, self-retiring if the server has gone silent. */
    private State live() {
        State s = state;
        // Clearing state here means the next WB_STATE counts as a new onset and replays the ease.
        // Example: a snapshot read at 1000 ms retires at 16001 ms, because 15001 exceeds 15000.
        if (s != null && System.currentTimeMillis() - s.at > STALE_MS) {
            state = null;
            return null;
        }
        return s;
    }

    @Override
    public Rect hudRect(Rect viewport) {
        State s = live();
        if (s == null || viewport == null) return null;
        // Viewports narrower than 600 px get the 206 px card and at most three board rows.
        boolean sm = viewport.w < 600;
        int w = sm ? 206 : 236;
        int rows = Math.min(s.top.length, sm ? 3 : 5);
        // The full card is 92 px of fixed rows plus 13 px per board row, so five rows give 157 px;
        // the collapsed chip is 24 px.
        int h = collapsed ? 24 : 92 + rows * 13;
        // Anchor top-right and drop below any HUD element in the way.
        int x = viewport.right() - w - (sm ? 6 : 8);
        int y = viewport.y + (sm ? 22 : 24);
        // Each overlapping rect pushes y to 4 px below it. The loop makes a single pass in list
        // order, so an earlier rect that only overlaps after y moves is not checked again.
        for (Rect a : GoopyUi.hudAvoid()) {
            if (a != null && a.x < x + w && a.right() > x && a.y < y + h && a.bottom() > y)
                y = a.bottom() + 4;
        }
        // Ease the card down into place over the first 220 ms.
        float t = Math.min(1f, (System.currentTimeMillis() - shownAt) / 220f);
        float cu = 1 - t;
        float ease = 1 - cu * cu;
        int slide = Math.round((1 - ease) * 14);
        // The height is cut to the viewport space below y less 6 px, but it never drops under the
        // 24 px chip height.
        return new Rect(x, y - slide, w, Math.min(h, Math.max(24, viewport.bottom() - y - 6)));
    }

    @Override
    public void renderHud(UiContext ctx, Rect r) {
        State s = live();
        if (s == null) return;
        // Drop shadow + ash body.
        for (int i = 1; i <= 5; i++) {
            float f = 1f - i / 6f;
            Gfx.roundRect(r.x - i, r.y - i + 2, r.w + 2 * i, r.h + 2 * i, 3 + i, 0,
                    (int) (90 * f * f));
        }
        Gfx.gradientRoundRect(r.x, r.y, r.w, r.h, 4,
                Gfx.mix(Theme.BG_TOP, ASH, 0.6f), Theme.BG_BOTTOM, 240);
        // hpBar clamps its own fill to 0..1, but this pct and percent are used as computed.
        float pct = s.hp / (float) s.max;
        int percent = Math.round(pct * 100);

        if (collapsed) {
            boolean hot = ctx.hover(r);
            float a = ctx.anim(K_HUD + 1, hot);
            Gfx.roundRect(r.x, r.y, r.w, r.h, 4, 0x040505, 256);
            Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3,
                    Gfx.mix(CRIMSON_DARK, CRIMSON, a), 256);
            Gfx.pushClip(r.x, r.y, r.w, r.h);
            Icons.skull(r.x + 12, r.cy(), 4f, EMBER, 256);
            // Name (clipped) from the left, percent and phase right-aligned;
            // the crimson fill line walks the bottom edge.
            String right = percent + "%  P" + s.phase;
            int rw = Text.width(Text.small, right);
            // Space between the name start at r.x + 22 and the right-aligned text, keeping an 8 px
            // right margin and a 6 px gap.
            int nameMax = r.right() - 8 - rw - 6- (r.x + 22);
            Text.draw(Text.small, right, r.right() - 8 - rw, Text.centerY(Text.small, r.y, r.h),
                    0xECE4CF, 0);
            Text.draw(Text.small, Text.fit(Text.small, s.name, nameMax), r.x + 22,
                    Text.centerY(Text.small, r.y, r.h), 0xF2D98E, 0);
            Gfx.hline(r.x + 4, r.bottom() - 3, r.w - 8, 0x090C0B, 256);
            Gfx.hline(r.x + 4, r.bottom() - 3, Math.round((r.w - 8) * pct), CRIMSON, 256);
            Gfx.popClip();
            ctx.tooltip(r, K_HUD + 1, "Show the World Boss panel");
            // Expanding takes effect in hudRect on the next call, which reports the taller height.
            if (ctx.clicked(r)) collapsed = false;
            return;
        }

        Widgets.border(r);
        Gfx.pushClip(r.x, r.y, r.w, r.h);
        int x = r.x + 10;
        int cw = r.w - 20;
        int y = r.y + 8;
        // Header items are placed leftward from this 14 px button: the wild badge sits 4 px to its
        // left and the name gets what remains.
        Rect collapse = new Rect(r.right() - 10 - 14, y, 14, 14);
        // Header: name clipped to what's left of the wild badge.
        int badge = Widgets.badgeWidth("Wild " + s.wild, true);
        int nameW = collapse.x - 6 - badge - x;
        Text.draw(Text.bold, Text.fit(Text.bold, s.name, nameW), x,
                Text.centerY(Text.bold, y, 14), EMBER, 0);
        Widgets.dangerBadge(collapse.x - 4 - badge, y, s.wild);
        // The rest of this frame still draws the full layout; the chip appears on the next render.
        if (chevron(ctx, collapse, K_HUD + 2))collapsed = true;
        ctx.tooltip(collapse, K_HUD + 2, "Collapse the World Boss panel");
        y += 19;

        // HP well.
        hpBar(ctx, new Rect(x, y, cw, 14), pct,
                String.format("%,d / %,d  (%d%%)", s.hp, s.max, percent));
        y += 19;
        // Phase pips: four pods, filled ember-to-crimson up to the current
        // phase; the fourth is pale gold.
        for (int i = 0; i < 4; i++) {
            int px = x + i * 9;
            Gfx.fillRoundRect(px, y + 3, 7, 7, 2, 0x040505, 256);
            // Filled pips 0..2 mix ember toward crimson by 0, 1/3 and 2/3.
            Gfx.fillRoundRect(px + 1, y + 4, 5, 5, 1,
                    i < s.phase ? (i == 3 ? 0xF2D98E : Gfx.mix(EMBER, CRIMSON, i / 3f)) : 0x090C0B,
                    256);
        }
        String ph = "Phase " + s.phase + ": " + s.phaseName;
        // The badge width plus a 4 px gap is reserved so the phase text is fitted short of the
        // badge.
        int carapaceW = s.has(WorldBossProtocol.WB_FLAG_CARAPACE)
                ? Widgets.badgeWidth("Carapace", false) + 4
                : 0;
        Text.draw(Text.small, Text.fit(Text.small, ph, cw - 40 - carapaceW), x + 40,
                Text.centerY(Text.small, y, 13),
                s.phase == 4 ? 0xF2D98E : 0xECE4CF, 0);
        if (carapaceW > 0) {
            Widgets.badge(r.right() - 10 - carapaceW + 4, y, "Carapace", 0x8A8F96, null);
        }
        y += 16;

        // Fighters + your standing.
        String fighting = s.fighters + (s.fighters == 1 ? " fighter" : " fighters");
        Text.draw(Text.small, fighting, x, Text.centerY(Text.small, y, 13), 0xA39D88, 0);
        // Three cases: eligible and not shared gives " - reward ok" in emerald; eligible and
        // shared gives " (IP shared)" in grey; not eligible shows progress, e.g. "You: 1,200 /
        // 5,000" with default-locale grouping.
        String you = "You: " + String.format("%,d", s.mine)
                + (s.has(WorldBossProtocol.WB_FLAG_ELIGIBLE)
                ? (s.has(WorldBossProtocol.WB_FLAG_IP_SHARED) ? " (IP shared)"
                : " - reward ok")
                : " / " + String.format("%,d", s.required));
        int yc = s.has(WorldBossProtocol.WB_FLAG_ELIGIBLE)
                && !s.has(WorldBossProtocol.WB_FLAG_IP_SHARED) ? Theme.EMERALD_LIGHT : 0xA39D88;
        Text.right(Text.small, you, x + cw, Text.centerY(Text.small, y, 13), yc, 0);
        y += 16;
        Widgets.separator(x, y, cw);
        y += 5;

        // Top damage board; first place highlighted.
        int rows = Math.min(s.top.length, r.w < 220 ? 3 : 5);
        for (int i = 0; i < rows; i++) {
            int c = i == 0 ? 0xF2D98E : 0xECE4CF;
            Text.draw(Text.small, (i + 1) + ".", x, y, 0x6E6B5D, 0);
            String dmg = String.format("%,d", s.topDamage[i]);
            int dw = Text.width(Text.small, dmg);
            Text.draw(Text.small, Text.fit(Text.small, s.top[i], cw - 18 - dw - 6), x + 14, y, c, 0);
            Text.draw(Text.small, dmg, x + cw - dw, y, c, 0);
            y += 13;
        }
        if (rows == 0)
            Text.draw(Text.small, "No damage yet - attack it!", x, y, 0x6E6B5D, 0);
        Gfx.popClip();
    }

    /**
     * The fill spans the inner width less 4 px times the clamped p, e.g. a 216 px bar at p = 0.5
     * gives 106 px. Below 20 percent a pulsing white overlay is added, and a zero-width fill draws
     * nothing.
     */
    private void hpBar(UiContext ctx, Rect r, float p, String label) {
        p = Math.max(0, Math.min(1, p));
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 0x040505, 256);
        Gfx.fillRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, 0x090C0B, 256);
        Gfx.innerShadow(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 60);
        int fw = Math.round((r.w - 4) * p);
        if (fw > 0) {
            Gfx.gradientRoundRect(r.x + 2, r.y + 2, fw, r.h - 4, 2,
                    Gfx.mix(CRIMSON, EMBER, 0.35f), CRIMSON_DARK, 256);
            Gfx.hline(r.x + 3, r.y + 2, Math.max(0, fw - 2), 0xFFD0A0, 80);
            if (p < 0.2f)
                Gfx.fillRoundRect(r.x + 2, r.y + 2, fw, r.h - 4, 2, 0xFFFFFF,
                        (int) (40 * ctx.pulse()));
        }
        Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, Theme.WELL_EDGE, 200);
        Text.center(Text.small, label, r.cx(), Text.centerY(Text.small, r.y, r.h), 0xECE4CF, 0);
    }

    /** Collapse chevron button; returns true when clicked. */
    private static boolean chevron(UiContext ctx, Rect r, long key) {
        boolean hot = ctx.hover(r);
        float a = ctx.anim(key, hot);
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 3, 0x040505, 256);
        Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 2,
                Gfx.mix(0x30201E, 0x48302A, a), 0x1A1110, 256);
        Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 2, Gfx.mix(CRIMSON_DARK, CRIMSON, a), 256);
        Icons.chevron(r.cx() + 0.5f, r.cy() + 0.5f, 3f, 3, Gfx.mix(EMBER, 0xF2D98E, a), 256);
        return ctx.clicked(r);
    }
}
