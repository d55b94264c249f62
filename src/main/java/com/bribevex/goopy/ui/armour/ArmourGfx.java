/*
 * Provides the drawing helpers shared by the armour screens: colour lookups by tier and style,
 * short number strings, and procedural effects drawn through Gfx and Text. The effects keep no
 * state. hash gives a repeatable 0..1 value per index and salt, and twinkles and burst derive
 * every particle from it and the clock or elapsed time, so callers only pass the time each frame.
 * Glows write single pixels inside the Rasterizer2D bounds, and sparkle puts a softGlow under its
 * strokes. Glyphs, anvil, helmet and badge are layered polygons, lines and rects scaled by a
 * radius or height, with later layers painted over earlier ones.
 */
package com.bribevex.goopy.ui.armour;

import com.bribevex.draw.Rasterizer2D;
import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.Theme;

/**
 * Shared colours, number formatting, sparkles, glows and drawn glyphs for the armour screens.
 */
final class ArmourGfx
{
	private ArmourGfx()
	{
	}

	static final int PURPLE = 0x9A5CFF;
	static final int PURPLE_LIGHT = 0xC9A6FF;
	static final int PURPLE_DARK = 0x3D2370;
	static final int RED = 0xE2443A;
	static final int RED_LIGHT = 0xFF8A7A;

	/** Colour per tier, index 0 = tier 1. */
	private static final int[] TIER = {
		0x86B46C, 0x5CC46A, 0x37D47A, 0x2FC4A0, 0x9BE03A, 0x34E891,
		0x8A6CFF, 0xB070FF, 0xD879F2, 0xFFE7A0,
	};
	private static final int[] STYLE = {0x3FD27F, 0x6FD8B8, 0xB38CFF};

	static int tier(int tier)
	{
		// Tiers outside the range clamp to the ends, so tier 0 takes the first colour and tier 15
		// the last.
		return TIER[Math.max(1, Math.min(ArmourProtocol.EA_TIERS, tier)) - 1];
	}

	static int style(int style)
	{
		// Style clamps to 0..EA_STYLES-1 the same way.
		return STYLE[Math.max(0, Math.min(ArmourProtocol.EA_STYLES - 1, style))];
	}

	/** Light and dark fill colours for a progress bar: gold at the top tier, purple for a table
	 *  tier, emerald otherwise. */
	static int[] barColours(int tier, boolean tableTier)
	{
		// The top tier wins over tableTier; each call returns a new two-element array with the
		// light colour first.
		if (tier >= ArmourProtocol.EA_TIERS)
		{
			return new int[] {0xFFF2C4, 0xC9A24A};
		}
		if (tableTier)
		{
			return new int[] {PURPLE_LIGHT, 0x5A34A8};
		}
		return new int[] {Theme.EMERALD_LIGHT, Theme.EMERALD_DARK};
	}

	// ------------------------------------------------------------------------------- numbers

	static String coins(long n)
	{
		// From 10,000 upward, values shorten to one decimal, so 12,345 gives "12.3k"; below that,
		// number keeps every digit, as in "9,999".
		if (n >= 1_000_000_000L)
		{
			return trim(n / 1e9) + "B";
		}
		// The cut-over at 999,950 instead of 1,000,000 sends values that would round to "1000k" to
		// millions: 999,950 / 1e6 = 0.99995 formats as "1.0" and trims to "1M".
		if (n >= 999_950L)
		{
			return trim(n / 1e6) + "M";
		}
		if (n >= 10_000L)
		{
			return trim(n / 1e3) + "k";
		}
		return number(n);
	}

	private static String trim(double v)
	{
		// Formats with one decimal, then drops a trailing ".0": 2.0 gives "2", while 2.5 stays
		// "2.5".
		String s = String.format("%.1f", v);
		return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
	}

	static String shortNumber(long n)
	{
		// Same millions cut-over as coins, but k starts at 1,000: 1,500 gives "1.5k" and 999 stays
		// "999".
		if (n >= 999_950)
		{
			return trim(n / 1e6) + "M";
		}
		if (n >= 1_000)
		{
			return trim(n / 1e3) + "k";
		}
		return Long.toString(n);
	}

	static String number(long n)
	{
		// %,d inserts the grouping separator of the default locale.
		return String.format("%,d", n);
	}

	// ---------------------------------------------------------------------------- animation

