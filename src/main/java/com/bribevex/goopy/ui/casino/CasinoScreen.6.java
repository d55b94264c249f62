package com.bribevex.goopy.ui.casino;

import com.bribevex.cache.def.ItemDefinition;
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

/** Casino hall screen. */
public final class CasinoScreen extends UiScreen {
    private CasinoData.Lobby lobby;
    private CasinoData.Stake stake;

    private int setupGame = 2;
    private boolean itemMode;             // stake an item instead of gp

    private long sentAt;
    // Typed amount used when the quantity is set to X.
    private final StakeField qtyField = new StakeField(26388279066883L);
    // Scroll positions of the two offer columns.
    private final ScrollArea mineScroll = new ScrollArea(26388279066901L),
            theirsScroll = new ScrollArea(26388279066902L);
    private Map<String, Rect> rects = new HashMap<>();

    /** Summary of the challenge being set up: both players, the prize and the requirement line. */
    private void betSlip(UiContext ctx, Rect sum, CasinoData.PlayerRow target, long stake, String req, boolean ok) {
        Widgets.well(sum);
        int accent = CasinoGfx.accent(setupGame);
        Gfx.fillRect(sum.x + 6, sum.y + 1, sum.w - 12, 2, accent, 200);
        // At most two requirement lines are kept, and the stage height is shrunk so they always
        // fit in the bottom band.
        int reqLines = Math.min(2, Text.wrap(Text.small, req, sum.w - 16).size());
        int reqH = reqLines * 12 + 6;
        Rect stage = new Rect(sum.x + 4, sum.y + 6, sum.w - 8, sum.h - reqH - 10);
        // Below 74 px the columns with icons don't fit, so a one- or two-line text summary is used
        // instead.
        boolean roomy = stage.h >= 74;
        String them = target == null ? "Pick a player" : target.name;
        // Both players stake the same amount, so the pot is twice one stake. A zero or negative
        // stake shows no pot.
        long pot = stake > 0 ? stake * 2 : 0;
        if (itemMode) {
            if (roomy) {
                int colW = stage.w / 3;
                // The item layout is about 70 px tall and is centred vertically, never starting
                // above the stage.
                int top = stage.y + Math.max(0, (stage.h - 70) / 2);
                String[] who = {"You", them};
                int[] icons = {4151, 995};
                for (int k = 0; k < 2; k++) {
                    int cx = k == 0 ? stage.x + colW / 2 : stage.right() - colW / 2;
                    CasinoGfx.person(cx, top + 9, 9.0f,
                            k == 0 ? 0xC8A24A : target == null ? 0x6E6B5D : Theme.EMERALD_LIGHT, 256);
                    Text.center(Text.bold, Text.fit(Text.bold, who[k], colW - 8), cx, top + 22, 0xF2D98E, 0);
                    Icons.drawItemFit(icons[k], cx, top + 50, 30, Icons.Style.NORMAL, 256);
                    Text.center(Text.small, "your choice", cx, top + 68, 0xA39D88, 0);
                }
                int bigH = Math.min(22, stage.h / 5);
                Text.center(Text.small, "WINNER TAKES", stage.cx(), top + 22, 0xA39D88, 0);
                CasinoGfx.bigText("BOTH OFFERS", stage.cx(), top + 36, bigH, 0x52E08E, 256, 0);
                Text.center(Text.small, "no house tax", stage.cx(), top + 40 + bigH, 0x6E6B5D, 0);
                CasinoGfx.gameIcon(setupGame, stage.cx(), top + 6, 22.0f, 256);
            } else {
                int sx = sum.x + 8, sy = sum.y + 6;
                Text.draw(Text.regular, Text.fit(Text.regular,
                        CasinoData.gameName(setupGame) + " vs " + them + " - item stake", sum.w - 16),
                        sx, sy, 0xF2D98E, 0);
                sy += 15;
                // The second line is drawn only if it ends within 4 px of the stage bottom.
                if (sy + 12 <= stage.bottom() + 4)
                    Text.draw(Text.small, Text.fit(Text.small,
                            "You both choose items next. Winner takes both offers.", sum.w - 16),
                            sx, sy, 0x52E08E, 0);
            }
        } else if (roomy) {
            int colW = stage.w / 3;
            int chipR = Math.max(9, Math.min(15, stage.h / 7));
            int blockH = Math.min(stage.h, 40 + chipR * 3 + 18);
            int top = stage.y + (stage.h - blockH) / 2;
            int cy = top + blockH / 2;
            String[] who = {"You", them};
            for (int k = 0; k < 2; k++) {
                int cx = k == 0 ? stage.x + colW / 2 : stage.right() - colW / 2;
                CasinoGfx.person(cx, top + 9, 9.0f,
                        k == 0 ? 0xC8A24A : target == null ? 0x6E6B5D : Theme.EMERALD_LIGHT, 256);
                Text.center(Text.bold, Text.fit(Text.bold, who[k], colW - 8), cx, top + 22, 0xF2D98E, 0);
                if (stake > 0) {
                    int chipsBottom = top + 40 + chipR * 2 + 4;
                    // More chips for bigger stakes.
                    CasinoGfx.chipStack(cx, chipsBottom, chipR,
                            2 + (int) Math.min(4.0, Math.log10(Math.max(1L, stake)) - 3.0),
                            CasinoGfx.chipColor(stake), 256);
                    Text.center(Text.small, CasinoData.bm(stake), cx, chipsBottom + 6, 0xF2D98E, 0);
                }
            }
            int bigH = Math.min(24, stage.h / 5);
            Text.center(Text.small, "WINNER TAKES", stage.cx(), cy - 10 - bigH / 2 - 12, 0xA39D88, 0);
            // Winner's amount is the pot minus the house tax, with the tax floored by integer
            // division. For example, a 1,000,000 stake at 5% makes a 2,000,000 pot, 100,000 tax
            // and 1,900,000 paid out.
            CasinoGfx.bigText(stake > 0 ? CasinoData.shortAmount(pot - pot * lobby.tax / 100) : "-",
                    stage.cx(), cy - 6 - bigH / 2, bigH, stake > 0 ? 0x52E08E : 0x6E6B5D, 256, 0);
            Text.center(Text.small, lobby.tax == 0 ? "no house tax" : lobby.tax + "% house tax",
                    stage.cx(), cy + bigH / 2 + 6, 0x6E6B5D, 0);
            CasinoGfx.gameIcon(setupGame, stage.cx(), top + 6, 22.0f, 256);
        } else {
            int sx = sum.x + 8, sy = sum.y + 6;
            Text.draw(Text.regular, Text.fit(Text.regular, CasinoData.gameName(setupGame) + " vs " + them, sum.w - 16),
                    sx, sy, 0xF2D98E, 0);
            sy += 15;
            if (stake > 0 && sy + 12 <= stage.bottom() + 4)
                Text.draw(Text.small, Text.fit(Text.small, "Each stakes " + CasinoData.bm(stake) + ". Winner gets "
                        + CasinoData.bm(pot - pot * lobby.tax / 100) + ".", sum.w - 16), sx, sy, 0x52E08E, 0);
        }
        // This wraps at the same width as above, so the line count matches reqLines and only the
        // lines that were reserved get drawn.
        List<String> lines = Text.wrap(Text.small, req, sum.w - 16);
        int ry = sum.bottom() - reqH + 2;
        Gfx.hlineFade(sum.x + 6, ry - 3, sum.w - 12, 0x7D6127, 140);
        for (int i = 0; i < reqLines; i++)
            Text.center(Text.small, lines.get(i), sum.cx(), ry + i * 12, ok ? 0xA39D88 : 0xFF5F57, 0);
    }

