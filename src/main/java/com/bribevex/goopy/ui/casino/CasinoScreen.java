/*
 * Keeps the last parsed copy of each casino view the server sends (lobby, game, history, stake
 * table, item pot, item stats, blackjack state, table covers) and draws one of them each frame.
 * onMessage routes each message type to a reader and, for lobby, game, stake and blackjack, to a
 * handler that also decides what comes to the front and may open or close the panel. onGame and
 * onBj stamp the time each card, flower, flip, roll and result first appears; the render methods
 * turn those stamps into slide, flip, bloom and banner animations. Each frame builds a fresh map
 * of named hit rects and publishes it when the frame ends, so other threads read a finished map;
 * the heads-up display publishes into a separate map while the panel is closed. Outgoing actions
 * go through send(), which drops any action within SEND_GAP_MS of the last one unless the caller
 * first zeroes sentAt.
 */
package com.bribevex.goopy.ui.casino;

import com.bribevex.cache.def.ItemDefinition;
import com.bribevex.goopy.ui.ConfirmDialog;
import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.GoopyUi;
import com.bribevex.goopy.ui.GoopyUiProtocol;
import com.bribevex.goopy.ui.GoopyUiReader;
import com.bribevex.goopy.ui.Icons;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.ScrollArea;
import com.bribevex.goopy.ui.SearchField;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.Theme;
import com.bribevex.goopy.ui.UiContext;
import com.bribevex.goopy.ui.UiScreen;
import com.bribevex.goopy.ui.Widgets;
import com.bribevex.graphics.RSFont;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The gambling panel: the lobby, incoming challenges, the setup card, stake
 * tables and the game view.
 */
public final class CasinoScreen extends UiScreen {

    /** Base for this panel's widget ids. */
    private static final long K = 0x180000000000L;

    /** Minimum gap between sent actions. */
    private static final int SEND_GAP_MS = 250;
    /** Lobby refresh interval. */
    private static final int REFRESH_MS = 3_000;

    /** How long a notice stays in the footer. */
    private static final int NOTICE_MS = 7_000;

    /**
     * Nine seconds after a result, the same span hudWanted uses when it keeps the heads-up card up
     * after a game ends.
     */
    private static final int HUD_AFTER_MS = 9_000;

    /**
     * A tab's index is also its value in tab, show() and viewState(): 0 Games, 1 Rules, 2 Stats, 3
     * History; renderLobby draws one button per entry and renders tab 1 as "Rules" when the full
     * label is too wide.
     */
    static final String[] TABS = {"Games", "Rules & odds", "Stats", "History"};

    /** Game kinds listed in the lobby, in order. */
    static final int[] LOBBY_GAMES = {2, 1, 3};
    /** Game kinds offered in item mode. */
    static final int[] ITEM_GAMES = {2, 1, 3, 4};

    /** Item-stake quantity presets: {@link #QTY_X} is a typed amount, {@link #QTY_ALL} everything. */
    static final int QTY_X = -1;
    /**
     * qtyAmount and renderStakeBar test the literals -1 and -2, so these two values must stay as
     * they are.
     */
    static final int QTY_ALL = -2;
    /**
     * The order must match the labels {"1", "5", "10", "X", "All"} in renderStakeBar; each chip's
     * index picks both its label and its value.
     */
    static final int[] QTYS = {1, 5, 10, QTY_X, QTY_ALL};
    /** The stake-row presets. */
    static final long[] QUICK_STAKES = {100_000, 1_000_000, 10_000_000, 50_000_000};

    // ---- Last parsed views -------------------------------------------------

    private CasinoData.Lobby lobby;
    /**
     * The previous packet is kept until onGame has compared it with the new one: that comparison
     * finds a fresh game, a changed roll and the moment the game first finishes.
     */
    private CasinoData.Game game;
    /**
     * Written by both message 3 and message 6 through different readers; whichever came last is
     * shown.
     */
    private CasinoData.History history;
    /** The open stake table, or null when there is none. */
    private CasinoData.Stake stake;
    /** Items in play for the current game. */
    private CasinoData.Pot pot;
    /**
     * Only drawn on the Stats tab, and only when its has flag is set.
     */
    private CasinoData.ItemStats itemStats;
    /** Blackjack's own view, kept apart from {@link #game}. */
    private CasinoData.Bj bj;
    /**
     * Null hides the cover picker, the cover tags on hosts and the table note in challenges; every
     * reader checks for null first.
     */
    private CasinoData.Covers covers;
    /** The last notice from the server, shown in the footer for a while. */
    private String notice = "";
    /**
     * Taken from the message's own receive time; the footer shows the notice while ctx.now minus
     * this is under NOTICE_MS.
     */
    private long noticeAt;

    // ---- UI state ----------------------------------------------------------

    private int tab = 0;
    /**
     * The setup card shows only when no game is in front and no stake table is open, since
     * renderPanel checks those first.
     */
    private boolean setup;
    /** Whether the game view is in front. */
    private boolean showGame;
    /** The setup card's game and chosen opponent handle. */
    private int setupGame = 2;
    /**
     * 0xFFFF means no opponent picked, the same "no focus" value onLobby checks in focusHandle;
     * sendChallenge uses 65535 (the same number) for "nothing pending".
     */
    private int setupHandle = 0xFFFF;
    /**
     * One million is the second quick-stake preset, so that chip starts out selected.
     */
    private long setupStake = 1_000_000L;
    /** True once a stake has been typed rather than picked from the presets. */
    private boolean customStake;
    /** The game whose rules are on screen. */
    private int rulesGame = 2;
    /** Which incoming challenge the popup shows; -1 = none. */
    private int popupHandle = -1;
    /** Whether the game card is hidden; cleared for each new game. */
    private boolean hudHidden;
    /** Item staking mode. */
    private boolean itemMode;
    /** The quantity-row selection: 1, 5, 10, {@link #QTY_X} or {@link #QTY_ALL}. */
    private int qty = 1;
    /**
     * Time of the last action that went out. send() refuses anything within SEND_GAP_MS of it;
     * callers that must not be dropped (declines, accepts, offers, cover picks) set it to 0 first.
     */
    private long sentAt;
    /**
     * renderPanel asks for a lobby refresh once more than REFRESH_MS has passed since this time;
     * onOpen resets it so the first refresh waits a full interval.
     */
    private long refreshedAt;
    /**
     * Spaces out history requests to one per two seconds, both from the History tab click and from
     * the loading state in renderHistory.
     */
    private long historyAskedAt;

    // ---- Widgets -----------------------------------------------------------

    private final SearchField search = new SearchField(K | 0x0100, 12);
    /**
     * Holds the typed blood-money stake on the setup card; its value() is read by onKey,
     * setStakeText and stakeNow.
     */
    private final StakeField stakeField = new StakeField(K | 0x0101);
    /**
     * Opened by the send or invite button on the setup card; when it reports CONFIRMED,
     * renderPanel calls sendChallenge with the details captured when it opened.
     */
    private final ConfirmDialog confirm = new ConfirmDialog(K | 0x0102);
    /** A custom item quantity. */
    private final StakeField qtyField = new StakeField(K | 0x0103);
    /** Both sides of a stake table scroll, so long item lists stay reachable. */
    private final ScrollArea mineScroll = new ScrollArea(K | 0x0115);
    private final ScrollArea theirsScroll = new ScrollArea(K | 0x0116);
    /**
     * The player list on the setup card, reset when the search text reports a change.
     */
    private final ScrollArea playersScroll = new ScrollArea(K | 0x0110);
    /**
     * Reset whenever another game's rules are picked, so the new text starts at its top.
     */
    private final ScrollArea rulesScroll = new ScrollArea(K | 0x0111);
    /**
     * The history table's scroll, used only when history has rows.
     */
    private final ScrollArea historyScroll = new ScrollArea(K | 0x0112);
    /**
     * The Challenges box in the lobby: in-progress game, outgoing challenge and incoming ones.
     */
    private final ScrollArea challengesScroll = new ScrollArea(K | 0x0113);
    /**
     * The Open hosts box in the lobby.
     */
    private final ScrollArea hostsScroll = new ScrollArea(K | 0x0114);

    // ---- Reveal timeline ---------------------------------------------------

    private long gameKey;
    /** When each of side A's card positions first arrived. */
    private long[] cardAtA = new long[11];
    /**
     * Side B's arrival stamps, which drawHand reads for the dealer row in blackjack.
     */
    private long[] cardAtB = new long[11];
    /** What was last seen at each side B position - 254 = face-down - to catch the flip. */
    private int[] seenB = new int[11];
    /**
     * Set once a side B card that was last seen face-down shows a value; drawHand plays a 300 ms
     * turn-over from that time.
     */
    private long[] flipAtB = new long[11];
    /**
     * Five flowers per side per round; cleared when the round number changes.
     */
    private long[] flowerAtA = new long[5];
    /**
     * Side B's bloom stamps, set 120 ms after side A's so the two rows open slightly apart.
     */
    private long[] flowerAtB = new long[5];
    /** Per-hand card stamps for a split blackjack hand; reset per game. */
    private long[][] cardAtH = new long[2][11];
    /** Set once a split has been seen in this game. */
    private boolean splitSeen;
    /**
     * Round number of the last game packet; a change clears the flower stamps so the next round
     * blooms afresh.
     */
    private int lastRound;
    /**
     * When this game was first seen finished; 0 until then. renderGame delays the result banner
     * from it, and hudWanted keeps the HUD up for nine seconds after it.
     */
    private long resultAt;
    /**
     * When a new die roll arrived; renderFiftyFive settles the spinning die over the following
     * 1000 ms.
     */
    private long rollAt;
    /**
     * First time phase 2 was seen in this game, cleared for each fresh game.
     */
    private long rollingSince;

    /**
     * Registers this screen under the casino screen id; the same id goes with every command sent
     * from here.
     */
    public CasinoScreen() {
        super(GoopyUiProtocol.SCREEN_CASINO);
    }

    // ---- Geometry ----------------------------------------------------------

    private Map<String, Rect> rects = new HashMap<>();
    /** Copy for other threads, swapped in at the end of each frame. */
    private volatile Map<String, Rect> published = new HashMap<>();
    /** The HUD's own rects - read while the panel is closed, so they get their own map. */
    private volatile Map<String, Rect> publishedHud = new HashMap<>();

    /**
     * The open panel's rects win; the HUD map is consulted only when the name is missing and the
     * panel is closed, because the panel's map is emptied whenever the HUD draws.
     */
    public Rect rect(String name) {
        Rect r = published.get(name);
        return r == null && !GoopyUi.isOpen(this) ? publishedHud.get(name) : r;
    }
    /**
     * Merges both maps into a new one; the panel's entries are put last, so they replace any HUD
     * entry with the same name.
     */
    public Map<String, Rect> rects() {
        Map<String, Rect> all = new HashMap<>(publishedHud);
        all.putAll(published);
        return all;
    }

    /**
     * The views below hand out the last parsed objects themselves; each may be null before its
     * first message or after onReset.
     */
    public CasinoData.Lobby lobby() {
        return lobby;
    }

    public CasinoData.Game game() {
        return game;
    }

    public CasinoData.Stake stake() {
        return stake;
    }

    public CasinoData.Pot pot() {
        return pot;
    }

    public CasinoData.Bj blackjack() {
        return bj;
    }

    public CasinoData.Covers covers() {
        return covers;
    }

    /**
     * Only sets the flag; the mode strip click in renderSetup also moves a setupGame of 4 back to
     * 2.
     */
    public void setItemMode(boolean items) {
        itemMode = items;
    }

    /**
     * View numbers: 0 to 3 are lobby tabs, 4 the setup card, 5 the live game. For example show(2)
     * clears the popup, hides the game, leaves setup and selects tab 2; show(5) with no game just
     * hides the game view.
     */
    public void show(int view) {
        popupHandle = -1;
        // The live game is brought forward, but only if there is one.
        if (view == 5) {
            // A request for the game view with no game leaves setup and tab as they were.
            showGame = game != null;
            return;
        }
        showGame = false;
        // Otherwise the setup card or one of the lobby tabs.
        setup = view == 4;
        // Views above 5 clear setup and the game view without touching the tab.
        if (view < 4) {
            tab = view;
        }
    }

    /**
     * The numbering mirrors show(): 5 game, 6 stake offer stage, 7 stake confirm stage, 4 setup,
     * else the tab. A stake table in its confirm stage under the challenge popup reports 17.
     */
    public int viewState() {
        int v = showGame && game != null ? 5
                : stakeShowing() ? (stake.confirmStage() ? 7 : 6) : (setup ? 4 : tab);
        // +10 while the challenge popup is up.
        boolean popup = popupHandle != -1 && lobby != null && lobby.incomingFrom(popupHandle) != null;
        // The popup counts only while its challenger is still listed, the same test renderPanel
        // uses before drawing it.
        return v + (popup ? 10 : 0);
    }

    /**
     * Does not reset the rules scroll, unlike clicking a game in renderRules.
     */
    public void pickRulesGame(int g) {
        rulesGame = g;
    }

    /**
     * Marks the stake as custom even when the text does not parse; then setupStake keeps its last
     * positive value, but stakeNow reports -1 and the send button stays disabled until a positive
     * amount is typed.
     */
    public void setStakeText(String text) {
        stakeField.set(text);
        customStake = true;
        long v = stakeField.value();
        if (v > 0) {
            setupStake = v;
        }
    }

    // ---- UiScreen ----------------------------------------------------------

    @Override
    public int preferredWidth() {
        // 880 by 560 is wider than every compact threshold used below (560 and 640 px), so a panel
        // at its preferred size draws the full layouts.
        return 880;
    }

    @Override
    public int preferredHeight() {
        return 560;
    }

    @Override
    public int minWidth() {
        // At the 500 by 322 minimum, renderLobby, renderSetup and renderStats all fall back to
        // their compact layouts.
        return 500;
    }

    @Override
    public int minHeight() {
        return 322;
    }

    @Override
    public void onMessage(int type, GoopyUiReader in) throws GoopyUiReader.MalformedException {
        // Message types 1 to 9; any other type is ignored. Types 3 and 6 both fill history, and
        // types 3, 5, 6, 7 and 9 only store what they parse.
        if (type == 1) {
            onLobby(CasinoData.readLobby(in));
        } else if (type == 2) {
            onGame(CasinoData.readGame(in));
        } else if (type == 3) {
            history = CasinoData.readHistory(in);
        } else if (type == 4) {
            onStake(CasinoData.readStake(in));
        } else if (type == 5) {
            pot = CasinoData.readItems(in);
        } else if (type == 6) {
            history = CasinoData.readHistory2(in);
        } else if (type == 7) {
            itemStats = CasinoData.readItemStats(in);
        } else if (type == 8) {
            onBj(CasinoData.readBj(in));
        } else if (type == 9) {
            covers = CasinoData.readCovers(in);
        }
    }

    /**
     * Adds stamps only for cards not yet stamped, so a repeated state message never restarts an
     * animation already under way.
     */
    private void onBj(CasinoData.Bj b) {
        // Cards are stamped from the packet's own receive time.
        long now = b.receivedAt;
        // On the first split, each hand's first card keeps the stamp it had on
        // the shared row, so the opening deal is not dealt again.
        if (b.split() && !splitSeen) {
            // Runs once per game; onGame clears splitSeen together with the per-hand stamps when a
            // fresh game starts.
            splitSeen = true;
            for (long[] row : cardAtH) {
                Arrays.fill(row, 0L);
            }
            // Hand 0 takes over the shared row's first card and hand 1 its second. If cardAtA[0]
            // is 1000 and this packet arrived at 1500, hand 0's first card keeps 1000; an
            // unstamped card gets the packet time.
            cardAtH[0][0] = cardAtA[0] == 0 ? now : Math.min(cardAtA[0], now);
            cardAtH[1][0] = cardAtA[1] == 0 ? now : Math.min(cardAtA[1], now);
        }
        // Per-hand stamps for newly arrived cards, staggered.
        if (b.split()) {
            // One counter across both hands, so new cards appear 170 ms apart in hand order: hand
            // 0's new cards first, then hand 1's.
            int stagger = 0;
            // At most two hands are stamped, matching the two rows of cardAtH.
            for (int h = 0; h < b.hands.size() && h < 2; h++) {
                int[] cards = b.hands.get(h).cards;
                for (int i = 0; i < cards.length && i < 11; i++) {
                    if (cardAtH[h][i] == 0) {
                        // Example: after a split each hand has one card; hand 0 draws a second
                        // card and hand 1 draws one too. Hand 0's card is stamped now, hand 1's
                        // now + 170.
                        cardAtH[h][i] = now + stagger;
                        stagger += 170;
                    }
                }
            }
        }
        // Stored last, once all the stamps it needs are set.
        bj = b;
    }

    /** Whether the stake table is on screen rather than a game. */
    private boolean stakeShowing() {
        // An open table hides behind the game view while one is in front; it becomes visible again
        // when showGame is cleared.
        return stake != null && !showGame;
    }

    /**
     * A notice with the table is kept even when the same message closes the table.
     */
    private void onStake(CasinoData.Stake s) {
        if (!s.notice.isEmpty()) {
            notice = s.notice;
            noticeAt = s.receivedAt;
        }
        // Flag 16 closes the table: it is dropped locally and the quantity field loses focus so
        // keys stop going to it.
        if (s.has(16)) {
            // The table was closed.
            stake = null;
            qtyField.setFocused(false);
            return;
        }
        // A table with a different opponent or game is a new one: both scroll areas go back to the
        // top and the quantity chip back to 1. Updates to the same table keep them.
        boolean fresh = stake == null || stake.theirHandle != s.theirHandle || stake.game != s.game;
        stake = s;
        if (fresh) {
            mineScroll.reset();
            theirsScroll.reset();
            qty = 1;
        }
        // A stake is an open table: it supersedes whatever the lobby had up.
        popupHandle = -1;
        setup = false;
        showGame = false;
        // Cancels a pending challenge confirmation so it cannot send while the table is up.
        confirm.cancel();
        // An arriving table opens the panel if it is closed.
        if (!GoopyUi.isOpen(this)) {
            GoopyUi.open(this);
        }
    }

    private void onLobby(CasinoData.Lobby l) {
        lobby = l;
        if (!l.notice.isEmpty()) {
            notice = l.notice;
            noticeAt = l.receivedAt;
        }
        // The server's focused player is adopted as the setup opponent only when it asks to open
        // the panel or asks for the setup view.
        if (l.focusHandle != 0xFFFF && (l.has(1) || l.view == 4)) {
            setupHandle = l.focusHandle;
        }

        // Flag 1 asks for the panel to open; the view to show is then chosen in three steps, the
        // first that applies winning.
        boolean open = l.has(1);
        if (open) {
            // A game keeps the front only while it is unfinished and the lobby also carries flag
            // 32.
            boolean liveGame = game != null && !game.finished() && l.has(32);
            if (l.has(64) && !l.incoming.isEmpty()) {
                // Show the focused incoming challenge, else the newest one.
                CasinoData.Challenge c = l.incomingFrom(l.focusHandle);
                // If the focused handle is not among the incoming challenges, the last listed one
                // is shown. With incoming A, B, C and no match, C is shown.
                popupHandle = (c != null ? c : l.incoming.get(l.incoming.size() - 1)).handle;
                showGame = false;
                setup = false;
                tab = 0;
            } else if (liveGame) {
                // Keep a live game in front.
                showGame = true;
            } else {
                showGame = false;
                // View 4 means setup; views 0 to 3 also select the tab, while view 5 or above
                // leaves the tab unchanged.
                setup = l.view == 4;
                if (l.view < 4) {
                    tab = l.view;
                }
            }
            if (!GoopyUi.isOpen(this)) {
                GoopyUi.open(this);
            }
        } else if (l.view == 4 && GoopyUi.isOpen(this) && !showGame) {
            setup = true;
        }

        // Runs on every lobby update, so a withdrawn or expired challenge closes its popup without
        // further input.
        if (popupHandle != -1 && l.incomingFrom(popupHandle) == null) {
            popupHandle = -1; // no longer listed
        }
    }

    private void onGame(CasinoData.Game g) {
        long now = g.receivedAt;
        // The same two players replaying the same game for the same stake give the same key, which
        // is why a finished game followed by an unfinished one also counts as fresh below.
        long key = ((long) g.game << 56) ^ ((long) g.nameA.hashCode() << 24) ^ g.nameB.hashCode() ^ g.stake * 31L;
        // A different game, or a restart after a finished one, resets the reveal timeline.
        boolean fresh = game == null || key != gameKey || (game.finished() && !g.finished());
        // A fresh game wipes every timeline array and the per-game views, so nothing from the last
        // game animates into the new one.
        if (fresh) {
            gameKey = key;
            // The pot and blackjack views belong to the old game; their own messages bring new
            // ones.
            pot = null;
            bj = null;
            splitSeen = false;
            for (long[] row : cardAtH) {
                Arrays.fill(row, 0L);
            }
            Arrays.fill(cardAtA, 0L);
            Arrays.fill(cardAtB, 0L);
            // -1 instead of 254, so the first card seen at each dealer position is never taken as
            // a turn-over.
            Arrays.fill(seenB, -1);
            Arrays.fill(flipAtB, 0L);
            Arrays.fill(flowerAtA, 0L);
            Arrays.fill(flowerAtB, 0L);
            // Synced to the new game's round so the round check below does not clear the flowers
            // again.
            lastRound = g.round;
            resultAt = 0;
            rollAt = 0;
            rollingSince = 0;
            hudHidden = false; // a new game shows the card again
        }

        // Stamps are staggered 170 ms apart in the order the loop meets new cards.
        int stagger = 0;
        // Walking both sides by index stamps them alternately. A fresh two-and-two deal received
        // at time T gives A0 = T, B0 = T + 170, A1 = T + 340, B1 = T + 510.
        int n = Math.max(g.cardsA.length, g.cardsB.length);
        for (int i = 0; i < n; i++) {
            if (i < g.cardsA.length && cardAtA[i] == 0) {
                cardAtA[i] = now + stagger;
                stagger += 170;
            }
            if (i < g.cardsB.length) {
                if (cardAtB[i] == 0) {
                    cardAtB[i] = now + stagger;
                    stagger += 170;
                } else if (seenB[i] == 254 && g.cardsB[i] != 254) {
                    flipAtB[i] = now;
                }
                // Recorded on every packet so the next packet can tell whether the card has
                // turned.
                seenB[i] = g.cardsB[i];
            }
        }
        // A new round clears the bloom stamps so all flowers grow again; the loop below stamps
        // those already present.
        if (g.round != lastRound) {
            Arrays.fill(flowerAtA, 0L);
            Arrays.fill(flowerAtB, 0L);
            lastRound = g.round;
        }
        // Flowers present get a stamp if they have none (side B 120 ms later); positions past the
        // current count are cleared so they bloom again when refilled.
        for (int i = 0; i < 5; i++) {
            if (i < g.flowersA.length && flowerAtA[i] == 0) {
                flowerAtA[i] = now;
            }
            if (i >= g.flowersA.length) {
                flowerAtA[i] = 0;
            }
            if (i < g.flowersB.length && flowerAtB[i] == 0) {
                flowerAtB[i] = now + 120;
            }
            if (i >= g.flowersB.length) {
                flowerAtB[i] = 0;
            }
        }
        // Only the first phase-2 packet of a game sets this; later ones keep the original time.
        if (g.phase == 2 && rollingSince == 0) {
            rollingSince = now;
        }
        // A roll is new when it is positive and differs from the previous packet's, or the game is
        // fresh; either side's new roll restarts the settle animation.
        if ((g.rollA > 0 && (game == null || game.rollA != g.rollA || fresh))
                || (g.rollB > 0 && (game == null || game.rollB != g.rollB || fresh))) {
            rollAt = now;
        }
        // Stamped only on the step from unfinished to finished (or for a fresh game that arrives
        // already finished), so later finished packets keep the banner's start time.
        if (g.finished() && (game == null || !game.finished() || fresh)) {
            resultAt = now;
        }

        // Replaced only after every comparison above has read the old packet.
        game = g;
        // Flag 1 brings the game forward: it closes any popup and clears the footer notice.
        if (g.has(1)) {
            popupHandle = -1;
            notice = "";
            // Game 3 runs with the panel closed until it has finished.
            if (g.game == 3 && !g.finished()) {
                // showGame is set even though the panel is closed, so reopening lands on the game;
                // hudWanted draws the HUD only while the panel is closed.
                showGame = true;
                if (GoopyUi.isOpen(this)) {
                    GoopyUi.close();
                }
            } else {
                // Any other game, or a finished flower game, is shown in the panel, which opens if
                // needed.
                showGame = true;
                setup = false;
                if (!GoopyUi.isOpen(this)) {
                    GoopyUi.open(this);
                }
            }
        }
    }

    @Override
    public void onOpen() {
        // Restarting the refresh clock means the first automatic refresh comes REFRESH_MS after
        // opening.
        refreshedAt = System.currentTimeMillis();
        search.setFocused(false);
        stakeField.setFocused(false);
    }

