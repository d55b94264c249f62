package com.bribevex.goopy.ui.commandquiz;

import com.bribevex.goopy.ui.ConfirmDialog;
import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.GoopyUi;
import com.bribevex.goopy.ui.GoopyUiProtocol;
import com.bribevex.goopy.ui.GoopyUiReader;
import com.bribevex.goopy.ui.Icons;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.ScrollArea;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.Theme;
import com.bribevex.goopy.ui.UiContext;
import com.bribevex.goopy.ui.UiScreen;
import com.bribevex.goopy.ui.Widgets;

import java.util.List;

/**
 * The Goopy Command Quiz screen - the progress tracker. The opt-out is the one
 * irreversible action and sits behind a {@link ConfirmDialog}.
 *
 * <ul>
 *   <li><b>Main panel:</b> the reward card pinned at top (green once paid out,
 *       locked when there is no reward), the note line, the steps as a
 *       scrollable card list with a "type this next" badge on the active row,
 *       and a footer with "Keep going" (close) and "Opt out".</li>
 *   <li><b>Completion flash:</b> the row just ticked is flagged for
 *       {@link #FLASH_MS} so the tick-off is felt.</li>
 *   <li><b>HUD:</b> a progress badge during play that collapses to a thin
 *       badge (click to expand); it turns into a completion strip for
 *       {@link #COMPLETE_BANNER_MS} after the quiz is completed. Click the
 *       strip to reopen the list.</li>
 * </ul>
 */
public final class CommandQuizScreen extends UiScreen {

    /**
     * The bases sit 0x100000000 apart, so adding a row index, a +256 tooltip offset or a small
     * button number can never reach the next base.
     */
    private static final long KEY_SCREEN = 0xD0000000000L;
    private static final long KEY_ROW = 0xD0100000000L;
    private static final long KEY_BUTTON = 0xD0200000000L;
    private static final long KEY_HUD = 0xD0300000000L;

    /** How long a just-completed row stays flagged in the list. */
    private static final int FLASH_MS = 1400;
    /** How long the completed-quiz HUD strip keeps showing after finishing. */
    private static final int COMPLETE_BANNER_MS = 30_000;

    /**
     * Row stride is 37px. The list content is n*37-3 high, so 16 steps give 589px.
     */
    private static final int ROW_H = 34;
    private static final int ROW_GAP = 3;

    /** Item drawn in the reward card medallion. */
    private static final int BLOOD_KEY = 30005;

    /** The decoded quiz state, replaced on each update. */
    static final class State {
        /**
         * flags is a bitfield of CQ_FLAG_* values. ticked is a step index or CQ_NONE. The three
         * arrays are parallel and share one length of 1 to CQ_MAX_STEPS.
         */
        int flags;
        int ticked;
        String[] commands;
        String[] descriptions;
        boolean[] done;
        String reward;
        String note;

        boolean has(int flag) {
            return (flags & flag) != 0;
        }

        /** Neither finished nor opted out. */
        boolean active() {
            return !has(CommandQuizProtocol.CQ_FLAG_FINISHED)
                    && !has(CommandQuizProtocol.CQ_FLAG_OPTED_OUT);
        }

        int doneCount() {
            int n = 0;
            for (boolean b : done) {
                if (b) n++;
            }
            return n;
        }

        /** Index of the first undone step, or -1 when all are done. */
        int next() {
            for (int i = 0; i < done.length; i++) {
                if (!done[i]) return i;
            }
            return -1;
        }

        /**
         * Field order must match the server's CQ_STATE layout exactly: flags, ticked, count, then
         * command, description and done for each step, then reward and note.
         */
        static State read(GoopyUiReader in) throws GoopyUiReader.MalformedException {
            State result = new State();
            result.flags = in.u8();
            result.ticked = in.u8();
            int n = in.count8(CommandQuizProtocol.CQ_MAX_STEPS);
            // Zero steps is rejected so every later done/total ratio and done[0] access has at
            // least one step.
            if (n < 1) {
                throw new GoopyUiReader.MalformedException("no steps");
            }
            result.commands = new String[n];
            result.descriptions = new String[n];
            result.done = new boolean[n];
            for (int i = 0; i < n; i++) {
                result.commands[i] = in.str(CommandQuizProtocol.CQ_COMMAND_MAX);
                result.descriptions[i] = in.str(CommandQuizProtocol.CQ_DESCRIPTION_MAX);
                result.done[i] = in.u8() != 0;
            }
            result.reward = in.str(CommandQuizProtocol.CQ_REWARD_MAX);
            result.note = in.str(CommandQuizProtocol.CQ_NOTE_MAX);
            return result;
        }
    }

