/*
 * Drives the mystery-box window from server messages and turns clicks and keys back into commands
 * to the server. onMessage stores the box, the held count, spins and quick results that the server
 * sends. render then draws one of three bodies each frame: the rewards list when that tab is
 * selected, the reel while a spin exists, and otherwise the choose view with the Spin and Quick
 * cards. The quick-results popup is drawn last, over the panel. A shared busyUntil timestamp
 * blocks repeated open commands until the server answers or 2.5 seconds pass.
 */
package com.bribevex.goopy.ui.mysterybox;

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

import java.util.ArrayList;
import java.util.List;

/**
 * The mystery-box window. It shows three faces of the same box.
 *
 * <ul>
 *   <li><b>Choose</b> - the box with its per-tier odds and top prizes, the
 *       Spin / Quick open cards, and a <em>Possible rewards</em> tab carrying
 *       the complete table from the server. A live "You have N" follows every
 *       change.</li>
 *   <li><b>Spinning</b> - the reel animates the rolled reward. Space or Escape
 *       skips ahead.</li>
 *   <li><b>Quick results</b> - a centred modal with the opened rewards, with
 *       Done and an option to open more.</li>
 * </ul>
 *
 * <p>The server is authoritative and rolls everything. This screen only
 * displays server-decided results.
 */
public final class MysteryBoxScreen extends UiScreen {
    /**
     * Base for this screen's widget ids; each family below adds its own offset so that tab,
     * button, prize and row keys never collide, and an index is ORed into the low bits.
     */
    private static final long K = 0x30000000000L;
    private static final long K_BTN = K + 0x100000000L;
    private static final long K_TAB = K + 0x200000000L;
    private static final long K_PRIZE = K + 0x400000000L;
    private static final long K_ROW = K + 0x500000000L;

    // -- state ----------------------------------------------------------------
    private MysteryBoxData.Box box;
    /**
     * Held count kept apart from box.held because spin, result and quick messages all update it
     * without resending the whole box.
     */
    private int boxesLeft = 0;

    /**
     * The reel owns the current spin and its animation; spin being non-null is what switches the
     * body from the choose view to the reel.
     */
    private final ReelView reel = new ReelView();
    private final QuickResultsPopup quick = new QuickResultsPopup();

    // Rewards tab scrolls independently of the reel.
    private final ScrollArea rewardsScroll = new ScrollArea(K + 0xA00000000L);
    /**
     * True while the Possible rewards tab is selected; most incoming messages and Escape put the
     * window back on the first tab.
     */
    private boolean rewardsTab = false;

    // Double-click guard: the server is authoritative, but a triple-click
    // should not send three openings.
    private long busyUntil = 0L;

    public MysteryBoxScreen() {
        super(GoopyUiProtocol.SCREEN_MYSTERY_BOX);
    }

    // -- network --------------------------------------------------------------

    @Override
    public void onMessage(int type, GoopyUiReader in) throws GoopyUiReader.MalformedException {
        // A full box description resets every view back to the choose state and clears the busy
        // guard, since the server has answered.
        if (type == 1) {
            MysteryBoxData.Box d = MysteryBoxData.Box.read(in);
            box = d;
            boxesLeft = d.held;
            reel.clear();
            quick.close();
            rewardsTab = false;
            rewardsScroll.reset();
            busyUntil = 0L;
            GoopyUi.open(this);
        } else if (type == 2) {
            MysteryBoxData.Spin d = MysteryBoxData.Spin.read(in);
            // A repeated message for the spin already on the reel only updates counts; it does not
            // restart the animation.
            if (reel.spin == null || !reel.spin.sameSpin(d.key)) reel.begin(d);
            boxesLeft = d.boxesLeft;
            quick.close();
            rewardsTab = false;
            busyUntil = 0L;
            GoopyUi.open(this);
        } else if (type == 3) {
            // Status update for the current spin; ignored for any other key.
            MysteryBoxData.Result d = MysteryBoxData.Result.read(in);
            if (reel.spin != null && reel.spin.sameSpin(d.key)) {
                reel.status = d.status;
                boxesLeft = d.boxesLeft;
            }
        } else if (type == 4) {
            // Quick results clear busyUntil so the More button in the popup works at once rather
            // than after the 2.5 second guard.
            MysteryBoxData.Quick d = MysteryBoxData.Quick.read(in);
            quick.show(d, System.currentTimeMillis());
            boxesLeft = d.boxesLeft;
            busyUntil = 0L;
            // Open the window unless it is already showing.
            if (GoopyUi.isOpen(this)) return;
            GoopyUi.open(this);
        }
    }

