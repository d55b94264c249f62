package com.bribevex.goopy.ui.armour;

import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.GoopyUi;
import com.bribevex.goopy.ui.GoopyUiProtocol;
import com.bribevex.goopy.ui.Icons;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.Theme;
import com.bribevex.goopy.ui.UiContext;

import java.util.ArrayList;
import java.util.List;

/**
 * HUD tracker for the evolving armour: one row per style with its tier badge,
 * level and progress bars. GoopyUi positions the panel ({@link #hudRect}),
 * keeping it clear of the other HUD panels.
 *
 * The header can fold the panel to a thin ribbon or hide it with a toast.
 * Clicks are sent to the game as opens of the Evolving Armour screen.
 *
 * Gain flashes and capped rows pulse in the border and in the row fill.
 */
final class ArmourTracker {

	// Key namespace for this panel's hover anims and tooltips; the low bits
	// pick the widget, so each keeps one identity for its whole lifetime.
	private static final long K = 0x90700000000L;

	/** Header strip height in full layout. */
	private static final int HEADER_H = 18;
	private static final int LINE_H = 21;
	private static final int PAD_TOP = 3;
	private static final int PAD_BOTTOM = 4;
	private static final int SIDE = 8;
	private static final int COLLAPSED_H = 20;
	/** How long a stat change keeps its flash. */
	private static final long FLASH_MS = 2200;
	private static final String[] NAMES = {"Melee", "Range", "Mage"};

	private ArmourData.Tracker data;
	// Volatile: written when a tracker packet arrives, read through anyCapped().
	private static volatile boolean capped;
	/** Per-style time a gain flash started (0 = none). */
	private final long[] flashAt = new long[3];
	/** Fade-in reference, set when the tracker starts showing. */
	private long shownAt;
	/** Throttle for open commands - at most one per second. */
	private long sentAt;

	// Optimistic local overrides, so a header click reads as instant. -1 means
	// defer to the server-fed data; once the server echoes the chosen state
	// back, the override retires (see onTracker) rather than re-applying
	// forever over the next toggle.
	private int localHidden = -1;
	private int localCollapsed = -1;
	// Wall-clock time each override was set. If the server never echoes the
	// state back, hidden()/collapsed() ignore an override older than four
	// seconds, reverting to the server-fed (default) state.
	private long localHiddenAt;
	private long localCollapsedAt;
	/** Last frame's rect, used to hit-test right-clicks. */
	private Rect lastRect;
	/** Style of the row the last context menu was opened on, or -1 (the
	 *  header). Set by menuOptions, read by menuSelected. */
	private int menuRow = -1;

	/** Server packet hook: store the tracker and note whether any row is
	 *  capped. */
	void onTracker(ArmourData.Tracker tracker, long now) {
		// Computed before data is replaced, so the fade-in restarts only when the tracker goes
		// from not shown (or empty) to shown; a repeat packet while already showing leaves shownAt
		// alone.
		boolean wasShown = data != null && data.shown() && data.rows.length > 0;
		this.data = tracker;
		// Retire an optimistic override once the server echoes the chosen value
		// back (so a later re-show reads the server's state, not a stale click).
		if (localHidden != -1 && (tracker.shown() ? 0 : 1) == localHidden) localHidden = -1;
		// localHidden is the inverse of the server's shown flag (1 = hidden), while localCollapsed
		// matches the collapsed flag directly. Each override retires only when the server value
		// agrees with it.
		if (localCollapsed != -1 && (tracker.collapsed() ? 1 : 0) == localCollapsed) localCollapsed = -1;
		boolean any = false;
		for (ArmourData.Row row : tracker.rows) {
			any |= row.capped();
		}
		// Static, so the value is shared by every instance and read through anyCapped() without
		// touching data.
		capped = any;
		if (!wasShown && tracker.shown() && tracker.rows.length > 0) shownAt = now;
	}

	static boolean anyCapped() { return capped; }

	/** Server packet hook: start a gain flash on a style's row.
	 * Takes style 0-2; out of range is ignored. */
	void flash(int style, long now) {
		if (style >= 0 && style < 3) flashAt[style] = now;
	}

	/** Clears all state; the tracker starts over appearing. */
	void reset() {
		data = null;
		for (int i = 0; i < 3; i++) flashAt[i] = 0;
		capped = false;
		localHidden = -1;
		localCollapsed = -1;
		menuRow = -1;
		lastRect = null;
	}

