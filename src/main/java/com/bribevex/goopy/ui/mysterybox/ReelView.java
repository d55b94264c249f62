package com.bribevex.goopy.ui.mysterybox;

import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.Icons;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.Theme;
import com.bribevex.goopy.ui.UiContext;
import com.bribevex.goopy.ui.Widgets;

/**
 * The opening stage: the reward is already decided before this starts, so the reel only shows it.
 *
 * <p>Positions are computed from the elapsed time on one curve, so a resumed or skipped reveal
 * simply jumps to the right point in it.
 */
final class ReelView
{
	/** A row action. */
	enum Action { NONE, SKIP, AGAIN, BACK }

	// Widget keys: a base, the per-tile tooltip range, and the buttons.
	private static final long KEY_BASE        = 0x30000000000L;
	/**
	 * The low 32 bits of this base are zero, so ORing in a non-negative int index gives base + i.
	 * The gap up to BUTTON_KEY_BASE is 0x300000000, which is larger than any int index, so tile
	 * keys cannot collide with button keys.
	 */
	private static final long TILE_KEY_BASE   = 0x30300000000L;  // item tiles, or'd with the index
	/**
	 * Offsets used: +1 skip, +2 open another, +3 back.
	 */
	private static final long BUTTON_KEY_BASE = 0x30600000000L;  // buttons, plus a small offset

	MysteryBoxData.Spin spin;

	private long start = -1;
	/** True once reveal is forced and the curve should be resolved immediately. */
	private boolean skip;
	/** Frame time the reveal landed, or -1 while it is still playing. */
	long landedAt = -1;
	/** Whether completion has been sent to the server, so the claim is only sent once. */
	boolean completeSent;
	/** 0 none, 1 inventory, 2 bank, 3 dropped, 4 not delivered (no space), 5 delivered. */
	int status;

	/** Starts a reveal.  A resumed spin, or one without a strip, goes straight to landing. */
	void begin(MysteryBoxData.Spin newSpin)
	{
		spin = newSpin;
		start = -1;
		// A resumed spin, or one without a strip, starts with skip set. The first update() then
		// pulls start back by ReelMath.skipTo(), without drawing any of the early curve.
		skip = newSpin.resumed || !newSpin.hasStrip();
		landedAt = -1;
		completeSent = false;
		status = 0;
	}

	void clear()
	{
		// skip is left as it is here. begin() always sets it again before the next reveal.
		spin = null;
		start = -1;
		landedAt = -1;
		completeSent = false;
		status = 0;
	}

	/** Resolves the animation in place.  Idempotent. */
	void skip()
	{
		skip = true;
	}

	boolean landed()
	{
		return landedAt >= 0;
	}

	boolean spinning()
	{
		return spin != null && landedAt < 0;
	}

	long elapsed(long now)
	{
		// This returns 0 before the first update, so a render that comes first draws the reel at
		// the curve's starting point.
		return start < 0 ? 0 : now - start;
	}

	/** Advances the clock.  Returns true on the frame the reveal lands. */
	boolean update(long now)
	{
		if (spin == null)
		{
			return false;
		}

		if (start < 0)
		{
			// The clock starts at the first update, not at begin(). Any frames spent between
			// begin() and that update are not counted towards the 4600 ms.
			start = now;
		}

		// A skip must never run the animation *backwards*: only pull the start earlier, never later.
		if (skip)
		{
			start = Math.min(start, now - ReelMath.skipTo());
		}

		// The reveal lands 4600 ms after the first update. landedAt is set only once, so this
		// returns true on exactly one frame, and clear() or begin() must reset it before another
		// landing.
		if (landedAt < 0 && now - start >= 4600)
		{
			landedAt = now;
			return true;
		}

		return false;
	}

