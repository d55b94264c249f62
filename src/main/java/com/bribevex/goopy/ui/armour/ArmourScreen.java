/*
 * Drives the evolving-armour window and its game-screen tracker. onMessage reads server messages
 * into a shared State, per-set celebration times and tracker updates, and it opens the window only
 * when a state message asks for it. Each frame, render lays out three set cards and a footer from
 * that State. Clicks go back as commands through send, whose 600 ms guard is shared by every
 * action. Upgrades pass through the ConfirmDialog first: the card's button opens it with the style
 * as payload, and render sends the command once it reports CONFIRMED. The HUD overrides only
 * forward to an ArmourTracker.
 */
package com.bribevex.goopy.ui.armour;

import com.bribevex.goopy.ArmourFx;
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
 * Evolving Goop Armour: three sets (Goopplate / Slimehide / Oozeweave),
 * ten tiers each. The screen shows each set's three pieces (helm, body,
 * legs), its level, XP, tier road and the action that moves it on.
 *
 * Server -> client:
 *  1: armour state (opens the window when it says so)
 *  2: tracker update
 *  3: evolve: u8 kind, u8 style, u8 tier
 * Client -> server: command 9, args: claim style, upgrade style,
 * track on/off, close.
 */
public final class ArmourScreen extends UiScreen {
    private static final long K = 0x90000000000L;
    /**
     * Key bases: the low bits are OR'd with a style, a tier or a small index so each button,
     * tooltip and animation gets its own key, e.g. K_BTN | 2 is the third card's action button.
     */
    private static final long K_BTN = 0x90100000000L;
    private static final long K_PIP = 0x90200000000L;
    /**
     * Misc keys: the dialog uses 1, the bar tooltips 16+style, the missing badge 24+style, the
     * peek 40+style, the wallet 8 and the tracker toggle 9; the low bits are zero, so + and | give
     * the same key.
     */
    private static final long K_MISC = 0x90300000000L;

    /** burst duration after an evolution. */
    private static final int CELEBRATE_MS = 1700;

    /**
     * Latest state from message type 1. It is null until the first one arrives and again after
     * onReset, and render then shows only the loading text.
     */
    private ArmourData.State state;
    /**
     * Index of the highlighted card. 255 (0xFF) matches no style 0-2, so no card is highlighted.
     */
    private int focus = 255;
    /** per-set hovered roadmap tier (1-10), 0 = none: drives the showcase preview. */
    private final int[] preview = new int[3];
    /** per-set evolution celebration: start time (0 = none) + kind. */
    private final long[] celebrateAt = new long[3];
    private final int[] celebrateKind = new int[3];

    /**
     * One dialog shared by all three cards; its payload is the style index passed to show and
     * comes back as the upgrade argument.
     */
    private final ConfirmDialog confirm = new ConfirmDialog(K_MISC | 1);
    /**
     * Time of the last send that got through; zeroing it lets the next send skip the 600 ms guard.
     */
    private long sentAt;
    /**
     * Pending tracker request: -1 none, 0 asked off, 1 asked on. The footer shows it instead of
     * the server's value until the echo matches or 4 s pass.
     */
    private int trackAsked = -1;
    private long trackAskedAt;
    private final ArmourTracker tracker = new ArmourTracker();

    private final Rect[] roadRects = new Rect[3];
    private final Rect[] buttonRects = new Rect[3];

    public ArmourScreen() {
        // The same screen id is used by every sendCommand call in this class.
        super(GoopyUiProtocol.SCREEN_EVOLVING_ARMOUR);
    }

    /** True while any set waits for its table upgrade. */
    public static boolean upgradeWaiting() {
        // Static, so callers need no screen instance to ask.
        return ArmourTracker.anyCapped();
    }

    @Override
    public void onMessage(int type, GoopyUiReader in)
            throws GoopyUiReader.MalformedException {
        // A single timestamp serves the whole message, so a celebration's start and its tracker
        // flash share one time.
        long now = System.currentTimeMillis();
        switch (type) {
            case 1 -> {
                // The state is fully read before any field changes, so a MalformedException from
                // read leaves focus and state untouched.
                ArmourData.State s = ArmourData.State.read(in);
                boolean opening = s.open();
                // An opening state always sets focus, even to 0xFF. A later update keeps the
                // current tab when it sends 0xFF, e.g. focus 1 with an incoming 0xFF stays 1.
                if (opening) {
                    focus = s.focus;
                } else if (s.focus != 0xFF) {
                    // in-game update: follow the tab the player is on
                    focus = s.focus;
                }
                state = s;
                // Clears the pending toggle once the server agrees, e.g. trackAsked 1 and
                // trackerShown true gives -1. A mismatch keeps the request until the footer's 4 s
                // window runs out.
                if (trackAsked != -1 && s.trackerShown() == (trackAsked == 1)) {
                    trackAsked = -1;
                }
                // A mid-browse update (the player's own claim/upgrade
                // echoing back) refreshes in place; it must never pop the
                // window open behind their back.
                if (opening && !GoopyUi.isOpen(this)) {
                    // A fresh opening drops last session's hover previews and any half-open dialog
                    // before the window shows.
                    for (int i = 0; i < 3; i++) {
                        preview[i] = 0;
                    }
                    confirm.cancel();
                    GoopyUi.open(this);
                }
            }
            // The tracker gets the receive time so it can age the update itself.
            case 2 -> tracker.onTracker(ArmourData.Tracker.read(in), now);
            case 3 -> {
                // Three bytes in a fixed order: kind, style, tier.
                int kind = in.u8();
                int style = in.u8();
                int tier = in.u8();
                // The bounds protect celebrateAt[style] and prefix[tier - 1]. Out-of-range events
                // are dropped without a toast or flash.
                if (style < 3 && tier >= 1 && tier <= 10) {
                    celebrateAt[style] = now;
                    celebrateKind[style] = kind; // 1 = level evolution, 2 = table upgrade
                    tracker.flash(style, now);
                    if (kind == 1 && !GoopyUi.isOpen(this)) {
                        // level evolutions get a toast while the window is closed
                        String set = state != null ? state.sets[style].setName : STYLE_SETS[style];
                        String prefix = state != null
                                ? state.prefix[tier - 1] : "Tier " + tier;
                        GoopyUi.toast("Your " + set.toLowerCase() + " evolved: T" + tier
                                + " " + prefix + "!", 1);
                    }
                }
            }
            // Unknown types are ignored and their payload is left unread.
            default -> {
            }
        }
    }

    /**
     * Set names by style index, used only when no state has arrived.
     */
    private static final String[] STYLE_SETS = {"Goopplate", "Slimehide", "Oozeweave"};

