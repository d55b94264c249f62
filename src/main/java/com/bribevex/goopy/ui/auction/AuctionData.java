/*
 * Decodes the goopyah1 auction frames into mutable client models and formats their numbers and
 * times for display. readState, readPage and readDetail each read one frame body field by field
 * from a GoopyUiReader, so the read order must match the sender exactly. All three reuse readRow
 * for listing rows and u32 for 32-bit values. Each row is stamped with the caller's now, so the UI
 * can count down its time locally through Row.msLeft. cleanQuery followed by encodeQuery turns
 * typed search text into base-40 ints.
 */
package com.bribevex.goopy.ui.auction;

import com.bribevex.goopy.ui.GoopyUiReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The goopyah1 wire payloads (see {@link AuctionProtocol}) as plain client-side
 * models, plus readers, formatters and the browse-query codec.
 */
final class AuctionData {

    private AuctionData() {
    }

    // ---- shared row shapes --------------------------------------------------

    /** A u32 read as two u16s, high half first. */
    static long u32(GoopyUiReader in) throws GoopyUiReader.MalformedException {
        // Java evaluates the left operand first, so the first u16 read becomes the high half: high
        // 1 and low 2 give 65538. Casting to long before the shift keeps values at or above 2^31
        // positive.
        return ((long) in.u16() << 16) | in.u16();
    }

    /** One listing/bid row; {@link #price} is bid if present, else the start. */
    static final class Row {
        long id;
        int item;          // display item id
        String name;
        long quantity;
        int category;
        int flags;         // AH_ROW_*
        long bid;
        long start;
        long minNext;
        int bids;
        long secondsLeft;  // as of receivedAt
        String seller;
        String topBidder;
        long receivedAt;

        boolean mine() { return (flags & AuctionProtocol.AH_ROW_MINE) != 0; }
        boolean winning() { return (flags & AuctionProtocol.AH_ROW_WINNING) != 0; }
        boolean outbid() { return (flags & AuctionProtocol.AH_ROW_OUTBID) != 0; }
        boolean stackable() { return (flags & AuctionProtocol.AH_ROW_STACKABLE) != 0; }
        boolean hasBids() { return bid > 0; }

        /**
         * A row with no bids carries bid 0, so the price falls back to the start price; hasBids
         * uses the same zero test.
         */
        long price() { return bid > 0 ? bid : start; }

        /** Millis left now, counting down from the value the frame carried. */
        long msLeft(long now) {
            // Elapsed time is clamped at zero, so a clock that moved backwards never adds time,
            // and the result is floored at zero: secondsLeft 90 with 30,000 ms elapsed gives
            // 60,000, and with 95,000 ms elapsed gives 0.
            return Math.max(0, secondsLeft * 1000 - Math.max(0, now - receivedAt));
        }
    }

    /**
     * Reads in wire order: id, item, name, quantity, category, flags, bid, start, next minimum,
     * bid count, seconds left, seller, top bidder. Reordering any of these reads shifts every
     * later field.
     */
    static Row readRow(GoopyUiReader in, long now) throws GoopyUiReader.MalformedException {
        Row r = new Row();
        r.id = u32(in);
        r.item = in.u16();
        r.name = in.str(AuctionProtocol.AH_NAME_MAX);
        r.quantity = u32(in);
        r.category = in.u8();
        r.flags = in.u8();
        r.bid = u32(in);
        r.start = u32(in);
        r.minNext = u32(in);
        r.bids = in.u16();
        r.secondsLeft = u32(in);
        r.seller = in.str(AuctionProtocol.AH_PLAYER_MAX);
        r.topBidder = in.str(AuctionProtocol.AH_PLAYER_MAX);
        // receivedAt is a local stamp for msLeft to count from, not a wire field.
        r.receivedAt = now;
        return r;
    }

    // ---- state -------------------------------------------------------------

    static final class Category {
        int id;
        String name;
        int icon;
        int count;
    }

