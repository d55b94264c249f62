package com.bribevex.goopy.sidepanel;

import com.bribevex.Client;
import com.bribevex.goopy.ui.GoopyUi;
import com.bribevex.goopy.ui.GoopyUiProtocol;
import com.bribevex.goopy.ui.GoopyUiReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

/**
 * Holds the live state for the side panel.
 *
 * <p>The hub is populated from server messages ({@link #onMessage}) and from
 * game-cycle observations (skill XP and login). Listeners are notified on the
 * Swing EDT with a bit set of what changed.
 */
public final class SidePanelHub {

    /** Change bits carried to listeners so panels can redraw only what moved. */
    public static final int XP = 0x01;
    public static final int LOOT = 0x02;
    public static final int SLAYER = 0x04;
    public static final int BOSSES = 0x08;
    public static final int PRICES = 0x10;
    public static final int LINKS = 0x20;
    public static final int ACCOUNT = 0x40;
    public static final int QUEST = 0x80;

    /**
     * Read from game-cycle and network threads without a lock; every entry point returns early
     * until enable() has set it.
     */
    private static volatile boolean enabled;

    /**
     * The XP tracker's clock starts when this class loads, not when enable() runs.
     */
    private static final XpTracker XP_TRACKER = new XpTracker(System.currentTimeMillis());
    private static final LootTracker LOOT_TRACKER = new LootTracker();

    private static volatile SidePanelData.Slayer slayer;
    /**
     * Empty lists rather than null, so panels can iterate before the first server message arrives.
     */
    private static volatile List<SidePanelData.Boss> bosses = Collections.emptyList();
    private static volatile SidePanelData.Prices prices;
    private static volatile List<SidePanelData.Link> links = Collections.emptyList();
    private static volatile String account = "";
    private static volatile SidePanelData.Quest quest;

    // Persisted user state (loaded at enable()).
    private static SidePanelStore store;
    private static SidePanelStore.Settings settings = new SidePanelStore.Settings();

    /**
     * Guarded by its own monitor; fire() copies it before dispatch, so a listener added during a
     * callback does not disturb the loop.
     */
    private static final List<Listener> LISTENERS = new ArrayList<Listener>();
    /**
     * Change bits not yet delivered; non-zero means an EDT task is already queued and will pick
     * them up.
     */
    private static final AtomicInteger PENDING = new AtomicInteger();

    /**
     * Each entry is {String action, int[] ints}; sendQueued casts them back in that order.
     */
    private static final ConcurrentLinkedQueue<Object[]> OUT = new ConcurrentLinkedQueue<Object[]>();

    private SidePanelHub() {}

    /** Loads the persisted settings and turns the hub on. */
    public static synchronized void enable(String appDirectory) {
        store = new SidePanelStore(appDirectory);
        settings = store.loadSettings();
        // The server's list overrides cached links as soon as it arrives; until
        // then the persisted set is shown.
        List<SidePanelData.Link> cached = new ArrayList<SidePanelData.Link>();
        for (String[] entry : settings.links) {
            // loadSettings only keeps entries whose kind is 1 to 3 digits, so this parse cannot
            // fail.
            cached.add(new SidePanelData.Link(Integer.parseInt(entry[0]), entry[1], entry[2]));
        }
        links = Collections.unmodifiableList(cached);
        // Links are written before the flag, so a thread that sees enabled true also sees the
        // cached links.
        enabled = true;
    }

    public static boolean enabled() {
        return enabled;
    }

    public static SidePanelStore store() {
        return store;
    }

    public static SidePanelStore.Settings settings() {
        return settings;
    }

    /** Persist the settings object the UI mutates in place. */
    public static void saveSettings() {
        if (store != null) {
            store.saveSettings(settings);
        }
    }

    public static void addListener(Listener listener) {
        synchronized (LISTENERS) {
            LISTENERS.add(listener);
        }
    }

