/*
 * Keeps a fixed table from raid item id to an Entry holding the item to copy from, a display name,
 * parallel source and target colour arrays and a five-slot action list. The static block fills the
 * map at class load, and get reads it, returning null for unregistered ids. Every shown entry puts
 * its equip verb in slot 1 and Drop in slot 4.
 */
package com.bribevex.cache.def;

import java.util.HashMap;
import java.util.Map;

public final class RaidItemTable {

    public static final class Entry {
        public final int template;
        public final String name;
        public final int[] from;
        public final int[] to;
        public final String[] actions;

        Entry(int template, String name, int[] from, int[] to, String[] actions) {
            this.template = template;
            this.name = name;
            this.from = from;
            this.to = to;
            this.actions = actions;
        }
    }

    private static final Map<Integer, Entry> ENTRIES = new HashMap<>();

    private RaidItemTable() {}

    public static Entry get(int item) {
        return ENTRIES.get(item);
    }

    private static void put(int item, int template, String name, int[] from, int[] to, String[] actions) {
        ENTRIES.put(item, new Entry(template, name, from, to, actions));
    }

    static {
        // from[i] is recoloured to to[i]; here both arrays hold ten colours, and each call builds
        // fresh arrays so no entry shares them with another.
        put(32400, 21018, "Xeric's goop hat",
                new int[]{0x18B3, 0x18BB, 0x18C4, 0x18CC, 0x18D4, 0x18DC, 0x1494, 0xA925, 0xAA18, 0x1B3D},
                new int[]{0x56B3, 0x56BB, 0x56C4, 0x56CC, 0x56D4, 0x56DC, 0x5714, 0x1F25, 0x1F18, 0x57BD},
                new String[]{null, "Wear", null, null, "Drop"});

        // Both goop amulet entries copy item 6585 and swap the same four source colours, differing
        // only in their targets.
        put(32410, 6585, "Sanguine goop amulet",
                new int[]{0xA89C, 0xA812, 0xA842, 0xA84E},
                new int[]{0x0318, 0x028A, 0x57BC, 0x5750},
                new String[]{null, "Wear", null, null, "Drop"});
        put(32420, 6585, "Amascut's goop ankh",
                new int[]{0xA89C, 0xA812, 0xA842, 0xA84E},
                new int[]{0x2332, 0x7E98, 0x57C6, 0x7F50},
                new String[]{null, "Wear", null, null, "Drop"});

        // From here on the template equals the item id itself, so these entries name their own id
        // as the base.
        put(26219, 26219, "Osmumten's fang",
                new int[]{0x003D, 0x2BC0}, new int[]{0x20E4, 0x7F32},
                new String[]{null, "Wield", null, null, "Drop"});
        put(26217, 26217, "Masori headdress",
                new int[]{0x003D, 0x039E}, new int[]{0x1DC6, 0x7F32},
                new String[]{null, "Wear", null, null, "Drop"});
        put(25969, 25969, "Masori chestplate",
                new int[]{0x0018, 0x003D, 0x0029}, new int[]{0x22A8, 0x1DC6, 0x7F32},
                new String[]{null, "Wear", null, null, "Drop"});
        put(25971, 25971, "Masori chainskirt",
                new int[]{0x003D, 0x6296}, new int[]{0x1DC6, 0x7F32},
                new String[]{null, "Wear", null, null, "Drop"});

        put(25975, 25975, "Lightbearer",
                new int[]{0x23C0}, new int[]{0x2746},
                new String[]{null, "Wear", null, null, "Drop"});
        put(25987, 25987, "Tumeken's heka",
                new int[]{0xD7BB}, new int[]{0x2332},
                new String[]{null, "Wield", null, null, "Drop"});
        put(25985, 25985, "Elidinis' ward",
                new int[]{0xD7BB}, new int[]{0x7EB7},
                new String[]{null, "Wield", null, null, "Drop"});
    }
}
