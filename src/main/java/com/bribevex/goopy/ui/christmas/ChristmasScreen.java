package com.bribevex.goopy.ui.christmas;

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
import java.util.Arrays;
import java.util.List;

/**
 * The Christmas panel (wire id 23): a presentation of what the server sends.
 * It shows whether the event is on and for how long; your Christmas level
 * with its milestone rewards; the Frostbane countdown and, during the fight,
 * its health; the daily tasks and advent calendar; and the community goals.
 */
public final class ChristmasScreen extends UiScreen {
	private static final long K = 0x17_0000_0000_00L; // widget-id base of this panel
	private static final int SEND_GAP_MS = 600;
	private static final int REFRESH_MS = 5000;

	static final int ICE = 0x5CC8FF;
	static final int ICE_LIGHT = 0xB8ECFF;
	static final int ICE_DARK = 0x1C5A86;
	static final int SNOW = 0xF4FBFF;
	static final int RED = 0xE0453A;
	static final int RED_DARK = 0x7A1C16;
	static final int GREEN = 0x3FBF5A;
	static final int GOLD = 0xF2C94C;
	static final int NIGHT = 0x0B1220;

	/** The tabs a player can switch between (in order). */
	static final String[] TABS = {"Overview", "Rewards", "Daily & Advent", "Community"};

	/** One decoded status frame. */
	public static final class State {
		/**
		 * Bits as this class reads them: 1 opens the panel, 2 means the event is running, 4 means
		 * the shop-only period, 8 together with 4 enables the shop, and 16 means the boss is up.
		 * Without 32 the boss card shows "Arrives". 64 shows the greeting and 128 allows the
		 * teleport.
		 */
		public int flags;
		public String status = "", quest = "", bossTime = "";
		public int minutesLeft, level, maxLevel, surge, questStage;
		public int shards, shardsNeeded, bossHp, bossPhase, bossMinutes;
		public long xp, xpLevel, xpNext, tokens;
		public final List<Milestone> milestones = new ArrayList<>();
		public final List<Task> tasks = new ArrayList<>();
		public int adventToday, adventOpened, adventCanOpen;
		public String adventNote = "";
		public final List<Goal> goals = new ArrayList<>();
		public String notice = "";
		public long receivedAt;

		public boolean has(int flag) {
			return (flags & flag) != 0;
		}

		/**
		 * The high word comes first. The result is built in a long, so a value up to 0xFFFFFFFF
		 * stays non-negative; for example, 0x0001 and 0x86A0 give 100000.
		 */
		static long u32(GoopyUiReader in) throws GoopyUiReader.MalformedException {
			return ((long) in.u16() << 16) | in.u16();
		}

		/**
		 * Fields are read in exactly the wire order, so any change here must match the sender byte
		 * for byte. A frame that throws leaves the screen's previous State in place, because
		 * onMessage assigns only after read returns.
		 */
		public static State read(GoopyUiReader in) throws GoopyUiReader.MalformedException {
			State s = new State();
			s.flags = in.u8();
			s.status = in.str(120);
			s.minutesLeft = in.u16();
			s.level = in.u8();
			s.maxLevel = in.u8();
			s.xp = u32(in);
			s.xpLevel = u32(in);
			s.xpNext = u32(in);
			s.tokens = u32(in);
			s.surge = in.u8();
			s.quest = in.str(120);
			s.questStage = in.u8();
			s.shards = in.u8();
			s.shardsNeeded = in.u8();
			s.bossHp = in.u8();
			s.bossPhase = in.u8();
			s.bossMinutes = in.u16();
			s.bossTime = in.str(24);
			int ms = in.count8(12);
			for (int i = 0; i < ms; i++) {
				Milestone m = new Milestone();
				m.level = in.u8();
				m.icon = in.u16();
				m.label = in.str(34);
				m.reached = in.u8() != 0;
				s.milestones.add(m);
			}
			// The limit 3 matches the three entries of names and colours in renderTasks, which are
			// indexed by task position.
			int ts = in.count8(3); // at most three tasks
			for (int i = 0; i < ts; i++) {
				Task t = new Task();
				t.text = in.str(48);
				t.progress = in.u16();
				t.amount = in.u16();
				t.done = in.u8() != 0;
				t.xp = in.u16();
				t.tokens = in.u16();
				s.tasks.add(t);
			}
			s.adventToday = in.u8();
			// Bit d-1 holds advent day d. The high word lands in bits 16-31 of an int, so the
			// value can be negative, but only bits 0-24 are ever tested.
			s.adventOpened = (in.u16() << 16) | in.u16();
			s.adventCanOpen = in.u8();
			s.adventNote = in.str(120);
			// The limit 6 matches the six claimRects slots, which are indexed by goal position.
			int gs = in.count8(6);
			for (int i = 0; i < gs; i++) {
				Goal g = new Goal();
				g.label = in.str(48);
				g.progress = in.u16();
				g.target = in.u16();
				g.yours = in.u16();
				g.needed = in.u16();
				g.flags = in.u8();
				g.icon = in.u16();
				s.goals.add(g);
			}
			s.notice = in.str(120);
			// Reject a frame whose advent day or level is out of range.
			if (s.adventToday > 25 || s.level > Math.max(1, s.maxLevel)) {
				throw new GoopyUiReader.MalformedException("advent " + s.adventToday + " level " + s.level);
			}
			s.receivedAt = System.currentTimeMillis();
			return s;
		}
	}

