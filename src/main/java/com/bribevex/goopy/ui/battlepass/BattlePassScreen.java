/*
 * Mirrors the server's Battle Pass state and draws it as a four-tab panel, a challenge-tracker HUD
 * and a level-up toast. `onMessage` decodes each opcode into one of the mirror fields (table,
 * state, challenges, wardrobe, upgrade, tracker ids), and every `render` call reads those fields
 * fresh each frame. User actions (claim, track, wear, tab change, upgrade) become
 * `GoopyUi.sendCommand` calls rather than local edits, and the next server message shows their
 * effect. `render` shows a loading state until both the table and the state have arrived, because
 * every tab reads them. Selection, scroll position, claim pops and several send timestamps persist
 * between frames and throttle repeated commands.
 */
package com.bribevex.goopy.ui.battlepass;

import com.bribevex.cache.def.ItemDefinition;
import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.GoopyUi;
import com.bribevex.goopy.ui.GoopyUiProtocol;
import com.bribevex.goopy.ui.GoopyUiReader;
import com.bribevex.goopy.ui.Icons;
import com.bribevex.goopy.ui.ItemGrid;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.ScrollArea;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.Theme;
import com.bribevex.goopy.ui.UiContext;
import com.bribevex.goopy.ui.UiScreen;
import com.bribevex.goopy.ui.Widgets;
import com.bribevex.graphics.sprite.Sprite;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The Battle Pass panel: reward track, daily and weekly challenges and the
 * wardrobe. It only mirrors the latest state the server sent.
 */
public final class BattlePassScreen extends UiScreen {

	/**
	 * Every animation, tooltip and button key is built from `K` plus a distinct family value ORed
	 * in, so keys from different families never collide; the low bits carry the index, such as
	 * `K_TILE | track<<8 | level`.
	 */
	private static final long K = 0x40000000000L;
	private static final long K_TAB = K | 0x100_000000L;
	private static final long K_TILE = K | 0x200_000000L;
	private static final long K_BTN = K | 0x300_000000L;
	private static final long K_MISC = K | 0x400_000000L;
	private static final long K_WARD = K | 0x500_000000L;
	private static final long K_CHIP = K | 0x600_000000L;

	/**
	 * Indexed by the `tab` value 0 to 3, and kept in step with the `counts` and `widths` arrays in
	 * `renderTabs`.
	 */
	private static final String[] TAB_LABELS = {"Rewards", "Daily", "Weekly", "Wardrobe"};
	/**
	 * Indexed by the slot number the server sends; `renderSlotRow` clamps larger slot numbers to
	 * the last label.
	 */
	private static final String[] SLOT_LABELS = {"Head", "Cape", "Body", "Legs", "Weapon"};

	/**
	 * A claim pop swells its tile for `POP_MS`, then lets the burst run for `BURST_MS`;
	 * `renderTile` drops the pop entry once it is older than `BURST_MS` + 200.
	 */
	private static final int POP_MS = 520;
	private static final int BURST_MS = 1000;
	private static final int LEVEL_UP_MS = 3200;

	/**
	 * All of these stay null until their message arrives and return to null in `onReset`; each
	 * render path checks for null before reading them.
	 */
	private BattlePassData.Table table;
	private BattlePassData.State state;
	private BattlePassData.Challenges challenges;
	private BattlePassData.Slot[] wardrobe;
	/**
	 * A non-null `upgrade` means the Premium modal is showing; `upgradeAt` is the time it arrived
	 * and drives its fade-in.
	 */
	private BattlePassData.Upgrade upgrade;
	private long upgradeAt;

	/** 0 rewards, 1 daily, 2 weekly, 3 wardrobe. */
	private int tab = 0;

	// Selection drives the preview card. -1 means nothing selected yet.
	private int selLevel = -1;
	/**
	 * 0 is the Free track and 1 is the Premium track, matching the track index passed to
	 * `state.claimable` and `level.track`.
	 */
	private int selTrack = 0;
	private int selSub; // which of the selected level's rewards is shown large

	/**
	 * Set when the panel opens; the next render picks a tile to select and
	 * centres the track on the player's level.
	 */
	private boolean needInitialFocus = true;

	// Horizontal scroll for the track. Click-drag pans it; the wheel does too.
	private float scrollPos;
	/**
	 * `scrollTarget` is where input wants the track to be; `scrollPos` eases toward it each frame
	 * and is what the tiles are drawn at.
	 */
	private float scrollTarget;
	private boolean dragging;
	/**
	 * `scrollTarget` at the moment a pan started; the pan offset is applied relative to this
	 * value, not accumulated.
	 */
	private float dragBase;

	// Column layout, rebuilt whenever the content or row height changes.
	private int[] colX, colW;
	/**
	 * -1 never matches a real row height or revision, so setting either field to -1 forces
	 * `layout` to rebuild.
	 */
	private int layoutRowH = -1;
	private int layoutRevision = -1;
	/**
	 * Total track width in pixels, including the leading and trailing 6 px gaps; it sets the
	 * scroll maximum.
	 */
	private int contentW;

	/**
	 * Each list has its own `ScrollArea` with its own key, so the challenge and wardrobe scroll
	 * positions never interfere; both are reset on tab change.
	 */
	private final ScrollArea challengeScroll = new ScrollArea(K_MISC | 1);
	private final ScrollArea wardrobeScroll = new ScrollArea(K_MISC | 2);

	// Claim pops: key = track<<8 | level -> start time.
	private final Map<Integer, Long> pops = new HashMap<>();
	// Coin-stack sprites per (id, amount), fetched once and reused.
	private final Map<Long, Sprite> coinSprites = new HashMap<>();
	/**
	 * Time of the last claim or claim-all send; claim-all stays disabled for 600 ms after it, and
	 * single claims are ignored for 400 ms.
	 */
	private long claimSentAt;
	/**
	 * Time of the last table refresh request, used to allow at most one request every five
	 * seconds.
	 */
	private long refreshAskedAt;

	// Level-up overlay.
	private int levelUpLevel;
	/**
	 * Data for the level-up toast: the new level, the ready-reward count, and a start time of 0
	 * when no toast is showing.
	 */
	private int levelUpReady;
	private long levelUpAt;

	// Challenge tracker HUD, drawn outside the panel.
	private final BpTracker tracker = new BpTracker();
	/**
	 * Maps challenge rows to the server's tracking ids. While it is null, no Track chips or "Show
	 * challenge tracker" link are drawn.
	 */
	private BattlePassData.TrackIds trackIds;
	/**
	 * Time of the last track or untrack send; further chip clicks are ignored for 400 ms after it.
	 */
	private long trackSentAt;

	/**
	 * Static so other code can read the badge count through `rewardsReady()` without a screen
	 * instance. It is set by state and level-up messages and zeroed on reset.
	 */
	private static int rewardsReady;

	/** Rewards currently ready to claim. */
	public static int rewardsReady() {
		return rewardsReady;
	}

	/**
	 * Registers under the Battle Pass screen id; server messages for that id are routed to
	 * `onMessage`.
	 */
	public BattlePassScreen() {
		super(GoopyUiProtocol.SCREEN_BATTLE_PASS);
	}

	@Override
	public int preferredWidth() {
		// Preferred panel size; `render` still switches to the compact layout whenever the real
		// panel is under 600 by 380.
		return 724;
	}

	@Override
	public int preferredHeight() {
		return 470;
	}

	// ---- server messages --------------------------------------------------------------------

