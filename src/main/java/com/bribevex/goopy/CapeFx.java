/*
 * Gives cape item ids generated colours and a timed glow and sparkle effect blended into the
 * Rasterizer2D pixel buffer. An id's index fixes its hue, lightness and trim style; ids whose
 * index is a multiple of three also drift in hue over time. colours returns packed HSL16, while
 * the drawing methods convert hue through Rasterizer3D.hslToRgb and clip to the Rasterizer2D
 * bounds.
 */
package com.bribevex.goopy;

import com.bribevex.draw.Rasterizer2D;
import com.bribevex.draw.Rasterizer3D;

public final class CapeFx {
	/**
	 * Only even offsets from FIRST count, so 4315, 4317 … 4413 give 50 ids with index 0 to 49.
	 */
	private static final int FIRST = 4315;
	private static final int LAST = 4413;

	public static final int STEP_MS = 80;

	private static final int SLOT_A = 7756;
	private static final int SLOT_B = 7845;

	private CapeFx() {
	}

	public static boolean has(int itemId) {
		return itemId >= FIRST && itemId <= LAST && ((itemId - FIRST) & 1) == 0;
	}

	private static int index(int itemId) {
		return (itemId - FIRST) / 2;
	}

	public static boolean cycles(int itemId) {
		return has(itemId) && index(itemId) % 3 == 0;
	}

	public static int step() {
		return (int) ((System.currentTimeMillis() / STEP_MS) & 0x7fffffff);
	}

	/**
	 * Packs 6 hue bits, 3 saturation bits and 7 lightness bits; hsl(10, 7, 78) = 10240 | 896 | 78
	 * = 11214.
	 */
	private static int hsl(int h, int s, int l) {
		return ((h & 63) << 10) | ((s & 7) << 7) | (l & 127);
	}

	/** Body hue for a capeFx item, advancing over time on the cycling set. */
	private static int baseHue(int itemId) {
		int k = index(itemId);
		// Multiplying by 23 spreads neighbouring indices round the 64-hue wheel: index 1 gives 28,
		// index 2 gives 51; cycling ids then move one hue every 160 ms.
		int h1 = (k * 23 + 5) % 64;
		if (cycles(itemId)) {
			h1 = (h1 + step() / 2) % 64;
		}
		return h1;
	}

	/** [body, trim] HSL16 for one capeFx item id. */
	public static int[] colours(int itemId) {
		int k = index(itemId);
		int h1 = baseHue(itemId);
		// Lightness 58, 67, 76 or 85 by k % 4; for item 4319 (k 2) body hue 51, l 76, trim hue 61,
		// l 90.
		int l1 = 58 + (k % 4) * 9;

		int h2;
		int l2;
		switch (k % 4) {
			case 0: h2 = (h1 + 32) % 64; l2 = 62; break;
			case 1: h2 = h1;             l2 = 22; break;
			case 2: h2 = (h1 + 10) % 64; l2 = 90; break;
			default:h2 = (h1 + 48) % 64; l2 = 45; break;
		}

		int body = hsl(h1, 7, l1);
		int trim = hsl(h2, 7, l2);
		return new int[] { body, trim };
	}

	public static int[] sources() {
		return new int[] { SLOT_A, SLOT_B };
	}

	/** The cape's current luminous colour, as RGB. */
	private static int glowRgb(int itemId) {
		int rgb = Rasterizer3D.hslToRgb[hsl(baseHue(itemId), 7, 78)];
		// A zero entry is drawn as white, so effects never blend toward black.
		return rgb == 0 ? 0xffffff : rgb;
	}

	/**
	 * Soft pulsing glow behind the cape. Call before the sprite is blitted,
	 * so it sits under the cape.
	 */
	public static void drawBehind(int itemId, int x, int y) {
		if (!has(itemId)) return;
		long t = System.currentTimeMillis();
		// Pulse runs 0.6–1.0, so peak alpha 114–190; offsetting by index keeps capes out of step.
		double pulse = 0.80 + 0.20 * Math.sin((t + index(itemId) * 377) / 260.0);
		int maxAlpha = (int) (190 * pulse);
		int cx = x + CAPE_CX, cy = y + CAPE_CY;
		glow(cx, cy, CAPE_RADIUS, glowRgb(itemId), maxAlpha);
	}

