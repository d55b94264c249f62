/*
 * Decodes the market messages and formats their numbers and search text for the panel. readState,
 * readPage and readItem each pull fields from a GoopyUiReader in one fixed order into plain holder
 * classes, so any reordering misreads every field after it. Two u16 halves are joined into each
 * u32 by u32, and each list length comes from count8 with a cap equal to the matching protocol
 * limit. The formatting helpers turn amounts and ages into display text, while cleanQuery,
 * encodeQuery and split shape values into their wire form.
 */
package com.bribevex.goopy.ui.market;

import com.bribevex.goopy.ui.GoopyUiReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Decoders for the market messages and the formatting helpers the panel uses.
 */
final class MarketData {
    private MarketData() {}

    /** A {@code u32} read as two {@code u16} halves, high half first. */
    static long u32(GoopyUiReader in) throws GoopyUiReader.MalformedException {
        // Java evaluates the left operand first, so the first half read is the one shifted; halves
        // 1 and 2 give 65,538. The long cast before the shift keeps the result non-negative.
        return ((long) in.u16() << 16) | in.u16();
    }

    // screen state

    /** A browse category. */
    static final class Category {
        int id;
        String name;
        int icon;
        int count;
    }

    /** An offer in the player's book. */
    static final class Offer {
        long id;
        int item;
        String name;
        long quantity;
        long filled;
        long price;
        int minutes;
        int flags;

        boolean buy() {
            return (flags & MarketProtocol.MK_OFFER_BUY) != 0;
        }

        boolean complete() {
            return (flags & MarketProtocol.MK_OFFER_COMPLETE) != 0;
        }
    }

    /** A collection box row. */
    static final class Boxed {
        int item;
        long amount;
    }

    /** An inventory row with its prices. */
    static final class InvSlot {
        /**
         * 65535 marks an empty slot, so a freshly built InvSlot reads as empty until the decoder
         * fills it.
         */
        int item = 65535;
        String name = "";
        long amount;
        int flags;
        /** Base item id, 65535 when there is none. */
        int base = 65535;
        long guide;
        long cheapest;
        long owned;

        boolean empty() {
            return item == 65535;
        }

        /**
         * Both the marketable flag and a real base id are required; a set flag with base 65535
         * still reads as not marketable.
         */
        boolean marketable() {
            return (flags & MarketProtocol.MK_INV_MARKETABLE) != 0 && base != 65535;
        }
    }

    /** MK_STATE. */
    static final class State {
        int flags;
        int tab;
        int taxBp;
        int slotsUsed;
        int slotLimit;
        int slotMax;
        long coins;
        int forSaleItems;
        long forSaleUnits;
        final List<Category> categories = new ArrayList<>();
        final List<Offer> offers = new ArrayList<>();
        final List<Boxed> box = new ArrayList<>();
        final List<InvSlot> inventory = new ArrayList<>();
        String notice = "";

        boolean open() {
            return (flags & MarketProtocol.MK_FLAG_OPEN) != 0;
        }

        boolean closed() {
            return (flags & MarketProtocol.MK_FLAG_CLOSED) != 0;
        }

        /**
         * Linear scan that returns the first category with this id, or null when none matches.
         */
        Category category(int id) {
            for (Category c : categories) {
                if (c.id == id) {
                    return c;
                }
            }
            return null;
        }
    }

    /**
     * Reads must follow the wire layout exactly. The count caps match the protocol limits: 8
     * categories, MK_MAX_OFFERS (8) offers, MK_MAX_COLLECT (28) box rows and MK_INV_SLOTS (28)
     * inventory rows.
     */
    static State readState(GoopyUiReader in) throws GoopyUiReader.MalformedException {
        State s = new State();
        s.flags = in.u8();
        s.tab = in.u8();
        s.taxBp = in.u16();
        s.slotsUsed = in.u8();
        s.slotLimit = in.u8();
        s.slotMax = in.u8();
        s.coins = u32(in);
        s.forSaleItems = in.u16();
        s.forSaleUnits = u32(in);
        int nc = in.count8(8);
        for (int i = 0; i < nc; i++) {
            Category c = new Category();
            c.id = in.u8();
            c.name = in.str(MarketProtocol.MK_CAT_NAME_MAX);
            c.icon = in.u16();
            c.count = in.u16();
            // A category id of MK_CATEGORIES (8) or above throws and aborts the whole read, so no
            // partial State reaches the caller.
            if (c.id < MarketProtocol.MK_CATEGORIES) {
                s.categories.add(c);
            } else {
                throw new GoopyUiReader.MalformedException("category " + c.id);
            }
        }
        int no = in.count8(8);
        for (int i = 0; i < no; i++) {
            Offer o = new Offer();
            o.id = u32(in);
            o.flags = in.u8();
            o.item = in.u16();
            o.name = in.str(MarketProtocol.MK_NAME_MAX);
            o.quantity = u32(in);
            o.filled = u32(in);
            o.price = u32(in);
            o.minutes = in.u16();
            s.offers.add(o);
        }
        int nb = in.count8(28);
        for (int i = 0; i < nb; i++) {
            Boxed b = new Boxed();
            b.item = in.u16();
            b.amount = u32(in);
            s.box.add(b);
        }
        int ni = in.count8(28);
        for (int i = 0; i < ni; i++) {
            InvSlot v = new InvSlot();
            v.item = in.u16();
            v.amount = u32(in);
            v.flags = in.u8();
            v.base = in.u16();
            v.name = in.str(MarketProtocol.MK_NAME_MAX);
            v.guide = u32(in);
            v.cheapest = u32(in);
            v.owned = u32(in);
            s.inventory.add(v);
        }
        // The notice is the last field, after all four lists.
        s.notice = in.str(MarketProtocol.MK_TEXT_MAX);
        return s;
    }

