package com.bribevex.goopy.ui.casino;

import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.GoopyUi;
import com.bribevex.goopy.ui.Icons;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.UiContext;
import com.bribevex.goopy.ui.UiScreen;

public final class CasinoScreen extends UiScreen {
	private CasinoData.Lobby lobby;
	private CasinoData.Game game;
	private CasinoData.Pot pot;
	private CasinoData.Bj bj;
	private boolean showGame;
	private boolean hudHidden;

	/**
	 * One flip start time per dealer card index; 0 means the card is not flipping. drawHand reads
	 * flipAtB[i] for every dealer card, so a dealer hand can hold at most 11 cards.
	 */
	private long[] flipAtB = new long[11];
	private long flowerAtA[] = new long[5], flowerAtB[] = new long[5];
	private long resultAt, rollAt;

	private java.util.Map<String, Rect> rects = new java.util.HashMap<>();
	/**
	 * The HUD and the full screen each publish their own hit rects, and these are read through
	 * volatile fields. Each render builds a fresh map and swaps it in, rather than changing a map
	 * that is already published.
	 */
	private volatile java.util.Map<String, Rect> published = new java.util.HashMap<>();
	private volatile java.util.Map<String, Rect> publishedHud = new java.util.HashMap<>();
	private Rect bannerBand;

	/** Horizontal step between fanned cards: wider for small hands, capped at a card plus 6. */
	static int handStep(int cw, int n) {
		// Example with cw = 40: three cards give max(20, 24 + 13) = 37 px, and five cards give
		// max(20, 24) = 24 px. The step never exceeds cw + 6 = 46, so cards never spread further
		// apart than that.
		return Math.min(cw + 6, Math.max(cw / 2, (int) (cw * 0.62f) + (n <= 3 ? cw / 3 : 0)));
	}

	private void handLabel(String who, int total, int[] cards, int cx, int y, int ch, int cw, int n, boolean below) {
		// A total of 255 means the hand is not fully known. It shows the visible cards' total plus
		// "?", or only the name if there are no cards yet.
		String t = total == 255 ? (n > 0 ? who + "  -  " + CasinoData.total(cards) + " + ?" : who)
				: who + "  -  " + total;
		int tw = Text.width(Text.bold, t) + 16;
		int x = cx - tw / 2;
		// The 255 check comes first so that an unknown total is never coloured as a bust.
		int col = total != 255 && total > 21 ? 0xFF5F57 : (total == 21 ? 0xF2D98E : 0xECE4CF);
		Gfx.fillRoundRect(x, y - 1, tw, 15, 7, 0x000000, 140);
		Text.center(Text.bold, t, cx, y, col, 0);
	}

	/** One seat's cards, each sliding in from (fromX, fromY) at the time in `at`.
	 *  `dealer` lets a card flip over once its time in flipAtB is set. */
	private void drawHand(UiContext g, int[] cards, long[] at, boolean dealer, int cx, int y, int cw, int ch, int fromX, int fromY) {
		drawHand(g, cards, at, dealer, cx, y, cw, ch, fromX, fromY, dealer ? 1 : 0, 0);
	}

	/** As above; `seat` picks the suits and `firstIndex` says where this stack starts in the seat. */
	private void drawHand(UiContext g, int[] cards, long[] at, boolean dealer, int cx, int y, int cw, int ch, int fromX, int fromY, int seat, int firstIndex) {
		int n = cards.length;
		if (n == 0) return;
		int step = handStep(cw, n);
		int total = cw + (n - 1) * step;
		int x0 = cx - total / 2;
		for (int i = 0; i < n; i++) {
			long t0 = at[i];
			// A time of 0 means the card is already in place (t = 1). Otherwise the card slides
			// over 260 ms.
			float t = t0 == 0 ? 1f : Math.max(0f, Math.min(1f, ((float) (g.now - t0) / 260)));
			if (g.now < t0) continue;
			// Cubic ease-out. At t = 0.5 the card has covered 1 - 0.125 = 0.875 of the way.
			float e = 1f - (1f - t) * (1f - t) * (1f - t);
			int tx = x0 + i * step, ty = y;
			int x = Math.round(fromX + (tx - fromX) * e), yy = Math.round(fromY + (ty - fromY) * e);
			int v = cards[i];
			// A face-down card (254) is suited as rank 0.
			int r0 = v == 254 ? 0 : v;
			// From seat 2 on, the first card takes its suit as seat 0's card at firstIndex.
			int suit = seat >= 2 && i == 0 ? CasinoGfx.suitFor(0, firstIndex, r0) : CasinoGfx.suitFor(seat, i, r0);
			// A dealt card turns face up only after 55% of its slide, so it lands showing its
			// face.
			boolean faceUp = v != 254 && t > 0.55f;
			if (dealer && flipAtB[i] != 0) {
				// The dealer's card turning over: squeeze the card flat and open it again.
				float ft = Math.max(0f, Math.min(1f, ((float) (g.now - flipAtB[i]) / 300)));
				// The width goes from 1 to 0 at the halfway point and back to 1. The face side is
				// drawn from halfway on, so the swap happens while the card is edge-on.
				float sx = (float) Math.abs(Math.cos(ft * Math.PI));
				boolean front = ft >= 0.5f;
				// At least 2 px wide so the card never vanishes, and centred in its slot while
				// squeezed.
				int w = Math.max(2, Math.round(cw * sx));
				CasinoGfx.card(x + (cw - w) / 2, yy, w, ch, v, suit, front, 256);
			} else {
				CasinoGfx.card(x, yy, cw, ch, v, suit, faceUp, 256);
			}
		}
	}