	/**
	 * Twinkling sparkles over the cape. Call after the sprite is blitted, as
	 * they are a translucent overlay.
	 */
	public static void drawFront(int itemId, int x, int y) {
		if (!has(itemId)) return;
		long t = System.currentTimeMillis();

		int trim = glowRgb(itemId);
		// Two to four sparkles; each relocates when its period count rolls over, since cycle feeds
		// the seed.
		int sparkles = 2 + index(itemId) % 3;
		for (int s = 0; s < sparkles; s++) {
			int period = 900 + s * 170;
			long phaseT = t + index(itemId) * 211L + s * 397L;
			long cycle = phaseT / period;
			double life = (double) (phaseT % period) / period;

			int seed = (int) (cycle * 7919L + s * 104729 + itemId * 31);
			// floorMod keeps overflowed products non-negative, so x lands in 4–28 and y in 3–28 of
			// the sprite.
			int sx = x + SPARK_MIN_X + Math.floorMod(seed * 1103515245 + 12345, SPARK_SPAN_X);
			int sy = y + SPARK_MIN_Y + Math.floorMod((seed >> 3) * 22695477 + 1, SPARK_SPAN_Y);

			int alpha = (int) (255 * Math.sin(Math.PI * life));
			int size = life < 0.5 ? 1 : 2;
			int core = (s % 2 == 0) ? 0xffffff : trim;
			plot(sx, sy, core, alpha);
			for (int d = 1; d <= size; d++) {
				int a = alpha * (size + 1 - d) / (size + 1);
				plot(sx - d, sy, trim, a);
				plot(sx + d, sy, trim, a);
				plot(sx, sy - d, trim, a);
				plot(sx, sy + d, trim, a);
			}
		}
	}

	private static final int CAPE_CX = 16;
	private static final int CAPE_CY = 16;
	private static final int CAPE_RADIUS = 19;
	private static final int SPARK_MIN_X = 4;
	private static final int SPARK_MIN_Y = 3;
	private static final int SPARK_SPAN_X = 25;
	private static final int SPARK_SPAN_Y = 26;

	private static void glow(int cx, int cy, int radius, int rgb, int maxAlpha) {
		int r0 = (rgb >> 16) & 0xff;
		int g0 = (rgb >> 8) & 0xff;
		int b0 = rgb & 0xff;
		int rr = radius * radius;
		for (int dy = -radius; dy <= radius; dy++) {
			int py = cy + dy;
			if (py < Rasterizer2D.topY || py >= Rasterizer2D.bottomY) continue;
			for (int dx = -radius; dx <= radius; dx++) {
				int px = cx + dx;
				if (px < Rasterizer2D.leftX || px >= Rasterizer2D.bottomX) continue;
				int d2 = dx * dx + dy * dy;
				if (d2 > rr) continue;
				// Falloff runs from maxAlpha at the centre to 0 at the rim; at half radius 0.5^1.4
				// ≈ 0.38, so 190 gives 72.
				double f = 1.0 - Math.sqrt(d2) / radius;
				int a = (int) (maxAlpha * Math.pow(f, 1.4));
				if (a <= 0) continue;
				blend(px + py * Rasterizer2D.width, r0, g0, b0, a);
			}
		}
	}

	private static void plot(int x, int y, int rgb, int alpha) {
		if (alpha <= 0 || x < Rasterizer2D.leftX || x >= Rasterizer2D.bottomX
			|| y < Rasterizer2D.topY || y >= Rasterizer2D.bottomY) return;
		blend(x + y * Rasterizer2D.width,
			(rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff, Math.min(255, alpha));
	}

	private static void blend(int pos, int r0, int g0, int b0, int a) {
		int[] px = Rasterizer2D.pixels;
		if (pos < 0 || pos >= px.length) return;
		int c = px[pos];
		// Weights are out of 256, so a = 255 still keeps 1/256 of the old colour; the written
		// pixel has a zero top byte.
		int inv = 256 - a;
		int r = (((c >> 16) & 0xff) * inv + r0 * a) >> 8;
		int g = (((c >> 8) & 0xff) * inv + g0 * a) >> 8;
		int b = ((c & 0xff) * inv + b0 * a) >> 8;
		px[pos] = (r << 16) | (g << 8) | b;
	}
}
