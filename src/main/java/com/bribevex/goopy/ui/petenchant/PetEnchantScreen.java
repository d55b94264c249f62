/*
 * Drives the pet enchanting screen, whose Enchant tab upgrades, dissolves and inspects pets and
 * whose Pet pack tab moves items between a 10-slot pack and the 28-slot inventory. Each type-1
 * message is parsed by State.read into a fresh State of Tier and Pet records. onMessage then
 * compares that snapshot with the previous one to start the scanner or burst upgrade animations,
 * fix the selection and open the screen. render runs every frame and reads the current State and
 * the timestamp fields (chargingAt, scanAt, burstAt, sentAt) that onMessage and the click handlers
 * set; some render paths also clear or hand off those timestamps. Most user actions leave as
 * string commands through send, which drops anything within 600 ms of the previous command.
 */
package com.bribevex.goopy.ui.petenchant;

import com.bribevex.cache.def.ItemDefinition;
import com.bribevex.cache.def.PetTierTable;
import com.bribevex.goopy.ui.ConfirmDialog;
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
import com.bribevex.graphics.RSFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PetEnchantScreen extends UiScreen {

    private static final long K = 0x14000000_0000L;

    /**
     * Key bases for animation and tooltip ids; each is OR'd with a small per-widget number (a pet
     * item id, a button number, a slot index or a tier index) so that every widget gets its own
     * key.
     */
    private static final long K_PET = 0x14010000_0000L;

    private static final long K_BTN = 0x14020000_0000L;

    private static final long K_SLOT = 0x14030000_0000L;

    private static final long K_TIER = 0x14040000_0000L;

    /**
     * Minimum gap between commands that go through send; a second click within this window is
     * dropped and send returns false.
     */
    private static final int SEND_GAP_MS = 600;

    /**
     * Height of one pet-list row in pixels, used for the scroll content height and for each row's
     * offset.
     */
    private static final int PET_ROW = 40;

    private static final int VIOLET = 0xA77BF3;

    private static final int VIOLET_DARK = 0x5A3C8C;

    private static final int RED = 0xE2443A;

    /**
     * Snapshot of the whole screen, rebuilt from scratch for every type-1 message; nothing is
     * merged from the previous snapshot.
     */
    public static final class State {

        public int revision;

        /**
         * Bit set read by open(), atTable() and pvp() (bits 1, 2 and 4); bit 8 is tested directly
         * in render to show enchanting as switched off.
         */
        public int flags;

        /**
         * 0 selects the Enchant tab and 1 the Pet pack tab; the tab strip also writes it locally
         * when a tab is clicked.
         */
        public int tab;

        public final List<Tier> tiers = new ArrayList<>();

        public final List<Pet> pets = new ArrayList<>();

        /**
         * Bit 1 is the coins-and-tokens collector and bit 2 the telekinetic collector; these are
         * the values sent with the "toggle" command.
         */
        public int toggles;

        /**
         * 1-based tier index passed to tierName; 0 means no active tier and the frame subtitle
         * then omits it. Escape needs 4 or more.
         */
        public int active;

        /**
         * 0 means none; 1 to 5 index NUMERALS after subtracting one.
         */
        public int telekinetic;

        public String escape = "";

        public long collected;

        public int fragments;

        public int fragmentsNeeded;

        public int capacity;

        /**
         * Fixed-size slot arrays; slots the message does not fill stay 0, and an id of 0 means an
         * empty slot throughout the pack and inventory drawing.
         */
        public final int[] packIds = new int[10];

        public final int[] packAmounts = new int[10];

        public final int[] invIds = new int[28];

        public final int[] invAmounts = new int[28];

        public String notice = "";

        /**
         * Item id to a text describing where to get that item; only non-empty texts are stored, so
         * a present key always has something to show.
         */
        public final Map<Integer, String> sources = new HashMap<>();

        public boolean open() {
            return (flags & 1) != 0;
        }

        public boolean atTable() {
            return (flags & 2) != 0;
        }

        public boolean pvp() {
            return (flags & 4) != 0;
        }

        /**
         * Fields are read in a fixed order that must match the sender exactly; the two trailing
         * sections (perks, then sources) are read only while bytes remain, so a message that ends
         * after the notice still parses, leaving every pet with rarity -1 and empty perk texts.
         */
        public static State read(GoopyUiReader in)
                throws GoopyUiReader.MalformedException {
            State s = new State();
            s.revision = in.u16();
            s.flags = in.u8();
            s.tab = in.u8();

            int tiers = in.count8(5);
            for (int i = 0; i < tiers; i++) {
                Tier t = new Tier();
                t.name = in.str(32);
                t.unlocks = in.str(120);
                // Each cost entry fills the three parallel lists at the same index, so costItems,
                // costAmounts and costHave always have equal sizes.
                int costs = in.count8(5);
                for (int c = 0; c < costs; c++) {
                    t.costItems.add(in.u16());
                    t.costAmounts.add(u32(in));
                    t.costHave.add(in.u8() != 0);
                }
                s.tiers.add(t);
            }

            int pets = in.count8(40);
            for (int i = 0; i < pets; i++) {
                Pet p = new Pet();
                p.item = in.u16();
                p.name = in.str(32);
                p.cls = in.u8();
                p.tier = in.u8();
                p.max = in.u8();
                p.flags = in.u8();
                p.dissolve = in.u8();
                s.pets.add(p);
            }

            s.toggles = in.u8();
            s.active = in.u8();
            s.telekinetic = in.u8();
            s.escape = in.str(120);
            s.collected = u32(in);
            s.fragments = in.u16();
            s.fragmentsNeeded = in.u16();

            s.capacity = in.u8();
            // The pack count indexes the 10-element arrays and the inventory count the 28-element
            // arrays, so count8 must keep each count within its array size.
            int pack = in.count8(10);
            for (int i = 0; i < pack; i++) {
                s.packIds[i] = in.u16();
                // u32 can exceed the int range; clamping turns, for example, 3,000,000,000 into
                // 2,147,483,647 instead of wrapping to a negative amount.
                s.packAmounts[i] = (int) Math.min(Integer.MAX_VALUE, u32(in));
            }
            int inv = in.count8(28);
            for (int i = 0; i < inv; i++) {
                s.invIds[i] = in.u16();
                s.invAmounts[i] = (int) Math.min(Integer.MAX_VALUE, u32(in));
            }

            s.notice = in.str(120);

            // Perk entries are matched to pets by item id: every pet with that id is updated, and
            // an entry for an id not in the pet list is read and then ignored.
            if (in.remaining() > 0) {
                int perks = in.count8(40);
                for (int i = 0; i < perks; i++) {
                    int item = in.u16();
                    int rarity = in.u8();
                    String now = in.str(120);
                    String next = in.str(120);
                    for (Pet p : s.pets) {
                        if (p.item == item) {
                            p.rarity = rarity;
                            p.perk = now;
                            p.perkNext = next;
                        }
                    }
                }
            }
            // Source entries with an empty text are skipped; a repeated item id overwrites the
            // earlier text.
            if (in.remaining() > 0) {
                int n = in.count8(5);
                for (int i = 0; i < n; i++) {
                    int item = in.u16();
                    String where = in.str(120);
                    if (!where.isEmpty()) {
                        s.sources.put(item, where);
                    }
                }
            }
            return s;
        }

        /**
         * Builds an unsigned 32-bit value from two u16 reads, high half first: halves 1 and 2 give
         * 65,538. The result is a non-negative long no larger than 4,294,967,295.
         */
        static long u32(GoopyUiReader in)
                throws GoopyUiReader.MalformedException {
            long hi = in.u16();
            return (hi << 16) | in.u16();
        }
    }

    /**
     * One enchantment tier in ladder order, so a pet at tier n looks up its next tier at index n.
     * The three cost lists are parallel, one entry per required item.
     */
    public static final class Tier {
        public String name = "";
        public String unlocks = "";
        public final List<Integer> costItems = new ArrayList<>();
        public final List<Long> costAmounts = new ArrayList<>();
        public final List<Boolean> costHave = new ArrayList<>();

        /**
         * True only when every cost entry is marked as held; a tier with no cost entries counts as
         * affordable.
         */
        boolean affordable() {
            for (boolean b : costHave) {
                if (!b) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * One pet the player has with them, as the snapshot describes it; rarity and the perk texts
     * keep their defaults unless the optional perk section names this item.
     */
    public static final class Pet {
        public int item;

        public String name = "";

        public int cls;

        /**
         * Current tier, 0 for none; drawing treats values 0 to 5 as a count of filled nodes.
         */
        public int tier;

        /**
         * Highest tier this pet can reach; 0 marks a pet that cannot be enchanted at all.
         */
        public int max;

        public int flags;
        /**
         * Essence gained by dissolving the pet; the dissolve button is shown only when this is
         * above 0.
         */
        public int dissolve;

        public int rarity = -1;
        public String perk = "";
        public String perkNext = "";

        /**
         * A known rarity takes precedence over the class name; with rarity still -1 the class
         * index is used, and an out-of-range class gives "?".
         */
        String kind() {
            if (rarity >= 0 && rarity < RARITY_NAMES.length) {
                return RARITY_NAMES[rarity];
            }
            return cls >= 0 && cls < CLASS_NAMES.length ? CLASS_NAMES[cls] : "?";
        }

        /**
         * Grey is used whenever rarity is unknown or out of range, so pets without perk data all
         * share one colour.
         */
        int kindColor() {
            return rarity >= 0 && rarity < RARITY_COLORS.length
                    ? RARITY_COLORS[rarity] : 0xA39D88;
        }

        boolean following() {
            return (flags & 1) != 0;
        }

        boolean inInventory() {
            return (flags & 2) != 0;
        }
    }

    private static final String[] CLASS_NAMES = {"Cosmetic", "Common", "Boss", "Rare", "Collector"};

    private static final String[] RARITY_NAMES = {
            "Cosmetic", "Common", "Uncommon", "Rare", "Very rare", "Mythic"
    };

    private static final int[] RARITY_COLORS = {
            0x9A948A, 0xC8C8C8, 0x5FD068, 0x4FA3FF, 0xB76CFF, 0xFFB02E
    };

    /**
     * Roman numerals for tiers 1 to 5, indexed from 0; every lookup subtracts one from a 1-based
     * tier or uses a 0-based node index.
     */
    private static final String[] NUMERALS = {"I", "II", "III", "IV", "V"};
    /**
     * Null until the first type-1 message and again after onReset; render then shows the loading
     * state.
     */
    private State state;
    /**
     * Item id of the pet shown in the centre and cost panels; -1 matches no pet, and onMessage
     * then falls back to the first pet.
     */
    private int selectedItem = -1;
    /**
     * Time of the last command send allowed through; it starts at 0, so the first command is never
     * throttled.
     */
    private long sentAt;
    private final ScrollArea petScroll = new ScrollArea(0x14000000_0009L);
    private final ConfirmDialog confirm = new ConfirmDialog(0x14000000_0007L);
    // Click ripples: x, y and the time of the press.
    private final List<long[]> ripples = new ArrayList<>();
    /**
     * Mouse state from the previous frame, so that a ripple starts only on the frame the button
     * goes down and not on every frame it is held.
     */
    private boolean wasDown;
    /**
     * Start time of the tier-up burst effect for burstItem, or 0 when none is pending; the burst
     * is drawn for 1,400 ms.
     */
    private long burstAt;
    private int burstItem;
    private int burstTier;
    /**
     * Set when an enchant command is actually sent and cleared by every incoming snapshot; the
     * channelling look also stops on its own 2,500 ms after the send.
     */
    private long chargingAt;
    /**
     * Start time of the scanner animation that shows scanFrom turning into scanTo; it runs for
     * SCAN_MS and then hands over to the burst effect.
     */
    private long scanAt;
    private int scanFrom;
    private int scanTo;
    private int scanTier;
    static final int SCAN_MS = 3600;
    /**
     * Cost item whose source text was last clicked and when; for 8 seconds that row is outlined
     * and the source text replaces the button hint.
     */
    private int sourceItem;
    private long sourceAt;
    private int chargingItem;
    /**
     * Animated position of the tab highlight, 0.0 for the first tab and 1.0 for the second, moving
     * toward state.tab a little on each frame.
     */
    private float tabPos;
    /**
     * Slot key to the time a withdraw or deposit was sent; drawSlot fades a flash over 500 ms and
     * then removes the entry.
     */
    private final Map<Long, Long> slotFlash = new HashMap<Long, Long>();

    public PetEnchantScreen() {
        super(GoopyUiProtocol.SCREEN_PET_ENCHANT);
    }

    public State state() {
        return state;
    }

    @Override
    public void onMessage(int type, GoopyUiReader in)
            throws GoopyUiReader.MalformedException {
        // Only message type 1 carries a state snapshot; every other type is ignored here.
        if (type != 1) {
            return;
        }
        State s = State.read(in);
        State old = state;
        state = s;

        // If an enchant was in flight and the charged item id has vanished from the new snapshot,
        // the upgrade replaced it with a different item. The loop looks for a pet with the same
        // base and exactly one tier higher, for example charging an item at tier 2 whose base
        // later appears at tier 3, and starts the scanner from the old id to the new one. It does
        // not break, so the last match wins.
        if (old != null && chargingAt > 0L && chargingItem != 0
                && find(s, chargingItem) == null) {
            int base = baseOf(chargingItem);
            int from = PetTierTable.tier(chargingItem);
            for (Pet p : s.pets) {
                if (baseOf(p.item) == base && PetTierTable.tier(p.item) == from + 1) {
                    scanAt = System.currentTimeMillis();
                    scanFrom = chargingItem;
                    scanTo = p.item;
                    scanTier = from + 1;
                    selectedItem = p.item;
                }
            }
        }

        // An upgrade that keeps the same item id shows up as a higher tier on the same pet; that
        // starts the burst effect and selects the pet. With several such pets, the last one in the
        // list wins.
        if (old != null) {
            for (Pet p : s.pets) {
                Pet before = find(old, p.item);
                if (before != null && p.tier > before.tier) {
                    burstAt = System.currentTimeMillis();
                    burstItem = p.item;
                    burstTier = p.tier;
                    selectedItem = p.item;
                }
            }
        }
        // Any snapshot ends the channelling state, whether or not the enchant succeeded.
        chargingAt = 0L;

        // Keeps the selection valid: if the selected pet is gone, the first pet is selected; with
        // no pets the stale id stays and the panels show their empty states.
        if (selected(s) == null && !s.pets.isEmpty()) {
            selectedItem = s.pets.get(0).item;
        }
        // Only the open flag opens the screen; the scroll is reset and tabPos is snapped so the
        // highlight does not slide in from the other tab.
        if (s.open() && !GoopyUi.isOpen(this)) {
            petScroll.reset();
            tabPos = s.tab; // open on the tab the table asked for, already settled
            GoopyUi.open(this);
        }
    }

    @Override
    public void onClose() {
        // The confirm dialog is cancelled so that a pending dissolve cannot be confirmed after
        // closing; a failure to notify the server is swallowed so that closing still completes
        // locally.
        confirm.cancel();
        try {
            GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_PET_ENCHANT, "close");
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * PetTierTable.base returns -1 for an item outside the table, and such an item is treated as
     * its own base.
     */
    static int baseOf(int item) {
        int b = PetTierTable.base(item);
        return b == -1 ? item : b;
    }

    /**
     * Starts the same scanner animation as an observed upgrade, with explicit ids and tier, and
     * selects the target so that the centre panel is the one showing it.
     */
    public void playScanner(int from, int to, int tier) {
        scanAt = System.currentTimeMillis();
        scanFrom = from;
        scanTo = to;
        scanTier = tier;
        selectedItem = to;
    }

    @Override

    public void onReset() {
        // Drops the snapshot and every running effect so that the next message starts clean.
        scanAt = 0L;
        state = null;
        selectedItem = -1;
        confirm.cancel();
        ripples.clear();
        burstAt = 0L;
        chargingAt = 0L;
    }

    @Override

    public boolean onEscape() {
        // Escape first closes an open confirm dialog and reports it handled; otherwise it returns
        // false and leaves the key to the caller.
        if (confirm.isOpen()) {
            confirm.cancel();
            return true;
        }
        return false;
    }

    @Override

    public int preferredWidth() {
        return 680;
    }

    @Override

    public int preferredHeight() {
        return 470;
    }

    @Override

    public int minWidth() {
        return 540;
    }

    @Override

    public int minHeight() {
        return 392;
    }

    /**
     * Client-side throttle for commands: a call within 600 ms of the last allowed one is dropped,
     * for example sends at 1,000 and 1,400 ms let only the first through. Callers start their
     * local effects only when this returns true, so a dropped click shows no flash or channelling.
     */
    private boolean send(String action, int... args) {
        long now = System.currentTimeMillis();
        if (now - sentAt < SEND_GAP_MS) {
            return false;
        }
        sentAt = now;
        GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_PET_ENCHANT, action, args);
        return true;
    }

    /**
     * Linear scan returning the first pet with the given item id, or null; it is also used on the
     * previous snapshot to compare tiers.
     */
    private static Pet find(State s, int item) {
        for (Pet p : s.pets) {
            if (p.item == item) {
                return p;
            }
        }
        return null;
    }

    private Pet selected(State s) {
        return find(s, selectedItem);
    }

    /**
     * Falls back to "Item <id>" when the definition has no name or the lookup throws, so that a
     * label can always be drawn.
     */
    static String itemName(int id) {
        try {
            String n = ItemDefinition.lookup(id).name;
            return n == null ? "Item " + id : n;
        } catch (RuntimeException e) {
            return "Item " + id;
        }
    }

    /**
     * Compact cost amounts: exact billions give "2B"; at least a million and a multiple of 100,000
     * gives millions with at most one decimal, 1,500,000 giving "1.5M" and 1,500,000,000 giving
     * "1500M"; other values from 100,000 up are truncated to thousands, 1,234,567 giving "1234K";
     * anything smaller is digit-grouped, such as "99,999".
     */
    static String amountText(long n) {
        if (n >= 1_000_000_000L && n % 1_000_000_000L == 0) {
            return (n / 1_000_000_000L) + "B";
        }
        if (n >= 1_000_000L && n % 100_000L == 0) {
            long tenths = n / 100_000L;
            return (tenths % 10 == 0 ? Long.toString(tenths / 10) : (tenths / 10) + "." + (tenths % 10)) + "M";
        }
        if (n >= 100_000L) {
            return (n / 1_000L) + "K";
        }
        return String.format("%,d", n);
    }

    /**
     * Tiers are 1-based here: tier 1 maps to index 0, and 0 or anything past the list gives
     * "None".
     */
    private static String tierName(State s, int tier) {
        return tier >= 1 && tier <= s.tiers.size() ? s.tiers.get(tier - 1).name : "None";
    }

    /**
     * Cubic ease-out over an input clamped to 0..1: it rises fast and settles, so ease(0.5) is
     * 0.875.
     */
    private static float ease(float t) {
        t = Math.max(0.0F, Math.min(1.0F, t));
        return 1.0F - (1.0F - t) * (1.0F - t) * (1.0F - t);
    }

    @Override
    public void render(UiContext ctx, Rect panel) {
        State s = state;
        long now = System.currentTimeMillis();

        Widgets.Frame f = Widgets.frame(ctx, panel, "Pet Enchanting",
                s == null ? null
                        : s.active > 0
                                ? "Active: " + tierName(s, s.active) + "  -  "
                                        + String.format("%,d", s.collected) + " items collected"
                                : String.format("%,d", s.collected) + " items collected by your pets");
        // A click on the close button closes the screen and skips the rest of this frame.
        if (f.closeClicked) {
            GoopyUi.close();
            return;
        }
        if (s == null) {
            Widgets.emptyState(f.content, null, "Loading your pets...", null);
            return;
        }

        boolean down = ctx.mouseDown;
        // A ripple is recorded only on the press edge and only inside the panel, storing x, y and
        // the press time.
        if (down && !wasDown && panel.contains(ctx.mouseX, ctx.mouseY)) {
            ripples.add(new long[]{ctx.mouseX, ctx.mouseY, now});
        }
        wasDown = down;

        // While the dissolve dialog is open, input is switched off for everything drawn underneath
        // it and switched back on just before the dialog draws, so only the dialog reacts to
        // clicks.
        boolean modal = confirm.isOpen();
        if (modal) {
            ctx.inputEnabled = false;
        }

        Rect c = f.content.inset(8);
        renderTabs(ctx, new Rect(c.x, c.y, c.w, 24), s, now);

        int footH = 16;
        // The body takes what remains below the 24-pixel tab strip and its 6-pixel gap, leaving a
        // further 6 pixels and the 16-pixel footer at the bottom.
        Rect body = new Rect(c.x, c.y + 24 + 6, c.w, c.h - 24 - 12 - footH);
        if (s.tab == 1) {
            renderPack(ctx, body, s, now);
        } else {
            renderEnchant(ctx, body, s, now);
        }

        Rect foot = new Rect(c.x, c.bottom() - footH, c.w, footH);
        // A notice from the server takes priority over the tab's hint and is drawn in a brighter
        // colour.
        String footer = !s.notice.isEmpty() ? s.notice
                : s.tab == 1
                ? "Click an item to move it. Needs an Enhanced+ pet with you, outside PvP and combat."
                : "The tier belongs to the pet itself - it trades with it. Use a pet on the table to dissolve it.";
        Text.center(Text.small, Text.fit(Text.small, footer, foot.w - 8),
                foot.cx(), Text.centerY(Text.small, foot.y, foot.h),
                s.notice.isEmpty() ? 0xA39D88 : 0xF2D98E, 0);

        ctx.inputEnabled = true;
        renderRipples(now);
        if (modal) {
            // A confirmed dissolve sends the item id stored as the dialog payload; it goes through
            // send, so it can still be dropped inside the 600 ms window.
            ConfirmDialog.Result r = confirm.render(ctx, panel);
            if (r == ConfirmDialog.Result.CONFIRMED) {
                send("dissolve", confirm.payload());
            }
        }
    }

    /**
     * Ripples live 420 ms and are walked backwards so that removing one does not skip the next. At
     * 210 ms, t is 0.5, alpha is 100 and the outer ring radius is 4 + 22 × 0.875 = 23.25.
     */
    private void renderRipples(long now) {
        for (int i = ripples.size() - 1; i >= 0; i--) {
            long[] r = ripples.get(i);
            float t = (now - r[2]) / 420f;
            if (t >= 1.0f) {
                ripples.remove(i);
                continue;
            }
            float e = ease(t);
            int a = (int) (200 * (1.0f - t));
            Gfx.ring(r[0], r[1], 4 + 22 * e, 2, VIOLET, a);
            Gfx.ring(r[0], r[1], 2 + 12 * e, 1.2f, 0xF2D98E, a / 2);
            for (int k = 0; k < 6; k++) {
                double ang = k * Math.PI / 3 + t * 1.5;
                float d = 6 + 20 * e;
                Gfx.fillCircle((float) (r[0] + Math.cos(ang) * d),
                        (float) (r[1] + Math.sin(ang) * d), 1.4f, 0xF2D98E, a);
            }
        }
    }

    private void renderTabs(UiContext ctx, Rect r, State s, long now) {
        int tw = 120;
        // Moves the highlight a quarter of the remaining distance each frame: going from 0 to 1 it
        // reads 0.25, then 0.4375, and so on, so the speed depends on frame rate.
        tabPos += (s.tab - tabPos) * 0.25f;
        Rect t1 = new Rect(r.x, r.y, tw, r.h);
        Rect t2 = new Rect(r.x + tw + 4, r.y, tw, r.h);
        Gfx.fillRoundRect(r.x - 2, r.y - 2, tw * 2 + 8, r.h + 4, 6, 0x090C0B, 220);
        Gfx.roundRect(r.x - 2, r.y - 2, tw * 2 + 8, r.h + 4, 6, Theme.WELL_EDGE, 256);
        int sx = r.x + Math.round(tabPos * (tw + 4));
        Gfx.gradientRoundRect(sx, r.y, tw, r.h, 5, 0x6D4BB0, 0x3A2566, 256);
        Gfx.roundRect(sx, r.y, tw, r.h, 5, Gfx.mix(VIOLET, 0xFFFFFF, 0.25f * ctx.pulse()), 256);
        Gfx.hline(sx + 6, r.y + 1, tw - 12, 0xFFFFFF, 40);
        String[] labels = {"Enchant", "Pet pack"};
        Rect[] rects = {t1, t2};
        for (int i = 0; i < 2; i++) {
            boolean hot = ctx.hover(rects[i]);
            boolean sel = s.tab == i;
            int col = sel ? 0xFFFFFF : hot ? 0xF2D98E : 0xA39D88;
            Text.center(Text.bold, labels[i], rects[i].cx(),
                    Text.centerY(Text.bold, rects[i].y, rects[i].h), col, 0);
            // Clicking the other tab changes the local state right away and tells the server; this
            // command bypasses send and its throttle.
            if (!sel && ctx.clicked(rects[i])) {
                s.tab = i;
                GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_PET_ENCHANT, "tab", i);
            }
        }

        // The switched-off flag (bit 8) takes precedence over the at-table flag for both the chip
        // text and its colour.
        boolean disabled = (s.flags & 8) != 0;
        String chip = disabled ? "SWITCHED OFF"
                : s.atTable() ? "AT THE TABLE" : "TABLE IS AT HOME";
        int cw = Text.width(Text.small, chip) + 22;
        Rect cr = new Rect(r.right() - cw, r.y + 3, cw, r.h - 6);
        int cc = disabled ? RED : s.atTable() ? Theme.EMERALD : 0x6E6B5D;
        Gfx.fillRoundRect(cr.x, cr.y, cr.w, cr.h, cr.h / 2, Gfx.blend(cc, 0, 190), 230);
        Gfx.roundRect(cr.x, cr.y, cr.w, cr.h, cr.h / 2, cc, 200);
        float pulse = s.atTable() ? 0.5f + 0.5f * ctx.pulse() : 0.4f;
        Gfx.fillCircle(cr.x + 9, cr.cy() + 0.5f, 3, cc, (int) (256 * pulse));
        Text.draw(Text.small, chip, cr.x + 16, Text.centerY(Text.small, cr.y, cr.h), cc, 0);
        // The hint about going home appears only when the player is away from the table and
        // enchanting is not switched off.
        if (!s.atTable() && !disabled) {
            ctx.tooltip(cr, K_BTN | 90L,
                    "Enchanting, dissolving and forming the Collector happen at the Pet enchantment table at home.");
        }
    }

    private void renderEnchant(UiContext ctx, Rect r, State s, long now) {
        int bottomH = 58;
        // Column widths follow the body width within fixed limits: at 640 pixels the list is 153
        // wide (24%, kept within 128..170) and the side panel 198 (31%, kept within 176..214); the
        // ritual panel takes the rest minus two 6-pixel gaps.
        int listW = Math.max(128, Math.min(170, r.w * 24 / 100));
        int sideW = Math.max(176, Math.min(214, r.w * 31 / 100));
        Rect top = new Rect(r.x, r.y, r.w, r.h - bottomH - 6);
        Rect list = new Rect(top.x, top.y, listW, top.h);
        Rect side = new Rect(top.right() - sideW, top.y, sideW, top.h);
        Rect ritual = new Rect(list.right() + 6, top.y, side.x - list.right() - 12, top.h);
        renderPetList(ctx, list, s);
        Pet p = selected(s);
        renderRitual(ctx, ritual, s, p, now);
        renderCost(ctx, side, s, p, now);
        renderBottom(ctx, new Rect(r.x, r.bottom() - bottomH, r.w, bottomH), s, now);
    }

    private void renderPetList(UiContext ctx, Rect r, State s) {
        Widgets.well(r);
        Text.draw(Text.small, "YOUR PETS", r.x + 8, r.y + 5, 0x6E6B5D, 0);
        Pet sel = selected(s);
        // Room for the dissolve button is reserved only when the selected pet yields essence when
        // dissolved.
        int disH = sel != null && sel.dissolve > 0 ? 24 : 0;
        Rect view = new Rect(r.x + 3, r.y + 18, r.w - 6, r.h - 21 - disH);
        if (s.pets.isEmpty()) {
            Widgets.emptyState(view, null, "No pets with you",
                    "Bring one: following or in your inventory.");
            return;
        }

        // Content height is one PET_ROW per pet plus 2 pixels; begin returns the scroll offset
        // that is subtracted from each row's y.
        int top = petScroll.begin(ctx, view, s.pets.size() * PET_ROW + 2);
        int w = view.w - ScrollArea.gutter();
        for (int i = 0; i < s.pets.size(); i++) {
            int y = i * PET_ROW;
            // Rows outside the visible window are neither drawn nor hit-tested.
            if (petScroll.visible(y, PET_ROW)) {
                Pet p = s.pets.get(i);
                Rect row = new Rect(view.x + 1, view.y + y - top + 1, w - 2, PET_ROW - 3);
                // Hover also requires the pointer inside the list view, so the clipped part of a
                // row cut off by scrolling cannot be hovered or clicked.
                boolean hot = ctx.hover(row) && view.contains(ctx.mouseX, ctx.mouseY);
                float a = ctx.anim(K_PET | p.item, hot);
                boolean isSel = p.item == selectedItem;
                if (isSel) {
                    Gfx.gradientRoundRect(row.x, row.y, row.w, row.h, 4, 0x3B2A63, 0x22183B, 240);
                    Gfx.roundRect(row.x, row.y, row.w, row.h, 4, VIOLET, 230);
                } else if (a > 0) {
                    Gfx.fillRoundRect(row.x, row.y, row.w, row.h, 4, Theme.CARD_HOVER, (int) (200 * a));
                }
                Icons.drawItemFit(p.item, row.x + 16, row.cy(), 26, Icons.Style.NORMAL, 256);
                int tx = row.x + 32;
                int tw = row.right() - tx - 4;
                Text.draw(Text.bold, Text.fit(Text.bold, listName(p), tw), tx, row.y + 3,
                        isSel ? 0xFFFFFF : 0xECE4CF, 0);


                // Always five pips: filled for tiers already gained, outlined up to the pet's max,
                // and faint beyond what the pet can reach.
                for (int t = 0; t < 5; t++) {
                    float px = tx + 4 + t * 11;
                    float py = row.y + 24;
                    if (t < p.tier) {
                        Gfx.diamond(px, py, 4, 4, VIOLET, 256);
                        Gfx.diamond(px, py, 2, 2, 0xFFFFFF, 140);
                    } else if (t < p.max) {
                        Gfx.diamond(px, py, 4, 4, 0x040505, 256);
                        Gfx.diamond(px, py, 3, 3, VIOLET_DARK, 200);
                    } else {
                        Gfx.diamond(px, py, 2.5f, 2.5f, 0x6E6B5D, 70);
                    }
                }
                if (p.rarity >= 0) {
                    // Rarity label when it fits, otherwise a small diamond in the rarity colour.
                    int kx = tx + 60;
                    // The rarity name is drawn only if it fits between its start and the row's
                    // right edge less 12 pixels; otherwise a diamond in the rarity colour stands
                    // in for it.
                    int room = row.right() - kx - 12;
                    if (Text.width(Text.small, p.kind()) <= room) {
                        Text.draw(Text.small, p.kind(), kx, row.y + 19, p.kindColor(), 0);
                    } else {
                        Gfx.diamond(kx + 3, row.y + 24, 3.5f, 4.5f, p.kindColor(), 256);
                    }
                    ctx.tooltip(row, K_PET | (0x30000L + p.item),
                            p.kind() + " pet" + (p.perk.isEmpty() ? "" : " - " + p.perk));
                }
                if (p.following()) {
                    Text.right(Text.small, "\u2022", row.right() - 4, row.y + 18, Theme.EMERALD, 0);
                    ctx.tooltip(row, K_PET | (0x10000L + p.item), "Following you");
                }
                // Selection changes only locally; the server is not told which pet is selected.
                if (hot && ctx.clicked(row)) {
                    selectedItem = p.item;
                }
            }
        }
        petScroll.end(ctx);


        if (disH > 0) {
            Rect dis = new Rect(r.x + 5, r.bottom() - 22, r.w - 10, 18);
            // The dissolve button is enabled only when the pet is in the inventory and the player
            // is at the table; clicking it opens the confirm dialog with the item id as payload,
            // and render sends the command after confirmation.
            boolean can = sel.inInventory() && s.atTable();
            if (Widgets.button(ctx, dis, K_BTN | 12L,
                    Text.fit(Text.bold, "Dissolve +" + sel.dissolve, dis.w - 10),
                    Widgets.ButtonStyle.DANGER, can)) {
                confirm.show("Dissolve " + sel.name + "?",
                        "The pet is destroyed for " + sel.dissolve
                                + " Pet essence. Its tier is lost with it.",
                        "Dissolve", true, sel.item, System.currentTimeMillis());
            }
            ctx.tooltip(dis, K_BTN | 13L, can
                    ? "Turn this pet into " + sel.dissolve + " Pet essence."
                    : "The pet has to be in your inventory, at the table.");
        }
    }

    private void renderRitual(UiContext ctx, Rect r, State s, Pet p, long now) {
        Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 0x07060C, 235);
        Gfx.roundRect(r.x, r.y, r.w, r.h, 4, VIOLET_DARK, 200);
        if (p == null) {
            Widgets.emptyState(r, null, "Pick a pet", "Your pets are on the left.");
            return;
        }
        Gfx.pushClip(r.x + 1, r.y + 1, r.w - 2, r.h - 2);
        // The scanner replaces the ritual only while its 3,600 ms are running and the selected pet
        // is its target; picking another pet shows the normal ritual without stopping the timer.
        if (scanAt > 0L && now - scanAt < SCAN_MS && p.item == scanTo) {
            renderScanner(ctx, r, s, now - scanAt);
        } else {
            // When the scanner time has run out, the first ritual frame clears it and starts the
            // burst on the new item, so the two effects play in sequence.
            if (scanAt > 0L && now - scanAt >= SCAN_MS) {
                scanAt = 0L;
                burstAt = now;
                burstItem = scanTo;
                burstTier = scanTier;
            }
            renderRitualInside(ctx, r, s, p, now);
        }
        Gfx.popClip();
    }

    /**
     * Draws the scanner at elapsed time t: 0–900 ms the pet slides to the tube centre, 900–2,300
     * ms it is scanned and its picture switches to the new item at 1,700 ms, 2,300–3,100 ms it
     * slides to the right end, and after that it hops.
     */
    private void renderScanner(UiContext ctx, Rect r, State s, long t) {
        int nameH = 30;
        float cx = r.cx();
        float beltY = r.y + (r.h - nameH) * 0.76f;
        float tubeW = Math.min(r.w * 0.4f, 140);
        float tubeH = Math.min((r.h - nameH) * 0.64f, 130);
        float tubeTop = beltY - tubeH + 10;
        int size = (int) Math.max(30, Math.min(72, tubeH * 0.62f));

        boolean in = t < 2300;
        float bx0 = r.x + 10;
        float bx1 = r.right() - 10;
        float bh = 14;
        Gfx.fillRoundRect((int) bx0, (int) beltY, (int) (bx1 - bx0), (int) bh, 6, 0x0C0B12, 256);
        Gfx.roundRect((int) bx0, (int) beltY, (int) (bx1 - bx0), (int) bh, 6, 0x3B3348, 256);
        // The belt runs fast (0.09) while the pet is moving, before 900 ms and between 2,300 and
        // 3,100 ms, and slowly (0.02) while the pet sits in the tube or has stopped at the end.
        double speed = !(t >= 900 && (t <= 2300 || t >= 3100)) ? 0.09 : 0.02;
        float off = (float) ((t * speed) % 16);
        Gfx.pushClip((int) bx0 + 3, (int) beltY + 2, (int) (bx1 - bx0) - 6, (int) bh - 4);
        for (float x = bx0 - 16 + off; x < bx1; x += 16) {
            Gfx.line(x, beltY + 3, x + 5, beltY + bh / 2, 1.6f, 0x4D4360, 256);
            Gfx.line(x + 5, beltY + bh / 2, x, beltY + bh - 3, 1.6f, 0x4D4360, 256);
        }
        Gfx.popClip();
        for (float rx : new float[]{bx0 + 7, bx1 - 7}) {
            Gfx.fillCircle(rx, beltY + bh / 2, 6, 0x2A2433, 256);
            Gfx.ring(rx, beltY + bh / 2, 6, 1.2f, 0x7D6127, 256);
            double a = t * speed * 0.4;
            Gfx.line(rx, beltY + bh / 2, (float) (rx + Math.cos(a) * 5),
                    (float) (beltY + bh / 2 + Math.sin(a) * 5), 1.2f, 0xC8A24A, 220);
        }
        Gfx.fillRect((int) bx0 + 14, (int) (beltY + bh), 4, 10, 0x1B1724, 256);
        Gfx.fillRect((int) bx1 - 18, (int) (beltY + bh), 4, 10, 0x1B1724, 256);
        float startX = bx0 + size * 0.6f;
        float endX = bx1 - size * 0.6f;
        float petX;
        int item;
        if (t < 900) {
            petX = startX + (cx - startX) * ease(t / 900f);
            item = scanFrom;
        } else if (t < 2300) {
            petX = cx;
            item = t < 1700 ? scanFrom : scanTo;
        } else if (t < 3100) {
            petX = cx + (endX - cx) * ease((t - 2300) / 800f);
            item = scanTo;
        } else {
            petX = endX;
            item = scanTo;
        }
        // After 3,100 ms the pet hops once every 500 ms, up to 10 pixels high; the scanner ends at
        // 3,600 ms, so one hop plays.
        float hop = t >= 3100 ? (float) Math.abs(Math.sin((t - 3100) / 500.0 * Math.PI)) * 10 : 0;
        float petY = beltY - size / 2f - 1 - hop;
        float tx0 = cx - tubeW / 2;
        float tx1 = cx + tubeW / 2;
        // Charge rises from 0 to 1 across the scan, 0.5 at 1,600 ms where the caption reads
        // "Enchanting... 50%", and then falls back to 0 over the 1,000 ms after 2,300.
        float charge = t < 900 ? 0 : t < 2300 ? (t - 900) / 1400f
                : Math.max(0, 1f - (t - 2300) / 1000f);
        float pulse = 0.5f + 0.5f * (float) Math.sin(t / 90.0);

        Gfx.gradientRoundRect((int) tx0, (int) tubeTop, (int) tubeW, (int) (beltY - tubeTop + 4),
                10, 0x2A2240, 0x110E1A, 256);
        if (charge > 0) {
            Gfx.fillRoundRect((int) tx0 + 6, (int) tubeTop + 6, (int) tubeW - 12,
                    (int) (beltY - tubeTop - 6), 8, Gfx.mix(VIOLET_DARK, 0x7BE8FF, 0.4f * pulse),
                    (int) (60 + 110 * charge));
        }
        Gfx.fillCircle(petX, beltY - 1, size * 0.28f, 0x000000, 80);
        // During the scan the pet flickers with the pulse between alpha 90 and 170; otherwise it
        // is drawn fully opaque.
        int alpha = in && t >= 900 ? (int) (90 + 80 * pulse) : 256;
        Icons.drawLarge(item, (int) petX, (int) petY, size, Icons.Style.NORMAL, alpha);

        if (t >= 900 && t < 2300) {
            float sweep = (float) ((Math.sin((t - 900) / 230.0) + 1) / 2);
            float sy = tubeTop + 8 + sweep * (beltY - tubeTop - 14);
            Gfx.hline((int) tx0 + 6, (int) sy, (int) tubeW - 12, 0x7BE8FF, 230);
            Gfx.hline((int) tx0 + 6, (int) sy - 1, (int) tubeW - 12, 0x7BE8FF, 110);
            Gfx.hline((int) tx0 + 6, (int) sy + 1, (int) tubeW - 12, 0x7BE8FF, 110);
            Gfx.glow((int) tx0 + 6, (int) sy - 2, (int) tubeW - 12, 4, 2, 0x7BE8FF, 80, 4);
        }
        Gfx.roundRect((int) tx0, (int) tubeTop, (int) tubeW, (int) (beltY - tubeTop + 4), 10,
                Gfx.mix(VIOLET, 0xF2D98E, charge * pulse), 256);
        Gfx.roundRect((int) tx0 + 1, (int) tubeTop + 1, (int) tubeW - 2,
                (int) (beltY - tubeTop + 2), 9, 0xFFFFFF, 30);
        for (int k = 0; k < 3; k++) {
            float bxk = tx0 + tubeW * (0.2f + 0.3f * k);
            float lit = charge > 0 ? (float) Math.max(0, Math.sin(t / 120.0 - k * 1.3)) : 0;
            Gfx.fillRect((int) bxk - 2, (int) tubeTop + 2, 4, (int) (beltY - tubeTop),
                    Gfx.mix(0x3A2F55, 0x7BE8FF, lit * charge), 200);
        }
        for (float ex : new float[]{tx0, tx1}) {
            float ey = (tubeTop + beltY) / 2 + 2;
            float rx = 7;
            float ry = (beltY - tubeTop) / 2 + 2;
            float[] xs = new float[16];
            float[] ys = new float[16];
            for (int i = 0; i < 16; i++) {
                double a = i * Math.PI * 2 / 16;
                xs[i] = (float) (ex + Math.cos(a) * rx);
                ys[i] = (float) (ey + Math.sin(a) * ry);
            }
            for (int i = 0; i < 16; i++) {
                int j = (i + 1) % 16;
                Gfx.line(xs[i], ys[i], xs[j], ys[j], 2f,
                        Gfx.mix(0x7D6127, 0xF2D98E, 0.3f + 0.7f * charge * pulse), 256);
            }
        }
        // Before 2,300 ms only the tiers below the new one are lit and the new tier's pip blinks
        // with the pulse while scanning; from 2,300 ms the new tier is lit steadily.
        for (int k = 0; k < 5; k++) {
            boolean lit = k < scanTier - (t < 2300 ? 1 : 0)
                    || (t >= 900 && t < 2300 && k == scanTier - 1 && pulse > 0.5f);
            Gfx.fillCircle(cx - 16 + k * 8, tubeTop - 5, 2.5f,
                    lit ? 0xF2D98E : 0x2A2433, 256);
        }

        String cap = t < 900 ? "Loading pet..."
                : t < 2300 ? "Enchanting... " + (int) (charge * 100) + "%" : "TIER " + scanTier + "!";
        int capColor = t < 2300 ? 0xBFE9FF : 0xF2D98E;
        Text.center(Text.bold, cap, (int) cx, (int) tubeTop - 24, capColor, 0);

        if (t >= 2300) {
            float e = ease(Math.min(1, (t - 2300) / 500f));
            // Sparkles ring the pet from 2,300 ms, spread out over 500 ms and fade out across the
            // last 500 ms after 3,100.
            for (int k = 0; k < 12; k++) {
                double a = k * Math.PI * 2 / 12 + t / 400.0;
                float d = size * (0.45f + 0.35f * e);
                Gfx.fillCircle((float) (petX + Math.cos(a) * d),
                        (float) (petY + Math.sin(a) * d * 0.8f), 1.8f,
                        k % 2 == 0 ? 0xF2D98E : 0xD9C4FF,
                        (int) (220 * (1 - Math.max(0, (t - 3100) / 500f))));
            }
            String tag = "Tier " + scanTier + " - " + tierName(s, scanTier);
            int tw = Text.width(Text.small, tag) + 10;
            // The tier tag is centred over the pet but kept 6 pixels inside the panel on both
            // sides.
            int tagX = (int) Math.min(r.right() - 6 - tw, Math.max(r.x + 6, petX - tw / 2f));
            int tagY = (int) (petY - size / 2f - 16);
            Gfx.fillRoundRect(tagX, tagY, tw, 14, 4, 0x1D1528, (int) (240 * e));
            Gfx.roundRect(tagX, tagY, tw, 14, 4, 0xC8A24A, (int) (256 * e));
            Text.draw(Text.small, tag, tagX + 5, tagY + 1, 0xF2D98E, 0, (int) (256 * e));
        }

        Pet p = find(s, scanTo);
        Rect nameR = new Rect(r.x + 6, r.bottom() - nameH, r.w - 12, nameH);
        String name = p == null ? "" : p.name;
        // Before the picture switches at 1,700 ms the caption shows the pet's previous name,
        // worked out from the new name by previousName.
        Text.center(Text.bold, Text.fit(Text.bold, t < 1700 ? previousName(name) : name, nameR.w),
                nameR.cx(), nameR.y + 1, 0xFFFFFF, 0);
    }

    /**
     * Shortens a trailing " (Tier N)" to " TN" for the narrow list, so "Foo (Tier 3)" becomes "Foo
     * T3"; the last character is dropped on the assumption that it is the closing parenthesis.
     */
    static String listName(Pet p) {
        int at = p.name.lastIndexOf(" (Tier ");
        return at < 0 ? p.name
                : p.name.substring(0, at) + " T" + p.name.substring(at + 7, p.name.length() - 1);
    }

    /**
     * Rebuilds the pre-upgrade name from the upgraded one using scanTier: with scanTier 3 the
     * suffix becomes " (Tier 2)", and with scanTier 1 it is removed.
     */
    private String previousName(String name) {
        int at = name.lastIndexOf(" (Tier ");
        if (at < 0) {
            return name;
        }
        return scanTier <= 1 ? name.substring(0, at)
                : name.substring(0, at) + " (Tier " + (scanTier - 1) + ")";
    }

    private void renderRitualInside(UiContext ctx, Rect r, State s, Pet p, long now) {
        // Channelling applies only to the pet that was sent for enchanting and lasts at most 2,500
        // ms, or until the next snapshot clears chargingAt.
        boolean charging = chargingAt > 0L && chargingItem == p.item && now - chargingAt < 2500L;
        // Burst progress runs from 0 to 1 over 1,400 ms; 2 is used when there is no burst for this
        // pet so that none of the burst branches run.
        float burst = burstAt > 0L && burstItem == p.item ? (now - burstAt) / 1400f : 2f;


        int nameH = 30;
        float cx = r.cx();
        float cy = r.y + (r.h - nameH) / 2f + 2;
        // Circle radius is the smaller of half the width less 16 and half the height above the
        // name strip less 10, but never below 40.
        float R = Math.max(40, Math.min(r.w / 2f - 16, (r.h - nameH) / 2f - 10));
        // The rings and runes turn about five times faster while channelling.
        double spin = now / (charging ? 260.0 : 1400.0);

        for (int i = 6; i > 0; i--) {
            Gfx.fillCircle(cx, cy, R * (0.55f + i * 0.08f), VIOLET_DARK, 10 + (charging ? 8 : 0));
        }
        Gfx.ring(cx, cy, R, 1.5f, VIOLET, 170);
        Gfx.ring(cx, cy, R - 7, 1.0f, VIOLET_DARK, 220);
        for (int i = 0; i < 24; i++) {
            double a0 = spin + i * Math.PI * 2 / 24;
            double a1 = a0 + Math.PI / 30;
            float rr = R - 3.5f;
            Gfx.line((float) (cx + Math.cos(a0) * rr), (float) (cy + Math.sin(a0) * rr),
                    (float) (cx + Math.cos(a1) * rr), (float) (cy + Math.sin(a1) * rr), 2f,
                    i % 3 == 0 ? 0xC8A24A : VIOLET, 210);
        }

        float r2 = R * 0.62f;
        for (int i = 0; i < 12; i++) {
            double a = -spin * 1.6 + i * Math.PI / 6;
            Gfx.diamond((float) (cx + Math.cos(a) * r2), (float) (cy + Math.sin(a) * r2),
                    2, 2, 0xF2D98E, 150);
        }

        // Five tier nodes on a pentagon, starting at the top (-π/2) and running clockwise; index t
        // is tier t + 1.
        float nr = R - 3.5f;
        float[] nx = new float[5], ny = new float[5];
        for (int t = 0; t < 5; t++) {
            double a = -Math.PI / 2 + t * Math.PI * 2 / 5;
            nx[t] = (float) (cx + Math.cos(a) * nr);
            ny[t] = (float) (cy + Math.sin(a) * nr);
        }
        // Step 1 joins neighbouring nodes (the pentagon edges) and step 2 joins every second node
        // (the star). A line is lit when both ends are gained tiers: at tier 3, edges 0–1 and 1–2
        // and diagonal 0–2 are lit.
        for (int step = 1; step <= 2; step++) {
            for (int t = 0; t < 5; t++) {
                int u = (t + step) % 5;
                boolean lit = t < p.tier && u < p.tier;
                boolean reach = t < p.max && u < p.max;
                Gfx.line(nx[t], ny[t], nx[u], ny[u], lit ? 1.8f : 1.0f,
                        lit ? step == 1 ? 0xC8A24A : VIOLET
                                : reach ? VIOLET_DARK : 0x2A2433,
                        lit ? 230 : step == 1 ? 90 : 160);
            }
        }

        int size = Math.max(32, Math.min(96, (int) (R * 0.95f)));
        float bob = (float) Math.sin(now / 500.0) * 3;


        Gfx.fillCircle(cx, cy + size * 0.42f, size * 0.32f, 0x000000, 90);
        Icons.drawLarge(p.item, (int) cx, (int) (cy + bob), size, Icons.Style.NORMAL, 256);

        int sparks = charging ? 14 : 7;
        for (int i = 0; i < sparks; i++) {
            double a = spin * (1.2 + (i % 3) * 0.35) + i * 2.1;
            float d = R * (0.35f + 0.12f * (i % 4));
            float tw = 0.5f + 0.5f * (float) Math.sin(now / 180.0 + i);
            Gfx.fillCircle((float) (cx + Math.cos(a) * d), (float) (cy + Math.sin(a) * d * 0.9f),
                    1.6f, i % 2 == 0 ? 0xF2D98E : 0xD9C4FF, (int) (90 + 140 * tw));
        }

        for (int t = 0; t < 5; t++) {
            boolean have = t < p.tier;
            boolean next = t == p.tier && t < p.max;
            boolean beyond = t >= p.max;
            float nrad = 10;
            // The node of the tier just gained swells by up to 6 pixels, peaking a quarter of the
            // way through the burst and back to normal halfway.
            if (burst < 1.0f && t == burstTier - 1) {
                nrad += 6 * (float) Math.sin(Math.min(1, burst * 2) * Math.PI);
            }
            Gfx.fillCircle(nx[t], ny[t], nrad + 2, 0x040505, 256);
            if (have) {
                Gfx.fillCircle(nx[t], ny[t], nrad + 5, VIOLET, 50);
                Gfx.fillCircle(nx[t], ny[t], nrad, 0x7A52C7, 256);
                Gfx.fillCircle(nx[t], ny[t] - 3, nrad * 0.55f, 0xFFFFFF, 50);
            } else if (next) {
                float pu = ctx.pulse();
                Gfx.fillCircle(nx[t], ny[t], nrad, 0x2A1F12, 256);
                Gfx.ring(nx[t], ny[t], nrad, 1.6f, 0xC8A24A, (int) (150 + 100 * pu));
                Gfx.ring(nx[t], ny[t], nrad + 3 + 2 * pu, 1.0f, 0xC8A24A, (int) (80 * (1 - pu)));
            } else {
                Gfx.fillCircle(nx[t], ny[t], nrad, beyond ? 0x141118 : 0x1D1828, 256);
                Gfx.ring(nx[t], ny[t], nrad, 1.0f, beyond ? 0x2E2836 : VIOLET_DARK, 220);
            }
            int tc = have ? 0xFFFFFF : next ? 0xF2D98E : beyond ? 0x4A4452 : 0xA39D88;
            Text.center(Text.small, NUMERALS[t], (int) nx[t], (int) ny[t] - 6, tc, 0);
            Rect hit = new Rect((int) nx[t] - 12, (int) ny[t] - 12, 24, 24);
            // Tooltips come from the snapshot's tier list, so a node with no matching tier entry
            // gets none.
            if (t < s.tiers.size()) {
                ctx.tooltip(hit, K_TIER | t, s.tiers.get(t).name
                        + (beyond ? " - not for this pet" : have ? " - unlocked" : "") + ": "
                        + s.tiers.get(t).unlocks);
            }
        }

        if (burst < 1.0f) {
            float e = ease(burst);
            int fa = (int) (230 * (1 - burst));
            Gfx.fillCircle(cx, cy, R * (0.3f + e), 0xFFFFFF, fa / 3);
            Gfx.fillCircle(cx, cy, R * 0.25f * (1 - e) + 2, 0xFFFFFF, fa);
            for (int k = 0; k < 3; k++) {
                float rk = R * (0.2f + e * (1.1f + k * 0.25f));
                Gfx.ring(cx, cy, rk, 2.5f - k * 0.6f, k == 1 ? 0xF2D98E : VIOLET, fa);
            }
            for (int k = 0; k < 20; k++) {
                double a = k * Math.PI * 2 / 20 + k * 0.37;
                float d = R * (0.2f + 1.3f * e) * (0.7f + 0.3f * (k % 3));
                Gfx.fillCircle((float) (cx + Math.cos(a) * d), (float) (cy + Math.sin(a) * d),
                        2.0f * (1 - burst) + 0.6f, k % 2 == 0 ? 0xF2D98E : 0xE6D9FF, fa);
            }
            String tn = tierName(s, burstTier).toUpperCase() + "!";
            int ty = (int) (cy - R * 0.25f - 24 * e);
            int ta = burst < 0.6f ? 256 : (int) (256 * (1 - burst) / 0.4f);
            Text.center(Text.bold, tn, (int) cx, ty, Gfx.mix(0xFFFFFF, 0xF2D98E, e), 0,
                    Math.max(0, ta));
        } else if (burst >= 1.0f && burst < 1.5f) {
            burstAt = 0L;
        }

        // Pet name, with its kind and current tier beneath.
        Rect nameR = new Rect(r.x + 6, r.bottom() - nameH, r.w - 12, nameH);
        Text.center(Text.bold, Text.fit(Text.bold, p.name, nameR.w),
                nameR.cx(), nameR.y + 1, 0xFFFFFF, 0);
        // A max of 0 marks a pet that cannot be enchanted; otherwise the current tier's name is
        // shown with tier and max, such as "(2/4)".
        String cls = p.kind() + " pet  -  " + (p.max == 0 ? "can't be enchanted"
                : tierName(s, p.tier) + " (" + p.tier + "/" + p.max + ")");
        Text.center(Text.small, Text.fit(Text.small, cls, nameR.w),
                nameR.cx(), nameR.y + 16,
                p.rarity >= 0 ? p.kindColor() : p.tier > 0 ? 0xC9B3FF : 0xA39D88, 0);
        if (!p.perk.isEmpty()) {
            ctx.tooltip(nameR, K_PET | (0x20000L + p.item), "Perk now: " + p.perk);
        }
    }

    private void renderCost(UiContext ctx, Rect r, State s, Pet p, long now) {
        Widgets.well(r);
        Rect in = r.inset(7);
        if (p == null) {
            return;
        }
        // An upgrade is offered only when the pet can be enchanted, is below its max and the
        // snapshot has a tier entry for the next step; otherwise the panel shows either the
        // highest-tier card or the cosmetic card.
        boolean canNext = p.max > 0 && p.tier < p.max && p.tier < s.tiers.size();
        if (!canNext) {


            float cx = in.cx();
            float cy = in.y + 46;
            boolean maxed = p.max > 0;
            Gfx.diamond(cx, cy, 26, 30, maxed ? 0x3B2A63 : 0x1D1A22, 256);
            Gfx.diamond(cx, cy, 20, 24, maxed ? VIOLET : 0x3A3540, 200);
            // The numeral is capped at index 4, so a max above 5 still shows "V".
            Text.center(Text.bold, maxed ? NUMERALS[Math.min(4, p.max - 1)] : "-", (int) cx,
                    (int) cy - 7, 0xFFFFFF, 0);
            Text.center(Text.bold, maxed ? "HIGHEST TIER" : "COSMETIC PET", in.cx(), in.y + 86,
                    maxed ? 0xF2D98E : 0xA39D88, 0);
            int y = wrap(Text.small,
                    maxed ? p.name + " has everything its kind can learn: " + tierName(s, p.max) + "."
                            : "Season One Battle Pass pets stay cosmetic and can't be enchanted.",
                    in.x, in.y + 104, in.w, 4, 0xA39D88, true);

            if (maxed && !p.perk.isEmpty()) {
                Text.center(Text.small, "EMPOWERED PERK", in.cx(), y + 6, 0x6E6B5D, 0);
                wrap(Text.small, p.perk, in.x, y + 20, in.w, 5, Theme.EMERALD_LIGHT, true);
            } else if (maxed && p.max < 5) {
                wrap(Text.small, "Rarer pets go higher. The Goopy Collector reaches Legendary.",
                        in.x, y + 4, in.w, 3, 0x6E6B5D, true);
            }
            return;
        }
        // Tier index equals the current tier because the list is 0-based: a tier-2 pet reads its
        // next tier at index 2, the third tier.
        Tier next = s.tiers.get(p.tier);
        Text.draw(Text.small, "NEXT TIER", in.x, in.y, 0x6E6B5D, 0);
        Text.right(Text.small, NUMERALS[p.tier] + " / " + NUMERALS[p.max - 1],
                in.right(), in.y, 0x6E6B5D, 0);
        Text.draw(Text.bold, Text.fit(Text.bold, next.name, in.w), in.x, in.y + 12, 0xF2D98E, 0);
        int y = wrap(Text.small, next.unlocks, in.x, in.y + 28, in.w, 3, 0xC9B3FF, false);
        if (!p.perkNext.isEmpty()) {
            int lines = Math.min(2, wrapLines(Text.small, "Perk: " + p.perkNext, in.w));

            // Estimates the height still needed below the perk: perk lines, divider, the COST
            // label, one 18-pixel row per cost item, the 28-pixel button and the hint area. If
            // that does not fit, the perk is not drawn and its tooltip is moved onto the tier name
            // instead.
            int need = 1 + lines * 13 + 4 + 5 + 13 + next.costItems.size() * 18 + 28
                    + (s.sources.isEmpty() ? 26 : 39) + 4;
            Rect perkR = new Rect(in.x, y + 1, in.w, lines * 13);
            if (y + need <= in.bottom()) {
                y = wrap(Text.small, "Perk: " + p.perkNext, in.x, y + 1, in.w, 2,
                        Theme.EMERALD_LIGHT, false);
            } else {
                perkR = new Rect(in.x, in.y + 12, in.w, 14);
            }
            ctx.tooltip(perkR, K_TIER | 90L,
                    "Perk now: " + (p.perk.isEmpty() ? "-" : p.perk)
                            + "  ->  " + next.name + ": " + p.perkNext);
        }
        y += 4;

        Gfx.hlineFade(in.x, y, in.w, 0x7D6127, 160);
        y += 5;
        Text.draw(Text.small, "COST", in.x, y, 0x6E6B5D, 0);
        y += 13;
        int rows = next.costItems.size();
        // Cost layout is tight when fewer than 18 pixels per cost row remain after the full-size
        // button and hint; it then uses a 22-pixel button and a 14-pixel hint.
        boolean tight = (in.bottom() - 28 - (s.sources.isEmpty() ? 26 : 39) - y - 4)
                / Math.max(1, rows) < 18;
        int btnH = tight ? 22 : 28;
        int reasonH = tight ? 14 : (s.sources.isEmpty() ? 26 : 39);
        // Row height is the space left shared among the cost rows, kept between 15 and 24 pixels;
        // 120 pixels over 3 rows gives 40, clamped to 24.
        int rowH = Math.max(15, Math.min(24, (in.bottom() - btnH - reasonH - y - 4)
                / Math.max(1, rows)));
        for (int i = 0; i < rows; i++) {
            int id = next.costItems.get(i);
            long amount = next.costAmounts.get(i);
            boolean ok = next.costHave.get(i);
            Rect row = new Rect(in.x, y + i * rowH, in.w, rowH - 2);
            Gfx.fillRoundRect(row.x, row.y, row.w, row.h, 3,
                    ok ? 0x10251A : 0x2A1214, 200);
            Gfx.fillRect(row.x, row.y + 2, 2, row.h - 4, ok ? Theme.EMERALD : RED, 230);

            Icons.drawItemFit(id, row.x + 14, row.cy(), Math.min(22, row.h + 2),
                    Icons.Style.NORMAL, 256);

            String amt = amountText(amount);
            int aw = Text.width(Text.bold, amt);
            int markX = row.right() - 9;
            Text.right(Text.bold, amt, markX - 9, Text.centerY(Text.bold, row.y, row.h),
                    ok ? Theme.EMERALD_LIGHT : 0xFF8A80, 0);
            int nameW = row.w - 28 - aw - 22;
            Text.draw(Text.small, Text.fit(Text.small, itemName(id), nameW),
                    row.x + 27, Text.centerY(Text.small, row.y, row.h), 0xA39D88, 0);
            if (ok) {
                // check mark
                Gfx.line(markX - 4, row.cy(), markX - 1, row.cy() + 3, 1.8f, Theme.EMERALD_LIGHT, 256);
                Gfx.line(markX - 1, row.cy() + 3, markX + 4, row.cy() - 3, 1.8f, Theme.EMERALD_LIGHT, 256);
            } else {
                Icons.cross(markX, row.cy(), 3.5f, 1.6f, 0xFF8A80, 256);
            }
            String where = s.sources.get(id);
            ctx.tooltip(row, K_TIER | (100 + i), String.format("%,d", amount) + " x " + itemName(id)
                    + (ok ? " - you have it" : " - not enough in your inventory")
                    + (where == null ? "" : ". Get it: " + where));
            // Only rows whose item has a source text can be clicked; the click outlines the row
            // for 8 seconds and shows the source text under the button.
            if (where != null && ctx.clicked(row)) {
                sourceItem = id;
                sourceAt = now;
            }
            if (where != null && sourceItem == id && now - sourceAt < 8000L) {
                Gfx.roundRect(row.x, row.y, row.w, row.h, 3, 0xF2D98E, 200);
            }
        }

        boolean owned = p.following() || p.inInventory();
        boolean disabled = (s.flags & 8) != 0;
        // Enchanting needs the table, a pet that is following or in the inventory, every cost item
        // held and the feature switched on.
        boolean ready = s.atTable() && owned && next.affordable() && !disabled;
        Rect btn = new Rect(in.x, in.bottom() - btnH - reasonH, in.w, btnH);
        boolean charging = chargingAt > 0L && chargingItem == p.item
                && now - chargingAt < 2500L;
        // The button is disabled while channelling, so it cannot be clicked again until the
        // channel ends; channelling starts only if send actually sent the command.
        if (enchantButton(ctx, btn, "ENCHANT: " + next.name.toUpperCase(), ready && !charging,
                charging, now)) {
            if (send("enchant", p.item)) {
                chargingAt = now;
                chargingItem = p.item;
            }
        }

        // Only the first unmet condition is explained, checked in order: switched off, pet not
        // brought, away from the table, then missing items.
        String why = disabled ? "Pet enchanting is switched off right now."
                : !owned ? "Bring this pet - following you or in your inventory."
                : !s.atTable() ? "Stand at the Pet enchantment table at home."
                : !next.affordable()
                ? (s.sources.isEmpty()
                ? "Missing the red ones (inventory only)."
                : "Click a red row: where to get it.")
                : "Everything is ready!";
        String where = sourceItem != 0 && now - sourceAt < 8000L
                ? s.sources.get(sourceItem) : null;
        if (where != null) {
            wrap(Text.small, where, in.x, btn.bottom() + 2, in.w, tight ? 2 : 3, 0xF2D98E, true);
        } else {
            wrap(Text.small, why, in.x, btn.bottom() + 2, in.w, tight ? 1 : 2,
                    ready ? Theme.EMERALD_LIGHT : 0xA39D88, true);
        }
    }

    /**
     * Draws the enchant button and returns true only for a click while enabled. A disabled,
     * non-channelling button is drawn flat grey; enabled or channelling, it glows, and pressing it
     * shifts it down one pixel.
     */
    private static boolean enchantButton(UiContext ctx, Rect r, String label, boolean enabled,
                                         boolean charging, long now) {
        boolean hot = enabled && ctx.hover(r);
        boolean pressed = hot && ctx.mouseDown;
        float a = ctx.anim(K_BTN | 10L, hot);
        int y = r.y + (pressed ? 1 : 0);

        if (!enabled && !charging) {
            Gfx.fillRoundRect(r.x, y, r.w, r.h, 5, 0x1B1822, 240);
            Gfx.roundRect(r.x, y, r.w, r.h, 5, 0x3A3346, 256);
        } else {
            Gfx.glow(r.x, y, r.w, r.h, 5, VIOLET, (int) (60 + 90 * a), 5);

            Gfx.gradientRoundRect(r.x, y, r.w, r.h, 5,
                    Gfx.mix(0x8A63D8, 0xA47FF0, a), 0x432A7A, 256);
            Gfx.roundRect(r.x, y, r.w, r.h, 5, Gfx.mix(0xC8A24A, 0xF2D98E, a), 256);
            Gfx.hline(r.x + 6, y + 1, r.w - 12, 0xFFFFFF, 70);

            // Sheen sweeping across the button.
            float t = ((now % 2600) / 2600f) * 1.8f - 0.4f;
            int sx = r.x + (int) (t * r.w);
            Gfx.pushClip(r.x + 2, y + 2, r.w - 4, r.h - 4);
            for (int i = 0; i < 14; i++) {
                Gfx.vline(sx + i - (y - r.y), y + 2, r.h - 4, 0xFFFFFF,
                        (int) (55 * Math.sin(i / 13.0 * Math.PI)));
            }
            Gfx.popClip();

            if (charging) {
                // While channelling, a thin bar fills along the bottom every 900 ms and starts
                // over.
                float c = Math.min(1, (now % 900) / 900f);
                Gfx.fillRoundRect(r.x + 3, y + r.h - 5, (int) ((r.w - 6) * c), 2, 1, 0xF2D98E, 220);
            }
        }
        String shown = charging ? "CHANNELING..." : label;
        Text.center(Text.bold, Text.fit(Text.bold, shown, r.w - 12), r.cx(),
                Text.centerY(Text.bold, y, r.h), !enabled && !charging ? 0x6E6878 : 0xFFFFFF, 0);
        return enabled && ctx.clicked(r);
    }

    /**
     * Counts how many lines wrap would need at width w, stopping at 20. A word too wide for the
     * width ends the count with that line included; used to reserve space for the perk line.
     */
    private static int wrapLines(RSFont font, String text, int w) {
        String rest = text == null ? "" : text.trim();
        int lines = 0;
        while (!rest.isEmpty() && lines < 20) {
            int cut = rest.length();
            // Steps back one space at a time until the prefix fits; a space at index 0 or none at
            // all means the first word alone is too wide.
            while (cut > 0 && Text.width(font, rest.substring(0, cut)) > w) {
                int sp = rest.lastIndexOf(' ', cut - 1);
                if (sp <= 0) {
                    cut = 0;
                    break;
                }
                cut = sp;
            }
            if (cut <= 0) {
                return lines + 1;
            }
            rest = rest.substring(cut).trim();
            lines++;
        }
        return lines;
    }

    private static int wrap(RSFont font, String text, int x, int y, int w, int maxLines,
                            int color, boolean center) {
        String rest = text == null ? "" : text.trim();
        int line = 0;
        while (!rest.isEmpty() && line < maxLines) {
            String fit = rest;
            if (Text.width(font, rest) > w) {
                int cut = rest.length();
                while (cut > 0 && Text.width(font, rest.substring(0, cut)) > w) {
                    cut = rest.lastIndexOf(' ', cut - 1);
                    if (cut <= 0) {
                        break;
                    }
                }
                // A single word too wide for the line is cut with Text.fit instead of being broken
                // at a space.
                fit = cut <= 0 ? Text.fit(font, rest, w) : rest.substring(0, cut);
                // On the last allowed line any text that would be left over is fitted into the
                // line instead, so the cut-off is visible on that line.
                if (line == maxLines - 1 && fit.length() < rest.length()) {
                    fit = Text.fit(font, rest, w);
                }
            }
            if (center) {
                Text.center(font, fit, x + w / 2, y + line * 13, color, 0);
            } else {
                Text.draw(font, fit, x, y + line * 13, color, 0);
            }
            // A line ending in "..." has already shortened the text, so nothing more is drawn;
            // otherwise the drawn part is removed and the rest trimmed for the next line.
            rest = fit.endsWith("...") ? "" : rest.substring(Math.min(rest.length(), fit.length())).trim();
            line++;
        }
        return y + line * 13;
    }

    private void renderBottom(UiContext ctx, Rect r, State s, long now) {
        // Three equal columns with 6-pixel gaps; the last column takes any remainder from the
        // integer division.
        int colW = (r.w - 12) / 3;
        Rect a = new Rect(r.x, r.y, colW, r.h);
        Rect e = new Rect(a.right() + 6, r.y, colW, r.h);
        Rect g = new Rect(e.right() + 6, r.y, r.right() - e.right() - 6, r.h);
        for (Rect cell : new Rect[]{a, e, g}) {
            Widgets.well(cell);
        }

        Text.draw(Text.small, "COLLECTORS", a.x + 7, a.y + 4, 0x6E6B5D, 0);
        // Toggles show the snapshot's bits and send the bit to flip; the switch changes only when
        // a later snapshot reports the new value.
        if (toggle(ctx, new Rect(a.x + 7, a.y + 18, a.w - 14, 16), K_BTN | 20L,
                "Coins & tokens", (s.toggles & 1) != 0)) {
            send("toggle", 1);
        }
        // The numeral lookup needs a telekinetic level from 1 to 5.
        String tl = s.telekinetic > 0 ? "Telekinetic " + NUMERALS[s.telekinetic - 1] : "Telekinetic";
        if (toggle(ctx, new Rect(a.x + 7, a.y + 37, a.w - 14, 16), K_BTN | 21L, tl,
                (s.toggles & 2) != 0)) {
            send("toggle", 2);
        }
        ctx.tooltip(new Rect(a.x + 7, a.y + 37, a.w - 14, 16), K_BTN | 22L,
                s.telekinetic > 0 ? "Telekinetic level " + s.telekinetic
                        + " is working (I stackables, II all drops, III + boss rewards)."
                        : "Telekinetic needs a Superior or better pet following you.");

        Text.draw(Text.small, "WILDERNESS ESCAPE", e.x + 7, e.y + 4, 0x6E6B5D, 0);
        // Escape needs an active tier of 4 or more and a PvP area.
        boolean canEsc = s.active >= 4 && s.pvp();
        Rect eb = new Rect(e.x + 7, e.y + 18, e.w - 14, 18);
        if (Widgets.button(ctx, eb, K_BTN | 30L,
                Text.fit(Text.bold, "Escape now", eb.w - 8),
                Widgets.ButtonStyle.DANGER, canEsc)) {
            send("escape");
        }
        String esc = s.active >= 4 ? s.escape : "Needs an Elite pet.";

        // The short line shows only the part before the first " - "; the whole text is in the
        // column's tooltip.
        int cut = esc.indexOf(" - ");
        Text.draw(Text.small, Text.fit(Text.small, cut > 0 ? esc.substring(0, cut) : esc, e.w - 14),
                e.x + 7, e.y + 40, s.active >= 4 ? 0xECE4CF : 0x6E6B5D, 0);
        ctx.tooltip(e, K_BTN | 31L, esc);

        Text.draw(Text.small, "GOOPY COLLECTOR", g.x + 7, g.y + 4, 0x6E6B5D, 0);
        // A required count of at least 1 avoids division by zero, and progress is capped at full:
        // 3 of 10 on a 100-pixel bar fills 30 pixels.
        int need = Math.max(1, s.fragmentsNeeded);
        float prog = Math.min(1, s.fragments / (float) need);
        Icons.drawItemFit(32323, g.x + 15, g.y + 26, 18,
                Icons.Style.NORMAL, 256);
        Rect bar = new Rect(g.x + 27, g.y + 20, g.w - 34, 11);
        Gfx.fillRoundRect(bar.x, bar.y, bar.w, bar.h, 5, 0x0C0A10, 256);
        int fw = (int) (bar.w * prog);
        // A fill of two pixels or less is not drawn, so the rounded gradient never becomes a
        // sliver.
        if (fw > 2) {
            Gfx.gradientRoundRect(bar.x, bar.y, fw, bar.h, 5, 0xE9C66A, 0x9A7428, 256);
            Gfx.hline(bar.x + 3, bar.y + 1, Math.max(0, fw - 6), 0xFFFFFF, 60);
        }
        Gfx.roundRect(bar.x, bar.y, bar.w, bar.h, 5, 0x7D6127, 220);
        Text.center(Text.small, s.fragments + " / " + need, bar.cx(), bar.y - 1, 0xFFFFFF, 0);
        Rect gb = new Rect(g.x + 7, g.y + 36, g.w - 14, 17);
        if (Widgets.button(ctx, gb, K_BTN | 40L,
                Text.fit(Text.bold, "Form the Collector", gb.w - 8),
                Widgets.ButtonStyle.PRIMARY, s.fragments >= need && s.atTable())) {
            send("combine");
        }
        ctx.tooltip(g, K_BTN | 41L, "Collector fragments drop from bosses and come from "
                + "skilling tasks and the point shops. Join " + need + " at the table.");
    }

    /**
     * Draws a labelled switch whose knob slides from left to right as the animation value for key
     * goes from 0 to 1; it returns any click on the whole row, and the caller decides what the
     * click does.
     */
    private static boolean toggle(UiContext ctx, Rect r, long key, String label, boolean on) {
        boolean hot = ctx.hover(r);
        float a = ctx.anim(key, on, 180);
        int sw = 30;
        int sh = 14;
        Rect s = new Rect(r.right() - sw, r.y + (r.h - sh) / 2, sw, sh);
        Gfx.fillRoundRect(s.x, s.y, s.w, s.h, sh / 2, Gfx.mix(0x241F2C, 0x2FBF71, a), 256);
        Gfx.roundRect(s.x, s.y, s.w, s.h, sh / 2,
                hot ? 0xF2D98E : Gfx.mix(0x3A3346, Theme.EMERALD_LIGHT, a), 256);
        float kx = s.x + sh / 2f + (s.w - sh) * a;
        Gfx.fillCircle(kx, s.cy() + 0.5f, sh / 2f - 2, 0xF4EFE2, 256);
        Text.draw(Text.small, Text.fit(Text.small, label, r.w - sw - 6), r.x,
                Text.centerY(Text.small, r.y, r.h), on ? 0xECE4CF : 0xA39D88, 0);
        return ctx.clicked(r);
    }

    private void renderPack(UiContext ctx, Rect r, State s, long now) {
        // The pack column takes 40% of the width, kept between 200 and 270 pixels, and the
        // inventory column takes the rest after a 6-pixel gap.
        int packW = Math.max(200, Math.min(270, r.w * 40 / 100));
        Rect pack = new Rect(r.x, r.y, packW, r.h);
        Rect inv = new Rect(pack.right() + 6, r.y, r.w - packW - 6, r.h);
        Gfx.fillRoundRect(pack.x, pack.y, pack.w, pack.h, 4, 0x0B0912, 235);
        Gfx.roundRect(pack.x, pack.y, pack.w, pack.h, 4, VIOLET_DARK, 220);
        Widgets.well(inv);
        Text.draw(Text.bold, "Pet pack", pack.x + 8, pack.y + 6, 0xC9B3FF, 0);
        Text.right(Text.small, used(s) + " / " + s.capacity + " slots",
                pack.right() - 8, pack.y + 8, 0xA39D88, 0);
        Text.draw(Text.bold, "Inventory", inv.x + 8, inv.y + 6, 0xF2D98E, 0);
        // Items can move only when the pack has capacity and the player is not in a PvP area;
        // otherwise every slot is drawn dimmed and ignores clicks.
        boolean usable = s.capacity > 0 && !s.pvp();
        int pcols = 5;
        int gap = 4;
        // Pack slots form five columns by two rows, at most 38 pixels each, and the grid is
        // centred horizontally in the pack column.
        int pslot = Math.min(38, (pack.w - 16 - gap * (pcols - 1)) / pcols);
        int px0 = pack.x + (pack.w - (pcols * pslot + (pcols - 1) * gap)) / 2;
        for (int i = 0; i < 10; i++) {
            Rect cell = new Rect(px0 + (i % pcols) * (pslot + gap),
                    pack.y + 26 + (i / pcols) * (pslot + gap), pslot, pslot);
            // A slot past the capacity shows a padlock only while empty, so an item left in such a
            // slot stays visible and can still be withdrawn.
            boolean lockedSlot = i >= s.capacity && s.packIds[i] == 0;
            if (drawSlot(ctx, cell, K_SLOT | i, s.packIds[i], s.packAmounts[i],
                    lockedSlot, usable, now)) {
                // Withdraw sends the slot index and the item id seen in it; the slot flashes only
                // if the command was actually sent.
                if (send("withdraw", i, s.packIds[i])) {
                    slotFlash.put(K_SLOT | i, now);
                }
            }
        }
        String hint = s.capacity <= 0
                ? "The pack opens with an Enhanced or better pet following you."
                : s.pvp() ? "Your pet won't open its pack in a PvP area."
                : "Click an item to take it out.";
        int hy = pack.y + 26 + 2 * (pslot + gap) + 6;
        wrap(Text.small, hint, pack.x + 8, hy, pack.w - 16, 4,
                usable ? 0xA39D88 : 0xFF8A80, true);
        wrap(Text.small, "Tradeable items only. Safe on death.", pack.x + 8, pack.bottom() - 30,
                pack.w - 16, 2, 0x6E6B5D, true);
        int icols = 7;
        int irows = 4;
        // Inventory slots are seven columns by four rows, sized to fit both the width and the
        // height of the column, at most 38 pixels.
        int islot = Math.min(38, Math.min((inv.w - 16 - gap * (icols - 1)) / icols,
                (inv.h - 34 - gap * (irows - 1)) / irows));
        int ix0 = inv.x + (inv.w - (icols * islot + (icols - 1) * gap)) / 2;
        for (int i = 0; i < 28; i++) {
            Rect cell = new Rect(ix0 + (i % icols) * (islot + gap),
                    inv.y + 26 + (i / icols) * (islot + gap), islot, islot);
            if (drawSlot(ctx, cell, K_SLOT | (100 + i), s.invIds[i], s.invAmounts[i],
                    false, usable, now)) {
                if (send("deposit", i, s.invIds[i])) {
                    slotFlash.put(K_SLOT | (100 + i), now);
                }
            }
        }
    }

    /**
     * Counts occupied pack slots, those with an id above 0, across all ten slots, whatever the
     * capacity.
     */
    private static int used(State s) {
        int n = 0;
        for (int id : s.packIds) {
            if (id > 0) {
                n++;
            }
        }
        return n;
    }

    /**
     * Draws one slot and returns true only for a click on an occupied slot while items can move.
     * Hover raises the slot by up to 2 pixels and adds a violet glow, and a recent send flashes it
     * for 500 ms.
     */
    private boolean drawSlot(UiContext ctx, Rect s, long key, int id, int amount,
                             boolean locked, boolean usable, long now) {
        boolean hot = id > 0 && usable && ctx.hover(s);
        float a = ctx.anim(key, hot);
        Rect d = s.offset(0, -Math.round(a * 2));
        Gfx.fillRoundRect(d.x, d.y, d.w, d.h, 3, 0x040505, 256);
        Gfx.gradientRoundRect(d.x + 1, d.y + 1, d.w - 2, d.h - 2, 2, 0x15121C, 0x0A090E, 256);
        Gfx.roundRect(d.x + 1, d.y + 1, d.w - 2, d.h - 2, 2,
                Gfx.mix(locked ? 0x1A1820 : 0x2A2436, VIOLET, a), 256);
        if (a > 0) {
            Gfx.glow(d.x, d.y, d.w, d.h, 3, VIOLET, (int) (90 * a), 3);
        }
        Long fl = slotFlash.get(key);
        if (fl != null) {
            float t = (now - fl) / 500f;
            if (t >= 1.0f) {
                slotFlash.remove(key);
            } else {
                Gfx.fillRoundRect(d.x + 1, d.y + 1, d.w - 2, d.h - 2, 2, 0xF2D98E,
                        (int) (140 * (1.0f - t)));
            }
        }
        // A locked slot shows only the padlock: no item, tooltip or click.
        if (locked) {
            // padlock
            Gfx.fillRoundRect(d.cx() - 4, d.cy() - 1, 9, 7, 1, 0x4A4452, 200);
            Gfx.roundRect(d.cx() - 3, d.cy() - 6, 7, 6, 2, 0x4A4452, 200);
            return false;
        }
        if (id <= 0) {
            return false;
        }
        Icons.drawItemFit(id, d.cx(), d.cy(), Math.min(32, d.w - 4),
                Icons.Style.NORMAL, usable ? 256 : 150);
        // Amounts of 1 are not labelled; larger ones use the grid's short amount format in the
        // top-left corner.
        if (amount > 1) {
            Text.draw(Text.small, ItemGrid.shortAmount(amount), d.x + 3, d.y + 2, 0xFFFF00, 0);
        }
        // The tooltip key is the slot key XOR 0x7777, so the slot's tooltip id differs from its
        // animation key.
        ctx.tooltip(d, key ^ 0x7777L,
                itemName(id) + (amount > 1 ? " x " + String.format("%,d", amount) : ""));
        return hot && ctx.clicked(s);
    }
}