	private void renderFiftyFive(UiContext g, Rect f, CasinoData.Game gm) {
		// 55: rolls below winFrom are the host's. The die and the odds read at a glance.
		int winFrom = lobby == null ? 55 : lobby.winFrom;
		String who = (gm.you == 1 ? "You roll" : gm.nameB + " rolls") + " for " + (gm.you == 0 ? "you" : gm.nameA);
		// "wide" means a short panel: under 230 px tall the die and the odds sit side by side.
		boolean wide = f.h < 230;
		int dieS = wide ? Math.max(58, Math.min(110, f.h - 36)) : Math.max(58, Math.min(150, f.h - 150));
		// A wide panel keeps the die on the left and the odds to its right; a tall one stacks them.
		float cx = wide ? f.x + 18 + dieS / 2f : f.cx();
		float cy = wide ? f.cy() : f.y + 28 + dieS / 2f;
		Rect col = wide ? new Rect(Math.round(cx + dieS / 2f + 18), f.y,
				f.right() - Math.round(cx + dieS / 2f + 18) - 14, f.h)
				: f;
		Text.center(Text.bold, who, col.cx(), f.y + 8, 0xF2D98E, 0);
		// While rolling it flicks rapid values deterministically.
		boolean rolling = gm.phase == 2 || gm.phase == 0;
		// The roll settles over 1000 ms. When rollAt is 0 there is no animation and the roll
		// counts as settled.
		float settle = rollAt == 0 ? 1f : Math.min(1f, (float) (g.now - rollAt) / 1000);
		int color = 0x4F8DF0;
		float wob = 0f;
		String label;
		// The real roll shows only once fully settled. Until then the flicker below keeps running.
		if (gm.rollA > 0 && settle >= 1f) {
			label = Integer.toString(gm.rollA);
			color = gm.rollA >= winFrom ? 0x2FAE63 : 0xC8403A;
		} else if (gm.rollA <= 0 && !rolling) {
			label = "?";
		} else {
			// The flicker slows from 40 ms to 300 ms per value as the roll settles. While the roll
			// is still unknown it stays at 55 ms.
			long period = gm.rollA > 0 ? (long) (40f + 260f * settle * settle) : 55L;
			// Each period gives a value from 1 to 100, and the same value throughout that period,
			// so frames agree.
			int v = 1 + (int) ((((g.now / Math.max(1, period)) * 7919L + 13L) % 100L));
			label = Integer.toString(v);
			wob = (float) Math.sin(g.now / 60.0) * (gm.rollA > 0 ? (1f - settle) * 6f : 5f);
		}
		// In phase 0 with no roll the die stays still and shows "?" instead of flickering.
		if (gm.phase == 0 && gm.rollA == 0) { wob = 0f; label = "?"; }
		for (int i = 0; i < 6; i++) Gfx.fillCircle(cx, cy + 4, dieS * 0.55f + i * 4, color, 22 - i * 3);
		CasinoGfx.percentile(cx + wob, cy + Math.abs(wob) * 0.4f, dieS, label, color, 256);
		// The odds spelled out on a bar with each side's range below it.
		int barW = Math.min(col.w - (wide ? 4 : 60), 520);
		Rect bar = new Rect(col.cx() - barW / 2, wide ? f.y + 40 : Math.round(cy + dieS / 2f + 18), barW, 14);
		// The bar marks the roll after 20% of the settle time. The last 80% is remapped to 0..1
		// for oddsBar.
		int roll = gm.rollA > 0 && settle >= 0.2f ? gm.rollA : -1;
		oddsBar(bar, winFrom, roll, g.now, (settle - 0.2f) / 0.8f);
		String playerSide = gm.you == 0 ? "You win" : gm.nameA + " wins";
		String hostSide = gm.you == 1 ? "You win" : "Host wins";
		Text.draw(Text.small, "1 - " + (winFrom - 1) + ": " + hostSide + " (54%)", bar.x, bar.bottom() + 4, 0xFF8A80, 0);
		Text.right(Text.small, winFrom + " - 100: " + playerSide + " (46%)", bar.right(), bar.bottom() + 4, 0x8AF0B4, 0);
		// The banner goes below the odds when there is room, else across the die.
		int free = f.bottom() - (bar.bottom() + 20) - 6;
		bannerBand = free >= 44 ? new Rect(col.x, bar.bottom() + 20, col.w, free)
				: new Rect(f.x, Math.round(cy - 26), f.w, 52);
	}

