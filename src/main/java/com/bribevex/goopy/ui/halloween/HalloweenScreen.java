package com.bribevex.goopy.ui.halloween;

import com.bribevex.goopy.sidepanel.SpUi;
import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.GoopyUi;
import com.bribevex.goopy.ui.GoopyUiProtocol;
import com.bribevex.goopy.ui.GoopyUiReader;
import com.bribevex.goopy.ui.Icons;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.Theme;
import com.bribevex.goopy.ui.UiContext;
import com.bribevex.goopy.ui.UiScreen;
import com.bribevex.goopy.ui.Widgets;
import com.bribevex.graphics.RSFont;

import java.util.ArrayList;
import java.util.List;

/**
 * The Goop-o'-Lantern Harvest screen: the Harvest Moon, the pitchfork and the
 * Gourd Cache side by side, or split over two tabs on a small panel.
 *
 * The state arrives from the plugin as one message; every action is a debounced
 * command back to it.
 */
public final class HalloweenScreen extends UiScreen {

	/** Base of this screen's widget ids. */
	private static final long K = 20890720927744L;

	/** Client-side debounce between commands. */
	private static final int SEND_GAP_MS = 600;
	/** While the Harvest runs, ask for fresh state this often. */
	private static final int REFRESH_MS = 5000;

	/** Panel state, decoded from the plugin's messages. */
	public static final class State {
		/** Echoed in the roll command. */
		public int revision;
		/**
		 * Bits as used here: 1 asks the screen to open, 2 the Harvest is running, 4 the shop is
		 * open, 8 the boss is awake, 16 it is rising, 32 a free pitchfork can be claimed.
		 */
		public int flags;
		/** Status line from the plugin. */
		public String status = "";
		/** Footer notice from the plugin, or empty. */
		public String notice = "";
		/** Minutes until the Harvest's next boundary, or {@code 0xFFFF} when open-ended. */
		public int minutesLeft;
		public int kills;
		public int target;
		/** Boss health percent once the Harvest Moon has risen, else 0. */
		public int bossHp;
		/** Seconds until the boss appears once full. */
		public int risingSeconds;
		/** Tokens the player holds. */
		public long tokens;
		/** 1-based tier owned, or 0. */
		public int ownedTier;
		/** 1-based tier wielded, or 0. */
		public int wieldedTier;
		/** {@code {itemId, upgradeCostTokens, bossDamagePct}} per tier, tier 1 first. */
		public final List<int[]> forks = new ArrayList<int[]>();
		/** Set bonus percent from the worn pieces. */
		public int setBonus;
		/** Harvest set pieces - {@code {itemId, flags}}, flags bit 0 owned / 1 worn. */
		public final List<int[]> set = new ArrayList<int[]>();
		/** Tokens one roll costs. */
		public int cacheCost;
		/** Roll pool - every chance, disclosed. */
		public final List<Pool> pool = new ArrayList<Pool>();
		/** Tiered creature table. */
		public final List<Tier> tiers = new ArrayList<Tier>();
		/** Last roll's outcome, or {@code 0xFFFF}. */
		public int lastItem;
		/**
		 * Above 1 it shows "N x"; otherwise "got it".
		 */
		public int lastAmount;
		/** Local instant the packet arrived, for the countdown. */
		public long receivedAt;

		public boolean has(int f) { return (flags & f) != 0; }

		/**
		 * Fields are read in the exact order the plugin writes them, so any change must be
		 * mirrored on both sides. Each list count is capped by count8 (8 forks, 6 set pieces, 10
		 * pool rows, 6 tiers).
		 */
		public static State read(GoopyUiReader in) throws GoopyUiReader.MalformedException {
			State s = new State();
			s.revision = in.u16();
			s.flags = in.u8();
			s.status = in.str(120);
			s.minutesLeft = in.u16();
			s.kills = in.u16();
			s.target = in.u16();
			s.bossHp = in.u8();
			s.risingSeconds = in.u16();
			/* Reassemble the 32-bit total from two u16s, high half first. */
			s.tokens = ((long) in.u16() << 16) | in.u16();
			s.ownedTier = in.u8();
			s.wieldedTier = in.u8();
			int tiers = in.count8(8);
			for (int i = 0; i < tiers; i++) s.forks.add(new int[] {in.u16(), in.u16(), in.u8()});
			s.setBonus = in.u8();
			int set = in.count8(6);
			for (int i = 0; i < set; i++) s.set.add(new int[] {in.u16(), in.u8()});
			s.cacheCost = in.u16();
			int pool = in.count8(10);
			for (int i = 0; i < pool; i++) {
				Pool p = new Pool();
				p.icon = in.u16();
				p.label = in.str(34);
				p.chance = in.u16();
				p.flags = in.u8();
				s.pool.add(p);
			}
			int tierTable = in.count8(6);
			for (int i = 0; i < tierTable; i++) {
				Tier t = new Tier();
				t.name = in.str(24);
				t.level = in.u16();
				t.min = in.u16();
				t.max = in.u16();
				t.zone = in.str(44);
				s.tiers.add(t);
			}
			s.notice = in.str(120);
			s.lastItem = in.u16();
			s.lastAmount = in.u16();
			/* A tier past the end of forks would index off it in render(); reject the packet instead. */
			if (s.ownedTier > s.forks.size() || s.wieldedTier > s.forks.size()) {
				throw new GoopyUiReader.MalformedException("tier " + s.ownedTier);
			}
			// The rising countdown is measured from this local time.
			s.receivedAt = System.currentTimeMillis();
			return s;
		}
	}

