/*
 * Draws the results card for boxes opened without a spin over a dimmed panel, and reports which
 * button the player pressed. show() stores the result and its start time and resets the scroll.
 * render() is called each frame while quick is non-null. It fades the card in, draws either one
 * prize up close or rarity chips above a scrolling reward list, then a footer note and two
 * buttons. It returns MORE, DONE or NONE, and close() clears quick so isOpen() turns false.
 */
package com.bribevex.goopy.ui.mysterybox;

import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.Icons;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.ScrollArea;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.Theme;
import com.bribevex.goopy.ui.UiContext;
import com.bribevex.goopy.ui.Widgets;

/**
 * The results of a quick (no-spin) opening. A single box shows its prize up
 * close; several boxes show a per-rarity breakdown and a scrollable list of
 * rewards.
 *
 * The "more" button reopens againCount boxes, or up to 100 when againAll is
 * set, capped by how many boxes are left.
 */
final class QuickResultsPopup
{
	/**
	 * Base of the ids this popup passes to widgets and animations; the derived constants OR in
	 * separate bits so button, row and scroll ids stay apart.
	 */
	private static final long K = 0x30000000000L;
	private static final long K_BTN = K | 0x700000000L;
	private static final long K_ROW = K | 0x800000000L;

	/**
	 * The result on show; null means the popup is closed, and render() and moreCount() check it
	 * first.
	 */
	MysteryBoxData.Quick quick;
	private final ScrollArea scroll = new ScrollArea(K | 0x900000000L);
	/**
	 * Time of show(), in ctx.now units; the fade-in and the single-prize effects measure elapsed
	 * time from it.
	 */
	private long openedAt;

	/** How many boxes the "more" button opens. */
	int againCount = 1;
	/** When set, the "more" button opens up to 100 boxes. */
	boolean againAll;

	/** What render() asks the caller to do. */
	enum Action
	{
		NONE, MORE, DONE
	}

	void show(MysteryBoxData.Quick q, long now)
	{
		quick = q;
		openedAt = now;
		// A new result starts its list scrolled to the top.
		scroll.reset();
	}

	boolean isOpen()
	{
		return quick != null;
	}

	void close()
	{
		quick = null;
	}

	/** How many the next "open more" click is for, capped by what's left. */
	int moreCount()
	{
		if (quick == null)
		{
			return 0;
		}
		// With boxesLeft 40, againAll gives min(40, 100) = 40 and againCount 5 gives 5; with none
		// left it is 0, which disables the button.
		return Math.min(quick.boxesLeft, againAll ? 100 : againCount);
	}