	private void renderFlowerPoker(UiContext g, Rect f, CasinoData.Game gm) {
		// Two lanes at the top and bottom; the gap between them holds the banner and the middle bar.
		int gap = Math.max(26, Math.min(56, f.h / 6));
		// Example with f.h = 300: gap = 50 and each lane is (300 - 16 - 50) / 2 = 117 px.
		int laneH = (f.h - 16 - gap) / 2;
		Rect laneA = new Rect(f.x + 10, f.y + 8, f.w - 20, laneH);
		Rect laneB = new Rect(f.x + 10, f.bottom() - 8 - laneH, f.w - 20, laneH);
		bannerBand = new Rect(f.x, laneA.bottom() + 2, f.w, laneB.y - laneA.bottom() - 4);
		lane(g, laneA, gm.you == 0 ? "You" : gm.nameA, gm.flowersA, flowerAtA, gm.rankA, gm.outcome == 1);
		lane(g, laneB, gm.you == 1 ? "You" : gm.nameB, gm.flowersB, flowerAtB, gm.rankB, gm.outcome == 2);
		// Compact bar between the lanes: versus or replant, your seeds and the round.
		int midY = (laneA.bottom() + laneB.y) / 2;
		// bannerBand is already set at this point, so a finished game still places its banner but
		// skips the middle bar.
		if (gm.finished()) return;
		String mid = gm.phase == 4 ? "REPLANT" : "VS";
		int mw = Text.width(Text.bold, mid) + 20;
		Gfx.fillRoundRect(f.cx() - mw / 2, midY - 8, mw, 16, 8, gm.phase == 4 ? 0x5A0E1B : 0x000000, 200);
		Gfx.roundRect(f.cx() - mw / 2, midY - 8, mw, 16, 8, gm.phase == 4 ? 0xE35A6D : 0x7D6127, 220);
		Text.center(Text.bold, mid, f.cx(), Text.centerY(Text.bold, midY - 8, 16), gm.phase == 4 ? 0xFFD0D0 : 0xF2D98E, 0);
		// The seed count is hidden when you is 2.
		if (gm.you != 2 && !gm.finished())
			Text.draw(Text.small, "Your seeds: " + gm.seeds, f.x + 12, midY - 6,
					gm.seeds < 5 ? 0xFF5F57 : 0xA39D88, 0);
		Text.right(Text.small, "Round " + gm.round, f.right() - 12, midY - 6, 0xA39D88, 0);
	}

