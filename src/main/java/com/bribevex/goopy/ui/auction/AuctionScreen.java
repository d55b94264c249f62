/*
 * Runs the auction house screen: it turns server messages into local state, draws one of four tabs
 * each frame, and sends commands back through GoopyUi.sendCommand. onMessage handles four message
 * types: the state snapshot, browse pages, the detail for the selected auction, and action
 * results. The browse list is paged, and rows, loadedPages, total, pagePending and pendingKey must
 * stay consistent so that stale or out-of-order pages are dropped. Each render frame calls
 * tickRequests first for debounce, retries and refreshes, then draws the top bar and the tab body,
 * and last draws the confirm dialog. A confirmed dialog sends the command held in pendingAction
 * and pendingArgs and locks trading buttons through busyUntil until a result arrives.
 */
package com.bribevex.goopy.ui.auction;

import com.bribevex.cache.def.ItemDefinition;
import com.bribevex.goopy.ui.ConfirmDialog;
import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.GoopyUi;
import com.bribevex.goopy.ui.GoopyUiProtocol;
import com.bribevex.goopy.ui.GoopyUiReader;
import com.bribevex.goopy.ui.Icons;
import com.bribevex.goopy.ui.ItemGrid;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.ScrollArea;
import com.bribevex.goopy.ui.SearchField;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.Theme;
import com.bribevex.goopy.ui.UiContext;
import com.bribevex.goopy.ui.UiScreen;
import com.bribevex.goopy.ui.Widgets;
import com.bribevex.graphics.sprite.Sprite;

import java.util.ArrayList;
import java.util.List;

/**
 * The Auction House - Goopy-dressed {@link UiScreen}.
 *
 * <p>Four tabs sharing one top bar: Browse (category sidebar, search, sort, the listing
 * well and a detail pane), Sell (inventory grid plus the listing form), My auctions
 * (listings and bids side by side on a wide panel, tabbed when compact) and Collect
 * (the persistent collection box). Bids, listings and cancels confirm through
 * {@link ConfirmDialog}; toasts carry results back from the server.
 */
public final class AuctionScreen extends UiScreen {
	/**
	 * Base of the widget-key space: each group below adds a different multiple of 2^32, so its low
	 * 32 bits stay zero and per-widget indices can be OR'ed in, as in K_TAB | i or K_CAT | cat.id.
	 */
	private static final long K = 0x100000000000L;
	private static final long K_TAB = K + (1L << 32);
	private static final long K_CAT = K + (2L << 32);
	private static final long K_ROW = K + (3L << 32);
	private static final long K_BTN = K + (4L << 32);
	private static final long K_MISC = K + (5L << 32);
	private static final long K_SORT = K + (6L << 32);
	private static final long K_MINE = K + (7L << 32);
	private static final long K_DUR = K + (8L << 32);

	/**
	 * Indexed by sort, which is also the sort value sent in browse commands; the menu code loops
	 * over exactly five options, so this array and those loops must stay the same length.
	 */
	private static final String[] SORT_NAMES = {"Ending soon", "Newest", "Price: low", "Price: high", "Most bids"};
	/** Shortened category names for cramped layouts, indexed by category id. */
	private static final String[] SHORT_CATS = {"All", "Weapons", "Armour", "Ammo", "Food", "Resources", "Skilling", "Rare"};

	/** Row height and gap in the list wells. */
	private static final int ROW_H = 44;
	/**
	 * ROW_H plus ROW_GAP (47 px) is the vertical step used for content height, row placement and
	 * the load-more threshold in every row list.
	 */
	private static final int ROW_GAP = 3;
	/**
	 * Interval for the periodic refresh in tickRequests, counted from lastRefresh and skipped
	 * while the confirm dialog is open.
	 */
	private static final long REFRESH_MS = 10_000;

	// --- server state ---------------------------------------------------------

	private AuctionData.State state;

	/**
	 * render treats any value other than 0, 1 or 2 as the Collect tab.
	 */
	private int tab;         // 0 browse, 1 sell, 2 mine, 3 collect
	/**
	 * Compared with cat.id from state.categories; changing it clears the list and fetches page 0
	 * again.
	 */
	private int category;    // 0 = all
	/**
	 * Index into SORT_NAMES; a page reply must carry the same sort value or it is dropped.
	 */
	private int sort;

	// --- browse: list ---------------------------------------------------------

	private final SearchField search = new SearchField(K_MISC + 1, 24);
	/**
	 * Stores the cleaned text, so an incoming page is kept only if its query, category and sort
	 * all match the current ones.
	 */
	private String sentQuery = "";       // the query the loaded pages are for
	/**
	 * Set on each keystroke in the search field; tickRequests sends the query once 320 ms have
	 * passed with no new typing.
	 */
	private long searchChangedAt;        // when the player last typed (for debounce)
	/**
	 * Set by typing or by submitting the field; cleared only inside sendFind.
	 */
	private boolean searchDirty;
	private final List<AuctionData.Row> rows = new ArrayList<>();
	/**
	 * The list heading shows "Loading..." while this is negative; a page reply sets it to the
	 * server's total match count.
	 */
	private int total = -1;              // -1 while the first page is in flight
	/**
	 * The next page asked for while scrolling is page number loadedPages; a reply for any page
	 * past that number is ignored.
	 */
	private int loadedPages;             // pages in `rows`, contiguous from 0
	/**
	 * True while a page is awaited; blocks load-more and refresh fetches so the same page is not
	 * requested twice.
	 */
	private boolean pagePending;
	/**
	 * A page still pending 5 seconds after this time is treated as lost by tickRequests.
	 */
	private long pageSentAt;
	/**
	 * Time of the last periodic "refresh" command; also set on open so the first refresh waits a
	 * full interval.
	 */
	private long lastRefresh;
	private long endReloadAt;            // re-fetch once a countdown has run out
	/**
	 * A reply clears pagePending only when its key equals this, so a page that arrives late for an
	 * older request leaves the newer wait in place.
	 */
	private String pendingKey = "";      // the "query|category|sort|page" a pending fetch is for
	/**
	 * Reset whenever the list is refiltered so the new results start at the top.
	 */
	private final ScrollArea listScroll = new ScrollArea(K_MISC + 2);
	/**
	 * While true, renderList takes clicks for the menu first and blocks input to everything below
	 * it.
	 */
	private boolean sortOpen;

	// --- browse: detail -------------------------------------------------------

	private long selectedId;
	private AuctionData.Row selectedRow;     // best-known row for the selection
	private AuctionData.Detail detail;       // latest detail for the selection
	private boolean detailView;              // compact: showing detail instead of the list
	private boolean ended;                   // selection no longer exists (sold/cancelled/expired)
	/**
	 * tickRequests resends "view" when no matching detail has arrived 2.5 seconds after this time.
	 */
	private long detailSentAt;
	/**
	 * Prefilled with the row's minimum next bid when a new auction is selected.
	 */
	private final CoinField bidField = new CoinField(K_MISC + 3);
	/**
	 * Reset only when the selection changes, so refreshes of the same auction keep the scroll
	 * position.
	 */
	private final ScrollArea historyScroll = new ScrollArea(K_MISC + 4);

	// --- sell -----------------------------------------------------------------

	private int sellSlot = -1;
	/** Base item of the sell selection, so an inventory shift doesn't silently retarget the listing. */
	private int sellBase = 0xFFFF;
	/**
	 * Index into state.durations; renderSellForm clamps it when the server sends fewer durations,
	 * and it is packed into the list command.
	 */
	private int durationIndex = 1;
	/**
	 * Its max is set to the owned amount when a sell item is chosen.
	 */
	private final CoinField qtyField = new CoinField(K_MISC + 5);
	/**
	 * Holds the starting bid; filled from the item's guide price when a new item is picked.
	 */
	private final CoinField startField = new CoinField(K_MISC + 6);

	// --- my auctions / collection ----------------------------------------------

	private final ScrollArea mineScroll = new ScrollArea(K_MISC + 8);
	private final ScrollArea bidsScroll = new ScrollArea(K_MISC + 9);
	private final ScrollArea boxScroll = new ScrollArea(K_MISC + 10);
	/** Compact My-auctions sub-tab: false = listings, true = bids. */
	private boolean mineShowsBids;

	// --- confirmation ------------------------------------------------------------

	private final ConfirmDialog confirm = new ConfirmDialog(K_MISC + 11);
	/**
	 * Name of the command waiting for confirmation; null means nothing is pending. A new ask
	 * overwrites any earlier pending command.
	 */
	private String pendingAction;
	/**
	 * Parameters sent with pendingAction; ids and amounts are already split into pairs by split.
	 */
	private int[] pendingArgs;
	/** Lock after a trading action until a result arrives, so a double click can't send twice. */
	private long busyUntil;

	/**
	 * Set by onKey and read once at the start of the next render, so Enter acts in at most one
	 * frame, and only for a control that checks its own field's focus.
	 */
	private boolean enterPressed;
	/**
	 * Recorded each frame the bid action area is drawn; stays null until then and keeps its old
	 * value when that area is not drawn.
	 */
	private Rect lastBidButton;
	private Rect lastListButton;

	public AuctionScreen() {
		// The quantity field counts items, not coins, so its coin formatting is switched off.
		super(GoopyUiProtocol.SCREEN_AUCTION);
		qtyField.coins = false;
	}

	// --- protocol --------------------------------------------------------------------

	@Override
	public void onMessage(int type, GoopyUiReader in) throws GoopyUiReader.MalformedException {
		// Message types: 1 state snapshot, 2 browse page, 3 auction detail, 4 result of a trading
		// action. Each read gets the same arrival time, which the rows keep for their countdowns.
		long now = System.currentTimeMillis();
		if (type == 1) {
			AuctionData.State s = AuctionData.readState(in, now);
			state = s;
			// Only a state flagged open resets the UI and shows the screen; any other state
			// replaces the data in place and keeps tab, filters and fields.
			if (s.open()) {
				resetForOpen(s.tab);
				GoopyUi.open(this);
			}
			// Runs after every state, because a new inventory may have moved the item chosen for
			// sale.
			checkSellSlot();
		} else if (type == 2) {
			AuctionData.Page p = AuctionData.readPage(in, now);
			// The page number itself is not part of this check; it is handled below.
			if (!p.query.equals(sentQuery) || p.category != category || p.sort != sort) {
				return;     // a page for a filter the player has already moved past
			}
			String k = pageKey(p.query, p.category, p.sort, p.page);
			// A page 0 reply replaces all rows, even if more pages were loaded. For example, with
			// three pages loaded, a refreshed page 0 leaves one page; scrolling then asks for page
			// 1 again.
			if (p.page == 0) {
				rows.clear();
				rows.addAll(p.rows);
				loadedPages = 1;
			} else if (p.page == loadedPages) {     // contiguous pages only
				rows.addAll(p.rows);
				loadedPages++;
			}
			total = p.total;
			if (k.equals(pendingKey)) { // only the awaited page clears the pending flag
				pagePending = false;
			}
			// Keeps selectedRow current from list data, which the detail pane falls back on while
			// no detail is present.
			for (AuctionData.Row r : p.rows) {
				if (r.id == selectedId) {
					selectedRow = r;
				}
			}
		} else if (type == 3) {
			AuctionData.Detail d = AuctionData.readDetail(in, now);
			// A detail for any auction other than the current selection is ignored, so a slow
			// reply cannot replace a newer selection.
			if (d.row.id == selectedId) {
				boolean fresh = detail == null || detail.row.id != d.row.id;
				detail = d;
				selectedRow = d.row;
				ended = false;
				// For example, if the player typed 500 and the minimum rises to 550, the field
				// becomes 550; a typed 600 is kept.
				if (fresh || bidField.value() < d.row.minNext) {
					bidField.set(d.row.minNext);    // default to the minimum; never clobber typing
				}
			}
		} else if (type == 4) {
			// Result layout: u8 action, u8 success flag, u32 auction id, an ignored u16, and a
			// message of up to 160 characters.
			int action = in.u8();
			boolean ok = in.u8() == 1;
			long id = AuctionData.u32(in);
			in.u16();                               // unused
			String text = in.str(160);
			// Any result lifts the trading lock right away instead of waiting for the busy
			// timeout.
			busyUntil = 0;
			// Results for action 5 show no toast; only a failure for the selected auction changes
			// the UI, marking it ended.
			if (action == 5) {
				if (!ok && id == selectedId) {      // the auction is gone
					ended = true;
					detail = null;
				}
				return;
			}
			// Toast style 1 for success and 3 for failure.
			GoopyUi.toast(text, ok ? 1 : 3);
			if (ok) {
				// A successful action 1 clears the sell selection and its fields, then moves to My
				// auctions on the listings sub-tab.
				if (action == 1) {
					sellSlot = -1;
					sellBase = 0xFFFF;
					qtyField.clear();
					startField.clear();
					tab = 2;
					mineShowsBids = false;
				} else if (action == 2) {
					bidField.clear();
				} else if (action == 3 && id == selectedId) {
					ended = true;
					detail = null;
				}
				// Every successful result reloads page 0 with the current filters so the list
				// shows the change.
				reloadList();
			}
		}
	}

	private static String pageKey(String q, int cat, int sort, int page) {
		// For example ("sword", 2, 1, 0) gives "sword|2|1|0"; the same builder is used for
		// requests and replies so the keys compare equal.
		return q + "|" + cat + "|" + sort + "|" + page;
	}

	/** Reset all UI state for a fresh open; the first page is marked as pending. */
	private void resetForOpen(int openTab) {
		// An out-of-range tab from the server, such as 7, falls back to Browse.
		tab = openTab >= 0 && openTab < 4 ? openTab : 0;
		category = 0;
		sort = 0;
		search.clear();
		sentQuery = "";
		searchDirty = false;
		rows.clear();
		total = -1;
		loadedPages = 0;
		// Marks page 0 of the empty filter as awaited without sending a browse command here; if
		// nothing arrives within 5 seconds, tickRequests sends find and browse itself.
		pendingKey = pageKey("", 0, 0, 0);
		pagePending = true;
		// Both timers start now, so the page retry and the first periodic refresh each wait their
		// full interval.
		pageSentAt = lastRefresh = System.currentTimeMillis();
		listScroll.reset();
		sortOpen = false;
		selectedId = 0;
		selectedRow = null;
		detail = null;
		detailView = false;
		ended = false;
		sellSlot = -1;
		sellBase = 0xFFFF;
		qtyField.clear();
		startField.clear();
		durationIndex = 1;
		confirm.cancel();
		busyUntil = 0;
		// focus(null) clears every field, and the next line then gives the cursor to search.
		focus(null);
		search.setFocused(true);
	}

