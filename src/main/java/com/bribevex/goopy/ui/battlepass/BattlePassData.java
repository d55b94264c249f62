/*
 * Decodes battle-pass packets from a GoopyUiReader into plain field holders. Each static read
 * method pulls fields in a fixed order with no tags, so the order of the in calls is the wire
 * format and must not change. Array sizes come from count8 calls given BattlePassProtocol limits,
 * and a few enum fields are rejected with MalformedException. Table nests Level and Reward
 * records, while State and Challenges store a caller-supplied receive time so secondsLeft can
 * later age their countdowns. Query helpers test flag bits against BattlePassProtocol masks and
 * return 0, -1 or false for out-of-range indexes instead of throwing.
 */
package com.bribevex.goopy.ui.battlepass;

import com.bribevex.goopy.ui.GoopyUiReader;

/**
 * Parsed battle-pass packets.
 *
 * Reads throw {@link GoopyUiReader.MalformedException} on bad input.
 */
final class BattlePassData {
    /**
     * Private constructor: the class only groups static readers and nested record types.
     */
    private BattlePassData() {}

    /** u16hi,u16lo, stored as a long so it can hold values above 2^31. */
    static long u32(GoopyUiReader in) throws GoopyUiReader.MalformedException {
        // Reads the high 16 bits first, then the low 16, and casts to long before the shift so a
        // high half of 32768 or more stays positive. Example: hi 1 and lo 2 give 1 << 16 | 2 =
        // 65538.
        return (long) in.u16() << 16 | in.u16();
    }

    /** One reward on one track. */
    static final class Reward {
        /**
         * After a successful read this is always BP_KIND_ITEM or BP_KIND_UNLOCK.
         */
        int kind;
        int itemId;
        int category;
        int rarity;
        int flags;
        long amount;
        String name;
        String type;

        /**
         * An item reward needs item kind and an id from 1 to 65534; an id of 0 or 65535 means no
         * item, so an item-kind reward with either id reports false.
         */
        boolean item() { return kind == BattlePassProtocol.BP_KIND_ITEM
                && itemId != 65535 && itemId > 0; }
        /**
         * True only when item() is, so the model flag on an unlock reward or an id-less item is
         * ignored.
         */
        boolean model() { return item() && (flags & BattlePassProtocol.BP_REWARD_MODEL) != 0; }

        /**
         * Wire order: kind, itemId, amount, category, rarity, flags, name, type.
         */
        static Reward read(GoopyUiReader in) throws GoopyUiReader.MalformedException {
            Reward r = new Reward();
            r.kind = in.u8();
            r.itemId = in.u16();
            r.amount = u32(in);
            r.category = in.u8();
            // Rarity is clamped down to legendary: a received 9 becomes 4, and lower values pass
            // through unchanged.
            r.rarity = Math.min(BattlePassProtocol.BP_RARITY_LEGENDARY, in.u8());
            r.flags = in.u8();
            r.name = in.str(BattlePassProtocol.BP_NAME_MAX);
            r.type = in.str(BattlePassProtocol.BP_TYPE_MAX);
            // The kind check runs only after every field has been consumed, so when it throws the
            // reader is already past this whole reward.
            if (r.kind != BattlePassProtocol.BP_KIND_ITEM
                    && r.kind != BattlePassProtocol.BP_KIND_UNLOCK) {
                throw new GoopyUiReader.MalformedException("reward kind " + r.kind);
            }
            return r;
        }
    }

    static final class Level {
        int level;
        int flags;
        /**
         * Either track array may be empty when its count is 0.
         */
        Reward[] free;
        Reward[] premium;

        boolean milestone() { return (flags & BattlePassProtocol.BP_LEVEL_MILESTONE) != 0; }
        boolean last() { return (flags & BattlePassProtocol.BP_LEVEL_FINAL) != 0; }

        /**
         * Any track value other than BP_TRACK_PREMIUM, including out-of-range ones, returns the
         * free rewards.
         */
        Reward[] track(int track) {
            return track == BattlePassProtocol.BP_TRACK_PREMIUM ? premium : free;
        }
    }

    /** The season's level table. */
    static final class Table {
        int revision;
        int maxLevel;
        int xpPerLevel;
        String id;
        String name;
        Level[] levels;