	/**
	 * Renders the reel and the landing card, and returns any row action taken.
	 *
	 * <p>{@code area} is the space left under the top row.
	 */
	Action render(UiContext ctx, Rect area, MysteryBoxData.Box box, int boxesLeft, boolean busy)
	{
		if (spin == null)
		{
			return Action.NONE;
		}

		boolean compact = area.h < 280 || area.w < 520;

		// The reel has a fixed height; the card below takes the rest.
		int rh = compact ? 92 : 124;
		Rect reel = new Rect(area.x, area.y + 4, area.w, rh);
		// Example: area.h 300 and area.w 600 is not compact, so rh is 124. The reel spans area.y+4
		// to area.y+128, and the stage starts 14 below that with height 300 - 128 - 14 = 158.
		Rect stage = new Rect(area.x, reel.bottom() + (compact ? 10 : 14), area.w,
			area.bottom() - reel.bottom() - (compact ? 10 : 14));

		Action action = renderStage(ctx, stage, box, boxesLeft, busy, compact);

		// The reel goes last so nothing of the card passes over its frame.
		renderReel(ctx, reel, box, compact);

		// Landing effects for the special tiers go on top of the reel.
		renderLandingFx(ctx, reel, compact);

		return action;
	}

	// ---- the reel ----

	private void renderReel(UiContext ctx, Rect well, MysteryBoxData.Box box, boolean compact)
	{
		long now = ctx.now;
		int tileW = compact ? 64 : 86;
		int gap = compact ? 8 : 10;
		int stride = tileW + gap;
		int tileH = well.h - (compact ? 18 : 22);

		// A recessed well: a sunken card with a vertical gradient, an inner shadow, and faded
		// lines along the top and bottom.
		Gfx.fillRoundRect(well.x, well.y, well.w, well.h, 5, 0x040505, 256);
		Gfx.gradientRoundRect(well.x + 1, well.y + 1, well.w - 2, well.h - 2, 4,
			0x060908, 0x0e1412, 256);
		Gfx.innerShadow(well.x + 1, well.y + 1, well.w - 2, well.h - 2, 70);
		Gfx.hlineFade(well.x + 8, well.y + 5, well.w - 16, 0x3e3013, 200);
		Gfx.hlineFade(well.x + 8, well.bottom() - 6, well.w - 16, 0x3e3013, 200);

		Rect inner = well.inset(2);
		Gfx.pushClip(inner.x, inner.y, inner.w, inner.h);

		double markerX = well.x + well.w / 2.0;

		long elapsed = elapsed(now);

		boolean hasStrip = spin.hasStrip();
		double pos = hasStrip ? ReelMath.position(spin.stopIndex, elapsed) : 0.5;
		// Scales ReelMath.speed by the stride to get pixels. At stride 96 a speed of 10 gives 960
		// and a blur of about 10.6. The blur hits its cap of 20 from about 1818 upwards.
		double pxPerSec = hasStrip ? ReelMath.speed(spin.stopIndex, elapsed) * stride : 0;

		// Motion blur is derived from the reel's current speed.
		float blur = (float) Math.min(20.0, pxPerSec * 0.011);

		// After landing the tiles and marker ease onto the win, so the handover is not a hard cut.
		float landT = landed() ? Fx.smooth((now - landedAt) / 320f) : 0;

		int ty = well.y + (well.h - tileH) / 2;

		if (hasStrip)
		{
			// Half the number of tiles that fit in the well, plus 2 as a margin. Example: width
			// 600 and stride 96 give 600/96/2 + 2 = 5, so tiles floor(pos)-5 to floor(pos)+5 are
			// drawn, clamped to the strip.
			int half = well.w / stride / 2 + 2;
			int first = Math.max(0, (int) Math.floor(pos) - half);
			int last = Math.min(spin.stripItems.length - 1, (int) Math.floor(pos) + half);

			for (int i = first; i <= last; i++)
			{
				int cx = (int) Math.round(ReelMath.tileCenterX(i, pos, markerX, stride));
				Rect t = new Rect(cx - tileW / 2, ty, tileW, tileH);
				// Skips tiles lying wholly outside the clipped area.
				if (t.right() < inner.x || t.x > inner.right())
				{
					continue;
				}

				boolean win = landed() && i == spin.stopIndex;
				drawTile(ctx, t, spin.stripItems[i], spin.stripRarity[i], blur, win, landT, compact);

				// Dim the other tiles after landing so only the won one stands out.
				if (landed() && !win)
				{
					Gfx.fillRoundRect(t.x, t.y, t.w, t.h, 4, 0x000000, (int) (125 * landT));
				}

				// Tooltips appear only after landing. The mouse must also be inside the clip, so
				// the hidden part of an edge tile does not respond.
				if (landed() && ctx.hover(t) && inner.contains(ctx.mouseX, ctx.mouseY))
				{
					ctx.tooltip(t, TILE_KEY_BASE | i,
						BoxUi.itemName(box, spin.stripItems[i]) + " - " + Fx.label(spin.stripRarity[i]));
				}
			}
		}
		else
		{
			// No strip to draw: show only the won prize.
			Rect t = new Rect((int) markerX - tileW / 2, ty, tileW, tileH);
			// The lone prize only gets winner styling once landed.
			drawTile(ctx, t, spin.rewardId, spin.rarity, 0, landed(), landT, compact);
		}

		// Side vignette: the strip fades out towards either edge.
		int fade = Math.min(70, inner.w / 6);
		// At i = 0 the alpha is 250, falling as (1 - i/fade)^1.7 to near 0 at the inner edge. fade
		// is capped at 70 px or a sixth of the width.
		for (int i = 0; i < fade; i++)
		{
			float f = 1f - (float) i / fade;
			int alpha = (int) (250 * Math.pow(f, 1.7));
			Gfx.vline(inner.x + i, inner.y, inner.h, 0x070a09, alpha);
			Gfx.vline(inner.right() - 1 - i, inner.y, inner.h, 0x070a09, alpha);
		}

		// Motion blur as clean light edges rather than smearing the silhouettes themselves.
		if (blur > 4)
		{
			// Only drawn while blur exceeds 4. The alpha of 2 * blur reaches at most 40.
			Gfx.hline(inner.x, ty - 3, inner.w, 0xc8a24a, (int) (blur * 2));
			Gfx.hline(inner.x, ty + tileH + 2, inner.w, 0xc8a24a, (int) (blur * 2));
		}

		// The marker and frame are drawn after the clip is removed, because the pointers reach 1
		// px outside the well.
		Gfx.popClip();

		// ---- the lens ----
		drawMarker(ctx, well, (int) Math.round(markerX), landT);

		// A hairline frame.
		Gfx.roundRect(well.x, well.y, well.w, well.h, 5, 0x7d6127, 230);
		Gfx.roundRect(well.x + 1, well.y + 1, well.w - 2, well.h - 2, 4, 0x040505, 200);
	}

