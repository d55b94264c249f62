package com.bribevex.goopy.ui.casino;

import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.GoopyUi;
import com.bribevex.goopy.ui.Icons;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.UiContext;
import com.bribevex.goopy.ui.UiScreen;
import com.bribevex.goopy.ui.Widgets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CasinoScreen extends UiScreen {
    private CasinoData.Game game;
    private CasinoData.Pot pot;
    private CasinoData.Bj bj;
    private boolean setup;
    private boolean showGame;
    /**
     * Per-card state for the player hand (A), the dealer hand (B), and each split hand (H).
     * drawHand takes one row per hand.
     */
    private long[] cardAtA = new long[11];
    private long[] cardAtB = new long[11];
    private long[][] cardAtH = new long[2][11];
    private Map<String, Rect> rects = new HashMap<>();
    private Rect bannerBand;

    /** One side of the item pot: its label with the estimated value, then its stacks as icons. */
    private void potSide(UiContext ctx, Rect r, String label, List<CasinoData.Stack> items,
                         long value, boolean gone, boolean gained, int side) {
        Text.draw(Text.small,
                Text.fit(Text.small, label + "  -  est. " + CasinoData.gp(value), r.w - 2),
                r.x, r.y + 1, gone ? 0x6E6B5D : 0xECE4CF, 0);
        // Icons are 20 to 30 px, leaving about 15 px above them for the label row.
        int size = Math.max(20, Math.min(30, r.h - 15));
        int step = size + 6;
        // At least one slot, so a narrow rect still shows the overflow count.
        int fit = Math.max(1, r.w / step);
        int n = items.size();
        // When the stacks overflow, one slot is given up for the "+N" count, e.g. r.w 150 and size
        // 30 give step 36 and fit 4, so 7 stacks show 3 icons and "+4". With fit 1 no icon is
        // drawn, only the count.
        int show = n > fit ? fit - 1 : n;
        int y = r.bottom() - size;
        for (int i = 0; i < show; i++) {
            CasinoData.Stack st = items.get(i);
            Rect d = new Rect(r.x + i * step, y, size, size);
            rects.put("pot" + side + "_" + i, d);
            if (gained) { // the gaining side pulses green
                Gfx.fillRoundRect(d.x - 1, d.y - 1, d.w + 2, d.h + 2, 3, 0x52E08E,
                        (int) (60 + 50 * ctx.pulse()));
            }
            Icons.drawItemFit(st.id, d.cx(), d.cy(), size,
                    gone ? Icons.Style.LOCKED : Icons.Style.NORMAL, gone ? 160 : 256);
            if (st.amount > 1 || stackable(st.id)) {
                Text.draw(Text.small, CasinoData.shortAmount(st.amount), d.x, d.y,
                        gone ? 0x9A9A9A : stackColor(st.amount), 0);
            }
            // Shift binds tighter than OR, so the id is base | (side << 6) | i. The two sides stay
            // distinct while i stays below 64.
            ctx.tooltip(d, 0x180000001600L | side << 6 | i,
                    itemName(st.id) + (st.amount > 1 ? " x " + CasinoData.commas(st.amount) : ""));
        }
        if (show < n) {
            Text.draw(Text.bold, "+" + (n - show), r.x + show * step + 2, y + size / 2 - 6,
                    0xF2D98E, 0);
        }
    }

    private boolean itemGame() { return pot != null && pot.present() && game != null; }

    /** True on a blackjack game whose cover is above a Basic table. */
    private boolean coveredGame() {
        return bj != null && game != null && game.game == 2 && bj.cover > 1;
    }

    /** True on a blackjack game whose state reports itself as extended. */
    private boolean bjExtended() {
        return bj != null && game != null && game.game == 2 && bj.extended();
    }

    /** Headline and sub-line for a settled game. */
    static String[] resultText(CasinoData.Game g) {
        return resultText(g, null);
    }

    /** Headline and sub-line. With an item pot present, the sub-line reports estimated values. */
    static String[] resultText(CasinoData.Game g, CasinoData.Pot pot) {
        boolean items = pot != null && pot.present();
        if (g.outcome == 4) { // cancelled - stakes refunded
            // An empty status falls back to a default line.
            return new String[]{"CANCELLED", g.status.isEmpty() ? "Both stakes were returned." : g.status};
        }
        if (g.outcome == 3) { // push - stakes returned
            return new String[]{"PUSH",
                    items ? "Both stakes returned." : "Both stakes returned ("
                            + CasinoData.bm(g.stake) + " each)."};
        }
        String winner = g.outcome == 1 ? g.nameA : g.nameB;
        if (g.you == 2) { // spectators read a third-person line
            return new String[]{winner.toUpperCase() + " WINS",
                    items ? "Item pot est. " + CasinoData.gp(pot.total())
                            : CasinoData.bm(g.payout)};
        }
        boolean won = g.youWon();
        String title = won ? "YOU WIN!" : "YOU LOSE";
        // Blackjack: a natural or a bust becomes the headline.
        if (g.game == 2) {
            int pa = CasinoData.total(g.cardsA);
            int pb = CasinoData.total(g.cardsB);
            // A natural needs exactly two cards totalling 21 on a player win. It is checked before
            // the busts, so it wins the headline.
            if (g.outcome == 1 && g.cardsA.length == 2 && pa == 21) {
                // Any viewer other than side A here is the host, so the lines name the player in
                // third person.
                title = g.you == 0 ? "BLACKJACK!" : "PLAYER BLACKJACK";
            } else if (g.outcome == 2 && pa > 21) {
                title = g.you == 0 ? "BUST" : "PLAYER BUSTS - YOU WIN";
            } else if (g.outcome == 1 && pb > 21) {
                title = g.you == 0 ? "DEALER BUSTS!" : "DEALER BUSTS";
            }
        }
        if (items) {
            // The winner takes both sides, so a win shows the other side's value as the gain, and
            // a loss shows only your own side.
            long mine = g.you == 0 ? pot.valueA : pot.valueB;
            long theirs = g.you == 0 ? pot.valueB : pot.valueA;
            int n = pot.a.size() + pot.b.size();
            String sub = won
                    ? "You take all " + n + " stacks (est. +" + CasinoData.gp(theirs) + ")"
                    : "-" + CasinoData.gp(mine) + " (est.) - " + winner + " takes the pot";
            return new String[]{title, sub};
        }
        // The payout includes the returned stake, e.g. stake 1M and payout 2M read "+2M (your 1M
        // back + 1M)".
        String sub = won
                ? "+" + CasinoData.bm(g.payout) + " (your " + CasinoData.shortAmount(g.stake)
                        + " back + " + CasinoData.shortAmount(g.payout - g.stake) + ")"
                : "-" + CasinoData.bm(g.stake) + " - " + winner + " takes the pot";
        return new String[]{title, sub};
    }

    private void renderControls(UiContext ctx, Rect r, CasinoData.Game g) {
        int bw = Math.min(130, (r.w - 16) / 4);
        if (g.game == 2 && g.has(4) && !g.finished() && bj != null) {
            // Lobby on the far left, then the four decisions, then the timer. The four
            // actions share the space between Lobby and the timer equally.
            int lobbyW = Math.min(bw, 104);
            int timerW = 34;
            // Lobby (+8 gap) and the timer (+4 gap) are reserved first, and the four buttons split
            // the rest. E.g. r.w 600 gives avail 450, buttons 108 wide and a group 447 wide,
            // centred in avail.
            int avail = r.w - lobbyW - 8 - timerW - 4;
            int gap = 5;
            int b4 = Math.min(118, (avail - 3 * gap) / 4);
            int groupW = 4 * b4 + 3 * gap;
            int gx = r.x + lobbyW + 8 + (avail - groupW) / 2;
            Rect hit = new Rect(gx, r.y, b4, r.h);
            Rect stand = new Rect(hit.right() + gap, r.y, b4, r.h);
            Rect dbl = new Rect(stand.right() + gap, r.y, b4, r.h);
            Rect split = new Rect(dbl.right() + gap, r.y, b4, r.h);
            rects.put("hit", hit); rects.put("stand", stand);
            rects.put("double", dbl); rects.put("split", split);
            if (Widgets.button(ctx, hit, 26388279070208L, "Hit", Widgets.ButtonStyle.PRIMARY, true)) send("hit");
            if (Widgets.button(ctx, stand, 26388279070209L, "Stand", Widgets.ButtonStyle.SECONDARY, true)) send("stand");
            boolean canDouble = bj.has(2);
            boolean canSplit = bj.has(1);
            // Falls back to "Dbl" when "Double" plus 8px padding would overflow the button.
            String dl = Text.width(Text.bold, "Double") <= b4 - 8 ? "Double" : "Dbl";
            if (Widgets.button(ctx, dbl, 26388279070211L, dl, Widgets.ButtonStyle.SECONDARY, canDouble)) send("double");
            if (Widgets.button(ctx, split, 26388279070212L, "Split", Widgets.ButtonStyle.SECONDARY, canSplit)) send("split");
            ctx.tooltip(dbl, 26388279070213L, canDouble
                    ? "Double down: +" + CasinoData.bm(bj.stake) + ", exactly one more card, then this hand stands"
                    : (bj.whyDouble.isEmpty() ? "Double down isn't open" : bj.whyDouble));
            ctx.tooltip(split, 26388279070214L, canSplit
                    ? "Split into two hands: +" + CasinoData.bm(bj.stake) + " for the second hand"
                    : (bj.whySplit.isEmpty() ? "Split isn't open" : bj.whySplit));
            int left = g.secondsLeft(ctx.now);
            // 255 means no countdown, so the timer and its tooltip are skipped.
            if (left != 255) {
                // The dial shows left over 30, e.g. 15 seconds gives 0.5. From 8 seconds down it
                // turns red.
                CasinoGfx.timer(split.right() + 4 + timerW / 2, r.cy(), 12.0F,
                        left / 30f, left, left <= 8 ? 0xFF5F57 : 0xC8A24A);
                ctx.tooltip(new Rect(split.right() + 4, r.y, timerW, r.h), 26388279070210L,
                        "Auto-stand in " + left + " seconds" + (bj.split() ? " (this hand)" : ""));
            }
        } else if (g.game == 2 && g.has(4) && !g.finished()) {
            // Without blackjack state only Hit and Stand are offered.
            Rect hit = new Rect(r.cx() - bw - 4, r.y, bw, r.h);
            Rect stand = new Rect(r.cx() + 4, r.y, bw, r.h);
            rects.put("hit", hit); rects.put("stand", stand);
            if (Widgets.button(ctx, hit, 26388279070208L, "Hit", Widgets.ButtonStyle.PRIMARY, true)) send("hit");
            if (Widgets.button(ctx, stand, 26388279070209L, "Stand", Widgets.ButtonStyle.SECONDARY, true)) send("stand");
            int left = g.secondsLeft(ctx.now);
            if (left != 255) {
                CasinoGfx.timer(stand.right() + 22, r.cy(), 12.0F, left / 30f, left,
                        left <= 8 ? 0xFF5F57 : 0xC8A24A);
                ctx.tooltip(new Rect(stand.right() + 8, r.y, 28, r.h), 26388279070210L,
                        "Auto-stand in " + left + " seconds");
            }
        } else {
            String s = g.status;
            if (!g.finished()) {
                // The status is fitted between the two side buttons.
                Text.center(Text.regular, Text.fit(Text.regular, s, r.w - 2 * bw - 30),
                        r.cx(), Text.centerY(Text.regular, r.y, r.h), 0xECE4CF, 0);
            }
        }
        // A local exit is always available, without changing the game state on the host.
        Rect lobbyB = new Rect(r.x, r.y, Math.min(bw, 104), r.h);
        Rect close = new Rect(r.right() - Math.min(bw, 104), r.y, Math.min(bw, 104), r.h);
        rects.put("lobby", lobbyB);
        rects.put("closegame", close);
        if (Widgets.button(ctx, lobbyB, 26388279070224L, "Lobby", Widgets.ButtonStyle.GHOST, true)) {
            showGame = false;
            setup = false;
            send("refresh");
        }
        if (g.finished()) {
            // The final status is fitted between Lobby and Close.
            Text.center(Text.small, Text.fit(Text.small, g.status, r.w - 2 * Math.min(bw, 104) - 20),
                    r.cx(), Text.centerY(Text.small, r.y, r.h), 0xA39D88, 0);
            if (Widgets.button(ctx, close, 26388279070225L, "Close", Widgets.ButtonStyle.SECONDARY, true)) {
                GoopyUi.close();
            }
        } else if (g.game != 2 || !g.has(4)) {
            if (Widgets.button(ctx, close, 26388279070226L, "Hide", Widgets.ButtonStyle.GHOST, true)) {
                GoopyUi.close();
            }
            ctx.tooltip(close, 26388279070227L, "Close the window - the game goes on (a small panel shows it)");
        }
    }

    /** The blackjack table: dealer on top, player hands below, shoe and pot chips at the sides. */
    private void renderBlackjack(UiContext ctx, Rect f, CasinoData.Game g) {
        // Cards scale with the window, between 46px and 100px high.
        int ch = Math.max(46, Math.min(100, ((f.h - 60) * 42) / 100));
        int cw = (ch * 5) / 7;
        boolean small = ch < 64;
        // The shoe sits at the top-right.
        int shoeX = f.right() - cw - 14;
        int shoeY = f.y + 10;
        for (int i = 3; i >= 0; i--) CasinoGfx.cardBack(shoeX + i * 2, shoeY + i, cw, ch, 256);
        // The pot: two chip stacks sized by the stake, at the left.
        float px = f.x + 16 + ch * 0.32f, py = f.cy() + 6;
        // This is log10(stake) - 2 truncated toward zero and capped at 5, e.g. 100,000 gives 3 and
        // 10,000,000 or more gives 5. Small stakes go to zero or below, so both chip stacks clamp
        // to at least 2 chips.
        int stacks = (int) Math.min(5.0, 1.0 + Math.log10(Math.max(1L, g.stake)) - 3.0);
        CasinoGfx.chipStack(px - ch * 0.16f, py, ch * 0.16f, Math.max(2, stacks + 1),
                CasinoGfx.chipColor(g.stake), 256);
        CasinoGfx.chipStack(px + ch * 0.18f, py + 3f, ch * 0.16f, Math.max(2, stacks),
                0xC8283C, 256);
        Text.center(Text.small, "POT", Math.round(px), Math.round(py + 8.0F), 0xC8A24A, 0);
        // Without items, the pot shows twice the player's total, or twice the stake when there is
        // no blackjack state.
        Text.center(Text.small, itemGame() ? "est. " + CasinoData.shortAmount(pot.total())
                        : CasinoData.shortAmount((bj != null ? bj.playerTotal : g.stake) * 2L),
                Math.round(px), Math.round(py + 20.0F), 0xF2D98E, 0);

        // The cover pill sits top-left. Item games are always Basic tables.
        if (bj != null) {
            // An item stake overrides whatever cover the state reports.
            String c = bj.has(8)
                    ? "Item stake - Basic: no split / double"
                    : CasinoData.coverText(bj.cover);
            int col = bj.cover == 4 ? 0xC8A24A
                    : bj.cover == 2 ? 0x4F8DF0 : 0x9A9A9A;
            // The room left of the dealer's label decides whether the long text, the short
            // text or no pill at all fits.
            String dl = g.you == 1 ? "Your dealer" : g.nameB + "'s dealer";
            // The label is measured with "10 + ?" while the dealer's total is hidden (255), else
            // with "21".
            int dealerW = Text.width(Text.bold, dl + "  -  "
                    + (g.totalB == 255 ? "10 + ?" : "21")) + 16;
            // The pill must clear both the shoe and the left edge of the centred dealer label.
            int room = Math.min(shoeX - f.x - 24, f.cx() - dealerW / 2 - 6 - (f.x + 8));
            if (Text.width(Text.small, c) + 10 > room) {
                c = bj.has(8) ? "Items: Basic"
                        : bj.cover == 1 ? "Basic table" : "Cover "
                                + CasinoData.coverShort(bj.cover);
            }
            // If even the short text does not fit, no pill, rect or tooltip is made.
            String fitted = Text.width(Text.small, c) + 10 <= room ? c : null;
            Rect pr = fitted == null ? null : new Rect(f.x + 8, f.y + 8,
                    Text.width(Text.small, fitted) + 10, 13);
            if (pr != null) {
                CasinoGfx.pill(pr.x, pr.y, fitted, col);
                rects.put("cover", pr);
            }
            if (pr != null) ctx.tooltip(pr, 26388279070240L,
                bj.has(8)
                        ? "Item stakes are always Basic tables: no split or double"
                        : (bj.cover == 1 ? "Basic table: the host offers no split or double"
                        : "The host put up " + CasinoData.coverShort(bj.cover) + " the stake ("
                                + CasinoData.bm(bj.hostEscrow) + "): your bets can go up to that"));
        }

        // The table text across the middle, between two faded lines.
        int arcW = Math.min(f.w - 60, 420);
        // With small cards on a finished game, the table text is left out.
        if (!g.finished() || !small) {
            Text.center(small ? Text.small : Text.regular, "BLACKJACK PAYS THE POT",
                f.cx(), f.cy() - 7, 0xD8C486, -1, 120);
            Text.center(Text.small, "DEALER STANDS ON ALL 17s", f.cx(), f.cy() + 7, 0xD8C486, -1, 100);
        }
        Gfx.hlineFade(f.cx() - arcW / 2, f.cy() - 11, arcW, 0xC8A24A, 70);
        Gfx.hlineFade(f.cx() - arcW / 2, f.cy() + 21, arcW, 0xC8A24A, 70);

        // The dealer's hand at the top, with its label above it.
        int dy = f.y + 8;
        String dealerLabel = g.you == 1 ? "Your dealer" : g.nameB + "'s dealer";
        drawHand(ctx, g.cardsB, cardAtB, true, f.cx(), dy + 14, cw, ch, shoeX, shoeY);
        handLabel(dealerLabel, g.totalB, g.cardsB, f.cx(), dy, ch, cw, g.cardsB.length, false);

        // Player hands at the bottom: one centred hand, or two split hands side by side.
        int pyTop = f.bottom() - ch - 22;
        // The banner band is the table space between the dealer and the player hands.
        int gapTop = dy + 14 + ch + 8;
        int gapH = pyTop - gapTop - 8;
        if (gapH >= 40) {
            bannerBand = new Rect(f.x, gapTop, f.w, gapH);
        } else {
            // Too little room between the hands: put the banner to the right of them.
            int handHalf = (cw + 2 * (int) (cw * 0.62f)) / 2 + cw / 2;
            int sideX = f.cx() + handHalf + 8;
            // The side band is at least 120 wide even if that runs past the table's right edge.
            bannerBand = new Rect(sideX, f.cy() - 30, Math.max(120, f.right() - 6 - sideX), 60);
        }
        if (bj != null && bj.split()) {
            renderSplitHands(ctx, f, g, pyTop, cw, ch, shoeX, shoeY);
            // Split hands carry pills above their plates, so the band keeps clear of them.
            if (gapH >= 54) {
                bannerBand = new Rect(f.x, gapTop, f.w, gapH - 14);
            } else {
                // Fallback band runs from under the dealer label to just above the split-hand
                // pills, at least 56 high.
                bannerBand = new Rect(f.x, dy + 15, f.w,
                        Math.max(56, (pyTop - 21) - (dy + 15)));
            }
        } else {
            drawHand(ctx, g.cardsA, cardAtA, false, f.cx(), pyTop, cw, ch, shoeX, shoeY);
            String who = g.you == 0 ? "You" : g.nameA;
            // Only a single hand on a covered table shows its bet. Split hands label their bets
            // themselves.
            if (bj != null && bj.hands.size() == 1 && bj.cover > 1) { // a covered table says what the bet is
                CasinoData.BjHand h = bj.hands.get(0);
                who += "  -  bet " + CasinoData.shortAmount(h.bet)
                        + (h.has(1) ? " (x2)" : "");
                if (h.has(1)) { // doubled
                    int n = g.cardsA.length;
                    // The pill is placed at the right end of the fanned hand.
                    int wid = cw + (n - 1) * handStep(cw, n);
                    Rect dr = new Rect(f.cx() + wid / 2 - 22, pyTop - 15, 32, 13);
                    rects.put("doubled0", dr);
                    CasinoGfx.pill(dr.x, dr.y, "x2", 0xC8A24A);
                    ctx.tooltip(dr, 26388279070241L, "Doubled down: twice the stake on this hand");
                }
            }
            handLabel(who, g.totalA, g.cardsA, f.cx(), pyTop + ch + 5, ch, cw, g.cardsA.length, true);
        }
        if (g.has(8)) { // the host left and the hands were played automatically
            Text.center(Text.small, "The host left - your hand" + (bj != null && bj.split() ? "s were" : " was")
                    + " played with basic strategy.", f.cx(), f.cy() + 26, 0xF2D98E, 0);
        }
    }

    /** Two split hands side by side; the active one is framed in gold. */
    private void renderSplitHands(UiContext ctx, Rect f, CasinoData.Game g, int pyTop,
                                  int cw, int ch, int shoeX, int shoeY) {
        // Split hands use 88% of the single-hand card size, so both fit in their halves.
        int scw = Math.max(26, (cw * 88) / 100), sch = (scw * 7) / 5;
        int top = pyTop + (ch - sch); // share the bottom edge with the single-hand layout
        int half = f.w / 2;
        boolean small = f.w < 560; // narrow window - abbreviate the text
        // At most two hands are drawn, matching the two rows of cardAtH.
        for (int h = 0; h < bj.hands.size() && h < 2; h++) {
            CasinoData.BjHand hand = bj.hands.get(h);
            // Each hand sits at its half's centre pulled 14px toward the middle of the table.
            int cx = h == 0 ? f.x + half / 2 + 14 : f.right() - half / 2 - 14;
            // The plate is as wide as the hand's cards need.
            int n = Math.max(1, hand.cards.length);
            int wid = scw + (n - 1) * handStep(scw, n);
            Rect hr = new Rect(cx - wid / 2 - 7, top - 6, wid + 14, sch + 12);
            rects.put("hand" + h, hr);
            // No hand counts as active once the game is finished.
            boolean active = bj.active == h && !g.finished();
            if (active) {
                // The active plate glows and pulses gold.
                float pulse = ctx.pulse();
                Gfx.glow(hr.x, hr.y, hr.w, hr.h, 6, 0xC8A24A, (int) (70 + 60 * pulse), 5);
                Gfx.roundRect(hr.x, hr.y, hr.w, hr.h, 6, 0xF2D98E, 240);
                Gfx.roundRect(hr.x + 1, hr.y + 1, hr.w - 2, hr.h - 2, 5, 0xC8A24A, 160);
            } else if (!g.finished()) {
                Gfx.roundRect(hr.x, hr.y, hr.w, hr.h, 6, 0x000000, 70);
            }
            drawHand(ctx, hand.cards, cardAtH[h], false, cx, top, scw, sch, shoeX, shoeY, 2 + h, h);
            // The per-hand status pill floats above the plate.
            int pillY = hr.y - 15;
            if (g.finished() && hand.result != 0) {
                boolean hostView = g.you == 1;
                // Result 1 favours the player and 2 the host, 3 is a push. The host reads the same
                // result the other way round.
                boolean good = hostView ? hand.result == 2 : hand.result == 1;
                String r = hand.result == 3 ? "PUSH"
                        : good ? "WIN" : hand.has(4) && !hostView ? "BUST" : "LOSS";
                int col = hand.result == 3 ? 0xF2C94C : good ? 0x52E08E : 0xFF5F57;
                // The amount moved: the winnings over the bet on a player win, the bet otherwise.
                long amount = hand.result == 1 ? hand.paid - hand.bet : hand.bet;
                String paid = hand.result == 3 ? "" : (good ? " +" : " -")
                        + CasinoData.shortAmount(amount);
                // Narrow windows drop the amount and keep only the verdict.
                String t = small ? r : r + paid;
                int pw = Text.width(Text.small, t) + 10;
                Rect pr = new Rect(cx - pw / 2, pillY, pw, 13);
                rects.put("result" + h, pr);
                CasinoGfx.pill(pr.x, pr.y, t, col);
            } else if (active) {
                int pw = Text.width(Text.small, "PLAYING") + 10;
                CasinoGfx.pill(cx - pw / 2, pillY, "PLAYING", 0xC8A24A);
            } else if (hand.has(4)) { // bust
                int pw = Text.width(Text.small, "BUST") + 10;
                CasinoGfx.pill(cx - pw / 2, pillY, "BUST", 0xFF5F57);
            }
            if (hand.has(1) && !small) { // doubled = twice the stake is on it
                Rect dr = new Rect(hr.right() - 26, hr.y - 15, 26, 13);
                rects.put("doubled" + h, dr);
                CasinoGfx.pill(dr.x, dr.y, "x2", 0xC8A24A);
                // Addition binds tighter than OR, so each hand adds h to the base before it is
                // combined.
                ctx.tooltip(dr, 0x180000000000L | 3618 + h, "Doubled down: twice the stake on this hand");
            }
            // The label below the hand: number, total and bet.
            String label = (small ? "H" + (h + 1) : "Hand " + (h + 1)) + "  -  "
                    + (hand.total == 255 ? "-" : Integer.toString(hand.total))
                    + "  -  " + CasinoData.shortAmount(hand.bet)
                    + (small && hand.has(1) ? " x2" : "");
            // Bust colour wins over the gold for 21 or the active hand.
            int col = hand.has(4) ? 0xFF5F57
                    : hand.total == 21 ? 0xF2D98E : active ? 0xF2D98E : 0xECE4CF;
            // The label is capped below half the table width so the two hand labels never meet.
            int tw = Math.min(half - 8, Text.width(Text.bold, label) + 16);
            Gfx.fillRoundRect(cx - tw / 2, pyTop + ch + 4, tw, 15, 7, 0, 150);
            Text.center(Text.bold, Text.fit(Text.bold, label, tw - 8), cx, pyTop + ch + 5, col, 0);
            // Hovering a hand shows its full details.
            ctx.tooltip(hr, 0x180000000000L | 3632 + h,
                    "Hand " + (h + 1) + ": bet " + CasinoData.bm(hand.bet)
                    + (hand.has(1) ? " (doubled)" : "")
                    + (hand.has(8) ? " - split aces get one card" : ""));
        }
        if (!small) {
            String who = g.you == 0 ? "Your hands" : g.nameA + "'s hands";
            Text.center(Text.small, who, f.cx(), pyTop + ch + 6, 0xA39D88, 0);
        }
    }

}
