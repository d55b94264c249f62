/*
 * Shows a welcome flow driven by two server messages: type 1 carries intro data (feature pillars
 * and difficulty modes) and type 2 carries the ready data (starter rewards, tasks and next steps).
 * Each message is parsed into an Intro or Ready object, and showPage switches the page and opens
 * the screen. render draws the current page each time it is called, with entry animations timed
 * from pageAt. Picking a mode goes through a ConfirmDialog whose confirmation sends a "mode"
 * command and closes the screen. Closing without an answer makes onClose send "later" or "play"
 * instead.
 */
package com.bribevex.goopy.ui.welcome;

import com.bribevex.goopy.ui.ConfirmDialog;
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

import java.util.List;

/**
 * The lifecycle hooks below (onMessage, onOpen, onClose, onReset, onKey, onEscape) change the
 * state fields. render only reads that state, except for card clicks, button presses and dialog
 * results, and it must run repeatedly because its easing is computed from ctx.now.
 */
public final class WelcomeScreen extends UiScreen {
	/**
	 * Id bases for widgets, with distinct high bits; callers add or OR small indexes into the low
	 * bits, so K_BTN + 4 and K_ROW | 2 never collide. K_ROW | 0x100 | 2 also differs from K_ROW |
	 * 2, which keeps a row's tooltip id apart from its hover-animation id.
	 */
	private static final long K = 0x1600_0000_0000L;
	private static final long K_BTN = 0x1601_0000_0000L;
	private static final long K_MODE = 0x1602_0000_0000L;
	private static final long K_ROW = 0x1603_0000_0000L;
	private static final long K_STEP = 0x1604_0000_0000L;

	/**
	 * PAGE_NONE is the state before any message and after onReset; render then shows "Loading...".
	 */
	private static final int PAGE_NONE = 0;
	private static final int PAGE_ABOUT = 1;
	private static final int PAGE_MODES = 2;
	private static final int PAGE_READY = 3;

	/**
	 * Accent per mode index; modeCard clamps the index with Math.min, so a fifth or later mode
	 * reuses the last colour.
	 */
	private static final int[] MODE_COLOURS = {0x2FBF71, 0xE9C646, 0xEC8A2C, 0xE2443A};

	/**
	 * Parallel arrays: the pillar arrays share one length and the mode arrays share another, both
	 * set by the counts read in read().
	 */
	static final class Intro {
		String title;
		String tagline;
		String[] pillarTitle;
		String[] pillarText;
		int[] pillarIcon;
		int[] modeId;
		int[] modeFlags;
		String[] modeName;
		String[] modePace;
		String[] modePerk1;
		String[] modePerk2;
		String note;

		/**
		 * Fields must be read in exactly this order, because each value follows the previous one
		 * in the message. Zero pillars are allowed, but at least one mode is required.
		 */
		static Intro read(GoopyUiReader in) throws GoopyUiReader.MalformedException {
			Intro s = new Intro();
			s.title = in.str(48);
			s.tagline = in.str(160);
			int p = in.count8(4);
			s.pillarTitle = new String[p];
			s.pillarText = new String[p];
			s.pillarIcon = new int[p];
			for (int i = 0; i < p; i++) {
				s.pillarTitle[i] = in.str(32);
				s.pillarText[i] = in.str(160);
				s.pillarIcon[i] = in.u16();
			}
			int m = in.count8(4);
			if (m < 1) {
				throw new GoopyUiReader.MalformedException("no modes");
			}
			s.modeId = new int[m];
			s.modeFlags = new int[m];
			s.modeName = new String[m];
			s.modePace = new String[m];
			s.modePerk1 = new String[m];
			s.modePerk2 = new String[m];
			// Per mode the order is id, name, pace, two perks, flags; bit 0 of the flags marks the
			// recommended mode, as onMessage and modeCard read it.
			for (int i = 0; i < m; i++) {
				s.modeId[i] = in.u8();
				s.modeName[i] = in.str(32);
				s.modePace[i] = in.str(64);
				s.modePerk1[i] = in.str(64);
				s.modePerk2[i] = in.str(64);
				s.modeFlags[i] = in.u8();
			}
			s.note = in.str(160);
			return s;
		}
	}

	/**
	 * Three groups of parallel arrays (rewards, goals, steps). Any group may have zero entries,
	 * and the render methods then fall back to the matching note or draw nothing.
	 */
	static final class Ready {
		String title;
		String subtitle;
		int[] rewardItem;
		String[] rewardAmount;
		String rewardsNote;
		String[] goalTitle;
		String[] goalHint;
		String[] goalProgress;
		String[] goalReward;
		boolean[] goalDone;
		String goalsNote;
		String[] stepTitle;
		String[] stepCommand;
		String[] stepText;
		int[] stepIcon;
		String footer;

		/**
		 * Counts the true entries; goals() shows this as "done / total".
		 */
		int goalsDone() {
			int n = 0;
			for (boolean b : goalDone) {
				if (b) {
					n++;
				}
			}
			return n;
		}

		static Ready read(GoopyUiReader in) throws GoopyUiReader.MalformedException {
			Ready s = new Ready();
			s.title = in.str(48);
			s.subtitle = in.str(160);
			int r = in.count8(10);
			s.rewardItem = new int[r];
			s.rewardAmount = new String[r];
			for (int i = 0; i < r; i++) {
				s.rewardItem[i] = in.u16();
				s.rewardAmount[i] = in.str(16);
			}
			s.rewardsNote = in.str(160);
			int g = in.count8(8);
			s.goalTitle = new String[g];
			s.goalHint = new String[g];
			s.goalProgress = new String[g];
			s.goalReward = new String[g];
			s.goalDone = new boolean[g];
			for (int i = 0; i < g; i++) {
				s.goalTitle[i] = in.str(64);
				s.goalHint[i] = in.str(64);
				s.goalProgress[i] = in.str(16);
				s.goalReward[i] = in.str(64);
				// Any nonzero byte counts as done.
				s.goalDone[i] = in.u8() != 0;
			}
			s.goalsNote = in.str(160);
			int n = in.count8(4);
			s.stepTitle = new String[n];
			s.stepCommand = new String[n];
			s.stepText = new String[n];
			s.stepIcon = new int[n];
			for (int i = 0; i < n; i++) {
				s.stepTitle[i] = in.str(32);
				s.stepCommand[i] = in.str(16);
				s.stepText[i] = in.str(160);
				s.stepIcon[i] = in.u16();
			}
			s.footer = in.str(160);
			return s;
		}
	}

