/*
 * Shows a panel of skilling tasks driven entirely by state the server pushes, and turns clicks
 * into commands. onMessage parses type-1 messages into a State snapshot through State.read,
 * replaces the held snapshot, and opens the screen when flag bit 0 is set and it is not already
 * open. render reads that snapshot every frame, draws the frame, tabs and footer, and hands the
 * body to renderTask or renderShop depending on the tab. Action commands go through send, which
 * throttles them through one shared timestamp, while tab switches and close are sent directly.
 * onReset drops the snapshot so the next render shows the loading state.
 */
package com.bribevex.goopy.ui.skillingtasks;

import com.bribevex.cache.def.ItemDefinition;
import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.GoopyUi;
import com.bribevex.goopy.ui.GoopyUiProtocol;
import com.bribevex.goopy.ui.GoopyUiReader;
import com.bribevex.goopy.ui.Icons;
import com.bribevex.goopy.ui.ItemGrid;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.ScrollArea;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.Theme;
import com.bribevex.goopy.ui.UiContext;
import com.bribevex.goopy.ui.UiScreen;
import com.bribevex.goopy.ui.Widgets;

import java.util.ArrayList;
import java.util.List;

/**
 * The Skilling Tasks panel: a task tab with the current task, the
 * difficulty rows and a side column of points, streak and fragment
 * progress, and a points shop tab. Sends {@code assign},
 * {@code reroll}/{@code cancel}, {@code pay}, {@code tab} and the shop
 * {@code buy} commands.
 */
public final class SkillingTasksScreen extends UiScreen {

    private static final long K = 23089744183296L;
    private static final long K_BTN = 23094039150592L;
    private static final long K_DIFF = 23098334117888L;
    private static final long K_SHOP = 23102629085184L;
    private static final int SEND_GAP_MS = 600;

    /**
     * Indexed by difficulty; the task card falls back to a neutral colour for an out-of-range
     * difficulty, while the rotation rows clamp any index above 4 to the last colour.
     */
    private static final int[] DIFF_COLOURS =
            {0x7BEAA9, 0x6FA8DC, 0xE9C646, 0xEC8A2C, 0xE2443A};

    /**
     * One parsed server snapshot; render also writes tab locally so a tab click shows at once,
     * before the server's reply arrives.
     */
    public static final class State {
        public int revision;
        public int flags;
        public int tab;

        /**
         * Four parallel lists that read fills together, one entry per difficulty, so the same
         * index addresses name, points, open flag and level text; renderTask relies on their sizes
         * being equal.
         */
        public final List<String> diffNames = new ArrayList<>();
        public final List<Integer> diffPoints = new ArrayList<>();
        public final List<Boolean> diffOpen = new ArrayList<>();
        public final List<String> diffLevels = new ArrayList<>();

        public String task = "";
        public String skill = "";
        public int icon;
        public int difficulty;
        public int done;
        public int amount;
        public long points;
        public int streak;
        public int completed;
        public int streakBonus;
        public int nextFragment;
        public String rerollCost = "";
        public String cancelCost = "";
        /**
         * -1 means the message carried no pay mode, which hides the pay toggle and the costs in
         * the button labels; 0 is points and 1 is coins, as the toggle in renderTask uses them.
         */
        public int payWith = -1;
        /**
         * Each entry is {item id, amount, price in points} in wire order; the list index is what
         * the buy command sends back.
         */
        public final List<int[]> shop = new ArrayList<>();
        public String notice = "";

        /**
         * Bit 0 of flags means the panel should be open; render separately tests bit 1 for the
         * switched-off footer.
         */
        public boolean open() {
            return (flags & 1) != 0;
        }

        public boolean hasTask() {
            return !task.isEmpty();
        }

        /**
         * Fields are read in exactly the wire order, so a field added here must be added at the
         * same position on the sending side, or every later field shifts.
         */
        public static State read(GoopyUiReader in) throws GoopyUiReader.MalformedException {
            State s = new State();
            s.revision = in.u16();
            s.flags = in.u8();
            s.tab = in.u8();
            int diffs = in.count8(5);
            for (int i = 0; i < diffs; i++) {
                s.diffNames.add(in.str(40));
                s.diffPoints.add(in.u8());
                s.diffOpen.add(in.u8() != 0);
                s.diffLevels.add(in.str(40));
            }
            s.task = in.str(120);
            s.skill = in.str(40);
            s.icon = in.u16();
            s.difficulty = in.u8();
            s.done = in.u16();
            s.amount = in.u16();
            long hi = in.u16();
            // Points arrive as two 16-bit halves, high first, and hi is a long so the shift cannot
            // go negative: hi 1 and low 5 give 65536 + 5 = 65541.
            s.points = (hi << 16) | in.u16();
            s.streak = in.u16();
            s.completed = in.u16();
            s.streakBonus = in.u8();
            s.nextFragment = in.u16();
            s.rerollCost = in.str(40);
            s.cancelCost = in.str(40);
            int shop = in.count8(40);
            for (int i = 0; i < shop; i++) {
                s.shop.add(new int[] {in.u16(), in.u16(), in.u16()});
            }
            s.notice = in.str(120);
            // The pay mode is only present in newer messages.
            if (in.remaining() > 0) {
                s.payWith = in.u8();
            }
            return s;
        }
    }

