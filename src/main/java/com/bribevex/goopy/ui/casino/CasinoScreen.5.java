package com.bribevex.goopy.ui.casino;
import com.bribevex.goopy.ui.ConfirmDialog;
import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.Icons;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.ScrollArea;
import com.bribevex.goopy.ui.SearchField;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.Theme;
import com.bribevex.goopy.ui.UiContext;
import com.bribevex.goopy.ui.UiScreen;
import com.bribevex.goopy.ui.Widgets;
import com.bribevex.graphics.RSFont;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The casino screen. */
public final class CasinoScreen extends UiScreen {

    /** Games offered for blood money challenges. */
    static final int[] LOBBY_GAMES = {2, 1, 3};
    /** Item mode also offers game 4 (dice). */
    static final int[] ITEM_GAMES = {2, 1, 3, 4};
    /** Quick-stake chips (100K / 1M / 10M / 50M). */
    static final long[] QUICK_STAKES = {100_000L, 1_000_000L, 10_000_000L, 50_000_000L};

    private CasinoData.Lobby lobby;
    private CasinoData.Covers covers;

    // ---- Local view state. ----
    private boolean setup;
    private int setupGame = 2;
    private int setupHandle = 0xFFFF;
    private long setupStake = 1_000_000L;
    private boolean customStake, itemMode;
    private final SearchField search = new SearchField(0x180000000100L, 12);
    private final StakeField stakeField = new StakeField(0x180000000101L);
    private final ConfirmDialog confirm = new ConfirmDialog(0x180000000102L);
    private final ScrollArea playersScroll = new ScrollArea(0x180000000110L);
    private Map<String, Rect> rects = new HashMap<>();

    // Challenge details captured when the confirm dialog is opened.
    private int pendingHandle = 0xFFFF;
    private int pendingGame;
    private long pendingStake;
    private boolean pendingItems;

    // ====== Setup ======