        /**
         * Wire order: revision, id, season name, maxLevel, xpPerLevel, then a level count followed
         * by that many levels, each holding a level number, flags, free rewards and premium
         * rewards.
         */
        static Table read(GoopyUiReader in) throws GoopyUiReader.MalformedException {
            Table t = new Table();
            t.revision = in.u16();
            t.id = in.str(BattlePassProtocol.BP_ID_MAX);
            t.name = in.str(BattlePassProtocol.BP_SEASON_NAME_MAX);
            t.maxLevel = in.u8();
            t.xpPerLevel = in.u16();
            int n = in.count8(BattlePassProtocol.BP_MAX_LEVELS);
            t.levels = new Level[n];
            for (int i = 0; i < n; i++) {
                Level l = new Level();
                // The level number comes from the packet, not from i, and nothing checks it
                // against maxLevel or its array position.
                l.level = in.u8();
                l.flags = in.u8();
                l.free = rewards(in);
                l.premium = rewards(in);
                t.levels[i] = l;
            }
            return t;
        }

        private static Reward[] rewards(GoopyUiReader in)
                throws GoopyUiReader.MalformedException {
            // Each track's reward list carries its own count, with BP_MAX_REWARDS passed to count8
            // as the limit.
            int n = in.count8(BattlePassProtocol.BP_MAX_REWARDS);
            Reward[] out = new Reward[n];
            for (int i = 0; i < n; i++) out[i] = Reward.read(in);
            return out;
        }
    }

    /**
     * Per-player pass state.
     *
     * countdown is in seconds as received; secondsLeft counts it down from
     * the receive time.
     */
    static final class State {
        int revision;
        int flags;
        int season;
        int level;
        int maxLevel;
        int xpInto;
        int xpNext;
        int unclaimedFree;
        int unclaimedPremium;
        int tab;
        int passiveToday;
        int passiveCap;
        long countdown;
        long xp;
        /**
         * In milliseconds, since secondsLeft divides the elapsed difference by 1000 before
         * subtracting it from a seconds countdown.
         */
        long receivedAt;
        /**
         * One byte per level, with index 0 holding level 1; the values are BP_LV_* bit masks.
         */
        int[] bits;
        String[] badges;

        boolean open() { return (flags & BattlePassProtocol.BP_STATE_OPEN) != 0; }
        boolean premium() { return (flags & BattlePassProtocol.BP_STATE_PREMIUM) != 0; }
        boolean enabled() { return (flags & BattlePassProtocol.BP_STATE_ENABLED) != 0; }
        boolean claims() { return (flags & BattlePassProtocol.BP_STATE_CLAIMS) != 0; }

        /**
         * Levels are 1-based. With three entries, level 3 reads bits[2], while level 0 or 4 yields
         * 0, so reached, claimed and claimable all report false outside the received range.
         */
        int bits(int level) {
            return level >= 1 && level <= bits.length ? bits[level - 1] : 0;
        }

        boolean reached(int level) {
            return (bits(level) & BattlePassProtocol.BP_LV_REACHED) != 0;
        }

        /**
         * The premium track tests BP_LV_PREMIUM_CLAIMED; any other track value tests
         * BP_LV_FREE_CLAIMED.
         */
        boolean claimed(int track, int level) {
            return (bits(level) & (track == BattlePassProtocol.BP_TRACK_PREMIUM
                    ? BattlePassProtocol.BP_LV_PREMIUM_CLAIMED
                    : BattlePassProtocol.BP_LV_FREE_CLAIMED)) != 0;
        }

        boolean claimable(int track, int level) {
            return (bits(level) & (track == BattlePassProtocol.BP_TRACK_PREMIUM
                    ? BattlePassProtocol.BP_LV_PREMIUM_CLAIMABLE
                    : BattlePassProtocol.BP_LV_FREE_CLAIMABLE)) != 0;
        }

        /**
         * Sums the two counters as received rather than recounting them from bits.
         */
        int unclaimed() { return unclaimedFree + unclaimedPremium; }

        /** Seconds left, counted down from the receive time. */
        long secondsLeft(long now) {
            // Elapsed time is clamped to zero so a clock that moves backwards never adds time, and
            // integer division drops partial seconds. Example: countdown 120, receivedAt 1000 and
            // now 31500 give 30500 / 1000 = 30, leaving 90; the outer max holds the result at 0
            // once the countdown has passed.
            return Math.max(0, countdown - Math.max(0, now - receivedAt) / 1000L);
        }