    static final class Inv {
        int item;          // wire id
        long amount;
        int flags;         // AH_INV_*
        int base;          // base item id, 65535 = none
        String name;
        long owned;
        long guide;

        /**
         * Base 65535 marks no base item, so an item with the listable flag but no base item is
         * still not listable.
         */
        boolean listable() { return (flags & AuctionProtocol.AH_INV_LISTABLE) != 0 && base != 65535; }
        boolean noted() { return (flags & AuctionProtocol.AH_INV_NOTED) != 0; }
    }

    static final class State {
        int flags;
        int tab;
        long coins;
        int listings;
        int listingCap;
        int incrementBp;
        long incrementMin;
        int antiSnipe;
        long minStart;
        int[] durations;     // hours
        int running;
        final List<Category> categories = new ArrayList<>();
        final List<Row> mine = new ArrayList<>();
        final List<Row> bids = new ArrayList<>();
        final List<long[]> box = new ArrayList<>();   // {item, qty}
        final List<Inv> inv = new ArrayList<>();
        String notice;

        boolean open() { return (flags & AuctionProtocol.AH_FLAG_OPEN) != 0; }
        boolean closed() { return (flags & AuctionProtocol.AH_FLAG_CLOSED) != 0; }

        /**
         * Linear search that returns the first match, or null when the id was not sent.
         */
        Category category(int id) {
            for (Category c : categories) if (c.id == id) return c;
            return null;
        }
    }

    /**
     * Reads the fixed header, then five counted sections in order (categories, own listings, own
     * bids, collection box, inventory), then the notice text. Each count is read with count8
     * against its protocol bound.
     */
    static State readState(GoopyUiReader in, long now) throws GoopyUiReader.MalformedException {
        State s = new State();
        s.flags = in.u8();
        s.tab = in.u8();
        s.coins = u32(in);
        s.listings = in.u8();
        s.listingCap = in.u8();
        s.incrementBp = in.u16();
        s.incrementMin = u32(in);
        s.antiSnipe = in.u16();
        s.minStart = u32(in);
        int nd = in.count8(AuctionProtocol.AH_MAX_DURATIONS);
        s.durations = new int[nd];
        for (int i = 0; i < nd; i++) s.durations[i] = in.u8();
        s.running = in.u16();

        int nc = in.count8(AuctionProtocol.AH_CATEGORIES);
        for (int i = 0; i < nc; i++) {
            Category c = new Category();
            c.id = in.u8();
            c.name = in.str(AuctionProtocol.AH_CAT_NAME_MAX);
            c.icon = in.u16();
            c.count = in.u16();
            s.categories.add(c);
        }
        int nm = in.count8(AuctionProtocol.AH_MAX_MINE);
        for (int i = 0; i < nm; i++) s.mine.add(readRow(in, now));
        int nb = in.count8(AuctionProtocol.AH_MAX_BIDS);
        for (int i = 0; i < nb; i++) s.bids.add(readRow(in, now));
        int nx = in.count8(AuctionProtocol.AH_MAX_COLLECT);
        // Array initializers evaluate left to right, so the u16 item is read before the u32
        // quantity, matching the {item, qty} layout.
        for (int i = 0; i < nx; i++) s.box.add(new long[] { in.u16(), u32(in) });
        int ni = in.count8(AuctionProtocol.AH_INV_SLOTS);
        for (int i = 0; i < ni; i++) {
            Inv v = new Inv();
            v.item = in.u16();
            v.amount = u32(in);
            v.flags = in.u8();
            v.base = in.u16();
            v.name = in.str(AuctionProtocol.AH_NAME_MAX);
            v.owned = u32(in);
            v.guide = u32(in);
            s.inv.add(v);
        }
        s.notice = in.str(AuctionProtocol.AH_TEXT_MAX);
        return s;
    }

    // ---- page --------------------------------------------------------------

    static final class Page {
        String query;
        int category;
        int sort;
        int page;
        int total;
        final List<Row> rows = new ArrayList<>();
    }

