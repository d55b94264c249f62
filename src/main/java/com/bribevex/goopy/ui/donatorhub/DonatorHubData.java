/*
 * Holds the decoded donator hub state and builds it from a `GoopyUiReader` in one pass.
 * `State.read` takes the header fields, the player name, then each rank with its perks and each
 * zone with its facilities, in that fixed order. It checks the tier ranges, falls back to the
 * benefits tab on an unknown tab, and rejects any bytes left over. The resulting lists are wrapped
 * unmodifiable, so the `State` that is returned can only be queried, through its flag, rank-lookup
 * and spend-threshold helpers.
 */
package com.bribevex.goopy.ui.donatorhub;

import com.bribevex.goopy.ui.GoopyUiReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The decoded donator hub payload: the player's rank and spend, the rank
 * ladder with its perks, and the zone roster.
 */
final class DonatorHubData {

    static final class Perk {
        /**
         * Icon selector matched against the `DH_PERK_*` kinds by `HubGlyphs.perk`; unknown values
         * still draw, as the tag glyph.
         */
        final int kind;
        /**
         * Set from the lowest bit of the perk's flag value in `State.read`; any other bits are
         * dropped.
         */
        final boolean better;
        final String text;

        Perk(int kind, boolean better, String text) {
            this.kind = kind;
            this.better = better;
            this.text = text;
        }
    }

    static final class Rank {
        final int tier;
        /**
         * Total spend needed to reach this rank; `next()` and `spentFloor()` compare `totalSpent`
         * against it.
         */
        final int spend;
        final int yellSeconds;
        final String name;
        final String tag;
        final List<Perk> perks;

        Rank(int tier, String name, String tag, int spend,
                int yellSeconds, List<Perk> perks) {
            this.tier = tier;
            this.name = name;
            this.tag = tag;
            this.spend = spend;
            this.yellSeconds = yellSeconds;
            this.perks = perks;
        }
    }

    static final class Facility {
        /**
         * Matched against the `DH_FAC_*` kinds by `HubGlyphs.facility`; unknown values draw a gem.
         */
        final int kind;
        final String label;

        Facility(int kind, String label) {
            this.kind = kind;
            this.label = label;
        }
    }

    static final class Zone {
        final int id;
        final int tier;
        final String name;
        final String grounds;
        final String blurb;
        final List<Facility> facilities;

        Zone(int id, int tier, String name, String grounds, String blurb,
                List<Facility> facilities) {
            this.id = id;
            this.tier = tier;
            this.name = name;
            this.grounds = grounds;
            this.blurb = blurb;
            this.facilities = facilities;
        }
    }

    static final class State {
        /**
         * Bit set tested by `open()`, `staff()` and `granted()` against the `DH_FLAG_*` masks.
         */
        final int flags;
        final int rank;
        final int access;
        /**
         * Always below `DH_TAB_COUNT` once built by `read`, because out-of-range values are
         * replaced there.
         */
        final int tab;
        final int totalSpent;
        final int credits;
        final String player;
        final List<Rank> ranks;
        final List<Zone> zones;

        State(int flags, int rank, int access, int tab, int totalSpent,
                int credits, String player,
                List<Rank> ranks, List<Zone> zones) {
            this.flags = flags;
            this.rank = rank;
            this.access = access;
            this.tab = tab;
            this.totalSpent = totalSpent;
            this.credits = credits;
            this.player = player;
            this.ranks = ranks;
            this.zones = zones;
        }

        boolean open() {
            // Each flag helper tests one distinct bit, so any combination can be set at once.
            return (flags & DonatorHubProtocol.DH_FLAG_OPEN) != 0;
        }

        boolean staff() {
            return (flags & DonatorHubProtocol.DH_FLAG_STAFF) != 0;
        }

        boolean granted() {
            return (flags & DonatorHubProtocol.DH_FLAG_RANK_GRANTED) != 0;
        }

        Rank rank(int tier) {
            // Linear scan that returns the first match, so if two ranks share a tier the later one
            // is never found; null when no rank has that tier, including when the list is empty.
            for (Rank r : ranks) {
                if (r.tier == tier) return r;
            }
            return null;
        }

        /**
         * The lowest rank above the current one whose spend threshold has not
         * been reached yet, or null if there is none.
         */
        Rank next() {
            // Ranks may arrive in any order, so the smallest qualifying tier is tracked by hand.
            // Example: tiers 1, 2, 3 cost 10, 50, 100, the rank is 1 and 60 has been spent; tier 2
            // is skipped because 60 is not below 50, so tier 3 is returned.
            Rank best = null;
            for (Rank r : ranks) {
                if (r.tier > rank && totalSpent < r.spend
                        && (best == null || r.tier < best.tier)) {
                    best = r;
                }
            }
            return best;
        }