    @Override
    public void onClose() {
        // The close command is best effort; a RuntimeException is swallowed so the local reel,
        // popup and guard are still cleared below.
        try {
            GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_MYSTERY_BOX, "close");
        } catch (RuntimeException ignored) {
        }
        reel.clear();
        quick.close();
        busyUntil = 0L;
    }

    @Override
    public void onReset() {
        // With box null, renderChoose shows the Loading state until a new type 1 message arrives.
        box = null;
        reel.clear();
        quick.close();
        boxesLeft = 0;
    }

    // -- input ----------------------------------------------------------------

    @Override
    public boolean onKey(int code) {
        // While the popup is open only codes 10 or 13 act, and they close it; every key is
        // consumed either way.
        if (quick.isOpen()) {
            if (code == 10 || code == 13) quick.close();
            return true; // a modal swallows typing
        }
        // Code 32 skips the reel only while it is still spinning and the reel body is the one
        // shown, not the rewards tab.
        if (code == 32 && reel.spinning() && !rewardsTab) {
            reel.skip();
            return true;
        }
        return true; // the window owns its keys
    }

    @Override
    public boolean onEscape() {
        if (quick.isOpen()) {
            quick.close();
            return true;
        }
        // Escape unwinds one layer per press, in this order: popup, then a running reel, then the
        // rewards tab. Only when none of these applies is it left to the caller.
        if (reel.spinning()) {
            // Skip ahead; the reward is already decided.
            reel.skip();
            rewardsTab = false;
            return true;
        }
        if (rewardsTab) {
            rewardsTab = false;
            return true;
        }
        return false; // not handled here
    }

    // -- commands -------------------------------------------------------------

    private boolean busy(long now) {
        // busyUntil is 0 when idle, so any real clock time reads as not busy.
        return now < busyUntil;
    }

    private void requestSpin(int slot, int boxId, long now) {
        if (busy(now)) return;
        // Blocks further open commands for 2500 ms; an answer from the server clears this sooner
        // through onMessage.
        busyUntil = now + 2500L;
        GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_MYSTERY_BOX, "spin", slot, boxId);
    }

    private void requestQuick(int slot, int boxId, int count, boolean all, long now) {
        // Counts below one are dropped without arming the guard, so a zero "All" count cannot lock
        // the buttons.
        if (busy(now) || count < 1) return;
        busyUntil = now + 2500L;
        quick.againCount = count;
        quick.againAll = all;
        // The requested count and the All flag are remembered uncapped for the popup's open-more
        // button, but at most 100 are sent per command.
        GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_MYSTERY_BOX, "quick", slot, boxId, Math.min(count, 100));
    }

    // -- layout ---------------------------------------------------------------

    @Override public int preferredWidth() { return 640; }
    @Override public int preferredHeight() { return 420; }

    @Override
    public void render(UiContext ctx, Rect panel) {
        long now = ctx.now;

        // Drive the reel; when it settles, report completion to the server once.
        if (reel.update(now)) {
            // The flag makes the completion report go out once per spin, even though update keeps
            // returning true on every later frame while the reel stays settled.
            if (!reel.completeSent) {
                reel.completeSent = true;
                int[] k = reel.spin.key;
                GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_MYSTERY_BOX, "complete",
                        k[0], k[1], k[2], k[3]);
            }
        }

        // Title falls back from the box name to the spin's box name to a fixed label, so it still
        // reads sensibly after onReset clears box mid-spin.
        String title = box != null ? box.name : (reel.spin != null ? reel.spin.boxName : "Mystery Box");
        // Only exactly 1 gets the singular form; 0 and larger counts both show as "N in your
        // inventory".
        String sub = boxesLeft == 1 ? "1 in your inventory" : boxesLeft + " in your inventory";
        Widgets.Frame frame = Widgets.frame(ctx, panel, title, sub);
        // Closing returns at once, so nothing else is drawn or clicked on the frame that closes
        // the window.
        if (frame.closeClicked) {
            GoopyUi.close();
            return;
        }

        // The modal must own all input, otherwise a click meant for "Done"
        // also hits the Open button underneath it.
        ctx.inputEnabled = !quick.isOpen();

        // Tabs take the top 22 pixels; the body starts 8 pixels below them and fills the rest.
        Rect content = frame.content.inset(10, 6);

        // Tabs.
        Rect tabs = content.top(22);
        renderTabs(ctx, tabs);

        Rect body = content.below(22, 8);
        if (rewardsTab) {
            renderRewards(ctx, body);
        } else if (reel.spin != null) {
            // busy is passed in so the reel can disable its own open-again control while a command
            // is pending.
            ReelView.Action a = reel.render(ctx, body, box, boxesLeft, busy(now));
            // AGAIN reuses the slot and box id of the spin just shown; BACK clears the spin, so
            // the next frame falls through to the choose view.
            if (a == ReelView.Action.SKIP) reel.skip();
            else if (a == ReelView.Action.AGAIN) requestSpin(reel.spin.slot, reel.spin.boxId, now);
            else if (a == ReelView.Action.BACK) reel.clear();
        } else {
            renderChoose(ctx, body);
        }

        // Restore input and draw the centred modal on top of the panel.
        ctx.inputEnabled = true;
        // Drawn against the whole panel rather than the body, so the popup is centred over the
        // window and covers the tabs too.
        QuickResultsPopup.Action qa = quick.render(ctx, panel, busy(now));
        if (qa == QuickResultsPopup.Action.DONE) {
            quick.close();
        } else if (qa == QuickResultsPopup.Action.MORE && quick.quick != null) {
            // The popup's quick data is checked for null because More can only reopen a box the
            // server has already answered for.
            requestQuick(quick.quick.slot, quick.quick.boxId, quick.moreCount(), quick.againAll, now);
        }
    }

    // -- tabs -----------------------------------------------------------------

    private void renderTabs(UiContext ctx, Rect r) {
        // The first label drops "box" while a spin is on the reel; the second shows the entry
        // count only once a box is known.
        String[] labels = {
                reel.spin != null ? "Open" : "Open box",
                "Possible rewards" + (box != null ? " (" + box.entryCount + ")" : "")
        };
        int x = r.x;
        for (int i = 0; i < 2; i++) {
            // Tab 0 is selected when rewardsTab is false and tab 1 when it is true.
            boolean sel = (i == 1) == rewardsTab;
            int w = Text.width(Text.regular, labels[i]) + 22;
            Rect tr = new Rect(x, r.y, w, r.h);
            boolean hov = ctx.hover(tr);
            float h = ctx.anim(K_TAB | i, hov);
            // XOR is applied before OR, so this key is K_TAB+0x5E or K_TAB+0x5F, which keeps the
            // selection fade apart from the hover fade keyed K_TAB+0 and K_TAB+1.
            float s = ctx.anim(K_TAB ^ 0x5E | i, sel, 160);
            if (s > 0f) {
                Gfx.gradientV(tr.x, tr.y, tr.w, tr.h, Theme.BG_TOP, Theme.CARD_SELECTED, (int) (200 * s));
                Gfx.fillRect(tr.x + 4, tr.bottom() - 2, tr.w - 8, 2, Theme.EMERALD, (int) (256 * s));
                Gfx.fillRect(tr.x + 8, tr.bottom() - 3, tr.w - 16, 1, Theme.EMERALD_LIGHT,
                        (int) (90 * s * (0.6f + 0.4f * ctx.pulse())));
            } else if (h > 0f) {
                Gfx.fillRoundRect(tr.x, tr.y, tr.w, tr.h - 1, 3, Theme.CARD_HOVER, (int) (150 * h));
            }
            int tc = sel ? 15915406 : Gfx.mix(10722696, 15525071, h);
            Text.center(Text.regular, labels[i], tr.cx(), Text.centerY(Text.regular, tr.y, tr.h), tc, 0);
            if (ctx.clicked(tr)) rewardsTab = (i == 1);
            // After the loop x is the right edge of the last tab plus 4, and the badge test below
            // uses it.
            x += w + 4;
        }
        Gfx.hline(r.x, r.bottom(), r.w, 263429, 200);
        Gfx.hlineFade(r.x, r.bottom() + 1, r.w, 4075539, 256);

        // Odds badge, top right of the tab strip, shown only when it fits.
        String t = "Server-rolled - real odds";
        int tw = Widgets.badgeWidth(t, false);
        // The badge is drawn only if its left edge stays more than 8 pixels clear of the tabs; on
        // a narrow strip it is dropped rather than overlapping them.
        if (r.right() - tw > x + 8) {
            Widgets.badge(r.right() - tw, r.y + 4, t, Theme.EMERALD, null);
            ctx.tooltip(new Rect(r.right() - tw, r.y + 4, tw, 14), K_TAB + 9,
                    "Rewards are rolled by the server when a box opens. Luck does not change box odds.");
        }
    }

    // -- choose ---------------------------------------------------------------

    private void renderChoose(UiContext ctx, Rect r) {
        if (box == null) {
            Widgets.emptyState(r, null, "Loading...", "One moment.");
            return;
        }
        long now = ctx.now;

        // Compact mode shrinks the medallion, cards and prize slots and hides the card
        // descriptions when the body is shorter than 250 or narrower than 520.
        boolean compact = r.h < 250 || r.w < 520;

        // Hero: medallion + identity + the full-detail odds bar.
        int med = compact ? 30 : 38;
        float mcx = r.x + med + 10;
        float mcy = r.y + med + 8;
        Fx.softGlow(mcx, mcy, med * 2.2f, 13148746, 40);
        BoxUi.medallion(mcx, mcy, med, 13148746, 0.10f);
        Icons.drawLarge(box.boxId, Math.round(mcx), Math.round(mcy), compact ? 46 : 58, Icons.Style.NORMAL, 256);

        // Name and count sit to the right of the medallion; the medallion's centre is med+10 in
        // from the left, so its right edge plus 18 gives the text column.
        int tx = Math.round(mcx + med + 18);
        int ty = r.y + (compact ? 4 : 8);
        String left = boxesLeft == 0 ? "You have none left" : "You have " + MysteryBoxData.commas(boxesLeft);
        // The name is fitted to the width left after the count text and a 10 pixel gap, so a long
        // name is trimmed and the count stays visible.
        String shownName = Text.fit(Text.bold, box.name, r.right() - tx - Text.width(Text.small, left) - 10);
        Text.draw(Text.bold, shownName, tx, ty, 15915406, 0);

        Text.draw(Text.small, left, tx + Text.width(Text.bold, shownName) + 10, ty + 2,
                boxesLeft == 0 ? 15501868 : Theme.EMERALD_LIGHT, 0);

        BoxUi.label("REWARD ODDS PER BOX", tx, ty + 18);
        int barH = BoxUi.oddsBar(new Rect(tx, ty + 31, r.right() - tx, 10), box.tiers, true);
        // The hero ends below whichever is lower, the medallion or the odds bar. For example, with
        // r.y 0 and full size, the medallion bottom is 46+38+8=92. A 10 pixel bar ends at 49, so
        // heroBottom is 92+6=98.
        int heroBottom = Math.max((int) (mcy + med + 8), ty + 31 + barH) + (compact ? 3 : 6);
        Widgets.separator(r.x + 20, heroBottom, r.w - 40);

        // Best prizes.
        int y = heroBottom + (compact ? 5 : 8);
        int footerH = 14;
        int cardsH = compact ? 72 : 100;
        Rect cards = new Rect(r.x, r.bottom() - footerH - cardsH, r.w, cardsH);
        // The cards are pinned above the footer at the bottom, and the prizes get whatever height
        // is left between the hero and the cards.
        int prizeH = cards.y - 8 - y;
        // Below 44 pixels the prize band is skipped entirely rather than drawn squashed.
        if (prizeH >= 44) renderPrizes(ctx, new Rect(r.x, y, r.w, prizeH), compact);

        // The two actions.
        int half = (cards.w - 10) / 2;
        renderSpinCard(ctx, new Rect(cards.x, cards.y, half, cards.h), now, compact);
        renderQuickCard(ctx, new Rect(cards.x + half + 10, cards.y, cards.w - half - 10, cards.h), now, compact);

        // Footer line.
        Text.center(Text.small, "Every reward is rolled on the server the moment a box opens.",
                r.cx(), r.bottom() - 11, 7236445, -1);
    }

    private void renderPrizes(UiContext ctx, Rect r, boolean compact) {
        BoxUi.label("TOP PRIZES", r.x + 2, r.y);
        Text.right(Text.small, "hover for the exact odds", r.right() - 2, r.y, 7236445, -1);

        int size = compact ? 36 : 44;
        // The slot must leave the label its own row, or they collide.
        size = Math.max(26, Math.min(size, r.h - 14 - (compact ? 8 : 20)));
        int gap = compact ? 6 : 8;
        Rect band = new Rect(r.x, r.y + 14, r.w, Math.min(r.h - 14, size + (compact ? 8 : 20)));
        Widgets.well(band);

        // Only as many prizes as fit, as whole slots.
        int max = Math.max(1, (band.w - 16 + gap) / (size + gap));
        List<MysteryBoxData.Entry> prizes = box.topPrizes(max);
        // total is the width of the slots actually returned, which may be fewer than max, so the
        // row is centred on what is drawn.
        int total = prizes.size() * (size + gap) - gap;
        int sx = band.x + (band.w - total) / 2;
        int sy = band.cy() - size / 2;

        for (int i = 0; i < prizes.size(); i++) {
            MysteryBoxData.Entry e = prizes.get(i);
            Rect slot = new Rect(sx + i * (size + gap), sy, size, size);
            boolean hov = ctx.hover(slot);
            float h = ctx.anim(K_PRIZE | i, hov);
            // Only rarities that Fx.huge accepts get a glow, and it brightens with the hover fade.
            if (Fx.huge(e.rarity)) {
                Gfx.glow(slot.x, slot.y, slot.w, slot.h, 4, Fx.colour(e.rarity), (int) (36 + 50 * h), 4);
            }
            // Icons are 4 pixels inside slots smaller than 32; larger slots use a fixed icon size
            // by mode.
            BoxUi.itemSlot(ctx, slot, e.itemId, e.rarity, size < 32 ? size - 4 : (compact ? 30 : 34), h);
            ctx.tooltip(slot, K_PRIZE | i,
                    e.name + " - " + Fx.label(e.rarity) + ", " + e.chance + " (" + e.oneIn + ")");
        }
    }

    /**
     * The animated-open card: one box per spin.
     */
    private void renderSpinCard(UiContext ctx, Rect r, long now, boolean compact) {
        BoxUi.card(r, 13148746, 220);
        int cx = r.x + 14;
        int y = r.y + 8;

        reelGlyph(cx, y + 6);
        Text.draw(Text.bold, "Animated open", r.x + 28, y, 15915406, 0);
        y += 16;
        if (!compact) {
            Text.draw(Text.small, Text.fit(Text.small, "Spin the reel and watch it land on your reward.",
                    r.w - 20), r.x + 10, y, 10722696, 0);
        }

        boolean busy = busy(now);
        // The button is pinned 10 pixels above the card's bottom edge so it lines up with the
        // Quick card's buttons.
        Rect btn = new Rect(r.x + 10, r.bottom() - 10 - 30, r.w - 20, 30);
        // Disabled with no boxes left or while a request is pending; the label switches to
        // "Opening..." for the pending case.
        if (Widgets.button(ctx, btn, K_BTN + 1, busy ? "Opening..." : "Spin the reel",
                Widgets.ButtonStyle.PRIMARY, boxesLeft > 0 && !busy)) {
            requestSpin(box.slot, box.boxId, now);
        }
        if (boxesLeft > 0 && !busy) ctx.tooltip(btn, K_BTN + 11,
                "Opens one box. Skip any time - the reward is already decided.");
    }

    /**
     * The Quick card: open 1, 5, 10 or all held boxes (at most 100) at once.
     */
    private void renderQuickCard(UiContext ctx, Rect r, long now, boolean compact) {
        BoxUi.card(r, Theme.EMERALD, 200);
        int cx = r.x + 14;
        int y = r.y + 8;

        boltGlyph(cx, y + 6);
        Text.draw(Text.bold, "Quick open", r.x + 28, y, 15915406, 0);
        y += 16;
        if (!compact) {
            Text.draw(Text.small, Text.fit(Text.small, "Instant - rewards grouped, rarest first.",
                    r.w - 20), r.x + 10, y, 10722696, 0);
        }

        boolean busy = busy(now);
        // The All button opens the held count capped at 100; the Math.max below keeps its label
        // from showing a negative number.
        int allN = Math.min(boxesLeft, 100);
        String allLbl = boxesLeft > 100 ? "Max 100" : "All " + Math.max(allN, 0);
        int[] counts = {1, 5, 10, allN};
        String[] lbl = {"1", "5", "10", allLbl};

        int gap = 5;
        int bh = 30;
        // "All N" is sized to its label; the other three share the rest.
        int allW = Text.width(Text.regular, allLbl) + 20;
        // The three fixed buttons split what remains after the All button and the three gaps. For
        // example, a 300 wide card with a 50 wide All button gives (300-20-50-15)/3 = 71 each.
        int smallW = (r.w - 20 - allW - gap * 3) / 3;
        int bx = r.x + 10;
        int by = r.bottom() - 10 - bh;
        for (int i = 0; i < 4; i++) {
            // The last button takes everything up to the right margin, so the remainder lost to
            // integer division goes to it. In the example above it gets 300-10-238 = 52 instead of
            // 50.
            int w = (i == 3) ? (r.right() - 10 - bx) : smallW;
            Rect b = new Rect(bx, by, w, bh);
            // A fixed count is enabled only if at least that many boxes are held; All needs just
            // one, because its count follows the held total.
            boolean enabled = !busy && boxesLeft > 0 && (i == 3 || counts[i] <= boxesLeft);
            if (Widgets.button(ctx, b, K_BTN + 2 + i, lbl[i],
                    i == 3 ? Widgets.ButtonStyle.PRIMARY : Widgets.ButtonStyle.SECONDARY, enabled)) {
                requestQuick(box.slot, box.boxId, counts[i], i == 3, now);
            }
            if (i == 3 && enabled) ctx.tooltip(b, K_BTN + 12,
                    boxesLeft > 100 ? "Opens 100 (the most per click)" : "Opens all " + allN);
            bx += w + gap;
        }
    }

    private static void reelGlyph(int cx, int cy) {
        // A miniature reel.
        for (int i = -1; i <= 1; i++) {
            // Three 4 by 8 bars are drawn 5 pixels apart around cx, with the middle one in the
            // highlight colour and a vertical line across them.
            Gfx.fillRoundRect(cx - 2 + i * 5 - 1, cy - 4, 4, 8, 1,
                    i == 0 ? 15915406 : 8216871, 256);
        }
        Gfx.vline(cx - 1, cy - 7, 14, 15915406, 220);
    }

    private static void boltGlyph(int cx, int cy) {
        // A lightning bolt.
        float[] x = {cx + 1.5f, cx - 4f, cx - 0.5f, cx - 2f, cx + 4f, cx + 0.5f};
        float[] yy = {cy - 7f, cy + 1f, cy + 1f, cy + 7f, cy - 1.5f, cy - 1.5f};
        // Six points traced in order form the zigzag bolt outline centred on cx, cy.
        Gfx.fillPolygon(x, yy, Theme.EMERALD_LIGHT, 256);
    }

    // -- rewards tab ----------------------------------------------------------

    private void renderRewards(UiContext ctx, Rect r) {
        if (box == null) {
            Widgets.emptyState(r, null, "No box selected", "Click a mystery box in your inventory.");
            return;
        }
        Text.draw(Text.small, Text.fit(Text.small,
                "Everything this box can give, with the server's real odds per box. "
                        + "Nothing else can come out of it.", r.w - 4), r.x + 2, r.y, 10722696, 0);

        int noteH = 28;
        Rect area = new Rect(r.x, r.y + 16, r.w, r.h - 16 - noteH);
        Widgets.well(area);
        Rect view = area.inset(3);

        // One column where the panel is narrow, two where it is not.
        int cols = view.w >= 500 ? 2 : 1;
        // Two columns need a view at least 500 wide. Rows and headers each get 3 pixels of spacing
        // below them when stacked.
        int rowH = 34;
        int headH = 24;

        // Lay out once: tier headers and entries, each as {kind, tier, entry, y, column}.
        List<int[]> layout = new ArrayList<>();
        // y is the offset from the top of the scrolled content, not a screen position; the screen
        // position is derived after the scroll offset is known.
        int y = 0;
        for (int t = 0; t < box.tiers.size(); t++) {
            MysteryBoxData.Tier tier = box.tiers.get(t);
            // Every tier after the first gets an extra 6 pixel gap above its header.
            if (t > 0) y += 6;
            layout.add(new int[] {0, t, -1, y, 0});
            y += headH + 3;
            int n = tier.entries.size();
            for (int i = 0; i < n; i++) {
                // Entries fill rows left to right: entry i goes in row i/cols and column i%cols.
                layout.add(new int[] {1, t, i, y + (i / cols) * (rowH + 3), i % cols});
            }
            // Advances by the number of rows rounded up. For example, with two columns, a tier of
            // 3 entries whose header sits at 0 puts its entries at 27, 27 and 64, and y ends at
            // 27+2*37 = 101.
            y += ((n + cols - 1) / cols) * (rowH + 3);
        }
        // The trailing 3 pixel spacing after the last row is not counted as content height.
        int content = Math.max(0, y - 3);

        int top = rewardsScroll.begin(ctx, view, content);
        // The scrollbar claims a gutter only when it is drawn, or the right
        // column runs underneath it.
        int w = view.w - (content > view.h ? ScrollArea.gutter() : 0);
        int cw = (w - (cols - 1) * 4) / cols;

        // slot counts every layout item, drawn or not, so each row keeps the same animation key
        // while the list scrolls.
        int slot = 0;
        for (int[] L : layout) {
            MysteryBoxData.Tier tier = box.tiers.get(L[1]);
            int h = L[0] == 0 ? headH : rowH;
            // Items outside the visible scroll window are skipped but still counted toward slot.
            if (!rewardsScroll.visible(L[3], h)) {
                slot++;
                continue;
            }
            // The scroll offset returned by begin turns the content offset into a screen position.
            int yy = view.y + L[3] - top;
            if (L[0] == 0) {
                renderTierHeader(new Rect(view.x, yy, w, headH), tier);
            } else {
                Rect row = new Rect(view.x + L[4] * (cw + 4), yy, cw, rowH);
                renderEntry(ctx, row, view, tier.entries.get(L[2]), slot);
            }
            slot++;
        }
        rewardsScroll.end(ctx);

        // Odds note below the list.
        Rect note = new Rect(r.x, r.bottom() - noteH + 6, r.w, noteH - 6);
        Gfx.fillCircle(note.x + 7.5f, note.y + 6.5f, 5.5f, 7317724, 200);
        Text.center(Text.small, "i", note.x + 8, note.y + 1, 0xFFFFFF, -1);
        Text.paragraph(Text.small, box.oddsNote, note.x + 18, note.y, note.w - 20, 2, 10722696, 0);
    }

    private void renderTierHeader(Rect r, MysteryBoxData.Tier tier) {
        // The tier's rarity colour is used for the background tint, the left bar, the underline,
        // the dot and the label.
        int c = Fx.colour(tier.rarity);
        Gfx.gradientH(r.x, r.y, r.w, r.h, Gfx.blend(c, 0x000000, 175), 724749, 230);
        Gfx.fillRect(r.x, r.y + 3, 3, r.h - 6, c, 256);
        Gfx.hlineFade(r.x, r.bottom() - 1, r.w, c, 160);

        Gfx.fillCircle(r.x + 14.5f, r.cy() + .5f, 4f, c, 256);
        Gfx.fillCircle(r.x + 13.5f, r.cy() - .5f, 1.4f, 0xFFFFFF, 150);

        Text.draw(Text.bold, Fx.label(tier.rarity), r.x + 24, Text.centerY(Text.bold, r.y, r.h),
                Fx.light(tier.rarity), 0);

        // Shows the tier's per-box chance and its item count, singular only for exactly one item.
        String odds = tier.chance + " per box  -  " + tier.entries.size()
                + (tier.entries.size() == 1 ? " item" : " items");
        Text.right(Text.small, odds, r.right() - 8, Text.centerY(Text.small, r.y, r.h),
                15525071, 0);
    }

    private void renderEntry(UiContext ctx, Rect r, Rect view, MysteryBoxData.Entry e, int idx) {
        // Rows partly scrolled out of the view are ignored unless the pointer is inside the view,
        // so hidden parts of a row do not react to hover.
        boolean inView = view.contains(ctx.mouseX, ctx.mouseY);
        boolean hov = inView && ctx.hover(r);
        float h = ctx.anim(K_ROW | idx, hov);
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 461064, 256);
        Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3,
                Gfx.mix(Theme.CARD_TOP, Theme.CARD_HOVER, h), Theme.CARD, 256);
        Gfx.hline(r.x + 3, r.y + 1, r.w - 6, 0xFFFFFF, 12);
        if (h > 0) Gfx.roundRect(r.x, r.y, r.w, r.h, 4, 8216871, (int) (200 * h));

        Rect slotR = new Rect(r.x + 4, r.y + 3, 28, 28);
        BoxUi.itemSlot(ctx, slotR, e.itemId, e.rarity, slotR.w - 4, h);

        int nameX = slotR.right() + 7;
        // Reserve room for two short columns of odds; the name takes the rest.
        int oddsW = Math.max(Text.width(Text.small, e.chance), Text.width(Text.small, e.oneIn)) + 10;
        int nameW = r.right() - oddsW - nameX - 4;
        Text.draw(Text.regular, Text.fit(Text.regular, e.name, nameW), nameX, r.y + 3,
                15525071, 0);

        String amount = MysteryBoxData.range(e.min, e.max);
        // An empty amount range is shown as "x1".
        Text.draw(Text.small, amount.isEmpty() ? "x1" : amount, nameX, r.y + 19,
                7236445, -1);

        // Odds on the right: chance above, one-in-N below.
        Text.right(Text.small, e.chance, r.right() - 7, r.y + 5,
                Gfx.mix(Fx.colour(e.rarity), 15525071, 0.5f), 0);
        Text.right(Text.small, e.oneIn, r.right() - 7, r.y + 18, 7236445, -1);

        // The tooltip repeats the amount only when there is one, then the per-box chance and
        // one-in-N.
        ctx.tooltip(r, K_ROW | idx,
                e.name + (amount.isEmpty() ? "" : " " + amount) + ": " + e.chance + " per box (" + e.oneIn + ")");
    }
}