    // Challenge waiting to be sent; 65535 means no target.
    private int pendingHandle = 65535;
    private int pendingGame;
    private long pendingStake;
    private boolean pendingItems;
    private Rect bannerBand;

    private void sendChallenge() {
        // An item challenge takes priority over a gp one. Only this path clears pendingItems.
        if (pendingItems && pendingHandle != 65535) {
            sentAt = 0; send("ichal", pendingGame, pendingHandle); pendingHandle = 65535; pendingItems = false; return;
        }
        // A gp challenge is sent only with a target and a positive stake. Resetting the handle to
        // 65535 keeps it from being sent twice.
        if (pendingHandle != 65535 && pendingStake > 0) {
            int[] s = CasinoData.splitStake(pendingStake);
            sentAt = 0; send("chal", pendingGame, pendingHandle, s[0], s[1]); pendingHandle = 65535; return;
        }
    }

    /** Item name, marked when noted; falls back to the id when the definition can't be read. */
    static String itemName(int id) {
        try {
            ItemDefinition d = ItemDefinition.lookup(id);
            String n = d.name == null ? "Item " + id : d.name;
            // An item with a noted_item_id other than -1 is shown as noted.
            return d.noted_item_id != -1 ? n + " (noted)" : n;
        } catch (RuntimeException e) { return "Item " + id; }
    }