    public static void fire(int changed) {
        // Coalesce bursts into a single EDT hop instead of one invokeLater per change.
        if (PENDING.getAndUpdate(p -> p | changed) != 0) {
            return;
        }
        SwingUtilities.invokeLater(() -> {
            // Cleared before dispatch, so a fire() from inside a listener schedules a fresh hop
            // instead of being lost.
            int bits = PENDING.getAndSet(0);
            List<Listener> snapshot;
            synchronized (LISTENERS) {
                snapshot = new ArrayList<Listener>(LISTENERS);
            }
            for (Listener l : snapshot) {
                try {
                    l.changed(bits);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static XpTracker xp() {
        return XP_TRACKER;
    }

    public static LootTracker loot() {
        return LOOT_TRACKER;
    }

    public static SidePanelData.Slayer slayer() {
        return slayer;
    }

    public static List<SidePanelData.Boss> bosses() {
        return bosses;
    }

    public static SidePanelData.Prices prices() {
        return prices;
    }

    public static List<SidePanelData.Link> links() {
        return links;
    }

    public static String account() {
        return account;
    }

    public static SidePanelData.Quest quest() {
        return quest;
    }

    // ---- game-cycle / network entry points ----

    /** Game-cycle skill observation. */
    public static void onSkillXp(int skill, int experience) {
        if (!enabled) {
            return;
        }
        XP_TRACKER.onSkill(skill, experience, System.currentTimeMillis());
        fire(XP);
    }

    /** Game-cycle login snapshot. Switching accounts clears the per-account state. */
    public static void onLogin(String username) {
        if (!enabled) {
            return;
        }
        // A null username is treated as an empty account.
        String normalized = username == null ? "" : username.trim();
        // A case-only difference counts as the same account; the XP tracker is still told about
        // every login.
        boolean changed = !normalized.equalsIgnoreCase(account);
        account = normalized;
        XP_TRACKER.onLogin(normalized, System.currentTimeMillis());
        if (changed) {
            LOOT_TRACKER.reset();
            slayer = null;
            bosses = Collections.emptyList();
            prices = null;
            quest = null;
            // LINKS is not included: the links list is left as it is when the account switches.
            fire(XP | LOOT | SLAYER | BOSSES | PRICES | ACCOUNT | QUEST);
        }
    }

    /**
     * Server message handler. Parses the message and stores the result; the
     * cached link settings are updated and saved on the Swing EDT.
     */
    public static void onMessage(int type, GoopyUiReader in) throws GoopyUiReader.MalformedException {
        long now = System.currentTimeMillis();
        switch (type) {
            case 1: {
                // If parsing throws, nothing below runs, so links and the saved settings stay as
                // they were.
                List<SidePanelData.Link> parsed = SidePanelData.links(in);
                links = Collections.unmodifiableList(parsed);
                // The UI mutates settings on the EDT, so the persisted link list is rewritten
                // there too.
                SwingUtilities.invokeLater(() -> {
                    settings.links.clear();
                    for (SidePanelData.Link link : parsed) {
                        settings.links.add(new String[] {
                            Integer.toString(link.kind), link.label, link.url
                        });
                    }
                    saveSettings();
                });
                fire(LINKS);
                break;
            }
            case 2:
                slayer = SidePanelData.slayer(in);
                fire(SLAYER);
                break;
            case 3:
                bosses = Collections.unmodifiableList(SidePanelData.bosses(in, now));
                fire(BOSSES);
                break;
            case 4:
                LOOT_TRACKER.add(SidePanelData.loot(in), now);
                fire(LOOT);
                break;
            case 5:
                prices = SidePanelData.prices(in);
                fire(PRICES);
                break;
            case 6:
                quest = SidePanelData.quest(in);
                fire(QUEST);
                break;
            // Unknown types are ignored and their payload is left unread here.
            default:
                break;
        }
    }

    // ---- requests (client -> server, gated on the feature flag) -------------

    /** Queue an action for {@link #sendQueued}; at most 16 are kept pending. */
    public static void request(String action, int... ints) {
        // Requests made while disabled or logged out are dropped, not kept for later.
        if (!enabled || !Client.loggedIn) {
            return;
        }
        // Once 16 are pending, new requests are dropped; older ones are never displaced.
        if (OUT.size() < 16) {
            OUT.add(new Object[] {action, ints});
        }
    }

    /** Drain queued actions onto the wire. */
    public static void sendQueued() {
        Object[] r;
        while ((r = OUT.poll()) != null) {
            // Every queued action goes out as command 15 with its name and int arguments.
            GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_SIDE_PANEL, (String) r[0], (int[]) r[1]);
        }
    }

    /** Game-cycle tick: renders pending item icons. */
    public static void gameCycle() {
        if (!enabled) {
            return;
        }
        ItemIcons.renderPending();
    }

    public interface Listener {
        void changed(int bits);
    }
}
