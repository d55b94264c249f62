/*
 * Item icon drawing and small vector glyphs for the UI. Item sprites come from the cache, either
 * as the standard 32-px icon or as a zoomed "large" render that is cached per item and size.
 * Failed large renders are retried only after a 250 ms back-off. Sprites are blended into
 * Rasterizer2D's pixel buffer pixel by pixel, so they can be tinted (LOCKED, SILHOUETTE), faded by
 * alpha, or area-scaled. Rare and heart-cape effects are layered behind and in front of the
 * sprite. The glyphs are built from Gfx lines, rings and polygons around a centre and radius.
 */
package com.bribevex.goopy.ui;

import com.bribevex.cache.def.ItemDefinition;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.goopy.HeartCapeFx;
import com.bribevex.goopy.RareFx;
import com.bribevex.graphics.sprite.Sprite;

import java.util.HashMap;
import java.util.Map;

public final class Icons {

	public enum Style {NORMAL, LOCKED, SILHOUETTE}

	private Icons() {
	}

	public static Sprite item(int itemId) {
		// Ids of 0 or below, and 65535 and above, never reach the cache; the caller draws a
		// placeholder instead.
		if (itemId <= 0 || itemId >= 65535) {
			return null;
		}
		try {
			return ItemDefinition.getSprite(itemId, 1, 0);
		} catch (RuntimeException ignored) {
			// unknown item ids degrade to a placeholder
			return null;
		}
	}

	/**
	 * Successful large renders keyed by item id and size; entries are never evicted.
	 */
	private static final Map<Long, Sprite> LARGE =
			new HashMap<>();

	/** Earliest time a failed large sprite may be tried again. */
	private static final Map<Long, Long> LARGE_RETRY =
			new HashMap<>();

	public static Sprite large(int itemId, int size) {
		if (itemId <= 0 || itemId >= 65535) {
			return null;
		}
		// The item id fills the high bits and the size the low 16 bits, so each item/size pair
		// gets its own cache slot.
		long key = (long) itemId << 16 | size;
		Sprite s = LARGE.get(key);
		if (s != null) {
			return s;
		}
		Long retry = LARGE_RETRY.get(key);
		long now = System.currentTimeMillis();
		// While the back-off window is open, null is returned at once, without touching the cache.
		if (retry != null && now < retry) {
			return null;
		}
		try {
			ItemDefinition def = ItemDefinition.lookup(itemId);
			// scale the model zoom so the sprite fills the requested size
			int zoom = Math.max(1, def.modelZoom * 16 / Math.max(16, size));
			// Example: modelZoom 2000 with size 64 gives zoom 2000 × 16 / 64 = 500. Sizes below 16
			// are treated as 16, and the result is at least 1.
			s = ItemDefinition.getSprite(itemId, 1, zoom, 0);
		} catch (RuntimeException ignored) {
			s = null;
		}
		if (s == null) {
			// Failures are not cached permanently; the same item/size is tried again 250 ms later.
			LARGE_RETRY.put(key, now + 250L);
			return null;
		}
		LARGE.put(key, s);
		return s;
	}

	public static void drawItem(int itemId, int x, int y, Style style, int alpha) {
		Sprite s = item(itemId);
		if (s == null) {
			placeholder(x, y, 32, 32);
			return;
		}
		boolean rare = shines(itemId, style, alpha);
		// Heart-cape effects follow the same NORMAL and alpha ≥ 200 rule as rare effects.
		boolean beats = style == Style.NORMAL && alpha >= 200
			&& HeartCapeFx.has(itemId);
		if (rare) {
			RareFx.drawBehind(itemId, x, y, s);
		}
		if (beats) {
			HeartCapeFx.drawBehind(itemId, x, y);
		}
		// Order matters: behind-layers first, then the sprite, then front-layers, so the effects
		// frame the icon.
		drawSprite(s, x, y, style, alpha);
		if (rare) {
			RareFx.drawFront(itemId, x, y, s);
		}
		if (beats) {
			HeartCapeFx.drawFront(itemId, x, y);
		}
	}

