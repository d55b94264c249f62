package com.bribevex.goopy;

import com.bribevex.draw.Rasterizer2D;
import com.bribevex.draw.Rasterizer3D;
import com.bribevex.entity.model.Model;

/**
 * The animated pet set — twenty NPCs (8400-8419) with matching items (32300-32319).
 * <p>
 * Each pet model has its shades numbered to fixed source slots, so its colours can be re-painted live:
 * the surface sweeps through its own palette, a soft highlight rolls across the body, two sparkles wink on
 * out of phase, and a core breathes between two colours.
 */
public final class PetFx {

	/**
	 * Twenty pets fix three ranges: NPCs 8400-8419, items 32300-32319 and NPC models 70740-70759.
	 */
	public static final int COUNT         = 20;
	public static final int FIRST_NPC     = 8400;
	public static final int FIRST_ITEM    = 32300;
	public static final int FIRST_MODEL   = 70740;

	/** The slot layout shared by every pet model. */
	public static final int SWEEP      = 8;   // the rolling surface band
	/**
	 * Slot 8 follows the sweep slots 0-7; SWEEP is a count of slots, not a slot index, so it can
	 * share the value 8 with GLINT_A.
	 */
	public static final int GLINT_A    = 8;
	public static final int GLINT_B    = 9;   // the two off-phase sparkles
	public static final int CORE       = 10;  // the centre that breathes
	public static final int SLOTS      = 11;

	/**
	 * One lap of 24 steps at 120 ms takes 2880 ms, the same lap length liveColour uses for the
	 * item icons.
	 */
	public static final int STEP_MS = 120;
	public static final int PHASES  = 24;

	/** Every slot authored at one grey shade of its own — so recolouring is an exact 1-to-1 swap, never a blend. */
	private static final int[] SOURCES = new int[SLOTS];
	static {
		// Sources use hue 63, saturation 1 and lightness 2-12, so slot 0 packs to 64512 + 128 + 2
		// = 64642. Every colour the looks produce has lightness 48 or more, so a swap never yields
		// a shade that a later source in the same pass would match.
		for (int i = 0; i < SLOTS; i++) SOURCES[i] = hsl(63, 1, 2 + i);
	}

	/** An animated surface: a looping palette the body fades smoothly around, plus its highlight and core colours. */
	private static final class Look {
		/** The rolling palette, walked as a loop, so the last stop fades back into the first. */
		final int[][] stops;
		/** A bright highlight for the sparkles, in HSL. */
		final int     glint;
		/** The two ends the core's beat blends between. */
		final int     coreLo;
		final int     coreHi;
		/** How much of the palette is spread across the sweep slots (up to 1 = one full lap). */
		final double  span;

		Look(int[][] stops, int glint, int coreLo, int coreHi, double span) {
			this.stops = stops;
			this.glint = glint;
			this.coreLo = coreLo;
			this.coreHi = coreHi;
			this.span = span;
		}
	}

	/** A stop {@code {hue, saturation, lightness}}. */
	private static int[] stop(int h, int s, int l) { return new int[] { h, s, l }; }