	@Override
	public void onReset() {
		// Drops only server-derived data; tabs, filters and form fields remain, and render shows
		// the loading state until a new state arrives.
		state = null;
		rows.clear();
		total = -1;
		detail = null;
		selectedId = 0;
	}

	@Override
	public void onClose() {
		// Closes any dialog and the sort menu so neither is still showing on the next open, then
		// tells the server the screen closed.
		confirm.cancel();
		sortOpen = false;
		GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_AUCTION, "close");
	}

	/** Keep the chosen sell slot pointed at the same item after inventory moves. */
	private void checkSellSlot() {
		// Nothing to check before the first state or when no item is chosen.
		if (state == null || sellSlot < 0) {
			return;
		}
		// The slot still holds a listable item with the same base item, so the selection stays.
		if (sellSlot < state.inv.size() && state.inv.get(sellSlot).listable()
				&& state.inv.get(sellSlot).base == sellBase) {
			return;
		}
		// For example, if the chosen item moved from slot 3 to slot 7, the selection follows it to
		// 7; the first matching listable slot wins.
		for (int i = 0; i < state.inv.size(); i++) {    // still in the bag, in another slot
			if (state.inv.get(i).listable() && state.inv.get(i).base == sellBase) {
				sellSlot = i;
				return;
			}
		}
		// The item is gone or can't be listed, so the sell form returns to its placeholder.
		sellSlot = -1;
		sellBase = 0xFFFF;
	}

	// --- requests ---------------------------------------------------------------------

	private void requestPage(int page, long now) {
		// The key, pending flag and send time are set before the command goes out so the reply can
		// be matched; the query is not sent here, since pages are already tied to the last find.
		pendingKey = pageKey(sentQuery, category, sort, page);
		pagePending = true;
		pageSentAt = now;
		GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_AUCTION, "browse", category, sort, page);
	}

	/** Fetch page 0 with the current filters. */
	private void refilter(long now) {
		// Rows are cleared first so results for the old filter never show under the new one; total
		// -1 shows the loading state.
		rows.clear();
		total = -1;
		loadedPages = 0;
		listScroll.reset();
		requestPage(0, now);
	}

	/** Re-fetch page 0 with the same filters after a mutation. */
	private void reloadList() {
		// Unlike refilter, this keeps the current rows on screen until the page 0 reply replaces
		// them.
		requestPage(0, System.currentTimeMillis());
	}

	/** Send the field's current text as a search if it changed since last sent. */
	private void sendFind(long now) {
		// The cleaned text is compared with sentQuery, so typing a character and deleting it
		// within the debounce window sends nothing.
		String q = AuctionData.cleanQuery(search.text());
		// Cleared even when nothing is sent, so tickRequests stops calling this every frame.
		searchDirty = false;
		if (q.equals(sentQuery)) {
			return;
		}
		sentQuery = q;
		rows.clear();
		total = -1;
		loadedPages = 0;
		listScroll.reset();
		pendingKey = pageKey(q, category, sort, 0);
		pagePending = true;
		pageSentAt = now;
		// An empty query sends find with no parameter and a non-empty one sends it encoded; only
		// the page 0 key is recorded and no browse command follows here.
		if (q.isEmpty()) {
			GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_AUCTION, "find");
		} else {
			GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_AUCTION, "find", AuctionData.encodeQuery(q));
		}
	}

	/** Split a non-negative long into millions and remainder for a command param pair. */
	private static int[] split(long v) {
		// Negative input becomes 0. For example 2,345,678,901 gives {2345, 678901}, and the
		// receiver rebuilds it as millions * 1,000,000 + remainder.
		long c = Math.max(0, v);
		return new int[] {(int) (c / 1_000_000L), (int) (c % 1_000_000L)};
	}

	// --- selection ----------------------------------------------------------------------

	private void select(AuctionData.Row r, boolean compact) {
		// A null row is ignored.
		if (r == null) {
			return;
		}
		// Only a new selection drops the old detail, prefills the bid with the row's minimum and
		// resets the history scroll; selecting the same auction again keeps what was typed.
		if (selectedId != r.id) {
			detail = null;
			ended = false;
			bidField.set(r.minNext);
			historyScroll.reset();
		}
		selectedId = r.id;
		selectedRow = r;
		// Starts the 2.5-second retry clock that tickRequests uses until a matching detail
		// arrives.
		detailSentAt = System.currentTimeMillis();
		int[] id = split(r.id);
		// The auction id goes as a millions/remainder pair, the same as every other id sent from
		// this screen.
		GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_AUCTION, "view", id[0], id[1]);
		if (compact) {
			detailView = true;
		}
		// The player's own auction has no bid field to type into; focus(null) also takes the
		// cursor off search.
		focus(r.mine() ? null : bidField);
	}

	private void openInBrowse(AuctionData.Row r, boolean compact) {
		// The sort menu is closed because the browse tab draws it over the list.
		tab = 0;
		sortOpen = false;
		select(r, compact);
		// In the wide layout the detail pane is always drawn beside the list, so the compact-only
		// detail view is switched off.
		if (!compact) {
			detailView = false;
		}
	}

	// --- helpers -------------------------------------------------------------------------

	private boolean busy(long now) {
		// busyUntil is 0 when no lock is active, so this is then false for any current time.
		return now < busyUntil;
	}

	private void ask(String title, String message, String label, boolean danger, String action, int[] args, long now) {
		// Nothing is sent here; runPending sends the stored command once render sees the dialog
		// confirmed.
		pendingAction = action;
		pendingArgs = args;
		confirm.show(title, message, label, danger, 0, now);
	}

	private void runPending(long now) {
		// A confirmation with nothing stored does nothing.
		if (pendingAction == null) {
			return;
		}
		// After sending, trading buttons stay locked for 4 seconds unless an action result clears
		// the lock sooner.
		GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_AUCTION, pendingAction, pendingArgs);
		busyUntil = now + 4000;
		pendingAction = null;
	}

	/** Exactly one field has the text cursor at a time. */
	private void focus(CoinField f) {
		// Search always loses focus here; callers that want the search cursor set it again after
		// this call.
		search.setFocused(false);
		bidField.setFocused(f == bidField);
		qtyField.setFocused(f == qtyField);
		startField.setFocused(f == startField);
	}

	// --- input ---------------------------------------------------------------------------

	@Override
	public boolean onKey(int key) {
		// While the dialog is open every key is swallowed, and Enter or Return confirms it.
		if (confirm.isOpen()) {
			if (key == 10 || key == 13) {
				confirm.confirmByKey();
			}
			return true;
		}
		// Enter is stored for the next render, where the bid and list buttons decide whether it
		// applies.
		if (key == 10 || key == 13) {
			enterPressed = true;
			return true;
		}
		// Checked in order, and the first field that takes the key stops the rest.
		if (bidField.key(key) || qtyField.key(key) || startField.key(key)) {
			return true;
		}
		// Typing in search restarts the debounce timer for the next tickRequests.
		if (search.focused() && search.key(key)) {
			searchDirty = true;
			searchChangedAt = System.currentTimeMillis();
			// Typing a query shows the browse list.
			tab = 0;
			detailView = false;
		}
		// Every key is reported as handled while this screen is open.
		return true;
	}

	@Override
	public boolean onEscape() {
		// Escape closes the innermost layer first: dialog, then sort menu, then the compact detail
		// view; false leaves Escape to the caller.
		if (confirm.isOpen()) {
			confirm.cancel();
			return true;
		}
		if (sortOpen) {
			sortOpen = false;
			return true;
		}
		if (detailView) {
			detailView = false;
			focus(null);                // back to the list with its search focused
			search.setFocused(true);
			return true;
		}
		return false;
	}

	// --- layout ----------------------------------------------------------------------------

	@Override
	public int preferredWidth() {
		// Together with preferredHeight this asks for 820 x 540, which is wider than the compact
		// threshold.
		return 820;
	}

	@Override
	public int preferredHeight() {
		return 540;
	}

	/** True when the panel is too narrow for the three-pane browse layout. */
	private static boolean compact(Rect panel) {
		// For example a 690 x 540 panel is compact because it is under 700 wide, and an 820 x 400
		// panel is compact because it is under 420 tall.
		return panel.w < 700 || panel.h < 420;
	}

	// --- frame ------------------------------------------------------------------------------

	@Override
	public void render(UiContext ctx, Rect panel) {
		long now = ctx.now;
		// Runs before drawing, so requests and timers are updated once per frame whichever tab is
		// shown.
		tickRequests(now);

		boolean compact = compact(panel);
		// While state is missing the subtitle reads "Loading..."; otherwise it shows the live
		// count with singular or plural wording, e.g. "1 live auction".
		String sub = state == null
				? "Loading..."
				: AuctionData.fmt(state.running)
						+ (state.running == 1 ? " live auction" : " live auctions")
						+ (compact ? "" : "  -  bids only, no fee");
		Widgets.Frame f = Widgets.frame(ctx, panel, "Goopy's Auction House", sub);
		// Closing returns at once, so nothing else is drawn or handled this frame.
		if (f.closeClicked) {
			GoopyUi.close();
			return;
		}
		// Enter is read and cleared here even if the tab drawn this frame has no control that uses
		// it.
		boolean enter = enterPressed;
		enterPressed = false;
		// The body ignores input while the dialog is open; input is turned back on before the
		// dialog draws so the dialog itself gets clicks.
		ctx.inputEnabled = !confirm.isOpen();

		Rect c = f.content.inset(8, 6);
		Rect bar = c.top(26);
		renderTopBar(ctx, bar, compact);
		Rect body = c.below(26, 6);
		// A non-empty server notice takes an 18 px banner plus a 4 px gap from the top of the
		// body.
		if (state != null && !state.notice.isEmpty()) {
			Rect n = body.top(18);
			Gfx.fillRoundRect(n.x, n.y, n.w, n.h, 3, Gfx.blend(0xE2443A, 0, 170), 230);
			Gfx.roundRect(n.x, n.y, n.w, n.h, 3, 0xE2443A, 200);
			Text.center(Text.small, Text.fit(Text.small, state.notice, n.w - 12), n.cx(), Text.centerY(Text.small, n.y, n.h),
					0xFFD2C8, 0);
			body = body.below(18, 4);
		}

		if (state == null) {
			Widgets.emptyState(body, GAVEL_GLYPH, "Opening the Auction House...", "One moment.");
		} else if (tab == 0) {
			renderBrowse(ctx, body, compact, enter);
		} else if (tab == 1) {
			renderSell(ctx, body, compact, enter);
		} else if (tab == 2) {
			renderMine(ctx, body, compact);
		} else {
			renderCollect(ctx, body, compact);
		}

		ctx.inputEnabled = true;
		// The dialog draws last, over the body; confirming sends the pending command and
		// cancelling drops it.
		ConfirmDialog.Result r = confirm.render(ctx, panel);
		if (r == ConfirmDialog.Result.CONFIRMED) {
			runPending(now);
		} else if (r == ConfirmDialog.Result.CANCELLED) {
			pendingAction = null;
		}
	}

	/** Per-frame request upkeep: debounced search, retries of lost requests, the
	 *  periodic refresh and the reload after a countdown runs out. */
	private void tickRequests(long now) {
		// For example, with the last keystroke at t=1000 the query goes out on the first frame
		// after t=1320; renderList sets the change time to 0 so a submitted search skips the wait.
		if (searchDirty && now - searchChangedAt > 320) {
			sendFind(now);
		}
		// A page pending for over 5 seconds is treated as lost, so the list can't stay stuck
		// waiting for it.
		if (pagePending && now - pageSentAt > 5_000) {
			// A lost page must not wedge the list: no load in flight, but one wanted.
			pagePending = false;
			// With nothing loaded, find is sent again before page 0; a lost later page only clears
			// the flag, so scrolling near the end asks for it again.
			if (loadedPages == 0) {
				if (sentQuery.isEmpty()) {
					GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_AUCTION, "find");
				} else {
					GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_AUCTION, "find", AuctionData.encodeQuery(sentQuery));
				}
				requestPage(0, now);
			}
		}
		// Resent every 2.5 seconds until a detail for the selection arrives, but not for an
		// auction already known to have ended.
		if (selectedId > 0 && !ended && (detail == null || detail.row.id != selectedId)
				&& now - detailSentAt > 2_500) {
			detailSentAt = now;
			int[] id = split(selectedId);
			GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_AUCTION, "view", id[0], id[1]);
		}
		// Page 0 is re-fetched only on Browse with at most one page loaded and nothing pending,
		// because a page 0 reply cuts the list back to one page.
		if (state != null && now - lastRefresh > REFRESH_MS && !confirm.isOpen()) {
			lastRefresh = now;
			GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_AUCTION, "refresh");
			if (tab == 0 && loadedPages <= 1 && !pagePending) {
				requestPage(0, now);
			}
			if (selectedId > 0 && !ended) {
				int[] id = split(selectedId);
				GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_AUCTION, "view", id[0], id[1]);
			}
		}
		// One-shot reload set by noteEnded; cleared before sending so it fires once per
		// scheduling.
		if (endReloadAt > 0 && now >= endReloadAt) {
			endReloadAt = 0;
			GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_AUCTION, "refresh");
			if (tab == 0 && !pagePending) {
				requestPage(0, now);
			}
			if (selectedId > 0) {
				int[] id = split(selectedId);
				GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_AUCTION, "view", id[0], id[1]);
			}
		}
	}

	/** Note that a countdown has run out, so the data is re-fetched shortly after. */
	private void noteEnded(AuctionData.Row r, long now) {
		// For example, a row received at t=0 with 3 s left reads 0 at t=3000, which is over 1.5 s
		// after receipt, so a reload is set for t=5500; a row that already reads 0 on arrival
		// waits 1.5 s, so repeated reloads are spaced out.
		if (r.msLeft(now) <= 0 && endReloadAt == 0 && now - r.receivedAt > 1_500) {
			endReloadAt = now + 2_500;
		}
	}

	// --- top bar ---------------------------------------------------------------------------

	private void renderTopBar(UiContext ctx, Rect bar, boolean compact) {
		// Tab segment, left.
		int n = 4;
		// The segment is four tabs wide, e.g. 4 x 112 = 448 px in the wide layout.
		int segW = compact ? 74 : 112;
		Rect seg = new Rect(bar.x, bar.y, segW * n, bar.h);
		Gfx.fillRoundRect(seg.x, seg.y, seg.w, seg.h, 5, 0x040505, 256);
		Gfx.fillRoundRect(seg.x + 1, seg.y + 1, seg.w - 2, seg.h - 2, 4, 0x090C0B, 240);
		String[] labels = {"Browse", "Sell", compact ? "Mine" : "My auctions", "Collect"};
		for (int i = 0; i < n; i++) {
			// The last tab is 2 px narrower than the others to keep an even inner margin at the
			// right edge.
			Rect r = new Rect(seg.x + 2 + i * segW, seg.y + 2, segW - (i == n - 1 ? 4 : 2), seg.h - 4);
			boolean sel = tab == i;
			boolean hot = ctx.hover(r);
			// The hover animation uses K_TAB | i and the selection animation XORs that key with
			// 0x77, so the two fades run apart.
			float a = ctx.anim(K_TAB | i, hot);
			float s = ctx.anim((K_TAB | i) ^ 0x77, sel, 160);
			if (s > 0) {
				Gfx.gradientRoundRect(r.x, r.y, r.w, r.h, 4, Gfx.mix(Theme.CARD_TOP, 0xE0BF68, 0.85f * s),
						Gfx.mix(Theme.CARD, 0x9B7A2C, 0.85f * s), 256);
				Gfx.hline(r.x + 3, r.y, r.w - 6, 0xFFFFFF, (int) (80 * s));
			} else if (a > 0) {
				Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, Theme.CARD_HOVER, (int) (200 * a));
			}
			int color = sel ? 0x221A08 : Gfx.mix(0xA39D88, 0xF2D98E, a);
			// "My auctions" counts listings and bids (red when outbid); "Collect" counts the box and glows.
			String label = labels[i];
			int badge = 0;
			int badgeColor = 0x7D6127;
			// The My auctions badge counts listings plus bids and turns red if any bid is outbid;
			// the Collect badge counts box entries.
			if (state != null && i == 2) {
				badge = state.mine.size() + state.bids.size();
				for (AuctionData.Row b : state.bids) {
					if (b.outbid()) {
						badgeColor = 0xE2443A;
					}
				}
			} else if (state != null && i == 3) {
				badge = state.box.size();
				badgeColor = Theme.EMERALD;
			}
			// The label width includes 18 px for the badge, so the label and badge are centred
			// together.
			int lw = Text.width(Text.bold, label) + (badge > 0 ? 18 : 0);
			int lx = r.cx() - lw / 2;
			Text.draw(Text.bold, label, lx, Text.centerY(Text.bold, r.y, r.h), color, sel ? -1 : 0);
			if (badge > 0) {
				float bx = lx + Text.width(Text.bold, label) + 10;
				float by = r.cy() + 0.5f;
				if (i == 3) {
					Gfx.fillCircle(bx, by, 7 + 2 * ctx.pulse(), Theme.EMERALD, (int) (70 * ctx.pulse()));
				}
				Gfx.fillCircle(bx, by, 7, badgeColor, 256);
				// Counts above 99 are shown as "99".
				Text.center(Text.small, badge > 99 ? "99" : String.valueOf(badge), (int) bx + 1,
						Text.centerY(Text.small, r.y, r.h), badgeColor == Theme.EMERALD ? 0x08200F : 0xFFF3D6, -1);
			}
			// Clicking the tab already selected does nothing; Browse puts the cursor in search,
			// and Sell focuses the starting bid if an item is already chosen.
			if (ctx.clicked(r)) {
				if (tab != i) {
					tab = i;
					sortOpen = false;
					focus(null);
					// Landing in Browse puts the cursor in search.
					if (i == 0) {
						search.setFocused(true);
					} else if (i == 1 && sellSlot >= 0) {
						focus(startField);
					}
				}
			}
		}

		// Right side: coin pouch (inventory coins) and the LIVE dot.
		if (state == null) {
			return;
		}
		String coins = AuctionData.fmt(state.coins);
		int cw = Text.width(Text.bold, coins) + 30;
		Rect chip = new Rect(bar.right() - cw, bar.y + 3, cw, bar.h - 6);
		Gfx.fillRoundRect(chip.x, chip.y, chip.w, chip.h, 9, 0, 120);
		Gfx.roundRect(chip.x, chip.y, chip.w, chip.h, 9, 0x3E3013, 256);
		coin(chip.x + 11, chip.cy(), 5.5f);
		Text.draw(Text.bold, coins, chip.x + 21, Text.centerY(Text.bold, chip.y, chip.h), 0xF2D98E, 0);
		ctx.tooltip(chip, K_BTN | 2, "Coins in your inventory - bids are paid from these");

		int liveW = Text.width(Text.small, "LIVE") + 18;
		// The LIVE marker is drawn only if it fits between the tab segment and the coin chip.
		if (chip.x - liveW - 8 > seg.right() + 4) {
			int lx = chip.x - liveW - 6;
			float p = ctx.pulse();
			Gfx.fillCircle(lx + 6, bar.cy() + 0.5f, 3.2f + 2.2f * p, 0xE2443A, (int) (60 * (1 - p)));
			Gfx.fillCircle(lx + 6, bar.cy() + 0.5f, 3.2f, 0xFF5A4A, 256);
			Text.draw(Text.small, "LIVE", lx + 13, Text.centerY(Text.small, bar.y, bar.h), 0xFFB3A8, 0);
		}
	}

	/** A round gold coin: dark rim, gold face, light glint. */
	static void coin(float cx, float cy, float r) {
		// The rim is offset 0.6 px downward before the face is drawn, so it shows as a shadow
		// along the bottom edge.
		Gfx.fillCircle(cx, cy + 0.6f, r, 0x3A2A08, 256);
		Gfx.fillCircle(cx, cy, r, 0xD9AA3A, 256);
		Gfx.fillCircle(cx - r * 0.25f, cy - r * 0.25f, r * 0.55f, 0xF5D67A, 200);
		Gfx.ring(cx, cy, r, 1, 0x7A5A14, 220);
	}

	/** A gavel: angled head on a handle, drawn from primitives. */
	static void gavel(float cx, float cy, float r, int color, int alpha) {
		// The head is centred up and left of (cx, cy), and every size is a fraction of r, so the
		// gavel scales as a whole.
		float hx = cx - r * 0.25f;
		float hy = cy - r * 0.3f;
		// Head: a parallelogram through its centre.
		float[] xs = {hx - r * 0.65f, hx + r * 0.05f, hx + r * 0.6f, hx - r * 0.1f};
		float[] ys = {hy - r * 0.05f, hy - r * 0.75f, hy - r * 0.2f, hy + r * 0.5f};
		Gfx.fillPolygon(xs, ys, color, alpha);
		// Handle down to the block.
		Gfx.line(hx + r * 0.05f, hy + r * 0.1f, cx + r * 0.85f, cy + r * 0.8f, Math.max(1.6f, r * 0.18f), color, alpha);
		Gfx.fillRoundRect(Math.round(cx - r * 0.9f), Math.round(cy + r * 0.72f), Math.round(r * 1.1f), Math.max(2, Math.round(r * 0.22f)),
				1, color, alpha);
	}

	private static final Widgets.Glyph GAVEL_GLYPH = new Widgets.Glyph() {
		// Draws the gavel at a fixed radius of 10, offset by half a pixel, for the empty-state
		// panels.
		@Override
		public void draw(int cx, int cy, int color, int alpha) {
			gavel(cx + 0.5f, cy + 0.5f, 10, color, alpha);
		}
	};
	private static final Widgets.Glyph SEARCH_GLYPH = new Widgets.Glyph() {
		@Override
		public void draw(int cx, int cy, int color, int alpha) {
			Icons.magnifier(cx + 1, cy + 1, 9, color, alpha);
		}
	};
	private static final Widgets.Glyph CHEST_GLYPH = new Widgets.Glyph() {
		@Override
		public void draw(int cx, int cy, int color, int alpha) {
			Gfx.fillRoundRect(cx - 9, cy - 3, 18, 11, 2, color, alpha);
			Gfx.fillRoundRect(cx - 9, cy - 9, 18, 6, 3, Gfx.shade(color, 30), alpha);
			Gfx.fillRect(cx - 2, cy - 4, 4, 5, 0x040505, alpha);
		}
	};

	/**
	 * For example 2 hours is pale emerald, 30 minutes yellow, 5 minutes orange, and 90 seconds a
	 * pulsing red; an ended row (0 or less) is red too.
	 */
	private static int timeColor(long ms, float pulse) {
		if (ms > 3_600_000) {
			return Theme.EMERALD_LIGHT;
		}
		if (ms > 600_000) {
			return 0xE9C646;
		}
		if (ms > 120_000) {
			return 0xEC8A2C;
		}
		return Gfx.mix(0xE2443A, 0xFF9A8A, pulse);   // last two minutes: red and pulsing
	}

	// --- browse tab --------------------------------------------------------------------------

	private void renderBrowse(UiContext ctx, Rect body, boolean compact, boolean enter) {
		// In compact mode an open detail view takes the whole browse body in place of the
		// categories and list.
		if (compact && detailView && selectedId > 0) {
			renderDetailCompact(ctx, body, enter);
			return;
		}
		int leftW = compact ? 100 : 150;
		Rect left = body.left(leftW);
		renderCategories(ctx, left, compact);
		Gfx.vline(left.right() + 3, body.y + 4, body.h - 8, 0x040505, 160);
		Gfx.vline(left.right() + 4, body.y + 4, body.h - 8, 0x3E3013, 120);

		// The detail pane takes 38% of the body clamped to 250..310 px: a body 800 wide gives 304,
		// and 600 wide gives 228, raised to 250.
		int detailW = compact ? 0 : Math.max(250, Math.min(310, body.w * 38 / 100));
		Rect mid = new Rect(left.right() + 9, body.y, body.right() - (left.right() + 9) - (compact ? 0 : detailW + 8),
				body.h);
		renderList(ctx, mid, compact);
		if (!compact) {
			renderDetail(ctx, new Rect(body.right() - detailW, body.y, detailW, body.h), enter);
		}
	}

	/**
	 * Called only once state is present, so state.categories is always readable here.
	 */
	private void renderCategories(UiContext ctx, Rect r, boolean compact) {
		int y = r.y;
		Text.draw(Text.small, "CATEGORIES", r.x + 6, y, 0x6E6B5D, -1);
		y += 13;
		int th = compact ? 24 : 26;
		for (AuctionData.Category cat : state.categories) {
			// Categories that don't fit the column height are left out.
			if (y + th > r.bottom()) {
				break;
			}
			// Full names in the wide layout when they fit; short names otherwise.
			String label = !compact && Text.width(Text.regular, cat.name) <= r.w - 60 ? cat.name
					: SHORT_CATS[Math.min(cat.id, SHORT_CATS.length - 1)];
			// The short name is chosen by id, and ids past the table use its last entry; counts
			// are hidden in compact mode.
			if (Widgets.tab(ctx, new Rect(r.x, y, r.w, th), K_CAT | cat.id, cat.icon, null, label,
					compact ? null : String.valueOf(cat.count), category == cat.id)) {
				// Clicking the category already selected does not fetch again.
				if (category != cat.id) {
					category = cat.id;
					refilter(ctx.now);
				}
			}
			y += th + 1;
		}
		// House rules pinned at the bottom.
		if (!compact && r.bottom() - y > 84) {
			int ly = r.bottom() - 66;
			Widgets.separator(r.x + 6, ly, r.w - 12);
			ly += 8;
			Icons.gem(r.x + 11, ly + 6, 3.2f, Theme.EMERALD, 256);
			Text.draw(Text.small, Text.fit(Text.small, "Bids only - no fee", r.w - 24), r.x + 20, ly, Theme.EMERALD_LIGHT, -1);
			Text.draw(Text.small, Text.fit(Text.small, "Beat a bid by " + pct(state.incrementBp) + "%", r.w - 12),
					r.x + 6, ly + 14, 0x6E6B5D, -1);
			Text.draw(Text.small, Text.fit(Text.small, "Late bids add " + snipeText(), r.w - 12), r.x + 6, ly + 28, 0x6E6B5D, -1);
			Text.draw(Text.small, Text.fit(Text.small, "Outbid? Coins go to Collect", r.w - 12), r.x + 6, ly + 42, 0x6E6B5D, -1);
		}
	}

	/**
	 * Basis points to percent: 500 gives "5" and 250 gives "2.5".
	 */
	private static String pct(int bp) {
		return bp % 100 == 0 ? String.valueOf(bp / 100) : String.valueOf(bp / 100.0);
	}

	/**
	 * Seconds as minutes when it divides evenly: 120 gives "2 min", 90 gives "90s"; with no state
	 * it uses 120.
	 */
	private String snipeText() {
		int s = state == null ? 120 : state.antiSnipe;
		return s >= 60 && s % 60 == 0 ? (s / 60) + " min" : s + "s";
	}

	private void renderList(UiContext ctx, Rect r, boolean compact) {
		// Search + sort on one line.
		int sortW = compact ? 92 : 112;
		// The search field takes the row's width less the sort button and a 6 px gap.
		Rect sr = new Rect(r.x, r.y, r.w - sortW - 6, 24);
		Rect sortBtn = new Rect(sr.right() + 6, r.y, sortW, 24);
		// The menu drops over the list body, anchored under its button. Its clicks are
		// taken before anything else here so it wins over what lies beneath.
		int optH = 22;
		// The menu is at least 120 px wide, right-aligned under the sort button and tall enough
		// for five options.
		Rect menu = new Rect(sortBtn.right() - Math.max(sortW, 120), sortBtn.bottom() + 2, Math.max(sortW, 120),
				optH * 5 + 6);
		// The input flag as it came in is kept so it can be restored after the list, since the
		// open menu turns input off for everything below it.
		boolean prevInput = ctx.inputEnabled;
		// Menu clicks are read before the list draws, so a click on an option is never taken by a
		// row under it.
		if (sortOpen && prevInput) {
			for (int i = 0; i < 5; i++) {
				Rect o = new Rect(menu.x + 3, menu.y + 3 + i * optH, menu.w - 6, optH);
				if (ctx.clicked(o)) {
					sortOpen = false;
					if (sort != i) {
						sort = i;
						refilter(ctx.now);
					}
				}
			}
			// Once an option is chosen, sortOpen is already false and neither dismiss check runs.
			if (sortOpen && ctx.takeClick(sortBtn) != null) {
				sortOpen = false;       // the same click closes the menu it opened
			} else if (sortOpen && ctx.takeClick(ctx.panel) != null) {
				sortOpen = false;       // a click anywhere outside the menu dismisses it
			}
			// Everything below ignores input while the menu is open.
			ctx.inputEnabled = false;
		}
		// A field gaining focus takes the cursor off every other field.
		boolean wasFocused = search.focused();
		// A true result means the field asks for an immediate send.
		if (search.render(ctx, sr, compact ? "Search..." : "Search auctions...")) {
			searchDirty = true;
			searchChangedAt = 0;   // send on the next tick without waiting for the debounce
		}
		if (search.focused() && !wasFocused) {
			focus(null);
			search.setFocused(true);
		}

		// The button's label is empty; the current sort name and chevron are drawn on top of it.
		if (Widgets.button(ctx, sortBtn, K_SORT | 99, "", Widgets.ButtonStyle.SECONDARY, true)) {
			sortOpen = !sortOpen;
		}
		Text.draw(Text.regular, Text.fit(Text.regular, SORT_NAMES[sort], sortBtn.w - 26), sortBtn.x + 8,
				Text.centerY(Text.regular, sortBtn.y, sortBtn.h), 0xF2D98E, 0);
		// The chevron direction follows the menu state, 3 when open and 1 when closed.
		Icons.chevron(sortBtn.right() - 11, sortBtn.cy() + 0.5f, 3.5f, sortOpen ? 3 : 1, 0xC8A24A, 256);

		// Result line.
		int hy = sr.bottom() + 6;
		// The heading shows the search term when a query is active; otherwise it shows the
		// category name and count.
		String heading;
		if (total < 0) {
			heading = "Loading...";
		} else if (!sentQuery.isEmpty()) {
			heading = AuctionData.fmt(total) + (total == 1 ? " auction" : " auctions") + " for \"" + sentQuery + "\"";
		} else {
			// A category id the state does not list falls back to the generic "Auctions" heading.
			AuctionData.Category cat = state.category(category);
			heading = (cat == null ? "Auctions" : cat.name) + "  -  " + AuctionData.fmt(total)
					+ (total == 1 ? " auction" : " auctions");
		}
		Text.draw(Text.small, Text.fit(Text.small, heading, r.w - 70), r.x + 2, hy, 0xA39D88, 0);
		Text.right(Text.small, "bid", r.right() - 14, hy, 0x6E6B5D, -1);

		Rect well = new Rect(r.x, hy + 15, r.w, r.bottom() - (hy + 15));
		Widgets.well(well);
		Rect view = well.inset(3);
		// Loading shows only while nothing is on screen; a reload that keeps rows leaves them
		// visible.
		if (total < 0 && rows.isEmpty()) {
			Widgets.emptyState(view, GAVEL_GLYPH, "Loading auctions...", null);
		} else if (rows.isEmpty()) {
			if (!sentQuery.isEmpty()) {
				Widgets.emptyState(view, SEARCH_GLYPH, "No auctions match", "Try a shorter word, or another category.");
			} else {
				Widgets.emptyState(view, GAVEL_GLYPH, "No auctions here yet", "Start one in the Sell tab - bonds too!");
			}
		} else {
			// More rows exist on the server than are loaded, so room is kept for the "Loading
			// more" line.
			boolean more = rows.size() < total;
			// For example 10 rows with more to come give 10*47 - 3 + 28 = 495 px.
			int content = rows.size() * (ROW_H + ROW_GAP) - ROW_GAP + (more ? 28 : 4);
			int top = listScroll.begin(ctx, view, content);
			int rw = view.w - ScrollArea.gutter();
			for (int i = 0; i < rows.size(); i++) {
				int y = i * (ROW_H + ROW_GAP);
				if (listScroll.visible(y, ROW_H)) {
					Rect row = new Rect(view.x, view.y + y - top, rw, ROW_H);
					renderRow(ctx, row, view, rows.get(i), compact);
				}
			}
			if (more) {
				int y = view.y + rows.size() * (ROW_H + ROW_GAP) - top + 6;
				// The dots cycle from none to three, one step every 300 ms.
				int dots = (int) ((ctx.now / 300) % 4);
				Text.center(Text.small, "Loading more" + "...".substring(0, dots), view.x + rw / 2, y, 0x6E6B5D, -1);
				// Asks for the next page once the view is within three rows of the end: with
				// content 495 and a view 300 high, that is when top reaches 54.
				if (!pagePending && top + view.h >= content - (ROW_H + ROW_GAP) * 3) {
					requestPage(loadedPages, ctx.now);
				}
			}
			listScroll.end(ctx);
		}
		// Input is restored before the menu draws, so its hover highlight still follows the input
		// state that came in.
		ctx.inputEnabled = prevInput;
		// The menu draws after the list so it sits on top of the rows.
		if (sortOpen) {
			renderSortMenu(ctx, menu, optH);
		}
	}

	private void renderSortMenu(UiContext ctx, Rect menu, int optH) {
		Gfx.fillRoundRect(menu.x + 1, menu.y + 3, menu.w, menu.h, 4, 0, 110);
		Gfx.fillRoundRect(menu.x, menu.y, menu.w, menu.h, 4, 0x040505, 256);
		Gfx.gradientRoundRect(menu.x + 1, menu.y + 1, menu.w - 2, menu.h - 2, 3, 0x1D2622, 0x0F1311, 250);
		Gfx.roundRect(menu.x + 1, menu.y + 1, menu.w - 2, menu.h - 2, 3, 0x7D6127, 256);
		for (int i = 0; i < 5; i++) {
			Rect o = new Rect(menu.x + 3, menu.y + 3 + i * optH, menu.w - 6, optH);
			// Options highlight on hover only while input is enabled, so the menu shows no hover
			// while the dialog is open.
			if (o.contains(ctx.mouseX, ctx.mouseY) && ctx.inputEnabled) {
				Gfx.fillRoundRect(o.x, o.y, o.w, o.h, 3, Theme.CARD_HOVER, 230);
			}
			if (sort == i) {
				Icons.gem(o.x + 9, o.cy() + 0.5f, 3.0f, Theme.EMERALD, 256);
			}
			Text.draw(Text.regular, SORT_NAMES[i], o.x + 18, Text.centerY(Text.regular, o.y, o.h),
					sort == i ? 0xF2D98E : 0xECE4CF, 0);
		}
	}

	// --- rows --------------------------------------------------------------------------------

	/** Paint a single item slot (well + art). Shared by the browse and my-auctions rows. */
	private static void itemSlot(Rect slot, int item, long quantity, float hot, Icons.Style style) {
		// Used by both the browse rows and the My auctions rows, so the two lists look alike.
		Gfx.fillRoundRect(slot.x, slot.y, slot.w, slot.h, 4, 0x0A0D0C, 220);
		Gfx.roundRect(slot.x, slot.y, slot.w, slot.h, 4, Gfx.mix(Theme.WELL_EDGE, 0x7D6127, hot), 256);
		Icons.drawItemFit(item, slot.cx(), slot.cy(), 32, style, 256);
		if (quantity > 1) {
			// Quantities beyond int range show "2B+" because shortAmount takes an int.
			Text.draw(Text.small, quantity > Integer.MAX_VALUE ? "2B+" : ItemGrid.shortAmount((int) quantity),
					slot.x + 2, slot.y + 1, 0xFFFF00, 0);
		}
	}

	/** State badge for a row at (x, y); returns its width for layout. */
	private static int stateBadge(int x, int y, AuctionData.Row d) {
		// Only one badge shows: WINNING first, then OUTBID, then YOURS.
		if (d.winning()) {
			return Widgets.badge(x, y, "WINNING", Theme.EMERALD, null);
		}
		if (d.outbid()) {
			return Widgets.badge(x, y, "OUTBID", 0xE2443A, null);
		}
		if (d.mine()) {
			return Widgets.badge(x, y, "YOURS", 0x6FA8DC, null);
		}
		return 0;
	}

	private static int badgeW(AuctionData.Row d) {
		// Must keep the same order as stateBadge so the width reserved for the name matches the
		// badge drawn.
		String t = d.winning() ? "WINNING" : d.outbid() ? "OUTBID" : d.mine() ? "YOURS" : null;
		return t == null ? 0 : Widgets.badgeWidth(t, false);
	}

	/** The browse rows: cursor and click handling around {@link #drawRow}. */
	private void renderRow(UiContext ctx, Rect row, Rect view, AuctionData.Row d, boolean compact) {
		// Hover and clicks count only with the mouse inside the well, so part of a row scrolled
		// past the edge does not react.
		boolean inView = view.contains(ctx.mouseX, ctx.mouseY);
		boolean hot = inView && ctx.hover(row);
		boolean sel = d.id == selectedId;
		// Animation keys use the low 24 bits of the id, so two ids that share those bits share an
		// animation.
		float a = ctx.anim(K_ROW | (d.id & 0xFFFFFF), hot);
		float s = ctx.anim(K_ROW | 0x1000000L | (d.id & 0xFFFFFF), sel, 160);
		drawRow(ctx, row, d, compact, a, s);
		if (inView) {
			if (hot) {
				ctx.tooltip(row, K_ROW | (d.id & 0xFFFFFF),
						d.hasBids() ? "Top bid by " + d.topBidder + " - click to bid" : "No bids yet - click to bid");
			}
			// A click selects the row, and in compact mode also opens the detail view.
			if (ctx.clicked(row)) {
				select(d, compact);
			}
		}
	}

	/** Paint an item row card: gradient, state strip, slot and texts.
	 *  `a` and `s` are hover and selection intensities already eased together. */
	private void drawRow(UiContext ctx, Rect row, AuctionData.Row d, boolean compact, float a, float s) {
		// Also draws the sell preview, which passes zero hover and selection and an id of 0.
		long now = ctx.now;
		boolean sel = s > 0.5f;

		// Card body with its state strip: emerald while winning, red when outbid.
		int top = Gfx.mix(Gfx.mix(Theme.CARD_TOP, Theme.CARD_HOVER, a), Theme.CARD_SELECTED, s);
		int bottom = Gfx.mix(Gfx.mix(Theme.CARD, Gfx.shade(Theme.CARD_HOVER, -6), a), Gfx.shade(Theme.CARD_SELECTED, -10), s);
		Gfx.fillRoundRect(row.x, row.y, row.w, row.h, 4, 0x070908, 256);
		Gfx.gradientRoundRect(row.x + 1, row.y + 1, row.w - 2, row.h - 2, 3, top, bottom, 256);
		Gfx.hline(row.x + 3, row.y + 1, row.w - 6, 0xFFFFFF, (int) (12 + 10 * a));
		// The edge shows the strongest state: selection outline first, then the winning or outbid
		// strip, then the hover outline.
		if (s > 0) {
			Gfx.roundRect(row.x, row.y, row.w, row.h, 4, Theme.EMERALD, (int) (220 * s));
			Gfx.fillRect(row.x + 1, row.y + 6, 2, row.h - 12, Theme.EMERALD_LIGHT, (int) (256 * s));
		} else if (d.winning()) {
			Gfx.fillRect(row.x + 1, row.y + 6, 2, row.h - 12, Theme.EMERALD, 200);
		} else if (d.outbid()) {
			Gfx.fillRect(row.x + 1, row.y + 6, 2, row.h - 12, 0xE2443A, 200);
		} else if (a > 0) {
			Gfx.roundRect(row.x, row.y, row.w, row.h, 4, 0x7D6127, (int) (200 * a));
		}

		Rect slot = new Rect(row.x + 5, row.y + 4, 36, 36);
		itemSlot(slot, d.item, d.quantity, a, Icons.Style.NORMAL);

		int px = row.right() - 9;
		String price = AuctionData.fmt(d.price());
		// The full price turns to the short form when wider than 62 px in compact mode or 84 px
		// otherwise.
		if (Text.width(Text.bold, price) > (compact ? 62 : 84)) {
			price = AuctionData.shortFmt(d.price());
		}
		// Reserve the price's width up front so the texts on the left clip against it.
		int priceW = Math.max(Text.width(Text.bold, price) + 12, 40);
		coin(px - Text.width(Text.bold, price) - 7, row.y + 12.5f, 4);
		Text.right(Text.bold, price, px, row.y + 6, d.hasBids() ? 0xF2D98E : 0xA39D88, 0);
		Text.right(Text.small, d.hasBids() ? (d.bids == 1 ? "1 bid" : d.bids + " bids") : "starting bid",
				px, row.y + 24, d.hasBids() ? 0xA39D88 : 0x6E6B5D, -1);

		int tx = slot.right() + 8;
		int maxW = px - priceW - 8 - tx;    // against the reserved price width
		int bw = badgeW(d);

		// Row 1: name + state badge. The name yields room to the badge; ellipsis does the rest.
		int nameColor = sel ? 0xF2D98E : Gfx.mix(0xECE4CF, 0xFFFFFF, a);
		// The name gives up the badge's width plus a 6 px gap before it is shortened with an
		// ellipsis.
		String name = Text.fit(Text.regular, d.name, maxW - (bw > 0 ? bw + 6 : 0));
		Text.draw(Text.regular, name, tx, row.y + 6, nameColor, 0);
		if (bw > 0) {
			stateBadge(tx + Text.width(Text.regular, name) + 6, row.y + 6, d);
		}

		// Row 2: countdown + seller.
		long ms = d.msLeft(now);
		if (d.id > 0) {
			noteEnded(d, now);      // real rows only, never local previews
		}
		int tcol = timeColor(ms, ctx.pulse());
		int ly = row.y + 24;
		Icons.clock(tx + 5, ly + 6.5f, 4.5f, tcol, 256);
		String left = AuctionData.left(ms);
		Text.draw(Text.small, left, tx + 13, ly, tcol, 0);
		int sx = tx + 13 + Text.width(Text.small, left) + 6;
		// The seller gets whatever room the countdown leaves before the price.
		int room = px - priceW - sx;
		// The seller line shows only with more than 30 px left between the countdown and the
		// price.
		if (room > 30) {
			Gfx.fillCircle(sx, ly + 6.5f, 1.4f, 0x6E6B5D, 256);
			Text.draw(Text.small, Text.fit(Text.small, "by " + d.seller, room - 6), sx + 5, ly, 0x6E6B5D, 0);
		}
	}

	// --- detail panel --------------------------------------------------------------------------

	private void renderPane(Rect r) {
		// Shared background for the detail pane, the compact detail view and the sell form.
		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 0x0C100E, 210);
		Gfx.roundRect(r.x, r.y, r.w, r.h, 4, Theme.WELL_EDGE, 256);
		Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, 0x3E3013, 140);
	}

	/** Goopy's pool: layered glow, rising bubbles and drips from the top edge, clipped to `r`. */
	private static void goopPool(Rect r, float cx, float cy, float radius, long now, long seed) {
		// Everything is clipped to r, so glow, bubbles and drips can't spill out; the clip is
		// popped at the end.
		Gfx.pushClip(r.x, r.y, r.w, r.h);
		// Six glow circles, largest first, each drawn more opaque than the one before.
		for (int i = 6; i >= 1; i--) {
			float rr = radius * (0.55f + i * 0.12f);
			Gfx.fillCircle(cx, cy, rr, Theme.EMERALD_DARK, 16 + (6 - i) * 7);
		}
		float wob = (float) Math.sin(now / 520.0) * 1.5f;       // the surface wobbles
		Gfx.fillCircle(cx, cy + radius * 0.55f, radius * 0.95f + wob, 0x0E3A22, 120);     // deeper, offset below centre
		Gfx.fillCircle(cx - radius * 0.3f, cy + radius * 0.48f, radius * 0.35f, Theme.EMERALD, 40);  // a trapped bubble
		Gfx.ring(cx, cy, radius * 0.92f, 1.4f, Theme.EMERALD, 90);
		Gfx.ring(cx, cy, radius * 0.92f + 3, 1f, 0x7D6127, 70);
		for (int i = 0; i < 6; i++) {                           // bubbles rising inside the pool
			// The seed shifts each bubble's period and phase, so pools with different seeds, such
			// as different auctions, animate out of step.
			long h = seed * 31 + i * 977;
			float period = 2200 + (h % 900);
			// t runs from 0 to 1 over each bubble's period of 2200 to 3099 ms, taking it from the
			// bottom of the pool to above the top.
			float t = ((now + h * 37) % (long) period) / period;
			float bx = cx + (float) Math.sin(i * 2.1 + now / 900.0) * radius * 0.7f;
			float by = cy + radius * 0.8f - t * radius * 1.9f;
			float br = 1.2f + (h % 3) * 0.8f;
			// The sine of t times pi fades each bubble in and back out over its rise, peaking half
			// way.
			int al = (int) (150 * Math.sin(t * Math.PI));
			Gfx.ring(bx, by, br, 0.9f, Theme.EMERALD_LIGHT, al);
			Gfx.fillCircle(bx - br * 0.3f, by - br * 0.3f, br * 0.35f, 0xFFFFFF, al / 2);
		}
		for (int i = 0; i < 5; i++) {                           // drips from the top edge
			// The drip x positions are fixed per seed along the top edge; only their length
			// changes over time.
			float dx = r.x + 10 + (r.w - 20) * (((i * 0.23f) + seed * 0.07f) % 1f);
			float len = 5 + 7 * (float) (0.5 + 0.5 * Math.sin(now / (700.0 + i * 130) + i));
			Gfx.fillRoundRect(Math.round(dx - 2), r.y, 4, Math.round(len), 2, Theme.EMERALD_DARK, 200);
			Gfx.fillCircle(dx, r.y + len, 2.6f, Theme.EMERALD, 210);
			Gfx.fillCircle(dx - 0.8f, r.y + len - 0.8f, 0.9f, Theme.EMERALD_LIGHT, 200);
		}
		Gfx.popClip();
	}

	private void renderDetail(UiContext ctx, Rect r, boolean enter) {
		// The pane is drawn before any early return so its frame is always there.
		renderPane(r);
		if (selectedId <= 0) {
			renderWelcome(ctx, r);
			return;
		}
		Rect in = r.inset(8);
		// An ended auction replaces all detail content; it is reset only by selecting another
		// auction.
		if (ended) {
			Widgets.emptyState(in, GAVEL_GLYPH, "This auction has ended", "Won items and refunds go to the Collect tab.");
			return;
		}
		// A matching detail is preferred; until it comes, the list row already held for the
		// selection is used.
		AuctionData.Row row = detail != null ? detail.row : selectedRow;
		if (row == null) {
			Widgets.emptyState(in, null, "Loading...", null);
			return;
		}
		// The stack runs top-down: hero, clock and bid box, then history fills the space left
		// above the action block pinned to the bottom.
		int y = renderHero(ctx, new Rect(in.x, in.y, in.w, 74), row);
		y = renderClock(ctx, new Rect(in.x, y + 6, in.w, 40), row) + 6;
		y = renderBidBox(ctx, new Rect(in.x, y, in.w, 52), row) + 8;
		// The own-auction block is shorter because it has only a cancel button and no bid
		// controls.
		int actionH = row.mine() ? 46 : 70;
		Rect action = new Rect(in.x, in.bottom() - actionH, in.w, actionH);
		renderHistory(ctx, new Rect(in.x, y, in.w, action.y - 6 - y));
		renderAction(ctx, action, row, enter);
	}

	private void renderWelcome(UiContext ctx, Rect r) {
		// The pool and gavel fill the top 120 px; the lines below stop once there is no room left.
		Rect in = r.inset(10);
		goopPool(new Rect(in.x, in.y, in.w, 120), in.cx(), in.y + 62, 38f, ctx.now, 7);
		gavel(in.cx() + 0.5f, in.y + 60, 20, 0xC8A24A, 256);
		int y = in.y + 128;
		Text.center(Text.bold, "Goopy's Auction House", in.cx(), y, 0xF2D98E, 0);
		y += 20;
		String[] lines = {
				"Pick an auction to see its bids.",
				"",
				"Bids are paid from your inventory coins.",
				"Outbid? Your coins wait in Collect.",
				"Win: the item waits in Collect.",
				"Sell anything tradeable - bonds too.",
				"No fee: sellers get the whole bid.",
		};
		for (String l : lines) {
			if (y > in.bottom() - 12) {
				break;
			}
			Text.center(Text.small, Text.fit(Text.small, l, in.w - 8), in.cx(), y,
					l.startsWith("Pick") ? 0xECE4CF : 0xA39D88, -1);
			y += 14;
		}
	}

	private int renderHero(UiContext ctx, Rect r, AuctionData.Row row) {
		// Returns the bottom edge so callers stack the next block under it.
		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 0x07150E, 200);
		Gfx.roundRect(r.x, r.y, r.w, r.h, 4, Theme.EMERALD_DARK, 160);
		// The item stands on Goopy's pool.
		float icx = r.x + 40, icy = r.cy();
		// The auction id seeds the pool, so each auction's bubbles move in their own pattern.
		goopPool(r, icx, icy, 28, ctx.now, row.id);
		Icons.drawLarge(row.item, (int) icx, (int) icy, 48, Icons.Style.NORMAL, 256);
		int tx = r.x + 82;
		int tw = r.right() - 8 - tx;
		Text.draw(Text.bold, Text.fit(Text.bold, row.name, tw), tx, r.y + 9, 0xF2D98E, 0);
		String qty = row.quantity > 1 ? "x " + AuctionData.fmt(row.quantity) : "x 1";
		Text.draw(Text.regular, qty, tx, r.y + 26, 0xECE4CF, 0);
		Text.draw(Text.small, Text.fit(Text.small, "Seller: " + row.seller, tw), tx, r.y + 43, 0xA39D88, -1);
		// The examine text needs a matching detail and more than 70 px of height, so the 60 px
		// compact hero never shows it.
		if (detail != null && detail.row.id == row.id && !detail.examine.isEmpty() && r.h > 70) {
			Text.draw(Text.small, Text.fit(Text.small, detail.examine, tw), tx, r.y + 56, 0x6E6B5D, -1);
		}
		int bw = badgeW(row);
		if (bw > 0) {
			stateBadge(r.right() - 6 - bw, r.y + 6, row);
		}
		return r.bottom();
	}

	private int renderClock(UiContext ctx, Rect r, AuctionData.Row row) {
		// Also schedules the reload once the countdown is out, even while the list is hidden
		// behind the compact detail.
		long ms = row.msLeft(ctx.now);
		noteEnded(row, ctx.now);
		int col = timeColor(ms, ctx.pulse());
		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 0, 130);
		Gfx.roundRect(r.x, r.y, r.w, r.h, 4, Gfx.mix(0x3E3013, col, 0.35f), 256);
		Icons.clock(r.x + 16, r.y + 15.5f, 7.5f, col, 256);
		String big = ms <= 0 ? "Ending..." : AuctionData.clock(ms);
		Text.draw(Text.bold, big, r.x + 30, r.y + 8, col, 0);

		// Under two minutes the label names the late-bid extension; at zero it reads "settling".
		String label = ms <= 0 ? "settling" : ms < 120_000 ? "late bids add " + snipeText() : "left";
		Text.draw(Text.small, label, r.x + 36 + Text.width(Text.bold, big), r.y + 10, 0x6E6B5D, -1);
		// The total duration comes only from a matching detail; without it the bar has no scale.
		int hours = detail != null && detail.row.id == row.id ? detail.durationHours : 0;
		if (hours > 0) {
			Text.right(Text.small, hours + "h auction", r.right() - 8, r.y + 10, 0x6E6B5D, -1);
		}
		// Progress bar underneath: the share of the auction's time left.
		Rect track = new Rect(r.x + 8, r.bottom() - 11, r.w - 16, 6);
		Gfx.fillRoundRect(track.x, track.y, track.w, track.h, 3, 0x090C0B, 256);
		// For example a 24-hour auction with 6 hours left fills a quarter of the track; without a
		// duration the bar is full while time remains and empty after.
		float frac = hours > 0 ? Math.max(0, Math.min(1, ms / (hours * 3_600_000f))) : (ms > 0 ? 1 : 0);
		int fw = Math.round(track.w * frac);
		// Fills under 3 px are skipped, so a nearly ended auction shows an empty track.
		if (fw > 2) {
			Gfx.gradientH(track.x, track.y, fw, track.h, Gfx.shade(col, -50), col, 256);
			Gfx.hline(track.x + 1, track.y + 1, fw - 2, 0xFFFFFF, 50);
		}
		Gfx.roundRect(track.x, track.y, track.w, track.h, 3, 0x040505, 200);
		return r.bottom();
	}

	private int renderBidBox(UiContext ctx, Rect r, AuctionData.Row row) {
		// Returns its bottom edge for stacking, like the hero and clock.
		Gfx.gradientRoundRect(r.x, r.y, r.w, r.h, 4, 0x1F1A0C, 0x120F07, 230);
		Gfx.roundRect(r.x, r.y, r.w, r.h, 4, 0x7D6127, 220);
		Gfx.hline(r.x + 4, r.y + 1, r.w - 8, 0xF2D98E, 40);

		// The right column takes 36% of the width but at least 90 px.
		int colW = Math.max(90, r.w * 36 / 100);
		Text.draw(Text.small, row.hasBids() ? "CURRENT BID" : "STARTING BID", r.x + 8, r.y + 5, 0x7D6127, -1);
		String v = AuctionData.fmt(row.price());
		int maxV = r.w - colW - 30;
		// The big price turns to the short form when it would run into the right column.
		if (Text.width(Text.bold, v) > maxV) {
			v = AuctionData.shortFmt(row.price());
		}
		coin(r.x + 14, r.y + 25.5f, 6);
		float glow = row.hasBids() ? 0.5f + 0.5f * ctx.pulse() : 0;
		Text.draw(Text.bold, v, r.x + 24, r.y + 19, Gfx.mix(0xF2D98E, 0xFFF2C8, glow * 0.4f), 0);
		String who = row.hasBids() ? (row.winning() ? "by you!" : "by " + row.topBidder) : "no bids yet";
		Text.draw(Text.small, Text.fit(Text.small, who, r.w - colW - 16), r.x + 8, r.y + 36,
				row.winning() ? Theme.EMERALD_LIGHT : 0xA39D88, -1);

		// Right column: bid count and the next minimum bid.
		int cx = r.right() - colW;
		Gfx.vline(cx - 6, r.y + 6, r.h - 12, 0x3E3013, 200);
		Text.draw(Text.small, "BIDS", cx, r.y + 5, 0x7D6127, -1);
		Text.draw(Text.bold, String.valueOf(row.bids), cx, r.y + 17, 0xECE4CF, 0);
		Text.draw(Text.small, "NEXT BID", cx + 36, r.y + 5, 0x7D6127, -1);
		// A minimum of 0 or less shows "max", and renderAction then offers no bid.
		String next = row.minNext > 0 ? AuctionData.shortFmt(row.minNext) : "max";
		Text.draw(Text.bold, Text.fit(Text.bold, next, r.right() - cx - 40), cx + 36, r.y + 17, Theme.EMERALD_LIGHT, 0);
		// The guide price appears only when the detail for this row reports one above zero.
		if (detail != null && detail.row.id == row.id && detail.guide > 0) {
			Text.draw(Text.small, Text.fit(Text.small, "guide " + AuctionData.shortFmt(detail.guide), colW - 4),
					cx, r.y + 36, 0x6E6B5D, -1);
		}
		return r.bottom();
	}

	private void renderHistory(UiContext ctx, Rect r) {
		// Under 30 px there is no room for the header and the well, so nothing is drawn.
		if (r.h < 30) {
			return;
		}
		Text.draw(Text.small, "BID HISTORY", r.x + 2, r.y, 0x6E6B5D, -1);
		Rect well = new Rect(r.x, r.y + 13, r.w, r.h - 13);
		Widgets.well(well);
		Rect view = well.inset(3);
		// Without a matching detail there is no history yet; an empty history invites the first
		// bid.
		if (detail == null || detail.history.isEmpty()) {
			Text.center(Text.small, detail == null ? "Loading..." : "No bids yet - be the first!", view.cx(),
					view.y + Math.max(0, view.h / 2 - 6), 0x6E6B5D, -1);
			return;
		}
		int lh = 18;
		// Fixed 18 px lines, so only the visible ones are drawn.
		int content = detail.history.size() * lh;
		int top = historyScroll.begin(ctx, view, content);
		int rw = view.w - ScrollArea.gutter();
		for (int i = 0; i < detail.history.size(); i++) {
			int y = i * lh;
			if (!historyScroll.visible(y, lh)) {
				continue;
			}
			AuctionData.HistoryEntry h = detail.history.get(i);
			Rect line = new Rect(view.x, view.y + y - top, rw, lh);
			// The first entry gets the star and gold text, with odd lines striped after it.
			if (i == 0) {
				Gfx.gradientH(line.x, line.y, line.w, line.h, 0x2A2410, 0x0C100E, 220);
				Icons.star(line.x + 8, line.cy() + 0.5f, 4.5f, true, 0xC8A24A, 256);
			} else if (i % 2 == 1) {
				Gfx.fillRect(line.x, line.y, line.w, line.h, 0xFFFFFF, 6);
			}
			int ty = Text.centerY(Text.small, line.y, line.h);
			Text.draw(Text.small, Text.fit(Text.small, h.bidder, rw / 2 - 20), line.x + 17, ty,
					i == 0 ? 0xF2D98E : 0xECE4CF, -1);
			String amt = AuctionData.fmt(h.amount);
			int agoW = Text.width(Text.small, "00m ago") + 4;
			Text.right(Text.small, amt, line.right() - agoW - 6, ty, i == 0 ? 0xF2D98E : 0xA39D88, -1);
			// The age is brought up to date: a bid 40 s old when the detail arrived reads 55 s old
			// 15 s later.
			Text.right(Text.small, AuctionData.ago(h.secondsAgo + (ctx.now - detail.row.receivedAt) / 1_000),
					line.right() - 3, ty, 0x6E6B5D, -1);
		}
		historyScroll.end(ctx);
	}

	private void renderAction(UiContext ctx, Rect r, AuctionData.Row row, boolean enter) {
		long now = ctx.now;
		// Own auctions show a cancel block, enabled only while there are no bids and no action is
		// pending.
		if (row.mine()) {
			Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 0x0A1220, 200);
			Gfx.roundRect(r.x, r.y, r.w, r.h, 4, 0x6FA8DC, 140);
			Text.draw(Text.small, "This is your auction.", r.x + 8, r.y + 6, 0x6FA8DC, -1);
			Text.draw(Text.small,
					Text.fit(Text.small, row.hasBids() ? "It has bids - no cancelling now." : "Cancel any time before the first bid.",
							r.w - 100),
					r.x + 8, r.y + 22, 0x6E6B5D, -1);
			Rect cb = new Rect(r.right() - 84, r.y + 10, 76, 24);
			if (Widgets.button(ctx, cb, K_BTN | 20, "Cancel", Widgets.ButtonStyle.DANGER, !row.hasBids() && !busy(now))) {
				int[] id = split(row.id);
				ask("Cancel this auction?", "Your " + row.name + " goes back to your collection box.",
						"Cancel auction", true, "cancel", new int[] {id[0], id[1]}, now);
			}
			return;
		}
		// Coins come from a matching detail when present, else from the screen state.
		long have = detail != null && detail.row.id == row.id ? detail.coins : state.coins;
		// sameConnection comes from the detail, so until a matching detail arrives this stays
		// false.
		boolean same = detail != null && detail.row.id == row.id && detail.sameConnection();
		// Bidding needs a positive minimum, time left, not already leading, not listed from this
		// connection, and the house open.
		boolean canBid = row.minNext > 0 && row.msLeft(now) > 0 && !row.winning() && !same && !state.closed();
		long amount = bidField.value();
		// An empty field reads 0 and is not marked too low; only a typed amount under the minimum
		// is.
		boolean tooLow = amount > 0 && amount < row.minNext;
		boolean tooMuch = amount > have;

		// The field leaves room for the Min button and the +10% button, but is never narrower than
		// 90 px.
		int fieldW = Math.max(90, r.w - 8 - 84 - 8);
		Rect field = new Rect(r.x, r.y, fieldW, 24);
		if (bidField.render(ctx, field, "Your bid", tooLow || tooMuch)) {
			focus(bidField);
		}
		Rect minB = new Rect(field.right() + 4, r.y, 42, 24);
		Rect plusB = new Rect(minB.right() + 4, r.y, r.right() - minB.right() - 4, 24);
		if (Widgets.button(ctx, minB, K_BTN | 21, "Min", Widgets.ButtonStyle.SECONDARY, canBid)) {
			bidField.set(row.minNext);
			focus(bidField);
		}
		ctx.tooltip(minB, K_BTN | 21, "The lowest bid that beats the current one");
		if (Widgets.button(ctx, plusB, K_BTN | 22, "+10%", Widgets.ButtonStyle.SECONDARY, canBid)) {
			// Ten percent over the current bid, never below the minimum.
			long base = Math.max(row.minNext, row.price());
			// For example price 1000 and minimum 1050 give base 1050; adding (1050+9)/10 = 105
			// gives 1155, capped at int range.
			bidField.set(Math.min(Integer.MAX_VALUE, Math.max(row.minNext, base + (base + 9) / 10)));
			focus(bidField);
		}

		// Status line under the controls: the reason a button is or isn't live.
		int hintColor = 0x6E6B5D;
		String hint;
		// Only one hint shows, chosen in this order: same connection, winning, too low, too much,
		// then the normal payment note.
		if (same) {
			hint = "Listed from your connection - you can't bid.";
			hintColor = 0xEC8A2C;
		} else if (row.winning()) {
			hint = "You're the highest bidder!";
			hintColor = Theme.EMERALD_LIGHT;
		} else if (tooLow) {
			hint = "At least " + AuctionData.fmt(row.minNext) + " coins.";
			hintColor = 0xFF9A8A;
		} else if (tooMuch) {
			hint = "You have " + AuctionData.fmt(have) + " coins in your inventory.";
			hintColor = 0xFF9A8A;
		} else {
			hint = "Paid now from your " + AuctionData.shortFmt(have) + " coins.";
		}
		Text.draw(Text.small, Text.fit(Text.small, hint, r.w - 4), r.x + 2, r.y + 28, hintColor, -1);

		// Bid - confirmed before it is sent.
		Rect bb = new Rect(r.x, r.bottom() - 24 - 2, r.w, 26);
		// Kept so callers outside this class can find the button through bidButton.
		lastBidButton = bb;
		// The button is live only when bidding is allowed, the amount lies between the minimum and
		// the coins held, and no action is pending.
		boolean ok = canBid && amount >= row.minNext && amount <= have && !busy(now);
		String label = row.winning() ? "You're winning"
				: amount > 0 ? "Place bid: " + AuctionData.shortFmt(amount) : "Place bid";
		if (ok) {
			Gfx.glow(bb.x, bb.y, bb.w, bb.h, 4, Theme.EMERALD, (int) (30 + 40 * ctx.pulse()), 4);
		}
		// Enter places the bid only while the bid field has the cursor and the button would be
		// live.
		if (Widgets.button(ctx, bb, K_BTN | 24, label, Widgets.ButtonStyle.PRIMARY, ok) || (enter && ok && bidField.focused())) {
			int[] id = split(row.id);
			// Parameters are the id's millions and remainder, then the amount's millions and
			// remainder.
			int[] amt = split(amount);
			ask("Place this bid?",
					"Bid " + AuctionData.fmt(amount) + " coins on "
							+ (row.quantity > 1 ? AuctionData.fmt(row.quantity) + " x " : "") + row.name
							+ "? The coins leave your inventory now and come back to your collection box if someone"
							+ " outbids you.",
					"Bid " + AuctionData.shortFmt(amount), false, "bid",
					new int[] {id[0], id[1], amt[0], amt[1]}, now);
		}
	}

	// --- compact browse: detail as a sub-view -----------------------------------------------------

	private void renderDetailCompact(UiContext ctx, Rect body, boolean enter) {
		// Back returns to the list with search focused and stops drawing the detail this frame.
		Rect back = new Rect(body.x, body.y, 64, 22);
		if (Widgets.button(ctx, back, K_BTN | 30, "< Back", Widgets.ButtonStyle.GHOST, true)) {
			detailView = false;
			focus(null);
			search.setFocused(true);
			return;
		}
		Rect pane = new Rect(body.x, back.bottom() + 4, body.w, body.h - back.h - 4);
		renderPane(pane);
		Rect inner = pane.inset(6);
		// Same ended and loading fallbacks as the wide pane.
		if (ended) {
			Widgets.emptyState(inner, GAVEL_GLYPH, "This auction has ended", "Won items and refunds go to the Collect tab.");
			return;
		}
		AuctionData.Row row = detail != null ? detail.row : selectedRow;
		if (row == null) {
			Widgets.emptyState(inner, null, "Loading...", null);
			return;
		}
		// Two columns inside: hero + bid on the left, history + action on the right.
		int lw = inner.w * 54 / 100;
		// The left column takes 54% of the width for hero, clock and bid box; the right holds
		// history and the action block.
		Rect left = new Rect(inner.x, inner.y, lw, inner.h);
		Rect right = new Rect(left.right() + 6, inner.y, inner.right() - left.right() - 6, inner.h);
		int y = renderHero(ctx, new Rect(left.x, left.y, left.w, 60), row);
		y = renderClock(ctx, new Rect(left.x, y + 4, left.w, 38), row) + 4;
		renderBidBox(ctx, new Rect(left.x, y, left.w, 50), row);

		int actionH = row.mine() ? 46 : 70;
		Rect action = new Rect(right.x, right.bottom() - actionH, right.w, actionH);
		renderHistory(ctx, new Rect(right.x, right.y, right.w, action.y - 6 - right.y));
		renderAction(ctx, action, row, enter);
	}

	// --- sell tab ------------------------------------------------------------------------------

	private void renderSell(UiContext ctx, Rect body, boolean compact, boolean enter) {
		// Called only with state present, since render shows the loading panel otherwise.
		List<AuctionData.Inv> inv = state.inv;
		int gap = 3;
		// Slot size fits seven rows in the body height, clamped 22..40: a body 400 tall gives 40,
		// and 250 gives 207/7 = 29.
		int slot = Math.max(22, Math.min(40, (body.h - 13 - 12 - gap * 6) / 7));
		// Four columns by seven rows hold the 28 inventory slots.
		int gridW = 4 * slot + gap * 3 + 12;
		Rect left = body.left(gridW);
		Text.draw(Text.small, "YOUR INVENTORY", left.x + 2, left.y, 0x6E6B5D, -1);
		int gridH = 7 * slot + gap * 6 + 12;
		Rect well = new Rect(left.x, left.y + 13, left.w, Math.min(left.h - 13, gridH));
		Widgets.well(well);

		int clicked = -1;
		int pulse = (int) (90 + 110 * ctx.pulse());
		// At most 28 entries are drawn even if the inventory list is longer.
		for (int i = 0; i < 28 && i < inv.size(); i++) {
			AuctionData.Inv v = inv.get(i);
			Rect s = new Rect(well.x + 6 + (i % 4) * (slot + gap), well.y + 6 + (i / 4) * (slot + gap), slot, slot);
			// 0xFFFF marks an empty slot, which has no hover, tooltip or click.
			boolean empty = v.item == 0xFFFF;
			boolean hot = !empty && ctx.hover(s);
			// Slot animation keys are offset by 100 so they stay apart from the duration buttons,
			// which use K_DUR with small indices.
			float a = ctx.anim(K_DUR | (100 + i), hot);
			Gfx.fillRoundRect(s.x, s.y, s.w, s.h, 3, 0x040505, 200);
			Gfx.gradientRoundRect(s.x + 1, s.y + 1, s.w - 2, s.h - 2, 2, 0x121714, 0x0A0D0C, 256);
			Gfx.roundRect(s.x + 1, s.y + 1, s.w - 2, s.h - 2, 2, Gfx.mix(Theme.WELL_EDGE, 0xC8A24A, a), empty ? 120 : 256);
			if (!empty) {
				Icons.Style style = v.listable() ? Icons.Style.NORMAL : Icons.Style.LOCKED;
				// Slots 34 px or larger draw the 32 px sprite as is; smaller slots scale the art
				// to fit.
				if (slot >= 34) {
					Icons.drawItem(v.item, s.cx() - 16, s.cy() - 16 - Math.round(a), style, v.listable() ? 256 : 190);
				} else {
					Icons.drawItemFit(v.item, s.cx(), s.cy() - Math.round(a), slot - 3, style, v.listable() ? 256 : 190);
				}
				if (v.amount > 1) {
					Text.draw(Text.small,
							ItemGrid.shortAmount((int) Math.min(Integer.MAX_VALUE, v.amount)),
							s.x + 2, s.y + 1, v.listable() ? 0xFFFF00 : 0x9A9A40, 0);
				}
				if (i == sellSlot) {
					Gfx.glow(s.x, s.y, s.w, s.h, 3, Theme.EMERALD, pulse, 4);
					Gfx.roundRect(s.x, s.y, s.w, s.h, 3, Theme.EMERALD_LIGHT, 256);
				}
				if (hot) {
					ctx.tooltip(s, K_DUR | (100 + i), v.listable()
							? v.name + " - click to auction" : v.name + " - can't be auctioned");
				}
				// The click is only recorded here and handled after the loop, once the grid is
				// fully drawn.
				if (ctx.clicked(s)) {
					clicked = i;
				}
			}
		}
		if (well.bottom() + 30 < body.bottom() && !compact) {
			int ly = well.bottom() + 8;
			Text.draw(Text.small, Text.fit(Text.small, "Greyed items can't be auctioned", left.w - 4), left.x + 2, ly, 0x6E6B5D, -1);
		}
		// The index is checked again because handling happens after drawing.
		if (clicked >= 0 && clicked < inv.size()) {
			AuctionData.Inv v = inv.get(clicked);
			if (v.listable()) {
				// Fields reset only when the base item changes, so clicking the same item or
				// another stack of it keeps the typed amount and price.
				boolean change = v.base != sellBase;
				sellSlot = clicked;
				sellBase = v.base;
				if (change) {
					qtyField.max = Math.max(1, v.owned);
					qtyField.set(v.owned);
					startField.set(v.guide > 0 ? v.guide : 0);
				}
				focus(startField);
			} else if (v.item != 0xFFFF) {
				GoopyUi.toast(v.name + " can't be auctioned (coins, platinum and untradeables can't).", 2);
			}
		}

		Rect form = new Rect(left.right() + 8, body.y, body.right() - left.right() - 8, body.h);
		renderPane(form);
		renderSellForm(ctx, form.inset(compact ? 6 : 10), compact, enter);
	}

	private void renderSellForm(UiContext ctx, Rect r, boolean compact, boolean enter) {
		long now = ctx.now;
		// An out-of-range slot counts as no selection and shows the placeholder.
		AuctionData.Inv v = sellSlot >= 0 && sellSlot < state.inv.size() ? state.inv.get(sellSlot) : null;
		// With no listable selection the form shows the intro text and live counts, and returns
		// before drawing any fields.
		if (v == null || !v.listable()) {
			goopPool(new Rect(r.x, r.y, r.w, Math.min(r.h, 120)), r.cx(), r.y + 58, 34f, now, 3);
			gavel(r.cx() + 0.5f, r.y + 56, 18, 0xC8A24A, 256);
			int y = r.y + (compact ? 102 : 124);
			Text.center(Text.bold, "Auction an item", r.cx(), y, 0xF2D98E, 0);
			String[] lines = {
					"Click an item in your inventory.",
					"Anything tradeable - Goopy bonds too.",
					"No fee: you get the whole winning bid.",
					"Runs " + durationsText() + ".",
					state.listings + " of " + state.listingCap + " auctions running.",
			};
			y += 18;
			for (String l : lines) {
				if (y > r.bottom() - 10) {
					break;
				}
				Text.center(Text.small, Text.fit(Text.small, l, r.w - 6), r.cx(), y, 0xA39D88, -1);
				y += 14;
			}
			return;
		}

		int hh = compact ? 46 : 58;
		Rect hero = new Rect(r.x, r.y, r.w, hh);
		Gfx.fillRoundRect(hero.x, hero.y, hero.w, hero.h, 4, 0x07150E, 200);
		Gfx.roundRect(hero.x, hero.y, hero.w, hero.h, 4, Theme.EMERALD_DARK, 160);
		goopPool(hero, hero.x + 30, hero.cy(), compact ? 18f : 22f, now, sellBase);
		Icons.drawLarge(sellBase, hero.x + 30, hero.cy(), compact ? 34 : 42, Icons.Style.NORMAL, 256);
		Text.draw(Text.bold, Text.fit(Text.bold, v.name, hero.w - 70), hero.x + 60, hero.y + (compact ? 7 : 10), 0xF2D98E, 0);
		Text.draw(Text.small, "You have " + AuctionData.fmt(v.owned) + (v.noted() ? " (notes count)" : ""), hero.x + 60,
				hero.y + (compact ? 25 : 30), 0xA39D88, -1);

		int y = hero.bottom() + (compact ? 5 : 8);
		int labelW = compact ? 64 : 84;
		int quick = compact ? 40 : 48;

		// Quantity row - only for stacks.
		if (v.owned > 1) {
			// The quantity row appears only when more than one is owned; otherwise the quantity is
			// fixed at 1.
			Text.draw(Text.small, "Amount", r.x, y + 6, 0xA39D88, -1);
			Rect qf = new Rect(r.x + labelW, y, r.w - labelW - 2 * (quick + 4), 22);
			if (qtyField.render(ctx, qf, "How many", qtyField.value() > v.owned)) {
				focus(qtyField);
			}
			if (Widgets.button(ctx, new Rect(qf.right() + 4, y, quick, 22), K_BTN | 40, "1", Widgets.ButtonStyle.SECONDARY, true)) {
				qtyField.set(1);
			}
			if (Widgets.button(ctx, new Rect(qf.right() + 8 + quick, y, quick, 22), K_BTN | 41, "All", Widgets.ButtonStyle.SECONDARY, true)) {
				qtyField.set(v.owned);
			}
			y += compact ? 26 : 30;
		}
		// A single item always lists as 1, whatever the hidden quantity field holds.
		long qty = v.owned > 1 ? qtyField.value() : 1;

		// Starting bid + guide helper.
		Text.draw(Text.small, "Starting bid", r.x, y + 6, 0xA39D88, -1);
		long start = startField.value();
		// An empty field reads 0 and is not flagged; only a typed amount under the server minimum
		// is.
		boolean startLow = start > 0 && start < state.minStart;
		Rect sf = new Rect(r.x + labelW, y, r.w - labelW - 2 * (quick + 4), 22);
		if (startField.render(ctx, sf, "Coins", startLow)) {
			focus(startField);
		}
		// Guide for the whole stack, capped at int range: guide 150 for 20 items gives 3000.
		long guideAll = v.guide > 0 ? Math.min(Integer.MAX_VALUE, v.guide * Math.max(1, qty)) : 0;
		if (Widgets.button(ctx, new Rect(sf.right() + 4, y, quick, 22), K_BTN | 42, "Guide",
				Widgets.ButtonStyle.SECONDARY, guideAll > 0)) {
			startField.set(guideAll);
		}
		ctx.tooltip(new Rect(sf.right() + 4, y, quick, 22), K_BTN | 42,
				guideAll > 0 ? "Guide price: " + AuctionData.fmt(guideAll) : "No guide price");
		if (Widgets.button(ctx, new Rect(sf.right() + 8 + quick, y, quick, 22), K_BTN | 43, "1/2",
				Widgets.ButtonStyle.SECONDARY, guideAll > 1)) {
			// Half the stack guide, rounded down: 3000 gives 1500; the button needs a guide over
			// 1.
			startField.set(guideAll / 2);
		}
		y += compact ? 26 : 30;

		// Duration choices from the server state.
		Text.draw(Text.small, "Runs for", r.x, y + 6, 0xA39D88, -1);
		int nd = state.durations.length;
		// Clamped so the index stays valid when the server offers fewer durations than before;
		// with none it becomes 0.
		if (durationIndex >= nd) {
			durationIndex = Math.max(0, nd - 1);
		}
		// Equal widths for every choice with 4 px gaps; with no durations nothing is drawn.
		int dw = nd == 0 ? 0 : (r.w - labelW - (nd - 1) * 4) / nd;
		for (int i = 0; i < nd; i++) {
			Rect d = new Rect(r.x + labelW + i * (dw + 4), y, dw, 22);
			boolean sel = i == durationIndex;
			boolean hot = ctx.hover(d);
			float a = ctx.anim(K_DUR | i, hot);
			if (sel) {
				Gfx.fillRoundRect(d.x, d.y, d.w, d.h, 4, 0x040505, 256);
				Gfx.gradientRoundRect(d.x + 1, d.y + 1, d.w - 2, d.h - 2, 3, 0x2B8A55, Theme.EMERALD_DARK, 256);
				Gfx.roundRect(d.x + 1, d.y + 1, d.w - 2, d.h - 2, 3, Theme.EMERALD_LIGHT, 180);
			} else {
				Gfx.fillRoundRect(d.x, d.y, d.w, d.h, 4, 0x040505, 256);
				Gfx.fillRoundRect(d.x + 1, d.y + 1, d.w - 2, d.h - 2, 3,
						Gfx.mix(0x090C0B, Theme.CARD_HOVER, a), 256);
				Gfx.roundRect(d.x + 1, d.y + 1, d.w - 2, d.h - 2, 3, Gfx.mix(Theme.WELL_EDGE, 0x7D6127, a), 256);
			}
			Text.center(Text.bold, state.durations[i] + "h", d.cx(), Text.centerY(Text.bold, d.y, d.h),
					sel ? 0xEAFFF0 : 0xA39D88, 0);
			if (ctx.clicked(d)) {
				durationIndex = i;
			}
		}
		y += compact ? 28 : 34;

		// Rules in plain English.
		if (!compact) {
			Widgets.separator(r.x + 10, y, r.w - 20);
			y += 8;
		}
		String[] facts = {
				"No fee: you get the whole winning bid.",
				"Bids beat the last by " + pct(state.incrementBp) + "%; late bids add " + snipeText() + ".",
				"Cancel any time before the first bid.",
				"Coins / unsold item go to your collection box.",
		};
		int factsShown = 0;
		for (String l : facts) {
			// Rules stop early to leave room for the 30 px list button and a small gap.
			if (y + 12 > r.bottom() - 30 - 4) {
				break;
			}
			Icons.gem(r.x + 4, y + 6, 2.4f, factsShown == 0 ? Theme.EMERALD : 0x7D6127, 256);
			Text.draw(Text.small, Text.fit(Text.small, l, r.w - 14), r.x + 12, y,
					factsShown == 0 ? Theme.EMERALD_LIGHT : 0x6E6B5D, -1);
			y += 13;
			factsShown++;
		}

		// Preview: the row the browse well will show.
		if (!compact && r.bottom() - 30 - 10 - (y + 18) >= 74) {
			// The preview is shown only in the wide layout with at least 74 px to spare above the
			// button.
			y += 10;
			Text.draw(Text.small, "BUYERS WILL SEE", r.x + 2, y, 0x6E6B5D, -1);
			Text.right(Text.small, state.listings + " of " + state.listingCap + " auctions running", r.right() - 2, y, 0x6E6B5D, -1);
			// The preview keeps id 0, so drawRow does not schedule reloads for it.
			AuctionData.Row preview = new AuctionData.Row();
			preview.item = sellBase;
			preview.name = v.name;
			preview.quantity = Math.max(1, qty);
			preview.start = Math.max(0, start);
			preview.flags = 1;
			preview.seller = "you";
			preview.topBidder = "";
			preview.receivedAt = now;               // a local preview's clock starts at the duration chosen
			// The countdown starts at the chosen duration, e.g. 24 hours becomes 86,400 seconds.
			preview.secondsLeft = nd > 0 ? state.durations[durationIndex] * 3_600L : 0;
			Rect pr = new Rect(r.x, y + 14, r.w, ROW_H);
			Gfx.glow(pr.x, pr.y, pr.w, pr.h, 4, Theme.EMERALD, (int) (25 + 25 * ctx.pulse()), 4);
			drawRow(ctx, pr, preview, false, 0, 0);
		}

		// List button.
		boolean full = state.listings >= state.listingCap;
		// Listing needs a valid quantity, a starting bid from the server minimum up to int range,
		// a duration, a free slot, the house open and no pending action.
		boolean ok = qty >= 1 && qty <= v.owned && start >= state.minStart && start <= Integer.MAX_VALUE
				&& nd > 0 && !full && !state.closed() && !busy(now);
		// Pinned to the bottom of the form, and kept for listButton.
		Rect btn = new Rect(r.x, r.bottom() - 30, r.w, 30);
		lastListButton = btn;
		String label = full ? "All " + state.listingCap + " auction slots in use"
				: start > 0 ? "Start auction: " + AuctionData.shortFmt(start) + ", "
				+ (nd > 0 ? state.durations[durationIndex] + "h" : "") : "Start auction";
		// Enter lists only while the starting bid or quantity field has the cursor and the button
		// would be live.
		if (Widgets.button(ctx, btn, K_BTN | 44, label, Widgets.ButtonStyle.PRIMARY, ok)
				|| (enter && ok && (startField.focused() || qtyField.focused()))) {
			int slot = sellSlot;
			int[] q = split(qty);
			int[] b = split(start);
			// Duration, slot and the quantity's millions packed into one param.
			int head = (durationIndex * 28 + slot) * 10_000 + q[0];
			// For example duration index 1, slot 5 and quantity 2,500,000 give (28 + 5) * 10,000 +
			// 2 = 330,002, followed by 500,000 and the split starting bid.
			ask("Start this auction?",
					"Auction " + AuctionData.fmt(qty) + " x " + v.name + " for "
							+ state.durations[durationIndex] + " hours, starting at " + AuctionData.fmt(start)
							+ " coins? The item leaves your inventory now.",
					"Start auction", false, "list", new int[] {head, q[1], b[0], b[1]}, now);
		}
	}

	private String durationsText() {
		// Falls back to fixed text when there is no state or no durations.
		if (state == null || state.durations.length == 0) {
			return "12h, 24h or 48h";
		}
		StringBuilder b = new StringBuilder();
		// For example {12, 24, 48} gives "12h, 24h or 48h"; a single entry gives just "12h".
		for (int i = 0; i < state.durations.length; i++) {
			if (i > 0) {
				b.append(i == state.durations.length - 1 ? " or " : ", ");
			}
			b.append(state.durations[i]).append('h');
		}
		return b.toString();
	}

	// --- my auctions tab -------------------------------------------------------------------------

	private void renderMine(UiContext ctx, Rect body, boolean compact) {
		// Compact mode shows one list at a time and switches with a two-button toggle; the active
		// side is drawn as primary.
		if (compact) {
			// One well at a time, with a segmented switch between listings and bids.
			Rect sw = body.top(22);
			// The selling label shows used and total slots, e.g. "Selling (3/5)".
			String[] labels = {"Selling (" + state.mine.size() + "/" + state.listingCap + ")",
					"My bids (" + state.bids.size() + ")"};
			// Each half is half the width, and the first is 2 px narrower to leave a gap.
			int w = sw.w / 2;
			for (int i = 0; i < 2; i++) {
				Rect b = new Rect(sw.x + i * w, sw.y, w - (i == 0 ? 2 : 0), sw.h);
				if (Widgets.button(ctx, b, K_MINE | (900 + i), labels[i],
						(i == 1) == mineShowsBids ? Widgets.ButtonStyle.PRIMARY : Widgets.ButtonStyle.SECONDARY, true)) {
					mineShowsBids = i == 1;
				}
			}
			Rect list = body.below(22, 6);
			if (mineShowsBids) {
				renderMineList(ctx, list, state.bids, bidsScroll, true, true);
			} else {
				renderMineList(ctx, list, state.mine, mineScroll, false, true);
			}
			return;
		}
		// Wide: listings and bids side by side.
		int w = (body.w - 10) / 2;
		// Wide mode splits the body into two equal columns with a 10 px gap.
		Rect l = new Rect(body.x, body.y, w, body.h);
		Rect r = new Rect(body.x + w + 10, body.y, body.w - w - 10, body.h);
		Text.draw(Text.bold, "Selling", l.x + 2, l.y, 0xF2D98E, 0);
		Text.right(Text.small, state.mine.size() + " / " + state.listingCap + " slots", l.right() - 4, l.y + 2, 0x6E6B5D, -1);
		Text.draw(Text.bold, "My bids", r.x + 2, r.y, 0xF2D98E, 0);
		// Every bid not winning is counted as outbid in the summary.
		int winning = 0;
		for (AuctionData.Row b : state.bids) {
			winning += b.winning() ? 1 : 0;
		}
		Text.right(Text.small, winning + " winning, " + (state.bids.size() - winning) + " outbid", r.right() - 4, r.y + 2, 0x6E6B5D, -1);
		// Each list gets its own scroll area and sits under an 18 px header.
		renderMineList(ctx, l.below(18, 2), state.mine, mineScroll, false, false);
		renderMineList(ctx, r.below(18, 2), state.bids, bidsScroll, true, false);
	}

	/** A slim row list for the my-auctions tab. Clicking a row opens it in browse,
	 *  where its bid controls live (compact drops to the detail view). */
	private void renderMineList(UiContext ctx, Rect r, List<AuctionData.Row> list, ScrollArea scroll,
			boolean bids, boolean compact) {
		// Shared by the selling and bids lists; the bids flag chooses the texts, badges and
		// whether cancel is offered.
		Widgets.well(r);
		Rect view = r.inset(3);
		// An empty list shows an empty state that points to the tab where one starts.
		if (list.isEmpty()) {
			if (bids) {
				Widgets.emptyState(view, GAVEL_GLYPH, "No bids yet", "Find something in Browse and bid!");
			} else {
				Widgets.emptyState(view, GAVEL_GLYPH, "Nothing for sale", "Start an auction in the Sell tab.");
			}
			return;
		}
		// The same row step as the browse list, with 4 px of bottom padding and no load-more line.
		int content = list.size() * (ROW_H + ROW_GAP) - ROW_GAP + 4;
		int top = scroll.begin(ctx, view, content);
		int rw = view.w - ScrollArea.gutter();
		long now = ctx.now;
		for (int i = 0; i < list.size(); i++) {
			int y = i * (ROW_H + ROW_GAP);
			if (!scroll.visible(y, ROW_H)) {
				continue;
			}
			AuctionData.Row d = list.get(i);
			Rect row = new Rect(view.x, view.y + y - top, rw, ROW_H);
			boolean inView = view.contains(ctx.mouseX, ctx.mouseY);
			boolean hot = inView && ctx.hover(row);
			// Bid rows add 0x8000 and both lists use the low 15 bits of the id, so the two lists
			// keep apart animation keys.
			float a = ctx.anim((K_MINE | (bids ? 0x8000 : 0)) + (d.id & 0x7FFF), hot);
			Gfx.fillRoundRect(row.x, row.y, row.w, row.h, 4, 0x070908, 256);
			Gfx.gradientRoundRect(row.x + 1, row.y + 1, row.w - 2, row.h - 2, 3,
					Gfx.mix(Theme.CARD_TOP, Theme.CARD_HOVER, a), Theme.CARD, 256);
			// The accent strip is emerald when winning, red when outbid, gold with bids, and grey
			// otherwise.
			int accent = d.winning() ? Theme.EMERALD
					: d.outbid() ? 0xE2443A : d.hasBids() ? 0xC8A24A : 0x6E6B5D;
			Gfx.fillRect(row.x + 1, row.y + 6, 2, row.h - 12, accent, 220);

			itemSlot(new Rect(row.x + 5, row.y + 4, 36, 36), d.item, d.quantity, a, Icons.Style.NORMAL);
			int tx = row.x + 49;
			// Cancel is offered only for own listings with no bids, and reserves 70 px at the
			// right.
			boolean showCancel = !bids && !d.hasBids();
			int right = row.right() - (showCancel ? 70 : 8);
			String price = AuctionData.shortFmt(d.price());
			Text.right(Text.bold, price, right, row.y + 6, d.hasBids() ? 0xF2D98E : 0xA39D88, 0);
			int pw = Text.width(Text.bold, price) + 8;
			int bw = badgeW(d);
			// The name gives up the price width and any badge width before being shortened.
			String name = Text.fit(Text.regular, d.name, right - pw - tx - (bw > 0 ? bw + 6 : 0));
			Text.draw(Text.regular, name, tx, row.y + 6, Gfx.mix(0xECE4CF, 0xFFFFFF, a), 0);
			// In the selling list, rows marked as the player's own get no badge.
			if (bw > 0 && (!d.mine() || bids)) {
				stateBadge(tx + Text.width(Text.regular, name) + 6, row.y + 6, d);
			}
			// Ended rows here also schedule the reload, even while the browse list is hidden.
			long ms = d.msLeft(now);
			noteEnded(d, now);
			int tcol = timeColor(ms, ctx.pulse());
			Icons.clock(tx + 5, row.y + 30.5f, 4.5f, tcol, 256);
			String left = AuctionData.left(ms);
			Text.draw(Text.small, left, tx + 13, row.y + 24, tcol, 0);
			// Bid rows say whether the player leads or who does; selling rows give the bid count
			// and top bidder.
			String status = bids
							? d.winning() ? "you're winning"
							: "outbid - " + d.topBidder + " leads"
					: d.hasBids() ? d.bids + (d.bids == 1 ? " bid, top " : " bids, top ") + d.topBidder
					: "no bids yet";
			int sx = tx + 19 + Text.width(Text.small, left);
			Text.draw(Text.small, Text.fit(Text.small, status, right - sx), sx, row.y + 24, 0x6E6B5D, -1);

			// The cancel goes through the same confirm dialog as the detail pane's cancel.
			if (showCancel) {
				Rect cb = new Rect(row.right() - 64, row.y + 10, 58, 22);
				if (Widgets.button(ctx, cb, K_MINE | (0x4000 + (d.id & 0x3FFF)), "Cancel",
						Widgets.ButtonStyle.DANGER, !busy(now))) {
					int[] id = split(d.id);
					ask("Cancel this auction?", "Your " + d.name + " goes back to your collection box.",
							"Cancel auction", true, "cancel", new int[] {id[0], id[1]}, now);
				}
			}
			// A row click opens the auction in Browse, where the bid controls are.
			if (inView && ctx.clicked(row)) {
				openInBrowse(d, compact);
			}
		}
		scroll.end(ctx);
	}

	// --- collect tab -------------------------------------------------------------------------------

	private void renderCollect(UiContext ctx, Rect body, boolean compact) {
		// Called only with state present.
		long now = ctx.now;
		Rect head = body.top(compact ? 40 : 52);
		Gfx.fillRoundRect(head.x, head.y, head.w, head.h, 4, 0x07150E, 200);
		Gfx.roundRect(head.x, head.y, head.w, head.h, 4, Theme.EMERALD_DARK, 160);
		// The chest sits on Goopy's pool.
		goopPool(head, head.x + 26, head.cy(), compact ? 14f : 18f, now, 11);
		CHEST_GLYPH.draw(head.x + 26, head.cy(), 0xC8A24A, 256);
		Text.draw(Text.bold, "Collection box", head.x + 52, head.y + (compact ? 5 : 9), 0xF2D98E, 0);
		Text.draw(Text.small,
				Text.fit(Text.small, "Won items, sale coins and outbid refunds wait here - even while you're offline.",
						head.w - 52 - 150),
				head.x + 52, head.y + (compact ? 22 : 28), 0xA39D88, -1);
		// The button sits at the right of the header, centred vertically.
		Rect cb = new Rect(head.right() - 138, head.y + (head.h - 30) / 2, 130, 30);
		// The button glows while the box holds anything.
		boolean any = !state.box.isEmpty();
		if (any) {
			Gfx.glow(cb.x, cb.y, cb.w, cb.h, 4, Theme.EMERALD, (int) (40 + 60 * ctx.pulse()), 4);
		}
		// Collect all is sent at once without a confirm dialog and locks trading buttons for 3
		// seconds.
		if (Widgets.button(ctx, cb, K_BTN | 60, any ? "Collect all" : "Nothing to collect",
				Widgets.ButtonStyle.PRIMARY, any && !busy(now))) {
			GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_AUCTION, "collect");
			busyUntil = now + 3000;
		}

		// The well fills the body below the header, with an 8 px gap.
		Rect well = body.below(head.h, 8);
		Widgets.well(well);
		if (!any) {
			Widgets.emptyState(well.inset(4), CHEST_GLYPH, "Your collection box is empty",
					"Win an auction or sell something - it lands here.");
			return;
		}
		// Each entry is a pair of item id and amount.
		List<long[]> box = state.box;
		Rect view = well.inset(6);
		// Fixed-width cards; two columns when compact.
		int cardW = compact ? (view.w - ScrollArea.gutter() - 6) / 2 : 236;
		// Cards are 236 px wide in the wide layout; compact splits the width into two columns.
		int cardH = 44;
		int gap = 6;
		// Columns are as many as fit with 6 px gaps, and at least one.
		int cols = Math.max(1, (view.w - ScrollArea.gutter() + gap) / (cardW + gap));
		// Rounded up: five cards in two columns make three rows.
		int rowsN = (box.size() + cols - 1) / cols;
		int top = boxScroll.begin(ctx, view, rowsN * (cardH + gap));
		for (int i = 0; i < box.size(); i++) {
			int cy = (i / cols) * (cardH + gap);
			if (!boxScroll.visible(cy, cardH)) {
				continue;
			}
			// The id is cast to int for the sprite and name lookups.
			int item = (int) box.get(i)[0];
			long amount = box.get(i)[1];
			Rect card = new Rect(view.x + (i % cols) * (cardW + gap), view.y + cy - top, cardW, cardH);
			float glow = 0.5f + 0.5f * ctx.pulse();
			Gfx.fillRoundRect(card.x, card.y, card.w, card.h, 4, 0x070908, 256);
			Gfx.gradientRoundRect(card.x + 1, card.y + 1, card.w - 2, card.h - 2, 3, 0x183224, 0x0D1712, 256);
			Gfx.roundRect(card.x, card.y, card.w, card.h, 4, Theme.EMERALD, (int) (120 + 80 * glow));

			Rect slot = new Rect(card.x + 4, card.y + 4, 36, 36);
			Gfx.fillRoundRect(slot.x, slot.y, slot.w, slot.h, 4, 0x0A0D0C, 220);
			Gfx.roundRect(slot.x, slot.y, slot.w, slot.h, 4, Theme.WELL_EDGE, 256);
			// Stack-sized art when available, the plain item sprite otherwise.
			Sprite stack;
			// Stack art for the amount is tried first; any runtime failure falls back to the plain
			// item art.
			try {
				stack = ItemDefinition.getSprite(item, (int) Math.min(Integer.MAX_VALUE, amount), 0);
			} catch (RuntimeException e) {
				stack = null;
			}
			if (stack != null) {
				Icons.drawSprite(stack, slot.cx() - 16, slot.cy() - 16, Icons.Style.NORMAL, 256);
			} else {
				Icons.drawItemFit(item, slot.cx(), slot.cy(), 32, Icons.Style.NORMAL, 256);
			}
			String name;
			try {
				name = ItemDefinition.lookup(item).name;
			} catch (RuntimeException e) {
				name = null;
			}
			// Item 995 is shown as coins, with its amount in coins; other items show as "x" and a
			// count.
			boolean coins = item == 995;
			int tx = slot.right() + 8;
			Text.draw(Text.regular, Text.fit(Text.regular, coins ? "Coins" : name == null ? "Item " + item : name,
					card.right() - tx - 6), tx, card.y + 7, 0xECE4CF, 0);
			String amt = coins ? AuctionData.fmt(amount) + " coins" : "x " + AuctionData.fmt(amount);
			Text.draw(Text.small, Text.fit(Text.small, amt, card.right() - tx - 6), tx, card.y + 25,
					coins ? 0xF2D98E : Theme.EMERALD_LIGHT, 0);
		}
		boxScroll.end(ctx);
	}

	// --- external access ----------------------------------------------------------------------------

	/** Whether the house has delivered its first state yet. */
	public boolean hasState() {
		// False before the first state and after onReset.
		return state != null;
	}

	/** Switch to a top-bar tab. */
	public void showTab(int t) {
		// The value is stored as given; render shows Collect for anything other than 0, 1 or 2.
		tab = t;
	}

	/** Select an auction by id if it is among the loaded browse rows. */
	public void selectAuction(long id, boolean compact) {
		// Only rows already loaded in the browse list can be found; an id not loaded does nothing.
		for (AuctionData.Row r : rows) {
			if (r.id == id) {
				select(r, compact);
				return;
			}
		}
	}

	/** Put the given inventory slot in the sell form. */
	public void pickSellSlot(int slot) {
		// Ignored before the first state and for out-of-range or unlistable slots.
		if (state == null || slot < 0 || slot >= state.inv.size() || !state.inv.get(slot).listable()) {
			return;
		}
		AuctionData.Inv v = state.inv.get(slot);
		sellSlot = slot;
		sellBase = v.base;
		// Unlike a grid click, this always resets the amount and starting bid, even for the same
		// item.
		qtyField.max = Math.max(1, v.owned);
		qtyField.set(v.owned);
		startField.set(v.guide);
		focus(startField);
	}

	/** The bid button from the last frame. */
	public Rect bidButton() {
		// Null until the bid controls have been drawn once.
		return lastBidButton;
	}

	/** The list-auction button from the last frame. */
	public Rect listButton() {
		// Null until the sell form with a chosen item has been drawn once.
		return lastListButton;
	}
}
