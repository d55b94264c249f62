package com.bribevex.goopy;

/**
 * Decides each frame which text input kind the page should offer and over which canvas zones,
 * reporting only changes.
 */
public final class WebTextInput {

	public static final int NONE = 0, TEXT = 1, PASSWORD = 2;

	/**
	 * Read once at class load; later changes to the property have no effect.
	 */
	private static final boolean ON = WebSocketBridge.isWebClient();

	public static boolean enabled() {
		return ON;
	}

	/** Snapshot of the client fields update() decides from. */
	public static final class State {

		public boolean loggedIn;
		public int loginScreenState;
		public int loginScreenCursorPos;
		public boolean consoleOpen;
		public boolean messagePromptRaised;
		public int inputDialogState;
		public boolean reportAbuseOpen;
		public boolean goopyWantsKeys;
		public boolean chatLineShown;
		public boolean spawnTabSearching;
		/** this frame's mouse press; 0 = none. */
		public int clickMode;
		public int clickX, clickY;
		// canvas geometry - the zones below depend on it:
		public boolean fixed = true;
		public int frameWidth = 765, frameHeight = 503;
		/** offset of the login screen's layout, and the canvas width it is drawn on. */
		public int loginOriginX, loginOriginY;
		public int loginCanvasWidth = 765;
		/** number of rows the chat input takes up; the chat line grows upward with it. */
		public int chatInputRows = 1;
	}

	public static final class Result {
		/** the input kind and the zones it applies to. */
		public final int kind;
		public final String zones;

		Result(int kind, String zones) {
			this.kind = kind;
			this.zones = zones;
		}

		@Override
		public String toString() {
			return kind + "|" + zones;
		}
	}

	/** Receives each changed (kind, zones) pair in place of the page bridge. */
	public interface Listener {

		void textInput(int kind, String zones);
	}

	public static volatile Listener listener;

	/**
	 * Starts at -1 so the first report is always sent.
	 */
	private int lastKind = -1;
	private String lastZones = "";
	private static final WebTextInput INSTANCE = new WebTextInput();
	private static final State STATE = new State();

	public static State state() {
		return STATE;
	}

	public static void update() {
		if (!ON) return;
		INSTANCE.report(INSTANCE.compute(STATE));
	}

	/** Called when a chat line is entered; the chat line stops taking text. */
	public static void chatEntered() {
		INSTANCE.chatTyping = false;
	}

	/** Called when the Spawn tab's search box is clicked. */
	public static void spawnSearchClicked() {
		INSTANCE.spawnTyping = true;
	}

	void report(Result r) {
		if (r.kind != lastKind || !r.zones.equals(lastZones)) {
			lastKind = r.kind;
			lastZones = r.zones;
			Listener l = listener;
			if (l != null) l.textInput(r.kind, r.zones);
			else WebSocketBridge.reportTextInput(r.kind, r.zones);
		}
	}

	// ---- zone geometry --------------------------------------------------------------------------
	// Zones are {x0, y0, x1, y1} rectangles, x1/y1 exclusive.

	static int[] chatArea(State s) {
		// The chatbox is 165 high at the bottom edge; e.g. frameHeight 600 gives 0,435,519,600.
		int y = s.fixed ? 338 : s.frameHeight - 165;
		return new int[]{0, y, 519, y + 165}; // the whole chatbox
	}

	static int[] chatLine(State s) {
		int y = s.fixed ? 338 : s.frameHeight - 165;
		// grows upward with the row count
		int cy = y + 116 - 14 * (Math.max(1, s.chatInputRows) - 1);
		return new int[]{4, cy, 516, y + 144};
	}

	static int[] tabArea(State s) {
		// Resizable: a 250x336 block in the bottom-right corner.
		return s.fixed ? new int[]{516, 168, 765, 503} : new int[]{s.frameWidth - 250, s.frameHeight - 336, s.frameWidth, s.frameHeight};
	}