	/** The twenty looks, one per pet index. */
	private static final Look[] LOOKS = {
		new Look(new int[][] { stop(21, 7, 58), stop(59, 5, 80), stop(15, 7, 68), stop(9, 7, 78) },
			hsl(11, 3, 122), hsl(8, 7, 70), hsl(10, 4, 118), 0.55),
		new Look(new int[][] { stop(32, 7, 70), stop(22, 7, 66), stop(47, 6, 72), stop(36, 3, 104) },
			hsl(36, 1, 124), hsl(38, 7, 72), hsl(36, 2, 122), 0.6),
		new Look(new int[][] { stop(27, 7, 60), stop(46, 6, 68), stop(58, 5, 82), stop(20, 7, 62) },
			hsl(58, 2, 122), hsl(20, 7, 64), hsl(18, 5, 112), 0.6),
		new Look(new int[][] { stop(8, 7, 70), stop(3, 7, 60), stop(55, 7, 62), stop(30, 7, 60) },
			hsl(9, 2, 124), hsl(30, 7, 64), hsl(28, 4, 116), 0.7),
		new Look(new int[][] { stop(2, 7, 56), stop(5, 7, 70), stop(9, 6, 94), stop(4, 7, 62) },
			hsl(10, 2, 124), hsl(4, 7, 70), hsl(9, 3, 122), 0.6),
		new Look(new int[][] { stop(22, 7, 60), stop(48, 6, 62), stop(40, 2, 104), stop(26, 7, 56) },
			hsl(22, 1, 124), hsl(22, 7, 66), hsl(24, 4, 118), 0.55),
		new Look(new int[][] { stop(49, 7, 56), stop(54, 7, 64), stop(8, 7, 78), stop(45, 7, 58) },
			hsl(9, 2, 124), hsl(8, 7, 70), hsl(10, 4, 118), 0.6),
		new Look(new int[][] { stop(40, 7, 52), stop(32, 7, 66), stop(60, 4, 90), stop(45, 6, 62) },
			hsl(60, 1, 124), hsl(32, 7, 66), hsl(30, 3, 120), 0.6),
		new Look(new int[][] { stop(0, 7, 48), stop(4, 7, 62), stop(8, 7, 80), stop(61, 7, 50) },
			hsl(9, 2, 124), hsl(10, 7, 70), hsl(11, 3, 122), 0.55),
		new Look(new int[][] { stop(0, 7, 62), stop(10, 7, 70), stop(21, 7, 62), stop(32, 7, 66),
			stop(42, 7, 62), stop(53, 7, 64) }, hsl(0, 0, 125), hsl(21, 7, 66), hsl(0, 0, 122), 1.0),
		new Look(new int[][] { stop(50, 7, 60), stop(58, 7, 68), stop(32, 7, 70), stop(45, 7, 60) },
			hsl(32, 2, 124), hsl(32, 7, 68), hsl(30, 3, 120), 0.65),
		new Look(new int[][] { stop(16, 7, 60), stop(11, 7, 74), stop(50, 7, 58), stop(20, 7, 56) },
			hsl(11, 2, 124), hsl(3, 7, 62), hsl(6, 5, 110), 0.6),
		new Look(new int[][] { stop(9, 7, 70), stop(5, 7, 62), stop(11, 7, 80), stop(21, 7, 56) },
			hsl(11, 2, 124), hsl(32, 7, 68), hsl(32, 2, 124), 0.5),
		new Look(new int[][] { stop(21, 7, 58), stop(31, 7, 64), stop(54, 7, 62), stop(40, 7, 60) },
			hsl(31, 1, 124), hsl(54, 7, 66), hsl(56, 3, 120), 0.7),
		new Look(new int[][] { stop(18, 7, 60), stop(28, 6, 68), stop(34, 1, 98), stop(22, 5, 78) },
			hsl(30, 0, 125), hsl(16, 7, 66), hsl(14, 4, 118), 0.6),
		new Look(new int[][] { stop(20, 7, 60), stop(11, 7, 72), stop(59, 6, 72), stop(31, 7, 66) },
			hsl(11, 1, 124), hsl(59, 7, 66), hsl(58, 4, 118), 0.8),
		new Look(new int[][] { stop(31, 6, 72), stop(40, 2, 106), stop(9, 6, 82), stop(35, 6, 66) },
			hsl(32, 1, 125), hsl(31, 7, 70), hsl(30, 3, 122), 0.55),
		new Look(new int[][] { stop(62, 7, 50), stop(1, 7, 60), stop(8, 7, 78), stop(58, 7, 54) },
			hsl(9, 1, 124), hsl(1, 7, 60), hsl(4, 4, 116), 0.55),
		new Look(new int[][] { stop(36, 6, 72), stop(48, 5, 78), stop(40, 1, 108), stop(58, 4, 84) },
			hsl(40, 0, 125), hsl(48, 7, 68), hsl(46, 3, 120), 0.6),
		new Look(new int[][] { stop(48, 7, 50), stop(55, 7, 60), stop(4, 7, 68), stop(8, 7, 82) },
			hsl(8, 2, 124), hsl(4, 7, 66), hsl(9, 4, 120), 0.7),
	};

	private PetFx() { }

	public static boolean isPetNpc(int npcId)   { return npcId >= FIRST_NPC && npcId < FIRST_NPC + COUNT; }
	public static boolean isPetItem(int itemId) { return itemId >= FIRST_ITEM && itemId < FIRST_ITEM + COUNT; }
	/**
	 * The hard-coded 70760 in inventoryModel equals FIRST_MODEL + COUNT; if either changes, the
	 * NPC and inventory model blocks can overlap.
	 */
	public static int npcModel(int index)   { return FIRST_MODEL + index; }

	/** The inventory model — the block right after the NPC models. */
	public static int inventoryModel(int index) { return 70760 + index; }

