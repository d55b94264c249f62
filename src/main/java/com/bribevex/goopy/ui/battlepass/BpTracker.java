package com.bribevex.goopy.ui.battlepass;

import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.GoopyUiProtocol;
import com.bribevex.goopy.ui.Icons;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.Theme;
import com.bribevex.goopy.ui.UiContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The "tracking panel": a slim panel that floats over the game view showing the
 * challenges the server reports as tracked - each with a live progress bar. The client
 * draws what the server sends.
 *
 * <p>Kept deliberately small and out of the way: collapsible (a thin bar with one
 * progress tick per line), compact lines, and placed clear of the other HUD panels.
 * Completing a challenge does NOT drop it instantly - it flashes, holds for a beat so
 * the player registers the win, then fades out.
 */
final class BpTracker {

	/**
	 * Per-widget animation and tooltip keys are this value OR'd with a small id (1-3, 0x10+i,
	 * 0x20+i); those ids only touch low bits that are zero here, so the keys stay distinct.
	 */
	private static final long TRACKER_KEY = 0x40700000000L;
	private static final int HEADER_H = 18;
	private static final int LINE_H = 22;
	private static final int PAD_TOP = 3, PAD_BOTTOM = 5, SIDE = 8;
	private static final int COLLAPSED_H = 20;
	/** How long a completed line pulses, how long it stays listed, and how long its final fade-out takes. */
	private static final long FLASH_MS = 1800L, GHOST_MS = 5200L, FADE_MS = 900L;

	/** A line currently on the tracker, remembered (so a completed line can ghost out). */
	static final class Shown {
		final BattlePassData.TrackedLine line;
		/** System.currentTimeMillis when it completed (0 = still live). */
		final long completedAt;
		Shown(BattlePassData.TrackedLine line, long completedAt) {
			this.line = line;
			this.completedAt = completedAt;
		}
	}

	/**
	 * Server lines come first in server order, then completed lines kept to ghost out; row index i
	 * in render and menu hit-testing follows this order.
	 */
	private List<Shown> shown = new ArrayList<>();
	private boolean received;
	private long openSentAt;
	private int menuLine = -1;
	/** When the tracker first appeared this cycle, for a brief fade-in. */
	private long shownAt;

	// =====================================================================
	// Persisted collapsed / hidden state (prefs file).
	// =====================================================================
	private static volatile boolean hidden;
	private static volatile boolean collapsed;
	private static volatile boolean prefsLoaded;
	/** 0 = none, 1 = notify hide, 2 = notify show: dialog-thread -> render-thread handoff. */
	private static volatile int pendingToast;

	private static java.io.File prefsFile() {
		try {
			return new java.io.File(com.bribevex.Configuration.APP_DIRECTORY, "goopy-ui.properties");
		} catch (Throwable t) { return null; }
	}

	/**
	 * prefsLoaded is set before the read, so a missing or unreadable file is tried only once and
	 * both flags stay false.
	 */
	static synchronized void loadPrefs() {
		if (prefsLoaded) return;
		prefsLoaded = true;
		java.io.File f = prefsFile();
		if (f == null || !f.isFile()) return;
		java.util.Properties p = new java.util.Properties();
		try (java.io.InputStream in = new java.io.FileInputStream(f)) {
			p.load(in);
		} catch (Exception e) { return; }
		hidden = "true".equalsIgnoreCase(p.getProperty("bpTrackerHidden", "false").trim());
		collapsed = "true".equalsIgnoreCase(p.getProperty("bpTrackerCollapsed", "false").trim());
	}

	/**
	 * The existing file is loaded first so other keys sharing it survive the rewrite; any read or
	 * write failure is ignored and the change just isn't persisted.
	 */
	static synchronized void savePrefs() {
		java.io.File f = prefsFile();
		if (f == null) return;
		java.util.Properties p = new java.util.Properties();
		try (java.io.InputStream in = new java.io.FileInputStream(f)) {
			p.load(in);
		} catch (Exception ignored) {}
		p.setProperty("bpTrackerHidden", Boolean.toString(hidden));
		p.setProperty("bpTrackerCollapsed", Boolean.toString(collapsed));
		try {
			java.io.File dir = f.getParentFile();
			if (dir != null) dir.mkdirs();
			try (java.io.OutputStream out = new java.io.FileOutputStream(f)) {
				p.store(out, "Goopy's RSPS interface options");
			}
		} catch (Exception ignored) {}
	}

