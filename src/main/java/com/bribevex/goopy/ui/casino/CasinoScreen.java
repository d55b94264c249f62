package com.bribevex.goopy.ui.casino;

import com.bribevex.goopy.ui.ConfirmDialog;
import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.GoopyUi;
import com.bribevex.goopy.ui.GoopyUiReader;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.ScrollArea;
import com.bribevex.goopy.ui.SearchField;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.UiContext;
import com.bribevex.goopy.ui.UiScreen;
import com.bribevex.goopy.ui.Widgets;
import java.util.Arrays;
import java.util.HashMap;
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

    private static final int HUD_AFTER_MS = 9_000;

    static final String[] TABS = {"Games", "Rules & odds", "Stats", "History"};

    /** Game kinds listed in the lobby, in order. */
    static final int[] LOBBY_GAMES = {2, 1, 3};
    /** Game kinds offered in item mode. */
    static final int[] ITEM_GAMES = {2, 1, 3, 4};

    /** Item-stake quantity presets: {@link #QTY_X} is a typed amount, {@link #QTY_ALL} everything. */
    static final int QTY_X = -1;
    /**
     * The presets are negative so they can never clash with a real item count.
     */
    static final int QTY_ALL = -2;
    static final int[] QTYS = {1, 5, 10, QTY_X, QTY_ALL};
    /** The stake-row presets. */
    static final long[] QUICK_STAKES = {100_000, 1_000_000, 10_000_000, 50_000_000};

    // ---- Last parsed views -------------------------------------------------

    private CasinoData.Lobby lobby;
    private CasinoData.Game game;
    private CasinoData.History history;
    /** The open stake table, or null when there is none. */
    private CasinoData.Stake stake;
    /** Items in play for the current game. */
    private CasinoData.Pot pot;
    private CasinoData.ItemStats itemStats;
    /** Blackjack's own view, kept apart from {@link #game}. */
    private CasinoData.Bj bj;
    private CasinoData.Covers covers;
    /** The last notice from the server, shown in the footer for a while. */
    private String notice = "";
    private long noticeAt;

    // ---- UI state ----------------------------------------------------------

    private int tab = 0;
    private boolean setup;
    /** Whether the game view is in front. */
    private boolean showGame;
    /** The setup card's game and chosen opponent handle. */
    private int setupGame = 2;
    private int setupHandle = 0xFFFF;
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
    private long sentAt;
    private long refreshedAt;
    private long historyAskedAt;

    // ---- Widgets -----------------------------------------------------------

    private final SearchField search = new SearchField(K | 0x0100, 12);
    private final StakeField stakeField = new StakeField(K | 0x0101);
    private final ConfirmDialog confirm = new ConfirmDialog(K | 0x0102);
    /** A custom item quantity. */
    private final StakeField qtyField = new StakeField(K | 0x0103);
    /** Both sides of a stake table scroll, so long item lists stay reachable. */
    private final ScrollArea mineScroll = new ScrollArea(K | 0x0115);
    private final ScrollArea theirsScroll = new ScrollArea(K | 0x0116);
    private final ScrollArea playersScroll = new ScrollArea(K | 0x0110);
    private final ScrollArea rulesScroll = new ScrollArea(K | 0x0111);
    private final ScrollArea historyScroll = new ScrollArea(K | 0x0112);
    private final ScrollArea challengesScroll = new ScrollArea(K | 0x0113);
    private final ScrollArea hostsScroll = new ScrollArea(K | 0x0114);

    // ---- Reveal timeline ---------------------------------------------------

    private long gameKey;
    /** When each of side A's card positions first arrived. */
    private long[] cardAtA = new long[11];
    private long[] cardAtB = new long[11];
    /** What was last seen at each side B position - 254 = face-down - to catch the flip. */
    private int[] seenB = new int[11];
    private long[] flipAtB = new long[11];
    private long[] flowerAtA = new long[5];
    private long[] flowerAtB = new long[5];
    /** Per-hand card stamps for a split blackjack hand; reset per game. */
    private long[][] cardAtH = new long[2][11];
    /** Set once a split has been seen in this game. */
    private boolean splitSeen;
    private int lastRound;
    private long resultAt;
    private long rollAt;
    private long rollingSince;

    public CasinoScreen() {
        // This is the same id, 24, that every command from this screen is sent under.
        super(24);
    }

    // ---- Geometry ----------------------------------------------------------

    private Map<String, Rect> rects = new HashMap<>();
    /** Copy for other threads, swapped in at the end of each frame. */
    private volatile Map<String, Rect> published = new HashMap<>();
    /** The HUD's own rects - read while the panel is closed, so they get their own map. */
    private volatile Map<String, Rect> publishedHud = new HashMap<>();

    /**
     * The panel's own map wins. HUD rects are only consulted while the panel is closed.
     */
    public Rect rect(String name) {
        Rect r = published.get(name);
        return r == null && !GoopyUi.isOpen(this) ? publishedHud.get(name) : r;
    }
    /**
     * Where a name is in both maps, the panel's rect replaces the HUD's.
     */
    public Map<String, Rect> rects() {
        Map<String, Rect> all = new HashMap<>(publishedHud);
        all.putAll(published);
        return all;
    }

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

    public void setItemMode(boolean items) {
        itemMode = items;
    }

    public void show(int view) {
        popupHandle = -1;
        // The live game is brought forward, but only if there is one.
        if (view == 5) {
            // With no game, this only clears the game view. Setup and the tab are left untouched.
            showGame = game != null;
            return;
        }
        showGame = false;
        // Otherwise the setup card or one of the lobby tabs.
        setup = view == 4;
        if (view < 4) {
            tab = view;
        }
    }

    public int viewState() {
        // View codes are 0-3 for the tabs, 4 for setup, 5 for the game, 6 for the stake table and
        // 7 for its confirm stage. A stake at the confirm stage with the popup up reports 17.
        int v = showGame && game != null ? 5
                : stakeShowing() ? (stake.confirmStage() ? 7 : 6) : (setup ? 4 : tab);
        // +10 while the challenge popup is up.
        boolean popup = popupHandle != -1 && lobby != null && lobby.incomingFrom(popupHandle) != null;
        return v + (popup ? 10 : 0);
    }

    public void pickRulesGame(int g) {
        rulesGame = g;
    }

    /**
     * A non-positive value still marks the stake as typed but keeps the previous setupStake.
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
        return 880;
    }

    @Override
    public int preferredHeight() {
        return 560;
    }

    @Override
    public int minWidth() {
        return 500;
    }

    @Override
    public int minHeight() {
        return 322;
    }

    @Override
    public void onMessage(int type, GoopyUiReader in) throws GoopyUiReader.MalformedException {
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

    private void onBj(CasinoData.Bj b) {
        // Cards are stamped from the packet's own receive time.
        long now = b.receivedAt;
        // On the first split, each hand's first card keeps the stamp it had on
        // the shared row, so the opening deal is not dealt again.
        if (b.split() && !splitSeen) {
            splitSeen = true;
            for (long[] row : cardAtH) {
                Arrays.fill(row, 0L);
            }
            // A stamp of 0 means the card was never stamped, so it takes the packet time.
            // Otherwise Math.min keeps the earlier of the two.
            cardAtH[0][0] = cardAtA[0] == 0 ? now : Math.min(cardAtA[0], now);
            cardAtH[1][0] = cardAtA[1] == 0 ? now : Math.min(cardAtA[1], now);
        }
        // Per-hand stamps for newly arrived cards, staggered.
        if (b.split()) {
            int stagger = 0;
            // Only two hands and eleven cards per hand are stamped, which matches the size of
            // cardAtH.
            for (int h = 0; h < b.hands.size() && h < 2; h++) {
                int[] cards = b.hands.get(h).cards;
                for (int i = 0; i < cards.length && i < 11; i++) {
                    if (cardAtH[h][i] == 0) {
                        cardAtH[h][i] = now + stagger;
                        // The stagger runs on across both hands, so the second hand's new cards
                        // follow the first hand's.
                        stagger += 170;
                    }
                }
            }
        }
        bj = b;
    }

    /** Whether the stake table is on screen rather than a game. */
    private boolean stakeShowing() {
        return stake != null && !showGame;
    }

    private void onStake(CasinoData.Stake s) {
        if (!s.notice.isEmpty()) {
            notice = s.notice;
            // The notice is timed from the packet's own receive time.
            noticeAt = s.receivedAt;
        }
        // The notice is taken before the close check, so a closing message still reaches the
        // footer.
        if (s.has(16)) {
            // The table was closed.
            stake = null;
            // Unfocusing the field stops keys from going to a table that is gone.
            qtyField.setFocused(false);
            return;
        }
        // Updates to the same table keep the scroll positions and the quantity choice. Only a new
        // opponent or game kind resets them.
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
        confirm.cancel();
        // A stake update opens the panel if it is closed.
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
        // A focus of 0xFFFF leaves the chosen opponent as it was.
        if (l.focusHandle != 0xFFFF && (l.has(1) || l.view == 4)) {
            setupHandle = l.focusHandle;
        }

        boolean open = l.has(1);
        if (open) {
            // A live game only keeps the front while the lobby packet also carries flag 32.
            boolean liveGame = game != null && !game.finished() && l.has(32);
            if (l.has(64) && !l.incoming.isEmpty()) {
                // Show the focused incoming challenge, else the newest one.
                CasinoData.Challenge c = l.incomingFrom(l.focusHandle);
                // The newest challenge is the last in the list.
                popupHandle = (c != null ? c : l.incoming.get(l.incoming.size() - 1)).handle;
                showGame = false;
                setup = false;
                tab = 0;
            } else if (liveGame) {
                // Keep a live game in front.
                showGame = true;
            } else {
                showGame = false;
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

        if (popupHandle != -1 && l.incomingFrom(popupHandle) == null) {
            popupHandle = -1; // no longer listed
        }
    }

    private void onGame(CasinoData.Game g) {
        long now = g.receivedAt;
        // The key mixes the game kind, both names and the stake, so a change in any of them counts
        // as a different game and resets every reveal stamp below.
        long key = ((long) g.game << 56) ^ ((long) g.nameA.hashCode() << 24) ^ g.nameB.hashCode() ^ g.stake * 31L;
        // A different game, or a restart after a finished one, resets the reveal timeline.
        boolean fresh = game == null || key != gameKey || (game.finished() && !g.finished());
        if (fresh) {
            gameKey = key;
            pot = null;
            bj = null;
            splitSeen = false;
            for (long[] row : cardAtH) {
                Arrays.fill(row, 0L);
            }
            Arrays.fill(cardAtA, 0L);
            Arrays.fill(cardAtB, 0L);
            // Using -1 rather than 0 means no position looks face-down before the first packet.
            Arrays.fill(seenB, -1);
            Arrays.fill(flipAtB, 0L);
            Arrays.fill(flowerAtA, 0L);
            Arrays.fill(flowerAtB, 0L);
            lastRound = g.round;
            resultAt = 0;
            rollAt = 0;
            rollingSince = 0;
            hudHidden = false; // a new game shows the card again
        }

        // Each newly seen card gets its own stamp 170 ms after the previous one, taking A and B in
        // turn per position. With two cards a side all new, the stamps are A0 at now, B0 at +170,
        // A1 at +340 and B1 at +510.
        int stagger = 0;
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
                seenB[i] = g.cardsB[i];
            }
        }
        // A new round clears the flower stamps, so that round's flowers are stamped, and animate,
        // from scratch.
        if (g.round != lastRound) {
            Arrays.fill(flowerAtA, 0L);
            Arrays.fill(flowerAtB, 0L);
            lastRound = g.round;
        }
        for (int i = 0; i < 5; i++) {
            if (i < g.flowersA.length && flowerAtA[i] == 0) {
                flowerAtA[i] = now;
            }
            // Slots past the current flower count are zeroed, so a slot that fills again later
            // gets a new stamp.
            if (i >= g.flowersA.length) {
                flowerAtA[i] = 0;
            }
            if (i < g.flowersB.length && flowerAtB[i] == 0) {
                // Side B's flowers land 120 ms after side A's from the same packet.
                flowerAtB[i] = now + 120;
            }
            if (i >= g.flowersB.length) {
                flowerAtB[i] = 0;
            }
        }
        // This is stamped once, on the first packet in phase 2, and only a fresh game clears it
        // again.
        if (g.phase == 2 && rollingSince == 0) {
            rollingSince = now;
        }
        // A roll is stamped when either side's positive roll differs from the last packet's, or
        // when the game is new.
        if ((g.rollA > 0 && (game == null || game.rollA != g.rollA || fresh))
                || (g.rollB > 0 && (game == null || game.rollB != g.rollB || fresh))) {
            rollAt = now;
        }
        // This stamps the moment of finishing, not every later finished packet.
        if (g.finished() && (game == null || !game.finished() || fresh)) {
            resultAt = now;
        }

        game = g;
        // Only packets carrying flag 1 bring the game forward and clear the popup and the notice.
        if (g.has(1)) {
            popupHandle = -1;
            notice = "";
            // Game 3 runs with the panel closed until it has finished.
            if (g.game == 3 && !g.finished()) {
                // The game stays marked as in front while the panel is closed, so reopening it
                // shows the game.
                showGame = true;
                if (GoopyUi.isOpen(this)) {
                    GoopyUi.close();
                }
            } else {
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
        // The first lobby refresh comes 3 s after opening.
        refreshedAt = System.currentTimeMillis();
        search.setFocused(false);
        stakeField.setFocused(false);
    }

    @Override
    public void onClose() {
        confirm.cancel();
        try {
            // The server is told the panel closed, under the same id 24.
            GoopyUi.sendCommand(24, "close");
        } catch (RuntimeException ignored) {
            // closing must never throw on the way out
        }
    }

    @Override
    public void onReset() {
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
        long now = System.currentTimeMillis();
        // Sends closer together than 250 ms are dropped, and the caller sees false. A send at 1000
        // blocks one at 1200, but one at 1250 goes out.
        if (now - sentAt < SEND_GAP_MS) {
            return false;
        }
        sentAt = now;
        GoopyUi.sendCommand(24, action, payload);
        return true;
    }

    // ---- Input -------------------------------------------------------------

    @Override
    public boolean onKey(int key) {
        // While the confirm dialog is open it takes every key, and only Enter acts, by confirming.
        if (confirm.isOpen()) {
            if (key == '\n' || key == '\r') {
                confirm.confirmByKey();
            }
            return true;
        }
        if (qtyField.focused() && stakeShowing()) {
            if (key == '\n' || key == '\r') {
                qtyField.setFocused(false);
                return true;
            }
            boolean used = qtyField.key(key);
            // A typed amount selects the custom quantity.
            if (qtyField.value() > 0) {
                qty = QTY_X;
            }
            return used;
        }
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
                // The server is only asked to find a player when the typed text matches nobody
                // listed locally.
                if (!search.isEmpty() && filteredPlayers().isEmpty()) {
                    int[] q = CasinoData.encodeQuery(search.text());
                    // If the query encodes to nothing, nothing is sent.
                    if (q.length > 0) {
                        send("find", q);
                    }
                }
                return true;
            }
            return search.key(key);
        }
        return false;
    }

    @Override
    public boolean onEscape() {
        // Escape peels one layer per press, topmost first: the dialog, the popup, the stake,
        // setup, then a finished game.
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
        // A game still in progress cannot be dismissed with Escape.
        if (showGame && game != null && game.finished()) {
            showGame = false;
            return true;
        }
        return false;
    }

    /** Declines the open stake and drops it locally. */
    private void declineStake() {
        // With sentAt at 0 the pacing check always passes, so a decline is never dropped for
        // coming too soon.
        sentAt = 0; // bypass the send pacing
        send("sdecline");
        // The table is dropped locally at once rather than waiting for the server's close.
        stake = null;
        qtyField.setFocused(false);
    }

    // ---- Rendering ---------------------------------------------------------

    /** Whether a game is in progress. */
    private boolean liveGame() {
        return game != null && !game.finished();
    }

    /** The frame's subtitle: the game and opponent, or the wallet. */
    private String subtitle(Rect panel) {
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
        // The room is the panel width less 92 and the title's width. An 880-wide panel with a
        // 100-pixel title leaves 688.
        return Text.fit(Text.small, s, room);
    }

    /** The opponent's name as shown in the subtitle. */
    static String opponentLabel(CasinoData.Game g) {
        // Only kinds 2 and 1 are hosted. When you are side A there, the label names side B as
        // dealer (kind 2) or host (kind 1).
        boolean hostGame = g.game == 2 || g.game == 1;
        if (g.you == 0) {
            return hostGame ? g.nameB + (g.game == 2 ? "'s dealer" : " (host)") : g.nameB;
        }
        return g.nameA; // otherwise the opponent is side A
    }

    @Override
    public void render(UiContext ctx, Rect panel) {
        // Each frame fills a new map, so other threads only ever see a whole frame's rects.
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
        if (f.closeClicked) {
            if (stakeShowing()) {
                declineStake();
            }
            GoopyUi.close();
            return;
        }
        if (lobby == null && game == null && stake == null) {
            Widgets.emptyState(f.content, null, "Shuffling the decks...", null);
            return;
        }

        // While a confirm dialog or the challenge popup is up, the body
        // underneath must not take clicks meant for it.
        boolean popup = popupHandle != -1 && lobby != null && lobby.incomingFrom(popupHandle) != null;
        // Clicks are turned off under the dialog and the popup, then turned back on for whatever
        // is drawn above.
        ctx.inputEnabled = !confirm.isOpen() && !popup;
        // The lobby is refreshed every 3 s, but only while neither a game nor a stake table is in
        // front.
        if (!showGame && stake == null && lobby != null && ctx.now - refreshedAt > REFRESH_MS) {
            refreshedAt = ctx.now;
            GoopyUi.sendCommand(24, "refresh");
        }
        Rect c = f.content.inset(8, 6);
        int footH = 16;
        // The body stops 20 pixels above the bottom: 16 for the footer and a 4-pixel gap.
        Rect body = new Rect(c.x, c.y, c.w, c.h - footH - 4);
        Rect foot = new Rect(c.x, c.bottom() - footH, c.w, footH);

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
        if (popup) {
            renderPopup(ctx, panel, lobby.incomingFrom(popupHandle));
        }
        // The confirm dialog is drawn last and always takes input, so it stays usable above the
        // popup.
        ctx.inputEnabled = true;
        ConfirmDialog.Result r = confirm.render(ctx, panel);
        if (r == ConfirmDialog.Result.CONFIRMED) {
            sendChallenge();
        }
        // A shown stake owns the window: nothing behind it takes clicks.
        if (stakeShowing()) {
            // This runs after everything else is drawn, so it cannot take clicks from the stake
            // table itself.
            ctx.swallowAllClicks();
        }
    }

    private void renderFooter(UiContext ctx, Rect foot) {
        String text;
        int color;
        // The slot reminder only replaces a notice that is empty or older than 7 s.
        if (stakeShowing() && (notice.isEmpty() || ctx.now - noticeAt >= NOTICE_MS)) {
            CasinoData.Stake s = stake;
            // The reminder is tight when a win needs more slots than are free, for example 6
            // needed with 4 free.
            boolean tight = s.slotsNeeded > s.freeSlots;
            text = tight
                    ? "If you win you need " + s.slotsNeeded + " free slots (you'll have " + s.freeSlots
                            + ") - the rest goes to your bank, then ::gambleclaim."
                    : "If you win: " + s.slotsNeeded + " inventory slots needed, " + s.freeSlots
                            + " free. Values are estimates.";
            // Fall back to a shorter line when the long one does not fit.
            if (Text.width(Text.small, text) > foot.w - 8) {
                text = tight
                        ? "Win needs " + s.slotsNeeded + " slots (" + s.freeSlots
                                + " free): the rest goes to the bank / ::gambleclaim."
                        : "Win needs " + s.slotsNeeded + " slots, " + s.freeSlots + " free. Values are estimates.";
            }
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
            // Only the two stock lines have shorter forms. Any other text is simply trimmed by
            // Text.fit.
            if (text.startsWith("Stakes are escrowed")) {
                text = "Stakes are held by the server. No house tax.";
            } else if (text.startsWith("The server deals")) {
                text = "The server deals every card, roll and flower.";
            }
        }
        Gfx.hlineFade(foot.x, foot.y - 2, foot.w, 0x7D6127, 160);
        Text.center(Text.small, Text.fit(Text.small, text, foot.w - 8), foot.cx(), Text.centerY(Text.small, foot.y, foot.h),
                color, 0);
    }

}