    @Override
    public void onClose() {
        // Cancelling first drops any pending challenge confirmation so it cannot fire after the
        // panel is gone.
        confirm.cancel();
        // Tells the server the panel closed; runtime exceptions are swallowed so closing always
        // finishes.
        try {
            GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_CASINO, "close");
        } catch (RuntimeException ignored) {
            // closing must never throw on the way out
        }
    }

    @Override
    public void onReset() {
        // Drops every server view and returns the panel to the lobby's first tab; picked game,
        // stake, mode and the timeline arrays remain, and the next game packet is fresh because
        // game is null.
        lobby = null;
        game = null;
        history = null;
        stake = null;
        pot = null;
        itemStats = null;
        bj = null;
        covers = null;
        popupHandle = -1;
        showGame = false;
        setup = false;
        tab = 0;
        notice = "";
    }

    /** Send with the local pacing floor. Returns whether it actually went out. */
    private boolean send(String action, int... payload) {
        // Example: an action at 1000 ms goes out, one at 1100 ms is dropped (100 < 250) and
        // returns false, one at 1300 ms goes out. Zeroing sentAt first makes now - 0 exceed the
        // gap, so that action always goes out.
        long now = System.currentTimeMillis();
        if (now - sentAt < SEND_GAP_MS) {
            return false;
        }
        sentAt = now;
        GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_CASINO, action, payload);
        return true;
    }

    // ---- Input -------------------------------------------------------------

    @Override
    public boolean onKey(int key) {
        // While the confirm dialog is open it takes every key; only Enter or Return does anything.
        // After it come the quantity field, the stake field and the search, and the first focused
        // one gets the key.
        if (confirm.isOpen()) {
            if (key == '\n' || key == '\r') {
                confirm.confirmByKey();
            }
            return true;
        }
        // The quantity field only takes keys while the stake table is visible.
        if (qtyField.focused() && stakeShowing()) {
            if (key == '\n' || key == '\r') {
                qtyField.setFocused(false);
                return true;
            }
            boolean used = qtyField.key(key);
            // A typed amount selects the custom quantity.
            if (qtyField.value() > 0) {
                // Any positive typed amount selects the X chip, so the next item click uses the
                // typed quantity.
                qty = QTY_X;
            }
            return used;
        }
        // Only on the setup card; a positive value becomes setupStake and makes the stake custom.
        if (stakeField.focused() && setup && !showGame) {
            if (key == '\n' || key == '\r') {
                stakeField.setFocused(false);
                return true;
            }
            boolean used = stakeField.key(key);
            long v = stakeField.value();
            if (v > 0) {
                setupStake = v;
                customStake = true;
            }
            return used;
        }
        if (search.focused() && setup && !showGame) {
            if (key == '\n' || key == '\r') {
                // Enter asks the server to find a name only when something was typed and nobody
                // nearby matches it; an empty encoded query sends nothing.
                if (!search.isEmpty() && filteredPlayers().isEmpty()) {
                    int[] q = CasinoData.encodeQuery(search.text());
                    if (q.length > 0) {
                        send("find", q);
                    }
                }
                return true;
            }
            return search.key(key);
        }
        // Unhandled keys return false so they can pass on.
        return false;
    }

    @Override
    public boolean onEscape() {
        // Escape peels one layer per press, topmost first: confirm dialog, challenge popup, stake
        // table (declined), setup card, then a finished game. An unfinished game is left in front
        // and returns false.
        if (confirm.isOpen()) {
            confirm.cancel();
            return true;
        }
        if (popupHandle != -1) {
            popupHandle = -1;
            return true;
        }
        if (stakeShowing()) {
            declineStake();
            return true;
        }
        if (setup && !showGame) {
            setup = false;
            return true;
        }
        if (showGame && game != null && game.finished()) {
            showGame = false;
            return true;
        }
        return false;
    }

    /** Declines the open stake and drops it locally. */
    private void declineStake() {
        // Zeroing sentAt makes the decline go out even right after another action.
        sentAt = 0; // bypass the send pacing
        send("sdecline");
        // The table is dropped locally at once rather than waiting for the server's close message.
        stake = null;
        qtyField.setFocused(false);
    }

    // ---- Rendering ---------------------------------------------------------

    /** Whether a game is in progress. */
    private boolean liveGame() {
        // True while an unfinished game is held, whether or not it is in front.
        return game != null && !game.finished();
    }

    /** The frame's subtitle: the game and opponent, or the wallet. */
    private String subtitle(Rect panel) {
        // A game in front shows game and opponent; otherwise the wallet, once a lobby has arrived.
        String s;
        if (showGame && game != null) {
            s = CasinoData.gameName(game.game) + " - "
                    + (game.you == 2 ? game.nameA + " vs " + game.nameB : "vs " + opponentLabel(game));
        } else if (lobby != null) {
            s = "Blood money " + CasinoData.commas(lobby.bloodMoney) + "  -  Mithril seeds " + lobby.seeds;
        } else {
            s = "";
        }
        // Fit into the room left beside the title and the frame's buttons.
        int room = panel.w - 12 - 40 - 30 - Text.width(Text.bold, "Goopy Casino") - 10;
        // The room is the panel width minus margins, the frame's buttons and the title, so the
        // subtitle never runs into them.
        return Text.fit(Text.small, s, room);
    }

    /** The opponent's name as shown in the subtitle. */
    static String opponentLabel(CasinoData.Game g) {
        // In games 2 and 1 side B is the host. For player A facing "Max": game 2 gives "Max's
        // dealer", game 1 "Max (host)", any other game "Max". Any other seat gets side A's name.
        boolean hostGame = g.game == 2 || g.game == 1;
        if (g.you == 0) {
            return hostGame ? g.nameB + (g.game == 2 ? "'s dealer" : " (host)") : g.nameB;
        }
        return g.nameA; // otherwise the opponent is side A
    }

    @Override
    public void render(UiContext ctx, Rect panel) {
        // A new map each frame, so rects from views no longer drawn disappear.
        rects = new HashMap<>();
        try {
            renderPanel(ctx, panel);
        } finally {
            // Published even when rendering throws.
            published = rects;
        }
    }

    private void renderPanel(UiContext ctx, Rect panel) {
        Widgets.Frame f = Widgets.frame(ctx, panel, "Goopy Casino", subtitle(panel));
        // Closing the frame while a stake table shows declines it first, so the table is not left
        // open.
        if (f.closeClicked) {
            if (stakeShowing()) {
                declineStake();
            }
            GoopyUi.close();
            return;
        }
        // Nothing to draw until the lobby, a game or a table has arrived.
        if (lobby == null && game == null && stake == null) {
            Widgets.emptyState(f.content, null, "Shuffling the decks...", null);
            return;
        }

        // While a confirm dialog or the challenge popup is up, the body
        // underneath must not take clicks meant for it.
        boolean popup = popupHandle != -1 && lobby != null && lobby.incomingFrom(popupHandle) != null;
        // Input is off for the body while the dialog or popup is up, and turned back on below
        // before those are drawn.
        ctx.inputEnabled = !confirm.isOpen() && !popup;
        // Automatic refresh runs only on the lobby or setup card, never during a game or an open
        // table.
        if (!showGame && stake == null && lobby != null && ctx.now - refreshedAt > REFRESH_MS) {
            refreshedAt = ctx.now;
            GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_CASINO, "refresh");
        }
        // The footer takes the bottom 16 px and the body stops 4 px above it.
        Rect c = f.content.inset(8, 6);
        int footH = 16;
        Rect body = new Rect(c.x, c.y, c.w, c.h - footH - 4);
        Rect foot = new Rect(c.x, c.bottom() - footH, c.w, footH);

        // One body per frame in priority order: game, stake table, setup card, lobby. A table
        // hides behind a game in front.
        if (showGame && game != null) {
            renderGame(ctx, body);
        } else if (stake != null) {
            renderStake(ctx, body);
        } else if (setup && lobby != null) {
            renderSetup(ctx, body);
        } else if (lobby != null) {
            renderLobby(ctx, body);
        }

        renderFooter(ctx, foot);

        // An incoming challenge opens as a popup over the panel.
        ctx.inputEnabled = !confirm.isOpen();
        // The popup takes input unless the confirm dialog is open over it.
        if (popup) {
            renderPopup(ctx, panel, lobby.incomingFrom(popupHandle));
        }
        // The dialog is drawn last with input on, so it takes the clicks; on CONFIRMED the details
        // captured when it opened are sent.
        ctx.inputEnabled = true;
        ConfirmDialog.Result r = confirm.render(ctx, panel);
        if (r == ConfirmDialog.Result.CONFIRMED) {
            sendChallenge();
        }
        // A shown stake owns the window: nothing behind it takes clicks.
        if (stakeShowing()) {
            // Runs after everything else is drawn, so no click falls through to what lies under
            // the panel.
            ctx.swallowAllClicks();
        }
    }

    private void renderFooter(UiContext ctx, Rect foot) {
        String text;
        int color;
        // The stake table's slot line wins unless a notice younger than NOTICE_MS is showing.
        if (stakeShowing() && (notice.isEmpty() || ctx.now - noticeAt >= NOTICE_MS)) {
            CasinoData.Stake s = stake;
            // Tight when the win needs more slots than are free: needing 6 with 4 free switches to
            // the amber bank warning.
            boolean tight = s.slotsNeeded > s.freeSlots;
            text = tight
                    ? "If you win you need " + s.slotsNeeded + " free slots (you'll have " + s.freeSlots
                            + ") - the rest goes to your bank, then ::gambleclaim."
                    : "If you win: " + s.slotsNeeded + " inventory slots needed, " + s.freeSlots
                            + " free. Values are estimates.";
            // Fall back to a shorter line when the long one does not fit.
            if (Text.width(Text.small, text) > foot.w - 8) {
                // The short forms keep the same numbers and only cut wording.
                text = tight
                        ? "Win needs " + s.slotsNeeded + " slots (" + s.freeSlots
                                + " free): the rest goes to the bank / ::gambleclaim."
                        : "Win needs " + s.slotsNeeded + " slots, " + s.freeSlots + " free. Values are estimates.";
            }
            // Amber when slots run short, grey otherwise.
            color = tight ? 0xFFB35C : 0x6E6B5D; // amber when the slots run short
        } else if (lobby != null && !lobby.why.isEmpty() && !(showGame && game != null)) {
            text = lobby.why;
            color = 0xFF5F57;
        } else if (!notice.isEmpty() && ctx.now - noticeAt < NOTICE_MS) {
            text = notice;
            color = 0xF2D98E;
        } else if (showGame && game != null) {
            text = "The server deals every card, roll and flower; stakes are held by the house until the result.";
            color = 0x6E6B5D;
        } else {
            text = "Stakes are escrowed by the server - no trust needed. No house tax: the winner takes the whole pot.";
            color = 0x6E6B5D;
        }
        // Prefer a shorter line over a clipped one.
        if (Text.width(Text.small, text) > foot.w - 8) {
            // Only the two stock lines have shorter forms; anything else is clipped by Text.fit
            // below.
            if (text.startsWith("Stakes are escrowed")) {
                text = "Stakes are held by the server. No house tax.";
            } else if (text.startsWith("The server deals")) {
                text = "The server deals every card, roll and flower.";
            }
        }
        // A faded rule over the footer separates it from the body.
        Gfx.hlineFade(foot.x, foot.y - 2, foot.w, 0x7D6127, 160);
        Text.center(Text.small, Text.fit(Text.small, text, foot.w - 8), foot.cx(), Text.centerY(Text.small, foot.y, foot.h),
                color, 0);
    }





    /** One tabbed lobby body: tabs and balance in a slim bar, the active tab's
     *  content beneath. */
    private void renderLobby(UiContext ctx, Rect body) {
        // The last tab takes whatever width is left after the rounding. With a 700 px bar and a
        // 100 px balance pill: tabsW = 594, tw = (594 - 12) / 4 = 145, and the last tab is 594 - 3
        // × 149 = 147 px.
        int th = 22;                                   // tab strip
        Rect bar = body.top(th);
        String bal = CasinoData.shortAmount(lobby.bloodMoney) + " bm";
        int balW = Text.width(Text.bold, bal) + 30;
        // Below 560 px the balance pill is dropped and the tabs take the full bar.
        boolean compact = body.w < 560;                // small frames drop the balance pill
        int tabsW = bar.w - (compact ? 0 : balW + 6);
        int tw = (tabsW - (TABS.length - 1) * 4) / TABS.length;
        for (int i = 0; i < TABS.length; i++) {
            Rect t = new Rect(bar.x + i * (tw + 4), bar.y, i == TABS.length - 1
                    ? bar.x + tabsW - (bar.x + i * (tw + 4)) : tw, th);
            // Published as "tab0" to "tab3" so code outside the frame can find each tab.
            rects.put("tab" + i, t);
            boolean sel = tab == i;
            boolean hot = ctx.hover(t);
            // Each tab has its own animation id, K | 0x200 | index, so hover fades stay separate.
            float a = ctx.anim(0x180000000200L | i, hot);
            Gfx.fillRoundRect(t.x, t.y, t.w, t.h, 4, sel ? 2759948
                    : Gfx.mix(Theme.CARD, Theme.CARD_HOVER, a), 240);
            Gfx.roundRect(t.x, t.y, t.w, t.h, 4, sel ? 13148746 : Gfx.mix(Theme.WELL_EDGE, 8216871, a), 240);
            if (sel) {
                Gfx.fillRect(t.x + 8, t.bottom() - 3, t.w - 16, 2, 13148746, 240);
                Gfx.hline(t.x + 4, t.y + 1, t.w - 8, 15915406, 60);
            }
            // Only "Rules & odds" has a short form; other labels are clipped by Text.fit.
            String label = Text.width(Text.bold, TABS[i]) > t.w - 10 && i == 1 ? "Rules" : TABS[i];
            Text.center(Text.bold, Text.fit(Text.bold, label, t.w - 8), t.cx(),
                    Text.centerY(Text.bold, t.y, t.h - 2),
                    sel ? 15915406 : Gfx.mix(10722696, 15525071, a), 0);
            // A pulsing dot on the Games tab while incoming challenges wait.
            if (i == 0 && !lobby.incoming.isEmpty())   // challenges waiting
                Gfx.fillCircle(t.right() - 7, t.y + 7, 3.5f, 14899821, (int) (170 + 80 * ctx.pulse()));
            if (ctx.clicked(t)) {
                tab = i;
                // Opening History also asks the server for it, at most once every two seconds.
                if (i == 3 && ctx.now - historyAskedAt > 2000) {
                    historyAskedAt = ctx.now;
                    send("history");
                }
            }
        }
        if (!compact) {   // balance pill
            Rect b = new Rect(bar.right() - balW, bar.y, balW, th);
            Gfx.fillRoundRect(b.x, b.y, b.w, b.h, 11, 854279, 230);
            Gfx.roundRect(b.x, b.y, b.w, b.h, 11, 8216871, 230);
            CasinoGfx.chip(b.x + 11, b.cy(), 7, 13117500, 256);
            Text.draw(Text.bold, bal, b.x + 22, Text.centerY(Text.bold, b.y, b.h), 15915406, 0);
            // The pill shows a short amount; the tooltip gives the full one.
            ctx.tooltip(b, 0x180000000210L, CasinoData.bm(lobby.bloodMoney) + " in your inventory");
        }
        // The tab's content starts 6 px under the strip.
        Rect area = new Rect(body.x, body.y + th + 6, body.w, body.h - th - 6);
        // Any tab value other than 1, 2 or 3 draws the Games tab.
        if (tab == 1) renderRules(ctx, area);
        else if (tab == 2) renderStats(ctx, area);
        else if (tab == 3) renderHistory(ctx, area);
        else renderGames(ctx, area);
    }


    /** Draw a small titled box (accent bar + title) and return its inner rect. */
    static Rect box(Rect r, String heading, int accent) {
        // Draws the well, an 18 px heading band tinted by accent and the title, then returns what
        // is left. For r at (0, 0, 200, 100) the inner rect is (5, 23, 190, 73).
        Widgets.well(r);
        Gfx.gradientV(r.x + 1, r.y + 1, r.w - 2, 18, Gfx.blend(accent, 0x000000, 200), 592907, 220);
        Gfx.hline(r.x + 4, r.y + 19, r.w - 8, Gfx.blend(accent, 0x000000, 90), 200);
        Text.draw(Text.small, heading, r.x + 8, r.y + 4, Gfx.mix(accent, 16777215, 0.45f), 0);
        return new Rect(r.x + 5, r.y + 23, r.w - 10, r.h - 27);
    }

    private void renderGames(UiContext ctx, Rect area) {
        // Below 280 px height the three cards get a short row and drop their extra lines.
        boolean compact = area.h < 280;                // small frames give a compact card row
        // Compact: at least 112 px or 52 % of the height. Otherwise at most 220 px or 54 %. Area
        // 400 px high gives min(220, 216) = 216; compact 250 gives max(112, 130) = 130.
        int cardsH = compact ? Math.max(112, area.h * 52 / 100)
                             : Math.min(220, area.h * 54 / 100);
        Rect row = area.top(cardsH);
        // Three cards with 6 px gaps; the last one takes the rounding remainder, so 600 px gives
        // 196, 196 and 196.
        int gw = (row.w - 12) / 3;
        for (int i = 0; i < 3; i++) {
            Rect r = new Rect(row.x + i * (gw + 6), row.y, i == 2 ? row.right() - (row.x + i * (gw + 6)) : gw, row.h);
            gameCard(ctx, r, LOBBY_GAMES[i], compact);
        }
        // Under the cards the rest is split in two: challenges on the left, hosts on the right.
        Rect bottom = new Rect(area.x, row.bottom() + 6, area.w, area.bottom() - row.bottom() - 6);
        int lw = (bottom.w - 6) / 2;
        renderChallenges(ctx, new Rect(bottom.x, bottom.y, lw, bottom.h));
        renderHosts(ctx, new Rect(bottom.x + lw + 6, bottom.y, bottom.right() - bottom.x - lw - 6, bottom.h));
    }

    /** One-line pitch shown on the lobby card under the game name. */
    static String tagline(int game) {
        // Any game other than 1 or 2 gets the five-flower line.
        switch (game) {
            case 1:                         return "The host rolls 1-100";
            case 2:                         return "Beat the host's dealer to 21";
            default:                        return "Best five-flower hand wins";
        }
    }

    /** Odds line for the lobby card, reading the winning floor off the lobby when known. */
    private String oddsLine(int game) {
        switch (game) {
            // The winning floor comes from the lobby, or 55 before one arrives; the percentages
            // are fixed text.
            case 1:                         return (lobby == null ? 55 : lobby.winFrom) + "+ wins: 46% / 54%";
            case 2:                         return "Dealer stands on 17";
            default:                        return "Even game: 50% / 50%";
        }
    }

    /** The host-side requirement line: seeds for game 3, a dice bag holder otherwise. */
    private String needs(int game) {
        // Game 3 needs seeds; the count falls back to 5 before a lobby arrives.
        if (game == 3)
            return "Needs " + (lobby == null ? 5 : lobby.seedsNeeded) + " mithril seeds each";
        return "A dice bag holder hosts";
    }

    private void gameCard(UiContext ctx, Rect r, int g, boolean compact) {
        int accent = CasinoGfx.accent(g);
        boolean hot = ctx.hover(r);
        // The anim id mixes in the game kind so each card fades on its own.
        float a = ctx.anim(0x180000000300L | g, hot);
        // Game-tinted ground, top accent, and a glow on hover.
        // Border + tint step with the eased hover.
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 6, 263429, 256);
        // The tint moves from a dark base toward the accent as the hover eases in, starting at 60
        // % of the way.
        Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 5,
                Gfx.mix(1581084, Gfx.blend(accent, 0x000000, 200), 0.60f + 0.40f * a),
                658699, 256);
        Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 5, Gfx.mix(8216871, accent, a), 256);
        Gfx.fillRect(r.x + 6, r.y + 2, r.w - 12, 2, accent, 200);
        // The glow starts as soon as the hover animation is above zero and grows with it.
        if (a > 0) Gfx.glow(r.x, r.y, r.w, r.h, 6, accent, (int) (60 * a), 4);

        int btnH = compact ? 20 : 24;
        // The icon shrinks with card height but never below 26 px: a compact 112 px card gives
        // min(40, 30) = 30.
        int iconSize = compact ? Math.min(40, r.h - 82) : Math.min(68, r.h - 120);
        iconSize = Math.max(26, iconSize);
        // Time plus the game kind as phase offset keeps the three icons bobbing out of step; hover
        // makes the bob larger.
        float bob = (float) Math.sin(ctx.now / 500.0 + g) * (hot ? 1.5f : 0.6f);
        CasinoGfx.gameIcon(g, r.cx(), r.y + 8 + iconSize / 2f + bob, iconSize, 256);

        int ty = r.y + 12 + iconSize;
        Text.center(Text.bold, CasinoData.gameName(g), r.cx(), ty, 15915406, 0);
        ty += 15;
        Text.center(Text.small, Text.fit(Text.small, tagline(g), r.w - 10), r.cx(), ty, 15525071, 0);
        ty += 12;
        // The odds line is dropped only on compact cards 130 px high or less.
        if (!compact || r.h > 130) {
            Text.center(Text.small, Text.fit(Text.small, oddsLine(g), r.w - 10), r.cx(), ty,
                    Gfx.mix(accent, 16777215, 0.40f), 0);
            ty += 12;
        }
        if (!compact) {
            Text.center(Text.small, Text.fit(Text.small, needs(g), r.w - 10), r.cx(), ty, 10722696, 0);
            ty += 12;
            // The stake range, shown when there is room above the buttons.
            if (ty + 14 < r.bottom() - btnH - 10 && lobby != null) {
                // Shown only when the range fits above the buttons and a lobby has arrived.
                String range = "Stakes " + CasinoData.shortAmount(lobby.minStake) + " - "
                        + CasinoData.shortAmount(lobby.maxStake) + " each";
                int pw = Text.width(Text.small, range) + 12;
                Gfx.fillRoundRect(r.cx() - pw / 2, ty + 3, pw, 14, 7, 0x000000, 120);
                Text.center(Text.small, range, r.cx(), ty + 4, 15915406, 0);
            }
        }
        // Play takes 62 % of the inner width and "?" the rest, less a 4 px gap.
        Rect play = new Rect(r.x + 8, r.bottom() - btnH - 7, (r.w - 16) * 62 / 100, btnH);
        Rect rules = new Rect(play.right() + 4, play.y, r.right() - 8 - play.right() - 4, btnH);
        rects.put("play" + g, play);
        rects.put("rules" + g, rules);
        // Play opens the setup card for this game; the opponent picked earlier stays selected.
        if (Widgets.button(ctx, play, 0x180000000310L | g, "Play", Widgets.ButtonStyle.PRIMARY, true)) {
            setupGame = g;
            setup = true;
            search.setFocused(false);
        }
        // "?" jumps to the Rules tab on this game's page, scrolled to the top.
        if (Widgets.button(ctx, rules, 0x180000000320L | g, "?", Widgets.ButtonStyle.SECONDARY, true)) {
            rulesGame = g;
            tab = 1;
            rulesScroll.reset();
        }
        ctx.tooltip(rules, 0x180000000330L | g, "Rules and odds of " + CasinoData.gameName(g));
    }

    private void renderChallenges(UiContext ctx, Rect r) {
        // The heading counts incoming challenges and turns red while there are any.
        int nIn = lobby.incoming.size();
        Rect in = box(r, "Challenges" + (nIn > 0 ? " (" + nIn + ")" : ""),
                nIn > 0 ? 14899821 : 13148746);
        int rowH = 30;
        // Entry order: an in-progress match (return to table), your own outgoing
        // challenge, then incoming challenges, newest first.
        List<Object> rows = new ArrayList<>();
        // The string "game" is a marker for the return-to-game row; the loop below tells it apart
        // with equals.
        if (lobby.has(32) && game != null && !game.finished()) rows.add("game");
        if (lobby.outgoing != null) rows.add(lobby.outgoing);
        // Walks the incoming list from its end, so the last entry in the list is drawn first.
        for (int i = nIn - 1; i >= 0; i--) rows.add(lobby.incoming.get(i));
        if (rows.isEmpty()) {
            Text.center(Text.small, "No challenges right now.", in.cx(), in.y + Math.max(2, in.h / 2 - 16),
                    10722696, 0);
            String hint = Text.width(Text.small, "Press Play, or right-click a player > Gamble-with.") <= in.w - 8
                    ? "Press Play, or right-click a player > Gamble-with."
                    : "Press Play or use Gamble-with.";
            Text.center(Text.small, Text.fit(Text.small, hint, in.w - 8), in.cx(),
                    in.y + Math.max(14, in.h / 2 - 4), 7236445, 0);
            return;
        }
        // begin() returns the scroll offset for content of rows × 33 px.
        int top = challengesScroll.begin(ctx, in, rows.size() * (rowH + 3));
        // The scrollbar gutter is reserved only when the rows overflow the box.
        int w = in.w - (rows.size() * (rowH + 3) > in.h ? ScrollArea.gutter() : 0);
        for (int i = 0; i < rows.size(); i++) {
            // Row positions come from the index, so skipped rows do not shift the ones below.
            int y = in.y - top + i * (rowH + 3);
            if (!challengesScroll.visible(i * (rowH + 3), rowH)) continue;
            Rect row = new Rect(in.x, y, w, rowH);
            Object o = rows.get(i);
            Gfx.fillRoundRect(row.x, row.y, row.w, row.h, 4, Theme.CARD, 230);
            if ("game".equals(o)) {
                Gfx.roundRect(row.x, row.y, row.w, row.h, 4, Theme.EMERALD, 220);
                CasinoGfx.gameIcon(game.game, row.x + 14, row.cy(), 20, 256);
                Text.draw(Text.regular, Text.fit(Text.regular,
                                CasinoData.gameName(game.game) + " in progress", row.w - 110),
                        row.x + 28, Text.centerY(Text.regular, row.y, row.h), Theme.EMERALD_LIGHT, 0);
                Rect b = new Rect(row.right() - 70, row.y + 5, 64, row.h - 10);
                rects.put("return", b);
                // Return brings the game forward and asks the server to send the game again.
                if (Widgets.button(ctx, b, 0x180000000400L, "Return", Widgets.ButtonStyle.PRIMARY, true)) {
                    showGame = true;
                    send("game");
                }
            } else if (o == lobby.outgoing) {
                CasinoData.Challenge c = lobby.outgoing;
                Gfx.roundRect(row.x, row.y, row.w, row.h, 4, 8216871, 220);
                CasinoGfx.gameIcon(c.game, row.x + 14, row.cy(), 20, 256);
                // The countdown comes from the challenge and the frame time.
                int left = c.secondsLeft(ctx.now);
                Text.draw(Text.small, Text.fit(Text.small, "You -> " + c.name, row.w - 104), row.x + 28,
                        row.y + 3, 15525071, 0);
                Text.draw(Text.small, Text.fit(Text.small,
                                CasinoData.gameName(c.game) + "  "
                                        + (c.stake == 0 ? "Items" : CasinoData.shortAmount(c.stake))
                                        + "  - waiting " + left + "s", row.w - 104),
                        row.x + 28, row.y + 15, 10722696, 0);
                Rect b = new Rect(row.right() - 70, row.y + 5, 64, row.h - 10);
                rects.put("cancel", b);
                // Cancel is paced like any other action, so it can be dropped right after another
                // send.
                if (Widgets.button(ctx, b, 0x180000000401L, "Cancel", Widgets.ButtonStyle.SECONDARY, true)) {
                    send("cancel");
                }
            } else {
                // Incoming challenge: pulsing border, full highlight on hover; Answer opens the answer modal.
                CasinoData.Challenge c = (CasinoData.Challenge) o;
                boolean hot = ctx.hover(row);
                Gfx.roundRect(row.x, row.y, row.w, row.h, 4,
                        Gfx.mix(11740730, 14899821, hot ? 1f : ctx.pulse() * 0.5f), 230);
                CasinoGfx.gameIcon(c.game, row.x + 14, row.cy(), 20, 256);
                int left = c.secondsLeft(ctx.now);
                Text.draw(Text.small, Text.fit(Text.small, c.name + " challenges you", row.w - 104),
                        row.x + 28, row.y + 3, 15525071, 0);
                Text.draw(Text.small, Text.fit(Text.small,
                                CasinoData.gameName(c.game) + "  "
                                        + (c.stake == 0 ? "item stake" : CasinoData.bm(c.stake))
                                        + "  " + left + "s", row.w - 104),
                        row.x + 28, row.y + 15, 15915406, 0);
                Rect b = new Rect(row.right() - 70, row.y + 5, 64, row.h - 10);
                // Published per handle so the Answer button of a given challenger can be found.
                rects.put("view" + c.handle, b);
                // The button id mixes in the handle's low byte.
                if (Widgets.button(ctx, b, 0x180000000410L | c.handle & 0xff, "Answer",
                        Widgets.ButtonStyle.PRIMARY, true)) {
                    // Answer only opens the popup; accepting happens there.
                    popupHandle = c.handle;
                }
            }
        }
        challengesScroll.end(ctx);
    }

	private void renderHosts(UiContext ctx, Rect r) {
		List<CasinoData.PlayerRow> hosts = new ArrayList<>();
		// A host is a listed player with both flag 2 and flag 4 set.
		for (CasinoData.PlayerRow p : lobby.players) if (p.has(2) && p.has(4)) hosts.add(p);
		Rect in = box(r, "Open hosts" + (hosts.isEmpty() ? "" : " (" + hosts.size() + ")"), 5213680);
		int switchH = 20;
		// Lobby flag 4 means you hold a dice bag and flag 8 that you are hosting.
		boolean bag = lobby.has(4), hosting = lobby.has(8);

		// table-cover picker for the player's own blackjack table
		boolean picker = covers != null && bag;
		// Three segments joined by 2 px gaps: 36 px segments (below 250 px) make the picker 112 px
		// wide, 42 px ones 130.
		int segW = in.w < 250 ? 36 : 42, pickW = picker ? 3 * segW + 4 : 0;
		// The host switch gives up the picker's width plus 4 px.
		Rect sw = new Rect(in.x, in.bottom() - switchH, in.w - (picker ? pickW + 4 : 0), switchH);
		rects.put("host", sw);
		String hostLabel = !bag ? "Hosting needs a Goopy dice bag"
				: (hosting ? "Stop hosting" : "Host 55x2 & blackjack");
		// With a bag the label shrinks to "Host" or "Stop" when it does not fit; the no-bag text
		// is clipped instead.
		if (bag && Text.width(Text.bold, hostLabel) > sw.w - 10) hostLabel = hosting ? "Stop" : "Host";
		// Disabled without a bag, so only bag holders can toggle hosting.
		if (Widgets.button(ctx, sw, 0x180000000500L, hostLabel,
				hosting ? Widgets.ButtonStyle.SECONDARY : Widgets.ButtonStyle.GHOST, bag)) send("host");

		if (picker) {
			// Cover values are stake multiples, as the tooltip below states: 1 is Basic, 2 and 4
			// let the host put up that many stakes.
			int[] cv = {1, 2, 4};
			for (int i = 0; i < 3; i++) {
				Rect seg = new Rect(sw.right() + 4 + i * (segW + 2), sw.y, segW, switchH);
				rects.put("cover" + cv[i], seg);
				boolean sel = covers.mine == cv[i], hot = ctx.hover(seg);
				float a = ctx.anim(0x180000000530L | i, hot);
				// Gold for 4, blue for 2, grey for Basic; the host rows below use the same scheme.
				int accent = cv[i] == 4 ? 13148746
						: cv[i] == 2 ? 5213680 : 10722696;
				Gfx.fillRoundRect(seg.x, seg.y, seg.w, seg.h, 4,
						sel ? Gfx.blend(accent, 0, 175) : Gfx.mix(Theme.CARD, Theme.CARD_HOVER, a), 240);
				Gfx.roundRect(seg.x, seg.y, seg.w, seg.h, 4,
						sel ? accent : Gfx.mix(Theme.WELL_EDGE, 8216871, a), 240);
				Text.center(Text.small, CasinoData.coverShort(cv[i]), seg.cx(),
						Text.centerY(Text.small, seg.y, seg.h),
						sel ? Gfx.mix(accent, 16777215, 0.5f) : 10722696, 0);
				ctx.tooltip(seg, 0x180000000540L | i, "Your blackjack table: "
						+ CasinoData.coverText(cv[i])
						+ (cv[i] == 1 ? "" : ". You put up " + cv[i]
								+ " x the stake per game; what isn't used comes back."));
				// Only an unselected segment sends; zeroing sentAt means the pick is not dropped
				// by pacing.
				if (ctx.clicked(seg) && !sel) {
					sentAt = 0;
					send("cover", cv[i]);
				}
			}
		}

		// The list sits above the host switch with a 4 px gap.
		Rect list = new Rect(in.x, in.y, in.w, in.h - switchH - 4);
		if (hosts.isEmpty()) {
			Text.center(Text.small, "Nobody is hosting right now.", list.cx(),
					list.y + Math.max(2, list.h / 2 - 14), 10722696, 0);
			Text.center(Text.small, Text.fit(Text.small,
					"Anyone with a dice bag can still host your game.", list.w - 8), list.cx(),
					list.y + Math.max(14, list.h / 2 - 2), 7236445, 0);
			return;
		}
		int rowH = 24;
		int top = hostsScroll.begin(ctx, list, hosts.size() * (rowH + 3));
		// As in the challenges box, the gutter is reserved only on overflow.
		int w = list.w - (hosts.size() * (rowH + 3) > list.h ? ScrollArea.gutter() : 0);
		for (int i = 0; i < hosts.size(); i++) {
			if (!hostsScroll.visible(i * (rowH + 3), rowH)) continue;
			CasinoData.PlayerRow p = hosts.get(i);
			Rect row = new Rect(list.x, list.y - top + i * (rowH + 3), w, rowH);
			Gfx.fillRoundRect(row.x, row.y, row.w, row.h, 4, Theme.CARD, 230);
			CasinoGfx.die(row.x + 12, row.cy(), 14.0f, 5, 256);
			int x = row.x + 24;
			// cover tag, shortened on narrower rows
			int cover = covers == null ? 0 : covers.host(p.handle);
			// Three widths: at 330 px or more the full cover text, from 280 "Basic" or "Cover "
			// plus the short form, narrower only the short form. A 300 px row with cover 2 gets
			// "Cover " plus coverShort(2).
			String coverT = cover == 0 ? null
					: row.w >= 330 ? CasinoData.coverText(cover)
					: row.w >= 280 ? (cover == 1 ? "Basic"
							: "Cover " + CasinoData.coverShort(cover)) : CasinoData.coverShort(cover);
			int coverW = coverT == null ? 0 : Text.width(Text.small, coverT) + 14;
			// reserve room for the tick, cover tag and challenge button so a long
			// name never runs under the cover tag
			int nameRoom = row.w - 130 - coverW;
			Text.draw(Text.regular, Text.fit(Text.regular, p.name, nameRoom), x,
					Text.centerY(Text.regular, row.y, row.h), 15525071, 0);
			// The next mark starts after the name, capped at nameRoom so it stays inside the
			// reserved space.
			x += Math.min(nameRoom, Text.width(Text.regular, p.name)) + 4;
			// Flag 8 on a host adds the verified tick and its tooltip.
			if (p.has(8)) {
				CasinoGfx.tick(x + 5, row.cy(), 4.0f, Theme.EMERALD_LIGHT, 256);
				ctx.tooltip(new Rect(x, row.y, 12, row.h), 0x180000000510L | p.handle & 0xfff, "Verified host");
			}
			if (coverT != null) {
				// The cover tag sits just left of the 76 px challenge button.
				int px = row.right() - 80 - coverW;
				int col = cover == 4 ? 13148746
						: cover == 2 ? 5213680 : 10132122;
				Rect pr = new Rect(px, row.y + (row.h - 13) / 2, coverW - 4, 13);
				rects.put("hostcover" + p.handle, pr);
				CasinoGfx.pill(pr.x, pr.y, coverT, col);
				ctx.tooltip(pr, 0x180000000550L | p.handle & 0xfff,
						"Blackjack table: " + CasinoData.coverText(cover));
			}
			Rect b = new Rect(row.right() - 76, row.y + 3, 72, row.h - 6);
			rects.put("hostplay" + p.handle, b);
			// A busy host (flag 16) shows "Busy" on a disabled button.
			if (Widgets.button(ctx, b, 0x180000000520L | p.handle & 0xfff,
					p.has(16) ? "Busy" : "Challenge", Widgets.ButtonStyle.SECONDARY, !p.has(16))) {
				// Picking a host opens setup against them; a flower-poker setup moves to
				// blackjack.
				setupHandle = p.handle;
				if (setupGame == 3) setupGame = 2;
				setup = true;
			}
		}
		hostsScroll.end(ctx);
	}


	/**
	 * Each entry is a kind and text. "h" is a heading, "p" a paragraph, "b" a bullet, "odds" and
	 * "hands" are drawn widgets with empty text. Game 0 or any unlisted value gives the rules
	 * shared by every game. Lobby values are read here, so a lobby must be present.
	 */
	private List<String[]> rulesFor(int g) {
		List<String[]> l = new ArrayList<>();
		// The stake range is only used in the general rules branch.
		long min = lobby.minStake, max = lobby.maxStake;
		if (g == 2) {
			l.add(new String[]{"h", "Blackjack"});
			l.add(new String[]{"p", "You play against the host's automated dealer. The host is whoever holds a Goopy "
					+ "dice bag (the player challenged first, else the challenger)."});
			l.add(new String[]{"b", "Infinite shoe: every card is drawn fresh by the server. Ace = 11 or 1, "
					+ "J / Q / K = 10."});
			l.add(new String[]{"b", "Deal: you, dealer, you, dealer. The dealer's second card stays face down until you stand."});
			l.add(new String[]{"b", "A two-card 21 (blackjack) wins unless the dealer also has 21 (push)."});
			l.add(new String[]{"b", "Hit or Stand. 21 stands for you. Over 21 is a bust: the host wins at once."});
			l.add(new String[]{"b", "The dealer then draws to 17 and stands on every 17, soft 17 included."});
			l.add(new String[]{"b", "Higher total or a dealer bust wins. Equal totals push: both stakes are returned."});
			l.add(new String[]{"b", "No insurance or surrender. A blackjack pays the same as any win."});
			l.add(new String[]{"b", "30 seconds without an action stands for you (per hand after a split)."});
			l.add(new String[]{"b", "Item stakes: the host keeps their Goopy dice bag (a second one can be staked). "
					+ "Item stakes are always Basic tables."});
			l.add(new String[]{"h", "Split, double down and table covers"});
			l.add(new String[]{"p", "Each host picks a table cover when hosting. The host puts up that many stakes "
					+ "per game, so your bets can never be more than the host can pay - the host can't refuse a "
					+ "split or a double. What the game doesn't use goes back to the host. You see the cover in "
					+ "Open hosts, the setup screen and the challenge before you play."});
			l.add(new String[]{"b", "Basic: no split, no double (every host starts Basic)."});
			l.add(new String[]{"b", "Cover 2x: one split OR one double - your bet can reach 2 x the stake."});
			l.add(new String[]{"b", "Cover 4x: split, then double on both hands - up to 4 x the stake."});
			l.add(new String[]{"b", "Split: your first two cards of the same value (10, J, Q and K all count 10) "
					+ "become two hands, each with its own stake. Once only."});
			l.add(new String[]{"b", "Double down: one more stake on your first two cards (also after a split): "
					+ "exactly one more card, then that hand stands."});
			l.add(new String[]{"b", "Split aces get one card each and stand. A 21 after a split is a normal 21, "
					+ "not a blackjack."});
			l.add(new String[]{"b", "The extra stake leaves your inventory when you press Split / Double. The "
					+ "dealer then plays once against every hand and each hand is paid on its own (win 1:1, "
					+ "push back, loss to the host)."});
			l.add(new String[]{"b", "The dealer doesn't check for blackjack first: a dealer 21 beats extra bets "
					+ "unless the hand also has 21 (push)."});
			l.add(new String[]{"b", "Hosts: pick the cover under Open hosts, or ::tablecover basic / 2x / 4x. "
					+ "Chat: ::split and ::double."});
			l.add(new String[]{"h", "Payout and odds"});
			l.add(new String[]{"p", "Winner takes the pot: 2 x the stake (no house tax). Push: both stakes back. "
					+ "The rules give the dealer an edge of about 5-6 % against basic strategy (without splits "
					+ "and doubles)."});
		} else if (g == 1) {
			l.add(new String[]{"h", "55x2"});
			l.add(new String[]{"p", "The host (whoever holds a Goopy dice bag) rolls one percentile die, 1 to 100. "
					+ "The server makes the roll."});
			// Placeholder replaced in drawRule by the odds bar and its two range labels.
			l.add(new String[]{"odds", ""});
			// With winFrom 55 the lines read "55 to 100" for the player and "1 to 54" for the
			// host.
			l.add(new String[]{"b", lobby.winFrom + " to 100 (46 %): the player wins 2 x the stake."});
			l.add(new String[]{"b", "1 to " + (lobby.winFrom - 1) + " (54 %): the host wins 2 x the stake."});
			l.add(new String[]{"b", "No re-rolls and no push. The host's edge is 8 % of the stake per game."});
			l.add(new String[]{"b", "Item stakes: the host keeps their Goopy dice bag (a second one can be staked)."});
		} else if (g == 3) {
			l.add(new String[]{"h", "Flower Poker"});
			l.add(new String[]{"p", "Both players are moved to a pair of flower beds and plant five flowers each, "
					+ "one at a time. Each round uses " + lobby.seedsNeeded
					+ " mithril seeds per player, taken before its first flower."});
			// Placeholder replaced in drawRule by the seven example hands.
			l.add(new String[]{"hands", ""});
			l.add(new String[]{"b", "No kickers or colour order: equal hands replant."});
			l.add(new String[]{"b", "Each flower is a white or black replant flower 2 % of the time; either one "
					+ "in any hand replants the round."});
			l.add(new String[]{"b", "Otherwise each flower is one of seven colours, all equally likely."});
			l.add(new String[]{"b", "A player without " + lobby.seedsNeeded + " seeds when a replant round starts "
					+ "cancels the game: both stakes are returned."});
			l.add(new String[]{"b", "Item stakes: the " + lobby.seedsNeeded + " seeds the game needs stay out of "
					+ "the stake; only extra seeds can be staked."});
			l.add(new String[]{"h", "Payout and odds"});
			l.add(new String[]{"p", "Even game, 50 % / 50 %. Winner takes 2 x the stake, no house tax."});
		} else {
			// Game 0 and any other value fall here.
			l.add(new String[]{"h", "Every game"});
			l.add(new String[]{"b", "Blood money stakes: from your inventory, both players the same amount, "
					+ CasinoData.bm(min) + " to " + CasinoData.bm(max) + " each (also the :: commands)."});
			l.add(new String[]{"b", "Item stakes (Play > Items, inside the casino): each player offers any "
					+ "tradeable items, coins or blood money on a trade-style screen. Both see both offers "
					+ "with estimated values, accept, then confirm the exact offers. No value matching: you "
					+ "decide what is fair. Untradeable items can't be staked."});
			l.add(new String[]{"b", "Item stakes: the winner takes both offers; a push or a cancelled game "
					+ "returns each side's own items."});
			l.add(new String[]{"b", "House tax: " + lobby.tax + " %. The winner gets the whole pot."});
			l.add(new String[]{"b", "Stakes are taken when the game starts and held by the house - nothing "
					+ "needs trust."});
			l.add(new String[]{"b", "A challenge waits " + lobby.challengeSeconds
					+ " seconds. Accept only takes the exact game and stake you were shown."});
			l.add(new String[]{"b", "Play anywhere except the Wilderness and the Duel Arena. One game at a time."});
			l.add(new String[]{"b", "Logging out mid-game finishes the round with what was already shown; a "
					+ "server restart refunds both stakes."});
			l.add(new String[]{"b", "Wins that don't fit your inventory go to your bank (or ::gambleclaim) - "
					+ "check your free slots before an item stake."});
			l.add(new String[]{"b", "Dice duel (::dice name amount, or Items > Dice): both roll 1-100, the "
					+ "higher roll wins, ties re-roll."});
		}
		return l;
	}

	private void renderRules(UiContext ctx, Rect area) {
		// game selector on the left, explanation on the right with its own scroll
		boolean compact = area.w < 560;
		// The game selector shrinks from 150 to 104 px below 560 px width.
		int lw = compact ? 104 : 150;
		Rect left = area.left(lw);
		// 0 is the "Every game" page, drawn with a chip instead of a game icon.
		int[] games = {2, 1, 3, 0};
		String[] names = {"Blackjack", "55x2", "Flower Poker", "Every game"};
		int bh = compact ? 30 : 38;
		for (int i = 0; i < games.length; i++) {
			Rect b = new Rect(left.x, left.y + i * (bh + 4), left.w, bh);
			rects.put("rulestab" + games[i], b);
			boolean sel = rulesGame == games[i];
			boolean hot = ctx.hover(b);
			float a = ctx.anim(0x180000000600L | i, hot);
			int accent = games[i] == 0 ? 13148746 : CasinoGfx.accent(games[i]);
			Gfx.fillRoundRect(b.x, b.y, b.w, b.h, 5,
					sel ? Gfx.blend(accent, 0, 190) : Gfx.mix(Theme.CARD, Theme.CARD_HOVER, a), 240);
			Gfx.roundRect(b.x, b.y, b.w, b.h, 5, sel ? accent : Gfx.mix(Theme.WELL_EDGE, 8216871, a), 240);
			if (sel) Gfx.fillRect(b.x, b.y + 4, 3, b.h - 8, accent, 256);
			if (games[i] == 0)
				CasinoGfx.chip(b.x + 15, b.cy(), compact ? 8.0f : 10.0f, 13117500, 256);
			else CasinoGfx.gameIcon(games[i], b.x + 15, b.cy(), compact ? 20.0f : 26.0f, 256);
			Text.draw(Text.regular, Text.fit(Text.regular, names[i], b.w - 34), b.x + 30,
					Text.centerY(Text.regular, b.y, b.h), sel ? 15915406 : 15525071, 0);
			// A click switches the page and scrolls it back to the top.
			if (ctx.clicked(b)) {
				rulesGame = games[i];
				rulesScroll.reset();
			}
		}
		Rect right = new Rect(area.x + lw + 6, area.y, area.w - lw - 6, area.h);
		Widgets.well(right);
		Rect view = right.inset(6, 4);
		// The lines are rebuilt each frame, so lobby values such as winFrom and seedsNeeded stay
		// current.
		List<String[]> lines = rulesFor(rulesGame);
		// Text width always leaves room for the gutter, so wrapping does not change when a
		// scrollbar appears.
		int tw = view.w - ScrollArea.gutter() - 6;
		// Measured with ruleHeight, the same method drawRule advances by, so the scroll extent
		// matches what is drawn.
		int total = measureRules(lines, tw);
		int top = rulesScroll.begin(ctx, view, total + 6);
		int y = view.y - top + 4;
		for (String[] l : lines) y += drawRule(ctx, l, view.x + 2, y, tw);
		rulesScroll.end(ctx);
	}

	private int measureRules(List<String[]> lines, int w) {
		int h = 0;
		for (String[] l : lines) h += ruleHeight(l, w);
		return h;
	}

	private int ruleHeight(String[] l, int w) {
		// Headings take 22 px, the odds widget 46 and the hands table 113. A bullet wrapping to
		// three lines takes 3 × 12 + 4 = 40 px, wrapped 12 px narrower than a paragraph.
		if ("h".equals(l[0])) return 22;
		if ("odds".equals(l[0])) return 46;
		if ("hands".equals(l[0])) return 113;
		int indent = "b".equals(l[0]) ? 12 : 0;
		return Text.wrap(Text.small, l[1], w - indent).size() * 12 + 4;
	}

	private int drawRule(UiContext ctx, String[] l, int x, int y, int w) {
		int h = ruleHeight(l, w);
		if ("h".equals(l[0])) {
			Text.draw(Text.bold, l[1], x, y + 4, 15915406, 0);
			Gfx.hlineFade(x, y + 19, w, 8216871, 200);
		} else if ("odds".equals(l[0])) {
			// A roll of -1 draws the strip with no marker.
			oddsBar(new Rect(x + 2, y + 6, w - 4, 16), lobby.winFrom, -1, ctx.now, 0.0f);
			Text.draw(Text.small, "1 - " + (lobby.winFrom - 1) + "  host wins (54%)", x + 4, y + 26,
					16736087, 0);
			Text.right(Text.small, lobby.winFrom + " - 100  player wins (46%)", x + w - 4, y + 26,
					5431438, 0);
		} else if ("hands".equals(l[0])) {
			// One example row per hand: row i is labelled 7 - i and named by HANDS[6 - i], so the
			// best hand is listed first.
			int[][] demo = {{1, 1, 1, 1, 1}, {2, 2, 2, 2, 4}, {3, 3, 3, 5, 5}, {4, 4, 4, 1, 2},
					{5, 5, 6, 6, 3}, {6, 6, 1, 2, 3}, {0, 1, 2, 3, 4}};
			for (int i = 0; i < 7; i++) {
				int yy = y + 4 + i * 15;
				Text.draw(Text.small, (7 - i) + ".", x + 2, yy + 1, 13148746, 0);
				Text.draw(Text.small, CasinoData.HANDS[6 - i], x + 18, yy + 1,
						i == 0 ? 15915406 : 15525071, 0);
				for (int k = 0; k < 5; k++)
					CasinoGfx.flower(x + 130 + k * 15, yy + 6, 5.2f, demo[i][k], 1.0f, 256);
			}
		} else {
			int indent = "b".equals(l[0]) ? 12 : 0;
			// Bullets get a small gem in the 12 px indent.
			if (indent > 0) Icons.gem(x + 4, y + 6, 2.2f, 13148746, 256);
			List<String> wrapped = Text.wrap(Text.small, l[1], w - indent);
			for (int i = 0; i < wrapped.size(); i++)
				Text.draw(Text.small, wrapped.get(i), x + indent, y + i * 12,
						indent > 0 ? 15525071 : 10722696, 0);
		}
		return h;
	}

	/** Shared probability strip: red for the host's range, green for the player's. */
	static void oddsBar(Rect r, int winFrom, int roll, long now, float markerT) {
		// The strip's round caps use half its height.
		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, r.h / 2, 263429, 256);
		// Position of the split between ranges. A 202 px strip with winFrom 55 splits at x + 1 +
		// 200 × 54 / 100 = x + 109.
		int split = r.x + 1 + (r.w - 2) * (winFrom - 1) / 100;
		Gfx.gradientRoundRect(r.x + 1, r.y + 1, split - r.x - 1, r.h - 2, r.h / 2 - 1, 14239551, 8002840, 256);
		Gfx.gradientRoundRect(split, r.y + 1, r.right() - 1 - split, r.h - 2, r.h / 2 - 1, 5232778, 1604162, 256);
		Gfx.hline(r.x + r.h / 2, r.y + 2, r.w - r.h, 16777215, 60);
		// Tick marks at 10, 20 … 90 on the same scale as the split.
		for (int v = 10; v < 100; v += 10) {
			int x = r.x + 1 + (r.w - 2) * v / 100;
			Gfx.vline(x, r.y + r.h - 4, 3, 0, 120);
		}
		// A gold divider marks winFrom.
		Gfx.fillRect(split - 1, r.y - 3, 2, r.h + 6, 15915406, 256);
		if (roll > 0) {
			// eases in from the middle of the strip instead of popping onto it
			float t = Math.max(0f, Math.min(1f, markerT));
			// Cubic ease-out: at t = 0.5 the marker has covered 0.875 of the way from 50.5 toward
			// the roll.
			float e = 1 - (1 - t) * (1 - t) * (1 - t);
			float v = 50.5f + (roll - 50.5f) * e;
			// Shifting by 0.5 puts value v in the middle of its own one-hundredth of the strip.
			float mx = r.x + 1 + (r.w - 2) * (v - 0.5f) / 100f;
			int cx = Math.round(mx);
			Gfx.fillPolygon(new float[]{mx - 6, mx + 6, mx}, new float[]{r.y - 9, r.y - 9, r.y - 1},
					263429, 256);
			Gfx.fillPolygon(new float[]{mx - 5, mx + 5, mx}, new float[]{r.y - 8, r.y - 8, r.y - 2},
					16777215, 256);
			Gfx.fillRect(cx - 1, r.y, 2, r.h, 16777215, 220);
		}
	}

    /** The stats panel: stat tiles, item-stake summary, top gamblers. */
    private void renderStats(UiContext ctx, Rect area) {
        // Compact when either short or narrow.
        boolean compact = area.h < 280 || area.w < 560;
        int tilesH = compact ? 50 : 72;

        // Four stat tiles.
        Rect tiles = area.top(tilesH);
        long g = lobby.games, w = lobby.wins;
        String[] tn = {"Games played", "Win rate", "Total wagered", "Net profit"};
        // Win rate is an integer percent, and "-" with no games. Seven wins of nine gives 700 / 9
        // = 77 %.
        String[] tv = {CasinoData.commas(g), g == 0 ? "-" : (w * 100 / Math.max(1L, g)) + "%",
            CasinoData.shortAmount(lobby.wagered),
            (lobby.netNegative ? "-" : lobby.net == 0 ? "" : "+") + CasinoData.shortAmount(lobby.net)};
        String[] ts = {CasinoData.commas(w) + " won", CasinoData.commas(w) + " of " + CasinoData.commas(g),
            CasinoData.bm(lobby.wagered), (lobby.netNegative ? "-" : "+") + CasinoData.bm(lobby.net)};
        // Only the net tile changes colour: red when negative, green when positive, gold at zero.
        int[] tc = {15915406, 15915406, 15915406,
            lobby.net == 0 ? 15915406 : (lobby.netNegative ? 16736087 : 5431438)};
        int tw = (tiles.w - 18) / 4;
        for (int i = 0; i < 4; i++) {
            Rect t = new Rect(tiles.x + i * (tw + 6), tiles.y,
                i == 3 ? tiles.right() - (tiles.x + i * (tw + 6)) : tw, tiles.h);
            Widgets.well(t);
            Gfx.fillRect(t.x + 6, t.y + 1, t.w - 12, 2, i == 3 ? tc[3] : 8216871, 200);
            Text.center(Text.small, tn[i], t.cx(), t.y + 6, 10722696, 0);
            if (compact) {
                Text.center(Text.bold, Text.fit(Text.bold, tv[i], t.w - 6), t.cx(), t.y + 21, tc[i], 0);
            } else {
                // The big value is fitted to two thirds of the tile width.
                CasinoGfx.bigText(Text.fit(Text.bold, tv[i], (t.w - 10) * 2 / 3), t.cx(), t.y + 24, 20, tc[i], 0x100, 0);
                Text.center(Text.small, Text.fit(Text.small, ts[i], t.w - 6), t.cx(), t.bottom() - 16, 7236445, 0);
            }
            // Compact tiles drop the sub line, and the tooltip carries it instead.
            if (compact) ctx.tooltip(t, 0x180000000700L | i, ts[i]);
        }

        // Each optional line under the tiles pushes the top-gamblers box down 16 px.
        int extra = 0;
        if (!lobby.hasStats) {
            Text.center(Text.small, "You haven't played a casino game yet - your results will show here.",
                tiles.cx(), tiles.bottom() + 6, 10722696, 0);
            extra += 16;
        }
        if (itemStats != null && itemStats.has) {
            String isLine = "Item stakes: " + CasinoData.commas(itemStats.games) + " played, "
                + CasinoData.commas(itemStats.wins) + " won - est. wagered " + CasinoData.gp(itemStats.wagered)
                + ", net " + (itemStats.netNegative ? "-" : "+") + CasinoData.gp(itemStats.net);
            Text.center(Text.small, Text.fit(Text.small, isLine, tiles.w - 8), tiles.cx(),
                tiles.bottom() + 6 + extra, itemStats.net == 0 ? 15525071 : itemStats.netNegative ? 16736087 : 5431438, 0);
            // Hit area for the item-stake line.
            rects.put("itemstats", new Rect(tiles.x, tiles.bottom() + 4 + extra, tiles.w, 14));
            extra += 16;
        }

        Rect topBox = new Rect(area.x, tiles.bottom() + 6 + extra,
            area.w, area.bottom() - tiles.bottom() - 6 - extra);
        Rect in = box(topBox, "Top gamblers (amount wagered)", 13148746);
        if (lobby.top.isEmpty()) {
            Text.center(Text.small, "Nobody has gambled yet.", in.cx(), in.y + in.h / 2 - 6, 10722696, 0);
            return;
        }
        // Row height follows the list, between 14 and 24 px: 150 px for 10 rows gives 15.
        int rowH = Math.max(14, Math.min(24, in.h / Math.max(1, lobby.top.size())));
        int[] medals = {15911244, 13226457, 13467461};
        for (int i = 0; i < lobby.top.size(); i++) {
            CasinoData.TopRow t = lobby.top.get(i);
            int y = in.y + i * rowH;
            // Rows that would run past the box are not drawn; this list does not scroll.
            if (y + rowH > in.bottom() + 2) break;
            if (i % 2 == 0) Gfx.fillRect(in.x, y, in.w, rowH, 16777215, 6);
            int ty = Text.centerY(Text.regular, y, rowH);
            // The top three get gold, silver and bronze discs behind their rank.
            if (i < 3) {
                Gfx.fillCircle(in.x + 10, y + rowH / 2f, 6f, medals[i], 0x100);
                Text.center(Text.small, Integer.toString(i + 1), in.x + 10, Text.centerY(Text.small, y, rowH), 2234888, -1);
            } else {
                Text.center(Text.small, Integer.toString(i + 1), in.x + 10, Text.centerY(Text.small, y, rowH), 10722696, 0);
            }
            Text.draw(Text.regular, t.name, in.x + 24, ty, i == 0 ? 15915406 : 15525071, 0);
            String right = CasinoData.shortAmount(t.wagered) + " wagered  -  "
                + CasinoData.commas(t.wins) + " / " + CasinoData.commas(t.games) + " won";
            Text.right(Text.small, Text.fit(Text.small, right, in.w - 130), in.right() - 4,
                Text.centerY(Text.small, y, rowH), 10722696, 0);
        }

    }

    /** The player's game history as a scrolling table. */
    private void renderHistory(UiContext ctx, Rect area) {
        Widgets.well(area);
        Rect in = area.inset(5, 4);
        if (history == null) {
            // Re-request every two seconds until it arrives.
            if (ctx.now - historyAskedAt > 2000) { historyAskedAt = ctx.now; send("history"); }
            Widgets.emptyState(in, null, "Loading your games...", null);
            return;
        }

        // Below 560 px the columns move closer together.
        boolean compact = in.w < 560;
        int headH = 16;
        int cGame = in.x + 4, cOpp = in.x + (compact ? 96 : 130);
        int cStake = in.x + (compact ? 186 : 250);
        int cRes = in.x + (compact ? 262 : 350), cWhen = in.x + (compact ? 312 : 410);
        int cDet = in.x + (compact ? 368 : 480);
        Text.draw(Text.small, "Game", cGame + 20, in.y + 2, 7236445, 0);
        Text.draw(Text.small, "Opponent", cOpp, in.y + 2, 7236445, 0);
        Text.draw(Text.small, "Stake", cStake, in.y + 2, 7236445, 0);
        Text.draw(Text.small, "Result", cRes, in.y + 2, 7236445, 0);
        Text.draw(Text.small, "When", cWhen, in.y + 2, 7236445, 0);
        Text.draw(Text.small, "Details", cDet, in.y + 2, 7236445, 0);
        Gfx.hline(in.x, in.y + headH - 1, in.w, 8216871, 160);

        // Body, leaving room for the footer line when one is shown.
        Rect list = new Rect(in.x, in.y + headH + 2, in.w,
            in.h - headH - 2 - (history.has(2) || history.has(1) ? 14 : 0));
        // Flag 1 means more is still loading, so an empty list reads as loading instead of "no
        // games".
        if (history.rows.isEmpty()) {
            Text.center(Text.small,
                history.has(1)
                    ? "Loading your games..." : "No games yet. Your results will be listed here.",
                list.cx(), list.y + list.h / 2 - 6, 10722696, 0);
        } else {
            int rowH = 22;
            // Rows are 22 px with no gap, so the content height is rows × 22.
            int top = historyScroll.begin(ctx, list, history.rows.size() * rowH);
            for (int i = 0; i < history.rows.size(); i++) {
                if (!historyScroll.visible(i * rowH, rowH)) continue;
                CasinoData.HistoryRow r = history.rows.get(i);
                int y = list.y - top + i * rowH;
                // Every other row gets a faint band, kept clear of the gutter.
                if (i % 2 == 0) Gfx.fillRect(list.x, y, list.w - ScrollArea.gutter(), rowH, 16777215, 6);
                int ty = Text.centerY(Text.small, y, rowH);
                CasinoGfx.gameIcon(r.game, cGame + 8, y + rowH / 2f, 16f, 0x100);
                Text.draw(Text.small, Text.fit(Text.small, CasinoData.gameName(r.game), cOpp - cGame - 24),
                    cGame + 20, ty, 15525071, 0);
                Text.draw(Text.small, Text.fit(Text.small, r.opponent, cStake - cOpp - 4),
                    cOpp, ty, 15525071, 0);
                // Kind 1 is an item stake: the column shows the estimated value of your side, the
                // tooltip both sides.
                if (r.kind == 1) {
                    Text.draw(Text.small, Text.fit(Text.small, "Items ~" + CasinoData.shortAmount(r.yourValue), cRes - cStake - 4),
                        cStake, ty, 9425919, 0);
                    ctx.tooltip(new Rect(cStake, y, cRes - cStake, rowH), 0x180000001500L | i,
                        "Item stake - yours est. " + CasinoData.gp(r.yourValue) + ", theirs est. " + CasinoData.gp(r.theirValue));
                } else {
                    Text.draw(Text.small, CasinoData.shortAmount(r.stake), cStake, ty, 15915406, 0);
                }
                // 0 win, 1 loss, otherwise push
                int col = r.result == 0 ? 5431438 : r.result == 1 ? 16736087 : 15911244;
                // The result pill uses the same 0 win / 1 loss / other push mapping as the colour.
                CasinoGfx.pill(cRes, y + 4, r.result == 0 ? "WIN" : r.result == 1 ? "LOSS" : "PUSH", col);
                Text.draw(Text.small, CasinoData.ago(r.minutes), cWhen, ty, 10722696, 0);
                Text.draw(Text.small, Text.fit(Text.small, r.details, list.right() - cDet - ScrollArea.gutter() - 2),
                    cDet, ty, 7236445, 0);
            }
            historyScroll.end(ctx);
        }
        // Flag 1 shows that older games are loading, flag 2 that the list covers only games since
        // the last restart.
        if (history.has(1) || history.has(2)) {
            Text.center(Text.small,
                history.has(1)
                    ? "Loading older games..." : "Games since the last server restart.",
                in.cx(), in.bottom() - 12, 7236445, 0);
        }
    }

    // Players whose name contains the search text.
    private List<CasinoData.PlayerRow> filteredPlayers() {
        List<CasinoData.PlayerRow> out = new ArrayList<>();
        // No lobby, no players.
        if (lobby == null) return out;
        String q = search.query();
        for (CasinoData.PlayerRow p : lobby.players) {
            // An empty query keeps everyone; otherwise the lowercased name must contain
            // search.query().
            if (!q.isEmpty() && !p.name.toLowerCase().contains(q)) continue;
            out.add(p);
        }
        return out;
    }

    /** The stake the player will send: the custom field when it's open, otherwise
     *  the selected preset. -1 = custom is open but has no positive value. */
    private long stakeNow() {
        // With the custom field in use, an unparsable or zero entry returns -1 rather than falling
        // back to a preset, so the send button stays disabled.
        if (customStake) {
            long v = stakeField.value();
            return v > 0 ? v : -1;
        }
        return setupStake;
    }

    /** The requirement line to show, plus whether the challenge can be sent. */
    private Object[] requirement(CasinoData.PlayerRow target, long stake) {
        // Returns {message, Boolean}: the first failing check ends the walk, and the last lines
        // say who will host when all pass. A lobby error line beats everything else.
        if (!lobby.why.isEmpty()) return new Object[] {lobby.why, false};
        // Item stakes have their own checks, and the blood-money ones below do not apply.
        if (itemMode) return itemRequirement(target);
        if (target == null) return new Object[] {"Pick a player on the left.", false};
        if (target.has(16)) {
            return new Object[] {target.name + " is busy right now.", false};
        }
        // Catches both the -1 from stakeNow and zero.
        if (stake <= 0) return new Object[] {"Type a stake like 250k, 5m or 1.5m.", false};
        // The limits are per player and inclusive.
        if (stake < lobby.minStake || stake > lobby.maxStake) {
            return new Object[] {"Stakes are " + CasinoData.shortAmount(lobby.minStake) + " to "
                + CasinoData.shortAmount(lobby.maxStake) + " each.", false};
        }
        // Only blood money in the inventory counts.
        if (stake > lobby.bloodMoney) {
            return new Object[] {"You have " + CasinoData.bm(lobby.bloodMoney) + " in your inventory.", false};
        }
        // Flower poker needs seeds instead of a host.
        if (setupGame == 3) {
            if (lobby.seeds < lobby.seedsNeeded) {
                return new Object[] {"You need " + lobby.seedsNeeded + " mithril seeds (you have "
                    + lobby.seeds + ").", false};
            }
            return new Object[] {"Both need " + lobby.seedsNeeded
                + " mithril seeds. You'll both go to the flower beds.", true};
        }
        // A target with a bag hosts, and the note names their table cover.
        if (target.has(4)) {
            return new Object[] {target.name + " has a dice bag and will host."
                + coverNote(covers == null ? 0 : covers.host(target.handle)), true};
        }
        // Hosting yourself on a covered blackjack table needs stake × cover on hand. With cover 4,
        // a 10M stake and 30M held, 40M > 30M blocks the send.
        if (lobby.has(4)) {
            int mine = covers == null ? 0 : covers.mine;
            if (setupGame == 2 && mine > 1 && stake * mine > lobby.bloodMoney) {
                return new Object[] {"Your table cover is " + CasinoData.coverShort(mine) + ": hosting needs "
                    + CasinoData.bm(stake * mine) + " (" + mine + " x the stake).", false};
            }
            return new Object[] {"You have a dice bag, so you'll host." + coverNote(mine), true};
        }
        // Nobody has a bag, so the game cannot be hosted.
        return new Object[] {"One of you needs a Goopy dice bag to host.", false};
    }

    private String coverNote(int cover) {
        // Only blackjack has covers, and a cover of 0 (unknown) adds nothing.
        return setupGame == 2 && cover != 0 ? " Table: " + CasinoData.coverText(cover) + "." : "";
    }

    /** Requirement check for item stakes. */
    private Object[] itemRequirement(CasinoData.PlayerRow target) {
        // The same busy check as money stakes, then the casino-only conditions.
        if (target == null) return new Object[] {"Pick a player on the left.", false};
        if (target.has(16)) {
            return new Object[] {target.name + " is busy right now.", false};
        }
        // Lobby flag 128 must be set for you before item stakes are offered.
        if (!lobby.has(128)) {
            return new Object[] {"Item stakes are played inside the Goopy Casino (::casino).", false};
        }
        // The target needs flag 32 too, as the message explains.
        if (!target.has(32)) {
            return new Object[] {target.name + " can't play item stakes (older client, or not in the casino).", false};
        }
        if (setupGame == 3) {
            if (lobby.seeds < lobby.seedsNeeded) {
                return new Object[] {"You need " + lobby.seedsNeeded + " mithril seeds (you have "
                    + lobby.seeds + ").", false};
            }
            return new Object[] {"Both keep " + lobby.seedsNeeded
                + " mithril seeds a round for the game. You choose items next.", true};
        }
        // Game 4 has no host, so no bag check follows.
        if (setupGame == 4) {
            return new Object[] {"No host needed. You both choose your items next.", true};
        }
        // Item blackjack is always Basic; the note appears only once cover data exists.
        String basic = setupGame == 2 && covers != null
            ? " Item stakes are Basic: no split / double." : "";
        if (target.has(4)) {
            return new Object[] {target.name + " has a dice bag and will host (and keeps it)." + basic, true};
        }
        if (lobby.has(4)) {
            return new Object[] {"You have a dice bag, so you host (and keep it)." + basic, true};
        }
        return new Object[] {"One of you needs a Goopy dice bag to host.", false};
    }

    // Challenge details captured when the confirm dialog is opened.
    private int pendingHandle = 0xFFFF;
    /**
     * Filled when the confirm dialog opens, so a later change on the setup card does not alter
     * what Confirm sends.
     */
    private int pendingGame;
    private long pendingStake;
    /**
     * True selects the item invitation in sendChallenge, with pendingStake left at 0.
     */
    private boolean pendingItems;

    // ====== Setup ======

    private void renderSetup(UiContext ctx, Rect body) {
        // Compact when narrow or short, shrinking the mode buttons, player pane and game tiles.
        boolean compact = body.w < 560 || body.h < 280;
        // Mode strip: blood money or items.
        Rect head = body.top(22);
        Rect back = new Rect(head.x, head.y, 64, head.h);
        rects.put("back", back);
        // Leaving the card returns at once, so nothing else is drawn or clicked this frame.
        if (Widgets.button(ctx, back, 0x180000000800L, "< Lobby", Widgets.ButtonStyle.GHOST, true)) { setup = false; return; }
        Text.draw(Text.bold, "New challenge", back.right() + 10, Text.centerY(Text.bold, head.y, head.h), 0xF2D98E, 0);
        String[] modes = {"Blood money", "Items"};
        int mw = compact ? 100 : 112;
        for (int i = 0; i < 2; i++) {
            // The two mode buttons are right-aligned: button 0 starts 2 × (mw + 2) from the right
            // edge, button 1 one step later.
            Rect m = new Rect(head.right() - (2 - i) * (mw + 2), head.y, mw, head.h);
            rects.put("smode" + i, m);
            boolean sel = itemMode == (i == 1);
            boolean hot = ctx.hover(m);
            float a = ctx.anim(0x180000001400L | i, hot);
            Gfx.fillRoundRect(m.x, m.y, m.w, m.h, 4, sel ? 0x2A1D0C : Gfx.mix(Theme.CARD, Theme.CARD_HOVER, a), 240);
            Gfx.roundRect(m.x, m.y, m.w, m.h, 4, sel ? 0xC8A24A : Gfx.mix(Theme.WELL_EDGE, 0x7D6127, a), 240);
            // The item mode shows an item icon, greyed while not selected; blood money shows a
            // chip.
            if (i == 1) Icons.drawItemFit(4151, m.x + 12, m.cy(), 16, sel ? Icons.Style.NORMAL : Icons.Style.LOCKED, 256);
            else CasinoGfx.chip(m.x + 11, m.cy(), 6, 0xC8283C, 256);
            // Bold label if it fits, otherwise the small font.
            RSFont mf = Text.width(Text.bold, modes[i]) <= m.w - 26 ? Text.bold : Text.small;
            // The label is centred in the space right of the 21 px icon column.
            Text.center(mf, Text.fit(mf, modes[i], m.w - 26), m.x + 21 + (m.w - 23) / 2, Text.centerY(mf, m.y, m.h), sel ? 0xF2D98E : 0xA39D88, 0);
            ctx.tooltip(m, 0x180000001410L | i, i == 1
                    ? "Stake any tradeable items, coins or blood money - you both choose on a trade-style screen" : "Both players stake the same amount of blood money");
            // Leaving item mode moves a game 4 pick to 2, since game 4 is only in ITEM_GAMES.
            if (ctx.clicked(m)) {
                itemMode = i == 1;
                if (!itemMode && setupGame == 4) setupGame = 2;
            }
        }
        // Two panes: player list left, game/stake right.
        Rect area = new Rect(body.x, head.bottom() + 6, body.w, body.h - head.h - 6);
        // The player pane is 176 px compact, else 40 % of the width up to 280.
        int lw = compact ? 176 : Math.min(280, area.w * 40 / 100);
        Rect left = area.left(lw), right = new Rect(area.x + lw + 6, area.y, area.w - lw - 6, area.h);

        // -- Player pane: the search filters the nearby list; Enter looks up the typed name. --
        Rect in = box(left, "Opponent", 0xC8A24A);
        Rect sr = in.top(22);
        rects.put("search", sr);
        // When the search render returns true the list scrolls back to the top.
        if (search.render(ctx, sr, "Search or type a name")) playersScroll.reset();
        // A focused search unfocuses the stake field, so only one field takes keys.
        if (search.focused()) stakeField.setFocused(false);
        List<CasinoData.PlayerRow> ps = filteredPlayers();
        Rect list = new Rect(in.x, sr.bottom() + 4, in.w, in.h - sr.h - 4);
        // With no match the pane explains that Enter looks the name up.
        if (ps.isEmpty()) {
            String t = search.isEmpty()
                    ? "Nobody is nearby. Type a player's name and press Enter."
                    : "No match nearby - press Enter to find \"" + search.text() + "\".";
            List<String> lines = Text.wrap(Text.small, t, list.w - 10);
            for (int i = 0; i < lines.size() && i < 3; i++)
                Text.center(Text.small, lines.get(i), list.cx(), list.y + 14 + i * 12, 0xA39D88, 0);
        } else {
            int rowH = 22;
            // Rows are 22 px plus a 2 px gap.
            int top = playersScroll.begin(ctx, list, ps.size() * (rowH + 2));
            int w = list.w - (ps.size() * (rowH + 2) > list.h ? ScrollArea.gutter() : 0);
            for (int i = 0; i < ps.size(); i++) {
                if (!playersScroll.visible(i * (rowH + 2), rowH)) continue;
                CasinoData.PlayerRow p = ps.get(i);
                Rect row = new Rect(list.x, list.y - top + i * (rowH + 2), w, rowH);
                // The selected row is the one matching setupHandle, whether chosen here, from a
                // host row or from the server's focus.
                boolean sel = p.handle == setupHandle;
                boolean hot = ctx.hover(row);
                float a = ctx.anim(0x180000000900L | p.handle & 0xFFF, hot);
                Gfx.fillRoundRect(row.x, row.y, row.w, row.h, 4, sel ? Theme.CARD_SELECTED : Gfx.mix(Theme.CARD, Theme.CARD_HOVER, a), 235);
                if (sel) Gfx.roundRect(row.x, row.y, row.w, row.h, 4, Theme.EMERALD, 230);
                CasinoGfx.person(row.x + 11, row.cy(), 6, p.has(16) ? 0x6E6B5D : sel ? Theme.EMERALD_LIGHT : 0xC8A24A, 256);
                int pillX = row.right() - 4;
                // Tags are laid out right to left: BUSY (flag 16), HOST (flag 2), then NEAR (flag
                // 1), which compact rows leave out.
                String[] tags = {p.has(16) ? "BUSY" : null, p.has(2) ? "HOST" : null, p.has(1) && !compact ? "NEAR" : null};
                int[] cols = {0xFF5F57, 0x4F8DF0, Theme.EMERALD};
                for (int k = 0; k < tags.length; k++)
                    if (tags[k] != null) { int pw = Text.width(Text.small, tags[k]) + 10; pillX -= pw + 2; CasinoGfx.pill(pillX, row.y + 4, tags[k], cols[k]); }
                // The name may run up to the leftmost tag; busy players are greyed.
                Text.draw(Text.regular, Text.fit(Text.regular, p.name, pillX - row.x - 26), row.x + 22, Text.centerY(Text.regular, row.y, row.h), p.has(16) ? 0x6E6B5D : 0xECE4CF, 0);
                if (p.has(8)) ctx.tooltip(row, 0x180000000950L | p.handle & 0xFFF, "Verified host");
                rects.put("player" + i, row);
                // Picking a player also takes focus from the search so typing stops filtering.
                if (ctx.clicked(row)) { setupHandle = p.handle; search.setFocused(false); }
            }
            playersScroll.end(ctx);
        }

        // -- Right pane: game grid, stake chips, bet slip + send --
        int y = right.y;
        // Game tiles are 40 px high compact, 56 otherwise.
        int tileH = compact ? 40 : 56;
        Text.draw(Text.small, "Game", right.x + 2, y, 0xA39D88, 0);
        y += 13;
        // Item mode adds game 4 as a fourth tile.
        int[] games = itemMode ? ITEM_GAMES : LOBBY_GAMES;
        int ng = games.length;
        // Tiles share the width with 4 px gaps; the last takes the remainder.
        int gw = (right.w - (ng - 1) * 4) / ng;
        for (int i = 0; i < ng; i++) {
            int g = games[i];
            Rect t = new Rect(right.x + i * (gw + 4), y, i == ng - 1 ? right.right() - (right.x + i * (gw + 4)) : gw, tileH);
            rects.put("game" + g, t);
            boolean sel = setupGame == g;
            boolean hot = ctx.hover(t);
            float a = ctx.anim(0x180000000a00L | g, hot);
            int accent = CasinoGfx.accent(g);
            Gfx.fillRoundRect(t.x, t.y, t.w, t.h, 5, sel ? Gfx.blend(accent, 0x000000, 185) : Gfx.mix(Theme.CARD, Theme.CARD_HOVER, a), 240);
            Gfx.roundRect(t.x, t.y, t.w, t.h, 5, sel ? accent : Gfx.mix(Theme.WELL_EDGE, 0x7D6127, a), 240);
            if (sel) Gfx.glow(t.x, t.y, t.w, t.h, 5, accent, 50, 3);
            // Four compact tiles: small icon above a short name.
            if (compact && ng > 3) {
                // Four compact tiles use shorter names for games 3 and 4.
                String shortName = g == 3 ? "Flowers" : g == 4 ? "Dice" : CasinoData.gameName(g);
                CasinoGfx.gameIcon(g, t.cx(), t.y + 13, 18, 256);
                Text.center(Text.small, Text.fit(Text.small, shortName, t.w - 4), t.cx(), t.bottom() - 14, sel ? 0xF2D98E : 0xECE4CF, 0);
            } else if (compact) {
                CasinoGfx.gameIcon(g, t.x + 16, t.cy(), 24, 256);
                Text.draw(Text.small, Text.fit(Text.small, CasinoData.gameName(g), t.w - 34), t.x + 31, Text.centerY(Text.small, t.y, t.h), sel ? 0xF2D98E : 0xECE4CF, 0);
            } else {
                CasinoGfx.gameIcon(g, t.cx(), t.y + 21, 30, 256);
                Text.center(Text.regular, Text.fit(Text.regular, CasinoData.gameName(g), t.w - 6), t.cx(), t.bottom() - 16, sel ? 0xF2D98E : 0xECE4CF, 0);
            }
            // Picking a tile does not check the game against the opponent; requirement() reports
            // any problem.
            if (ctx.clicked(t)) setupGame = g;
        }
        y += tileH + (compact ? 6 : 10);

        // Blood money: pick the stake. Items: chosen later on the stake screen.
        int chipH = compact ? 24 : 28;
        // Item stakes choose nothing here, so the stake row becomes an info strip.
        if (itemMode) {
            Text.draw(Text.small, "Stake", right.x + 2, y, 0xA39D88, 0);
            y += 13;
            Rect info = new Rect(right.x, y, right.w, chipH);
            Gfx.fillRoundRect(info.x, info.y, info.w, info.h, 4, 0x0D0907, 220);
            Gfx.roundRect(info.x, info.y, info.w, info.h, 4, 0x7D6127, 220);
            Icons.drawItemFit(995, info.x + 13, info.cy(), compact ? 18 : 22, Icons.Style.NORMAL, 256);
            List<String> infoLines = Text.wrap(Text.small, "Items, coins or blood money - you both choose on the stake screen next.", info.w - 34);
            int iy = info.cy() - Math.min(2, infoLines.size()) * 6;
            for (int i = 0; i < infoLines.size() && i < 2; i++) Text.draw(Text.small, infoLines.get(i), info.x + 28, iy + i * 12, 0xECE4CF, 0);
            y += chipH + (compact ? 6 : 10);
        } else {
            Text.draw(Text.small, "Stake (each player)", right.x + 2, y, 0xA39D88, 0);
            y += 13;
            int nq = QUICK_STAKES.length;
            int customW = compact ? 84 : 120;
            // The presets share what is left after the custom field. With a 500 px pane (not
            // compact): (500 - 120 - 16) / 4 = 91 px per chip.
            int cw = (right.w - customW - nq * 4) / nq;
            for (int i = 0; i < nq; i++) {
                Rect b = new Rect(right.x + i * (cw + 4), y, cw, chipH);
                rects.put("stake" + i, b);
                // A preset is highlighted only while no custom stake is in use.
                boolean sel = !customStake && setupStake == QUICK_STAKES[i];
                boolean hot = ctx.hover(b);
                float a = ctx.anim(0x180000000b00L | i, hot);
                Gfx.fillRoundRect(b.x, b.y, b.w, b.h, chipH / 2, sel ? 0x2A1D0C : Gfx.mix(Theme.CARD, Theme.CARD_HOVER, a), 240);
                Gfx.roundRect(b.x, b.y, b.w, b.h, chipH / 2, sel ? 0xC8A24A : Gfx.mix(Theme.WELL_EDGE, 0x7D6127, a), 240);
                String amt = CasinoData.shortAmount(QUICK_STAKES[i]);
                // Room for a full chip and the amount draws both; otherwise a small dot and the
                // centred amount.
                if (cw >= chipH + Text.width(Text.bold, amt) + 4) {
                    CasinoGfx.chip(b.x + chipH / 2f, b.cy(), chipH / 2f - 4, CasinoGfx.chipColor(QUICK_STAKES[i]), 256);
                    Text.draw(Text.bold, amt, b.x + chipH - 2, Text.centerY(Text.bold, b.y, b.h), sel ? 0xF2D98E : 0xECE4CF, 0);
                } else {
                    Gfx.fillCircle(b.x + 7, b.cy(), 3, CasinoGfx.chipColor(QUICK_STAKES[i]), 256);
                    Text.center(Text.bold, amt, b.cx() + 3, Text.centerY(Text.bold, b.y, b.h), sel ? 0xF2D98E : 0xECE4CF, 0);
                }
                // A preset click leaves custom mode and unfocuses the custom field.
                if (ctx.clicked(b)) { setupStake = QUICK_STAKES[i]; customStake = false; stakeField.setFocused(false); }
            }
            Rect custom = new Rect(right.right() - customW, y, customW, chipH);
            rects.put("custom", custom);
            // Any interaction the field reports turns on custom mode and takes focus from the
            // search.
            if (stakeField.render(ctx, custom, "Custom", customStake)) { customStake = true; search.setFocused(false); }
            y += chipH + (compact ? 6 : 10);
        }

        // -- Bet slip + send --
        long stake = itemMode ? 0 : stakeNow();
        // The target is looked up fresh from the lobby each frame, so it can turn null or busy at
        // any time.
        CasinoData.PlayerRow target = lobby.player(setupHandle);
        int btnH = compact ? 24 : 28;
        // The bet slip fills the space between the stake row and the send button.
        Rect sum = new Rect(right.x, y, right.w, right.bottom() - y - btnH - 6);
        Object[] req = requirement(target, stake);
        // The second element is always a Boolean, set by every return in requirement() and
        // itemRequirement().
        boolean ok = (Boolean) req[1];
        betSlip(ctx, sum, target, stake, (String) req[0], ok);

        Rect sendR = new Rect(right.x, right.bottom() - btnH, right.w, btnH);
        rects.put("send", sendR);
        // An outgoing challenge replaces the send button with a disabled waiting label and Cancel.
        CasinoData.Challenge out = lobby.outgoing;
        if (out != null) {
            // The waiting label takes two thirds of the width, Cancel the rest.
            int half = (right.w - 4) * 2 / 3;
            Rect wait = new Rect(right.x, sendR.y, half, btnH);
            Widgets.button(ctx, wait, 0x180000000c00L, "Waiting for " + out.name + " (" + out.secondsLeft(ctx.now) + "s)", Widgets.ButtonStyle.SECONDARY, false);
            Rect cancel = new Rect(wait.right() + 4, sendR.y, right.right() - wait.right() - 4, btnH);
            rects.put("cancel", cancel);
            if (Widgets.button(ctx, cancel, 0x180000000c01L, "Cancel", Widgets.ButtonStyle.DANGER, true)) send("cancel");
        } else if (itemMode) {
            // Enabled only when every check passes and a target exists; the details are captured
            // before the dialog opens.
            if (Widgets.button(ctx, sendR, 0x180000000c03L, "Invite to an item stake", Widgets.ButtonStyle.PRIMARY, ok && target != null)) {
                pendingHandle = setupHandle;
                pendingGame = setupGame;
                pendingStake = 0;
                pendingItems = true;
                confirm.show("Invite to an item stake?", CasinoData.gameName(setupGame) + " vs " + target.name + ". "
                        + "If they accept, you both choose items, coins or blood money on the stake screen. "
                        + "Winner takes both offers.", "Invite", false, 0, ctx.now);
            }
        } else if (Widgets.button(ctx, sendR, 0x180000000c02L, "Send challenge", Widgets.ButtonStyle.PRIMARY, ok && target != null && stake > 0)) {
            // A money challenge also requires a positive stake; the same capture then happens.
            pendingHandle = setupHandle;
            pendingGame = setupGame;
            pendingStake = stake;
            pendingItems = false;
            // Game 2 table cover: the target's if they host, else mine if I host.
            int cover = setupGame == 2 && covers != null
                    ? (target.has(4) ? covers.host(target.handle) : lobby.has(4) ? covers.mine : 0) : 0;
            // With cover > 1 the dialog also quotes the most the bets can reach, stake × cover.
            confirm.show("Send challenge?", CasinoData.gameName(setupGame) + " vs " + target.name + " for "
                    + CasinoData.bm(stake) + " each. Winner gets " + CasinoData.bm(stake * 2) + "."
                    + (cover == 0 ? "" : " Table: " + CasinoData.coverText(cover) + (cover > 1 ? " (bets up to " + CasinoData.bm(stake * cover) + ")." : ".")),
                    "Send", false, 0, ctx.now);
        }
    }

    /** Summary of the challenge being set up: both players, the prize and the requirement line. */
    private void betSlip(UiContext ctx, Rect sum, CasinoData.PlayerRow target, long stake, String req, boolean ok) {
        Widgets.well(sum);
        int accent = CasinoGfx.accent(setupGame);
        Gfx.fillRect(sum.x + 6, sum.y + 1, sum.w - 12, 2, accent, 200);
        // The requirement keeps at most two lines at the bottom, and the stage above gets the
        // rest.
        int reqLines = Math.min(2, Text.wrap(Text.small, req, sum.w - 16).size());
        int reqH = reqLines * 12 + 6;
        Rect stage = new Rect(sum.x + 4, sum.y + 6, sum.w - 8, sum.h - reqH - 10);
        // Below 74 px the slip falls back to one or two text lines.
        boolean roomy = stage.h >= 74;
        String them = target == null ? "Pick a player" : target.name;
        // A non-positive stake (including -1 from stakeNow) gives a pot of 0.
        long pot = stake > 0 ? stake * 2 : 0;
        if (itemMode) {
            if (roomy) {
                int colW = stage.w / 3;
                // The item layout is about 70 px tall and centred vertically when there is more
                // room.
                int top = stage.y + Math.max(0, (stage.h - 70) / 2);
                String[] who = {"You", them};
                int[] icons = {4151, 995};
                for (int k = 0; k < 2; k++) {
                    int cx = k == 0 ? stage.x + colW / 2 : stage.right() - colW / 2;
                    CasinoGfx.person(cx, top + 9, 9.0f,
                            k == 0 ? 0xC8A24A : target == null ? 0x6E6B5D : Theme.EMERALD_LIGHT, 256);
                    Text.center(Text.bold, Text.fit(Text.bold, who[k], colW - 8), cx, top + 22, 0xF2D98E, 0);
                    Icons.drawItemFit(icons[k], cx, top + 50, 30, Icons.Style.NORMAL, 256);
                    Text.center(Text.small, "your choice", cx, top + 68, 0xA39D88, 0);
                }
                int bigH = Math.min(22, stage.h / 5);
                Text.center(Text.small, "WINNER TAKES", stage.cx(), top + 22, 0xA39D88, 0);
                CasinoGfx.bigText("BOTH OFFERS", stage.cx(), top + 36, bigH, 0x52E08E, 256, 0);
                Text.center(Text.small, "no house tax", stage.cx(), top + 40 + bigH, 0x6E6B5D, 0);
                CasinoGfx.gameIcon(setupGame, stage.cx(), top + 6, 22.0f, 256);
            } else {
                int sx = sum.x + 8, sy = sum.y + 6;
                Text.draw(Text.regular, Text.fit(Text.regular,
                        CasinoData.gameName(setupGame) + " vs " + them + " - item stake", sum.w - 16),
                        sx, sy, 0xF2D98E, 0);
                sy += 15;
                if (sy + 12 <= stage.bottom() + 4)
                    Text.draw(Text.small, Text.fit(Text.small,
                            "You both choose items next. Winner takes both offers.", sum.w - 16),
                            sx, sy, 0x52E08E, 0);
            }
        } else if (roomy) {
            int colW = stage.w / 3;
            // Chip size follows the stage, from 9 to 15 px.
            int chipR = Math.max(9, Math.min(15, stage.h / 7));
            int blockH = Math.min(stage.h, 40 + chipR * 3 + 18);
            int top = stage.y + (stage.h - blockH) / 2;
            int cy = top + blockH / 2;
            String[] who = {"You", them};
            for (int k = 0; k < 2; k++) {
                int cx = k == 0 ? stage.x + colW / 2 : stage.right() - colW / 2;
                CasinoGfx.person(cx, top + 9, 9.0f,
                        k == 0 ? 0xC8A24A : target == null ? 0x6E6B5D : Theme.EMERALD_LIGHT, 256);
                Text.center(Text.bold, Text.fit(Text.bold, who[k], colW - 8), cx, top + 22, 0xF2D98E, 0);
                if (stake > 0) {
                    // Chip count is 2 + min(4, log10(stake) - 3) cut to an integer: a 1M stake
                    // gives 2 + 3 = 5 chips, 100K gives 4.
                    int chipsBottom = top + 40 + chipR * 2 + 4;
                    // More chips for bigger stakes.
                    CasinoGfx.chipStack(cx, chipsBottom, chipR,
                            2 + (int) Math.min(4.0, Math.log10(Math.max(1L, stake)) - 3.0),
                            CasinoGfx.chipColor(stake), 256);
                    Text.center(Text.small, CasinoData.bm(stake), cx, chipsBottom + 6, 0xF2D98E, 0);
                }
            }
            int bigH = Math.min(24, stage.h / 5);
            Text.center(Text.small, "WINNER TAKES", stage.cx(), cy - 10 - bigH / 2 - 12, 0xA39D88, 0);
            // The prize is the pot less the lobby's tax percent: a 1M stake with tax 0 shows 2M,
            // with tax 5 shows 1.9M.
            CasinoGfx.bigText(stake > 0 ? CasinoData.shortAmount(pot - pot * lobby.tax / 100) : "-",
                    stage.cx(), cy - 6 - bigH / 2, bigH, stake > 0 ? 0x52E08E : 0x6E6B5D, 256, 0);
            Text.center(Text.small, lobby.tax == 0 ? "no house tax" : lobby.tax + "% house tax",
                    stage.cx(), cy + bigH / 2 + 6, 0x6E6B5D, 0);
            CasinoGfx.gameIcon(setupGame, stage.cx(), top + 6, 22.0f, 256);
        } else {
            // Narrow slips show the matchup line and, when it fits, the stake and prize.
            int sx = sum.x + 8, sy = sum.y + 6;
            Text.draw(Text.regular, Text.fit(Text.regular, CasinoData.gameName(setupGame) + " vs " + them, sum.w - 16),
                    sx, sy, 0xF2D98E, 0);
            sy += 15;
            if (stake > 0 && sy + 12 <= stage.bottom() + 4)
                Text.draw(Text.small, Text.fit(Text.small, "Each stakes " + CasinoData.bm(stake) + ". Winner gets "
                        + CasinoData.bm(pot - pot * lobby.tax / 100) + ".", sum.w - 16), sx, sy, 0x52E08E, 0);
        }
        // The same wrap as reqLines above, so the lines drawn match the space reserved.
        List<String> lines = Text.wrap(Text.small, req, sum.w - 16);
        int ry = sum.bottom() - reqH + 2;
        Gfx.hlineFade(sum.x + 6, ry - 3, sum.w - 12, 0x7D6127, 140);
        // Grey when the challenge can go, red when something blocks it.
        for (int i = 0; i < reqLines; i++)
            Text.center(Text.small, lines.get(i), sum.cx(), ry + i * 12, ok ? 0xA39D88 : 0xFF5F57, 0);
    }
    /**
     * Set by each game renderer to where its result banner should sit; renderGame clears it each
     * frame and falls back to a band across the middle of the felt.
     */
    private Rect bannerBand;

    /**
     * Item invitations are checked first; both branches clear pendingHandle after sending, so the
     * same confirmation cannot send twice.
     */
    private void sendChallenge() {
        if (pendingItems && pendingHandle != 65535) {
            sentAt = 0; send("ichal", pendingGame, pendingHandle); pendingHandle = 65535; pendingItems = false; return;
        }
        if (pendingHandle != 65535 && pendingStake > 0) {
            // The stake goes out as the two ints splitStake returns.
            int[] s = CasinoData.splitStake(pendingStake);
            sentAt = 0; send("chal", pendingGame, pendingHandle, s[0], s[1]); pendingHandle = 65535; return;
        }
    }

    /** Item name, marked when noted; falls back to the id when the definition can't be read. */
    static String itemName(int id) {
        // A noted item gets "(noted)"; a missing name or a runtime exception from the lookup gives
        // "Item " plus the id.
        try {
            ItemDefinition d = ItemDefinition.lookup(id);
            String n = d.name == null ? "Item " + id : d.name;
            return d.noted_item_id != -1 ? n + " (noted)" : n;
        } catch (RuntimeException e) { return "Item " + id; }
    }

    /**
     * Items that fail to load count as not stackable.
     */
    private static boolean stackable(int id) {
        try { return ItemDefinition.lookup(id).stackable; } catch (RuntimeException e) { return false; }
    }

    /** Compact stack count: millions from 10M, thousands from 100K, the plain number below. */
    static String stackText(long n) {
        // Whole units, cut down: 12,345,678 shows "12M", 250,000 "250K", 99,999 stays "99999".
        if (n >= 10_000_000) return n / 1_000_000 + "M";
        if (n >= 100_000) return n / 1_000 + "K";
        return Long.toString(n);
    }

    /** Stack count colour: green from 10M, white from 100K, yellow below. */
    static int stackColor(long n) {
        // The same thresholds as stackText, so the colour matches the unit shown.
        return n >= 10_000_000 ? 0xff80 : n >= 100_000 ? 0xffffff : 0xffff00;
    }

    /** Item slot: framed background, item icon and stack count. */
    private static void itemSlot(Rect d, int id, long amount, Icons.Style style, float hot, int edge) {
        Gfx.fillRoundRect(d.x, d.y, d.w, d.h, 3, 0x040505, 256);
        Gfx.gradientRoundRect(d.x+1, d.y+1, d.w-2, d.h-2, 2, 0x161B17, 0x0a0d0c, 256);
        Gfx.roundRect(d.x+1, d.y+1, d.w-2, d.h-2, 2, Gfx.mix(edge, 0xC8A24A, hot), 256);
        // An empty slot or a zero amount draws only the frame.
        if (id > 0 && amount > 0) {
            // Greyed styles draw slightly transparent.
            Icons.drawItem(id, d.cx() - 16, d.cy() - 16, style, style == Icons.Style.NORMAL ? 256 : 235);
            if (amount > 1 || stackable(id)) Text.draw(Text.small, stackText(amount), d.x + 2, d.y + 1,
                    style == Icons.Style.NORMAL ? stackColor(amount) : 0x9A9A9A, 0);
        }
    }                 // amount per click; -1: typed amount, -2: everything

    /**
     * Caps the chosen quantity at what is there. Qty 5 with 3 held gives 3; an X field that does
     * not parse gives 0, which offerItem and removeItem ignore.
     */
    private long qtyAmount(long all) {
        if (qty == -2) return all;
        if (qty == -1) { long v = qtyField.value(); return v > 0 ? Math.min(v, all) : 0; }
        return Math.min(qty, all);
    }

    /**
     * Amounts above Integer.MAX_VALUE are capped at it before splitting.
     */
    private void offerItem(int slot, int id, long amount) {
        if (amount <= 0) return;
        int[] s = CasinoData.splitStake(Math.min(Integer.MAX_VALUE, amount));
        sentAt = 0; send("soffer", slot, id, s[0], s[1]);
    }

    /**
     * Same cap and split as an offer, but with no slot index.
     */
    private void removeItem(int id, long amount) {
        if (amount <= 0) return;
        int[] s = CasinoData.splitStake(Math.min(Integer.MAX_VALUE, amount));
        sentAt = 0; send("sremove", id, s[0], s[1]);
    }

    /** Item-stake screen: header with the decline button and step, then the offer or confirm stage and the bottom bar. */
    private void renderStake(UiContext ctx, Rect body) {
        CasinoData.Stake s = stake;
        // The stake screen goes compact below 640 px width or 330 px height, higher thresholds
        // than the other views.
        boolean compact = body.w < 640 || body.h < 330;
        boolean confirmStage = s.confirmStage();
        int accent = CasinoGfx.accent(s.game);

        Rect head = body.top(22);
        Rect dec = new Rect(head.x, head.y, compact ? 66 : 84, head.h);
        rects.put("sdecline", dec);
        // Declining drops the table at once, so the method returns before drawing from a table
        // that is gone.
        if (Widgets.button(ctx, dec, 26388279070720L, "Decline",
                Widgets.ButtonStyle.DANGER, true)) { declineStake(); return; }
        // The step follows the table's stage; compact frames get the short form.
        String step = confirmStage ? "STEP 2 OF 2 - CONFIRM" : "STEP 1 OF 2 - OFFER";
        if (compact) step = confirmStage ? "2/2 CONFIRM" : "1/2 OFFER";
        int stepW = Text.width(Text.small, step) + 12;
        CasinoGfx.pill(head.right() - stepW, head.y + 4, step, confirmStage ? 0x52E08E : accent);
        CasinoGfx.gameIcon(s.game, dec.right() + 14, head.cy(), 18, 256);
        String title = (confirmStage ? "Confirm: " : "Item stake: ") + CasinoData.gameName(s.game)
                + " vs " + s.them;
        Text.draw(Text.bold, Text.fit(Text.bold, title, head.right() - stepW - 8 - (dec.right() + 26)),
                dec.right() + 26, Text.centerY(Text.bold, head.y, head.h), 0xF2D98E, 0);
        // The table's rules line sits under the header, tinted by the game's accent.
        int y = head.bottom() + 3;
        Text.draw(Text.small, Text.fit(Text.small, s.rules, body.w - 4), body.x + 2, y,
                Gfx.mix(accent, 0xffffff, 0.45f), 0);
        y += 14;

        int barH = compact ? 26 : 30;
        Rect bar = new Rect(body.x, body.bottom() - barH, body.w, barH);
        // Everything between the rules line and the bottom bar goes to the offer or confirm stage.
        Rect area = new Rect(body.x, y, body.w, bar.y - 5 - y);
        if (confirmStage) renderStakeConfirm(ctx, area, s, compact);
        else renderStakeOffer(ctx, area, s, compact);
        renderStakeBar(ctx, bar, s, compact);
    }

    /** STEP 1: your inventory on the left, the two offer columns filling the rest. */
    private void renderStakeOffer(UiContext ctx, Rect area, CasinoData.Stake s, boolean compact) {
        // Inventory slots are 38 px with 3 px gaps, or 33 px with 1 px compact.
        int slot = compact ? 33 : 38, gap = compact ? 1 : 3;
        // 4 columns by 7 rows, or 7 by 4 when seven rows don't fit.
        int cols = 4, rows = 7, head = 23;
        // When seven rows plus the heading do not fit, the grid turns to 7 × 4. Compact 33 px
        // slots need 7 × 34 - 1 + 23 + 6 = 266 px.
        if (rows * (slot + gap) - gap + head + 6 > area.h) { cols = 7; rows = 4; }
        int gridW = cols * (slot + gap) - gap;
        int gridH = rows * (slot + gap) - gap;
        Rect invBox = new Rect(area.x, area.y, gridW + 12, Math.min(area.h, gridH + head + 8));
        Rect in = box(invBox, "Your inventory", 0xC8A24A);
        // Per inventory slot, what is still there to offer; a missing entry counts as 0.
        long[] shown = s.shown();
        int gx = in.x + (in.w - gridW) / 2, gy = in.y + 1;
        // Always 28 slots, drawn empty past the end of the inventory.
        for (int i = 0; i < 28; i++) {
            Rect d = new Rect(gx + (i % cols) * (slot + gap), gy + (i / cols) * (slot + gap), slot, slot);
            rects.put("sinv" + i, d);
            CasinoData.Stack st = i < s.inventory.size() ? s.inventory.get(i) : null;
            long left = st != null && i < shown.length ? shown[i] : 0;
            // Flag 1 marks an untradeable stack, shown locked; flag 2 (gold edge) marks one the
            // game partly needs.
            boolean blocked = st != null && st.has(1);
            boolean usable = st != null && left > 0 && !blocked;
            // Only stacks that can still be offered react to hover.
            boolean hot = usable && ctx.hover(d);
            float a = ctx.anim(0x18_0000_0011_00L | i, hot);
            itemSlot(d, st == null ? 0 : st.id, left, blocked ? Icons.Style.LOCKED : Icons.Style.NORMAL, a,
                    st != null && st.has(2) ? 0x8A6A2A : Theme.WELL_EDGE);
            // Untradeable marker: a red crossed circle in the corner.
            if (blocked && left > 0) {
                float bx = d.right() - 7.5f, by = d.bottom() - 7.5f;
                Gfx.fillCircle(bx, by, 5.5f, 0x2A0606, 240);
                Gfx.ring(bx, by, 5.0f, 1.5f, 0xFF5F57, 256);
                Gfx.line(bx - 3.2f, by + 3.2f, bx + 3.2f, by - 3.2f, 1.5f, 0xFF5F57, 256);
            }
            if (st != null && st.id != 0 && left > 0) {
                String tip = itemName(st.id) + (left > 1 ? " x " + CasinoData.commas(left) : "")
                        + (blocked ? " - untradeable, can't be staked" : st.has(2)
                        ? " - the game needs some of these; only the rest can be staked"
                        : " - click: offer, right-click: offer all");
                ctx.tooltip(d, 0x18_0000_0011_40L | i, tip);
                if (usable) {
                    // "All" is what is held minus what is already offered, never below 0.
                    // Right-click offers it all; left-click offers the quantity chip's amount.
                    long all = Math.max(0, s.held(st.id) - s.offered(st.id));
                    if (ctx.takeRightClick(d) != null) offerItem(i, st.id, all);
                    else if (ctx.clicked(d)) offerItem(i, st.id, qtyAmount(all));
                }
            }
        }

        // The two offer columns share the width right of the inventory.
        int ox = invBox.right() + 6;
        // The two offer columns split the width right of the inventory, the second taking the
        // remainder.
        int ow = (area.right() - ox - 6) / 2;
        Rect mineR = new Rect(ox, area.y, ow, area.h);
        Rect theirsR = new Rect(ox + ow + 6, area.y, area.right() - ox - ow - 6, area.h);
        // Flag 4 marks your accept, flag 8 theirs.
        offerBox(ctx, mineR, "Your offer", s.mine, s.yourValue, s.has(4), true, mineScroll, slot, gap);
        offerBox(ctx, theirsR, s.them + "'s offer", s.theirs, s.theirValue, s.has(8), false, theirsScroll, slot, gap);
    }

    /** One offer column: heading, scrollable item grid and the estimated value. */
    private void offerBox(UiContext ctx, Rect r, String heading, java.util.List<CasinoData.Stack> items,
            long value, boolean accepted, boolean mine, ScrollArea scroll, int slot, int gap) {
        // Shorten the heading when it would run into the ACCEPTED pill.
        if (accepted && Text.width(Text.small, heading) > r.w - 76)
            heading = mine ? "You" : heading.endsWith("'s offer") ? heading.substring(0, heading.length() - 8) : heading;
        // The heading leaves room for the ACCEPTED pill when it shows.
        Rect in = box(r, Text.fit(Text.small, heading, r.w - (accepted ? 72 : 16)), mine ? 0xC8A24A : 0x4F8DF0);
        if (accepted) CasinoGfx.pill(r.right() - 62, r.y + 3, "ACCEPTED", 0x52E08E);

        int valueH = 14;
        Rect list = new Rect(in.x, in.y, in.w, in.h - valueH - 2);
        String est = "est. " + CasinoData.gp(value);
        Gfx.hlineFade(in.x, in.bottom() - valueH, in.w, 0x7D6127, 120);
        // The stack count is shown only when it fits beside the estimate.
        String count = items.isEmpty() ? "Nothing yet" : items.size() + (items.size() == 1 ? " stack" : " stacks");
        // The stack count is left out when it would meet the value estimate.
        if (Text.width(Text.small, count) + Text.width(Text.small, est) + 10 <= in.w)
            Text.draw(Text.small, count, in.x + 2, in.bottom() - valueH + 2, 0xA39D88, 0);
        Text.right(Text.small, est, in.right() - 2, in.bottom() - valueH + 2, value > 0 ? 0xF2D98E : 0x6E6B5D, 0);
        // Published so the value line of each side can be found.
        rects.put(mine ? "smineval" : "stheirsval",
                new Rect(in.x, in.bottom() - valueH, in.w, valueH));

        if (items.isEmpty()) {
            java.util.List<String> lines = Text.wrap(Text.small, mine
                    ? "Click items in your inventory to offer them." : "Nothing offered yet.", list.w - 8);
            for (int i = 0; i < lines.size() && i < 3; i++)
                Text.center(Text.small, lines.get(i), list.cx(), list.y + 10 + i * 12, 0x6E6B5D, 0);
            return;
        }
        int usable = list.w - ScrollArea.gutter();
        // Columns that fit the width less the gutter, at least one: 190 px with 38 px slots and 3
        // px gaps gives 193 / 41 = 4.
        int cols = Math.max(1, (usable + gap) / (slot + gap));
        // Rows needed, rounded up.
        int rowsN = (items.size() + cols - 1) / cols;
        int content = rowsN * (slot + gap);
        int top = scroll.begin(ctx, list, content);
        // The grid is centred in the width left of the gutter.
        int gx = list.x + Math.max(0, (usable - (cols * (slot + gap) - gap)) / 2);
        for (int i = 0; i < items.size(); i++) {
            int yy = (i / cols) * (slot + gap);
            if (!scroll.visible(yy, slot)) continue;
            CasinoData.Stack st = items.get(i);
            Rect d = new Rect(gx + (i % cols) * (slot + gap), list.y - top + yy, slot, slot);
            rects.put((mine ? "smine" : "stheirs") + i, d);
            // Only your own items react to hover, since only those can be taken back.
            boolean hot = mine && ctx.hover(d) && list.contains(ctx.mouseX, ctx.mouseY);
            // The K | 0x1200 and K | 0x1240 bases keep your slots' hover fades apart from theirs.
            float a = ctx.anim(0x18_0000_0000_00L | (mine ? 0x1200L : 0x1240L) | i, hot);
            itemSlot(d, st.id, st.amount, Icons.Style.NORMAL, a, mine ? Theme.WELL_EDGE : Gfx.blend(0x4F8DF0, 0, 120));
            // Tooltips and clicks act only while the mouse is inside the visible list, so slots
            // scrolled out of view cannot be hit.
            if (list.contains(ctx.mouseX, ctx.mouseY))
                ctx.tooltip(d, 0x18_0000_0000_00L | (mine ? 0x1280L : 0x12C0L) | i,
                        itemName(st.id) + (st.amount > 1 ? " x " + CasinoData.commas(st.amount) : "")
                        + " - est. " + CasinoData.gp(st.value) + (mine ? " (click: take back)" : ""));
            // Only your own column takes clicks: right-click takes the whole stack back,
            // left-click the chip's quantity.
            if (mine && list.contains(ctx.mouseX, ctx.mouseY)) {
                if (ctx.takeRightClick(d) != null) removeItem(st.id, st.amount);
                else if (ctx.clicked(d)) removeItem(st.id, qtyAmount(st.amount));
            }
        }
        scroll.end(ctx);
    }

    /** STEP 2: both offers side by side. */
    private void renderStakeConfirm(UiContext ctx, Rect area, CasinoData.Stake s, boolean compact) {
        // The confirm stage shows both offers in two equal columns, the right taking the
        // remainder.
        int w = (area.w - 6) / 2;
        Rect left = new Rect(area.x, area.y, w, area.h);
        Rect right = new Rect(area.x + w + 6, area.y, area.w - w - 6, area.h);
        confirmList(ctx, left, "You stake", s.mine, s.yourValue, s.has(4), true, mineScroll, compact);
        confirmList(ctx, right, s.them + " stakes", s.theirs, s.theirValue, s.has(8), false, theirsScroll, compact);
    }

    // ---------- shared item-stake confirmation ----------

    private void confirmList(UiContext ctx, Rect r, String heading, List<CasinoData.Stack> items, long value,
                             boolean confirmed, boolean mine, ScrollArea scroll, boolean compact) {
        // Room is left in the heading for the CONFIRMED pill, which uses the same flags 4 and 8 as
        // ACCEPTED.
        Rect in = box(r, Text.fit(Text.small, heading, r.w - (confirmed ? 80 : 16)),
                mine ? 0xc8a24a : 0x4f8df0);
        if (confirmed) CasinoGfx.pill(r.right() - 72, r.y + 3, "CONFIRMED", 0x52e08e);

        int totalH = 16;
        Rect list = new Rect(in.x, in.y, in.w, in.h - totalH - 2);
        Gfx.hlineFade(in.x, in.bottom() - totalH, in.w, 0x7d6127, 160);
        Text.draw(Text.bold, "Total", in.x + 2, in.bottom() - totalH + 2, 0xece4cf, 0);
        Text.right(Text.bold, "est. " + CasinoData.gp(value), in.right() - 2,
                in.bottom() - totalH + 2, 0xf2d98e, 0);
        // The visible list area is published under a name that depends on the side.
        rects.put(mine ? "sconfmine" : "sconftheirs", list);

        int rowH = compact ? 20 : 26, icon = compact ? 18 : 24;
        int top = scroll.begin(ctx, list, items.size() * rowH);
        // The gutter is reserved only when the rows overflow.
        int rw = list.w - (items.size() * rowH > list.h ? ScrollArea.gutter() : 0);
        for (int i = 0; i < items.size(); i++) {
            if (!scroll.visible(i * rowH, rowH)) continue;
            CasinoData.Stack st = items.get(i);
            int yy = list.y - top + i * rowH;
            if (i % 2 == 0) Gfx.fillRect(list.x, yy, rw, rowH, 0xffffff, 6);
            Icons.drawItemFit(st.id, list.x + 2 + icon / 2, yy + rowH / 2, icon, Icons.Style.NORMAL, 256);
            String val = CasinoData.gp(st.value);
            int vw = Text.width(Text.small, val);
            // The count is shown for more than one item or for any stackable item.
            String name = itemName(st.id) + (st.amount > 1 || stackable(st.id)
                    ? " x " + CasinoData.commas(st.amount) : "");
            Text.draw(Text.small, Text.fit(Text.small, name, rw - icon - vw - 14),
                    list.x + icon + 6, Text.centerY(Text.small, yy, rowH), 0xece4cf, 0);
            Text.right(Text.small, val, list.x + rw - 3, Text.centerY(Text.small, yy, rowH),
                    0xa39d88, 0);
        }
        scroll.end(ctx);
    }

    // ---------- stake bar + popup ----------

    private void renderStakeBar(UiContext ctx, Rect bar, CasinoData.Stake s, boolean compact) {
        boolean confirmStage = s.confirmStage();
        boolean youDone = s.has(4);
        boolean theyDone = s.has(8);

        int bw = compact ? 104 : 150;
        Rect act = new Rect(bar.right() - bw, bar.y, bw, bar.h);
        rects.put(confirmStage ? "sconfirm" : "saccept", act);
        // Both sides must offer something before Accept or Confirm is enabled.
        boolean ready = !s.mine.isEmpty() && !s.theirs.isEmpty();
        // Once you have acted the button reads "Waiting..." and stays disabled.
        String label = youDone ? "Waiting..." : confirmStage ? "Confirm" : ready ? "Accept" : "Accept";
        if (Widgets.button(ctx, act, 0x180000001300L, label, Widgets.ButtonStyle.PRIMARY,
                !youDone && ready)) {
            // The table's revision goes with the accept or confirm; zeroing sentAt keeps pacing
            // from dropping it.
            sentAt = 0;
            send(confirmStage ? "sconfirm" : "saccept", s.revision);
        }

        // Quantity chips: -1 is the typed amount, -2 is the whole stack.
        int x = bar.x;
        // Quantity chips belong only to the offer stage.
        if (!confirmStage) {
            String[] labels = {"1", "5", "10", "X", "All"};
            int cw = compact ? 24 : 30, xw = compact ? 50 : 64;
            for (int i = 0; i < QTYS.length; i++) {
                // "All" is 8 px wider than the number chips, and X is a typed field of its own
                // width.
                int w = QTYS[i] == -2 ? cw + 8 : cw;
                Rect c = new Rect(x, bar.y + 2, QTYS[i] == -1 ? xw : w, bar.h - 4);
                rects.put("qty" + i, c);
                boolean sel = qty == QTYS[i];
                if (QTYS[i] == -1) {
                    // Using the field selects X.
                    if (qtyField.render(ctx, c, "X", sel)) qty = -1;
                } else {
                    boolean hot = ctx.hover(c);
                    float a = ctx.anim(0x180000001310L | i, hot);
                    Gfx.fillRoundRect(c.x, c.y, c.w, c.h, 4, sel ? 0x2a1d0c :
                            Gfx.mix(Theme.CARD, Theme.CARD_HOVER, a), 240);
                    Gfx.roundRect(c.x, c.y, c.w, c.h, 4, sel ? 0xc8a24a :
                            Gfx.mix(Theme.WELL_EDGE, 0x7d6127, a), 240);
                    Text.center(Text.bold, labels[i], c.cx(), Text.centerY(Text.bold, c.y, c.h),
                            sel ? 0xf2d98e : 0xece4cf, 0);
                    // A fixed chip also unfocuses the typed field.
                    if (ctx.clicked(c)) { qty = QTYS[i]; qtyField.setFocused(false); }
                }
                ctx.tooltip(c, 0x180000001320L | i, QTYS[i] == -1
                        ? "Type an amount (250k, 1.5m), then click items"
                        : "A click offers / takes back " + labels[i]);
                // Each chip starts 3 px after the last, and x ends where the status text may
                // begin.
                x = c.right() + 3;
            }
            x += 6;
        }

        // Status text in whatever room remains.
        String state; int col;
        // Status precedence: both done, they done, you done, nothing to accept yet, then a hint
        // for the stage.
        if (youDone && theyDone) { state = "Starting..."; col = 0x52e08e; }
        else if (theyDone) { state = s.them + (confirmStage ? " confirmed." : " accepted."); col = 0x52e08e; }
        else if (youDone) { state = "Waiting for " + s.them + "..."; col = 0xf2d98e; }
        else if (!ready) {
            state = s.mine.isEmpty() ? "Offer something to accept." : "Waiting for " + s.them + "'s offer.";
            col = 0xa39d88;
        } else { state = confirmStage ? "Check both lists, then Confirm." : "Any change resets both accepts."; col = 0xa39d88; }
        // The status is drawn only if more than 30 px remain before the action button.
        int room = act.x - 8 - x;
        if (room > 30) Text.draw(Text.small, Text.fit(Text.small, state, room), x,
                Text.centerY(Text.small, bar.y, bar.h), col, 0);
    }

    private void renderPopup(UiContext ctx, Rect panel, CasinoData.Challenge c) {
        // The dark wash covers the whole panel under the popup.
        Gfx.fillRect(panel.x + 2, panel.y + 2, panel.w - 4, panel.h - 4, 0x000000, 150);
        // At most 340 × 220, and smaller in a small panel.
        int w = Math.min(340, panel.w - 40), h = Math.min(220, panel.h - 30);
        int x = panel.cx() - w / 2, y = panel.cy() - h / 2;
        Rect box = new Rect(x, y, w, h);
        rects.put("popup", box);
        int accent = CasinoGfx.accent(c.game);
        // Eight rings for a soft shadow, fading out: alpha 88 at i = 1 down to 11 at i = 8.
        for (int i = 1; i <= 8; i++)
            Gfx.roundRect(x - i, y - i + 2, w + 2 * i, h + 2 * i, 4 + i, 0x000000,
                    (int) (100 * (1 - i / 9f)));
        Gfx.fillRoundRect(x, y, w, h, 6, 0x040505, 256);
        Gfx.gradientRoundRect(x + 1, y + 1, w - 2, h - 2, 5, 0x1f1712, 0x0c0a08, 256);
        Gfx.roundRect(x + 1, y + 1, w - 2, h - 2, 5, 0xc8a24a, 256);
        Gfx.roundRect(x + 3, y + 3, w - 6, h - 6, 4, 0x3e3013, 220);
        Gfx.fillRect(x + 10, y + 3, w - 20, 2, accent, 230);

        // Left art, right details.
        int iconS = h > 190 ? 46 : 34;
        CasinoGfx.gameIcon(c.game, x + 16 + iconS / 2f, y + 14 + iconS / 2f, iconS, 256);
        int tx = x + 26 + iconS;
        Text.draw(Text.small, "CHALLENGE", tx, y + 12, Gfx.mix(accent, 0xffffff, 0.4f), 0);
        // A stake of 0 means an item invitation.
        boolean items = c.stake == 0;
        Text.draw(Text.bold, Text.fit(Text.bold, c.name + (items
                ? " invites you to an item stake" : " challenges you"), x + w - 12 - tx), tx, y + 25,
                0xf2d98e, 0);
        Text.draw(Text.regular, CasinoData.gameName(c.game), tx, y + 41, 0xece4cf, 0);

        int ty = y + 20 + iconS;
        Gfx.hlineFade(x + 10, ty, w - 20, 0x7d6127, 200);
        ty += 6;
        int big = h > 190 ? 22 : 16;
        if (items) {
            Text.center(Text.small, "Stake", box.cx(), ty, 0xa39d88, 0);
            ty += 12;
            CasinoGfx.bigText("ITEMS", box.cx(), ty + 2, big, 0xf2d98e, 256, 0);
            ty += big + 12;
            Text.center(Text.small, Text.fit(Text.small, "You both choose items next. Winner takes both offers.", w - 20),
                    box.cx(), ty, 0x52e08e, 0);
            ty += 12;
        } else {
            Text.center(Text.small, "Stake (each)", box.cx(), ty, 0xa39d88, 0);
            ty += 12;
            CasinoGfx.bigText(CasinoData.bm(c.stake), box.cx(), ty + 2, big, 0xf2d98e, 256, 0);
            ty += big + 12;
            long pot = c.stake * 2;
            // The tax is taken off the pot, treated as 0 before a lobby arrives.
            Text.center(Text.small, "Winner gets " + CasinoData.bm(pot
                    - pot * (lobby == null ? 0 : lobby.tax) / 100), box.cx(), ty, 0x52e08e, 0);
            ty += 12;
        }
        // Host codes: 1 you host, 2 they host, 3 nobody can. Any other code on game 3 gives the
        // seeds line, and on other games no line.
        String host = c.host == 1 ? "You have a dice bag, so you host."
                : c.host == 2 ? c.name + " has a dice bag and hosts."
                : c.host == 3 ? "Nobody has a dice bag - it can't start."
                : c.game == 3
                ? "Needs " + (lobby == null ? 5 : lobby.seedsNeeded) + " mithril seeds each (you have "
                + (lobby == null ? 0 : lobby.seeds) + ")." : "";
        if (!host.isEmpty()) {
            // Red when nobody can host, or when you lack the seeds flower poker needs.
            boolean bad = c.host == 3 || (c.game == 3 && lobby != null
                    && lobby.seeds < lobby.seedsNeeded);
            Text.center(Text.small, Text.fit(Text.small, host, w - 20), box.cx(), ty,
                    bad ? 0xff5f57 : 0xa39d88, 0);
            ty += 12;
        }
        // Covers apply only to money blackjack challenges.
        int cover = covers != null && !items && c.game == 2 ? covers.incoming(c.handle) : 0;
        // The cover line is dropped when it would reach the countdown bar.
        if (cover != 0 && ty + 12 <= y + h - 58) {
            String ct = "Table: " + CasinoData.coverText(cover)
                    + (cover > 1 && c.host == 1 ? " - you put up " + CasinoData.shortAmount(c.stake * cover) : "");
            Rect cr = new Rect(box.cx() - Math.min(w - 20, Text.width(Text.small, ct)) / 2, ty,
                    Math.min(w - 20, Text.width(Text.small, ct)), 12);
            rects.put("popupcover", cr);
            Text.center(Text.small, Text.fit(Text.small, ct, w - 20), box.cx(), ty,
                    cover == 4 ? 0xf2d98e : cover == 2 ? 0x9cc2ff : 0xa39d88, 0);
            ty += 12;
        }

        int left = c.secondsLeft(ctx.now);
        // Never below 1, so the division below is safe; 30 seconds before a lobby arrives.
        int total = Math.max(1, lobby == null ? 30 : lobby.challengeSeconds);
        Rect barR = new Rect(x + 16, y + h - 54, w - 32, 6);
        Gfx.fillRoundRect(barR.x, barR.y, barR.w, barR.h, 3, 0x000000, 200);
        // The bar moves smoothly within each second. 12 seconds left, 400 ms into the second, of
        // 30: (12 - 0.4) / 30 = 0.387.
        float frac = Math.max(0, Math.min(1, (left - (ctx.now - c.receivedAt) % 1000 / 1000f) / total));
        Gfx.fillRoundRect(barR.x, barR.y, Math.max(4, Math.round(barR.w * frac)), barR.h, 3,
                left <= 5 ? 0xff5f57 : 0xc8a24a, 230);
        Text.right(Text.small, left + "s", barR.right(), barR.y - 13,
                left <= 5 ? 0xff5f57 : 0xa39d88, 0);

        // Three buttons, with Accept 20 px wider than the other two.
        int bw = (w - 16 - 16 - 6) / 3, by = y + h - 38;
        Rect acc = new Rect(x + 16, by, bw + 20, 28);
        Rect dec = new Rect(acc.right() + 6, by, bw, 28);
        Rect later = new Rect(dec.right() + 6, by, x + w - 16 - dec.right() - 6, 28);
        rects.put("accept", acc);
        rects.put("decline", dec);
        rects.put("later", later);
        // Accepting sends the exact stake and game shown, and item invitations send no stake.
        if (Widgets.button(ctx, acc, 0x180000000D00L, "Accept", Widgets.ButtonStyle.PRIMARY, true)) {
            int[] s = CasinoData.splitStake(c.stake);
            sentAt = 0;
            if (items) send("iaccept", c.handle, c.game);
            else send("accept", c.handle, c.game, s[0], s[1]);
            popupHandle = -1;
        } else if (Widgets.button(ctx, dec, 0x180000000D01L, "Decline", Widgets.ButtonStyle.DANGER, true)) {
            sentAt = 0;
            send("decline", c.handle);
            popupHandle = -1;
        } else if (Widgets.button(ctx, later, 0x180000000D02L, "Later", Widgets.ButtonStyle.GHOST, true)) {
            popupHandle = -1;
        }
        // The popup swallows all clicks, so nothing under it can be hit.
        ctx.swallowAllClicks();
    }

    // ---------- game view ----------

    private void renderGame(UiContext ctx, Rect body) {
        CasinoData.Game g = game;

        // Header.
        Rect head = body.top(24);
        Gfx.fillRoundRect(head.x, head.y, head.w, head.h, 4, 0x0d0a07, 220);
        Gfx.roundRect(head.x, head.y, head.w, head.h, 4, 0x7d6127, 200);
        CasinoGfx.gameIcon(g.game, head.x + 14, head.cy(), 18, 256);
        // Games 3 and 4 show their round in the header.
        String left = CasinoData.gameName(g.game) + (g.game == 3 || g.game == 4 ? "  -  round " + g.round : "");
        Text.draw(Text.bold, left, head.x + 28, Text.centerY(Text.bold, head.y, head.h),
                0xf2d98e, 0);
        // The header's right side shows the item pot, a covered blackjack bet with its cover, or
        // the plain stake and pot.
        String right = itemGame() ? "Item stake  -  Pot est. " + CasinoData.gp(pot.total())
                : coveredGame()
                ? "Stake " + CasinoData.shortAmount(g.stake) + "  -  Bet " + CasinoData.shortAmount(bj.playerTotal)
                + "  -  Cover " + CasinoData.coverShort(bj.cover) + " (" + CasinoData.shortAmount(bj.hostEscrow) + ")"
                : "Stake " + CasinoData.shortAmount(g.stake) + " each  -  Pot " + CasinoData.shortAmount(g.stake * 2);
        int rx = head.right() - 8;
        Text.right(Text.regular, Text.fit(Text.regular, right, head.w / 2), rx,
                Text.centerY(Text.regular, head.y, head.h), 0xf2d98e, 0);

        // Felt + result pot strip below it, controls at the foot.
        int controlsH = 30;
        // The pot strip shows only for item games, and shorter in short panels.
        int potH = itemGame() ? (body.h < 280 ? 40 : 48) : 0;
        Rect tableR = new Rect(body.x, head.bottom() + 5, body.w,
                body.h - head.h - 5 - controlsH - 4 - (potH > 0 ? potH + 4 : 0));
        Rect felt = CasinoGfx.table(tableR);
        // Cleared so a renderer that sets no band leaves the default band in the middle of the
        // felt.
        bannerBand = null;
        float banner = 0;

        // Each game delays its banner until its reveal has played. With blackjack finishing at
        // 10000 ms, at 10800 the banner is (800 - 650) / 300 = 0.5 of the way in.
        if (g.game == 2) {
            renderBlackjack(ctx, felt, g);
            banner = resultAt == 0 ? 0 : (ctx.now - resultAt - 650) / 300f;
        } else if (g.game == 1) {
            renderFiftyFive(ctx, felt, g);
            banner = resultAt == 0 ? 0 : (ctx.now - resultAt - 1100) / 300f;
        } else if (g.game == 3) {
            renderFlowerPoker(ctx, felt, g);
            banner = resultAt == 0 ? 0 : (ctx.now - resultAt - 700) / 300f;
        } else {
            renderDice(ctx, felt, g);
            banner = resultAt == 0 ? 0 : (ctx.now - resultAt - 900) / 300f;
        }

        // The pot strip sits between the felt and the controls.
        if (potH > 0) potStrip(ctx, new Rect(body.x, tableR.bottom() + 4, body.w, potH), g);

        // Result banner: animated in after each game's reveal delay.
        if (g.finished() && banner > 0) {
            // Extended blackjack has its own result text; otherwise resultText, with the pot when
            // one is held.
            String[] t = bjExtended() ? CasinoData.bjResultText(g, bj) : resultText(g, pot);
            int color = g.youWon() ? 0x52e08e : g.youLost() ? 0xff5f57 : 0xf2c94c;
            // Spectators always see gold, since neither side is theirs.
            if (g.you == 2) color = 0xf2d98e;
            Rect band = bannerBand != null ? bannerBand : new Rect(felt.x, felt.cy() - 30, felt.w, 60);
            String sub = t[1];
            // Extended blackjack first drops the part before the first "  -  ".
            if (bjExtended() && Text.width(Text.regular, sub) > band.w - 20) {
                int cut = sub.indexOf("  -  ");
                if (cut >= 0) sub = sub.substring(cut + 5);
            }
            if (Text.width(Text.regular, sub) > band.w - 20) {
                // Cut an over-long result detail at its first " (" or " - ".
                int cut = sub.indexOf(" (") > 0 ? sub.indexOf(" (") : sub.indexOf(" - ");
                // Anything still too long is cut at the first " (" or " - ".
                if (cut > 0) sub = sub.substring(0, cut);
            }
            CasinoGfx.banner(band, t[0], sub, color, banner);
        }

        // The controls always take the 30 px at the bottom of the body.
        renderControls(ctx, new Rect(body.x, body.bottom() - controlsH, body.w, controlsH), g);
    }

    /** Result strip: what was staked, and what each side had in it at the end. */
    private void potStrip(UiContext ctx, Rect r, CasinoData.Game g) {
        CasinoData.Pot p = pot;
        rects.put("pot", r);
        Widgets.well(r);

        boolean done = g.finished();
        // Seats 0 and 2 put side A in the left column, so a spectator reads A as the left.
        boolean meA = g.you != 1;
        boolean watch = g.you == 2;
        String title; int col;
        if (!done) { title = "POT"; col = 0xf2d98e; }
        else if (g.outcome == 3 || g.outcome == 4) {
            title = "RETURNED"; col = 0xf2c94c; }
        else if (g.youWon()) { title = "YOU WON"; col = 0x52e08e; }
        else { title = (g.outcome == 1 ? g.nameA : g.nameB).toUpperCase() + " WON";
            col = watch ? 0xf2d98e : 0xff5f57; }
        // The title column is as wide as the longer of the title and the value line, plus padding.
        int titleW = Math.max(Text.width(Text.bold, title),
                Text.width(Text.small, "est. " + CasinoData.gp(p.total()))) + 14;
        Text.draw(Text.bold, Text.fit(Text.bold, title, titleW - 8), r.x + 7, r.y + 4, col, 0);
        Text.draw(Text.small, "est. " + CasinoData.gp(p.total()), r.x + 7, r.bottom() - 15, 0xa39d88, 0);
        Gfx.vline(r.x + titleW, r.y + 4, r.h - 8, 0x7d6127, 160);

        int x0 = r.x + titleW + 6;
        int half = (r.right() - 6 - x0) / 2;
        List<CasinoData.Stack> mine = meA ? p.a : p.b, theirs = meA ? p.b : p.a;
        long vMine = meA ? p.valueA : p.valueB, vTheirs = meA ? p.valueB : p.valueA;
        String meLabel = watch ? g.nameA : "You", themLabel = watch ? g.nameB
                : meA ? g.nameB : g.nameA;
        // Only outcomes 1 and 2 have a winner; push and cancel leave both sides as they were.
        boolean result = done && (g.outcome == 1 || g.outcome == 2);
        // For a spectator, "my side" winning means side A won.
        boolean iWon = result && (watch ? g.outcome == 1 : g.youWon());
        // When you lose, your side greys out; when you win, their side pulses as what you gain.
        potSide(ctx, new Rect(x0, r.y + 2, half - 6, r.h - 4), meLabel, mine, vMine,
                result && !iWon, false, 0);
        Gfx.vline(x0 + half - 3, r.y + 4, r.h - 8, 0x7d6127, 100);
        potSide(ctx, new Rect(x0 + half + 3, r.y + 2, r.right() - 6 - x0 - half - 3, r.h - 4),
                themLabel, theirs, vTheirs, false, result && iWon, 1);
    }

    /** One side of the item pot: its label with the estimated value, then its stacks as icons. */
    private void potSide(UiContext ctx, Rect r, String label, List<CasinoData.Stack> items,
                         long value, boolean gone, boolean gained, int side) {
        Text.draw(Text.small,
                Text.fit(Text.small, label + "  -  est. " + CasinoData.gp(value), r.w - 2),
                r.x, r.y + 1, gone ? 0x6E6B5D : 0xECE4CF, 0);
        // Icons are 20 to 30 px depending on the strip height.
        int size = Math.max(20, Math.min(30, r.h - 15));
        int step = size + 6;
        int fit = Math.max(1, r.w / step);
        int n = items.size();
        // When the stacks overflow, the last place shows "+N" instead. Five places and eight
        // stacks show four icons and "+4".
        int show = n > fit ? fit - 1 : n;
        int y = r.bottom() - size;
        for (int i = 0; i < show; i++) {
            CasinoData.Stack st = items.get(i);
            Rect d = new Rect(r.x + i * step, y, size, size);
            rects.put("pot" + side + "_" + i, d);
            if (gained) { // the gaining side pulses green
                Gfx.fillRoundRect(d.x - 1, d.y - 1, d.w + 2, d.h + 2, 3, 0x52E08E,
                        (int) (60 + 50 * ctx.pulse()));
            }
            Icons.drawItemFit(st.id, d.cx(), d.cy(), size,
                    gone ? Icons.Style.LOCKED : Icons.Style.NORMAL, gone ? 160 : 256);
            if (st.amount > 1 || stackable(st.id)) {
                Text.draw(Text.small, CasinoData.shortAmount(st.amount), d.x, d.y,
                        gone ? 0x9A9A9A : stackColor(st.amount), 0);
            }
            // The tooltip id mixes the side and index into the K | 0x1600 base.
            ctx.tooltip(d, 0x180000001600L | side << 6 | i,
                    itemName(st.id) + (st.amount > 1 ? " x " + CasinoData.commas(st.amount) : ""));
        }
        if (show < n) {
            Text.draw(Text.bold, "+" + (n - show), r.x + show * step + 2, y + size / 2 - 6,
                    0xF2D98E, 0);
        }
    }

    /**
     * An item game needs a pot that says it is present, and a game.
     */
    private boolean itemGame() { return pot != null && pot.present() && game != null; }

    /** True on a blackjack game whose cover is above a Basic table. */
    private boolean coveredGame() {
        // Covered means cover above 1 on blackjack with state received.
        return bj != null && game != null && game.game == 2 && bj.cover > 1;
    }

    /** True on a blackjack game whose state reports itself as extended. */
    private boolean bjExtended() {
        return bj != null && game != null && game.game == 2 && bj.extended();
    }

    /** Headline and sub-line for a settled game. */
    static String[] resultText(CasinoData.Game g) {
        return resultText(g, null);
    }

    /** Headline and sub-line. With an item pot present, the sub-line reports estimated values. */
    static String[] resultText(CasinoData.Game g, CasinoData.Pot pot) {
        boolean items = pot != null && pot.present();
        // Outcome 4 is a cancel: the server's status wins over the default line when there is one.
        if (g.outcome == 4) { // cancelled - stakes refunded
            return new String[]{"CANCELLED", g.status.isEmpty() ? "Both stakes were returned." : g.status};
        }
        if (g.outcome == 3) { // push - stakes returned
            return new String[]{"PUSH",
                    items ? "Both stakes returned." : "Both stakes returned ("
                            + CasinoData.bm(g.stake) + " each)."};
        }
        // Outcome 1 is side A and anything else side B.
        String winner = g.outcome == 1 ? g.nameA : g.nameB;
        if (g.you == 2) { // spectators read a third-person line
            return new String[]{winner.toUpperCase() + " WINS",
                    items ? "Item pot est. " + CasinoData.gp(pot.total())
                            : CasinoData.bm(g.payout)};
        }
        boolean won = g.youWon();
        String title = won ? "YOU WIN!" : "YOU LOSE";
        // Blackjack: a natural or a bust becomes the headline.
        if (g.game == 2) {
            // Totals are worked out from the visible cards.
            int pa = CasinoData.total(g.cardsA);
            int pb = CasinoData.total(g.cardsB);
            // A two-card 21 for side A is a natural and becomes the headline; a bust on either
            // side follows.
            if (g.outcome == 1 && g.cardsA.length == 2 && pa == 21) {
                title = g.you == 0 ? "BLACKJACK!" : "PLAYER BLACKJACK";
            } else if (g.outcome == 2 && pa > 21) {
                title = g.you == 0 ? "BUST" : "PLAYER BUSTS - YOU WIN";
            } else if (g.outcome == 1 && pb > 21) {
                title = g.you == 0 ? "DEALER BUSTS!" : "DEALER BUSTS";
            }
        }
        if (items) {
            // Your side's values are A for seat 0 and B otherwise.
            long mine = g.you == 0 ? pot.valueA : pot.valueB;
            long theirs = g.you == 0 ? pot.valueB : pot.valueA;
            int n = pot.a.size() + pot.b.size();
            String sub = won
                    ? "You take all " + n + " stacks (est. +" + CasinoData.gp(theirs) + ")"
                    : "-" + CasinoData.gp(mine) + " (est.) - " + winner + " takes the pot";
            return new String[]{title, sub};
        }
        // A win shows the payout split into your stake back and the gain: a 1M stake with a 2M
        // payout reads "+" the payout, then 1M back plus 1M.
        String sub = won
                ? "+" + CasinoData.bm(g.payout) + " (your " + CasinoData.shortAmount(g.stake)
                        + " back + " + CasinoData.shortAmount(g.payout - g.stake) + ")"
                : "-" + CasinoData.bm(g.stake) + " - " + winner + " takes the pot";
        return new String[]{title, sub};
    }

    private void renderControls(UiContext ctx, Rect r, CasinoData.Game g) {
        // Buttons are up to 130 px, and less when a quarter of the width is smaller.
        int bw = Math.min(130, (r.w - 16) / 4);
        // The four-button row needs your turn (flag 4), an unfinished game and blackjack state.
        if (g.game == 2 && g.has(4) && !g.finished() && bj != null) {
            // Lobby on the far left, then the four decisions, then the timer. The four
            // actions share the space between Lobby and the timer equally.
            int lobbyW = Math.min(bw, 104);
            int timerW = 34;
            // The space left between the 8 px after Lobby and the 34 px timer.
            int avail = r.w - lobbyW - 8 - timerW - 4;
            int gap = 5;
            // With 700 px: bw 130, lobbyW 104, avail 550, b4 = min(118, 133) = 118, group 487,
            // offset (550 - 487) / 2 = 31 px.
            int b4 = Math.min(118, (avail - 3 * gap) / 4);
            int groupW = 4 * b4 + 3 * gap;
            int gx = r.x + lobbyW + 8 + (avail - groupW) / 2;
            Rect hit = new Rect(gx, r.y, b4, r.h);
            Rect stand = new Rect(hit.right() + gap, r.y, b4, r.h);
            Rect dbl = new Rect(stand.right() + gap, r.y, b4, r.h);
            Rect split = new Rect(dbl.right() + gap, r.y, b4, r.h);
            rects.put("hit", hit); rects.put("stand", stand);
            rects.put("double", dbl); rects.put("split", split);
            if (Widgets.button(ctx, hit, 26388279070208L, "Hit", Widgets.ButtonStyle.PRIMARY, true)) send("hit");
            if (Widgets.button(ctx, stand, 26388279070209L, "Stand", Widgets.ButtonStyle.SECONDARY, true)) send("stand");
            // Flag 2 opens double down, flag 1 split; the tooltips give the server's reason when
            // they are closed.
            boolean canDouble = bj.has(2);
            boolean canSplit = bj.has(1);
            String dl = Text.width(Text.bold, "Double") <= b4 - 8 ? "Double" : "Dbl";
            if (Widgets.button(ctx, dbl, 26388279070211L, dl, Widgets.ButtonStyle.SECONDARY, canDouble)) send("double");
            if (Widgets.button(ctx, split, 26388279070212L, "Split", Widgets.ButtonStyle.SECONDARY, canSplit)) send("split");
            ctx.tooltip(dbl, 26388279070213L, canDouble
                    ? "Double down: +" + CasinoData.bm(bj.stake) + ", exactly one more card, then this hand stands"
                    : (bj.whyDouble.isEmpty() ? "Double down isn't open" : bj.whyDouble));
            ctx.tooltip(split, 26388279070214L, canSplit
                    ? "Split into two hands: +" + CasinoData.bm(bj.stake) + " for the second hand"
                    : (bj.whySplit.isEmpty() ? "Split isn't open" : bj.whySplit));
            // 255 means no timer is running.
            int left = g.secondsLeft(ctx.now);
            if (left != 255) {
                // The ring runs over 30 seconds and turns red at 8 or fewer.
                CasinoGfx.timer(split.right() + 4 + timerW / 2, r.cy(), 12.0F,
                        left / 30f, left, left <= 8 ? 0xFF5F57 : 0xC8A24A);
                ctx.tooltip(new Rect(split.right() + 4, r.y, timerW, r.h), 26388279070210L,
                        "Auto-stand in " + left + " seconds" + (bj.split() ? " (this hand)" : ""));
            }
        } else if (g.game == 2 && g.has(4) && !g.finished()) {
            // Without blackjack state only Hit and Stand are offered.
            Rect hit = new Rect(r.cx() - bw - 4, r.y, bw, r.h);
            Rect stand = new Rect(r.cx() + 4, r.y, bw, r.h);
            rects.put("hit", hit); rects.put("stand", stand);
            if (Widgets.button(ctx, hit, 26388279070208L, "Hit", Widgets.ButtonStyle.PRIMARY, true)) send("hit");
            if (Widgets.button(ctx, stand, 26388279070209L, "Stand", Widgets.ButtonStyle.SECONDARY, true)) send("stand");
            int left = g.secondsLeft(ctx.now);
            if (left != 255) {
                CasinoGfx.timer(stand.right() + 22, r.cy(), 12.0F, left / 30f, left,
                        left <= 8 ? 0xFF5F57 : 0xC8A24A);
                ctx.tooltip(new Rect(stand.right() + 8, r.y, 28, r.h), 26388279070210L,
                        "Auto-stand in " + left + " seconds");
            }
        } else {
            String s = g.status;
            // A running game without decisions shows its status here; a finished one shows it
            // further down.
            if (!g.finished()) {
                Text.center(Text.regular, Text.fit(Text.regular, s, r.w - 2 * bw - 30),
                        r.cx(), Text.centerY(Text.regular, r.y, r.h), 0xECE4CF, 0);
            }
        }
        // A local exit is always available, without changing the game state on the host.
        Rect lobbyB = new Rect(r.x, r.y, Math.min(bw, 104), r.h);
        // The right button slot is Close when finished, Hide otherwise, and empty during your
        // blackjack move.
        Rect close = new Rect(r.right() - Math.min(bw, 104), r.y, Math.min(bw, 104), r.h);
        rects.put("lobby", lobbyB);
        rects.put("closegame", close);
        // Lobby only changes the view here and asks for a refresh; the game goes on.
        if (Widgets.button(ctx, lobbyB, 26388279070224L, "Lobby", Widgets.ButtonStyle.GHOST, true)) {
            showGame = false;
            setup = false;
            send("refresh");
        }
        // A finished game shows its status centred and a Close button.
        if (g.finished()) {
            Text.center(Text.small, Text.fit(Text.small, g.status, r.w - 2 * Math.min(bw, 104) - 20),
                    r.cx(), Text.centerY(Text.small, r.y, r.h), 0xA39D88, 0);
            if (Widgets.button(ctx, close, 26388279070225L, "Close", Widgets.ButtonStyle.SECONDARY, true)) {
                GoopyUi.close();
            }
        } else if (g.game != 2 || !g.has(4)) {
            // Hide closes the panel, and the HUD then shows the running game.
            if (Widgets.button(ctx, close, 26388279070226L, "Hide", Widgets.ButtonStyle.GHOST, true)) {
                GoopyUi.close();
            }
            ctx.tooltip(close, 26388279070227L, "Close the window - the game goes on (a small panel shows it)");
        }
    }

    /** The blackjack table: dealer on top, player hands below, shoe and pot chips at the sides. */
    private void renderBlackjack(UiContext ctx, Rect f, CasinoData.Game g) {
        // Cards scale with the window, between 46px and 100px high.
        int ch = Math.max(46, Math.min(100, ((f.h - 60) * 42) / 100));
        // Cards keep a 5:7 ratio. A 260 px felt gives ch = (200 × 42) / 100 = 84 and cw = 60.
        int cw = (ch * 5) / 7;
        // Small cards are below 64 px.
        boolean small = ch < 64;
        // The shoe sits at the top-right.
        int shoeX = f.right() - cw - 14;
        int shoeY = f.y + 10;
        // Four card backs, drawn back to front and each offset 2 px, form the shoe the cards slide
        // from.
        for (int i = 3; i >= 0; i--) CasinoGfx.cardBack(shoeX + i * 2, shoeY + i, cw, ch, 256);
        // The pot: two chip stacks sized by the stake, at the left.
        float px = f.x + 16 + ch * 0.32f, py = f.cy() + 6;
        // Stack count grows with the stake: 1M gives min(5, 1 + 6 - 3) = 4.
        int stacks = (int) Math.min(5.0, 1.0 + Math.log10(Math.max(1L, g.stake)) - 3.0);
        CasinoGfx.chipStack(px - ch * 0.16f, py, ch * 0.16f, Math.max(2, stacks + 1),
                CasinoGfx.chipColor(g.stake), 256);
        CasinoGfx.chipStack(px + ch * 0.18f, py + 3f, ch * 0.16f, Math.max(2, stacks),
                0xC8283C, 256);
        Text.center(Text.small, "POT", Math.round(px), Math.round(py + 8.0F), 0xC8A24A, 0);
        // The pot reads as the item estimate, or twice the player's total bet (the stake before
        // blackjack state arrives).
        Text.center(Text.small, itemGame() ? "est. " + CasinoData.shortAmount(pot.total())
                        : CasinoData.shortAmount((bj != null ? bj.playerTotal : g.stake) * 2L),
                Math.round(px), Math.round(py + 20.0F), 0xF2D98E, 0);

        // The cover pill sits top-left. Item games are always Basic tables.
        if (bj != null) {
            // Flag 8 on the blackjack state marks an item stake, which is always Basic.
            String c = bj.has(8)
                    ? "Item stake - Basic: no split / double"
                    : CasinoData.coverText(bj.cover);
            int col = bj.cover == 4 ? 0xC8A24A
                    : bj.cover == 2 ? 0x4F8DF0 : 0x9A9A9A;
            // The room left of the dealer's label decides whether the long text, the short
            // text or no pill at all fits.
            String dl = g.you == 1 ? "Your dealer" : g.nameB + "'s dealer";
            // The dealer label's width is estimated so the pill does not run into it.
            int dealerW = Text.width(Text.bold, dl + "  -  "
                    + (g.totalB == 255 ? "10 + ?" : "21")) + 16;
            // The room is bounded by both the shoe and the dealer label.
            int room = Math.min(shoeX - f.x - 24, f.cx() - dealerW / 2 - 6 - (f.x + 8));
            if (Text.width(Text.small, c) + 10 > room) {
                c = bj.has(8) ? "Items: Basic"
                        : bj.cover == 1 ? "Basic table" : "Cover "
                                + CasinoData.coverShort(bj.cover);
            }
            // With neither form fitting, no pill is drawn.
            String fitted = Text.width(Text.small, c) + 10 <= room ? c : null;
            Rect pr = fitted == null ? null : new Rect(f.x + 8, f.y + 8,
                    Text.width(Text.small, fitted) + 10, 13);
            if (pr != null) {
                CasinoGfx.pill(pr.x, pr.y, fitted, col);
                rects.put("cover", pr);
            }
            if (pr != null) ctx.tooltip(pr, 26388279070240L,
                bj.has(8)
                        ? "Item stakes are always Basic tables: no split or double"
                        : (bj.cover == 1 ? "Basic table: the host offers no split or double"
                        : "The host put up " + CasinoData.coverShort(bj.cover) + " the stake ("
                                + CasinoData.bm(bj.hostEscrow) + "): your bets can go up to that"));
        }

        // The table text across the middle, between two faded lines.
        int arcW = Math.min(f.w - 60, 420);
        // The table text is hidden only on a finished game with small cards.
        if (!g.finished() || !small) {
            Text.center(small ? Text.small : Text.regular, "BLACKJACK PAYS THE POT",
                f.cx(), f.cy() - 7, 0xD8C486, -1, 120);
            Text.center(Text.small, "DEALER STANDS ON ALL 17s", f.cx(), f.cy() + 7, 0xD8C486, -1, 100);
        }
        Gfx.hlineFade(f.cx() - arcW / 2, f.cy() - 11, arcW, 0xC8A24A, 70);
        Gfx.hlineFade(f.cx() - arcW / 2, f.cy() + 21, arcW, 0xC8A24A, 70);

        // The dealer's hand at the top, with its label above it.
        int dy = f.y + 8;
        String dealerLabel = g.you == 1 ? "Your dealer" : g.nameB + "'s dealer";
        // The dealer row uses side B's stamps, with the flag that allows turn-overs.
        drawHand(ctx, g.cardsB, cardAtB, true, f.cx(), dy + 14, cw, ch, shoeX, shoeY);
        // total 255 means the dealer's total is hidden, so the label adds "+ ?".
        handLabel(dealerLabel, g.totalB, g.cardsB, f.cx(), dy, ch, cw, g.cardsB.length, false);

        // Player hands at the bottom: one centred hand, or two split hands side by side.
        int pyTop = f.bottom() - ch - 22;
        // The banner band is the table space between the dealer and the player hands.
        int gapTop = dy + 14 + ch + 8;
        // The band is the felt between the dealer's cards and the player's.
        int gapH = pyTop - gapTop - 8;
        if (gapH >= 40) {
            bannerBand = new Rect(f.x, gapTop, f.w, gapH);
        } else {
            // Too little room between the hands: put the banner to the right of them.
            int handHalf = (cw + 2 * (int) (cw * 0.62f)) / 2 + cw / 2;
            int sideX = f.cx() + handHalf + 8;
            bannerBand = new Rect(sideX, f.cy() - 30, Math.max(120, f.right() - 6 - sideX), 60);
        }
        // Split hands replace the single hand and carry their own labels.
        if (bj != null && bj.split()) {
            renderSplitHands(ctx, f, g, pyTop, cw, ch, shoeX, shoeY);
            // Split hands carry pills above their plates, so the band keeps clear of them.
            if (gapH >= 54) {
                // Pills over the split plates take 14 px from the band.
                bannerBand = new Rect(f.x, gapTop, f.w, gapH - 14);
            } else {
                bannerBand = new Rect(f.x, dy + 15, f.w,
                        Math.max(56, (pyTop - 21) - (dy + 15)));
            }
        } else {
            // The single hand uses side A's stamps.
            drawHand(ctx, g.cardsA, cardAtA, false, f.cx(), pyTop, cw, ch, shoeX, shoeY);
            String who = g.you == 0 ? "You" : g.nameA;
            // A covered table with one hand shows the bet, marked x2 when doubled.
            if (bj != null && bj.hands.size() == 1 && bj.cover > 1) { // a covered table says what the bet is
                CasinoData.BjHand h = bj.hands.get(0);
                who += "  -  bet " + CasinoData.shortAmount(h.bet)
                        + (h.has(1) ? " (x2)" : "");
                if (h.has(1)) { // doubled
                    int n = g.cardsA.length;
                    // The same width drawHand uses, so the x2 pill lines up with the last card.
                    int wid = cw + (n - 1) * handStep(cw, n);
                    Rect dr = new Rect(f.cx() + wid / 2 - 22, pyTop - 15, 32, 13);
                    rects.put("doubled0", dr);
                    CasinoGfx.pill(dr.x, dr.y, "x2", 0xC8A24A);
                    ctx.tooltip(dr, 26388279070241L, "Doubled down: twice the stake on this hand");
                }
            }
            handLabel(who, g.totalA, g.cardsA, f.cx(), pyTop + ch + 5, ch, cw, g.cardsA.length, true);
        }
        if (g.has(8)) { // the host left and the hands were played automatically
            Text.center(Text.small, "The host left - your hand" + (bj != null && bj.split() ? "s were" : " was")
                    + " played with basic strategy.", f.cx(), f.cy() + 26, 0xF2D98E, 0);
        }
    }

    /** Two split hands side by side; the active one is framed in gold. */
    private void renderSplitHands(UiContext ctx, Rect f, CasinoData.Game g, int pyTop,
                                  int cw, int ch, int shoeX, int shoeY) {
        // Split hands use 88% of the single-hand card size, so both fit in their halves.
        int scw = Math.max(26, (cw * 88) / 100), sch = (scw * 7) / 5;
        // Split cards are smaller, so they start lower to share the single hand's bottom edge.
        int top = pyTop + (ch - sch); // share the bottom edge with the single-hand layout
        int half = f.w / 2;
        boolean small = f.w < 560; // narrow window - abbreviate the text
        for (int h = 0; h < bj.hands.size() && h < 2; h++) {
            CasinoData.BjHand hand = bj.hands.get(h);
            // Hand 0 is centred in the left half, hand 1 in the right, each moved 14 px toward the
            // middle.
            int cx = h == 0 ? f.x + half / 2 + 14 : f.right() - half / 2 - 14;
            // The plate is as wide as the hand's cards need.
            int n = Math.max(1, hand.cards.length);
            // Plate width follows the cards, counting at least one.
            int wid = scw + (n - 1) * handStep(scw, n);
            Rect hr = new Rect(cx - wid / 2 - 7, top - 6, wid + 14, sch + 12);
            rects.put("hand" + h, hr);
            // The active hand is marked only while the game runs.
            boolean active = bj.active == h && !g.finished();
            if (active) {
                // The active plate glows and pulses gold.
                float pulse = ctx.pulse();
                Gfx.glow(hr.x, hr.y, hr.w, hr.h, 6, 0xC8A24A, (int) (70 + 60 * pulse), 5);
                Gfx.roundRect(hr.x, hr.y, hr.w, hr.h, 6, 0xF2D98E, 240);
                Gfx.roundRect(hr.x + 1, hr.y + 1, hr.w - 2, hr.h - 2, 5, 0xC8A24A, 160);
            } else if (!g.finished()) {
                Gfx.roundRect(hr.x, hr.y, hr.w, hr.h, 6, 0x000000, 70);
            }
            // Seat 2 + h and firstIndex h: each hand's first card takes the suit of shared-row
            // card h, so the split cards keep their suits.
            drawHand(ctx, hand.cards, cardAtH[h], false, cx, top, scw, sch, shoeX, shoeY, 2 + h, h);
            // The per-hand status pill floats above the plate.
            int pillY = hr.y - 15;
            // Hand results: 1 is a player win, 2 a host win, 3 a push; a host sees a result of 2
            // as good.
            if (g.finished() && hand.result != 0) {
                boolean hostView = g.you == 1;
                boolean good = hostView ? hand.result == 2 : hand.result == 1;
                String r = hand.result == 3 ? "PUSH"
                        : good ? "WIN" : hand.has(4) && !hostView ? "BUST" : "LOSS";
                int col = hand.result == 3 ? 0xF2C94C : good ? 0x52E08E : 0xFF5F57;
                // The amount moved: the winnings over the bet on a player win, the bet otherwise.
                long amount = hand.result == 1 ? hand.paid - hand.bet : hand.bet;
                // A player win shows the gain over the bet: bet 1M, paid 2M gives +1M. Otherwise
                // the bet itself moves; a push shows no amount.
                String paid = hand.result == 3 ? "" : (good ? " +" : " -")
                        + CasinoData.shortAmount(amount);
                // Narrow windows drop the amount.
                String t = small ? r : r + paid;
                int pw = Text.width(Text.small, t) + 10;
                Rect pr = new Rect(cx - pw / 2, pillY, pw, 13);
                rects.put("result" + h, pr);
                CasinoGfx.pill(pr.x, pr.y, t, col);
            } else if (active) {
                int pw = Text.width(Text.small, "PLAYING") + 10;
                CasinoGfx.pill(cx - pw / 2, pillY, "PLAYING", 0xC8A24A);
            } else if (hand.has(4)) { // bust
                int pw = Text.width(Text.small, "BUST") + 10;
                CasinoGfx.pill(cx - pw / 2, pillY, "BUST", 0xFF5F57);
            }
            // Narrow windows leave out the x2 pill and add "x2" to the label instead.
            if (hand.has(1) && !small) { // doubled = twice the stake is on it
                Rect dr = new Rect(hr.right() - 26, hr.y - 15, 26, 13);
                rects.put("doubled" + h, dr);
                CasinoGfx.pill(dr.x, dr.y, "x2", 0xC8A24A);
                ctx.tooltip(dr, 0x180000000000L | 3618 + h, "Doubled down: twice the stake on this hand");
            }
            // The label below the hand: number, total and bet.
            String label = (small ? "H" + (h + 1) : "Hand " + (h + 1)) + "  -  "
                    + (hand.total == 255 ? "-" : Integer.toString(hand.total))
                    + "  -  " + CasinoData.shortAmount(hand.bet)
                    + (small && hand.has(1) ? " x2" : "");
            // Red for a bust, gold for 21 or the active hand.
            int col = hand.has(4) ? 0xFF5F57
                    : hand.total == 21 ? 0xF2D98E : active ? 0xF2D98E : 0xECE4CF;
            // The label's backing is capped just under half the felt width.
            int tw = Math.min(half - 8, Text.width(Text.bold, label) + 16);
            Gfx.fillRoundRect(cx - tw / 2, pyTop + ch + 4, tw, 15, 7, 0, 150);
            Text.center(Text.bold, Text.fit(Text.bold, label, tw - 8), cx, pyTop + ch + 5, col, 0);
            // Hovering a hand shows its full details.
            ctx.tooltip(hr, 0x180000000000L | 3632 + h,
                    "Hand " + (h + 1) + ": bet " + CasinoData.bm(hand.bet)
                    + (hand.has(1) ? " (doubled)" : "")
                    + (hand.has(8) ? " - split aces get one card" : ""));
        }
        // The shared caption is dropped on narrow windows.
        if (!small) {
            String who = g.you == 0 ? "Your hands" : g.nameA + "'s hands";
            Text.center(Text.small, who, f.cx(), pyTop + ch + 6, 0xA39D88, 0);
        }
    }

	/** Horizontal step between fanned cards: wider for small hands, capped at a card plus 6. */
	static int handStep(int cw, int n) {
		// cw 60: two cards step max(30, 37 + 20) = 57 px; five cards step max(30, 37) = 37 px; the
		// step never exceeds 66.
		return Math.min(cw + 6, Math.max(cw / 2, (int) (cw * 0.62f) + (n <= 3 ? cw / 3 : 0)));
	}

	private void handLabel(String who, int total, int[] cards, int cx, int y, int ch, int cw, int n, boolean below) {
		// A hidden total (255) shows the visible cards' total plus "?".
		String t = total == 255 ? (n > 0 ? who + "  -  " + CasinoData.total(cards) + " + ?" : who)
				: who + "  -  " + total;
		int tw = Text.width(Text.bold, t) + 16;
		int x = cx - tw / 2;
		// Red over 21, gold at exactly 21.
		int col = total != 255 && total > 21 ? 0xFF5F57 : (total == 21 ? 0xF2D98E : 0xECE4CF);
		Gfx.fillRoundRect(x, y - 1, tw, 15, 7, 0x000000, 140);
		Text.center(Text.bold, t, cx, y, col, 0);
	}

	/** One seat's cards, each sliding in from (fromX, fromY) at the time in `at`.
	 *  `dealer` lets a card flip over once its time in flipAtB is set. */
	private void drawHand(UiContext g, int[] cards, long[] at, boolean dealer, int cx, int y, int cw, int ch, int fromX, int fromY) {
		// Seat 1 for the dealer, 0 for the player, and no offset into the seat.
		drawHand(g, cards, at, dealer, cx, y, cw, ch, fromX, fromY, dealer ? 1 : 0, 0);
	}

	/** As above; `seat` picks the suits and `firstIndex` says where this stack starts in the seat. */
	private void drawHand(UiContext g, int[] cards, long[] at, boolean dealer, int cx, int y, int cw, int ch, int fromX, int fromY, int seat, int firstIndex) {
		int n = cards.length;
		// An empty hand draws nothing.
		if (n == 0) return;
		int step = handStep(cw, n);
		int total = cw + (n - 1) * step;
		int x0 = cx - total / 2;
		for (int i = 0; i < n; i++) {
			long t0 = at[i];
			// Each card slides in over 260 ms from its stamp; a stamp of 0 counts as fully in.
			float t = t0 == 0 ? 1f : Math.max(0f, Math.min(1f, ((float) (g.now - t0) / 260)));
			// Cards whose staggered stamp is still in the future are not drawn yet.
			if (g.now < t0) continue;
			// Cubic ease-out, as in oddsBar.
			float e = 1f - (1f - t) * (1f - t) * (1f - t);
			int tx = x0 + i * step, ty = y;
			// Each card slides from the shoe to its place.
			int x = Math.round(fromX + (tx - fromX) * e), yy = Math.round(fromY + (ty - fromY) * e);
			int v = cards[i];
			// A face-down card (254) is suited as rank 0.
			int r0 = v == 254 ? 0 : v;
			// From seat 2 on, the first card takes its suit as seat 0's card at firstIndex.
			int suit = seat >= 2 && i == 0 ? CasinoGfx.suitFor(0, firstIndex, r0) : CasinoGfx.suitFor(seat, i, r0);
			// A card turns face up after 55 % of its slide, and a 254 stays face-down.
			boolean faceUp = v != 254 && t > 0.55f;
			// Turn-overs are read by position from flipAtB, and only for the dealer row.
			if (dealer && flipAtB[i] != 0) {
				// The dealer's card turning over: squeeze the card flat and open it again.
				float ft = Math.max(0f, Math.min(1f, ((float) (g.now - flipAtB[i]) / 300)));
				// Width follows |cos(π ft)|: full at the start, flat at ft = 0.5, full again at 1;
				// the face shows from the halfway point.
				float sx = (float) Math.abs(Math.cos(ft * Math.PI));
				boolean front = ft >= 0.5f;
				int w = Math.max(2, Math.round(cw * sx));
				// The narrowed card stays centred in its slot.
				CasinoGfx.card(x + (cw - w) / 2, yy, w, ch, v, suit, front, 256);
			} else {
				CasinoGfx.card(x, yy, cw, ch, v, suit, faceUp, 256);
			}
		}
	}

	private void renderFiftyFive(UiContext g, Rect f, CasinoData.Game gm) {
		// 55: rolls below winFrom are the host's. The die and the odds read at a glance.
		int winFrom = lobby == null ? 55 : lobby.winFrom;
		// Side B rolls for side A.
		String who = (gm.you == 1 ? "You roll" : gm.nameB + " rolls") + " for " + (gm.you == 0 ? "you" : gm.nameA);
		// A short felt puts the die beside the odds; a taller one stacks them.
		boolean wide = f.h < 230;
		int dieS = wide ? Math.max(58, Math.min(110, f.h - 36)) : Math.max(58, Math.min(150, f.h - 150));
		// A wide panel keeps the die on the left and the odds to its right; a tall one stacks them.
		float cx = wide ? f.x + 18 + dieS / 2f : f.cx();
		float cy = wide ? f.cy() : f.y + 28 + dieS / 2f;
		Rect col = wide ? new Rect(Math.round(cx + dieS / 2f + 18), f.y,
				f.right() - Math.round(cx + dieS / 2f + 18) - 14, f.h)
				: f;
		Text.center(Text.bold, who, col.cx(), f.y + 8, 0xF2D98E, 0);
		// While rolling it flicks rapid values deterministically.
		boolean rolling = gm.phase == 2 || gm.phase == 0;
		// The roll settles over 1000 ms from rollAt; with no stamp it counts as settled.
		float settle = rollAt == 0 ? 1f : Math.min(1f, (float) (g.now - rollAt) / 1000);
		int color = 0x4F8DF0;
		float wob = 0f;
		String label;
		// Once settled the real roll shows, green at or above winFrom and red below.
		if (gm.rollA > 0 && settle >= 1f) {
			label = Integer.toString(gm.rollA);
			color = gm.rollA >= winFrom ? 0x2FAE63 : 0xC8403A;
		} else if (gm.rollA <= 0 && !rolling) {
			// No roll and no rolling phase: a question mark.
			label = "?";
		} else {
			// Flicker slows as the roll settles: 40 ms steps at first, 40 + 260 × 0.25 = 105 ms at
			// half. Each time step gives a value from 1 to 100.
			long period = gm.rollA > 0 ? (long) (40f + 260f * settle * settle) : 55L;
			int v = 1 + (int) ((((g.now / Math.max(1, period)) * 7919L + 13L) % 100L));
			label = Integer.toString(v);
			wob = (float) Math.sin(g.now / 60.0) * (gm.rollA > 0 ? (1f - settle) * 6f : 5f);
		}
		// Phase 0 without a roll shows a still "?".
		if (gm.phase == 0 && gm.rollA == 0) { wob = 0f; label = "?"; }
		// Six fading circles make a halo in the die's colour.
		for (int i = 0; i < 6; i++) Gfx.fillCircle(cx, cy + 4, dieS * 0.55f + i * 4, color, 22 - i * 3);
		CasinoGfx.percentile(cx + wob, cy + Math.abs(wob) * 0.4f, dieS, label, color, 256);
		// The odds spelled out on a bar with each side's range below it.
		int barW = Math.min(col.w - (wide ? 4 : 60), 520);
		Rect bar = new Rect(col.cx() - barW / 2, wide ? f.y + 40 : Math.round(cy + dieS / 2f + 18), barW, 14);
		// The marker appears after 20 % of the settle.
		int roll = gm.rollA > 0 && settle >= 0.2f ? gm.rollA : -1;
		// The marker's ease starts at 0.2 settle and ends at 1: (settle - 0.2) / 0.8.
		oddsBar(bar, winFrom, roll, g.now, (settle - 0.2f) / 0.8f);
		String playerSide = gm.you == 0 ? "You win" : gm.nameA + " wins";
		String hostSide = gm.you == 1 ? "You win" : "Host wins";
		Text.draw(Text.small, "1 - " + (winFrom - 1) + ": " + hostSide + " (54%)", bar.x, bar.bottom() + 4, 0xFF8A80, 0);
		Text.right(Text.small, winFrom + " - 100: " + playerSide + " (46%)", bar.right(), bar.bottom() + 4, 0x8AF0B4, 0);
		// The banner goes below the odds when there is room, else across the die.
		int free = f.bottom() - (bar.bottom() + 20) - 6;
		// The banner goes under the odds if 44 px are free, else across the die.
		bannerBand = free >= 44 ? new Rect(col.x, bar.bottom() + 20, col.w, free)
				: new Rect(f.x, Math.round(cy - 26), f.w, 52);
	}

	private void renderFlowerPoker(UiContext g, Rect f, CasinoData.Game gm) {
		// Two lanes at the top and bottom; the gap between them holds the banner and the middle bar.
		int gap = Math.max(26, Math.min(56, f.h / 6));
		// A 300 px felt: gap = min(56, 50) = 50, lanes (300 - 16 - 50) / 2 = 117 px each.
		int laneH = (f.h - 16 - gap) / 2;
		Rect laneA = new Rect(f.x + 10, f.y + 8, f.w - 20, laneH);
		Rect laneB = new Rect(f.x + 10, f.bottom() - 8 - laneH, f.w - 20, laneH);
		// The band is the space between the lanes.
		bannerBand = new Rect(f.x, laneA.bottom() + 2, f.w, laneB.y - laneA.bottom() - 4);
		// Side A is the top lane and is "You" for seat 0.
		lane(g, laneA, gm.you == 0 ? "You" : gm.nameA, gm.flowersA, flowerAtA, gm.rankA, gm.outcome == 1);
		lane(g, laneB, gm.you == 1 ? "You" : gm.nameB, gm.flowersB, flowerAtB, gm.rankB, gm.outcome == 2);
		// Compact bar between the lanes: versus or replant, your seeds and the round.
		int midY = (laneA.bottom() + laneB.y) / 2;
		// A finished game leaves the middle to the banner.
		if (gm.finished()) return;
		// Phase 4 is a replant and turns the bar red.
		String mid = gm.phase == 4 ? "REPLANT" : "VS";
		int mw = Text.width(Text.bold, mid) + 20;
		Gfx.fillRoundRect(f.cx() - mw / 2, midY - 8, mw, 16, 8, gm.phase == 4 ? 0x5A0E1B : 0x000000, 200);
		Gfx.roundRect(f.cx() - mw / 2, midY - 8, mw, 16, 8, gm.phase == 4 ? 0xE35A6D : 0x7D6127, 220);
		Text.center(Text.bold, mid, f.cx(), Text.centerY(Text.bold, midY - 8, 16), gm.phase == 4 ? 0xFFD0D0 : 0xF2D98E, 0);
		// Spectators see no seeds line; fewer than 5 seeds show in red.
		if (gm.you != 2 && !gm.finished())
			Text.draw(Text.small, "Your seeds: " + gm.seeds, f.x + 12, midY - 6,
					gm.seeds < 5 ? 0xFF5F57 : 0xA39D88, 0);
		Text.right(Text.small, "Round " + gm.round, f.right() - 12, midY - 6, 0xA39D88, 0);
	}

	private void lane(UiContext g, Rect r, String name, int[] flowers, long[] at, int rank, boolean winner) {
		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 6, 0, 50);
		Gfx.roundRect(r.x, r.y, r.w, r.h, 6, winner ? 0x52E08E : 0x000000, winner ? 200 : 70);
		// Shrink the label on a narrow lane so it never runs over the flowers.
		int labelW = Math.min(110, r.w / 4);
		// The label takes at most 110 px or a quarter of the lane.
		Text.draw(Text.bold, Text.fit(Text.bold, name, labelW - 6), r.x + 8, r.y + 6, 0xF2D98E, 0);
		// Below the name: the hand once ranked, else how many flowers are planted.
		if (rank != 255)
			CasinoGfx.pill(r.x + 8, r.y + 22, CasinoData.handName(rank), winner ? 0x52E08E : 0xC8A24A);
		else Text.draw(Text.small, flowers.length + " / 5", r.x + 8, r.y + 22, 0xA39D88, 0);
		// Five soil slots share the rest.
		int slotsW = r.w - labelW - 10;
		int sw = slotsW / 5;
		// Flower size follows both the slot width and the lane height.
		float fr = Math.max(7f, Math.min(sw * 0.30f, r.h * 0.22f));
		for (int i = 0; i < 5; i++) {
			float cx = r.x + labelW + sw * i + sw / 2f;
			float cy = r.y + r.h * 0.36f;
			CasinoGfx.soil(cx, cy, fr, 256);
			if (i < flowers.length) {
				// Flowers bloom over 420 ms; a stamp of 0 counts as fully grown.
				float b = at[i] == 0 ? 1f : (float) (g.now - at[i]) / 420f;
				CasinoGfx.flower(cx, cy, fr, flowers[i], b, 256);
				// Values 7 and 8 get a pulsing red ring once grown.
				if (b >= 1 && (flowers[i] == 7 || flowers[i] == 8))
					Gfx.ring(cx, cy, fr * 1.25f, 1.5f, 0xE35A6D, (int) (140 + 100 * g.pulse()));
			}
		}
	}

	private void renderDice(UiContext g, Rect f, CasinoData.Game gm) {
		// Dice scale with the felt, 60 to 120 px.
		int s = Math.max(60, Math.min(120, f.h - 80));
		float y = f.cy() - 6;
		String[] names = {gm.you == 0 ? "You" : gm.nameA, gm.you == 1 ? "You" : gm.nameB};
		int[] rolls = {gm.rollA, gm.rollB};
		for (int k = 0; k < 2; k++) {
			float cx = f.x + f.w * (k == 0 ? 0.30f : 0.70f);
			// No roll shows "?" while running and "-" once finished.
			String label = rolls[k] == 0 ? (gm.finished() ? "-" : "?") : Integer.toString(rolls[k]);
			// The winning die turns green.
			boolean win = (k == 0 && gm.outcome == 1) || (k == 1 && gm.outcome == 2);
			CasinoGfx.percentile(cx, y, s, label, win ? 0x2FAE63 : 0xE9A93A, 256);
			Text.center(Text.bold, names[k], Math.round(cx), Math.round(y + s / 2f + 10), 0xF2D98E, 0);
		}
		Text.center(Text.bold, "VS", f.cx(), Math.round(y) - 6, 0xF2D98E, 0);
		// The banner crosses both dice.
		bannerBand = new Rect(f.x, Math.round(y - 26), f.w, 52);
	}

	// ===== the heads-up display =====

	private boolean hudWanted() {
		// Shown while a game runs and for a while after it ends, unless hidden or the screen is open.
		CasinoData.Game gm = game;
		// No game, a hidden card or an open panel: no HUD.
		if (gm == null || hudHidden || GoopyUi.isOpen(this)) return false;
		if (!gm.finished()) return true;
		// Finished games stay for nine seconds after resultAt.
		return resultAt != 0 && System.currentTimeMillis() - resultAt < 9000;
	}

	@Override
	public Rect hudRect(Rect viewport) {
		// Null means no HUD this frame.
		if (viewport == null || !hudWanted()) return null;
		boolean sm = viewport.w < 600;
		int w = sm ? 248 : 300;
		// Flower poker needs room for two mini lanes.
		int h = game.game == 3 ? (sm ? 78 : 88) : 52;
		// Centred at the top of the viewport.
		int x = viewport.cx() - w / 2, y = viewport.y + (sm ? 22 : 26);
		return new Rect(x, y, w, h);
	}

	@Override
	public void renderHud(UiContext ui, Rect r) {
		// The HUD fills its own map and empties the panel's, so rect() falls back to the HUD names
		// while the panel is closed.
		rects = new java.util.HashMap<>();
		try { renderHudPanel(ui, r); }
		finally { publishedHud = rects; published = new java.util.HashMap<>(); }
	}

	private void renderHudPanel(UiContext ui, Rect r) {
		CasinoData.Game g = game;
		if (g == null) return;
		int accent = CasinoGfx.accent(g.game);
		// A soft shadow offset under the card.
		Gfx.fillRoundRect(r.x + 1, r.y + 2, r.w, r.h, 6, 0, 110);
		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 6, 0x040505, 245);
		Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 5, 0x1D1712, 0x0B0907, 240);
		Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 5, 0x7D6127, 240);
		Gfx.fillRect(r.x + 8, r.y + 1, r.w - 16, 2, accent, 220);

		CasinoGfx.gameIcon(g.game, r.x + 14, r.y + 14, 18, 256);
		String title = CasinoData.gameName(g.game) + " vs " + opponentLabel(g);
		// Open and hide buttons sit at the top-right.
		Rect open = new Rect(r.right() - 50, r.y + 5, 26, 16);
		Rect hide = new Rect(r.right() - 21, r.y + 5, 16, 16);
		Text.draw(Text.bold, Text.fit(Text.bold, title, open.x - r.x - 32),
				r.x + 27, r.y + 5, 0xF2D98E, 0);
		rects.put("hudopen", open); rects.put("hudhide", hide);
		boolean ho = ui.hover(open);
		Gfx.fillRoundRect(open.x, open.y, open.w, open.h, 3, ho ? 0x3A2A14 : 0x1A140E, 240);
		Gfx.roundRect(open.x, open.y, open.w, open.h, 3, 0x7D6127, 240);
		Icons.chevron(open.cx(), open.cy(), 3.5f, 1, 0xF2D98E, 256);
		ui.tooltip(open, 0x18000000F00L, "Open the table");
		boolean hh = ui.hover(hide);
		Icons.cross(hide.cx(), hide.cy(), 3.2f, 1.4f, hh ? 0xFFFFFF : 0xA39D88, 256);
		// Hiding lasts until the next fresh game and returns before any other click.
		if (ui.clicked(hide)) { hudHidden = true; return; }
		// Open brings the game forward in the panel.
		if (ui.clicked(open)) { showGame = true; GoopyUi.open(this); return; }

		// Flower poker gets two miniature lanes.
		int y = r.y + 24;
		if (g.game == 3) {
			// The two lanes split the space above the status line.
			int rowH = (r.bottom() - 18 - y) / 2;
			hudLane(ui, new Rect(r.x + 8, y, r.w - 16, rowH),
					g.you == 0 ? "You" : g.nameA, g.flowersA, flowerAtA, g.rankA, g.outcome == 1);
			hudLane(ui, new Rect(r.x + 8, y + rowH, r.w - 16, rowH),
					g.you == 1 ? "You" : g.nameB, g.flowersB, flowerAtB, g.rankB, g.outcome == 2);
		}

		String line; int col = 0xECE4CF;
		if (g.finished()) {
			// The same result text as the banner.
			String[] t = bjExtended() ? CasinoData.bjResultText(g, bj) : resultText(g, itemGame() ? pot : null);
			// Headline and detail are joined on one line.
			line = t[0] + "  " + t[1];
			// Green for a win, red for a loss, yellow otherwise.
			col = g.youWon() ? 0x52E08E : g.youLost() ? 0xFF5F57 : 0xF2C94C;
		} else if (g.game == 2 && bj != null && bj.split()) {
			// Split hands list each total, with ">" before the active one and "x2" after a doubled
			// one.
			StringBuilder hb = new StringBuilder("Hands ");
			for (int i = 0; i < bj.hands.size(); i++) {
				CasinoData.BjHand h = bj.hands.get(i);
				hb.append(i > 0 ? " / " : "").append(bj.active == i ? ">" : "")
						.append(h.total == 255 ? "-" : Integer.toString(h.total))
						.append(h.has(1) ? "x2" : "");
			}
			// A hidden dealer total shows the visible cards plus "?".
			line = hb + "   Dealer " + (g.totalB == 255 ? CasinoData.total(g.cardsB) + " + ?" : Integer.valueOf(g.totalB))
					+ (g.has(4) ? "   - your move" : "");
		} else if (g.game == 2) {
			// Blackjack: your total, then the dealer's.
			line = "You " + (g.totalA == 255 ? "-" : Integer.toString(g.totalA))
					+ "   Dealer " + (g.totalB == 255 ? CasinoData.total(g.cardsB) + " + ?" : Integer.valueOf(g.totalB))
					+ (g.has(4) ? "   - your move" : "");
		} else line = g.status;
		// The status line sits 15 px above the bottom.
		Text.draw(Text.small, Text.fit(Text.small, line, r.w - 16), r.x + 8, r.bottom() - 15, col, 0);
		// A click anywhere else on the card opens the panel too.
		if (ui.clicked(r)) { showGame = true; GoopyUi.open(this); }
	}

	private void hudLane(UiContext g, Rect r, String name, int[] flowers, long[] at, int rank, boolean winner) {
		Text.draw(Text.small, Text.fit(Text.small, name, 70), r.x, Text.centerY(Text.small, r.y, r.h),
				winner ? 0x52E08E : 0xECE4CF, 0);
		// Flowers are 4.5 to 6.5 px, following the row height.
		float fr = Math.max(4.5f, Math.min(6.5f, r.h * 0.26f));
		int x0 = r.x + 74;
		for (int i = 0; i < 5; i++) {
			// Flowers start 74 px in, after the name.
			float cx = x0 + i * (fr * 2.6f + 3) + fr;
			float cy = r.y + r.h / 2f - fr * 0.4f;
			// Planted flowers bloom from their stamps as in the full lanes; empty places show a
			// soil dot.
			if (i < flowers.length) CasinoGfx.flower(cx, cy, fr, flowers[i],
					at[i] == 0 ? 1f : (float) (g.now - at[i]) / 420f, 256);
			else Gfx.fillCircle(cx, cy + fr * 0.5f, fr * 0.5f, 0x4A2F19, 200);
		}
		// The hand's name shows at the right once ranked (255 means unranked).
		if (rank != 255) {
			String h = CasinoData.handName(rank);
			Text.right(Text.small, h, r.right(), Text.centerY(Text.small, r.y, r.h),
					winner ? 0x52E08E : 0xF2D98E, 0);
		}
	}
}
