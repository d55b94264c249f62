package com.bribevex.goopy.ui.casino;

import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.ScrollArea;
import com.bribevex.goopy.ui.SearchField;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.UiContext;
import com.bribevex.goopy.ui.UiScreen;
import com.bribevex.goopy.ui.Widgets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The Goopy Casino screen. */
public final class CasinoScreen extends UiScreen {

    /**
     * renderStats and requirement dereference this without a null check, so it must be set before
     * they run.
     */
    private CasinoData.Lobby lobby;

    /** The player's game history; null until it arrives. */
    private CasinoData.History history;

    /**
     * May be null, in which case the item-stake line is skipped.
     */
    private CasinoData.ItemStats itemStats;

    /** Table covers. */
    private CasinoData.Covers covers;

    /**
     * Selected game. Values 2, 3 and 4 change the requirement checks.
     */
    private int setupGame = 2;
    /** The selected preset stake. */
    private long setupStake = 1_000_000L;
    private boolean customStake;
    private boolean itemMode;
    /**
     * Time of the last history request, used to throttle re-requests while history is null.
     */
    private long historyAskedAt;
    private final SearchField search = new SearchField(26388279066880L, 12);
    /** Custom stake entry box, used when {@link #customStake} is on. */
    private final StakeField stakeField = new StakeField(26388279066881L);
    private final ScrollArea historyScroll = new ScrollArea(26388279066898L);

    /** Named hit areas. */
    private Map<String, Rect> rects = new HashMap<>();

