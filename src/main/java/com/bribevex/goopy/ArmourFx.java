package com.bribevex.goopy;

import com.bribevex.draw.Rasterizer2D;
import com.bribevex.draw.Rasterizer3D;

/**
 * Emerald armour effects for the cosmetic items 32100..32189.
 *
 * tier = ((id - 32100) % 30) / 3 + 1. From tier 4 up every piece draws a pulsing glow behind
 * it. From tier 7 up the glow colours cycle over time. Tier 10 adds a gold strobe and sparks
 * drawn in front of the item.
 */
public final class ArmourFx {

	private static final int FIRST = 32100;
	private static final int LAST = 32189;

	// The source HSL colours replaced by the cycle.
	public static final int GLOW_A = 22473;
	public static final int GLOW_B = 53191;
	// The gold source colour the tier-10 strobe replaces.
	public static final int GLOW_C = 9709;

	public static final int STEP_MS = 110;   // milliseconds per cycle phase
	public static final int PHASES = 40;     // phases per loop

	private static final int[] SOURCES = { GLOW_A, GLOW_B, GLOW_C };

	private ArmourFx() {
	}

	public static boolean has(int itemId) {
		return itemId >= FIRST && itemId <= LAST;
	}

	public static int tier(int itemId) {
		// Ids repeat their tiers every 30, three ids per tier, giving 1..10; 32127 gives 27 / 3 +
		// 1 = 10. The result only means something when has() holds.
		return (itemId - FIRST) % 30 / 3 + 1;
	}

	public static boolean glows(int itemId) {
		return has(itemId) && tier(itemId) >= 4;
	}

	public static boolean cycles(int itemId) {
		return has(itemId) && tier(itemId) >= 7;
	}

	/** Test hook: >=0 overrides the clock phase; -1 = live. */
	public static int forcedPhase = -1;

	/** Animation frame 0..PHASES-1. */
	public static int phase() {
		if (forcedPhase >= 0)
			return forcedPhase % PHASES;
		// Forty phases of 110 ms make a 4400 ms loop.
		return (int) (System.currentTimeMillis() / STEP_MS % PHASES);
	}

	/**
	 * Value folded into an observed player's appearance. The item id alone cannot see the
	 * cycle advance, so returns phase+1 while a wielded piece cycles, 0 otherwise.
	 */
	public static long appearanceSalt(int[] equipment) {
		final int[] slots = { 0, 4, 7 }; // head, body, legs
		for (int s : slots)
			if (s < equipment.length && equipment[s] >= 512 && cycles(equipment[s] - 512))
				return phase() + 1;
		return 0;
	}

	/** Pack an HSL colour the way the engine does. */
	private static int hsl(int hue, int sat, int lum) {
		// Hue takes 6 bits, saturation 3 and luminance 7, with luminance clamped to 1..126;
		// hsl(22, 7, 66) = 22528 | 896 | 66 = 23490.
		return ((hue & 63) << 10) | ((sat & 7) << 7) | (Math.max(1, Math.min(126, lum)) & 127);
	}

	/** Eased mix factor: 0 -> 1 -> 0 once per loop. */
	private static double mix(int phase) {
		// Phase 0 gives 0, phase 10 gives 0.5 and phase 20 gives 1.
		return 0.5 - 0.5 * Math.cos(2 * Math.PI * phase / PHASES);
	}

	/**
	 * One cycle colour at blend f. The hue switches halfway through the blend; saturation is
	 * highest at the ends and luminance is boosted towards the midpoint.
	 */
	private static int cycleColour(double f, int lum) {
		final double k = Math.abs(2 * f - 1);              // 1 at the ends, 0 at the midpoint
		final int hue = f < 0.5 ? 21 : 51;
		final int sat = (int) Math.round(7 * Math.pow(k, 0.6));
		// Luminance gains up to 22 at the midpoint, so lum 70 peaks at 92.
		final int l = lum + (int) Math.round(22 * (1 - k) * (1 - k));
		return hsl(hue, sat, l);
	}

	/** The source HSL colours {GLOW_A, GLOW_B, GLOW_C} that colours() replaces. */
	public static int[] sources() {
		// This returns the shared static array itself, so writes into it change every later call.
		return SOURCES;
	}

	/**
	 * The HSL colours that replace the source colours at the current phase, in the
	 * order {GLOW_A, GLOW_B, GLOW_C}. GLOW_C only changes at tier 10.
	 */
	public static int[] colours(int itemId) {
		final int ph = phase();
		final double f = mix(ph);
		final boolean ascendant = tier(itemId) >= 10;
		final int lum = ascendant ? 80 : 70;   // brighter at the top tier
		final int a = cycleColour(f, lum);
		// Using 1 - f mirrors the blend, so A and B always sit at opposite ends of the cycle.
		final int b = cycleColour(1 - f, lum);
		int c = GLOW_C; // rest colour: the model's own gold
		if (ascendant) { // tier 10: the gold strobes
			// Multiplying ph by 4 gives four strobe pulses per 40-phase loop. The gold spans hue
			// 9..11, saturation 4..2 and luminance 98..124.
			final double s = 0.5 + 0.5 * Math.sin(2 * Math.PI * ph * 4 / PHASES);
			c = hsl(9 + (int) Math.round(2 * s), 2 + (int) Math.round(2 * (1 - s)), 98 + (int) Math.round(26 * s));
		}
		return new int[] { a, b, c };
	}

	// =====================================================================================
	// Particle effects, alpha-blended into the 2D pixel buffer.
	// -------------------------------------------------------------------------------------

