/*
 * Decodes the drop viewer's two binary payloads from a GoopyUiReader into plain mutable holders,
 * and formats their numbers for display. readIndex builds an Index whose Entry objects take their
 * array position as id, so Index.entry and the selected field both index straight into that array.
 * readDetail builds a Detail with its Row array and a row tally per tier. Each parser must read
 * its fields in exact wire order, because every read advances the shared reader. The formatters do
 * not depend on the parsers: quantity builds on shortNumber, which falls back to number.
 */
package com.bribevex.goopy.ui.dropviewer;

import com.bribevex.goopy.ui.GoopyUiReader;

import java.util.Locale;

/**
 * Parsed drop-viewer data: the index (one entry per NPC, no drops) and the
 * detail for one NPC with its full drop table.
 */
public final class DropViewerData {

    private DropViewerData() {
    }

    /** One NPC row of the drop index. */
    public static final class Entry {
        public int id;
        public String name;
        public int combat;
        /** Primary DV_CAT_* classification. */
        public int primary;
        /** Bitmask of 1 << DV_CAT_* for every group this NPC belongs to. */
        public int groups;
        public int flags;
        public int icon;          //icon item id
        public int wildLevel;     //wilderness level
        public long kc;
        /**
         * Set by readIndex from squash(name), so "Giant Mole" gives "giantmole".
         */
        public String key;        //squashed name, derived from name

        public boolean boss() {
            return (flags & DropViewerProtocol.DV_E_BOSS) != 0;
        }

        public boolean hasKc() {
            return (flags & DropViewerProtocol.DV_E_KC) != 0;
        }

        public boolean locked() {
            return (flags & DropViewerProtocol.DV_E_LOCKED) != 0;
        }

        /**
         * Filter 0 matches every entry and 6 matches bosses by flag. Values 1..5 test bit (filter
         * - 1) of groups, so filter 3 tests bit 2, DV_CAT_SLAYER. Any other value, including 7 and
         * above, matches nothing.
         */
        public boolean in(int filter) {
            if (filter == DropViewerProtocol.DV_FILTER_ALL) {
                return true;
            }
            if (filter == DropViewerProtocol.DV_FILTER_BOSSES) {
                return boss();
            }
            int cat = filter - 1;
            return cat >= 0 && cat < DropViewerProtocol.DV_CATS
                && (groups & (1 << cat)) != 0;
        }
    }

    /** The DV_INDEX payload: session state plus the entry list. */
    public static final class Index {
        public int revision;
        public int flags;
        /** 0xffff for none, else an Entry.id (index into {@link #entries}). */
        public int selected;
        public int filter;
        /** The saved search text. */
        public String search;
        /** Effective luck, in percent. */
        public int luckPercent;
        public Entry[] entries;

        public boolean open() {
            return (flags & DropViewerProtocol.DV_INDEX_OPEN) != 0;
        }

        public boolean launch() {
            return (flags & DropViewerProtocol.DV_INDEX_LAUNCH) != 0;
        }

        /**
         * The id here is the array position that readIndex assigned. Null comes back when entries
         * is not yet set or the id is out of range, so the 0xffff "none" value of selected gives
         * null for any list shorter than that.
         */
        public Entry entry(int id) {
            return entries != null && id >= 0 && id < entries.length
                ? entries[id] : null;
        }
    }

    /** One drop row. */
    public static final class Row {
        public int item;
        public String name;
        public int tier;
        public int flags;
        public long min;
        public long max;
        public float base;
        public float mine;
        public long value;
        public String source;

        public boolean collected() {
            return (flags & DropViewerProtocol.DV_R_COLLECTED) != 0;
        }

        public boolean logged() {
            return (flags & DropViewerProtocol.DV_R_LOGGED) != 0;
        }

        public boolean has(int flag) {
            return (flags & flag) != 0;
        }

        /** Whether this row's own chance differs from the base chance. */
        public boolean lucky() {
            // The tolerance is relative, 0.01% of base. For base 0.01 and mine 0.0125 the gap of
            // 0.0025 exceeds 0.000001, so the row counts as lucky; with base 0 any positive mine
            // counts.
            return Math.abs(mine - base) > base * 0.0001f;
        }
    }

    /** The DV_ENTRY payload: header facts plus the full drop table. */
    public static final class Detail {
        public int revision;
        public int entry;
        public int flags;
        public long kc;
        public int teleport;
        public int teleportWild;
        public String location;
        public String note;
        /** Effective luck multiplier, per mille. */
        public int luckPermille;
        public Row[] rows;
        /** Row counts per DV_TIER_* tier. */
        public int[] tierCounts = new int[DropViewerProtocol.DV_TIERS];