	static boolean isHidden() {
		loadPrefs();
		return hidden;
	}

	/** Hide/show the whole tracker, optionally with a confirmation toast. */
	static void setHidden(boolean hide, boolean toast) {
		loadPrefs();
		// An unchanged value skips both the file write and the toast.
		if (hidden == hide) return;
		hidden = hide;
		savePrefs();
		if (toast) {
			com.bribevex.goopy.ui.GoopyUi.toast(hide
					? "Challenge tracker hidden - show it again from the Battle Pass or the Goopy side panel."
					: "Challenge tracker shown.", 0);
		}
	}

	/**
	 * Flip visibility from the menu/dialog threads (the side-panel row): toggles and
	 * persists immediately, deferring the hide/show confirmation toast to the next
	 * render frame.
	 */
	static void toggleHiddenFromSidePanel() {
		// Unlike setHidden this always flips and always queues a toast; the toast waits for
		// hudRect because this runs off the render thread.
		loadPrefs();
		hidden = !hidden;
		savePrefs();
		pendingToast = hidden ? 1 : 2;
	}

	/** Collapse/expand the tracker. */
	static void setCollapsed(boolean collapse) {
		loadPrefs();
		if (collapsed == collapse) return;
		collapsed = collapse;
		savePrefs();
	}

	/** Preview-mode override (no prefs written): force the tracker's view state. */
	static void setForPreview(boolean hide, boolean collapse) {
		prefsLoaded = true; // stop loadPrefs from overwriting the forced state
		hidden = hide;
		collapsed = collapse;
	}

	/** The server pushed the current tracked set. */
	void onTracker(BattlePassData.TrackedLine[] lines, long now) {
		// Rebuilt from scratch on every push; only completion timestamps and recent ghosts carry
		// over from the previous list.
		java.util.List<Shown> next = new java.util.ArrayList<>();
		// Server set first, in its order.
		for (BattlePassData.TrackedLine l : lines) {
			long at = 0;
			if (l.completed()) {
				// Keep a completion's original timestamp so the ghost timer is stable
				// across re-pushes; start it when we first see the line completed.
				Shown old = find(l);
				at = (old != null && old.completedAt > 0) ? old.completedAt : now;
			}
			next.add(new Shown(l, at));
		}
		// Then any completed line the server already swapped out, so a win is felt.
		for (Shown s : shown) {
			// A completed line stays only inside its GHOST_MS window (5.2 s after completion), and
			// never twice if the server still sends it.
			boolean keep = s.completedAt > 0 && (now - s.completedAt) < GHOST_MS;
			if (keep && !contains(next, s.line)) next.add(s);
		}
		// The fade-in restarts only when the tracker goes from empty to non-empty, not on every
		// push.
		if (shown.isEmpty() && !next.isEmpty()) shownAt = now;
		shown = next;
		received = true;
	}

	private Shown find(BattlePassData.TrackedLine line) {
		for (Shown s : shown) if (s.line.same(line)) return s;
		return null;
	}

	private static boolean contains(List<Shown> list, BattlePassData.TrackedLine line) {
		for (Shown s : list) if (s.line.same(line)) return true;
		return false;
	}

	/**
	 * Until the next push hudRect returns null, so nothing draws.
	 */
	void reset() {
		shown = new ArrayList<>();
		received = false;
		menuLine = -1;
	}

	/**
	 * This also prunes expired ghosts from shown, so callers see the same trimmed list; a line
	 * completed at t drops out at t+5200 ms.
	 */
	private List<Shown> visible(long now) {
		List<Shown> out = new ArrayList<>(shown.size());
		for (Shown s : shown) {
			if (s.completedAt != 0 && now - s.completedAt >= GHOST_MS) continue; // drifted away
			out.add(s);
		}
		if (out.size() != shown.size()) shown = out;
		return out;
	}

	/** Fully-live (not-yet-complete) tracked challenges. */
	int trackedCount() {
		int n = 0;
		for (Shown s : shown) if (s.completedAt == 0) n++;
		return n;
	}

