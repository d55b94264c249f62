package com.bribevex.goopy.sidepanel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Recent drops grouped by NPC. The key is the NPC name trimmed and lowercased, so repeated kills
 * of the same NPC fold into one group with a kill count. At most {@link #MAX_GROUPS} groups are
 * kept; the oldest are dropped first.
 */
public final class LootTracker {

    /** Most NPC groups kept. */
    public static final int MAX_GROUPS = 100;

    // Amounts and values are longs; sums saturate at Long.MAX_VALUE instead of overflowing.

    public static final class Stack {
        public final int itemId;
        public final String name;
        public final long amount;
        public final long unitValue;

        Stack(int itemId, String name, long amount, long unitValue) {
            this.itemId = itemId;
            this.name = name;
            this.amount = amount;
            this.unitValue = unitValue;
        }

        public long value() {
            return SidePanelData.mulSat(amount, unitValue);
        }
    }

    /** One NPC's aggregated drops, newest first in {@link #groups()}. */
    public static final class Group {
        public final String npcName;
        public final int kills;
        public final long lastAt;
        /** Merged by item id across all kills, most valuable stack first. */
        public final List<Stack> items;
        public final long total;

        Group(String npcName, int kills, long lastAt, List<Stack> items) {
            this.npcName = npcName;
            this.kills = kills;
            this.lastAt = lastAt;
            this.items = items;
            long t = 0;
            for (Stack s : items) {
                t = addSat(t, s.value());
            }
            total = t;
        }
    }

    private static final class MutableGroup {
        final String name;
        int kills;
        long lastAt;
        final LinkedHashMap<Integer, long[]> amounts = new LinkedHashMap<>(); // [amount, unitValue]
        final LinkedHashMap<Integer, String> names = new LinkedHashMap<>();

        MutableGroup(String name) {
            this.name = name;
        }
    }

    // Insertion-ordered by NPC name; re-adding a group moves it to the end.
    private final LinkedHashMap<String, MutableGroup> groups = new LinkedHashMap<>();
    private long version;

    /** Folds one loot event in. */
    public synchronized void add(SidePanelData.Loot loot, long now) {
        if (loot == null) {
            return;
        }
        // Grouping uses the normalised name, but the group keeps the spelling of the first event
        // that created it.
        String key = loot.npcName.trim().toLowerCase();
        // Removing and re-putting moves the group to the end of the map, so the map's front always
        // holds the group touched longest ago.
        MutableGroup g = groups.remove(key);   // re-insert at the end: it becomes the most recent
        if (g == null) {
            g = new MutableGroup(loot.npcName);
        }
        groups.put(key, g);
        // Every loot event counts as a kill, even one with no items.
        g.kills++;
        g.lastAt = now;
        for (SidePanelData.LootItem it : loot.items) {
            long[] a = g.amounts.get(it.itemId);
            if (a == null) {
                g.amounts.put(it.itemId, new long[]{it.amount, it.unitValue});
                // The name is taken from the first drop of that item id; later names are ignored.
                g.names.put(it.itemId, it.name);
            } else {
                a[0] = addSat(a[0], it.amount);
                // The newest unit price applies to the whole merged amount.
                a[1] = it.unitValue;   // latest price wins
            }
        }
        while (groups.size() > MAX_GROUPS) {
            // The evicted group is the one whose last loot is oldest, not the one created first.
            groups.remove(groups.keySet().iterator().next());   // oldest first
        }
        // Readers can compare version() to skip rebuilding when nothing has changed.
        version++;
    }

    public synchronized void reset() {
        groups.clear();
        version++;
    }

    public synchronized long version() {
        return version;
    }

    /** Newest NPC first; items inside a group merged and sorted by value (most valuable first). */
    public synchronized List<Group> groups() {
        List<Group> out = new ArrayList<>(groups.size());
        for (MutableGroup g : groups.values()) {
            List<Stack> items = new ArrayList<>(g.amounts.size());
            for (Map.Entry<Integer, long[]> e : g.amounts.entrySet()) {
                items.add(new Stack(e.getKey(), g.names.get(e.getKey()),
                        e.getValue()[0], e.getValue()[1]));
            }
            // List.sort is stable, so stacks of equal value keep their first-drop order.
            items.sort((a, b) -> Long.compare(b.value(), a.value()));
            // Inserting at the front reverses the map's oldest-first order, giving newest first.
            out.add(0, new Group(g.name, g.kills, g.lastAt, items));
        }
        return out;
    }

    public synchronized int totalKills() {
        int k = 0;
        for (MutableGroup g : groups.values()) {
            k += g.kills;
        }
        return k;
    }

    /** Sum of group totals; saturates instead of overflowing negative. */
    public synchronized long totalValue() {
        long t = 0;
        // This runs inside the same lock as groups(). Java monitors are reentrant, so the nested
        // call does not block.
        for (Group g : groups()) {
            t = addSat(t, g.total);
        }
        return t;
    }

    static long addSat(long a, long b) {
        // This holds for non-negative b. With a = Long.MAX_VALUE - 5 and b = 10, the result is
        // Long.MAX_VALUE instead of a wrapped negative.
        return a > Long.MAX_VALUE - b ? Long.MAX_VALUE : a + b;
    }
}