	static void softGlow(float cx, float cy, float radius, int color, int alpha)
	{
		if (alpha <= 0 || radius <= 0)
		{
			return;
		}
		// The circle's bounding box is clipped to the Rasterizer2D bounds, so pixel writes stay
		// inside.
		int x0 = Math.max(Rasterizer2D.leftX, (int) Math.floor(cx - radius));
		int x1 = Math.min(Rasterizer2D.bottomX - 1, (int) Math.ceil(cx + radius));
		int y0 = Math.max(Rasterizer2D.topY, (int) Math.floor(cy - radius));
		int y1 = Math.min(Rasterizer2D.bottomY - 1, (int) Math.ceil(cy + radius));
		float r2 = radius * radius;
		for (int y = y0; y <= y1; y++)
		{
			// Distances are measured to pixel centres, hence the +0.5.
			float dy = y + 0.5f - cy;
			for (int x = x0; x <= x1; x++)
			{
				float dx = x + 0.5f - cx;
				float d2 = dx * dx + dy * dy;
				if (d2 < r2)
				{
					// The falloff (1 - d²/r²)² is full at the centre and zero at the rim; at half
					// the radius f = 0.75, so the pixel gets alpha × 0.5625.
					float f = 1f - d2 / r2;
					Gfx.pixel(x, y, color, (int) (alpha * f * f));
				}
			}
		}
	}

	static void ellipseGlow(float cx, float cy, float rx, float ry, int color, int alpha)
	{
		if (alpha <= 0 || rx <= 0 || ry <= 0)
		{
			return;
		}
		int x0 = Math.max(Rasterizer2D.leftX, (int) Math.floor(cx - rx));
		int x1 = Math.min(Rasterizer2D.bottomX - 1, (int) Math.ceil(cx + rx));
		int y0 = Math.max(Rasterizer2D.topY, (int) Math.floor(cy - ry));
		int y1 = Math.min(Rasterizer2D.bottomY - 1, (int) Math.ceil(cy + ry));
		for (int y = y0; y <= y1; y++)
		{
			// Dividing each offset by its radius maps the ellipse to a unit circle, so the same
			// falloff applies.
			float dy = (y + 0.5f - cy) / ry;
			for (int x = x0; x <= x1; x++)
			{
				float dx = (x + 0.5f - cx) / rx;
				float d2 = dx * dx + dy * dy;
				if (d2 < 1f)
				{
					float f = 1f - d2;
					Gfx.pixel(x, y, color, (int) (alpha * f * f));
				}
			}
		}
	}

	/** Deterministic 0..1 hash — stable per particle, no shared RNG state. */
	static float hash(int i, int salt)
	{
		// Java int multiplication wraps on overflow, and the mixing depends on that; the low 16
		// bits divided by 65535 give a value in 0..1 inclusive.
		int h = i * 374761393 + salt * 668265263;
		h = (h ^ (h >>> 13)) * 1274126177;
		return ((h ^ (h >>> 16)) & 0xFFFF) / 65535f;
	}

	/** A four-pointed star glint with a soft cast. */
	static void sparkle(float cx, float cy, float size, int color, int alpha)
	{
		if (alpha <= 0 || size < 0.6f)
		{
			return;
		}
		// Draws an under-glow at a third of alpha, a vertical stroke of 1.5 × size, then a
		// horizontal one of 1 × size at three quarters alpha, with the white core last on top.
		softGlow(cx, cy, size * 1.6f, color, alpha / 3);
		Gfx.line(cx, cy - size * 1.5f, cx, cy + size * 1.5f, Math.max(0.8f, size * 0.3f), color, alpha);
		Gfx.line(cx - size, cy, cx + size, cy, Math.max(0.8f, size * 0.26f), color, alpha * 3 / 4);
		Gfx.fillCircle(cx, cy, Math.max(0.7f, size * 0.35f), 0xFFFFFF, alpha);
	}

	/** Twinkling motes scattered over a box. Stateless: every mote is a pure function of its
	 *  index and the clock. */
	static void twinkles(int x, int y, int w, int h, int seed, long now,
						 int count, int color, float intensity)
	{
		for (int i = 0; i < count; i++)
		{
			// Each mote has its own period of 1400 to 2800 clock units and its own phase, so the
			// motes do not pulse together.
			float period = 1400 + hash(i, seed + 3) * 1400;
			float phase = hash(i, seed + 4);
			float t = ((now / period) + phase) % 1f;
			// sin(πt) squared rises from 0 to 1 and back within a cycle, so alpha peaks at 200 ×
			// intensity mid-cycle and is zero when the mote jumps.
			float tw = (float) Math.sin(t * Math.PI);
			tw *= tw;
			// Each cycle relocate the mote, so the shimmer never settles in one place.
			int cycle = (int) ((now / period) + phase);
			// Positions keep a 4 px inset from the box edges; folding cycle into the hash index
			// gives a new spot each cycle.
			float px = x + 4 + hash(i * 31 + cycle, seed) * (w - 8);
			float py = y + 4 + hash(i * 17 + cycle, seed + 1) * (h - 8);
			// Every third mote is white.
			sparkle(px, py, 1.3f + hash(i, seed + 2) * 1.6f,
					i % 3 == 0 ? 0xFFFFFF : color,
					(int) (200 * tw * intensity));
		}
	}