	// =======================================================================================
	// THE ANIMATION
	// =======================================================================================

	/** A test override: {@code >= 0} freezes the animation at that step. */
	public static int forcedPhase = -1;

	/** The current step of the animation, advancing every 120ms. */
	public static int phase() {
		// A forced step above the range wraps instead of failing, so 30 freezes at step 6.
		if (forcedPhase >= 0) return forcedPhase % PHASES;
		return (int) ((System.currentTimeMillis() / STEP_MS) % PHASES);
	}

	/** A copy of the source colours that recolouring replaces. */
	public static int[] sources() { return SOURCES.clone(); }

	/** Build an HSL colour from 6-bit hue + 3-bit saturation + 7-bit lightness. */
	static int hsl(int hue, int sat, int lum) {
		// Lightness is clamped to 1..126 before masking, so a large lumAdd saturates instead of
		// overflowing into the saturation bits.
		return ((hue & 0x3F) << 10) | ((sat & 7) << 7) | (Math.max(1, Math.min(126, lum)) & 0x7F);
	}

	// =======================================================================================
	// THE RAMP
	// =======================================================================================

	/** Walk a look's palette as a LOOP at fractional position {@code t}, easing between its stops in HSL.
	 *  {@code lumAdd} lifts the lightness without changing the hue. */
	private static int sample(Look look, double t, int lumAdd) {
		int n = look.stops.length;
		// Only the fractional part of t counts, and negative t still lands in [0, 1), so the
		// palette loops both ways. For 4 stops and t = 1.3, pos = 1.2.
		double pos = (t - Math.floor(t)) * n;
		// The % n keeps i in range if rounding ever pushes pos up to n.
		int i = (int) pos % n;
		// For pos = 1.2, the step gives i = 1, f = 0.2, and the ease turns f into 0.104.
		double f = pos - Math.floor(pos);
		// Smoothstep ease between the two stops.
		f = f * f * (3 - 2 * f);

		int[] a = look.stops[i];
		int[] b = look.stops[(i + 1) % n];

		// Hue wraps the colour wheel, so walk it the short way round.
		int dh = b[0] - a[0];
		// Hue has 64 steps. From 62 to 1 the raw difference is -61, which becomes +3, so the hue
		// passes 63 and 0 rather than crossing the whole wheel.
		if (dh > 32) dh -= 64; else if (dh < -32) dh += 64;
		int h = ((int) Math.round(a[0] + dh * f)) & 0x3F;
		int s = (int) Math.round(a[1] + (b[1] - a[1]) * f);
		int l = (int) Math.round(a[2] + (b[2] - a[2]) * f) + lumAdd;
		return hsl(h, s, l);
	}

	/** The eleven slot colours for pet {@code index} at the given phase. */
	public static int[] colours(int index, int phase) {
		Look look = LOOKS[index];
		int[] out = new int[SLOTS];

		double t = phase / (double) PHASES;

		// A soft Gaussian highlight rolls across the sweep slots while the palette rolls under it.
		double band = (t * 1.6 - 0.3) * SWEEP;    // the highlight's position along the sweep slots
		// The band runs from -2.4 at step 0 to about 9.9 at step 23, so the highlight enters
		// before slot 0 and leaves past slot 7.
		for (int k = 0; k < SWEEP; k++) {
			// Distance from this slot to the highlight.
			double d = (k - band) / 1.3;
			// Peak lift is 26 lightness on the band's slot. A slot 1.3 away gets about 10.
			int shine = (int) Math.round(26 * Math.exp(-d * d));

			// And the palette rolls under it, so the highlight is always passing through new colour.
			double kt = t + look.span * (k / (double) SWEEP);
			// With span 0.55, the eight slots cover 55% of the palette between them.
			out[k] = sample(look, kt, shine);
		}

		// The two sparkles blink on out of phase with each other.
		boolean glintOnA = (phase % 8) < 2;
		// A is lit on steps 0-1, 8-9 and 16-17, and B on steps 4-5, 12-13 and 20-21, so the two
		// are never lit together.
		boolean glintOnB = ((phase + 4) % 8) < 2;
		// When dark, a sparkle shows the palette a quarter or three quarters of a lap ahead,
		// lifted by 14.
		out[GLINT_A] = glintOnA ? look.glint : sample(look, t + 0.25, 14);
		out[GLINT_B] = glintOnB ? look.glint : sample(look, t + 0.75, 14);

		// And the core beats.
		double beat = 0.5 + 0.5 * Math.sin(2 * Math.PI * (phase * 2) / PHASES);
		// Two full beats per lap. Step 0 sits midway, step 3 reaches coreHi and step 9 reaches
		// coreLo.
		out[CORE] = mixHsl(look.coreLo, look.coreHi, beat);

		return out;
	}