	private static int rgb(int hsl, int fallback) {
		// A zero table entry is treated as unset, and the fallback RGB is used instead.
		int rgb = Rasterizer3D.hslToRgb[hsl & 0xFFFF];
		return rgb == 0 ? fallback : rgb;
	}

	/** The glow colour at the current phase. */
	private static int glowRgb(int itemId) {
		if (!cycles(itemId))
			return rgb(hsl(22, 7, 66), 0x39E07A); // tier 4-6: a static glow
		return rgb(cycleColour(mix(phase()), tier(itemId) >= 10 ? 78 : 70), 0x9A5CFF);
	}

	/** A soft pulsing aura behind the model. */
	public static void drawBehind(int itemId, int x, int y) {
		if (!glows(itemId))
			return;
		final int tier = tier(itemId);
		final long t = System.currentTimeMillis();
		// The pulse ranges over 0.44..1.0, and the 211 ms offset per id keeps pieces from pulsing
		// in step.
		final double pulse = 0.72 + 0.28 * Math.sin((t + (itemId - FIRST) * 211) / 300.0);
		final int maxAlpha = (int) ((tier >= 10 ? 200 : tier >= 7 ? 165 : 120) * pulse);
		glow(x + 16, y + 16, tier >= 7 ? 19 : 17, glowRgb(itemId), maxAlpha);
		if (tier >= 10) // warm gold hot-spot on top at the top tier
			glow(x + 16, y + 16, 9, rgb(hsl(10, 3, 112), 0xFFF4C8), (int) (130 * pulse));
	}

	/** Twinkling sparks in front of the model (tier 10 only). */
	public static void drawFront(int itemId, int x, int y) {
		if (!has(itemId) || tier(itemId) < 10)
			return;
		final long t = System.currentTimeMillis();
		final int glow = glowRgb(itemId);
		final int gold = rgb(hsl(10, 4, 100), 0xFFE08A);
		final int idx = itemId - FIRST;
		for (int s = 0; s < 4; s++) {
			final int period = 800 + s * 190; // staggered spark lifetimes (ms)
			final long phaseT = t + idx * 173L + s * 331L;
			final long cycle = phaseT / period;
			final double life = (phaseT % period) / (double) period; // 0 spawn -> 1 gone
			final int seed = (int) (cycle * 7919 + s * 104729 + itemId * 31);
			// The seed is fixed for one spark lifetime, so a spark stays put until its next cycle.
			// Int overflow wraps, and floorMod keeps the offsets at 0..24 and 0..25.
			final int sx = x + 4 + Math.floorMod(seed * 1103515245 + 12345, 25);
			final int sy = y + 3 + Math.floorMod((seed >> 3) * 22695477 + 1, 26);
			final int alpha = (int) (255 * Math.sin(Math.PI * life)); // fade in, then out
			final int size = life < 0.5 ? 1 : 2; // grow with age
			final int core = s % 2 == 0 ? 0xFFFFFF : gold;
			final int arm = s % 2 == 0 ? glow : gold;
			plot(sx, sy, core, alpha);
			for (int d = 1; d <= size; d++) { // plus-shaped spark
				// With size 2 the arms fade to 2/3 and then 1/3 of the core alpha.
				int a = alpha * (size + 1 - d) / (size + 1);
				plot(sx - d, sy, arm, a);
				plot(sx + d, sy, arm, a);
				plot(sx, sy - d, arm, a);
				plot(sx, sy + d, arm, a);
			}
		}
	}

	private static void glow(int cx, int cy, int radius, int rgb, int maxAlpha) {
		final int r0 = (rgb >> 16) & 0xFF, g0 = (rgb >> 8) & 0xFF, b0 = rgb & 0xFF;
		final int rr = radius * radius;
		for (int dy = -radius; dy <= radius; dy++) {
			final int py = cy + dy;
			if (py < Rasterizer2D.topY || py >= Rasterizer2D.bottomY)
				continue;
			for (int dx = -radius; dx <= radius; dx++) {
				final int px = cx + dx;
				// bottomX is the exclusive right edge of the clip.
				if (px < Rasterizer2D.leftX || px >= Rasterizer2D.bottomX)
					continue;
				final int d2 = dx * dx + dy * dy;
				if (d2 > rr)
					continue;
				final double f = 1 - Math.sqrt(d2) / (double) radius;
				// At half the radius f is 0.5, so the alpha is about 35% of maxAlpha.
				int a = (int) (maxAlpha * Math.pow(f, 1.5)); // soft falloff
				if (a > 0)
					blend(px + py * Rasterizer2D.width, r0, g0, b0, a);
			}
		}
	}

	private static void plot(int x, int y, int rgb, int alpha) {
		if (alpha <= 0 || x < Rasterizer2D.leftX || x >= Rasterizer2D.bottomX
				|| y < Rasterizer2D.topY || y >= Rasterizer2D.bottomY)
			return;
		blend(x + y * Rasterizer2D.width, (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF,
				Math.min(255, alpha));
	}

	private static void blend(int pos, int r0, int g0, int b0, int a) {
		final int[] px = Rasterizer2D.pixels;
		if (pos < 0 || pos >= px.length)
			return;
		final int c = px[pos];
		final int inv = 256 - a;
		// Here a is at most 255 and inv = 256 - a, so the two weights sum to 256 and the >> 8,
		// which applies to the whole sum, divides by it. Even at a = 255 the pixel keeps 1/256 of
		// its old colour.
		final int r = ((c >> 16) & 0xFF) * inv + r0 * a >> 8;
		final int g = ((c >> 8) & 0xFF) * inv + g0 * a >> 8;
		final int b = (c & 0xFF) * inv + b0 * a >> 8;
		px[pos] = (r << 16) | (g << 8) | b;
	}
}
