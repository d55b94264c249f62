/*
 * Plain holder types for collection log frames, the decoders that fill them from a GoopyUiReader,
 * and the encoder that turns a search string into ints. Each read method takes fields in a fixed
 * wire order, so moving any read shifts every later field. readIndex checks category and entry
 * references against the lists read before them and throws MalformedException on a bad reference
 * or count. cleanQuery must run before encodeQuery, which assumes every character is in the
 * alphabet.
 */
package com.bribevex.goopy.ui.collectionlog;

import com.bribevex.goopy.ui.GoopyUiReader;

/** Decoded collection log frames. Counts and string lengths are validated
 *  while reading. */
final class CollectionLogData
{
    private CollectionLogData() {}

    /**
     * Entries are stored by position and each entry's id is its array slot, so entry(id) is a
     * direct index.
     */
    static final class Index
    {
        int revision;
        boolean open;
        int filter;
        int selected; // entry id, or 0xFFFF
        String[] groups;
        int[] groupIcons;
        String[] categories;
        int[] categoryGroup;
        Entry[] entries;

        /**
         * Looks up the group through the entry's category; readIndex has already checked that both
         * indices are in range.
         */
        int group(Entry e) { return categoryGroup[e.category]; }

        /** Summed owned/total for one group. */
        int[] groupProgress(int g)
        {
            // Makes one linear pass over every entry; a group with no entries yields {0, 0}, so
            // any caller dividing got by total has to handle a zero total.
            int got = 0, total = 0;
            for (Entry e : entries)
            {
                if (group(e) == g)
                {
                    got += e.obtained;
                    total += e.total;
                }
            }
            return new int[]{got, total};
        }

        int[] overall()
        {
            // Sums like groupProgress but without the group filter, and also gives {0, 0} when
            // there are no entries.
            int got = 0, total = 0;
            for (Entry e : entries)
            {
                got += e.obtained;
                total += e.total;
            }
            return new int[]{got, total};
        }

        Entry entry(int id)
        {
            // Any out-of-range id, including the 0xFFFF no-selection value, gives null instead of
            // throwing.
            return id >= 0 && id < entries.length ? entries[id] : null;
        }
    }

    static final class Entry
    {
        int id;
        int category;
        String name;
        int icon;
        int obtained;
        int total;
        int flags;  // 1 complete
        boolean complete() { return (flags & 1) != 0; }
    }

    static final class Detail
    {
        int revision;
        int id;
        int flags; // 1 complete, 2 has kc, 4 has reward
        int obtained;
        int total;
        long kc;
        String kcLabel;
        String reward;
        Item[] items;

        boolean complete() { return (flags & 1) != 0; }
        boolean hasKc() { return (flags & 2) != 0; }

        /** Requires both the reward flag and non-empty reward text. */
        boolean rewardAvailable()
        {
            return (flags & 4) != 0 && reward != null && !reward.isEmpty();
        }
    }

    static final class Item
    {
        int id;
        String name;
        boolean unlocked;
        long count;
        int day;
    }

    static final class Results
    {
        int revision;
        String query;
        int total;
        Hit[] hits;
    }

    static final class Hit
    {
        int entry;
        int item;       // 0xFFFF => an entry's own name matched
        String itemName;
        boolean unlocked;

        boolean isEntry() { return item == 0xFFFF; }
    }

    static final class NewItem
    {
        int entry;
        int item;
        String itemName;
        String entryName;
        int obtained;
        int total;
        int flags;

        boolean pageComplete() { return (flags & 1) != 0; }
    }

    /* ---- decoding --------------------------------------------------------- */

    private static long u32(GoopyUiReader in) throws GoopyUiReader.MalformedException
    {
        // Joins two u16 reads, high half first, into an unsigned 32-bit value held in a long so it
        // cannot turn negative; for example, 0x0001 then 0x0002 gives 65538.
        long hi = in.u16();
        return (hi << 16) | in.u16();
    }

    static Index readIndex(GoopyUiReader in) throws GoopyUiReader.MalformedException
    {
        Index x = new Index();
        x.revision = in.u16();
        x.open = (in.u8() & 1) != 0;
        x.filter = in.u8();
        // A filter value above 2 does not fail the frame; it falls back to 0.
        if (x.filter > 2)
        {
            x.filter = 0;
        }
        x.selected = in.u16();

        int ng = in.count8(8);
        x.groups = new String[ng];
        x.groupIcons = new int[ng];
        for (int i = 0; i < ng; i++)
        {
            x.groups[i] = in.str(16);
            x.groupIcons[i] = in.u16();
        }

        int nc = in.count8(32);
        x.categories = new String[nc];
        x.categoryGroup = new int[nc];
        for (int i = 0; i < nc; i++)
        {
            x.categories[i] = in.str(24);
            int g = in.u8();
            // Groups are read before categories so each category's group byte can be checked
            // against their count here.
            if (g >= ng)
            {
                throw new GoopyUiReader.MalformedException("category group " + g);
            }
            x.categoryGroup[i] = g;
        }

        // The count reads for groups, categories and entries take 8, 32 and 250 as their limit
        // arguments.
        int ne = in.count16(250);
        x.entries = new Entry[ne];
        for (int i = 0; i < ne; i++)
        {
            Entry e = new Entry();
            e.id = i;
            e.category = in.u8();
            if (e.category >= nc)
            {
                throw new GoopyUiReader.MalformedException("entry category " + e.category);
            }
            e.name = in.str(32);
            e.icon = in.u16();
            e.obtained = in.u16();
            e.total = in.u16();
            e.flags = in.u8();
            // An entry may list at most 200 items and may never have more obtained than total; any
            // violation aborts the whole frame.
            if (e.total > 200 || e.obtained > e.total)
            {
                throw new GoopyUiReader.MalformedException("entry counts " + e.obtained + "/" + e.total);
            }
            x.entries[i] = e;
        }
        // A bad selection is cleared instead of failing the frame, so entry(selected) then returns
        // null.
        if (x.selected != 0xFFFF && x.selected >= ne)
        {
            x.selected = 0xFFFF; // out of range: nothing selected
        }
        return x;
    }