	private void lane(UiContext g, Rect r, String name, int[] flowers, long[] at, int rank, boolean winner) {
		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 6, 0, 50);
		Gfx.roundRect(r.x, r.y, r.w, r.h, 6, winner ? 0x52E08E : 0x000000, winner ? 200 : 70);
		// Shrink the label on a narrow lane so it never runs over the flowers.
		int labelW = Math.min(110, r.w / 4);
		Text.draw(Text.bold, Text.fit(Text.bold, name, labelW - 6), r.x + 8, r.y + 6, 0xF2D98E, 0);
		// Below the name: the hand once ranked, else how many flowers are planted.
		if (rank != 255)
			CasinoGfx.pill(r.x + 8, r.y + 22, CasinoData.handName(rank), winner ? 0x52E08E : 0xC8A24A);
		else Text.draw(Text.small, flowers.length + " / 5", r.x + 8, r.y + 22, 0xA39D88, 0);
		int slotsW = r.w - labelW - 10;
		int sw = slotsW / 5;
		// Flower size follows both the slot width and the lane height.
		float fr = Math.max(7f, Math.min(sw * 0.30f, r.h * 0.22f));
		for (int i = 0; i < 5; i++) {
			float cx = r.x + labelW + sw * i + sw / 2f;
			float cy = r.y + r.h * 0.36f;
			CasinoGfx.soil(cx, cy, fr, 256);
			if (i < flowers.length) {
				// The bloom runs over 420 ms and can go past 1. The ring waits until b reaches 1.
				float b = at[i] == 0 ? 1f : (float) (g.now - at[i]) / 420f;
				CasinoGfx.flower(cx, cy, fr, flowers[i], b, 256);
				if (b >= 1 && (flowers[i] == 7 || flowers[i] == 8))
					Gfx.ring(cx, cy, fr * 1.25f, 1.5f, 0xE35A6D, (int) (140 + 100 * g.pulse()));
			}
		}
	}

	private void renderDice(UiContext g, Rect f, CasinoData.Game gm) {
		int s = Math.max(60, Math.min(120, f.h - 80));
		float y = f.cy() - 6;
		String[] names = {gm.you == 0 ? "You" : gm.nameA, gm.you == 1 ? "You" : gm.nameB};
		int[] rolls = {gm.rollA, gm.rollB};
		for (int k = 0; k < 2; k++) {
			float cx = f.x + f.w * (k == 0 ? 0.30f : 0.70f);
			// A roll of 0 means none yet: "?" while the game runs, "-" once it has finished.
			String label = rolls[k] == 0 ? (gm.finished() ? "-" : "?") : Integer.toString(rolls[k]);
			boolean win = (k == 0 && gm.outcome == 1) || (k == 1 && gm.outcome == 2);
			CasinoGfx.percentile(cx, y, s, label, win ? 0x2FAE63 : 0xE9A93A, 256);
			Text.center(Text.bold, names[k], Math.round(cx), Math.round(y + s / 2f + 10), 0xF2D98E, 0);
		}
		Text.center(Text.bold, "VS", f.cx(), Math.round(y) - 6, 0xF2D98E, 0);
		bannerBand = new Rect(f.x, Math.round(y - 26), f.w, 52);
	}

	// ===== the heads-up display =====

	private boolean hudWanted() {
		// Shown while a game runs and for a while after it ends, unless hidden or the screen is open.
		CasinoData.Game gm = game;
		if (gm == null || hudHidden || GoopyUi.isOpen(this)) return false;
		if (!gm.finished()) return true;
		// The HUD stays for 9 s after the result, measured from resultAt. When resultAt is 0 it is
		// gone at once.
		return resultAt != 0 && System.currentTimeMillis() - resultAt < 9000;
	}

	@Override
	public Rect hudRect(Rect viewport) {
		if (viewport == null || !hudWanted()) return null;
		boolean sm = viewport.w < 600;
		int w = sm ? 248 : 300;
		// Flower poker (game 3) needs the taller panel to fit its two lanes.
		int h = game.game == 3 ? (sm ? 78 : 88) : 52;
		int x = viewport.cx() - w / 2, y = viewport.y + (sm ? 22 : 26);
		return new Rect(x, y, w, h);
	}

	@Override
	public void renderHud(UiContext ui, Rect r) {
		rects = new java.util.HashMap<>();
		try { renderHudPanel(ui, r); }
		finally { publishedHud = rects; published = new java.util.HashMap<>(); }
	}

	private void renderHudPanel(UiContext ui, Rect r) {
		CasinoData.Game g = game;
		if (g == null) return;
		int accent = CasinoGfx.accent(g.game);
		Gfx.fillRoundRect(r.x + 1, r.y + 2, r.w, r.h, 6, 0, 110);
		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 6, 0x040505, 245);
		Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 5, 0x1D1712, 0x0B0907, 240);
		Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 5, 0x7D6127, 240);
		Gfx.fillRect(r.x + 8, r.y + 1, r.w - 16, 2, accent, 220);

		CasinoGfx.gameIcon(g.game, r.x + 14, r.y + 14, 18, 256);
		String title = CasinoData.gameName(g.game) + " vs " + opponentLabel(g);
		Rect open = new Rect(r.right() - 50, r.y + 5, 26, 16);
		Rect hide = new Rect(r.right() - 21, r.y + 5, 16, 16);
		Text.draw(Text.bold, Text.fit(Text.bold, title, open.x - r.x - 32),
				r.x + 27, r.y + 5, 0xF2D98E, 0);
		rects.put("hudopen", open); rects.put("hudhide", hide);
		boolean ho = ui.hover(open);
		Gfx.fillRoundRect(open.x, open.y, open.w, open.h, 3, ho ? 0x3A2A14 : 0x1A140E, 240);
		Gfx.roundRect(open.x, open.y, open.w, open.h, 3, 0x7D6127, 240);
		Icons.chevron(open.cx(), open.cy(), 3.5f, 1, 0xF2D98E, 256);
		ui.tooltip(open, 0x18000000F00L, "Open the table");
		boolean hh = ui.hover(hide);
		Icons.cross(hide.cx(), hide.cy(), 3.2f, 1.4f, hh ? 0xFFFFFF : 0xA39D88, 256);
		// Return here: the whole-panel click check at the end would otherwise also fire for this
		// click and reopen the table.
		if (ui.clicked(hide)) { hudHidden = true; return; }
		if (ui.clicked(open)) { showGame = true; GoopyUi.open(this); return; }

		// Flower poker gets two miniature lanes.
		int y = r.y + 24;
		if (g.game == 3) {
			// The bottom 18 px are left free for the status line, which is drawn 15 px above the
			// bottom.
			int rowH = (r.bottom() - 18 - y) / 2;
			hudLane(ui, new Rect(r.x + 8, y, r.w - 16, rowH),
					g.you == 0 ? "You" : g.nameA, g.flowersA, flowerAtA, g.rankA, g.outcome == 1);
			hudLane(ui, new Rect(r.x + 8, y + rowH, r.w - 16, rowH),
					g.you == 1 ? "You" : g.nameB, g.flowersB, flowerAtB, g.rankB, g.outcome == 2);
		}

		String line; int col = 0xECE4CF;
		if (g.finished()) {
			// The same result text as the banner.
			String[] t = bjExtended() ? CasinoData.bjResultText(g, bj) : resultText(g, itemGame() ? pot : null);
			line = t[0] + "  " + t[1];
			col = g.youWon() ? 0x52E08E : g.youLost() ? 0xFF5F57 : 0xF2C94C;
		} else if (g.game == 2 && bj != null && bj.split()) {
			StringBuilder hb = new StringBuilder("Hands ");
			for (int i = 0; i < bj.hands.size(); i++) {
				CasinoData.BjHand h = bj.hands.get(i);
				// ">" marks the active hand, and a total of 255 shows as "-".
				hb.append(i > 0 ? " / " : "").append(bj.active == i ? ">" : "")
						.append(h.total == 255 ? "-" : Integer.toString(h.total))
						.append(h.has(1) ? "x2" : "");
			}
			line = hb + "   Dealer " + (g.totalB == 255 ? CasinoData.total(g.cardsB) + " + ?" : Integer.valueOf(g.totalB))
					+ (g.has(4) ? "   - your move" : "");
		} else if (g.game == 2) {
			// Blackjack: your total, then the dealer's.
			line = "You " + (g.totalA == 255 ? "-" : Integer.toString(g.totalA))
					+ "   Dealer " + (g.totalB == 255 ? CasinoData.total(g.cardsB) + " + ?" : Integer.valueOf(g.totalB))
					+ (g.has(4) ? "   - your move" : "");
		} else line = g.status;
		Text.draw(Text.small, Text.fit(Text.small, line, r.w - 16), r.x + 8, r.bottom() - 15, col, 0);
		if (ui.clicked(r)) { showGame = true; GoopyUi.open(this); }
	}

	private void hudLane(UiContext g, Rect r, String name, int[] flowers, long[] at, int rank, boolean winner) {
		Text.draw(Text.small, Text.fit(Text.small, name, 70), r.x, Text.centerY(Text.small, r.y, r.h),
				winner ? 0x52E08E : 0xECE4CF, 0);
		// The flower radius stays between 4.5 and 6.5 px. Slots are spaced 2.6 radii plus 3 px
		// apart, so five fit after the 74 px name column.
		float fr = Math.max(4.5f, Math.min(6.5f, r.h * 0.26f));
		int x0 = r.x + 74;
		for (int i = 0; i < 5; i++) {
			float cx = x0 + i * (fr * 2.6f + 3) + fr;
			float cy = r.y + r.h / 2f - fr * 0.4f;
			if (i < flowers.length) CasinoGfx.flower(cx, cy, fr, flowers[i],
					at[i] == 0 ? 1f : (float) (g.now - at[i]) / 420f, 256);
			else Gfx.fillCircle(cx, cy + fr * 0.5f, fr * 0.5f, 0x4A2F19, 200);
		}
		if (rank != 255) {
			String h = CasinoData.handName(rank);
			Text.right(Text.small, h, r.right(), Text.centerY(Text.small, r.y, r.h),
					winner ? 0x52E08E : 0xF2D98E, 0);
		}
	}

}
