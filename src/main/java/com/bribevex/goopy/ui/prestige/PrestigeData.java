/*
 * Keeps a process-wide array of prestige counts per skill and decodes the two prestige frames.
 * readCounts turns a count list into a 23-entry array, which setCounts publishes by swapping a
 * volatile reference. count() reads whichever array is current. State.read decodes the full
 * snapshot, and State.counts pulls the per-skill counts out of it. shortNumber and number format
 * large values for display.
 */
package com.bribevex.goopy.ui.prestige;

import com.bribevex.goopy.ui.GoopyUiReader;

/**
 * Prestige data: skill names, the per-skill count mirror, and the wire readers for the
 * prestige frames.
 */
public final class PrestigeData {

    private PrestigeData() {
    }

    /**
     * Index in this array is the skill id used throughout, 0 through 22, matching PR_SKILLS and
     * the 23-slot counts array.
     */
    public static final String[] NAMES = {"Attack", "Defence", "Strength", "Hitpoints", "Ranged", "Prayer", "Magic",
            "Cooking", "Woodcutting", "Fletching", "Fishing", "Firemaking", "Crafting", "Smithing", "Mining",
            "Herblore", "Agility", "Thieving", "Slayer", "Farming", "Runecrafting", "Construction", "Hunter"};

    /** Skill shown in each grid cell; -1 leaves the cell empty. */
    public static final int[] GRID = {0, 3, 14, 2, 16, 13, 1, 15, 10, 4, 17, 7, 5, 12, 11, 6, 9, 8, 20, 18, 19, 21, 22,
            -1};

    /** Latest prestige count per skill. */
    private static volatile int[] counts = new int[23];

    /** Prestige count of a skill. Out-of-range reads 0. */
    public static int count(final int skill) {
        // Reads the volatile field once, so the bounds check and the index use the same array even
        // if setCounts swaps it in between.
        final int[] c = counts;
        return skill >= 0 && skill < c.length ? c[skill] : 0;
    }

    /**
     * Stores the given array itself without copying it, so the caller must not change it
     * afterward.
     */
    static void setCounts(final int[] c) {
        counts = c;
    }

    static void resetCounts() {
        // A fresh zeroed array makes every count read 0.
        counts = new int[23];
    }

    // ---- wire helpers ----

    /** Reads a count list; entries beyond the known skills are skipped. */
    static int[] readCounts(final GoopyUiReader in) throws GoopyUiReader.MalformedException {
        // The list length is one byte, and any length above 64 is rejected as malformed.
        final int n = in.u8();
        if (n > 64) {
            throw new GoopyUiReader.MalformedException("skills " + n);
        }
        final int[] c = new int[PrestigeProtocol.PR_SKILLS];
        // Every entry is consumed so the reader stays aligned, but only the first 23 are kept. For
        // example, n=30 reads 30 bytes and drops the last 7, while n=5 leaves skills 5 to 22 at 0.
        for (int i = 0; i < n; i++) {
            final int v = in.u8();
            if (i < c.length) {
                c[i] = v;
            }
        }
        return c;
    }

    /** Unsigned 32-bit value read as two u16 halves, high half first. */
    private static long u32(final GoopyUiReader in) throws GoopyUiReader.MalformedException {
        // The cast to long before shifting keeps a high half above 0x7FFF from turning negative.
        // For example, halves 0x0001 and 0x86A0 give 0x186A0, which is 100000.
        return ((long) in.u16() << 16) | in.u16();
    }

    /** One row of {@link State#skills}. */
    public static final class Skill {
        public int prestige;
        public int level;
        public int kind;
        public int state;
        public long earned;
        public long required;
        public String now = "";
        public String next = "";

        public boolean ready() {
            return state == PrestigeProtocol.PR_SKILL_READY;
        }

        public boolean maxed() {
            return state == PrestigeProtocol.PR_SKILL_MAXED;
        }
    }