        /**
         * Wire order: revision, flags, season, countdown, level, maxLevel, xpInto, xpNext, total
         * xp, the two unclaimed counts, tab, passive today and cap, then the level bit list and
         * the badge names.
         */
        static State read(GoopyUiReader in, long now)
                throws GoopyUiReader.MalformedException {
            State s = new State();
            s.revision = in.u16();
            s.flags = in.u8();
            s.season = in.u8();
            s.countdown = u32(in);
            s.level = in.u8();
            s.maxLevel = in.u8();
            s.xpInto = in.u16();
            s.xpNext = in.u16();
            s.xp = u32(in);
            s.unclaimedFree = in.u8();
            s.unclaimedPremium = in.u8();
            // Clamped to the last tab index, 3, so a received 7 selects the wardrobe tab.
            s.tab = Math.min(BattlePassProtocol.BP_TAB_COUNT - 1, in.u8());
            s.passiveToday = in.u16();
            s.passiveCap = in.u16();
            int n = in.count8(BattlePassProtocol.BP_MAX_LEVELS);
            s.bits = new int[n];
            for (int i = 0; i < n; i++) s.bits[i] = in.u8();
            int b = in.count8(BattlePassProtocol.BP_MAX_BADGES);
            s.badges = new String[b];
            for (int i = 0; i < b; i++) s.badges[i] = in.str(BattlePassProtocol.BP_NAME_MAX);
            // The time comes from the caller, and later secondsLeft calls must pass a value from
            // the same millisecond clock.
            s.receivedAt = now;
            return s;
        }
    }

    static final class Challenge {
        int category;
        int progress;
        int target;
        int xp;
        boolean completed;
        String name;
        String description;
    }

    static final class Challenges {
        long dailyReset;
        long weeklyReset;
        long receivedAt;
        Challenge[] daily;
        Challenge[] weekly;

        /**
         * Uses the same aging rule as State.secondsLeft, taking weeklyReset when weeklyList is
         * true and dailyReset otherwise; both lists share one receivedAt.
         */
        long secondsLeft(boolean weeklyList, long now) {
            long reset = weeklyList ? weeklyReset : dailyReset;
            return Math.max(0, reset - Math.max(0, now - receivedAt) / 1000L);
        }

        /**
         * Wire order: daily reset, weekly reset, daily list, weekly list.
         */
        static Challenges read(GoopyUiReader in, long now)
                throws GoopyUiReader.MalformedException {
            Challenges c = new Challenges();
            c.dailyReset = u32(in);
            c.weeklyReset = u32(in);
            c.daily = list(in);
            c.weekly = list(in);
            c.receivedAt = now;
            return c;
        }

        /**
         * Each challenge holds category, name, description, progress, target, xp and a completion
         * byte, where any nonzero value means completed.
         */
        private static Challenge[] list(GoopyUiReader in)
                throws GoopyUiReader.MalformedException {
            int n = in.count8(BattlePassProtocol.BP_MAX_CHALLENGES);
            Challenge[] out = new Challenge[n];
            for (int i = 0; i < n; i++) {
                Challenge c = new Challenge();
                c.category = in.u8();
                c.name = in.str(BattlePassProtocol.BP_CH_NAME_MAX);
                c.description = in.str(BattlePassProtocol.BP_CH_DESC_MAX);
                c.progress = in.u16();
                c.target = in.u16();
                c.xp = in.u16();
                c.completed = in.u8() != 0;
                out[i] = c;
            }
            return out;
        }
    }

    /** One tracker row: the handle is (period, id). */
    static final class TrackedLine {
        int period;
        int id;
        int category;
        int progress;
        int target;
        int flags;
        String name;

        boolean weekly() { return period == BattlePassProtocol.BP_PERIOD_WEEKLY; }
        boolean completed() { return (flags & BattlePassProtocol.BP_TRK_COMPLETED) != 0; }

        /**
         * Rows match on period and id only, ignoring progress, name and flags; null never matches.
         */
        boolean same(TrackedLine o) {
            return o != null && o.period == period && o.id == id;
        }
    }

    /**
     * Each row holds period, id, category, name, progress, target and flags; a period other than
     * daily or weekly throws only after the row has been fully read.
     */
    static TrackedLine[] readTracker(GoopyUiReader in)
            throws GoopyUiReader.MalformedException {
        int n = in.count8(BattlePassProtocol.BP_MAX_TRACKED);
        TrackedLine[] out = new TrackedLine[n];
        for (int i = 0; i < n; i++) {
            TrackedLine l = new TrackedLine();
            l.period = in.u8();
            l.id = in.u8();
            l.category = in.u8();
            l.name = in.str(BattlePassProtocol.BP_CH_NAME_MAX);
            l.progress = in.u16();
            l.target = in.u16();
            l.flags = in.u8();
            if (l.period != BattlePassProtocol.BP_PERIOD_DAILY
                    && l.period != BattlePassProtocol.BP_PERIOD_WEEKLY) {
                throw new GoopyUiReader.MalformedException("period " + l.period);
            }
            out[i] = l;
        }
        return out;
    }

    /** Server id + tracked flag for every daily/weekly row. */
    static final class TrackIds {
        /**
         * Parallel with the tracked array of the same period: index i describes one challenge row.
         */
        int[] dailyIds;
        int[] weeklyIds;
        boolean[] dailyTracked;
        boolean[] weeklyTracked;