        public boolean hasKc() {
            return (flags & DropViewerProtocol.DV_E_KC) != 0;
        }

        public boolean locked() {
            return (flags & DropViewerProtocol.DV_E_LOCKED) != 0;
        }

        public boolean luck() {
            return (flags & DropViewerProtocol.DV_E_LUCK) != 0;
        }

        /**
         * Iterates rows, which is only set by readDetail, so call this only on a Detail that
         * readDetail produced.
         */
        public int collected() {
            int n = 0;
            for (Row r : rows) {
                if (r.collected()) {
                    n++;
                }
            }
            return n;
        }

        public int logged() {
            int n = 0;
            for (Row r : rows) {
                if (r.logged()) {
                    n++;
                }
            }
            return n;
        }
    }

    /**
     * Joins two 16-bit reads, high half first, into a long so the full 32-bit range stays
     * non-negative; halves 1 and 2 give 65538.
     */
    private static long u32(GoopyUiReader in) throws GoopyUiReader.MalformedException {
        long hi = in.u16();
        long lo = in.u16();
        return (hi << 16) | lo;
    }

    private static float chance(GoopyUiReader in) throws GoopyUiReader.MalformedException {
        // Reinterprets the 32 bits as an IEEE float. NaN and negative values become 0, and
        // anything above 1 (including infinity) clamps to 1, so a parsed chance always lies in [0,
        // 1].
        float f = Float.intBitsToFloat((int) u32(in));
        if (Float.isNaN(f) || f < 0f) {
            return 0f;
        }
        return Math.min(1f, f);
    }

