package com.bribevex.goopy.ui.prestige;

import com.bribevex.goopy.ui.ConfirmDialog;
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
import com.bribevex.graphics.RSFont;

import java.util.List;

/**
 * The Skill Prestige screen (UI channel 10).
 *
 * <p>A two-panel layout: the grid of skill tiles (plus the Total tile) on
 * the left, and the selected skill's detail on the right - its bonuses,
 * the progress rows, what a reset does, and the prestige button. Selecting
 * a tile is local; pressing Prestige asks for confirmation and only then
 * sends the {@code prestige} command.
 */
public final class PrestigeScreen extends UiScreen {

    private static final long K     = 0x0a00_0000_0000L;
    private static final long K_TILE = 0x0a01_0000_0000L;  // | skill idx
    private static final long K_BTN  = 0x0a02_0000_0000L;  // | skill idx
    private static final long K_MISC = 0x0a03_0000_0000L;

    private static final int CELEBRATE_MS = 1600;

    /** Latest server snapshot; null until the first one arrives. */
    private PrestigeData.State state;
    /** The skill shown in the detail panel (an 0..22 index, not a grid slot). */
    private int selected = -1;

    /**
     * The dialog's widget key sits in the K_MISC range so it cannot collide with tile or button
     * keys.
     */
    private final ConfirmDialog confirm = new ConfirmDialog(K_MISC + 1);

    /** Time of the last command sent; used to drop rapid repeats. */
    private long sentAt;

    // The last prestige, for the fanfare overlay.
    private int celebrateSkill = -1;
    private long celebrateAt;
    private boolean celebrateMax;

    // Tile rects by skill index, exposed through tileRect().
    private final Rect[] tileRects = new Rect[23];
    private Rect buttonRect;

    /** UI channel 10. */
    public PrestigeScreen() { super(GoopyUiProtocol.SCREEN_PRESTIGE); }

    @Override
    public void onMessage(int type, GoopyUiReader in) throws GoopyUiReader.MalformedException {
        long now = System.currentTimeMillis();
        switch (type) {
            case 1: {
                PrestigeData.State s = PrestigeData.State.read(in);
                // A server-sent focus wins. Otherwise keep the player's pick,
                // or open on the default selection.
                if (s.focus != 255) selected = s.focus;
                else if (s.open() || selected < 0) selected = defaultSelection(s);
                // The selection is settled before the state is published, so a render using this
                // snapshot always finds a selected index.
                state = s;
                PrestigeData.setCounts(s.counts());
                // Clamped to at least 1, so a zero max from the server never reaches
                // PrestigeMarks.
                PrestigeMarks.maxPrestige = Math.max(1, s.max);
                // Cancel any stale confirm before opening, so a dialog left from an earlier
                // session cannot reappear with an old skill payload.
                if (s.open() && !GoopyUi.isOpen(this)) {
                    confirm.cancel();
                    GoopyUi.open(this);
                }
                break;
            }
            case 2:
                PrestigeData.setCounts(PrestigeData.readCounts(in));
                break;
            case 3: {
                int skill = in.u8();
                int prestige = in.u8();
                int flags = in.u8();
                // u8 is never negative, so this one check keeps the NAMES lookup and the burst
                // inside the 23 skills; out-of-range notices are ignored.
                if (skill < 23) {
                    celebrateSkill = skill;
                    celebrateAt = now;
                    // Bit 0 of flags marks a prestige that reached the maximum. Other bits are not
                    // read.
                    celebrateMax = (flags & 1) != 0;
                    // The toast only appears while the screen is closed. When it is open, the tile
                    // and header burst play instead.
                    if (!GoopyUi.isOpen(this)) {
                        GoopyUi.toast(PrestigeData.NAMES[skill] + " prestige " + prestige
                                + (celebrateMax ? " - MAX!" : "!"), 1);
                    }
                }
                break;
            }
            default: break;
        }
    }