    /** The stats panel: stat tiles, item-stake summary, top gamblers. */
    private void renderStats(UiContext ctx, Rect area) {
        // Compact below 280 tall or 560 wide. Tiles shrink and drop their second line.
        boolean compact = area.h < 280 || area.w < 560;
        int tilesH = compact ? 50 : 72;

        // Four stat tiles.
        Rect tiles = area.top(tilesH);
        long g = lobby.games, w = lobby.wins;
        String[] tn = {"Games played", "Win rate", "Total wagered", "Net profit"};
        // Integer percent, truncated: 2 wins of 3 games shows 66%. A player with no games shows
        // "-", so the max() only guards the division.
        String[] tv = {CasinoData.commas(g), g == 0 ? "-" : (w * 100 / Math.max(1L, g)) + "%",
            CasinoData.shortAmount(lobby.wagered),
            (lobby.netNegative ? "-" : lobby.net == 0 ? "" : "+") + CasinoData.shortAmount(lobby.net)};
        String[] ts = {CasinoData.commas(w) + " won", CasinoData.commas(w) + " of " + CasinoData.commas(g),
            CasinoData.bm(lobby.wagered), (lobby.netNegative ? "-" : "+") + CasinoData.bm(lobby.net)};
        int[] tc = {15915406, 15915406, 15915406,
            lobby.net == 0 ? 15915406 : (lobby.netNegative ? 16736087 : 5431438)};
        // Four tiles share the width after three 6px gaps.
        int tw = (tiles.w - 18) / 4;
        for (int i = 0; i < 4; i++) {
            // The last tile takes whatever width is left, absorbing the remainder of the division.
            // For example, tiles.w 500 gives tw 120, and the fourth tile starts 378 in and is 122
            // wide.
            Rect t = new Rect(tiles.x + i * (tw + 6), tiles.y,
                i == 3 ? tiles.right() - (tiles.x + i * (tw + 6)) : tw, tiles.h);
            Widgets.well(t);
            Gfx.fillRect(t.x + 6, t.y + 1, t.w - 12, 2, i == 3 ? tc[3] : 8216871, 200);
            Text.center(Text.small, tn[i], t.cx(), t.y + 6, 10722696, 0);
            if (compact) {
                Text.center(Text.bold, Text.fit(Text.bold, tv[i], t.w - 6), t.cx(), t.y + 21, tc[i], 0);
            } else {
                CasinoGfx.bigText(Text.fit(Text.bold, tv[i], (t.w - 10) * 2 / 3), t.cx(), t.y + 24, 20, tc[i], 0x100, 0);
                Text.center(Text.small, Text.fit(Text.small, ts[i], t.w - 6), t.cx(), t.bottom() - 16, 7236445, 0);
            }
            // In compact mode the sub line isn't drawn, so it moves into a per-tile tooltip. The
            // tile index in the low bits keeps the ids distinct.
            if (compact) ctx.tooltip(t, 0x180000000700L | i, ts[i]);
        }

        // Height of the optional lines under the tiles, 16 each. The top-gamblers box is pushed
        // down by this much.
        int extra = 0;
        if (!lobby.hasStats) {
            Text.center(Text.small, "You haven't played a casino game yet - your results will show here.",
                tiles.cx(), tiles.bottom() + 6, 10722696, 0);
            extra += 16;
        }
        if (itemStats != null && itemStats.has) {
            String isLine = "Item stakes: " + CasinoData.commas(itemStats.games) + " played, "
                + CasinoData.commas(itemStats.wins) + " won - est. wagered " + CasinoData.gp(itemStats.wagered)
                + ", net " + (itemStats.netNegative ? "-" : "+") + CasinoData.gp(itemStats.net);
            Text.center(Text.small, Text.fit(Text.small, isLine, tiles.w - 8), tiles.cx(),
                tiles.bottom() + 6 + extra, itemStats.net == 0 ? 15525071 : itemStats.netNegative ? 16736087 : 5431438, 0);
            // Hit area for the item-stake line.
            rects.put("itemstats", new Rect(tiles.x, tiles.bottom() + 4 + extra, tiles.w, 14));
            extra += 16;
        }

        Rect topBox = new Rect(area.x, tiles.bottom() + 6 + extra,
            area.w, area.bottom() - tiles.bottom() - 6 - extra);
        Rect in = box(topBox, "Top gamblers (amount wagered)", 13148746);
        if (lobby.top.isEmpty()) {
            Text.center(Text.small, "Nobody has gambled yet.", in.cx(), in.y + in.h / 2 - 6, 10722696, 0);
            return;
        }
        // Rows split the box evenly, clamped to 14..24px. For example, a 200px box with 10 players
        // gives 20px rows.
        int rowH = Math.max(14, Math.min(24, in.h / Math.max(1, lobby.top.size())));
        int[] medals = {15911244, 13226457, 13467461};
        for (int i = 0; i < lobby.top.size(); i++) {
            CasinoData.TopRow t = lobby.top.get(i);
            int y = in.y + i * rowH;
            // Rows that would overrun the box by more than 2px are dropped, not scrolled.
            if (y + rowH > in.bottom() + 2) break;
            if (i % 2 == 0) Gfx.fillRect(in.x, y, in.w, rowH, 16777215, 6);
            int ty = Text.centerY(Text.regular, y, rowH);
            // The first three places get a medal disc coloured from medals[i].
            if (i < 3) {
                Gfx.fillCircle(in.x + 10, y + rowH / 2f, 6f, medals[i], 0x100);
                Text.center(Text.small, Integer.toString(i + 1), in.x + 10, Text.centerY(Text.small, y, rowH), 2234888, -1);
            } else {
                Text.center(Text.small, Integer.toString(i + 1), in.x + 10, Text.centerY(Text.small, y, rowH), 10722696, 0);
            }
            Text.draw(Text.regular, t.name, in.x + 24, ty, i == 0 ? 15915406 : 15525071, 0);
            String right = CasinoData.shortAmount(t.wagered) + " wagered  -  "
                + CasinoData.commas(t.wins) + " / " + CasinoData.commas(t.games) + " won";
            Text.right(Text.small, Text.fit(Text.small, right, in.w - 130), in.right() - 4,
                Text.centerY(Text.small, y, rowH), 10722696, 0);
        }

    }

