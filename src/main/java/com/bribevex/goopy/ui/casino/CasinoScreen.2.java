package com.bribevex.goopy.ui.casino;

import com.bribevex.goopy.ui.Gfx;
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

/** The casino panel: lobby tabs (games, rules and odds, stats, history), the
 *  balance pill and the challenge list. */
public final class CasinoScreen extends UiScreen {

    /* ---- lobby tabs: games, the odds/rules panel, session stats, service history ---- */

    static final String[] TABS = { "Games", "Rules & odds", "Stats", "History" };

    /** Games offered on the lobby cards, in card order. */
    static final int[] LOBBY_GAMES = { 2, 1, 3 };

    private CasinoData.Lobby lobby;
    private CasinoData.Game game;

    /** Lobby tab selection, an index into TABS. */
    private int tab = 0;
    /** The "Set up a game" dialog: choose the game and the stake to ask for. */
    private boolean setup;
    /** The full table takes over while a match is live or on request. */
    private boolean showGame;
    /** Which game each popup is configuring/explaining, independently. */
    private int setupGame = 2;
    private int rulesGame = 2;
    /** The incoming challenge currently shown in the answer modal (-1 = none). */
    private int popupHandle = -1;
    /** Last time the history tab requested a refresh; avoids spamming the server. */
    private long historyAskedAt;

    private final SearchField search = new SearchField(0x180000000100L, 12);
    /** Rules & odds panel scroller. */
    private final ScrollArea rulesScroll = new ScrollArea(0x180000000111L);
    /** Challenge / status box scroller. */
    private final ScrollArea challengesScroll = new ScrollArea(0x180000000113L);

    private Map<String, Rect> rects = new HashMap<>();




    /** One tabbed lobby body: tabs and balance in a slim bar, the active tab's
     *  content beneath. */
    private void renderLobby(UiContext ctx, Rect body) {
        int th = 22;                                   // tab strip
        Rect bar = body.top(th);
        String bal = CasinoData.shortAmount(lobby.bloodMoney) + " bm";
        // The extra 30 px covers the chip (centred at 11, radius 7), the 22 px text offset and 8
        // px of right padding.
        int balW = Text.width(Text.bold, bal) + 30;
        // In compact mode the tabs take the whole bar width.
        boolean compact = body.w < 560;                // small frames drop the balance pill
        int tabsW = bar.w - (compact ? 0 : balW + 6);
        // Tabs share the width left after three 4 px gaps, and integer division drops the
        // remainder. For example, tabsW = 401 gives tw = (401 - 12) / 4 = 97.
        int tw = (tabsW - (TABS.length - 1) * 4) / TABS.length;
        for (int i = 0; i < TABS.length; i++) {
            // The last tab runs to bar.x + tabsW, so it absorbs the leftover pixel (98 wide in the
            // example) and the strip ends flush with the balance pill.
            Rect t = new Rect(bar.x + i * (tw + 4), bar.y, i == TABS.length - 1
                    ? bar.x + tabsW - (bar.x + i * (tw + 4)) : tw, th);
            rects.put("tab" + i, t);
            boolean sel = tab == i;
            boolean hot = ctx.hover(t);
            float a = ctx.anim(0x180000000200L | i, hot);
            Gfx.fillRoundRect(t.x, t.y, t.w, t.h, 4, sel ? 2759948
                    : Gfx.mix(Theme.CARD, Theme.CARD_HOVER, a), 240);
            Gfx.roundRect(t.x, t.y, t.w, t.h, 4, sel ? 13148746 : Gfx.mix(Theme.WELL_EDGE, 8216871, a), 240);
            if (sel) {
                Gfx.fillRect(t.x + 8, t.bottom() - 3, t.w - 16, 2, 13148746, 240);
                Gfx.hline(t.x + 4, t.y + 1, t.w - 8, 15915406, 60);
            }
            // Only tab 1 shortens, to "Rules", when its full label is too wide. Any label is then
            // clipped by Text.fit.
            String label = Text.width(Text.bold, TABS[i]) > t.w - 10 && i == 1 ? "Rules" : TABS[i];
            Text.center(Text.bold, Text.fit(Text.bold, label, t.w - 8), t.cx(),
                    Text.centerY(Text.bold, t.y, t.h - 2),
                    sel ? 15915406 : Gfx.mix(10722696, 15525071, a), 0);
            if (i == 0 && !lobby.incoming.isEmpty())   // challenges waiting
                Gfx.fillCircle(t.right() - 7, t.y + 7, 3.5f, 14899821, (int) (170 + 80 * ctx.pulse()));
            if (ctx.clicked(t)) {
                tab = i;
                // Selecting History asks the server only if more than 2000 has passed on ctx.now
                // since the last request. Re-clicking the tab after that interval asks again.
                if (i == 3 && ctx.now - historyAskedAt > 2000) {
                    historyAskedAt = ctx.now;
                    send("history");
                }
            }
        }
        if (!compact) {   // balance pill
            // The pill is right-aligned. The 6 px subtracted from tabsW is the gap between tabs
            // and pill.
            Rect b = new Rect(bar.right() - balW, bar.y, balW, th);
            Gfx.fillRoundRect(b.x, b.y, b.w, b.h, 11, 854279, 230);
            Gfx.roundRect(b.x, b.y, b.w, b.h, 11, 8216871, 230);
            CasinoGfx.chip(b.x + 11, b.cy(), 7, 13117500, 256);
            Text.draw(Text.bold, bal, b.x + 22, Text.centerY(Text.bold, b.y, b.h), 15915406, 0);
            ctx.tooltip(b, 0x180000000210L, CasinoData.bm(lobby.bloodMoney) + " in your inventory");
        }
        Rect area = new Rect(body.x, body.y + th + 6, body.w, body.h - th - 6);
        // Any tab value other than 1 to 3 falls back to the games view.
        if (tab == 1) renderRules(ctx, area);
        else if (tab == 2) renderStats(ctx, area);
        else if (tab == 3) renderHistory(ctx, area);
        else renderGames(ctx, area);
    }