	/** One droppable cache item. */
	public static final class Pool {
		public int icon;
		public int chance;
		public int flags;
		public String label = "";
		/**
		 * Bit 0 marks the item as already owned, and bit 1 (read in renderCache) marks it as rare.
		 */
		public boolean removed() { return (flags & 1) != 0; }
	}

	/** One row of the creature table. */
	public static final class Tier {
		public String name = "";
		public String zone = "";
		public int level;
		public int min;
		public int max;
	}

	/** Halloween palette. */
	static final int ORANGE = 0xFF8A1F, ORANGE_LIGHT = 0xFFC078, ORANGE_DARK = 0x8A3D0B;
	/* The moon is orange, the awake boss is green goop, and violet marks the rare rows. */
	static final int PURPLE = 0x6B3FA0, PURPLE_LIGHT = 0xB48AE6;
	static final int GOOP = 0x6CFF6A, NIGHT = 0x140F18;

	private State s;
	private long sentAt, refreshedAt;

	// Hit rectangles, recomputed every frame and looked up by name.
	public Rect buttonRect(String id) {
		// Returns null for any button the current layout or tab did not draw. The render methods
		// null the rects they skip.
		return "tele".equals(id) ? teleRect : "fork".equals(id) ? forkRect
			: "roll".equals(id) ? rollRect : "tab0".equals(id) ? tab0Rect
			: "tab1".equals(id) ? tab1Rect : null;
	}

	private Rect teleRect, forkRect, rollRect, tab0Rect, tab1Rect;

	/** Short or narrow panels stack the columns into tabs. */
	private boolean compact;
	private int tab;

	/** Test hook: record every string the frame clips or drops. */
	public static boolean recordCuts;
	/**
	 * Static and shared by every instance, and never cleared here.
	 */
	public static final java.util.List<String> CUT = new java.util.ArrayList<String>();

	/** Clip, and - when recording - say so when the clip happened. */
	private static String fit(RSFont f, String s, int maxWidth) {
		String r = Text.fit(f, s, maxWidth);
		if (recordCuts && s != null && !r.equals(s)) {
			CUT.add(s + " (" + Text.width(f, s) + " > " + maxWidth + "px)");
		}
		return r;
	}

	/** Draw a wrapped paragraph, recording it when it needs more lines than allowed. */
	private static int paragraph(RSFont f, String s, int x, int y, int maxWidth, int maxLines, int color) {
		// The wrap is computed a second time only while recording.
		if (recordCuts && Text.wrap(f, s, maxWidth).size() > maxLines) {
			CUT.add("paragraph '" + s + "' needs " + Text.wrap(f, s, maxWidth).size() + " lines > " + maxLines);
		}
		return Text.paragraph(f, s, x, y, maxWidth, maxLines, color, 0);
	}

	/** A button label, recorded when it is wider than the button. */
	private static String label(String s, Rect btn) {
		// This only records the cut; the label is returned unchanged.
		if (recordCuts && Text.width(Text.bold, s) > btn.w - 8) {
			CUT.add("button '" + s + "' (" + Text.width(Text.bold, s) + " > " + (btn.w - 8) + "px)");
		}
		return s;
	}

	private static final String TITLE = "Goop-o'-Lantern Harvest";

	public HalloweenScreen() {
		// 19 is also the id every sendCommand here uses.
		super(GoopyUiProtocol.SCREEN_HALLOWEEN);
	}

	public State state() {
		return s;
	}

	@Override public int preferredWidth() { return 700; }
	@Override public int preferredHeight() { return 440; }
	/** Below the preferred size the columns stack into tabs. */
	@Override public int minWidth() { return 508; }
	@Override public int minHeight() { return 330; }

	@Override public void onOpen() {
		// The first refresh comes REFRESH_MS after opening.
		refreshedAt = System.currentTimeMillis();
	}

	/** Drops the state and the Halloween theme. */
	@Override public void onReset() {
		s = null;
		Theme.setSeason(0);
		SpUi.setHalloween(false);
	}