    /** The detailed snapshot. */
    public static final class State {
        public int flags;
        public int focus;
        public int max;
        public int reqLevel;
        public long reqXp;
        public int total;
        /**
         * Slots stay null until read fills them, and readyCount and counts() expect all 23 to be
         * set.
         */
        public final Skill[] skills = new Skill[PrestigeProtocol.PR_SKILLS];
        public String hint = "";

        public boolean open() {
            return (flags & PrestigeProtocol.PR_FLAG_OPEN) != 0;
        }

        public boolean enabled() {
            return (flags & PrestigeProtocol.PR_FLAG_ENABLED) != 0;
        }

        public boolean pvp() {
            return (flags & PrestigeProtocol.PR_FLAG_PVP) != 0;
        }

        public boolean placeOk() {
            return (flags & PrestigeProtocol.PR_FLAG_PLACE_OK) != 0;
        }

        public int readyCount() {
            int n = 0;
            for (final Skill s : skills) {
                n += s.ready() ? 1 : 0;
            }
            return n;
        }

        public int[] counts() {
            final int[] c = new int[PrestigeProtocol.PR_SKILLS];
            for (int i = 0; i < c.length; i++) {
                c[i] = skills[i].prestige;
            }
            return c;
        }

        /** Reads the detailed snapshot; throws on a wrong skill count. An out-of-range focus becomes none. */
        static State read(final GoopyUiReader in) throws GoopyUiReader.MalformedException {
            final State s = new State();
            // Field order on the wire: four single bytes, then reqXp as u32, total as u16, the
            // skill count, one row per skill, and finally the hint text.
            s.flags = in.u8();
            s.focus = in.u8();
            s.max = in.u8();
            s.reqLevel = in.u8();
            s.reqXp = u32(in);
            s.total = in.u16();
            final int n = in.u8();
            // The detailed frame must carry exactly 23 rows, unlike readCounts, which accepts
            // other lengths.
            if (n != PrestigeProtocol.PR_SKILLS) {
                throw new GoopyUiReader.MalformedException("skills " + n);
            }
            for (int i = 0; i < n; i++) {
                final Skill k = new Skill();
                k.prestige = in.u8();
                k.level = in.u8();
                k.kind = in.u8();
                k.state = in.u8();
                k.earned = u32(in);
                k.required = u32(in);
                k.now = in.str(PrestigeProtocol.PR_BONUS_MAX);
                k.next = in.str(PrestigeProtocol.PR_BONUS_MAX);
                s.skills[i] = k;
            }
            s.hint = in.str(PrestigeProtocol.PR_TEXT_MAX);
            // The value 255 stays as "none" and 0 to 22 stay as they are, but any value from 23 to
            // 254 (for example 30) is replaced with 255.
            if (s.focus != PrestigeProtocol.PR_NONE && s.focus >= PrestigeProtocol.PR_SKILLS) {
                s.focus = PrestigeProtocol.PR_NONE;
            }
            return s;
        }
    }

    /** 1234567 -> "1.2M", 152000 -> "152k", 980 -> "980". */
    public static String shortNumber(final long n) {
        // At 999950 the M form already rounds to "1.0M" (0.99995 becomes "1.0"). For example,
        // 1234567 gives 1.234567, which becomes "1.2M".
        if (n >= 999950) {
            return trim(n / 1000000.0) + "M";
        }
        // Values from 10000 to 999949 become k; below 10000 the full grouped number is shown, so
        // 9999 gives "9,999".
        if (n >= 10000) {
            // 152000 gives 152.0, and trim drops the ".0" to make "152k". 15000 keeps "15.0k"
            // because trim only drops it at 100 or more.
            return trim(n / 1000.0) + "k";
        }
        return number(n);
    }

    /** 2800 -> "2,800". */
    public static String number(final long n) {
        // The grouping separator comes from the default locale. Negative values also land here,
        // since both thresholds above fail.
        return String.format("%,d", n);
    }

    private static String trim(final double v) {
        final String s = String.format("%.1f", v);
        // The ".0" is removed only when v is at least 100, so small values keep one decimal and
        // stay visibly fractional, for example "1.0M" or "15.0k".
        return s.endsWith(".0") && v >= 100 ? s.substring(0, s.length() - 2) : s;
    }
}