    private static boolean stackable(int id) {
        // Items whose definition can't be read count as not stackable, so a single one shows no
        // count.
        try { return ItemDefinition.lookup(id).stackable; } catch (RuntimeException e) { return false; }
    }

    /** Compact stack count: millions from 10M, thousands from 100K, the plain number below. */
    static String stackText(long n) {
        // Division truncates, so 12,345,678 shows as "12M" and 250,000 as "250K", while 99,999
        // stays plain.
        if (n >= 10_000_000) return n / 1_000_000 + "M";
        if (n >= 100_000) return n / 1_000 + "K";
        return Long.toString(n);
    }

    /** Stack count colour: green from 10M, white from 100K, yellow below. */
    static int stackColor(long n) {
        return n >= 10_000_000 ? 0xff80 : n >= 100_000 ? 0xffffff : 0xffff00;
    }

    /** Item slot: framed background, item icon and stack count. */
    private static void itemSlot(Rect d, int id, long amount, Icons.Style style, float hot, int edge) {
        Gfx.fillRoundRect(d.x, d.y, d.w, d.h, 3, 0x040505, 256);
        Gfx.gradientRoundRect(d.x+1, d.y+1, d.w-2, d.h-2, 2, 0x161B17, 0x0a0d0c, 256);
        Gfx.roundRect(d.x+1, d.y+1, d.w-2, d.h-2, 2, Gfx.mix(edge, 0xC8A24A, hot), 256);
        // Empty slots, id 0 or amount 0, draw only the frame.
        if (id > 0 && amount > 0) {
            Icons.drawItem(id, d.cx() - 16, d.cy() - 16, style, style == Icons.Style.NORMAL ? 256 : 235);
            // Stackable items show their count even when it is 1.
            if (amount > 1 || stackable(id)) Text.draw(Text.small, stackText(amount), d.x + 2, d.y + 1,
                    style == Icons.Style.NORMAL ? stackColor(amount) : 0x9A9A9A, 0);
        }
    }

    private int qty = 1;                 // amount per click; -1: typed amount, -2: everything

    /**
     * The amount for one click is capped at what is available. For example, qty 5 with 3 left
     * gives 3, and a typed amount of zero or less gives 0, which the senders ignore.
     */
    private long qtyAmount(long all) {
        if (qty == -2) return all;
        if (qty == -1) { long v = qtyField.value(); return v > 0 ? Math.min(v, all) : 0; }
        return Math.min(qty, all);
    }

    private void offerItem(int slot, int id, long amount) {
        if (amount <= 0) return;
        // The count is capped at Integer.MAX_VALUE before it is split into the two ints sent with
        // the request.
        int[] s = CasinoData.splitStake(Math.min(Integer.MAX_VALUE, amount));
        sentAt = 0; send("soffer", slot, id, s[0], s[1]);
    }

    private void removeItem(int id, long amount) {
        if (amount <= 0) return;
        int[] s = CasinoData.splitStake(Math.min(Integer.MAX_VALUE, amount));
        sentAt = 0; send("sremove", id, s[0], s[1]);
    }