	Action render(UiContext ctx, Rect panel, boolean busy)
	{
		if (quick == null)
		{
			return Action.NONE;
		}
		// t runs from 0 to 1 over the first 180 time units after show(), shaped by Fx.smooth; it
		// scales every alpha below and the card's slide-in offset.
		final float t = Fx.smooth((ctx.now - openedAt) / 180f);

		Gfx.fillRect(panel.x + 2, panel.y + 2, panel.w - 4, panel.h - 4, 0x000000, (int) (150 * t));

		// A single box shows its prize up close instead of a list.
		final boolean one = quick.opened == 1 && quick.lines.size() == 1;
		final int w = Math.min(one ? 330 : 440, panel.w - 36);
		final int rowH = 34;
		// At most six rows count toward the height, e.g. 10 lines give 6 * 37 + 6 = 228 and h =
		// 104 + 228 + 66 = 398, then h is capped at panel.h - 30.
		final int listH = Math.min(quick.lines.size(), 6) * (rowH + 3) + 6;
		final int h = one ? 252 : 104 + listH + 66;
		final int maxH = panel.h - 30;
		final int hh = Math.min(h, maxH);
		final int x = panel.cx() - w / 2;
		// At t = 0 the card sits 10 pixels below centre and rises into place as t reaches 1.
		final int y = panel.cy() - hh / 2 + Math.round((1f - t) * 10);
		final Rect box = new Rect(x, y, w, hh);

		final int best = quick.best;
		final int col = Fx.colour(best);
		// Nine black outlines, each one pixel wider and shifted two pixels down, form a soft
		// shadow; alpha falls from 90 * t at i = 1 to 10 * t at i = 9.
		for (int i = 1; i <= 9; i++)
		{
			float k = 1f - i / 10f;
			Gfx.roundRect(x - i, y - i + 2, w + 2 * i, hh + 2 * i, 4 + i, 0, (int) (100 * k * t));
		}
		if (Fx.special(best))
		{
			Gfx.glow(x, y, w, hh, 6, col, (int) ((70 + 40 * ctx.pulse()) * t), 6);
		}
		Gfx.fillRoundRect(x, y, w, hh, 6, 0x040505, 256);
		Gfx.gradientRoundRect(x + 1, y + 1, w - 2, hh - 2, 5, 0x1D2622, 0x0B0F0D, 256);
		Widgets.border(box);

		final Rect head = new Rect(x + 6, y + 6, w - 12, one ? 40 : 58);
		Gfx.gradientV(head.x, head.y, head.w, head.h,
			Gfx.blend(col, 0x000000, Fx.special(best) ? 175 : 215), 0x121815, 220);
		Gfx.hlineFade(head.x, head.bottom(), head.w, Fx.special(best) ? col : 0xC8A24A, 220);
		if (Fx.special(best))
		{
			Fx.ambientSparkles(head, 41 + best, ctx.now, Fx.huge(best) ? 8 : 4, Fx.light(best), t);
		}

		final String title = one ? "You opened a " + quick.boxName
			: "Opened " + quick.opened + " x " + quick.boxName;
		Icons.gem(head.x + 12, head.y + 15, 5f, Theme.EMERALD, 256);
		Text.draw(Text.bold, Text.fit(Text.bold, title, head.w - 34), head.x + 24, head.y + 8, 0xF2D98E, 0);

		Action action = Action.NONE;
		if (one)
		{
			renderSingle(ctx, new Rect(x + 10, head.bottom() + 6, w - 20, hh - (head.bottom() + 6 - y) - 50),
				quick.lines.get(0), t);
		}
		else
		{
			// Rarity breakdown chips under the title (rarest first).
			int cx = head.x + 24;
			final int cy = head.y + 30;
			// Chips go from rarity 4 down to 0 and skip zero counts; the first chip that would
			// pass the header's right edge ends the loop, so commoner rarities drop off rather
			// than overflow.
			for (int r = 4; r >= 0; r--)
			{
				if (quick.perRarity[r] == 0)
				{
					continue;
				}
				String s = quick.perRarity[r] + " " + Fx.label(r);
				if (cx + Widgets.badgeWidth(s, false) > head.right() - 6)
				{
					break;
				}
				cx += Widgets.badge(cx, cy, s, Fx.colour(r), null) + 5;
			}

			// The list of rewards.
			final Rect well = new Rect(x + 10, head.bottom() + 10, w - 20, hh - (head.bottom() + 10 - y) - 62);
			Widgets.well(well);
			final Rect view = well.inset(3);
			// Total list height is rows of 37 pixels minus the last gap, e.g. 10 lines give 367.
			final int content = quick.lines.size() * (rowH + 3) - 3;
			// begin() returns the scroll offset, which is subtracted from each row's y below.
			final int top = scroll.begin(ctx, view, content);
			// Rows narrow by the scrollbar gutter only when the content is taller than the view.
			final int rw = view.w - (content > view.h ? ScrollArea.gutter() : 0);
			for (int i = 0; i < quick.lines.size(); i++)
			{
				final int ry = i * (rowH + 3);
				// Rows outside the visible band are not drawn.
				if (!scroll.visible(ry, rowH))
				{
					continue;
				}
				renderLine(ctx, new Rect(view.x, view.y + ry - top, rw, rowH), view, quick.lines.get(i), i);
			}
			scroll.end(ctx);
		}

		// Footer note on where the rewards went.
		final int footY = y + hh - 60;
		String note = null;
		int noteCol = 0xA39D88;
		// Only one note shows, checked in order: a dropped reward, then rewards sent to the bank,
		// then fewer opened than requested, then the default.
		if (quick.dropped > 0)
		{
			note = "Inventory and bank full - a reward was dropped under you. Opening stopped.";
			noteCol = 0xE2443A;
		}
		else if (quick.sentToBank > 0)
		{
			note = (quick.sentToBank == 1 ? "1 reward" : quick.sentToBank + " rewards")
				+ " went to your bank (inventory full).";
			noteCol = 0xF2D98E;
		}
		else if (quick.opened < quick.requested)
		{
			note = "Opened " + quick.opened + " of " + quick.requested + " - that was all you had.";
		}
		else
		{
			note = quick.opened == 1 ? "Added to your inventory." : "All rewards are in your inventory.";
		}
		Text.center(Text.small, Text.fit(Text.small, note, w - 24), box.cx(), footY + 4, noteCol, 0);

		final int bw = (w - 36) / 2;
		final Rect more = new Rect(x + 12, y + hh - 12 - 30, bw, 30);
		final Rect done = new Rect(x + w - 12 - bw, more.y, bw, 30);
		final int n = moreCount();
		final String moreLabel = busy ? "Opening..."
			: (n <= 0) ? "No boxes left" : (n == 1 ? "Open another" : "Open " + n + " more");
		// MORE is checked first; the Done button is only tested when MORE did not fire this frame.
		if (Widgets.button(ctx, more, K_BTN + 1, moreLabel, Widgets.ButtonStyle.PRIMARY, n > 0 && !busy))
		{
			action = Action.MORE;
		}
		else if (Widgets.button(ctx, done, K_BTN + 2, "Done", Widgets.ButtonStyle.SECONDARY, true))
		{
			action = Action.DONE;
		}

		// A click in the panel but outside the card also counts as Done, unless a button already
		// set an action.
		final UiContext.Click outside = ctx.takeClick(panel);
		if (action == Action.NONE && outside != null && !box.contains(outside.x, outside.y))
		{
			action = Action.DONE;
		}
		// Runs after takeClick so the outside click is read before the remaining clicks are
		// swallowed.
		ctx.swallowAllClicks();
		return action;
	}