    private void renderSetup(UiContext ctx, Rect body) {
        boolean compact = body.w < 560 || body.h < 280;
        // Mode strip: blood money or items.
        Rect head = body.top(22);
        Rect back = new Rect(head.x, head.y, 64, head.h);
        rects.put("back", back);
        // Returning right after going back stops the rest of the setup screen from drawing this
        // frame.
        if (Widgets.button(ctx, back, 0x180000000800L, "< Lobby", Widgets.ButtonStyle.GHOST, true)) { setup = false; return; }
        Text.draw(Text.bold, "New challenge", back.right() + 10, Text.centerY(Text.bold, head.y, head.h), 0xF2D98E, 0);
        String[] modes = {"Blood money", "Items"};
        int mw = compact ? 100 : 112;
        for (int i = 0; i < 2; i++) {
            // Mode buttons are right-aligned with 2px gaps; with mw 112, Items starts 114px and
            // Blood money 228px left of the right edge.
            Rect m = new Rect(head.right() - (2 - i) * (mw + 2), head.y, mw, head.h);
            rects.put("smode" + i, m);
            boolean sel = itemMode == (i == 1);
            boolean hot = ctx.hover(m);
            float a = ctx.anim(0x180000001400L | i, hot);
            Gfx.fillRoundRect(m.x, m.y, m.w, m.h, 4, sel ? 0x2A1D0C : Gfx.mix(Theme.CARD, Theme.CARD_HOVER, a), 240);
            Gfx.roundRect(m.x, m.y, m.w, m.h, 4, sel ? 0xC8A24A : Gfx.mix(Theme.WELL_EDGE, 0x7D6127, a), 240);
            if (i == 1) Icons.drawItemFit(4151, m.x + 12, m.cy(), 16, sel ? Icons.Style.NORMAL : Icons.Style.LOCKED, 256);
            else CasinoGfx.chip(m.x + 11, m.cy(), 6, 0xC8283C, 256);
            // Bold label if it fits, otherwise the small font.
            RSFont mf = Text.width(Text.bold, modes[i]) <= m.w - 26 ? Text.bold : Text.small;
            // The label is centred in the space right of the icon, not in the whole button.
            Text.center(mf, Text.fit(mf, modes[i], m.w - 26), m.x + 21 + (m.w - 23) / 2, Text.centerY(mf, m.y, m.h), sel ? 0xF2D98E : 0xA39D88, 0);
            ctx.tooltip(m, 0x180000001410L | i, i == 1
                    ? "Stake any tradeable items, coins or blood money - you both choose on a trade-style screen" : "Both players stake the same amount of blood money");
            if (ctx.clicked(m)) {
                itemMode = i == 1;
                // Item-only game 4 is not in LOBBY_GAMES, so leaving item mode falls back to game
                // 2 to keep the selection on a tile that is drawn.
                if (!itemMode && setupGame == 4) setupGame = 2;
            }
        }
        // Two panes: player list left, game/stake right.
        Rect area = new Rect(body.x, head.bottom() + 6, body.w, body.h - head.h - 6);
        // The left pane is 40% of the width, capped at 280; e.g. 600 wide gives 240, or a fixed
        // 176 when compact.
        int lw = compact ? 176 : Math.min(280, area.w * 40 / 100);
        Rect left = area.left(lw), right = new Rect(area.x + lw + 6, area.y, area.w - lw - 6, area.h);

        // -- Player pane: the search filters the nearby list; Enter looks up the typed name. --
        Rect in = box(left, "Opponent", 0xC8A24A);
        Rect sr = in.top(22);
        rects.put("search", sr);
        // A change to the search text resets the scroll so the filtered list starts at the top.
        if (search.render(ctx, sr, "Search or type a name")) playersScroll.reset();
        // Only one text field keeps focus, so a focused search drops the stake field's focus.
        if (search.focused()) stakeField.setFocused(false);
        List<CasinoData.PlayerRow> ps = filteredPlayers();
        Rect list = new Rect(in.x, sr.bottom() + 4, in.w, in.h - sr.h - 4);
        if (ps.isEmpty()) {
            String t = search.isEmpty()
                    ? "Nobody is nearby. Type a player's name and press Enter."
                    : "No match nearby - press Enter to find \"" + search.text() + "\".";
            List<String> lines = Text.wrap(Text.small, t, list.w - 10);
            // At most three wrapped lines are drawn, whatever the message length.
            for (int i = 0; i < lines.size() && i < 3; i++)
                Text.center(Text.small, lines.get(i), list.cx(), list.y + 14 + i * 12, 0xA39D88, 0);
        } else {
            int rowH = 22;
            int top = playersScroll.begin(ctx, list, ps.size() * (rowH + 2));
            // Rows lose the scrollbar gutter only when the 24px row stride overflows the list
            // height.
            int w = list.w - (ps.size() * (rowH + 2) > list.h ? ScrollArea.gutter() : 0);
            for (int i = 0; i < ps.size(); i++) {
                // Rows outside the scrolled view are skipped, but the row stride still positions
                // the visible ones.
                if (!playersScroll.visible(i * (rowH + 2), rowH)) continue;
                CasinoData.PlayerRow p = ps.get(i);
                Rect row = new Rect(list.x, list.y - top + i * (rowH + 2), w, rowH);
                boolean sel = p.handle == setupHandle;
                boolean hot = ctx.hover(row);
                // & binds tighter than |, so only the low 12 bits of the handle pick the animation
                // slot; handles that match in those bits share one hover fade.
                float a = ctx.anim(0x180000000900L | p.handle & 0xFFF, hot);
                Gfx.fillRoundRect(row.x, row.y, row.w, row.h, 4, sel ? Theme.CARD_SELECTED : Gfx.mix(Theme.CARD, Theme.CARD_HOVER, a), 235);
                if (sel) Gfx.roundRect(row.x, row.y, row.w, row.h, 4, Theme.EMERALD, 230);
                CasinoGfx.person(row.x + 11, row.cy(), 6, p.has(16) ? 0x6E6B5D : sel ? Theme.EMERALD_LIGHT : 0xC8A24A, 256);
                int pillX = row.right() - 4;
                // Pills are laid right to left in the order busy, host, near; near is hidden when
                // compact to save space.
                String[] tags = {p.has(16) ? "BUSY" : null, p.has(2) ? "HOST" : null, p.has(1) && !compact ? "NEAR" : null};
                int[] cols = {0xFF5F57, 0x4F8DF0, Theme.EMERALD};
                for (int k = 0; k < tags.length; k++)
                    if (tags[k] != null) { int pw = Text.width(Text.small, tags[k]) + 10; pillX -= pw + 2; CasinoGfx.pill(pillX, row.y + 4, tags[k], cols[k]); }
                // The name is fitted to the space left of the pills, so it shrinks as more tags
                // are shown.
                Text.draw(Text.regular, Text.fit(Text.regular, p.name, pillX - row.x - 26), row.x + 22, Text.centerY(Text.regular, row.y, row.h), p.has(16) ? 0x6E6B5D : 0xECE4CF, 0);
                if (p.has(8)) ctx.tooltip(row, 0x180000000950L | p.handle & 0xFFF, "Verified host");
                rects.put("player" + i, row);
                if (ctx.clicked(row)) { setupHandle = p.handle; search.setFocused(false); }
            }
            playersScroll.end(ctx);
        }

        // -- Right pane: game grid, stake chips, bet slip + send --
        int y = right.y;
        int tileH = compact ? 40 : 56;
        Text.draw(Text.small, "Game", right.x + 2, y, 0xA39D88, 0);
        y += 13;
        int[] games = itemMode ? ITEM_GAMES : LOBBY_GAMES;
        int ng = games.length;
        int gw = (right.w - (ng - 1) * 4) / ng;
        for (int i = 0; i < ng; i++) {
            int g = games[i];
            // The last tile takes whatever integer division left over, so the row always ends
            // flush with the pane; e.g. right.w 301 with four games gives gw 72 and a last tile of
            // 73.
            Rect t = new Rect(right.x + i * (gw + 4), y, i == ng - 1 ? right.right() - (right.x + i * (gw + 4)) : gw, tileH);
            rects.put("game" + g, t);
            boolean sel = setupGame == g;
            boolean hot = ctx.hover(t);
            float a = ctx.anim(0x180000000a00L | g, hot);
            int accent = CasinoGfx.accent(g);
            Gfx.fillRoundRect(t.x, t.y, t.w, t.h, 5, sel ? Gfx.blend(accent, 0x000000, 185) : Gfx.mix(Theme.CARD, Theme.CARD_HOVER, a), 240);
            Gfx.roundRect(t.x, t.y, t.w, t.h, 5, sel ? accent : Gfx.mix(Theme.WELL_EDGE, 0x7D6127, a), 240);
            if (sel) Gfx.glow(t.x, t.y, t.w, t.h, 5, accent, 50, 3);
            // Four compact tiles: small icon above a short name.
            if (compact && ng > 3) {
                // The four-tile compact layout uses shorter names for games 3 and 4 to fit the
                // narrow tiles.
                String shortName = g == 3 ? "Flowers" : g == 4 ? "Dice" : CasinoData.gameName(g);
                CasinoGfx.gameIcon(g, t.cx(), t.y + 13, 18, 256);
                Text.center(Text.small, Text.fit(Text.small, shortName, t.w - 4), t.cx(), t.bottom() - 14, sel ? 0xF2D98E : 0xECE4CF, 0);
            } else if (compact) {
                CasinoGfx.gameIcon(g, t.x + 16, t.cy(), 24, 256);
                Text.draw(Text.small, Text.fit(Text.small, CasinoData.gameName(g), t.w - 34), t.x + 31, Text.centerY(Text.small, t.y, t.h), sel ? 0xF2D98E : 0xECE4CF, 0);
            } else {
                CasinoGfx.gameIcon(g, t.cx(), t.y + 21, 30, 256);
                Text.center(Text.regular, Text.fit(Text.regular, CasinoData.gameName(g), t.w - 6), t.cx(), t.bottom() - 16, sel ? 0xF2D98E : 0xECE4CF, 0);
            }
            if (ctx.clicked(t)) setupGame = g;
        }
        y += tileH + (compact ? 6 : 10);

        // Blood money: pick the stake. Items: chosen later on the stake screen.
        int chipH = compact ? 24 : 28;
        if (itemMode) {
            Text.draw(Text.small, "Stake", right.x + 2, y, 0xA39D88, 0);
            y += 13;
            Rect info = new Rect(right.x, y, right.w, chipH);
            Gfx.fillRoundRect(info.x, info.y, info.w, info.h, 4, 0x0D0907, 220);
            Gfx.roundRect(info.x, info.y, info.w, info.h, 4, 0x7D6127, 220);
            Icons.drawItemFit(995, info.x + 13, info.cy(), compact ? 18 : 22, Icons.Style.NORMAL, 256);
            List<String> infoLines = Text.wrap(Text.small, "Items, coins or blood money - you both choose on the stake screen next.", info.w - 34);
            // Up to two 12px lines are centred vertically: one line starts 6px above the centre,
            // two start 12px above.
            int iy = info.cy() - Math.min(2, infoLines.size()) * 6;
            for (int i = 0; i < infoLines.size() && i < 2; i++) Text.draw(Text.small, infoLines.get(i), info.x + 28, iy + i * 12, 0xECE4CF, 0);
            y += chipH + (compact ? 6 : 10);
        } else {
            Text.draw(Text.small, "Stake (each player)", right.x + 2, y, 0xA39D88, 0);
            y += 13;
            int nq = QUICK_STAKES.length;
            int customW = compact ? 84 : 120;
            // Quick chips split the width left after the custom field and one 4px gap per chip;
            // e.g. 520 wide with customW 120 gives (520-120-16)/4 = 96.
            int cw = (right.w - customW - nq * 4) / nq;
            for (int i = 0; i < nq; i++) {
                Rect b = new Rect(right.x + i * (cw + 4), y, cw, chipH);
                rects.put("stake" + i, b);
                // A quick chip shows as selected only while no custom stake is active, even if the
                // amounts match.
                boolean sel = !customStake && setupStake == QUICK_STAKES[i];
                boolean hot = ctx.hover(b);
                float a = ctx.anim(0x180000000b00L | i, hot);
                Gfx.fillRoundRect(b.x, b.y, b.w, b.h, chipH / 2, sel ? 0x2A1D0C : Gfx.mix(Theme.CARD, Theme.CARD_HOVER, a), 240);
                Gfx.roundRect(b.x, b.y, b.w, b.h, chipH / 2, sel ? 0xC8A24A : Gfx.mix(Theme.WELL_EDGE, 0x7D6127, a), 240);
                String amt = CasinoData.shortAmount(QUICK_STAKES[i]);
                // The full chip and bold amount are drawn only when both fit, otherwise a small
                // dot with centred text.
                if (cw >= chipH + Text.width(Text.bold, amt) + 4) {
                    CasinoGfx.chip(b.x + chipH / 2f, b.cy(), chipH / 2f - 4, CasinoGfx.chipColor(QUICK_STAKES[i]), 256);
                    Text.draw(Text.bold, amt, b.x + chipH - 2, Text.centerY(Text.bold, b.y, b.h), sel ? 0xF2D98E : 0xECE4CF, 0);
                } else {
                    Gfx.fillCircle(b.x + 7, b.cy(), 3, CasinoGfx.chipColor(QUICK_STAKES[i]), 256);
                    Text.center(Text.bold, amt, b.cx() + 3, Text.centerY(Text.bold, b.y, b.h), sel ? 0xF2D98E : 0xECE4CF, 0);
                }
                if (ctx.clicked(b)) { setupStake = QUICK_STAKES[i]; customStake = false; stakeField.setFocused(false); }
            }
            Rect custom = new Rect(right.right() - customW, y, customW, chipH);
            rects.put("custom", custom);
            if (stakeField.render(ctx, custom, "Custom", customStake)) { customStake = true; search.setFocused(false); }
            y += chipH + (compact ? 6 : 10);
        }

        // -- Bet slip + send --
        long stake = itemMode ? 0 : stakeNow();
        CasinoData.PlayerRow target = lobby.player(setupHandle);
        int btnH = compact ? 24 : 28;
        Rect sum = new Rect(right.x, y, right.w, right.bottom() - y - btnH - 6);
        // requirement returns the slip message at index 0 and the Boolean allowed flag at index 1.
        Object[] req = requirement(target, stake);
        boolean ok = (Boolean) req[1];
        betSlip(ctx, sum, target, stake, (String) req[0], ok);

        Rect sendR = new Rect(right.x, right.bottom() - btnH, right.w, btnH);
        rects.put("send", sendR);
        CasinoData.Challenge out = lobby.outgoing;
        if (out != null) {
            // Despite its name, half is two thirds of the width minus the gap; e.g. right.w 304
            // gives a 200px wait button and a 100px cancel button.
            int half = (right.w - 4) * 2 / 3;
            Rect wait = new Rect(right.x, sendR.y, half, btnH);
            Widgets.button(ctx, wait, 0x180000000c00L, "Waiting for " + out.name + " (" + out.secondsLeft(ctx.now) + "s)", Widgets.ButtonStyle.SECONDARY, false);
            Rect cancel = new Rect(wait.right() + 4, sendR.y, right.right() - wait.right() - 4, btnH);
            rects.put("cancel", cancel);
            if (Widgets.button(ctx, cancel, 0x180000000c01L, "Cancel", Widgets.ButtonStyle.DANGER, true)) send("cancel");
        } else if (itemMode) {
            // Item invites need no stake check: the stake is 0 and is chosen later on the stake
            // screen.
            if (Widgets.button(ctx, sendR, 0x180000000c03L, "Invite to an item stake", Widgets.ButtonStyle.PRIMARY, ok && target != null)) {
                // Challenge details are copied now so the confirm dialog acts on what was shown,
                // even if the setup changes while it is open.
                pendingHandle = setupHandle;
                pendingGame = setupGame;
                pendingStake = 0;
                pendingItems = true;
                confirm.show("Invite to an item stake?", CasinoData.gameName(setupGame) + " vs " + target.name + ". "
                        + "If they accept, you both choose items, coins or blood money on the stake screen. "
                        + "Winner takes both offers.", "Invite", false, 0, ctx.now);
            }
        } else if (Widgets.button(ctx, sendR, 0x180000000c02L, "Send challenge", Widgets.ButtonStyle.PRIMARY, ok && target != null && stake > 0)) {
            pendingHandle = setupHandle;
            pendingGame = setupGame;
            pendingStake = stake;
            pendingItems = false;
            // Game 2 table cover: the target's if they host, else mine if I host.
            int cover = setupGame == 2 && covers != null
                    ? (target.has(4) ? covers.host(target.handle) : lobby.has(4) ? covers.mine : 0) : 0;
            confirm.show("Send challenge?", CasinoData.gameName(setupGame) + " vs " + target.name + " for "
                    + CasinoData.bm(stake) + " each. Winner gets " + CasinoData.bm(stake * 2) + "."
                    + (cover == 0 ? "" : " Table: " + CasinoData.coverText(cover) + (cover > 1 ? " (bets up to " + CasinoData.bm(stake * cover) + ")." : ".")),
                    "Send", false, 0, ctx.now);
        }
    }

}