	@Override
	public void onMessage(int op, GoopyUiReader r) throws GoopyUiReader.MalformedException {
		// One timestamp per message, so every time derived from this message shares the same base.
		long now = System.currentTimeMillis();
		switch (op) {
			case 1: {
				// A new table invalidates the column layout, so the revision sentinel forces
				// `layout` to rebuild on the next rewards render.
				table = BattlePassData.Table.read(r);
				layoutRevision = -1;
				break;
			}
			case 2: {
				// `opening` is true only when the server asks for the panel and it is not already
				// showing, so a repeated open flag does not reset the tab or the focus of a
				// visible panel.
				BattlePassData.State s = BattlePassData.State.read(r, now);
				boolean opening = s.open() && !GoopyUi.isOpen(this);
				state = s;
				// The badge count is only nonzero while claims are allowed, even if unclaimed
				// rewards exist.
				rewardsReady = s.claims() ? s.unclaimed() : 0;
				// A stale table means a revision about to be replaced; ask again.
				// Rate limited to one request every five seconds.
				if ((table == null || table.revision != s.revision)
						&& now - refreshAskedAt > 5000L && (s.open() || GoopyUi.isOpen(this))) {
					// The request time is stamped before sending, so even a send that throws still
					// counts toward the five-second limit.
					refreshAskedAt = now;
					GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_BATTLE_PASS, "refresh");
				}
				if (opening) {
					// The server's remembered tab becomes the starting tab; `needInitialFocus`
					// makes the next render pick a tile and centre the track, and any stale
					// upgrade modal is dropped.
					tab = s.tab;
					needInitialFocus = true;
					upgrade = null;
					GoopyUi.open(this);
				}
				break;
			}
			case 3:
				// Challenge data is read with the current time; the challenge tabs later use it
				// for their "Resets in" countdown.
				challenges = BattlePassData.Challenges.read(r, now);
				// The tracked-row mapping belongs to the old list until the server resends it.
				trackIds = null;
				break;
			case 4:
				// Replaces the whole wardrobe slot list; the wardrobe tab re-reads it every frame.
				wardrobe = BattlePassData.readWardrobe(r);
				break;
			case 5: {
				// Each claimed entry is a pair at the same index in `tracks` and `levels`. For
				// example, the third entry (i = 2) pops 90 ms after the first, and any entry from
				// i = 12 onward waits the maximum 540 ms.
				BattlePassData.Claimed c = BattlePassData.Claimed.read(r);
				for (int i = 0; i < c.levels.length; i++) {
					// Stagger the pops so a bulk claim reads as a cascade, not noise.
					pops.put(popKey(c.tracks[i], c.levels[i]), now + Math.min(i, 12) * 45L);
				}
				// Shows the server's claim text as a toast.
				GoopyUi.toast(c.text, 1);
				break;
			}
			case 6: {
				// Reads the new level, the ready count and one string that is read only to keep
				// the reader aligned with the message layout.
				int to = r.u8();
				int ready = r.u8();
				r.str(40);
				levelUpLevel = to;
				levelUpReady = ready;
				levelUpAt = now;
				// The level-up message carries its own ready count, which replaces the badge count
				// until the next state message.
				rewardsReady = ready;
				break;
			}
			case 7:
				// Opens the Premium modal; its fade-in time starts now.
				upgrade = BattlePassData.Upgrade.read(r);
				upgradeAt = now;
				break;
			case 8:
				// Tracker contents go straight to the HUD component; this screen only forwards
				// them.
				tracker.onTracker(BattlePassData.readTracker(r), now);
				break;
			case 9:
				// Restores the row-to-id mapping that the challenge message cleared.
				trackIds = BattlePassData.TrackIds.read(r);
				break;
			// Unknown opcodes are ignored without reading the rest of the message.
			default:
				break;
		}
	}

	/**
	 * For example, track 1, level 5 gives 0x105. Only the low eight bits of the level are kept, so
	 * the track stays in the upper bits.
	 */
	private static int popKey(int track, int level) {
		return (track << 8) | (level & 0xff);
	}

	@Override
	public void onClose() {
		// Clearing the modal and both drag flags means a reopened panel does not resume a stale
		// drag or show an old prompt.
		upgrade = null;
		dragging = false;
		barDragging = false;
		// Tell the server the panel was closed.
		try {
			GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_BATTLE_PASS, "close");
		} catch (RuntimeException ignored) {
			// Sending can fail without a connection; closing goes ahead anyway.
		}
	}

	@Override
	public void onReset() {
		// Drops every server mirror, so the next render shows the loading state until fresh table
		// and state messages arrive.
		table = null;
		state = null;
		challenges = null;
		wardrobe = null;
		upgrade = null;
		pops.clear();
		// Cached sprites are dropped too, so they are fetched again for the new session.
		coinSprites.clear();
		// A `levelUpAt` of 0 makes `renderOverlay` return at once, which hides any toast in
		// progress.
		levelUpAt = 0;
		rewardsReady = 0;
		// A new account must not inherit the old one's tracked rows; forgetting
		// the ids here means a click before the server tells us again is ignored.
		tracker.reset();
		trackIds = null;
		// Selection, focus and tab go back to their initial values so the next open behaves like a
		// first open.
		selLevel = -1;
		needInitialFocus = true;
		tab = 0;
	}

	@Override
	public boolean onEscape() {
		// Escape is consumed only while the modal is showing; otherwise false leaves the key to
		// the caller.
		if (upgrade != null) {
			upgrade = null;
			return true;
		}
		return false;
	}

	@Override
	public boolean onKey(int key) {
		// Key codes 10 and 13 dismiss the modal; every other key, and any key while no modal is
		// showing, passes through.
		if (upgrade != null && (key == 10 || key == 13)) {
			upgrade = null;
			return true;
		}
		return false;
	}

	// ---- challenge tracker HUD --------------------------------------------------------------

	/** One rect serves the host's hit test and this same frame's render. */
	@Override
	public Rect hudRect(Rect viewport) {
		// The tracker both computes and stores this rect, so `renderHud` this frame draws in
		// exactly the area the host hit-tested.
		Rect r = tracker.hudRect(viewport);
		tracker.rememberRect(r);
		return r;
	}

	@Override
	public void renderHud(UiContext ctx, Rect rect) {
		// The tracker draws itself into the rect that `hudRect` produced.
		tracker.render(ctx, rect);
	}

	// Right-click menu on the tracker HUD is handled by the tracker.
	@Override
	public String[] hudMenuOptions(int mx, int my) {
		return tracker.menuOptions(mx, my);
	}

	@Override
	public void hudMenuSelected(int index) {
		tracker.menuSelected(index);
	}

	/** Shows or hides the challenge tracker from the side panel. */
	public static void toggleTrackerFromSidePanel() {
		// A static hook that only flips the tracker's hidden flag; it works whether or not the
		// panel is open.
		BpTracker.toggleHiddenFromSidePanel();
	}

	// ---- render -----------------------------------------------------------------------------

	@Override
	public void render(UiContext ctx, Rect panel) {
		// Compact layout for small windows.
		boolean compact = panel.w < 600 || panel.h < 380;
		// The subtitle shows either the ready count ("3 rewards ready") or the level ("Level 7 of
		// 50"); it stays null until a state with the pass enabled arrives.
		String sub = null;
		if (state != null && state.enabled()) {
			int u = state.unclaimed();
			sub = u > 0 ? (u == 1 ? "1 reward ready" : u + " rewards ready") : ("Level " + state.level + " of " + state.maxLevel);
		}
		Widgets.Frame f = Widgets.frame(ctx, panel, "Battle Pass", sub);
		// Returns at once after closing, so nothing else is drawn or clicked this frame.
		if (f.closeClicked) {
			GoopyUi.close();
			return;
		}
		// Widgets ignore input while the modal is showing. Every return below restores input
		// first, because a leftover false would freeze the next screen that renders.
		ctx.inputEnabled = upgrade == null;
		// Inner content area that the header, tabs and body are laid out inside.
		Rect c = f.content.inset(8, 6);

		// Both the table and the state are needed: almost every helper below reads both.
		if (table == null || state == null) {
			Widgets.emptyState(c, null, "Loading your Battle Pass...", "One moment.");
			ctx.inputEnabled = true;
			return;
		}
		// An empty table would leave the layout arrays empty and `renderRail` would index level 0,
		// so it is treated like a disabled pass.
		if (!state.enabled() || table.levels.length == 0) {
			Widgets.emptyState(c, CROWN_GLYPH, "The Battle Pass isn't available right now",
					"The season is being set up. Your progress and Premium are safe - check back soon.");
			ctx.inputEnabled = true;
			return;
		}

		// This runs here, not in `onMessage`, because picking a tile needs both the table and the
		// state, and only here are both known to be present.
		if (needInitialFocus) {
			initialFocus();
		}

		// Header, separator, tab row and body stack vertically; the body takes whatever height
		// remains.
		int headerH = compact ? 36 : 46;
		Rect header = new Rect(c.x, c.y, c.w, headerH);
		renderHeader(ctx, header, compact);
		Widgets.separator(c.x + 2, header.bottom() + (compact ? 3 : 4), c.w - 4);

		int tabsY = header.bottom() + (compact ? 8 : 10);
		int tabsH = compact ? 22 : 24;
		Rect tabs = new Rect(c.x, tabsY, c.w, tabsH);
		renderTabs(ctx, tabs, compact);

		// Body height runs from below the tab row to the bottom of the content rect.
		Rect body = new Rect(c.x, tabs.bottom() + (compact ? 6 : 8), c.w, c.bottom() - tabs.bottom() - (compact ? 6 : 8));
		// The default branch covers tab 0 and any out-of-range tab value the server might restore.
		switch (tab) {
			case 1:
				renderChallenges(ctx, body, false, compact);
				break;
			case 2:
				renderChallenges(ctx, body, true, compact);
				break;
			case 3:
				renderWardrobe(ctx, body, compact);
				break;
			default:
				renderRewards(ctx, body, compact);
		}

		// Input comes back on before the modal is drawn, so the modal's own buttons can be
		// clicked.
		ctx.inputEnabled = true;

		// The modal is drawn last so it sits over the whole panel.
		if (upgrade != null) {
			renderUpgrade(ctx, panel, compact);
		}
	}

	// Pick something useful to look at when the panel opens: the highest
	// claimable reward if there is one, else the next level.
	private void initialFocus() {
		// The flag is cleared first, so this runs once per open even if nothing is claimable.
		needInitialFocus = false;
		int pick = -1;
		int track = 0;
		// The scan keeps the last claimable level it meets, and at the same level premium is
		// checked after free, so it wins. For example, if free 3 and premium 5 are claimable, it
		// selects level 5, Premium.
		for (BattlePassData.Level l : table.levels) {
			if (state.claimable(0, l.level)) {
				pick = l.level;
				track = 0;
			}
			if (state.claimable(1, l.level)) {
				pick = l.level;
				track = 1;
			}
		}
		if (pick < 0) {
			// With nothing claimable it selects the next level, clamped to the table. Level 0
			// selects 1; at level 50 of 50 it stays on 50.
			pick = Math.max(1, Math.min(table.levels.length, state.level + 1));
			track = 0;
		}
		selLevel = pick;
		selTrack = track;
		selSub = 0;
		// Forces `layout` to rebuild before `pendingCentre` reads `colX`.
		layoutRevision = -1; // force a relayout
		// Centres on the current level (at least 1) rather than the selected one; `renderRewards`
		// applies this on its next pass.
		pendingCentre = Math.max(1, Math.min(table.levels.length, Math.max(state.level, 1)));
	}

	// The next rewards render centres this level (-1 = idle).
	private int pendingCentre = -1;

	// ---- header ---------------------------------------------------------------------------------

	private static String countdownText(BattlePassData.State s, long now) {
		// For example, 93,784 seconds gives d=1, h=2, m=3 and "1d 2h", while 3,599 seconds gives
		// "59m". Anything under a minute still shows "1m".
		long secs = s.secondsLeft(now);
		long d = secs / 86400;
		long h = (secs % 86400) / 3600;
		long m = (secs % 3600) / 60;
		String span;
		if (d > 0) {
			span = d + "d " + h + "h";
		} else if (h > 0) {
			span = h + "h " + m + "m";
		} else {
			span = Math.max(1, m) + "m";
		}
		// The season value chooses the wording: 1 counts down to the start, 2 to the end, 3 to the
		// end of claiming, 4 is over, and any other value reads "Unavailable".
		switch (s.season) {
			case 1:
				return "Starts in " + span;
			case 2:
				return "Ends in " + span;
			case 3:
				// The claim window shows whole days once at least one day remains, otherwise hours
				// or minutes; for example, 2 days 5 hours shows "2 days left".
				return d >= 1 ? "Claim window: " + d + (d == 1 ? " day left" : " days left") : "Claim window: " + (h > 0 ? h + "h left" : Math.max(1, m) + "m left");
			case 4:
				return "Season ended";
			default:
				return "Unavailable";
		}
	}

	private void renderHeader(UiContext ctx, Rect r, boolean compact) {
		// --- logo seal ---
		float er = compact ? 15.5f : 20f;
		float ex = r.x + er + 1;
		float ey = r.cy() + 0.5f;
		BpGfx.softGlow(ex, ey, er + 9, Theme.EMERALD, 40 + (int) (25 * ctx.pulse()));
		Gfx.fillCircle(ex, ey, er + 1, 0x040505, 256);
		Gfx.fillCircle(ex, ey, er, 0x7d6127, 256);
		Gfx.ring(ex, ey, er, 1.3f, 0xf2d98e, 0xe6);
		Gfx.fillCircle(ex, ey, er - 3, 0x040505, 256);
		Gfx.fillCircle(ex, ey, er - 4, 0x10241a, 256);
		BpGfx.softGlow(ex, ey + 2, er - 4, Theme.EMERALD, 70);
		Gfx.ring(ex, ey, er - 6.5f, 1f, 0x3e3013, 0xc8);
		BpGfx.crown(ex, ey + 1, er * 0.5f, 0xf2d98e, 256);
		// Four gems around the seal's rim.
		for (int i = 0; i < 4; i++) {
			// Angles π/4 + i·π/2 place the four gems at 45°, 135°, 225° and 315°, on the rim just
			// inside the radius.
			double a = Math.PI / 4 + i * Math.PI / 2;
			Icons.gem(ex + (float) Math.cos(a) * (er - 1.5f), ey + (float) Math.sin(a) * (er - 1.5f), 1.4f, 0xf2d98e, 0xdc);
		}

		// --- premium state / unlock, right aligned ---
		int pw = Math.max(compact ? 96 : 124, Text.width(Text.bold, "Unlock Premium") + (compact ? 14 : 24));
		// The premium control is right-aligned, at least as wide as the "Unlock Premium" text plus
		// padding.
		int ph = compact ? 22 : 26;
		Rect prem = new Rect(r.right() - pw, r.cy() - ph / 2, pw, ph);
		// Owners see the seal. Non-owners get the button unless the season is over; then a
		// zero-width rect at the right edge keeps `prem.x` valid for the bar layout below.
		if (state.premium()) {
			premiumSeal(ctx, prem);
		} else if (state.season != 4) {
			if (Widgets.button(ctx, prem, K_BTN | 1, "Unlock Premium", Widgets.ButtonStyle.PRIMARY, true)) {
				GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_BATTLE_PASS, "upgrade");
			}
			ctx.tooltip(prem, K_BTN | 101, "How to get the Premium track (website store)");
		} else {
			prem = new Rect(prem.right(), prem.y, 0, prem.h);
		}

		// --- title + countdown ---
		int tx = Math.round(ex + er + 9);
		// Title width is clamped between 110 and `maxTitle`, so short names still reserve 110 px
		// and long names are cut by `Text.fit`.
		String name = table.name;
		int maxTitle = compact ? 150 : 210;
		int titleW = Math.min(maxTitle, Math.max(Text.width(Text.bold, name), 110));
		String cd = countdownText(state, ctx.now);
		// The countdown is coloured by season: a highlight colour during the claim window, a muted
		// one after the end, neutral otherwise.
		int cdColor = state.season == 3 ? 0xe9c646 : (state.season == 4 ? 0x6e6b5d : 0xa39d88);
		if (compact) {
			Text.draw(Text.bold, Text.fit(Text.bold, name, titleW), tx, r.y + 3, 0xf2d98e, 0);
			BpGfx.clock(tx + 4.5f, r.y + 24.5f, 3.6f, cdColor, 256);
			Text.draw(Text.small, cd, tx + 12, r.y + 19, cdColor, 0);
		} else {
			Text.draw(Text.small, "SEASON ONE", tx, r.y + 1, 0x7d6127, -1);
			Text.draw(Text.bold, Text.fit(Text.bold, name, titleW), tx, r.y + 13, 0xf2d98e, 0);
			BpGfx.clock(tx + 4.5f, r.y + 37.5f, 3.8f, cdColor, 256);
			Text.draw(Text.small, cd, tx + 12, r.y + 32, cdColor, 0);
		}
		// The XP section starts after whichever is wider, the title or the countdown with its
		// clock icon.
		int textRight = tx + Math.max(titleW, Text.width(Text.small, cd) + 12);

		// --- xp progress (the biggest thing in the header) ---
		int gap = compact ? 10 : 16;
		// The level badge and XP bar fill the space between the title block and the premium
		// control.
		int bx = textRight + gap;
		int bw = compact ? 28 : 34;
		int bh = compact ? 30 : 36;
		int barRight = prem.x - gap;
		// With under 110 px left the whole XP section is skipped rather than squeezed.
		if (barRight - bx < 110) {
			return;
		}
		Rect badge = new Rect(bx, r.cy() - bh / 2, bw, bh);
		levelBadge(ctx, badge, state.level);

		int xx = badge.right() + 8;
		Rect bar = new Rect(xx, r.cy() + (compact ? 2 : 3), barRight - xx, compact ? 10 : 12);
		// Max level needs a positive `maxLevel`, so a zero max never counts as maxed.
		boolean max = state.level >= state.maxLevel && state.maxLevel > 0;
		String left = max ? "Max level" : ("Level " + state.level + "  >  " + (state.level + 1));
		String right = max ? (number(state.xp) + " XP") : (number(state.xpInto) + " / " + number(state.xpNext) + " XP");
		// The left label shortens in two steps until both labels plus 8 px fit the bar: "Level 7
		// >  8", then "Next: 8", then nothing.
		if (Text.width(Text.small, left) + Text.width(Text.small, right) + 8 > bar.w) {
			left = max ? "Max" : ("Next: " + (state.level + 1));
		}
		if (Text.width(Text.small, left) + Text.width(Text.small, right) + 8 > bar.w) {
			left = "";
		}
		Text.draw(Text.small, left, xx, bar.y - 14, 0xece4cf, 0);
		Text.right(Text.small, right, bar.right(), bar.y - 14, Theme.EMERALD_LIGHT, 0);
		// Progress is `xpInto / xpNext`, 0 when `xpNext` is not positive and full at max level;
		// `xpBar` clamps it again.
		float p = max ? 1f : (state.xpNext <= 0 ? 0 : (float) state.xpInto / state.xpNext);
		xpBar(ctx, bar, p, max);
		// One tooltip covers the badge and the bar across the full header height.
		ctx.tooltip(new Rect(badge.x, r.y, bar.right() - badge.x, r.h), K_MISC | 0x14,
				number(state.xp) + " Battle Pass XP total  -  passive today " + state.passiveToday + "/" + state.passiveCap);
	}

	private void premiumSeal(UiContext ctx, Rect r) {
		float pulse = ctx.pulse();
		// Gold glow and gradient capsule with a pulsing alpha.
		Gfx.glow(r.x, r.y, r.w, r.h, 6, 0xc8a24a, (int) (40 + 40 * pulse), 5);
		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, r.h / 2, 0x2a1f08, 256);
		Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, r.h / 2 - 1, 0xf3d684, 0xa47f2e, 256);
		Gfx.roundRect(r.x + 2, r.y + 2, r.w - 4, r.h - 4, r.h / 2 - 2, 0xfff0b8, 0x5a);
		Gfx.hline(r.x + r.h / 2, r.y + 2, r.w - r.h, 0xffffff, 0x6e);
		// The shine sweeps across during the first 900 ms of every 4,200 ms cycle, clipped to the
		// capsule's inside.
		long cycle = ctx.now % 4200;
		if (cycle < 900) {
			Gfx.pushClip(r.x + 1, r.y + 1, r.w - 2, r.h - 2);
			BpGfx.shine(r, cycle / 900f, 0x78);
			Gfx.popClip();
		}
		String label = "PREMIUM";
		int lw = Text.width(Text.bold, label);
		int cw = 16;
		// The crown (16 px slot) and the label are centred together as one group.
		int sx = r.cx() - (lw + cw) / 2;
		BpGfx.crown(sx + 6, r.cy() + 0.5f, 5.5f, 0x3a2a08, 256);
		// The label is drawn twice, one pixel lower first, to give it a shadow.
		Text.draw(Text.bold, label, sx + cw, Text.centerY(Text.bold, r.y, r.h) + 1, 0xf7e3a4, -1, 0x78);
		Text.draw(Text.bold, label, sx + cw, Text.centerY(Text.bold, r.y, r.h), 0x221a08, -1);
		ctx.tooltip(r, K_MISC | 0x15, "You own the Premium track this season");
	}

	/** Hexagonal level badge matching the reward-tile language. */
	private void levelBadge(UiContext ctx, Rect r, int level) {
		// Three nested hexagons, each inset by 0, 1 and 3 px, give a dark edge, a gold ring and a
		// dark face for the level number.
		float cx = r.x + r.w / 2f, cy = r.y + r.h / 2f;
		float hw = r.w / 2f, hh = r.h / 2f;
		float[] xs = {cx, cx + hw, cx + hw, cx, cx - hw, cx - hw};
		float[] ys = {cy - hh, cy - hh * 0.5f, cy + hh * 0.5f, cy + hh, cy + hh * 0.5f, cy - hh * 0.5f};
		Gfx.fillPolygon(xs, ys, 0x040505, 256);
		float[] xs1 = {cx, cx + hw - 1, cx + hw - 1, cx, cx - hw + 1, cx - hw + 1};
		float[] ys1 = {cy - hh + 1, cy - hh * 0.5f + 0.5f, cy + hh * 0.5f - 0.5f, cy + hh - 1, cy + hh * 0.5f - 0.5f, cy - hh * 0.5f + 0.5f};
		Gfx.fillPolygon(xs1, ys1, 0xc8a24a, 256);
		float[] xs2 = {cx, cx + hw - 3, cx + hw - 3, cx, cx - hw + 3, cx - hw + 3};
		float[] ys2 = {cy - hh + 3, cy - hh * 0.5f + 1.5f, cy + hh * 0.5f - 1.5f, cy + hh - 3, cy + hh * 0.5f - 1.5f, cy - hh * 0.5f + 1.5f};
		Gfx.fillPolygon(xs2, ys2, 0x142a1e, 256);
		BpGfx.softGlow(cx, cy - 2, hw, Theme.EMERALD, 60);
		String n = String.valueOf(level);
		Text.center(Text.bold, n, Math.round(cx) + 1, Text.centerY(Text.bold, r.y, r.h), 0xf2d98e, 0);
	}

	/** Full XP bar with a slow animated shine. */
	private static void xpBar(UiContext ctx, Rect r, float progress, boolean gold) {
		// Progress is clamped to 0..1, so callers may pass raw ratios.
		float p = Math.max(0, Math.min(1, progress));
		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 0x040505, 256);
		Gfx.fillRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, 0x090c0b, 256);
		Gfx.innerShadow(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 0x3c);
		// A nonzero fill is at least 3 px wide so tiny progress stays visible. For example, a 100
		// px inner width at 1% rounds to 1 and is raised to 3.
		int fw = Math.round((r.w - 4) * p);
		if (fw > 0 && fw < 3) {
			fw = 3;
		}
		if (fw > 0) {
			Gfx.gradientRoundRect(r.x + 2, r.y + 2, fw, r.h - 4, 2,
					gold ? 0xf2d98e : Theme.EMERALD_LIGHT, gold ? 0x7d6127 : Theme.EMERALD_DARK, 256);
			Gfx.hline(r.x + 3, r.y + 2, Math.max(0, fw - 2), 0xffffff, 0x46);
			// The shine band moves 1 px every 12 ms across `fw + 40` px and wraps, starting 20 px
			// left so it slides in and out; columns outside the fill are skipped.
			int sx = (int) ((ctx.now / 12) % (fw + 40)) - 20;
			for (int i = 0; i < 16; i++) {
				int xx = r.x + 2 + sx + i;
				if (xx < r.x + 2 || xx >= r.x + 2 + fw) {
					continue;
				}
				// Column alpha follows a half sine across the 16 px band, peaking at 30 in the
				// middle.
				Gfx.vline(xx, r.y + 2, r.h - 4, 0xffffff, (int) (30 * Math.sin((i / 15.0) * Math.PI)));
			}
			// A bright edge marks the end of the fill only when the bar is not full.
			if (fw < r.w - 4) {
				Gfx.vline(r.x + 2 + fw - 1, r.y + 2, r.h - 4, 0xffffff, 0x5a);
			}
		}
		Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, Theme.WELL_EDGE, 0xc8);
	}

	// ---- tabs -----------------------------------------------------------------------------------

	private void renderTabs(UiContext ctx, Rect r, boolean compact) {
		String[] counts = new String[4];
		// Count pills show unclaimed rewards, completed/total for each challenge list, and owned
		// cosmetics; a null count means that tab has no pill.
		counts[0] = state.unclaimed() > 0 ? String.valueOf(state.unclaimed()) : null;
		counts[1] = challenges == null ? null : (done(challenges.daily) + "/" + challenges.daily.length);
		counts[2] = challenges == null ? null : (done(challenges.weekly) + "/" + challenges.weekly.length);
		counts[3] = wardrobe == null ? null : String.valueOf(wardrobeCount());

		int[] widths = new int[4];
		int total = 0;
		for (int i = 0; i < 4; i++) {
			// Tab width is the label width plus padding, with extra room for the pill when a count
			// is present; the compact layout uses smaller padding.
			widths[i] = Text.width(Text.regular, TAB_LABELS[i]) + (counts[i] == null ? (compact ? 16 : 22) : (Text.width(Text.small, counts[i]) + (compact ? 21 : 27)));
			total += widths[i];
		}
		// The tab strip is exactly as wide as the tabs plus a 1 px border on each side, not the
		// full row.
		Rect box = new Rect(r.x, r.y, total + 2, r.h);
		Gfx.fillRoundRect(box.x, box.y, box.w, box.h, 4, 0x040505, 256);
		Gfx.fillRoundRect(box.x + 1, box.y + 1, box.w - 2, box.h - 2, 3, 0x090c0b, 256);
		Gfx.innerShadow(box.x + 1, box.y + 1, box.w - 2, box.h - 2, 0x28);

		int sx = box.x + 1;
		for (int i = 0; i < 4; i++) {
			Rect s = new Rect(sx, box.y + 1, widths[i], r.h - 2);
			boolean on = tab == i;
			float a = ctx.anim(K_TAB | i, ctx.hover(s));
			// XOR-ing the hover key gives each tab a second, distinct key for its selected
			// animation.
			float o = ctx.anim((K_TAB | i) ^ 0x77, on, 140);
			if (o > 0) {
				Gfx.gradientRoundRect(s.x + 1, s.y + 1, s.w - 2, s.h - 2, 3,
						Gfx.mix(Theme.CARD_SELECTED, 0x2b5a40, 0.5f), Theme.CARD_SELECTED, (int) (256 * o));
				Gfx.roundRect(s.x + 1, s.y + 1, s.w - 2, s.h - 2, 3, Theme.EMERALD, (int) (200 * o));
				Gfx.hline(s.x + 3, s.y + 2, s.w - 6, 0xffffff, (int) (30 * o));
			} else if (a > 0) {
				Gfx.fillRoundRect(s.x + 1, s.y + 1, s.w - 2, s.h - 2, 3, Theme.CARD_HOVER, (int) (200 * a));
			}
			// Dividers are drawn only between two unselected tabs, so none touches the selected
			// highlight.
			if (i > 0 && !on && tab != i - 1) {
				Gfx.vline(s.x, s.y + 4, s.h - 8, Theme.WELL_EDGE, 256);
			}
			int color = on ? 0xf2d98e : Gfx.mix(0xa39d88, 0xece4cf, a);
			int ty = Text.centerY(Text.regular, s.y, s.h);
			int lw = Text.width(Text.regular, TAB_LABELS[i]);
			if (counts[i] == null) {
				Text.center(Text.regular, TAB_LABELS[i], s.cx(), ty, color, 0);
			} else {
				int cw = Text.width(Text.small, counts[i]);
				// The label, 5 px gap and pill are centred as one block inside the tab.
				int lx = s.cx() - (lw + 5 + cw + 6) / 2;
				Text.draw(Text.regular, TAB_LABELS[i], lx, ty, color, 0);
				// Counts are drawn as capsules so they read as badges.
				boolean ready = i == 0;
				Rect pill = new Rect(lx + lw + 5, s.cy() - 6, cw + 6, 12);
				Gfx.fillRoundRect(pill.x, pill.y, pill.w, pill.h, 6, ready ? Theme.EMERALD_DARK : 0x0d1110, 256);
				if (ready) {
					Gfx.roundRect(pill.x, pill.y, pill.w, pill.h, 6, Theme.EMERALD, (int) (150 + 100 * ctx.pulse()));
				}
				Text.draw(Text.small, counts[i], pill.x + 3, Text.centerY(Text.small, pill.y, pill.h),
						ready ? 0xffffff : (on ? Theme.EMERALD_LIGHT : 0x6e6b5d), -1);
			}
			// A tab change tells the server (which can restore it on the next open) and resets
			// both list scrolls.
			if (ctx.clicked(s) && tab != i) {
				tab = i;
				GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_BATTLE_PASS, "tab", i);
				challengeScroll.reset();
				wardrobeScroll.reset();
			}
			sx += widths[i];
		}

		// Right side of the tab row: the big one-click.
		int right = r.right();
		if (tab == 0) {
			int n = state.unclaimed();
			String label = n > 0 ? ("Claim all (" + n + ")") : "Claim all";
			int bw = Math.max(compact ? 92 : 112, Text.width(Text.bold, label) + 24);
			Rect b = new Rect(right - bw, r.y, bw, r.h);
			// Claim-all needs something to claim, claims allowed, and 600 ms since the last claim
			// send, which blocks double sends before the server answers.
			boolean enabled = n > 0 && state.claims() && ctx.now - claimSentAt > 600;
			if (n > 0 && enabled) {
				Gfx.glow(b.x, b.y, b.w, b.h, 5, 0xc8a24a, (int) (30 + 50 * ctx.pulse()), 4);
			}
			if (Widgets.button(ctx, b, K_BTN | 2, label, Widgets.ButtonStyle.PRIMARY, enabled)) {
				claimSentAt = ctx.now;
				GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_BATTLE_PASS, "claimall");
			}
		} else if (tab == 3) {
			String hint = compact ? "Looks only" : "Looks only - stats never change";
			Text.right(Text.small, hint, right - 2, Text.centerY(Text.small, r.y, r.h), 0x6e6b5d, -1);
		} else if (challenges != null) {
			// Daily or weekly reset countdown, chosen by the current tab.
			String t = "Resets in " + span(challenges.secondsLeft(tab == 2, ctx.now));
			int tw = Text.width(Text.small, t);
			BpGfx.clock(right - tw - 9, r.cy() + 0.5f, 3.8f, 0xc8a24a, 256);
			Text.right(Text.small, t, right - 2, Text.centerY(Text.small, r.y, r.h), 0xa39d88, 0);
		}
	}

	private static int done(BattlePassData.Challenge[] list) {
		// Counts completed challenges; an empty list gives 0.
		int n = 0;
		for (BattlePassData.Challenge c : list) {
			if (c.completed) {
				n++;
			}
		}
		return n;
	}

	private int wardrobeCount() {
		// Total cosmetic ids across all slots; the tab pill and the wardrobe empty check both use
		// it.
		int n = 0;
		for (BattlePassData.Slot s : wardrobe) {
			n += s.ids.length;
		}
		return n;
	}

	// ---- rewards track --------------------------------------------------------------------------

	private void layout(int rowH) {
		// The layout is kept unless the row height, the table revision or the level count changed.
		if (layoutRowH == rowH && layoutRevision == table.revision && colX != null && colX.length == table.levels.length) {
			return;
		}
		layoutRowH = rowH;
		layoutRevision = table.revision;
		int n = table.levels.length;
		colX = new int[n];
		colW = new int[n];
		int x = 6;
		for (int i = 0; i < n; i++) {
			BattlePassData.Level l = table.levels[i];
			// With `rowH` 48, normal columns are 42 px, milestones 56 px and the last level 100
			// px, each followed by a 6 px gap.
			int w = l.last() ? rowH * 2 + 4 : (l.milestone() ? rowH + 8 : rowH - 6);
			colX[i] = x;
			colW[i] = w;
			x += w + 6;
		}
		// `contentW` ends after the final gap, so the last column has 6 px of margin when scrolled
		// fully right.
		contentW = x;
	}

	private void renderRewards(UiContext ctx, Rect r, boolean compact) {
		// Row sizes for the two tracks and the level-number strip above them.
		int rowH = compact ? 40 : 48;
		int stripH = compact ? 15 : 17;
		int rowGap = compact ? 4 : 5;
		// Horizontal-scroll track: Free on top, Premium below, one column per level.
		int trackH = stripH + 2 + rowH * 2 + rowGap + 9;
		// `layout` must run before anything below reads `colX`, `colW` or `contentW`.
		layout(rowH);

		int labelW = compact ? 58 : 76;
		Rect labels = new Rect(r.x, r.y + stripH + 2, labelW, rowH * 2 + rowGap);
		// The scrolling view sits right of the fixed row labels and includes the number strip.
		Rect view = new Rect(r.x + labelW + 6, r.y, r.w - labelW - 6, stripH + 2 + rowH * 2 + rowGap);
		// The scrollbar is inset from both ends of the track.
		Rect bar = new Rect(view.x + 18, view.bottom() + 4, view.w - 36, 4);

		// ---- row labels ----
		int freeY = view.y + stripH + 2;
		// The premium row is one row height plus the gap below the free row.
		int premY = freeY + rowH + rowGap;
		Rect well = new Rect(view.x - 2, freeY - 2, view.w + 4, rowH * 2 + rowGap + 4);
		Gfx.fillRoundRect(well.x, well.y, well.w, well.h, 4, 0x070908, 0xaa);
		Gfx.innerShadow(well.x, well.y, well.w, well.h, 0x32);
		Gfx.roundRect(well.x, well.y, well.w, well.h, 4, Theme.WELL_EDGE, 0xc8);
		renderRowLabels(ctx, labels, rowH, rowGap, compact);

		// ---- scrolling: apply the requested centre, then input, then ease ----
		int max = Math.max(0, contentW - view.w);
		// A pending centre jumps both position and target, so it takes effect with no easing.
		// Column index is level minus one; for example, level 1 at `colX` 6 and `colW` 42 centres
		// 27 px.
		if (pendingCentre > 0 && colX != null) {
			int i = pendingCentre - 1;
			scrollTarget = scrollPos = clamp(colX[i] + colW[i] / 2f - view.w / 2f, 0, max);
			pendingCentre = -1;
		}
		// The wheel area extends 10 px below the view to take in the scrollbar; each notch moves
		// 150 px (110 in compact).
		int notches = ctx.takeWheel(new Rect(view.x, view.y, view.w, view.h + 10));
		if (notches != 0) {
			scrollTarget = clamp(scrollTarget + notches * (compact ? 110 : 150), 0, max);
		}

		// Edge arrow clicks are handled before the tiles take theirs.
		boolean canLeft = scrollTarget > 0.5f;
		// The 0.5 px tolerance keeps a nearly-settled position from showing an arrow that scrolls
		// nowhere.
		boolean canRight = scrollTarget < max - 0.5f;
		Rect leftArrow = new Rect(view.x, freeY, 16, rowH * 2 + rowGap);
		Rect rightArrow = new Rect(view.right() - 16, freeY, 16, rowH * 2 + rowGap);
		// Arrows move the target by 70% of the view width and ease there; they are checked before
		// tiles so a click on an arrow does not select a tile.
		if (canLeft && ctx.clicked(leftArrow)) {
			scrollTarget = clamp(scrollTarget - view.w * 0.7f, 0, max);
		}
		if (canRight && ctx.clicked(rightArrow)) {
			scrollTarget = clamp(scrollTarget + view.w * 0.7f, 0, max);
		}

		// --- scrollbar thumb: draggable. Hit area is taller than the rail so a
		// 4px target is actually gettable ---
		int thumbW = Math.max(24, Math.round(bar.w * view.w / (float) Math.max(1, contentW)));
		// The hit area extends 3 px above and below the 4 px rail.
		Rect barHit = new Rect(bar.x, bar.y - 3, bar.w, bar.h + 6);
		// Releasing the mouse ends a bar drag; a new one starts only if there is something to
		// scroll.
		if (!ctx.mouseDown) {
			barDragging = false;
		} else if (!barDragging && max > 0 && ctx.dragging(barHit)) {
			barDragging = true;
		}
		if (barDragging) {
			// The thumb centre follows the mouse. For example, with a 300 px bar and a 60 px
			// thumb, the mouse at `bar.x` + 150 gives t = 0.5 and scrolls to half of `max`.
			float t = (ctx.mouseX - bar.x - thumbW / 2f) / Math.max(1f, bar.w - thumbW);
			scrollTarget = scrollPos = clamp(t * max, 0, max);
		}

		// Drag-to-pan. Only an actual drag does it: a press on a tile also fires
		// a click, so dragging is gated on movement past a small threshold.
		if (!barDragging) {
			// Panning begins only after 3 px of movement, so a plain click still reaches the tile.
			if (ctx.dragging(view) && Math.abs(ctx.mouseX - ctx.pressX) > 3) {
				if (!dragging) {
					dragging = true;
					dragBase = scrollTarget;
				}
				// Dragging right moves content right, so the scroll offset decreases by the mouse
				// travel since the press.
				scrollTarget = scrollPos = clamp(dragBase - (ctx.mouseX - ctx.pressX), 0, max);
			} else if (!ctx.mouseDown) {
				dragging = false;
			}
		}
		// Easing moves a fraction `dt`/80 of the remaining distance each frame, capped at 1; at 16
		// ms that is 20%. It snaps once within 0.5 px.
		float k = Math.min(1, ctx.dt / 80f);
		scrollPos += (scrollTarget - scrollPos) * k;
		if (Math.abs(scrollTarget - scrollPos) < 0.5f) {
			scrollPos = scrollTarget;
		}
		// All tile and rail positions below use this rounded offset.
		int off = Math.round(scrollPos);

		// Tiles and the rail are clipped to the view; `popClip` after the loop must pair with
		// this.
		Gfx.pushClip(view.x, view.y, view.w, view.h);
		renderRail(ctx, view, stripH, off);
		int hoverLevel = -1;
		int hoverTrack = -1;
		Rect hoverRect = null;
		for (int i = 0; i < table.levels.length; i++) {
			int x = view.x + colX[i] - off;
			// Columns more than 30 px outside the view are skipped, which also skips their click
			// handling.
			if (x + colW[i] < view.x - 30 || x > view.right() + 30) {
				continue;
			}
			BattlePassData.Level l = table.levels[i];
			for (int track = 0; track < 2; track++) {
				int y = track == 0 ? freeY : premY;
				// Normal tiles are inset 3 px top and bottom so milestone and finale tiles stand
				// taller.
				int inset = (l.milestone() || l.last()) ? 0 : 3;
				Rect t = new Rect(x, y + inset, colW[i], rowH - inset * 2);
				// Clicks and hover use only the visible part of the tile, so a tile clipped at the
				// edge cannot be clicked through the gutter.
				Rect hit = intersect(t, view);
				// No hover while panning or over an arrow, so tooltips and lift do not flicker
				// during a drag.
				boolean hot = hit.w > 0 && !dragging && ctx.hover(hit)
						&& !leftArrow.contains(ctx.mouseX, ctx.mouseY) && !rightArrow.contains(ctx.mouseX, ctx.mouseY);
				if (hot) {
					hoverLevel = l.level;
					hoverTrack = track;
					hoverRect = t;
				}
				renderTile(ctx, t, l, track, hot, selLevel == l.level && selTrack == track);
				// One click serves both selection and the double-click claim.
				UiContext.Click click = hit.w > 0 ? ctx.takeClick(hit) : null;
				if (click != null) {
					// Switching to a different tile resets the preview's sub-reward; clicking the
					// same tile keeps it.
					if (selLevel != l.level || selTrack != track) {
						selSub = 0;
					}
					selLevel = l.level;
					selTrack = track;
					// A double-click also claims, but only if the tile is claimable and claims are
					// open; `claim` applies its own 400 ms gate.
					if (click.doubleClick && state.claimable(track, l.level) && state.claims()) {
						claim(track, l.level, ctx.now);
					}
				}
			}
		}
		Gfx.popClip();

		// Arrows sit over a vignette gutter so they read against any column.
		if (canLeft) {
			// Gutter alpha falls from 150 to 14 over 18 px so the arrow stays readable over any
			// tile.
			for (int i = 0; i < 18; i++) {
				Gfx.vline(view.x + i, freeY - 2, rowH * 2 + rowGap + 4, 0x000000, 150 - i * 8);
			}
			arrow(ctx, leftArrow, 2, K_MISC | 0x1e);
		}
		if (canRight) {
			for (int i = 0; i < 18; i++) {
				Gfx.vline(view.right() - 1 - i, freeY - 2, rowH * 2 + rowGap + 4, 0x000000, 150 - i * 8);
			}
			arrow(ctx, rightArrow, 0, K_MISC | 0x1f);
		}

		// --- scrollbar: a groove, a draggable thumb, and a tick at your level ---
		if (max > 0) {
			// The scrollbar is drawn only when the content overflows, matching the `max` > 0 check
			// on drag start.
			boolean hot = ctx.hover(barHit) || barDragging;
			float a = ctx.anim(K_MISC | 0x20, hot);
			Gfx.fillRoundRect(bar.x, bar.y, bar.w, bar.h, 2, 0x090c0b, 0xe6);
			Gfx.roundRect(bar.x, bar.y, bar.w, bar.h, 2, Theme.WELL_EDGE, 0xc8);
			// Thumb offset is `scrollPos / max` of the free rail length; `max` > 0 is guaranteed
			// inside this branch.
			int tx2 = bar.x + Math.round((bar.w - thumbW) * (scrollPos / max));
			Gfx.gradientRoundRect(tx2, bar.y, thumbW, bar.h, 2,
					Gfx.mix(0x7d6127, 0xf2d98e, a), Gfx.mix(0x3e3013, 0x7d6127, a), 256);
			// The tick marks the player's column centre as a fraction of `contentW` across the
			// bar.
			if (state.level >= 1 && state.level <= colX.length) {
				int i = state.level - 1;
				int mx = bar.x + Math.round((colX[i] + colW[i] / 2f) / contentW * bar.w);
				Gfx.fillRect(mx, bar.y - 1, 1, bar.h + 2, Theme.EMERALD_LIGHT, 0xdc);
			}
		}

		if (hoverRect != null && hoverLevel > 0) {
			// This relies on the table holding level n at index n - 1, the same rule
			// `renderPreview` and `renderRail` use.
			BattlePassData.Reward[] rw = table.levels[hoverLevel - 1].track(hoverTrack);
			if (rw.length > 0) {
				ctx.tooltip(intersect(hoverRect, view), K_TILE | ((long) hoverTrack << 8) | hoverLevel,
						"Level " + hoverLevel + ": " + rw[0].name + (rw.length > 1 ? " +" + (rw.length - 1) + " more" : ""));
			}
		}

		// ---- preview card ----
		Rect preview = new Rect(r.x, r.y + trackH + (compact ? 4 : 6), r.w, r.bottom() - (r.y + trackH + (compact ? 4 : 6)));
		// The preview card is skipped when less than 50 px of height is left for it.
		if (preview.h >= 50) {
			renderPreview(ctx, preview, compact);
		}
	}

	/**
	 * True while the scrollbar thumb is being dragged; it blocks pan dragging and is cleared in
	 * `onClose`.
	 */
	private boolean barDragging;

	/** Chevron scroll button. */
	private void arrow(UiContext ctx, Rect r, int dir, long key) {
		// `dir` is passed to the chevron icon; the callers use 2 for the left arrow and 0 for the
		// right.
		boolean hot = ctx.hover(r);
		float a = ctx.anim(key, hot);
		Rect b = new Rect(r.x + 1, r.cy() - 14, r.w - 2, 28);
		Gfx.fillRoundRect(b.x, b.y, b.w, b.h, 4, 0x040505, 0xdc);
		Gfx.gradientRoundRect(b.x + 1, b.y + 1, b.w - 2, b.h - 2, 3,
				Gfx.mix(0x26302a, 0x3a4a3f, a), Gfx.mix(0x141a17, 0x1f2a24, a), 0xf0);
		Gfx.roundRect(b.x + 1, b.y + 1, b.w - 2, b.h - 2, 3, Gfx.mix(0x7d6127, 0xc8a24a, a), 256);
		Icons.chevron(b.cx() + 0.5f, b.cy() + 0.5f, 3.5f, dir, Gfx.mix(0xc8a24a, 0xf2d98e, a), 256);
	}

	private void renderRowLabels(UiContext ctx, Rect r, int rowH, int rowGap, boolean compact) {
		// The Free and Premium labels line up with the two track rows, one row height each, split
		// by the row gap.
		Rect free = new Rect(r.x, r.y, r.w, rowH);
		Rect prem = new Rect(r.x, r.y + rowH + rowGap, r.w, rowH);

		Gfx.fillRoundRect(free.x, free.y, free.w, free.h, 4, 0x040505, 256);
		Gfx.gradientRoundRect(free.x + 1, free.y + 1, free.w - 2, free.h - 2, 3, 0x1d2a22, 0x111814, 256);
		Gfx.roundRect(free.x + 1, free.y + 1, free.w - 2, free.h - 2, 3, Theme.EMERALD_DARK, 256);
		Gfx.fillRect(free.x + 1, free.y + 4, 2, free.h - 8, Theme.EMERALD, 0xdc);
		Text.center(Text.bold, "FREE", free.cx() + 1, free.cy() - (compact ? 11 : 13), Theme.EMERALD_LIGHT, 0);
		Text.center(Text.small, "Everyone", free.cx() + 1, free.cy() + (compact ? 2 : 3), 0xa39d88, -1);

		boolean owned = state.premium();
		Gfx.fillRoundRect(prem.x, prem.y, prem.w, prem.h, 4, 0x040505, 256);
		Gfx.gradientRoundRect(prem.x + 1, prem.y + 1, prem.w - 2, prem.h - 2, 3,
				owned ? 0x3a2e12 : 0x221d10, owned ? 0x1a1508 : 0x110f08, 256);
		Gfx.roundRect(prem.x + 1, prem.y + 1, prem.w - 2, prem.h - 2, 3, owned ? 0xc8a24a : 0x7d6127, 256);
		Gfx.fillRect(prem.x + 1, prem.y + 4, 2, prem.h - 8, 0xc8a24a, owned ? 0xe6 : 0x78);
		int py = prem.cy() - (compact ? 11 : 13);
		// Abbreviated when the row is too narrow for the full word.
		int lw = Text.width(Text.bold, "PREMIUM");
		// The label falls back to "PREM." when "PREMIUM" plus 4 px does not fit the label width.
		boolean fits = lw + 4 <= prem.w;
		String label = fits ? "PREMIUM" : "PREM.";
		Text.center(Text.bold, label, prem.cx() + 1, py, owned ? 0xf2d98e : Gfx.mix(0xc8a24a, 0x6e6b5d, 0.3f), 0);
		// Owners see a crown; others see a lock and a tooltip about unlocking.
		if (owned) {
			BpGfx.crown(prem.cx() + 0.5f, prem.cy() + (compact ? 8 : 10), compact ? 4.5f : 5.5f, 0xf2d98e, 256);
		} else {
			BpGfx.lock(prem.cx() + 0.5f, prem.cy() + (compact ? 7 : 9), compact ? 3.6f : 4.2f, 0x7d6127, 256);
			ctx.tooltip(prem, K_MISC | 0x21, "Premium track - unlock it on the website store");
		}
	}

	/** The progression rail under the level numbers + your progress along it. */
	private void renderRail(UiContext ctx, Rect view, int stripH, int off) {
		// The rail runs from the first column centre to the last, just under the level numbers.
		int railY = view.y + stripH - 4;
		int n = table.levels.length;
		int x0 = view.x + colX[0] + colW[0] / 2 - off;
		int x1 = view.x + colX[n - 1] + colW[n - 1] / 2 - off;
		Gfx.fillRect(x0, railY, x1 - x0, 3, 0x040505, 256);
		Gfx.fillRect(x0, railY + 1, x1 - x0, 1, 0x1e2621, 256);

		// Progress to the next level, measured between the two columns.
		int level = state.level;
		// Progress to the next level is 0..1, or 0 when `xpNext` is not positive.
		float frac = state.xpNext <= 0 ? 0 : Math.min(1, (float) state.xpInto / state.xpNext);
		float fx;
		// Below level 1 the fill runs from the track start to the first column. At or past the
		// last level it reaches the end. Otherwise it interpolates between the current column
		// (index level - 1) and the next (index level).
		if (level <= 0) {
			fx = (view.x + 6 - off) + (x0 - (view.x + 6 - off)) * frac;
		} else if (level >= n) {
			fx = x1;
		} else {
			int a = view.x + colX[level - 1] + colW[level - 1] / 2 - off;
			int b = view.x + colX[level] + colW[level] / 2 - off;
			fx = a + (b - a) * frac;
		}
		// Fill and glow are drawn only once progress passes the first column's centre.
		if (fx > x0) {
			Gfx.gradientH(x0, railY, Math.round(fx) - x0, 3, Theme.EMERALD_DARK, Theme.EMERALD_LIGHT, 256);
			Gfx.hline(x0, railY, Math.round(fx) - x0, 0xffffff, 0x32);
			BpGfx.softGlow(fx, railY + 1.5f, 6, Theme.EMERALD_LIGHT, 120);
		}

		for (int i = 0; i < n; i++) {
			BattlePassData.Level l = table.levels[i];
			int cx = view.x + colX[i] + colW[i] / 2 - off;
			if (cx < view.x - 20 || cx > view.right() + 20) {
				continue;
			}
			// Number colours: white for the current level, gold tones for milestone and finale
			// levels, green or grey for others depending on reached.
			boolean reached = state.reached(l.level);
			boolean current = l.level == state.level;
			String num = String.valueOf(l.level);
			int color = current ? 0xffffff
					: (l.last() || l.milestone()) ? (reached ? 0xf2d98e : 0xc8a24a)
					: (reached ? Theme.EMERALD_LIGHT : 0x6e6b5d);
			// The finale gets a crown with its number to the right instead of the centred label,
			// then skips the dot drawing.
			if (l.last()) {
				BpGfx.crown(cx + 0.5f, railY + 1.5f, 5, reached ? 0xf2d98e : 0xc8a24a, 256);
				int nw = Text.width(Text.small, num);
				Text.draw(Text.small, num, cx + 10, railY - 7, color, 0);
				Text.draw(Text.small, "", cx - nw, railY - 7, color, -1);
				continue;
			}
			if (l.milestone()) {
				Icons.gem(cx + 0.5f, railY + 1.5f, 3.2f, reached ? 0xf2d98e : 0x7d6127, 256);
			} else {
				Gfx.fillCircle(cx + 0.5f, railY + 1.5f, 2.6f, 0x040505, 256);
				Gfx.fillCircle(cx + 0.5f, railY + 1.5f, 1.8f, reached ? Theme.EMERALD_LIGHT : 0x2c3a32, 256);
			}
			// The current level's number sits on a pill.
			if (current) {
				int nw = Text.width(Text.small, num) + 8;
				Gfx.fillRoundRect(cx - nw / 2, railY - 13, nw, 11, 5, Theme.EMERALD_DARK, 256);
				Gfx.roundRect(cx - nw / 2, railY - 13, nw, 11, 5, Theme.EMERALD_LIGHT, 0xdc);
			}
			Text.center(Text.small, num, cx + 1, railY - 13, color, current ? -1 : 0);
		}
	}

	/** One reward tile: icon, amount, state badge and claim effects. */
	private void renderTile(UiContext ctx, Rect t0, BattlePassData.Level l, int track, boolean hot, boolean selected) {
		// `main` is the first reward of this track; it drives the rarity strip and the large icon.
		BattlePassData.Reward[] rw = l.track(track);
		BattlePassData.Reward main = rw.length > 0 ? rw[0] : null;
		boolean prem = track == 1;
		boolean owned = !prem || state.premium();
		boolean reached = state.reached(l.level);
		boolean claimed = state.claimed(track, l.level);
		boolean claimable = state.claimable(track, l.level);
		boolean big = l.milestone() || l.last();

		// Hovering lifts the tile up to 1 px, through `t.y` minus the hover value.
		float hover = ctx.anim(K_TILE | ((long) track << 8) | l.level, hot);
		// Pops older than 1,200 ms (`BURST_MS` + 200) are removed. A staggered pop whose start is
		// still ahead gives a negative `pt` and draws nothing yet.
		Long ps = pops.get(popKey(track, l.level));
		long pt = ps == null ? -1 : ctx.now - ps;
		if (ps != null && pt > BURST_MS + 200) {
			pops.remove(popKey(track, l.level));
			pt = -1;
		}
		// Swell follows one half sine over 520 ms, peaking at 260 ms and growing the tile by up to
		// 5 px on each side.
		float pop = pt >= 0 && pt < POP_MS ? (float) Math.sin((pt / (double) POP_MS) * Math.PI) : 0;
		int grow = Math.round(pop * 5); // swollen, then settling
		Rect t = new Rect(t0.x - grow, t0.y - grow - Math.round(hover), t0.w + grow * 2, t0.h + grow * 2);

		int accent = prem ? 0xc8a24a : Theme.EMERALD;
		// Halo: claimables glow, the finale breathes gently, the rest stay quiet.
		if (claimable) {
			// Claimable tiles get a pulsing halo in the track colour; the owned finale gets a
			// softer gold one.
			float p = ctx.pulse();
			Gfx.glow(t.x, t.y, t.w, t.h, 5, prem ? 0xf2d98e : Theme.EMERALD_LIGHT, (int) (55 + 75 * p), 5);
		} else if (l.last() && owned) {
			Gfx.glow(t.x, t.y, t.w, t.h, 5, 0xc8a24a, (int) (30 + 30 * ctx.pulse()), 5);
		}

		int top, bottom;
		// Background priority is claimable, then claimed, then milestone or finale, then plain.
		if (claimable) {
			top = prem ? 0x3e3216 : 0x23402e;
			bottom = prem ? 0x1c160a : 0x122219;
		} else if (claimed) {
			top = 0x17221c;
			bottom = 0x0e1411;
		} else if (big) {
			top = prem ? 0x2a2312 : 0x1a2620;
			bottom = 0x0c0f0d;
		} else {
			top = 0x121815;
			bottom = 0x090c0a;
		}
		Gfx.fillRoundRect(t.x, t.y, t.w, t.h, 4, 0x040505, 256);
		Gfx.gradientRoundRect(t.x + 1, t.y + 1, t.w - 2, t.h - 2, 3, top, bottom, 256);
		// Claimable and claimed tiles skip the inset shadow so they read as raised.
		if (!claimable && !claimed) {
			Gfx.innerShadow(t.x + 1, t.y + 1, t.w - 2, t.h - 2, 0x28);
		}

		// Rays behind the season finale tile.
		if (l.last()) {
			Gfx.pushClip(t.x + 1, t.y + 1, t.w - 2, t.h - 2);
			// Ray alpha is 28 only for an unowned premium finale; owned and free finales use 60.
			BpGfx.rays(t.cx(), t.cy(), 8, t.w * 0.75f, 7, ctx.now / 2600.0, 0xf2d98e, owned ? 60 : (prem ? 28 : 60));
			Gfx.popClip();
		}

		// Rarity strip along the bottom edge.
		if (main != null) {
			// The rarity strip is bright only when the level is reached and the track is owned.
			int rc = BpGfx.rarity(main.rarity);
			Gfx.hline(t.x + 4, t.bottom() - 3, t.w - 8, rc, reached && owned ? 0xc8 : 0x50);
		}

		// ---- the icon itself ----
		int iconSize = l.last() ? Math.min(t0.h - 10, 40) : (l.milestone() ? 36 : 32);
		// `iconSize` uses `t0`, the unswollen tile, so the swell is added once through `grow` on
		// the main icon.
		int cx = t.cx();
		int cy = t.cy() - 1;
		// Icons dim when the track is not owned, or when the level is neither reached nor claimed.
		boolean dim = !owned || (!reached && !claimed);
		Icons.Style style = Icons.Style.NORMAL;
		// Alpha priority: claimed, then unowned, then unreached; full opacity otherwise.
		int alpha = claimed ? 0xbe : (!owned ? 0x78 : (!reached ? 0xa5 : 256));

		// The finale tile fans out up to two extra rewards beside the main one.
		boolean spread = l.last() && rw.length > 1 && t.w >= 80;
		if (spread) {
			// Side icons are 18 to 26 px, half the tile height, placed beside the main icon but
			// kept inside the tile.
			int side = Math.max(18, Math.min(26, t.h / 2));
			int off = Math.min(t.w / 2 - side / 2 - 6, iconSize / 2 + side / 2 + 2);
			// At most two extra rewards (indices 1 and 2) are fanned; any more are counted by the
			// badge below.
			for (int i = 1; i < rw.length && i <= 2; i++) {
				int sx = i == 1 ? cx - off : cx + off;
				BpGfx.softGlow(sx, cy + 3, side * 0.6f, 0xc8a24a, owned ? 40 : 20);
				drawReward(rw[i], sx, cy + 3, side, style, alpha, dim);
			}
		}
		if (main != null) {
			drawReward(main, cx, cy, iconSize + grow, style, alpha, dim);
			// Amounts over 1 are written in the corner, capped to the int range before shortening.
			if (main.item() && main.amount > 1) {
				Text.draw(Text.small, ItemGrid.shortAmount((int) Math.min(Integer.MAX_VALUE, main.amount)),
						t.x + 3, t.y + 1, dim ? 0x9a9a40 : 0xffff00, 0);
			}
		}
		// How much more hides behind the preview.
		if (rw.length > (spread ? 3 : 1)) {
			// The badge counts rewards not drawn. For example, 4 rewards on a spread finale show
			// "+1"; 4 on a normal tile show "+3".
			String more = "+" + (rw.length - (spread ? 3 : 1));
			int mw = Text.width(Text.small, more) + 6;
			Gfx.fillRoundRect(t.right() - mw - 2, t.y + 2, mw, 11, 5, prem ? 0x3a2c0c : 0x12301f, 0xf0);
			Gfx.roundRect(t.right() - mw - 2, t.y + 2, mw, 11, 5, prem ? 0xc8a24a : Theme.EMERALD, 0xc8);
			Text.draw(Text.small, more, t.right() - mw + 1, t.y + 1, prem ? 0xf2d98e : Theme.EMERALD_LIGHT, -1);
		}

		// ---- border ----
		if (l.last()) {
			// The finale border pulses and adds corner gems; milestones tint with hover; plain
			// tiles use the claim state for their edge.
			Gfx.roundRect(t.x + 1, t.y + 1, t.w - 2, t.h - 2, 3, Gfx.mix(0xc8a24a, 0xf2d98e, 0.4f + 0.3f * ctx.pulse()), 256);
			Gfx.roundRect(t.x + 3, t.y + 3, t.w - 6, t.h - 6, 2, 0x7d6127, 0xdc);
			// Corner gems on the finale tile.
			Icons.gem(t.x + 3.5f, t.y + 3.5f, 2.2f, 0xf2d98e, 256);
			Icons.gem(t.right() - 3.5f, t.y + 3.5f, 2.2f, 0xf2d98e, 256);
			Icons.gem(t.x + 3.5f, t.bottom() - 3.5f, 2.2f, 0xf2d98e, 256);
			Icons.gem(t.right() - 3.5f, t.bottom() - 3.5f, 2.2f, 0xf2d98e, 256);
		} else if (l.milestone()) {
			Gfx.roundRect(t.x + 1, t.y + 1, t.w - 2, t.h - 2, 3, Gfx.mix(0xc8a24a, 0xf2d98e, hover), 256);
			Gfx.roundRect(t.x + 2, t.y + 2, t.w - 4, t.h - 4, 2, 0x3e3013, 0xe6);
			Icons.gem(t.cx() + 0.5f, t.y + 1.5f, 2.2f, 0xf2d98e, 256);
		} else {
			int edge = claimable ? Gfx.mix(accent, 0xffffff, 0.25f * ctx.pulse()) : (claimed ? 0x2b4a39 : Gfx.mix(prem ? 0x3a3018 : 0x223029, 0x7d6127, hover));
			Gfx.roundRect(t.x + 1, t.y + 1, t.w - 2, t.h - 2, 3, edge, 256);
		}
		// Outer ring for claimable milestone and finale tiles.
		if (claimable && big) {
			// An extra pulsing outer ring separates claimable milestone and finale tiles from
			// plain claimables.
			Gfx.roundRect(t.x, t.y, t.w, t.h, 4, prem ? 0xf2d98e : Theme.EMERALD_LIGHT, (int) (120 + 110 * ctx.pulse()));
		}

		// ---- corner state mark ----
		if (!owned) {
			// Corner mark priority: lock when not owned, check when claimed, sparkles when
			// claimable.
			Gfx.fillRoundRect(t.x + 1, t.y + 1, t.w - 2, t.h - 2, 3, 0x000000, 0x32);
			BpGfx.lockBadge(t.right() - 7.5f, t.bottom() - 7.5f, 5.5f, 256);
		} else if (claimed) {
			BpGfx.checkBadge(t.right() - 7.5f, t.bottom() - 7.5f, 5.5f, 256);
		} else if (claimable) {
			// Ambient sparkle on claimable tiles.
			BpGfx.ambientSparkles(t.inset(3), track * 977 + l.level * 31, ctx.now, big ? 3 : 2,
					prem ? 0xf2d98e : Theme.EMERALD_LIGHT, 0.8f);
		}

		if (selected) {
			// The selection ring is drawn after the state marks so it surrounds everything.
			Gfx.roundRect(t.x - 2, t.y - 2, t.w + 4, t.h + 4, 5, 0x040505, 0xc8);
			Gfx.roundRect(t.x - 1, t.y - 1, t.w + 2, t.h + 2, 5, 0xffffff, (int) (170 + 70 * ctx.pulse()));
		}

		// Claim pop: a flash sweeping the tile, a celebratory burst, then gone.
		if (pt >= 0) {
			// The flash sweeps the tile during the first 700 ms of the pop; the burst runs the
			// full `BURST_MS`.
			if (pt < 700) {
				BpGfx.shine(t, pt / 700f, 0x8c);
			}
			// Burst seeds come from level and track, so each tile's burst looks the same every
			// time.
			BpGfx.burst(t.cx(), t.cy(), pt, BURST_MS, big ? 26 : 16, big ? 40 : 28, prem ? 0xf2d98e : Theme.EMERALD_LIGHT, l.level * 7 + track);
		}
	}

	/** Draw one reward: an item icon, or a glyph for non-item rewards. */
	private void drawReward(BattlePassData.Reward r, int cx, int cy, int size, Icons.Style style, int alpha, boolean dim) {
		// Items draw as icons and other rewards as category glyphs in their rarity colour.
		if (r.item()) {
			// Coins use the stack sprite for their amount.
			if (r.category == 1 && size <= 36) {
				// The coin sprite is drawn at a fixed 32 px, centred at -16, so it is used only
				// where the icon is 36 px or smaller; larger sizes use `stackVariant`.
				Sprite s = coinSprite(r.itemId, r.amount);
				if (s != null) {
					Icons.drawSprite(s, cx - 16, cy - 16, style, alpha);
					return;
				}
			}
			// Category 1 swaps in the stack-size variant id before drawing; other items use their
			// id as is.
			Icons.drawItemFit(r.category == 1 ? stackVariant(r.itemId, r.amount) : r.itemId,
					cx, cy, size, style, alpha);
			return;
		}
		// Dimmed glyphs blend toward a dark colour and skip their glow.
		int color = dim ? Gfx.blend(BpGfx.rarity(r.rarity), 0x1a2420, 90) : BpGfx.rarity(r.rarity);
		if (!dim) {
			BpGfx.softGlow(cx, cy, size * 0.55f, color, 55);
		}
		BpGfx.rewardGlyph(r.category, cx, cy, size * 0.34f, color, alpha);
	}

	/** Cached coin-stack sprite for an amount. */
	private Sprite coinSprite(int itemId, long amount) {
		// Cache key is the item id in the high 32 bits and the amount, capped to the int range, in
		// the low bits.
		long key = ((long) itemId << 32) | Math.min(Integer.MAX_VALUE, amount);
		Sprite s = coinSprites.get(key);
		if (s == null) {
			try {
				// A failed lookup is not cached, so it is tried again on later frames.
				s = ItemDefinition.getSprite(itemId, (int) Math.min(Integer.MAX_VALUE, amount), 0);
			} catch (RuntimeException e) {
				s = null;
			}
			if (s != null) {
				coinSprites.put(key, s);
			}
		}
		return s;
	}

	/** Resolve the item id of the stack-size variant for an amount. */
	private static int stackVariant(int itemId, long amount) {
		try {
			// Picks the last variant whose nonzero threshold the amount reaches. For example,
			// sizes [2, 3, 5, 25] with amount 10 give the id at index 2. Mismatched array lengths
			// stop at the shorter one.
			ItemDefinition d = ItemDefinition.lookup(itemId);
			if (d != null && d.stack_variant_id != null && d.stack_variant_size != null) {
				int id = itemId;
				for (int i = 0; i < d.stack_variant_id.length && i < d.stack_variant_size.length; i++) {
					if (d.stack_variant_size[i] != 0 && amount >= d.stack_variant_size[i]) {
						id = d.stack_variant_id[i];
					}
				}
				return id;
			}
		} catch (RuntimeException ignored) {
			// Fall through to the base id.
		}
		return itemId;
	}

	// ---- preview card ---------------------------------------------------------------------------

	private void claim(int track, int level, long now) {
		// Claims within 400 ms of the last claim send are dropped, which covers double-click and
		// button repeats.
		if (now - claimSentAt < 400) {
			return;
		}
		claimSentAt = now;
		GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_BATTLE_PASS, "claim", track, level);
	}

	private void renderPreview(UiContext ctx, Rect r, boolean compact) {
		// Card background first; the stage, button, chips and text are laid over it.
		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 5, 0x040505, 256);
		Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 4, 0x18221d, 0x0d1210, 256);
		Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 4, 0x3e3013, 256);
		Gfx.hline(r.x + 4, r.y + 1, r.w - 8, 0xffffff, 0x0e);

		// Covers `selLevel` -1 before any selection and selections beyond a table that has since
		// shrunk.
		if (selLevel < 1 || selLevel > table.levels.length) {
			Text.center(Text.regular, "Select a reward to see it here", r.cx(), Text.centerY(Text.regular, r.y, r.h), 0xa39d88, -1);
			return;
		}
		BattlePassData.Level l = table.levels[selLevel - 1];
		BattlePassData.Reward[] rw = l.track(selTrack);
		// The level can have rewards on one track and none on the other.
		if (rw.length == 0) {
			Text.center(Text.regular, "No reward on this track at level " + l.level, r.cx(), Text.centerY(Text.regular, r.y, r.h), 0xa39d88, -1);
			return;
		}
		// A new table may have fewer rewards at this level, so `selSub` resets instead of indexing
		// past the end.
		if (selSub >= rw.length) {
			selSub = 0;
		}
		BattlePassData.Reward main = rw[selSub];
		boolean prem = selTrack == 1;
		boolean owned = !prem || state.premium();
		boolean claimed = state.claimed(selTrack, l.level);
		boolean claimable = state.claimable(selTrack, l.level);
		boolean reached = state.reached(l.level);
		int rc = BpGfx.rarity(main.rarity);

		// --- stage: the item, huge, on a glow ---
		int s = r.h - 10;
		// The stage is a square as tall as the card minus 10 px, left-aligned.
		Rect stage = new Rect(r.x + 5, r.y + 5, s, s);
		Gfx.fillRoundRect(stage.x, stage.y, stage.w, stage.h, 4, 0x040505, 256);
		Gfx.gradientRoundRect(stage.x + 1, stage.y + 1, stage.w - 2, stage.h - 2, 3, Gfx.blend(0x0d1210, rc, 26), 0x070908, 256);
		Gfx.pushClip(stage.x + 1, stage.y + 1, stage.w - 2, stage.h - 2);
		float scx = stage.x + stage.w / 2f;
		float scy = stage.y + stage.h / 2f;
		// Rays appear only for the finale or rewards of rarity 3 and up.
		if (l.last() || main.rarity >= 3) {
			BpGfx.rays(scx, scy, s * 0.18f, s * 0.75f, l.last() ? 9 : 7, ctx.now / 3000.0, l.last() ? 0xf2d98e : rc, l.last() ? 70 : 45);
		}
		BpGfx.softGlow(scx, scy + 2, s * 0.46f, rc, 70);
		// Six circles, each 2 px smaller at alpha 26, stack into a soft shadow under the item.
		for (int i = 0; i < 6; i++) {
			Gfx.fillCircle(scx, stage.bottom() - s * 0.16f, s * 0.3f - i * 2, 0x000000, 26);
		}
		int size = Math.round(s * (compact ? 0.62f : 0.64f));
		boolean drawn = false;
		// A small oscillating yaw rather than a full revolution.
		int yaw = (int) Math.round(Math.sin(ctx.now / 1500.0) * 370) & 2047;
		// The yaw swings ±370 and is masked into 0..2047, so a swing of -100 becomes 1948. A model
		// that fails to draw falls back to the icon or glyph.
		if (main.model()) {
			drawn = ModelSpin.draw(main.itemId, Math.round(scx), Math.round(scy), Math.round(s * 0.84f), yaw, 256);
		}
		if (!drawn) {
			if (main.item()) {
				// The preview uses the same stack-variant rule as the tiles.
				int id = main.category == 1 ? stackVariant(main.itemId, main.amount) : main.itemId;
				Icons.drawLarge(id, Math.round(scx), Math.round(scy), Math.round(size * 0.9f), Icons.Style.NORMAL, 256);
			} else {
				BpGfx.softGlow(scx, scy, s * 0.36f, rc, 80);
				BpGfx.rewardGlyph(main.category, scx, scy, s * 0.22f, rc, 256);
			}
		}
		// Sparkles follow the same rule as the rays (rarity 3 and up, or the finale).
		if (main.rarity >= 3 || l.last()) {
			BpGfx.ambientSparkles(stage.inset(4), 4242 + l.level, ctx.now, l.last() ? 6 : 4, rc, 1f);
		}
		Gfx.popClip();
		Gfx.roundRect(stage.x + 1, stage.y + 1, stage.w - 2, stage.h - 2, 3, l.last() ? 0xc8a24a : Gfx.mix(0x3e3013, rc, 0.35f), 256);
		if (l.last()) {
			Gfx.roundRect(stage.x + 3, stage.y + 3, stage.w - 6, stage.h - 6, 2, 0x7d6127, 0xc8);
		}

		// --- right column: facts + a single answer ---
		int colW = compact ? 104 : 132;
		// The fixed right column holds the action button, with bonus chips stacked above it.
		Rect col = new Rect(r.right() - colW - 8, r.y + 6, colW, r.h - 12);

		// The one call to action, anchored bottom so it never lands on text.
		int bh = compact ? 24 : 28;
		Rect btn = new Rect(col.x, col.bottom() - bh, col.w, bh);
		// Button priority: Claim when claimable and claims are open, Unlock for unowned premium
		// outside an ended season, a Claimed plate when claimed; otherwise none.
		if (claimable && state.claims()) {
			Gfx.glow(btn.x, btn.y, btn.w, btn.h, 5, 0xc8a24a, (int) (40 + 60 * ctx.pulse()), 4);
			// The button greys out for 400 ms after a send, matching the gate inside `claim`.
			if (Widgets.button(ctx, btn, K_BTN | 3, "Claim", Widgets.ButtonStyle.PRIMARY, ctx.now - claimSentAt > 400)) {
				claim(selTrack, l.level, ctx.now);
			}
		} else if (prem && !owned && state.season != 4) {
			if (Widgets.button(ctx, btn, K_BTN | 4, "Unlock Premium", Widgets.ButtonStyle.SECONDARY, true)) {
				GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_BATTLE_PASS, "upgrade");
			}
		} else if (claimed) {
			Gfx.fillRoundRect(btn.x, btn.y, btn.w, btn.h, 4, 0x0f2a1c, 0xe6);
			Gfx.roundRect(btn.x, btn.y, btn.w, btn.h, 4, Theme.EMERALD_DARK, 256);
			int lw = Text.width(Text.bold, "Claimed");
			BpGfx.check(btn.cx() - lw / 2f - 6, btn.cy(), 4, Theme.EMERALD_LIGHT, 256);
			Text.draw(Text.bold, "Claimed", btn.cx() - lw / 2 + 4, Text.centerY(Text.bold, btn.y, btn.h), Theme.EMERALD_LIGHT, 0);
		}

		// Bonus items of the picked level sit on chips just above the button.
		if (rw.length > 1) {
			// Chips are right-aligned. For example, 3 chips at 28 px with 4 px gaps take 92 px.
			int chip = compact ? 24 : 28;
			int cy = btn.y - chip - (compact ? 5 : 7);
			int cx0 = col.right() - (rw.length * chip + (rw.length - 1) * 4);
			for (int i = 0; i < rw.length; i++) {
				Rect ch = new Rect(cx0 + i * (chip + 4), cy, chip, chip);
				boolean on = i == selSub;
				float a = ctx.anim(K_CHIP | i, ctx.hover(ch));
				Gfx.fillRoundRect(ch.x, ch.y, ch.w, ch.h, 3, 0x040505, 256);
				Gfx.gradientRoundRect(ch.x + 1, ch.y + 1, ch.w - 2, ch.h - 2, 2, 0x1d2822, 0x0d110f, 256);
				Gfx.roundRect(ch.x + 1, ch.y + 1, ch.w - 2, ch.h - 2, 2, on ? Theme.EMERALD_LIGHT : Gfx.mix(0x3e3013, 0xc8a24a, a), 256);
				BattlePassData.Reward cr = rw[i];
				if (cr.item()) {
					Icons.drawItemFit(cr.itemId, ch.cx(), ch.cy(), chip - 4, Icons.Style.NORMAL, 256);
				} else {
					BpGfx.rewardGlyph(cr.category, ch.cx(), ch.cy(), chip * 0.26f, BpGfx.rarity(cr.rarity), 256);
				}
				ctx.tooltip(ch, K_CHIP | (100 + i), cr.name);
				// Clicking a chip changes which reward the stage shows.
				if (ctx.clicked(ch)) {
					selSub = i;
				}
			}
			Text.right(Text.small, rw.length + " rewards", col.right(), cy - 13, 0x6e6b5d, -1);
		}

		// The text column lies between the stage and the right column.
		int tx = stage.right() + (compact ? 10 : 14);
		int tw = col.x - 10 - tx;
		int y = r.y + (compact ? 5 : 8);
		String trackName = prem ? "Premium" : "Free";
		// `Widgets.badge` returns its own width, so the location line starts after it.
		int pillW = Widgets.badge(tx, y, BpGfx.rarityLabel(main.rarity), rc, null);
		String where = "Level " + l.level + "  -  " + trackName + (l.last() ? "  -  Season finale" : (l.milestone() ? "  -  Milestone" : ""));
		Text.draw(Text.small, Text.fit(Text.small, where, tw - pillW - 8), tx + pillW + 6, y + 1,
				prem ? 0xc8a24a : 0xa39d88, -1);
		y += compact ? 16 : 19;

		// Names of rarity 4 and up are drawn in gold.
		int nameColor = main.rarity >= 4 ? 0xf2d98e : 0xece4cf;
		if (compact) {
			Text.draw(Text.bold, Text.fit(Text.bold, main.name, tw), tx, y, nameColor, 0);
			y += 15;
		} else {
			// The wide layout wraps the name to at most two lines; the compact one cuts it to one.
			List<String> lines = Text.wrap(Text.bold, main.name, tw);
			for (int i = 0; i < lines.size() && i < 2; i++) {
				Text.draw(Text.bold, lines.get(i), tx, y, nameColor, 0);
				y += 15;
			}
			y += 1;
		}
		Text.draw(Text.small, Text.fit(Text.small, main.type, tw), tx, y, 0xa39d88, -1);
		y += compact ? 13 : 16;

		// Status line: says why it is or is not claimable, with a check/lock mark
		// so the state is not a word you have to parse.
		String status;
		int sc;
		int glyph;
		// Status priority: claimed, then locked premium, then ready, then unreached, then reached
		// but not claimable.
		if (claimed) {
			status = "Claimed - it's yours";
			sc = Theme.EMERALD_LIGHT;
			glyph = 0;
		} else if (!owned) {
			status = "Premium reward - unlock Premium to claim";
			sc = 0xc8a24a;
			glyph = 1;
		} else if (claimable && state.claims()) {
			status = "Ready to claim!";
			sc = Theme.EMERALD_LIGHT;
			glyph = 2;
		} else if (!reached) {
			// Remaining XP is level × `xpPerLevel` − `xp`, with `xpPerLevel` at least 1. For
			// example, level 10 at 1,000 per level with 8,500 XP shows "1,500 XP to go", but only
			// in season 2.
			long need = (long) l.level * Math.max(1, table.xpPerLevel) - state.xp;
			status = "Reach level " + l.level + (need > 0 && state.season == 2 ? "  (" + number(need) + " XP to go)" : "");
			sc = 0x6e6b5d;
			glyph = 1;
		} else {
			// The reached-but-unclaimable case is explained by the season: not started yet, or
			// claims closed.
			status = state.season == 1 ? "The season hasn't started yet" : "Claims are closed for this season";
			sc = 0x6e6b5d;
			glyph = 3;
		}
		// Glyph 3 draws no mark, so the text starts at `tx`.
		int gx = tx;
		if (glyph == 0) {
			BpGfx.check(tx + 3.5f, y + 5.5f, 3.4f, sc, 256);
			gx += 11;
		} else if (glyph == 1) {
			BpGfx.lock(tx + 3.5f, y + 5f, 3.2f, sc, 256);
			gx += 11;
		} else if (glyph == 2) {
			Icons.star(tx + 4f, y + 5.5f, 4.2f, true, sc, 256);
			gx += 12;
		}
		Text.draw(Text.small, Text.fit(Text.small, status, tx + tw - gx), gx, y, sc, 0);
		int my = r.bottom() - (compact ? 17 : 21);
		// The milestone line needs at least 20 px (16 compact) below the status line.
		if (my - y < (compact ? 16 : 20)) {
			return;
		}

		// --- next milestone: the carrot ---
		BattlePassData.Level next = null;
		// Takes the first milestone or finale above the current level in table order.
		for (BattlePassData.Level m : table.levels) {
			if ((m.milestone() || m.last()) && m.level > state.level) {
				next = m;
				break;
			}
		}
		// The line is skipped when there is none, or when it is the level already shown.
		if (next == null || next.level == l.level) {
			return;
		}
		Gfx.hlineFade(tx, my - 5, tw, 0x3e3013, 200);
		Icons.gem(tx + 3.5f, my + 6f, 3f, 0xc8a24a, 256);
		String lead = (next.last() ? "Season finale" : "Next milestone") + " - level " + next.level + ": ";
		int lw = Text.width(Text.small, lead);
		Text.draw(Text.small, lead, tx + 11, my, 0xc8a24a, -1);
		// Show what the player actually gets on their track.
		BattlePassData.Reward[] nr = next.track(state.premium() ? 1 : 0);
		// The line shows the player's own track, or the free rewards when that track is empty at
		// this level.
		if (nr.length == 0) {
			nr = next.free;
		}
		if (nr.length > 0) {
			String what = nr[0].name + (nr.length > 1 ? " +" + (nr.length - 1) : "");
			Text.draw(Text.small, Text.fit(Text.small, what, tw - 11 - lw), tx + 11 + lw, my, 0xece4cf, -1);
		}
		// Clicking the line selects that milestone and centres it on the next rewards render.
		if (ctx.clicked(new Rect(tx, my - 2, tw, 14))) {
			selLevel = next.level;
			selTrack = state.premium() ? 1 : 0;
			selSub = 0;
			pendingCentre = next.level;
		}
	}

	// ---- challenges -----------------------------------------------------------------------------

	private void renderChallenges(UiContext ctx, Rect r, boolean weekly, boolean compact) {
		// The loading text shows until the first challenge message arrives.
		if (challenges == null) {
			Widgets.emptyState(r, null, "Loading challenges...", null);
			return;
		}
		BattlePassData.Challenge[] list = weekly ? challenges.weekly : challenges.daily;
		// The empty-list message depends on the season: not started, in progress, or closed.
		if (list.length == 0) {
			String hint = state.season == 1 ? "Challenges start the moment the season begins."
					: (state.season == 2 ? "Check back in a moment." : "The season is over - challenges are closed.");
			Widgets.emptyState(r, CROWN_GLYPH, weekly ? "No weekly challenges" : "No daily challenges", hint);
			return;
		}
		// The header's "XP each" uses the first challenge's award.
		int xpEach = list[0].xp;
		int doneN = done(list);
		String head = doneN + " of " + list.length + " completed  -  +" + number(xpEach) + " XP each";
		Text.draw(Text.small, head, r.x + 2, r.y, 0xa39d88, -1);
		// While the tracker is hidden, offer a link to show it again.
		if (trackIds != null && BpTracker.isHidden()) {
			// The link appears only when tracking ids are known and the tracker is hidden, and it
			// takes the place of the passive XP text.
			String link = "Show challenge tracker";
			int lw = Text.width(Text.small, link);
			Rect lr = new Rect(r.right() - 2 - lw - 14, r.y - 2, lw + 14, 14);
			boolean hot = ctx.hover(lr);
			BpTracker.pin(lr.x + 5, lr.y + 7, 4f, false, hot ? 0xf2d98e : 0xc8a24a, 256);
			Text.draw(Text.small, link, lr.x + 12, r.y, hot ? 0xf2d98e : 0xc8a24a, -1);
			Gfx.hline(lr.x + 12, r.y + 12, lw, hot ? 0xf2d98e : 0x7d6127, 200);
			if (ctx.clicked(lr)) {
				BpTracker.setHidden(false, true);
			}
		} else if (!weekly && state.passiveCap > 0) {
			// The passive XP counter appears only on the daily tab and only with a positive cap.
			String pv = "Passive XP today " + state.passiveToday + " / " + state.passiveCap;
			Text.right(Text.small, pv, r.right() - 2, r.y, 0x6e6b5d, -1);
		}

		// The list starts 16 px down, below the header line.
		Rect view = new Rect(r.x, r.y + 16, r.w, r.h - 16);
		int gap = compact ? 4 : 5;
		int cardH = Math.max(compact ? 40 : 44, Math.min(compact ? 52 : 56,
				(view.h - gap * (list.length - 1)) / list.length));
		// Cards share the height but stay between 44 and 56 px (40 to 52 compact). For example, a
		// 300 px view with 4 cards and 5 px gaps gives (300 − 15) / 4 = 71, clamped to 56.
		int content = list.length * (cardH + gap) - gap;
		// `begin` returns the scroll offset in pixels; `end` below must always follow it.
		int top = challengeScroll.begin(ctx, view, content);
		// The scrollbar gutter is reserved only when the content overflows.
		int w = content > view.h ? view.w - ScrollArea.gutter() : view.w;
		for (int i = 0; i < list.length; i++) {
			int y = i * (cardH + gap);
			// Cards outside the scrolled window are skipped.
			if (challengeScroll.visible(y, cardH)) {
				renderChallenge(ctx, new Rect(view.x, view.y + y - top, w, cardH), list[i], compact, i, weekly);
			}
		}
		challengeScroll.end(ctx);
		// The reset footer appears only when at least 30 px are left below the cards.
		if (content + 30 <= view.h) {
			String foot = weekly ? "New weekly challenges every Monday at 00:00 UTC"
					: "New daily challenges every day at 00:00 UTC";
			Text.center(Text.small, foot, view.cx(), view.y + content + 12, 0x6e6b5d, -1);
		}
	}

	private void renderChallenge(UiContext ctx, Rect r, BattlePassData.Challenge c, boolean compact, int index, boolean weekly) {
		// The category colour is used for the side strip, the medallion and the category label.
		int color = BpGfx.categoryColor(c.category);
		boolean done = c.completed;
		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 0x040505, 256);
		Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3,
				done ? 0x1c3326 : Theme.CARD_TOP, done ? 0x10201a : Theme.CARD, 256);
		Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, done ? Theme.EMERALD_DARK : Theme.CARD_EDGE_LIGHT, 256);
		Gfx.fillRect(r.x + 1, r.y + 4, 2, r.h - 8, done ? Theme.EMERALD : color, 0xc8);

		// Medallion: the emblem shows the category, and a finished challenge
		// swaps it for a check.
		float mr = compact ? 13 : 16;
		float mx = r.x + 10 + mr;
		float my = r.cy() + 0.5f;
		BpGfx.medallion(mx, my, mr, color, done, 256);
		if (done) {
			BpGfx.check(mx, my, mr * 0.45f, 0xf2d98e, 256);
		} else {
			BpGfx.categoryGlyph(c.category, mx, my, mr * 0.5f, color, 256);
		}

		int rightW = compact ? 124 : 168;
		int tx = Math.round(mx + mr + 10);
		int tw = r.right() - rightW - 14 - tx;

		// Short cards fit the description on one line; taller ones wrap it to two.
		boolean tight = r.h < 48;
		// Cards under 48 px use tighter spacing and a single description line.
		int y = r.y + (tight ? 5 : 7);
		Text.draw(Text.bold, Text.fit(Text.bold, c.name, tw - 60), tx, y, done ? Theme.EMERALD_LIGHT : 0xece4cf, 0);
		// The category label follows the title's drawn width, capped to the same limit as the fit.
		int nw = Math.min(Text.width(Text.bold, c.name), tw - 60);
		String cat = BpGfx.categoryLabel(c.category);
		Text.draw(Text.small, cat, tx + nw + 8, y + 2, color, -1);
		if (tight) {
			Text.draw(Text.small, Text.fit(Text.small, c.description, tw), tx, y + 17, 0xa39d88, -1);
		} else {
			Text.paragraph(Text.small, c.description, tx, y + 17, tw, 2, 0xa39d88, -1);
		}

		// Right column: XP award pill, then a real progress bar with the count on it.
		Rect col = new Rect(r.right() - rightW - 10, r.y, rightW, r.h);
		String xp = "+" + number(c.xp) + " XP";
		int pw = Text.width(Text.small, xp) + 10;
		Rect pill = new Rect(col.right() - pw, r.y + (tight ? 5 : 7), pw, 13);
		Gfx.fillRoundRect(pill.x, pill.y, pill.w, pill.h, 6, done ? 0x2a2410 : 0x14251b, 256);
		Gfx.roundRect(pill.x, pill.y, pill.w, pill.h, 6, done ? 0xc8a24a : Theme.EMERALD_DARK, 0xdc);
		Text.draw(Text.small, xp, pill.x + 5, Text.centerY(Text.small, pill.y, pill.h),
				done ? 0xf2d98e : Theme.EMERALD_LIGHT, -1);
		// Header row: finished challenges say so without you having to read the
		// progress bar; unfinished ones get a pin to track on the game screen.
		if (done) {
			// Completed cards show "Completed" in place of a Track chip.
			Text.draw(Text.small, "Completed", col.x, pill.y + 1, Theme.EMERALD_LIGHT, -1);
		} else if (trackIds != null && trackIds.id(weekly, index) >= 0) {
			// A row whose id is negative gets no chip; the chip width stops 4 px before the XP
			// pill.
			trackChip(ctx, new Rect(col.x, pill.y, Math.min(pill.x - 4 - col.x, compact ? 62 : 70), 13), weekly, index);
		}
		Rect bar = new Rect(col.x, r.bottom() - (tight ? 17 : 20), col.w, tight ? 11 : 13);
		// Progress is `progress / target`, capped at 1, and 0 when the target is not positive.
		float p = c.target <= 0 ? 0 : Math.min(1, (float) c.progress / c.target);
		xpBar(ctx, bar, done ? 1f : p, done);
		// The count is capped at the target, so overshoot shows as, for example, "10 / 10".
		Text.center(Text.small, number(Math.min(c.progress, c.target)) + " / " + number(c.target),
				bar.cx(), Text.centerY(Text.small, bar.y, bar.h), 0xece4cf, 0);
	}

	/**
	 * The pin chip. The click sends and the server tracks; this frame draws
	 * whatever the server last said, so there is no optimistic state to roll back.
	 */
	private void trackChip(UiContext ctx, Rect r, boolean weekly, int row) {
		// The chip is not drawn when squeezed under 30 px.
		if (r.w < 30) {
			return;
		}
		boolean on = trackIds.tracked(weekly, row);
		// Three tracked challenges is the limit; untracking is always allowed.
		boolean full = !on && trackIds.trackedCount() >= 3;
		boolean busy = ctx.now - trackSentAt < 400;
		// Each row gets its own key: weekly rows add 16 on top of the row index.
		long key = K_MISC | (0x40 + (weekly ? 16 : 0) + row);
		boolean hot = ctx.hover(r);
		float a = ctx.anim(key, hot && !full);
		int edge = on ? Theme.EMERALD : (full ? Theme.WELL_EDGE : Gfx.mix(0x7d6127, 0xc8a24a, a));
		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 6, 0x040505, 256);
		Gfx.fillRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 5,
				on ? Gfx.mix(0x173a28, 0x1f4a33, a) : Gfx.mix(0x141a17, 0x22302a, a), 256);
		Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 5, edge, 0xdc);
		int fg = on ? Theme.EMERALD_LIGHT : (full ? 0x6e6b5d : Gfx.mix(0xc8a24a, 0xf2d98e, a));
		BpTracker.pin(r.x + 7, r.cy() + 0.5f, 3.6f, on, fg, 256);
		String label = on ? "Tracking" : "Track";
		Text.draw(Text.small, Text.fit(Text.small, label, r.w - 16), r.x + 13, Text.centerY(Text.small, r.y, r.h), fg, -1);
		ctx.tooltip(r, key, on ? "Stop tracking this challenge"
				: (full ? "You can track up to 3 challenges - untrack one first" : "Track this challenge on the game screen"));
		// Clicks are ignored while full or within 400 ms of the last send.
		if (ctx.clicked(r) && !busy && !full) {
			trackSentAt = ctx.now;
			// Tracking asks for something to be on screen: make sure the HUD
			// is not hidden when it appears.
			if (!on && BpTracker.isHidden()) {
				BpTracker.setHidden(false, false);
			}
			// The server's id for this row is sent, not the row index, with 1 for weekly and 0 for
			// daily.
			GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_BATTLE_PASS, on ? "untrack" : "track", weekly ? 1 : 0, trackIds.id(weekly, row));
		}
	}

	// ---- wardrobe -------------------------------------------------------------------------------

	private void renderWardrobe(UiContext ctx, Rect r, boolean compact) {
		// The loading text shows until the first wardrobe message arrives.
		if (wardrobe == null) {
			Widgets.emptyState(r, null, "Opening your wardrobe...", null);
			return;
		}
		if (wardrobeCount() == 0) {
			Widgets.emptyState(r, CROWN_GLYPH, "No cosmetics yet",
					"Claim armour, weapons and capes on the reward track - they show up here to wear over your gear. "
							+ "Looks only: stats never change.");
			return;
		}
		int gap = compact ? 4 : 5;
		// The list scrolls instead of overflowing.
		int rowH = Math.max(34, Math.min(48, (r.h - gap * (wardrobe.length - 1)) / Math.max(1, wardrobe.length)));
		// Row height is the view height shared by the slot count and clamped to 34..48 px; the
		// `max`(1, …) guards an empty slot array.
		int content = wardrobe.length * (rowH + gap) - gap;
		// Same begin/visible/end pattern as the challenge list.
		int top = wardrobeScroll.begin(ctx, r, content);
		int w = content > r.h ? r.w - ScrollArea.gutter() : r.w;
		for (int i = 0; i < wardrobe.length; i++) {
			int y = i * (rowH + gap);
			if (wardrobeScroll.visible(y, rowH)) {
				// The view rect is passed down so hit areas are clipped to the scroll region.
				renderSlotRow(ctx, new Rect(r.x, r.y + y - top, w, rowH), wardrobe[i], r, compact);
			}
		}
		wardrobeScroll.end(ctx);
	}

	private void renderSlotRow(UiContext ctx, Rect r, BattlePassData.Slot s, Rect view, boolean compact) {
		// Both 0 and 65535 count as no cosmetic applied.
		boolean applied = s.applied != 65535 && s.applied > 0;
		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 0x040505, 256);
		Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, Theme.CARD_TOP, Theme.CARD, 256);
		Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, applied ? Theme.EMERALD_DARK : Theme.CARD_EDGE_LIGHT, 256);

		int labelW = compact ? 96 : 124;
		// Slot numbers past the label table use the last label.
		String label = SLOT_LABELS[Math.min(SLOT_LABELS.length - 1, s.slot)];
		int ly = r.cy() - 13;
		Text.draw(Text.bold, label, r.x + 10, ly, 0xf2d98e, 0);
		String sub = applied ? "Cosmetic shown" : "Real gear shown";
		Text.draw(Text.small, sub, r.x + 10, ly + 15, applied ? Theme.EMERALD_LIGHT : 0x6e6b5d, -1);

		// Remove sits at the right edge; the tile strip stops before it.
		int rbw = compact ? 64 : 76;
		Rect rb = new Rect(r.right() - rbw - 8, r.cy() - 11, rbw, 22);
		// With a cosmetic applied, the tile strip stops before the Remove button.
		int tilesRight = applied ? rb.x - 8 : r.right() - 8;
		if (applied && Widgets.button(ctx, rb, K_WARD | (900 + s.slot), "Remove",
				Widgets.ButtonStyle.SECONDARY, true)) {
			GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_BATTLE_PASS, "remove", s.slot);
		}

		// The candidate strip: every cosmetic you have earned in this slot.
		int ts = r.h - 8;
		// Tiles are square, row height minus 8 px, with 5 px gaps.
		int x = r.x + labelW;
		if (s.ids.length == 0) {
			Text.draw(Text.small, "Nothing unlocked for this slot yet", x, Text.centerY(Text.small, r.y, r.h),
					0x6e6b5d, -1);
			return;
		}
		for (int j = 0; j < s.ids.length; j++) {
			Rect t = new Rect(x + j * (ts + 5), r.y + 4, ts, ts);
			// Tiles that would pass `tilesRight` are not drawn; this loop has no horizontal
			// scroll.
			if (t.right() > tilesRight) {
				break;
			}
			// The applied tile is matched by comparing its item id with `s.applied`.
			boolean on = s.ids[j] == s.applied;
			// Hover and clicks use only the visible part of the tile.
			Rect hit = intersect(t, view);
			boolean hot = hit.w > 0 && ctx.hover(hit);
			float a = ctx.anim(K_WARD | ((long) s.slot << 8) | j, hot);
			if (on) {
				Gfx.glow(t.x, t.y, t.w, t.h, 4, Theme.EMERALD, (int) (40 + 40 * ctx.pulse()), 4);
			}
			Gfx.fillRoundRect(t.x, t.y, t.w, t.h, 4, 0x040505, 256);
			Gfx.gradientRoundRect(t.x + 1, t.y + 1, t.w - 2, t.h - 2, 3,
					on ? 0x1f3a2b : 0x1a231e, on ? 0x10201a : 0x0c100e, 256);
			Gfx.roundRect(t.x + 1, t.y + 1, t.w - 2, t.h - 2, 3, on ? Theme.EMERALD_LIGHT : Gfx.mix(0x3e3013, 0xc8a24a, a), 256);
			Icons.drawItemFit(s.ids[j], t.cx(), t.cy(), Math.min(32, ts - 4), Icons.Style.NORMAL, 256);
			if (on) {
				BpGfx.checkBadge(t.right() - 6.5f, t.bottom() - 6.5f, 4.8f, 256);
			}
			// `names` and `sets` are indexed in step with `ids`; an empty set name adds no set
			// text.
			String tip = s.names[j] + (s.sets[j].isEmpty() ? "" : " (" + s.sets[j] + ")") + (on ? " - shown now" : " - click to wear");
			ctx.tooltip(hit, K_WARD | 0x10000 | ((long) s.slot << 8) | j, tip);
			// Clicking the tile already worn sends nothing.
			if (hit.w > 0 && ctx.clicked(hit) && !on) {
				GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_BATTLE_PASS, "wear", s.slot, s.ids[j]);
			}
		}
	}

	// ---- upgrade prompt -------------------------------------------------------------------------
	//
	// Modal that shows where to get Premium; "Open store page" asks the server
	// to handle it.

	private void renderUpgrade(UiContext ctx, Rect panel, boolean compact) {
		// `upgrade` is copied to a local so the whole modal draws from one object even if a button
		// clears the field.
		BattlePassData.Upgrade u = upgrade;
		// Fade-in runs over 160 ms through a smoothing curve.
		float t = Math.min(1, (ctx.now - upgradeAt) / 160f);
		float e = BpGfx.smooth(t);
		Gfx.fillRect(panel.x + 2, panel.y + 2, panel.w - 4, panel.h - 4, 0x000000, (int) (150 * e));

		int w = Math.min(compact ? 330 : 360, panel.w - 30);
		// The body wraps to the box width and is capped at seven lines.
		List<String> lines = Text.wrap(Text.regular, u.body, w - 36);
		int nl = Math.min(7, lines.size());
		// An off-sale season shows no address, so no room is reserved for it.
		boolean offSale = u.notOnSale();
		// Height adds fixed sections around the body. For example, 3 lines with links showing
		// gives 42 + 42 + 10 + 26 + 12 + 24 + 12 = 168.
		int h = 42 + nl * 14 + 10 + (offSale ? 0 : (26 + (u.links() ? 12 : 26))) + 24 + 12;
		int x = panel.cx() - w / 2;
		// The box slides up 8 px as it fades in.
		int y = panel.cy() - h / 2 + Math.round((1 - e) * 8);
		Rect box = new Rect(x, y, w, h);

		// Deeper drop shadow than a tooltip - this one is a modal.
		for (int i = 1; i <= 8; i++) {
			// The modal casts an eight-step shadow, each step fainter.
			Gfx.roundRect(x - i, y - i + 2, w + 2 * i, h + 2 * i, 4 + i, 0x000000, (int) (100 * (1 - i / 9f) * e));
		}
		Gfx.fillRoundRect(x, y, w, h, 5, 0x040505, 256);
		Gfx.gradientRoundRect(x + 1, y + 1, w - 2, h - 2, 4, 0x1d2622, 0x0d110f, 256);
		Gfx.roundRect(x + 1, y + 1, w - 2, h - 2, 4, 0xc8a24a, 256);
		Gfx.roundRect(x + 3, y + 3, w - 6, h - 6, 3, 0x3e3013, 0xc8);

		// Header bar in the crown gold.
		Gfx.gradientV(x + 4, y + 4, w - 8, 28, 0x2e2610, 0x14120b, 0xe6);
		BpGfx.crown(x + 22, y + 18, 7f, 0xf2d98e, 256);
		Text.draw(Text.bold, u.title, x + 36, Text.centerY(Text.bold, y + 4, 28), 0xf2d98e, 0);
		Gfx.hlineFade(x + 8, y + 32, w - 16, 0xc8a24a, 200);

		// Body lines are centred at 14 px spacing.
		int ly = y + 42;
		for (int i = 0; i < nl; i++) {
			Text.center(Text.regular, lines.get(i), box.cx(), ly + i * 14, 0xece4cf, 0);
		}

		if (!offSale) {
			// --- the address, as a field you can read and type ---
			Rect url = new Rect(x + 18, ly + nl * 14 + 8, w - 36, 24);
			// The address field is drawn only when Premium is on sale.
			Gfx.fillRoundRect(url.x, url.y, url.w, url.h, 4, 0x090c0b, 256);
			Gfx.innerShadow(url.x, url.y, url.w, url.h, 0x32);
			Gfx.roundRect(url.x, url.y, url.w, url.h, 4, 0x7d6127, 0xdc);
			String shown = u.url.isEmpty() ? "server.example/store" : u.url;
			Text.center(Text.bold, Text.fit(Text.bold, shown, url.w - 12), url.cx(),
					Text.centerY(Text.bold, url.y, url.h), 0xf2d98e, 0);
			// Without links, a hint to type the address replaces the open button.
			if (!u.links()) {
				Text.center(Text.small, "Type this address into your browser.", box.cx(), url.bottom() + 6, 0x6e6b5d, -1);
			}
		}

		// Buttons sit 12 px above the box bottom.
		int by = y + h - 24 - 12;
		boolean close = false;
		// Two buttons only when links work and Premium is on sale; otherwise one centred Close.
		if (u.links() && !offSale) {
			int bw = (w - 36) / 2;
			Rect open = new Rect(x + 12, by, bw, 24);
			Rect no = new Rect(x + w - 12 - bw, by, bw, 24);
			if (Widgets.button(ctx, open, K_BTN | 10, "Open store page", Widgets.ButtonStyle.PRIMARY, true)) {
				GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_BATTLE_PASS, "store");
				close = true;
			} else if (Widgets.button(ctx, no, K_BTN | 11, "Close", Widgets.ButtonStyle.SECONDARY, true)) {
				close = true;
			}
		} else {
			Rect no = new Rect(box.cx() - 60, by, 120, 24);
			if (Widgets.button(ctx, no, K_BTN | 11, "Close", Widgets.ButtonStyle.SECONDARY, true)) {
				close = true;
			}
		}
		// Outside click closes, and nothing behind it reacts meanwhile.
		UiContext.Click outside = ctx.takeClick(panel);
		// Any click in the panel outside the box closes the modal.
		if (!close && outside != null && !box.contains(outside.x, outside.y)) {
			close = true;
		}
		// All remaining clicks are swallowed so nothing behind the modal reacts this frame.
		ctx.swallowAllClicks();
		if (close) {
			upgrade = null;
		}
	}

	// ---- screen overlay: level-up flourish ------------------------------------------------------

	@Override
	public void renderOverlay(Rect viewport, Rect panel, long now) {
		// `levelUpAt` of 0 means no toast.
		if (levelUpAt == 0) {
			return;
		}
		long age = now - levelUpAt;
		// Past its lifetime the toast clears itself; a future start time (negative age) just skips
		// drawing.
		if (age > LEVEL_UP_MS || age < 0) {
			if (age > LEVEL_UP_MS) {
				levelUpAt = 0;
			}
			return;
		}
		// Fades in over 260 ms and out over the last 500 ms; the lower of the two sets alpha.
		float in = BpGfx.smooth(age / 260f);
		float out = BpGfx.smooth((LEVEL_UP_MS - age) / 500f);
		float a = Math.min(in, out);
		int alpha = (int) (256 * a);

		int w = 236;
		int h = 50;
		// Near the bottom of the panel when it is open, else near the top of the window.
		int cx = panel != null ? panel.cx() : viewport.cx();
		// With the panel open the toast sits 34 px above its bottom; otherwise 46 px below the
		// window top.
		int y = panel != null ? panel.bottom() - h - 34 : viewport.y + 46;
		// It starts 10 px higher and settles as the fade-in completes.
		y += Math.round((1 - in) * -10); // drop in from above
		int x = cx - w / 2;

		// Rays behind the toast follow the same alpha.
		BpGfx.rays(cx, y + h / 2f, 20, 120, 10, now / 2400.0, 0xf2d98e, (int) (55 * a));
		// Drop shadow so the toast reads as a floating thing, not part of the window.
		for (int i = 1; i <= 6; i++) {
			Gfx.roundRect(x - i, y - i + 2, w + 2 * i, h + 2 * i, 6 + i, 0x000000, (int) (90 * (1 - i / 7f) * a));
		}
		Gfx.fillRoundRect(x, y, w, h, 6, 0x040505, alpha);
		Gfx.gradientRoundRect(x + 1, y + 1, w - 2, h - 2, 5, 0x2f2711, 0x120f08, alpha * 245 >> 8);
		Gfx.roundRect(x + 1, y + 1, w - 2, h - 2, 5, 0xc8a24a, alpha);
		Gfx.roundRect(x + 3, y + 3, w - 6, h - 6, 4, 0x3e3013, alpha * 200 >> 8);
		Icons.gem(cx, y + 1, 4f, Theme.EMERALD, alpha);

		// Crown at the left, text beside it.
		BpGfx.crown(x + 26, y + h / 2f + 1, 9, 0xf2d98e, alpha);
		Text.draw(Text.small, "BATTLE PASS LEVEL UP", x + 46, y + 8, 0xc8a24a, -1, alpha);
		Text.draw(Text.bold, "Level " + levelUpLevel + " reached!", x + 46, y + 20, 0xf2d98e, 0, alpha);
		String sub = levelUpReady > 0
				? (levelUpReady == 1 ? "1 reward ready to claim" : levelUpReady + " rewards ready to claim")
				: "Keep going!";
		// A short hint is added only when the panel is closed and rewards are waiting.
		Text.draw(Text.small, sub + (panel == null && levelUpReady > 0 ? " - ::bp" : ""), x + 46, y + 34,
				Theme.EMERALD_LIGHT, -1, alpha);

		// The burst runs 1,100 ms from the toast's start, seeded by the level.
		BpGfx.burst(cx, y + h / 2f, age, BURST_MS + 100, 22, 70, 0xf2d98e, levelUpLevel);
		// A few sparkles linger around the toast.
		BpGfx.ambientSparkles(new Rect(x, y, w, h), 77 + levelUpLevel, now, 4, 0xf2d98e, a);
	}

	/**
	 * Crown glyph shared by the empty-state screens.
	 */
	private static final Widgets.Glyph CROWN_GLYPH = new Widgets.Glyph() {
		@Override
		public void draw(int cx, int cy, int color, int alpha) {
			BpGfx.crown(cx + 0.5f, cy + 1, 9, color, alpha);
		}
	};

	// ---- helpers --------------------------------------------------------------------------------

	private static float clamp(float v, float lo, float hi) {
		// Clamps to [lo, hi]; it assumes lo ≤ hi, which holds because every `max` above is at
		// least 0.
		return Math.max(lo, Math.min(hi, v));
	}

	private static Rect intersect(Rect a, Rect b) {
		// Overlap of two rects; with no overlap the width or height is 0, which callers test
		// through `hit.w > 0`.
		int x0 = Math.max(a.x, b.x);
		int y0 = Math.max(a.y, b.y);
		int x1 = Math.min(a.right(), b.right());
		int y1 = Math.min(a.bottom(), b.bottom());
		return new Rect(x0, y0, Math.max(0, x1 - x0), Math.max(0, y1 - y0));
	}

	private static String number(long n) {
		// `Locale.ROOT` gives a stable comma grouping, so 12345 becomes "12,345".
		return String.format(Locale.ROOT, "%,d", n);
	}

	private static String span(long secs) {
		// Same day, hour and minute formatting as `countdownText`, without the season wording.
		long d = secs / 86400;
		long h = (secs % 86400) / 3600;
		long m = (secs % 3600) / 60;
		return d > 0 ? d + "d " + h + "h" : h > 0 ? h + "h " + m + "m" : Math.max(1, m) + "m";
	}
}
