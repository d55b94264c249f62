package com.bribevex.goopy.ui.market;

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

import java.util.ArrayList;
import java.util.List;

/**
 * The Trading Post: browse and buy listings, list items for sale, manage offers and collect. The
 * server does the matching; this screen shows the numbers it sends and sends what the player clicks.
 *
 * <p>Layout adapts to the panel size: at the 800x520 default the browse view shows a category
 * rail, the listings list and a detail pane side by side; on a smaller panel the detail replaces
 * the list instead (see the compact helpers below).
 */
public final class MarketScreen extends UiScreen {

  /**
   * Bases for animation, tooltip and button keys. Each section ORs a small index or id into its
   * own base, so the sections stay apart.
   */
  private static final long K = 0xB0000000000L;
  private static final long K_TAB = 0xB0100000000L;
  private static final long K_CAT = 0xB0200000000L;
  private static final long K_ROW = 0xB0300000000L;
  private static final long K_BTN = 0xB0400000000L;
  private static final long K_LIST = 0xB0500000000L;
  private static final long K_MISC = 0xB0600000000L;
  private static final long K_OFFER = 0xB0700000000L;
  private static final long K_SORT = 0xB0800000000L;

  /**
   * The index is the sort id sent to the server; index 0 shows as Best match while searching.
   */
  private static final String[] SORT_NAMES = {"Newest", "Price: low", "Price: high", "Name"};
  // Short names for the category rail when the panel is too narrow to fit the long ones.
  private static final String[] SHORT_CATS =
      {"All", "Weapons", "Armour", "Ammo", "Food", "Resources", "Skilling", "Rare"};

  /** Row height and gap of the browse list: shared by the drawing and the scroll maths. */
  private static final int ROW_H = 40;

  /**
   * ROW_H + ROW_GAP makes 43 px per row.
   */
  private static final int ROW_GAP = 3;

  /** Height of one listing line inside the detail pane and the sell-tab market pane. */
  private static final int LIST_ROW_H = 21;

  // --- Server state -------------------------------------------------------
  private MarketData.State state;

  // --- Navigation ----------------------------------------------------------
  private int tab = 0; // 0 browse, 1 sell, 2 offers

  /**
   * The category id as the server numbers it, 0 at open.
   */
  private int category = 0;
  /**
   * An index into SORT_NAMES.
   */
  private int sort = 0;

  // The free-text search field. Debounced so every keystroke isn't a round trip.
  private final SearchField search = new SearchField(K_MISC | 1, 24);
  private String sentQuery = ""; // the query the displayed rows were fetched for
  private long searchChangedAt;
  private boolean searchDirty;

  // Paged browse results, plus the request currently in flight: its key and when it was sent.
  private final List<MarketData.Row> rows = new ArrayList<>();
  private int total = -1; // whole result count, unknown until the first page lands
  /**
   * Pages appended so far, which is also the number of the next page to ask for.
   */
  private int loadedPages;
  private boolean pagePending;
  private long pageSentAt;
  /**
   * The pageKey of the request in flight; a reply clears pagePending only if it matches.
   */
  private String pendingKey = "";
  private final ScrollArea listScroll = new ScrollArea(K_MISC | 2);
  private boolean sortOpen; // the sort dropdown: clicks are captured beneath it

  private int selectedItem = -1;
  private MarketData.Row selectedRow; // the list row it was opened from, null when opened from Sell
  private MarketData.Item detail; // null until the server answers; stale detail is rejected by id
  private boolean detailView; // compact: the item detail replaces the list
  private long itemSentAt; // when the item detail was last requested

  // --- Buy -------------------------------------------------------------------
  private int buyMode; // 0 buy now, 1 place a buy offer
  /**
   * Also the price ceiling for a buy, which draws from every listing at or below it.
   */
  private long selectedListingId = -1L; // which listing the quantity fills from

  private final AmountField buyQty = new AmountField(K_MISC | 3);

  // --- Place a buy offer -----------------------------------------------------
  private final AmountField bidQty = new AmountField(K_MISC | 4);
  private final AmountField bidPrice = new AmountField(K_MISC | 5);

  private final ScrollArea listingScroll = new ScrollArea(K_MISC | 6);

  // --- Sell ------------------------------------------------------------------
  private int sellSlot = -1; // inventory slot index being sold
  private int sellBase = 65535; // item being sold, 65535 when none

  private final AmountField sellQty = new AmountField(K_MISC | 7);
  private final AmountField sellPrice = new AmountField(K_MISC | 8);

  // --- Offers + collect ----------------------------------------------------
  private final ScrollArea offerScroll = new ScrollArea(K_MISC | 10);
  private final ItemGrid boxGrid = new ItemGrid(K_MISC | 11);

  // --- Confirmation ----------------------------------------------------------
  private final ConfirmDialog confirm = new ConfirmDialog(K_MISC | 12);
  /**
   * The command and args waiting on the confirm dialog, or null when nothing is waiting.
   */
  private String pendingAction;
  private int[] pendingArgs;

  /**
   * An action is out on the wire. Until its result arrives or this time passes, the action buttons
   * stay disabled so a second click can't queue a duplicate, and show a "working" label.
   */
  private long busyUntil;

  // --- Render-frame memory (read by test harnesses) ---------------
  private Rect lastBuyButton;
  private Rect lastSellButton;
  private Rect lastCollectButton;
  private Rect lastFirstRow;
  /**
   * Set by onKey and consumed at the start of the next render.
   */
  private boolean enterPressed;

  // =========================================================================
  // Server messages
  // =========================================================================

  public MarketScreen() {
    // The same 11 is the first argument of every sendCommand in this class.
    super(GoopyUiProtocol.SCREEN_MARKET);
    // A starting limit only: renderBuyBox resets it every frame to what can be bought.
    buyQty.max = 2147483647L;
    // Capped at 999999 so the offer quantity fits in a single int when it is sent, while the price
    // is split instead.
    bidQty.max = 999999L;
  }

  @Override public void onMessage(int msgId, GoopyUiReader r) throws GoopyUiReader.MalformedException {
    // 1 is the full state, 2 a browse page, 3 one item's detail and 4 the result of an action.
    if (msgId == 1) {
      MarketData.State s = MarketData.readState(r);
      state = s;
      if (s.open()) {
        // Only a state flagged open resets the screen. Later states just replace the numbers and
        // keep the player's place.
        resetForOpen();
        GoopyUi.open(this);
      }
      // Every state may carry a new inventory, so the sell selection is checked against it each
      // time.
      checkSellSlot();
    } else if (msgId == 2) {
      MarketData.Page p = MarketData.readPage(r);
      // Built before the stale check but used only after it, to tell whether this page answers the
      // request still in flight.
      String key = pageKey(p.query, p.category, p.sort, p.page);
      // A stale page: the player has moved the search, category or sort since it was asked for.
      if (!p.query.equals(sentQuery) || p.category != category || p.sort != sort) return;
      if (p.page == 0) {
        // Page 0 replaces everything, so a retried first page never doubles the rows.
        rows.clear();
        rows.addAll(p.rows);
        loadedPages = 1;
      } else if (p.page == loadedPages) {
        // Only the next page appends, in order; anything else is dropped so listings never show
        // out of order.
        rows.addAll(p.rows);
        loadedPages++;
      }
      // Taken from any page that passed the stale check, even one that was not appended.
      total = p.total;
      // Only the reply to the request in flight clears the flag; an older page that lands late
      // leaves the current request waiting.
      if (key.equals(pendingKey)) pagePending = false;
    } else if (msgId == 3) {
      MarketData.Item d = MarketData.readItem(r);
      // Replies for any item but the current selection are ignored, so a quick reselect cannot
      // show the wrong item's detail.
      if (d.item == selectedItem) {
        // Computed before detail is replaced: true on the first arrival and on a change of item,
        // false on a refresh of the same item.
        boolean fresh = detail == null || detail.item != d.item;
        detail = d;
        // Keep the chosen listing if it still exists; otherwise default to the first buyable one.
        if (selectedListing(d) == null) {
          MarketData.Listing first = firstBuyable(d);
          selectedListingId = first == null ? -1L : first.id;
        }
        // On a fresh item start the bid at the going price, and clamp a remembered quantity to
        // what can be bought.
        if (fresh && bidPrice.value() <= 0) {
          // With no last sale, guide or listing this returns 0, and the field is left empty.
          long suggest = suggestedPrice(d, 0);
          if (suggest > 0) bidPrice.set(suggest);
        }
        long max = maxBuyable(d);
        // A max of 0 leaves the quantity as typed, and the buy box then flags it as surplus.
        if (buyQty.value() > max && max > 0) buyQty.set(max);
      }
    } else if (msgId == 4) {
      int action = r.u8();
      boolean ok = r.u8() == 1;
      // Read and discarded to keep the reader aligned with the fields that follow.
      r.u16();
      String text = r.str(160);
      // Any result ends the busy window, so the buttons come back before the 4 s timeout runs out.
      busyUntil = 0;
      GoopyUi.toast(text, ok ? 1 : 3);
      if (ok) {
        // Action ids as this screen reads them: 3 clears the sell form, 1 resets the buy quantity
        // and 2 clears the offer quantity.
        if (action == 3) {
          sellQty.clear();
          sellPrice.clear();
        } else if (action == 1) {
          buyQty.set(1);
        } else if (action == 2) {
          bidQty.clear();
        }
        // A successful action can change listings, so page 0 is asked for again while the scroll
        // position is kept.
        reloadList(false);
      }
    }
  }

  /** The key one browse page answers: query, category, sort, page. */
  private static String pageKey(String query, int category, int sort, int page) {
    // Example: query "sword", category 3, sort 1, page 0 gives "sword|3|1|0". The request side and
    // the reply side must build it the same way for the in-flight match to work.
    return query + '|' + category + '|' + sort + '|' + page;
  }

  private void resetForOpen() {
    tab = 0;
    category = 0;
    sort = 0;
    search.clear();
    sentQuery = "";
    searchDirty = false;
    rows.clear();
    total = -1;
    loadedPages = 0;
    // No request is sent here. The first page is awaited as if it had been asked for, and render's
    // 5 s timeout sends the find and the page request again if it never arrives.
    pendingKey = pageKey("", 0, 0, 0);
    pagePending = true;
    pageSentAt = System.currentTimeMillis();
    listScroll.reset();
    sortOpen = false;
    selectedItem = -1;
    selectedRow = null;
    detail = null;
    detailView = false;
    buyMode = 0;
    sellSlot = -1;
    sellBase = 65535;
    sellQty.clear();
    sellPrice.clear();
    confirm.cancel();
    busyUntil = 0;
    // The screen opens ready for typing into the search.
    focusSearch();
  }

  @Override public void onReset() {
    // Drops the server-derived data; navigation and form fields are left for resetForOpen.
    state = null;
    rows.clear();
    total = -1;
    detail = null;
    selectedItem = -1;
  }

