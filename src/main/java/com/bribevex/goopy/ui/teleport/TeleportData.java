/*
 * Decodes a teleport catalogue from a GoopyUiReader into lists of categories and destinations,
 * then indexes both by id. read checks ids as it goes: it reads every category first, and each
 * destination must then point to one of them. The private constructor fills the two id maps and
 * adds one to a category's count for each destination in it, so counts are complete only once
 * construction finishes. Each destination also gets lowercase search strings built at decode.
 */
package com.bribevex.goopy.ui.teleport;

import com.bribevex.goopy.ui.GoopyUiReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A decoded teleport catalogue: its revision, categories and destinations,
 * indexed by id.
 */
public final class TeleportData {
    public static final class Category {
        public final int id;
        public final String name;
        public final String subtitle;
        public final int icon;
        /** Number of destinations in this category; set during construction. */
        public int count;

        Category(int id, String name, String subtitle, int icon) {
            this.id = id;
            this.name = name;
            this.subtitle = subtitle;
            this.icon = icon;
        }
    }

    public static final class Destination {
        public final int id;
        public final int category;
        public final String name;
        public final String description;
        public final int icon;
        public final int wildLevel;
        public final int flags;
        /** Lowercase name/search text, precomputed once at decode. */
        final String searchName;
        /**
         * Lowercased name, description and category name joined by spaces, e.g. "Bank", "Vault",
         * "Towns" gives "bank vault towns".
         */
        final String searchText;

        Destination(int id, int category, String name, String description,
                    int icon, int wildLevel, int flags, String categoryName) {
            this.id = id;
            this.category = category;
            this.name = name;
            this.description = description;
            this.icon = icon;
            this.wildLevel = wildLevel;
            this.flags = flags;
            searchName = name.toLowerCase();
            searchText = (name + " " + description + " " + categoryName)
                .toLowerCase();
        }

        /**
         * Each flag test reads one bit, e.g. flags 0x05 makes multi and needsConfirmation true and
         * pvp false.
         */
        public boolean multi() { return (flags & 0x01) != 0; }

        public boolean pvp() { return (flags & 0x02) != 0; }

        public boolean needsConfirmation() {
            return (flags & 0x04) != 0;
        }
    }

    public final int revision;
    public final List<Category> categories;
    public final List<Destination> destinations;

    private final Map<Integer, Destination> byId = new HashMap<>();
    private final Map<Integer, Category> categoryById = new HashMap<>();

    private TeleportData(int revision, List<Category> categories,
                         List<Destination> destinations) {
        this.revision = revision;
        this.categories = categories;
        this.destinations = destinations;
        // Categories must be indexed before the destination loop, because counting looks up each
        // destination's category in this map.
        for (Category c : categories) categoryById.put(c.id, c);
        for (Destination d : destinations) {
            byId.put(d.id, d);
            Category c = categoryById.get(d.category);
            // read already rejects destinations whose category was not delivered, so from read
            // every lookup here finds a category.
            if (c != null) c.count++;
        }
    }

    /**
     * Returns null for an id that was not decoded.
     */
    public Destination get(int id) { return byId.get(id); }

    public Category category(int id) { return categoryById.get(id); }

    /**
     * Decodes one document from the reader. Throws
     * {@link GoopyUiReader.MalformedException} on a truncated or out-of-bounds
     * document: duplicate/reserved category ids, duplicate destination ids, or
     * destinations that reference no delivered category.
     */
    public static TeleportData read(GoopyUiReader in)
            throws GoopyUiReader.MalformedException {
        int revision = in.u16();
        int nc = in.count8(16);
        List<Category> cats = new ArrayList<>(nc);
        // Maps category id to name. It both detects repeated category ids and lets each
        // destination check and name its category, so categories must come before destinations in
        // the stream.
        Map<Integer, String> names = new HashMap<>();
        for (int i = 0; i < nc; i++) {
            int id = in.u8();
            String name = in.str(20);
            String subtitle =
                in.str(80);
            int icon = in.u16();
            // Ids 250 and 251 are reserved and may not be delivered as categories.
            if (id == 250
                    || id == 251
                    || names.containsKey(id)) {
                throw new GoopyUiReader.MalformedException(
                    "bad category id " + id);
            }
            names.put(id, name);
            cats.add(new Category(id, name, subtitle, icon));
        }
        int nd = in.count16(400);
        List<Destination> dests = new ArrayList<>(nd);
        // add returns false for an id already seen, which marks a repeat such as a second
        // destination 7.
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < nd; i++) {
            int id = in.u16();
            int cat = in.u8();
            String name = in.str(40);
            String desc = in.str(220);
            int icon = in.u16();
            int wild = in.u8();
            int flags = in.u8();
            // Validation runs only after the whole record has been read, and any failure aborts
            // the entire decode, so no partial catalogue is returned.
            if (!seen.add(id) || !names.containsKey(cat)) {
                throw new GoopyUiReader.MalformedException(
                    "bad destination " + id);
            }
            // names.get(cat) cannot be null here because the check above confirmed the key.
            dests.add(new Destination(id, cat, name, desc, icon, wild,
                flags, names.get(cat)));
        }
        return new TeleportData(revision, cats, dests);
    }
}