    // browse page

    static final class Row {
        int item;
        String name;
        int category;
        int flags;
        long price;
        long units;
        int listings;
        String seller;

        boolean none() {
            return (flags & MarketProtocol.MK_ROW_NONE) != 0;
        }

        boolean seed() {
            return (flags & MarketProtocol.MK_ROW_SEED) != 0;
        }

        boolean mine() {
            return (flags & MarketProtocol.MK_ROW_MINE) != 0;
        }
    }

    static final class Page {
        String query;
        int category;
        int sort;
        int page;
        int total;
        final List<Row> rows = new ArrayList<>();
    }

    static Page readPage(GoopyUiReader in) throws GoopyUiReader.MalformedException {
        Page p = new Page();
        p.query = in.str(MarketProtocol.MK_QUERY_MAX);
        p.category = in.u8();
        p.sort = in.u8();
        p.page = in.u16();
        p.total = in.u16();
        // The row cap of 40 matches MK_PAGE_SIZE.
        int n = in.count8(40);
        for (int i = 0; i < n; i++) {
            Row r = new Row();
            r.item = in.u16();
            r.name = in.str(MarketProtocol.MK_NAME_MAX);
            r.category = in.u8();
            r.flags = in.u8();
            r.price = u32(in);
            r.units = u32(in);
            r.listings = in.u16();
            r.seller = in.str(MarketProtocol.MK_SELLER_MAX);
            p.rows.add(r);
        }
        return p;
    }

    // item sheet

    static final class Listing {
        long id;
        long price;
        long left;
        int flags;
        String seller;

        boolean seed() {
            return (flags & MarketProtocol.MK_LIST_SEED) != 0;
        }

        boolean mine() {
            return (flags & MarketProtocol.MK_LIST_MINE) != 0;
        }
    }

    static final class Trade {
        long price;
        long amount;
        int minutes;
    }

    static final class Item {
        int item;
        String name;
        String examine;
        int category;
        int flags;
        long guide;
        long last;
        int lastMinutes;
        long avgDay;
        long volDay;
        long avgWeek;
        long volWeek;
        long low;
        long high;
        long bestBid;
        long bidQty;
        long owned;
        long coins;
        /** -1 when there is no cap. */
        long capLeft;
        final List<Listing> listings = new ArrayList<>();
        final List<Trade> trades = new ArrayList<>();

        boolean stackable() {
            return (flags & MarketProtocol.MK_ITEM_STACKABLE) != 0;
        }
    }

    static Item readItem(GoopyUiReader in) throws GoopyUiReader.MalformedException {
        Item it = new Item();
        it.item = in.u16();
        it.name = in.str(MarketProtocol.MK_NAME_MAX);
        it.examine = in.str(MarketProtocol.MK_EXAMINE_MAX);
        it.category = in.u8();
        it.flags = in.u8();
        it.guide = u32(in);
        it.last = u32(in);
        it.lastMinutes = in.u16();
        it.avgDay = u32(in);
        it.volDay = u32(in);
        it.avgWeek = u32(in);
        it.volWeek = u32(in);
        it.low = u32(in);
        it.high = u32(in);
        it.bestBid = u32(in);
        it.bidQty = u32(in);
        it.owned = u32(in);
        it.coins = u32(in);
        // The cap is read as two halves rather than through u32 so the high half can be tested on
        // its own; a high half of MK_UNLIMITED_HI gives -1 whatever the low half is, while halves
        // 0 and 500 give 500.
        int capHi = in.u16();
        int capLo = in.u16();
        it.capLeft = capHi == MarketProtocol.MK_UNLIMITED_HI ? -1 : (((long) capHi << 16) | capLo);
        // The caps of 30 and 20 match MK_MAX_LISTINGS and MK_MAX_TRADES.
        int nl = in.count8(30);
        for (int i = 0; i < nl; i++) {
            Listing l = new Listing();
            l.id = u32(in);
            l.price = u32(in);
            l.left = u32(in);
            l.flags = in.u8();
            l.seller = in.str(MarketProtocol.MK_SELLER_MAX);
            it.listings.add(l);
        }
        int nt = in.count8(20);
        for (int i = 0; i < nt; i++) {
            Trade t = new Trade();
            // Amount comes before price on the wire, the reverse of the field order in Trade.
            t.amount = u32(in);
            t.price = u32(in);
            t.minutes = in.u16();
            it.trades.add(t);
        }
        return it;
    }

    // formatting