	static int[] gameView(State s) {
		return s.fixed ? new int[]{4, 4, 516, 338} : new int[]{0, 0, s.frameWidth, s.frameHeight};
	}

	static int[] full(State s) { // the console and report-abuse cases take every key, so they take every pixel
		return new int[]{0, 0, s.fixed ? 765 : s.frameWidth, s.fixed ? 503 : s.frameHeight};
	}

	// Login screen geometry, shifted by the login origin at runtime.
	static final int[] LOGIN_BUTTON = {315, 275, 450, 307};
	static final int[] LOGIN_FIELDS = {0, 228, 765, 274};

	static boolean in(int[] z, int x, int y) {
		return x >= z[0] && y >= z[1] && x < z[2] && y < z[3];
	}

	static int[] shift(int[] z, int dx, int dy) {
		return new int[]{z[0] + dx, z[1] + dy, z[2] + dx, z[3] + dy};
	}

	static int[] loginFields(State s) {
		// never narrower than the fixed canvas
		int w = Math.max(765, s.loginCanvasWidth);
		// Only y follows the login origin; x always starts at 0.
		return new int[]{0, LOGIN_FIELDS[1] + s.loginOriginY, w, LOGIN_FIELDS[3] + s.loginOriginY};
	}

	/**
	 * Rectangles joined by ';'; no arguments gives "".
	 */
	static String zones(int[]... zs) {
		StringBuilder sb = new StringBuilder();
		for (int[] z : zs) {
			if (sb.length() > 0) sb.append(';');
			sb.append(z[0]).append(',').append(z[1]).append(',').append(z[2]).append(',').append(z[3]);
		}
		return sb.toString();
	}

	// ---- the decision ---------------------------------------------------------------------------

	// whether a click has opened the chat line / the spawn search box for typing
	private boolean chatTyping, spawnTyping;

	Result compute(State s) {
		if (!s.loggedIn) {
			// Leaving the game clears both typing flags, so neither resumes after the next login.
			chatTyping = spawnTyping = false;
			if (s.loginScreenState == 2) { // the username/password fields
				return new Result(s.loginScreenCursorPos == 1 ? PASSWORD : TEXT, zones(loginFields(s)));
			}
			if (s.loginScreenState == 0) { // the login button
				return new Result(NONE, zones(shift(LOGIN_BUTTON, s.loginOriginX, s.loginOriginY)));
			}
			return new Result(NONE, "");
		}

		// Clicks are applied before the checks below, so this frame's click already shapes this
		// frame's result.
		if (s.clickMode != 0) {
			// a left click on the shown chat line starts chat typing, a click outside the chatbox ends it
			if (s.chatLineShown && s.clickMode == 1 && in(chatLine(s), s.clickX, s.clickY)) chatTyping = true;
			else if (!in(chatArea(s), s.clickX, s.clickY)) chatTyping = false;
			// a click outside the tab area ends spawn search typing
			if (spawnTyping && !in(tabArea(s), s.clickX, s.clickY)) spawnTyping = false;
		}
		if (!s.spawnTabSearching) {
			spawnTyping = false;
		}

		// Order is precedence: console or report abuse, then prompts and dialogs, then
		// goopyWantsKeys, spawn search, chat.
		if (s.consoleOpen || s.reportAbuseOpen) return new Result(TEXT, zones(full(s)));
		if (s.messagePromptRaised || s.inputDialogState == 1 || s.inputDialogState == 2) return new Result(TEXT, zones(chatArea(s)));

		if (s.goopyWantsKeys) return new Result(TEXT, zones(gameView(s)));
		if (spawnTyping) return new Result(TEXT, zones(tabArea(s)));
		if (!s.chatLineShown) {
			// A hidden chat line also drops chat typing, so showing it again doesn't resume
			// typing.
			chatTyping = false;
			return new Result(NONE, "");
		}
		if (chatTyping) return new Result(TEXT, zones(chatArea(s)));
		// Not typing: kind NONE, still reporting the chat line zone.
		return new Result(NONE, zones(chatLine(s)));
	}
}