	/** Rare effects only show on near-opaque NORMAL cells. */
	private static boolean shines(int itemId, Style style, int alpha) {
		return style == Style.NORMAL && alpha >= 200 && RareFx.has(itemId);
	}

	/** Draws a sprite into a box, scaling when sizes differ, with rare effects around it. */
	private static void drawBoxed(int itemId, Sprite s, int x, int y,
								  int dw, int dh, int fx, Style style, int alpha) {
		boolean rare = shines(itemId, style, alpha);
		if (rare) {
			RareFx.drawBehind(itemId, x, y, dw, dh, fx, s);
		}
		// Exact-size sprites take the faster direct blit; any other box size goes through
		// area-averaged scaling.
		if (dw == s.myWidth && dh == s.myHeight) {
			drawSprite(s, x, y, style, alpha);
		} else {
			drawScaled(s, x, y, dw, dh, style, alpha);
		}
		if (rare) {
			RareFx.drawFront(itemId, x, y, dw, dh, fx, s);
		}
	}

	/**
	 * Draws the item centred on (cx, cy) within `size`: a large sprite when one is available,
	 * else the item icon scaled to the cell.
	 */
	public static void drawItemFit(int itemId, int cx, int cy, int size, Style style, int alpha) {
		// Size 32 skips the large cache entirely and uses the standard icon, which then draws
		// unscaled if it is 32×32.
		if (size != 32) {
			Sprite l = large(itemId, size);
			if (l != null) {
				drawBoxed(itemId, l, cx - l.myWidth / 2, cy - l.myHeight / 2,
					l.myWidth, l.myHeight, size, style, alpha);
				return;
			}
		}
		Sprite s = item(itemId);
		if (s == null) {
			placeholder(cx - size / 2, cy - size / 2, size, size);
			return;
		}
		// The icon is stretched to fill the whole size × size cell, and fx is passed the cell
		// size.
		drawBoxed(itemId, s, cx - size / 2, cy - size / 2, size, size, size, style, alpha);
	}

	/** Draws the large sprite centred on (cx, cy), falling back to the 32-px icon. */
	public static void drawLarge(int itemId, int cx, int cy, int size,
								 Style style, int alpha) {
		Sprite s = large(itemId, size);
		if (s == null) {
			// Size 32 routes drawItemFit straight to the standard icon, which avoids a second
			// large lookup.
			drawItemFit(itemId, cx, cy, 32, style, alpha);
			return;
		}
		drawBoxed(itemId, s, cx - s.myWidth / 2, cy - s.myHeight / 2,
			s.myWidth, s.myHeight, size, style, alpha);
	}

	private static void placeholder(int x, int y, int w, int h) {
		// Dim dot of radius min(w, h) / 5 at the cell centre, e.g. 6.4 px for a 32-px cell.
		Gfx.fillCircle(x + w / 2f, y + h / 2f, Math.min(w, h) / 5f, 0x6E6B5D, 60);
	}

	public static void drawSprite(Sprite s, int x, int y, Style style, int alpha) {
		int[] src = s.myPixels;
		int w = s.myWidth, h = s.myHeight;
		int[] px = Rasterizer2D.pixels;
		int width = Rasterizer2D.width;

		for (int yy = 0; yy < h; yy++) {
			int dy = y + yy;
			// Rows and columns outside the Rasterizer2D clip rectangle are skipped; bottomX acts
			// as the right edge.
			if (dy < Rasterizer2D.topY || dy >= Rasterizer2D.bottomY) {
				continue;
			}
			for (int xx = 0; xx < w; xx++) {
				int dx = x + xx;
				if (dx < Rasterizer2D.leftX || dx >= Rasterizer2D.bottomX) {
					continue;
				}
				int c = src[yy * w + xx];
				// Pixel value 0 is transparent and never written.
				if (c == 0) {
					continue;
				}
				int col = styled(c, style);
				int idx = dx + dy * width;
				px[idx] = Gfx.blend(px[idx], col, alpha);
			}
		}
	}

