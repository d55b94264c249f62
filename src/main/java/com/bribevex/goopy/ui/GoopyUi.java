package com.bribevex.goopy.ui;

import com.bribevex.Client;
import com.bribevex.goopy.GoopySidebar;
import com.bribevex.goopy.WebSocketBridge;
import com.bribevex.goopy.sidepanel.SidePanelHub;
import com.bribevex.goopy.ui.achievements.AchievementsScreen;
import com.bribevex.goopy.ui.adventureguide.AdventureGuideScreen;
import com.bribevex.goopy.ui.armour.ArmourScreen;
import com.bribevex.goopy.ui.auction.AuctionScreen;
import com.bribevex.goopy.ui.battlepass.BattlePassScreen;
import com.bribevex.goopy.ui.casino.CasinoScreen;
import com.bribevex.goopy.ui.christmas.ChristmasScreen;
import com.bribevex.goopy.ui.collectionlog.CollectionLogScreen;
import com.bribevex.goopy.ui.commandquiz.CommandQuizScreen;
import com.bribevex.goopy.ui.donatorhub.DonatorHubScreen;
import com.bribevex.goopy.ui.dropviewer.DropViewerScreen;
import com.bribevex.goopy.ui.enchant.EnchantScreen;
import com.bribevex.goopy.ui.halloween.HalloweenScreen;
import com.bribevex.goopy.ui.market.MarketScreen;
import com.bribevex.goopy.ui.mysterybox.MysteryBoxScreen;
import com.bribevex.goopy.ui.petenchant.PetEnchantScreen;
import com.bribevex.goopy.ui.prestige.PrestigeScreen;
import com.bribevex.goopy.ui.progression.ProgressionScreen;
import com.bribevex.goopy.ui.skillingtasks.SkillingTasksScreen;
import com.bribevex.goopy.ui.teleport.TeleportScreen;
import com.bribevex.goopy.ui.titles.TitlesScreen;
import com.bribevex.goopy.ui.welcome.WelcomeScreen;
import com.bribevex.goopy.ui.welcometour.WelcomeTourScreen;
import com.bribevex.goopy.ui.worldboss.WorldBossScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Goopy's UI framework: screen registry, manager, and packet sink.
 *
 * <p>Screens are {@link UiScreen} instances registered under their id. At most
 * one screen is open as a centered panel; any screen may additionally claim a
 * small always-on HUD rect via {@link UiScreen#hudRect}, rendered and given
 * input while no panel is open.
 *
 * <p>Screen callbacks are exception-isolated: a failing screen produces a
 * System.err warning (only the first warning is printed) instead of breaking
 * the client loop.
 */
public final class GoopyUi {

	/** Largest payload of a single chunk (frame length minus the 5-byte header). */
	private static final int CHUNK_PAYLOAD = 3800;
	private static final int MAX_CHUNKS = 16;
	private static final int FRAME_VERSION = 1;

	/**
	 * Register stores by screen id directly, so ids must lie in 0..25, and a later registration
	 * under the same id replaces the earlier one.
	 */
	private static final UiScreen[] SCREENS = new UiScreen[GoopyUiProtocol.SCREEN_COUNT];

	private static final UiContext CTX = new UiContext();
	private static final UiContext[] HUD_CTX = new UiContext[GoopyUiProtocol.SCREEN_COUNT];
	private static final List<Toast> TOASTS = new ArrayList<>();

	/** Wheel rotation accumulated between frames; folded into the context on render. */
	private static final AtomicInteger WHEEL = new AtomicInteger();

	private GoopyUi() {}

	// ---- screen registry ----

	/** Register a screen under its id. */
	public static void register(UiScreen screen) {
		SCREENS[screen.screenId] = screen;
	}

	public static UiScreen screen(int screenId) {
		return screenId >= 0 && screenId < SCREENS.length ? SCREENS[screenId] : null;
	}

	// =====================================================================
	//  open / close / query
	// =====================================================================

	private static volatile UiScreen active;
	private static long openedAt;
	/** Whether keyboard focus belongs to the open panel. */
	private static volatile boolean focus;
	private static boolean pressInPanel;
	private static CommandSink sink;

	public static void open(UiScreen screen) {
		// Reopening the current screen does nothing: no onClose or onOpen, and the context and
		// open time are kept.
		if (active == screen) {
			return;
		}
		if (active != null) {
			active.onClose();
		}
		active = screen;
		openedAt = System.currentTimeMillis();
		focus = true;
		// The context is reset before onOpen, so onOpen and the first frame start from clean input
		// state.
		CTX.reset();
		screen.onOpen();
	}

	public static void close() {
		if (active != null) {
			UiScreen s = active;
			// Active is cleared before onClose, so a callback that calls close again or checks
			// isOpen sees the panel as closed. Clearing lastPanel stops panelAt and wheel from
			// matching a stale rect.
			active = null;
			lastPanel = null;
			s.onClose();
		}
	}

	public static boolean isOpen() {
		return active != null;
	}

	public static boolean isOpen(UiScreen screen) {
		return active == screen;
	}

	/**
	 * Whether the point is over the open panel - used by Client to keep
	 * pointer events out of the game view while the cursor is on the UI.
	 */
	public static boolean panelAt(int x, int y) {
		// The volatile rect is read once so the null check and the contains test use the same
		// value.
		Rect p = lastPanel;
		return active != null && p != null && p.contains(x, y);
	}

	/**
	 * Same test for an absolute game-pixel point: in fixed mode the viewport is
	 * offset by 4 pixels, which is removed before testing the panel.
	 */
	public static boolean panelAtGamePixel(int x, int y) {
		int off = Client.frameMode == Client.ScreenMode.FIXED ? 4 : 0;
		return panelAt(x - off, y - off);
	}

	/** Last drag-zone string reported to the web client. */
	private static String lastDragZones = "";

	/**
	 * Tells a surrounding web client the open panel's rect (in game pixels,
	 * fixed-mode offset applied), or an empty string when no panel is open.
	 * No-op outside the web client; reported only when the value changes.
	 */
	private static void reportDragZones(Rect panel) {
		if (!WebSocketBridge.isWebClient()) {
			return;
		}
		String z = "";
		if (panel != null) {
			int off = Client.frameMode == Client.ScreenMode.FIXED ? 4 : 0;
			z = (panel.x + off) + "," + (panel.y + off)
					+ "," + (panel.right() + off) + "," + (panel.bottom() + off);
		}
		// Only changes are reported; closing sends the empty string once.
		if (!z.equals(lastDragZones)) {
			lastDragZones = z;
			WebSocketBridge.reportDragZones(z);
		}
	}

	/** Close and forget transient state. Registrations survive. */
	public static void reset() {
		close();
		for (UiScreen s : SCREENS) {
			if (s != null) {
				s.onReset();
			}
		}
		TOASTS.clear();
		for (int i = 0; i < GoopyUiProtocol.SCREEN_COUNT; i++) {
			LAST_HUD[i] = null;
			FRAME_HUD[i] = null;
			if (HUD_CTX[i] != null) {
				HUD_CTX[i].reset();
			}
		}
		hudPress = -1;
		hudMenuScreen = null;
		assemblyScreen = -1;
		assemblyLength = 0;
		escape = false;
		WHEEL.set(0);
	}

	// =====================================================================
	//  toasts
	// =====================================================================

	private static final class Toast {
		final String text;
		final int kind;
		final long start;

		Toast(String text, int kind, long start) {
			this.text = text;
			this.kind = kind;
			this.start = start;
		}
	}

	/** Queue a transient notification (up to 3 kept; the oldest drops when full; each lasts 3.2s). */
	public static void toast(String text, int kind) {
		if (text == null || text.isEmpty()) {
			return;
		}
		// The oldest toast is dropped to keep at most three.
		if (TOASTS.size() >= 3) {
			TOASTS.remove(0);
		}
		TOASTS.add(new Toast(text, kind, System.currentTimeMillis()));
	}

	// =====================================================================
	//  outbound: "gui <version> <screenId> <action> <args...>"
	// =====================================================================

	/** Carrier for outbound form actions. */
	public interface CommandSink {
		void send(String command);
	}

	public static void setCommandSink(CommandSink commandSink) {
		sink = commandSink;
	}

	/**
	 * Sends one action upstream as {@code gui 1 <screen> <action> <args...>}
	 * (negative args clamped to 0). Commands longer than 64 characters are
	 * dropped. Uses the command sink if set, otherwise the packet sender.
	 */
	public static void sendCommand(int screen, String action, int... args) {
		StringBuilder b = new StringBuilder("gui")
				.append(' ').append(FRAME_VERSION)
				.append(' ').append(screen)
				.append(' ').append(action);
		for (int a : args) {
			// Negative arguments are sent as 0.
			b.append(' ').append(Math.max(0, a));
		}
		// An over-long command is dropped whole, not truncated; "gui 1 12 buy 5 100" is 18
		// characters.
		if (b.length() > 64) {
			return;
		}
		String cmd = b.toString();
		// The sink takes precedence; with neither a sink nor a packet sender the command is lost
		// without notice.
		if (sink != null) {
			sink.send(cmd);
			return;
		}
		Client c = Client.instance;
		if (c != null && c.packetSender != null) {
			c.packetSender.sendCommand(cmd);
		}
	}

	// =====================================================================
	//  inbound dispatch: chunk stream -> GoopyUiReader -> screen / framework
	// =====================================================================

	private static byte[] assembly = new byte[CHUNK_PAYLOAD * 2];
	private static int assemblyLength;
	private static int assemblyScreen = -1;
	private static int assemblyType;
	private static int assemblyChunks;
	private static int assemblyNext;
	private static boolean warned;

	/**
	 * Entry point for UI frame packets - malformed input is dropped with a
	 * warning instead of propagating.
	 */
	public static void onPacket(byte[] payload, int length) {
		try {
			handleFrame(payload, length);
		} catch (RuntimeException e) {
			// Any runtime failure abandons the partial assembly so a later chunk cannot extend
			// stale bytes.
			assemblyScreen = -1;
			warn("Goopy UI frame dropped: " + e);
		}
	}

	/** Frame layout: [version][screen][type][chunk][chunks][payload...]. */
	private static void handleFrame(byte[] p, int length) {
		// A frame must hold at least the 5-byte header and at most one chunk payload plus header,
		// so 3805 bytes is the largest accepted length; it also must not run past the array it
		// arrived in.
		if (length < 5 || length > CHUNK_PAYLOAD + 5 || length > p.length) {
			warn("Goopy UI frame size " + length);
			return;
		}
		// Header bytes are masked to 0..255, so the screen index can never be negative.
		int version = p[0] & 0xFF;
		int screen = p[1] & 0xFF;
		int type = p[2] & 0xFF;
		int chunk = p[3] & 0xFF;
		int chunks = p[4] & 0xFF;
		if (version != FRAME_VERSION || screen >= SCREENS.length
				|| chunks < 1 || chunks > MAX_CHUNKS || chunk >= chunks) {
			warn("Goopy UI bad header v" + version + " s" + screen + " " + chunk + "/" + chunks);
			assemblyScreen = -1;
			return;
		}
		int dataLength = length - 5;
		// Chunk 0 always starts a fresh assembly and silently discards any unfinished one.
		if (chunk == 0) {
			assemblyScreen = screen;
			assemblyType = type;
			assemblyChunks = chunks;
			assemblyNext = 0;
			assemblyLength = 0;
		} else if (assemblyScreen != screen || assemblyType != type || assemblyChunks != chunks || assemblyNext != chunk) {
			warn("Goopy UI chunk out of order");
			assemblyScreen = -1;
			return;
		}
		if (assemblyLength + dataLength > MAX_CHUNKS * CHUNK_PAYLOAD) {
			assemblyScreen = -1;
			return;
		}
		// The buffer starts at 7600 bytes and doubles as needed, never past 16 × 3800 = 60,800;
		// for example a 9000-byte total grows it to 15,200.
		if (assemblyLength + dataLength > assembly.length) {
			byte[] bigger = new byte[Math.min(MAX_CHUNKS * CHUNK_PAYLOAD,
					Math.max(assembly.length * 2, assemblyLength + dataLength))];
			System.arraycopy(assembly, 0, bigger, 0, assemblyLength);
			assembly = bigger;
		}
		System.arraycopy(p, 5, assembly, assemblyLength, dataLength);
		assemblyLength += dataLength;
		assemblyNext++;
		if (assemblyNext == assemblyChunks) {
			// Cleared before dispatch so any further nonzero chunk is rejected as out of order.
			// The body is copied to its exact length so the reader sees only this message and the
			// shared buffer can be reused.
			assemblyScreen = -1;
			byte[] body = new byte[assemblyLength];
			System.arraycopy(assembly, 0, body, 0, assemblyLength);
			dispatch(screen, type, body);
		}
	}

	/** Routes a fully reassembled body to the framework or its target screen. */
	public static void dispatch(int screen, int type, byte[] body) {
		GoopyUiReader in = new GoopyUiReader(body, body.length);
		try {
			if (screen == GoopyUiProtocol.SCREEN_SYSTEM) {
				if (type == 1) {
					close();
				} else if (type == 2) {
					int kind = in.u8();
					String text = in.str(120);
					toast(text, kind);
				} else if (type == 3) {
					// spawn list, capped at 1300 entries
					int n = in.count16(1300);
					int[] ids = new int[n];
					String[] names = new String[n];
					int[] kinds = new int[n];
					for (int i = 0; i < n; i++) {
						ids[i] = in.u16();
						names[i] = in.str(40);
						kinds[i] = in.u8();
					}
					GoopySidebar.onSpawnList(ids, names, kinds);
				}
				// unknown core types are ignored
			} else if (screen == GoopyUiProtocol.SCREEN_SIDE_PANEL) {
				SidePanelHub.onMessage(type, in);
			} else {
				UiScreen s = SCREENS[screen];
				if (s != null) {
					s.onMessage(type, in);
				}
				// frames for unregistered screens are dropped silently
			}
		} catch (GoopyUiReader.MalformedException e) {
			warn("Goopy UI message " + screen + "/" + type + " malformed: " + e.getMessage());
		}
	}

	/**
	 * Server closed the regular interface: close the panel unless it was
	 * opened within the last 300 ms.
	 */
	public static void onInterfaceClosedByServer() {
		// A server close arriving within 300 ms of opening is ignored, so opening a panel is not
		// undone by the server closing its own interface at the same moment.
		if (active != null && System.currentTimeMillis() - openedAt > 300) {
			close();
		}
	}

	/** Prints only the first warning. */
	private static void warn(String s) {
		// The flag is never cleared, not even by reset, so at most one warning line is ever
		// printed.
		if (!warned) {
			warned = true;
			System.err.println(s);
		}
	}

	// =====================================================================
	//  HUD mode: always-on panels (placement, input, right-click)
	// =====================================================================

	/** When set, no HUD panels are rendered. */
	private static volatile boolean hudBlocked;

	/** Set the HUD block flag (see {@link #hudBlocked}). */
	public static void setHudBlocked(boolean blocked) {
		hudBlocked = blocked;
	}

	/**
	 * Extra exclusion rects for HUD placement. The array is replaced as a
	 * whole, never mutated in place.
	 */
	private static volatile Rect[] hudAvoid = new Rect[0];

	public static void setHudAvoid(Rect[] rects) {
		// Null becomes an empty array, so readers can always iterate the snapshot.
		hudAvoid = rects == null ? new Rect[0] : rects;
	}

	/** The current avoid-rect snapshot. */
	public static Rect[] hudAvoid() {
		return hudAvoid;
	}

	/**
	 * A HUD screen's claimed rect from the latest render pass, or null if it
	 * claimed none.
	 */
	public static Rect hudRectThisFrame(int screenId) {
		return screenId >= 0 && screenId < FRAME_HUD.length ? FRAME_HUD[screenId] : null;
	}

	/**
	 * Place a w x h panel in the bottom-right of the viewport, moving it up
	 * past rects in {@code avoid}, and one column to the left when it would
	 * end above {@code top}.
	 *
	 * <p>{@code top} is the lowest legal y: a column whose placement ends
	 * above it is rejected.
	 */
	public static Rect placeHudPanel(Rect vp, int w, int h, int margin, int top, List<Rect> avoid) {
		int x = vp.right() - margin - w;
		int firstX = x;
		int firstY = -1;
		for (int column = 0; column < 4; column++) {
			int y = vp.bottom() - margin - h;
			// Up to 6 passes, because moving above one rect can land the panel on another rect
			// that was already checked.
			for (int pass = 0; pass < 6; pass++) {
				boolean moved = false;
				for (Rect a : avoid) {
					if (x < a.x + a.w && x + w > a.x && y < a.y + a.h && y + h > a.y) {
						// Puts the panel 4 pixels above the overlapping rect.
						y = a.y - 4 - h;
						moved = true;
					}
				}
				if (!moved) {
					break;
				}
			}
			if (column == 0) {
				firstY = y; // the first column's y, used if every column is rejected
			}
			if (y >= top) {
				return new Rect(x, y, w, h);
			}
			// The next column starts 4 pixels left of the leftmost avoid rect that overlaps this
			// column horizontally; with x = 500 and such a rect at x = 420, the next x is 416 - w.
			int minX = x;
			for (Rect a : avoid) {
				if (x < a.x + a.w && x + w > a.x) {
					minX = Math.min(minX, a.x);
				}
			}
			x = minX - 4 - w;
			// Stops trying columns once the panel would cross the left margin.
			if (x < vp.x + margin) {
				break;
			}
		}
		// no legal column: fall back to the first column, clamped to top
		return new Rect(firstX, Math.max(top, firstY), w, h);
	}

	/** HUD rects as of the last render, indexed by screen id; used for hit testing. */
	private static final Rect[] LAST_HUD = new Rect[GoopyUiProtocol.SCREEN_COUNT];
	/** HUD rects claimed during the current render pass, indexed by screen id. */
	private static final Rect[] FRAME_HUD = new Rect[GoopyUiProtocol.SCREEN_COUNT];
	/** HUD screen that received the current mouse press, or -1. */
	private static int hudPress = -1;

	/** True when no panel is open and any HUD screen claims a rect. */
	public static boolean hudVisible() {
		if (active != null) {
			return false;
		}
		for (Rect r : LAST_HUD) {
			if (r != null) {
				return true;
			}
		}
		return false;
	}

	/** Claiming screen with the highest id under the point, or -1. */
	private static int hudAt(int x, int y) {
		// Scanning from the top id down means the highest id wins where rects overlap.
		for (int i = LAST_HUD.length - 1; i >= 0; i--) {
			Rect r = LAST_HUD[i];
			if (r != null && r.contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	/** True when no panel is open and a HUD rect covers the point. */
	public static boolean hudContains(int x, int y) {
		return active == null && hudAt(x, y) != -1;
	}

	// ---- right-click hook ----

	/** Screen the current right-click menu belongs to. */
	private static UiScreen hudMenuScreen;

	/**
	 * Returns the HUD screen's menu options at the point, or null when no
	 * panel-free HUD screen offers any. Remembers the screen for
	 * {@link #hudMenuSelected}.
	 */
	public static String[] hudMenuOptions(int x, int y) {
		int id = active == null ? hudAt(x, y) : -1;
		UiScreen s = id == -1 ? null : SCREENS[id];
		String[] options = null;
		if (s != null) {
			try {
				options = s.hudMenuOptions(x, y);
			} catch (RuntimeException e) {
				warn("Goopy UI hud menu: " + e);
			}
		}
		// The screen is remembered only when it offered options, so a later pick goes nowhere
		// after an empty menu.
		hudMenuScreen = options == null || options.length == 0 ? null : s;
		return hudMenuScreen == null ? null : options;
	}

	/** Forwards a menu pick to the screen that offered the options. */
	public static void hudMenuSelected(int index) {
		UiScreen s = hudMenuScreen;
		if (s != null) {
			try {
				s.hudMenuSelected(index);
			} catch (RuntimeException e) {
				warn("Goopy UI hud menu: " + e);
			}
		}
	}

	private static UiContext hudCtx(int screenId) {
		UiContext c = HUD_CTX[screenId];
		if (c == null) {
			// Contexts are created on first use and kept, so per-screen input state survives
			// between frames.
			c = HUD_CTX[screenId] = new UiContext();
		}
		return c;
	}

	// =====================================================================
	//  input
	// =====================================================================

	private static volatile boolean escape;
	/** Last-seen pointer position, used to route wheel events. */
	private static volatile int lastMouseX = -1;
	private static volatile int lastMouseY = -1;
	/** Latest rendered panel rect. */
	private static volatile Rect lastPanel;

	// Built-in screens, registered once all framework state is initialized.
	static {
		register(new TeleportScreen());
		register(new CollectionLogScreen());
		register(new MysteryBoxScreen());
		register(new BattlePassScreen());
		register(new DonatorHubScreen());
		register(new ProgressionScreen());
		register(new WelcomeTourScreen());
		register(new AdventureGuideScreen());
		register(new ArmourScreen());
		register(new PrestigeScreen());
		register(new MarketScreen());
		register(new DropViewerScreen());
		register(new CommandQuizScreen());
		register(new EnchantScreen());
		register(new AuctionScreen());
		register(new WorldBossScreen());
		register(new TitlesScreen());
		register(new HalloweenScreen());
		register(new ChristmasScreen());
		register(new PetEnchantScreen());
		register(new SkillingTasksScreen());
		register(new WelcomeScreen());
		register(new CasinoScreen());
		register(new AchievementsScreen());
	}

	/** Whether the open panel has focus and wants keyboard input. */
	public static boolean wantsKeys() {
		UiScreen s = active;
		return s != null && focus && s.takesKeys();
	}

	/** Feeds a key to the open panel; Escape is queued and handled on the next render. */
	public static void keyTyped(int key) {
		if (active == null) {
			return;
		}
		// Escape is only queued here, so onEscape runs during render, not in the key handler.
		if (key == 27) {
			escape = true;
			return;
		}
		try {
			active.onKey(key);
		} catch (RuntimeException e) {
			warn("Goopy UI key: " + e);
		}
	}

	/** Queues Escape for the open panel; false when no panel is open. */
	public static boolean escapePressed() {
		if (active == null) {
			return false;
		}
		escape = true;
		return true;
	}

	/** Wheel rotation; consumed only when the pointer is over the open panel. */
	public static boolean wheel(int rotation) {
		Rect p = lastPanel;
		// Uses the pointer position last recorded by processInput or render.
		if (active != null && p != null && p.contains(lastMouseX, lastMouseY)) {
			WHEEL.addAndGet(rotation);
			return true;
		}
		return false;
	}

	/**
	 * Runs before Client routes input to the game view: queues a click that
	 * lands on the open panel into its context, or delegates to the HUD when
	 * no panel is open.
	 *
	 * @param clickMode 0 none, 1 left, 2 right
	 * @return true when the event should NOT reach the game view (click on
	 *         the panel, or a click in the game view while a panel is open)
	 */
	public static boolean processInput(int mouseX, int mouseY, boolean mouseDown, int clickMode,
			int clickX, int clickY, boolean clickInGameView) {
		if (active == null) {
			return processHudInput(mouseX, mouseY, mouseDown, clickMode, clickX, clickY);
		}
		lastMouseX = mouseX;
		lastMouseY = mouseY;
		CTX.mouseX = mouseX;
		CTX.mouseY = mouseY;
		Rect p = lastPanel;
		boolean consume = false;
		if (clickMode != 0) {
			// Click mode 2 is a right click; any other nonzero mode is treated as left.
			if (p != null && p.contains(clickX, clickY)) {
				CTX.queueClick(clickX, clickY, clickMode == 2 ? 2 : 1, System.currentTimeMillis());
				focus = true;
				pressInPanel = true;
				consume = true;
			} else if (clickInGameView) {
				// missed the panel but the click is still kept from the game view
				consume = true;
				pressInPanel = false;
			} else {
				// click outside the game view: the panel loses focus
				focus = false;
				pressInPanel = false;
			}
		}
		// A release with no new click ends the press, so the panel stops seeing the button held.
		if (!mouseDown && clickMode == 0) {
			pressInPanel = false;
		}
		// the panel only sees the button held when the press started on it
		CTX.mouseDown = mouseDown && pressInPanel;
		return consume;
	}

	/**
	 * HUD half of {@link #processInput}, used while no panel is open. Clicks
	 * on a HUD rect are queued to that screen's context, unless a right click
	 * hits a screen that offers menu options. Pointer state fans out to every
	 * HUD context; only the pressed screen sees the button held.
	 *
	 * @return true when the click must NOT reach the game view
	 */
	private static boolean processHudInput(int mouseX, int mouseY, boolean mouseDown, int clickMode,
			int clickX, int clickY) {
		boolean consume = false;
		if (clickMode != 0) {
			int id = hudAt(clickX, clickY);
			UiScreen s = id == -1 ? null : SCREENS[id];
			String[] menu = null;
			// A right click on a screen that offers menu options is left for the client's menu and
			// not queued as a click.
			if (s != null && clickMode == 2) {
				try {
					menu = s.hudMenuOptions(clickX, clickY);
				} catch (RuntimeException e) {
					// A failing menu query counts as no menu, with no warning.
					menu = null;
				}
			}
			if (s != null && (menu == null || menu.length == 0)) {
				hudCtx(id).queueClick(clickX, clickY, clickMode == 2 ? 2 : 1, System.currentTimeMillis());
				hudPress = id;
				consume = true;
			} else {
				hudPress = -1;
			}
		}
		// Every HUD context sees the pointer, but only the screen the press started on sees the
		// button held.
		for (int i = 0; i < HUD_CTX.length; i++) {
			if (HUD_CTX[i] != null) {
				HUD_CTX[i].mouseX = mouseX;
				HUD_CTX[i].mouseY = mouseY;
				HUD_CTX[i].mouseDown = mouseDown && hudPress == i;
			}
		}
		return consume;
	}

	// =====================================================================
	//  render
	// =====================================================================

	/**
	 * Renders the HUD pass, then the open panel (handling a queued Escape,
	 * dimming the viewport, drawing the screen and its tooltip), then toasts
	 * and screen overlays.
	 */
	public static void render(Rect viewport, int mouseX, int mouseY) {
		// Fonts are set up lazily on the first render and need Client.instance to exist.
		if (!Text.ready()) {
			Text.init(Client.instance.newSmallFont, Client.instance.newRegularFont,
					Client.instance.newBoldFont, Client.instance.newFancyFont);
		}
		long now = System.currentTimeMillis();
		renderHud(viewport, mouseX, mouseY, now);
		if (active != null) {
			lastMouseX = mouseX;
			lastMouseY = mouseY;
			CTX.mouseX = mouseX;
			CTX.mouseY = mouseY;
			// Wheel movement queued since the last frame is taken atomically and added to the
			// context.
			CTX.wheel += WHEEL.getAndSet(0);
			CTX.beginFrame(now);
			UiScreen s = active;
			if (escape) {
				escape = false;
				boolean handled;
				try {
					handled = s.onEscape();
				} catch (RuntimeException e) {
					handled = false;
				}
				if (!handled) {
					close();
				}
			}
			if (active == s) { // onEscape may close or replace the screen
				Rect panel = panelRect(s, viewport);
				lastPanel = panel;
				reportDragZones(panel);
				CTX.panel = panel;
				CTX.viewport = viewport;
				// The dim fades in over 160 ms up to alpha 0x60; at 80 ms t is 0.5, giving 0x30.
				float t = Math.min(1f, (now - openedAt) / 160f);
				Gfx.fillRect(viewport.x, viewport.y, viewport.w, viewport.h, 0x00000000, (int) (0x60 * t));
				try {
					s.render(CTX, panel);
				} catch (RuntimeException e) {
					warn("Goopy UI render: " + e);
					e.printStackTrace();
					close(); // never re-enter a screen that threw mid-frame
				}
				// The clip stack is reset even after a throw, so later drawing is not clipped to
				// the screen's regions.
				Gfx.resetClipStack();
				CTX.inputEnabled = true;
				CTX.swallowClicks(panel);
				String tip = CTX.visibleTooltip();
				CTX.endFrame();
				// No tooltip is drawn if rendering closed the screen.
				if (tip != null && active == s) {
					Widgets.tooltipBox(viewport, mouseX, mouseY, tip);
				}
			}
		} else {
			// With no panel, a queued Escape or wheel movement is discarded so it cannot reach the
			// next panel opened.
			escape = false;
			WHEEL.set(0);
			reportDragZones(null);
		}
		renderToasts(viewport, now);
		renderOverlays(viewport, now);
	}

	/**
	 * Calls every registered screen's {@link UiScreen#renderOverlay}, passing
	 * the open panel's rect or null when no panel is open.
	 */
	private static void renderOverlays(Rect viewport, long now) {
		Rect p = active != null ? lastPanel : null;
		for (UiScreen s : SCREENS) {
			if (s != null) {
				try {
					s.renderOverlay(viewport, p, now);
				} catch (RuntimeException e) {
					warn("Goopy UI overlay: " + e);
				}
			}
		}
	}

	private static void renderToasts(Rect viewport, long now) {
		Rect p = active != null ? lastPanel : null;
		// Toasts sit just under the panel's top (panel y + 48), or 10 pixels below the viewport
		// top with no panel.
		int y = p != null ? p.y + 6 + 34 + 8 : viewport.y + 10;
		int cx = p != null ? p.cx() : viewport.cx();
		for (int i = 0; i < TOASTS.size(); i++) {
			Toast t = TOASTS.get(i);
			long age = now - t.start;
			if (age > 3200) {
				// Expired toasts are removed in place and the index stepped back so the next one
				// is not skipped.
				TOASTS.remove(i--);
				continue;
			}
			// Toasts fade in over 180 ms and out over their last 300 ms while sliding down 10
			// pixels; at 90 ms in is 0.5, giving slide -5 and alpha 128.
			float in = Math.min(1f, age / 180f);
			float out = Math.min(1f, (3200 - age) / 300f);
			float a = Math.min(in, out);
			int slide = Math.round((1f - in) * -10);
			Widgets.toastBox(cx, y + slide, t.text, t.kind, (int) (256 * a));
			y += 32;
		}
	}

	// =====================================================================
	//  HUD rendering
	// =====================================================================

	private static void renderHud(Rect viewport, int mouseX, int mouseY, long now) {
		// Cleared every pass so hudRectThisFrame returns null for screens that claim nothing this
		// frame.
		for (int i = 0; i < FRAME_HUD.length; i++) {
			FRAME_HUD[i] = null;
		}
		// With a panel open or HUD blocked, the last rects are cleared too, so HUD hit tests and
		// menus find nothing.
		if (active != null || hudBlocked) {
			for (int i = 0; i < LAST_HUD.length; i++) {
				LAST_HUD[i] = null;
			}
			return;
		}
		// All rects are gathered before any HUD screen draws, so each screen can read the others'
		// rects through hudRectThisFrame while drawing.
		for (int i = LAST_HUD.length - 1; i >= 0; i--) {
			UiScreen s = SCREENS[i];
			Rect r = null;
			if (s != null) {
				try {
					r = s.hudRect(viewport);
				} catch (RuntimeException e) {
					warn("Goopy UI hud rect: " + e);
					r = null;
				}
			}
			FRAME_HUD[i] = r;
		}
		String tip = null;
		for (int i = LAST_HUD.length - 1; i >= 0; i--) {
			Rect r = FRAME_HUD[i];
			LAST_HUD[i] = r;
			if (r != null) {
				UiContext ctx = hudCtx(i);
				ctx.mouseX = mouseX;
				ctx.mouseY = mouseY;
				ctx.beginFrame(now);
				ctx.panel = r;
				ctx.viewport = viewport;
				try {
					SCREENS[i].renderHud(ctx, r);
				} catch (RuntimeException e) {
					warn("Goopy UI hud render: " + e);
				}
				Gfx.resetClipStack();
				ctx.inputEnabled = true;
				ctx.swallowClicks(r);
				String t = ctx.visibleTooltip();
				ctx.endFrame();
				// When several HUD screens show a tooltip, the one drawn last, the lowest id,
				// wins; it is drawn once after all screens.
				if (t != null) {
					tip = t;
				}
			}
		}
		if (tip != null) {
			Widgets.tooltipBox(viewport, mouseX, mouseY, tip);
		}
	}

	// =====================================================================
	//  panel geometry: preferred size limited to the viewport less margins
	//  (but never below the minimum), centered.
	// =====================================================================

	public static Rect panelRect(UiScreen s, Rect viewport) {
		// The minimum wins over the viewport limit: a 500-wide viewport with preferred 600 and
		// minimum 520 gives 520.
		int w = Math.max(s.minWidth(), Math.min(s.preferredWidth(), viewport.w - 12));
		int h = Math.max(s.minHeight(), Math.min(s.preferredHeight(), viewport.h - 12));
		int x = viewport.x + (viewport.w - w) / 2;
		int y = viewport.y + (viewport.h - h) / 2;
		// A panel wider or taller than the viewport is clamped to absolute 0, not to the viewport
		// origin.
		x = Math.max(0, x);
		y = Math.max(0, y);
		return new Rect(x, y, w, h);
	}
}