	private void drawTile(UiContext ctx, Rect t, int itemId, int rarity, float blur, boolean win,
		float landT, boolean compact)
	{
		int col = Fx.colour(rarity);
		boolean special = Fx.special(rarity);
		long now = ctx.now;

		// Outer glow behind the winner, stronger and wider for the special tiers.
		if (win)
		{
			float pulse = 0.65f + 0.35f * ctx.pulse();
			Gfx.glow(t.x, t.y, t.w, t.h, 5, col,
				(int) ((special ? 210 : 150) * pulse * landT), special ? 7 : 5);
		}

		// Dark solid base + a faint rarity wash so every tile carries its tier while scrolling.
		Gfx.fillRoundRect(t.x, t.y, t.w, t.h, 5, 0x070908, 256);
		Gfx.gradientRoundRect(t.x + 1, t.y + 1, t.w - 2, t.h - 2, 4,
			Gfx.mix(Theme.CARD_TOP, col, special ? 0.16f : 0.07f),
			Gfx.mix(0x0b100e, col, 0.05f), 256);
		Fx.softGlow(t.cx(), t.cy() - 4, t.w * 0.5f, col, special ? 75 : 30);
		Gfx.hline(t.x + 4, t.y + 1, t.w - 8, 0xffffff, 22);
		// A coloured base strip shows the tier at a glance.
		Gfx.fillRect(t.x + 3, t.bottom() - 5, t.w - 6, 3, col, rarity == 0 ? 110 : 230);
		Gfx.hline(t.x + 3, t.bottom() - 6, t.w - 6, 0x000000, 120);

		// The item. Under motion blur, draw a few ghosted copies trailing the spin direction so the
		// icon streaks instead of turning to mush.
		int iconSize = compact ? 36 : 48;
		int icx = t.cx();
		int icy = t.cy() - 3;
		if (blur > 2.5f)
		{
			Icons.drawItemFit(itemId, Math.round(icx + blur), icy, iconSize, Icons.Style.NORMAL, 50);
			Icons.drawItemFit(itemId, Math.round(icx + blur * 0.55f), icy, iconSize, Icons.Style.NORMAL, 90);
			Icons.drawItemFit(itemId, icx, icy, iconSize, Icons.Style.NORMAL, 200);
		}
		else
		{
			Icons.drawItemFit(itemId, icx, icy, iconSize, Icons.Style.NORMAL, 256);
		}

		// Rarity edge: a fully lit rim with a bright inner ring on the winner, dim otherwise.
		Gfx.roundRect(t.x, t.y, t.w, t.h, 5, col, win ? 256 : (rarity == 0 ? 80 : 175));
		if (win)
		{
			Gfx.roundRect(t.x + 1, t.y + 1, t.w - 2, t.h - 2, 4,
				Gfx.mix(col, 0xffffff, 0.4f), (int) (200 * landT));

			// A white flash that fades out after landing.
			long since = now - landedAt;
			// Flash alpha starts at 80 and reaches 0 420 ms after landing. win is only true once
			// landed, so landedAt is valid here.
			Gfx.fillRoundRect(t.x, t.y, t.w, t.h, 5, 0xffffff,
				(int) (80 * Math.max(0, 1f - since / 420f)));

			// Special tiers keep a repeating shine.
			if (special)
			{
				// The shine repeats every 2600 ms. The +300 starts the first cycle 300 ms in.
				long cyc = (since + 300) % 2600;
				Fx.shine(t.inset(1), cyc / 900f, 120);
			}
		}
	}