    /** Thousands separators. */
    static String fmt(long n) {
        // Digits are grouped on the absolute value and the sign is put back at the end.
        String s = Long.toString(Math.abs(n));
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            // A comma goes before a digit when the count of digits from it to the end is a
            // multiple of three, so 1234567 becomes 1,234,567.
            if (i > 0 && (s.length() - i) % 3 == 0) {
                b.append(',');
            }
            b.append(s.charAt(i));
        }
        return (n < 0 ? "-" : "") + b;
    }

    /**
     * Compact magnitude: below 10,000 the exact figure, above it K / M / B, so {@code 1,000,000,000}
     * shows as {@code 1B}.
     */
    static String shortFmt(long n) {
        if (n < 10_000) {
            return fmt(n);
        }
        String[] units = {"K", "M", "B"};
        long div = 1000;
        int u = 0;
        // The divisor steps from 1,000 to 1,000,000 to 1,000,000,000, and u stops at 2, so B is
        // the largest unit and larger amounts show as many B.
        while (u < 2 && n >= div * 1000) {
            div *= 1000;
            u++;
        }
        long whole = n / div;
        // About three significant digits.
        int decimals = whole >= 100 ? 0 : whole >= 10 ? 1 : 2;
        long scale = decimals == 0 ? 1 : decimals == 1 ? 10 : 100;
        // The fraction is truncated, not rounded. For 1,500,000 the divisor is 1,000,000, whole is
        // 1, scale is 100 and frac is 50, which becomes "1.5M".
        long frac = (n % div) * scale / div;
        String num = Long.toString(whole);
        if (decimals > 0 && frac > 0) {
            String f = Long.toString(frac);
            // Leading zeros are restored so 1,050,000 gives frac 5, padded to "05" and shown as
            // "1.05M".
            while (f.length() < decimals) {
                f = "0" + f;
            }
            // Trailing zeros are dropped, which turns 50 into 5.
            while (f.endsWith("0")) {
                f = f.substring(0, f.length() - 1);
            }
            num += "." + f;
        }
        return num + units[u];
    }

    /** "12m ago" from an age in minutes, or a word for the zero and maximum values. */
    static String ago(int minutes) {
        // The maximum is tested first so the sentinel age reads as "long ago" and not as a day
        // count.
        if (minutes >= MarketProtocol.MK_MINUTES_MAX) {
            return "long ago";
        }
        if (minutes < 1) {
            return "just now";
        }
        if (minutes < 60) {
            return minutes + "m ago";
        }
        // Hours are shown up to 47, so 150 minutes is "2h ago" and 2,880 minutes is "2d ago".
        if (minutes < 60 * 48) {
            return (minutes / 60) + "h ago";
        }
        return (minutes / (60 * 24)) + "d ago";
    }

    /** Normalise typed text onto the query alphabet, collapsing repeated spaces. */
    static String cleanQuery(String text) {
        StringBuilder b = new StringBuilder();
        String lower = text == null ? "" : text.toLowerCase();
        // Collection stops once MK_QUERY_MAX (12) characters are kept. Leading spaces are skipped
        // because the builder is still empty, a run of spaces becomes one space, characters
        // outside the alphabet are dropped, and the final trim removes a trailing space.
        for (int i = 0; i < lower.length() && b.length() < MarketProtocol.MK_QUERY_MAX; i++) {
            char c = lower.charAt(i);
            if (c == ' ') {
                if (b.length() > 0 && b.charAt(b.length() - 1) != ' ') {
                    b.append(' ');
                }
            } else if (" abcdefghijklmnopqrstuvwxyz0123456789'-".indexOf(c) >= 0) {
                b.append(c);
            }
        }
        return b.toString().trim();
    }

    /**
     * Pack the cleaned query three characters per int in base 40, first character most significant,
     * code 0 as padding.
     */
    static int[] encodeQuery(String clean) {
        // This is the ceiling of length over three, with at least one int, so an empty query still
        // yields a single 0.
        int args = Math.max(1, (clean.length() + 3 - 1) / 3);
        int[] out = new int[args];
        for (int i = 0; i < args * 3; i++) {
            // Codes are the alphabet index plus one, so space is 1, 'a' is 2 and '-' is 39, which
            // leaves 0 free for padding. The input is expected to be cleanQuery output. For "ab"
            // the codes are 2, 3 and 0, giving (2*40+3)*40+0 = 3320, and three characters always
            // stay below 64,000.
            int c = i < clean.length() ? " abcdefghijklmnopqrstuvwxyz0123456789'-".indexOf(clean.charAt(i)) + 1 : 0;
            out[i / 3] = out[i / 3] * 40 + c;
        }
        return out;
    }

    /**
     * Split a value into the {@code (units, remainder)} pair the wire form expects, with the remainder below
     * one {@link MarketProtocol#MK_SPLIT}.
     */
    static int[] split(long v) {
        // Negative values clamp to 0, so -5 gives {0, 0}, and 2,500,000 gives {2, 500000}.
        long c = Math.max(0, v);
        return new int[]{(int) (c / MarketProtocol.MK_SPLIT), (int) (c % MarketProtocol.MK_SPLIT)};
    }
}
