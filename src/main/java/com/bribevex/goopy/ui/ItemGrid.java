/*
 * Lays out items in centred rows inside a ScrollArea and draws only the slots inside the visible
 * range. Each slot shows a bevelled well, the item icon, an optional amount and highlight glow.
 * Hover animation, tooltip and click handling are keyed per cell from the grid key. The Cells
 * callback supplies data by index each frame, and render returns the clicked index for the caller
 * to act on.
 */
package com.bribevex.goopy.ui;

/**
 * A scrollable grid of item slots with hover lift, highlight pulse, amount labels and tooltips.
 */
public final class ItemGrid {

	/** What a grid draws. */
	public interface Cells {
		int count();

		int itemId(int i);

		int amount(int i);

		Icons.Style style(int i);

		String tooltip(int i);

		/** Whether the cell gets the highlight pulse and ring. */
		boolean highlighted(int i);
	}

	/**
	 * Base for the per-cell animation and tooltip ids (key × 1000003 + index), so cells of
	 * different grids stay apart.
	 */
	private final long key;
	private final ScrollArea scroll;
	/**
	 * Slot edge and spacing in pixels; they can be changed between frames.
	 */
	public int slot = 38, gap = 4;

	public ItemGrid(long key) {
		this.key = key;
		// XOR gives the scroll area an id derived from, but different from, the grid key.
		this.scroll = new ScrollArea(key ^ 0x6e1d);
	}

	public ScrollArea scroll() {
		return scroll;
	}

	/**
	 * Renders into `view`; returns the index clicked this frame, or -1.
	 */
	public int render(UiContext ctx, Rect view, Cells cells) {
		int n = cells.count();
		// Columns are fitted to the width left after the gutter and 4 px padding; a usable 188
		// gives (188 + 4) / 42 = 4 columns, but never fewer than 1.
		int cols = Math.max(1,
				(view.w - ScrollArea.gutter() - 4 + gap) / (slot + gap));
		// Ceiling division: 9 items in 4 columns need 3 rows; 0 items need 0.
		int rows = (n + cols - 1) / cols;
		int gridW = cols * slot + (cols - 1) * gap;
		// centre the grid in the usable width
		int gridX = view.x + 2 + (view.w - ScrollArea.gutter() - 4 - gridW) / 2;
		// The content height includes 4 px of top padding, matching the 4 px offset of the first
		// row.
		int content = rows * (slot + gap) + 4;
		// begin returns the scroll offset; scroll.end must be called after drawing to close the
		// area.
		int top = scroll.begin(ctx, view, content);
		int clicked = -1;
		int pulse = (int) (80 + 120 * ctx.pulse());
		for (int i = 0; i < n; i++) {
			int r = i / cols, c = i % cols;
			int cy = 4 + r * (slot + gap);
			// Rows fully outside the scrolled view are skipped before any drawing or hit-testing.
			if (!scroll.visible(cy, slot)) continue;
			Rect s = new Rect(gridX + c * (slot + gap), view.y + cy - top, slot, slot);
			// Requiring the mouse inside view keeps cells scrolled past the edge from reacting to
			// the pointer.
			boolean hot = ctx.hover(s) && view.contains(ctx.mouseX, ctx.mouseY);
			float a = ctx.anim(key * 1000003L + i, hot);
			// The animation value lifts the slot by up to its rounded amount and shifts the border
			// toward gold.
			int lift = Math.round(a);
			Rect draw = s.offset(0, -lift);
			int c1 = 0x111613, c2 = 0x0A0D0C;
			Gfx.fillRoundRect(draw.x, draw.y, draw.w, draw.h, 3, 0x040505, 256);
			Gfx.gradientRoundRect(draw.x + 1, draw.y + 1, draw.w - 2, draw.h - 2, 2, c1, c2, 256);
			Gfx.innerShadow(draw.x + 1, draw.y + 1, draw.w - 2, draw.h - 2, 40);
			Gfx.roundRect(draw.x + 1, draw.y + 1, draw.w - 2, draw.h - 2, 2,
					Gfx.mix(Theme.WELL_EDGE, 0xC8A24A, a), 256);
			Icons.Style st = cells.style(i);
			// 32-px icon centred in the slot
			Icons.drawItem(cells.itemId(i), draw.cx() - 16, draw.cy() - 16, st,
					st == Icons.Style.NORMAL ? 256 : 210);
			int amt = cells.amount(i);
			// Amounts are hidden for locked or silhouette cells and for single items.
			if (amt > 1 && st == Icons.Style.NORMAL) {
				Text.draw(Text.small, shortAmount(amt), draw.x + 3, draw.y + 2, 0xFFFF00, 0);
			}
			if (cells.highlighted(i)) {
				Gfx.glow(draw.x, draw.y, draw.w, draw.h, 3, Theme.EMERALD, pulse, 4);
				Gfx.roundRect(draw.x, draw.y, draw.w, draw.h, 3, Theme.EMERALD_LIGHT, 256);
			}
			if (hot) {
				ctx.tooltip(s, key * 1000003L + i, cells.tooltip(i));
				// If more than one cell reported a click, the later index wins.
				if (ctx.clicked(s)) clicked = i;
			}
		}
		scroll.end(ctx);
		return clicked;
	}

	public static String shortAmount(int amount) {
		// Truncates, not rounds: 12,345,678 → "12M", 2,500,000 → "2500K", 99,999 stays "99999".
		if (amount >= 10_000_000) return (amount / 1_000_000) + "M";
		if (amount >= 100_000) return (amount / 1_000) + "K";
		return Integer.toString(amount);
	}
}