	/** The centre marker: a bright line with pointer notches, tinted towards a special reward's tier. */
	private void drawMarker(UiContext ctx, Rect well, int x, float landT)
	{
		// After landing on a special tier, the marker blends from gold towards the tier's light
		// colour as landT reaches 1.
		int col = landed() && Fx.special(spin.rarity) ? Gfx.mix(0xf2d98e, Fx.light(spin.rarity), landT)
			: 0xf2d98e;

		int top = well.y + 3;
		int h = well.h - 6;

		// A soft bright halo hugging the lens so it reads as light, then the crisp core on top.
		for (int d = 1; d <= 7; d++)
		{
			// Example: d = 1 gives alpha 55 * 0.875² ≈ 42. At d = 7 it drops to 0.
			float f = 1f - d / 8f;
			int alpha = (int) (55 * f * f);
			Gfx.vline(x - 1 - d, top, h, col, alpha);
			Gfx.vline(x + d, top, h, col, alpha);
		}
		Gfx.fillRect(x - 1, top, 2, h, col, 235);
		Gfx.vline(x - 1, top, h, 0xffffff, 60);

		// Notched pointers at either end, drawn as filled triangles.
		float cx = x;
		// A dark triangle 16 wide, with a 13-wide gold one over it, leaves a dark outline around
		// each pointer.
		Gfx.fillPolygon(new float[]{ cx - 8, cx + 8, cx }, new float[]{ well.y - 1, well.y - 1, well.y + 9 },
			0x040505, 256);
		Gfx.fillPolygon(new float[]{ cx - 6.5f, cx + 6.5f, cx }, new float[]{ well.y, well.y, well.y + 7.5f },
			0xc8a24a, 256);
		// A small bright inner notch on the top pointer so it catches the eye against the art.
		Gfx.fillPolygon(new float[]{ cx - 3.5f, cx + 1, cx },
			new float[]{ well.y + 0.5f, well.y + 0.5f, well.y + 4 }, 0xf2d98e, 200);
		float b = well.bottom();
		Gfx.fillPolygon(new float[]{ cx - 8, cx + 8, cx }, new float[]{ b + 1, b + 1, b - 9 },
			0x040505, 256);
		Gfx.fillPolygon(new float[]{ cx - 6.5f, cx + 6.5f, cx }, new float[]{ b, b, b - 7.5f },
			0xc8a24a, 256);
	}

	// ---- the landing card ----

