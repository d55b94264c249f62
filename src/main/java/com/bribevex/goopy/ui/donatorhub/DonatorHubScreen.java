/*
 * Renders the donator hub panel from state sent by the server and turns clicks into throttled
 * commands sent back to it. onMessage swaps in a new state snapshot, decides whether to reset the
 * local tab, selected rank and perk scroll, and opens the screen when the snapshot asks for it.
 * render draws a frame, a status hero and a tab row, then passes the remaining body to the
 * benefits, zones or prestige drawer picked by the tab field. Every command goes through request,
 * which shares one cooldown in busyUntil, so a teleport, store, pass or wardrobe command blocks
 * the others until it expires or a new snapshot arrives. Animation and tooltip keys are built by
 * combining the K constants with tiers, zone ids or row indices.
 */
package com.bribevex.goopy.ui.donatorhub;

import com.bribevex.Client;
import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.GoopyUi;
import com.bribevex.goopy.ui.GoopyUiProtocol;
import com.bribevex.goopy.ui.GoopyUiReader;
import com.bribevex.goopy.ui.Icons;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.ScrollArea;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.Theme;
import com.bribevex.goopy.ui.UiContext;
import com.bribevex.goopy.ui.UiScreen;
import com.bribevex.goopy.ui.Widgets;
import com.bribevex.graphics.RSFont;
import com.bribevex.graphics.sprite.Sprite;
import com.bribevex.model.ChatCrown;

import java.util.List;
import java.util.function.IntFunction;

/**
 * Client screen for the Donator Hub: benefits, zones and prestige tabs.
 */
public final class DonatorHubScreen extends UiScreen {

	/**
	 * Base key space, used for the perk scroll area's key and for the per-row perk hover
	 * animations.
	 */
	private static final long K = 0x0500_0000_0000L;
	/**
	 * Each prefix below starts its own key space. Ids are OR-ed or added into the low bits, so
	 * animation and tooltip slots from different widgets do not collide.
	 */
	private static final long K_TAB = 0x0501_0000_0000L;
	private static final long K_RANK = 0x0502_0000_0000L;
	private static final long K_TP = 0x0503_0000_0000L;
	private static final long K_BTN = 0x0504_0000_0000L;
	private static final long K_ZONE = 0x0505_0000_0000L;
	private static final long K_TIP = 0x0506_0000_0000L;

	/**
	 * The index into this array is the value of the tab field, and it matches the cases in
	 * render's switch: 1 is zones, 2 is prestige, anything else is benefits.
	 */
	private static final String[] TAB_NAMES = { "Benefits", "Zones", "Prestige" };

	/**
	 * Looks up rank icon sprites by id. Null falls back to the drawn glyphs.
	 */
	public static IntFunction<Sprite> sprites = new IntFunction<Sprite>() {
		@Override
		public Sprite apply(int id) {
			// Any RuntimeException thrown here, and any sprite with no size or pixels, is caught
			// in sprite(), which then returns null so the drawn crown glyph is used instead.
			return Client.spriteCache.lookup(id);
		}
	};

	/**
	 * Null before the first snapshot and after onReset. While null, render draws only the frame
	 * and a loading message.
	 */
	private DonatorHubData.State state;
	private int tab = 0;
	/**
	 * A tier value, not a list index. If no rank in the state has this tier, benefits falls back
	 * to the first listed rank.
	 */
	private int selected = 1; // rank whose perks are showing in the Benefits tab
	/**
	 * A deadline in the same clock as ctx.now. A value of 0 means no command is pending, and
	 * onMessage and onReset both clear it so a fresh snapshot unlocks the buttons.
	 */
	private long busyUntil;
	/**
	 * One scroll area shared by every rank's perk list, so it must be reset whenever a different
	 * list is shown.
	 */
	private final ScrollArea perkScroll = new ScrollArea(K + 0x000A_0000_0000L);

	public DonatorHubScreen() {
		super(GoopyUiProtocol.SCREEN_DONATOR_HUB);
	}

	@Override
	public void onMessage(int kind, GoopyUiReader in) throws GoopyUiReader.MalformedException {
		// Only message kind 1 carries a state snapshot; other kinds are ignored.
		if (kind != 1) {
			return;
		}
		DonatorHubData.State s = DonatorHubData.State.read(in);
		// Checked before the state changes, so an update pushed while the screen is already
		// showing can keep the tab and selection the player chose.
		boolean wasOpen = GoopyUi.isOpen(this);
		state = s;
		busyUntil = 0;
		// The view is reset when the server asks for the screen to open, or when the screen is not
		// showing anyway. A silent refresh while the screen is open keeps the current tab, rank
		// and scroll position.
		if (s.open() || !wasOpen) {
			tab = s.tab;
			selected = defaultRank(s);
			perkScroll.reset();
		}
		if (s.open()) {
			GoopyUi.open(this);
		}
	}

	/** The rank worth showing first: your own, else the first listed. */
	private static int defaultRank(DonatorHubData.State s) {
		// s.rank of 0 or below means no donator rank. A rank the list does not contain also falls
		// through. Example: rank 2 with tier 2 listed gives 2; rank 0 with tiers 1 to 3 listed
		// gives 1; an empty list gives 1.
		if (s.rank >= 1 && s.rank(s.rank) != null) {
			return s.rank;
		}
		return s.ranks.isEmpty() ? 1 : s.ranks.get(0).tier;
	}

	@Override
	public void onReset() {
		// Clearing the state makes render show the loading view until the next kind 1 message
		// arrives.
		state = null;
		tab = 0;
        busyUntil = 0;
    }

    @Override
    public boolean onKey(int keyCode) {
        // Example: tab 2 wraps to 0. The key is consumed by returning true. Unlike a tab click,
        // this path leaves the perk scroll alone.
        if (keyCode == 9) { // TAB cycles the tabs
            tab = (tab + 1) % 3;
            return true;
        }
        return false;
    }