	/** One entry in the reward track. */
	public static final class Milestone {
		public int level, icon;
		public String label = "";
		public boolean reached;
	}

	public static final class Task {
		public String text = "";
		public int progress, amount, xp, tokens;
		public boolean done;
	}

	public static final class Goal {
		public String label = "";
		/**
		 * Flag bits: 1 means open, 2 met, 4 claimed, 8 claimable.
		 */
		public int progress, target, yours, needed, flags, icon;

		public boolean has(int f) {
			return (flags & f) != 0;
		}
	}

	private State state;
	private long sentAt;
	private long refreshedAt;
	private int tab;

	/** Where a named button sits: "tabN", "claimN", "tele", "shop" or "door". */
	public Rect buttonRect(String name) {
		// "tab2" gives tabRects[2]. A suffix that is not a number, or is out of range, throws. A
		// rect is null until it has been drawn.
		if (name.startsWith("tab")) {
			return tabRects[Integer.parseInt(name.substring(3))];
		}
		if (name.startsWith("claim")) {
			return claimRects[Integer.parseInt(name.substring(5))];
		}
		return "tele".equals(name) ? teleRect : "shop".equals(name) ? shopRect
				: "door".equals(name) ? doorRect : null;
	}

	private final Rect[] tabRects = new Rect[TABS.length];
	private Rect teleRect, shopRect, doorRect;
	private final Rect[] claimRects = new Rect[6];

	// ---- Overflow discipline --------------------------------------------
	// Free-flow text goes through fit() (ellipsis, never a bleed past its
	// column) or paragraph() (clipped to a line count).

	/** When on, {@link #fit} records every truncation. */
	public static boolean recordCuts;

	/** Every truncation recorded while {@link #recordCuts} is on. */
	public static final List<String> CUT = new ArrayList<>();

	/**
	 * Only text that actually changed is recorded, and null input is never recorded.
	 */
	private static String fit(RSFont font, String s, int maxWidth) {
		String r = Text.fit(font, s, maxWidth);
		if (recordCuts && s != null && !r.equals(s)) {
			CUT.add(s + " (" + Text.width(font, s) + " > " + maxWidth + "px)");
		}
		return r;
	}

	/** The panel title. */
	private static final String TITLE = "The Frozen Kingdom";

	/**
	 * The header subtitle: the first variant that fits beside the title,
	 * else the shortest one cut to fit.
	 */
	static String subtitle(State s, int panelW) {
		if (s == null) {
			return null;
		}
		String[] options = s.has(2)
				? new String[] {"Christmas 2026 - ends in " + minutes(s.minutesLeft),
						"Ends in " + minutes(s.minutesLeft)}
				: s.has(4)
						? new String[] {"The snow is melting - the shop closes in " + minutes(s.minutesLeft),
								"Shop open " + minutes(s.minutesLeft)}
						: new String[] {"Christmas 2026", "Christmas"};
		// This is the space left beside the title after 92 px of margins and icons. For panelW 680
		// it is 588 minus the title width.
		int room = panelW - 12 - 40 - 30 - Text.width(Text.bold, TITLE) - 10;
		for (String o : options) {
			if (Text.width(Text.small, o) <= room) {
				return o;
			}
		}
		// Neither variant fits: cut the shortest one.
		return fit(Text.small, options[options.length - 1], room);
	}

	public ChristmasScreen() {
		super(GoopyUiProtocol.SCREEN_CHRISTMAS);
	}

	public State state() {
		return state;
	}

	/** Switches tab (clamped). */
	public void tab(int t) {
		tab = Math.max(0, Math.min(TABS.length - 1, t));
	}

	// ---- Networking -----------------------------------------------------

	@Override
	public void onMessage(int type, GoopyUiReader in) throws GoopyUiReader.MalformedException {
		if (type == 2) {
			// Season toggle: turn the Christmas re-theme on, or off only if
			// it is the one currently active. The side panels follow.
			boolean on = in.u8() == 1;
			// Turning off clears season 2 only, so a different active season is left as it is. The
			// side panels follow the toggle either way.
			if (on || Theme.season() == 2) {
				Theme.setSeason(on ? 2 : 0);
			}
			SpUi.setWinter(on);
			return;
		}
		if (type != 1) {
			return;
		}
		// Decode first and assign after, so a malformed frame never replaces the shown state.
		State s = State.read(in);
		state = s;
		// Flag 1 asks for the panel to be shown.
		if (s.has(1) && !GoopyUi.isOpen(this)) {
			GoopyUi.open(this);
		}
	}