	/** Blend two packed HSL colours. */
	private static int mixHsl(int a, int b, double f) {
		int ha = (a >> 10) & 0x3F, sa = (a >> 7) & 0x7, la = a & 0x7F;
		int hb = (b >> 10) & 0x3F, sb = (b >> 7) & 0x7, lb = b & 0x7F;
		int dh = hb - ha;
		// Hue takes the same short way round as in sample.
		if (dh > 32) dh -= 64; else if (dh < -32) dh += 64;
		return hsl((((int) Math.round(ha + dh * f)) & 0x3F),
			(int) Math.round(sa + (sb - sa) * f),
			(int) Math.round(la + (lb - la) * f));
	}

	// =======================================================================================
	// APPLY
	// =======================================================================================

	/** The model key — for pets, folded with the phase in the upper 32 bits so each animation step gets its
	 *  own key. Other ids pass through unchanged. */
	public static long modelKey(long interfaceType) {
		// Only the low 32 bits are tested, so an id that already has upper bits set still counts
		// as a pet.
		if (!isPetNpc((int) interfaceType)) return interfaceType;
		// The +1 means step 0 still sets a bit, so no animated key equals a bare id.
		return interfaceType | ((long) (phase() + 1) << 32);
	}

	/** Paint the pet's colours for the current phase onto the model. */
	public static void recolour(Model model, int npcId) {
		if (model == null || !isPetNpc(npcId)) return;
		int[] to = colours(npcId - FIRST_NPC, phase());
		// Each source shade is swapped once, in slot order, for that slot's colour.
		for (int i = 0; i < SLOTS; i++) model.recolor(SOURCES[i], to[i]);
	}

	// =======================================================================================
	// THE ITEM FX — the glow and sparkle are painted straight onto the framebuffer.
	// =======================================================================================

	/** The pet's palette colour at time {@code t}, so the slot wears the same palette as the pet. */
	private static int liveColour(int index, long t, double offset, int lumAdd) {
		// One full lap every 2.88 seconds.
		return sample(LOOKS[index], (t / 2880.0) + offset, lumAdd);
	}

	/** A packed-HSL colour to an 0xRRGGBB int the framebuffer can take; falls back rather than going black. */
	private static int rgb(int hsl, int fallback) {
		int[] table = Rasterizer3D.hslToRgb;
		// Index 0 is treated as unset as well as black. Any colour mapping to 0, or a missing
		// table, draws the fallback instead.
		int c = table == null ? 0 : table[hsl & 0xFFFF];
		return c == 0 ? fallback : c;
	}

	/** The soft glow behind the item icon, in the pet's own colours, pulsing brighter and dimmer. */
	public static void drawBehind(int itemId, int x, int y) {
		if (!isPetItem(itemId)) return;
		int idx = itemId - FIRST_ITEM;
		long t = System.currentTimeMillis();

		// Two nested glows: a wide bloom, and a tighter, brighter one at the centre.
		double pulse = 0.75 + 0.25 * Math.sin((t + idx * 377) / 260.0); // each pet's own heartbeat
		// Pulse runs 0.5-1.0, so the bloom's alpha spans 95-190 and the centre's spans 60-120. The
		// idx * 377 offset keeps pets out of step.
		glow(x + 16, y + 17, 19, rgb(liveColour(idx, t, 0.0, 8), 0x9A5CFF), (int) (190 * pulse));
		glow(x + 16, y + 17, 10, rgb(liveColour(idx, t, 0.5, 30), 0xFFF4C8), (int) (120 * pulse));
	}