	/** A burst of sparks, a pure function of the elapsed time {@code t} — no particle pool,
	 *  nothing to tick. */
	static void burst(float cx, float cy, long t, int life, int count, float reach,
					  int color, int seed)
	{
		if (t < 0 || t > life)
		{
			return;
		}
		// k = t / life runs from 0 to 1, and fade = (1 - k)² dims the sparks as they go.
		float k = (float) t / life;
		float fade = (1f - k) * (1f - k);
		// Ease that rockets out and settles — the spark leaves fast, then drifts.
		float ease = 1f - (1f - Math.min(1f, k * 1.3f)) * (1f - Math.min(1f, k * 1.3f));
		for (int i = 0; i < count; i++)
		{
			double ang = hash(i, seed) * Math.PI * 2;
			// Each spark travels between 35% and 100% of reach, scaled by ease.
			float dist = reach * (0.35f + 0.65f * hash(i, seed + 1)) * ease;
			float x = cx + (float) Math.cos(ang) * dist;
			// Slight gravity: sparks fall as they fade.
			float y = cy + (float) Math.sin(ang) * dist * 0.75f + 10f * k * k;
			float size = 1.1f + 1.8f * hash(i, seed + 2);
			// Colour cycles by index mod 4 as white, PURPLE_LIGHT, then color twice; every third
			// spark is a sparkle and the rest are dots.
			int c = (i % 4 == 0) ? 0xFFFFFF : (i % 4 == 1 ? PURPLE_LIGHT : color);
			if (i % 3 == 0)
			{
				sparkle(x, y, size * 1.2f, c, (int) (240 * fade));
			}
			else
			{
				Gfx.fillCircle(x, y, size * 0.7f, c, (int) (230 * fade));
			}
		}
	}

	// ------------------------------------------------------------------------ drawn glyphs

	/** A style glyph: sword, bow or wand. */
	static void styleGlyph(int style, float cx, float cy, float r, int color, int alpha)
	{
		// Style 0 draws the sword, 1 the bow, and any other value the wand.
		if (style == 0)
		{
			// Sword: blade + crossguard + pommel.
			Gfx.line(cx - r * 0.75f, cy + r * 0.75f, cx + r * 0.8f, cy - r * 0.8f,
					Math.max(1.3f, r * 0.32f), color, alpha);
			Gfx.line(cx - r * 0.75f, cy + r * 0.05f, cx - r * 0.05f, cy + r * 0.75f,
					Math.max(1.2f, r * 0.26f), color, alpha);
			Gfx.fillCircle(cx - r * 0.85f, cy + r * 0.85f, Math.max(1.0f, r * 0.2f), color, alpha);
		}
		else if (style == 1)
		{
			// Bow: curved stave + string + arrow.
			for (int i = 0; i < 10; i++)
			{
				// Ten segments trace the stave arc between two fixed angles, shifted left by 0.35
				// r and narrowed to 0.9 r horizontally.
				double a0 = -1.319468914507713 + 2.638937829015426 * i / 10.0;
				double a1 = -1.319468914507713 + 2.638937829015426 * (i + 1) / 10.0;
				Gfx.line(cx - r * 0.35f + (float) Math.cos(a0) * r * 0.9f,
						cy + (float) Math.sin(a0) * r,
						cx - r * 0.35f + (float) Math.cos(a1) * r * 0.9f,
						cy + (float) Math.sin(a1) * r,
						Math.max(1.1f, r * 0.24f), color, alpha);
			}
			// Draws the string at two thirds alpha, then the arrow shaft and a triangular head on
			// the right.
			Gfx.line(cx - r * 0.12f, cy - r * 0.93f, cx - r * 0.12f, cy + r * 0.93f, 0.9f, color, alpha * 2 / 3);
			Gfx.line(cx - r * 0.9f, cy, cx + r * 0.95f, cy, Math.max(1.0f, r * 0.18f), color, alpha);
			Gfx.fillPolygon(new float[] {cx + r * 0.95f, cx + r * 0.55f, cx + r * 0.55f},
							new float[] {cy, cy - r * 0.3f, cy + r * 0.3f}, color, alpha);
		}
		else
		{
			// Wand: shaft + gem + glint.
			Gfx.line(cx - r * 0.6f, cy + r * 0.95f, cx + r * 0.35f, cy - r * 0.45f,
					Math.max(1.2f, r * 0.26f), color, alpha);
			Gfx.fillCircle(cx + r * 0.5f, cy - r * 0.62f, Math.max(1.6f, r * 0.42f), color, alpha);
			Gfx.fillCircle(cx + r * 0.38f, cy - r * 0.75f, Math.max(0.7f, r * 0.15f), 0xFFFFFF, alpha * 2 / 3);
		}
	}