    /** Item-stake screen: header with the decline button and step, then the offer or confirm stage and the bottom bar. */
    private void renderStake(UiContext ctx, Rect body) {
        CasinoData.Stake s = stake;
        boolean compact = body.w < 640 || body.h < 330;
        boolean confirmStage = s.confirmStage();
        int accent = CasinoGfx.accent(s.game);

        Rect head = body.top(22);
        Rect dec = new Rect(head.x, head.y, compact ? 66 : 84, head.h);
        rects.put("sdecline", dec);
        // Declining returns at once, so nothing else of the stake screen is drawn this frame.
        if (Widgets.button(ctx, dec, 26388279070720L, "Decline",
                Widgets.ButtonStyle.DANGER, true)) { declineStake(); return; }
        String step = confirmStage ? "STEP 2 OF 2 - CONFIRM" : "STEP 1 OF 2 - OFFER";
        if (compact) step = confirmStage ? "2/2 CONFIRM" : "1/2 OFFER";
        int stepW = Text.width(Text.small, step) + 12;
        CasinoGfx.pill(head.right() - stepW, head.y + 4, step, confirmStage ? 0x52E08E : accent);
        CasinoGfx.gameIcon(s.game, dec.right() + 14, head.cy(), 18, 256);
        String title = (confirmStage ? "Confirm: " : "Item stake: ") + CasinoData.gameName(s.game)
                + " vs " + s.them;
        // The title takes the space between the game icon and the step pill.
        Text.draw(Text.bold, Text.fit(Text.bold, title, head.right() - stepW - 8 - (dec.right() + 26)),
                dec.right() + 26, Text.centerY(Text.bold, head.y, head.h), 0xF2D98E, 0);
        int y = head.bottom() + 3;
        Text.draw(Text.small, Text.fit(Text.small, s.rules, body.w - 4), body.x + 2, y,
                Gfx.mix(accent, 0xffffff, 0.45f), 0);
        y += 14;

        int barH = compact ? 26 : 30;
        Rect bar = new Rect(body.x, body.bottom() - barH, body.w, barH);
        // The offer or confirm area ends 5 px above the bottom bar.
        Rect area = new Rect(body.x, y, body.w, bar.y - 5 - y);
        if (confirmStage) renderStakeConfirm(ctx, area, s, compact);
        else renderStakeOffer(ctx, area, s, compact);
        renderStakeBar(ctx, bar, s, compact);
    }