	/** The star sparkles over the icon — each twinkle has its own seeded place, its own cadence and its own
	 *  life, so glints are born, bloom and die at different times. */
	public static void drawFront(int itemId, int x, int y) {
		if (!isPetItem(itemId)) return;
		int idx = itemId - FIRST_ITEM;
		long t = System.currentTimeMillis();
		int glint = rgb(LOOKS[idx].glint, 0xFFFFFF);
		int N = 5;
		for (int s = 0; s < N; s++) {
			// Each star has its own period + seed, so they rarely beat in step.
			int period = 700 + s * 170;
			long tt = t + idx * 191L + s * 293L;
			long cycle = tt / period;
			// Periods run 700-1380 ms, and the per-star offsets shift each star's birth time.
			double life = (tt % period) / (double) period;

			// A fresh place every cycle.
			int seed = (int) (cycle * 7919L + s * 104729 + itemId * 31);
			// The multiplications may overflow int and wrap. floorMod keeps the result at 0-26, so
			// a star lands within x+3..x+29 and y+2..y+28.
			int sx = x + 3 + Math.floorMod(seed * 1103515245 + 12345, 27);
			int sy = y + 2 + Math.floorMod((seed >> 3) * 22695477 + 1, 27);

			// Bloom in, hold, fade out — the sine over its life is the whole effect.
			int alpha = (int) (255 * Math.sin(Math.PI * life));
			// The sine gives alpha 0 at birth and death and 255 midway through the star's life.
			int size = s == 0 ? (life < 0.3 || life > 0.7 ? 2 : 3) : (life < 0.5 ? 1 : 2); // the big one flares
			int arm = rgb(liveColour(idx, t, s * 0.2, 20), 0xFFE08A);
			star(sx, sy, size, s % 2 == 0 ? 0xFFFFFF : glint, arm, alpha);
		}
	}

	private static void star(int sx, int sy, int size, int core, int arm, int alpha) {
		plot(sx, sy, core, alpha);
		for (int d = 1; d <= size; d++) {
			// Arms fade linearly; for size 3, alpha is 3/4, 1/2 and 1/4 at distances 1, 2 and 3.
			int fade = alpha * (size + 1 - d) / (size + 1);
			plot(sx - d, sy, arm, fade);
			plot(sx + d, sy, arm, fade);
			plot(sx, sy - d, arm, fade);
			plot(sx, sy + d, arm, fade);
		}
		if (size >= 2) {
			int fade = alpha / 3;
			plot(sx - 1, sy - 1, arm, fade);
			plot(sx + 1, sy - 1, arm, fade);
			plot(sx - 1, sy + 1, arm, fade);
			plot(sx + 1, sy + 1, arm, fade);
		}
	}

	/** A circular glow blended over the backdrop, fading out towards its edge. */
	private static void glow(int cx, int cy, int radius, int rgb, int maxAlpha) {
		int r0 = (rgb >> 16) & 0xFF, g0 = (rgb >> 8) & 0xFF, b0 = rgb & 0xFF;
		int rr = radius * radius;
		for (int dy = -radius; dy <= radius; dy++) {
			int py = cy + dy;
			if (py < Rasterizer2D.topY || py >= Rasterizer2D.bottomY) continue;
			for (int dx = -radius; dx <= radius; dx++) {
				int px = cx + dx;
				if (px < Rasterizer2D.leftX || px >= Rasterizer2D.bottomX) continue;
				int d2 = dx * dx + dy * dy;
				if (d2 > rr) continue;
				double f = 1.0 - Math.sqrt(d2) / radius;
				// Strength is 1 at the centre and 0 at the radius. The 1.6 power makes the falloff
				// steeper than linear.
				int alpha = (int) (maxAlpha * Math.pow(f, 1.6));
				if (alpha <= 0) continue;
				blend(px + py * Rasterizer2D.width, r0, g0, b0, alpha);
			}
		}
	}

	/** One blended pixel, clipped to the drawing area. */
	private static void plot(int x, int y, int rgb, int alpha) {
		if (alpha <= 0 || x < Rasterizer2D.leftX || x >= Rasterizer2D.bottomX
			|| y < Rasterizer2D.topY || y >= Rasterizer2D.bottomY) return;
		blend(x + y * Rasterizer2D.width, (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, Math.min(255, alpha));
	}

	private static void blend(int pos, int r0, int g0, int b0, int alpha) {
		int[] px = Rasterizer2D.pixels;
		if (px == null || pos < 0 || pos >= px.length) return;
		int c = px[pos];
		// Weights sum to 256 for the >> 8. Plot caps alpha at 255, so at least 1/256 of the
		// backdrop always remains. The result carries no alpha byte.
		int inv = 256 - alpha;
		int r = (((c >> 16) & 0xFF) * inv + r0 * alpha) >> 8;
		int g = (((c >> 8) & 0xFF) * inv + g0 * alpha) >> 8;
		int b = ((c & 0xFF) * inv + b0 * alpha) >> 8;
		px[pos] = (r << 16) | (g << 8) | b;
	}
}
