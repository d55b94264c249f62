package com.bribevex.goopy.ui.casino;

import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.Icons;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.ScrollArea;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.Theme;
import com.bribevex.goopy.ui.UiContext;
import com.bribevex.goopy.ui.UiScreen;
import com.bribevex.goopy.ui.Widgets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CasinoScreen extends UiScreen {
	private CasinoData.Lobby lobby;
	private CasinoData.Covers covers;

	private boolean setup;
	private int setupGame = 2, setupHandle = 0xffff;
	private int rulesGame = 2;
	private long sentAt;

	private final ScrollArea rulesScroll = new ScrollArea(0x180000000111L), hostsScroll = new ScrollArea(0x180000000114L);
	private Map<String, Rect> rects = new HashMap<>();

	private void renderHosts(UiContext ctx, Rect r) {
		List<CasinoData.PlayerRow> hosts = new ArrayList<>();
		// Only players with both flags 2 and 4 are listed as hosts.
		for (CasinoData.PlayerRow p : lobby.players) if (p.has(2) && p.has(4)) hosts.add(p);
		Rect in = box(r, "Open hosts" + (hosts.isEmpty() ? "" : " (" + hosts.size() + ")"), 5213680);
		int switchH = 20;
		boolean bag = lobby.has(4), hosting = lobby.has(8);

		// table-cover picker for the player's own blackjack table
		boolean picker = covers != null && bag;
		// The picker holds three segments with 2 px gaps: 3*42 + 4 = 130 px, or 112 px under 250
		// px width.
		int segW = in.w < 250 ? 36 : 42, pickW = picker ? 3 * segW + 4 : 0;
		// The host button shrinks by the picker width plus a 4 px gap so both fit on one row.
		Rect sw = new Rect(in.x, in.bottom() - switchH, in.w - (picker ? pickW + 4 : 0), switchH);
		rects.put("host", sw);
		String hostLabel = !bag ? "Hosting needs a Goopy dice bag"
				: (hosting ? "Stop hosting" : "Host 55x2 & blackjack");
		// Falls back to a one-word label when the full one is too wide. The no-bag text is left as
		// is because its button is disabled.
		if (bag && Text.width(Text.bold, hostLabel) > sw.w - 10) hostLabel = hosting ? "Stop" : "Host";
		if (Widgets.button(ctx, sw, 0x180000000500L, hostLabel,
				hosting ? Widgets.ButtonStyle.SECONDARY : Widgets.ButtonStyle.GHOST, bag)) send("host");

		if (picker) {
			int[] cv = {1, 2, 4};
			for (int i = 0; i < 3; i++) {
				Rect seg = new Rect(sw.right() + 4 + i * (segW + 2), sw.y, segW, switchH);
				rects.put("cover" + cv[i], seg);
				boolean sel = covers.mine == cv[i], hot = ctx.hover(seg);
				// ORing in i gives each segment its own animation id.
				float a = ctx.anim(0x180000000530L | i, hot);
				int accent = cv[i] == 4 ? 13148746
						: cv[i] == 2 ? 5213680 : 10722696;
				Gfx.fillRoundRect(seg.x, seg.y, seg.w, seg.h, 4,
						sel ? Gfx.blend(accent, 0, 175) : Gfx.mix(Theme.CARD, Theme.CARD_HOVER, a), 240);
				Gfx.roundRect(seg.x, seg.y, seg.w, seg.h, 4,
						sel ? accent : Gfx.mix(Theme.WELL_EDGE, 8216871, a), 240);
				Text.center(Text.small, CasinoData.coverShort(cv[i]), seg.cx(),
						Text.centerY(Text.small, seg.y, seg.h),
						sel ? Gfx.mix(accent, 16777215, 0.5f) : 10722696, 0);
				ctx.tooltip(seg, 0x180000000540L | i, "Your blackjack table: "
						+ CasinoData.coverText(cv[i])
						+ (cv[i] == 1 ? "" : ". You put up " + cv[i]
								+ " x the stake per game; what isn't used comes back."));
				// Clicking the cover that is already selected sends nothing.
				if (ctx.clicked(seg) && !sel) {
					sentAt = 0;
					send("cover", cv[i]);
				}
			}
		}

		Rect list = new Rect(in.x, in.y, in.w, in.h - switchH - 4);
		if (hosts.isEmpty()) {
			// Math.max keeps both lines inside the area when the list is very short.
			Text.center(Text.small, "Nobody is hosting right now.", list.cx(),
					list.y + Math.max(2, list.h / 2 - 14), 10722696, 0);
			Text.center(Text.small, Text.fit(Text.small,
					"Anyone with a dice bag can still host your game.", list.w - 8), list.cx(),
					list.y + Math.max(14, list.h / 2 - 2), 7236445, 0);
			return;
		}
		int rowH = 24;
		int top = hostsScroll.begin(ctx, list, hosts.size() * (rowH + 3));
		// The row width leaves room for the scroll gutter only when the rows are taller than the
		// list.
		int w = list.w - (hosts.size() * (rowH + 3) > list.h ? ScrollArea.gutter() : 0);
		for (int i = 0; i < hosts.size(); i++) {
			// Rows outside the visible window are skipped entirely.
			if (!hostsScroll.visible(i * (rowH + 3), rowH)) continue;
			CasinoData.PlayerRow p = hosts.get(i);
			Rect row = new Rect(list.x, list.y - top + i * (rowH + 3), w, rowH);
			Gfx.fillRoundRect(row.x, row.y, row.w, row.h, 4, Theme.CARD, 230);
			CasinoGfx.die(row.x + 12, row.cy(), 14.0f, 5, 256);
			int x = row.x + 24;
			// cover tag, shortened on narrower rows
			int cover = covers == null ? 0 : covers.host(p.handle);
			// Tag length by row width: full text from 330 px, "Basic" or "Cover <short>" from 280
			// px, otherwise the short form.
			String coverT = cover == 0 ? null
					: row.w >= 330 ? CasinoData.coverText(cover)
					: row.w >= 280 ? (cover == 1 ? "Basic"
							: "Cover " + CasinoData.coverShort(cover)) : CasinoData.coverShort(cover);
			int coverW = coverT == null ? 0 : Text.width(Text.small, coverT) + 14;
			// reserve room for the tick, cover tag and challenge button so a long
			// name never runs under the cover tag
			int nameRoom = row.w - 130 - coverW;
			Text.draw(Text.regular, Text.fit(Text.regular, p.name, nameRoom), x,
					Text.centerY(Text.regular, row.y, row.h), 15525071, 0);
			// The advance is capped at nameRoom so the tick follows the drawn, possibly shortened,
			// name.
			x += Math.min(nameRoom, Text.width(Text.regular, p.name)) + 4;
			if (p.has(8)) {
				CasinoGfx.tick(x + 5, row.cy(), 4.0f, Theme.EMERALD_LIGHT, 256);
				// Ids combine a base with the low 12 bits of the handle, because & binds tighter
				// than |.
				ctx.tooltip(new Rect(x, row.y, 12, row.h), 0x180000000510L | p.handle & 0xfff, "Verified host");
			}
			if (coverT != null) {
				// The pill ends at right - 84, leaving 8 px before the button at right - 76.
				int px = row.right() - 80 - coverW;
				int col = cover == 4 ? 13148746
						: cover == 2 ? 5213680 : 10132122;
				Rect pr = new Rect(px, row.y + (row.h - 13) / 2, coverW - 4, 13);
				rects.put("hostcover" + p.handle, pr);
				CasinoGfx.pill(pr.x, pr.y, coverT, col);
				ctx.tooltip(pr, 0x180000000550L | p.handle & 0xfff,
						"Blackjack table: " + CasinoData.coverText(cover));
			}
			Rect b = new Rect(row.right() - 76, row.y + 3, 72, row.h - 6);
			rects.put("hostplay" + p.handle, b);
			if (Widgets.button(ctx, b, 0x180000000520L | p.handle & 0xfff,
					p.has(16) ? "Busy" : "Challenge", Widgets.ButtonStyle.SECONDARY, !p.has(16))) {
				setupHandle = p.handle;
				// Challenging a host moves a game-3 setup to game 2; games 1 and 2 are kept.
				if (setupGame == 3) setupGame = 2;
				setup = true;
			}
		}
		hostsScroll.end(ctx);
	}


	/**
	 * Each entry is {kind, text}. The kinds are "h" heading, "p" paragraph and "b" bullet. "odds"
	 * and "hands" have empty text and are drawn as graphics by drawRule.
	 */
	private List<String[]> rulesFor(int g) {
		List<String[]> l = new ArrayList<>();
		// Stake limits are only shown in the "Every game" section.
		long min = lobby.minStake, max = lobby.maxStake;
		if (g == 2) {
			l.add(new String[]{"h", "Blackjack"});
			l.add(new String[]{"p", "You play against the host's automated dealer. The host is whoever holds a Goopy "
					+ "dice bag (the player challenged first, else the challenger)."});
			l.add(new String[]{"b", "Infinite shoe: every card is drawn fresh by the server. Ace = 11 or 1, "
					+ "J / Q / K = 10."});
			l.add(new String[]{"b", "Deal: you, dealer, you, dealer. The dealer's second card stays face down until you stand."});
			l.add(new String[]{"b", "A two-card 21 (blackjack) wins unless the dealer also has 21 (push)."});
			l.add(new String[]{"b", "Hit or Stand. 21 stands for you. Over 21 is a bust: the host wins at once."});
			l.add(new String[]{"b", "The dealer then draws to 17 and stands on every 17, soft 17 included."});
			l.add(new String[]{"b", "Higher total or a dealer bust wins. Equal totals push: both stakes are returned."});
			l.add(new String[]{"b", "No insurance or surrender. A blackjack pays the same as any win."});
			l.add(new String[]{"b", "30 seconds without an action stands for you (per hand after a split)."});
			l.add(new String[]{"b", "Item stakes: the host keeps their Goopy dice bag (a second one can be staked). "
					+ "Item stakes are always Basic tables."});
			l.add(new String[]{"h", "Split, double down and table covers"});
			l.add(new String[]{"p", "Each host picks a table cover when hosting. The host puts up that many stakes "
					+ "per game, so your bets can never be more than the host can pay - the host can't refuse a "
					+ "split or a double. What the game doesn't use goes back to the host. You see the cover in "
					+ "Open hosts, the setup screen and the challenge before you play."});
			l.add(new String[]{"b", "Basic: no split, no double (every host starts Basic)."});
			l.add(new String[]{"b", "Cover 2x: one split OR one double - your bet can reach 2 x the stake."});
			l.add(new String[]{"b", "Cover 4x: split, then double on both hands - up to 4 x the stake."});
			l.add(new String[]{"b", "Split: your first two cards of the same value (10, J, Q and K all count 10) "
					+ "become two hands, each with its own stake. Once only."});
			l.add(new String[]{"b", "Double down: one more stake on your first two cards (also after a split): "
					+ "exactly one more card, then that hand stands."});
			l.add(new String[]{"b", "Split aces get one card each and stand. A 21 after a split is a normal 21, "
					+ "not a blackjack."});
			l.add(new String[]{"b", "The extra stake leaves your inventory when you press Split / Double. The "
					+ "dealer then plays once against every hand and each hand is paid on its own (win 1:1, "
					+ "push back, loss to the host)."});
			l.add(new String[]{"b", "The dealer doesn't check for blackjack first: a dealer 21 beats extra bets "
					+ "unless the hand also has 21 (push)."});
			l.add(new String[]{"b", "Hosts: pick the cover under Open hosts, or ::tablecover basic / 2x / 4x. "
					+ "Chat: ::split and ::double."});
			l.add(new String[]{"h", "Payout and odds"});
			l.add(new String[]{"p", "Winner takes the pot: 2 x the stake (no house tax). Push: both stakes back. "
					+ "The rules give the dealer an edge of about 5-6 % against basic strategy (without splits "
					+ "and doubles)."});
		} else if (g == 1) {
			l.add(new String[]{"h", "55x2"});
			l.add(new String[]{"p", "The host (whoever holds a Goopy dice bag) rolls one percentile die, 1 to 100. "
					+ "The server makes the roll."});
			l.add(new String[]{"odds", ""});
			l.add(new String[]{"b", lobby.winFrom + " to 100 (46 %): the player wins 2 x the stake."});
			l.add(new String[]{"b", "1 to " + (lobby.winFrom - 1) + " (54 %): the host wins 2 x the stake."});
			l.add(new String[]{"b", "No re-rolls and no push. The host's edge is 8 % of the stake per game."});
			l.add(new String[]{"b", "Item stakes: the host keeps their Goopy dice bag (a second one can be staked)."});
		} else if (g == 3) {
			l.add(new String[]{"h", "Flower Poker"});
			l.add(new String[]{"p", "Both players are moved to a pair of flower beds and plant five flowers each, "
					+ "one at a time. Each round uses " + lobby.seedsNeeded
					+ " mithril seeds per player, taken before its first flower."});
			l.add(new String[]{"hands", ""});
			l.add(new String[]{"b", "No kickers or colour order: equal hands replant."});
			l.add(new String[]{"b", "Each flower is a white or black replant flower 2 % of the time; either one "
					+ "in any hand replants the round."});
			l.add(new String[]{"b", "Otherwise each flower is one of seven colours, all equally likely."});
			l.add(new String[]{"b", "A player without " + lobby.seedsNeeded + " seeds when a replant round starts "
					+ "cancels the game: both stakes are returned."});
			l.add(new String[]{"b", "Item stakes: the " + lobby.seedsNeeded + " seeds the game needs stay out of "
					+ "the stake; only extra seeds can be staked."});
			l.add(new String[]{"h", "Payout and odds"});
			l.add(new String[]{"p", "Even game, 50 % / 50 %. Winner takes 2 x the stake, no house tax."});
		} else {
			l.add(new String[]{"h", "Every game"});
			l.add(new String[]{"b", "Blood money stakes: from your inventory, both players the same amount, "
					+ CasinoData.bm(min) + " to " + CasinoData.bm(max) + " each (also the :: commands)."});
			l.add(new String[]{"b", "Item stakes (Play > Items, inside the casino): each player offers any "
					+ "tradeable items, coins or blood money on a trade-style screen. Both see both offers "
					+ "with estimated values, accept, then confirm the exact offers. No value matching: you "
					+ "decide what is fair. Untradeable items can't be staked."});
			l.add(new String[]{"b", "Item stakes: the winner takes both offers; a push or a cancelled game "
					+ "returns each side's own items."});
			l.add(new String[]{"b", "House tax: " + lobby.tax + " %. The winner gets the whole pot."});
			l.add(new String[]{"b", "Stakes are taken when the game starts and held by the house - nothing "
					+ "needs trust."});
			l.add(new String[]{"b", "A challenge waits " + lobby.challengeSeconds
					+ " seconds. Accept only takes the exact game and stake you were shown."});
			l.add(new String[]{"b", "Play anywhere except the Wilderness and the Duel Arena. One game at a time."});
			l.add(new String[]{"b", "Logging out mid-game finishes the round with what was already shown; a "
					+ "server restart refunds both stakes."});
			l.add(new String[]{"b", "Wins that don't fit your inventory go to your bank (or ::gambleclaim) - "
					+ "check your free slots before an item stake."});
			l.add(new String[]{"b", "Dice duel (::dice name amount, or Items > Dice): both roll 1-100, the "
					+ "higher roll wins, ties re-roll."});
		}
		return l;
	}

	private void renderRules(UiContext ctx, Rect area) {
		// game selector on the left, explanation on the right with its own scroll
		boolean compact = area.w < 560;
		int lw = compact ? 104 : 150;
		Rect left = area.left(lw);
		int[] games = {2, 1, 3, 0};
		String[] names = {"Blackjack", "55x2", "Flower Poker", "Every game"};
		int bh = compact ? 30 : 38;
		for (int i = 0; i < games.length; i++) {
			Rect b = new Rect(left.x, left.y + i * (bh + 4), left.w, bh);
			rects.put("rulestab" + games[i], b);
			boolean sel = rulesGame == games[i];
			boolean hot = ctx.hover(b);
			float a = ctx.anim(0x180000000600L | i, hot);
			// The "Every game" tab uses a fixed accent instead of CasinoGfx.accent.
			int accent = games[i] == 0 ? 13148746 : CasinoGfx.accent(games[i]);
			Gfx.fillRoundRect(b.x, b.y, b.w, b.h, 5,
					sel ? Gfx.blend(accent, 0, 190) : Gfx.mix(Theme.CARD, Theme.CARD_HOVER, a), 240);
			Gfx.roundRect(b.x, b.y, b.w, b.h, 5, sel ? accent : Gfx.mix(Theme.WELL_EDGE, 8216871, a), 240);
			if (sel) Gfx.fillRect(b.x, b.y + 4, 3, b.h - 8, accent, 256);
			if (games[i] == 0)
				CasinoGfx.chip(b.x + 15, b.cy(), compact ? 8.0f : 10.0f, 13117500, 256);
			else CasinoGfx.gameIcon(games[i], b.x + 15, b.cy(), compact ? 20.0f : 26.0f, 256);
			Text.draw(Text.regular, Text.fit(Text.regular, names[i], b.w - 34), b.x + 30,
					Text.centerY(Text.regular, b.y, b.h), sel ? 15915406 : 15525071, 0);
			if (ctx.clicked(b)) {
				rulesGame = games[i];
				// A new game's text starts from the top rather than keeping the old scroll offset.
				rulesScroll.reset();
			}
		}
		Rect right = new Rect(area.x + lw + 6, area.y, area.w - lw - 6, area.h);
		Widgets.well(right);
		Rect view = right.inset(6, 4);
		List<String[]> lines = rulesFor(rulesGame);
		// The gutter is always reserved, so the wrap width never depends on whether the scroll bar
		// shows.
		int tw = view.w - ScrollArea.gutter() - 6;
		int total = measureRules(lines, tw);
		// The extra 6 px covers the 4 px top offset below plus a little bottom margin.
		int top = rulesScroll.begin(ctx, view, total + 6);
		int y = view.y - top + 4;
		for (String[] l : lines) y += drawRule(ctx, l, view.x + 2, y, tw);
		rulesScroll.end(ctx);
	}

	private int measureRules(List<String[]> lines, int w) {
		int h = 0;
		for (String[] l : lines) h += ruleHeight(l, w);
		return h;
	}

	/**
	 * These heights must match what drawRule paints. The "hands" block is seven 15 px rows, and
	 * text rows are 12 px per wrapped line plus 4.
	 */
	private int ruleHeight(String[] l, int w) {
		if ("h".equals(l[0])) return 22;
		if ("odds".equals(l[0])) return 46;
		if ("hands".equals(l[0])) return 113;
		int indent = "b".equals(l[0]) ? 12 : 0;
		return Text.wrap(Text.small, l[1], w - indent).size() * 12 + 4;
	}

	private int drawRule(UiContext ctx, String[] l, int x, int y, int w) {
		// Uses the same height as measureRules, so the y advance and the scroll total always
		// agree.
		int h = ruleHeight(l, w);
		if ("h".equals(l[0])) {
			Text.draw(Text.bold, l[1], x, y + 4, 15915406, 0);
			Gfx.hlineFade(x, y + 19, w, 8216871, 200);
		} else if ("odds".equals(l[0])) {
			oddsBar(new Rect(x + 2, y + 6, w - 4, 16), lobby.winFrom, -1, ctx.now, 0.0f);
			Text.draw(Text.small, "1 - " + (lobby.winFrom - 1) + "  host wins (54%)", x + 4, y + 26,
					16736087, 0);
			Text.right(Text.small, lobby.winFrom + " - 100  player wins (46%)", x + w - 4, y + 26,
					5431438, 0);
		} else if ("hands".equals(l[0])) {
			int[][] demo = {{1, 1, 1, 1, 1}, {2, 2, 2, 2, 4}, {3, 3, 3, 5, 5}, {4, 4, 4, 1, 2},
					{5, 5, 6, 6, 3}, {6, 6, 1, 2, 3}, {0, 1, 2, 3, 4}};
			// Ranks are listed best first: row i shows rank 7 - i and HANDS[6 - i], next to its
			// demo hand.
			for (int i = 0; i < 7; i++) {
				int yy = y + 4 + i * 15;
				Text.draw(Text.small, (7 - i) + ".", x + 2, yy + 1, 13148746, 0);
				Text.draw(Text.small, CasinoData.HANDS[6 - i], x + 18, yy + 1,
						i == 0 ? 15915406 : 15525071, 0);
				for (int k = 0; k < 5; k++)
					CasinoGfx.flower(x + 130 + k * 15, yy + 6, 5.2f, demo[i][k], 1.0f, 256);
			}
		} else {
			int indent = "b".equals(l[0]) ? 12 : 0;
			if (indent > 0) Icons.gem(x + 4, y + 6, 2.2f, 13148746, 256);
			List<String> wrapped = Text.wrap(Text.small, l[1], w - indent);
			for (int i = 0; i < wrapped.size(); i++)
				Text.draw(Text.small, wrapped.get(i), x + indent, y + i * 12,
						indent > 0 ? 15525071 : 10722696, 0);
		}
		return h;
	}

	/** Shared probability strip: red for the host's range, green for the player's. */
	static void oddsBar(Rect r, int winFrom, int roll, long now, float markerT) {
		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, r.h / 2, 263429, 256);
		// Boundary between the host's and player's ranges. Values 1 to winFrom-1 fill the red
		// part, so with r.w = 202 and winFrom = 55 the split lands 1 + 200*54/100 = 109 px in.
		int split = r.x + 1 + (r.w - 2) * (winFrom - 1) / 100;
		Gfx.gradientRoundRect(r.x + 1, r.y + 1, split - r.x - 1, r.h - 2, r.h / 2 - 1, 14239551, 8002840, 256);
		Gfx.gradientRoundRect(split, r.y + 1, r.right() - 1 - split, r.h - 2, r.h / 2 - 1, 5232778, 1604162, 256);
		// Inset by half the height so the highlight stays on the flat part of the rounded strip.
		Gfx.hline(r.x + r.h / 2, r.y + 2, r.w - r.h, 16777215, 60);
		// Ticks fall only at 10 to 90; the ends of the strip get none.
		for (int v = 10; v < 100; v += 10) {
			int x = r.x + 1 + (r.w - 2) * v / 100;
			Gfx.vline(x, r.y + r.h - 4, 3, 0, 120);
		}
		Gfx.fillRect(split - 1, r.y - 3, 2, r.h + 6, 15915406, 256);
		// A roll of zero or below draws no marker; the rules page passes -1.
		if (roll > 0) {
			// eases in from the middle of the strip instead of popping onto it
			float t = Math.max(0f, Math.min(1f, markerT));
			// Cubic ease-out: fast at first, slowing near the end. For example, t = 0.5 gives e =
			// 0.875.
			float e = 1 - (1 - t) * (1 - t) * (1 - t);
			// The marker starts at 50.5, the middle of 1..100, and slides to the roll as e goes
			// from 0 to 1.
			float v = 50.5f + (roll - 50.5f) * e;
			// Subtracting 0.5 centres each value in its 1/100 slot: roll 1 sits at 0.5 % and roll
			// 100 at 99.5 % of the inner width.
			float mx = r.x + 1 + (r.w - 2) * (v - 0.5f) / 100f;
			int cx = Math.round(mx);
			Gfx.fillPolygon(new float[]{mx - 6, mx + 6, mx}, new float[]{r.y - 9, r.y - 9, r.y - 1},
					263429, 256);
			Gfx.fillPolygon(new float[]{mx - 5, mx + 5, mx}, new float[]{r.y - 8, r.y - 8, r.y - 2},
					16777215, 256);
			Gfx.fillRect(cx - 1, r.y, 2, r.h, 16777215, 220);
		}
	}

}