    /** STEP 1: your inventory on the left, the two offer columns filling the rest. */
    private void renderStakeOffer(UiContext ctx, Rect area, CasinoData.Stake s, boolean compact) {
        int slot = compact ? 33 : 38, gap = compact ? 1 : 3;
        // 4 columns by 7 rows, or 7 by 4 when seven rows don't fit.
        int cols = 4, rows = 7, head = 23;
        // Non-compact sizes give 7 * 41 - 3 + 23 + 6 = 313 px for seven rows. Below that height,
        // the grid turns sideways to 7 by 4.
        if (rows * (slot + gap) - gap + head + 6 > area.h) { cols = 7; rows = 4; }
        int gridW = cols * (slot + gap) - gap;
        int gridH = rows * (slot + gap) - gap;
        Rect invBox = new Rect(area.x, area.y, gridW + 12, Math.min(area.h, gridH + head + 8));
        Rect in = box(invBox, "Your inventory", 0xC8A24A);
        long[] shown = s.shown();
        int gx = in.x + (in.w - gridW) / 2, gy = in.y + 1;
        // All 28 slots are always laid out, even past the end of the inventory, so the grid keeps
        // its shape.
        for (int i = 0; i < 28; i++) {
            Rect d = new Rect(gx + (i % cols) * (slot + gap), gy + (i / cols) * (slot + gap), slot, slot);
            rects.put("sinv" + i, d);
            CasinoData.Stack st = i < s.inventory.size() ? s.inventory.get(i) : null;
            // A stack beyond the end of shown() counts as having nothing left.
            long left = st != null && i < shown.length ? shown[i] : 0;
            boolean blocked = st != null && st.has(1);
            boolean usable = st != null && left > 0 && !blocked;
            boolean hot = usable && ctx.hover(d);
            // Indices stay below 0x40 with 28 slots, so these animation ids never overlap the
            // tooltip ids built from the 0x1140 base.
            float a = ctx.anim(0x18_0000_0011_00L | i, hot);
            itemSlot(d, st == null ? 0 : st.id, left, blocked ? Icons.Style.LOCKED : Icons.Style.NORMAL, a,
                    st != null && st.has(2) ? 0x8A6A2A : Theme.WELL_EDGE);
            // Untradeable marker: a red crossed circle in the corner.
            if (blocked && left > 0) {
                float bx = d.right() - 7.5f, by = d.bottom() - 7.5f;
                Gfx.fillCircle(bx, by, 5.5f, 0x2A0606, 240);
                Gfx.ring(bx, by, 5.0f, 1.5f, 0xFF5F57, 256);
                Gfx.line(bx - 3.2f, by + 3.2f, bx + 3.2f, by - 3.2f, 1.5f, 0xFF5F57, 256);
            }
            if (st != null && st.id != 0 && left > 0) {
                String tip = itemName(st.id) + (left > 1 ? " x " + CasinoData.commas(left) : "")
                        + (blocked ? " - untradeable, can't be staked" : st.has(2)
                        ? " - the game needs some of these; only the rest can be staked"
                        : " - click: offer, right-click: offer all");
                ctx.tooltip(d, 0x18_0000_0011_40L | i, tip);
                if (usable) {
                    // Only what is held and not yet offered can be staked, floored at 0. A
                    // right-click offers all of that, and a plain click offers the per-click
                    // quantity.
                    long all = Math.max(0, s.held(st.id) - s.offered(st.id));
                    if (ctx.takeRightClick(d) != null) offerItem(i, st.id, all);
                    else if (ctx.clicked(d)) offerItem(i, st.id, qtyAmount(all));
                }
            }
        }

        // The two offer columns share the width right of the inventory.
        int ox = invBox.right() + 6;
        int ow = (area.right() - ox - 6) / 2;
        Rect mineR = new Rect(ox, area.y, ow, area.h);
        Rect theirsR = new Rect(ox + ow + 6, area.y, area.right() - ox - ow - 6, area.h);
        offerBox(ctx, mineR, "Your offer", s.mine, s.yourValue, s.has(4), true, mineScroll, slot, gap);
        offerBox(ctx, theirsR, s.them + "'s offer", s.theirs, s.theirValue, s.has(8), false, theirsScroll, slot, gap);
    }