	/** Sets the optimistic local hidden override. */
	void setLocalHidden(boolean hidden) { localHidden = hidden ? 1 : 0; localHiddenAt = System.currentTimeMillis(); }

	/** Whether the tracker is off-screen - by the local override while one is
	 * active, else by the server's shown flag. An override self-expires after
	 * four seconds, so it can't get stuck across a toggle. */
	private boolean hidden() {
		// The override wins only for 4000 ms after it was set, measured on the wall clock rather
		// than ctx.now. After that the server state applies even if the server never echoed the
		// click.
		if (localHidden != -1 && System.currentTimeMillis() - localHiddenAt < 4000) {
			return localHidden == 1;
		}
		return data == null || !data.shown();
	}

	/** Whether the tracker is folded to its thin ribbon; same override/server
	 * precedence and self-expiry as {@link #hidden()}. */
	private boolean collapsed() {
		if (localCollapsed != -1 && System.currentTimeMillis() - localCollapsedAt < 4000) {
			return localCollapsed == 1;
		}
		return data != null && data.collapsed();
	}

	private void setCollapsed(boolean collapsed) {
		localCollapsed = collapsed ? 1 : 0;
		localCollapsedAt = System.currentTimeMillis();
		// The override is set before the command is sent, so the next frame already draws the new
		// state while the server catches up.
		GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_EVOLVING_ARMOUR, "fold", collapsed ? 1 : 0);
	}

	private void hide() {
		setLocalHidden(true);
		GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_EVOLVING_ARMOUR, "track", 0);
		GoopyUi.toast("Armour tracker hidden - turn it back on in the Evolving Armour screen (::armour).", 0);
	}

	private void open(int style) {
		long now = System.currentTimeMillis();
		// Any open within 1000 ms of the last one sent is dropped, even for a different style.
		if (now - sentAt < 1000) return;
		sentAt = now;
		GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_EVOLVING_ARMOUR, "open", style);
	}

	/** The HUD placer's per-frame position query. */
	Rect hudRect(Rect viewport) {
		ArmourData.Tracker tracker = data;
		if (viewport == null || tracker == null || tracker.rows.length == 0 || hidden()) return null;
		boolean sm = viewport.w < 600;
		int w = sm ? 184 : 204;
		int margin = sm ? 6 : 8;
		// Full height with three rows is 3 + 18 + 3 * 21 + 4 = 88 px. The collapsed ribbon is
		// always 20 px, whatever the row count.
		int hd = collapsed() ? COLLAPSED_H
				: PAD_TOP + HEADER_H + tracker.rows.length * LINE_H + PAD_BOTTOM;
		int topBase = viewport.y + (sm ? 22 : 24);

		List<Rect> avoid = new ArrayList<>();
		for (Rect z : GoopyUi.hudAvoid()) if (z != null) avoid.add(z);
		Rect tour = GoopyUi.hudRectThisFrame(GoopyUiProtocol.SCREEN_WELCOME_TOUR);
		// Panel 7's rect is grown by 4 px on every side, so its width and height each gain 8 px of
		// clearance.
		if (tour != null) avoid.add(new Rect(tour.x - 4, tour.y - 4, tour.w + 8, tour.h + 8));

		return GoopyUi.placeHudPanel(viewport, w, hd, margin, topBase, avoid);
	}

	/** Remember this frame's rect for the right-click menu. */
	void rememberRect(Rect rect) { this.lastRect = rect; }

	void render(UiContext ctx, Rect rect) {
		ArmourData.Tracker tracker = data;
		if (tracker == null) return;
		long now = ctx.now;
		// Ramps from 0 to 1 over 200 ms after shownAt; at 100 ms, appear is 0.5 and ta is 128.
		// setForPreview sets shownAt to 0, so the panel shows at full alpha at once.
		float appear = Math.min(1f, (now - shownAt) / 200f);
		int ta = Math.round(256 * appear);

		// Panel chrome: shadow, glass fill, hairline border.
		shadow(rect, ta);
		Gfx.fillRoundRect(rect.x, rect.y, rect.w, rect.h, 4, 0x040505, ta);
		Gfx.gradientRoundRect(rect.x + 1, rect.y + 1, rect.w - 2, rect.h - 2, 3,
				0x1C1A2A, Theme.BG_BOTTOM, Math.round(232 * appear));

		// Flash beats capped beats idle, in the border and in the fill.
		boolean anyCapped = false, anyFlash = false;
		for (ArmourData.Row row : tracker.rows) {
			anyCapped |= row.capped();
			// Row styles must be 0-2, since they index flashAt. A zero flashAt gives an age far
			// past FLASH_MS, so that row does not flash.
			anyFlash |= now - flashAt[row.style] < FLASH_MS;
		}
		float breathe = anyFlash ? 0.5f + 0.5f * (float) Math.sin(now / 130.0)
				: anyCapped ? 0.35f + 0.35f * ctx.pulse() : 0f;
		int pulseEdge = anyFlash ? 0xF2D98E : 0xE2443A;
		Gfx.roundRect(rect.x + 1, rect.y + 1, rect.w - 2, rect.h - 2, 3,
				Gfx.mix(0x5A3F8A, pulseEdge, breathe), ta);

		// The collapsed ribbon returns here, after the shadow, fill and pulsing border it shares
		// with the full layout.
		if (collapsed()) { renderCollapsed(ctx, rect, tracker, now); return; }

		Gfx.pushClip(rect.x, rect.y, rect.w, rect.h);
		int sx = rect.x + SIDE;
		int innerW = rect.w - 2 * SIDE;
		int y = rect.y + PAD_TOP;

		// Header: warm glass, helmet + name (antialiased), the two controls.
		// The title is a button in its own right: it opens Evolving Armour.
		Gfx.gradientV(rect.x + 2, rect.y + 2, rect.w - 4, HEADER_H, 0x2A2147, 0x171A1F, 210);
		ArmourGfx.helmet(sx + 5, y + HEADER_H / 2f - 1, 4.6f, 0xC8A24A, 256);
		Rect close = new Rect(rect.right() - SIDE - 12, y + 3, 12, 12);
		Rect pin = new Rect(close.x - 15, y + 3, 12, 12);
		// The title stops 4 px short of the pin button, so a click on either control never also
		// opens the screen.
		Rect title = new Rect(rect.x + 2, y, pin.x - 4 - (rect.x), HEADER_H);
		boolean th = ctx.hover(title);
		Text.draw(Text.small, "Evolving Armour", sx + 14, Text.centerY(Text.small, y, HEADER_H),
				th ? 0xFFF2C8 : 0xF2D98E, 0);
		if (smallButton(ctx, pin, K | 1, false)) setCollapsed(true);
		ctx.tooltip(pin, K | 1, "Collapse the armour tracker");
		if (smallButton(ctx, close, K | 2, true)) hide();
		ctx.tooltip(close, K | 2, "Hide the armour tracker");
		ctx.tooltip(title, K | 4, "Open Evolving Armour");
		// 0xFF asks for the screen without picking a style; row clicks send 0-2.
		if (ctx.clicked(title)) open(0xFF);
		y += HEADER_H;
		Gfx.hline(rect.x + 4, y, rect.w - 8, 0x3D2C63, 220);

		for (int i = 0; i < tracker.rows.length; i++) {
			Rect row = new Rect(rect.x + 2, y + 1, rect.w - 4, LINE_H);
			renderRow(ctx, row, tracker.rows[i], sx, innerW, now, i);
			y += LINE_H;
		}
		Gfx.popClip();
	}

	/** One full-mode row: hover + flash washes, badge, name/level, bar. */
	private void renderRow(UiContext ctx, Rect row, ArmourData.Row armour,
			int sx, int innerW, long now, int index) {
		boolean hover = ctx.hover(row);
		// Row hover keys are K|16+index and tooltip keys K|32+index. They stay distinct from each
		// other and from the header keys 1-4 while there are at most 16 rows.
		float h = ctx.anim(K | (16 + index), hover);
		long fage = now - flashAt[armour.style];
		if (fage < FLASH_MS) {
			// Pulses with a period of about 690 ms. Alpha starts between 40 and 100 and decays
			// towards a flat 40; at 1100 ms, fade is 0.5 and alpha swings between 40 and 70.
			float f = 0.5f + 0.5f * (float) Math.sin(fage / 110.0);
			float fade = 1f - fage / (float) FLASH_MS;
			Gfx.fillRoundRect(row.x + 1, row.y, row.w - 2, row.h - 1, 3,
					0xC8A24A, Math.round(40 + 60 * f * fade));
		} else if (armour.capped()) {
			Gfx.fillRoundRect(row.x + 1, row.y, row.w - 2, row.h - 1, 3,
					0xE2443A, Math.round(26 + 34 * ctx.pulse()));
		}
		if (h > 0.01f) Gfx.fillRoundRect(row.x + 1, row.y, row.w - 2, row.h - 1, 3,
				Theme.CARD_HOVER, Math.round(170 * h));

		int ty = row.y + 2;
		int bw = ArmourGfx.tierBadge(sx, ty, armour.tier, 13, true, 256);
		int nx = sx + bw + 5;

		Text.draw(Text.small, NAMES[armour.style], nx, ty + 1, Gfx.mix(0xECE4CF, 0xFFFFFF, h * 0.4f), 0);

		// Right side: UPGRADE! (the actionable one) > MAX > Lv N.
		String right;
		int rc, ra = 256;
		if (armour.capped()) {
			right = "UPGRADE!";
			rc = 0xFF8A7A;
			ra = Math.round(170 + 86 * ctx.pulse());
		} else if (armour.max()) {
			right = "MAX";
			rc = 0xF2D98E;
		} else {
			right = "Lv " + armour.level;
			rc = armour.tier > 5 ? 0xC9A6FF : Theme.EMERALD_LIGHT;
		}
		if (armour.capped() || armour.max()) {
			Text.draw(Text.small, "Lv " + armour.level, nx + Text.width(Text.small, NAMES[armour.style]) + 5,
					ty + 1, 0x6E6B5D, -1);
		}
		Text.draw(Text.small, right, sx + innerW - Text.width(Text.small, right), ty + 1, rc,
				0, ra);

		// Bars: thin, at the row's foot; the text line gets the rest.
		int by = row.y + LINE_H - 6;
		int bx = nx;
		int bwid = sx + innerW - nx;
		// levelProgress is per mille: 500 fills half the bar and reads "50%" in the tooltip. The
		// tooltip's integer division truncates 999 to 99%.
		float p = armour.levelProgress / 1000f;
		Gfx.fillRoundRect(bx, by, bwid, 3, 1, 0x090C0B, 256);
		int fw = Math.round(bwid * p);
		if (fw > 0) {
			int c1, c2;
			if (armour.capped()) { c1 = 0xFF9A6A; c2 = 0xE2443A; }
			else if (armour.max() || armour.tier >= 10) { c1 = 0xFFF2C4; c2 = 0xC8A24A; }
			else if (armour.tier > 5) { c1 = 0xC9A6FF; c2 = 0x9A5CFF; }
			else { c1 = Theme.EMERALD_LIGHT; c2 = Theme.EMERALD; }
			Gfx.gradientH(bx, by, fw, 3, c2, c1, 256);
			// The highlight is one pixel shorter than the fill, and zero length for a 1 px fill.
			Gfx.hline(bx, by, Math.max(0, fw - 1), 0xFFFFFF, 50);
		}
		// Tier progress: a tier-coloured line under the bar.
		int tp = Math.round(bwid * armour.tierProgress / 1000f);
		if (tp > 0) Gfx.hline(bx, by + 3, tp, ArmourGfx.tier(armour.tier), 150);

		String tip = NAMES[armour.style] + " armour, tier " + armour.tier + ", level " + armour.level
				+ (armour.capped() ? " - capped: upgrade it at a Goop enchantment table."
				: armour.max() ? " - max tier."
				: " - " + (armour.levelProgress / 10) + "% to the next level.");
		ctx.tooltip(row, K | (32 + index), tip);
		if (ctx.clicked(row)) open(armour.style);
	}

	/** Collapsed mode: one 20px ribbon - helmet, "Armour", tier pips. */
	private void renderCollapsed(UiContext ctx, Rect rect, ArmourData.Tracker tracker, long now) {
		boolean hover = ctx.hover(rect);
		float h = ctx.anim(K | 3, hover);
		if (h > 0.01f) Gfx.roundRect(rect.x + 1, rect.y + 1, rect.w - 2, rect.h - 2, 3,
				0xC8A24A, Math.round(200 * h));
		Gfx.pushClip(rect.x, rect.y, rect.w, rect.h);
		Icons.chevron(rect.x + 11, rect.cy(), 3.2f, 3, Gfx.mix(0xC8A24A, 0xF2D98E, h), 256);
		ArmourGfx.helmet(rect.x + 24, rect.cy() - 1, 4.4f, 0xC8A24A, 256);
		Text.draw(Text.small, "Armour", rect.x + 33, Text.centerY(Text.small, rect.y, rect.h), 0xF2D98E, 0);
		int bx = rect.right() - 7;
		// Badges are laid right to left from 7 px inside the right edge, so the last row's pip
		// sits rightmost. Each takes its label width + 9 px plus a 3 px gap.
		for (int i = tracker.rows.length - 1; i >= 0; i--) {
			ArmourData.Row row = tracker.rows[i];
			int w = Text.width(Text.small, "T" + row.tier) + 9;
			bx -= w;
			if (row.capped()) Gfx.glow(bx, rect.cy() - 6, w, 13, 6, 0xE2443A,
					Math.round(90 + 90 * ctx.pulse()), 3);
			ArmourGfx.tierBadge(bx, rect.cy() - 6, row.tier, 13, true, 256);
			bx -= 3;
		}
		Gfx.popClip();
		ctx.tooltip(rect, K | 3, "Show the armour tracker");
		if (ctx.clicked(rect)) setCollapsed(false);
	}

	// === shared chrome ==================================================

	private static void shadow(Rect p, int alpha) {
		for (int i = 1; i <= 4; i++) {
			float f = 1f - i / 5f;
			// For i = 1..4, f is 0.8, 0.6, 0.4, 0.2, giving ring alphas of about 51, 29, 13 and 3
			// at full appear. Each ring is shifted 2 px down.
			Gfx.roundRect(p.x - i, p.y - i + 2, p.w + 2 * i, p.h + 2 * i, i + 3,
					0x000000, Math.round(80 * f * f * alpha / 256f));
		}
	}

	private static boolean smallButton(UiContext ctx, Rect rect, long key, boolean closeGlyph) {
		boolean hover = ctx.hover(rect);
		float h = ctx.anim(key, hover);
		Gfx.fillRoundRect(rect.x, rect.y, rect.w, rect.h, 3, 0x040505, 256);
		Gfx.gradientRoundRect(rect.x + 1, rect.y + 1, rect.w - 2, rect.h - 2, 2,
				Gfx.mix(0x2B2840, 0x3C3660, h), 0x15141C, 256);
		int glyph = Gfx.mix(0xC8A24A, 0xF2D98E, h);
		if (closeGlyph) Icons.cross(rect.cx() + 0.5f, rect.cy() + 0.5f, 2.6f, 1.3f, glyph, 256);
		else Icons.chevron(rect.cx() + 0.5f, rect.cy() + 0.5f, 2.6f, 1, glyph, 256);
		return ctx.clicked(rect);
	}

	// === right-click menu ===============================================

	// Action for each option of the last menu built by menuOptions, by index.
	private final List<Integer> menuActions = new ArrayList<>();
	private static final int MENU_OPEN = 0, MENU_FOLD = 1, MENU_HIDE = 2;

	/** Right-click options for the tracker. Null when the right-click is
	 * off it. */
	String[] menuOptions(int mx, int my) {
		Rect r = lastRect;
		ArmourData.Tracker tracker = data;
		if (r == null || tracker == null || !r.contains(mx, my)) return null;
		menuActions.clear();
		menuRow = -1;
		List<String> out = new ArrayList<>();
		if (!collapsed()) {
			int ly = r.y + PAD_TOP + HEADER_H;
			// ly is the top of the first row.
			int i = (my - ly) / LINE_H;
			// The my >= ly guard is needed because integer division truncates towards zero: a
			// point 10 px above ly would otherwise give row 0. menuRow stores the row's style, not
			// its index.
			if (my >= ly && i >= 0 && i < tracker.rows.length) menuRow = tracker.rows[i].style;
		}
		out.add("Open @gre@Evolving Armour" + (menuRow >= 0 ? "@whi@ (" + NAMES[menuRow] + ")" : ""));
		menuActions.add(MENU_OPEN);
		out.add((collapsed() ? "Expand" : "Collapse") + " @gre@armour tracker");
		menuActions.add(MENU_FOLD);
		out.add("Hide @gre@armour tracker");
		menuActions.add(MENU_HIDE);
		return out.toArray(new String[0]);
	}

	void menuSelected(int index) {
		// The index refers to the options from the last menuOptions call; anything outside that
		// list is ignored.
		if (index < 0 || index >= menuActions.size()) return;
		switch (menuActions.get(index)) {
			// Goes through open(), so the one-second throttle applies here too.
			case MENU_OPEN: open(menuRow >= 0 ? menuRow : 0xFF); break;
			case MENU_FOLD: setCollapsed(!collapsed()); break;
			case MENU_HIDE: hide(); break;
		}
	}

	/** Preview hook: sets the data directly, with no fade-in. */
	void setForPreview(ArmourData.Tracker tracker) { this.data = tracker; shownAt = 0; }
}