    /** The player's game history as a scrolling table. */
    private void renderHistory(UiContext ctx, Rect area) {
        Widgets.well(area);
        Rect in = area.inset(5, 4);
        if (history == null) {
            // Re-request every two seconds until it arrives.
            if (ctx.now - historyAskedAt > 2000) { historyAskedAt = ctx.now; send("history"); }
            Widgets.emptyState(in, null, "Loading your games...", null);
            return;
        }

        boolean compact = in.w < 560;
        int headH = 16;
        // Column x offsets, narrower below 560px. Details takes whatever width is left.
        int cGame = in.x + 4, cOpp = in.x + (compact ? 96 : 130);
        int cStake = in.x + (compact ? 186 : 250);
        int cRes = in.x + (compact ? 262 : 350), cWhen = in.x + (compact ? 312 : 410);
        int cDet = in.x + (compact ? 368 : 480);
        Text.draw(Text.small, "Game", cGame + 20, in.y + 2, 7236445, 0);
        Text.draw(Text.small, "Opponent", cOpp, in.y + 2, 7236445, 0);
        Text.draw(Text.small, "Stake", cStake, in.y + 2, 7236445, 0);
        Text.draw(Text.small, "Result", cRes, in.y + 2, 7236445, 0);
        Text.draw(Text.small, "When", cWhen, in.y + 2, 7236445, 0);
        Text.draw(Text.small, "Details", cDet, in.y + 2, 7236445, 0);
        Gfx.hline(in.x, in.y + headH - 1, in.w, 8216871, 160);

        // Body, leaving room for the footer line when one is shown.
        Rect list = new Rect(in.x, in.y + headH + 2, in.w,
            in.h - headH - 2 - (history.has(2) || history.has(1) ? 14 : 0));
        if (history.rows.isEmpty()) {
            Text.center(Text.small,
                history.has(1)
                    ? "Loading your games..." : "No games yet. Your results will be listed here.",
                list.cx(), list.y + list.h / 2 - 6, 10722696, 0);
        } else {
            int rowH = 22;
            // The returned offset is the scroll position. Rows are laid out at list.y - top + i *
            // rowH.
            int top = historyScroll.begin(ctx, list, history.rows.size() * rowH);
            for (int i = 0; i < history.rows.size(); i++) {
                // Only rows intersecting the view are drawn.
                if (!historyScroll.visible(i * rowH, rowH)) continue;
                CasinoData.HistoryRow r = history.rows.get(i);
                int y = list.y - top + i * rowH;
                // The stripe stops short of the scrollbar gutter.
                if (i % 2 == 0) Gfx.fillRect(list.x, y, list.w - ScrollArea.gutter(), rowH, 16777215, 6);
                int ty = Text.centerY(Text.small, y, rowH);
                CasinoGfx.gameIcon(r.game, cGame + 8, y + rowH / 2f, 16f, 0x100);
                Text.draw(Text.small, Text.fit(Text.small, CasinoData.gameName(r.game), cOpp - cGame - 24),
                    cGame + 20, ty, 15525071, 0);
                Text.draw(Text.small, Text.fit(Text.small, r.opponent, cStake - cOpp - 4),
                    cOpp, ty, 15525071, 0);
                // Kind 1 rows are item stakes. They show an estimated value instead of a coin
                // stake and get a tooltip with both sides' estimates.
                if (r.kind == 1) {
                    Text.draw(Text.small, Text.fit(Text.small, "Items ~" + CasinoData.shortAmount(r.yourValue), cRes - cStake - 4),
                        cStake, ty, 9425919, 0);
                    // The row index is ORed into the tooltip id so each row's tooltip is distinct.
                    ctx.tooltip(new Rect(cStake, y, cRes - cStake, rowH), 0x180000001500L | i,
                        "Item stake - yours est. " + CasinoData.gp(r.yourValue) + ", theirs est. " + CasinoData.gp(r.theirValue));
                } else {
                    Text.draw(Text.small, CasinoData.shortAmount(r.stake), cStake, ty, 15915406, 0);
                }
                // 0 win, 1 loss, otherwise push
                int col = r.result == 0 ? 5431438 : r.result == 1 ? 16736087 : 15911244;
                CasinoGfx.pill(cRes, y + 4, r.result == 0 ? "WIN" : r.result == 1 ? "LOSS" : "PUSH", col);
                Text.draw(Text.small, CasinoData.ago(r.minutes), cWhen, ty, 10722696, 0);
                Text.draw(Text.small, Text.fit(Text.small, r.details, list.right() - cDet - ScrollArea.gutter() - 2),
                    cDet, ty, 7236445, 0);
            }
            historyScroll.end(ctx);
        }
        // Drawn in the 14px strip that the list height reserves under the same has(1) || has(2)
        // condition. Both conditions must stay in step, or the footer overlaps rows.
        if (history.has(1) || history.has(2)) {
            Text.center(Text.small,
                history.has(1)
                    ? "Loading older games..." : "Games since the last server restart.",
                in.cx(), in.bottom() - 12, 7236445, 0);
        }
    }

    // Players whose name contains the search text.
    private List<CasinoData.PlayerRow> filteredPlayers() {
        List<CasinoData.PlayerRow> out = new ArrayList<>();
        // With no lobby yet, the list is empty rather than null.
        if (lobby == null) return out;
        String q = search.query();
        for (CasinoData.PlayerRow p : lobby.players) {
            // Names are lowercased before matching, and the query is used as search.query()
            // returns it. An empty query keeps every player.
            if (!q.isEmpty() && !p.name.toLowerCase().contains(q)) continue;
            out.add(p);
        }
        return out;
    }

    /** The stake the player will send: the custom field when it's open, otherwise
     *  the selected preset. -1 = custom is open but has no positive value. */
    private long stakeNow() {
        if (customStake) {
            long v = stakeField.value();
            return v > 0 ? v : -1;
        }
        return setupStake;
    }