	/**
	 * Throttled so one press cannot queue a flood of commands.
	 */
	private boolean request(long now, String command, int... id) {
		// Example: a call at now 1000 sets busyUntil to 2200, so a second call at 1500 sends
		// nothing and returns false. A call at 2200 or later goes through.
		if (now < busyUntil) {
			return false;
		}
		busyUntil = now + 1200;
		GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_DONATOR_HUB, command, id);
		return true;
	}

	// ---- layout ------------------------------------------------------------

	@Override
	public int preferredWidth() {
		return 660;
	}

	@Override
	public int preferredHeight() {
		return 440;
	}

	@Override
	public void render(UiContext ctx, Rect panel) {
		DonatorHubData.State s = state;
		DonatorHubData.Rank mine = s == null ? null : s.rank(s.rank);
		// The ternary covers the whole concatenation, so the subtitle is null while loading. Once
		// loaded, it is the rank name or "No donator rank", plus a staff note when the staff flag
		// is set.
		String sub = s == null ? null : (mine != null ? mine.name : "No donator rank")
				+ (s.staff() ? "  -  staff: every zone open" : "");
		// The frame is drawn before the null check, so the close button works while the screen is
		// still loading.
		Widgets.Frame f = Widgets.frame(ctx, panel, "Donator Hub", sub);
		if (f.closeClicked) {
			GoopyUi.close();
			return;
		}
		Rect c = f.content.inset(8, 6);
		if (s == null) {
			Widgets.emptyState(c, null, "Loading...", null);
			return;
		}

		// A content area at least 330 px tall gets the taller hero (72 px instead of 58) and the
		// extra "Signed in as" line.
		boolean roomy = c.h >= 330;
		int heroH = roomy ? 72 : 58;
		hero(ctx, s, c.top(heroH), roomy);

		// The tab bar sits 7 px below the hero. The body then takes everything from 6 px under the
		// bar to the bottom of the content area.
		Rect bar = new Rect(c.x, c.y + heroH + 6 + 1, c.w, 24);
		tabRow(ctx, s, bar);

		Rect body = new Rect(c.x, bar.bottom() + 6, c.w, c.bottom() - bar.bottom() - 6);
		switch (tab) {
			case 1:
				zones(ctx, s, body);
				break;
			case 2:
				prestige(ctx, s, body);
				break;
			// Also catches any tab value outside 0 to 2 sent by the server, so the body is never
			// left blank.
			default:
				benefits(ctx, s, body);
				break;
		}
	}

	// ---- status hero: rank, spend total, progress to the next ----

	private void hero(UiContext ctx, DonatorHubData.State s, Rect r, boolean roomy) {
		DonatorHubData.Rank mine = s.rank(s.rank);
		int accent = HubGlyphs.rankColor(s.rank);

		card(r, false, false);
		// The accent wash covers at most the left half of the card, capped at 220 px. It is
		// stronger for rank holders (40) than for players without a rank (14).
		Gfx.gradientH(r.x + 1, r.y + 1, Math.min(220, r.w / 2), r.h - 2,
				Gfx.blend(Theme.CARD_TOP, accent, mine != null ? 40 : 14), Theme.CARD_TOP, 230);
		Gfx.hlineFade(r.x, r.y, r.w, mine != null ? accent : 0x7D6127, 120);

		// Rank medallion with the donator crown.
		int mr = (r.h - 14) / 2;
		float mx = r.x + 10 + mr;
		float my = r.cy();
		Gfx.fillCircle(mx, my, mr + 1.5f, 0x040505, 256);
		Gfx.fillCircle(mx, my, mr, Gfx.blend(0x090C0B, accent, mine != null ? 34 : 10), 256);
		Gfx.ring(mx, my, mr, 1.4f, mine != null ? 0xC8A24A : 0x7D6127, 256);
		if (mine != null) {
			// Pulsing inner ring for rank holders.
			Gfx.ring(mx, my, mr - 3, 1.0f, accent, (int) (90 + 60 * ctx.pulse()));
		}
		HubGlyphs.crown(mx, my + 1.0f, mr * 0.62f, accent, mine != null || s.staff(), 256);

		int tx = Math.round(mx + mr + 12);
		int right = r.right() - 10;
		// The progress column takes two fifths of the card width, clamped to 150 to 250 px.
		// Example: a 644 px card gives 257, clamped to 250. The text column gets what remains
		// between the medallion and that column.
		int progW = Math.max(150, Math.min(250, r.w * 2 / 5));
		int textW = right - progW - 14 - tx;

		// Left column: rank name + staff/granted badges, the ::yell tag, the player.
		int y = r.y + (roomy ? 12 : 8);
		String name = mine != null ? mine.name : "No donator rank yet";
		Text.draw(Text.bold, Text.fit(Text.bold, name, textW), tx, y,
				mine != null ? 0xF2D98E : 0xECE4CF, 0);
		// The next x is measured from the fitted name, so the badges start right after whatever
		// text was actually drawn.
		int nx = tx + Text.width(Text.bold, Text.fit(Text.bold, name, textW)) + 6;
		// Each badge is skipped unless a rough width (40 px for Staff, 60 px for Granted) still
		// fits inside the text column, so a long name hides the badges rather than overlapping
		// them.
		if (s.staff() && nx + 40 < tx + textW) {
			nx += Widgets.badge(nx, y, "Staff", 0x6FA8DC, null) + 4;
		}
		if (s.granted() && nx + 60 < tx + textW) {
			Widgets.badge(nx, y, "Granted", 0xC8A24A, null);
		}

		y += roomy ? 20 : 17;
		if (mine != null) {
			int ix = tx;
			ix += rankIcon(s.rank, ix, y + 1, 1) + 5;
			String tag = mine.tag;
			Text.draw(Text.small, Text.fit(Text.small, tag, tx + textW - ix), ix, y, accent, 0);
			// The yell note is placed after the full tag width, not the fitted one, and it is
			// drawn only when it ends inside the text column.
			int after = ix + Text.width(Text.small, tag) + 6;
			String yell = "::yell every " + mine.yellSeconds + "s";
			if (after + Text.width(Text.small, yell) <= tx + textW) {
				Text.draw(Text.small, yell, after, y, 0xA39D88, 0);
			}
		} else {
			Text.paragraph(Text.small, "Ranks come from your total spent in the Goopy Store.", tx, y, textW, 2,
					0xA39D88, 0);
		}
		if (roomy && mine != null) {
			Text.draw(Text.small, Text.fit(Text.small, "Signed in as " + s.player, textW), tx, y + 16,
					0x6E6B5D, 0);
		}

		// Right column: what you've spent and how far to the next rank.
		int px = right - progW;
		int py = r.y + (roomy ? 12 : 8);
		DonatorHubData.Rank next = s.next();
		Text.draw(Text.small, "Total spent", px, py, 0xA39D88, 0);
		Text.draw(Text.small, "$" + s.totalSpent,
				px + Text.width(Text.small, "Total spent ") + 2, py, 0xF2D98E, 0);
		Text.right(Text.small, s.credits + (s.credits == 1 ? " credit" : " credits"), right, py, 0x6E6B5D, 0);

		Rect pb = new Rect(px, py + 14, progW, roomy ? 16 : 14);
		if (next != null) {
			int floor = s.spentFloor();
			// Progress is measured from the current tier's threshold, not from zero. Example:
			// floor 100, next threshold 250, spent 160 gives 60 / 150 = 0.4. The max(1, ...) keeps
			// the division defined when the two thresholds are equal.
			float p = (float) (s.totalSpent - floor) / Math.max(1, next.spend - floor);
			Widgets.progressBar(ctx, pb, p, "$" + s.totalSpent + " / $" + next.spend);
			String more = "$" + (next.spend - s.totalSpent) + " more for " + next.name;
			Text.draw(Text.small, Text.fit(Text.small, more, progW), px, pb.bottom() + 3, 0xA39D88, 0);
			ctx.tooltip(pb, K_TIP + 1, "Every Goopy Store purchase counts towards your rank"
					+ " (bonds bought with credits don't)");
		} else {
			// No next rank means the bar is shown full. The caption depends only on whether s.rank
			// is 3 or more.
			Widgets.progressBar(ctx, pb, 1.0f, "Highest rank");
			Text.draw(Text.small, Text.fit(Text.small,
					s.rank >= 3 ? "You hold the top donator rank."
							: "Every rank threshold reached.", progW),
					px, pb.bottom() + 3, Theme.EMERALD_LIGHT, 0);
		}
	}

	// ---- rank icons ----------------------------------------------------------

	/**
	 * The cached rank sprite for a tier, or null when the tier has no sprite or
	 * it cannot be loaded.
	 */
	private static Sprite sprite(int tier) {
		// Only tiers 1 to 3 map to a chat crown. Any other tier gets no sprite, and callers fall
		// back to the drawn glyph.
		ChatCrown crown = tier == 1 ? ChatCrown.DONATOR
				: tier == 2 ? ChatCrown.SUPER_DONATOR
				: tier == 3 ? ChatCrown.UBER_DONATOR : null;
		if (crown != null && sprites != null) {
			try {
				Sprite s = sprites.apply(crown.getSpriteId());
				// A sprite is accepted only with a positive width and height and a pixel array.
				// Anything else counts as unavailable.
				return s != null && s.myWidth > 0 && s.myHeight > 0 && s.myPixels != null ? s : null;
			} catch (RuntimeException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Draws a rank's cached icon and returns its width, or draws the fallback
	 * glyph and returns that.
	 */
	private static int rankIcon(int tier, int x, int y, int scale) {
		Sprite sp = sprite(tier);
		if (sp == null) {
			// The fallback glyph is centred 6 px in, and the method reports a fixed 12 px width,
			// so callers lay out text the same way as they would after a sprite.
			HubGlyphs.crown(x + 6, y + 5, 5, HubGlyphs.rankColor(tier), true, 256);
			return 12;
		}
		Icons.drawScaled(sp, x, y, sp.myWidth * scale, sp.myHeight * scale, Icons.Style.NORMAL, 256);
		return sp.myWidth * scale;
	}

    // ---- tab row -----------------------------------------------------------

    private void tabRow(UiContext ctx, DonatorHubData.State s, Rect r) {
        int x = r.x;
        // Tab width is a third of the row after reserving 200 px for the links, clamped to 64 to
        // 92 px. Example: a 644 px row gives 148, clamped to 92.
        int tw = Math.max(64, Math.min(92, (r.w - 200) / 3));
        for (int i = 0; i < 3; i++) {
            Rect t = new Rect(x, r.y, tw, r.h);
            if (tabButton(ctx, t, K_TAB | i, TAB_NAMES[i], i == tab)) {
                tab = i;
                // Switching tabs resets the shared perk scroll, so a later visit to Benefits
                // starts at the top.
                perkScroll.reset();
            }
            x += tw + 4;
        }
        Gfx.hlineFade(r.x, r.bottom(), r.w, 0x7D6127, 150);

        // Links out to the Battle Pass and, when there is room, the Goopy Store.
		String bp = "Battle Pass (separate purchase)";
		int bw = Text.width(Text.small, bp) + 26;
		// The Battle Pass link is anchored to the right edge of the row and is always drawn.
		Rect link = new Rect(r.right() - bw, r.y + 3, bw, r.h - 6);
		if (link(ctx, link, K_BTN + 1, bp)) {
			request(ctx.now, "bp");
		}
		ctx.tooltip(link, K_TIP + 2,
				"Its own pass with its own screen - not part of any donator rank");

		String st = "Goopy Store";
		int sw = Text.width(Text.small, st) + 26;
		Rect store = new Rect(link.x - sw - 6, link.y, sw, link.h);
		// At this point x is just past the last tab. The store link is drawn only if it clears the
		// tabs by more than 4 px, so on narrow panels it is dropped instead of overlapping them.
		if (store.x > x + 4) {
			if (link(ctx, store, K_BTN + 2, st)) {
				request(ctx.now, "store");
			}
			ctx.tooltip(store, K_TIP + 3, "Opens the Goopy Store (::store)");
		}
	}

	private static boolean tabButton(UiContext ctx, Rect r, long key, String label, boolean selected) {
		boolean hot = ctx.hover(r);
		float a = ctx.anim(key, hot);
		// XOR-ing the key gives the selection fade its own animation slot apart from the hover
		// fade. The value s then scales every alpha of the raised tile, so it fades in and out
		// rather than switching.
		float s = ctx.anim(key ^ 0x5E1EC7L, selected, 160);
		if (s > 0) {
			// The selected tab is a raised, lit tile with an emerald underline.
			Gfx.gradientRoundRect(r.x, r.y, r.w, r.h + 1, 3, Gfx.blend(Theme.CARD_SELECTED, 0, 30), Theme.CARD_SELECTED, (int) (240 * s));
			Gfx.roundRect(r.x, r.y, r.w, r.h + 1, 3, 0x7D6127, (int) (200 * s));
			Gfx.fillRect(r.x + 3, r.bottom() - 1, r.w - 6, 2, Theme.EMERALD, (int) (256 * s));
			Gfx.hline(r.x + 5, r.bottom() - 2, r.w - 10, Theme.EMERALD_LIGHT,
					(int) (80 * s * (0.6f + 0.4f * ctx.pulse())));
		}
		// The hover wash is skipped on the selected tab, whose tile already marks it.
		if (a > 0 && !selected) {
			Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 3, Theme.CARD_HOVER, (int) (160 * a));
		}
		int color = selected ? 0xF2D98E : Gfx.mix(0xA39D88, 0xECE4CF, a);
		// The vertical position uses bold metrics for both fonts, so the label does not jump when
		// the tab becomes selected.
		Text.center(selected ? Text.bold : Text.regular, label, r.cx(),
				Text.centerY(Text.bold, r.y, r.h), color, 0);
		return ctx.clicked(r);
	}

	private static boolean link(UiContext ctx, Rect r, long key, String label) {
		boolean hot = ctx.hover(r);
		// Counts as pressed only while the button is held and the press started inside this link.
		// The label then drops 1 px.
		boolean down = hot && ctx.mouseDown && r.contains(ctx.pressX, ctx.pressY);
		float a = ctx.anim(key, hot);
		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 0x040505, 200);
		Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3,
				Gfx.mix(0x1F2823, 0x2C3A31, a), Gfx.mix(0x121714, 0x18201B, a), 256);
		Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3,
				Gfx.mix(0x3E3013, 0x7D6127, a), 256);
		int col = Gfx.mix(0xC8A24A, 0xF2D98E, a);
		Text.draw(Text.small, label, r.x + 9, Text.centerY(Text.small, r.y, r.h) + (down ? 1 : 0), col, 0);
		// The chevron slides up to 1.5 px right as the hover animation runs.
		Icons.chevron(r.right() - 9 + a * 1.5f, r.cy() + 0.5f, 2.6f, 0, col, 256);
		return ctx.clicked(r);
	}

	// ---- tab 1: benefits ----------------------------------------------------

	private void benefits(UiContext ctx, DonatorHubData.State s, Rect body) {
		List<DonatorHubData.Rank> ranks = s.ranks;
		if (ranks.isEmpty()) {
			Widgets.emptyState(body, null, "No ranks", null);
			return;
		}
		// The rank list on the left, the selected rank's perks on the right.
		// The selection is local UI state.
		int lw = Math.max(146, Math.min(196, body.w * 31 / 100));
		int n = ranks.size();
		boolean roomy = body.h >= 220;
		// Row height splits the body among the ranks with 5 px gaps, capped at 60 px (64 when the
		// body is under 220 px). Example: body height 250 with 3 ranks gives (250 - 10) / 3 = 80,
		// capped to 60.
		int ch = Math.min(roomy ? 60 : 64, (body.h - (n - 1) * 5) / n);
		for (int i = 0; i < n; i++) {
			DonatorHubData.Rank rk = ranks.get(i);
			Rect rr = new Rect(body.x, body.y + i * (ch + 5), lw, ch);
			if (rankCard(ctx, s, rk, rr)) {
				// The scroll resets only when a different tier is picked. Clicking the rank
				// already selected keeps the scroll position.
				if (selected != rk.tier) {
					perkScroll.reset();
				}
				selected = rk.tier;
			}
		}

		// How ranks are earned goes under the list, when there is room for it.
		int infoY = body.y + n * (ch + 5) + 3;
		// The explainer box needs at least 70 px under the list. Its paragraph gets one line per
		// 12 px of height, and at least one line.
		if (body.bottom() - infoY >= 70) {
			Rect info = new Rect(body.x, infoY, lw, body.bottom() - infoY);
			Widgets.well(info);
			Rect ic = info.inset(8, 6);
			Text.draw(Text.bold, "How ranks work", ic.x, ic.y, 0xF2D98E, 0);
			Text.paragraph(Text.small,
					"Every Goopy Store purchase counts towards your total spent"
							+ " (bonds bought with credits don't).",
					ic.x, ic.y + 17, ic.w, Math.max(1, (ic.bottom() - ic.y - 17) / 12), 0xA39D88, 0);
		}

		DonatorHubData.Rank sel = s.rank(selected);
		if (sel == null) {
			sel = ranks.get(0);
		}
		Rect well = new Rect(body.x + lw + 8, body.y, body.w - lw - 8, body.h);
		Widgets.well(well);
		perkList(ctx, s, sel, well.inset(8, 6));
	}

	/** One rank row. Returns true when the row is clicked. */
	private boolean rankCard(UiContext ctx, DonatorHubData.State s, DonatorHubData.Rank rk, Rect r) {
		// Rank order is assumed by tier: holding a tier counts as having every tier at or below
		// it, which is what the "have" test below relies on.
		boolean sel = rk.tier == selected;
		boolean hot = ctx.hover(r);
		float a = ctx.anim(K_RANK | rk.tier, hot);
		int accent = HubGlyphs.rankColor(rk.tier);
		boolean have = s.rank >= rk.tier;

		card(r, sel, false);
		if (a > 0 && !sel) {
			Gfx.fillRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, Theme.CARD_HOVER, (int) (150 * a));
		}
		if (sel) {
			// The selection rail breathes.
			float glow = 0.6f + 0.4f * ctx.pulse();
			Gfx.fillRect(r.x + 1, r.y + 4, 3, r.h - 8, accent, 256);
			Gfx.fillRect(r.x + 4, r.y + 4, 2, r.h - 8, accent, (int) (60 * glow));
		}

		float cr = Math.min(11, r.h * 0.2f);
		// The crown is drawn slightly faded (alpha 190) only for ranks you do not hold that are
		// not selected.
		HubGlyphs.crown(r.x + 12 + cr, r.cy() - 1, cr, accent, true, !have && !sel ? 190 : 256);

		int tx = Math.round(r.x + 20 + cr * 2);
		int tw = r.right() - 6 - tx;
		// The name and status lines together are 28 px tall, and this centres that block in the
		// row.
		int y = r.y + (r.h - 28) / 2;
		Text.draw(Text.bold, Text.fit(Text.bold, rk.name, tw), tx, y,
				sel ? 0xF2D98E : have ? 0xECE4CF : 0xA39D88, 0);
		String status;
		int sc;
		if (s.rank == rk.tier) {
			status = "Your rank";
			sc = Theme.EMERALD_LIGHT;
		} else if (have) {
			status = "Included";
			sc = Theme.EMERALD;
		} else {
			// The threshold, plus the remaining gap when partway there.
			int left = rk.spend - s.totalSpent;
			// The gap is shown only when something has been spent but the threshold has not been
			// reached. Example: threshold 250 and 100 spent gives "$250  -  $150 to go"; 0 spent
			// gives left 250, which is not below 250, so "$250 total spent".
			status = "$" + rk.spend + (left > 0 && left < rk.spend
					? "  -  $" + left + " to go" : " total spent");
			sc = 0x6E6B5D;
		}
		// Included ranks get a check before the status line.
		if (have) {
			// On held ranks the status is shifted 10 px right and shortened by the same amount to
			// make room for the check mark.
			HubGlyphs.check(tx + 3, y + 21, 3, sc, 256);
			Text.draw(Text.small, Text.fit(Text.small, status, tw - 10), tx + 10, y + 16, sc, 0);
		} else {
			Text.draw(Text.small, Text.fit(Text.small, status, tw), tx, y + 16, sc, 0);
		}
		return ctx.clicked(r);
	}

	/** The selected rank's perks, as an in-place scrolling list. */
	private void perkList(UiContext ctx, DonatorHubData.State s, DonatorHubData.Rank rk, Rect r) {
		int accent = HubGlyphs.rankColor(rk.tier);
		boolean have = s.rank >= rk.tier;

		Text.draw(Text.bold, Text.fit(Text.bold, rk.name + " benefits", r.w - 90), r.x, r.y, 0xF2D98E, 0);
		// The badge reads "Yours" for the player's own tier, "Included" for lower tiers and the
		// spend threshold for tiers not held.
		String need = have ? s.rank == rk.tier ? "Yours" : "Included" : "$" + rk.spend + " total spent";
		int bw = Widgets.badgeWidth(need, false);
		Widgets.badge(r.right() - bw, r.y, need, have ? Theme.EMERALD : accent, null);
		Widgets.separator(r.x, r.y + 18, r.w);

		// Footer line, shown only when the well is tall enough.
		String foot = rk.tier > 1 ? "Upgrade: better than the rank below."
				: "Higher ranks keep these perks and improve some of them.";
		// The footer and the roomier row padding are used only when the well is at least 200 px
		// tall.
		int footH = r.h >= 200 ? 14 : 0;
		Rect list = new Rect(r.x, r.y + 24, r.w, r.h - 24 - footH);
		// Besides the 22 px icon column and the scroll gutter, tiers above 1 reserve the Upgrade
		// badge width on every row. Rows with and without the badge then wrap to the same width
		// and line up.
		int textW = list.w - 22 - ScrollArea.gutter() - (rk.tier > 1 ? Widgets.badgeWidth("Upgrade", false) + 14 : 4);
		// Roomier row padding when the well is tall.
		int pad = r.h >= 200 ? 9 : 3;

		int total = 0;
		// The total height uses the same rowHeight call as the drawing loop, so the scroll range
		// matches the content exactly.
		for (DonatorHubData.Perk p : rk.perks) {
			total += rowHeight(p, textW, pad);
		}
		// begin returns the current scroll offset. Rows are then laid out from list.y minus that
		// offset.
		int off = perkScroll.begin(ctx, list, total);

		// Rows always leave room for the scroll bar, so they don't shift when it
		// appears.
		int y = list.y - off;
		int i = 0;
		for (DonatorHubData.Perk p : rk.perks) {
			int h = rowHeight(p, textW, pad);
			int ty = y + pad / 2;
			// Rows outside the viewport are skipped but still advance y, so the rows that are
			// drawn keep their positions.
			if (perkScroll.visible(y - list.y + off, h)) {
				Rect row = new Rect(list.x, y, list.w - ScrollArea.gutter(), h);
				boolean hot = ctx.hover(row) && row.y >= list.y && row.bottom() <= list.bottom() + h;
				// The hover slot combines the tier (shifted left 8 bits) with the row index, so
				// each rank's list keeps its own hover animations.
				float a = ctx.anim(K | 0x0007_0000_0000L | rk.tier << 8 | i, hot);
				// Zebra shade and hover wash, so the long lists stay scannable.
				if (i % 2 == 1) {
					Gfx.fillRoundRect(row.x, row.y, row.w, row.h, 2, 0xffffff, 6);
				}
				if (a > 0) {
					Gfx.fillRoundRect(row.x, row.y, row.w, row.h, 2, Theme.CARD_HOVER, (int) (150 * a));
				}

				// Kind 0 perks show the rank icon when its sprite is available;
				// otherwise a drawn glyph stands in.
				int iconColor = p.kind == 0 ? accent : 0xF2D98E;
				// This check runs the sprite lookup for every visible kind 0 row, so a missing
				// sprite falls back to the glyph just as rankIcon would.
				if (p.kind == 0 && sprite(rk.tier) != null) {
					rankIcon(rk.tier, row.x + 6, ty + 2, 1);
				} else {
					HubGlyphs.perk(p.kind, row.x + 10, ty + 7.5f, iconColor, 256);
				}

				java.util.List<String> lines = Text.wrap(Text.small, p.text, textW);
				// Only three wrapped lines are drawn, matching the cap in rowHeight. Any longer
				// text is cut at the third line.
				for (int l = 0; l < lines.size() && l < 3; l++) {
					Text.draw(Text.small, lines.get(l), row.x + 22, ty + 1 + l * 12,
							have ? 0xECE4CF : 0xA39D88, 0);
				}
				// Perks improved over the rank below get an Upgrade badge.
				if (p.better && rk.tier > 1) {
					String up = "Upgrade";
					int uw = Widgets.badgeWidth(up, false) + 8;
					int bx = row.right() - uw;
					Gfx.fillRoundRect(bx, ty + 1, uw, 13, 6, Gfx.blend(Theme.EMERALD, 0, 170), 235);
					Gfx.roundRect(bx, ty + 1, uw, 13, 6, Theme.EMERALD, 210);
					HubGlyphs.up(bx + 7, ty + 7.5f, 3, Theme.EMERALD_LIGHT, 256);
					Text.draw(Text.small, up, bx + 13, Text.centerY(Text.small, ty + 1, 13),
							Theme.EMERALD_LIGHT, 0);
				}
			}
			y += h;
			i++;
		}
		perkScroll.end(ctx);

		if (footH > 0) {
			Text.draw(Text.small, Text.fit(Text.small, foot, r.w), r.x, r.bottom() - 11,
					0x6E6B5D, 0);
		}
	}

	/**
	 * One height rule for drawing the rows and for the scroll total, capped at
	 * three lines of text.
	 */
	private static int rowHeight(DonatorHubData.Perk p, int textW, int pad) {
		// Example: with pad 9, text wrapping to 5 lines is capped at 3, giving 9 + 36 = 45. Text
		// wrapping to no lines still counts as one, giving 21.
		int lines = Math.max(1, Math.min(3, Text.wrap(Text.small, p.text, textW).size()));
		return pad + lines * 12;
	}

	// ---- tab 2: zones -------------------------------------------------------

	private void zones(UiContext ctx, DonatorHubData.State s, Rect body) {
		List<DonatorHubData.Zone> zs = s.zones;
		if (zs.isEmpty()) {
			Widgets.emptyState(body, null, "No zones", null);
			return;
		}
		int n = zs.size();
		// Gaps shrink from 8 to 5 px on bodies narrower than 520 px. Card width is what remains
		// split evenly. Example: 644 px with 3 zones and 8 px gaps gives (644 - 16) / 3 = 209. Any
		// remainder from the integer division is left empty on the right.
		int gap = body.w < 520 ? 5 : 8;
		int cw = (body.w - (n - 1) * gap) / n;
		for (int i = 0; i < n; i++) {
			zoneCard(ctx, s, zs.get(i), new Rect(body.x + i * (cw + gap), body.y, cw, body.h));
		}
	}

	private void zoneCard(UiContext ctx, DonatorHubData.State s, DonatorHubData.Zone z, Rect r) {
		// Access is compared with the zone tier using s.access, not s.rank, so a state can open
		// zones independently of the donator rank.
		boolean open = s.access >= z.tier;
		int accent = HubGlyphs.rankColor(z.tier);
		boolean hot = ctx.hover(r);
		float a = ctx.anim(K_ZONE | z.id, hot);

		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 0x040505, 256);
		Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3,
				open ? Gfx.mix(Theme.CARD_TOP, Theme.CARD_HOVER, a * 0.6f) : 0x151A17,
				open ? Theme.CARD : 0x0E1210, 256);
		Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3,
				open ? Gfx.mix(0x7D6127, 0xC8A24A, a) : 0x2A302C, 256);

		// Header with the zone name and tier.
		Rect head = new Rect(r.x + 2, r.y + 2, r.w - 4, 40);
		Gfx.gradientV(head.x, head.y, head.w, head.h,
				Gfx.blend(open ? 0x1A2620 : 0x141816, accent, open ? 46 : 16),
				open ? Theme.CARD_TOP : 0x151A17, 256);
		Gfx.hlineFade(head.x, head.bottom(), head.w,
				open ? 0x7D6127 : 0x2A302C, 220);

		// Name in the largest font that fits the card.
		int tx = head.x + 7;
		int tw = head.w - 12;
		String name = z.name;
		// The largest font whose full name fits is used; small is the last resort, and the result
		// is still fitted in case even that overflows.
		RSFont nf = Text.width(Text.bold, name) <= tw ? Text.bold
				: Text.width(Text.regular, name) <= tw ? Text.regular : Text.small;
		Text.draw(nf, Text.fit(nf, name, tw), tx, head.y + (nf == Text.small ? 5 : 4),
				open ? 0xF2D98E : 0xA39D88, 0);

		float mx = head.x + 14;
		float my = head.y + 29;
		Gfx.fillCircle(mx, my, 8.5f, 0x040505, 256);
		Gfx.fillCircle(mx, my, 7.5f, open ? Gfx.blend(0x090C0B, accent, 70) : 0x1B1F1D, 256);
		Gfx.ring(mx, my, 7.5f, 1.1f, open ? 0xC8A24A : 0x4A4D45, 256);
		if (open) {
			Text.center(Text.small, Integer.toString(z.id), Math.round(mx) + 1,
					Text.centerY(Text.small, Math.round(my - 8), 16), 0xF2D98E, 0);
		} else {
			HubGlyphs.lock(mx, my + 0.5f, 4.2f, false, 0x8A8676, 256);
		}

		// Tier + access, on their own line so it never cuts into the name.
		DonatorHubData.Rank need = s.rank(z.tier);
		// Tiers below 3 read as "<first word>+", and tier 3 reads "<first word> only". If the tier
		// has no listed rank the badge text is empty.
		String who = need == null ? "" : z.tier < 3 ? shortName(need) + "+" : shortName(need) + " only";
		int bx = head.x + 26;
		bx += Widgets.badge(bx, head.y + 22, who, accent, null) + 4;
		String st = open ? "Open" : "Locked";
		if (bx + Widgets.badgeWidth(st, false) <= head.right() - 2) {
			Widgets.badge(bx, head.y + 22, st, open ? Theme.EMERALD : 0x8A8676, null);
		}
		// Since + binds tighter than |, the key is K_TIP OR-ed with 0x10 + z.id.
		ctx.tooltip(head, K_TIP | 0x10 + z.id, z.grounds + "  (::dz " + z.id + ")");

		// The button is pinned to the bottom; the content above fills what is left.
		Rect btn = new Rect(r.x + 8, r.bottom() - 8 - 24, r.w - 16, 24);

		// Facilities: a glyph and a label per row.
		int fx = r.x + 8;
		int maxY = btn.y - 4;
		int y = head.bottom() + 5;
		// Rows get 14px when the card has room for them and 13 when it does not.
		int rowH = (maxY - y >= 13 + z.facilities.size() * 14) ? 14 : 13;

		// The heading is drawn only when it and every row still fit.
		if (maxY - y >= 13 + z.facilities.size() * rowH) {
			Text.draw(Text.small, "FACILITIES", fx, y, open ? 0x6E6B5D : 0x55574F, -1);
			y += 13;
		}
		for (DonatorHubData.Facility fac : z.facilities) {
			// Rows that would end more than 1 px below the button area are dropped, along with
			// every row after them.
			if (y + rowH > maxY + 1) {
				break;
			}
			HubGlyphs.facility(fac.kind, fx + 5, y + 6, open ? 256 : 110);
			int lx = fx + 14;
			String lab = Text.fit(Text.small, fac.label, r.right() - 5 - lx);
			Text.draw(Text.small, lab, lx, y, open ? 0xECE4CF : 0x6E6B5D, 0);
			// A tooltip with the full label is added only when fitting cut the text short. Its key
			// mixes the zone id (times 16) with the facility's index.
			if (!lab.equals(fac.label)) {
				ctx.tooltip(new Rect(fx, y, r.w - 12, rowH), K_TIP | 0x40 + z.id * 16 + z.facilities.indexOf(fac),
						fac.label);
			}
			y += rowH;
		}

		// The narrative fills the space the facilities LEFT, so a long blurb
		// gets the room the short lists give back.
		if (maxY - y >= 30) {
			y += 4;
			Gfx.hlineFade(fx, y, r.w - 18, 0x3E3013, 200);
			y += 5;
			Text.paragraph(Text.small, z.blurb, fx, y, r.w - 18, (maxY - y) / 12,
					open ? 0xA39D88 : 0x6E6B5D, 0);
		}

		if (!open) {
			// Locked zones get a faint dark wash over everything below the header.
			Gfx.fillRoundRect(r.x + 2, head.bottom() + 1, r.w - 4, r.h - head.h - 4, 3, 0x000000, 40);
		}

		boolean busy = ctx.now < busyUntil;
		String label = open ? "Teleport" : "Needs " + (need == null ? "rank" : shortName(need));
		// The button is enabled only for open zones while no command is pending. request still
		// applies the cooldown as a second check.
		if (Widgets.button(ctx, btn, K_TP | z.id, label,
				open ? Widgets.ButtonStyle.PRIMARY : Widgets.ButtonStyle.SECONDARY, open && !busy)) {
			request(ctx.now, "tp", z.id);
		}
		if (!open) {
            ctx.tooltip(btn, K_TIP | 0x20 + z.id, need == null ? "Locked"
                    : z.name + " opens at " + need.name + " ($" + need.spend + " total spent)");
        }
    }

    /** The first word of the rank name. */
    private static String shortName(DonatorHubData.Rank r) {
        String n = r.name;
        int sp = n.indexOf(' ');
        // Example: "Super Donator" gives "Super". A name with no space, or one starting with a
        // space (index 0), is returned whole.
        return sp > 0 ? n.substring(0, sp) : n;
    }

    // ---- tab 3: prestige ----------------------------------------------------

    private void prestige(UiContext ctx, DonatorHubData.State s, Rect body) {
        // The icon and tag list takes 58% of the width. The wardrobe card fills the rest after an
        // 8 px gap.
        int lw = body.w * 58 / 100;
        Rect left = new Rect(body.x, body.y, lw, body.h);
        Rect right = new Rect(body.x + lw + 8, body.y, body.w - lw - 8, body.h);

        Widgets.well(left);
        Rect c = left.inset(8, 6);
        Text.draw(Text.bold, "Rank icon and ::yell tag", c.x, c.y, 0xF2D98E, 0);
        Widgets.separator(c.x, c.y + 18, c.w);
        int y = c.y + 25;

        // Preview with your rank, or the first rank if you hold none.
        DonatorHubData.Rank show = s.rank(s.rank);
        // Players without a rank see the first listed rank as an example. With no ranks at all,
        // the preview is skipped.
        if (show == null && !s.ranks.isEmpty()) {
            show = s.ranks.get(0);
        }
        if (show != null) {
            // A chat line in miniature: tag, name and a sample message.
            String cap = s.rank >= 1 ? "How your ::yell looks"
                    : "With " + show.name + ", your ::yell looks like";
            Text.draw(Text.small, cap, c.x, y, 0xA39D88, 0);
            y += 13;
            Rect chat = new Rect(c.x, y, c.w, 20);
            Gfx.fillRoundRect(chat.x, chat.y, chat.w, chat.h, 3, 0x2A2014, 256);
            Gfx.gradientRoundRect(chat.x + 1, chat.y + 1, chat.w - 2, chat.h - 2, 2,
                    0xD8C9A3, 0xC4B48B, 256);
            String who = s.player == null || s.player.isEmpty() ? "You" : s.player;
            String line = show.tag + " " + who + ": Hello, everyone!";
            Text.draw(Text.regular, Text.fit(Text.regular, line, chat.w - 12),
                    chat.x + 6, Text.centerY(Text.regular, chat.y, chat.h), 0x000000, -1);
            y += 26;
        }

        // One row per rank: icon, tag, yell interval and whether you have it.
        int rowH = Math.max(20, Math.min(26, (c.bottom() - y) / Math.max(1, s.ranks.size())));
        for (DonatorHubData.Rank rk : s.ranks) {
            // A row may run up to 2 px past the well's inner edge. Rows beyond that are dropped.
            if (y + rowH > c.bottom() + 2) {
                break;
            }
            boolean have = s.rank >= rk.tier;
            Rect row = new Rect(c.x, y, c.w, rowH - 2);
            Gfx.fillRoundRect(row.x, row.y, row.w, row.h, 3,
                    have ? Gfx.blend(Theme.CARD, HubGlyphs.rankColor(rk.tier), 24) : Theme.CARD, 230);
            Gfx.roundRect(row.x, row.y, row.w, row.h, 3,
                    have ? 0x7D6127 : Theme.CARD_EDGE_LIGHT, 200);
            int ix = row.x + 6;
            int iw = rankIcon(rk.tier, ix, row.y + (row.h - 11) / 2, 1);
            // The tag starts at least 10 px past the icon's left edge even when a narrower sprite
            // is drawn, so the tags stay in a column.
            int tx = ix + Math.max(iw, 10) + 6;
            Text.draw(Text.small, rk.tag, tx, Text.centerY(Text.small, row.y, row.h),
                    have ? HubGlyphs.rankColor(rk.tier) : 0x6E6B5D, 0);
            String yell = "every " + rk.yellSeconds + "s";
            int rx = row.right() - 6;
            if (have) {
                HubGlyphs.check(rx - 4, row.cy(), 3, Theme.EMERALD_LIGHT, 256);
            } else {
                HubGlyphs.lock(rx - 4, row.cy() - 1, 3.6f, false, 0x6E6B5D, 256);
            }
            Text.right(Text.small, yell, rx - 14,
                    Text.centerY(Text.small, row.y, row.h), have ? 0xA39D88 : 0x6E6B5D, 0);
            y += rowH;
        }

        // Wardrobe card: a short description and a button that lists cosmetics.
        card(right, false, false);
        Rect w = right.inset(9, 7);
        Text.draw(Text.bold, "Wardrobe", w.x, w.y, 0xF2D98E, 0);
        Widgets.separator(w.x, w.y + 18, w.w);
        int wy = w.y + 26;
        // The line count is fitted to the space above the button.
        Text.paragraph(Text.small,
                "Cosmetic looks for your head, cape, body, legs and weapon,"
                        + " shown over the gear you wear. Cosmetics you unlock"
                        + " are kept here.",
                w.x, wy, w.w, Math.max(1, (w.bottom() - 30 - wy) / 12), 0xA39D88, 0);
        Rect b = new Rect(w.x, w.bottom() - 24, w.w, 24);
        if (Widgets.button(ctx, b, K_BTN + 3, "Open wardrobe",
                Widgets.ButtonStyle.SECONDARY, ctx.now >= busyUntil)) {
            request(ctx.now, "wardrobe");
        }
        ctx.tooltip(b, K_TIP + 4, "Lists your unlocked cosmetics in the chat box (::wardrobe)");
    }

    // ---- shared chrome ------------------------------------------------------

    private static void card(Rect r, boolean selected, boolean hot) {
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 0x040505, 256);
        // Selected wins over hot. A selected card also gets a darker lower gradient and a gold
        // edge instead of the light edge.
        Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3,
                selected ? Theme.CARD_SELECTED : hot ? Theme.CARD_HOVER : Theme.CARD_TOP,
                selected ? Gfx.blend(Theme.CARD_SELECTED, 0, 60) : Theme.CARD, 256);
        Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3,
                selected ? 0x7D6127 : Theme.CARD_EDGE_LIGHT, 256);
        // A faint white line along the top gives the card a lit top edge.
        Gfx.hline(r.x + 3, r.y + 1, r.w - 6, 0xffffff, 12);
    }

}
