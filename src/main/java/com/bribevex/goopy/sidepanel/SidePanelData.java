package com.bribevex.goopy.sidepanel;

import com.bribevex.goopy.ui.GoopyUiReader;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Plain state the side panels render from, plus the decoding of the
 * payloads it is built from and a few display helpers.
 *
 * All fields are immutable values.
 */
public final class SidePanelData {

    /**
     * Holder of static decoders and helpers only; never instantiated.
     */
    private SidePanelData() {
    }

    /**
     * One support/home link. Only urls cleared by
     * {@link #safeWebLink(String)} ever reach this class.
     */
    public static final class Link {
        public final int kind;
        /** Short button label the server chose. */
        public final String label;
        public final String url;

        public Link(int kind, String label, String url) {
            this.kind = kind;
            this.label = label;
            this.url = url;
        }
    }

    /** Slayer assignment and counters as the server last sent them. */
    public static final class Slayer {
        public final boolean hasTask;
        public final boolean bossTask;
        /** Target name. */
        public final String task;
        /** The task's own location line. */
        public final String where;
        /** Assigner tag shown after the name. */
        public final String tier;
        public final int amount;
        public final int done;
        public final int streak;
        public final int bestStreak;
        public final long points;
        public final long completed;

        public Slayer(int flags, String task, String where, String tier, int amount, int done,
                      int streak, int bestStreak, long points, long completed) {
            // Flag bit 0 means a task is assigned; bit 1 marks it as a boss task.
            this.hasTask = (flags & 1) != 0;
            this.bossTask = (flags & 2) != 0;
            this.task = task;
            this.where = where;
            this.tier = tier;
            this.amount = amount;
            this.done = done;
            this.streak = streak;
            this.bestStreak = bestStreak;
            this.points = points;
            this.completed = completed;
        }

        public int left() {
            // Clamped so a kill count above the amount reads 0, not a negative number.
            return Math.max(0, amount - done);
        }
    }

    /**
     * A boss timer (unsigned seconds; 65535 = no countdown). The server
     * sends a snapshot and the client counts down locally.
     */
    public static final class Boss {
        public final int npcId;
        public final String name;
        public final long kills;
        /** Snapshot in seconds, or 65535 for no countdown. */
        public final int secondsLeft;
        /** {@link System#currentTimeMillis()} when the snapshot arrived. */
        public final long receivedAt;

        public Boss(int npcId, String name, long kills, int secondsLeft, long receivedAt) {
            this.npcId = npcId;
            this.name = name;
            this.kills = kills;
            this.secondsLeft = secondsLeft;
            this.receivedAt = receivedAt;
        }

        public boolean hasTimer() {
            // 65535 is the largest u16 value and is reserved as "no countdown".
            return secondsLeft != 65535;
        }

        /** Countdown evaluated at {@code now}: seconds left, -1 without a timer. */
        public long secondsLeftAt(long now) {
            if (!hasTimer()) {
                return -1;
            }
            // Whole seconds since arrival, never negative, so a clock set back cannot add time.
            // Example: 90 s sent, 30.5 s later gives 60.
            long elapsed = Math.max(0, (now - receivedAt) / 1000);
            return Math.max(0, secondsLeft - elapsed);
        }
    }

    /** One drop line. */
    public static final class LootItem {
        public final int itemId;
        public final String name;
        public final long amount;
        /** Value per item. */
        public final long unitValue;

        public LootItem(int itemId, String name, long amount, long unitValue) {
            this.itemId = itemId;
            this.name = name;
            this.amount = amount;
            this.unitValue = unitValue;
        }

        public long value() {
            return mulSat(amount, unitValue);
        }
    }

    /** The newest drop, with its items. */
    public static final class Loot {
        public final int npcId;
        public final String npcName;
        public final List<LootItem> items;

