package com.bribevex.goopy.ui.casino;
import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.Icons;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.ScrollArea;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.Theme;
import com.bribevex.goopy.ui.UiContext;
import com.bribevex.goopy.ui.UiScreen;
import com.bribevex.goopy.ui.Widgets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CasinoScreen extends UiScreen {

    /**
     * The entries line up by index with the chip labels and the "qty" + i rect keys. Negative
     * values are modes rather than amounts.
     */
    static final int[] QTYS = {1, 5, 10, -1, -2};

    private CasinoData.Lobby lobby;
    private CasinoData.Game game;
    private CasinoData.Pot pot;
    private CasinoData.Bj bj;
    private CasinoData.Covers covers;
    private int popupHandle = -1;
    private int qty = 1;
    private long sentAt;
    private final StakeField qtyField = new StakeField(0x180000000103L);
    private long resultAt;
    private Map<String, Rect> rects = new HashMap<>();
    private Rect bannerBand;

    // ---------- shared item-stake confirmation ----------

    private void confirmList(UiContext ctx, Rect r, String heading, List<CasinoData.Stack> items, long value,
                             boolean confirmed, boolean mine, ScrollArea scroll, boolean compact) {
        // When confirmed, 80 px of the heading width is left free for the pill.
        Rect in = box(r, Text.fit(Text.small, heading, r.w - (confirmed ? 80 : 16)),
                mine ? 0xc8a24a : 0x4f8df0);
        if (confirmed) CasinoGfx.pill(r.right() - 72, r.y + 3, "CONFIRMED", 0x52e08e);

        int totalH = 16;
        Rect list = new Rect(in.x, in.y, in.w, in.h - totalH - 2);
        Gfx.hlineFade(in.x, in.bottom() - totalH, in.w, 0x7d6127, 160);
        Text.draw(Text.bold, "Total", in.x + 2, in.bottom() - totalH + 2, 0xece4cf, 0);
        Text.right(Text.bold, "est. " + CasinoData.gp(value), in.right() - 2,
                in.bottom() - totalH + 2, 0xf2d98e, 0);
        rects.put(mine ? "sconfmine" : "sconftheirs", list);

        int rowH = compact ? 20 : 26, icon = compact ? 18 : 24;
        int top = scroll.begin(ctx, list, items.size() * rowH);
        // The scrollbar gutter is reserved only when the rows overflow the list.
        int rw = list.w - (items.size() * rowH > list.h ? ScrollArea.gutter() : 0);
        for (int i = 0; i < items.size(); i++) {
            // Rows outside the scrolled window are skipped. yy below is shifted by the scroll
            // offset.
            if (!scroll.visible(i * rowH, rowH)) continue;
            CasinoData.Stack st = items.get(i);
            int yy = list.y - top + i * rowH;
            if (i % 2 == 0) Gfx.fillRect(list.x, yy, rw, rowH, 0xffffff, 6);
            Icons.drawItemFit(st.id, list.x + 2 + icon / 2, yy + rowH / 2, icon, Icons.Style.NORMAL, 256);
            String val = CasinoData.gp(st.value);
            int vw = Text.width(Text.small, val);
            // Stackable items always show a count, even a single one.
            String name = itemName(st.id) + (st.amount > 1 || stackable(st.id)
                    ? " x " + CasinoData.commas(st.amount) : "");
            Text.draw(Text.small, Text.fit(Text.small, name, rw - icon - vw - 14),
                    list.x + icon + 6, Text.centerY(Text.small, yy, rowH), 0xece4cf, 0);
            Text.right(Text.small, val, list.x + rw - 3, Text.centerY(Text.small, yy, rowH),
                    0xa39d88, 0);
        }
        scroll.end(ctx);
    }

    // ---------- stake bar + popup ----------

    private void renderStakeBar(UiContext ctx, Rect bar, CasinoData.Stake s, boolean compact) {
        boolean confirmStage = s.confirmStage();
        // Flag 4 marks your accept or confirm, and flag 8 the other side's.
        boolean youDone = s.has(4);
        boolean theyDone = s.has(8);

        int bw = compact ? 104 : 150;
        Rect act = new Rect(bar.right() - bw, bar.y, bw, bar.h);
        rects.put(confirmStage ? "sconfirm" : "saccept", act);
        boolean ready = !s.mine.isEmpty() && !s.theirs.isEmpty();
        String label = youDone ? "Waiting..." : confirmStage ? "Confirm" : ready ? "Accept" : "Accept";
        if (Widgets.button(ctx, act, 0x180000001300L, label, Widgets.ButtonStyle.PRIMARY,
                !youDone && ready)) {
            sentAt = 0;
            send(confirmStage ? "sconfirm" : "saccept", s.revision);
        }

        // Quantity chips: -1 is the typed amount, -2 is the whole stack.
        int x = bar.x;
        if (!confirmStage) {
            String[] labels = {"1", "5", "10", "X", "All"};
            int cw = compact ? 24 : 30, xw = compact ? 50 : 64;
            for (int i = 0; i < QTYS.length; i++) {
                // The "All" chip is 8 px wider, and the typed-amount chip uses the wider xw.
                int w = QTYS[i] == -2 ? cw + 8 : cw;
                Rect c = new Rect(x, bar.y + 2, QTYS[i] == -1 ? xw : w, bar.h - 4);
                rects.put("qty" + i, c);
                boolean sel = qty == QTYS[i];
                if (QTYS[i] == -1) {
                    if (qtyField.render(ctx, c, "X", sel)) qty = -1;
                } else {
                    boolean hot = ctx.hover(c);
                    float a = ctx.anim(0x180000001310L | i, hot);
                    Gfx.fillRoundRect(c.x, c.y, c.w, c.h, 4, sel ? 0x2a1d0c :
                            Gfx.mix(Theme.CARD, Theme.CARD_HOVER, a), 240);
                    Gfx.roundRect(c.x, c.y, c.w, c.h, 4, sel ? 0xc8a24a :
                            Gfx.mix(Theme.WELL_EDGE, 0x7d6127, a), 240);
                    Text.center(Text.bold, labels[i], c.cx(), Text.centerY(Text.bold, c.y, c.h),
                            sel ? 0xf2d98e : 0xece4cf, 0);
                    // Picking a fixed amount drops focus from the typed field so keystrokes stop
                    // going into it.
                    if (ctx.clicked(c)) { qty = QTYS[i]; qtyField.setFocused(false); }
                }
                ctx.tooltip(c, 0x180000001320L | i, QTYS[i] == -1
                        ? "Type an amount (250k, 1.5m), then click items"
                        : "A click offers / takes back " + labels[i]);
                x = c.right() + 3;
            }
            x += 6;
        }

        // Status text in whatever room remains.
        String state; int col;
        if (youDone && theyDone) { state = "Starting..."; col = 0x52e08e; }
        else if (theyDone) { state = s.them + (confirmStage ? " confirmed." : " accepted."); col = 0x52e08e; }
        else if (youDone) { state = "Waiting for " + s.them + "..."; col = 0xf2d98e; }
        else if (!ready) {
            state = s.mine.isEmpty() ? "Offer something to accept." : "Waiting for " + s.them + "'s offer.";
            col = 0xa39d88;
        } else { state = confirmStage ? "Check both lists, then Confirm." : "Any change resets both accepts."; col = 0xa39d88; }
        // Status text goes only where more than 30 px remain between the chips and the action
        // button.
        int room = act.x - 8 - x;
        if (room > 30) Text.draw(Text.small, Text.fit(Text.small, state, room), x,
                Text.centerY(Text.small, bar.y, bar.h), col, 0);
    }

    private void renderPopup(UiContext ctx, Rect panel, CasinoData.Challenge c) {
        Gfx.fillRect(panel.x + 2, panel.y + 2, panel.w - 4, panel.h - 4, 0x000000, 150);
        // The popup is capped at 340 x 220 and shrinks to keep 20 px side and 15 px vertical
        // margins in small panels.
        int w = Math.min(340, panel.w - 40), h = Math.min(220, panel.h - 30);
        int x = panel.cx() - w / 2, y = panel.cy() - h / 2;
        Rect box = new Rect(x, y, w, h);
        rects.put("popup", box);
        int accent = CasinoGfx.accent(c.game);
        // Eight widening rings form the shadow, with alpha falling from 88 at i = 1 to 11 at i =
        // 8.
        for (int i = 1; i <= 8; i++)
            Gfx.roundRect(x - i, y - i + 2, w + 2 * i, h + 2 * i, 4 + i, 0x000000,
                    (int) (100 * (1 - i / 9f)));
        Gfx.fillRoundRect(x, y, w, h, 6, 0x040505, 256);
        Gfx.gradientRoundRect(x + 1, y + 1, w - 2, h - 2, 5, 0x1f1712, 0x0c0a08, 256);
        Gfx.roundRect(x + 1, y + 1, w - 2, h - 2, 5, 0xc8a24a, 256);
        Gfx.roundRect(x + 3, y + 3, w - 6, h - 6, 4, 0x3e3013, 220);
        Gfx.fillRect(x + 10, y + 3, w - 20, 2, accent, 230);

        // Left art, right details.
        int iconS = h > 190 ? 46 : 34;
        CasinoGfx.gameIcon(c.game, x + 16 + iconS / 2f, y + 14 + iconS / 2f, iconS, 256);
        int tx = x + 26 + iconS;
        Text.draw(Text.small, "CHALLENGE", tx, y + 12, Gfx.mix(accent, 0xffffff, 0.4f), 0);
        // A zero money stake marks an item-stake challenge.
        boolean items = c.stake == 0;
        Text.draw(Text.bold, Text.fit(Text.bold, c.name + (items
                ? " invites you to an item stake" : " challenges you"), x + w - 12 - tx), tx, y + 25,
                0xf2d98e, 0);
        Text.draw(Text.regular, CasinoData.gameName(c.game), tx, y + 41, 0xece4cf, 0);

        int ty = y + 20 + iconS;
        Gfx.hlineFade(x + 10, ty, w - 20, 0x7d6127, 200);
        ty += 6;
        int big = h > 190 ? 22 : 16;
        if (items) {
            Text.center(Text.small, "Stake", box.cx(), ty, 0xa39d88, 0);
            ty += 12;
            CasinoGfx.bigText("ITEMS", box.cx(), ty + 2, big, 0xf2d98e, 256, 0);
            ty += big + 12;
            Text.center(Text.small, Text.fit(Text.small, "You both choose items next. Winner takes both offers.", w - 20),
                    box.cx(), ty, 0x52e08e, 0);
            ty += 12;
        } else {
            Text.center(Text.small, "Stake (each)", box.cx(), ty, 0xa39d88, 0);
            ty += 12;
            CasinoGfx.bigText(CasinoData.bm(c.stake), box.cx(), ty + 2, big, 0xf2d98e, 256, 0);
            ty += big + 12;
            long pot = c.stake * 2;
            // Tax is a whole percent of both stakes, multiplied before dividing so only the final
            // result truncates. A stake of 1,000,000 with tax 5 gives 2,000,000 - 100,000 =
            // 1,900,000.
            Text.center(Text.small, "Winner gets " + CasinoData.bm(pot
                    - pot * (lobby == null ? 0 : lobby.tax) / 100), box.cx(), ty, 0x52e08e, 0);
            ty += 12;
        }
        // The host code is 1 when you host, 2 when they host and 3 when nobody can. Otherwise game
        // 3 shows the seed requirement, falling back to 5 needed and 0 held without a lobby.
        String host = c.host == 1 ? "You have a dice bag, so you host."
                : c.host == 2 ? c.name + " has a dice bag and hosts."
                : c.host == 3 ? "Nobody has a dice bag - it can't start."
                : c.game == 3
                ? "Needs " + (lobby == null ? 5 : lobby.seedsNeeded) + " mithril seeds each (you have "
                + (lobby == null ? 0 : lobby.seeds) + ")." : "";
        if (!host.isEmpty()) {
            boolean bad = c.host == 3 || (c.game == 3 && lobby != null
                    && lobby.seeds < lobby.seedsNeeded);
            Text.center(Text.small, Text.fit(Text.small, host, w - 20), box.cx(), ty,
                    bad ? 0xff5f57 : 0xa39d88, 0);
            ty += 12;
        }
        // Cover applies only to money-stake game 2 challenges.
        int cover = covers != null && !items && c.game == 2 ? covers.incoming(c.handle) : 0;
        // The cover line is drawn only if it ends above the timer area, which starts at y + h -
        // 54.
        if (cover != 0 && ty + 12 <= y + h - 58) {
            String ct = "Table: " + CasinoData.coverText(cover)
                    + (cover > 1 && c.host == 1 ? " - you put up " + CasinoData.shortAmount(c.stake * cover) : "");
            Rect cr = new Rect(box.cx() - Math.min(w - 20, Text.width(Text.small, ct)) / 2, ty,
                    Math.min(w - 20, Text.width(Text.small, ct)), 12);
            rects.put("popupcover", cr);
            Text.center(Text.small, Text.fit(Text.small, ct, w - 20), box.cx(), ty,
                    cover == 4 ? 0xf2d98e : cover == 2 ? 0x9cc2ff : 0xa39d88, 0);
            ty += 12;
        }

        int left = c.secondsLeft(ctx.now);
        // The floor of 1 keeps the division above from being by zero. 30 is used until the lobby
        // has loaded.
        int total = Math.max(1, lobby == null ? 30 : lobby.challengeSeconds);
        Rect barR = new Rect(x + 16, y + h - 54, w - 32, 6);
        Gfx.fillRoundRect(barR.x, barR.y, barR.w, barR.h, 3, 0x000000, 200);
        // left is whole seconds, so the part of the current second already gone (measured from
        // receivedAt) is subtracted to make the bar shrink smoothly. With left 10, 400 ms in and
        // total 30, this gives 9.6 / 30 = 0.32, clamped to 0..1.
        float frac = Math.max(0, Math.min(1, (left - (ctx.now - c.receivedAt) % 1000 / 1000f) / total));
        // At least 4 px is drawn, so an expired timer still shows a stub.
        Gfx.fillRoundRect(barR.x, barR.y, Math.max(4, Math.round(barR.w * frac)), barR.h, 3,
                left <= 5 ? 0xff5f57 : 0xc8a24a, 230);
        Text.right(Text.small, left + "s", barR.right(), barR.y - 13,
                left <= 5 ? 0xff5f57 : 0xa39d88, 0);

        // Two 16 px margins and two 6 px gaps are taken out before splitting into thirds. Accept
        // gets 20 px extra and Later takes whatever is left, so the row ends exactly at the right
        // margin. At w = 340 this gives 120, 100 and 76.
        int bw = (w - 16 - 16 - 6) / 3, by = y + h - 38;
        Rect acc = new Rect(x + 16, by, bw + 20, 28);
        Rect dec = new Rect(acc.right() + 6, by, bw, 28);
        Rect later = new Rect(dec.right() + 6, by, x + w - 16 - dec.right() - 6, 28);
        rects.put("accept", acc);
        rects.put("decline", dec);
        rects.put("later", later);
        // The else-if chain lets at most one button act per frame. Every branch clears popupHandle
        // to close the popup, but Later sends nothing.
        if (Widgets.button(ctx, acc, 0x180000000D00L, "Accept", Widgets.ButtonStyle.PRIMARY, true)) {
            int[] s = CasinoData.splitStake(c.stake);
            sentAt = 0;
            if (items) send("iaccept", c.handle, c.game);
            else send("accept", c.handle, c.game, s[0], s[1]);
            popupHandle = -1;
        } else if (Widgets.button(ctx, dec, 0x180000000D01L, "Decline", Widgets.ButtonStyle.DANGER, true)) {
            sentAt = 0;
            send("decline", c.handle);
            popupHandle = -1;
        } else if (Widgets.button(ctx, later, 0x180000000D02L, "Later", Widgets.ButtonStyle.GHOST, true)) {
            popupHandle = -1;
        }
        // This runs after the popup's own buttons have read their clicks, so the dim layer behind
        // acts as modal.
        ctx.swallowAllClicks();
    }

    // ---------- game view ----------

    private void renderGame(UiContext ctx, Rect body) {
        CasinoData.Game g = game;

        // Header.
        Rect head = body.top(24);
        Gfx.fillRoundRect(head.x, head.y, head.w, head.h, 4, 0x0d0a07, 220);
        Gfx.roundRect(head.x, head.y, head.w, head.h, 4, 0x7d6127, 200);
        CasinoGfx.gameIcon(g.game, head.x + 14, head.cy(), 18, 256);
        String left = CasinoData.gameName(g.game) + (g.game == 3 || g.game == 4 ? "  -  round " + g.round : "");
        Text.draw(Text.bold, left, head.x + 28, Text.centerY(Text.bold, head.y, head.h),
                0xf2d98e, 0);
        String right = itemGame() ? "Item stake  -  Pot est. " + CasinoData.gp(pot.total())
                : coveredGame()
                ? "Stake " + CasinoData.shortAmount(g.stake) + "  -  Bet " + CasinoData.shortAmount(bj.playerTotal)
                + "  -  Cover " + CasinoData.coverShort(bj.cover) + " (" + CasinoData.shortAmount(bj.hostEscrow) + ")"
                : "Stake " + CasinoData.shortAmount(g.stake) + " each  -  Pot " + CasinoData.shortAmount(g.stake * 2);
        int rx = head.right() - 8;
        Text.right(Text.regular, Text.fit(Text.regular, right, head.w / 2), rx,
                Text.centerY(Text.regular, head.y, head.h), 0xf2d98e, 0);

        // Felt + result pot strip below it, controls at the foot.
        int controlsH = 30;
        // The pot strip exists only in item games and is shorter below 280 px of body height.
        int potH = itemGame() ? (body.h < 280 ? 40 : 48) : 0;
        // The felt gets whatever height is left after the header, the 5 px gap, the controls with
        // their 4 px gap, and the pot strip with its gap when shown.
        Rect tableR = new Rect(body.x, head.bottom() + 5, body.w,
                body.h - head.h - 5 - controlsH - 4 - (potH > 0 ? potH + 4 : 0));
        Rect felt = CasinoGfx.table(tableR);
        // Cleared every frame so a stale band from a previous frame is never reused. A game
        // renderer may set it, otherwise the banner sits in a 60 px band centred on the felt.
        bannerBand = null;
        float banner = 0;

        if (g.game == 2) {
            renderBlackjack(ctx, felt, g);
            // Banner progress stays negative until this game's reveal delay has passed, then rises
            // by 1 every 300 ms. resultAt 0 means no result yet, and it holds at 0. For blackjack,
            // 950 ms after the result gives (950 - 650) / 300 = 1.
            banner = resultAt == 0 ? 0 : (ctx.now - resultAt - 650) / 300f;
        } else if (g.game == 1) {
            renderFiftyFive(ctx, felt, g);
            banner = resultAt == 0 ? 0 : (ctx.now - resultAt - 1100) / 300f;
        } else if (g.game == 3) {
            renderFlowerPoker(ctx, felt, g);
            banner = resultAt == 0 ? 0 : (ctx.now - resultAt - 700) / 300f;
        } else {
            renderDice(ctx, felt, g);
            banner = resultAt == 0 ? 0 : (ctx.now - resultAt - 900) / 300f;
        }

        if (potH > 0) potStrip(ctx, new Rect(body.x, tableR.bottom() + 4, body.w, potH), g);

        // Result banner: animated in after each game's reveal delay.
        if (g.finished() && banner > 0) {
            String[] t = bjExtended() ? CasinoData.bjResultText(g, bj) : resultText(g, pot);
            int color = g.youWon() ? 0x52e08e : g.youLost() ? 0xff5f57 : 0xf2c94c;
            // Spectators get the neutral gold whatever the outcome.
            if (g.you == 2) color = 0xf2d98e;
            Rect band = bannerBand != null ? bannerBand : new Rect(felt.x, felt.cy() - 30, felt.w, 60);
            String sub = t[1];
            // Extended blackjack text first drops everything up to and including the first "  -  "
            // separator.
            if (bjExtended() && Text.width(Text.regular, sub) > band.w - 20) {
                int cut = sub.indexOf("  -  ");
                if (cut >= 0) sub = sub.substring(cut + 5);
            }
            if (Text.width(Text.regular, sub) > band.w - 20) {
                // Cut an over-long result detail at its first " (" or " - ".
                int cut = sub.indexOf(" (") > 0 ? sub.indexOf(" (") : sub.indexOf(" - ");
                if (cut > 0) sub = sub.substring(0, cut);
            }
            CasinoGfx.banner(band, t[0], sub, color, banner);
        }

        renderControls(ctx, new Rect(body.x, body.bottom() - controlsH, body.w, controlsH), g);
    }

    /** Result strip: what was staked, and what each side had in it at the end. */
    private void potStrip(UiContext ctx, Rect r, CasinoData.Game g) {
        CasinoData.Pot p = pot;
        rects.put("pot", r);
        Widgets.well(r);

        boolean done = g.finished();
        // Anyone other than side 1, spectators included, sees side A as "mine".
        boolean meA = g.you != 1;
        boolean watch = g.you == 2;
        String title; int col;
        if (!done) { title = "POT"; col = 0xf2d98e; }
        else if (g.outcome == 3 || g.outcome == 4) {
            title = "RETURNED"; col = 0xf2c94c; }
        else if (g.youWon()) { title = "YOU WON"; col = 0x52e08e; }
        else { title = (g.outcome == 1 ? g.nameA : g.nameB).toUpperCase() + " WON";
            col = watch ? 0xf2d98e : 0xff5f57; }
        // The title column is as wide as the wider of the title and the estimate, plus 14 px
        // padding.
        int titleW = Math.max(Text.width(Text.bold, title),
                Text.width(Text.small, "est. " + CasinoData.gp(p.total()))) + 14;
        Text.draw(Text.bold, Text.fit(Text.bold, title, titleW - 8), r.x + 7, r.y + 4, col, 0);
        Text.draw(Text.small, "est. " + CasinoData.gp(p.total()), r.x + 7, r.bottom() - 15, 0xa39d88, 0);
        Gfx.vline(r.x + titleW, r.y + 4, r.h - 8, 0x7d6127, 160);

        int x0 = r.x + titleW + 6;
        int half = (r.right() - 6 - x0) / 2;
        List<CasinoData.Stack> mine = meA ? p.a : p.b, theirs = meA ? p.b : p.a;
        long vMine = meA ? p.valueA : p.valueB, vTheirs = meA ? p.valueB : p.valueA;
        String meLabel = watch ? g.nameA : "You", themLabel = watch ? g.nameB
                : meA ? g.nameB : g.nameA;
        boolean result = done && (g.outcome == 1 || g.outcome == 2);
        // For a spectator, "won" means side A, the left column, won.
        boolean iWon = result && (watch ? g.outcome == 1 : g.youWon());
        potSide(ctx, new Rect(x0, r.y + 2, half - 6, r.h - 4), meLabel, mine, vMine,
                result && !iWon, false, 0);
        Gfx.vline(x0 + half - 3, r.y + 4, r.h - 8, 0x7d6127, 100);
        potSide(ctx, new Rect(x0 + half + 3, r.y + 2, r.right() - 6 - x0 - half - 3, r.h - 4),
                themLabel, theirs, vTheirs, false, result && iWon, 1);
    }

}
