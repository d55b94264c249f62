package com.bribevex.goopy;

import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.Theme;

/**
 * The "BP" button: a gold-rimmed emerald coin with a crown above two chevrons, and a
 * pulsing alert dot.
 */
public final class BattlePassButton {

	/** The button's size (px). */
	public static final int SIZE = 26;

	public static final int MENU_ACTION = 852;
	public static final String MENU_TEXT = "Open @gre@Battle Pass";
	public static final String COMMAND = "bp";

	// The minimap block the button must stay out of.
	private static final int MINIMAP_BLOCK_W = 217;
	private static final int MINIMAP_BLOCK_H = 172;

	private BattlePassButton() {
	}

	/**
	 * Anchor position for the fixed layout, the non-stacked resizable layout, and the
	 * stacked layout with or without the tab components shown.
	 */
	public static int[] position(boolean fixed, int frameWidth, int frameHeight, boolean stackSideStones, boolean showTabComponents) {
		if (fixed)
			return new int[] { 517, 142 };
		if (!stackSideStones)
			return new int[] { frameWidth - 239, frameHeight - 336 - SIZE - 3 };
		final boolean wide = frameWidth >= 1000;
		int x, y;
		if (showTabComponents) {
			final int panelTop = wide ? frameHeight - 311 : frameHeight - 348;
			x = frameWidth - 202;
			// This places the button 2 px above the panel top.
			y = panelTop - SIZE - 2;
			// If the button would overlap the minimap block, move it beside the panel top.
			if (y < MINIMAP_BLOCK_H && x + SIZE > frameWidth - MINIMAP_BLOCK_W) {
				x = frameWidth - 204 - SIZE - 3;
				y = panelTop + 2;
			}
		} else {
			x = wide ? frameWidth - 415 : frameWidth - 224;
			y = (wide ? frameHeight - 37 : frameHeight - 73) - SIZE - 2;
		}
		return new int[] { x, y };
	}

	/**
	 * Draws the button: shadow, hover glow, gold rim, emerald face, a crown above two
	 * chevrons, and a pulsing dot when requested.
	 */
	public static void draw(int x, int y, boolean hover, boolean dot, long now) {
		final int s = SIZE, r = 6;
		Gfx.fillRoundRect(x + 1, y + 2, s, s, r, 0x000000, 110);
		if (hover)
			Gfx.glow(x, y, s, s, r, 0xf2d98e, 90, 3);
		Gfx.fillRoundRect(x, y, s, s, r, 0x040505, 256);
		Gfx.gradientRoundRect(x + 1, y + 1, s - 2, s - 2, r - 1, hover ? 0xfff0b8 : 0xf2d98e, hover ? 0xc8a24a : 0x7d6127, 256);
		Gfx.fillRoundRect(x + 3, y + 3, s - 6, s - 6, r - 2, 0x3e3013, 256);
		final int faceTop = hover ? 0x3fd283 : 0x27a862, faceBot = hover ? 0x19703f : Theme.EMERALD_DARK;
		Gfx.gradientRoundRect(x + 4, y + 4, s - 8, s - 8, r - 3, faceTop, faceBot, 256);
		Gfx.fillRoundRect(x + 5, y + 5, s - 10, 7, r - 4, 0xffffff, hover ? 46 : 30);
		Gfx.innerShadow(x + 4, y + 4, s - 8, s - 8, 40);
		// The centre is at 13, half of SIZE, and all the icon offsets assume SIZE is 26.
		final float cx = x + 13.0F, cy = y + 13.0F;
		// A dark copy offset by 0.6 px down and right is drawn first as the crown's shadow.
		crown(cx + 0.6F, cy - 2.4F, 0x0b1f14, 200);
		crown(cx, cy - 3.0F, hover ? 0xffe7a0 : 0xf2d98e, 256);
		Gfx.fillRect(Math.round(cx - 5.0F), Math.round(cy - 0.6F), 10, 1, 0x7d6127, 200);
		Gfx.fillCircle(cx, cy - 7.6F, 1.15F, Theme.EMERALD_LIGHT, 256);
		chevronDown(cx, cy + 3.6F, 0x0b1f14, 170, 0.6F);
		chevronDown(cx, cy + 3.0F, hover ? 0xffe7a0 : 0xc8a24a, 256, 0.0F);
		chevronDown(cx, cy + 6.6F, 0x0b1f14, 170, 0.6F);
		chevronDown(cx, cy + 6.0F, hover ? 0xf2d98e : 0x7d6127, 256, 0.0F);
		if (dot) {
			// The alert dot pulses with a period of about 1.6 s (2π × 260 ms).
			final float pulse = (float) (0.5 + 0.5 * Math.sin(now / 260.0));
			final float dx = x + s - 3.5F, dy = y + 3.5F;
			Gfx.fillCircle(dx, dy, 4.4F, 0x040505, 240);
			Gfx.fillCircle(dx, dy, 3.4F, Gfx.mix(0xe0a812, 0xffd94a, pulse), 256);
			Gfx.fillCircle(dx - 0.9F, dy - 0.9F, 1.2F, 0xfff6c8, 190);
		}
	}

	private static void crown(float cx, float cy, int color, int alpha) {
		Gfx.fillPolygon(new float[] { cx - 6.5F, cx + 6.5F, cx + 6.5F, cx - 6.5F }, new float[] { cy + 1.6F, cy + 1.6F, cy + 4.0F, cy + 4.0F }, color, alpha);
		Gfx.fillPolygon(new float[] { cx - 6.5F, cx - 6.5F, cx - 3.2F, cx, cx + 3.2F, cx + 6.5F, cx + 6.5F }, new float[] { cy + 2.0F, cy - 3.6F, cy - 0.4F, cy - 4.6F, cy - 0.4F, cy - 3.6F, cy + 2.0F }, color, alpha);
	}

	private static void chevronDown(float cx, float cy, int color, int alpha, float dx) {
		Gfx.line(cx - 5.0F + dx, cy - 1.6F, cx + dx, cy + 1.4F, 1.7F, color, alpha);
		Gfx.line(cx + dx, cy + 1.4F, cx + 5.0F + dx, cy - 1.6F, 1.7F, color, alpha);
	}
}