    static Detail readDetail(GoopyUiReader in) throws GoopyUiReader.MalformedException
    {
        Detail d = new Detail();
        d.revision = in.u16();
        d.id = in.u16();
        d.flags = in.u8();
        d.obtained = in.u16();
        d.total = in.u16();
        d.kc = u32(in);
        d.kcLabel = in.str(12);
        d.reward = in.str(48);
        // The item count is read separately from total and is never compared with it.
        int n = in.count16(200);
        d.items = new Item[n];
        for (int i = 0; i < n; i++)
        {
            Item it = new Item();
            it.id = in.u16();
            it.name = in.str(40);
            it.unlocked = in.u8() != 0;
            it.count = u32(in);
            it.day = in.u16();
            d.items[i] = it;
        }
        // Counts are checked only after every item is read, so the whole frame has been consumed
        // before the exception is thrown.
        if (d.total > 200
                || d.obtained > d.total)
        {
            throw new GoopyUiReader.MalformedException("detail counts " + d.obtained + "/" + d.total);
        }
        return d;
    }

    static Results readResults(GoopyUiReader in) throws GoopyUiReader.MalformedException
    {
        Results r = new Results();
        r.revision = in.u16();
        r.query = in.str(12);
        // total comes from the frame itself and is not compared with the number of hits that
        // follow.
        r.total = in.u16();
        int n = in.count16(60);
        r.hits = new Hit[n];
        for (int i = 0; i < n; i++)
        {
            Hit h = new Hit();
            h.entry = in.u16();
            h.item = in.u16();
            h.itemName = in.str(40);
            h.unlocked = in.u8() != 0;
            r.hits[i] = h;
        }
        return r;
    }

    static NewItem readNewItem(GoopyUiReader in) throws GoopyUiReader.MalformedException
    {
        NewItem n = new NewItem();
        n.entry = in.u16();
        n.item = in.u16();
        n.itemName = in.str(40);
        n.entryName = in.str(32);
        n.obtained = in.u16();
        n.total = in.u16();
        n.flags = in.u8();
        // Applies the same limits as index entries: total at most 200 and obtained not above
        // total.
        if (n.obtained > n.total || n.total > 200)
        {
            throw new GoopyUiReader.MalformedException("new item counts");
        }
        return n;
    }

    /* ---- query encoding --------------------------------------------------- */

    private static final String ALPHABET = " abcdefghijklmnopqrstuvwxyz0123456789'-";

    /** Lower-cases the input, keeps only characters of the wire alphabet,
     *  caps the result at 12 characters and trims it. */
    static String cleanQuery(String text)
    {
        StringBuilder b = new StringBuilder();
        String lower = text == null ? "" : text.toLowerCase();
        // The 12-character cap counts kept characters before trimming, so leading or trailing
        // spaces use up room and the result can be shorter than 12; null input gives an empty
        // string.
        for (int i = 0; i < lower.length() && b.length() < 12; i++)
        {
            if (ALPHABET.indexOf(lower.charAt(i)) >= 0)
            {
                b.append(lower.charAt(i));
            }
        }
        return b.toString().trim();
    }

    /** Packs three characters per int in base 40, with 0 as padding. */
    static int[] encodeQuery(String clean)
    {
        // Rounds the length up to whole groups of three and keeps at least one int, so an empty
        // query still yields {0}, and 12 characters give 4 ints.
        int args = Math.max(1, (clean.length()
                + 3 - 1) / 3);
        int[] out = new int[args];
        for (int i = 0; i < args * 3; i++)
        {
            // Each code is the alphabet index plus one, so space is 1 and 0 is kept for padding;
            // every code stays below 40, so three fit in one int. Example: "ab" gives 2, then 2 *
            // 40 + 3 = 83, then 83 * 40 = 3320.
            int c = i < clean.length() ? ALPHABET.indexOf(clean.charAt(i)) + 1 : 0;
            out[i / 3] =
                    out[i / 3] * 40 + c;
        }
        return out;
    }

}