    /**
     * The header echoes query, category, sort, page number and a u16 total, followed by rows
     * counted against AH_PAGE_SIZE, all stamped with the same now.
     */
    static Page readPage(GoopyUiReader in, long now) throws GoopyUiReader.MalformedException {
        Page p = new Page();
        p.query = in.str(AuctionProtocol.AH_QUERY_MAX);
        p.category = in.u8();
        p.sort = in.u8();
        p.page = in.u16();
        p.total = in.u16();
        int n = in.count8(AuctionProtocol.AH_PAGE_SIZE);
        for (int i = 0; i < n; i++) p.rows.add(readRow(in, now));
        return p;
    }

    // ---- detail ------------------------------------------------------------

    static final class HistoryEntry {
        String bidder;
        long amount;
        long secondsAgo;
    }

    static final class Detail {
        Row row;
        String examine;
        long guide;
        long coins;          // viewer's coins
        int durationHours;
        int flags;
        final List<HistoryEntry> history = new ArrayList<>();

        boolean sameConnection() { return (flags & AuctionProtocol.AH_DETAIL_SAME_CONNECTION) != 0; }
    }

    static Detail readDetail(GoopyUiReader in, long now) throws GoopyUiReader.MalformedException {
        Detail d = new Detail();
        // Starts with a full row, so the detail view shares Row's accessors and countdown.
        d.row = readRow(in, now);
        d.examine = in.str(AuctionProtocol.AH_EXAMINE_MAX);
        d.guide = u32(in);
        d.coins = u32(in);
        d.durationHours = in.u8();
        d.flags = in.u8();
        int n = in.count8(AuctionProtocol.AH_MAX_HISTORY);
        for (int i = 0; i < n; i++) {
            HistoryEntry h = new HistoryEntry();
            h.bidder = in.str(AuctionProtocol.AH_PLAYER_MAX);
            h.amount = u32(in);
            h.secondsAgo = u32(in);
            d.history.add(h);
        }
        return d;
    }

    // ---- formatters --------------------------------------------------------

