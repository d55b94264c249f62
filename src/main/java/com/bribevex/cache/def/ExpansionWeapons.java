package com.bribevex.cache.def;

/**
 * Shared client table for the expansion weapons: item id -> template
 * item + display name + recolour map + wield action. Ids 31650-31704 are
 * looked up in the A, B and C tables in turn; ids 31715-31724 in the D table.
 */
public final class ExpansionWeapons {

    /** Inclusive bounds of the main id range. */
    public static final int FIRST = 31650;
    public static final int LAST = 31704;

    public static final class Entry {
        public final int template;
        public final String name;
        public final int[] from;
        public final int[] to;
        /** Wield-slot action shown on the item. Defaults to Wield. */
        public final String action;

        public Entry(int template, String name, int[] from, int[] to) {
            this(template, name, from, to, "Wield");
        }

        public Entry(int template, String name, int[] from, int[] to,
                     String action) {
            this.template = template;
            this.name = name;
            this.from = from;
            this.to = to;
            this.action = action;
        }
    }

    private ExpansionWeapons() {
    }

    public static Entry get(int id) {
        // Checked first because this range lies outside FIRST..LAST. Ids 31705-31714 fall in
        // neither range and return null.
        if (id >= 31715 && id <= 31724) {
            return ExpansionWeaponsD.get(id);
        }
        if (id >= FIRST && id <= LAST) {
            // The first table with an entry wins. An id present in several tables takes A's, then
            // B's, then C's.
            Entry e = ExpansionWeaponsA.get(id);
            if (e == null) {
                e = ExpansionWeaponsB.get(id);
            }
            if (e == null) {
                e = ExpansionWeaponsC.get(id);
            }
            return e;
        }
        return null;
    }

    public static int template(int id) {
        Entry e = get(id);
        return e == null ? -1 : e.template;
    }

    public static boolean apply(ItemDefinition itemDef, int id) {
        Entry e = get(id);
        if (e == null) {
            return false;
        }
        itemDef.name = e.name;
        // Entry arrays are assigned by reference, so edits through the definition would alter the
        // shared entry.
        itemDef.modified_model_colors = e.from;
        itemDef.original_model_colors = e.to;
        itemDef.stackable = false;
        // Cleared so the template's stacking and stack variants do not carry over.
        itemDef.stack_variant_id = null;
        itemDef.stack_variant_size = null;
        // The wield action goes in slot 1 and Drop in slot 4; the template's other actions are
        // dropped.
        itemDef.actions = new String[]{null, e.action, null, null, "Drop"};
        return true;
    }
}