        public Loot(int npcId, String npcName, List<LootItem> items) {
            this.npcId = npcId;
            this.npcName = npcName;
            // The decoders pass a fresh list they don't keep, so this read-only view is the only
            // handle on it.
            this.items = Collections.unmodifiableList(items);
        }
    }

    /** A live item search result. */
    public static final class Price {
        public final int itemId;
        public final String name;
        public final long last;
        public final long avgWeek;
        public final long soldWeek;
        public final long shop;

        public Price(int itemId, String name, long last, long avgWeek, long soldWeek, long shop) {
            this.itemId = itemId;
            this.name = name;
            this.last = last;
            this.avgWeek = avgWeek;
            this.soldWeek = soldWeek;
            this.shop = shop;
        }
    }

    /** The server's latest search result set for {@link #query}. */
    public static final class Prices {
        /** The normalised form the result is for. */
        public final String query;
        public final boolean more;
        public final List<Price> results;

        public Prices(String query, boolean more, List<Price> results) {
            this.query = query;
            this.more = more;
            this.results = Collections.unmodifiableList(results);
        }
    }

    /**
     * The goopy quest journal: state and chapter, one chapter name, a
     * "what do I do now" line, a hint, and the current chapter's
     * checklist (done flags in the server's order).
     */
    public static final class Quest {
        /** 0 not started, 1 in progress, 2 complete. */
        public final int state;
        public final int chapter;
        public final String chapterName;
        public final String step;
        public final String next;
        public final String hint;
        public final List<String> tasks;
        public final List<Boolean> done;

        public Quest(int state, int chapter, String chapterName, String step, String next,
                     String hint, List<String> tasks, List<Boolean> done) {
            this.state = state;
            this.chapter = chapter;
            this.chapterName = chapterName;
            this.step = step;
            this.next = next;
            this.hint = hint;
            this.tasks = Collections.unmodifiableList(tasks);
            this.done = Collections.unmodifiableList(done);
        }

        public boolean started() {
            return state != 0;
        }

        public boolean complete() {
            return state == 2;
        }
    }

    // ---- unsigned readers (built from u16 reads) ----

    public static long u32(GoopyUiReader in) throws GoopyUiReader.MalformedException {
        // High word first. The long cast matters: an int shift would go negative for a high word
        // of 0x8000 or more.
        return ((long) in.u16() << 16) | in.u16();
    }

    public static long u48(GoopyUiReader in) throws GoopyUiReader.MalformedException {
        // Without the long cast, an int shifted by 32 is not shifted at all in Java, so the top
        // word would be OR-ed into the low bits.
        return ((long) in.u16() << 32) | ((long) in.u16() << 16) | in.u16();
    }

    // ---- support links ----

    /** "https://" or "http://" followed by a non-empty host, bounded and
     *  space-free. */
    public static boolean safeWebLink(String url) {
        // The 120-character bound matches the str(120) read in links().
        if (url == null || url.contains(" ") || url.length() > 120) {
            return false;
        }
        // Lowercased only for the scheme check. The stored url keeps its original case.
        String l = url.toLowerCase(Locale.ROOT);
        String rest = l.startsWith("https://") ? l.substring(8)
                : l.startsWith("http://") ? l.substring(7) : null;
        return rest != null && !rest.isEmpty() && rest.charAt(0) != '/' && rest.charAt(0) != '@';
    }