    /** Draw a small titled box (accent bar + title) and return its inner rect. */
    static Rect box(Rect r, String heading, int accent) {
        Widgets.well(r);
        Gfx.gradientV(r.x + 1, r.y + 1, r.w - 2, 18, Gfx.blend(accent, 0x000000, 200), 592907, 220);
        Gfx.hline(r.x + 4, r.y + 19, r.w - 8, Gfx.blend(accent, 0x000000, 90), 200);
        Text.draw(Text.small, heading, r.x + 8, r.y + 4, Gfx.mix(accent, 16777215, 0.45f), 0);
        // The inner rect starts below the 19 px header line with a 5 px inset. Its height is r.h -
        // 27, which is 23 on top plus 4 at the bottom.
        return new Rect(r.x + 5, r.y + 23, r.w - 10, r.h - 27);
    }

    private void renderGames(UiContext ctx, Rect area) {
        boolean compact = area.h < 280;                // small frames give a compact card row
        // Compact frames (area under 280 px tall) give cards at least 112 px, else 52% of the
        // area. For example, area.h = 200 gives max(112, 104) = 112. Larger frames use 54%, capped
        // at 220. For example, area.h = 400 gives min(220, 216) = 216.
        int cardsH = compact ? Math.max(112, area.h * 52 / 100)
                             : Math.min(220, area.h * 54 / 100);
        Rect row = area.top(cardsH);
        int gw = (row.w - 12) / 3;
        for (int i = 0; i < 3; i++) {
            // Same rule for the three cards with 6 px gaps: the third card takes whatever integer
            // division left over, so the row always ends at row.right().
            Rect r = new Rect(row.x + i * (gw + 6), row.y, i == 2 ? row.right() - (row.x + i * (gw + 6)) : gw, row.h);
            gameCard(ctx, r, LOBBY_GAMES[i], compact);
        }
        Rect bottom = new Rect(area.x, row.bottom() + 6, area.w, area.bottom() - row.bottom() - 6);
        int lw = (bottom.w - 6) / 2;
        renderChallenges(ctx, new Rect(bottom.x, bottom.y, lw, bottom.h));
        renderHosts(ctx, new Rect(bottom.x + lw + 6, bottom.y, bottom.right() - bottom.x - lw - 6, bottom.h));
    }