	/** A drawn anvil: face, waist, base and horn. */
	static void anvil(float cx, float cy, float r, int color, int alpha)
	{
		// top and face are the y values of the face's upper and lower edges; the waist and foot
		// stack below, down to 0.72 r.
		float top = cy - r * 0.62f;
		float face = cy - r * 0.12f;
		// Face (slightly wider than the waist).
		Gfx.fillPolygon(new float[] {cx - r * 1.05f, cx + r, cx + r, cx - r * 0.35f},
						new float[] {top, top, face, face}, color, alpha);
		// Waist + foot.
		Gfx.fillPolygon(new float[] {cx - r * 0.22f, cx + r * 0.5f, cx + r * 0.38f, cx - r * 0.1f},
						new float[] {face, face, cy + r * 0.38f, cy + r * 0.38f}, color, alpha);
		Gfx.fillPolygon(new float[] {cx - r * 0.62f, cx + r * 0.95f, cx + r * 0.78f, cx - r * 0.45f},
						new float[] {cy + r * 0.38f, cy + r * 0.38f, cy + r * 0.72f, cy + r * 0.72f},
						color, alpha);
		// Polished glint across the face.
		Gfx.hline(Math.round(cx - r * 0.3f), Math.round(top), Math.max(1, Math.round(r * 1.2f)), 0xFFFFFF, alpha / 4);
	}

	/** A drawn great-helm silhouette. */
	static void helmet(float cx, float cy, float r, int color, int alpha)
	{
		// Dome + brim + T-slit.
		int n = 14;
		// Holds n + 1 dome points from angle π to 2π, the upper half since y points down, plus a
		// closing point at the centre.
		float[] xs = new float[n + 2];
		float[] ys = new float[n + 2];
		for (int i = 0; i <= n; i++)
		{
			double a = Math.PI + Math.PI * i / n;
			xs[i] = cx + (float) Math.cos(a) * r;
			ys[i] = cy + r * 0.15f + (float) Math.sin(a) * r * 0.95f;
		}
		xs[n + 1] = cx;
		ys[n + 1] = cy + r * 0.15f;
		// The brim, from the dome's two ends down to 0.85 r, is filled first, then the dome over
		// it.
		Gfx.fillPolygon(new float[] {xs[0], xs[n], cx + r, cx + r * 0.55f, cx - r * 0.55f, cx - r},
						new float[] {ys[0], ys[n], cy + r * 0.85f, cy + r * 0.85f, cy + r * 0.85f, cy + r * 0.85f},
						color, alpha);
		Gfx.fillPolygon(xs, ys, color, alpha);
		// The dark rects come last so the T-slit cuts across both fills: a horizontal bar, then a
		// narrow vertical drop.
		Gfx.fillRect(Math.round(cx - r * 0.6f), Math.round(cy + r * 0.18f),
					 Math.max(2, Math.round(r * 1.2f)), Math.max(1, Math.round(r * 0.2f)), 0x0B1F14, alpha);
		Gfx.fillRect(Math.round(cx - r * 0.08f), Math.round(cy + r * 0.18f),
					 Math.max(1, Math.round(r * 0.16f)), Math.max(1, Math.round(r * 0.62f)), 0x0B1F14, alpha);
	}

	// ----------------------------------------------------------------------------- badges

	/** A tier chip: a small filled pill in the tier colour. Returns its width. */
	static int tierBadge(int x, int y, int tier, int h, boolean bright, int alpha)
	{
		String s = "T" + tier;
		// Width is the text width plus 9 px of padding; callers place the next item by the
		// returned width.
		int w = Text.width(Text.small, s) + 9;
		int c = tier(tier);
		// Layers are a dark pill, a gradient fill, an outline at 200/256 alpha and a highlight
		// line at 40/256; bright picks the smaller blend amounts.
		Gfx.fillRoundRect(x, y, w, h, h / 2, 0x040505, alpha);
		Gfx.gradientRoundRect(x + 1, y + 1, w - 2, h - 2, h / 2 - 1,
							  Gfx.blend(c, 0, bright ? 60 : 110), Gfx.blend(c, 0, bright ? 140 : 190), alpha);
		Gfx.roundRect(x + 1, y + 1, w - 2, h - 2, h / 2 - 1, c, alpha * 200 >> 8);
		Gfx.hline(x + 4, y + 1, w - 8, 0xFFFFFF, alpha * 40 >> 8);
		Text.draw(Text.small, s, x + 5, Text.centerY(Text.small, y, h),
				  tier >= 10 ? 0xFFF6D8 : Gfx.mix(c, 0xFFFFFF, 0.55f), 0, alpha);
		return w;
	}
}