    /** 1234567 to 1,234,567. */
    static String fmt(long n) {
        // A comma goes before any digit that has a multiple of three digits after it: 1234567 has
        // 7 digits, so commas land before index 1 and index 4, giving 1,234,567.
        String s = Long.toString(Math.abs(n));
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (i > 0 && (s.length() - i) % 3 == 0) b.append(',');
            b.append(s.charAt(i));
        }
        return (n < 0 ? "-" : "") + b;
    }

    /** Compact price for tight spots: 12,345 to 12.3K, 1,234,567 to 1.23M. */
    static String shortFmt(long n) {
        // Values below 10,000 stay exact, so 9,999 prints in full rather than as 10K.
        if (n < 10_000) return fmt(n);
        String[] units = { "K", "M", "B" };
        long div = 1000;
        int u = 0;
        // div climbs from 1,000 to at most 1,000,000,000, so the units stop at B: 1,234,567 moves
        // to div 1,000,000 and M, and a trillion prints as 1000B.
        while (u < 2 && n >= div * 1000) { div *= 1000; u++; }
        long whole = n / div;
        // Fewer decimals are shown as the whole part grows, and frac truncates rather than rounds:
        // 12,345 gives whole 12, one decimal and frac 345 * 10 / 1000 = 3, so 12.3K.
        int decimals = whole >= 100 ? 0 : whole >= 10 ? 1 : 2;
        long scale = decimals == 0 ? 1 : decimals == 1 ? 10 : 100;
        long frac = (n % div) * scale / div;
        String num = Long.toString(whole);
        // The fraction is left-padded, stripped of trailing zeros and dropped when zero: 1,050,000
        // gives frac 5, shown as 1.05M; 1,500,000 gives 50, shown as 1.5M; 2,000,000 gives 2M.
        if (decimals > 0 && frac > 0) {
            String f = Long.toString(frac);
            while (f.length() < decimals) f = "0" + f;
            while (f.endsWith("0")) f = f.substring(0, f.length() - 1);
            num += "." + f;
        }
        return num + units[u];
    }

    /** Time-left shorthand: 3d 4h, 5h 12m, 7m 30s, 45s, Ending... */
    static String left(long ms) {
        long s = ms / 1000;
        // ms / 1000 truncates, so anything under one second shows Ending....
        if (s <= 0) return "Ending...";
        long d = s / 86400;
        long h = (s / 3600) % 24;
        long m = (s / 60) % 60;
        long sec = s % 60;
        // Only the two largest units are shown, and the smaller one is zero-padded except after
        // days: 97,200 s gives 1d 3h, 3,900 s gives 1h 05m, and 450 s gives 7m 30s.
        if (d > 0) return d + "d " + h + "h";
        if (h > 0) return h + "h " + two(m) + "m";
        if (m > 0) return m + "m " + two(sec) + "s";
        return sec + "s";
    }

    /** Clock form: 12:04:07. */
    static String clock(long ms) {
        long s = Math.max(0, ms / 1000);
        // Hours do not wrap at 24, so 90,061 s shows 25:01:01.
        return (s / 3600) + ":" + two((s / 60) % 60) + ":" + two(s % 60);
    }

    /** "12m ago" style age for bid history. */
    static String ago(long seconds) {
        // Hour form is used below 48 hours, so 47h ago is its largest value; after that come whole
        // days, with 4,320 minutes giving 3d ago.
        if (seconds < 60) return "just now";
        long m = seconds / 60;
        if (m < 60) return m + "m ago";
        if (m < 48 * 60) return (m / 60) + "h ago";
        return (m / (24 * 60)) + "d ago";
    }

    private static String two(long v) {
        return v < 10 ? "0" + v : Long.toString(v);
    }

    // ---- the browse-query codec ---------------------------------------------

    /**
     * Folds text to lowercase letters, digits, ' and - with single spaces,
     * at most 12 characters, trimmed.
     */
    static String cleanQuery(String text) {
        StringBuilder b = new StringBuilder();
        String lower = text == null ? "" : text.toLowerCase();
        // Spaces are appended only after a non-space, so runs collapse and leading spaces vanish.
        // The loop stops at 12 kept characters, and trim can then drop a trailing space, leaving
        // 11. Other characters outside the alphabet are dropped, so "  Rune  Axe!" becomes "rune
        // axe".
        for (int i = 0; i < lower.length() && b.length() < AuctionProtocol.AH_QUERY_MAX; i++) {
            char c = lower.charAt(i);
            if (c == ' ') {
                if (b.length() > 0 && b.charAt(b.length() - 1) != ' ') b.append(' ');
                continue;
            }
            if (AUCTION_NAME_CHARS.indexOf(c) >= 0) b.append(c);
        }
        return b.toString().trim();
    }

    /** Packs cleaned text three characters per int in base 40, zero-padded; at least one int. */
    static int[] encodeQuery(String clean) {
        // Ceiling of length / 3 with a floor of one, so an empty query still sends one int of 0,
        // and 12 characters send four ints.
        int args = Math.max(1, (clean.length() + 3 - 1) / 3);
        int[] out = new int[args];
        for (int i = 0; i < args * 3; i++) {
            int c = 0;
            if (i < clean.length()) c = AUCTION_NAME_CHARS.indexOf(clean.charAt(i)) + 1;
            // Each int becomes c0*1600 + c1*40 + c2, with codes 1 to 39 and 0 for padding: "ab"
            // gives 2*1600 + 3*40 + 0 = 3320. A character missing from the alphabet also codes to
            // 0, so input is expected to come from cleanQuery.
            out[i / 3] = out[i / 3] * 40 + c;
        }
        return out;
    }

    /** The query alphabet, code = index plus one; 0 is padding. */
    static final String AUCTION_NAME_CHARS = " abcdefghijklmnopqrstuvwxyz0123456789'-";
}