        int id(boolean weekly, int row) {
            int[] ids = weekly ? weeklyIds : dailyIds;
            // Out-of-range rows, including negative ones, return -1 instead of throwing.
            return row >= 0 && row < ids.length ? ids[row] : -1;
        }

        boolean tracked(boolean weekly, int row) {
            boolean[] t = weekly ? weeklyTracked : dailyTracked;
            return row >= 0 && row < t.length && t[row];
        }

        /**
         * Counts tracked rows across both periods together.
         */
        int trackedCount() {
            int n = 0;
            for (boolean b : dailyTracked) n += b ? 1 : 0;
            for (boolean b : weeklyTracked) n += b ? 1 : 0;
            return n;
        }

        /**
         * Daily pairs come first, then weekly; each row is an id byte and a tracked byte, where
         * nonzero means tracked.
         */
        static TrackIds read(GoopyUiReader in)
                throws GoopyUiReader.MalformedException {
            TrackIds t = new TrackIds();
            int n = in.count8(BattlePassProtocol.BP_MAX_CHALLENGES);
            t.dailyIds = new int[n];
            t.dailyTracked = new boolean[n];
            for (int i = 0; i < n; i++) {
                t.dailyIds[i] = in.u8();
                t.dailyTracked[i] = in.u8() != 0;
            }
            n = in.count8(BattlePassProtocol.BP_MAX_CHALLENGES);
            t.weeklyIds = new int[n];
            t.weeklyTracked = new boolean[n];
            for (int i = 0; i < n; i++) {
                t.weeklyIds[i] = in.u8();
                t.weeklyTracked[i] = in.u8() != 0;
            }
            return t;
        }
    }

    static final class Slot {
        int slot;
        int applied;
        /**
         * ids, names and sets are parallel arrays of one length, with index j describing one
         * wardrobe item.
         */
        int[] ids;
        String[] names;
        String[] sets;
    }

    static Slot[] readWardrobe(GoopyUiReader in)
            throws GoopyUiReader.MalformedException {
        // BP_SLOT_COUNT bounds both the number of slots and each slot index, so slot 5 throws
        // while repeated slot numbers are accepted.
        int n = in.count8(BattlePassProtocol.BP_SLOT_COUNT);
        Slot[] out = new Slot[n];
        for (int i = 0; i < n; i++) {
            Slot s = new Slot();
            s.slot = in.u8();
            if (s.slot >= BattlePassProtocol.BP_SLOT_COUNT) {
                throw new GoopyUiReader.MalformedException("slot " + s.slot);
            }
            s.applied = in.u16();
            int k = in.count8(BattlePassProtocol.BP_MAX_WARDROBE_ITEMS);
            s.ids = new int[k];
            s.names = new String[k];
            s.sets = new String[k];
            for (int j = 0; j < k; j++) {
                s.ids[j] = in.u16();
                s.names[j] = in.str(BattlePassProtocol.BP_NAME_MAX);
                s.sets[j] = in.str(BattlePassProtocol.BP_SET_MAX);
            }
            out[i] = s;
        }
        return out;
    }

    /** Claimed (track, level) cells plus a toast text. */
    static final class Claimed {
        /**
         * tracks[i] and levels[i] together name one claimed cell.
         */
        int[] tracks;
        int[] levels;
        String text;

        static Claimed read(GoopyUiReader in)
                throws GoopyUiReader.MalformedException {
            Claimed c = new Claimed();
            int n = in.count8(BattlePassProtocol.BP_MAX_CLAIMED);
            c.tracks = new int[n];
            c.levels = new int[n];
            for (int i = 0; i < n; i++) {
                c.tracks[i] = in.u8();
                c.levels[i] = in.u8();
            }
            // The toast text follows the cell list.
            c.text = in.str(BattlePassProtocol.BP_TOAST_MAX);
            return c;
        }
    }

    static final class Upgrade {
        int flags;
        String title;
        String body;
        String url;

        boolean links() { return (flags & BattlePassProtocol.BP_UPGRADE_LINKS) != 0; }
        boolean notOnSale() { return (flags & BattlePassProtocol.BP_UPGRADE_NOT_ON_SALE) != 0; }

        /**
         * Wire order: flags, title, body, url, each string bounded by its own BP_*_MAX.
         */
        static Upgrade read(GoopyUiReader in) throws GoopyUiReader.MalformedException {
            Upgrade u = new Upgrade();
            u.flags = in.u8();
            u.title = in.str(BattlePassProtocol.BP_NAME_MAX);
            u.body = in.str(BattlePassProtocol.BP_BODY_MAX);
            u.url = in.str(BattlePassProtocol.BP_URL_MAX);
            return u;
        }
    }
}