    /**
     * Which skill the detail panel opens on: the first one you can prestige
     * right now, otherwise the one with the highest prestige.
     */
    static int defaultSelection(PrestigeData.State s) {
        // Ties keep the lowest index because the comparison is strict. When no skill has a
        // prestige, bestP starts at -1, so index 0 wins.
        int best = 0, bestP = -1;
        for (int i = 0; i < 23; i++) {
            if (s.skills[i].ready()) return i;
            if (s.skills[i].prestige > bestP) { bestP = s.skills[i].prestige; best = i; }
        }
        return best;
    }

    @Override
    public void onClose() {
        confirm.cancel();
        // Exceptions from sending are dropped so closing always completes. This goes straight to
        // sendCommand, bypassing the send() de-dupe and leaving sentAt unchanged.
        try { GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_PRESTIGE, "close"); } catch (RuntimeException ignored) {}
    }

    @Override
    public void onReset() {
        state = null;
        selected = -1;
        celebrateSkill = -1;
        // The dialog is cancelled on reset so no pending payload outlives the state it was built
        // from.
        confirm.cancel();
        PrestigeData.resetCounts();
    }

    @Override
    public boolean onEscape() {
        if (confirm.isOpen()) { confirm.cancel(); return true; }
        return false;
    }

    @Override
    public boolean onKey(int key) {
        // Both 10 and 13 count as Enter. Keys are consumed only while the confirm is up.
        if (confirm.isOpen() && (key == 10 || key == 13)) {
            confirm.confirmByKey(); return true;
        }
        return false;
    }

    @Override public int preferredWidth()  { return 700; }
    @Override public int preferredHeight() { return 460; }

    // ------------------------------------------------------------------
    // command plumbing (with a local de-dupe against double submits)
    // ------------------------------------------------------------------

    private boolean send(String action, int... args) {
        long now = System.currentTimeMillis();
        // sentAt starts at 0, so the first command always goes out. A dropped call returns false
        // and leaves sentAt unchanged, so the window is measured from the last command actually
        // sent.
        if (now - sentAt < 600) return false;   // ignore rapid double-submits
        sentAt = now;
        GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_PRESTIGE, action, args);
        return true;
    }

    // ------------------------------------------------------------------
    // frame
    // ------------------------------------------------------------------

    @Override
    public void render(UiContext ctx, Rect panel) {
        PrestigeData.State s = state;
        String sub = s == null ? null
                : "Total prestige " + s.total + "  -  max " + s.max + " per skill"
                        + (s.readyCount() > 0 ? "  -  " + s.readyCount() + " ready" : "");
        Widgets.Frame f = Widgets.frame(ctx, panel, "Skill Prestige", sub);
        if (f.closeClicked) { GoopyUi.close(); return; }
        if (s == null) {
            Widgets.emptyState(f.content, null, "Loading your skills...", null);
            return;
        }
        // Clamp before renderDetail, which indexes skills[selected] and NAMES[selected] without
        // its own check.
        if (selected < 0 || selected >= 23) selected = defaultSelection(s);
        // Modal gate: a confirm is up, so nothing behind it hovers or clicks.
        ctx.inputEnabled = !confirm.isOpen();

        Rect c = f.content.inset(8);
        boolean roomy = c.h >= 380 && c.w >= 640;
        int footerH = roomy ? 30 : 26;
        Rect body = new Rect(c.x, c.y, c.w, c.h - footerH - 6);
        // Example: a roomy body 684 wide gives 684 * 47 / 100 = 321, under the 330 cap, so the
        // grid is 321 wide.
        int gridW = roomy ? Math.min(330, body.w * 47 / 100) : Math.min(250, body.w * 44 / 100);
        Rect grid = new Rect(body.x, body.y, gridW, body.h);
        // The detail panel starts 8 px right of the grid and takes the rest of the body width.
        Rect detail = new Rect(grid.right() + 6 + 2, body.y,
                body.right() - grid.right() - 6 - 2, body.h);

        renderGrid(ctx, grid, s, roomy);
        renderDetail(ctx, detail, s, roomy);
        renderFooter(new Rect(c.x, c.bottom() - footerH, c.w, footerH), s);

        // Input is switched back on before the dialog renders so the dialog itself can take hover
        // and clicks while everything behind it stayed gated.
        ctx.inputEnabled = true;
        if (confirm.render(ctx, panel) == ConfirmDialog.Result.CONFIRMED) {
            // Send the skill carried in the dialog's payload rather than
            // the live selection.
            sentAt = 0;
            send("prestige", confirm.payload());
        }
    }

    // ------------------------------------------------------------------
    // grid
    // ------------------------------------------------------------------

    private void renderGrid(UiContext ctx, Rect r, PrestigeData.State s, boolean roomy) {
        Widgets.well(r);
        // Assumes GRID holds a multiple of three entries; a partial last row would be neither
        // counted nor spaced.
        int rows = PrestigeData.GRID.length / 3;
        int gap = roomy ? 4 : 3;
        Rect in = r.inset(roomy ? 6 : 4);
        int tw = (in.w - 2 * gap) / 3;
        int th = (in.h - (rows - 1) * gap) / rows;
        for (int i = 0; i < PrestigeData.GRID.length; i++) {
            int col = i % 3, row = i / 3;
            int x = in.x + col * (tw + gap);
            int y = in.y + row * (th + gap);
            // Example: in.w 309 and gap 4 give tw = 100, and the third column gets 309 - 208 = 101
            // so the row reaches the right edge.
            int w = col == 2 ? in.right() - x : tw;     // absorb the rounding remainder
            int skill = PrestigeData.GRID[i];
            Rect t = new Rect(x, y, w, th);
            // A negative GRID entry marks the Total tile rather than a skill.
            if (skill < 0) renderTotalTile(t, s, roomy);
            else renderTile(ctx, t, skill, s, roomy);
        }
    }

    /** One skill tile: icon + level + a prestige badge, accent-washed when it has a prestige. */
    private void renderTile(UiContext ctx, Rect r, int skill, PrestigeData.State st, boolean roomy) {
        PrestigeData.Skill s = st.skills[skill];
        // Rects are refreshed on every frame a tile is drawn. tileRect() returns null until the
        // first render.
        tileRects[skill] = r;
        boolean sel = selected == skill;
        boolean hot = ctx.hover(r);
        float a = ctx.anim(K_TILE | skill, hot);
        float pulse = ctx.pulse();
        boolean maxed = s.maxed();

        // Body: selection beats hover beats the resting card, and a tile with
        // a prestige carries a faint accent wash on top.
        int top = sel ? Theme.CARD_SELECTED : Gfx.mix(Theme.CARD_TOP, Theme.CARD_HOVER, a);
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 3, 0x040505, 0x100);
        Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 2, top, Theme.BG_BOTTOM, 0xf0);
        if (s.prestige > 0) {
            int tint = maxed ? 0xffd75e : 0x9a5cff;
            Gfx.gradientH(r.x + 1, r.y + 1, r.w - 2, r.h - 2,
                    Gfx.blend(top, tint, maxed ? 40 : 34), top, 0xa0);
        }
        int edge = Theme.CARD_EDGE_LIGHT;
        if (s.ready()) {
            edge = Gfx.mix(Theme.EMERALD_DARK, Theme.EMERALD_LIGHT, 0.30f + 0.50f * pulse);
            Gfx.glow(r.x, r.y, r.w, r.h, 3, Theme.EMERALD, (int) (40 + 50 * pulse), 3);
        } else if (maxed) {
            edge = Gfx.mix(0x7d6127, 0xffd75e, 0.35f + 0.30f * pulse);
        }
        if (sel) edge = Gfx.mix(0xc8a24a, 0xf2d98e, 0.40f + 0.40f * pulse);
        Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 2, edge, 0xe6);
        if (sel) Gfx.fillRect(r.x + 1, r.y + 3, 2, r.h - 6, 0xf2d98e, 0xdc);

        // Skill icon (faded when not yet high enough to prestige).
        int iconSize = Math.min(r.h - 6, roomy ? 26 : 20);
        int icx = r.x + 4 + iconSize / 2;
        // Only a skill that has never prestiged fades below the required level. A prestiged skill
        // reset under it keeps a full-strength icon.
        boolean low = s.level < st.reqLevel && s.prestige == 0;
        PrestigeGfx.skillIcon(skill, icx, r.cy(), iconSize, false, low ? 0xbe : 0x100);

        int lx = icx + iconSize / 2 + (roomy ? 6 : 4);
        String lvl = Integer.toString(s.level);
        int lvlCol = s.level >= st.reqLevel ? 0xf2d98e : 0xece4cf;
        if (roomy && r.h >= 34) {
            // Two lines: the name over the level — only when both fit.
            Text.draw(Text.small, Text.fit(Text.small, PrestigeData.NAMES[skill], r.right() - lx - 4),
                    lx, r.y + 4, 0xa39d88, 0);
            Text.draw(Text.bold, lvl, lx, r.bottom() - 4 - Text.lineHeight(Text.bold), lvlCol, 0);
        } else if (s.prestige > 0) {
            // Level at the top, leaving room for the badge below.
            Text.draw(Text.regular, lvl, lx, r.y + 2, lvlCol, 0);
        } else {
            Text.draw(Text.regular, lvl, lx, Text.centerY(Text.regular, r.y, r.h), lvlCol, 0);
        }
        if (s.prestige > 0) {
            if (roomy && r.h >= 34) {
                PrestigeGfx.badge(r.right() - 4, r.bottom() - 17, s.prestige, maxed, 0x100);
            } else {
                PrestigeGfx.tabBadge(r.right() - 3, r.bottom() - 2, s.prestige, maxed);
            }
        } else if (s.ready()) {
            Icons.star(r.right() - 9, r.cy(), 4.5f, false,
                    Gfx.mix(Theme.EMERALD, Theme.EMERALD_LIGHT, pulse), 0x100);
        }
        // A ready tile that already has a prestige gets a pulsing dot.
        if (s.ready() && s.prestige > 0) {
            Gfx.fillCircle(r.right() - 5, r.y + 5, 2.4f, Theme.EMERALD_LIGHT, (int) (150 + 100 * pulse));
        }
        if (celebrateSkill == skill) {
            // t passes 1.0 once CELEBRATE_MS has elapsed. celebrateSkill is only cleared by
            // onReset, so burst keeps receiving a growing t after that.
            float t = (ctx.now - celebrateAt) / (float) CELEBRATE_MS;
            PrestigeGfx.burst(r.cx(), r.cy(), Math.max(r.w, r.h) * 0.55f, t,
                    celebrateMax ? 0xffd75e : 0xc9a6ff);
        }

        String tip = PrestigeData.NAMES[skill] + ": level " + s.level
                + ", prestige " + s.prestige + "/" + st.max
                + (s.now.isEmpty() ? "" : " (" + s.now + ")")
                + (s.ready() ? " - ready!" : "");
        // Adding 0x100 keeps the tooltip key distinct from the hover-animation key K_TILE | skill,
        // since a skill index is always below 0x100.
        ctx.tooltip(r, K_TILE | 0x100L | skill, tip);
        // A click only moves the local selection. Nothing is sent to the server.
        if (ctx.clicked(r)) selected = skill;
    }

    /** The Total tile: the summed prestige count. */
    private void renderTotalTile(Rect r, PrestigeData.State s, boolean roomy) {
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 3, 0x040505, 0xc8);
        Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 2,
                Gfx.blend(Theme.CARD_TOP, 0x3d2370, 110), Theme.BG_BOTTOM, 0xe6);
        Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 2, 0x3d2370, 0xe6);
        if (roomy && r.h >= 34) {
            Text.center(Text.small, "Total", r.cx(), r.y + 4, 0xa39d88, 0);
            int tw = Text.width(Text.bold, Integer.toString(s.total));
            Icons.star(r.cx() - tw / 2 - 7, r.bottom() - 11, 5f, true, 0xc9a6ff, 0x100);
            Text.draw(Text.bold, Integer.toString(s.total),
                    r.cx() - tw / 2 + 1, r.bottom() - 4 - Text.lineHeight(Text.bold), 0xc9a6ff, 0);
        } else {
            // Too short for a second line — the total and one star say it.
            String t = Integer.toString(s.total);
            int tw = Text.width(Text.regular, t);
            Icons.star(r.cx() - tw / 2 - 6, r.cy(), 4.5f, true, 0xc9a6ff, 0x100);
            Text.draw(Text.regular, t, r.cx() - tw / 2 + 1,
                    Text.centerY(Text.regular, r.y, r.h), 0xc9a6ff, 0);
        }
    }

    // ------------------------------------------------------------------
    // detail panel
    // ------------------------------------------------------------------

    private void renderDetail(UiContext ctx, Rect r, PrestigeData.State st, boolean roomy) {
        int skill = selected;
        PrestigeData.Skill s = st.skills[skill];
        String name = PrestigeData.NAMES[skill];
        boolean maxed = s.maxed();
        float pulse = ctx.pulse();

        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 5, 0x040505, 0x100);
        Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 4,
                Theme.CARD_TOP, Theme.BG_BOTTOM, 0xf5);

        // Header band: skill icon, name, bonus kind and the star row.
        int headH = roomy ? 74 : 54;
        int tint = maxed ? 0xffd75e : s.prestige > 0 ? 0x9a5cff : Theme.EMERALD;
        Gfx.gradientV(r.x + 2, r.y + 2, r.w - 4, headH,
                Gfx.blend(Theme.CARD_TOP, tint, 40), Theme.CARD_TOP, 0xd2);
        Gfx.hline(r.x + 3, r.y + 1, r.w - 6, tint, 0xdc);
        Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 4,
                maxed ? Gfx.mix(0x7d6127, 0xffd75e, 0.30f + 0.30f * pulse) : Theme.CARD_EDGE_LIGHT, 0xdc);

        int pad = roomy ? 12 : 8;
        int x = r.x + pad, w = r.w - 2 * pad;
        int y = r.y + (roomy ? 10 : 7);
        int icon = roomy ? 48 : 34;
        Gfx.fillCircle(x + icon / 2f, y + icon / 2f, icon / 2f + 2, 0x090c0b, 0xdc);
        Gfx.ring(x + icon / 2f, y + icon / 2f, icon / 2f + 2, 1.2f,
                maxed ? 0xffd75e : s.prestige > 0 ? 0x9a5cff : 0x7d6127, 0xe6);
        PrestigeGfx.skillIconLarge(skill, x + icon / 2, y + icon / 2, icon - 10, 0x100);
        if (celebrateSkill == skill) {
            float t = (ctx.now - celebrateAt) / (float) CELEBRATE_MS;
            PrestigeGfx.burst(x + icon / 2, y + icon / 2, icon * 0.75f, t,
                    celebrateMax ? 0xffd75e : 0xc9a6ff);
        }

        int hx = x + icon + (roomy ? 12 : 8);
        Text.draw(Text.bold, name, hx, y + (roomy ? 2 : 0), 0xf2d98e, 0);
        // What this skill's bonus does, as a chip — warm colour = combat.
        String kind = s.kind == 2 ? "Combat bonus" : "XP bonus";
        int kx = hx + Text.width(Text.bold, name) + 8;
        Widgets.badge(kx, y + (roomy ? 2 : 0), kind,
                s.kind == 2 ? 0xec8a2c : Theme.EMERALD, null);

        // Stars for the prestiges earned, capped at 20.
        float sr = roomy ? 6.5f : 4.6f;
        int sgap = roomy ? 5 : 3;
        int starsY = y + (roomy ? 30 : 21);
        // Example: max 30 draws 20 stars, and prestige 25 fills all 20, while the text beside them
        // still reads 25 / 30. A max of 0 still draws one star.
        int maxStars = Math.min(st.max, 20);
        maxStars = Math.max(1, maxStars);
        PrestigeGfx.stars(hx, starsY, maxStars, Math.min(s.prestige, maxStars), sr, sgap, pulse, 0x100);
        String pc = "Prestige " + s.prestige + " / " + st.max;
        // Beside the stars when the well is wide enough; under them when not.
        int pcx = hx + PrestigeGfx.starsWidth(maxStars, sr, sgap) + 8;
        if (pcx + Text.width(Text.small, pc) <= r.right() - pad) {
            Text.draw(Text.small, pc, pcx, Text.centerY(Text.small, starsY - 6, 12),
                    PrestigeGfx.color(s.prestige, st.max), 0);
        } else {
            Text.draw(Text.small, pc, hx, starsY + (int) sr + 3, PrestigeGfx.color(s.prestige, st.max), 0);
        }

        // Now / Next bonus rows.
        y = r.y + headH + (roomy ? 8 : 5);
        int rowH = roomy ? 22 : 17;
        y = bonusRow(x, y, w, rowH, "Now", s.now.isEmpty() ? "No bonus yet" : s.now,
                s.now.isEmpty() ? 0x6e6b5d : Theme.EMERALD_LIGHT, roomy);
        if (maxed) {
            y = bonusRow(x, y, w, rowH, "Next", "Max prestige reached", 0xffd75e, roomy);
        } else {
            y = bonusRow(x, y, w, rowH, "Next", s.next + "  (prestige " + (s.prestige + 1) + ")",
                    0xc9a6ff, roomy);
        }
        if (s.kind == 2) {
            // Combat bonuses say whether they also apply against players.
            String pvp = st.pvp()
                    ? "Works against monsters and players."
                    : "Works against monsters only.";
            Text.draw(Text.small, pvp, x + (roomy ? 44 : 36), y - 1, 0x6e6b5d, 0);
            y += roomy ? 14 : 12;
        }
        y += roomy ? 6 : 3;
        Widgets.separator(x, y, w);
        y += roomy ? 10 : 7;

        // Progress rows: level, and XP earned since the last prestige.
        int barH = roomy ? 16 : 13;
        int labelH = roomy ? 14 : 12;
        if (!maxed) {
            boolean levelOk = s.level >= st.reqLevel;
            Text.draw(Text.small, "Level", x, y, 0xa39d88, 0);
            check(r.right() - pad - 6, y + 5, levelOk);
            y += labelH;
            // Dividing by at least 1 keeps a zero required level from dividing by zero.
            PrestigeGfx.bar(x, y, w, barH, s.level / (float) Math.max(1, st.reqLevel),
                    levelOk ? Theme.EMERALD_LIGHT : 0xd8c27a, levelOk ? Theme.EMERALD_DARK : 0x7d6127,
                    s.level + " / " + st.reqLevel);
            y += barH + (roomy ? 8 : 5);

            boolean earnedOk = s.earned >= s.required;
            Text.draw(Text.small, "XP earned by training since the last prestige", x, y, 0xa39d88, 0);
            check(r.right() - pad - 6, y + 5, earnedOk);
            y += labelH;
            // A required amount of zero or less shows as a full bar. Example: earned 3,000 of
            // 12,000 gives 0.25, and earning past the target caps at 1.
            float ep = s.required <= 0 ? 1f : (float) Math.min(1.0, s.earned / (double) s.required);
            PrestigeGfx.bar(x, y, w, barH, ep,
                    earnedOk ? Theme.EMERALD_LIGHT : 0xc9a6ff,
                    earnedOk ? Theme.EMERALD_DARK : 0x3d2370,
                    PrestigeData.shortNumber(Math.min(s.earned, s.required)) + " / " + PrestigeData.shortNumber(s.required));
            y += barH + (roomy ? 8 : 5);
        }

        // The button anchors the foot of the panel.
        Rect btn = new Rect(x, r.bottom() - pad - (roomy ? 30 : 24), w, roomy ? 30 : 24);

        // Status text, up to three lines, only when there is room.
        String status = status(skill, s, st);
        int statusCol = s.ready() ? (st.placeOk() ? Theme.EMERALD_LIGHT : 0xec8a2c)
                : maxed ? 0xffd75e : 0xece4cf;
        int room = btn.y - y - 4;
        // Example: room 30 allows 2 lines, and room 40 or more allows the maximum of 3.
        int lines = Math.max(1, Math.min(3, room / 12));
        if (room >= 12) {
            int used = Text.paragraph(Text.small, status, x, y, w, lines, statusCol, 0);
            y += Math.max(12, used) + 8;
        }
        // Maxed: a large pulsing star, centred in the space that is left.
        if (maxed && btn.y - y >= 50) {
            int cy = y + (btn.y - y) / 2 - 6;
            // Example: 80 px free gives a star radius of 20, and 100 px or more caps it at 22.
            float big = Math.min(22f, (btn.y - y) / 4f);
            Gfx.fillCircle(r.cx(), cy, big + 8, 0xffd75e, (int) (26 + 26 * pulse));
            Icons.star(r.cx(), cy + 1.5f, big + 1.5f, true, 0x040505, 0x100);
            Icons.star(r.cx(), cy, big, true, 0xffd75e, 0x100);
            Icons.star(r.cx() - big * 0.18f, cy - big * 0.20f, big * 0.35f, true, 0xfff4c8, 0xa0);
            Text.center(Text.bold, "MAX PRESTIGE", r.cx(), cy + (int) big + 8, 0xffd75e, 0);
        }

        // What a prestige does, listed when not maxed and there is room.
        if (!maxed && btn.y - y >= 64) {
            String[] rules = {
                    name + " goes back to level " + resetLevel(skill)
                            + " (XP " + (skill == 3 ? "1,154" : "0") + ").",
                    "Every prestige bonus you already have stays.",
                    "Gear you can't wear any more moves to your inventory or bank.",
                    "Not in combat, the Wilderness or minigames.",
            };
            Text.draw(Text.small, "WHAT A PRESTIGE DOES", x, y, 0x6e6b5d, 0);
            y += 14;
            for (String rule : rules) {
                Icons.gem(x + 4, y + 6, 2.2f, 0x9a5cff, 0x100);
                Text.draw(Text.small, Text.fit(Text.small, rule, w - 12), x + 12, y, 0xa39d88, 0);
                y += 13;
            }
        }

        // The prestige button: enabled only when ready, in an allowed place,
        // and with the feature switched on.
        buttonRect = btn;
        // The button is drawn even when this is false, just disabled.
        boolean can = s.ready() && st.placeOk() && st.enabled();
        String label = maxed ? "Max prestige"
                : "Prestige " + name;
        if (Widgets.button(ctx, btn, K_BTN | K | skill, label,
                Widgets.ButtonStyle.PRIMARY, can)) {
            // Confirm first, naming the reset level and the next bonus.
            int reset = resetLevel(skill);
            // The skill index rides in the dialog payload; render() reads it back once the dialog
            // is confirmed.
            confirm.show("Prestige " + name + "?",
                    "Reset " + name + " to level " + reset + " for " + s.next
                            + "? (Prestige " + s.prestige + " -> " + (s.prestige + 1) + ")",
                    "Prestige", false, skill, ctx.now);
        }
        if (can && ctx.hover(btn)) {
            // One tooltip key serves every skill's button, since only the selected skill's button
            // is shown.
            ctx.tooltip(btn, K_BTN | 0x100L,
                    "Gear that needs a higher " + name + " level moves to your inventory or bank");
        }
    }

    /** The level a skill is reset to: 10 for skill index 3 (Hitpoints), 1 otherwise. */
    static int resetLevel(int skill) { return skill == 3 ? 10 : 1; }

    /** A two-column parameter row used by the Now/Next box. */
    private static int bonusRow(int x, int y, int w, int h, String label, String value, int color, boolean roomy) {
        int lw = roomy ? 44 : 36;
        Gfx.fillRoundRect(x, y, w, h - 3, 3, 0x090c0b, 0xaa);
        Text.draw(Text.small, label.toUpperCase(), x + 6, Text.centerY(Text.small, y, h - 3), 0x6e6b5d, 0);
        RSFont f = roomy ? Text.bold : Text.regular;
        Text.draw(f, Text.fit(f, value, w - lw - 6), x + lw, Text.centerY(f, y, h - 3), color, 0);
        return y + h;
    }

    /** A row's met/unmet check, drawn as a tick or an empty ring. */
    private static void check(int cx, int cy, boolean ok) {
        if (ok) {
            Gfx.fillCircle(cx, cy, 5f, Theme.EMERALD_DARK, 0x100);
            Gfx.line(cx - 2.6f, cy + 0.2f, cx - 0.6f, cy + 2.2f, 1.5f, Theme.EMERALD_LIGHT, 0x100);
            Gfx.line(cx - 0.6f, cy + 2.2f, cx + 2.8f, cy - 2.2f, 1.5f, Theme.EMERALD_LIGHT, 0x100);
        } else {
            Gfx.ring(cx, cy, 4.5f, 1.2f, 0x6e6b5d, 0xe6);
        }
    }

    /**
     * The status line for the selected skill: what is still owed, or what
     * the prestige now means.
     */
    static String status(int skill, PrestigeData.Skill s, PrestigeData.State st) {
        if (!st.enabled()) return "Skill prestige is switched off right now.";
        if (s.maxed()) return "Max prestige - this skill keeps its full bonus for good.";
        if (s.ready()) {
            return st.placeOk()
                    ? "Ready! Back to level " + resetLevel(skill) + " - your bonuses stay."
                    : "Ready, but not here - see below.";
        }
        // Per the texts, state 3 means the level is short and state 4 means the earned XP is
        // short. Any other state gives an empty status.
        if (s.state == 3) return "Train to level " + st.reqLevel + " to prestige (" + (st.reqLevel - s.level) + " to go).";
        if (s.state == 4) {
            return "Level " + s.level + ", but prestige needs " + PrestigeData.shortNumber(s.required)
                    + " XP earned by training since the last one. "
                    + PrestigeData.shortNumber(Math.max(0L, s.required - s.earned)) + " to go.";
        }
        return "";
    }

    // ------------------------------------------------------------------
    // footer — the place hint
    // ------------------------------------------------------------------

    private static void renderFooter(Rect r, PrestigeData.State s) {
        Widgets.separator(r.x, r.y, r.w);
        int col = s.placeOk() ? 0xa39d88 : 0xec8a2c;
        if (!s.placeOk()) Icons.skull(r.x + 8, r.y + r.h / 2 + 1, 5f, 0xec8a2c, 0x100);
        else Icons.gem(r.x + 8, r.y + r.h / 2 + 1, 3.5f, Theme.EMERALD, 0x100);
        List<String> lines = Text.wrap(Text.small, s.hint, r.w - 22);
        int lh = 12;
        // The text block is centred vertically on at most two lines. Example: r.h 30 with two
        // lines gives (30 - 3 - 24) / 2 = 1, so the text starts 4 px down.
        int ty = r.y + 3 + Math.max(0, (r.h - 3 - Math.min(2, lines.size()) * lh) / 2);
        for (int i = 0; i < lines.size() && i < 2; i++) {
            Text.draw(Text.small, lines.get(i), r.x + 18, ty + i * lh, col, 0);
        }
    }

    // ------------------------------------------------------------------
    // accessors
    // ------------------------------------------------------------------

    public Rect tileRect(int skill) { return skill >= 0 && skill < 23 ? tileRects[skill] : null; }
    public Rect buttonRect() { return buttonRect; }
    /** The skill the detail panel is showing. */
    public int selected() { return selected; }
    /** True while the confirmation is up. */
    public boolean confirmOpen() { return confirm.isOpen(); }
}