	// =====================================================================
	// Placement + rendering
	// =====================================================================

	/** Null when there is nothing to show; otherwise the panel rect (or a collapsed bar). */
	Rect hudRect(Rect vp) {
		// Nothing draws until the first server push, even with lines cached.
		if (vp == null || !received) return null;
		// Deliver a hide/show toast queued by the side-panel row (render thread only).
		final int pt = pendingToast;
		if (pt != 0) {
			pendingToast = 0;
			com.bribevex.goopy.ui.GoopyUi.toast(pt == 1
					? "Challenge tracker hidden - show it again from the Battle Pass or the Goopy side panel."
					: "Challenge tracker shown.", 0);
		}
		if (isHidden()) return null;
		long now = System.currentTimeMillis();
		List<Shown> lines = visible(now);
		if (lines.isEmpty()) return null;
		boolean sm = vp.w < 600;
		int w = sm ? 184 : 204;
		int margin = sm ? 6 : 8;
		// For example three expanded lines give 18 + 3 + 3*22 + 5 = 92 px; collapsed is always 20
		// px.
		int h = collapsed ? COLLAPSED_H
				: HEADER_H + PAD_TOP + lines.size() * LINE_H + PAD_BOTTOM;
		int top = vp.y + (sm ? 22 : 24);

		// Collect everything the panel must clear (the shared HUD list plus padded
		// HUD panels 7 and 9 of this frame), then let the shared placer find a free spot.
		List<Rect> avoid = new ArrayList<>();
		for (Rect b : com.bribevex.goopy.ui.GoopyUi.hudAvoid()) if (b != null) avoid.add(b);
		Rect stack = com.bribevex.goopy.ui.GoopyUi.hudRectThisFrame(GoopyUiProtocol.SCREEN_WELCOME_TOUR);
		// Panels 7 and 9 are grown by 4 px on every side so the tracker keeps a gap from them.
		if (stack != null) avoid.add(new Rect(stack.x - 4, stack.y - 4, stack.w + 8, stack.h + 8));
		Rect armor = com.bribevex.goopy.ui.GoopyUi.hudRectThisFrame(GoopyUiProtocol.SCREEN_EVOLVING_ARMOUR);
		if (armor != null) avoid.add(new Rect(armor.x - 4, armor.y - 4, armor.w + 8, armor.h + 8));
		return com.bribevex.goopy.ui.GoopyUi.placeHudPanel(vp, w, h, margin, top, avoid);
	}