    /**
     * The +16 offset keeps the dialog's keys clear of the footer buttons at +1 to +3.
     */
    private final ConfirmDialog confirm = new ConfirmDialog(KEY_BUTTON + 16);
    private final ScrollArea scroll = new ScrollArea(KEY_SCREEN + 32);

    private State state;
    /**
     * -1 means no row is flashing.
     */
    private int flashRow = -1;
    private long flashAt;
    /** When a completed-quiz update arrived; drives the HUD completion strip. */
    private long completedAt;
    /** When the window was last opened. */
    private long openedAt;
    private boolean collapsed;
    /**
     * Time of the last sent action. 0 lets the next send through at once.
     */
    private long sentAt;

    public CommandQuizScreen() {
        // 13 is the same tag that send uses, so the two must change together.
        super(GoopyUiProtocol.SCREEN_COMMAND_QUIZ);
    }

    // ---- Messages ----

    @Override
    public void onMessage(int type, GoopyUiReader in) throws GoopyUiReader.MalformedException {
        // Any other message type is ignored without reading its payload.
        if (type != CommandQuizProtocol.CQ_STATE) {
            return;
        }
        // Decoding happens before any field is touched, so a malformed message throws and leaves
        // the previous state in place.
        State s = State.read(in);
        long now = System.currentTimeMillis();
        state = s;
        // Flag the row that just got ticked so the completion has a moment.
        if (s.ticked != CommandQuizProtocol.CQ_NONE && s.ticked < s.done.length) {
            // Only a valid step index starts a flash. A CQ_NONE update leaves any running flash
            // untouched.
            flashRow = s.ticked;
            flashAt = now;
        }
        // OPEN takes precedence over COMPLETED. When both flags are set, completedAt is not
        // stamped and the HUD strip does not start.
        if (s.has(CommandQuizProtocol.CQ_FLAG_OPEN)) {
            // Drop any stale confirm and bring the window up.
            if (!GoopyUi.isOpen(this)) {
                // The confirm is dropped only when the window is newly opened, so a dialog pending
                // in an open window survives a state refresh.
                confirm.cancel();
                GoopyUi.open(this);
            }
        } else if (s.has(CommandQuizProtocol.CQ_FLAG_COMPLETED)) {
            // Start the HUD completion strip; show the finished list unless
            // another window is already open.
            completedAt = now;
            // The no-argument isOpen checks for any window, not just this one.
            if (!GoopyUi.isOpen()) {
                GoopyUi.open(this);
            }
        }
        // An opted-out quiz closes its window unless the server asked for it to be open, which is
        // the reference view.
        if (s.has(CommandQuizProtocol.CQ_FLAG_OPTED_OUT)
                && GoopyUi.isOpen(this) && !s.has(CommandQuizProtocol.CQ_FLAG_OPEN)) {
            GoopyUi.close();
        }
    }

    @Override
    public void onOpen() {
        openedAt = System.currentTimeMillis();
        // Step 0 is already at the top after reset. For example, next=5 reveals the row at 185px.
        int next = state == null ? -1 : state.next();
        scroll.reset();
        // Open scrolled to the first undone step.
        if (next > 0) {
            scroll.revealNext(next * (ROW_H + ROW_GAP), ROW_H);
        }
    }

    @Override
    public void onClose() {
        // Cancelling here means a half-finished opt-out never reappears on the next open.
        confirm.cancel();
        // Closing a finished quiz dismisses the HUD completion strip.
        if (state != null && state.has(CommandQuizProtocol.CQ_FLAG_FINISHED)) {
            completedAt = 0;
        }
    }

    @Override
    public void onReset() {
        // Clearing state hides both the window content and the HUD, since hudRect and renderHud
        // return early on null.
        state = null;
        flashRow = -1;
        completedAt = 0;
        collapsed = false;
        confirm.cancel();
    }

    @Override
    public boolean takesKeys() {
        // Keys are taken only while the confirm is up, so typing otherwise reaches the chat box,
        // as the footer hint promises.
        return confirm.isOpen();
    }