        /**
         * The highest rank threshold the total spend has reached, or 0.
         */
        int spentFloor() {
            // Takes the largest threshold that has been met rather than the current rank's
            // threshold. With thresholds 10, 50, 100 and 60 spent, the result is 50; with no ranks
            // or nothing reached, it stays 0.
            int floor = 0;
            for (Rank r : ranks) {
                if (totalSpent >= r.spend) floor = Math.max(floor, r.spend);
            }
            return floor;
        }

        static State read(GoopyUiReader in) throws GoopyUiReader.MalformedException {
            // Read order is the wire order; moving any of these reads shifts every field after it.
            int flags = in.u8();
            int rank = in.u8();
            int access = in.u8();
            int tab = in.u8();
            int spent = in.u16();
            int credits = in.u16();
            String player = in.str(DonatorHubProtocol.DH_PLAYER_MAX);
            // Both the held rank and the access value must fit within `DH_MAX_TIER`; exceeding it
            // fails the whole payload.
            if (rank > DonatorHubProtocol.DH_MAX_TIER
                    || access > DonatorHubProtocol.DH_MAX_TIER) {
                throw new GoopyUiReader.MalformedException("rank");
            }
            // An unknown tab is not an error; it falls back to the benefits tab.
            if (tab >= DonatorHubProtocol.DH_TAB_COUNT) {
                tab = DonatorHubProtocol.DH_TAB_BENEFITS;
            }
            // The count is capped at `DH_MAX_RANKS` before any list is sized from it.
            int nr = in.count8(DonatorHubProtocol.DH_MAX_RANKS);
            List<Rank> ranks = new ArrayList<>(nr);
            for (int i = 0; i < nr; i++) {
                int tier = in.u8();
                String name = in.str(DonatorHubProtocol.DH_NAME_MAX);
                String tag = in.str(DonatorHubProtocol.DH_TAG_MAX);
                int need = in.u16();
                int yell = in.u8();
                int np = in.count8(DonatorHubProtocol.DH_MAX_PERKS);
                List<Perk> perks = new ArrayList<>(np);
                for (int k = 0; k < np; k++) {
                    int kind = in.u8();
                    int pf = in.u8();
                    // The perk text is read inside the constructor call, after the kind and flag
                    // values, which keeps it last in wire order.
                    perks.add(new Perk(kind, (pf & 1) != 0,
                            in.str(DonatorHubProtocol.DH_PERK_MAX)));
                }
                // Checked only after the rank's perks have been read; ranks must use tiers
                // 1..`DH_MAX_TIER`.
                if (tier < 1 || tier > DonatorHubProtocol.DH_MAX_TIER) {
                    throw new GoopyUiReader.MalformedException("tier");
                }
                ranks.add(new Rank(tier, name, tag, need, yell,
                        java.util.Collections.unmodifiableList(perks)));
            }
            int nz = in.count8(DonatorHubProtocol.DH_MAX_ZONES);
            List<Zone> zones = new ArrayList<>(nz);
            for (int i = 0; i < nz; i++) {
                int id = in.u8();
                int tier = in.u8();
                String name = in.str(DonatorHubProtocol.DH_ZONE_NAME_MAX);
                String grounds = in.str(DonatorHubProtocol.DH_GROUNDS_MAX);
                String blurb = in.str(DonatorHubProtocol.DH_BLURB_MAX);
                int nf = in.count8(DonatorHubProtocol.DH_MAX_FACILITIES);
                List<Facility> fac = new ArrayList<>(nf);
                for (int k = 0; k < nf; k++) {
                    int kind = in.u8();
                    fac.add(new Facility(kind,
                            in.str(DonatorHubProtocol.DH_FACILITY_MAX)));
                }
                zones.add(new Zone(id, tier, name, grounds, blurb,
                        java.util.Collections.unmodifiableList(fac)));
            }
            // The payload must be consumed exactly; any bytes left over reject the entire state.
            if (in.remaining() != 0) {
                throw new GoopyUiReader.MalformedException("trailing data");
            }
            return new State(flags, rank, access, tab, spent, credits, player,
                    java.util.Collections.unmodifiableList(ranks),
                    java.util.Collections.unmodifiableList(zones));
        }
    }

    /**
     * Holder for the nested types only; it cannot be instantiated.
     */
    private DonatorHubData() {
    }
}