	void render(UiContext ctx, Rect r) {
		long now = ctx.now;
		List<Shown> lines = visible(now);
		// A gentle fade-in on first appearance this cycle.
		float appear = Math.min(1f, (now - shownAt) / 200f);
		int alpha = Math.round(256 * appear);

		shadow(r, alpha);
		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 0x040505, alpha);
		Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3,
				0x17241D, Theme.BG_BOTTOM, Math.round(232 * appear));
		// A freshly completed line pulses the rim.
		boolean anyDone = false;
		for (Shown s : lines) if (s.completedAt > 0 && now - s.completedAt < FLASH_MS) anyDone = true;
		// The rim pulses only while some line is inside its first FLASH_MS (1.8 s) after
		// completion.
		float rim = anyDone ? (0.5f + 0.5f * (float) Math.sin(now / 140.0)) : 0f;
		Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, Gfx.mix(0x7D6127, 0xF2D98E, rim), alpha);

		if (collapsed) {
			renderCollapsed(ctx, r, lines);
			return;
		}

		Gfx.pushClip(r.x, r.y, r.w, r.h);
		int x = r.x + SIDE, cw = r.w - SIDE * 2, y = r.y + PAD_TOP;

		// Header: a crown mark, the title, live count, fold + hide boxes.
		Gfx.gradientV(r.x + 2, r.y + 2, r.w - 4, HEADER_H, 0x1F3A2B, 0x15211B, 200);
		BpGfx.crown(x + 5, y + 9f, 4.6f, 0xC8A24A, 256);
		Rect close = new Rect(r.right() - SIDE - 12, y + 3, 12, 12);
		Rect fold = new Rect(close.x - 15, y + 3, 12, 12);
		Text.draw(Text.small, "Challenges", x + 14, Text.centerY(Text.small, y, HEADER_H),
				0xF2D98E, 0);
		// The live count excludes ghost lines; the denominator is fixed at 3.
		String count = trackedCount() + "/" + 3;
		Text.right(Text.small, count, fold.x - 5, Text.centerY(Text.small, y, HEADER_H),
				0x6E6B5D, -1);
		if (smallButton(ctx, fold, TRACKER_KEY | 1, false)) setCollapsed(true);
		ctx.tooltip(fold, TRACKER_KEY | 1, "Collapse the tracker");
		if (smallButton(ctx, close, TRACKER_KEY | 2, true)) setHidden(true, true);
		ctx.tooltip(close, TRACKER_KEY | 2, "Hide the tracker");
		y += HEADER_H;
		Gfx.hline(r.x + 4, y, r.w - 8, 0x3E3013, 220);

		for (int i = 0; i < lines.size(); i++) {
			Rect b = new Rect(r.x + 2, y + 1, r.w - 4, LINE_H);
			renderLine(ctx, b, lines.get(i), x, cw, now, i);
			y += LINE_H;
		}
		Gfx.popClip();
	}

	private void renderLine(UiContext ctx, Rect b, Shown s, int x, int cw, long now, int i) {
		BattlePassData.TrackedLine l = s.line;
		boolean done = s.completedAt > 0;
		long age = done ? now - s.completedAt : 0;
		// Fade out near the end of the ghost window.
		int alpha = 256;
		if (done && age > GHOST_MS - FADE_MS) {
			// The last FADE_MS of the ghost window fades linearly: age 4300 gives 256, age 4750
			// gives 256*450/900 = 128, age 5200 gives 0.
			alpha = Math.max(0, Math.round(256 * (GHOST_MS - age) / (float) FADE_MS));
		}
		boolean hot = ctx.hover(b);
		// The hover animation is keyed by row position, not by challenge, so it follows the slot
		// when lines reorder.
		float hv = ctx.anim(TRACKER_KEY | (0x10 + i), hot);
		if (done) {
			float pulse = age < FLASH_MS ? (0.5f + 0.5f * (float) Math.sin(age / 110.0)) : 0.25f;
			Gfx.fillRoundRect(b.x + 1, b.y, b.w - 2, b.h - 1, 3, 0xC8A24A,
					Math.round(alpha * (0.10f + 0.22f * pulse)));
		} else if (hv > 0.01f) {
			Gfx.fillRoundRect(b.x + 1, b.y, b.w - 2, b.h - 1, 3, Theme.CARD_HOVER,
					Math.round(200 * hv));
		}

		int color = BpGfx.categoryColor(l.category);
		// Category dot.
		int ty = b.y + 2;
		Gfx.fillCircle(x + 2.5f, ty + 6.5f, 2.6f, 0x040505, alpha);
		Gfx.fillCircle(x + 2.5f, ty + 6.5f, 2.0f, done ? 0xF2D98E : color, alpha);

		// Name (left) + progress fraction (right).
		String nums = done ? "Complete!"
				: (number(Math.min(l.progress, l.target)) + " / " + number(l.target));
		int nw = Text.width(Text.small, nums);
		int nameX = x + 9;
		// The name gets whatever width is left after the fraction text and a 6 px gap.
		String nm = Text.fit(Text.small, l.name, (x + cw) - nw - 6 - nameX);
		Text.draw(Text.small, nm, nameX, ty, done ? 0xF2D98E : Gfx.mix(0xECE4CF, 0xFFFFFF, hv * 0.4f), 0, alpha);
		Text.draw(Text.small, nums, (x + cw) - nw, ty, done ? 0xF2D98E : Theme.EMERALD_LIGHT, 0, alpha);

		// Progress bar.
		int by = b.y + LINE_H - 7;
		int bw = cw - 9;
		int bx = nameX;
		// A target of zero or less draws an empty bar instead of dividing by it.
		float frac = done ? 1f : (l.target <= 0 ? 0f : Math.min(1f, l.progress / (float) l.target));
		Gfx.fillRoundRect(bx, by, bw, 4, 2, 0x090C0B, alpha);
		Gfx.roundRect(bx, by, bw, 4, 2, Theme.WELL_EDGE, alpha / 2);
		int fw = Math.round(bw * frac);
		if (fw > 0) {
			if (done) {
				Gfx.gradientRoundRect(bx, by, fw, 4, 2, 0xF2D98E, 0xC8A24A, alpha);
			} else {
				Gfx.gradientRoundRect(bx, by, fw, 4, 2, Theme.EMERALD_LIGHT, Theme.EMERALD, alpha);
				Gfx.hline(bx + 1, by, Math.max(0, fw - 2), 0xFFFFFF, alpha / 5);
			}
		}

		// Click opens the Battle Pass on the line's weekly or daily page.
		if (!done) {
			ctx.tooltip(b, TRACKER_KEY | (0x20 + i),
					(l.weekly() ? "Weekly" : "Daily") + " - " + BpGfx.categoryLabel(l.category)
							+ ". Click to open the Battle Pass.");
			if (ctx.clicked(b)) open(l.weekly(), now);
		}
	}

	private void renderCollapsed(UiContext ctx, Rect r, List<Shown> lines) {
		boolean hot = ctx.hover(r);
		float hv = ctx.anim(TRACKER_KEY | 3, hot);
		if (hv > 0.01f) Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, 0xC8A24A, Math.round(200 * hv));
		Gfx.pushClip(r.x, r.y, r.w, r.h);
		// Chevron + crown + "Challenges", then slim progress ticks that can be
		// glanced at without expanding.
		Icons.chevron(r.x + 11, r.cy(), 3.2f, 3, Gfx.mix(0xC8A24A, 0xF2D98E, hv), 256);
		BpGfx.crown(r.x + 24, r.cy(), 4.4f, 0xC8A24A, 256);
		Text.draw(Text.small, "Challenges", r.x + 33, Text.centerY(Text.small, r.y, r.h),
				0xF2D98E, 0);
		// One tick per line, filling with that line's progress.
		int count = lines.size();
		int bw = 18, gap = 3;
		// Ticks are right-aligned: three lines take 3*18 + 2*3 = 60 px, ending SIDE px from the
		// right edge.
		int bx = (r.right() - SIDE) - (count * bw + (count - 1) * gap);
		for (int i = 0; i < count; i++) {
			BattlePassData.TrackedLine l = lines.get(i).line;
			boolean done = lines.get(i).completedAt > 0;
			float frac = done ? 1f : (l.target <= 0 ? 0f : Math.min(1f, l.progress / (float) l.target));
			int x = bx + i * (bw + gap);
			int y = r.cy() - 2;
			Gfx.fillRoundRect(x, y, bw, 4, 2, 0x090C0B, 256);
			int fw = Math.round(bw * frac);
			if (fw > 0) Gfx.fillRoundRect(x, y, fw, 4, 2, done ? 0xF2D98E : Theme.EMERALD, 256);
		}
		Gfx.popClip();
		ctx.tooltip(r, TRACKER_KEY | 3, "Show the challenge tracker");
		if (ctx.clicked(r)) setCollapsed(false);
	}

	// =====================================================================
	// Shared bits
	// =====================================================================

	private static void shadow(Rect r, int alpha) {
		for (int i = 1; i <= 4; i++) {
			float f = 1f - i / 5f;
			Gfx.roundRect(r.x - i, r.y - i + 2, r.w + i * 2, r.h + i * 2, i + 3, 0x000000,
					Math.round(80 * f * f * alpha / 256f));
		}
	}

	private static boolean smallButton(UiContext ctx, Rect r, long key, boolean cross) {
		boolean hot = ctx.hover(r);
		float h = ctx.anim(key, hot);
		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 3, 0x040505, 256);
		Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 2, Gfx.mix(0x26302A, 0x34443A, h),
				0x141A17, 256);
		int color = Gfx.mix(0xC8A24A, 0xF2D98E, h);
		float cx2 = r.cx() + 0.5f, cy2 = r.cy() + 0.5f;
		if (cross) Icons.cross(cx2, cy2, 2.6f, 1.3f, color, 256);
		else Icons.chevron(cx2, cy2, 2.6f, 1, color, 256);
		return ctx.clicked(r);
	}

	/** Open the Battle Pass (throttled to once a second). */
	private void open(boolean weekly, long now) {
		// Clicks within 1000 ms of the last sent open are dropped.
		if (now - openSentAt < 1000) return;
		openSentAt = now;
		// Argument 2 opens the weekly page, 1 the daily page.
		com.bribevex.goopy.ui.GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_BATTLE_PASS, "open", weekly ? 2 : 1);
	}

	// =====================================================================
	// Right-click menu
	// =====================================================================

	private Rect lastRect;
	private final List<Integer> menuActions = new ArrayList<>();
	private static final int MENU_OPEN = 0, MENU_FOLD = 1, MENU_HIDE = 2;

	/**
	 * menuOptions hit-tests against this rect, so it must be the one last drawn; until set, no
	 * menu is offered.
	 */
	void rememberRect(Rect r) {
		lastRect = r;
	}

	/**
	 * Returns null outside the panel; menuActions is rebuilt in step with the returned labels, so
	 * menuSelected indexes match them.
	 */
	String[] menuOptions(int mx, int my) {
		Rect r = lastRect;
		if (r == null || !r.contains(mx, my)) return null;
		menuActions.clear();
		List<String> out = new ArrayList<>();
		menuLine = -1;
		if (!collapsed) {
			// Rebuild the same line rows (below the header) to find which the click hit.
			int y = r.y + PAD_TOP + HEADER_H;
			List<Shown> lines = visible(System.currentTimeMillis());
			// Integer division truncates toward zero, so a click just above the first row would
			// also give 0; the my >= y test rejects it.
			int idx = (my - y) / LINE_H;
			if (my >= y && idx >= 0 && idx < lines.size() && lines.get(idx).completedAt == 0) {
				menuLine = idx;
				out.add("Open @gre@Battle Pass@whi@ (" + (lines.get(idx).line.weekly() ? "Weekly" : "Daily") + ")");
				menuActions.add(MENU_OPEN);
			}
		}
		out.add((collapsed ? "Expand" : "Collapse") + " @gre@challenge tracker");
		menuActions.add(MENU_FOLD);
		out.add("Hide @gre@challenge tracker");
		menuActions.add(MENU_HIDE);
		return out.toArray(new String[0]);
	}

	/**
	 * The index refers to the list most recently returned by menuOptions.
	 */
	void menuSelected(int index) {
		if (index < 0 || index >= menuActions.size()) return;
		switch (menuActions.get(index)) {
			case MENU_OPEN -> {
				List<Shown> lines = visible(System.currentTimeMillis());
				// The visible list is read again here and may have shrunk since the menu was
				// built, hence the bounds check.
				if (menuLine >= 0 && menuLine < lines.size())
					open(lines.get(menuLine).line.weekly(), System.currentTimeMillis());
			}
			case MENU_FOLD -> setCollapsed(!collapsed);
			case MENU_HIDE -> setHidden(true, true);
		}
	}

	// =====================================================================
	// Pin glyph
	// =====================================================================

	/** A small push-pin (tilted), outlined; {@code filled} solid-fills the head. */
	static void pin(float cx, float cy, float r, boolean filled, int color, int alpha) {
		// Pin head centred up-right, needle pointing down-left at ~45 deg.
		float hx = cx + r * 0.25f, hy = cy - r * 0.35f;
		Gfx.line(hx - r * 0.20f, hy + r * 0.20f, cx - r * 0.95f, cy + r * 0.95f, 1.2f, color, alpha);
		Gfx.fillCircle(hx, hy, r * 0.62f + 0.6f, 0x040505, alpha);
		if (filled) Gfx.fillCircle(hx, hy, r * 0.62f, color, alpha);
		else Gfx.ring(hx, hy, r * 0.62f, 1.1f, color, alpha);
		// a flat "eye" on the head
		Gfx.line(hx - r * 0.75f, hy + r * 0.05f, hx + r * 0.05f, hy - r * 0.75f + 0.2f, 1.1f,
				color, alpha);
	}

	/**
	 * Uses the default locale's grouping separator, e.g. 12345 becomes "12,345" in an English
	 * locale.
	 */
	static String number(long n) {
		return String.format("%,d", n);
	}
}