	/** A single open shows its item up close - big, glowing, named - not a row. */
	private void renderSingle(UiContext ctx, Rect r, MysteryBoxData.Line l, float t)
	{
		final int col = Fx.colour(l.rarity);
		final boolean special = Fx.special(l.rarity);
		final boolean huge = Fx.huge(l.rarity);
		final float mcx = r.cx();
		// The medallion is centred 46 pixels below the card's top with radius 36; the text below
		// is stacked from it.
		final float mcy = r.y + 46;
		final int mr = 36;
		final long since = ctx.now - openedAt;
		// Clip the glow and rays to the card so they don't spill over the
		// dimmed page behind the popup.
		Gfx.pushClip(r.x, r.y - 4, r.w, r.h + 4);
		if (special)
		{
			Fx.rays(mcx, mcy, mr + 4, mr + (huge ? 80 : 56), huge ? 16 : 12,
				ctx.now / 2800.0, col, (int) ((huge ? 150 : 95) * t));
		}
		Fx.softGlow(mcx, mcy, mr * 2f, col, (int) ((special ? 110 : 50) * t));
		Gfx.popClip();
		BoxUi.medallion(mcx, mcy, mr, col, special ? 0.35f : 0.15f);
		Icons.drawLarge(l.itemId, Math.round(mcx), Math.round(mcy), 58, Icons.Style.NORMAL, 256);
		if (special)
		{
			Fx.ambientSparkles(new Rect((int) mcx - mr - 10, (int) mcy - mr - 10, 2 * mr + 20, 2 * mr + 20),
				61 + l.rarity, ctx.now, huge ? 7 : 4, Fx.light(l.rarity), t);
		}
		if (huge)
		{
			// The shockwave and burst start 120 and 150 units after show(); the burst uses 40
			// particles for rarity 4 and 28 otherwise.
			Fx.shockwave(mcx, mcy, since - 120, 700, 80f, col);
			Fx.burst(mcx, mcy, since - 150, 1100, l.rarity == 4 ? 40 : 28, 120f, Fx.light(l.rarity), 0x11);
		}

		// Rarity label sits 12 pixels under the medallion, the name 14 below it, and the amount 16
		// further down only when it is above 1.
		int y = (int) mcy + mr + 12;
		BoxUi.spaced(Text.small, Fx.label(l.rarity).toUpperCase(), r.cx(), y, col, 0, 256, 2);
		y += 14;
		Text.center(Text.bold, Text.fit(Text.bold, l.name, r.w - 10), r.cx(), y,
			special ? Fx.light(l.rarity) : 0xF2D98E, 0);
		y += 16;
		if (l.amount > 1)
		{
			Text.center(Text.regular, "x " + MysteryBoxData.commas(l.amount), r.cx(), y, 0xF2D98E, 0);
		}
	}