    /** One offer column: heading, scrollable item grid and the estimated value. */
    private void offerBox(UiContext ctx, Rect r, String heading, java.util.List<CasinoData.Stack> items,
            long value, boolean accepted, boolean mine, ScrollArea scroll, int slot, int gap) {
        // Shorten the heading when it would run into the ACCEPTED pill.
        if (accepted && Text.width(Text.small, heading) > r.w - 76)
            heading = mine ? "You" : heading.endsWith("'s offer") ? heading.substring(0, heading.length() - 8) : heading;
        // The heading leaves room for the ACCEPTED pill on the right when it is shown.
        Rect in = box(r, Text.fit(Text.small, heading, r.w - (accepted ? 72 : 16)), mine ? 0xC8A24A : 0x4F8DF0);
        if (accepted) CasinoGfx.pill(r.right() - 62, r.y + 3, "ACCEPTED", 0x52E08E);

        int valueH = 14;
        Rect list = new Rect(in.x, in.y, in.w, in.h - valueH - 2);
        String est = "est. " + CasinoData.gp(value);
        Gfx.hlineFade(in.x, in.bottom() - valueH, in.w, 0x7D6127, 120);
        // The stack count is shown only when it fits beside the estimate.
        String count = items.isEmpty() ? "Nothing yet" : items.size() + (items.size() == 1 ? " stack" : " stacks");
        if (Text.width(Text.small, count) + Text.width(Text.small, est) + 10 <= in.w)
            Text.draw(Text.small, count, in.x + 2, in.bottom() - valueH + 2, 0xA39D88, 0);
        Text.right(Text.small, est, in.right() - 2, in.bottom() - valueH + 2, value > 0 ? 0xF2D98E : 0x6E6B5D, 0);
        rects.put(mine ? "smineval" : "stheirsval",
                new Rect(in.x, in.bottom() - valueH, in.w, valueH));

        // An empty offer returns before scroll.begin, so begin and end are always paired.
        if (items.isEmpty()) {
            java.util.List<String> lines = Text.wrap(Text.small, mine
                    ? "Click items in your inventory to offer them." : "Nothing offered yet.", list.w - 8);
            for (int i = 0; i < lines.size() && i < 3; i++)
                Text.center(Text.small, lines.get(i), list.cx(), list.y + 10 + i * 12, 0x6E6B5D, 0);
            return;
        }
        int usable = list.w - ScrollArea.gutter();
        // There is always at least one column, even when the list is narrower than one slot.
        int cols = Math.max(1, (usable + gap) / (slot + gap));
        // Rows are rounded up, so 10 stacks in 4 columns make 3 rows.
        int rowsN = (items.size() + cols - 1) / cols;
        int content = rowsN * (slot + gap);
        int top = scroll.begin(ctx, list, content);
        int gx = list.x + Math.max(0, (usable - (cols * (slot + gap) - gap)) / 2);
        for (int i = 0; i < items.size(); i++) {
            int yy = (i / cols) * (slot + gap);
            // Rows scrolled out of view are skipped, but their indices stay fixed so the rect keys
            // match item positions.
            if (!scroll.visible(yy, slot)) continue;
            CasinoData.Stack st = items.get(i);
            Rect d = new Rect(gx + (i % cols) * (slot + gap), list.y - top + yy, slot, slot);
            rects.put((mine ? "smine" : "stheirs") + i, d);
            // Only your own items react to hover, since only those can be taken back.
            boolean hot = mine && ctx.hover(d) && list.contains(ctx.mouseX, ctx.mouseY);
            float a = ctx.anim(0x18_0000_0000_00L | (mine ? 0x1200L : 0x1240L) | i, hot);
            itemSlot(d, st.id, st.amount, Icons.Style.NORMAL, a, mine ? Theme.WELL_EDGE : Gfx.blend(0x4F8DF0, 0, 120));
            if (list.contains(ctx.mouseX, ctx.mouseY))
                ctx.tooltip(d, 0x18_0000_0000_00L | (mine ? 0x1280L : 0x12C0L) | i,
                        itemName(st.id) + (st.amount > 1 ? " x " + CasinoData.commas(st.amount) : "")
                        + " - est. " + CasinoData.gp(st.value) + (mine ? " (click: take back)" : ""));
            // Clicks count only while the pointer is inside the list, so slots drawn under the
            // scroll clip can't be taken back.
            if (mine && list.contains(ctx.mouseX, ctx.mouseY)) {
                if (ctx.takeRightClick(d) != null) removeItem(st.id, st.amount);
                else if (ctx.clicked(d)) removeItem(st.id, qtyAmount(st.amount));
            }
        }
        scroll.end(ctx);
    }

    /** STEP 2: both offers side by side. */
    private void renderStakeConfirm(UiContext ctx, Rect area, CasinoData.Stake s, boolean compact) {
        // The confirm stage reuses the offer-stage scroll areas, so each column keeps its scroll
        // position between the two steps.
        int w = (area.w - 6) / 2;
        Rect left = new Rect(area.x, area.y, w, area.h);
        Rect right = new Rect(area.x + w + 6, area.y, area.w - w - 6, area.h);
        confirmList(ctx, left, "You stake", s.mine, s.yourValue, s.has(4), true, mineScroll, compact);
        confirmList(ctx, right, s.them + " stakes", s.theirs, s.theirValue, s.has(8), false, theirsScroll, compact);
    }
}