    /** The requirement line to show, plus whether the challenge can be sent. */
    private Object[] requirement(CasinoData.PlayerRow target, long stake) {
        // Returns {message, Boolean canSend}. Checks run in priority order and the first failing
        // one wins. A non-empty lobby.why blocks everything, item mode included.
        if (!lobby.why.isEmpty()) return new Object[] {lobby.why, false};
        // Item mode never looks at the stake amount.
        if (itemMode) return itemRequirement(target);
        if (target == null) return new Object[] {"Pick a player on the left.", false};
        if (target.has(16)) {
            return new Object[] {target.name + " is busy right now.", false};
        }
        // Also catches the -1 that stakeNow returns for an empty or non-positive custom stake.
        if (stake <= 0) return new Object[] {"Type a stake like 250k, 5m or 1.5m.", false};
        if (stake < lobby.minStake || stake > lobby.maxStake) {
            return new Object[] {"Stakes are " + CasinoData.shortAmount(lobby.minStake) + " to "
                + CasinoData.shortAmount(lobby.maxStake) + " each.", false};
        }
        if (stake > lobby.bloodMoney) {
            return new Object[] {"You have " + CasinoData.bm(lobby.bloodMoney) + " in your inventory.", false};
        }
        // Game 3 returns before any dice-bag check, so it never needs a host.
        if (setupGame == 3) {
            if (lobby.seeds < lobby.seedsNeeded) {
                return new Object[] {"You need " + lobby.seedsNeeded + " mithril seeds (you have "
                    + lobby.seeds + ").", false};
            }
            return new Object[] {"Both need " + lobby.seedsNeeded
                + " mithril seeds. You'll both go to the flower beds.", true};
        }
        // The target's dice bag takes precedence, so the target hosts even if you also have a bag.
        if (target.has(4)) {
            return new Object[] {target.name + " has a dice bag and will host."
                + coverNote(covers == null ? 0 : covers.host(target.handle)), true};
        }
        if (lobby.has(4)) {
            int mine = covers == null ? 0 : covers.mine;
            // In game 2, a cover above 1 means the host must hold stake times cover. For example,
            // a 5m stake at cover 3 needs 15m. This is checked only when you host, not when the
            // target does.
            if (setupGame == 2 && mine > 1 && stake * mine > lobby.bloodMoney) {
                return new Object[] {"Your table cover is " + CasinoData.coverShort(mine) + ": hosting needs "
                    + CasinoData.bm(stake * mine) + " (" + mine + " x the stake).", false};
            }
            return new Object[] {"You have a dice bag, so you'll host." + coverNote(mine), true};
        }
        return new Object[] {"One of you needs a Goopy dice bag to host.", false};
    }

    /**
     * Empty except in game 2 with a nonzero cover.
     */
    private String coverNote(int cover) {
        return setupGame == 2 && cover != 0 ? " Table: " + CasinoData.coverText(cover) + "." : "";
    }

    /** Requirement check for item stakes. */
    private Object[] itemRequirement(CasinoData.PlayerRow target) {
        if (target == null) return new Object[] {"Pick a player on the left.", false};
        if (target.has(16)) {
            return new Object[] {target.name + " is busy right now.", false};
        }
        if (!lobby.has(128)) {
            return new Object[] {"Item stakes are played inside the Goopy Casino (::casino).", false};
        }
        if (!target.has(32)) {
            return new Object[] {target.name + " can't play item stakes (older client, or not in the casino).", false};
        }
        if (setupGame == 3) {
            if (lobby.seeds < lobby.seedsNeeded) {
                return new Object[] {"You need " + lobby.seedsNeeded + " mithril seeds (you have "
                    + lobby.seeds + ").", false};
            }
            return new Object[] {"Both keep " + lobby.seedsNeeded
                + " mithril seeds a round for the game. You choose items next.", true};
        }
        // Game 4 returns before the dice-bag checks, so no host is required.
        if (setupGame == 4) {
            return new Object[] {"No host needed. You both choose your items next.", true};
        }
        // The note is added only for game 2, and only once covers have loaded.
        String basic = setupGame == 2 && covers != null
            ? " Item stakes are Basic: no split / double." : "";
        if (target.has(4)) {
            return new Object[] {target.name + " has a dice bag and will host (and keeps it)." + basic, true};
        }
        if (lobby.has(4)) {
            return new Object[] {"You have a dice bag, so you host (and keep it)." + basic, true};
        }
        return new Object[] {"One of you needs a Goopy dice bag to host.", false};
    }

}
