/*
 * Decodes a progression state payload into read-only value objects: tiers, each holding items and
 * the sources those items can come from. State.read pulls fields in a fixed wire order: a header,
 * then each tier's fields, its items and its sources, and finally a footer. Each item's source
 * index is checked against its own tier's sources. Whole-payload checks run only after everything
 * is read. Tier counts its owned items once when it is built, and State adds those counts up
 * across tiers, so both totals are fixed at construction.
 */
package com.bribevex.goopy.ui.progression;

import com.bribevex.goopy.ui.GoopyUiReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Decoded progression state: tiers with their items and sources.
 */
final class ProgressionData {
    /**
     * One entry in a tier; state has already been clamped to a WP_ITEM_* value by State.read.
     */
    static final class Item {
        final int id;                  // item id, -1 when unknown
        final String name, stats, requirement;
        final int state;               // WP_ITEM_*
        final int source;              // index into the tier's sources, 255 when unassigned

        Item(int id, String name, int state, String stats, String requirement, int source) {
            this.id = id;
            this.name = name;
            this.state = state;
            this.stats = stats;
            this.requirement = requirement;
            this.source = source;
        }

        /**
         * Both obtained and owned count toward progress; only WP_ITEM_MISSING does not.
         */
        boolean have() { return state == ProgressionProtocol.WP_ITEM_OBTAINED
                || state == ProgressionProtocol.WP_ITEM_OWNED; }
    }

    /**
     * A place an item can come from; flags is a bit set tested by the WP_SRC_* accessors below.
     */
    static final class Source {
        final String name, location;
        final int combat, recommended, wildLevel, flags;

        Source(String name, String location, int combat, int recommended,
                int wildLevel, int flags) {
            this.name = name;
            this.location = location;
            this.combat = combat;
            this.recommended = recommended;
            this.wildLevel = wildLevel;
            this.flags = flags;
        }

        boolean teleport() {
            return (flags & ProgressionProtocol.WP_SRC_TELEPORT) != 0;
        }

        boolean confirm() {
            return (flags & ProgressionProtocol.WP_SRC_CONFIRM) != 0;
        }

        boolean unavailable() {
            return (flags & ProgressionProtocol.WP_SRC_UNAVAILABLE) != 0;
        }

        boolean multi() {
            return (flags & ProgressionProtocol.WP_SRC_MULTI) != 0;
        }
    }

    /**
     * A group of items and sources; icon is -1 when the wire carried 65535.
     */
    static final class Tier {
        final int index, number, flags, icon, recommended, rateStatus;
        final String label, name, rate, unlock, notes;
        final List<Item> items;
        final List<Source> sources;
        /**
         * Counted once in the constructor, so the items list must not change afterwards;
         * State.read passes an unmodifiable list.
         */
        final int have;

        Tier(int index, int number, int flags, String label, String name, int icon,
                int recommended, String rate, int rateStatus, String unlock,
                String notes, List<Item> items, List<Source> sources) {
            this.index = index;
            this.number = number;
            this.flags = flags;
            this.label = label;
            this.name = name;
            this.icon = icon;
            this.recommended = recommended;
            this.rate = rate;
            this.rateStatus = rateStatus;
            this.unlock = unlock;
            this.notes = notes;
            this.items = items;
            this.sources = sources;
            int h = 0;
            for (Item item : items) if (item.have()) h++;
            have = h;
        }

        boolean milestone() {
            return (flags & ProgressionProtocol.WP_TIER_MILESTONE) != 0;
        }

        /**
         * A tier is special by flag or by its number being WP_SPECIAL (255), so number 255 is
         * special even with flags 0.
         */
        boolean special() {
            return (flags & ProgressionProtocol.WP_TIER_SPECIAL) != 0
                || number == ProgressionProtocol.WP_SPECIAL;
        }

        boolean upgrade() {
            return (flags & ProgressionProtocol.WP_TIER_UPGRADE) != 0;
        }

        /**
         * An empty tier is never complete, even though have and size are both 0.
         */
        boolean complete() { return !items.isEmpty() && have == items.size(); }
    }

    static final class State {
        final int flags, selected, current, combat, have, total;
        final List<Tier> tiers;
        final String footer;

        State(int flags, int selected, int current, int combat,
                List<Tier> tiers, String footer) {
            this.flags = flags;
            this.selected = selected;
            this.current = current;
            this.combat = combat;
            this.tiers = tiers;
            this.footer = footer;
            // Sums over all tiers; for example, tiers at 2 of 3 and 1 of 4 give have 3 and total
            // 7.
            int h = 0, t = 0;
            for (Tier tier : tiers) {
                h += tier.have;
                t += tier.items.size();
            }
            have = h;
            total = t;
        }