	private static int styled(int c, Style style) {
		switch (style) {
			case LOCKED:
				// LOCKED: grey the colour, blend it toward a dark tint, then darken it by 30.
				return Gfx.shade(Gfx.blend(Gfx.grey(c), 0x1A2420, 120), -30);
			case SILHOUETTE:
				// SILHOUETTE ignores the source colour: value 1 gets one dark shade and every
				// other opaque value another.
				return c == 1 ? 0x050706 : 0x232C27;
			default:
				return c;
		}
	}

	/**
	 * Area-averaged downscaling. Colour is averaged over the covered (non-transparent)
	 * part of each box only, and the covered fraction sets the alpha.
	 */
	public static void drawScaled(Sprite s, int x, int y, int dw, int dh, Style style, int alpha) {
		int sw = s.myWidth, sh = s.myHeight;
		int[] src = s.myPixels;
		for (int yy = 0; yy < dh; yy++) {
			// Destination row yy covers source rows [yy × sh / dh, (yy + 1) × sh / dh); e.g. sh
			// 32, dh 48 gives a 0.667-row span.
			float sy0 = (float) yy * sh / dh, sy1 = (float) (yy + 1) * sh / dh;
			for (int xx = 0; xx < dw; xx++) {
				float sx0 = (float) xx * sw / dw, sx1 = (float) (xx + 1) * sw / dw;
				float rr = 0, gg = 0, bb = 0, cover = 0, total = 0;
				// Each overlapping source pixel is weighted by its overlap; for xx = 1 with sw 32
				// and dw 48, pixels 0 and 1 each contribute 0.333.
				for (int py = (int) sy0; py < Math.ceil(sy1) && py < sh; py++) {
					float wy = Math.min(sy1, py + 1) - Math.max(sy0, py);
					for (int pxl = (int) sx0; pxl < Math.ceil(sx1) && pxl < sw; pxl++) {
						float wx = Math.min(sx1, pxl + 1) - Math.max(sx0, pxl);
						float weight = wx * wy;
						// Transparent pixels still add to total, so they lower coverage without
						// darkening the averaged colour.
						total += weight;
						int c = src[py * sw + pxl];
						if (c == 0) {
							continue;
						}
						c = styled(c, style);
						rr += ((c >> 16) & 255) * weight;
						gg += ((c >> 8) & 255) * weight;
						bb += (c & 255) * weight;
						cover += weight;
					}
				}
				// A box with no opaque source pixels is left untouched.
				if (cover <= 0) {
					continue;
				}
				int col = ((int) (rr / cover) << 16) | ((int) (gg / cover) << 8) | (int) (bb / cover);
				// partly covered edge pixels are drawn at reduced alpha
				float a = cover / total;
				// Coverage is boosted by 1.15 and capped at 1, so a box about 87% or more covered
				// draws at full alpha.
				Gfx.pixel(x + xx, y + yy, col, (int) (alpha * Math.min(1f, a * 1.15f)));
			}
		}
	}

	/* ---------------- vector glyphs ---------------- */

	public static void star(float cx, float cy, float r, boolean filled, int color, int alpha) {
		float[] xs = new float[10], ys = new float[10];
		for (int i = 0; i < 10; i++) {
			// Ten vertices, 36° apart, starting straight up; even indices sit on the outer radius
			// and odd ones at 0.45 r.
			double ang = -Math.PI / 2 + i * Math.PI / 5;
			float rr = (i % 2 == 0) ? r : r * 0.45f;
			xs[i] = cx + (float) (Math.cos(ang) * rr);
			ys[i] = cy + (float) (Math.sin(ang) * rr);
		}
		if (filled) {
			Gfx.fillPolygon(xs, ys, color, alpha);
		} else {
			for (int i = 0; i < 10; i++) {
				int j = (i + 1) % 10;
				Gfx.line(xs[i], ys[i], xs[j], ys[j], 1.1f, color, alpha);
			}
		}
	}