	/**
	 * intro and ready stay null until their message arrives. selected is -1 for no choice,
	 * answered stops onClose from sending a fallback command, pageAt times the entry animations
	 * and sentAt throttles the Vote and Discord buttons.
	 */
	private Intro intro;
	private Ready ready;
	private int page = PAGE_NONE;
	private int selected = -1;
	private boolean answered;
	private long openedAt;
	private long pageAt;
	private long sentAt;

	/**
	 * The dialog id sits at K_BTN + 16, above the button offsets 1 to 7 used below.
	 */
	private final ConfirmDialog confirm = new ConfirmDialog(K_BTN + 16);
	private final ScrollArea goalsScroll = new ScrollArea(K + 32);

	public WelcomeScreen() {
		super(GoopyUiProtocol.SCREEN_WELCOME);
	}

	@Override
	public void onMessage(int type, GoopyUiReader in) throws GoopyUiReader.MalformedException {
		// Preselects a recommended mode. The loop keeps the last flagged index, so flags {0,1,0,1}
		// give selected = 3. With nothing flagged, selected stays -1 and the play button is
		// disabled until a card is clicked.
		if (type == 1) {
			Intro s = Intro.read(in);
			this.intro = s;
			selected = -1;
			for (int i = 0; i < s.modeFlags.length; i++) {
				if ((s.modeFlags[i] & 1) != 0) {
					selected = i;
				}
			}
			showPage(PAGE_ABOUT);
		} else if (type == 2) {
			// Only ready is replaced; intro stays as it was.
			ready = Ready.read(in);
			showPage(PAGE_READY);
		}
	}

	/**
	 * Cancelling the dialog first keeps a pending confirmation from an earlier page from firing.
	 * answered is reset so closing the new page sends its fallback, pageAt restarts the entry
	 * animations and the goals scroll returns to the top.
	 */
	private void showPage(int p) {
		confirm.cancel();
		page = p;
		answered = false;
		pageAt = System.currentTimeMillis();
		goalsScroll.reset();
		if (!GoopyUi.isOpen(this)) {
			GoopyUi.open(this);
		}
	}

	@Override
	public void onOpen() {
		openedAt = System.currentTimeMillis();
	}

	/**
	 * The Later and Start playing buttons only call GoopyUi.close; the matching "later" or "play"
	 * command is sent from here. Setting answered afterwards stops a second close from sending it
	 * again.
	 */
	@Override
	public void onClose() {
		confirm.cancel();
		if (!answered) {
			if (page == PAGE_ABOUT || page == PAGE_MODES) {
				send("later");
			} else if (page == PAGE_READY) {
				send("play");
			}
		}
		answered = true;
	}

	/**
	 * Drops both payloads and returns to the loading state; the timestamps are left as they are.
	 */
	@Override
	public void onReset() {
		intro = null;
		ready = null;
		page = PAGE_NONE;
		selected = -1;
		answered = false;
		confirm.cancel();
	}

	@Override
	public boolean onKey(int key) {
		// Key codes 10 and 13 (line feed and carriage return) confirm the open dialog. Every other
		// key returns false so it can be handled elsewhere.
		if (confirm.isOpen() && (key == 10 || key == 13)) {
			confirm.confirmByKey();
			return true;
		}
		return false;
	}