	@Override public void onClose() {
		// Tell the plugin the screen went away.
		try { GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_HALLOWEEN, "close"); } catch (RuntimeException ignored) {}
	}

	@Override public void onMessage(int type, GoopyUiReader in) throws GoopyUiReader.MalformedException {
		if (type == 2) {
			// Season message: switch the Halloween theme on, or back off only if it was on.
			int season = in.u8();
			// Switching off only clears the theme when season 1 is the active one, so another
			// season set elsewhere survives. The side panel flag follows the message either way.
			boolean on = season == 1;
			if (on || Theme.season() == 1)
				Theme.setSeason(on ? 1 : 0);
			SpUi.setHalloween(on);
			return;
		}
		if (type != 1) return;
		// State is decoded before the field is replaced, so a malformed packet throws and the
		// previous state stays on screen.
		State next = State.read(in);
		s = next;
		// The plugin can ask for the screen to open.
		if (next.has(1) && !GoopyUi.isOpen(this)) GoopyUi.open(this);
	}

	/** One write to the plugin, debounced. */
	private boolean send(String action, int... args) {
		long now = System.currentTimeMillis();
		// A command inside the gap is dropped, not queued. The gap is shared by every action, so a
		// teleport followed by a roll within 600 ms loses the roll.
		if (now - sentAt < SEND_GAP_MS) return false;
		sentAt = now;
		GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_HALLOWEEN, action, args);
		return true;
	}

	/** "3h 25m", "2d 4h" or "12m". */
	static String minutes(int m) {
		// 0xFFFF is the open-ended sentinel. Days drop the minutes: 205 gives "3h 25m", 3120 gives
		// "2d 4h", 12 gives "12m".
		if (m == 0xFFFF) return "until the Owner ends it";
		int d = m / 1440, h = (m % 1440) / 60, mm = m % 60;
		return d > 0 ? d + "d " + h + "h" : h > 0 ? h + "h " + mm + "m" : mm + "m";
	}

	/**
	 * Grouping follows the default locale, for example 100000 becomes "100,000".
	 */
	static String amount(long n) { return String.format("%,d", n); }

	/**
	 * Picks the longest phase line that fits what is left of the title row, so it
	 * degrades instead of hitting {@link Widgets#frame}'s hard clip.
	 */
	static String subtitle(State s, int panelW) {
		if (s == null) return null;
		String[] options = s.has(2)
			? new String[] {"Ends in " + minutes(s.minutesLeft)}
			: s.has(4) /* shop open */
				? new String[] {"The Harvest is over - the Gourd Cache closes in " + minutes(s.minutesLeft),
					"Over - the shop closes in " + minutes(s.minutesLeft),
					"Shop open " + minutes(s.minutesLeft)}
				: new String[] {"Returns every Halloween", "Back next Halloween"};
		// This is the title row width minus padding, the close block and the bold title. At 700 px
		// with a 150 px title, 458 px remain.
		int room = panelW - 12/*frame pad*/ - 40 - 30/*close block*/ - Text.width(Text.bold, TITLE) - 10;
		// Options run longest first, and only the last one is clipped when none fits.
		for (String o : options) if (Text.width(Text.small, o) <= room) return o;
		return fit(Text.small, options[options.length - 1], room);
	}

	@Override public void render(UiContext ctx, Rect panel) {
		// The field is read once so the whole frame draws from a single State.
		State s = this.s;
		Widgets.Frame f = Widgets.frame(ctx, panel, TITLE, subtitle(s, panel.w));
		if (f.closeClicked) { GoopyUi.close(); return; }
		if (s == null) {
			Widgets.emptyState(f.content, null, "Waking the patch...", null);
			return;
		}

		// While the Harvest runs, refresh the state periodically.
		if (s.has(2) && ctx.now - refreshedAt > REFRESH_MS) {
			// This goes straight to sendCommand, so it neither waits on the SEND_GAP_MS debounce
			// nor resets sentAt.
			refreshedAt = ctx.now;
			GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_HALLOWEEN, "refresh");
		}

		Rect c = f.content.inset(8);
		// Either dimension below 400×600 switches to tabs. minWidth and minHeight bound how small
		// it gets.
		compact = panel.h < 400 || panel.w < 600;
		String footer = !s.notice.isEmpty() ? s.notice
			: compact
				? "Only pitchforks hurt the Goop-o'-Lantern. Each Harvest piece you wear adds pitchfork damage."
				: "Only pitchforks hurt the Goop-o'-Lantern. Each Harvest piece you wear adds to your pitchfork's damage.";
		List<String> footLines = Text.wrap(Text.small, footer, c.w - 8);
		// The footer is capped at two lines, and any cut is recorded.
		if (footLines.size() > 2) { footLines = footLines.subList(0, 2); if (recordCuts) CUT.add("footer: " + footer); }
		int lh = Text.lineHeight(Text.small);
		// The footer is never shorter than 18 px, even with no lines.
		int footH = Math.max(18, footLines.size() * lh + 4);
		Rect body = new Rect(c.x, c.y, c.w, c.h - footH - 6);

		if (compact) renderTabs(ctx, body, s);
		else {
			// 31% and 33% of the width after two 6 px gaps, with the right column taking the
			// remainder. At 676 px this gives 205, 219 and 240.
			int leftW = (body.w - 12) * 31 / 100;
			int midW = (body.w - 12) * 33 / 100;
			Rect left = new Rect(body.x, body.y, leftW, body.h);
			Rect mid = new Rect(left.right() + 6, body.y, midW, body.h);
			Rect right = new Rect(mid.right() + 6, body.y, body.right() - mid.right() - 6, body.h);
			renderMoon(ctx, left, s, true);
			renderFork(ctx, mid, s);
			renderCache(ctx, right, s);
			// Clears the tab rects so a lookup doesn't find tabs from an earlier compact frame.
			tab0Rect = tab1Rect = null;
		}

		Rect foot = new Rect(c.x, c.bottom() - footH, c.w, footH);
		// Centres the footer lines vertically in the strip.
		int fy = foot.y + (foot.h - footLines.size() * lh) / 2;
		for (String l : footLines) {
			// A plugin notice reads in orange, the default hint in the dim ink.
			Text.center(Text.small, l, foot.cx(), fy, s.notice.isEmpty() ? 0xA39D88 : ORANGE_LIGHT, 0);
			fy += lh;
		}
	}

	// Tab labels for the compact layout.
	static final String[] TABS = {"Moon & Pitchfork", "Creatures & Gourd Cache"};

	private void renderTabs(UiContext ctx, Rect body, State s) {
		int th = 22;
		int tw = (body.w - 6) / 2;
		for (int i = 0; i < 2; i++) {
			// The second tab absorbs the odd pixel, so at 501 px the tabs are 247 and 248.
			Rect t = new Rect(body.x + i * (tw + 6), body.y, i == 0 ? tw : body.right() - (body.x + tw + 6), th);
			if (i == 0) tab0Rect = t; else tab1Rect = t;
			boolean sel = tab == i, hot = ctx.hover(t);
			// OR-ing i gives each tab its own animation id.
			float a = ctx.anim(0x13000000003CL | i, hot);
			Gfx.fillRoundRect(t.x, t.y, t.w, t.h, 4, sel ? 0x2B1D33 : Gfx.mix(NIGHT, 0x22182A, a), 235);
			Gfx.roundRect(t.x, t.y, t.w, t.h, 4, sel ? ORANGE : Gfx.mix(Theme.WELL_EDGE, ORANGE_DARK, a), 230);
			if (sel) Gfx.fillRect(t.x + 6, t.bottom() - 3, t.w - 12, 2, ORANGE, 230);
			Text.center(Text.bold, fit(Text.bold, TABS[i], t.w - 10),
				t.cx(), Text.centerY(Text.bold, t.y, t.h - 2), sel ? ORANGE_LIGHT : Gfx.mix(0xA39D88, 0xECE4CF, a), 0);
			if (ctx.clicked(t)) tab = i;
		}
		Rect area = new Rect(body.x, body.y + th + 4, body.w, body.h - th - 4);
		if (tab == 0) {
			int lw = (area.w - 6) * 46 / 100;
			renderMoon(ctx, new Rect(area.x, area.y, lw, area.h), s, false);
			renderFork(ctx, new Rect(area.x + lw + 6, area.y, area.right() - area.x - lw - 6, area.h), s);
			// The roll button isn't drawn on this tab.
			rollRect = null;
		} else {
			int lw = (area.w - 6) * 42 / 100;
			renderCreatures(ctx, new Rect(area.x, area.y, lw, area.h), s);
			renderCache(ctx, new Rect(area.x + lw + 6, area.y, area.right() - area.x - lw - 6, area.h), s);
			// The teleport and pitchfork buttons aren't drawn on this tab.
			forkRect = teleRect = null;
		}
	}

	/** The creature table on its own - the tab that doesn't have to also hold the moon. */
	private void renderCreatures(UiContext ctx, Rect r, State s) {
		Rect in = card(r, "THE CREATURES");
		int lh = Text.lineHeight(Text.small), y = in.y;
		for (int i = 0; i < s.tiers.size(); i++) {
			Tier t = s.tiers.get(i);
			String tokens = t.min + "-" + t.max;
			List<String> zone = Text.wrap(Text.small, t.zone, in.w - 20);
			// 4 px top, the name line, the zone lines and 3 px bottom.
			int rowH = 4 + lh + zone.size() * lh + 3;
			Gfx.fillRoundRect(in.x, y, in.w, rowH, 3, (i % 2 == 0) ? Theme.CARD : Theme.CARD_TOP, 200);
			// Rows 0 to 2 blend from dark to full orange, and row 3 is violet.
			Gfx.fillCircle(in.x + 8, y + 4 + lh / 2f, 4f, i == 3 ? PURPLE_LIGHT : Gfx.mix(ORANGE_DARK, ORANGE, i / 3f), 256);
			{ // token range fixed on the right - the name takes the rest and clips alone
				// The token range keeps its full width, and the name gets whatever is left.
				int tokW = Text.width(Text.small, tokens);
				Text.draw(Text.small, fit(Text.small, t.name + " (" + t.level + ")", in.w - 16 - tokW - 10),
					in.x + 16, y + 3, 0xECE4CF, 0);
				Text.right(Text.small, tokens, in.right() - 4, y + 3, ORANGE_LIGHT, 0);
			}
			int zy = y + 3 + lh;
			for (String z : zone) { Text.draw(Text.small, z, in.x + 16, zy, 0x6E6B5D, 0); zy += lh; }
			ctx.tooltip(new Rect(in.x, y, in.w, rowH), 0x13000000000AL | i,
				t.zone + " - " + t.min + "-" + t.max + " tokens a kill");
			y += rowH + 3;
		}
		/* The note under the rows, only when two lines of it still fit. */
		String note = "Tokens a kill. Every kill fills the Harvest Moon.";
		if (y + lh * 2 <= in.bottom()) Text.paragraph(Text.small, note, in.x + 2, y + 2, in.w - 4, 2, 0xA39D88, 0);
		else if (recordCuts) CUT.add("creatures note (no room)");
		/* Report rows that run past the card by more than a few pixels. */
		if (recordCuts && y - 3 > in.bottom() + 4)
			CUT.add("creature rows overflow the card by " + (y - 3 - in.bottom()) + "px");
	}

	/** A bordered panel with a header band. Returns the body. */
	static Rect card(Rect r, String heading) {
		Widgets.well(r);
		Gfx.gradientV(r.x + 1, r.y + 1, r.w - 2, 20, 0x2B1D33, 0x160F1B, 200);
		Gfx.hline(r.x + 4, r.y + 21, r.w - 8, ORANGE_DARK, 200);
		Text.draw(Text.small, heading, r.x + 8, r.y + 5, ORANGE_LIGHT, 0);
		// The body starts below the 20 px header band and its rule at 21, with a 6 px side inset
		// and 4 px left at the bottom.
		return new Rect(r.x + 6, r.y + 26, r.w - 12, r.h - 30);
	}

	// Panel 1 - the Harvest Moon

	/**
	 * {@code withTiers} also lists the creature table under the moon, drawing
	 * only the rows that fit.
	 */
	private void renderMoon(UiContext ctx, Rect r, State s, boolean withTiers) {
		Rect in = card(r, "THE HARVEST MOON");
		float rad = compact ? 32 : 44, cx = in.cx();
		float cy = in.y + rad + 8;

		boolean boss = s.has(8);
		boolean rising = s.has(16);
		boolean live = s.has(2);
		// The fill is the boss health percent, or kills over target capped at 1. For example, 150
		// of 400 gives 0.375, shown as "37%", and a target of 0 gives 0.
		float fill = boss
			? s.bossHp / 100f
			: s.target <= 0 ? 0 : Math.min(1f, (float) s.kills / s.target);

		// The glow throbs while the boss is rising or awake.
		float pulse = ctx.pulse();
		int glow = boss ? GOOP : ORANGE;
		for (int i = 6; i >= 1; i--)
			Gfx.ring(cx, cy, rad + i * 2, 2, glow,
				(int) (((rising || boss) ? 26 + 30 * pulse : 14) * (7 - i) / 6f));
		Gfx.fillCircle(cx, cy, rad, NIGHT, 256);

		// The fill rises from the bottom.
		int top = (int) (cy + rad - 2 * rad * fill);
		Gfx.pushClip((int) (cx - rad), top, (int) (2 * rad) + 1, (int) (cy + rad) - top + 1);
		Gfx.fillCircle(cx, cy, rad, boss ? 0x3A8A2C : Gfx.mix(ORANGE_DARK, ORANGE, 0.6f + 0.4f * fill), 256);
		Gfx.fillCircle(cx - rad * 0.25f, cy - rad * 0.20f, rad * 0.55f, boss ? 0x56C43C : ORANGE_LIGHT, 60);
		Gfx.popClip();

		// The crater spots sit at fixed offsets and don't scale with rad.
		Gfx.fillCircle(cx + 14, cy - 12, 6, 0x000000, 40);
		Gfx.fillCircle(cx - 16, cy + 14, 8, 0x000000, 34);
		Gfx.fillCircle(cx + 6, cy + 22, 4, 0x000000, 40);
		Gfx.ring(cx, cy, rad, 2, boss ? GOOP : ORANGE, 230);

		// The cast truncates, so 37.5% reads "37%".
		String big = boss ? s.bossHp + "%" : (int) (fill * 100) + "%";
		Text.center(Text.bold, big, (int) cx, (int) cy - 7, 0xECE4CF, 0);

		int ty = (int) (cy + rad + 8);
		String line; int lineCol = 0xECE4CF;
		if (!live) { line = "The moon has set"; lineCol = 0x6E6B5D; }
		else if (boss) { line = "IT IS AWAKE!"; lineCol = GOOP; }
		else if (rising) {
			// The countdown runs locally from the packet's arrival and stops at zero. For example,
			// 90 s sent and 30 s elapsed gives "1:00".
			long left = Math.max(0, s.risingSeconds - (ctx.now - s.receivedAt) / 1000);
			line = "It rises in " + (left / 60) + ":" + String.format("%02d", left % 60);
			lineCol = ORANGE_LIGHT;
		} else line = amount(s.kills) + " / " + amount(s.target) + " kills";
		Text.center(Text.bold, fit(Text.bold, line, in.w), in.cx(), ty, lineCol, 0);
		ty += 16;

		// The paragraph's returned height advances ty.
		ty += paragraph(Text.small, s.status, in.x + 2, ty, in.w - 4, compact ? 5 : 3, 0xA39D88) + 4;

		Rect tele = new Rect(in.x, ty, in.w, 24);
		teleRect = tele;
		// The button is disabled whenever the Harvest isn't running.
		if (Widgets.button(ctx, tele, K + 1, label("Go to the Hollow Patch", tele),
				Widgets.ButtonStyle.SECONDARY, live))
			send("tele");
		ctx.tooltip(tele, K + 2, live ? "The Haunted Woods east of Canifis - Old Hob's camp"
			: "The Harvest isn't running");
		ty = tele.bottom() + 6;
		if (recordCuts && tele.bottom() > in.bottom() + 4)
			CUT.add("teleport button below the moon card by " + (tele.bottom() - in.bottom()) + "px");

		if (!withTiers) {
			// Only a hint here: the rows live on the Creatures tab.
			if (live && !boss && ty + 2 * Text.lineHeight(Text.small) <= in.bottom())
				paragraph(Text.small, "Kill the creatures (other tab) to fill it - then only pitchforks hurt the boss.",
					in.x + 2, ty, in.w - 4, 3, 0x6E6B5D);
			return;
		}
		for (int i = 0; i < s.tiers.size(); i++) {
			Tier t = s.tiers.get(i);
			int rowH = 17;
			// Stops at the first row that doesn't fit. Later rows get neither drawing nor a
			// tooltip.
			if (ty + rowH > in.bottom()) { if (recordCuts) CUT.add("creature row " + t.name + " has no room"); break; } // hit rects stay with what's drawn
			Gfx.fillRoundRect(in.x, ty, in.w, rowH - 2, 3, (i % 2 == 0) ? Theme.CARD : Theme.CARD_TOP, 200);
			Gfx.fillCircle(in.x + 8, ty + 7.5f, 4, i == 3 ? PURPLE_LIGHT : Gfx.mix(ORANGE_DARK, ORANGE, i / 3f), 256);
			Text.draw(Text.small, fit(Text.small, t.name + " (" + t.level + ")", in.w - 70), in.x + 16, ty + 2, 0xECE4CF, 0);
			Text.right(Text.small, t.min + "-" + t.max, in.right() - 4, ty + 2, ORANGE_LIGHT, 0);
			Rect row = new Rect(in.x, ty, in.w, rowH - 2);
			ctx.tooltip(row, 0x13000000000AL | i, t.zone + " - " + t.min + "-" + t.max + " tokens a kill");
			ty += rowH;
		}
	}

	// Panel 2 - your pitchfork

	private void renderFork(UiContext ctx, Rect r, State s) {
		Rect in = card(r, "YOUR PITCHFORK");
		int tiers = s.forks.size();
		int owned = s.ownedTier;

		// Compact panels have no token row, so the count rides in the card heading.
		if (compact) {
			String tok = amount(s.tokens) + " tokens";
			int tw0 = Text.width(Text.small, tok);
			Text.right(Text.small, tok, r.right() - 8, r.y + 5, ORANGE_LIGHT, 0);
			Icons.drawItemFit(32733, r.right() - 8 - tw0 - 10, r.y + 10, 14, Icons.Style.NORMAL, 256);
			if (recordCuts && Text.width(Text.small, "YOUR PITCHFORK") + tw0 + 30 > r.w - 16)
				CUT.add("pitchfork heading + tokens overlap");
		}

		// Shows the owned tier's item. Otherwise it shows tier 1 as a silhouette, or nothing when
		// the list is empty (icon -1).
		int icon = owned > 0 ? s.forks.get(owned - 1)[0] : (tiers > 0 ? s.forks.get(0)[0] : -1);
		int slotSize = compact ? 50 : 64;
		Rect slot = new Rect(in.x + 4, in.y + (compact ? 2 : 4), slotSize, slotSize);
		Gfx.fillRoundRect(slot.x, slot.y, slot.w, slot.h, 6, NIGHT, 230);
		Gfx.roundRect(slot.x, slot.y, slot.w, slot.h, 6, owned > 0 ? ORANGE : Theme.WELL_EDGE, 230);
		if (icon > 0)
			Icons.drawLarge(icon, slot.cx(), slot.cy(), slotSize - 8,
				owned > 0 ? Icons.Style.NORMAL : Icons.Style.SILHOUETTE, 256);

		int tx = slot.right() + 8, tw = in.right() - tx;
		Text.draw(Text.bold, fit(Text.bold, owned > 0 ? "Tier " + owned + " of " + tiers : "No pitchfork", tw), tx, slot.y + 2, 0xF2D98E, 0);
		if (owned > 0) {
			Text.draw(Text.small, fit(Text.small, s.forks.get(owned - 1)[2] + "% damage on the boss", tw), tx, slot.y + 18, ORANGE_LIGHT, 0);
			Text.draw(Text.small, s.wieldedTier > 0 ? "Wielded" : "Not wielded", tx, slot.y + 31,
				s.wieldedTier > 0 ? GOOP : 0x6E6B5D, 0);
		} else paragraph(Text.small, "Old Hob gives the first one away for free.", tx, slot.y + 18, tw, 3, 0xA39D88);

		// One pip per tier, lit up to the owned one.
		int pipY = slot.bottom() + 10;
		// Pips spread over in.w - 24, so 5 tiers on a 200 px card sit 44 px apart. A single tier
		// gets no gap.
		float gap = tiers <= 1 ? 0 : (float) (in.w - 24) / (tiers - 1);
		for (int i = 0; i < tiers; i++) {
			float px = in.x + 12 + i * gap;
			// Joins to the previous pip, stopping 6 px short of each circle's radius.
			if (i > 0) Gfx.line(px - gap + 6, pipY, px - 6, pipY, 2, i < owned ? ORANGE : Theme.WELL_EDGE, 220);
			boolean got = i < owned;
			Gfx.fillCircle(px, pipY, 6, got ? ORANGE : NIGHT, 256);
			Gfx.ring(px, pipY, 6, 1.4f, got ? ORANGE_LIGHT : 0x6E6B5D, 230);
			Text.center(Text.small, "T" + (i + 1), (int) px, pipY + 9, got ? 0xECE4CF : 0x6E6B5D, 0);
		}

		int y = pipY + (compact ? 24 : 26);
		boolean shop = s.has(4);
		int btnH = compact ? 24 : 30;
		Rect btn = new Rect(in.x, y + (compact ? 14 : 16), in.w, btnH);
		forkRect = btn;
		// The claim offer takes precedence over the upgrade path.
		if (s.has(32)) {
			Text.draw(Text.small, fit(Text.small, "Claim your free tier 1 pitchfork:", in.w), in.x, y, 0xA39D88, 0);
			if (Widgets.button(ctx, btn, K + 20, label("Claim pitchfork", btn), Widgets.ButtonStyle.PRIMARY, shop))
				send("claim");
		} else if (owned > 0 && owned < tiers) {
			// Index owned is tier owned + 1, so a tier-2 owner sees the tier-3 row.
			int[] next = s.forks.get(owned); // index `owned` is tier owned+1
			String nextLine = "Next: tier " + (owned + 1) + " - " + next[2] + "% boss damage";
			// Fall back to a shorter form before the fit truncates.
			if (Text.width(Text.small, nextLine) > in.w) nextLine = "Next: T" + (owned + 1) + " - " + next[2] + "% boss dmg";
			Text.draw(Text.small, fit(Text.small, nextLine, in.w), in.x, y, 0xA39D88, 0);
			boolean afford = s.tokens >= next[1];
			String lbl = "Upgrade (" + amount(next[1]) + " tokens)";
			// Shorten the label before it would clip.
			if (Text.width(Text.bold, lbl) > btn.w - 12) lbl = "Upgrade: " + amount(next[1]);
			if (Widgets.button(ctx, btn, K + 21, label(lbl, btn), Widgets.ButtonStyle.PRIMARY, shop && afford))
				send("upgrade", owned + 1);
			ctx.tooltip(btn, K + 22, !shop ? "The Harvest is over"
				: afford ? "Uses your tier " + owned + " pitchfork and the tokens"
				: "You need " + amount(next[1] - s.tokens) + " more tokens in your inventory");
		} else if (owned >= tiers && tiers > 0) {
			Text.draw(Text.small, "The best pitchfork there is.", in.x, y, GOOP, 0);
			Widgets.button(ctx, btn, K + 23, label("Fully upgraded", btn), Widgets.ButtonStyle.SECONDARY, false);
		}

		// Tokens + the Harvest set. The set row is skipped, not clipped, when the panel is short.
		y = btn.bottom() + (compact ? 8 : 10);
		if (!compact) {
			Gfx.fillRoundRect(in.x, y, in.w, 26, 4, NIGHT, 220);
			Icons.drawItemFit(32733, in.x + 14, y + 13, 22, Icons.Style.NORMAL, 256);
			Text.draw(Text.bold, amount(s.tokens), in.x + 30, y + 6, ORANGE_LIGHT, 0);
			Text.right(Text.small, "tokens", in.right() - 6, y + 8, 0xA39D88, 0);
			y += 34;
		}

		int sz = compact ? 32 : 34;
		// +4: a few pixels of slack past the card's bottom.
		if (y + 14 + sz <= in.bottom() + 4) {
			Text.draw(Text.small, "HARVEST SET  +" + s.setBonus + "% worn", in.x, y,
				s.setBonus > 0 ? GOOP : 0xA39D88, 0);
			int n = s.set.size();
			// Centres n slots of sz with 4 px gaps. For example, 6 × 34 + 5 × 4 = 224, so on a 240
			// px card sx = in.x + 8.
			int sx = in.x + (in.w - (n * sz + (n - 1) * 4)) / 2;
			for (int i = 0; i < n; i++) {
				int[] piece = s.set.get(i);
				// Bit 0 marks the piece as owned and bit 1 as worn.
				boolean ownedPiece = (piece[1] & 1) != 0, worn = (piece[1] & 2) != 0;
				Rect ps = new Rect(sx + i * (sz + 4), y + 14, sz, sz);
				Gfx.fillRoundRect(ps.x, ps.y, ps.w, ps.h, 4, NIGHT, 230);
				Gfx.roundRect(ps.x, ps.y, ps.w, ps.h, 4, worn ? GOOP : ownedPiece ? ORANGE_DARK : Theme.WELL_EDGE, 230);
				Icons.drawItemFit(piece[0], ps.cx(), ps.cy(), sz - 6, ownedPiece ? Icons.Style.NORMAL : Icons.Style.LOCKED, 256);
				ctx.tooltip(ps, 0x13000000001EL | i, worn ? "Worn" : ownedPiece ? "Owned - wear it for the bonus"
					: "From pumpkins, mobs, the boss and the Gourd Cache");
			}
		} else if (recordCuts) CUT.add("Harvest set row has no room (" + (y + 14 + sz - in.bottom()) + "px short)");
	}

	// Panel 3 - the Gourd Cache

	private void renderCache(UiContext ctx, Rect r, State s) {
		Rect in = card(r, "THE GOURD CACHE");
		Text.draw(Text.small, "Your chances - nothing hidden:", in.x, in.y, 0xA39D88, 0);

		// The roll button and the last-roll row have their room reserved at the bottom.
		int y = in.y + (compact ? 14 : 16);
		int btnH = compact ? 24 : 30, lastH = compact ? 0 : 40;
		int bottomH = btnH + lastH + 8;
		int room = in.bottom() - bottomH - y;

		int lh = Text.lineHeight(Text.small);
		List<List<String>> labels = new ArrayList<List<String>>();
		int lines = 0;
		for (Pool p : s.pool) {
			// The chance is in hundredths of a percent, so 250 shows as "2.5%".
			String pct = p.removed() ? "owned" : String.format("%.1f%%", p.chance / 100.0);
			// The width leaves room for the 28 px icon column and the percentage on the right.
			List<String> l = Text.wrap(Text.small, p.label, in.w - 36 - Text.width(Text.small, pct) - 8);
			// An empty label still takes one line, so the line count and the row height stay
			// consistent.
			if (l.isEmpty()) l.add("");
			labels.add(l);
			lines += l.size();
		}
		int extra = lh;
		// Multi-line rows are allowed; the base row height shrinks so they fit the card.
		int rowH = Math.max(16, Math.min(26, s.pool.isEmpty() ? 26
			: (room - (lines - s.pool.size()) * extra) / s.pool.size()));
		for (int i = 0; i < s.pool.size(); i++) {
			Pool p = s.pool.get(i);
			List<String> l = labels.get(i);
			int h = rowH + (l.size() - 1) * extra;
			// Rows that would cross the reserved bottom (2 px of slack) are dropped along with
			// every row after them.
			if (y + h > in.bottom() - bottomH + 2) { if (recordCuts) CUT.add("cache row '" + p.label + "' has no room"); break; } // rows that don't fit are dropped, not clipped
			boolean rare = (p.flags & 2) != 0;
			Rect row = new Rect(in.x, y, in.w, h - 3);
			Gfx.fillRoundRect(row.x, row.y, row.w, row.h, 3,
				p.removed() ? Theme.CARD : (i % 2 == 0) ? Theme.CARD_TOP : Theme.CARD, 210);
			if (rare && !p.removed())
				Gfx.glow(row.x, row.y, row.w, row.h, 3, PURPLE_LIGHT, (int) (40 + 30 * ctx.pulse()), 3);
			Icons.drawItemFit(p.icon, row.x + 13, row.cy(), Math.min(20, rowH),
				p.removed() ? Icons.Style.LOCKED : Icons.Style.NORMAL, 256);
			int col = p.removed() ? 0x6E6B5D : rare ? PURPLE_LIGHT : 0xECE4CF;
			String pct = p.removed() ? "owned" : String.format("%.1f%%", p.chance / 100.0);
			int ty = row.y + (row.h - l.size() * lh) / 2 + 1;
			for (int k = 0; k < l.size(); k++) {
				Text.draw(Text.small, l.get(k), row.x + 28, ty + k * lh, col, 0);
				if (p.removed()) Gfx.hline(row.x + 28, ty + k * lh + lh / 2 - 1, Text.width(Text.small, l.get(k)), 0x6E6B5D, 200);
			}
			Text.right(Text.small, pct, row.right() - 6, Text.centerY(Text.small, row.y, row.h),
				p.removed() ? 0x6E6B5D : ORANGE_LIGHT, 0);
			y += h;
		}

		// The roll button.
		Rect btn = compact ? new Rect(in.x, in.bottom() - btnH, in.w * 55 / 100, btnH)
			: new Rect(in.x, in.bottom() - lastH - btnH - 4, in.w, btnH);
		rollRect = btn;
		// A zero cost keeps the button disabled even when the shop is open.
		boolean can = s.has(4) && s.tokens >= s.cacheCost && s.cacheCost > 0;
		String rl = "Roll (" + amount(s.cacheCost) + " tokens)";
		if (Text.width(Text.bold, rl) > btn.w - 10) rl = "Roll: " + amount(s.cacheCost);
		if (Widgets.button(ctx, btn, K + 40, label(rl, btn), Widgets.ButtonStyle.PRIMARY, can))
			send("roll", s.revision);
		ctx.tooltip(btn, K + 41, !s.has(4) ? "The Gourd Cache is closed"
			: can ? "One roll - the chances above are exact"
			: "You need " + amount(s.cacheCost) + " tokens in your inventory");

		// Last roll - in the short window it shares the button's row.
		Rect last = compact ? new Rect(btn.right() + 4, btn.y, in.right() - btn.right() - 4, btnH)
			: new Rect(in.x, in.bottom() - lastH, in.w, lastH);
		Gfx.fillRoundRect(last.x, last.y, last.w, last.h, 4, NIGHT, 220);
		// Both 0xFFFF and 0 mean there is no roll to show.
		boolean got = s.lastItem != 0xFFFF && s.lastItem > 0;
		if (compact) {
			if (got) {
				Icons.drawItemFit(s.lastItem, last.x + 12, last.cy(), 20, Icons.Style.NORMAL, 256);
				String t = "Last: " + (s.lastAmount > 1 ? s.lastAmount + " x" : "got it!");
				Text.draw(Text.small, fit(Text.small, t, last.w - 28), last.x + 25,
					Text.centerY(Text.small, last.y, last.h), ORANGE_LIGHT, 0);
			} else Text.center(Text.small, fit(Text.small, "No rolls yet", last.w - 6),
				last.cx(), Text.centerY(Text.small, last.y, last.h), 0x6E6B5D, 0);
		} else if (got) {
			Icons.drawItemFit(s.lastItem, last.x + 20, last.cy(), 30, Icons.Style.NORMAL, 256);
			Text.draw(Text.small, "Last roll:", last.x + 40, last.y + 6, 0xA39D88, 0);
			Text.draw(Text.bold, s.lastAmount > 1 ? s.lastAmount + " x" : "Got it!",
				last.x + 40, last.y + 20, ORANGE_LIGHT, 0);
		} else Text.center(Text.small, "Your rolls show up here.",
			last.cx(), Text.centerY(Text.small, last.y, last.h), 0x6E6B5D, 0);
	}
}