    /** Lowercase ASCII letters and digits only. */
    public static String squash(String s) {
        // Lowercases each char, then keeps only ASCII a-z and 0-9; "K'ril Tsutsaroth" becomes
        // "kriltsutsaroth", and non-ASCII letters are dropped.
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = Character.toLowerCase(s.charAt(i));
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
                b.append(c);
            }
        }
        return b.toString();
    }

    /**
     * An out-of-range primary category rejects the whole payload, but a bad selected or filter is
     * repaired instead. Each entry's id is simply its position in the list.
     */
    public static Index readIndex(GoopyUiReader in) throws GoopyUiReader.MalformedException {
        Index x = new Index();
        x.revision = in.u16();
        x.flags = in.u8();
        x.selected = in.u16();
        x.filter = in.u8();
        x.search = in.str(DropViewerProtocol.DV_QUERY_MAX);
        x.luckPercent = in.u16();
        // The count is read against DV_MAX_ENTRIES before it sizes the array.
        int n = in.count16(DropViewerProtocol.DV_MAX_ENTRIES);
        Entry[] entries = new Entry[n];
        for (int i = 0; i < n; i++) {
            Entry e = new Entry();
            e.id = i;
            e.name = in.str(DropViewerProtocol.DV_NAME_MAX);
            e.combat = in.u16();
            e.primary = in.u8();
            e.groups = in.u8();
            e.flags = in.u8();
            e.icon = in.u16();
            e.wildLevel = in.u8();
            e.kc = u32(in);
            e.key = squash(e.name);
            // Checked only after all of the entry's fields are consumed; groups bits are not
            // validated.
            if (e.primary >= DropViewerProtocol.DV_CATS) {
                throw new GoopyUiReader.MalformedException(
                    "group " + e.primary);
            }
            entries[i] = e;
        }
        // A selection past the list end resets to none; selected 12 with 10 entries becomes
        // 0xffff.
        if (x.selected != 0xffff
            && x.selected >= n) {
            x.selected = 0xffff;
        }
        // Filter is read as u8 and so is never negative; only values above 6 need resetting to
        // ALL.
        if (x.filter > DropViewerProtocol.DV_FILTER_BOSSES) {
            x.filter = DropViewerProtocol.DV_FILTER_ALL;
        }
        x.entries = entries;
        return x;
    }

    /**
     * Reads header fields, then rows, in fixed wire order, and tallies each row into tierCounts by
     * its tier.
     */
    public static Detail readDetail(GoopyUiReader in) throws GoopyUiReader.MalformedException {
        Detail d = new Detail();
        d.revision = in.u16();
        d.entry = in.u16();
        d.flags = in.u8();
        d.kc = u32(in);
        d.teleport = in.u16();
        d.teleportWild = in.u8();
        d.location = in.str(DropViewerProtocol.DV_LOCATION_MAX);
        d.note = in.str(DropViewerProtocol.DV_NOTE_MAX);
        d.luckPermille = in.u16();
        int n = in.count16(DropViewerProtocol.DV_MAX_ROWS);
        Row[] rows = new Row[n];
        for (int i = 0; i < n; i++) {
            Row r = new Row();
            r.item = in.u16();
            r.name = in.str(DropViewerProtocol.DV_ITEM_NAME_MAX);
            r.tier = in.u8();
            r.flags = in.u8();
            r.min = u32(in);
            r.max = u32(in);
            r.base = chance(in);
            r.mine = chance(in);
            r.value = u32(in);
            r.source = in.str(DropViewerProtocol.DV_SOURCE_MAX);
            // This check must run before the tierCounts increment below, or an out-of-range tier
            // would index past the array.
            if (r.tier >= DropViewerProtocol.DV_TIERS) {
                throw new GoopyUiReader.MalformedException("tier " + r.tier);
            }
            rows[i] = r;
            d.tierCounts[r.tier]++;
        }
        d.rows = rows;
        return d;
    }

    /** "1,234,567", GE-style digit grouping. */
    public static String number(long n) {
        // Puts a comma before position i whenever the digits remaining from i are a multiple of 3.
        // In "1234567" that happens at i = 1 and i = 4, giving "1,234,567".
        String s = Long.toString(n);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (i > 0 && (s.length() - i) % 3 == 0) {
                b.append(',');
            }
            b.append(s.charAt(i));
        }
        return b.toString();
    }

    /** "12.5K" / "1.3M" style short numbers. */
    public static String shortNumber(long n) {
        // Below 10,000 the full grouped form is used, so 9999 gives "9,999". 12,500 gives "12.5K",
        // 999,499 gives "999K", and 1,200,000 gives "1.2M".
        if (n >= 1_000_000_000L) {
            return trim(n / 1_000_000_000.0) + "B";
        }
        // From 999,500 the thousands would round to "1000K", so the millions take over there.
        if (n >= 999_500L) {
            return trim(n / 1_000_000.0) + "M";
        }
        if (n >= 10_000L) {
            return trim(n / 1_000.0) + "K";
        }
        return number(n);
    }

    /**
     * Values of 100 or more round to a whole number, so 250.4 gives "250". Smaller values keep one
     * decimal with a bare ".0" dropped, so 12.0 gives "12" and 12.5 stays "12.5".
     */
    private static String trim(double v) {
        if (v >= 100) {
            return Long.toString(Math.round(v));
        }
        String s = String.format(Locale.ROOT, "%.1f", v);
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    /** 'x50' / 'x44-66' / '' for a bare single item. */
    public static String quantity(long min, long max) {
        // A max at or below min is treated as one fixed quantity: (50, 50) gives "x50", (1, 1)
        // gives "", and (44, 66) gives "x44-66".
        if (max <= min) {
            return min <= 1 ? "" : "x" + shortNumber(min);
        }
        return "x" + shortNumber(min) + "-" + shortNumber(max);
    }

    /** Odds as '1/252', 'Always' or '-'. */
    public static String oneIn(float p) {
        // A p of 0.9999 or more counts as certain. Below 1/10 odds one decimal is kept, so p 0.4
        // gives "1/2.5" and p 0.5 gives "1/2". Rarer odds are rounded and grouped, so 1/252 gives
        // "1/252".
        if (p <= 0f) {
            return "-";
        }
        if (p >= 0.9999f) {
            return "Always";
        }
        double x = 1.0 / p;
        if (x < 10) {
            String s = String.format(Locale.ROOT, "%.1f", x);
            return "1/" + (s.endsWith(".0")
                ? s.substring(0, s.length() - 2) : s);
        }
        return "1/" + number(Math.round(x));
    }

    /** Percentage with trailing zeros trimmed. */
    public static String percent(float p) {
        if (p <= 0f) {
            return "0%";
        }
        double v = p * 100.0;
        if (v >= 99.995) {
            return "100%";
        }
        String s;
        if (v >= 10) {
            s = String.format(Locale.ROOT, "%.1f", v);
        } else if (v >= 1) {
            s = String.format(Locale.ROOT, "%.2f", v);
        } else {
            //digits after the decimal point that keep 3 significant digits
            int digits = Math.max(2, (int) Math.ceil(
                -Math.log10(v)) + 2);
            s = String.format(Locale.ROOT, "%."
                + Math.min(6, digits) + "f", v);
        }
        // Only zeros after a decimal point are stripped, so "10.50" gives "10.5" and "20.0" gives
        // "20".
        if (s.contains(".")) {
            while (s.endsWith("0")) {
                s = s.substring(0, s.length() - 1);
            }
            if (s.endsWith(".")) {
                s = s.substring(0, s.length() - 1);
            }
        }
        return s + "%";
    }
}