    private State state;
    private final ScrollArea shopScroll = new ScrollArea(23089744183305L);
    private long sentAt;

    public SkillingTasksScreen() {
        super(GoopyUiProtocol.SCREEN_SKILLING_TASKS);
    }

    @Override
    public void onMessage(int type, GoopyUiReader in) throws GoopyUiReader.MalformedException {
        // Only message type 1 carries state; every other type is ignored without touching the
        // current snapshot.
        if (type != 1) {
            return;
        }
        State s = State.read(in);
        // The snapshot is replaced even when the screen stays closed, so it is already current the
        // next time the screen opens.
        this.state = s;
        // Opening happens only on the closed-to-open transition, so repeated updates while open
        // keep the shop scroll position.
        if (s.open() && !GoopyUi.isOpen(this)) {
            shopScroll.reset();
            GoopyUi.open(this);
        }
    }

    @Override
    public void onClose() {
        // The close command is best effort; a RuntimeException from sending is swallowed so
        // closing the screen itself never fails.
        try {
            GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_SKILLING_TASKS, "close");
        } catch (RuntimeException ignored) {
        }
    }

    @Override
    public void onReset() {
        // With state null, render shows only the loading message until the next type-1 message
        // arrives.
        state = null;
    }

    @Override
    public int preferredWidth() {
        return 600;
    }

    @Override
    public int preferredHeight() {
        return 430;
    }

    @Override
    public int minWidth() {
        return 520;
    }

    @Override
    public int minHeight() {
        return 380;
    }

    // Drops commands sent within 600 ms of the previous one.
    private boolean send(String action, int... args) {
        long now = System.currentTimeMillis();
        if (now - sentAt < 600) {
            return false;
        }
        sentAt = now;
        GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_SKILLING_TASKS, action, args);
        return true;
    }

    /**
     * Falls back to "Item <id>" both when the definition has no name and when the lookup throws a
     * RuntimeException.
     */
    static String itemName(int id) {
        try {
            String n = ItemDefinition.lookup(id).name;
            return n == null ? "Item " + id : n;
        } catch (RuntimeException e) {
            return "Item " + id;
        }
    }

    @Override
    public void render(UiContext ctx, Rect panel) {
        State s = state;
        // A null subtitle while loading leaves the frame header without the points line.
        String sub = s == null ? null
                : s.points + " Skilling points  -  streak " + s.streak
                        + "  -  " + s.completed + " tasks done";
        Widgets.Frame f = Widgets.frame(ctx, panel, "Skilling Tasks", sub);
        // Returning straight after close skips drawing the rest of the panel for this frame.
        if (f.closeClicked) {
            GoopyUi.close();
            return;
        }
        if (s == null) {
            Widgets.emptyState(f.content, null, "Loading your task...", null);
            return;
        }
        Rect c = f.content.inset(8);

        // ---- tab switch ----
        int tabW = 130;
        Rect t1 = new Rect(c.x, c.y, tabW, 24);
        Rect t2 = new Rect(c.x + tabW + 6, c.y, tabW, 24);
        // The click only acts when this tab is not already selected; s.tab is set locally for
        // immediate feedback, and the tab command bypasses send's throttle.
        if (Widgets.button(ctx, t1, 23094039150593L, "Task",
                s.tab == 0 ? Widgets.ButtonStyle.PRIMARY : Widgets.ButtonStyle.GHOST, true)
                && s.tab != 0) {
            s.tab = 0;
            GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_SKILLING_TASKS, "tab", 0);
        }
        if (Widgets.button(ctx, t2, 23094039150594L, "Points shop",
                s.tab == 1 ? Widgets.ButtonStyle.PRIMARY : Widgets.ButtonStyle.GHOST, true)
                && s.tab != 1) {
            s.tab = 1;
            GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_SKILLING_TASKS, "tab", 1);
        }
        Text.right(Text.bold, s.points + " pts", c.right(), Text.centerY(Text.bold, c.y, 24),
                15915406, 0);

        int footH = 18;
        // The body height is the content height minus the 24 px tab row, 6 px gaps above and
        // below, and the 18 px footer: with c.h 400 it is 400 - 24 - 12 - 18 = 346.
        Rect body = new Rect(c.x, c.y + 24 + 6, c.w, c.h - 24 - 12 - footH);
        Rect foot = new Rect(c.x, c.bottom() - footH, c.w, footH);
        if (s.tab == 1) {
            renderShop(ctx, body, s);
        } else {
            renderTask(ctx, body, s);
        }
        // Footer priority is the server notice first, then flag bit 1, then a hint for the current
        // tab; only a notice is drawn in the highlight colour.
        String footer = !s.notice.isEmpty() ? s.notice
                : (s.flags & 2) != 0 ? "Skilling tasks are switched off right now."
                : s.tab == 1 ? "Skilling outfits: +0.5% XP per piece in their skill, +2.5% for the whole set."
                : "Only what you make with the skill counts - banking, buying or trading never does.";
        Text.center(Text.small, Text.fit(Text.small, footer, foot.w - 8), foot.cx(),
                Text.centerY(Text.small, foot.y, foot.h),
                s.notice.isEmpty() ? 10722696 : 15915406, 0);
    }

    private void renderTask(UiContext ctx, Rect r, State s) {
        int sideW = 170;
        // The main area takes the width left after the 170 px side column and a 6 px gap.
        Rect main = new Rect(r.x, r.y, r.w - sideW - 6, r.h);
        Rect side = new Rect(main.right() + 6, r.y, sideW, r.h);

        // Current task card.
        Rect cur = new Rect(main.x, main.y, main.w, 96);
        Widgets.well(cur);
        Rect in = cur.inset(10);
        if (s.hasTask()) {
            if (s.icon > 0) {
                Icons.drawItemFit(s.icon, in.x + 18, in.y + 18, 32, Icons.Style.NORMAL, 256);
            }
            // An unknown difficulty gets the default text colour, and an index past the name list
            // gets an empty difficulty name instead of throwing.
            int col = s.difficulty >= 0 && s.difficulty < DIFF_COLOURS.length
                    ? DIFF_COLOURS[s.difficulty] : 15525071;
            String dn = s.difficulty < s.diffNames.size() ? s.diffNames.get(s.difficulty) : "";
            Text.draw(Text.bold, Text.fit(Text.bold, s.task, in.w - 50), in.x + 42, in.y + 2,
                    15525071, 0);
            Text.draw(Text.small, s.skill + "  -  " + dn, in.x + 42, in.y + 20, col, 0);

            // Progress bar.
            Rect bar = new Rect(in.x, in.y + 40, in.w, 16);
            // The fraction is clamped to 1, and an amount of 0 or less shows an empty bar instead
            // of dividing by zero; done 30 of 120 gives 0.25.
            Widgets.progressBar(ctx, bar,
                    s.amount <= 0 ? 0f : Math.min(1f, (float) s.done / s.amount),
                    s.done + " / " + s.amount);

            // Reroll / Cancel buttons; the labels carry the costs once a pay mode is known.
            int bw = (in.w - 6) / 2;
            Rect rr = new Rect(in.x, in.bottom() - 20, bw, 20);
            Rect cc = new Rect(in.x + bw + 6, in.bottom() - 20, bw, 20);
            String rl = s.payWith >= 0 ? Text.fit(Text.bold, "Reroll: " + s.rerollCost, rr.w - 10) : "Reroll";
            String cl = s.payWith >= 0 ? Text.fit(Text.bold, "Cancel: " + s.cancelCost, cc.w - 10) : "Cancel";
            if (Widgets.button(ctx, rr, 23094039150602L, rl,
                    Widgets.ButtonStyle.SECONDARY, true)) {
                send("reroll");
            }
            ctx.tooltip(rr, 23094039150603L,
                    "A new task of the same difficulty: " + s.rerollCost + ". Your streak stays.");
            if (Widgets.button(ctx, cc, 23094039150604L, cl,
                    Widgets.ButtonStyle.DANGER, true)) {
                send("cancel");
            }
            ctx.tooltip(cc, 23094039150605L,
                    "Drop the task: " + s.cancelCost + ". Your streak goes back to 0.");
        } else {
            Text.center(Text.bold, "No task right now", in.cx(), in.y + 18, 15525071, 0);
            Text.center(Text.small, "Pick a difficulty below. Harder tasks pay more points.",
                    in.cx(), in.y + 40, 10722696, 0);
        }

        // Difficulty rotation.
        Rect grid = new Rect(main.x, cur.bottom() + 6, main.w, main.bottom() - cur.bottom() - 6);
        int n = s.diffNames.size();
        // The rows share the grid height with 4 px gaps and are capped at 46 px: height 250 with 5
        // rows gives (250 - 16) / 5 = 46; Math.max keeps an empty list from dividing by zero, and
        // the loop then draws nothing.
        int rowH = Math.min(46, (grid.h - (n - 1) * 4) / Math.max(1, n));
        for (int i = 0; i < n; i++) {
            Rect row = new Rect(grid.x, grid.y + i * (rowH + 4), grid.w, rowH);
            // A row is clickable only if the server marked it open and no task is active; hot
            // needs both, so assign is sent only in that case.
            boolean open = s.diffOpen.get(i) && !s.hasTask();
            boolean hot = open && ctx.hover(row);
            // Per-row animation value that blends the border towards the difficulty colour while
            // hovered.
            float a = ctx.anim(0x150200000000L | i, hot);
            int col = DIFF_COLOURS[Math.min(i, DIFF_COLOURS.length - 1)];
            Gfx.fillRoundRect(row.x, row.y, row.w, row.h, 3, Theme.CARD, 230);
            Gfx.roundRect(row.x, row.y, row.w, row.h, 3,
                    Gfx.mix(Theme.CARD_EDGE_LIGHT, col, open ? 0.4f + 0.6f * a : 0f), 256);
            Gfx.fillRect(row.x + 1, row.y + 3, 3, row.h - 6, col, s.diffOpen.get(i) ? 256 : 90);
            int tc = s.diffOpen.get(i) ? 15525071 : 7236445;
            Text.draw(Text.bold, s.diffNames.get(i), row.x + 12,
                    Text.centerY(Text.bold, row.y, row.h) - 6, s.diffOpen.get(i) ? col : tc, 0);
            Text.draw(Text.small, s.diffLevels.get(i), row.x + 12,
                    Text.centerY(Text.small, row.y, row.h) + 7, tc, 0);
            Text.right(Text.bold, s.diffPoints.get(i) + " pts", row.right() - 10,
                    Text.centerY(Text.bold, row.y, row.h),
                    s.diffOpen.get(i) ? 15915406 : tc, 0);
            // The + binds before |, so the id is base | (100 + i), which keeps tooltip ids apart
            // from the row animation ids for fewer than 100 rows.
            ctx.tooltip(row, 0x150200000000L | 100 + i, s.hasTask()
                    ? "Finish, reroll or cancel your task first."
                    : !s.diffOpen.get(i) ? "Your skill levels don't allow a task of this difficulty yet."
                    : "Get a " + s.diffNames.get(i) + " task.");
            if (hot && ctx.clicked(row)) {
                send("assign", i);
            }
        }

        // Side column: points, streak, fragment, pay mode.
        Widgets.well(side);
        Rect si = side.inset(10);
        int y = si.y;
        // Each stat returns y advanced by 38 px, so after the four stats the fragment note starts
        // 152 px below the top of the column.
        y = stat(si, y, "SKILLING POINTS", Long.toString(s.points), 15915406);
        y = stat(si, y, "STREAK", s.streak + (s.streakBonus > 0 ? "  (+" + s.streakBonus + "% points)" : ""),
                Theme.EMERALD_LIGHT);
        y = stat(si, y, "TASKS DONE", Integer.toString(s.completed), 15525071);
        y = stat(si, y, "NEXT COLLECTOR FRAGMENT",
                "in " + s.nextFragment + (s.nextFragment == 1 ? " task" : " tasks"),
                0xA77BF3);
        Icons.drawItemFit(32323, si.x + 14, y + 16, 26, Icons.Style.NORMAL, 256);
        Text.draw(Text.small, Text.fit(Text.small, "Fragments form", si.w - 32), si.x + 32, y + 6,
                10722696, 0);
        Text.draw(Text.small, Text.fit(Text.small, "the Goopy Collector pet", si.w - 32), si.x + 32, y + 19,
                10722696, 0);

        // The pay-mode toggle, only shown when the server sent a pay mode.
        if (s.payWith >= 0) {
            int py = si.bottom() - 40;
            Text.draw(Text.small, Text.fit(Text.small, "PAY REROLLS & CANCELS WITH", si.w),
                    si.x, py, 7236445, 0);
            int hw = (si.w - 4) / 2;
            Rect pts = new Rect(si.x, py + 14, hw, 22);
            Rect gp = new Rect(si.x + hw + 4, py + 14, si.w - hw - 4, 22);
            // Each button sends only when it switches away from the current mode, so clicking the
            // active mode does nothing.
            boolean coins = s.payWith == 1;
            if (Widgets.button(ctx, pts, 23094039150612L, "Points",
                    coins ? Widgets.ButtonStyle.GHOST : Widgets.ButtonStyle.PRIMARY, true) && coins) {
                send("pay", 0);
            }
            if (Widgets.button(ctx, gp, 23094039150613L, "Coins",
                    coins ? Widgets.ButtonStyle.PRIMARY : Widgets.ButtonStyle.GHOST, true) && !coins) {
                send("pay", 1);
            }
            ctx.tooltip(pts, 23094039150614L,
                    "Rerolls and cancels cost Skilling points.");
            ctx.tooltip(gp, 23094039150615L,
                    "Rerolls and cancels cost coins from your inventory.");
        }
    }

    /**
     * Draws a small grey label with a bold, width-fitted value under it and returns the y for the
     * next stat.
     */
    private static int stat(Rect r, int y, String label, String value, int colour) {
        Text.draw(Text.small, label, r.x, y, 7236445, 0);
        Text.draw(Text.bold, Text.fit(Text.bold, value, r.w), r.x, y + 13, colour, 0);
        return y + 38;
    }

    private void renderShop(UiContext ctx, Rect r, State s) {
        Widgets.well(r);
        Rect view = r.inset(4);
        int rowH = 40;
        // Two columns once the view is at least 520 px wide, otherwise one.
        int cols = view.w >= 520 ? 2 : 1;
        // Ceiling division: 5 items in 2 columns need 3 rows.
        int rows = (s.shop.size() + cols - 1) / cols;
        // Content height is rows of 40 px plus 4 px padding; begin returns the scroll offset
        // subtracted from each row's y below.
        int top = shopScroll.begin(ctx, view, rows * rowH + 4);
        // Column width is the view width minus the scrollbar gutter and the 4 px gaps between
        // columns, split evenly.
        int colW = (view.w - ScrollArea.gutter() - (cols - 1) * 4) / cols;
        for (int i = 0; i < s.shop.size(); i++) {
            // Items fill row-major: with 2 columns, item 3 lands in row 1, column 1.
            int rr = i / cols, cc = i % cols;
            int y = rr * rowH;
            // Rows outside the scrolled viewport are skipped entirely, including their buttons.
            if (!shopScroll.visible(y, rowH)) {
                continue;
            }
            int[] row = s.shop.get(i);
            Rect box = new Rect(view.x + cc * (colW + 4), view.y + y - top + 2, colW, rowH - 4);
            boolean afford = s.points >= row[2];
            // The Buy button is only drawn and clickable when the whole box lies inside the view,
            // so a row clipped at the edge cannot be bought.
            boolean inView = box.y >= view.y && box.bottom() <= view.bottom();
            Gfx.fillRoundRect(box.x, box.y, box.w, box.h, 3, Theme.CARD, 220);
            Icons.drawItemFit(row[0], box.x + 20, box.cy(), 28, Icons.Style.NORMAL, 256);
            if (row[1] > 1) {
                Text.draw(Text.small, ItemGrid.shortAmount(row[1]), box.x + 4, box.y + 2, 16776960, 0);
            }
            Text.draw(Text.bold, Text.fit(Text.bold, itemName(row[0]), box.w - 118), box.x + 40,
                    Text.centerY(Text.bold, box.y, box.h) - 6, 15525071, 0);
            Text.draw(Text.small, row[2] + " points", box.x + 40,
                    Text.centerY(Text.small, box.y, box.h) + 8, afford ? 15915406 : 7236445, 0);
            Rect buy = new Rect(box.right() - 70, box.y + (box.h - 20) / 2, 62, 20);
            // The button is disabled when points fall short of the price, and a click sends both
            // the row index and the item id.
            if (inView && Widgets.button(ctx, buy, 0x150300000000L | i,
                    "Buy", Widgets.ButtonStyle.PRIMARY, afford)) {
                send("buy", i, row[0]);
            }
        }
        // end must follow begin after all rows are drawn, closing the scroll region opened above.
        shopScroll.end(ctx);
    }
}