  @Override public void onClose() {
    confirm.cancel();
    sortOpen = false;
    // Tells the server the screen has closed.
    GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_MARKET, "close");
  }

  // =========================================================================
  // Server actions
  // =========================================================================

  /** Ask for one page of the list for the current search, category and sort, and remember it as
   * the request in flight so the reply can be checked against it. */
  private void requestPage(int page, long now) {
    // Keyed on sentQuery, the query the server last got, not on whatever is in the box now.
    pendingKey = pageKey(sentQuery, category, sort, page);
    pagePending = true;
    pageSentAt = now;
    // The query is not part of this command; only the last find carries it, which is why the key
    // uses sentQuery.
    GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_MARKET, "browse", category, sort, page);
  }

  /**
   * Category and sort changes throw away loaded pages and scroll, since the old order and contents
   * no longer apply.
   */
  private void refilter(long now) {
    rows.clear();
    total = -1;
    loadedPages = 0;
    listScroll.reset();
    requestPage(0, now);
  }

  private void reloadList(boolean resetScroll) {
    if (resetScroll) {
      listScroll.reset();
    }
    requestPage(0, System.currentTimeMillis());
  }

  /** The page-0 request never came back: re-send the find for the current query, then ask for the
   * first page again, keeping whatever is already on screen. */
  private void retryFirstPage(long now) {
    if (sentQuery.isEmpty()) {
      GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_MARKET, "find");
    } else {
      GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_MARKET, "find", MarketData.encodeQuery(sentQuery));
    }
    requestPage(0, now);
  }

  /** Debounced: push the current box contents to the server as the real query. */
  private void sendFind(long now) {
    String q = MarketData.cleanQuery(search.text());
    // Cleared before the equality check, so an edit that cleans to the same query stops the
    // debounce from firing every frame.
    searchDirty = false;
    if (q.equals(sentQuery)) return;
    sentQuery = q;
    rows.clear();
    total = -1;
    loadedPages = 0;
    listScroll.reset();
    // No browse command follows. Page 0 is awaited under this key, and render's 5 s timeout asks
    // again if it does not come.
    pendingKey = pageKey(q, category, sort, 0);
    pagePending = true;
    pageSentAt = now;
    // An empty query goes as a bare find with no argument.
    if (q.isEmpty()) {
      GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_MARKET, "find");
    } else {
      GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_MARKET, "find", MarketData.encodeQuery(q));
    }
  }

  private void selectItem(int item, MarketData.Row fromRow) {
    // Per-item inputs reset only on a change of item. Reselecting the same item keeps what was
    // typed but still re-fetches its detail.
    if (selectedItem != item) {
      detail = null;
      selectedListingId = -1L;
      buyQty.set(1);
      bidQty.clear();
      bidPrice.clear();
      listingScroll.reset();
      // Nobody sells it: start on the buy offer form, the only one that can do anything.
      buyMode = fromRow != null && fromRow.none() ? 1 : 0;
    }
    selectedItem = item;
    selectedRow = fromRow;
    // Starts the 2.5 s re-request timer in render.
    itemSentAt = System.currentTimeMillis();
    GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_MARKET, "item", item);
  }

  private boolean busy(long now) {
    // A busyUntil of 0 means idle.
    return now < busyUntil;
  }

  private void ask(String title, String message, String confirmLabel, boolean warn, String action, int[] args, long now) {
    pendingAction = action;
    pendingArgs = args;
    confirm.show(title, message, confirmLabel, warn, 0, now);
  }

  private void runPending(long now) {
    // Nothing is sent when there is no action waiting.
    if (pendingAction == null) return;
    GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_MARKET, pendingAction, pendingArgs);
    // Holds the action buttons for 4 s, or until message 4 clears it, whichever comes first.
    busyUntil = now + 4000;
    // Cleared after sending so a second confirm cannot resend the same action.
    pendingAction = null;
  }

  // =========================================================================
  // Input
  // =========================================================================

  // Exactly one field takes keys at a time.
  private void focusSearch() {
    search.setFocused(true);
    buyQty.setFocused(false);
    bidQty.setFocused(false);
    bidPrice.setFocused(false);
    sellQty.setFocused(false);
    sellPrice.setFocused(false);
  }

  /**
   * Passing null unfocuses every field, the search included.
   */
  private void focus(AmountField f) {
    search.setFocused(false);
    buyQty.setFocused(f == buyQty);
    bidQty.setFocused(f == bidQty);
    bidPrice.setFocused(f == bidPrice);
    sellQty.setFocused(f == sellQty);
    sellPrice.setFocused(f == sellPrice);
  }

  @Override public boolean onKey(int key) {
    long now = System.currentTimeMillis();
    if (confirm.isOpen()) {
      // While the confirm dialog is open every key is swallowed; only Enter does anything, and it
      // confirms.
      if (key == 10 || key == 13) confirm.confirmByKey();
      return true;
    }
    // Enter submits the action behind the focused field: flag it and let the render pass that saw
    // the button rect do it, so the keyboard path is exactly the click path.
    if (key == 10 || key == 13) {
      enterPressed = true;
      return true;
    }
    // Tab is swallowed rather than focus-cycled.
    if (key == 9) return true;
    // Digits and editing keys go to the focused amount field, else to the search.
    // Typing into the search switches to Browse so the results narrow visibly.
    if (buyQty.key(key) || bidQty.key(key) || bidPrice.key(key) || sellQty.key(key) || sellPrice.key(key)) return true;
    // The search counts as edited only when it is focused and takes the key.
    if (search.focused() && search.key(key)) {
      searchDirty = true;
      // Restarts the 320 ms debounce on every keystroke, so the find goes out once typing pauses.
      searchChangedAt = now;
      if (tab != 0) tab = 0;
      // Typing also leaves the compact detail view, so the list is what updates.
      detailView = false;
    }
    // Every key is reported as handled, so none reach the host while this screen is up.
    return true;
  }

  @Override public boolean onEscape() {
    // Escape peels one layer at a time: confirm, then sort menu, then compact detail, and only
    // then the screen.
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
      focusSearch();
      return true;
    }
    return false; // the host closes the screen
  }

  @Override public int preferredWidth() {
    return 800;
  }

  @Override public int preferredHeight() {
    return 520;
  }

  /** Narrow panel: below this the browse view stacks instead of splitting three ways. */
  private static boolean compact(Rect panel) {
    // Example: the 800x520 default gets the full layout, while 680 wide or 390 tall is compact.
    return panel.w < 690 || panel.h < 400;
  }

  /** Tick the debounced search and the request retries, then draw and dispatch. */
  @Override public void render(UiContext g, Rect panel) {
    long now = g.now;
    // A searchChangedAt of 0, set when the field submits, makes this fire on the next frame.
    if (searchDirty && now - searchChangedAt > 320) sendFind(now);
    // No answer to the page request: stop waiting, and ask again if no page ever arrived.
    if (pagePending && now - pageSentAt > 5000) {
      pagePending = false;
      if (loadedPages == 0) retryFirstPage(now);
    }
    // Re-request the item detail while it hasn't arrived for the current selection.
    if (selectedItem > 0 && (detail == null || detail.item != selectedItem)
        && now - itemSentAt > 2500) {
      // Only an item id above 0 counts as a selection. The timer restarts on each re-send, so
      // requests go at most every 2.5 s.
      itemSentAt = now;
      GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_MARKET, "item", selectedItem);
    }
    boolean compact = compact(panel);
    String sub = state == null ? "Loading..."
        : MarketData.fmt(state.forSaleItems) + " items for sale";
    Widgets.Frame f = Widgets.frame(g, panel, "Goopy's Trading Post", sub);
    if (f.closeClicked) {
      // Returns at once, so nothing else in the frame is drawn after close, the dialog included.
      GoopyUi.close();
      return;
    }
    // Enter is consumed once: it is read and cleared here, so only this frame's buttons can act on
    // it.
    boolean enter = enterPressed;
    enterPressed = false;
    g.inputEnabled = !confirm.isOpen(); // nothing behind the confirm dialog takes clicks

    Rect c = f.content.inset(8, 6);
    Rect bar = c.top(26);
    renderTopBar(g, bar, compact);

    Rect body = c.below(26, 6);
    if (state != null && !state.notice.isEmpty()) {
      Rect n = body.top(18);
      Gfx.fillRoundRect(n.x, n.y, n.w, n.h, 3, Gfx.blend(0xE2443A, 0x000000, 170), 230);
      Gfx.roundRect(n.x, n.y, n.w, n.h, 3, 0xE2443A, 200);
      Text.center(Text.small, Text.fit(Text.small, state.notice, n.w - 12), n.cx(),
          Text.centerY(Text.small, n.y, n.h), 0xFFD2C8, 0);
      body = body.below(18, 4);
    }

    if (state == null) {
      Widgets.emptyState(body, COIN_GLYPH, "Opening the Trading Post...", "One moment.");
    } else if (tab == 0) {
      renderBrowse(g, body, compact, enter);
    } else if (tab == 1) {
      renderSell(g, body, compact, enter);
    } else {
      renderOffers(g, body, compact);
    }

    // Input is switched back on before the dialog draws, so the dialog itself takes clicks.
    g.inputEnabled = true;
    ConfirmDialog.Result r = confirm.render(g, panel);
    // Confirm sends the stored action. Cancel drops it so a later confirm cannot send it.
    if (r == ConfirmDialog.Result.CONFIRMED) runPending(now);
    else if (r == ConfirmDialog.Result.CANCELLED) pendingAction = null;
  }

  // =========================================================================
  // Top bar: tabs + coins + collect
  // =========================================================================

  private void renderTopBar(UiContext g, Rect bar, boolean compact) {
    int n = 3;
    // Three segments of 86 or 110 px make 258 or 330 px in all.
    int segW = compact ? 86 : 110;
    Rect seg = new Rect(bar.x, bar.y, segW * n, bar.h);
    Gfx.fillRoundRect(seg.x, seg.y, seg.w, seg.h, 5, 0x040505, 256);
    Gfx.fillRoundRect(seg.x + 1, seg.y + 1, seg.w - 2, seg.h - 2, 4, 0x090C0B, 240);

    String offersLabel = compact ? "Offers" : "My offers";
    String[] labels = {"Browse", "Sell", offersLabel};
    for (int i = 0; i < n; i++) {
      // Each segment is inset 2 px, and the last gives up 2 px more so the chip stays inside the
      // strip's right edge.
      Rect r = new Rect(seg.x + 2 + i * segW, seg.y + 2, segW - (i == n - 1 ? 4 : 2), seg.h - 4);
      boolean sel = tab == i;
      boolean hot = g.hover(r);
      float a = g.anim(K_TAB | i, hot);
      // XOR with 0x77 gives the selection animation its own key, separate from the hover key of
      // the same segment.
      float s = g.anim((K_TAB | i) ^ 0x77L, sel, 160); // chip eases between segments on tab change
      if (s > 0.0F) {
        Gfx.gradientRoundRect(r.x, r.y, r.w, r.h, 4, Gfx.mix(Theme.CARD_TOP, 0xE0BF68, 0.85f * s),
            Gfx.mix(Theme.CARD, 0x9B7A2C, 0.85f * s), 256);
        Gfx.hline(r.x + 3, r.y, r.w - 6, 0xFFFFFF, (int) (80f * s));
      } else if (a > 0) {
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, Theme.CARD_HOVER, (int) (200 * a));
      }
      int color = sel ? 0x221A08 : Gfx.mix(0xA39D88, 0xF2D98E, a);
      String label = labels[i];
      int badge = 0;
      // The badge counts occupied offer slots; a count of zero hides it.
      if (i == 2 && state != null) badge = state.slotsUsed;
      int lw = Text.width(Text.bold, label) + (badge > 0 ? 18 : 0);
      int lx = r.cx() - lw / 2;
      Text.draw(Text.bold, label, lx, Text.centerY(Text.bold, r.y, r.h), color, sel ? -1 : 0);
      if (badge > 0) {
        float bx = lx + Text.width(Text.bold, label) + 10;
        float by = r.cy() + 0.5f;
        // Occupied slots, emerald when something is ready to collect.
        boolean done = false;
        for (MarketData.Offer o : state.offers) done |= o.complete();
        Gfx.fillCircle(bx, by, 7, done ? Theme.EMERALD : sel ? 0x3E3013 : 0x7D6127, 256);
        Text.center(Text.small, String.valueOf(badge), (int) bx + 1, Text.centerY(Text.small, r.y, r.h), done ? 0x08200F : sel ? 0xF2D98E : 0x221A08, -1);
      }
      // A click on the tab already shown does nothing, so focus and selection stay as they are.
      if (g.clicked(r) && tab != i) {
        tab = i;
        sortOpen = false;
        if (i == 0) {
          focusSearch();
          // Leaving Sell: close the compact detail that Sell opened for its item.
          if (sellBase != 65535 && selectedItem == sellBase && selectedRow == null) {
            detailView = false;
          }
        } else if (i == 1) {
          // Back to Sell: keep typing the price if something is selected.
          focus(sellSlot >= 0 ? sellPrice : null);
          // Re-fetches the sold item's detail so the market pane beside the form is current.
          if (sellBase != 65535) selectItem(sellBase, null);
        } else {
          focus(null);
        }
      }
    }

    // Collect and coins need the state; the tabs above draw without it.
    if (state == null) return;
    int x = bar.right();
    // Collect all, shown only while something is waiting.
    if (!state.box.isEmpty()) {
      String label = compact ? "Collect" : "Collect (" + state.box.size() + ")";
      int w = Text.width(Text.bold, label) + 22;
      Rect cb = new Rect(x - w, bar.y + 1, w, bar.h - 2);
      float p = g.pulse();
      Gfx.glow(cb.x, cb.y, cb.w, cb.h, 4, Theme.EMERALD, (int) (40 + 60 * p), 4);
      lastCollectButton = cb;
      if (Widgets.button(g, cb, K_BTN | 1, label, Widgets.ButtonStyle.PRIMARY, !busy(g.now))) {
        GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_MARKET, "collect");
        // Collect has its own shorter busy window of 3 s.
        busyUntil = g.now + 3000;
      }
      g.tooltip(cb, K_BTN | 1, "Take your sales, purchases and refunds");
      x = cb.x - 8;
    }
    // Coins: the one number that answers "can I afford it".
    String coins = MarketData.fmt(state.coins);
    int cw = Text.width(Text.bold, coins) + 30;
    Rect chip = new Rect(x - cw, bar.y + 3, cw, bar.h - 6);
    Gfx.fillRoundRect(chip.x, chip.y, chip.w, chip.h, 9, 0x000000, 120);
    Gfx.roundRect(chip.x, chip.y, chip.w, chip.h, 9, 0x3E3013, 256);
    coin(chip.x + 11, chip.cy(), 5.5f);
    Text.draw(Text.bold, coins, chip.x + 21, Text.centerY(Text.bold, chip.y, chip.h), 0xF2D98E, 0);
    g.tooltip(chip, K_BTN | 2, "Coins in your inventory");
  }

  private static void coin(float cx, float cy, float r) {
    Gfx.fillCircle(cx, cy + 0.6f, r, 0x3A2A08, 256);
    Gfx.fillCircle(cx, cy, r, 0xD9AA3A, 256);
    Gfx.fillCircle(cx - r * 0.25f, cy - r * 0.25f, r * 0.55f, 0xF5D67A, 200);
    Gfx.ring(cx, cy, r, 1.0f, 0x7A5A14, 220);
  }

  private static final Widgets.Glyph COIN_GLYPH = new Widgets.Glyph() {
    @Override public void draw(int cx, int cy, int color, int alpha) {
      coin(cx + 0.5f, cy + 0.5f, 9);
    }
  };

  private static final Widgets.Glyph SEARCH_GLYPH = new Widgets.Glyph() {
    @Override public void draw(int cx, int cy, int color, int alpha) {
      Icons.magnifier(cx + 1, cy + 1, 9, color, alpha);
    }
  };

  private static final Widgets.Glyph BAG_GLYPH = new Widgets.Glyph() {
    @Override public void draw(int cx, int cy, int color, int alpha) {
      Gfx.fillRoundRect(cx - 7, cy - 4, 14, 12, 4, color, alpha);
      Gfx.ring(cx, cy - 5, 4.0f, 1.4f, color, alpha);
    }
  };

  // =========================================================================
  // Browse
  // =========================================================================

  private void renderBrowse(UiContext g, Rect body, boolean compact, boolean enter) {
    // In compact mode with an item open, only the detail is shown.
    if (compact && detailView && selectedItem > 0) {
      renderDetailCompact(g, body, enter);
      return;
    }
    // The rail is 154 px wide, or 104 when compact.
    int leftW = compact ? 104 : 154;
    Rect left = body.left(leftW);
    renderCategories(g, left, compact);
    Gfx.vline(left.right() + 3, body.y + 4, body.h - 8, 0x040505, 160);
    Gfx.vline(left.right() + 4, body.y + 4, body.h - 8, 0x3E3013, 120);

    // The detail pane is 37% of the body, held between 240 and 300 px. A 640 px body gives 236,
    // raised to 240; a 760 px body gives 281.
    int detailW = compact ? 0 : Math.max(240, Math.min(300, body.w * 37 / 100));
    // The list takes what is left after the rail, a 9 px gap and, outside compact, the detail pane
    // plus 8 px.
    Rect mid = new Rect(left.right() + 9, body.y, body.right() - (left.right() + 9) - (compact ? 0 : detailW + 8), body.h);
    renderList(g, mid, compact);
    if (!compact) {
      Rect d = new Rect(body.right() - detailW, body.y, detailW, body.h);
      renderDetail(g, d, enter);
    }
  }

  // ---- Category rail ------------------------------------------------------

  private void renderCategories(UiContext g, Rect r, boolean compact) {
    int y = r.y;
    Text.draw(Text.small, "CATEGORIES", r.x + 6, y, 0x6E6B5D, -1);
    y += 13;
    int th = compact ? 24 : 26;
    boolean searching = !sentQuery.isEmpty();
    for (MarketData.Category cat : state.categories) {
      // Categories that do not fit are not drawn; the rail does not scroll.
      if (y + th > r.bottom()) break;
      // cat.id indexes SHORT_CATS, so every category id reaching this line must be below 8.
      String label = !compact && Text.width(Text.regular, cat.name) <= r.w - 60 ? cat.name : SHORT_CATS[cat.id];
      if (Widgets.tab(g, new Rect(r.x, y, r.w, th), K_CAT | cat.id, cat.icon, null, label,
          compact ? null : MarketData.shortFmt(cat.count), category == cat.id)) {
        // Clicking the current category does not refetch.
        if (category != cat.id) {
          category = cat.id;
          refilter(g.now);
        }
      }
      y += th + 1;
    }
    // While searching, name the category the search runs in.
    if (searching && y + 30 < r.bottom()) {
      y += 6;
      Text.draw(Text.small, Text.fit(Text.small, "Searching in", r.w - 8), r.x + 6, y, 0x6E6B5D, -1);
      Text.draw(Text.small, Text.fit(Text.small, state.category(category) == null ? "" : state.category(category).name, r.w - 8), r.x + 6, y + 12, 0xA39D88, -1);
    }
    // Footer: Goopy Market stock, units listed and the sales tax.
    if (!compact && r.bottom() - y > 70) {
      int ly = r.bottom() - 52;
      Widgets.separator(r.x + 6, ly, r.w - 12);
      ly += 8;
      Icons.gem(r.x + 11, ly + 6, 3.2f, Theme.EMERALD, 256);
      Text.draw(Text.small, Text.fit(Text.small, "Goopy Market stock", r.w - 24), r.x + 20, ly, Theme.EMERALD_LIGHT, -1);
      Text.draw(Text.small, Text.fit(Text.small, MarketData.shortFmt(state.forSaleUnits) + " units listed", r.w - 12), r.x + 6, ly + 14, 0x6E6B5D, -1);
      Text.draw(Text.small, Text.fit(Text.small, "Tax " + taxText() + "% on sales", r.w - 12), r.x + 6, ly + 28, 0x6E6B5D, -1);
    }
  }

  /** The server's tax in percent: "2", "2.5". */
  private String taxText() {
    int bp = state == null ? 200 : state.taxBp;
    return bp % 100 == 0 ? String.valueOf(bp / 100) : String.valueOf(bp / 100.0);
  }

  // ---- Middle list --------------------------------------------------------

  private void renderList(UiContext g, Rect r, boolean compact) {
    int sortW = compact ? 84 : 104;
    Rect sr = new Rect(r.x, r.y, r.w - sortW - 6, 24);
    Rect sortBtn = new Rect(sr.right() + 6, r.y, sortW, 24);
    // The dropdown rect is computed here so its clicks can be taken before anything else sees them.
    // It opens downward under the button and is at least wide enough to read the names.
    int optH = 22;
    // Example: a 104 px sort button gives a 112 px menu, right aligned to the button and 22 * 4 +
    // 6 = 94 px tall.
    Rect menu = new Rect(sortBtn.right() - Math.max(sortW, 112), sortBtn.bottom() + 2, Math.max(sortW, 112), optH * SORT_NAMES.length + 6);
    boolean prevInput = g.inputEnabled;
    // Menu clicks are handled before the search, list and sort button draw, so they are dealt with
    // before those widgets run.
    if (sortOpen && prevInput) {
      for (int i = 0; i < SORT_NAMES.length; i++) {
        Rect o = new Rect(menu.x + 3, menu.y + 3 + i * optH, menu.w - 6, optH);
        if (g.clicked(o)) {
          sortOpen = false;
          if (sort != i) {
            sort = i;
            refilter(g.now);
          }
        }
      }
      // A click on the sort button or anywhere else in the panel closes the menu.
      if (sortOpen && g.takeClick(sortBtn) != null) {
        sortOpen = false;
      } else if (sortOpen && g.takeClick(g.panel) != null) {
        sortOpen = false;
      }
      g.inputEnabled = false; // swallow everything behind the open menu
    }
    boolean wasFocused = search.focused();
    if (search.render(g, sr, compact ? "Search..." : "Search items for sale...")) {
      searchDirty = true;
      searchChangedAt = 0; // send on the next frame instead of waiting out the debounce
    }
    // Clicking into the search takes focus away from the amount fields.
    if (search.focused() && !wasFocused) focusSearch();
    // With a search active the default order is relevance.
    String sortLabel = sort == 0 && !sentQuery.isEmpty() ? "Best match" : SORT_NAMES[sort];
    if (Widgets.button(g, sortBtn, K_SORT | 99, "", Widgets.ButtonStyle.SECONDARY, true)) {
      sortOpen = !sortOpen;
    }
    Text.draw(Text.regular, Text.fit(Text.regular, sortLabel, sortBtn.w - 26), sortBtn.x + 8, Text.centerY(Text.regular, sortBtn.y, sortBtn.h), 0xF2D98E, 0);
    Icons.chevron(sortBtn.right() - 11, sortBtn.cy() + 0.5f, 3.5f, sortOpen ? 3 : 1, 0xC8A24A, 256);
    g.tooltip(sortBtn, K_SORT | 98, "Change the order");

    // Status line above the results: what you are looking at and how many there are.
    int hy = sr.bottom() + 6;
    String heading;
    // A total of -1 means no page has answered since the last reset.
    if (total < 0) heading = "Loading...";
    else if (!sentQuery.isEmpty())
      heading = MarketData.fmt(total) + (total == 1 ? " result" : " results") + " for "
          + "\"" + sentQuery + "\"";
    else {
      MarketData.Category cat = state.category(category);
      heading = (cat == null ? "Items" : cat.name) + "  -  " + MarketData.fmt(total) + (total == 1 ? " item" : " items");
    }
    Text.draw(Text.small, Text.fit(Text.small, heading, r.w - 90), r.x + 2, hy, 0xA39D88, 0);
    Text.right(Text.small, "price each", r.right() - 14, hy, 0x6E6B5D, -1);

    Rect well = new Rect(r.x, hy + 15, r.w, r.bottom() - (hy + 15));
    Widgets.well(well);
    Rect view = well.inset(3);
    lastFirstRow = null;

    if (total < 0 && rows.isEmpty()) {
      Widgets.emptyState(view, COIN_GLYPH, "Loading the market...", null);
    } else if (rows.isEmpty()) {
      // An empty market is a fact, not an error: say so, and say what makes it non-empty.
      if (!sentQuery.isEmpty()) {
        Widgets.emptyState(view, SEARCH_GLYPH, "Nothing matches", "Try a shorter word, or another category.");
      } else {
        Widgets.emptyState(view, BAG_GLYPH, "Nothing for sale here yet", "Be the first: list something in the Sell tab.");
      }
    } else {
      // Further pages load as the reader nears the bottom; the footer says more is on its way.
      boolean more = rows.size() < total;
      // Example: 20 rows with more to come is 20 * 43 - 3 + 28 = 885 px, where the 28 leaves room
      // for the loading footer. With 43 px per row, the next page is asked for once the view's
      // bottom is within 129 px of the content end.
      int content = rows.size() * (ROW_H + ROW_GAP) - ROW_GAP + (more ? 28 : 4);
      int top = listScroll.begin(g, view, content);
      int rw = view.w - ScrollArea.gutter();
      for (int i = 0; i < rows.size(); i++) {
        int y = i * (ROW_H + ROW_GAP);
        // Rows outside the scroll window are skipped, so a long list costs only its visible rows.
        if (!listScroll.visible(y, ROW_H)) continue;
        Rect row = new Rect(view.x, view.y + y - top, rw, ROW_H);
        // lastFirstRow stays null when row 0 is scrolled out of view.
        if (i == 0) lastFirstRow = row;
        renderRow(g, row, view, rows.get(i), compact);
      }
      if (more) {
        int y = view.y + rows.size() * (ROW_H + ROW_GAP) - top + 6;
        // Cycles through 0 to 3 dots, one step every 300 ms.
        int dots = (int) ((g.now / 300) % 4);
        Text.center(Text.small, "Loading more" + "...".substring(0, dots), view.x + rw / 2, y,
            0x6E6B5D, -1);
        // Near the end: ask for the next page three rows early, so it lands before the reader
        // gets there. The in-flight flag keeps the same page from being sent twice.
        if (!pagePending && top + view.h >= content - (ROW_H + ROW_GAP) * 3)
          requestPage(loadedPages, g.now);
      }
      listScroll.end(g);
    }
    // Restores what the confirm dialog had set, after the sort menu turned input off for the list.
    g.inputEnabled = prevInput;

    if (sortOpen) {
      // Painted after the rows so it sits on top; its clicks were handled above.
      Gfx.fillRoundRect(menu.x + 1, menu.y + 3, menu.w, menu.h, 4, 0, 110);
      Gfx.fillRoundRect(menu.x, menu.y, menu.w, menu.h, 4, 0x040505, 256);
      Gfx.gradientRoundRect(menu.x + 1, menu.y + 1, menu.w - 2, menu.h - 2, 3, 0x1D2622, 0x0F1311, 250);
      Gfx.roundRect(menu.x + 1, menu.y + 1, menu.w - 2, menu.h - 2, 3, 0x7D6127, 256);
      for (int i = 0; i < SORT_NAMES.length; i++) {
        Rect o = new Rect(menu.x + 3, menu.y + 3 + i * optH, menu.w - 6, optH);
        boolean hot = o.contains(g.mouseX, g.mouseY) && g.inputEnabled;
        if (hot) Gfx.fillRoundRect(o.x, o.y, o.w, o.h, 3, Theme.CARD_HOVER, 230);
        // With a search active the first option is relevance.
        String label = i == 0 && !sentQuery.isEmpty() ? "Best match" : SORT_NAMES[i];
        if (sort == i) Icons.gem(o.x + 9, o.cy() + 0.5f, 3.0f, Theme.EMERALD, 256);
        Text.draw(Text.regular, label, o.x + 18, Text.centerY(Text.regular, o.y, o.h), sort == i ? 0xF2D98E : 0xECE4CF, 0);
      }
    }
  }

  private void renderRow(UiContext g, Rect row, Rect view, MarketData.Row d, boolean compact) {
    boolean inView = view.contains(g.mouseX, g.mouseY);
    boolean hot = inView && g.hover(row);
    // A matching id alone is not enough. The row lights only once it was opened from the list or
    // its detail has arrived.
    boolean sel = d.item == selectedItem && (selectedRow != null || detail != null);
    // Hover glow and selection accent ease independently.
    float a = g.anim(K_ROW | d.item, hot);
    // Uses its own key above the 16-bit item ids, apart from every row's hover key.
    float s = g.anim(K_ROW | 0x10000L | d.item, sel, 160); // selection chip eases in, never snaps
    int top = Gfx.mix(Gfx.mix(Theme.CARD_TOP, Theme.CARD_HOVER, a), Theme.CARD_SELECTED, s);
    int bottom = Gfx.mix(Gfx.mix(Theme.CARD, Gfx.shade(Theme.CARD_HOVER, -6), a),
        Gfx.shade(Theme.CARD_SELECTED, -10), s);
    // Nothing listed: dim the card.
    if (d.none()) {
      top = Gfx.blend(top, Theme.BG_BOTTOM, 90);
      bottom = Gfx.blend(bottom, Theme.BG_BOTTOM, 90);
    }
    Gfx.fillRoundRect(row.x, row.y, row.w, row.h, 4, 0x070908, 256);
    Gfx.gradientRoundRect(row.x + 1, row.y + 1, row.w - 2, row.h - 2, 3, top, bottom, 256);
    Gfx.hline(row.x + 3, row.y + 1, row.w - 6, 0xFFFFFF, (int) (12 + 10 * a));
    if (s > 0) {
      Gfx.roundRect(row.x, row.y, row.w, row.h, 4, Theme.EMERALD, (int) (220 * s));
      Gfx.fillRect(row.x + 1, row.y + 6, 2, row.h - 12, Theme.EMERALD_LIGHT, (int)(256 * s));
    } else if (a > 0) {
      Gfx.roundRect(row.x, row.y, row.w, row.h, 4, 0x7D6127, (int) (200 * a));
    }
    Rect slot = new Rect(row.x + 4, row.y + 3, 34, 34);
    Gfx.fillRoundRect(slot.x, slot.y, slot.w, slot.h, 4, 0x0A0D0C, 220);
    Gfx.roundRect(slot.x, slot.y, slot.w, slot.h, 4, Gfx.mix(Theme.WELL_EDGE, 0x7D6127, a), 256);
    Icons.drawItemFit(d.item, slot.cx(), slot.cy(), 32, d.none() ? Icons.Style.LOCKED : Icons.Style.NORMAL, 256);

    int px = row.right() - 9; // price column, right aligned
    String price = d.none() ? "" : MarketData.fmt(d.price);
    // Prices too wide for the column (64 px compact, 84 px otherwise) fall back to the short
    // format.
    if (Text.width(Text.bold, price) > (compact ? 64 : 84)) price = MarketData.shortFmt(d.price);
    // At least 24 px is kept for the price, so names stop clear of short prices.
    int priceW = d.none() ? 0 : Math.max(Text.width(Text.bold, price), 24);
    if (!d.none()) {
      Text.right(Text.bold, price, px, row.y + 6, 0xF2D98E, 0);
      Text.right(Text.small, "each", px, row.y + 22, 0x6E6B5D, -1);
    }
    int tx = slot.right() + 8;
    int maxW = px - priceW - 10 - tx;
    int nameColor = sel ? 0xF2D98E : Gfx.mix(d.none() ? 0xA39D88 : 0xECE4CF, 0xFFFFFF, a);
    // 40 px is kept for the "yours" badge when the row belongs to the player.
    String name = Text.fit(Text.regular, d.name, maxW - (d.mine() ? 40 : 0));
    Text.draw(Text.regular, name, tx, row.y + 5, nameColor, 0);
    if (d.mine()) Widgets.badge(tx + Text.width(Text.regular, name) + 6, row.y + 5, "yours", 0x6FA8DC, null);
    int ly = row.y + 22;
    if (d.none()) {
      Text.draw(Text.small, Text.fit(Text.small, "Nobody sells this - place a buy offer", maxW), tx, ly, 0x6E6B5D, -1);
    } else {
      String units = MarketData.shortFmt(d.units) + " for sale";
      Text.draw(Text.small, units, tx, ly, Theme.EMERALD_LIGHT, 0);
      int sx = tx + Text.width(Text.small, units) + 6;
      Gfx.fillCircle(sx, ly + 6, 1.4f, 0x6E6B5D, 256);
      sx += 6;
      // The seller: a gem marks Goopy Market stock.
      String who = d.seller + (d.listings > 1 ? "  +" + (d.listings - 1) : "");
      int room = px - priceW - 8 - sx;
      // Below 20 px the seller is left out entirely rather than squeezed.
      if (room > 20) {
        if (d.seed()) {
          Icons.gem(sx + 3, ly + 6, 2.8f, Theme.EMERALD, 256);
          sx += 9;
          room -= 9;
        }
        // For example, "name  +2" means two more listings besides the one named.
        Text.draw(Text.small, Text.fit(Text.small, who, room), sx, ly, d.seed() ? Theme.EMERALD : 0xA39D88, 0);
      }
    }

    // Tooltip and click only while the pointer is inside the visible list.
    if (inView) {
      if (hot && !d.none()) {
        g.tooltip(row, K_ROW | d.item, d.listings == 1 ? "1 listing - click for details"
          : d.listings + " listings - click to see every seller");
      }
      if (g.clicked(row)) {
        selectItem(d.item, d);
        if (compact) {
          detailView = true;
          // In compact mode the detail replaces the list, and the active form's field takes the
          // keys.
          if (buyMode == 0) focus(buyQty); else focus(bidQty);
        }
      }
    }
  }

  // ---- Detail pane ----------------------------------------------------------

  private MarketData.Listing selectedListing(MarketData.Item d) {
    if (d == null) return null;
    // Own listings never count as selected, so a remembered id that points to one reads as no
    // selection.
    for (MarketData.Listing l : d.listings)
      if (l.id == selectedListingId && !l.mine()) return l;
    return null;
  }

  private static MarketData.Listing firstBuyable(MarketData.Item d) {
    // Returns the first listing not owned by the player, in server order.
    for (MarketData.Listing l : d.listings) if (!l.mine()) return l;
    return null;
  }

  /** Most of this item that can be bought right now at or below the selected listing's price,
   * not counting the player's own listings. Goopy Market stock counts only up to the account's
   * remaining cap. */
  private long maxBuyable(MarketData.Item d) {
    MarketData.Listing sel = selectedListing(d);
    if (sel == null) return 0;
    long players = 0, seed = 0;
    for (MarketData.Listing l : d.listings) {
      if (l.mine() || l.price > sel.price) continue;
      if (l.seed()) seed += l.left; else players += l.left;
    }
    // A negative capLeft means no cap applies to market stock.
    if (d.capLeft >= 0) seed = Math.min(seed, d.capLeft);
    // The sum is held in a long and clamped to the int range, the limit the constructor gives the
    // buy quantity field. Example: the selected listing is at 110. A player sells 5 at 100, market
    // stock has 20 at 110 and capLeft is 8, and a player sells 3 at 120. That gives 5 + min(20, 8)
    // = 13; the listing at 120 is above the selected price and does not count.
    return Math.min(Integer.MAX_VALUE, players + seed);
  }

  /** What buying {@code qty} costs: the covered listings in list order, then any remainder at the
   * selected price. */
  private long costOf(MarketData.Item d, long qty) {
    MarketData.Listing sel = selectedListing(d);
    if (sel == null || qty <= 0) return 0;
    // Continuing the example, buying 10 with the 110 listing selected costs 5 * 100 + 5 * 110 =
    // 1050. Listings are taken in the order the server sent them.
    long left = qty, cost = 0;
    // Goopy Market stock is counted against what the account cap still allows.
    long seedTaken = 0;
    for (MarketData.Listing l : d.listings) {
      if (left <= 0) break;
      if (l.mine() || l.price > sel.price) continue;
      long can = l.left;
      // The cap is shared by all market-stock listings, so each one can only take what the earlier
      // ones left of it. With capLeft 8, a first market listing taking 5 leaves 3 for the next.
      if (l.seed() && d.capLeft >= 0) can = Math.min(can, d.capLeft - seedTaken);
      // Math.max(0, ...) keeps take from going negative once seedTaken has reached capLeft.
      long take = Math.max(0, Math.min(can, left));
      if (l.seed()) seedTaken += take;
      cost += take * l.price;
      left -= take;
    }
    // Anything the listings cannot fill is priced at the selected price, so the total never
    // understates what the button will ask for.
    return cost + left * sel.price;
  }

  /** The price a fresh input starts from: last sale, else guide price, else the first listing. */
  private static long suggestedPrice(MarketData.Item d, long fallback) {
    if (d == null) return fallback;
    if (d.last > 0) return d.last;
    if (d.guide > 0) return d.guide;
    if (!d.listings.isEmpty()) return d.listings.get(0).price;
    return fallback;
  }

  private void renderPane(Rect r) {
    Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 0x0C100E, 210);
    Gfx.roundRect(r.x, r.y, r.w, r.h, 4, Theme.WELL_EDGE, 256);
    Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, 0x3E3013, 140);
  }

  private void renderDetail(UiContext g, Rect r, boolean enter) {
    renderPane(r);
    if (selectedItem <= 0) {
      renderWelcome(r);
      return;
    }
    Rect in = r.inset(8);
    // Header: big icon + name, then everything the server says about price.
    int y = renderItemHeader(g, in, 2);
    // Detail for an older selection is treated as not yet loaded.
    if (detail == null || detail.item != selectedItem) {
      Widgets.emptyState(new Rect(in.x, y, in.w, in.bottom() - y), null, "Loading...", null);
      return;
    }

    // Price facts: the server's numbers.
    Rect facts = new Rect(in.x, y + 2, in.w, 56);
    renderFacts(facts);
    y = facts.bottom() + 6;

    // Recent sales: only worth the space when there is a shape to draw.
    if (detail.trades.size() >= 2 && in.bottom() - y > 250) {
      // Reached only with more than 250 px left below the facts, so on short panels the buy area
      // keeps its room.
      Rect sp = new Rect(in.x, y, in.w, 34);
      renderSpark(g, sp);
      y = sp.bottom() + 6;
    }

    renderBuyArea(g, new Rect(in.x, y, in.w, in.bottom() - y), enter);
  }

  private void renderWelcome(Rect r) {
    Rect in = r.inset(14);
    int y = in.y + 8;
    float cx = in.cx() + 0.5f;
    // Two coins on a plate, then three steps.
    Gfx.fillCircle(cx, y + 22, 24, Theme.CARD, 220);
    Gfx.ring(cx, y + 22, 24, 1.3f, 0x7D6127, 230);
    coin(cx - 6, y + 26, 8);
    coin(cx + 5, y + 19, 8);
    y += 58;
    Text.center(Text.bold, "How the Trading Post works", in.cx(), y, 0xF2D98E, 0);
    y += 22;
    String[][] steps = {
        {"Find it", "Everything for sale is on the left - pick a category or search. Prices are the cheapest each."},
        {"Buy it", "Click an item to see every seller, recent prices and the guide price, then buy in two clicks."},
        {"Sell yours", "In the Sell tab pick an item and a price. It sells by itself, even while you're offline."},
    };
    for (int i = 0; i < steps.length; i++) {
      float gy = y + 7;
      Gfx.fillCircle(in.x + 9.5f, gy, 8, 0x3E3013, 256);
      Gfx.ring(in.x + 9.5f, gy, 8, 1.0f, 0xC8A24A, 230);
      Text.center(Text.small, String.valueOf(i + 1), in.x + 10, Text.centerY(Text.small, (int) gy - 8, 16), 0xF2D98E, -1);
      Text.draw(Text.bold, steps[i][0], in.x + 24, y, 0xECE4CF, 0);
      int used = Text.paragraph(Text.small, steps[i][1], in.x + 24, y + 15, in.w - 26, 3, 0xA39D88, 0);
      y += 19 + used + 10;
    }
    Widgets.separator(in.x + 10, y, in.w - 20);
    y += 12;
    if (state != null) {
      Text.center(Text.small, MarketData.fmt(state.forSaleItems) + " items, " + MarketData.shortFmt(state.forSaleUnits) + " units for sale", in.cx(), y, 0xA39D88, -1);
      y += 14;
      Icons.gem(in.cx() - Text.width(Text.small, "Goopy Market = the server's own stock") / 2f - 6, y + 6, 3, Theme.EMERALD, 256);
      Text.center(Text.small, "Goopy Market = the server's own stock", in.cx() + 4, y, Theme.EMERALD_LIGHT, -1);
      y += 14;
      Text.center(Text.small, "Sellers pay " + taxText() + "% tax. Buying is tax free.", in.cx(), y, 0x6E6B5D, -1);
    }
  }

  // ---- Compact (narrow panel) detail view -----------------------------------

  private void renderDetailCompact(UiContext g, Rect body, boolean enter) {
    Rect back = new Rect(body.x, body.y, 64, 22);
    if (Widgets.button(g, back, K_BTN | 10, "", Widgets.ButtonStyle.SECONDARY, true)) {
      detailView = false;
      focusSearch();
      return;
    }
    Icons.chevron(back.x + 12, back.cy() + 0.5f, 3.5f, 2, 0xF2D98E, 256);
    Text.draw(Text.regular, "Back", back.x + 22, Text.centerY(Text.regular, back.y, back.h), 0xF2D98E, 0);

    // Identity and facts on the left under the back button, buy controls on the right.
    int leftW = Math.min(214, body.w * 45 / 100);
    Rect left = new Rect(body.x, back.bottom() + 6, leftW, body.bottom() - back.bottom() - 6);
    Rect right = new Rect(left.right() + 8, body.y, body.right() - left.right() - 8, body.h);

    renderPane(left);
    Rect in = left.inset(6);
    int y = renderItemHeader(g, in, 1);
    if (detail == null || detail.item != selectedItem) {
      Widgets.emptyState(right, null, "Loading...", null);
      return;
    }
    Rect facts = new Rect(in.x, y + 2, in.w, 56);
    renderFacts(facts);
    y = facts.bottom() + 6;
    // Compact mode shows the sparkline whenever 34 px fit, capped at 40; the 46 covers it plus its
    // gap.
    if (detail.trades.size() >= 2 && in.bottom() - y >= 34) {
      renderSpark(g, new Rect(in.x, y, in.w, Math.min(40, in.bottom() - y)));
      y += 46;
    }
    if (in.bottom() - y >= 14)
      y = line(in, y, "You have", MarketData.fmt(detail.owned), detail.owned > 0 ? 0xECE4CF : 0x6E6B5D);
    if (in.bottom() - y >= 14)
      line(in, y, "Highest buy offer", detail.bestBid > 0 ? MarketData.fmt(detail.bestBid) : "none", detail.bestBid > 0 ? Theme.EMERALD_LIGHT : 0x6E6B5D);

    renderPane(right);
    renderBuyArea(g, right.inset(6), enter);
  }

  // ---- Shared item header -----------------------------------------------------

  /** Big icon on a round plate, the name and the category, then up to {@code examineLines} of the
   * examine text. Returns the y where the facts start. */
  private int renderItemHeader(UiContext g, Rect in, int examineLines) {
    int item = selectedItem;
    // Until the detail arrives the name comes from the list row. An item opened from Sell has no
    // row, so it shows no name until then.
    String name = detail != null && detail.item == item ? detail.name
        : selectedRow != null ? selectedRow.name : "";
    int mr = 20;
    float mcx = in.x + mr + 2 + 0.5f;
    float mcy = in.y + mr + 2 + 0.5f;
    // Soft drop shadow, then a dark rim and a gold border.
    for (int i = 0; i < 5; i++) Gfx.ring(mcx, mcy + 2.0f, mr + 3 + i, 1.0f, 0x000000, 50 - i * 9);
    Gfx.fillCircle(mcx, mcy, mr + 2, 0x040505, 256);
    Gfx.fillCircle(mcx, mcy, mr + 1, 0x7D6127, 256);
    Gfx.ring(mcx, mcy, mr + 1, 1.1f, 0xC8A24A, 256);
    // Circles every 2 px from the rim inward, each nudged up, give a lit dome.
    for (int i = mr - 1; i > 0; i -= 2) {
      float t = i / (float) mr; // brighter towards the centre, darker at the rim
      Gfx.fillCircle(mcx, mcy - (mr - 1 - i) * 0.25f, i, Gfx.mix(0x3A4D42, 0x0D1210, t), 256);
    }
    Icons.drawLarge(item, Math.round(mcx), Math.round(mcy), 34, Icons.Style.NORMAL, 256);
    int tx = in.x + 2 * mr + 12;
    List<String> lines = Text.wrap(Text.bold, name, in.right() - tx);
    int ny = in.y + (lines.size() > 1 ? 2 : 7);
    // At most two lines of the name are shown; a longer name is cut, not shrunk.
    for (int i = 0; i < lines.size() && i < 2; i++) {
      Text.draw(Text.bold, lines.get(i), tx, ny, 0xF2D98E, 0);
      ny += 14;
    }
    if (state != null && detail != null && detail.item == item) {
      MarketData.Category c = state.category(detail.category);
      if (c != null) Text.draw(Text.small, c.name.toUpperCase(), tx, ny + 1, 0x6E6B5D, -1);
    }
    int y = in.y + 2 * mr + 8;
    if (examineLines > 0 && detail != null && detail.item == item && !detail.examine.isEmpty()) {
      y += Text.paragraph(Text.small, detail.examine, in.x + 2, y, in.w - 4, examineLines, 0xA39D88, 0);
      y += 2;
    }
    return y;
  }

  // ---- Price facts grid -------------------------------------------------------

  private void renderFacts(Rect r) {
    Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 3, 0x000000, 80);
    Gfx.roundRect(r.x, r.y, r.w, r.h, 3, Theme.WELL_EDGE, 220);
    Gfx.vline(r.cx(), r.y + 5, r.h - 10, Theme.WELL_EDGE, 200);
    Gfx.hline(r.x + 5, r.cy(), r.w - 10, Theme.WELL_EDGE, 200);
    MarketData.Item d = detail;
    fact(r, 0, 0, "Guide price", d.guide > 0 ? MarketData.fmt(d.guide) : "-", 0xECE4CF);
    fact(r, 1, 0, "Last sale", d.last > 0 ? MarketData.fmt(d.last) : "No sales yet", d.last > 0 ? 0xF2D98E : 0x6E6B5D);
    if (d.last > 0) {
      int cw = r.w / 2;
      Text.right(Text.small, MarketData.ago(d.lastMinutes), r.x + cw * 2 - 6, r.y + 3, 0x6E6B5D, -1);
    }
    fact(r, 0, 1, "24h average", d.avgDay > 0 ? MarketData.fmt(d.avgDay) : "-", 0xECE4CF);
    fact(r, 1, 1, "7 day range", d.low > 0 ? MarketData.shortFmt(d.low) + " - " + MarketData.shortFmt(d.high) : "-", 0xECE4CF);
  }

  private static void fact(Rect r, int col, int row, String label, String value, int color) {
    int cw = r.w / 2;
    int ch = r.h / 2;
    int x = r.x + col * cw + 6;
    int y = r.y + row * ch + 3;
    Text.draw(Text.small, label, x, y, 0x6E6B5D, -1);
    Text.draw(Text.regular, Text.fit(Text.regular, value, cw - 10), x, y + 12, color, 0);
  }

  // ---- Sales sparkline --------------------------------------------------------

  private void renderSpark(UiContext ctx, Rect r) {
    List<MarketData.Trade> t = detail.trades;
    int n = t.size();
    // Price over recency only: the points are evenly spaced, with no time axis.
    long lo = Long.MAX_VALUE, hi = 0;
    for (MarketData.Trade tr : t) {
      lo = Math.min(lo, tr.price);
      hi = Math.max(hi, tr.price);
    }
    Text.draw(Text.small, "Recent sales", r.x + 2, r.y, 0x6E6B5D, -1);
    MarketData.Trade newest = t.get(0); // server sends most recent first
    Text.right(Text.small, Text.fit(Text.small, "last: "
        + MarketData.shortFmt(newest.amount) + " at " + MarketData.fmt(newest.price)
        + ", " + MarketData.ago(newest.minutes), r.w - 80), r.right() - 2, r.y, 0xA39D88, -1);
    Rect g = new Rect(r.x + 2, r.y + 13, r.w - 4, r.h - 15);
    Gfx.fillRoundRect(g.x, g.y, g.w, g.h, 3, 0x000000, 70);
    // Kept at least 1 so equal prices do not divide by zero; they all plot on the bottom line.
    float range = Math.max(1, hi - lo);
    float px = 0, py = 0;
    for (int i = 0; i < n; i++) {
      MarketData.Trade tr = t.get(n - 1 - i); // draw oldest -> newest so newest lands on the right
      // Points are spaced evenly. A lone point would sit in the middle, though both callers need
      // two or more trades.
      float x = g.x + 4 + (g.w - 8) * (n == 1 ? 0.5f : (float) i / (n - 1));
      float y = g.bottom() - 4 - (g.h - 8) * ((tr.price - lo) / range);
      if (i > 0) Gfx.line(px, py, x, y, 1.3f, Theme.EMERALD, 230);
      px = x;
      py = y;
    }
    Gfx.fillCircle(px, py, 2.4f, Theme.EMERALD_LIGHT, 256);
  }

  // ---- Buy / place offer ------------------------------------------------------

  /** Segmented "Buy now / Place buy offer" switch; the first label says when nobody sells. */
  private void renderModeTabs(UiContext g, Rect r, boolean anySellers) {
    String[] labels = {anySellers ? "Buy now" : "Buy now (none)", "Place buy offer"};
    // The second tab takes the remainder, so a 201 px strip splits into 100 and 101.
    int w = r.w / 2;
    for (int i = 0; i < 2; i++) {
      Rect t = new Rect(r.x + i * w, r.y, i == 1 ? r.w - w : w, r.h);
      boolean sel = buyMode == i;
      boolean hot = g.hover(t);
      float a = g.anim(K_BTN | (20 + i), hot);
      Gfx.fillRect(t.x, t.bottom() - 2, t.w, 2, sel ? 0xC8A24A : Theme.WELL_EDGE, 256);
      if (a > 0 && !sel) Gfx.fillRect(t.x, t.y, t.w, t.h - 2, Theme.CARD_HOVER, (int) (120 * a));
      Text.center(Text.regular, Text.fit(Text.regular, labels[i], t.w - 6), t.cx(),
          Text.centerY(Text.regular, t.y, t.h - 2),
          sel ? 0xF2D98E : Gfx.mix(0xA39D88, 0xECE4CF, a), 0);
      if (g.clicked(t) && buyMode != i) {
        buyMode = i;
        focus(i == 0 ? buyQty : bidQty);
      }
    }
  }

  private void renderBuyArea(UiContext g, Rect r, boolean enter) {
    MarketData.Item d = detail;
    // Listings in a scrollable table above a box holding the quantity and its action. The box's
    // height is reserved first so a long list scrolls instead of pushing the action out of view.
    boolean anySellers = firstBuyable(d) != null;
    // Only an empty listing table switches the form to a buy offer by itself.
    if (!anySellers && buyMode == 0 && d.listings.isEmpty()) buyMode = 1;
    renderModeTabs(g, r.top(20), anySellers);
    Rect body = r.below(20, 6);
    if (buyMode == 1) {
      renderBidForm(g, body, enter);
      return;
    }
    // 86 px holds the quantity row, the total and the button; the table gets the rest, less a 6 px
    // gap.
    int boxH = 86;
    Rect listR = new Rect(body.x, body.y, body.w, body.h - boxH - 6);
    Rect box = new Rect(body.x, listR.bottom() + 6, body.w, boxH);

    // Listing table: price per item left, quantity middle, seller right.
    Text.draw(Text.small, "PRICE EACH", listR.x + 4, listR.y, 0x6E6B5D, -1);
    int qtyX = listR.x + listR.w * 45 / 100;
    Text.draw(Text.small, "FOR SALE", qtyX, listR.y, 0x6E6B5D, -1);
    int sellerX = listR.x + listR.w * 70 / 100;
    Text.draw(Text.small, "SELLER", sellerX, listR.y, 0x6E6B5D, -1);
    Rect lw = new Rect(listR.x, listR.y + 13, listR.w, listR.h - 13);
    Widgets.well(lw);
    Rect view = lw.inset(2);
    int content = d.listings.size() * LIST_ROW_H;
    int top = listingScroll.begin(g, view, content);
    // The scroll gutter is taken only when the listings overflow.
    int rw = view.w - (content > view.h ? ScrollArea.gutter() : 0);
    MarketData.Listing chosen = selectedListing(d);
    for (int i = 0; i < d.listings.size(); i++) {
      int y = i * LIST_ROW_H;
      if (!listingScroll.visible(y, LIST_ROW_H)) continue;
      MarketData.Listing l = d.listings.get(i);
      Rect row = new Rect(view.x, view.y + y - top, rw, LIST_ROW_H);
      boolean inView = view.contains(g.mouseX, g.mouseY);
      // Your own listings are read-only: shown so the table is honest about the market, but no
      // click target and no hover.
      boolean hot = inView && g.hover(row) && !l.mine();
      boolean sel = chosen != null && l.id == chosen.id;
      // Every listing the purchase would draw from is tinted.
      boolean covered = chosen != null && !l.mine() && l.price <= chosen.price;
      // The low 24 bits of the listing id go under a fixed base, keying hover and tooltip per
      // listing.
      float a = g.anim(0xB050000_0000L | (l.id & 0xFFFFFF), hot);
      if (sel) {
        Gfx.fillRect(row.x, row.y, row.w, row.h, Theme.CARD_SELECTED, 230);
        Gfx.fillRect(row.x, row.y + 3, 2, row.h - 6, Theme.EMERALD_LIGHT, 256);
      } else if (covered) {
        Gfx.fillRect(row.x, row.y, row.w, row.h, Theme.CARD_SELECTED, 90); // fill tinted, no bar
      } else if (i % 2 == 1) {
        Gfx.fillRect(row.x, row.y, row.w, row.h, 0xFFFFFF, 6); // faint zebra so the columns scan
      }
      if (a > 0) Gfx.fillRect(row.x, row.y, row.w, row.h, Theme.CARD_HOVER, (int) (160 * a));
      int ty = Text.centerY(Text.regular, row.y, row.h);
      int dim = l.mine() ? 0x6E6B5D : 0x000000;
      Text.draw(Text.regular, Text.fit(Text.regular, MarketData.fmt(l.price), qtyX - row.x - 8), row.x + 5, ty, dim != 0 ? dim : 0xF2D98E, 0);
      Text.draw(Text.regular, Text.fit(Text.regular, MarketData.shortFmt(l.left), sellerX - qtyX - 4), qtyX, ty, dim != 0 ? dim : 0xECE4CF, 0);
      // Seller: a gem marks Goopy Market stock.
      String who = l.mine() ? "You" : l.seller;
      int wx = sellerX;
      if (l.seed()) {
        Icons.gem(wx + 3, row.cy() + 0.5f, 2.8f, Theme.EMERALD, 256);
        wx += 9;
      }
      Text.draw(Text.small, Text.fit(Text.small, who, row.right() - wx - 4), wx, Text.centerY(Text.small, row.y, row.h), l.mine() ? 0x6FA8DC : l.seed() ? Theme.EMERALD : 0xA39D88, 0);
      // Picking a row sets the price ceiling for the purchase and moves keys to the quantity
      // field.
      if (inView && g.clicked(row) && !l.mine()) {
        selectedListingId = l.id;
        focus(buyQty);
      }
      if (hot) {
        // Goopy Market stock is limited per account: show how much more this account may buy.
        g.tooltip(row, 0xB050000_0000L | (l.id & 0xFFFFFF),
            l.seed() && d.capLeft >= 0
                ? "Goopy Market stock - limit " + d.capLeft + " more for your account"
                : "Buy at up to this price");
      }
    }
    if (d.listings.isEmpty()) Text.center(Text.small, "Nobody sells this right now.", view.cx(), view.cy() - 6, 0x6E6B5D, -1);
    listingScroll.end(g);

    renderBuyBox(g, box, enter);
  }

  /** The buy box: quantity, quick amounts, total, action. */
  private void renderBuyBox(UiContext g, Rect r, boolean enter) {
    MarketData.Item d = detail;
    long now = g.now;
    Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 0x000000, 80);
    Gfx.roundRect(r.x, r.y, r.w, r.h, 4, 0x3E3013, 220);
    MarketData.Listing chosen = selectedListing(d);
    long max = maxBuyable(d);
    int y = r.y + 6;
    Text.draw(Text.small, "Quantity", r.x + 7, y + 6, 0x6E6B5D, -1);
    int fx = r.x + 56;
    int qbW = 30, gap = 3; // three narrow quick amounts
    int fw = Math.max(50, r.w - (fx - r.x) - 3 * (qbW + gap) - 6);
    Rect field = new Rect(fx, y, fw, 22);
    // Kept at least 1 so the field still takes a typed 1 when nothing is buyable; surplus then
    // marks it.
    buyQty.max = Math.max(1L, max);
    long q = buyQty.value();
    boolean surplus = q > max;
    if (buyQty.render(g, field, "1", surplus)) focus(buyQty);
    String[] quick = {"1", "10", "Max"};
    // Max fills to maxBuyable, and 10 is clamped to it below.
    long[] qv = {1, 10, max};
    for (int i = 0; i < 3; i++) {
      Rect b = new Rect(field.right() + gap + i * (qbW + gap), y, qbW, 22);
      // Quick amounts are disabled while nothing can be bought.
      if (Widgets.button(g, b, K_BTN | (30 + i), quick[i], Widgets.ButtonStyle.GHOST, max > 0)) {
        buyQty.set(Math.min(max, qv[i]));
        focus(buyQty);
      }
    }
    y += 27;

    // Cost is worked out on at most what can be bought, so a surplus quantity is not priced beyond
    // the stock.
    long covered = Math.min(q, Math.max(0, max));
    long cost = costOf(d, covered);
    // Compared with the coins the item detail carries, not with the top bar's state.
    boolean afford = cost <= d.coins;
    Text.draw(Text.small, "Total", r.x + 7, y + 1, 0x6E6B5D, -1);
    String totalText = q <= 0 ? "-" : MarketData.fmt(cost) + " coins";
    Text.draw(Text.bold, totalText, r.x + 56, y, afford ? 0xF2D98E : 0xE2443A, 0);
    // Beside the total: the coins on hand when short, else the average price each.
    String hint = chosen == null || q <= 0 ? "" :
        !afford ? "you have " + MarketData.shortFmt(d.coins) :
        q > 1 && covered > 0 ? MarketData.shortFmt(cost / covered) + " ea" : "";
    // The hint is dropped rather than clipped when it would run into the total.
    int hintRoom = r.right() - 7 - (r.x + 56 + Text.width(Text.bold, totalText) + 10);
    if (!hint.isEmpty() && Text.width(Text.small, hint) <= hintRoom)
      Text.right(Text.small, hint, r.right() - 7, y + 1, !afford ? 0xFF9A8A : 0x6E6B5D, -1);
    y += 18;

    Rect btn = new Rect(r.x + 6, r.bottom() - 6 - 26, r.w - 12, 26);
    lastBuyButton = btn;
    // Every reason for disabling also has a label below, with busy checked first.
    boolean ok = chosen != null && q > 0 && !surplus && afford && !busy(now);
    String label = busy(now) ? "Working..."
        : chosen == null ? "Nothing to buy"
        : surplus ? "Only " + MarketData.fmt(max) + " available"
        : !afford ? "Not enough coins"
        : q > 0 ? ("Buy " + MarketData.fmt(q) + " for " + MarketData.shortFmt(cost)) : "Buy";
    // A label too wide for the button shortens to the quantity alone when buying is possible, and
    // otherwise stays as it is.
    if (Text.width(Text.bold, label) > btn.w - 12) label = q > 0 && ok
        ? "Buy " + MarketData.shortFmt(q) : label;
    // Enter buys only while the quantity field has focus, and passes through the same ok check as
    // a click.
    if (Widgets.button(g, btn, K_BTN | 40, label, Widgets.ButtonStyle.PRIMARY, ok)
        || (enter && buyQty.focused() && ok && !confirm.isOpen())) {
      // The listing id and the quantity are each split into two ints for the command.
      int[] id = MarketData.split(chosen.id);
      int[] qq = MarketData.split(q);
      String from = chosen.seed() ? "the Goopy Market"
          : chosen.seller;
      // When the buy spans several prices, say it fills cheapest first.
      long top = 0;
      for (MarketData.Listing l : d.listings) {
        if (l.mine() || l.price > chosen.price) continue;
        // Ends as the price of the last covered listing in list order. Together with cost != q *
        // price it marks a buy that spans several prices: 10 at 110 costing 1050 is not 1100.
        top = l.price;
      }
      String msg = "Buy " + MarketData.fmt(q) + " x " + d.name + " for "
          + MarketData.fmt(cost) + " coins?" + (top > 0 && cost != q * chosen.price
              ? " Cheapest sellers first, up to " + MarketData.fmt(chosen.price) + " each."
              : " " + MarketData.fmt(chosen.price) + " each from " + from + ".");
      ask("Buy " + Text.fit(Text.bold, d.name, 160), msg, "Buy", false, "buy",
          new int[]{id[0], id[1], qq[0], qq[1]}, now);
    }
  }

  /** Place a standing buy offer: the coins are held until sellers fill it or it is cancelled. */
  private void renderBidForm(UiContext g, Rect r, boolean enter) {
    MarketData.Item d = detail;
    long now = g.now;
    int y = r.y;
    String best = d.bestBid > 0
        ? MarketData.fmt(d.bestBid) + " (" + MarketData.shortFmt(d.bidQty) + " wanted)" : "none";
    Text.draw(Text.small, "Highest buy offer now: " + best, r.x + 2, y, 0xA39D88, -1);
    y += 13;
    String low = d.listings.isEmpty() ? "nobody sells it" : MarketData.fmt(d.listings.get(0).price);
    Text.draw(Text.small, Text.fit(Text.small, "Cheapest listing: " + low, r.w - 4), r.x + 2, y, 0xA39D88, -1);
    y += 16;

    Text.draw(Text.small, Text.fit(Text.small,
        "Your coins wait on the post until sellers fill the offer - even while you're offline.", r.w),
        r.x + 2, y, 0x6E6B5D, -1);
    y += 16;

    int lw = 62;
    Text.draw(Text.small, "Quantity", r.x + 2, y + 6, 0x6E6B5D, -1);
    Rect qf = new Rect(r.x + lw, y, r.w - lw, 22);
    if (bidQty.render(g, qf, "How many?", false)) focus(bidQty);
    y += 27;

    Text.draw(Text.small, "Price each", r.x + 2, y + 6, 0x6E6B5D, -1);
    Rect pf = new Rect(r.x + lw, y, r.w - lw, 22);
    if (bidPrice.render(g, pf, "Coins each", false)) focus(bidPrice);
    y += 26;
    y = percentButtons(g, new Rect(r.x + lw, y, r.w - lw, 20), bidPrice, suggestedPrice(d, 0), K_BTN | 50) + 6;

    long q = bidQty.value(), p = bidPrice.value();
    long total = q * p;
    boolean afford = total <= d.coins;
    Text.draw(Text.small, "Coins held", r.x + 2, y + 1, 0x6E6B5D, -1);
    Text.draw(Text.bold, q > 0 && p > 0 ? MarketData.fmt(total) : "-", r.x + lw, y, afford ? 0xF2D98E : 0xE2443A, 0);

    Rect btn = new Rect(r.x, Math.min(r.bottom() - 26, y + 22), r.w, 26);
    boolean slots = state.slotsUsed < state.slotLimit;
    boolean ok = q > 0 && p > 0 && afford && slots && !busy(now);
    String label = busy(now) ? "Working..." : !slots ? "No free offer slot" : "Place buy offer";
    if (Widgets.button(g, btn, K_BTN | 41, label, Widgets.ButtonStyle.PRIMARY, ok)
        || (enter && (bidQty.focused() || bidPrice.focused()) && ok && !confirm.isOpen())) {
      int[] pp = MarketData.split(p);
      // The quantity goes as one int, which the field's 999999 max keeps in range; the price goes
      // split in two.
      ask("Place buy offer",
          "Offer to buy " + MarketData.fmt(q) + " x " + d.name + " at " + MarketData.fmt(p)
              + " each? " + MarketData.fmt(total) + " coins are held until it fills or you cancel it.",
          "Place offer", false, "bid",
          new int[]{d.item, (int) q, pp[0], pp[1]}, now);
    }
  }

  /** The five buttons under a price field that set or nudge it. Returns the bottom of the row. */
  private int percentButtons(UiContext g, Rect r, AmountField field, long guide, long keyBase) {
    String[] labels = {"-10%", "-5%", "Guide", "+5%", "+10%"};
    int[] pct = {-10, -5, 0, 5, 10};
    // Five buttons share the row with 3 px gaps, and the last one takes the leftover pixels.
    int gap = 3, w = (r.w - gap * 4) / 5;
    for (int i = 0; i < 5; i++) {
      Rect b = new Rect(r.x + i * (w + gap), r.y, i == 4 ? r.right() - (r.x + i * (w + gap)) : w, r.h);
      // Guide needs a guide price, and the nudges need some base to scale.
      boolean enabled = pct[i] == 0 ? guide > 0 : (field.value() > 0 || guide > 0);
      if (Widgets.button(g, b, keyBase + i, labels[i], Widgets.ButtonStyle.GHOST, enabled)) {
        // Nudges start from the typed value, else from the guide; the Guide button sets the guide
        // outright.
        long base = pct[i] == 0 ? guide : (field.value() > 0 ? field.value() : guide);
        // Example: 1000 at +5% is 1050, and 10 at +5% rounds 10.5 up to 11.
        long v = pct[i] == 0 ? guide : Math.max(1, Math.round(base * (100 + pct[i]) / 100.0));
        // When rounding lands back on the base, the nudge still moves by 1. For example, 5 at -5%
        // is 4.75, which rounds to 5, so 4 is used. It never goes below 1.
        if (pct[i] != 0 && v == base) v = Math.max(1, base + (pct[i] > 0 ? 1 : -1));
        field.set(v);
        focus(field);
      }
    }
    return r.bottom();
  }

  // =========================================================================
  // Sell
  // =========================================================================

  private MarketData.InvSlot slot(int i) {
    return state != null && i >= 0 && i < state.inventory.size() ? state.inventory.get(i) : null;
  }

  /**
   * Keep the sell slot on the same item when the inventory changes: follow the item to its new
   * slot, or drop the selection if it is gone. Clamp the quantity to what is still owned.
   */
  private void checkSellSlot() {
    MarketData.InvSlot s = slot(sellSlot);
    // Follows the item when its slot no longer holds a marketable stack with the same base.
    if (sellSlot >= 0 && (s == null || !s.marketable() || s.base != sellBase)) {
      int found = -1;
      if (state != null && sellBase != 65535) {
        for (int i = 0; i < state.inventory.size(); i++) {
          MarketData.InvSlot o = state.inventory.get(i);
          // The first marketable stack of the same item wins.
          if (o.marketable() && o.base == sellBase) {
            found = i;
            break;
          }
        }
      }
      sellSlot = found;
      // Once the item has left the inventory, the sell selection and its quantity clear, but the
      // price is kept.
      if (found < 0) {
        sellBase = 65535;
        sellQty.clear();
      }
    }
    MarketData.InvSlot cur = slot(sellSlot);
    if (cur != null) {
      // Owned counts are longs. The field takes at most the int range and at least 1.
      sellQty.max = Math.max(1L, Math.min(Integer.MAX_VALUE, cur.owned));
      // The quantity drops to what is still owned: 50 typed with 30 left becomes 30.
      if (sellQty.value() > cur.owned) sellQty.set(cur.owned);
    }
  }

  // ---- Inventory grid (sell tab) ---------------------------------------------

  private int renderInventoryGrid(UiContext g, Rect area, int cols, int slot, int gap) {
    List<MarketData.InvSlot> inv = state.inventory;
    int clicked = -1;
    int pulse = (int) (80 + 120 * g.pulse());
    for (int i = 0; i < inv.size(); i++) {
      // Slots run left to right, then down.
      Rect s = new Rect(area.x + (i % cols) * (slot + gap), area.y + (i / cols) * (slot + gap), slot, slot);
      MarketData.InvSlot v = inv.get(i);
      boolean hot = !v.empty() && g.hover(s);
      float a = g.anim(K_MISC | (256 + i), hot);
      boolean sel = i == sellSlot;
      Gfx.fillRoundRect(s.x, s.y, s.w, s.h, 3, 0x040505, 256);
      Gfx.gradientRoundRect(s.x + 1, s.y + 1, s.w - 2, s.h - 2, 2, 0x111613, 0x0A0D0C, 256);
      Gfx.roundRect(s.x + 1, s.y + 1, s.w - 2, s.h - 2, 2, Gfx.mix(Theme.WELL_EDGE, 0xC8A24A, a), v.empty() ? 140 : 256);
      if (!v.empty()) {
        Icons.Style st = v.marketable() ? Icons.Style.NORMAL : Icons.Style.LOCKED;
        // A hovered icon lifts by up to 1 px as the animation eases in.
        Icons.drawItemFit(v.item, s.cx(), s.cy() - Math.round(a), 32, st,
            st == Icons.Style.NORMAL ? 256 : 200);
        if (v.amount > 1 && v.marketable()) {
          Text.draw(Text.small, ItemGrid.shortAmount((int) Math.min(Integer.MAX_VALUE, v.amount)), s.x + 2, s.y + 1, 0xFFFF00, 0);
        }
      }
      if (sel) {
        Gfx.glow(s.x, s.y, s.w, s.h, 3, Theme.EMERALD, pulse, 4);
        Gfx.roundRect(s.x, s.y, s.w, s.h, 3, Theme.EMERALD_LIGHT, 256);
      }
      if (hot) {
        g.tooltip(s, K_MISC | (256 + i), v.marketable()
            ? v.name + (v.guide > 0 ? " - guide " + MarketData.shortFmt(v.guide) : "")
            : v.name + " can't be traded here");
        // Only non-empty slots are hot, so an empty slot never reports a click.
        if (g.clicked(s)) clicked = i;
      }
    }
    // Returns the index of the slot clicked this frame, or -1.
    return clicked;
  }

  private void renderSell(UiContext g, Rect body, boolean compact, boolean enter) {
    List<MarketData.InvSlot> inv = state.inventory;
    int slot = compact ? 32 : 36;
    int gap = compact ? 3 : 4;
    int cols = compact ? 7 : 4;
    // Rounds up and keeps at least one row, so 28 slots in 4 columns make 7 rows and in 7 columns
    // make 4.
    int rowsN = (Math.max(1, inv.size()) + cols - 1) / cols;
    int gridW = cols * slot + (cols - 1) * gap + 8;
    int gridH = rowsN * (slot + gap) - gap + 8;

    Text.draw(Text.small, "YOUR INVENTORY", body.x + 2, body.y, 0x6E6B5D, -1);
    Rect well = new Rect(body.x, body.y + 13, gridW, Math.min(gridH, body.h - 13));
    Widgets.well(well);
    int clicked = renderInventoryGrid(g, well.inset(4), cols, slot, gap);
    if (!compact && body.bottom() - well.bottom() > 40) {
      Text.paragraph(Text.small, "Click an item to sell it. Greyed out items can't be traded.",
          body.x + 2, well.bottom() + 8, gridW - 4, 3, 0x6E6B5D, -1);
    }
    if (clicked >= 0) {
      MarketData.InvSlot s = inv.get(clicked);
      if (!s.empty()) {
        if (!s.marketable()) {
          GoopyUi.toast(s.name + " can't be sold on the Trading Post.", 2);
        } else {
          // Clicking another stack of the same item keeps the typed quantity and price; only the
          // cap follows the new stack.
          boolean changed = s.base != sellBase;
          sellSlot = clicked;
          sellBase = s.base;
          sellQty.max = Math.max(1L, Math.min(Integer.MAX_VALUE, s.owned));
          if (changed) {
            sellQty.set(s.owned);
            // Start from the guide price, else the cheapest listing; a reselected stack of the
            // same item keeps its price.
            long suggest = s.guide > 0 ? s.guide : s.cheapest;
            if (suggest > 0) sellPrice.set(suggest); else sellPrice.clear();
          }
          focus(sellPrice);
          // Fetch the market for the chosen item, shown beside the form.
          selectItem(s.base, null);
        }
      }
    }

    if (compact) {
      // Form beside the grid; its summary and button go under the grid.
      Rect form = new Rect(well.right() + 8, body.y, body.right() - well.right() - 8, body.h);
      Rect under = new Rect(body.x, well.bottom() + 6, gridW, body.bottom() - well.bottom() - 6);
      renderSellForm(g, form, under, enter);
    } else {
      Rect area = new Rect(well.right() + 10, body.y, body.right() - well.right() - 10, body.h);
      int formW = Math.min(330, Math.max(280, area.w * 56 / 100));
      Rect form = area.left(formW);
      renderSellForm(g, form, null, enter);
      Rect market = new Rect(form.right() + 8, area.y, area.right() - form.right() - 8, area.h);
      renderSellMarket(g, market);
    }
  }

  /** What the item is going for right now: recent sales, the best buy offer and the cheapest
   * listings. Reads the detail fetched for the current selection; until it lands the pane says so. */
  private void renderSellMarket(UiContext g, Rect r) {
    renderPane(r);
    Rect in = r.inset(8);
    MarketData.InvSlot s = slot(sellSlot);
    // Detail for another item is ignored, for example one opened from Browse after picking this
    // stack.
    MarketData.Item d = s != null && detail != null && detail.item == s.base ? detail : null;
    Text.draw(Text.bold, "The market for it", in.x, in.y, 0xF2D98E, 0);
    int y = in.y + 18;
    if (s == null || !s.marketable()) {
      Text.paragraph(Text.small, "Pick an item to see who else sells it and what it sold for.",
          in.x, y, in.w, 4, 0x6E6B5D, -1);
      return;
    }
    if (d == null) {
      Text.draw(Text.small, "Loading...", in.x, y, 0x6E6B5D, -1);
      return;
    }
    if (d.trades.size() >= 2) {
      renderSpark(g, new Rect(in.x, y, in.w, 40));
      y += 48;
    } else {
      y = line(in, y, "Last sale", d.last > 0 ? MarketData.fmt(d.last) : "no sales yet", d.last > 0 ? 0xECE4CF : 0x6E6B5D);
      y += 4;
    }
    y = line(in, y, "Highest buy offer", d.bestBid > 0 ? MarketData.fmt(d.bestBid) + " (x" + MarketData.shortFmt(d.bidQty) + ")" : "none", d.bestBid > 0 ? Theme.EMERALD_LIGHT : 0x6E6B5D);
    y += 6;
    Text.draw(Text.small, "CHEAPEST LISTINGS NOW", in.x, y, 0x6E6B5D, -1);
    y += 13;
    if (d.listings.isEmpty()) {
      Text.paragraph(Text.small, "Nobody else sells it - your listing would be the only one.",
          in.x, y, in.w, 3, Theme.EMERALD_LIGHT, -1);
      return;
    }
    // Rows are drawn only while a full 21 px row fits.
    for (int i = 0; i < d.listings.size() && y + LIST_ROW_H <= in.bottom(); i++, y += LIST_ROW_H) {
      MarketData.Listing l = d.listings.get(i);
      Rect row = new Rect(in.x, y, in.w, LIST_ROW_H - 2);
      Gfx.fillRect(row.x, row.y, row.w, row.h, i % 2 == 0 ? 0x000000 : 0xFFFFFF, i % 2 == 0 ? 60 : 6);
      int ty = Text.centerY(Text.regular, row.y, row.h);
      Text.draw(Text.regular, MarketData.fmt(l.price), row.x + 4, ty, l.mine() ? 0x6FA8DC : 0xF2D98E, 0);
      String who = (l.mine() ? "You" : l.seller) + "  x" + MarketData.shortFmt(l.left);
      Text.right(Text.small, Text.fit(Text.small, who, row.w / 2), row.right() - 4, Text.centerY(Text.small, row.y, row.h),
          l.mine() ? 0x6FA8DC : l.seed() ? Theme.EMERALD : 0xA39D88, -1);
    }
  }

  // ---- Sell form --------------------------------------------------------------

  private void renderSellForm(UiContext g, Rect r, Rect under, boolean enter) {
    long now = g.now;
    renderPane(r);
    MarketData.InvSlot s = slot(sellSlot);
    if (s == null || !s.marketable()) {
      Widgets.emptyState(under == null ? r : new Rect(r.x, r.y, r.w, r.h),
          BAG_GLYPH, "Pick something to sell", "Click an item in your inventory. "
              + "Items that can't be traded are greyed out.");
      if (under != null) {
        renderSlotsInfo(under.x + 2, under.y + 4, under.w);
        Text.paragraph(Text.small, "Greyed out items can't be traded.", under.x + 2, under.y + 18, under.w, 2, 0x6E6B5D, -1);
      }
      return;
    }
    Rect in = r.inset(8);
    // Item being sold.
    Rect ic = new Rect(in.x, in.y, 36, 36);
    Gfx.fillRoundRect(ic.x, ic.y, ic.w, ic.h, 4, 0x0A0D0C, 230);
    Gfx.roundRect(ic.x, ic.y, ic.w, ic.h, 4, 0x7D6127, 256);
    Icons.drawItemFit(s.base, ic.cx(), ic.cy(), 32, Icons.Style.NORMAL, 256);
    int tx = ic.right() + 8;
    Text.draw(Text.bold, Text.fit(Text.bold, s.name, in.right() - tx), tx, in.y + 3, 0xF2D98E, 0);
    Text.draw(Text.small, "You have " + MarketData.fmt(s.owned), tx, in.y + 20, 0xA39D88, -1);

    int y = ic.bottom() + 6;
    // Guide price, cheapest listing and last sale: what a price is judged against.
    MarketData.Item d = detail != null && detail.item == s.base ? detail : null;
    long guide = s.guide;
    long last = d == null ? 0 : d.last;
    // Prefers the live listings from the fetched detail; until it arrives, the slot's own cheapest
    // price is used.
    long cheapest = d != null ? (d.listings.isEmpty() ? 0 : d.listings.get(0).price) : s.cheapest;
    y = line(in, y, "Guide price", guide > 0 ? MarketData.fmt(guide) : "-", 0xECE4CF);
    boolean small = under != null;
    y = line(in, y, small ? "Cheapest now" : "Cheapest listing now",
        cheapest > 0 ? MarketData.fmt(cheapest) : (small ? "none" : "none - you'd be the only seller"),
        cheapest > 0 ? 0xF2D98E : Theme.EMERALD_LIGHT);
    // last is above 0 only when the detail is present, so d is never null where lastMinutes is
    // read.
    y = line(in, y, "Last sale",
        last > 0 ? MarketData.fmt(last) + (small ? "" : "  (" + MarketData.ago(d.lastMinutes) + ")") : "no sales yet",
        last > 0 ? 0xECE4CF : 0x6E6B5D);
    y += small ? 3 : 6;

    int lw = small ? 54 : 64;
    Text.draw(Text.small, "Quantity", in.x, y + 6, 0x6E6B5D, -1);
    int qbW = 34, gap = 3;
    Rect qf = new Rect(in.x + lw, y, in.w - lw - 2 * (qbW + gap), 22);
    if (sellQty.render(g, qf, "How many?", sellQty.value() > s.owned)) focus(sellQty);
    String[] quick = {"1", "All"};
    long[] qv = {1, s.owned};
    for (int i = 0; i < 2; i++) {
      Rect b = new Rect(qf.right() + gap + i * (qbW + gap), y, qbW, 22);
      if (Widgets.button(g, b, K_BTN | (60 + i), quick[i], Widgets.ButtonStyle.GHOST, true)) {
        sellQty.set(qv[i]);
        focus(sellQty);
      }
    }
    y += 27;

    Text.draw(Text.small, "Price each", in.x, y + 6, 0x6E6B5D, -1);
    Rect pf = new Rect(in.x + lw, y, in.w - lw, 22);
    if (sellPrice.render(g, pf, "Coins each", false)) focus(sellPrice);
    y += 26;
    // The yardstick for the warnings and the percent buttons: last sale, else guide, else
    // cheapest.
    long suggest = last > 0 ? last : (guide > 0 ? guide : cheapest);
    y = percentButtons(g, small ? new Rect(in.x, y, in.w, 20) : new Rect(in.x + lw, y, in.w - lw, 20), sellPrice, suggest, K_BTN | 70)
        + (small ? 5 : 8);

    // The quantity in the sums is clamped to what is owned, while the button separately refuses a
    // larger typed value.
    long q = Math.min(sellQty.value(), s.owned);
    long p = sellPrice.value();
    long gross = q * p;
    long tax = taxOn(gross, state.taxBp);
    long net = gross - tax;
    String warn = null;
    // Example: with a usual price of 1000, asking 400 warns and 600 does not. The too-low check
    // comes first and wins over the cheaper-listings note.
    if (p > 0 && suggest > 0 && p * 2 < suggest) {
      warn = "That's less than half the usual price (" + MarketData.shortFmt(suggest) + ").";
    } else if (p > 0 && cheapest > 0 && p > cheapest) {
      warn = "Cheaper listings sell first (" + MarketData.shortFmt(cheapest) + ").";
    }

    Rect sumR, btn;
    if (under != null) { // compact: summary + button stacked under the grid
      sumR = new Rect(under.x, under.y, under.w, 32);
      // The button sits 4 px under the summary but never past the bottom of the space under the
      // grid.
      btn = new Rect(under.x, Math.min(under.bottom() - 26, sumR.bottom() + 4), under.w, 26);
      // In compact mode the warning is shown only if a 12 px line still fits in the form.
      if (warn != null && y + 12 < in.bottom())
        Text.draw(Text.small, Text.fit(Text.small, warn, in.w), in.x, y, 0xEC8A2C, -1);
    } else {
      if (warn != null) {
        Text.draw(Text.small, Text.fit(Text.small, warn, in.w), in.x, y, 0xEC8A2C, -1);
        y += 14;
      }
      sumR = new Rect(in.x, y, in.w, 46);
      btn = new Rect(in.x, Math.min(in.bottom() - 40, sumR.bottom() + 8), in.w, 28);
    }

    Gfx.fillRoundRect(sumR.x, sumR.y, sumR.w, sumR.h, 4, 0x000000, 80);
    Gfx.roundRect(sumR.x, sumR.y, sumR.w, sumR.h, 4, 0x3E3013, 220);
    int sy = sumR.y + 4;
    if (small) {
      Text.draw(Text.small, Text.fit(Text.small,
          gross > 0 ? "Total " + MarketData.fmt(gross) + "   tax " + taxText() + "%: -" + MarketData.fmt(tax)
              : "Set a quantity and a price", sumR.w - 14), sumR.x + 7, sy, 0x6E6B5D, -1);
      Text.draw(Text.small, "You get", sumR.x + 7, sy + 14, 0xECE4CF, -1);
      Text.right(Text.bold, gross > 0 ? MarketData.fmt(net) + " coins" : "-", sumR.right() - 7, sy + 13, Theme.EMERALD_LIGHT, 0);
    } else {
      Text.draw(Text.small, "Total", sumR.x + 7, sy, 0x6E6B5D, -1);
      Text.right(Text.small, gross > 0 ? MarketData.fmt(gross) : "-", sumR.right() - 7, sy, 0xECE4CF, -1);
      sy += 13;
      Text.draw(Text.small, "Sales tax (" + taxText() + "%)", sumR.x + 7, sy, 0x6E6B5D, -1);
      Text.right(Text.small, gross > 0 ? "-" + MarketData.fmt(tax) : "-", sumR.right() - 7, sy, 0xEC8A2C, -1);
      sy += 13;
      Text.draw(Text.small, "You get", sumR.x + 7, sy, 0xECE4CF, -1);
      Text.right(Text.bold, gross > 0 ? MarketData.fmt(net) + " coins" : "-", sumR.right() - 7, sy - 1, Theme.EMERALD_LIGHT, 0);
    }

    boolean slots = state.slotsUsed < state.slotLimit;
    // Also refused while the state says the post is closed.
    boolean ok = q > 0 && p > 0 && sellQty.value() <= s.owned && slots && !busy(now) && !state.closed();
    String label = busy(now) ? "Working..." : !slots ? "All offer slots in use" : "List for sale";
    lastSellButton = btn;
    if (Widgets.button(g, btn, K_BTN | 80, label, Widgets.ButtonStyle.PRIMARY, ok)
        || (enter && (sellQty.focused() || sellPrice.focused()) && ok && !confirm.isOpen())) {
      // The slot rides in the first quantity int as slot * 10000 + part, so slot 3 with a part of
      // 25 is sent as 30025.
      int[] qq = MarketData.split(q);
      int[] pp = MarketData.split(p);
      String msg = "List " + MarketData.fmt(q) + " x " + s.name + " at " + MarketData.fmt(p)
          + " each? When it all sells you get " + MarketData.fmt(net) + " coins (after the "
          + taxText() + "% tax)."
          + (warn != null && p * 2 < suggest ? " That's far below the usual price!" : "");
      // The confirm is drawn as a warning only for a price under half the usual.
      ask("List for sale", msg, "List it", warn != null && p * 2 < suggest, "sell",
          new int[]{sellSlot * 10000 + qq[0], qq[1], pp[0], pp[1]}, now);
    }
    if (!small) renderSlotsInfo(btn.x, btn.bottom() + 4, btn.w);
  }

  private void renderSlotsInfo(int x, int y, int w) {
    String t = "Offer slots: " + state.slotsUsed + " / " + state.slotLimit + " used"
        + (state.slotLimit < state.slotMax ? "  (donators get up to " + state.slotMax + ")" : "");
    Text.draw(Text.small, Text.fit(Text.small, t, w), x, y,
        state.slotsUsed >= state.slotLimit ? 0xEC8A2C : 0x6E6B5D, -1);
  }

  private static int line(Rect in, int y, String label, String value, int color) {
    Text.draw(Text.small, label, in.x, y, 0x6E6B5D, -1);
    int lw = Text.width(Text.small, label) + 8;
    Text.right(Text.small, Text.fit(Text.small, value, in.w - lw), in.right(), y, color, 0);
    // Dotted leader so the eye joins a row's two columns across the gap.
    for (int x = in.x + lw; x < in.right() - Text.width(Text.small, Text.fit(Text.small, value, in.w - lw)) - 6; x += 3)
      Gfx.pixel(x, y + 9, Theme.WELL_EDGE, 200);
    // Every line is 14 px tall, and callers chain the returned y.
    return y + 14;
  }

  /** Tax in basis points of the gross, rounded down, split so the multiply cannot overflow. */
  private static long taxOn(long gross, int bp) {
    // A gross of zero or less pays no tax, so an empty form shows no deduction.
    if (gross <= 0) return 0;
    // Splitting at 10000 keeps each product small: gross / 10000 times bp, plus at most 9999 times
    // bp, where gross * bp itself could overflow a long. Example: gross 12345 at 250 bp is 1 * 250
    // + 2345 * 250 / 10000 = 250 + 58 = 308, the floor of 308.625.
    return (gross / 10000) * bp + (gross % 10000) * bp / 10000;
  }

  // =========================================================================
  // Offers + collect
  // =========================================================================

  private void renderOffers(UiContext g, Rect body, boolean compact) {
    int sw = 214;
    Rect side;
    Rect list;
    if (compact) {
      // In compact mode the collect box is a 64 px strip at the bottom, with a 6 px gap above it.
      side = body.bottomStrip(64);
      list = new Rect(body.x, body.y, body.w, body.h - 70);
    } else {
      side = new Rect(body.right() - sw, body.y, sw, body.h);
      list = new Rect(body.x, body.y, body.w - sw - 10, body.h);
    }

    Text.draw(Text.small, "YOUR OFFERS", list.x + 2, list.y, 0x6E6B5D, -1);
    renderSlotsInfoRight(list.right() - 2, list.y);
    Rect well = new Rect(list.x, list.y + 13, list.w, list.h - 13);
    Widgets.well(well);
    Rect view = well.inset(3);

    List<MarketData.Offer> offers = state.offers;
    if (offers.isEmpty()) {
      Widgets.emptyState(view, BAG_GLYPH, "No offers yet",
          "Sell something in the Sell tab, or place a buy offer from an item's card.");
    } else {
      int rh = 50, gap = 3;
      int content = offers.size() * (rh + gap) - gap;
      int top = offerScroll.begin(g, view, content);
      int rw = view.w - (content > view.h ? ScrollArea.gutter() : 0);
      for (int i = 0; i < offers.size(); i++) {
        int y = i * (rh + gap);
        if (!offerScroll.visible(y, rh)) continue;
        renderOfferCard(g, new Rect(view.x, view.y + y - top, rw, rh), view, offers.get(i), compact);
      }
      offerScroll.end(g);
    }

    renderCollect(g, side, compact);
  }

  private void renderSlotsInfoRight(int rx, int y) {
    String t = state.slotsUsed + " / " + state.slotLimit + " slots used";
    Text.right(Text.small, t, rx, y, state.slotsUsed >= state.slotLimit ? 0xEC8A2C : 0x6E6B5D, -1);
  }

  private void renderOfferCard(UiContext g, Rect row, Rect view, MarketData.Offer o, boolean compact) {
    long now = g.now;
    boolean inView = view.contains(g.mouseX, g.mouseY);
    boolean hot = inView && g.hover(row);
    float a = g.anim(K_OFFER | (o.id & 0xFFFFFF), hot);
    Gfx.fillRoundRect(row.x, row.y, row.w, row.h, 4, 0x070908, 256);
    Gfx.gradientRoundRect(row.x + 1, row.y + 1, row.w - 2, row.h - 2, 3,
        Gfx.mix(Theme.CARD_TOP, Theme.CARD_HOVER, a), Theme.CARD, 256);
    // Side accent: emerald when complete (collect me), blue for buys, gold for sells.
    int accent = o.complete() ? Theme.EMERALD : o.buy() ? 0x6FA8DC : 0xC8A24A;
    Gfx.fillRect(row.x + 1, row.y + 5, 2, row.h - 10, accent, 230);

    Rect slot = new Rect(row.x + 7, row.y + 8, 34, 34);
    Gfx.fillRoundRect(slot.x, slot.y, slot.w, slot.h, 4, 0x0A0D0C, 220);
    Gfx.roundRect(slot.x, slot.y, slot.w, slot.h, 4, Theme.WELL_EDGE, 256);
    Icons.drawItemFit(o.item, slot.cx(), slot.cy(), 32, Icons.Style.NORMAL, 256);

    int tx = slot.right() + 8;
    int btnW = compact ? 58 : 70;
    Rect btn = new Rect(row.right() - btnW - 8, row.y + (row.h - 22) / 2, btnW, 22);
    if (o.complete()) {
      int bw = Widgets.badgeWidth("Complete", false);
      Widgets.badge(row.right() - bw - 10, row.y + 10, "Complete", Theme.EMERALD, null);
      Text.right(Text.small, "collect it", row.right() - 10, row.y + 28, 0x6E6B5D, -1);
    } else if (Widgets.button(g, btn, K_OFFER | (o.id & 0xFFFFFF), "Cancel", Widgets.ButtonStyle.DANGER, !busy(now))) {
      int[] id = MarketData.split(o.id);
      // What is still open: the unfilled part goes back to the collect box.
      long left = o.quantity - o.filled;
      ask("Cancel offer", "Cancel your " + (o.buy() ? "buy" : "sell") + " offer for " + o.name + "? "
          + (o.buy() ? "The coins for the " + MarketData.fmt(left) + " not bought yet"
              : "The " + MarketData.fmt(left) + " not sold yet") + " go to your collect box.",
          "Cancel offer", true, "cancel", id, now);
    }
    // The name and price stop before the badge or the Cancel button, whichever is shown.
    int rightEdge = o.complete() ? row.right() - Widgets.badgeWidth("Complete", false) - 16 : btn.x - 8;
    int bx = tx + Widgets.badge(tx, row.y + 6, o.buy() ? "BUY" : "SELL",
        o.buy() ? 0x6FA8DC : 0xC8A24A, null) + 6;
    String price = MarketData.fmt(o.price) + " ea";
    int pw = Text.width(Text.small, price);
    Text.draw(Text.regular, Text.fit(Text.regular, o.name, rightEdge - bx - pw - 10), bx, row.y + 6, 0xECE4CF, 0);
    Text.right(Text.small, price, rightEdge, row.y + 8, 0xF2D98E, 0);
    Rect bar = new Rect(tx, row.y + 27, Math.max(40, rightEdge - tx), 14);
    // A quantity of zero shows an empty bar instead of dividing by zero.
    float prog = o.quantity <= 0 ? 0 : (float) o.filled / o.quantity;
    String label = (o.buy() ? "Bought " : "Sold ") + MarketData.shortFmt(o.filled) + " / " + MarketData.shortFmt(o.quantity);
    Widgets.progressBar(g, bar, prog, label);
    g.tooltip(row, K_OFFER | (o.id & 0xFFFFFF),
        "Placed " + MarketData.ago(o.minutes) + (o.buy() ? " - fills from sellers at this price or lower"
            : " - sells to the best buyers"));
  }

  // ---- Collect box --------------------------------------------------------------

  private void renderCollect(UiContext g, Rect side, boolean compact) {
    long now = g.now;
    renderPane(side);
    List<MarketData.Boxed> box = state.box;

    if (compact) {
      Rect in = side.inset(6);
      Text.draw(Text.small, "COLLECT BOX", in.x, in.y, 0x6E6B5D, -1);
      Rect cb = new Rect(in.right() - 96, in.y + 14, 96, 30);
      lastCollectButton = cb;
      if (Widgets.button(g, cb, K_BTN | 90, busy(now) ? "Working..." : "Collect all",
          Widgets.ButtonStyle.PRIMARY, !box.isEmpty() && !busy(now))) {
        GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_MARKET, "collect");
        busyUntil = now + 3000;
      }
      if (box.isEmpty()) {
        Text.draw(Text.small, Text.fit(Text.small,
            "Empty - sales and refunds land here.", cb.x - in.x - 6), in.x, in.y + 24, 0xA39D88, -1);
      } else {
        int x = in.x;
        // Items stop before the button; any beyond that are collected but not shown.
        for (int i = 0; i < box.size() && x + 34 < cb.x - 6; i++, x += 37) {
          MarketData.Boxed b = box.get(i);
          Rect s = new Rect(x, in.y + 13, 34, 34);
          Gfx.fillRoundRect(s.x, s.y, s.w, s.h, 3, 0x0A0D0C, 230);
          Gfx.roundRect(s.x, s.y, s.w, s.h, 3, Theme.WELL_EDGE, 256);
          Icons.drawItemFit(b.item, s.cx(), s.cy(), 32, Icons.Style.NORMAL, 256);
          if (b.amount > 1) {
            Text.draw(Text.small, MarketData.shortFmt(b.amount), s.x + 2, s.y + 1, 0xFFFF00, 0);
          }
          g.tooltip(s, K_BTN | (200 + i), MarketData.fmt(b.amount) + " waiting");
        }
      }
      return;
    }

    Rect in = side.inset(8);
    Text.draw(Text.bold, "Collect box", in.x, in.y, 0xF2D98E, 0);
    Text.draw(Text.small, "Sales, purchases and refunds wait here.", in.x, in.y + 16, 0xA39D88, -1);
    Rect g2 = new Rect(in.x, in.y + 34, in.w, 130);
    Widgets.well(g2);
    if (box.isEmpty()) {
      Widgets.emptyState(g2, COIN_GLYPH, "Empty", null);
    } else {
      boxGrid.slot = 36;
      boxGrid.gap = 4;
      boxGrid.render(g, g2.inset(2), new ItemGrid.Cells() {
        public int count() {
          return box.size();
        }

        public int itemId(int i) {
          return box.get(i).item;
        }

        public int amount(int i) {
          // Box amounts are longs but the grid takes ints, so larger amounts are capped for
          // display.
          return (int) Math.min(Integer.MAX_VALUE, box.get(i).amount);
        }

        public Icons.Style style(int i) {
          return Icons.Style.NORMAL;
        }

        public String tooltip(int i) {
          return MarketData.fmt(box.get(i).amount) + " waiting";
        }

        public boolean highlighted(int i) {
          return false;
        }
      });
    }
    Rect cb = new Rect(in.x, g2.bottom() + 8, in.w, 30);
    lastCollectButton = cb;
    if (Widgets.button(g, cb, K_BTN | 90, busy(now) ? "Working..." : "Collect all",
        Widgets.ButtonStyle.PRIMARY, !box.isEmpty() && !busy(now))) {
      GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_MARKET, "collect");
      busyUntil = now + 3000;
    }

    int y = cb.bottom() + 12;
    Widgets.separator(in.x, y, in.w);
    y += 10;
    Text.draw(Text.small, "Offer slots", in.x, y, 0x6E6B5D, -1);
    y += 13;
    // A slot limit of 0 draws an empty bar.
    Widgets.progressBar(g, new Rect(in.x, y, in.w, 14),
        state.slotLimit <= 0 ? 0 : (float) state.slotsUsed / state.slotLimit,
        state.slotsUsed + " / " + state.slotLimit);
    y += 20;
    if (state.slotLimit < state.slotMax) {
      y += Text.paragraph(Text.small, "Donators get up to " + state.slotMax + " slots.", in.x, y, in.w, 2, 0x6E6B5D, -1);
    }
    y += 6;
    // Lines are allowed at 12 px each, with at least one.
    Text.paragraph(Text.small,
        "Offers trade by themselves at the best price, even while you're offline. Sellers pay a "
            + taxText() + "% tax when something sells; buying is tax free.",
        in.x, y, in.w, Math.max(1, (in.bottom() - y) / 12), 0x6E6B5D, -1);
  }

  // =========================================================================
  // Test / harness seams: drive the screen and read what it laid out, without simulating clicks.
  // =========================================================================

  public int selectedItem() {
    return selectedItem;
  }
  public int rowCount() {
    return rows.size();
  }
  public int totalRows() {
    return total;
  }
  public int tab() {
    return tab;
  }
  public boolean confirmOpen() {
    return confirm.isOpen();
  }
  /** True only when the item detail has arrived for the current selection. */
  public boolean detailShown() {
    return detail != null && detail.item == selectedItem;
  }
  public Rect firstRowRect() {
    return lastFirstRow;
  }
  public Rect buyButtonRect() {
    return lastBuyButton;
  }
  public Rect sellButtonRect() {
    return lastSellButton;
  }
  public Rect collectButtonRect() {
    return lastCollectButton;
  }
  /**
   * Switches tab without a click's side effects, such as refetching the sold item.
   */
  public void showTab(int t) {
    tab = t;
    if (t == 0) focusSearch();
    else focus(null);
  }
  public void pickSellSlot(int i) {
    MarketData.InvSlot s = slot(i);
    if (s == null || !s.marketable()) return;
    sellSlot = i;
    sellBase = s.base;
    sellQty.max = Math.max(1L, Math.min(Integer.MAX_VALUE, s.owned));

    // Unlike a click, this always resets quantity and price, even for the same item.
    sellQty.set(s.owned);
    sellPrice.set(s.guide > 0 ? s.guide : s.cheapest);
    focus(sellPrice);
    selectItem(s.base, null);
  }
  public void typeSearch(String text) {
    focusSearch();
    // Goes through onKey, so the debounce and the tab switch apply as they do for real typing.
    for (char ch : text.toCharArray()) onKey(ch);
  }
  public void setBuyQuantity(long q) {
    // Nothing clamps the value here; the buy box flags a quantity above what can be bought.
    buyQty.set(q);
  }
}
