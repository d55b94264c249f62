package com.bribevex.goopy;

import com.bribevex.cache.def.GoopyQuestItems;
import com.bribevex.draw.Rasterizer2D;

/**
 * The quest cape's heartbeat: a goop-green glow behind its icon and a small heart over it, both
 * beating twice (a strong beat, then a softer one) every {@value #BEAT_MS} ms. Drawn like
 * {@link CapeFx}: the glow before the sprite, the heart after it.
 */
public final class HeartCapeFx {
	private HeartCapeFx() {
	}

	public static final int BEAT_MS = 1100;

	private static final int GLOW = 0x8FD14F;
	private static final int HEART = 0xD4FF8A;
	private static final int CX = 16, CY = 16, RADIUS = 18;

	/** The 5x4 heart drawn on the cape's chest. */
	private static final String[] HEART_ROWS = { ".x.x.", "xxxxx", ".xxx.", "..x.." };

	public static boolean has(int itemId) {
		return itemId == GoopyQuestItems.CAPE;
	}

	/** The beat's strength, 0..1: a strong pulse at the start of each beat and a softer one after it. */
	static double beat(long now) {
		double t = (now % BEAT_MS) / (double) BEAT_MS;
		return Math.max(pulse(t, 0.0, 1.0), pulse(t, 0.22, 0.6));
	}

	private static double pulse(double t, double at, double height) {
		double d = (t - at) / 0.09;
		return d < 0 || d > 1 ? 0 : height * Math.sin(Math.PI * d);
	}

	/** The glow behind the cape. Call before the sprite is blitted. */
	public static void drawBehind(int itemId, int x, int y) {
		if (!has(itemId)) return;
		int maxAlpha = (int) (70 + 120 * beat(System.currentTimeMillis()));
		int rr = RADIUS * RADIUS;
		for (int dy = -RADIUS; dy <= RADIUS; dy++) {
			for (int dx = -RADIUS; dx <= RADIUS; dx++) {
				int d2 = dx * dx + dy * dy;
				if (d2 <= rr) {
					plot(x + CX + dx, y + CY + dy, GLOW, (int) (maxAlpha * (1.0 - Math.sqrt(d2) / RADIUS)));
				}
			}
		}
	}

	/** The beating heart over the cape. Call after the sprite is blitted. */
	public static void drawFront(int itemId, int x, int y) {
		if (!has(itemId)) return;
		int alpha = (int) (90 + 165 * beat(System.currentTimeMillis()));
		for (int row = 0; row < HEART_ROWS.length; row++) {
			for (int col = 0; col < HEART_ROWS[row].length(); col++) {
				if (HEART_ROWS[row].charAt(col) == 'x') {
					plot(x + CX - 2 + col, y + CY - 4 + row, HEART, alpha);
				}
			}
		}
	}

	private static void plot(int x, int y, int rgb, int alpha) {
		if (alpha <= 0 || x < Rasterizer2D.leftX || x >= Rasterizer2D.bottomX
			|| y < Rasterizer2D.topY || y >= Rasterizer2D.bottomY) return;
		int a = Math.min(256, alpha), inv = 256 - a;
		int pos = x + y * Rasterizer2D.width;
		int c = Rasterizer2D.pixels[pos];
		int r = (((c >> 16) & 0xff) * inv + ((rgb >> 16) & 0xff) * a) >> 8;
		int g = (((c >> 8) & 0xff) * inv + ((rgb >> 8) & 0xff) * a) >> 8;
		int b = ((c & 0xff) * inv + (rgb & 0xff) * a) >> 8;
		Rasterizer2D.pixels[pos] = (r << 16) | (g << 8) | b;
	}
}