    @Override
    public void onClose() {
        // The dialog is cancelled before the server is told, so no pending upgrade can be
        // confirmed on a closed window.
        confirm.cancel();
        try {
            // A failing send is swallowed so closing still completes.
            GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_EVOLVING_ARMOUR, "close");
        } catch (RuntimeException ignored) {
        }
    }

    @Override
    public void onReset() {
        // Returns every field to its start values. celebrateKind is left alone because a zero
        // celebrateAt already stops the burst from drawing.
        state = null;
        focus = 0xFF;
        trackAsked = -1;
        for (int i = 0; i < 3; i++) {
            preview[i] = 0;
            celebrateAt[i] = 0;
        }
        confirm.cancel();
        tracker.reset();
    }

    @Override
    public boolean onEscape() {
        // Escape only dismisses an open dialog; returning false leaves the key to the caller.
        if (confirm.isOpen()) {
            confirm.cancel();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKey(int key) {
        // Both '\n' and '\r' count as Enter for confirming the dialog.
        if (confirm.isOpen() && (key == '\n' || key == '\r')) {
            confirm.confirmByKey();
            return true;
        }
        return false;
    }

    @Override
    public int preferredWidth() {
        return 720; // wide enough for piece icons in every set card
    }

    @Override
    public int preferredHeight() {
        return 470;
    }

    // ---- armour tracker (game-screen HUD widget) ----

    @Override
    public Rect hudRect(Rect viewport) {
        // The tracker keeps the rect it computed, so its later drawing and menu calls share the
        // bounds returned here.
        Rect r = tracker.hudRect(viewport);
        tracker.rememberRect(r);
        return r;
    }

    @Override
    public void renderHud(UiContext ctx, Rect rect) {
        tracker.render(ctx, rect);
    }

    @Override
    public String[] hudMenuOptions(int x, int y) {
        // Menu options and the chosen index both go to the tracker, so it alone maps an index to
        // an action.
        return tracker.menuOptions(x, y);
    }

    @Override
    public void hudMenuSelected(int index) {
        tracker.menuSelected(index);
    }

    /** 600ms spam guard. */
    private boolean send(String action, int... args) {
        // Drops any action within 600 ms of the last accepted one. With a send at 1000 ms, a click
        // at 1400 is refused and one at 1600 goes. A refused click leaves sentAt unchanged.
        long now = System.currentTimeMillis();
        if (now - sentAt < 600) {
            return false;
        }
        sentAt = now;
        GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_EVOLVING_ARMOUR, action, args);
        return true;
    }

    private String subtitle(ArmourData.State s) {
        // Precedence: being at the table wins, then the number of capped sets, then the no-claims
        // pitch, then the default line.
        if (s.atTable()) {
            return "At the Goop enchantment table";
        }
        int capped = 0;
        int claimed = 0;
        for (ArmourData.Set set : s.sets) {
            capped += set.capped() ? 1 : 0;
            claimed += set.claimed() ? 1 : 0;
        }
        if (capped > 0) {
            // Two capped sets give "2 sets wait for the Goop enchantment table".
            return capped + (capped == 1 ? " set waits" : " sets wait") + " for the Goop enchantment table";
        }
        if (claimed == 0) {
            return "Three free sets that level up as you fight";
        }
        return "Levels itself from monster kills while worn";
    }

    @Override
    public void render(UiContext ctx, Rect panel) {
        // Read once so the whole frame draws from one State.
        ArmourData.State s = state;
        Widgets.Frame f = Widgets.frame(ctx, panel, "Evolving Armour", s == null ? null : subtitle(s));
        if (f.closeClicked) {
            GoopyUi.close();
            return;
        }
        if (s == null) {
            Widgets.emptyState(f.content, null, "Loading your armour...", null);
            return;
        }

        // Cards and footer take no input while the dialog is up. Input is turned back on before
        // the dialog draws, so the dialog still gets clicks and is painted on top.
        ctx.inputEnabled = !confirm.isOpen();
        Rect c = f.content.inset(8);
        boolean roomy = c.h >= 360; // shorter panels get the compact layout
        int footerH = roomy ? 32 : 28;
        Rect cards = new Rect(c.x, c.y, c.w, c.h - footerH - 6);
        // Two 6 px gaps come off the width and the last card takes the remainder. With cards.w
        // 700, cw is 229 and the cards start at 0, 235 and 470, the last one 230 wide.
        int cw = (cards.w - 12) / 3;
        for (int i = 0; i < 3; i++) {
            int x = cards.x + i * (cw + 6);
            int w = i == 2 ? cards.right() - x : cw;
            renderCard(ctx, new Rect(x, cards.y, w, cards.h), i, s, roomy);
        }
        renderFooter(ctx, new Rect(c.x, c.bottom() - footerH, c.w, footerH), s, roomy);

        ctx.inputEnabled = true;
        ConfirmDialog.Result r = confirm.render(ctx, panel);
        if (r == ConfirmDialog.Result.CONFIRMED) {
            // The guard is cleared so a confirmed upgrade is never swallowed because the dialog
            // was opened under 600 ms earlier.
            sentAt = 0;
            send("upgrade", confirm.payload());
        }
    }

    private void renderCard(UiContext ctx, Rect r, int style, ArmourData.State st, boolean roomy) {
        // Draws top to bottom with y growing by fixed steps. preview[style] is read at the header
        // and showcase but rewritten only by renderRoadmap further down, so those parts use the
        // previous frame's hover.
        ArmourData.Set s = st.sets[style];
        long now = ctx.now;
        int tierCol = ArmourGfx.tier(s.tier);
        int accent = ArmourGfx.style(style);
        boolean focused = focus == style;
        float pulse = ctx.pulse();

        // --- card shell: matching body, accent header strip, tinted edge ---
        if (focused) {
            // Capped sets glow purple when focused, others emerald.
            int gc = s.capped() ? 0x9A5CFF : Theme.EMERALD;
            Gfx.glow(r.x, r.y, r.w, r.h, 5, gc, (int) (90 + 70 * pulse), 4);
        }
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 5, 0x040505, 256);
        Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 4,
                Theme.CARD_TOP, Theme.BG_BOTTOM, 245);
        Gfx.gradientV(r.x + 2, r.y + 2, r.w - 4, roomy ? 70 : 48,
                Gfx.blend(Theme.CARD_TOP, tierCol, 46), Theme.CARD_TOP, 200);
        Gfx.hline(r.x + 3, r.y + 1, r.w - 6, tierCol, s.claimed() ? 230 : 110);
        Gfx.hline(r.x + 3, r.y + 2, r.w - 6, tierCol, s.claimed() ? 70 : 30);
        // capped and max sets get their own pulsing edge when not focused;
        // max wins over capped.
        int edge = focused ? Gfx.mix(0x7D6127, s.capped() ? 0xC9A6FF : Theme.EMERALD_LIGHT,
                0.4f + 0.4f * pulse) : Theme.CARD_EDGE_LIGHT;
        // An unfocused capped set pulses purple at the table and red elsewhere.
        if (s.capped() && !focused) {
            edge = Gfx.mix(Theme.CARD_EDGE_LIGHT, st.atTable() ? 0x9A5CFF : 0xE2443A,
                    0.35f + 0.45f * pulse);
        }
        if (s.max() && !focused) {
            edge = Gfx.mix(0x7D6127, 0xF2D98E, 0.3f + 0.4f * pulse);
        }
        Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 4, edge, 220);
        if (s.max()) {
            // Seed 7+style gives each card its own twinkle pattern.
            ArmourGfx.twinkles(r.x, r.y, r.w, r.h, 7 + style, now, roomy ? 7 : 4, 0xF2D98E, 0.55f);
        }

        int pad = roomy ? 10 : 8;
        int x = r.x + pad;
        int w = r.w - 2 * pad;
        int y = r.y + (roomy ? 8 : 6);

        // --- header row: style glyph, name, tier badge, worn count ---
        ArmourGfx.styleGlyph(style, x + 5, y + 7, 5f, accent, 256);
        Text.draw(Text.small, s.styleName.toUpperCase(), x + 14,
                Text.centerY(Text.small, y, 14), accent, 0);
        // The badge is sized from its text plus 9 px and pinned to the right padding.
        int bw = Text.width(Text.small, "T" + s.tier) + 9;
        ArmourGfx.tierBadge(r.right() - pad - bw, y, s.tier, 14,
                s.claimed(), s.claimed() ? 256 : 170);
        // A tier preview other than the current tier replaces the worn count with a pulsing
        // PREVIEW label.
        if (preview[style] > 0 && preview[style] != s.tier) {
            String pv = "PREVIEW";
            int pc = ArmourGfx.tier(preview[style]);
            Text.draw(Text.small, pv, r.right() - pad - bw - 6 - Text.width(Text.small, pv),
                    Text.centerY(Text.small, y, 14), Gfx.mix(pc, 0xFFFFFF, 0.3f),
                    -1, (int) (170 + 86 * pulse));
        } else if (s.claimed() && s.worn > 0) {
            String worn = "Worn " + s.worn + "/3";
            int wx = r.right() - pad - bw - 6 - Text.width(Text.small, worn);
            Text.draw(Text.small, worn, wx, Text.centerY(Text.small, y, 14), 0x6E6B5D, -1);
        }
        y += roomy ? 19 : 16;

        // --- set name in its tier colour ---
        int shown = preview[style] > 0 ? preview[style] : s.tier;
        // The shown tier indexes prefix as shown - 1, so tier 1 reads prefix[0].
        String name = st.prefix[shown - 1] + " " + s.setName;
        int shownCol = ArmourGfx.tier(shown);
        int nameCol = shown >= 10 ? 0xF2D98E
                : Gfx.mix(shownCol, 0xFFFFFF, 0.45f);
        // An unclaimed set is dimmed only at its own tier; a previewed tier keeps its colours.
        if (!s.claimed() && shown == s.tier) {
            nameCol = 0xA39D88;
        }
        // Bold if the whole name fits, otherwise regular type trimmed by fit.
        RSFont nf = Text.width(Text.bold, name) <= w ? Text.bold : Text.regular;
        Text.center(nf, Text.fit(nf, name, w), r.cx(), y, nameCol, 0);
        y += roomy ? 18 : 15;

        // --- the showcase: the set's three pieces, centred ---
        int wellH = roomy ? 84 : 46;
        Rect well = new Rect(x, y, w, wellH);
        renderShowcase(ctx, well, style, s, st, roomy, now);
        y += wellH + (roomy ? 8 : 5);

        // --- level + armour XP ---
        String lv = "Lv " + s.level;
        Text.draw(Text.regular, lv, x, y - 1, s.claimed() ? 0xECE4CF : 0xA39D88, 0);
        int lvW = Text.width(Text.regular, lv);
        if (roomy) {
            // Only the roomy layout adds " / maxLevel", and its width joins lvW so the XP text
            // gets less room.
            Text.draw(Text.small, " / " + st.maxLevel, x + lvW, y, 0x6E6B5D, -1);
            lvW += Text.width(Text.small, " / " + st.maxLevel);
        }
        int xpCol = 0xA39D88;
        String xpText;
        // Precedence: max, then capped, then progress within the current level. With xp 1500,
        // levelStart 1000 and levelNext 2000, the text is have 500 over need 1000.
        if (s.max()) {
            xpText = "Max level";
            xpCol = 0xF2D98E;
        } else if (s.capped()) {
            xpText = "XP capped";
            xpCol = st.atTable() ? 0xC9A6FF : 0xFF8A7A;
        } else {
            long have = s.xp - s.levelStart;
            long need = s.levelNext - s.levelStart;
            xpText = ArmourGfx.number(have) + " / " + ArmourGfx.number(need) + " xp";
            int room = w - lvW - 12;
            // Too wide falls back to short numbers, and if still too wide, to a percentage.
            if (Text.width(Text.small, xpText) > room) {
                xpText = ArmourGfx.shortNumber(have) + " / " + ArmourGfx.shortNumber(need) + " xp";
            }
            if (Text.width(Text.small, xpText) > room) {
                xpText = Math.round(s.levelProgress() * 100) + "%";
            }
        }
        Text.right(Text.small, xpText, x + w, y, xpCol, 0);
        y += roomy ? 15 : 13;

        // --- the glowing XP bar (striped once capped) ---
        int barH = roomy ? 12 : 9;
        Rect bar = new Rect(x, y, w, barH);
        boolean tableTier = s.tier > st.autoMax || (s.tier == st.autoMax && s.capped());
        // A capped bar is drawn full and striped, purple at the table and red elsewhere.
        if (s.capped()) {
            int c1 = st.atTable() ? 0xC9A6FF : 0xFF9A6A;
            int c2 = st.atTable() ? 0x5A34A8 : 0x9A2A1C;
            xpBar(ctx, bar, 1f, c1, c2, true, pulse);
        } else {
            int[] bc = ArmourGfx.barColours(s.tier, s.tier > st.autoMax);
            // An unclaimed set shows an empty bar, whatever its progress.
            xpBar(ctx, bar, s.claimed() ? s.levelProgress() : 0f, bc[0], bc[1], false, 0f);
        }
        ctx.tooltip(bar, K_MISC | (16 + style),
                s.max() ? "Every level reached."
                        : s.capped() ? "At the tier's max level: XP waits until the table upgrade."
                        : ArmourGfx.number(Math.max(0, s.levelNext - s.xp)) + " armour XP to level "
                        + (s.level + 1) + ".");
        y += barH + (roomy ? 7 : 4);

        // --- progress to the next tier ---
        String toward = s.tier >= 10
                ? "Ascension" : "To T" + (s.tier + 1) + " " + st.prefix[s.tier];
        int pct = Math.round(s.tierProgress() * 100);
        Text.draw(Text.small, Text.fit(Text.small, toward, w - 34), x, y, 0x6E6B5D, -1);
        Text.right(Text.small, s.claimed() ? pct + "%" : "-", x + w, y,
                s.claimed() ? Gfx.mix(tierCol, 0xFFFFFF, 0.3f) : 0x6E6B5D, -1);
        y += roomy ? 13 : 11;
        // Clamped so tier 10 still passes a valid tier to ArmourGfx.tier.
        int nextCol = ArmourGfx.tier(Math.min(10, s.tier + 1));
        Gfx.fillRoundRect(x, y, w, 3, 1, 0x090C0B, 256);
        // The thin track fills by tierProgress and ends in the next tier's colour, or gold at tier
        // 10.
        int tw = Math.round(w * (s.claimed() ? s.tierProgress() : 0f));
        if (tw > 0) {
            Gfx.gradientH(x, y, tw, 3, tierCol, s.tier >= 10 ? 0xF2D98E : nextCol, 256);
        }
        y += roomy ? 9 : 6;

        // --- one status line ---
        String status;
        int statusCol;
        int statusAlpha = 256;
        // Precedence: unclaimed, max, capped, below autoMax, then the last table-growth case.
        if (!s.claimed()) {
            status = "Free set waiting for you";
            statusCol = Theme.EMERALD_LIGHT;
        } else if (s.max()) {
            status = "MAX TIER - fully ascended";
            statusCol = 0xF2D98E;
        } else if (s.capped()) {
            status = st.atTable()
                    ? "CAPPED - upgrade it here!"
                    : roomy ? "CAPPED - visit the Goop table" : "CAPPED - visit the table";
            statusCol = st.atTable() ? 0xC9A6FF : 0xFF8A7A;
            statusAlpha = (int) (170 + 86 * pulse);
        } else if (s.tier < st.autoMax) {
            // One past the tier's top level, e.g. a maxLvl of 20 reads "Auto-evolves at level 21".
            status = "Auto-evolves at level " + (st.maxLvl[s.tier - 1] + 1);
            statusCol = Theme.EMERALD_LIGHT;
        } else {
            status = roomy
                    ? "Grows to level " + st.maxLvl[s.tier - 1] + ", then the table"
                    : "Grows to level " + st.maxLvl[s.tier - 1];
            statusCol = Gfx.mix(0xC9A6FF, 0xECE4CF, 0.35f);
        }
        Text.center(Text.small, Text.fit(Text.small, status, w), r.cx(), y, statusCol, 0, statusAlpha);
        y += roomy ? 16 : 13;

        // --- the evolution road: hover a gem to preview that tier on the piece ---
        int roadH = roomy ? 26 : 15;
        // Widened 2 px on each side of the content width.
        roadRects[style] = new Rect(x - 2, y, w + 4, roadH);
        renderRoadmap(ctx, roadRects[style], style, s, st, roomy);
        y += roadH + (roomy ? 6 : 2);

        // --- live stats line + price/claim row ---
        int statsCol = s.claimed() ? 0xECE4CF : 0xA39D88;
        if (roomy) {
            Text.draw(Text.small, "Set", x, y, 0x6E6B5D, -1);
            Text.right(Text.small, Text.fit(Text.small, s.stats[s.tier - 1], w - 24),
                    x + w, y, statsCol, 0);
        } else {
            // The compact layout collapses double spaces and centres across almost the full card.
            String stats = s.stats[s.tier - 1].replace("  ", " ");
            Text.center(Text.small, Text.fit(Text.small, stats, r.w - 8), r.cx(), y, statsCol, 0);
        }
        y += roomy ? 15 : 13;
        renderCost(r, x, y, w, style, s, st, roomy);
        // The roomy cost row can take two lines, hence the larger step.
        y += roomy ? 30 : 13;

        // --- what the next tier looks like, one step ahead ---
        // Shown only when there is room left above the button.
        int bhPeek = roomy ? 26 : 22;
        // The peek needs the roomy layout, a tier below 10 and at least 36 px between y and the
        // button top.
        if (roomy && s.tier < 10
                && r.bottom() - pad - bhPeek - y >= 36) {
            renderNextPeek(ctx, new Rect(x, y, w, 30), style, s, st);
        }

        // --- the one big action button, pinned to the card bottom ---
        int bh = roomy ? 26 : 22;
        // The button is pinned to the card bottom, whatever y reached.
        Rect btn = new Rect(x, r.bottom() - pad - bh, w, bh);
        buttonRects[style] = btn;
        renderAction(ctx, btn, style, s, st, pulse);

        // --- flash sweep + evolution celebration on the card itself ---
        long age = now - celebrateAt[style];
        // The celebrateAt > 0 test keeps an unset slot from drawing. At age 850 ms, k is 0.5, the
        // edge alpha is 110 and the shine is near the end of its 900 ms sweep.
        if (celebrateAt[style] > 0 && age < CELEBRATE_MS) {
            float k = age / (float) CELEBRATE_MS;
            int burstCol = celebrateKind[style] == 2 ? 0xC9A6FF : tierCol;
            // The burst seed mixes the style and the low byte of the start time, so repeat
            // evolutions scatter differently.
            ArmourGfx.burst(well.cx(), well.cy(), age, CELEBRATE_MS, 26, w * 0.6f,
                    burstCol, style * 97 + (int) (celebrateAt[style] & 0xFF));
            Gfx.roundRect(r.x, r.y, r.w, r.h, 5, 0xF2D98E, (int) (220 * (1 - k)));
            shine(r, Math.min(1f, age / 900f), 70);
        }
    }

    /** The showcase well: the set's three pieces, centred and alive. */
    private void renderShowcase(UiContext ctx, Rect well, int style, ArmourData.Set s,
                                ArmourData.State st, boolean roomy, long now) {
        Widgets.well(well);
        // Previewing an unclaimed set shows the pieces unlocked; only the set's own tier stays
        // locked.
        int show = preview[style] > 0 ? preview[style] : s.tier;
        boolean previewing = show != s.tier;
        boolean locked = !s.claimed() && !previewing;
        int col = ArmourGfx.tier(show);
        Gfx.pushClip(well.x + 1, well.y + 1, well.w - 2, well.h - 2);
        // floor light in the tier's own hue
        ArmourGfx.ellipseGlow(well.cx(), well.bottom() - (roomy ? 14 : 7),
                well.w * 0.46f, roomy ? 16 : 9, col, locked ? 26 : 70);
        // Twinkles start at tier 7, with more and brighter ones at tier 10.
        if (!locked && show >= 7) {
            ArmourGfx.twinkles(well.x, well.y, well.w, well.h, style * 11 + show, now,
                    show >= 10 ? 6 : 3, col, show >= 10 ? 1f : 0.6f);
        }
        int cy = well.cy() + (roomy ? -7 : 0);
        // The compact spacing shrinks with the well: a 200 px well gives min(42, 83) = 42.
        int step = roomy ? 58 : Math.min(42, (well.w - 34) / 2);
        int size = roomy ? 46 : 32;
        String[] pieceNames = {"Helm", "Body", "Legs"};
        for (int piece = 0; piece < 3; piece++) {
            int id = ArmourData.item(style, show, piece);
            // The pieces sit at -step, 0 and +step from the well centre.
            int ix = well.cx() + (piece - 1) * step;
            int iy = cy;
            if (!locked) {
                if (size > 32 && show >= 4) {
                    ArmourGfx.softGlow(ix, iy, size * 0.62f, col, show >= 7 ? 70 : 45);
                }
                // Effects go behind and in front of the icon to sandwich it; a locked set gets
                // neither.
                ArmourFx.drawBehind(id, ix - 16, iy - 16);
            }
            Icons.Style style2 = locked ? Icons.Style.LOCKED : Icons.Style.NORMAL;
            // 32 px draws the native icon from its top-left corner; larger sizes scale the icon to
            // fit around the centre.
            if (size == 32) {
                Icons.drawItem(id, ix - 16, iy - 16, style2, previewing ? 220 : 256);
            } else {
                Icons.drawItemFit(id, ix, iy, size, style2, previewing ? 220 : 256);
            }
            if (!locked) {
                ArmourFx.drawFront(id, ix - 16, iy - 16);
            }
            if (roomy) {
                Text.center(Text.small, pieceNames[piece], ix, iy + 25, 0x6E6B5D, -1);
            }
        }
        // The clip ends here so the badges below can sit on the well's corner.
        Gfx.popClip();
        // Precedence: preview edge, then padlock, then the missing-piece badge.
        if (previewing) {
            Gfx.roundRect(well.x, well.y, well.w, well.h, 3, col, 150); // preview edge
        } else if (locked) {
            // stylised padlock on the well
            float lx = well.right() - 10;
            float ly = well.y + 10;
            Gfx.fillCircle(lx, ly, 6.5f, 0x040505, 220);
            Gfx.fillCircle(lx, ly, 5.5f, 0x3E3013, 256);
            lock(lx, ly, 3.2f, 0xF2D98E, 256);
        } else if (s.missing()) {
            // a piece of the set is missing: warning badge with the reclaim hint
            float mx = well.right() - 9;
            float my = well.y + 9;
            Gfx.fillCircle(mx, my, 6f, 0x040505, 230);
            Gfx.fillCircle(mx, my, 5f, 0xEC8A2C, 256);
            Text.center(Text.small, "!", (int) mx, Text.centerY(Text.small, (int) my - 6, 12),
                    0xFFFFFF, -1);
            ctx.tooltip(new Rect(well.right() - 16, well.y + 2, 14, 14),
                    K_MISC | (24 + style),
                    "A piece of this set is missing: claim it again for free (::armour claim).");
        }
    }

    /** The next tier's look, one step ahead of the current tier. */
    private void renderNextPeek(UiContext ctx, Rect a, int style, ArmourData.Set s,
                                ArmourData.State st) {
        // The caller draws this only below tier 10, so next stays within 1-10.
        int next = s.tier + 1;
        int col = ArmourGfx.tier(next);
        Gfx.fillRoundRect(a.x, a.y, a.w, a.h, 4, 0x000000, 70);
        Gfx.roundRect(a.x, a.y, a.w, a.h, 4, Gfx.blend(col, 0x000000, 150), 200);
        // Icon centres fall at 16, 42 and 68 px; the text starts 90 px in, past the third icon.
        int ix = a.x + 16;
        for (int piece = 0; piece < 3; piece++) {
            int id = ArmourData.item(style, next, piece);
            Icons.drawItemFit(id, ix + piece * 26, a.cy(), 24, Icons.Style.NORMAL, 235);
        }
        int tx = ix + 78 - 4;
        Text.draw(Text.small, "Next look", tx, a.y + 3, 0x6E6B5D, -1);
        Text.draw(Text.small, Text.fit(Text.small, "T" + next + " " + st.prefix[next - 1],
                a.right() - tx - 4), tx, a.y + 15, Gfx.mix(col, 0xFFFFFF, 0.35f), 0);
        ctx.tooltip(a, K_MISC | (40 + style),
                "Tier " + next + ": " + st.prefix[next - 1] + " " + s.setName.toLowerCase()
                        + " - " + s.stats[next - 1]);
    }

    /** A small padlock: shackle ring plus body. */
    private static void lock(float cx, float cy, float r, int color, int alpha) {
        // Body 1.7r wide and 1.3r tall, starting just above centre, with the shackle ring on its
        // top edge. At r 3.2 the body is 5 by 4 and the ring 1 px thick.
        int bw = Math.round(r * 1.7f);
        int bh = Math.round(r * 1.3f);
        int bx = Math.round(cx - bw / 2f);
        int by = Math.round(cy - r * 0.15f);
        Gfx.ring(cx, by - r * 0.05f, r * 0.55f, Math.max(1f, r * 0.26f), color, alpha);
        Gfx.fillRoundRect(bx, by, bw, bh, 1, color, alpha);
    }

    /** A glowing XP bar: gradient fill, shine sweep, or stripes at the cap. */
    private static void xpBar(UiContext ctx, Rect r, float p, int top, int bottom,
                              boolean striped, float pulse) {
        // Progress is clamped to 0-1, and the corner radius never exceeds half the bar height.
        p = Math.max(0f, Math.min(1f, p));
        int rad = Math.min(4, r.h / 2);
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, rad, 0x040505, 256);
        Gfx.fillRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, rad - 1, 0x090C0B, 256);
        Gfx.innerShadow(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 50);
        int fw = Math.round((r.w - 2) * p);
        if (fw > 0) {
            Gfx.gradientRoundRect(r.x + 1, r.y + 1, fw, r.h - 2, rad - 1, top, bottom, 256);
            Gfx.hline(r.x + 2, r.y + 1, Math.max(0, fw - 2), 0xFFFFFF, 60);
            if (striped) {
                // capped: angled stripes crawl along the full bar
                Gfx.pushClip(r.x + 1, r.y + 1, fw, r.h - 2);
                // The offset steps 0-7 once every 40 ms so the stripes crawl. The first stripe
                // starts r.h + 8 px left so the leaning lines also cover the left end.
                int off = (int) ((ctx.now / 40) % 8);
                for (int sx = r.x - r.h - 8 + off; sx < r.x + fw; sx += 8) {
                    Gfx.line(sx, r.bottom(), sx + r.h, r.y, 2f, 0xFFFFFF,
                            (int) (24 + 20 * pulse));
                }
                Gfx.popClip();
            } else {
                // A 14-column highlight with a sine-shaped alpha runs from -20 to fw + 19. With fw
                // 100 that is 140 positions, taking 1680 ms. Columns outside the fill are skipped.
                int sx = (int) ((ctx.now / 12) % (fw + 40)) - 20;
                for (int i = 0; i < 14; i++) {
                    int xx = r.x + 1 + sx + i;
                    if (xx >= r.x + 1 && xx < r.x + 1 + fw) {
                        Gfx.vline(xx, r.y + 1, r.h - 2, 0xFFFFFF,
                                (int) (26 * Math.sin(i / 13.0 * Math.PI)));
                    }
                }
            }
        }
        Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, rad - 1, Theme.WELL_EDGE, 150);
    }

    /** The evolution road: 10 gems on a line that visibly breaks at
     *  the anvil. Hover a gem to preview that tier on the piece. */
    private void renderRoadmap(UiContext ctx, Rect a, int style, ArmourData.Set s,
                               ArmourData.State st, boolean roomy) {
        // Clamped to 1-9 so px[auto - 1] and px[auto] both exist.
        int auto = Math.max(1, Math.min(9, st.autoMax));
        int gap = roomy ? 16 : 14; // the step down to the table tiers
        // Nine intervals share the width, less a 6 px margin each side and the gap. From index
        // auto on, gems shift right by the gap. With a.w 214 in roomy mode, the step is 186 / 9 ≈
        // 20.7.
        float step = (a.w - 12 - gap) / 9f;
        float cy = a.y + (roomy ? 8 : 7);
        float[] px = new float[10];
        for (int i = 0; i < px.length; i++) {
            px[i] = a.x + 6 + i * step + (i >= auto ? gap : 0);
        }
        // The table tiers sit together on one slab behind the anvil.
        float bx0 = px[auto] - 6, bx1 = px[9] + 6;
        Gfx.fillRoundRect(Math.round(bx0), Math.round(cy - 6), Math.round(bx1 - bx0), 12, 6,
                0x3D2370, 150);
        Gfx.roundRect(Math.round(bx0), Math.round(cy - 6), Math.round(bx1 - bx0), 12, 6,
                0x9A5CFF, 110);
        float ax = (px[auto - 1] + 4 + bx0) / 2f; // between the last auto gem and the slab
        ArmourGfx.anvil(ax + 0.6f, cy + 0.6f, roomy ? 6.5f : 5.6f, 0x0B0B10, 200);
        ArmourGfx.anvil(ax, cy, roomy ? 6.5f : 5.6f,
                s.tier >= auto ? 0xC9A6FF : Gfx.mix(0xC9A6FF, 0x6E6B5D, 0.5f), 256);
        Rect anvilHit = new Rect(Math.round(ax - 6), a.y, 12, a.h);
        // The 0x63 low byte differs from the gem keys, which use tiers 1-10.
        ctx.tooltip(anvilHit, K_PIP | (style << 8) | 0x63,
                "From T" + (auto + 1) + " each tier is bought at the Goop"
                        + " enchantment table.");
        // A segment lights once the tier is past its left gem. The segment crossing the anvil is
        // split around it, and its right piece takes the next tier's colour.
        for (int i = 0; i < 9; i++) {
            boolean lit = s.claimed() && s.tier > i + 1;
            float x0 = px[i] + 3;
            float x1 = px[i + 1] - 3;
            if (i == auto - 1) {
                x1 = ax - 6;
                float x2 = ax + 6;
                Gfx.line(x2, cy, px[i + 1] - 3, cy, 1.2f,
                        lit ? ArmourGfx.tier(i + 2) : 0x2E3631, lit ? 220 : 256);
            }
            Gfx.line(x0, cy, x1, cy, 1.2f, lit ? ArmourGfx.tier(i + 1) : 0x2E3631,
                    lit ? 220 : 256);
        }
        // If hit areas overlap, the last hovered gem wins.
        int hovered = 0;
        for (int i = 0; i < 10; i++) {
            int t = i + 1;
            boolean unlocked = s.claimed() && t <= s.tier;
            boolean current = t == s.tier;
            int col = ArmourGfx.tier(t);
            // Each hit area is one step wide, at least 6 px, centred on the gem.
            Rect hit = new Rect(Math.round(px[i] - step / 2f), a.y, Math.max(6, Math.round(step)), a.h);
            boolean hot = ctx.hover(hit);
            float hv = ctx.anim(K_PIP | (style << 8) | t, hot);
            if (hot) {
                hovered = t;
            }
            float rad = (current ? (roomy ? 5.6f : 4.8f) : (roomy ? 4f : 3.3f)) + hv * 1.2f;
            if (current && s.claimed()) {
                float pl = ctx.pulse();
                ArmourGfx.softGlow(px[i], cy, rad + 7, col, (int) (90 + 70 * pl));
                Gfx.ring(px[i], cy, rad + 2.6f, 1.1f, Gfx.mix(col, 0xFFFFFF, 0.4f), (int) (150 + 100 * pl));
            }
            if (unlocked) {
                Icons.gem(px[i], cy, rad, col, 256);
            } else {
                Icons.gem(px[i], cy, rad, Gfx.mix(0x343C37, col, hv * 0.5f + (current ? 0.25f : 0f)), 256);
            }
            if (roomy) {
                Text.center(Text.small, Integer.toString(t), Math.round(px[i]),
                        Math.round(cy + 7), unlocked ? Gfx.mix(col, 0xFFFFFF, 0.3f) : 0x6E6B5D, -1);
            }
            // Shows a level range only when the tier spans more than one level: min 10 and max 19
            // give "lv 10-19".
            String lv = "lv " + st.minLevel[i]
                    + (st.maxLvl[i] > st.minLevel[i] ? "-" + st.maxLvl[i] : "");
            String how = t == 1 ? "free set" : st.tableTier(t) ? "table upgrade" : "evolves itself";
            ctx.tooltip(hit, K_PIP | (style << 8) | t,
                    "T" + t + " " + st.prefix[i] + " (" + lv + "): " + s.stats[i] + " - " + how);
        }
        // Written at the end, so this frame's hover drives the next frame's header and showcase.
        preview[style] = hovered;
    }

    /** The price row: claim text / level hint / token+coin accounting. */
    private void renderCost(Rect card, int x, int y, int w, int style,
                            ArmourData.Set s, ArmourData.State st, boolean roomy) {
        // Precedence: unclaimed, fully unlocked, next tier reached by levelling, then table
        // pricing.
        if (!s.claimed()) {
            Text.center(Text.small, Text.fit(Text.small,
                            roomy ? "Free helm, body and legs - once per account" : "Free - once per account", w),
                    card.cx(), y, 0x6E6B5D, -1);
            return;
        }
        if (s.tier >= 10) {
            Text.center(Text.small, Text.fit(Text.small, "Every tier unlocked", w),
                    card.cx(), y, Gfx.mix(0xC8A24A, 0x6E6B5D, 0.3f), -1);
            return;
        }
        int next = s.tier + 1;
        if (!st.tableTier(next)) {
            Text.center(Text.small, Text.fit(Text.small,
                            "Next: T" + next + " " + st.prefix[next - 1]
                                    + " at level " + st.minLevel[next - 1], w),
                    card.cx(), y, 0x6E6B5D, -1);
            return;
        }
        int tokens = st.costTokens[next - 1];
        long coins = st.costCoins[next - 1];
        // Each resource is coloured on its own, while the affordable label comes from the set's
        // own affords().
        boolean tokOk = st.tokens >= tokens;
        boolean coinOk = st.coins >= coins;
        int okCol = Theme.EMERALD_LIGHT;
        int noCol = 0xFF8A7A;
        if (roomy) {
            Text.draw(Text.small, "Next: T" + next + " " + st.prefix[next - 1], x, y,
                    0xA39D88, -1);
            Text.right(Text.small, "table upgrade", x + w, y, 0xC9A6FF, -1);
            y += 14;
            String a = ArmourGfx.number(tokens) + " tokens";
            String b = ArmourGfx.coins(coins) + " coins";
            Text.draw(Text.small, a, x, y, tokOk ? okCol : noCol, 0);
            Text.draw(Text.small, "+", x + Text.width(Text.small, a) + 5, y, 0x6E6B5D, -1);
            Text.draw(Text.small, b, x + Text.width(Text.small, a) + 15, y, coinOk ? okCol : noCol, 0);
            Text.right(Text.small, s.affords() ? "affordable" : "not enough",
                    x + w, y, s.affords() ? okCol : 0x6E6B5D, -1);
        } else {
            String lead = "T" + next + ":";
            String a = ArmourGfx.number(tokens) + " tok";
            String b = ArmourGfx.coins(coins) + " gp";
            int lw = Text.width(Text.small, lead);
            // The centring width matches the draw steps below: lead, 5 px, tokens, then 3 + 9 = 12
            // px around the plus, then coins.
            int total = lw + 5 + Text.width(Text.small, a) + 12 + Text.width(Text.small, b);
            int sx = card.cx() - total / 2;
            Text.draw(Text.small, lead, sx, y, 0xC9A6FF, -1);
            sx += lw + 5;
            Text.draw(Text.small, a, sx, y, tokOk ? okCol : noCol, 0);
            sx += Text.width(Text.small, a) + 3;
            Text.draw(Text.small, "+", sx, y, 0x6E6B5D, -1);
            sx += 9;
            Text.draw(Text.small, b, sx, y, coinOk ? okCol : noCol, 0);
        }
    }

    /** The card's single action button. */
    private void renderAction(UiContext ctx, Rect btn, int style, ArmourData.Set s,
                              ArmourData.State st, float pulse) {
        long key = K_BTN | style;
        // Precedence: claim, ascended plate, table stage, reclaim, then the disabled self-evolving
        // label.
        if (!s.claimed()) {
            Gfx.glow(btn.x, btn.y, btn.w, btn.h, 4, 0xC8A24A, (int) (40 + 50 * pulse), 3);
            if (Widgets.button(ctx, btn, key, "Claim free set",
                    Widgets.ButtonStyle.PRIMARY, true)) {
                send("claim", style);
            }
            ctx.tooltip(btn, key, "Your free tier 1 " + s.setName.toLowerCase()
                    + " (helm, body, legs) - once per account.");
            return;
        }
        if (s.max()) {
            // Max tier: a glowing gold plate with stars instead of a button.
            Gfx.glow(btn.x, btn.y, btn.w, btn.h, 4, 0xF2D98E, (int) (50 + 50 * pulse), 4);
            Gfx.fillRoundRect(btn.x, btn.y, btn.w, btn.h, 4, 0x040505, 256);
            Gfx.gradientRoundRect(btn.x + 1, btn.y + 1, btn.w - 2, btn.h - 2, 3,
                    0x3A2F12, 0x1A1508, 256);
            Gfx.roundRect(btn.x + 1, btn.y + 1, btn.w - 2, btn.h - 2, 3,
                    Gfx.mix(0xC8A24A, 0xF2D98E, pulse), 256);
            String t = "ASCENDED";
            int tw = Text.width(Text.bold, t);
            Icons.star(btn.cx() - tw / 2f - 10, btn.cy(), 4.2f, true, 0xF2D98E, 256);
            Icons.star(btn.cx() + tw / 2f + 10, btn.cy(), 4.2f, true, 0xF2D98E, 256);
            Text.center(Text.bold, t, btn.cx(), Text.centerY(Text.bold, btn.y, btn.h),
                    0xF2D98E, 0);
            ctx.tooltip(btn, key, "Tier 10"
                    + " at level " + st.maxLevel + ": this set is complete.");
            return;
        }
        // Table stage runs from autoMax up to tier 9; the label explains why the button is or is
        // not usable.
        boolean tableStage = s.tier >= st.autoMax && s.tier < 10;
        if (tableStage) {
            int next = s.tier + 1;
            String label;
            String tip;
            if (!s.capped()) {
                label = "Reach level " + st.maxLvl[s.tier - 1];
                tip = "The table can upgrade this set once it is level "
                        + st.maxLvl[s.tier - 1] + ".";
            } else if (!st.atTable()) {
                label = btn.w >= 170 ? "Upgrade at the table" : "Visit the table";
                tip = "Stand at a Goop enchantment table (Edgeville or home) - or use a piece on it.";
            } else if (!s.affords()) {
                label = btn.w >= 170 ? "Need more tokens / coins" : "Short on funds";
                tip = "Needs " + ArmourGfx.number(st.costTokens[next - 1]) + " Goopy tokens and "
                        + ArmourGfx.number(st.costCoins[next - 1]) + " coins in your inventory.";
            } else {
                label = "Upgrade to T" + next;
                tip = "Evolve into " + st.prefix[next - 1] + " " + s.setName.toLowerCase()
                        + " (tier " + next + ").";
            }
            // Whether the button is enabled comes only from ready(), separately from the label
            // branches.
            boolean enabled = s.ready();
            if (enabled) {
                // the button glows while the upgrade can be bought
                Gfx.glow(btn.x, btn.y, btn.w, btn.h, 4, 0xC9A6FF,
                        (int) (60 + 80 * pulse), 4);
            }
            // A click only opens the dialog, with the style as payload; render sends the upgrade
            // once it is confirmed.
            if (Widgets.button(ctx, btn, key, Text.fit(Text.bold, label, btn.w - 10),
                    Widgets.ButtonStyle.PRIMARY, enabled)) {
                String from = st.prefix[s.tier - 1] + " " + s.setName.toLowerCase();
                String to = st.prefix[next - 1] + " " + s.setName.toLowerCase();
                confirm.show("Upgrade armour",
                        "Evolve your " + from + " into " + to + " (tier " + next
                                + ") for " + ArmourGfx.number(st.costTokens[next - 1])
                                + " Goopy tokens and " + ArmourGfx.number(st.costCoins[next - 1])
                                + " coins from your inventory?",
                        "Upgrade", false, style, ctx.now);
            }
            // The reclaim hint is added only while a disabled button is hovered.
            if (s.missing() && ctx.hover(btn) && !enabled) {
                tip += " (A piece is missing: ::armour claim gives it back.)";
            }
            ctx.tooltip(btn, key, tip);
            return;
        }
        // Reached outside the table stage, where a lost piece can be reclaimed at once.
        if (s.missing()) {
            // A missing piece is offered back for free right on the button.
            if (Widgets.button(ctx, btn, key, "Reclaim missing piece",
                    Widgets.ButtonStyle.SECONDARY, true)) {
                send("claim", style);
            }
            ctx.tooltip(btn, key, "A lost piece comes back free, at your tier.");
            return;
        }
        // Below the table tiers the set trains itself: a disabled label.
        Widgets.button(ctx, btn, key, "Evolves by itself", Widgets.ButtonStyle.SECONDARY, false);
        ctx.tooltip(btn, key, "Tiers 1-" + st.autoMax + " evolve on their own: keep fighting in it.");
    }

    /** A diagonal light band sweeping the card once.
     *  {@code phase} runs 0-1 over the sweep. */
    private static void shine(Rect r, float phase, int alpha) {
        // The band draws only while phase is strictly between 0 and 1.
        if (phase <= 0f || phase >= 1f) {
            return;
        }
        float band = 14f;
        // The travel covers the band's width and lean so it starts fully left of the card and ends
        // fully right.
        float travel = r.w + r.h * 0.5f + band * 2;
        float pos = -band - r.h * 0.5f + travel * phase;
        Gfx.pushClip(r.x + 1, r.y + 1, r.w - 2, r.h - 2);
        for (int y = r.y; y < r.bottom(); y++) {
            float off = (r.bottom() - y) * 0.5f; // the band leans
            int c = Math.round(r.x + off + pos);
            for (int dx = (int) -band; dx <= band; dx++) {
                float f = 1f - Math.abs(dx) / band;
                // Alpha falls off quadratically from the band centre: at dx 7 of 14, f is 0.5, so
                // alpha 70 gives 17.
                Gfx.pixel(c + dx, y, 0xFFFFFF, (int) (alpha * f * f));
            }
        }
        Gfx.popClip();
    }

    /** The footer: wallet with token and coin icons, the tracker toggle,
     *  and the hint text. */
    private void renderFooter(UiContext ctx, Rect f, ArmourData.State st, boolean roomy) {
        Widgets.separator(f.x + 20, f.y, f.w - 40);
        int cy = f.y + f.h / 2 + 1;
        int x = f.x + 2;
        Icons.drawItemFit(30040, x + 11, cy, 22, Icons.Style.NORMAL, 256);
        x += 24;
        String tok = ArmourGfx.number(st.tokens);
        Text.draw(Text.regular, tok, x, Text.centerY(Text.regular, cy - 9, 18) - 5,
                0xECE4CF, 0);
        Text.draw(Text.small, "tokens", x, Text.centerY(Text.small, cy - 9, 18) + 6,
                0x6E6B5D, -1);
        // Each wallet entry advances by the wider of its number and its label, plus a gap.
        x += Math.max(Text.width(Text.regular, tok), Text.width(Text.small, "tokens")) + 10;
        Icons.drawItemFit(1004, x + 11, cy, 24, Icons.Style.NORMAL, 256);
        x += 24;
        String gp = ArmourGfx.coins(st.coins);
        Text.draw(Text.regular, gp, x, Text.centerY(Text.regular, cy - 9, 18) - 5,
                0xECE4CF, 0);
        Text.draw(Text.small, "coins", x, Text.centerY(Text.small, cy - 9, 18) + 6,
                0x6E6B5D, -1);
        x += Math.max(Text.width(Text.regular, gp), Text.width(Text.small, "coins")) + 8;
        Rect wallet = new Rect(f.x, f.y + 2, x - f.x, f.h - 2);
        // The tooltip covers exactly the measured wallet width.
        ctx.tooltip(wallet, K_MISC + 8,
                "Goopy tokens and coins in your inventory - upgrades are paid from there.");

        // A request under 4 s old overrides the server's value, so the label flips on click before
        // the echo arrives.
        boolean shown = trackAsked != -1 && System.currentTimeMillis() - trackAskedAt < 4000
                ? trackAsked == 1 : st.trackerShown();
        int tw = roomy ? 118 : 100;
        Rect toggle = new Rect(f.right() - tw, cy - 11, tw, 22);
        if (Widgets.button(ctx, toggle, K_MISC + 9,
                shown ? "Tracker: On" : "Tracker: Off",
                shown ? Widgets.ButtonStyle.SECONDARY : Widgets.ButtonStyle.GHOST, true)) {
            // The request is recorded and the HUD hidden locally only when the guard lets the send
            // through.
            if (send("track", shown ? 0 : 1)) {
                trackAsked = shown ? 0 : 1;
                trackAskedAt = System.currentTimeMillis();
                tracker.setLocalHidden(shown);
            }
        }
        // the tracker-mode pip: emerald = on, grey = off
        float pinX = toggle.x + 11;
        float pinY = toggle.cy();
        Gfx.fillCircle(pinX, pinY, 3.4f, 0x040505, 256);
        Gfx.fillCircle(pinX, pinY, 2.6f, shown ? Theme.EMERALD : 0x3A423D, 256);
        ctx.tooltip(toggle, K_MISC + 9,
                shown ? "Hide the armour tracker from your game screen."
                        : "Show your armour levels on the game screen.");

        // The hint fills the gap between wallet and toggle, if over 60 px. At most two lines are
        // shown, the second ending in " ..." when more text was cut, and both are centred
        // vertically 12 px apart.
        int hx = x + 10;
        int hw = toggle.x - 10 - hx;
        if (hw > 60 && st.hint != null) {
            List<String> lines = Text.wrap(Text.small, st.hint, hw);
            int n = Math.min(2, lines.size());
            int ty = cy - n * 6 - 1;
            for (int i = 0; i < n; i++) {
                String line = lines.get(i);
                if (i == n - 1 && lines.size() > n) {
                    line = Text.fit(Text.small, line + " ...", hw);
                }
                Text.draw(Text.small, line, hx, ty + i * 12, 0xA39D88, -1);
            }
        }
    }
}