	@Override
	public boolean onEscape() {
		if (confirm.isOpen()) {
			confirm.cancel();
			return true;
		}
		if (page == PAGE_MODES) {
			page = PAGE_ABOUT;
			pageAt = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	@Override
	public int preferredWidth() {
		return 660;
	}

	@Override
	public int preferredHeight() {
		return 440;
	}

	@Override
	public int minWidth() {
		return 500;
	}

	@Override
	public int minHeight() {
		return 320;
	}

	public int page() {
		return page;
	}

	/**
	 * Records the send time, which the Vote and Discord buttons use to stay disabled for 800 ms;
	 * args carries values such as the mode id.
	 */
	private void send(String action, int... args) {
		sentAt = System.currentTimeMillis();
		GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_WELCOME, action, args);
	}

	@Override
	public void render(UiContext ctx, Rect panel) {
		// On PAGE_NONE the subtitle is null.
		String title = page == PAGE_READY ? "Welcome" : "Getting started";
		String sub = page == PAGE_ABOUT ? "step 1 of 2"
				: page == PAGE_MODES ? "step 2 of 2" : page == PAGE_READY ? "you're ready" : null;
		Widgets.Frame f = Widgets.frame(ctx, panel, title, sub);
		// Returning at once skips the page and the dialog for this call.
		if (f.closeClicked) {
			GoopyUi.close();
			return;
		}
		// While the dialog is open, input is off during page drawing so cards and buttons under it
		// don't react. It is switched back on before the dialog renders so the dialog can take
		// clicks.
		ctx.inputEnabled = !confirm.isOpen();
		Rect c = f.content.inset(10, 8);
		// Entry progress over 260 ms: at 130 ms t = 0.5 and ease gives 0.875.
		float in = ease(Math.min(1f, (ctx.now - pageAt) / 260f));
		// A page whose data is still null falls through to the loading state.
		if (page == PAGE_ABOUT && intro != null) {
			renderAbout(ctx, c, intro, in);
		} else if (page == PAGE_MODES && intro != null) {
			renderModes(ctx, c, intro, in);
		} else if (page == PAGE_READY && ready != null) {
			renderReady(ctx, c, ready, in);
		} else {
			Widgets.emptyState(f.content, null, "Loading...", null);
		}
		ctx.inputEnabled = true;
		ConfirmDialog.Result r = confirm.render(ctx, panel);
		// The bounds check guards the index before it is used. answered is set before closing so
		// onClose adds no "later". The command carries the mode's wire id, not its list index.
		if (r == ConfirmDialog.Result.CONFIRMED && intro != null
				&& selected >= 0 && selected < intro.modeId.length) {
			answered = true;
			send("mode", intro.modeId[selected]);
			GoopyUi.close();
		}
	}

	/**
	 * Cubic ease-out: 0 maps to 0, 1 to 1 and 0.5 to 0.875, so motion slows near the end.
	 */
	private static float ease(float t) {
		return 1f - (1f - t) * (1f - t) * (1f - t);
	}

	/**
	 * Draws the banner (52 px tall when the area is under 300 px, else 64) and returns its bottom
	 * edge so callers stack content under it. The title and tagline fade in with in.
	 */
	private static int hero(UiContext ctx, Rect c, String title, String line, int accent, float in) {
		boolean small = c.h < 300;
		int h = small ? 52 : 64;
		Rect r = new Rect(c.x, c.y, c.w, h);
		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 5, 263429, 256);
		Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 4,
				Gfx.blend(Theme.CARD_TOP, accent, 46), Theme.BG_BOTTOM, 250);
		float pulse = ctx.pulse();
		Gfx.glow(r.cx() - 70, r.y + 2, 140, 10, 5, 15915406,
				(int) (18 + 16 * pulse), 6);
		Gfx.hlineFade(r.x + 6, r.y + 1, r.w - 12, 15915406, 150);
		Gfx.hlineFade(r.x + 6, r.bottom() - 2, r.w - 12, 13148746, 120);
		Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 4,
				Gfx.mix(8216871, 13148746, 0.35f + 0.25f * pulse), 230);
		int oy = r.cy();
		Icons.swords(r.x + 24, oy, 10f, Gfx.mix(8216871, 13148746, 0.6f), 230);
		Icons.swords(r.right() - 24, oy, 10f, Gfx.mix(8216871, 13148746, 0.6f), 230);
		// Leaves 48 px on each side for the sword icons drawn 24 px in from each edge.
		int tw = r.w - 96;
		int a = (int) (256 * in);
		int ty = r.y + (small ? 7 : 10);
		Text.center(Text.bold, Text.fit(Text.bold, title, tw), r.cx(), ty, 15915406, 0, a);
		Gfx.hlineFade(r.cx() - 60, ty + 16, 120, 13148746, (int) (200 * in));
		Icons.gem(r.cx(), ty + 16, 2.5f, Theme.EMERALD, a);
		List<String> rows = Text.wrap(Text.small, line, tw);
		int max = small ? 2 : 2;
		for (int i = 0; i < rows.size() && i < max; i++) {
			// Only the last allowed row is marked: with three wrapped rows and max 2, row 1 gets "
			// ..." and is refit to tw.
			String s = i == max - 1 && rows.size() > max ? Text.fit(Text.small, rows.get(i) + " ...", tw) : rows.get(i);
			Text.center(Text.small, s, r.cx(), ty + 21 + i * 12, 15525071, 0, a);
		}
		return r.bottom();
	}

	private void renderAbout(UiContext ctx, Rect c, Intro s, float in) {
		// Content starts 8 px under the banner, and the pillar grid runs down to the 30 px footer
		// and its 6 px gap.
		int y = hero(ctx, c, s.title, s.tagline, Theme.EMERALD, in) + 6 + 2;
		int footerH = 30;
		Rect grid = new Rect(c.x, y, c.w, c.bottom() - footerH - 6 - y);
		int n = s.pillarTitle.length;
		// All pillars share one row when the grid is at least 560 px wide or there are at most
		// two; otherwise two columns are used. For n = 4 at width 500: cols 2, rows 2, cw = (500 -
		// 6) / 2 = 247. For n = 0, cols = 1 and rows = 0, and Math.max(1, rows) avoids a division
		// by zero.
		boolean wide = grid.w >= 560 || n <= 2;
		int cols = wide ? Math.max(1, n) : 2;
		int rows = (n + cols - 1) / cols;
		int gap = 6;
		int cw = (grid.w - (cols - 1) * gap) / cols;
		int ch = (grid.h - (rows - 1) * gap) / Math.max(1, rows);
		for (int i = 0; i < n; i++) {
			int col = i % cols;
			int row = i / cols;
			// Each card starts 60 ms after the one before and takes 300 ms, rising 8 px into
			// place; card 2 begins at 120 ms.
			float t = ease(clamp((ctx.now - pageAt - 60L * i) / 300f));
			Rect card = new Rect(grid.x + col * (cw + gap),
					grid.y + row * (ch + gap) + Math.round((1f - t) * 8f), cw, ch);
			// The one-row layout passes wide as tall, so its cards use the vertical layout.
			pillar(ctx, card, s.pillarTitle[i], s.pillarText[i], s.pillarIcon[i], i, (int) (256 * t), wide);
		}

		Rect fr = new Rect(c.x, c.bottom() - footerH, c.w, footerH);
		int lw = 96;
		Rect later = new Rect(fr.x, fr.y, lw, fr.h);
		if (Widgets.button(ctx, later, K_BTN + 1, "Later", Widgets.ButtonStyle.GHOST, true)) {
			GoopyUi.close();
		}
		ctx.tooltip(later, K_BTN + 1, "Close - ::mode or the Goopy Guide opens this again");
		int nw = Math.min(230, fr.w / 2);
		Rect next = new Rect(fr.right() - nw, fr.y, nw, fr.h);
		if (Widgets.button(ctx, next, K_BTN + 2, "Choose your difficulty", Widgets.ButtonStyle.PRIMARY, true)) {
			// Unlike showPage, this only resets pageAt so the mode cards animate in; answered, the
			// dialog and the scroll are left alone.
			page = PAGE_MODES;
			pageAt = ctx.now;
		}
		Icons.chevron(next.right() - 14, next.cy(), 3.5f, 0, 2234888, 220);
		stepDots(later.right() + 10, next.x - 10, fr.cy(), 0);
	}

	/**
	 * alpha (0 to 256) scales every layer. The animation key is (K + 0x400) | i, because + binds
	 * tighter than |.
	 */
	private static void pillar(UiContext ctx, Rect r, String title, String text, int icon, int i, int alpha, boolean tall) {
		boolean hot = ctx.hover(r);
		float a = ctx.anim(K + 0x400 | i, hot);
		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 263429, alpha * 220 / 256);
		Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3,
				Gfx.mix(Theme.CARD_TOP, Theme.CARD_HOVER, a), Theme.BG_BOTTOM, alpha * 240 / 256);
		Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3,
				Gfx.mix(Theme.CARD_EDGE_LIGHT, 8216871, a), alpha);
		Gfx.hlineFade(r.x + 4, r.y + 1, r.w - 8, 13148746, alpha * 90 / 256);

		int pad = 8;
		if (tall) {
			// Vertical layout: icon disc on top, title, wrapped text below.
			float icx = r.cx();
			float icy = r.y + 24;
			Gfx.fillCircle(icx, icy, 17, 592907, alpha * 230 / 256);
			Gfx.ring(icx, icy, 17, 1.2f, Gfx.mix(8216871, 13148746, a), alpha);
			// An icon value of 65535, the largest u16, draws no icon.
			if (icon != 65535) {
				Icons.drawLarge(icon, (int) icx, (int) icy, 30, Icons.Style.NORMAL, alpha);
			}
			int ty = r.y + 46;
			Text.center(Text.bold, Text.fit(Text.bold, title, r.w - 2 * pad), r.cx(), ty, 15915406, 0, alpha);
			List<String> rows = Text.wrap(Text.small, text, r.w - 2 * pad);
			// Rows that fit between the text start (ty + 17) and 6 px above the bottom, at least
			// one. A 150 px card gives (150 - 6 - 63) / 12 = 6 rows.
			int max = Math.max(1, (r.bottom() - 6 - (ty + 17)) / 12);
			for (int k = 0; k < rows.size() && k < max; k++) {
				String s = k == max - 1 && rows.size() > max ? Text.fit(Text.small, rows.get(k) + " ...", r.w - 2 * pad) : rows.get(k);
				Text.center(Text.small, s, r.cx(), ty + 17 + k * 12, 10722696, 0, alpha);
			}
		} else {
			// Horizontal layout: icon disc on the left, text to its right.
			int tx = r.x + 54;
			int tw = r.right() - pad - tx;
			List<String> rows = Text.wrap(Text.small, text, tw);
			// For an 80 px card: (80 - 29) / 12 = 4 rows fit. With 3 rows shown, blockH = max(40,
			// 53) = 53 and by = r.y + 13. The 40 px minimum keeps the 20 px disc inside the block.
			int maxRows = Math.max(1, (r.h - 12 - 17) / 12);
			int shown = Math.min(rows.size(), maxRows);
			int blockH = Math.max(40, 17 + shown * 12);
			int by = r.y + (r.h - blockH) / 2;
			float icx = r.x + 27;
			float icy = by + blockH / 2f;
			Gfx.fillCircle(icx, icy, 20, 592907, alpha * 230 / 256);
			Gfx.ring(icx, icy, 20, 1.2f, Gfx.mix(8216871, 13148746, a), alpha);
			Gfx.ring(icx, icy, 23, 1f, 4075539, alpha * 160 / 256);
			if (icon != 65535) {
				Icons.drawLarge(icon, (int) icx, (int) icy, 34, Icons.Style.NORMAL, alpha);
			}
			int ty = by + (blockH - (17 + shown * 12)) / 2;
			Text.draw(Text.bold, Text.fit(Text.bold, title, tw), tx, ty, 15915406, 0, alpha);
			for (int k = 0; k < shown; k++) {
				String s = k == shown - 1 && rows.size() > shown ? Text.fit(Text.small, rows.get(k) + " ...", tw) : rows.get(k);
				Text.draw(Text.small, s, tx, ty + 17 + k * 12, 15525071, 0, alpha);
			}
		}
	}

	/**
	 * The total width is each dot's 16 px plus its label, plus 24 px for the connector. If the
	 * space between the buttons is narrower, nothing is drawn; otherwise the row is centred.
	 * Entries before step use the done colour and the entry at step is filled.
	 */
	private static void stepDots(int x0, int x1, int cy, int step) {
		String[] names = {"About", "Difficulty"};
		int w = 0;
		for (String n : names) {
			w += 16 + Text.width(Text.small, n);
		}
		w += 24;
		if (x1 - x0 < w) {
			return;
		}
		int x = (x0 + x1 - w) / 2;
		for (int i = 0; i < names.length; i++) {
			boolean on = i == step;
			boolean done = i < step;
			int col = on ? 15915406 : (done ? Theme.EMERALD : 7236445);
			Gfx.fillCircle(x + 6, cy, 6, 592907, 256);
			Gfx.ring(x + 6, cy, 6, 1.2f, col, 256);
			if (on) {
				Gfx.fillCircle(x + 6, cy, 3f, col, 256);
			} else if (done) {
				Gfx.fillCircle(x + 6, cy, 3f, Theme.EMERALD, 256);
			}
			Text.draw(Text.small, names[i], x + 16, Text.centerY(Text.small, cy - 7, 14), col, 0);
			x += 16 + Text.width(Text.small, names[i]);
			if (i < names.length - 1) {
				Gfx.hline(x + 4, cy, 16, 8216871, 200);
				x += 24;
			}
		}
	}

	/**
	 * Below the header the note takes at most two lines, then comes the card grid. Intro.read
	 * guarantees at least one mode, so cols = n is never zero.
	 */
	private void renderModes(UiContext ctx, Rect c, Intro s, float in) {
		int y = c.y;
		Text.draw(Text.bold, "Choose your difficulty", c.x + 2, y, 15915406, 0);
		y += 16;
		List<String> note = Text.wrap(Text.small, s.note, c.w - 4);
		for (int i = 0; i < note.size() && i < 2; i++) {
			Text.draw(Text.small, note.get(i), c.x + 2, y + i * 12, 10722696, 0);
		}
		y += Math.min(2, note.size()) * 12 + 6 + 2;

		int footerH = 30;
		Rect grid = new Rect(c.x, y, c.w, c.bottom() - footerH - 6 - y);
		int n = s.modeName.length;
		// One row when the grid is at least 520 px or there are at most two modes; otherwise two
		// columns. Cards stagger by 50 ms over 280 ms.
		boolean wide = grid.w >= 520 || n <= 2;
		int cols = wide ? n : 2;
		int rows = (n + cols - 1) / cols;
		int gap = 6;
		int cw = (grid.w - (cols - 1) * gap) / cols;
		int ch = (grid.h - (rows - 1) * gap) / Math.max(1, rows);
		for (int i = 0; i < n; i++) {
			int col = i % cols;
			int row = i / cols;
			float t = ease(clamp((ctx.now - pageAt - 50L * i) / 280f));
			Rect card = new Rect(grid.x + col * (cw + gap),
					grid.y + row * (ch + gap) + Math.round((1f - t) * 8f), cw, ch);
			// A click on any card changes selected on that same call, which also updates the play
			// label.
			if (modeCard(ctx, card, s, i, (int) (256 * t), wide)) {
				selected = i;
			}
		}

		Rect fr = new Rect(c.x, c.bottom() - footerH, c.w, footerH);
		Rect back = new Rect(fr.x, fr.y, 96, fr.h);
		if (Widgets.button(ctx, back, K_BTN + 3, "Back", Widgets.ButtonStyle.GHOST, true)) {
			page = PAGE_ABOUT;
			pageAt = ctx.now;
		}
		// The label reads modeName[selected] only when the index is valid, and the button is
		// created disabled otherwise.
		boolean ok = selected >= 0 && selected < n;
		int pw = Math.min(230, fr.w / 2);
		Rect play = new Rect(fr.right() - pw, fr.y, pw, fr.h);
		String label = ok ? "Play on " + s.modeName[selected] : "Pick a difficulty";
		if (Widgets.button(ctx, play, K_BTN + 4, label, Widgets.ButtonStyle.PRIMARY, ok)) {
			// The dialog gets the selected index and the current time; its confirmation is handled
			// at the end of render.
			confirm.show("Play on " + s.modeName[selected] + "?",
					s.modeName[selected] + ": " + s.modePace[selected]
							+ ". It's permanent - you can't change it later.",
					"Yes, " + s.modeName[selected] + " it is", false, selected, ctx.now);
		}
		stepDots(back.right() + 10, play.x - 10, fr.cy(), 1);
	}

	/**
	 * Returns whether the card was clicked. The info rows are counted first so the whole block can
	 * be centred vertically. Math.max with r.y + 9 keeps content from starting above the top when
	 * it is taller than the card.
	 */
	private boolean modeCard(UiContext ctx, Rect r, Intro s, int i, int alpha, boolean tall) {
		boolean sel = i == selected;
		boolean rec = (s.modeFlags[i] & 1) != 0;
		int accent = MODE_COLOURS[Math.min(i, MODE_COLOURS.length - 1)];
		boolean hot = ctx.hover(r);
		float a = ctx.anim(K_MODE | i, hot || sel);
		float pulse = ctx.pulse();
		if (sel) {
			Gfx.glow(r.x, r.y, r.w, r.h, 5, accent, (int) (40 + 30 * pulse), 4);
		}
		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 5, 263429, alpha * 230 / 256);
		int top = Gfx.blend(Theme.CARD_TOP, accent, sel ? 60 : (int) (18 + 22 * a));
		Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 4, top, Theme.BG_BOTTOM,
				alpha * 245 / 256);
		Gfx.fillRect(r.x + 2, r.y + 2, r.w - 4, 3, accent, alpha * (sel ? 256 : 170) / 256);
		Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 4,
				sel ? accent : Gfx.mix(Theme.CARD_EDGE_LIGHT, 8216871, a), alpha);

		int pad = 8;
		int tw = r.w - 2 * pad;
		String[] info = {s.modePace[i], s.modePerk1[i], s.modePerk2[i]};
		int infoRows = 0;
		for (String line : info) {
			if (line != null && !line.isEmpty()) {
				infoRows += Math.min(2, Text.wrap(Text.small, line, tw - 10).size());
			}
		}
		// Compact cards (side-by-side layout under 100 px tall) put the difficulty pips on the
		// name row.
		boolean compact = !tall && r.h < 100;
		// Example: tall and recommended gives 45 + 16 + 14 = 75; with three info rows, blockH = 75
		// + 4 + 36 + 4 = 119.
		int headH = tall ? 45 + (rec ? 16 : 0) + 14 : (compact ? 16 : 30);
		int blockH = headH + 4 + infoRows * 12 + 4;
		int y = Math.max(r.y + 9, r.y + (r.h - blockH) / 2);

		if (tall) {
			// Vertical layout: a gem ladder that climbs with the index, title beneath.
			float gx = r.cx();
			float gy = y + 12;
			// Mode i gets i + 1 rings, capped at four, each fainter than the last: alpha weight
			// 180 for k = 0 down to 75 for k = 3.
			for (int k = 0; k <= i && k < 4; k++) {
				Gfx.ring(gx, gy, 9 + 3 * k, 1f, accent, alpha * (180 - 35 * k) / 256);
			}
			Icons.gem(gx, gy, 6f, accent, alpha);
			y += 30;
			Text.center(Text.bold, Text.fit(Text.bold, s.modeName[i], tw), r.cx(), y,
					sel ? 15915406 : 15525071, 0, alpha);
			y += 15;
			if (rec) {
				int bw = Widgets.badgeWidth("Recommended", false);
				Widgets.badge(r.cx() - bw / 2, y, "Recommended", 13148746, null);
				y += 16;
			}
			difficultyPips(r.cx() - 27, y + 4, i, accent, alpha);
			y += 14;
		} else {
			if (sel && compact) {
				tick(r.x + pad + 6, y + 6, accent, alpha);
			} else {
				Icons.gem(r.x + pad + 6, y + 6, 5f, accent, alpha);
			}
			String name = Text.fit(Text.bold, s.modeName[i], tw - 40);
			Text.draw(Text.bold, name, r.x + pad + 16, y, sel ? 15915406 : 15525071, 0, alpha);
			int nx = r.x + pad + 16 + Text.width(Text.bold, name) + 8;
			if (rec) {
				int bw = Widgets.badgeWidth("Recommended", false);
				// The badge is dropped unless it leaves room for the pips (66 px) on compact cards
				// or the tick (22 px) on the others.
				if (nx + bw < r.right() - (compact ? 66 : 22)) {
					Widgets.badge(nx, y + 1, "Recommended", 13148746, null);
				}
			}
			if (compact) {
				difficultyPips(r.right() - pad - 56, y + 7, i, accent, alpha);
				y += 16;
			} else {
				y += 16;
				difficultyPips(r.x + pad + 2, y + 4, i, accent, alpha);
				y += 14;
			}
		}

		// Info lines: the first is the pace (with a clock), the rest get a
		// small bullet.
		Gfx.hlineFade(r.x + pad, y + 1, r.w - 2 * pad, accent, alpha * 90 / 256);
		y += 5;
		int lines = 0;
		// Each info string shows at most two rows, and drawing stops once another 12 px row would
		// pass maxY. The first non-empty string gets the clock icon even if the pace itself is
		// empty.
		int maxY = r.bottom() - 4;
		for (String line : info) {
			if (line == null || line.isEmpty()) {
				continue;
			}
			boolean pace = lines == 0;
			List<String> rows = Text.wrap(Text.small, line, tw - 10);
			for (int k = 0; k < rows.size() && k < 2 && y + 12 <= maxY; k++, y += 12) {
				if (k == 0) {
					if (pace) {
						Icons.clock(r.x + pad + 3, y + 6, 3.5f, 10722696, alpha);
					} else {
						Gfx.fillCircle(r.x + pad + 3, y + 6.5f, 1.8f, accent, alpha);
					}
				}
				Text.draw(Text.small, rows.get(k), r.x + pad + 10, y, pace ? 15525071 : 10722696, 0, alpha);
			}
			lines++;
		}

		if (sel && !compact) {
			tick(r.right() - 12, r.y + 13, accent, alpha);
		}
		return ctx.clicked(r);
	}

	/**
	 * White check mark on an accent disc, used for the selected card.
	 */
	private static void tick(float tx, float ty, int accent, int alpha) {
		Gfx.fillCircle(tx, ty, 6.5f, accent, alpha);
		Gfx.line(tx - 3f, ty, tx - 1f, ty + 2.5f, 1.6f, 0xFFFFFF, alpha);
		Gfx.line(tx - 1f, ty + 2.5f, tx + 3.2f, ty - 2.5f, 1.6f, 0xFFFFFF, alpha);
	}

	// Four pips, filled up to the mode's index.
	private static void difficultyPips(int x, int cy, int level, int accent, int alpha) {
		// Pips are 11 px wide at 14 px spacing. Level 1 fills the first two, and any level of 3 or
		// more fills all four.
		for (int k = 0; k < 4; k++) {
			float px = x + 4 + k * 14;
			if (k <= level) {
				Gfx.fillRoundRect((int) px - 5, cy - 2, 11, 5, 2, accent, alpha);
				Gfx.hline((int) px - 4, cy - 2, 9, 0xFFFFFF, alpha * 60 / 256);
			} else {
				Gfx.fillRoundRect((int) px - 5, cy - 2, 11, 5, 2, 592907, alpha);
				Gfx.roundRect((int) px - 5, cy - 2, 11, 5, 2, Theme.CARD_EDGE_LIGHT, alpha);
			}
		}
	}

	/**
	 * The rewards strip is 50 px tall with items and 22 px for the note alone. The body is split
	 * 52/48 with a 6 px gap: body.w = 620 gives a 322 px left column and a 292 px right column.
	 */
	private void renderReady(UiContext ctx, Rect c, Ready s, float in) {
		int y = hero(ctx, c, s.title, s.subtitle, 13148746, in) + 6;
		y = rewards(ctx, new Rect(c.x, y, c.w, s.rewardItem.length > 0 ? 50 : 22), s) + 6;

		int footerH = 30;
		Rect body = new Rect(c.x, y, c.w, c.bottom() - footerH - 6 - y);
		int lw = body.w * 52 / 100;
		Rect left = new Rect(body.x, body.y, lw, body.h);
		Rect right = new Rect(body.x + lw + 6, body.y, body.w - lw - 6, body.h);
		goals(ctx, left, s);
		steps(ctx, right, s);

		// Bottom row: Vote and Discord on the left, Start playing on the right.
		Rect fr = new Rect(c.x, c.bottom() - footerH, c.w, footerH);
		// Each social button gets up to 100 px; at fr.w = 620 that is min(100, 210) = 100. Start
		// playing then takes up to 180 px of what remains.
		int bw = Math.min(100, (fr.w - 200) / 2);
		Rect vote = new Rect(fr.x, fr.y, bw, fr.h);
		Rect disc = new Rect(vote.right() + 6, fr.y, bw, fr.h);
		// Both buttons stay disabled for 800 ms after any send, which guards against double sends.
		// sentAt starts at 0, so they are enabled at first.
		if (Widgets.button(ctx, vote, K_BTN + 5, "Vote", Widgets.ButtonStyle.SECONDARY, ctx.now - sentAt > 800)) {
			send("vote");
		}
		ctx.tooltip(vote, K_BTN + 5, "Vote for the server - free rewards (::vote)");
		if (Widgets.button(ctx, disc, K_BTN + 6, "Discord", Widgets.ButtonStyle.SECONDARY, ctx.now - sentAt > 800)) {
			send("discord");
		}
		ctx.tooltip(disc, K_BTN + 6, "Join our Discord (::discord)");
		int pw = Math.min(180, fr.right() - disc.right() - 6);
		Rect play = new Rect(fr.right() - pw, fr.y, pw, fr.h);
		if (Widgets.button(ctx, play, K_BTN + 7, "Start playing", Widgets.ButtonStyle.PRIMARY, true)) {
			GoopyUi.close();
		}
		ctx.tooltip(play, K_BTN + 7, s.footer);
	}

	/**
	 * Returns the strip's bottom edge whether or not there are items. The gap is clamped to 2 to 8
	 * px: r.w = 620 gives avail = 536, and n = 5 gives (536 - 190) / 5 = 69, clamped to 8. Slots
	 * that would cross the right edge are not drawn.
	 */
	private int rewards(UiContext ctx, Rect r, Ready s) {
		int n = s.rewardItem.length;
		if (n == 0) {
			if (s.rewardsNote != null && !s.rewardsNote.isEmpty()) {
				Icons.star(r.x + 7, r.cy(), 4.5f, true, 13148746, 256);
				Text.draw(Text.small, Text.fit(Text.small, s.rewardsNote, r.w - 20), r.x + 16,
						Text.centerY(Text.small, r.y, r.h), 10722696, 0);
			}
			return r.bottom();
		}
		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 263429, 220);
		Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3,
				Gfx.blend(Theme.CARD_TOP, 4075539, 80), Theme.BG_BOTTOM, 240);
		Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, 8216871, 230);
		int labelW = 74;
		Text.draw(Text.small, "Starter", r.x + 10, r.y + 12, 13148746, 0);
		Text.draw(Text.bold, "reward", r.x + 10, r.y + 24, 15915406, 0);
		int slot = 38;
		int avail = r.w - labelW - 10;
		int gap = Math.max(2, Math.min(8, (avail - n * slot) / Math.max(1, n)));
		int x = r.x + labelW;
		int sy = r.y + (r.h - slot) / 2;
		for (int i = 0; i < n && x + slot <= r.right() - 4; i++, x += slot + gap) {
			// Slot pops in on entry, then a single gleam once it has landed.
			float t = ease(clamp((ctx.now - pageAt - 120 - 70L * i) / 260f));
			int a = (int) (256 * t);
			Gfx.fillRoundRect(x, sy, slot, slot, 3, 592907, a);
			Gfx.roundRect(x, sy, slot, slot, 3, Theme.WELL_EDGE, a);
			if (t > 0.98f) {
				float shine = clamp((ctx.now - pageAt - 400 - 70L * i) / 500f);
				if (shine < 1f) {
					Gfx.fillRoundRect(x, sy, slot, slot, 3, 15915406, (int) (70 * (1f - shine)));
				}
			}
			Icons.drawItemFit(s.rewardItem[i], x + slot / 2, sy + slot / 2 + Math.round((1f - t) * 6f), 32, Icons.Style.NORMAL, a);
			String amt = s.rewardAmount[i];
			if (amt != null && !amt.isEmpty()) {
				Text.draw(Text.small, amt, x + 2, sy + 1, 16776960, 0, a);
			}
		}
		return r.bottom();
	}

	/**
	 * With no goals, only a star and up to four lines of the note are shown. Otherwise the list
	 * scrolls: five rows make 5 * 33 - 3 = 162 px of content, and the row width shrinks by the
	 * gutter when that exceeds the view. begin must run before the rows and end after them.
	 */
	private void goals(UiContext ctx, Rect r, Ready s) {
		int n = s.goalTitle.length;
		String head = "Starter tasks";
		Text.draw(Text.bold, head, r.x + 2, r.y, 15915406, 0);
		if (n > 0) {
			String count = s.goalsDone() + " / " + n + " done";
			Text.right(Text.small, count, r.right() - 2, r.y + 2, 10722696, 0);
		}
		Rect well = new Rect(r.x, r.y + 16, r.w, r.h - 16);
		Widgets.well(well);

		if (n == 0) {
			Rect inner = well.inset(8);
			Icons.star(inner.cx(), inner.y + 16, 7f, true, 13148746, 256);
			List<String> rows = Text.wrap(Text.small, s.goalsNote, inner.w);
			for (int i = 0; i < rows.size() && i < 4; i++) {
				Text.center(Text.small, rows.get(i), inner.cx(), inner.y + 30 + i * 12, 10722696, 0);
			}
			return;
		}
		int noteH = 14;
		Rect view = new Rect(well.x + 4, well.y + 4, well.w - 8, well.h - 8 - noteH);
		int rowH = 30;
		int gap = 3;
		int contentH = n * (rowH + gap) - gap;
		int off = goalsScroll.begin(ctx, view, contentH);
		int rw = view.w - (contentH > view.h ? ScrollArea.gutter() : 0);
		// The first unfinished task is the "current" one and glows.
		int next = -1;
		for (int i = 0; i < n; i++) {
			if (!s.goalDone[i]) {
				next = i;
				break;
			}
		}
		for (int i = 0; i < n; i++) {
			int ry = i * (rowH + gap);
			// ry is measured in content space; rows outside the scrolled view are skipped, and the
			// rest are shifted up by off.
			if (!goalsScroll.visible(ry, rowH)) {
				continue;
			}
			goalRow(ctx, new Rect(view.x, view.y + ry - off, rw, rowH), s, i, i == next);
		}
		goalsScroll.end(ctx);
		Text.draw(Text.small, Text.fit(Text.small, s.goalsNote, well.w - 10),
				well.x + 5, well.bottom() - noteH, 13148746, 0);
	}

	/**
	 * Done rows show a check disc; the others show their 1-based number, pulsing for the current
	 * task. The progress text is right-aligned and the title is narrowed to leave room for it.
	 */
	private void goalRow(UiContext ctx, Rect r, Ready s, int i, boolean isNext) {
		boolean done = s.goalDone[i];
		boolean hot = ctx.hover(r);
		float a = ctx.anim(K_ROW | i, hot);
		float pulse = ctx.pulse();
		int top = isNext ? Gfx.blend(Theme.CARD_TOP, 4075539, 60)
				: Gfx.mix(Theme.CARD_TOP, Theme.CARD_HOVER, a);
		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 3, 263429, 220);
		Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 2, top, Theme.BG_BOTTOM, 235);
		int edge = done ? Theme.EMERALD_DARK
				: isNext ? Gfx.mix(8216871, 15915406, 0.3f + 0.4f * pulse)
				: Theme.CARD_EDGE_LIGHT;
		Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 2, edge, 220);

		float ccx = r.x + 14;
		float ccy = r.cy();
		if (done) {
			Gfx.fillCircle(ccx, ccy, 8, Theme.EMERALD_DARK, 256);
			Gfx.fillCircle(ccx, ccy - 0.5f, 7f, Theme.EMERALD, 256);
			Gfx.line(ccx - 3.5f, ccy, ccx - 1f, ccy + 2.5f, 1.8f, 0xFFFFFF, 256);
			Gfx.line(ccx - 1f, ccy + 2.5f, ccx + 4f, ccy - 3f, 1.8f, 0xFFFFFF, 256);
		} else {
			Gfx.fillCircle(ccx, ccy, 8, 592907, 256);
			Gfx.ring(ccx, ccy, 7.5f, 1.3f, isNext ? Gfx.mix(13148746, 15915406, pulse) : 7236445, 256);
			Text.center(Text.small, Integer.toString(i + 1), (int) ccx, Text.centerY(Text.small, r.y, r.h),
					isNext ? 15915406 : 7236445, 0);
		}
		int tx = r.x + 28;
		String prog = s.goalProgress[i];
		int pw = prog != null && !prog.isEmpty() ? Text.width(Text.small, prog) + 8 : 0;
		int tw = r.right() - 6 - tx - pw;
		Text.draw(Text.small, Text.fit(Text.small, s.goalTitle[i], tw), tx, r.y + 3,
				done ? Theme.EMERALD_LIGHT : 15525071, 0);
		String sub = done ? "Done - " + s.goalReward[i]
				: s.goalHint[i] + "  -  " + s.goalReward[i];
		Text.draw(Text.small, Text.fit(Text.small, sub, r.right() - 6 - tx), tx, r.y + 16,
				done ? 7236445 : 10722696, 0);
		if (pw > 0) {
			Text.right(Text.small, prog, r.right() - 6, r.y + 3, 15915406, 0);
		}
		ctx.tooltip(r, K_ROW | 0x100 | i, s.goalHint[i] + " - reward: " + s.goalReward[i]);
	}

	/**
	 * Card height is the available height split evenly, kept between 20 and 52 px: 172 px for four
	 * cards gives 43. A card that would pass the bottom stops the loop.
	 */
	private void steps(UiContext ctx, Rect r, Ready s) {
		Text.draw(Text.bold, "Where next", r.x + 2, r.y, 15915406, 0);
		int n = s.stepTitle.length;
		int y = r.y + 16;
		int gap = 4;
		int h = n == 0 ? 0 : Math.max(20, Math.min(52, (r.bottom() - y - (n - 1) * gap) / n));
		for (int i = 0; i < n; i++) {
			Rect card = new Rect(r.x, y, r.w, h);
			if (card.bottom() > r.bottom()) {
				break;
			}
			float t = ease(clamp((ctx.now - pageAt - 200 - 60L * i) / 260f));
			// Cards slide in 10 px from the right, starting at 200 + 60i ms.
			step(ctx, card.offset(Math.round((1f - t) * 10f), 0), s, i, (int) (256 * t));
			y += h + gap;
		}
	}

	/**
	 * The icon is at most 24 px and shrinks on short cards. Cards at least 30 px tall add wrapped
	 * text under the title. The title is narrowed by the badge width even when the badge is then
	 * left out for lack of room.
	 */
	private static void step(UiContext ctx, Rect r, Ready s, int i, int alpha) {
		boolean hot = ctx.hover(r);
		float a = ctx.anim(K_STEP | i, hot);
		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 3, 263429, alpha * 220 / 256);
		Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 2,
				Gfx.mix(Theme.CARD_TOP, Theme.CARD_HOVER, a), Theme.BG_BOTTOM, alpha * 235 / 256);
		Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 2,
				Gfx.mix(Theme.CARD_EDGE_LIGHT, 8216871, a), alpha);
		int ic = Math.min(24, r.h - 6);
		float icx = r.x + 4 + ic / 2f + 2;
		float icy = r.cy();
		Gfx.fillCircle(icx, icy, ic / 2f + 1, 592907, alpha * 220 / 256);
		if (s.stepIcon[i] != 65535) {
			Icons.drawItemFit(s.stepIcon[i], (int) icx, (int) icy, ic, Icons.Style.NORMAL, alpha);
		}
		int tx = r.x + ic + 12;
		int tw = r.right() - 6 - tx;
		String cmd = s.stepCommand[i];
		int bw = cmd != null && !cmd.isEmpty() ? Widgets.badgeWidth(cmd, false) : 0;
		boolean twoRows = r.h >= 30;
		int ty = twoRows ? r.y + 4 : Text.centerY(Text.small, r.y, r.h);
		Text.draw(Text.bold, Text.fit(Text.bold, s.stepTitle[i], tw - bw - 6), tx, twoRows ? r.y + 4 : ty - 1,
				15915406, 0, alpha);
		if (bw > 0 && bw + 40 < tw) {
			Widgets.badge(r.right() - 6 - bw, r.y + 5, cmd, 13148746, null);
		}
		if (twoRows) {
			List<String> rows = Text.wrap(Text.small, s.stepText[i], tw);
			// Text rows that fit below r.y + 18, with at least one kept.
			int max = Math.max(1, (r.bottom() - 2 - (r.y + 18)) / 12);
			for (int k = 0; k < rows.size() && k < max; k++) {
				String line = k == max - 1 && rows.size() > max ? Text.fit(Text.small, rows.get(k) + " ...", tw) : rows.get(k);
				Text.draw(Text.small, line, tx, r.y + 18 + k * 12, 10722696, 0, alpha);
			}
		}
		ctx.tooltip(r, K_STEP | 0x100 | i, (cmd != null && !cmd.isEmpty() ? cmd + " - " : "") + s.stepText[i]);
	}

	/**
	 * Keeps animation progress in [0, 1]; before a card's start time the raw value is negative and
	 * maps to 0.
	 */
	private static float clamp(float v) {
		return v < 0 ? 0 : (v > 1 ? 1 : v);
	}
}