	/**
	 * The finish on the special tiers: sparkles about the won prize and, on the huge tiers, an
	 * expanding shockwave and a burst.
	 */
	private void renderLandingFx(UiContext ctx, Rect reel, boolean compact)
	{
		// Only special tiers get a finish, and only after landing.
		if (!landed() || !Fx.special(spin.rarity))
		{
			return;
		}

		long since = ctx.now - landedAt;
		float cx = reel.x + reel.w / 2f;
		float cy = reel.y + reel.h / 2f;
		int col = Fx.colour(spin.rarity);
		int tileW = compact ? 64 : 86;

		// Sparkles about the won prize, denser on the huge tiers.
		Rect around = new Rect((int) cx - tileW / 2 - 14, reel.y - 4, tileW + 28, reel.h + 8);
		Fx.ambientSparkles(around, 7 + spin.rarity, ctx.now, Fx.huge(spin.rarity) ? 9 : 5,
			Fx.light(spin.rarity), Fx.smooth(since / 500f));

		if (Fx.huge(spin.rarity))
		{
			Fx.shockwave(cx, cy, since, 700, compact ? 70 : 90, col);
			// The burst starts 60 ms after landing. Rarity 4 gets 44 instead of 30.
			Fx.burst(cx, cy, since - 60, 1100, spin.rarity == 4 ? 44 : 30,
				compact ? 110 : 150, Fx.light(spin.rarity), 0x5b);
		}
	}