	@Override
	public void onClose() {
		// Tell the server the panel closed; a failed send is ignored.
		try {
			// This goes straight to GoopyUi rather than through send(), so the 600 ms gap can
			// never drop it.
			GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_CHRISTMAS, "close");
		} catch (RuntimeException ignored) {
		}
	}

	@Override
	public void onOpen() {
		// Restarting the clock here makes the first refresh wait REFRESH_MS after opening.
		refreshedAt = System.currentTimeMillis();
	}

	@Override
	public void onReset() {
		state = null;
		// Drop the winter re-theme if it is still active — back to the
		// standard palette.
		if (Theme.season() == 2) {
			Theme.setSeason(0);
		}
		SpUi.setWinter(false);
	}

	@Override
	public int preferredWidth() {
		return 680;
	}

	@Override
	public int preferredHeight() {
		return 430;
	}

	@Override
	public int minWidth() {
		return 508;
	}

	@Override
	public int minHeight() {
		return 330;
	}

	// ---- Helpers ----------------------------------------------------------

	private boolean send(String action, int... args) {
		long now = System.currentTimeMillis();
		if (now - sentAt < SEND_GAP_MS) {
			return false;
		}
		sentAt = now;
		GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_CHRISTMAS, action, args);
		return true;
	}

	/** A countdown in the largest unit that reads naturally. */
	static String minutes(int m) {
		// 0xFFFF means there is no scheduled end. Days hide the minutes: 1500 gives "1d 1h", 125
		// gives "2h 5m" and 45 gives "45m".
		if (m == 0xFFFF) {
			return "until the Owner ends it";
		}
		int d = m / 1440;
		int h = (m % 1440) / 60;
		int mm = m % 60;
		return d > 0 ? d + "d " + h + "h" : h > 0 ? h + "h " + mm + "m" : mm + "m";
	}

	/** Formats a large number with thousands separators, e.g. 1,234,567. */
	static String amount(long n) {
		// Grouping uses the default locale, so the separator may not be a comma.
		return String.format("%,d", n);
	}

	// ---- Rendering --------------------------------------------------------

	@Override
	public void render(UiContext ctx, Rect panel) {
		// Read once, so every part of this frame draws from the same State.
		State s = state;
		Widgets.Frame f = Widgets.frame(ctx, panel, "The Frozen Kingdom", subtitle(s, panel.w));
		if (f.closeClicked) {
			GoopyUi.close();
			return;
		}

		snow(ctx, f.content);

		if (s == null) {
			Widgets.emptyState(f.content, null, "Brushing off the snow...", null);
			return;
		}

		// Keep the open panel warm without flooding: one frame now and then.
		if ((s.has(2) || s.has(4))
				&& ctx.now - refreshedAt > REFRESH_MS) {
			refreshedAt = ctx.now;
			GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_CHRISTMAS, "refresh");
		}

		Rect c = f.content.inset(8);
		// One text slot below the tabs: a notice replaces the status line.
		// It is capped at two lines and sized to its line count.
		String footer = !s.notice.isEmpty() ? s.notice : s.status;
		java.util.List<String> footLines = Text.wrap(Text.small, footer, c.w - 8);
		if (footLines.size() > 2) {
			footLines = footLines.subList(0, 2);
			if (recordCuts) {
				CUT.add("footer: " + footer);
			}
		}
		int lh = Text.lineHeight(Text.small);
		// At least 18 px high. Two lines with a line height of 12 give 28.
		int footH = Math.max(18, footLines.size() * lh + 4);
		// Tabs sit above the footer so the two can never meet.
		Rect body = new Rect(c.x, c.y, c.w, c.h - footH - 6);
		renderTabs(ctx, body, s);
		Rect foot = new Rect(c.x, c.bottom() - footH, c.w, footH);
		int fy = foot.y + (foot.h - footLines.size() * lh) / 2;
		for (String l : footLines) {
			Text.center(Text.small, l, foot.cx(), fy,
					s.notice.isEmpty() ? 0xA39D88 : ICE_LIGHT, 0);
			fy += lh;
		}
	}

	/** Drifting snow dots — deterministic from the clock, drawn cheaply. */
	private static void snow(UiContext ctx, Rect r) {
		long t = ctx.now;
		for (int i = 0; i < 38; i++) {
			// Positions come only from the index and the clock, so the pattern is the same every
			// frame with no stored state.
			int seed = i * 7919;
			float speed = 9 + (seed % 13);
			float x = r.x + ((seed * 31) % Math.max(1, r.w))
					+ (float) Math.sin(t / 900.0 + i) * 6f;
			// Each dot moves at 9 to 21 px/s and wraps within the height. Using max(1, ...) keeps
			// the modulo defined for an empty rect.
			float y = r.y + (float) ((t / 1000.0 * speed + (seed % 500)) % Math.max(1, r.h));
			Gfx.fillCircle(x, y, 1f + (i % 3) * 0.5f, SNOW, 60 + (i % 4) * 20);
		}
	}

	private void renderTabs(UiContext ctx, Rect body, State s) {
		int th = 22;
		int n = TABS.length;
		// The last tab takes the rounding remainder. For a body width of 600, tabs are 145 px wide
		// and the last one is 147.
		int tw = (body.w - (n - 1) * 6) / n;
		for (int i = 0; i < n; i++) {
			int x = body.x + i * (tw + 6);
			// Reaching exactly to body.right() leaves no gap at the right edge.
			Rect t = new Rect(x, body.y, i == n - 1 ? body.right() - x : tw, th);
			tabRects[i] = t;
			boolean sel = tab == i;
			boolean hot = ctx.hover(t);
			float a = ctx.anim(0x17_0000_0000_3cL | i, hot);
			Gfx.fillRoundRect(t.x, t.y, t.w, t.h, 4,
					sel ? 0x1D3A5A : Gfx.mix(NIGHT, 0x16243A, a), 235);
			Gfx.roundRect(t.x, t.y, t.w, t.h, 4,
					sel ? ICE : Gfx.mix(Theme.WELL_EDGE, ICE_DARK, a), 230);
			if (sel) {
				Gfx.fillRect(t.x + 6, t.bottom() - 3, t.w - 12, 2, ICE, 230);
			}
			// A red dot draws the eye to a tab with something waiting:
			// a goal to claim, or an advent door ready to open.
			boolean alert = (i == 2 && s.adventCanOpen != 0)
					|| (i == 3 && anyClaimable(s));
			String label = TABS[i];
			Text.center(Text.bold, fit(Text.bold, label, t.w - 14), t.cx(),
					Text.centerY(Text.bold, t.y, t.h - 2),
					sel ? ICE_LIGHT : Gfx.mix(0xA39D88, 0xECE4CF, a), 0);
			if (alert) {
				Gfx.fillCircle(t.right() - 7, t.y + 7, 3.5f, RED,
						(int) (170 + 80 * ctx.pulse()));
			}
			if (ctx.clicked(t)) {
				tab = i;
			}
		}
		Rect area = new Rect(body.x, body.y + th + 4, body.w, body.h - th - 4);

		// Reset the per-tab button rects so a stale tab's buttons cannot be
		// found one tab later.
		doorRect = null;
		shopRect = null;
		teleRect = null;
		Arrays.fill(claimRects, null);

		if (tab == 1) {
			renderRewards(ctx, area, s);
		} else if (tab == 2) {
			// 52% goes to the tasks, so an area 606 px wide gives them 312 px.
			int lw = (area.w - 6) * 52 / 100;
			renderTasks(ctx, new Rect(area.x, area.y, lw, area.h), s);
			renderAdvent(ctx, new Rect(area.x + lw + 6, area.y, area.right() - area.x - lw - 6, area.h), s);
		} else if (tab == 3) {
			renderCommunity(ctx, area, s);
		} else {
			int lw = (area.w - 6) * 55 / 100;
			renderYou(ctx, new Rect(area.x, area.y, lw, area.h), s);
			renderBoss(ctx, new Rect(area.x + lw + 6, area.y, area.right() - area.x - lw - 6, area.h), s);
		}
	}

	static boolean anyClaimable(State s) {
		for (Goal g : s.goals) {
			if (g.has(8)) {
				return true;
			}
		}
		return false;
	}

	/** A card frame with a header bar; returns the inner content rect. */
	static Rect card(Rect r, String heading) {
		Widgets.well(r);
		Gfx.gradientV(r.x + 1, r.y + 1, r.w - 2, 20, 0x1D2C40, 0x0E1626, 210);
		// Snowflake dusting along the card's header.
		for (int x = r.x + 4; x < r.right() - 4; x += 9) {
			Gfx.fillCircle(x, r.y + 2, 3.2f + (x / 9 % 3) * 0.8f, SNOW, 190);
		}
		Gfx.hline(r.x + 4, r.y + 21, r.w - 8, ICE_DARK, 200);
		Text.draw(Text.small, heading, r.x + 8, r.y + 6, ICE_LIGHT, 0);
		return new Rect(r.x + 6, r.y + 26, r.w - 12, r.h - 30);
	}

	/** A rounded gradient progress bar with an optional centred label. */
	static void bar(Rect r, float f, int from, int to, String label) {
		// Clamping fills the bar at most fully for progress past the target, and leaves it empty
		// for negative progress.
		f = Math.max(0f, Math.min(1f, f));
		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 3, 0x060A12, 230);
		int w = (int) ((r.w - 2) * f);
		if (w > 0) {
			Gfx.gradientRoundRect(r.x + 1, r.y + 1, w, r.h - 2, 2, to, from, 240);
			Gfx.fillRect(r.x + 2, r.y + 2, Math.max(0, w - 2), Math.max(1, (r.h - 4) / 3), 0xffffff, 40);
		}
		Gfx.roundRect(r.x, r.y, r.w, r.h, 3, ICE_DARK, 220);
		if (label != null) {
			// fit(): a label the bar cannot hold is cut visibly, not painted
			// past the bar.
			Text.center(Text.small, fit(Text.small, label, r.w - 6), r.cx(), Text.centerY(Text.small, r.y, r.h), 0xECE4CF, 0);
		}
	}

	private void renderYou(UiContext ctx, Rect r, State s) {
		Rect in = card(r, "YOUR CHRISTMAS");
		int lh = Text.lineHeight(Text.small);

		// The badge: a glowing orb carrying your level.
		float bx = in.x + 26;
		float by = in.y + 24;
		float br = 22;
		for (int i = 4; i >= 1; i--) {
			Gfx.ring(bx, by, br + i * 2, 2, ICE, 12 * (5 - i));
		}
		Gfx.fillCircle(bx, by, br, 0x123050, 256);
		Gfx.fillCircle(bx - 7, by - 8, 8, 0xffffff, 50);
		Gfx.ring(bx, by, br, 2, GOLD, 230);
		Gfx.fillRoundRect((int) bx - 4, (int) (by - br - 6), 8, 6, 2, GOLD, 230);
		Text.center(Text.bold, String.valueOf(s.level), (int) bx, (int) by - 7, SNOW, 0);

		int tx = (int) (bx + br + 10);
		Text.draw(Text.bold, s.level >= s.maxLevel
						? "Level " + s.level + " - the top!"
						: "Christmas level " + s.level,
				tx, in.y + 4, 0xF2D98E, 0);
		// The bar measures progress INTO the current level, so it reads
		// from zero after every level.
		long into = s.xp - s.xpLevel;
		long span = Math.max(1, s.xpNext - s.xpLevel);
		boolean max = s.level >= s.maxLevel;
		Rect xpBar = new Rect(tx, in.y + 4 + lh + 4, in.right() - tx - 2, 14);
		bar(xpBar, max ? 1f : (float) into / span, ICE, ICE_DARK,
				max ? amount(s.xp) + " XP" : amount(into) + " / " + amount(span) + " XP");
		ctx.tooltip(xpBar, 0x17_0000_0000_46L, amount(s.xp) + " event XP in total");

		int y = in.y + 54;
		Icons.drawItemFit(31500, in.x + 10, y + 7, 16, Icons.Style.NORMAL, 256);
		Text.draw(Text.bold, amount(s.tokens) + " tokens", in.x + 22, y, GOLD, 0);
		if (s.surge > 0) {
			Text.right(Text.small, "Winter surge: +" + s.surge + "% XP", in.right() - 2, y + 2, ICE_LIGHT, 0);
		}
		y += lh + 8;
		Gfx.hline(in.x + 2, y - 4, in.w - 4, ICE_DARK, 150);

		// The quest line: heading, then up to three lines of text.
		Text.draw(Text.small,
				s.questStage >= 4 ? "SANTA'S FROZEN WORKSHOP - COMPLETE" : "SANTA'S FROZEN WORKSHOP",
				in.x + 2, y, s.questStage >= 4 ? GREEN : RED, 0);
		y += lh;
		if (recordCuts && Text.wrap(Text.small, s.quest, in.w - 4).size() > 3) {
			CUT.add("quest: " + s.quest);
		}
		Text.paragraph(Text.small, s.quest, in.x + 2, y, in.w - 4, 3, 0xECE4CF, 0);
		if (s.questStage == 2 && s.shardsNeeded > 0) {
			// Shard pips: gold for each shard collected.
			int sy = y + Math.min(3, Text.wrap(Text.small, s.quest, in.w - 4).size()) * lh + 2;
			for (int i = 0; i < s.shardsNeeded; i++) {
				Gfx.diamond(in.x + 8 + i * 14, sy + 5, 4, 6, i < s.shards ? GOLD : 0x2A3B52, 240);
			}
		}

		// Two buttons side by side, labels fitted to each half.
		int bh = 24;
		int bw = (in.w - 6) / 2;
		Rect tele = new Rect(in.x, in.bottom() - bh, bw, bh);
		Rect shop = new Rect(tele.right() + 6, tele.y, in.right() - tele.right() - 6, bh);
		teleRect = tele;
		shopRect = shop;
		boolean canTele = s.has(128);
		if (Widgets.button(ctx, tele, 0x17_0000_0000_01L,
				fit(Text.bold, "Frozen Kingdom", tele.w - 8),
				Widgets.ButtonStyle.PRIMARY, canTele)) {
			send("tele");
		}
		ctx.tooltip(tele, 0x17_0000_0000_47L, canTele
				? "Teleport to Santa's workshop yard"
				: s.has(2) ? "Talk to Santa at home first" : "The Frozen Kingdom is closed");
		// The shop needs both the shop-period flag and flag 8.
		boolean canShop = s.has(4) && s.has(8);
		if (Widgets.button(ctx, shop, 0x17_0000_0000_02L, fit(Text.bold, "Token shop", shop.w - 8),
				Widgets.ButtonStyle.SECONDARY, canShop)) {
			send("shop");
		}
		ctx.tooltip(shop, 0x17_0000_0000_48L, canShop
				? "Tinsel's Token Shop"
				: "Finish Santa's quest to thaw Tinsel");
	}

	private void renderBoss(UiContext ctx, Rect r, State s) {
		Rect in = card(r, "KING FROSTBANE");
		int lh = Text.lineHeight(Text.small);
		boolean up = s.has(16);
		boolean on = s.has(32);

		// The crown: glowing halo, red only while the boss is up.
		float cx = in.cx();
		float cy = in.y + 26;
		float pulse = up ? ctx.pulse() : 0f;
		// Alpha falls toward the outer rings. When idle, ring 1 gets 14 and ring 5 about 2. When
		// up with no pulse, ring 1 gets 30 and ring 5 gets 6.
		for (int i = 5; i >= 1; i--) {
			Gfx.ring(cx, cy, 22 + i * 2, 2, up ? RED : ICE,
					(int) ((up ? 30 + 40 * pulse : 14) * (6 - i) / 5f));
		}
		float[] xs = {cx - 22, cx - 22, cx - 11, cx, cx + 11, cx + 22, cx + 22};
		float[] ys = {cy + 12, cy - 6, cy + 2, cy - 16, cy + 2, cy - 6, cy + 12};
		Gfx.fillPolygon(xs, ys, up ? 0x9FE3FF : 0x6FB6E0, 240);
		Gfx.fillRect((int) cx - 22, (int) cy + 10, 44, 6, ICE_DARK, 240);
		Gfx.fillCircle(cx, cy - 12, 3, RED, 240); // the jewel

		int y = (int) cy + 26;
		if (!on) {
			Text.center(Text.small, "Arrives " + s.bossTime, in.cx(), y, 0xA39D88, 0);
		} else if (up) {
			Text.center(Text.bold, "HE HAS RISEN!", in.cx(), y, RED, 0);
			y += lh + 4;
			// Boss health and phase.
			bar(new Rect(in.x + 4, y, in.w - 8, 14), s.bossHp / 100f,
					0xFF6A5C, RED_DARK, s.bossHp + "% - phase " + s.bossPhase);
			y += 20;
			Text.paragraph(Text.small, "Frostbane's Frozen Lake: the portal at the north of the Frozen Kingdom.", in.x + 2, y, in.w - 4, 3, 0xECE4CF, 0);
		} else {
			Text.center(Text.small, "Rises in", in.cx(), y, 0xA39D88, 0);
			y += lh;
			Text.center(Text.bold, minutes(s.bossMinutes), in.cx(), y, ICE_LIGHT, 0);
			y += lh + 2;
			Text.center(Text.small, fit(Text.small, "at " + s.bossTime, in.w - 4), in.cx(), y, 0xA39D88, 0);
			y += lh + 4;
			Text.paragraph(Text.small, "Every 3 hours. Everyone who helps rolls their own loot.", in.x + 2, y, in.w - 4, 3, 0x6E6B5D, 0);
		}

		if (s.has(64)) {
			Text.center(Text.small, "Merry Christmas!", in.cx(), in.bottom() - lh * 2 - 2, GOLD, 0);
		}
		Text.center(Text.small, s.has(2) ? "Event ends in " + minutes(s.minutesLeft)
				: s.has(4) ? "Shop closes in " + minutes(s.minutesLeft) : "",
				in.cx(), in.bottom() - lh, 0xA39D88, 0);
	}

	// ---- The reward track ---------------------------------------------------

	private void renderRewards(UiContext ctx, Rect r, State s) {
		Rect in = card(r, "LEVEL REWARDS - every level also pays tokens");
		int n = s.milestones.size();
		if (n == 0) {
			return;
		}
		// One row for up to five milestones, two rows otherwise.
		int cols = n > 5 ? (n + 1) / 2 : n;
		int rows = (n + cols - 1) / cols;
		int cw = (in.w - (cols - 1) * 6) / cols;
		int ch = (in.h - (rows - 1) * 6) / rows;
		// This stays -1 when every milestone is reached, and then no cell is highlighted.
		int next = -1;
		for (int i = 0; i < n; i++) {
			if (!s.milestones.get(i).reached) {
				next = i;
				break;
			}
		}
		int lh = Text.lineHeight(Text.small);
		for (int i = 0; i < n; i++) {
			Milestone m = s.milestones.get(i);
			int col = i % cols;
			int row = i / cols;
			Rect cell = new Rect(in.x + col * (cw + 6), in.y + row * (ch + 6),
					col == cols - 1 ? in.right() - (in.x + col * (cw + 6)) : cw, ch);
			boolean isNext = i == next;
			boolean hot = ctx.hover(cell);
			Gfx.fillRoundRect(cell.x, cell.y, cell.w, cell.h, 4,
					m.reached ? 0x173A2A : isNext ? 0x1D3A5A : Theme.CARD, 220);
			int edge = m.reached ? GREEN
					: isNext ? Gfx.mix(ICE_DARK, ICE, ctx.pulse()) : Theme.WELL_EDGE;
			Gfx.roundRect(cell.x, cell.y, cell.w, cell.h, 4, edge, 230);

			Text.center(Text.bold, "Lv " + m.level, cell.cx(), cell.y + 3,
					m.reached ? GREEN : isNext ? ICE_LIGHT : 0xECE4CF, 0);

			// The icon this level buys; 0xFFFF falls back to the token icon.
			// It gets the height left after the level text and two label lines.
			int icon = m.icon == 0xffff ? 31500 : m.icon;
			List<String> lines = Text.wrap(Text.small,
					m.label, cell.w - 6);
			int ly = cell.bottom() - lines.size() * lh - 3;
			// The size can drop below 16. The icon is then drawn at 16 while still being placed by
			// the smaller value.
			int iconSize = Math.min(32, ch - 2 * lh - 12);
			Icons.drawItemFit(icon, cell.cx(), cell.y + lh + 6 + iconSize / 2,
					Math.max(16, iconSize), Icons.Style.NORMAL,
					m.reached ? 256 : 200);
			// The label is clipped to two lines.
			if (lines.size() > 2) {
				lines = lines.subList(0, 2);
				ly = cell.bottom() - 2 * lh - 3;
				if (recordCuts) {
					CUT.add("milestone " + m.label);
				}
			}
			for (String l : lines) {
				Text.center(Text.small, l, cell.cx(), ly, 0xA39D88, 0);
				ly += lh;
			}
			if (m.reached) {
				Icons.star(cell.right() - 9, cell.y + 9, 5, true, GOLD, 240);
			}
			ctx.tooltip(cell, 0x17_0000_0000_64L + i, "Christmas level " + m.level + ": " + m.label
					+ (m.reached ? " (earned)" : ""));
			if (hot && recordCuts) {
			}
		}
	}

	// ---- Daily tasks ----------------------------------------------------------

	private void renderTasks(UiContext ctx, Rect r, State s) {
		Rect in = card(r, "TODAY'S TASKS - new at 00:00");
		int lh = Text.lineHeight(Text.small);
		String[] names = {"EASY", "MEDIUM", "HARD"};
		int[] colours = {GREEN, GOLD, RED};
		// Each row is at least three text lines plus 10 px, even when a third of the card is
		// smaller.
		int rowH = Math.max(lh * 3 + 10, (in.h - 12) / 3);
		for (int i = 0; i < s.tasks.size(); i++) {
			Task t = s.tasks.get(i);
			Rect row = new Rect(in.x, in.y + i * (rowH + 6), in.w, rowH);
			Gfx.fillRoundRect(row.x, row.y, row.w, row.h, 4, t.done ? 0x173A2A : Theme.CARD, 220);
			Gfx.fillRect(row.x, row.y + 3, 3, row.h - 6, colours[i], 230);
			Text.draw(Text.small, names[i], row.x + 8, row.y + 3, colours[i], 0);
			String reward = "+" + amount(t.xp) + " XP, " + amount(t.tokens) + " tokens";
			Text.right(Text.small, fit(Text.small, reward, row.w / 2),
					row.right() - 4, row.y + 3, 0xA39D88, 0);
			Text.draw(Text.small, fit(Text.small, t.text, row.w - 14),
					row.x + 8, row.y + 3 + lh, 0xECE4CF, 0);
			Rect b = new Rect(row.x + 8, row.y + 5 + 2 * lh, row.w - 14, Math.min(12, row.h - 2 * lh - 8));
			// An amount of zero or less draws an empty bar instead of dividing by zero.
			bar(b, t.done ? 1f : t.amount <= 0 ? 0f : (float) t.progress / t.amount,
					t.done ? GREEN : ICE, t.done ? 0x16613B : ICE_DARK,
					t.done ? "Done!" : t.progress + " / " + t.amount);
		}
	}

	// ---- The advent calendar -------------------------------------------------

	private void renderAdvent(UiContext ctx, Rect r, State s) {
		Rect in = card(r, "ADVENT CALENDAR");
		int lh = Text.lineHeight(Text.small);
		int bh = 24;
		// The note below the grid is clamped to two lines.
		int noteLines = Math.min(2, Text.wrap(Text.small, s.adventNote, in.w - 4).size());
		Rect grid = new Rect(in.x, in.y, in.w, in.h - bh - 6 - noteLines * lh - 4);
		// A 5x5 grid of square doors, centred horizontally.
		int cols = 5;
		int rows = 5;
		// Doors are square, sized by the tighter of width and height. gx then centres the grid
		// across the width.
		int cell = Math.min((grid.w - (cols - 1) * 3) / cols, (grid.h - (rows - 1) * 3) / rows);
		int gx = grid.x + (grid.w - (cols * cell + (cols - 1) * 3)) / 2;
		for (int d = 1; d <= 25; d++) {
			int col = (d - 1) % cols;
			int row = (d - 1) / cols;
			Rect door = new Rect(gx + col * (cell + 3), grid.y + row * (cell + 3), cell, cell);
			boolean opened = (s.adventOpened & (1 << (d - 1))) != 0;
			boolean today = d == s.adventToday;
			// Every day up to today counts as reachable, so an earlier unopened door still shows
			// as ready.
			boolean open = s.adventToday > 0 && d <= s.adventToday;
			// Door colour by state: opened, today, available, locked.
			int fill = opened ? 0x173A2A : today ? 0x5A1A16 : open ? 0x3A1F1A : 0x101A2A;
			Gfx.fillRoundRect(door.x, door.y, door.w, door.h, 3, fill, 235);
			int edge = opened ? GREEN : today ? Gfx.mix(RED, GOLD, ctx.pulse())
					: open ? RED : Theme.WELL_EDGE;
			Gfx.roundRect(door.x, door.y, door.w, door.h, 3, edge, 230);
			// A star on day 25.
			if (d == 25) {
				Icons.star(door.right() - 5, door.y + 5, 3, true, GOLD, 230);
			}
			// Opened doors keep their number, drawn in green.
			String label = opened ? "\u2713" : String.valueOf(d);
			Text.center(Text.small, opened ? String.valueOf(d) : label, door.cx(),
					Text.centerY(Text.small, door.y, door.h),
					opened ? GREEN : (open ? SNOW : 0x6E6B5D), 0);
			ctx.tooltip(door, 0x17_0000_0000_c8L + d, "December " + d + (opened ? " - opened"
					: open ? " - ready to open" : " - not yet"));
		}
		int ny = in.bottom() - bh - 6 - noteLines * lh;
		Text.paragraph(Text.small, s.adventNote, in.x + 2, ny, in.w - 4, 2,
				s.adventCanOpen != 0 ? ICE_LIGHT : 0xA39D88, 0);

		Rect btn = new Rect(in.x, in.bottom() - bh, in.w, bh);
		doorRect = btn;
		if (Widgets.button(ctx, btn, 0x17_0000_0000_03L, "Open a door", Widgets.ButtonStyle.PRIMARY, s.adventCanOpen != 0)) {
			send("door");
		}
	}

	// ---- Community goals --------------------------------------------------------

	private void renderCommunity(UiContext ctx, Rect r, State s) {
		Rect in = card(r, "COMMUNITY GOALS - everyone fills them together");
		int lh = Text.lineHeight(Text.small);
		// Rows grow with the window, up to a cap.
		int n = Math.max(1, s.goals.size());
		// Using max(1, ...) avoids dividing by zero when there are no goals.
		int fair = (in.h - (n - 1) * 6) / n;
		// Compact layout when a row cannot hold two text lines and a bar.
		boolean compact = fair < lh * 2 + 18;
		// Compact rows are kept between 28 px and one line plus 18. Roomy rows stop at 56 px.
		int rowH = compact ? Math.max(28, Math.min(fair, lh + 18)) : Math.min(fair, 56);
		for (int i = 0; i < s.goals.size(); i++) {
			Goal g = s.goals.get(i);
			Rect row = new Rect(in.x, in.y + i * (rowH + 6), in.w, rowH);
			// A row may run up to 2 px past the card. Anything further ends the list there.
			if (row.bottom() > in.bottom() + 2) {
				// A row that cannot fit fully is not drawn at all.
				if (recordCuts) {
					CUT.add("goal row " + i + " overflows");
				}
				break;
			}
			boolean open = g.has(1);
			boolean met = g.has(2);
			boolean claimed = g.has(4);
			boolean can = g.has(8);
			Gfx.fillRoundRect(row.x, row.y, row.w, row.h, 4, met ? 0x173A2A : Theme.CARD, 220);

			// The goal's item, faded until the goal opens.
			int iconX = row.x + 18;
			Icons.drawItemFit(g.icon == 0xffff ? 31500 : g.icon, iconX, row.cy(),
					compact ? Math.min(26, row.h - 4) : 26, Icons.Style.NORMAL, open ? 256 : 130);

			// The claim button's width is reserved first; the text takes
			// what is left.
			int bw = 70;
			int tx = row.x + 36;
			// The text gets what remains after the 36 px icon column, the 70 px button and 10 px.
			// A 600 px row leaves 484.
			int textW = row.w - (tx - row.x) - bw - 10;
			String yours = open ? "You: " + g.yours + " / " + g.needed + " needed" : "Opens later";
			int yoursColor = g.yours >= g.needed ? GREEN : 0xA39D88;
			Rect b;
			if (compact) {
				// Compact: label and your share on one line, bar beneath.
				String shortYours = open ? "You " + g.yours + "/" + g.needed : "Opens later";
				int yw = Text.width(Text.small, shortYours);
				Text.draw(Text.small, fit(Text.small, g.label, textW - yw - 6), tx, row.y + 2,
						open ? 0xECE4CF : 0x6E6B5D, 0);
				Text.right(Text.small, shortYours, tx + textW, row.y + 2, yoursColor, 0);
				b = new Rect(tx, row.y + 4 + lh, textW, Math.max(6, Math.min(11, row.h - lh - 7)));
			} else {
				// Roomy: label, your share, then the bar.
				Text.draw(Text.small, fit(Text.small, g.label, textW),
						tx, row.y + 3, open ? 0xECE4CF : 0x6E6B5D, 0);
				Text.draw(Text.small, fit(Text.small, yours, textW), tx, row.y + 3 + lh, yoursColor, 0);
				b = new Rect(tx, row.y + 5 + 2 * lh, textW, Math.min(11, row.h - 2 * lh - 8));
			}
			bar(b, g.target <= 0 ? 0f : (float) g.progress / g.target,
					met ? GREEN : ICE, met ? 0x16613B : ICE_DARK,
					g.target <= 0 ? "-" : amount(g.progress) + " / " + amount(g.target));

			// Claim: the primary style only when this goal can be claimed.
			Rect btn = new Rect(row.right() - bw - 4, row.cy() - 12, bw, 24);
			// The slot index equals the goal index sent with "claim", so both follow the server's
			// goal order.
			claimRects[i] = btn;
			String label = claimed ? "Claimed" : met ? "Claim" : "Claim";
			if (Widgets.button(ctx, btn, 0x17_0000_0000_00L | (300 + i), label,
					can ? Widgets.ButtonStyle.PRIMARY : Widgets.ButtonStyle.GHOST, can)) {
				send("claim", i);
			}
		}
	}
}