    /** One-line pitch shown on the lobby card under the game name. */
    static String tagline(int game) {
        switch (game) {
            case 1:                         return "The host rolls 1-100";
            case 2:                         return "Beat the host's dealer to 21";
            default:                        return "Best five-flower hand wins";
        }
    }

    /** Odds line for the lobby card, reading the winning floor off the lobby when known. */
    private String oddsLine(int game) {
        switch (game) {
            // With no lobby yet, the card shows 55 as the winning floor.
            case 1:                         return (lobby == null ? 55 : lobby.winFrom) + "+ wins: 46% / 54%";
            case 2:                         return "Dealer stands on 17";
            default:                        return "Even game: 50% / 50%";
        }
    }

    /** The host-side requirement line: seeds for game 3, a dice bag holder otherwise. */
    private String needs(int game) {
        if (game == 3)
            return "Needs " + (lobby == null ? 5 : lobby.seedsNeeded) + " mithril seeds each";
        return "A dice bag holder hosts";
    }

    private void gameCard(UiContext ctx, Rect r, int g, boolean compact) {
        int accent = CasinoGfx.accent(g);
        boolean hot = ctx.hover(r);
        float a = ctx.anim(0x180000000300L | g, hot);
        // Game-tinted ground, top accent, and a glow on hover.
        // Border + tint step with the eased hover.
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 6, 263429, 256);
        Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 5,
                Gfx.mix(1581084, Gfx.blend(accent, 0x000000, 200), 0.60f + 0.40f * a),
                658699, 256);
        Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 5, Gfx.mix(8216871, accent, a), 256);
        Gfx.fillRect(r.x + 6, r.y + 2, r.w - 12, 2, accent, 200);
        if (a > 0) Gfx.glow(r.x, r.y, r.w, r.h, 6, accent, (int) (60 * a), 4);

        int btnH = compact ? 20 : 24;
        // Room left for the icon after text and buttons, never below 26 px. For example, a compact
        // 112 px card gives min(40, 30) = 30.
        int iconSize = compact ? Math.min(40, r.h - 82) : Math.min(68, r.h - 120);
        iconSize = Math.max(26, iconSize);
        // Adding g to the phase keeps the three cards from bobbing in step. Hovering raises the
        // amplitude from 0.6 to 1.5 px.
        float bob = (float) Math.sin(ctx.now / 500.0 + g) * (hot ? 1.5f : 0.6f);
        CasinoGfx.gameIcon(g, r.cx(), r.y + 8 + iconSize / 2f + bob, iconSize, 256);

        int ty = r.y + 12 + iconSize;
        Text.center(Text.bold, CasinoData.gameName(g), r.cx(), ty, 15915406, 0);
        ty += 15;
        Text.center(Text.small, Text.fit(Text.small, tagline(g), r.w - 10), r.cx(), ty, 15525071, 0);
        ty += 12;
        // The odds line is dropped only on compact cards 130 px or shorter.
        if (!compact || r.h > 130) {
            Text.center(Text.small, Text.fit(Text.small, oddsLine(g), r.w - 10), r.cx(), ty,
                    Gfx.mix(accent, 16777215, 0.40f), 0);
            ty += 12;
        }
        if (!compact) {
            Text.center(Text.small, Text.fit(Text.small, needs(g), r.w - 10), r.cx(), ty, 10722696, 0);
            ty += 12;
            // The stake range, shown when there is room above the buttons.
            if (ty + 14 < r.bottom() - btnH - 10 && lobby != null) {
                String range = "Stakes " + CasinoData.shortAmount(lobby.minStake) + " - "
                        + CasinoData.shortAmount(lobby.maxStake) + " each";
                int pw = Text.width(Text.small, range) + 12;
                Gfx.fillRoundRect(r.cx() - pw / 2, ty + 3, pw, 14, 7, 0x000000, 120);
                Text.center(Text.small, range, r.cx(), ty + 4, 15915406, 0);
            }
        }
        // Play takes 62% of the inner width, and "?" takes the rest minus a 4 px gap.
        Rect play = new Rect(r.x + 8, r.bottom() - btnH - 7, (r.w - 16) * 62 / 100, btnH);
        Rect rules = new Rect(play.right() + 4, play.y, r.right() - 8 - play.right() - 4, btnH);
        rects.put("play" + g, play);
        rects.put("rules" + g, rules);
        if (Widgets.button(ctx, play, 0x180000000310L | g, "Play", Widgets.ButtonStyle.PRIMARY, true)) {
            setupGame = g;
            setup = true;
            // The search field loses focus so typing goes to the setup dialog.
            search.setFocused(false);
        }
        if (Widgets.button(ctx, rules, 0x180000000320L | g, "?", Widgets.ButtonStyle.SECONDARY, true)) {
            rulesGame = g;
            tab = 1;
            // The rules panel starts at the top for the newly chosen game.
            rulesScroll.reset();
        }
        ctx.tooltip(rules, 0x180000000330L | g, "Rules and odds of " + CasinoData.gameName(g));
    }

    private void renderChallenges(UiContext ctx, Rect r) {
        int nIn = lobby.incoming.size();
        Rect in = box(r, "Challenges" + (nIn > 0 ? " (" + nIn + ")" : ""),
                nIn > 0 ? 14899821 : 13148746);
        int rowH = 30;
        // Entry order: an in-progress match (return to table), your own outgoing
        // challenge, then incoming challenges, newest first.
        List<Object> rows = new ArrayList<>();
        // The return-to-table row needs lobby flag 32, a game object and an unfinished game, all
        // at once.
        if (lobby.has(32) && game != null && !game.finished()) rows.add("game");
        if (lobby.outgoing != null) rows.add(lobby.outgoing);
        for (int i = nIn - 1; i >= 0; i--) rows.add(lobby.incoming.get(i));
        if (rows.isEmpty()) {
            // The Math.max floors keep both lines inside short boxes, where half the height would
            // push them above the top.
            Text.center(Text.small, "No challenges right now.", in.cx(), in.y + Math.max(2, in.h / 2 - 16),
                    10722696, 0);
            // The long hint is used only if it fits unclipped; otherwise the short one is used.
            String hint = Text.width(Text.small, "Press Play, or right-click a player > Gamble-with.") <= in.w - 8
                    ? "Press Play, or right-click a player > Gamble-with."
                    : "Press Play or use Gamble-with.";
            Text.center(Text.small, Text.fit(Text.small, hint, in.w - 8), in.cx(),
                    in.y + Math.max(14, in.h / 2 - 4), 7236445, 0);
            return;
        }
        int top = challengesScroll.begin(ctx, in, rows.size() * (rowH + 3));
        // The scrollbar gutter is reserved only when the rows (33 px each with the gap) are taller
        // than the box. Otherwise rows use the full width.
        int w = in.w - (rows.size() * (rowH + 3) > in.h ? ScrollArea.gutter() : 0);
        for (int i = 0; i < rows.size(); i++) {
            int y = in.y - top + i * (rowH + 3);
            // Visibility is tested in content coordinates (i * 33), not screen y. Rows scrolled
            // out of view are skipped entirely, including their buttons.
            if (!challengesScroll.visible(i * (rowH + 3), rowH)) continue;
            Rect row = new Rect(in.x, y, w, rowH);
            Object o = rows.get(i);
            Gfx.fillRoundRect(row.x, row.y, row.w, row.h, 4, Theme.CARD, 230);
            // "game" is a plain string sentinel mixed into the Object list. String.equals returns
            // false for any Challenge, so the branch order is safe to keep.
            if ("game".equals(o)) {
                Gfx.roundRect(row.x, row.y, row.w, row.h, 4, Theme.EMERALD, 220);
                CasinoGfx.gameIcon(game.game, row.x + 14, row.cy(), 20, 256);
                Text.draw(Text.regular, Text.fit(Text.regular,
                                CasinoData.gameName(game.game) + " in progress", row.w - 110),
                        row.x + 28, Text.centerY(Text.regular, row.y, row.h), Theme.EMERALD_LIGHT, 0);
                Rect b = new Rect(row.right() - 70, row.y + 5, 64, row.h - 10);
                rects.put("return", b);
                if (Widgets.button(ctx, b, 0x180000000400L, "Return", Widgets.ButtonStyle.PRIMARY, true)) {
                    showGame = true;
                    send("game");
                }
            } else if (o == lobby.outgoing) {
                CasinoData.Challenge c = lobby.outgoing;
                Gfx.roundRect(row.x, row.y, row.w, row.h, 4, 8216871, 220);
                CasinoGfx.gameIcon(c.game, row.x + 14, row.cy(), 20, 256);
                int left = c.secondsLeft(ctx.now);
                Text.draw(Text.small, Text.fit(Text.small, "You -> " + c.name, row.w - 104), row.x + 28,
                        row.y + 3, 15525071, 0);
                // A stake of 0 marks an item stake rather than an amount.
                Text.draw(Text.small, Text.fit(Text.small,
                                CasinoData.gameName(c.game) + "  "
                                        + (c.stake == 0 ? "Items" : CasinoData.shortAmount(c.stake))
                                        + "  - waiting " + left + "s", row.w - 104),
                        row.x + 28, row.y + 15, 10722696, 0);
                Rect b = new Rect(row.right() - 70, row.y + 5, 64, row.h - 10);
                rects.put("cancel", b);
                if (Widgets.button(ctx, b, 0x180000000401L, "Cancel", Widgets.ButtonStyle.SECONDARY, true)) {
                    send("cancel");
                }
            } else {
                // Incoming challenge: pulsing border, full highlight on hover; Answer opens the answer modal.
                CasinoData.Challenge c = (CasinoData.Challenge) o;
                boolean hot = ctx.hover(row);
                Gfx.roundRect(row.x, row.y, row.w, row.h, 4,
                        Gfx.mix(11740730, 14899821, hot ? 1f : ctx.pulse() * 0.5f), 230);
                CasinoGfx.gameIcon(c.game, row.x + 14, row.cy(), 20, 256);
                int left = c.secondsLeft(ctx.now);
                Text.draw(Text.small, Text.fit(Text.small, c.name + " challenges you", row.w - 104),
                        row.x + 28, row.y + 3, 15525071, 0);
                Text.draw(Text.small, Text.fit(Text.small,
                                CasinoData.gameName(c.game) + "  "
                                        + (c.stake == 0 ? "item stake" : CasinoData.bm(c.stake))
                                        + "  " + left + "s", row.w - 104),
                        row.x + 28, row.y + 15, 15915406, 0);
                Rect b = new Rect(row.right() - 70, row.y + 5, 64, row.h - 10);
                rects.put("view" + c.handle, b);
                if (Widgets.button(ctx, b, 0x180000000410L | c.handle & 0xff, "Answer",
                        Widgets.ButtonStyle.PRIMARY, true)) {
                    popupHandle = c.handle;
                }
            }
        }
        challengesScroll.end(ctx);
    }

}