	private Action renderStage(UiContext ctx, Rect card, MysteryBoxData.Box box, int boxesLeft,
		boolean busy, boolean compact)
	{
		boolean shown = landed();
		long since = shown ? ctx.now - landedAt : 0;
		// Ramps from 0 to 1 over 320 ms, in step with the reel's landT.
		float in = shown ? Fx.smooth(since / 320f) : 0;

		int rarity = spin.rarity;
		// Until the reel lands, the card uses the neutral gold and special/huge stay false. This
		// keeps the tier hidden from glows, rays and the frame before the reel shows it.
		int col = shown ? Fx.colour(rarity) : 0xc8a24a;
		boolean special = shown && Fx.special(rarity);
		boolean huge = shown && Fx.huge(rarity);

		if (huge)
		{
			Gfx.glow(card.x, card.y, card.w, card.h, 5, col,
				(int) ((50 + 40 * ctx.pulse()) * in), 5);
		}

		// ---- the medallion ----
		BoxUi.card(card, col, shown ? (int) (120 + 110 * in) : 140);

		int r = compact ? 27 : 40;
		float mcx = card.cx();
		float mcy = card.y + (compact ? 8 : 16) + r + 3;

		// Keeps the glow inside the card border. The medallion is drawn after the clip ends, so it
		// is not cut.
		Gfx.pushClip(card.x + 1, card.y + 1, card.w - 2, card.h - 2);

		if (shown)
		{
			// Bloom behind the prize, then a turned starburst for the special tiers.
			Fx.softGlow(mcx, mcy, card.w * 0.42f, col, (int) ((special ? 46 : 20) * in));
			if (special)
			{
				Fx.rays(mcx, mcy, r + 4, r + (huge ? (compact ? 80 : 120) : (compact ? 56 : 80)),
					huge ? 16 : 12, ctx.now / 2800.0, col, (int) ((huge ? 150 : 95) * in));
			}
		}
		else
		{
			// In suspense the medallion breathes faintly so the card is not a dead square while the
			// reveal resolves.
			Fx.softGlow(mcx, mcy, r * 2.4f, 0xc8a24a, (int) (26 + 16 * ctx.pulse()));
		}

		Fx.softGlow(mcx, mcy, r * 1.7f, col, shown ? (int) ((special ? 120 : 60) * in) : 40);

		Gfx.popClip();

		BoxUi.medallion(mcx, mcy, r, col, special ? 0.35f : 0.12f);

		if (shown)
		{
			// The icon alpha runs from 64 to 256 as in rises, so the prize never appears fully
			// transparent.
			Icons.drawLarge(spin.rewardId, Math.round(mcx), Math.round(mcy),
				compact ? 46 : 62, Icons.Style.NORMAL, (int) (256 * Math.min(1f, 0.25f + in)));

			if (special)
			{
				Fx.ambientSparkles(new Rect((int) mcx - r - 12, (int) mcy - r - 12, 2 * r + 24, 2 * r + 24),
					23 + rarity, ctx.now, huge ? 8 : 5, Fx.light(rarity), in);
			}

			if (huge)
			{
				Fx.shockwave(mcx, mcy, since - 80, 760, compact ? 70 : 110, col);
			}
		}
		else
		{
			// Suspense: a question mark with a shadow, its colour pulsing gently.
			float b = 0.5f + 0.5f * ctx.pulse();
			Fx.questionMark(mcx + 1, mcy + 1.5f, r * 1.05f, 0x000000, 160);
			Fx.questionMark(mcx, mcy, r * 1.05f, Gfx.mix(0xc8a24a, 0xf2d98e, b), 256);
		}

		// ---- the readout beneath ----
		// Name on one line, the delivery result on the next.
		int sideW = compact ? 104 : 150;
		// The width between the two side buttons. Example: card.w 600 and not compact gives 600 -
		// 2 * 178 = 244.
		int textW = card.w - 2 * (sideW + 28);
		int y = Math.round(mcy + r + (compact ? 7 : 12));

		Action action = Action.NONE;

		if (!shown)
		{
			// Still resolving.  Say what is happening, and offer to skip the animation.
			String revealing = "Revealing your reward";
			int w = Text.width(Text.bold, revealing);
			// Centred with 14 px extra for the dots, so text and dots sit centred together.
			Text.draw(Text.bold, revealing, card.cx() - (w + 14) / 2, y, 0xf2d98e, 0);

			// Trailing dots so the wait reads as alive rather than frozen.
			for (int i = 0; i < 3; i++)
			{
				// Each dot lags by 0.9 rad. Its alpha varies between 120 and 250.
				double p = Math.sin(ctx.now / 230.0 - i * 0.9);
				Gfx.fillCircle(card.cx() - (w + 14) / 2f + w + 4 + i * 5, y + 10, 1.4f,
					0xf2d98e, (int) (120 + 130 * Math.max(0, p)));
			}

			Text.center(Text.small, Text.fit(Text.small,
				"Already decided by the server - the reel only shows it.", card.w - 20),
				card.cx(), y + 16, 0xa39d88, 0);

			int bh = compact ? 24 : 26;
			// In compact mode Skip sits where "Open another" appears later. Otherwise it sits
			// under the text but at least 10 px above the card bottom.
			Rect skipBtn = compact
				? new Rect(card.right() - sideW - 14, card.cy() - bh / 2 - 6, sideW, bh)
				: new Rect(card.cx() - 80, Math.min(card.bottom() - bh - 10, y + 36), 160, bh);
			// This only reports SKIP. The caller must call skip() itself.
			if (Widgets.button(ctx, skipBtn, BUTTON_KEY_BASE + 1, "Skip animation",
				Widgets.ButtonStyle.SECONDARY, true))
			{
				action = Action.SKIP;
			}
			// Two chevrons mark the skip button.
			Icons.chevron(skipBtn.right() - 17, skipBtn.cy() + 0.5f, 3.2f, 0, 0xc8a24a, 200);
			Icons.chevron(skipBtn.right() - 12, skipBtn.cy() + 0.5f, 3.2f, 0, 0xc8a24a, 200);

			if (compact)
			{
				Text.center(Text.small, "Space / Esc", skipBtn.cx(), skipBtn.bottom() + 3, 0x6e6b5d, -1);
			}
			else
			{
				Text.draw(Text.small, "Space / Esc", skipBtn.right() + 8,
					Text.centerY(Text.small, skipBtn.y, skipBtn.h), 0x6e6b5d, -1);
			}
			// Until landing, no readout and no back or again buttons are drawn.
			return action;
		}

		// Tier: a bold caption with an exclamation for the huge tiers, a small caption otherwise.
		int alpha = (int) (256 * in);
		if (huge && !compact)
		{
			BoxUi.spaced(Text.bold, Fx.label(rarity).toUpperCase() + "!", card.cx(), y - 1,
				Fx.light(rarity), 0, alpha, 3);
		}
		else
		{
			BoxUi.spaced(Text.small, Fx.label(rarity).toUpperCase(), card.cx(), y,
				Fx.light(rarity), 0, alpha, 2);
		}
		y += compact ? 12 : 15;

		String amount = spin.amount > 1 ? "  x " + MysteryBoxData.commas(spin.amount) : "";
		int aw = Text.width(Text.regular, amount);
		// The name is shortened to leave room for the amount, but is never fitted below 40 px.
		String name = Text.fit(Text.bold, spin.rewardName, Math.max(40, textW - aw));
		int nw = Text.width(Text.bold, name);
		// The name and amount are centred as one unit.
		int nx = card.cx() - (nw + aw) / 2;
		Text.draw(Text.bold, name, nx, y, special ? Fx.light(rarity) : 0xf2d98e, 0, alpha);
		if (aw > 0)
		{
			Text.draw(Text.regular, amount, nx + nw, y + 1, 0xf2d98e, 0, alpha);
		}
		y += compact ? 13 : 17;

		String st;
		int sc;
		// These codes follow the status field. Code 0 shows a claiming note once completion is
		// sent, and is blank before that.
		switch (status)
		{
			case 1:
				st = "Added to your inventory";
				sc = Theme.EMERALD_LIGHT;
				break;
			case 2:
				st = "Inventory full - sent to your bank";
				sc = 0xf2d98e;
				break;
			case 3:
				st = "Inventory and bank full - dropped under you";
				sc = 0xec8a2c;
				break;
			case 4:
				st = "Inventory and bank full - make space to receive it";
				sc = 0xe2443a;
				break;
			case 5:
				st = "Delivered - check your inventory or bank";
				sc = Theme.EMERALD_LIGHT;
				break;
			default:
				st = completeSent ? "Claiming your reward..." : "";
				sc = 0xa39d88;
				break;
		}

		// A successful delivery also gets a tick, not colour alone.
		st = Text.fit(Text.small, st, textW + 40);
		// A tick marks only the codes where the reward reached the inventory or bank.
		boolean tick = status == 1 || status == 2 || status == 5;
		int sw = Text.width(Text.small, st) + (tick ? 13 : 0);
		int sx = card.cx() - sw / 2;
		if (tick)
		{
			Gfx.line(sx, y + 6, sx + 3, y + 9, 1.5f, sc, alpha);
			Gfx.line(sx + 3, y + 9, sx + 8, y + 3, 1.5f, sc, alpha);
			sx += 13;
		}
		Text.draw(Text.small, st, sx, y + 1, sc, 0, alpha);

		// ---- the actions ----
		int bh = compact ? 26 : 30;
		int by = card.cy() - bh / 2 - (compact ? 6 : 0);

		Rect back = new Rect(card.x + 14, by, sideW, bh);
		if (Widgets.button(ctx, back, BUTTON_KEY_BASE + 3, "Back", Widgets.ButtonStyle.SECONDARY, true))
		{
			action = Action.BACK;
		}
		Icons.chevron(back.x + 13, back.cy() + 0.5f, 3.5f, 2, 0xc8a24a, 220);

		Rect again = new Rect(card.right() - sideW - 14, by, sideW, bh);
		// While busy the button is disabled and reads "Opening...". With no boxes left, its result
		// is ignored, so AGAIN cannot be returned.
		if (boxesLeft > 0)
		{
			if (Widgets.button(ctx, again, BUTTON_KEY_BASE + 2,
				busy ? "Opening..." : "Open another", Widgets.ButtonStyle.PRIMARY, !busy))
			{
				action = Action.AGAIN;
			}
			Text.center(Text.small, boxesLeft + (boxesLeft == 1 ? " box left" : " boxes left"),
				again.cx(), again.bottom() + 3, 0x6e6b5d, -1);
		}
		else
		{
			Widgets.button(ctx, again, BUTTON_KEY_BASE + 2, "No boxes left",
				Widgets.ButtonStyle.PRIMARY, false);
		}

		return action;
	}

	static int badge(int x, int y, String text, int color)
	{
		return Widgets.badge(x, y, text, color, null);
	}
}