	public static void magnifier(float cx, float cy, float r, int color, int alpha) {
		Gfx.ring(cx - r * 0.2f, cy - r * 0.2f, r * 0.62f, 1.4f, color, alpha);
		Gfx.line(cx + r * 0.25f, cy + r * 0.25f, cx + r * 0.85f, cy + r * 0.85f, 1.8f, color, alpha);
	}

	public static void cross(float cx, float cy, float r, float thickness, int color, int alpha) {
		Gfx.line(cx - r, cy - r, cx + r, cy + r, thickness, color, alpha);
		Gfx.line(cx - r, cy + r, cx + r, cy - r, thickness, color, alpha);
	}

	public static void clock(float cx, float cy, float r, int color, int alpha) {
		Gfx.ring(cx, cy, r, 1.4f, color, alpha);
		Gfx.line(cx, cy, cx, cy - r * 0.6f, 1.3f, color, alpha);
		Gfx.line(cx, cy, cx + r * 0.45f, cy + r * 0.2f, 1.3f, color, alpha);
	}

	public static void skull(float cx, float cy, float r, int color, int alpha) {
		Gfx.fillCircle(cx, cy - r * 0.15f, r * 0.8f, color, alpha);
		Gfx.fillRect(Math.round(cx - r * 0.45f), Math.round(cy + r * 0.3f),
				Math.round(r * 0.9f), Math.max(2, Math.round(r * 0.55f)), color, alpha);
		int hole = 0x101010;
		Gfx.fillCircle(cx - r * 0.33f, cy - r * 0.1f, r * 0.22f, hole, 230);
		Gfx.fillCircle(cx + r * 0.33f, cy - r * 0.1f, r * 0.22f, hole, 230);
	}

	public static void swords(float cx, float cy, float r, int color, int alpha) {
		Gfx.line(cx - r, cy - r, cx + r * 0.7f, cy + r * 0.7f, 1.3f, color, alpha);
		Gfx.line(cx + r, cy - r, cx - r * 0.7f, cy + r * 0.7f, 1.3f, color, alpha);
		Gfx.line(cx + r * 0.35f, cy + r * 0.95f, cx + r * 0.95f, cy + r * 0.35f, 1.2f, color, alpha);
		Gfx.line(cx - r * 0.35f, cy + r * 0.95f, cx - r * 0.95f, cy + r * 0.35f, 1.2f, color, alpha);
	}

	public static void chevron(float cx, float cy, float r, int dir, int color, int alpha) {
		float a = r;
		float[][] p = {
				{-0.4f, -1f, 0.5f, 0f, -0.4f, 1f},
				{-1f, -0.4f, 0f, 0.5f, 1f, -0.4f},
				{0.4f, -1f, -0.5f, 0f, 0.4f, 1f},
				{-1f, 0.4f, 0f, -0.5f, 1f, 0.4f}
		};
		// dir & 3 selects the orientation: 0 points right, 1 down, 2 left and 3 up, since screen y
		// grows downward. Other values wrap.
		float[] q = p[dir & 3];
		Gfx.line(cx + q[0] * a, cy + q[1] * a, cx + q[2] * a, cy + q[3] * a, 1.5f, color, alpha);
		Gfx.line(cx + q[2] * a, cy + q[3] * a, cx + q[4] * a, cy + q[5] * a, 1.5f, color, alpha);
	}

	public static void gem(float cx, float cy, float r, int color, int alpha) {
		// A near-black diamond 1 px larger forms the outline; a lighter, smaller diamond offset
		// up-left at 3/4 alpha forms the highlight.
		Gfx.diamond(cx, cy, r + 1f, r + 1f, 0x040505, alpha);
		Gfx.diamond(cx, cy, r, r, color, alpha);
		Gfx.diamond(cx - r * 0.25f, cy - r * 0.25f, r * 0.4f, r * 0.4f,
				Gfx.shade(color, 70), alpha * 3 / 4);
	}
}