	private void renderLine(UiContext ctx, Rect row, Rect view, MysteryBoxData.Line l, int i)
	{
		// Hover needs the mouse inside the list view too, so a row scrolled partly out of view
		// does not light up from its hidden part.
		final boolean hot = view.contains(ctx.mouseX, ctx.mouseY) && ctx.hover(row);
		// Per-row hover animation id.
		final float a = ctx.anim(K_ROW | i, hot);
		final int col = Fx.colour(l.rarity);
		final boolean special = Fx.special(l.rarity);

		Gfx.fillRoundRect(row.x, row.y, row.w, row.h, 4, 0x070908, 256);
		Gfx.gradientRoundRect(row.x + 1, row.y + 1, row.w - 2, row.h - 2, 3,
			Gfx.mix(Gfx.mix(Theme.CARD_TOP, Theme.CARD_HOVER, a), col, special ? 0.10f : 0.03f),
			Theme.CARD, 256);
		if (special)
		{
			// A faint rarity tint off the left edge.
			Gfx.gradientH(row.x + 1, row.y + 1, row.w / 2, row.h - 2, Gfx.blend(col, 0x000000, 190),
				Theme.CARD, 120);
		}
		Gfx.hline(row.x + 3, row.y + 1, row.w - 6, 0xFFFFFF, 14);
		Gfx.fillRect(row.x + 1, row.y + 4, 3, row.h - 8, col, 240);
		Gfx.roundRect(row.x, row.y, row.w, row.h, 4,
			special ? Gfx.blend(col, 0x000000, 90) : Gfx.mix(Theme.CARD_EDGE_LIGHT, 0x7D6127, a), 220);

		final Rect slot = new Rect(row.x + 8, row.y + 3, 28, 28);
		BoxUi.itemSlot(ctx, slot, l.itemId, l.rarity, 32, a);

		int tx = slot.right() + 8;
		final String amount = l.amount > 1 ? "x " + MysteryBoxData.commas(l.amount) : "";
		// aw reserves the wider of the amount and rarity label on the right, and the name is
		// fitted into row.right() - aw - 18 - tx.
		final int aw = Math.max(Text.width(Text.bold, amount), Text.width(Text.small, Fx.label(l.rarity)));
		Text.draw(Text.regular, Text.fit(Text.regular, l.name, row.right() - aw - 18 - tx), tx, row.y + 4,
			special ? Fx.light(l.rarity) : 0xECE4CF, 0);
		Text.draw(Text.small, l.times == 1 ? "from 1 box" : "from " + l.times + " boxes",
			tx, row.y + 19, 0x6E6B5D, -1);

		if (!amount.isEmpty())
		{
			Text.right(Text.bold, amount, row.right() - 8, row.y + 4, 0xF2D98E, 0);
		}
		// Without an amount the rarity label moves up to y + 11; otherwise it sits under the
		// amount at y + 19.
		Text.right(Text.small, Fx.label(l.rarity), row.right() - 8, row.y + (amount.isEmpty() ? 11 : 19), col, 0);
	}
}