        boolean open() { return (flags & ProgressionProtocol.WP_FLAG_OPEN) != 0; }

        /**
         * Returns null out of range, so passing a current of WP_NONE (255) yields null once read
         * has clamped it.
         */
        Tier tier(int index) {
            return index >= 0 && index < tiers.size() ? tiers.get(index) : null;
        }

        /** Decodes a state payload; rejects trailing data, no tiers and bad source indexes. */
        static State read(GoopyUiReader in) throws GoopyUiReader.MalformedException {
            // The header is five single bytes in this exact order; the tier count is read with
            // WP_MAX_TIERS as its limit.
            int flags = in.u8(), selected = in.u8(), current = in.u8(),
                combat = in.u8(), nTiers = in.count8(ProgressionProtocol.WP_MAX_TIERS);
            List<Tier> tiers = new ArrayList<>(nTiers);
            for (int ti = 0; ti < nTiers; ti++) {
                int number = in.u8(), tf = in.u8();
                String label = in.str(ProgressionProtocol.WP_LABEL_MAX);
                String name = in.str(ProgressionProtocol.WP_NAME_MAX);
                int icon = in.u16(), rec = in.u8();
                String rate = in.str(ProgressionProtocol.WP_RATE_MAX);
                int rs = in.u8();
                String unlock = in.str(ProgressionProtocol.WP_TEXT_MAX);
                String notes = in.str(ProgressionProtocol.WP_TEXT_MAX);
                int nItems = in.count8(ProgressionProtocol.WP_MAX_ITEMS);
                List<Item> items = new ArrayList<>(nItems);
                for (int ii = 0; ii < nItems; ii++) {
                    int id = in.u16();
                    String iname = in.str(ProgressionProtocol.WP_ITEM_NAME_MAX);
                    int st = in.u8();
                    String stats = in.str(ProgressionProtocol.WP_STATS_MAX);
                    String req = in.str(ProgressionProtocol.WP_REQ_MAX);
                    int src = in.u8();
                    // Unknown state values fall back to missing; for example, 3 becomes 0.
                    if (st > ProgressionProtocol.WP_ITEM_OWNED) st = 0;
                    // 65535, the largest u16 value, marks an unknown id and is stored as -1.
                    items.add(new Item(id == 65535 ? -1 : id, iname, st, stats, req, src));
                }
                int nSources = in.count8(ProgressionProtocol.WP_MAX_SOURCES);
                List<Source> sources = new ArrayList<>(nSources);
                for (int si = 0; si < nSources; si++) {
                    String sname = in.str(ProgressionProtocol.WP_SOURCE_NAME_MAX);
                    String loc = in.str(ProgressionProtocol.WP_LOCATION_MAX);
                    int cb = in.u16(), srec = in.u8(), wild = in.u8(), sf = in.u8();
                    sources.add(new Source(sname, loc, cb, srec, wild, sf));
                }
                // Runs after the sources are read, because it needs their count; with 2 sources,
                // index 1 passes, 2 throws, and 255 (WP_NONE) means unassigned.
                for (Item item : items) {
                    if (item.source != ProgressionProtocol.WP_NONE
                            && item.source >= nSources) {
                        throw new GoopyUiReader.MalformedException("item source");
                    }
                }
                tiers.add(new Tier(ti, number, tf, label, name,
                    icon == 65535 ? -1 : icon, rec, rate, rs, unlock, notes,
                    Collections.unmodifiableList(items), Collections.unmodifiableList(sources)));
            }
            String footer = in.str(ProgressionProtocol.WP_TEXT_MAX);
            // The trailing-data check comes before the tier-count check, so a payload with zero
            // tiers and extra bytes fails as trailing data.
            if (in.remaining() != 0) throw new GoopyUiReader.MalformedException("trailing data");
            if (nTiers == 0) throw new GoopyUiReader.MalformedException("no tiers");
            // An out-of-range selection falls back to the first tier; for example, 5 with 3 tiers
            // becomes 0.
            if (selected >= nTiers) selected = 0;
            // Unlike selected, an out-of-range current becomes "no current tier" rather than tier
            // 0.
            if (current != ProgressionProtocol.WP_NONE && current >= nTiers) {
                current = ProgressionProtocol.WP_NONE;
            }
            return new State(flags, selected, current, combat,
                Collections.unmodifiableList(tiers), footer);
        }
    }

    private ProgressionData() {}
}