    @Override
    public boolean onKey(int key) {
        // Enter (LF or CR) confirms the open dialog.
        if (confirm.isOpen()
                && (key == 10 || key == 13)) {
            confirm.confirmByKey();
            return true;
        }
        return false;
    }

    @Override
    public boolean onEscape() {
        if (confirm.isOpen()) {
            confirm.cancel();
            return true;
        }
        // Otherwise escape keeps its framework meaning.
        return false;
    }

    // ---- Window geometry ----

    @Override
    public int preferredWidth() {
        return 560;
    }

    @Override
    public int preferredHeight() {
        return 580;
    }

    @Override
    public int minWidth() {
        return 460;
    }

    @Override
    public int minHeight() {
        return 320;
    }

    /** {@code true} once a quiz has arrived this session. */
    public boolean hasState() {
        return state != null;
    }

    // ---- Actions ----

    /** Sends a quiz action, swallowing repeat clicks closer than 600ms. */
    private boolean send(String action) {
        // sentAt is shared by every action. Any send within 600ms of the previous one returns
        // false and nothing goes out.
        long now = System.currentTimeMillis();
        if (now - sentAt < 600) {
            return false;
        }
        sentAt = now;
        GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_COMMAND_QUIZ, action);
        return true;
    }

    // ---- Main window ----

    @Override
    public void render(UiContext ctx, Rect panel) {
        State s = state;
        // Opted out is checked before finished, so an opted-out quiz never reads "complete!".
        String sub = s == null ? null
                : s.has(CommandQuizProtocol.CQ_FLAG_OPTED_OUT) ? "opted out - reference"
                : s.has(CommandQuizProtocol.CQ_FLAG_FINISHED) ? "complete!"
                : s.doneCount() + " / " + s.done.length + " done";
        Widgets.Frame frame = Widgets.frame(ctx, panel, "Goopy Command Quiz", sub);
        if (frame.closeClicked) {
            GoopyUi.close();
            return;
        }
        if (s == null) {
            Widgets.emptyState(frame.content, null, "Loading the quiz...", null);
            return;
        }
        // Disables input for the panel under an open confirm. It is re-enabled before the confirm
        // renders so the dialog itself still gets clicks.
        ctx.inputEnabled = !confirm.isOpen();
        Rect body = frame.content.inset(10, 8);
        final int footerH = 36;

        int y = body.y;
        // Reward card (gold pulse while the reward is pending, green once
        // paid, locked and dim when there is no reward).
        y = renderRewardCard(ctx, new Rect(body.x, y, body.w, 58), s) + 6;

        // The server's note, up to two lines.
        List<String> note = Text.wrap(Text.small, s.note, body.w - 4);
        for (int i = 0; i < note.size() && i < 2; i++) {
            Text.draw(Text.small, note.get(i), body.x + 2, y + i * 12,
                    s.has(CommandQuizProtocol.CQ_FLAG_NO_REWARD) && s.active()
                            ? 0xFF9A7A : 0xA39D88, 0);
        }
        // Only up to two 12px lines are reserved. For example, three wrapped lines reserve
        // 24+6=30px.
        y += Math.min(2, note.size()) * 12 + 6;

        // The list takes whatever height is left between the note and the 36px footer.
        Rect list = new Rect(body.x, y, body.w, body.bottom() - footerH - y);
        renderList(ctx, list, s);

        renderFooter(ctx, new Rect(body.x, body.bottom() - footerH + 6, body.w, 30), s);

        ctx.inputEnabled = true;
        // The confirm renders last so it draws over the whole panel.
        ConfirmDialog.Result result = confirm.render(ctx, panel);
        if (result == ConfirmDialog.Result.CONFIRMED) {
            // Clear the rate limit so the opt-out always goes out.
            sentAt = 0;
            send(CommandQuizProtocol.CQ_ACTION_OPTOUT);
            GoopyUi.close();
        }
    }

    /** Draws the reward card; returns its bottom y. */
    private int renderRewardCard(UiContext ctx, Rect r, State s) {
        // Opting out counts as no reward even without the NO_REWARD flag.
        boolean noReward = s.has(CommandQuizProtocol.CQ_FLAG_NO_REWARD)
                || s.has(CommandQuizProtocol.CQ_FLAG_OPTED_OUT);
        boolean paid = s.has(CommandQuizProtocol.CQ_FLAG_REWARDED);
        float pulse = ctx.pulse();

        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 5, 0x040505, 0x100);
        int top = noReward ? 0x231C1A : Gfx.blend(Theme.CARD_TOP, 0x3E3013, 90);
        Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 4, top, Theme.BG_BOTTOM, 0xF5);
        int edge = noReward ? 0x5A3A30
                : paid ? Theme.EMERALD
                : Gfx.mix(0x7D6127, 0xF2D98E, 0.25f + 0.35f * pulse);
        Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 4, edge, 0xE6);
        if (!noReward && !paid) {
            Gfx.glow(r.x, r.y, r.w, r.h, 5, 0xC8A24A, (int) (20 + 30 * pulse), 3);
        }

        // Reward item medallion.
        int icx = r.x + 30;
        Gfx.fillCircle(icx, r.cy(), 21, 0x090C0B, 0xDC);
        Gfx.ring(icx, r.cy(), 21, 1.2f, noReward ? 0x5A3A30 : 0x7D6127, 0xE6);
        Icons.drawItemFit(BLOOD_KEY, icx, r.cy(), 32,
                noReward ? Icons.Style.LOCKED : Icons.Style.NORMAL, 0x100);

        // Coin medallion labelled 25M.
        int coinCx = icx + 44;
        Gfx.fillCircle(coinCx, r.cy(), 17, noReward ? 0x3A3530 : 0x7D6127, 0x100);
        Gfx.fillCircle(coinCx, r.cy() - 1, 15, noReward ? 0x55504A : 0xC8A24A, 0x100);
        Gfx.ring(coinCx, r.cy() - 1, 15, 1.2f, noReward ? 0x3A3530 : 0xF2D98E, 0xC8);
        // The coin label is fixed text and does not come from s.reward.
        Text.center(Text.bold, "25M", coinCx,
                Text.centerY(Text.bold, r.y, r.h) - 1,
                noReward ? 0x6E6B5D : 0x221A08, -1);

        int tx = coinCx + 26;
        int tw = r.right() - 12 - tx;
        String head = paid ? "Reward paid!"
                : s.has(CommandQuizProtocol.CQ_FLAG_OPTED_OUT) ? "Opted out - no reward"
                : s.has(CommandQuizProtocol.CQ_FLAG_NO_REWARD) ? "Learning only - no reward"
                : "Reward";
        Text.draw(Text.small, head, tx, r.y + 7,
                noReward ? 0xD07A62 : paid ? Theme.EMERALD_LIGHT : 0xC8A24A,
                0);
        Text.draw(Text.bold, Text.fit(Text.bold, s.reward, tw), tx, r.y + 19,
                noReward ? 0x6E6B5D : 0xF2D98E, 0);
        Rect bar = new Rect(tx, r.bottom() - 18, tw, 12);
        int done = s.doneCount();
        int total = s.done.length;
        // total is at least 1 because read rejects empty quizzes. For example, 3 of 8 done gives
        // 0.375.
        Widgets.progressBar(ctx, bar, (float) done / total, done + " / " + total + " commands");
        return r.bottom();
    }

    /** Draws the steps list: one card per command, active step highlighted. */
    private void renderList(UiContext ctx, Rect r, State s) {
        Widgets.well(r);
        Rect view = r.inset(4);
        int contentH = s.done.length * (ROW_H + ROW_GAP) - ROW_GAP;
        int off = scroll.begin(ctx, view, contentH);
        // The scrollbar gutter is reserved only when rows overflow the view.
        boolean scrolls = contentH > view.h;
        int rw = view.w - (scrolls ? ScrollArea.gutter() : 0);
        // No row gets the "type this next" highlight once the quiz is finished or opted out.
        int next = s.active() ? s.next() : -1;

        for (int i = 0; i < s.done.length; i++) {
            int ry = i * (ROW_H + ROW_GAP);
            // ry is in content coordinates. Rows outside the scrolled view are skipped, and the
            // rest are shifted up by off.
            if (!scroll.visible(ry, ROW_H)) {
                continue;
            }
            renderRow(ctx, new Rect(view.x, view.y + ry - off, rw, ROW_H), s, i, i == next);
        }
        scroll.end(ctx);
    }

    private void renderRow(UiContext ctx, Rect r, State s, int i, boolean isNext) {
        boolean done = s.done[i];
        boolean hot = ctx.hover(r);
        // The row key drives the hover animation. Its tooltip uses key+256 so the two never share
        // state.
        long key = KEY_ROW + i;
        float hoverT = ctx.anim(key, hot);
        float pulse = ctx.pulse();

        // Card surface.
        int top = isNext ? Gfx.blend(Theme.CARD_TOP, 0x3E3013, 70)
                : Gfx.mix(Theme.CARD_TOP, Theme.CARD_HOVER, hoverT);
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 3, 0x040505, 0xDC);
        Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 2, top, Theme.BG_BOTTOM, 0xEB);
        int edge = done ? Theme.EMERALD_DARK
                : isNext ? Gfx.mix(0x7D6127, 0xF2D98E, 0.3f + 0.4f * pulse)
                : Theme.CARD_EDGE_LIGHT;
        Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 2, edge, 0xDC);

        // Completion flash: a fading emerald wash on the row just ticked.
        if (flashRow == i) {
            // The wash fades linearly over FLASH_MS. At 700ms fade is 0.5 and alpha is 55. A
            // negative fade draws nothing.
            float fade = (ctx.now - flashAt) / (float) FLASH_MS;
            if (fade >= 0 && fade < 1f) {
                Gfx.fillRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 2,
                        Theme.EMERALD, (int) (110 * (1f - fade)));
            }
        }

        // Status circle: emerald check when done, step number otherwise.
        float ccx = r.x + 17;
        float ccy = r.cy();
        if (done) {
            Gfx.fillCircle(ccx, ccy, 9, Theme.EMERALD_DARK, 0x100);
            Gfx.fillCircle(ccx, ccy - 0.5f, 8, Theme.EMERALD, 0x100);
            Gfx.line(ccx - 4, ccy, ccx - 1, ccy + 3, 2, 0xFFFFFF, 0x100);
            Gfx.line(ccx - 1, ccy + 3, ccx + 4.5f, ccy - 3.5f, 2, 0xFFFFFF, 0x100);
        } else {
            Gfx.fillCircle(ccx, ccy, 9, 0x090C0B, 0x100);
            Gfx.ring(ccx, ccy, 8.5f, 1.4f,
                    isNext ? Gfx.mix(0xC8A24A, 0xF2D98E, pulse) : 0x6E6B5D, 0x100);
            // Step numbers are shown 1-based.
            Text.center(Text.small, Integer.toString(i + 1), (int) ccx,
                    Text.centerY(Text.small, r.y, r.h),
                    isNext ? 0xF2D98E : 0x6E6B5D, 0);
        }

        // Command and description.
        int tx = r.x + 34;
        int tw = r.right() - 8 - tx;
        int cmdColor = done ? Theme.EMERALD_LIGHT
                : isNext ? 0xF2D98E : 0xECE4CF;
        Text.draw(Text.bold, Text.fit(Text.bold, s.commands[i], tw), tx, r.y + 3, cmdColor, 0);
        int cw = Text.width(Text.bold, s.commands[i]);
        // The badge is shown only when the untruncated command width leaves room: 70px for "type
        // this next" or 50px for "done".
        if (isNext && cw + 70 < tw) {
            int bw = Widgets.badgeWidth("type this next", false);
            Widgets.badge(r.right() - 8 - bw, r.y + 4, "type this next", 0xC8A24A, null);
        } else if (done && cw + 50 < tw) {
            int bw = Widgets.badgeWidth("done", false);
            Widgets.badge(r.right() - 8 - bw, r.y + 4, "done", Theme.EMERALD, null);
        }
        Text.draw(Text.small, Text.fit(Text.small, s.descriptions[i], tw), tx, r.y + 19,
                done ? 0x6E6B5D : 0xA39D88, 0);

        // The full description is one hover away, truncated or not.
        ctx.tooltip(r, key + 256, s.descriptions[i]);
    }

    /** The footer: slim opt-out (left), prominent keep-going (right); a close button once inactive. */
    private void renderFooter(UiContext ctx, Rect r, State s) {
        if (s.active()) {
            int ow = Math.min(120, r.w / 4);
            Rect opt = new Rect(r.x, r.y, ow, r.h);
            if (Widgets.button(ctx, opt, KEY_BUTTON + 1, "Opt out",
                    Widgets.ButtonStyle.DANGER, true)) {
                // The reward string is quoted in the warning so the player sees what is given up.
                confirm.show("Opt out of the quiz?",
                        "You won't get " + s.reward + ", and the quiz won't pop up again."
                                + " ::quiz still shows the list.",
                        "Opt out", true, 0, ctx.now);
            }
            ctx.tooltip(opt, KEY_BUTTON + 1, "Skip the quiz for good - no reward");

            int sw = Math.min(190, r.w / 3);
            Rect start = new Rect(r.right() - sw, r.y, sw, r.h);
            if (Widgets.button(ctx, start, KEY_BUTTON + 2,
                    s.doneCount() == 0 ? "Start typing!" : "Keep going",
                    Widgets.ButtonStyle.PRIMARY, true)) {
                GoopyUi.close();
            }
            ctx.tooltip(start, KEY_BUTTON + 2,
                    "Close this window - the tracker keeps count");

            int hx = opt.right() + 10;
            int hw = start.x - 10 - hx;
            List<String> hint = Text.wrap(Text.small,
                    "Tip: this window can stay open - click the chat box and type.", hw);
            // 6 is half a 12px line, which centres one or two hint lines on the footer.
            int hy = r.cy() - Math.min(2, hint.size()) * 6;
            for (int i = 0; i < hint.size() && i < 2; i++) {
                Text.center(Text.small, hint.get(i), hx + hw / 2, hy + i * 12,
                        0x6E6B5D, 0);
            }
        } else {
            int sw = Math.min(160, r.w / 3);
            Rect close = new Rect(r.cx() - sw / 2, r.y, sw, r.h);
            if (Widgets.button(ctx, close, KEY_BUTTON + 3, "Close",
                    Widgets.ButtonStyle.PRIMARY, true)) {
                GoopyUi.close();
            }
        }
    }

    // ---- HUD tracker ----

    /** True while the completion strip should be visible. */
    private boolean bannerShowing(long now) {
        // completedAt 0 means no strip. Otherwise the strip lasts 30 seconds from the completed
        // update.
        return completedAt != 0 && now - completedAt < COMPLETE_BANNER_MS;
    }

    @Override
    public Rect hudRect(Rect viewport) {
        State s = state;
        if (s == null || viewport == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        // An inactive quiz shows the completion strip only for a while after
        // completion.
        if (!s.active() && !bannerShowing(now)) {
            return null;
        }
        boolean small = viewport.w < 600;
        int w = small ? 196 : 222;
        int x = viewport.x + (small ? 6 : 8);
        int y = viewport.y + (small ? 22 : 24);
        int h = collapsed || !s.active() ? 24 : 100;
        // Keep the tracker inside a short viewport.
        h = Math.min(h, Math.max(24, viewport.h - (y - viewport.y) - 6));
        return new Rect(x, y, w, h);
    }

    @Override
    public void renderHud(UiContext ctx, Rect r) {
        State s = state;
        if (s == null) {
            return;
        }
        // A soft dark halo so the tracker reads as a panel over the game view.
        for (int i = 1; i <= 5; i++) {
            // Halo alpha falls off quadratically, from about 62 at i=1 to 2 at i=5.
            float falloff = 1f - i / 6f;
            Gfx.roundRect(r.x - i, r.y - i + 2, r.w + 2 * i, r.h + 2 * i, i + 3, 0,
                    (int) (90 * falloff * falloff));
        }
        Gfx.gradientRoundRect(r.x, r.y, r.w, r.h, 4, Theme.BG_TOP, Theme.BG_BOTTOM, 0xEC);
        int done = s.doneCount();
        int total = s.done.length;

        if (!s.active()) {
            // Completion strip: emerald band, click to open the finished list.
            boolean hot = ctx.hover(r);
            float hoverT = ctx.anim(KEY_HUD + 1, hot);
            Gfx.roundRect(r.x, r.y, r.w, r.h, 4, 0x040505, 0x100);
            Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3,
                    Gfx.mix(Theme.EMERALD_DARK, Theme.EMERALD_LIGHT, 0.3f + 0.5f * hoverT), 0x100);
            Icons.star(r.x + 13, r.cy(), 5, true, 0xF2D98E, 0x100);
            Text.draw(Text.small, Text.fit(Text.small, "Command Quiz complete! Click to see", r.w - 30),
                    r.x + 23, Text.centerY(Text.small, r.y, r.h), 0xF2D98E, 0);
            // The strip is dismissed only if the open request actually went out. A rate-limited
            // click leaves it showing.
            if (ctx.clicked(r) && send(CommandQuizProtocol.CQ_ACTION_OPEN)) {
                // Opening the list dismisses the strip.
                completedAt = 0;
            }
            return;
        }

        int next = s.next();
        if (collapsed) {
            boolean hot = ctx.hover(r);
            float hoverT = ctx.anim(KEY_HUD + 2, hot);
            Gfx.roundRect(r.x, r.y, r.w, r.h, 4, 0x040505, 0x100);
            Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3,
                    Gfx.mix(0x7D6127, 0xC8A24A, hoverT), 0x100);
            Gfx.pushClip(r.x, r.y, r.w, r.h);
            Icons.chevron(r.x + 12, r.cy(), 3.5f, 1, Gfx.mix(0xC8A24A, 0xF2D98E, hoverT), 0x100);
            String count = done + "/" + total;
            int cw = Text.width(Text.small, count);
            Text.draw(Text.small, count, r.right() - 8 - cw, Text.centerY(Text.small, r.y, r.h),
                    0xA39D88, 0);
            // A next of -1 can appear here only if every step is done while the quiz is still
            // active.
            String label = "Quiz: " + (next < 0 ? "done" : s.commands[next]);
            Text.draw(Text.small, Text.fit(Text.small, label, r.right() - 14 - cw - (r.x + 22)),
                    r.x + 22, Text.centerY(Text.small, r.y, r.h), 0xF2D98E, 0);
            // Slim progress line along the bottom edge.
            int pw = Math.round((r.w - 8) * ((float) done / total));
            Gfx.hline(r.x + 4, r.bottom() - 3, r.w - 8, 0x090C0B, 0x100);
            Gfx.hline(r.x + 4, r.bottom() - 3, pw, Theme.EMERALD, 0x100);
            Gfx.popClip();
            ctx.tooltip(r, KEY_HUD + 2, "Show the Command Quiz tracker");
            if (ctx.clicked(r)) {
                collapsed = false;
            }
            return;
        }

        Widgets.border(r);
        Gfx.pushClip(r.x, r.y, r.w, r.h);
        int x = r.x + 11;
        int cw = r.w - 22;
        int y = r.y + 10;
        Rect collapse = new Rect(r.right() - 11 - 14, y, 14, 14);
        Text.draw(Text.small, Text.fit(Text.small, "Goopy Command Quiz", collapse.x - 4 - x),
                x, Text.centerY(Text.small, y, 14), 0xC8A24A, 0);
        if (chevronButton(ctx, collapse, KEY_HUD + 3)) {
            collapsed = true;
        }
        ctx.tooltip(collapse, KEY_HUD + 3, "Collapse the quiz tracker");
        y += 17;
        Widgets.progressBar(ctx, new Rect(x, y, cw, 12), (float) done / total,
                done + " / " + total);
        y += 16;
        if (next >= 0) {
            String nextLabel = "Next: " + s.commands[next];
            Text.draw(Text.bold, Text.fit(Text.bold, nextLabel, cw), x, y, 0xF2D98E, 0);
            y += 15;
            Text.draw(Text.small, Text.fit(Text.small, s.descriptions[next], cw), x, y,
                    0xA39D88, 0);
        }
        Gfx.popClip();
        // Drawn after popClip and anchored 9px above the bottom edge.
        Rect show = new Rect(x, r.bottom() - 9 - 16, cw, 16);
        if (Widgets.button(ctx, show, KEY_HUD + 4, "Show all commands",
                Widgets.ButtonStyle.GHOST, true)) {
            // This only asks the server. The window opens when a reply arrives with CQ_FLAG_OPEN.
            send(CommandQuizProtocol.CQ_ACTION_OPEN);
        }
        ctx.tooltip(show, KEY_HUD + 4, "Open the Goopy Command Quiz window");
    }

    /** A small filled chevron button (collapsing the tracker); returns true on click. */
    private static boolean chevronButton(UiContext ctx, Rect r, long key) {
        boolean hot = ctx.hover(r);
        float hoverT = ctx.anim(key, hot);
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 3, 0x040505, 0x100);
        Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 2,
                Gfx.mix(0x26302A, 0x34443A, hoverT),
                0x141A17, 0x100);
        Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 2,
                Gfx.mix(0x7D6127, 0xC8A24A, hoverT), 0x100);
        Icons.chevron(r.cx() + 0.5f, r.cy() + 0.5f, 3, 3,
                Gfx.mix(0xC8A24A, 0xF2D98E, hoverT), 0x100);
        return ctx.clicked(r);
    }
}