    /** The link list, safety-filtered. */
    public static List<Link> links(GoopyUiReader in) throws GoopyUiReader.MalformedException {
        int n = in.count8(8);
        List<Link> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            int kind = in.u8();
            String label = in.str(16);
            String url = in.str(120);
            // Each entry is read in full even when it is dropped, keeping the stream aligned for
            // the next one.
            if (safeWebLink(url)) {
                out.add(new Link(kind, label, url));
            }
        }
        return out;
    }

    // ---- slayer state ----

    public static Slayer slayer(GoopyUiReader in) throws GoopyUiReader.MalformedException {
        // Field order must match the server's payload byte for byte.
        int flags = in.u8();
        String task = in.str(40);
        String where = in.str(60);
        String tier = in.str(16);
        int amount = in.u16();
        int done = in.u16();
        int streak = in.u16();
        int best = in.u16();
        long points = u32(in);
        long completed = u32(in);
        return new Slayer(flags, task, where, tier, amount, done, streak, best, points, completed);
    }

    // ---- boss timers ----

    public static List<Boss> bosses(GoopyUiReader in, long now)
            throws GoopyUiReader.MalformedException {
        int n = in.count8(60);
        List<Boss> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            int id = in.u16();
            String name = in.str(32);
            long kc = u32(in);
            int secs = in.u16();
            // Every boss in one payload shares the same receivedAt, the decode time.
            out.add(new Boss(id, name, kc, secs, now));
        }
        return out;
    }

    // ---- live loot ----

    public static Loot loot(GoopyUiReader in) throws GoopyUiReader.MalformedException {
        int npcId = in.u16();
        String npc = in.str(32);
        int n = in.count8(40);
        List<LootItem> items = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            int id = in.u16();
            String name = in.str(40);
            long amount = u32(in);
            long value = u48(in);
            items.add(new LootItem(id, name, amount, value));
        }
        return new Loot(npcId, npc, items);
    }

    public static Prices prices(GoopyUiReader in) throws GoopyUiReader.MalformedException {
        String q = in.str(12);
        int flags = in.u8();
        int n = in.count8(10);
        List<Price> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            int id = in.u16();
            String name = in.str(40);
            long last = u48(in);
            long avg = u48(in);
            long vol = u32(in);
            long shop = u48(in);
            out.add(new Price(id, name, last, avg, vol, shop));
        }
        // Flag bit 0 says the server has more results than it sent.
        return new Prices(q, (flags & 1) != 0, out);
    }

    // ---- quest journal ----

    public static Quest quest(GoopyUiReader in) throws GoopyUiReader.MalformedException {
        int state = in.u8();
        int chapter = in.u8();
        String chapterName = in.str(40);
        String step = in.str(40);
        String next = in.str(200);
        String hint = in.str(200);
        int n = in.count8(8);
        List<String> tasks = new ArrayList<>(n);
        List<Boolean> done = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // In each entry the done byte comes before the task text.
            done.add(in.u8() != 0);
            tasks.add(in.str(60));
        }
        // Checked only after the whole payload is consumed. The chapter number is not
        // range-checked here; the panel clamps it.
        if (state > 2) {
            throw new GoopyUiReader.MalformedException("quest state " + state);
        }
        return new Quest(state, chapter, chapterName, step, next, hint, tasks, done);
    }

    // ---- query encoding ----

    /** Lowercase, only characters of the query alphabet survive, no
     *  leading or repeated spaces, at most 12 characters. */
    public static String cleanQuery(String text) {
        StringBuilder b = new StringBuilder();
        String lower = text == null ? "" : text.toLowerCase(Locale.ROOT);
        // Stops at 12 kept characters, e.g. "  Dragon   bones!!" gives "dragon bones".
        for (int i = 0; i < lower.length() && b.length() < 12; i++) {
            char c = lower.charAt(i);
            // Drops leading spaces and any space following a kept space. Dropped symbols never
            // separate two spaces, so "a ! b" gives "a b".
            if (c == ' ' && (b.length() == 0 || b.charAt(b.length() - 1) == ' ')) {
                continue;
            }
            if (" abcdefghijklmnopqrstuvwxyz0123456789'-".indexOf(c) < 0) {
                continue;
            }
            b.append(c);
        }
        // Removes a single trailing space left when the input or the 12-character cap ends just
        // after a space.
        return b.toString().trim();
    }

    /** Packs the cleaned query three characters to an int in base 40
     *  (0 = padding, 1 = space ... 39 = '-'). Always at least one
     *  (possibly all-zero) chunk. */
    public static int[] encodeQuery(String clean) {
        // Ceiling of length / 3 with a minimum of one chunk: "abcd" gives 2 chunks and "" gives 1.
        int args = Math.max(1, (clean.length() + 3 - 1) / 3);
        int[] out = new int[args];
        for (int i = 0; i < args * 3; i++) {
            // Requires cleaned input. A character outside the alphabet maps to 0, the same value
            // as padding.
            int c = i < clean.length()
                    ? " abcdefghijklmnopqrstuvwxyz0123456789'-".indexOf(clean.charAt(i)) + 1
                    : 0;
            // Most significant character first; the largest chunk, 39*1600 + 39*40 + 39 = 63999,
            // fits in 16 bits. Example: "ab" is (2*40 + 3)*40 + 0 = 3320.
            out[i / 3] = out[i / 3] * 40 + c;
        }
        return out;
    }

    // ---- display helpers ----

    static long mulSat(long a, long b) {
        // A non-positive factor counts as zero value.
        if (a <= 0 || b <= 0) {
            return 0;
        }
        // Saturates at Long.MAX_VALUE instead of wrapping.
        return a > Long.MAX_VALUE / b ? Long.MAX_VALUE : a * b;
    }

    /** Short amount: values under 1000 shown exact, larger ones truncated
     *  to K, M or B with fewer decimals as the mantissa grows
     *  (1,234 -> "1.2K", 1,234,567 -> "1.23M"). */
    public static String shortAmount(long n) {
        if (n < 0) {
            return "-" + shortAmount(-n);
        }
        if (n < 1000) {
            return Long.toString(n);
        }
        if (n < 1_000_000) {
            // One decimal below 100K: 99,999 gives "99.9K" and 123,456 gives "123K".
            return trim(n / 1e3, n < 100_000 ? 1 : 0) + "K";
        }
        if (n < 1_000_000_000) {
            // 12,345,678 gives "12.3M" and 123,456,789 gives "123M".
            return trim(n / 1e6, n < 10_000_000 ? 2 : n < 100_000_000 ? 1 : 0) + "M";
        }
        // Two decimals below 10B, one above: 12,345,678,901 gives "12.3B".
        return trim(n / 1e9, n < 10_000_000_000L ? 2 : 1) + "B";
    }

    private static String trim(double v, int decimals) {
        // Truncate (floor), never round.
        String s = String.format(Locale.ROOT, "%." + decimals + "f",
                BigDecimal.valueOf(v).setScale(decimals, RoundingMode.FLOOR));
        // Strips trailing zeros and a bare dot ("2.00" gives "2"). Only when a dot exists, so
        // "100" keeps its zeros.
        if (s.indexOf('.') >= 0) {
            s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        return s;
    }

    /** Thousands separators for exact figures. */
    public static String commas(long n) {
        return String.format(Locale.ROOT, "%,d", n);
    }

    /** Compact duration: "45s", "12m", "7h 05m", "3d 4h"; empty when negative. */
    public static String duration(long ms) {
        if (ms < 0) {
            return "";
        }
        // Every unit truncates: 59,999 ms gives "59s".
        long s = ms / 1000;
        if (s < 60) {
            return s + "s";
        }
        long m = s / 60;
        if (m < 60) {
            return m + "m";
        }
        long h = m / 60;
        // Below two days shows hours and padded minutes (25 h gives "25h 00m"); from 48 h on, days
        // and hours.
        if (h < 48) {
            return h + "h " + String.format(Locale.ROOT, "%02d", m % 60) + "m";
        }
        return (h / 24) + "d " + (h % 24) + "h";
    }

    /** M:SS countdown (h:MM:SS past the hour). */
    public static String clock(long seconds) {
        // Negative input clamps to "0:00". Example: 3725 gives "1:02:05".
        long s = Math.max(0, seconds);
        if (s >= 3600) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
        }
        return String.format(Locale.ROOT, "%d:%02d", s / 60, s % 60);
    }
}
