/*
 * Maps an integer item id to an Entry holding a template id, a name and two int arrays, from and
 * to, which are paired by position. For example, 31004 pairs 61 with 6706 and 6674 with 6680. The
 * static block calls put once per item. put wraps its arguments in a new Entry and stores it in
 * the shared ENTRIES HashMap under that id. No code in the class writes to the map after class
 * initialization, so get is a single HashMap lookup that returns the stored Entry or null.
 */
package com.bribevex.cache.def;

import java.util.HashMap;
import java.util.Map;

/**
 * Final, with a private constructor, so it is neither subclassed nor instantiated and is used only
 * through its static members.
 */
public final class GoopyItemTable {
    /**
     * Its fields are final and cannot be reassigned after construction. The package-private
     * constructor is called only from put within this class.
     */
    public static final class Entry {
        /**
         * Many item ids share one template. For example, 4675 appears under 31018, 31102, 31115,
         * 31202 and more, so the template alone does not identify an item; the map key does.
         */
        public final int template;
        /**
         * Lookups never use the name, because the map is keyed by the int id passed to put.
         */
        public final String name;
        /**
         * Read together with to at the same index. Entries that share a template often share
         * identical from contents: every template-9185 entry here (31101, 31114, 31201, 31209 and
         * others) uses {5652, 5656, 5904, 6439, 6443, 6447, 7479}.
         */
        public final int[] from;
        /**
         * to[i] is the value paired with from[i]. Values may repeat within one array: in 31009
         * both 28 and 33 pair with 5650, so reading the pairs backwards from a to value can give
         * more than one from value.
         */
        public final int[] to;

        /**
         * Stores the arguments as given and keeps the array references. The two lengths are not
         * compared here, so keeping from and to the same length depends on how each put call is
         * written.
         */
        Entry(int template, String name, int[] from, int[] to) {
            this.template = template;
            this.name = name;
            this.from = from;
            this.to = to;
        }
    }

    /**
     * Static initializers run in textual order, so this field must be assigned before the static
     * block below. If it came later, the first put would dereference null and throw a
     * NullPointerException during class initialization. Keys are boxed Integer ids, and a second
     * put with the same id replaces the first.
     */
    private static final Map<Integer, Entry> ENTRIES = new HashMap<>();

    static {
        // Twelve values on each side. from[0]=127 pairs with to[0]=39160, and from[11]=43992 pairs
        // with to[11]=39126.
        put(31000, 667, "Militia Shortsword",
                new int[]{127, 39818, 42095, 42219, 43233, 43235, 43319, 43321, 43484, 43486, 43990, 43992},
                new int[]{39160, 39048, 39149, 39145, 39135, 39137, 39093, 39095, 39130, 39132, 39124, 39126});

        // Two positions share a to value here: index 1 (5656) and index 7 (10512) both pair with
        // 40079.
        put(31001, 767, "Recruit's Crossbow",
                new int[]{5652, 5656, 5904, 6439, 6443, 6447, 7479, 10512},
                new int[]{40075, 40079, 40073, 40093, 40098, 40102, 40118, 40079});

        // get(31002) returns template 772 with three pairs: 6430 with 38046, 6435 with 38051, and
        // 6447 with 38063.
        put(31002, 772, "Apprentice Staff",
                new int[]{6430, 6435, 6447},
                new int[]{38046, 38051, 38063});

        // The same first from value does not imply the same template. 61 opens 31003 (template
        // 1321), 31004 (861) and 31008 (800).
        put(31003, 1321, "Goblin Cleaver",
                new int[]{61, 6032, 9152},
                new int[]{5649, 5645, 5684});

        // Template 861 recurs in 31121, 31215 and 31318 with the same from pair {61, 6674}. Only
        // the to values differ, so from alone cannot tell these items apart.
        put(31004, 861, "Warband Shortbow",
                new int[]{61, 6674},
                new int[]{6706, 6680});

        put(31005, 746, "Pit Slime Dagger",
                new int[]{38292, 38416, 43038, 43146},
                new int[]{21156, 21152, 21165, 21147});

        put(31006, 1420, "Jellybone Mace",
                new int[]{61, 8722},
                new int[]{22192, 22179});

        put(31007, 1409, "Slimecaster Wand",
                new int[]{2974, 2983, 3990, 3994, 3996, 5010, 6032},
                new int[]{23215, 23223, 23207, 23211, 23213, 23204, 23202});

        put(31008, 800, "Scrap Hatchet",
                new int[]{61, 7073},
                new int[]{4625, 4635});

        // Positions 0 and 1 both map to 5650, so several from values in one entry can share a
        // single to value.
        put(31009, 1237, "Rivet Spear",
                new int[]{28, 33, 7073},
                new int[]{5650, 5650, 5660});

        put(31010, 845, "Bogwood Longbow",
                new int[]{61, 6674},
                new int[]{16808, 16798});

        put(31011, 868, "Mudlark Knives",
                new int[]{41, 57, 61},
                new int[]{14747, 14744, 14744});

        put(31012, 1335, "Tinker's Warhammer",
                new int[]{61, 7073},
                new int[]{5658, 5658});

        put(31013, 1363, "Ironbark Battleaxe",
                new int[]{61, 7073},
                new int[]{40098, 40098});

        put(31014, 3190, "Squire's Halberd",
                new int[]{33, 61, 7073},
                new int[]{38051, 38038, 38051});

        put(31015, 1434, "Goblin Chief's Club",
                new int[]{37, 924},
                new int[]{5659, 5652});

        put(31016, 3095, "Pit Warden's Claws",
                new int[]{24, 33, 41, 49},
                new int[]{23197, 23205, 23212, 23220});

        // Twelve pairs. Template 12926 is reused by 31109, 31338, 31424 and 30020 with this same
        // from list. Within this entry, indices 7 and 9 both pair with 21180.
        put(31017, 12926, "Novice Blowpipe",
                new int[]{29603, 29656, 33668, 33674, 33680, 33690, 33692, 48045, 48055, 49069, 49083, 50114},
                new int[]{21171, 21219, 21143, 21149, 21154, 21163, 21165, 21180, 21189, 21180, 21193, 21199});

        put(31018, 4675, "Crypt Candle Staff",
                new int[]{28, 55180},
                new int[]{39209, 39194});

        put(31019, 1291, "Edgeville Guard Sword",
                new int[]{61, 5010, 11200},
                new int[]{40086, 40084, 40130});

        // Ids jump from 31019 to 31100. The keys need not be consecutive, because a HashMap lookup
        // matches only the exact id.
        put(31100, 4587, "Captain's Sabre",
                new int[]{37, 933, 935},
                new int[]{40099, 40099, 40101});

        put(31101, 9185, "Sentinel Arbalest",
                new int[]{5652, 5656, 5904, 6439, 6443, 6447, 7479},
                new int[]{38052, 38060, 38043, 38025, 38029, 38037, 38070});

        put(31102, 4675, "Tidecaller Staff",
                new int[]{28, 55180},
                new int[]{15763, 15752});

        put(31103, 1215, "Venomglass Dirk",
                new int[]{37, 924, 6036, 22459},
                new int[]{23222, 23214, 23207, 23214});

        put(31104, 1434, "Hag's Knuckle Mace",
                new int[]{37, 924},
                new int[]{14747, 14741});

        put(31105, 4718, "Peatcutter Greataxe",
                new int[]{8481, 10291, 10299, 10514},
                new int[]{15765, 15777, 15783, 15754});

        // Nineteen pairs. 31316 repeats this from list under the same template 13263 with
        // different to values.
        put(31106, 13263, "Mireback Shell Bludgeon",
                new int[]{8, 16, 20, 198, 216, 303, 305, 421, 538, 910, 914, 916, 918, 920, 7380, 7384, 8390, 10925, 11045},
                new int[]{16772, 16778, 16781, 16816, 16828, 16799, 16801, 16792, 16785, 16776, 16779, 16781, 16782, 16783, 16825, 16828, 16816, 16798, 16792});

        put(31107, 2415, "Swamplight Wand",
                new int[]{82, 192, 6709, 7073, 12221},
                new int[]{14777, 14764, 14757, 14743, 14762});

        // from starts at 0, and 0 is an ordinary paired value here, mapping to 15746, not a
        // terminator. Indices 1 and 2 (16 and 528) both pair with 15756.
        put(31108, 4151, "Frogtongue Whip",
                new int[]{0, 16, 528},
                new int[]{15746, 15756, 15756});

        put(31109, 12926, "Bog Reed Blowpipe",
                new int[]{29603, 29656, 33668, 33674, 33680, 33690, 33692, 48045, 48055, 49069, 49083, 50114},
                new int[]{16794, 16831, 16772, 16777, 16781, 16788, 16789, 16801, 16808, 16801, 16811, 16816});

        put(31110, 2417, "Old Mother's Ladle",
                new int[]{82, 926, 6709, 7073, 12221},
                new int[]{14775, 14739, 14755, 14741, 14760});

        put(31111, 859, "Mireborn Longbow",
                new int[]{61, 6674},
                new int[]{15785, 15762});

        put(31112, 1305, "Cryptwarden Longsword",
                new int[]{37, 922},
                new int[]{40240, 40230});

        put(31113, 4153, "Bonecrusher Maul",
                new int[]{8361, 8481, 10287, 10295},
                new int[]{38196, 38189, 38202, 38209});

        put(31114, 9185, "Ossuary Crossbow",
                new int[]{5652, 5656, 5904, 6439, 6443, 6447, 7479},
                new int[]{39218, 39225, 39210, 39194, 39197, 39204, 39234});

        put(31115, 4675, "Lichlight Staff",
                new int[]{28, 55180},
                new int[]{40230, 40215});

        put(31116, 863, "Tomb Raider's Knife",
                new int[]{41, 57, 61},
                new int[]{38194, 38179, 38179});

        put(31117, 3204, "Sepulchre Halberd",
                new int[]{28, 37, 914, 918, 924},
                new int[]{39208, 39216, 39199, 39202, 39208});

        put(31118, 4151, "Wraithspun Whip",
                new int[]{0, 16, 528},
                new int[]{40208, 40222, 40222});

        // The order of the to values does not follow the order of from. 7461 at index 3 pairs with
        // 36426, while the later 7585 at index 4 pairs with the smaller 36423.
        put(31119, 21646, "Frostfang Scimitar",
                new int[]{6550, 6554, 7452, 7461, 7585, 8481, 10287, 10295},
                new int[]{36417, 36419, 36420, 36426, 36423, 36423, 36432, 36437});

        put(31120, 4158, "Glacier Spear",
                new int[]{5404, 21551, 21555, 21559, 21572},
                new int[]{37440, 37452, 37454, 37457, 37464});

        put(31121, 861, "Snowdrift Shortbow",
                new int[]{61, 6674},
                new int[]{38485, 38465});

        put(31122, 4675, "Winter's Grasp Staff",
                new int[]{28, 55180},
                new int[]{36418, 36409});

        put(31123, 13652, "Alpha's Rending Claws",
                new int[]{914, 918, 922, 929},
                new int[]{37437, 37440, 37442, 37446});

        put(31124, 10887, "Tundra Warhammer",
                new int[]{10275, 10279, 10283, 10287, 10291},
                new int[]{38473, 38475, 38477, 38480, 38482});

        put(31125, 830, "Hoarfrost Javelins",
                new int[]{61, 5662, 22451},
                new int[]{36422, 36418, 36422});

        put(31126, 21902, "Gearwork Crossbow",
                new int[]{910, 914, 922, 7479, 8481, 8483, 8602, 43119},
                new int[]{5642, 5645, 5651, 5675, 5657, 5659, 5651, 5719});

        put(31127, 1307, "Rustbound Greatsword",
                new int[]{61, 6550, 7110},
                new int[]{6672, 6673, 6712});

        put(31128, 21742, "Boilerplate Hammer",
                new int[]{49, 7452, 10287, 10295, 32794},
                new int[]{4648, 4631, 4646, 4653, 4629});

        put(31129, 4710, "Tinkerer's Arcane Wrench",
                new int[]{14490, 14494, 14499, 14503},
                new int[]{5637, 5640, 5643, 5646});

        put(31130, 23330, "Dockside Cutlass",
                new int[]{6032, 21939, 22057, 36133},
                new int[]{40078, 40113, 40103, 40099});

        // Seven pairs with repeated targets: 924 and 22451 both pair with 38043, and 935 and 22459
        // both pair with 38054.
        put(31131, 22804, "Bounty Hunter's Knives",
                new int[]{33, 37, 41, 924, 935, 22451, 22459},
                new int[]{38048, 38052, 38056, 38043, 38054, 38043, 38054});

        put(31132, 7808, "Emblem Trader's Mace",
                new int[]{0, 78, 103, 920},
                new int[]{39042, 39118, 39143, 39064});

        put(31133, 841, "Revenant Hunter's Bow",
                new int[]{61, 6674},
                new int[]{1965, 1948});

        put(31134, 1377, "Graveyard Pickaxe-Axe",
                new int[]{37, 924},
                new int[]{38194, 38186});

        put(31135, 747, "Wyrmling Tooth Dagger",
                new int[]{36114, 36118, 43038, 43117, 43146},
                new int[]{5004, 5006, 5010, 5049, 5000});

        put(31136, 4151, "Spider-silk Whip",
                new int[]{0, 16, 528},
                new int[]{50820, 50829, 50829});

        put(31137, 22545, "Callisto's Paw Mace",
                new int[]{16, 54290, 54294, 54298, 54302, 54817},
                new int[]{36411, 36412, 36415, 36417, 36420, 36421});

        put(31138, 6526, "Chaos-touched Wand",
                new int[]{4, 20, 28, 920},
                new int[]{49800, 49810, 49814, 49812});

        put(31139, 5016, "Scorpion Stinger Spear",
                new int[]{33, 10475},
                new int[]{6039, 6076});

        put(31200, 1305, "Warden's Oath",
                new int[]{37, 922},
                new int[]{38051, 38040});

        put(31201, 9185, "Stormstring Arbalest",
                new int[]{5652, 5656, 5904, 6439, 6443, 6447, 7479},
                new int[]{33579, 33586, 33572, 33558, 33561, 33567, 33594});

        put(31202, 4675, "Maelstrom Scepter",
                new int[]{28, 55180},
                new int[]{34597, 34584});

        put(31203, 1215, "Serpent's Kiss",
                new int[]{37, 924, 6036, 22459},
                new int[]{21174, 21166, 21159, 21166});

        // Eleven pairs. Index 9 (5276) pairs with 65431, the same as index 0 (28), and index 10
        // (5281) pairs with 65434, the same as index 1 (33).
        put(31206, 22622, "Magistrate's Gavel",
                new int[]{28, 33, 37, 41, 49, 53, 57, 61, 86, 5276, 5281},
                new int[]{65431, 65434, 65437, 65439, 65444, 65446, 65449, 65451, 65466, 65431, 65434});

        // Template 22324 appears with these same eight from values in 31229, 31320 and 31413, each
        // with its own to list.
        put(31207, 22324, "Crimson Court Rapier",
                new int[]{43030, 43034, 43047, 43059, 43090, 43113, 43150, 64414},
                new int[]{917, 919, 927, 934, 953, 967, 912, 922});

        put(31208, 7807, "Bloodletter Scythe",
                new int[]{0, 78, 920},
                new int[]{1929, 1975, 1943});

        put(31209, 9185, "Revenant Iron Crossbow",
                new int[]{5652, 5656, 5904, 6439, 6443, 6447, 7479},
                new int[]{65440, 65445, 65434, 65424, 65426, 65431, 65451});

        // Fifteen pairs. For example, 10475 at index 4 pairs with 966.
        put(31210, 12904, "Sanguine Staff",
                new int[]{24, 127, 10448, 10462, 10475, 16309, 16578, 49694, 54573, 54585, 54715, 54942, 55207, 55219, 55225},
                new int[]{916, 978, 950, 958, 966, 933, 941, 920, 929, 936, 937, 920, 925, 932, 936});

        put(31211, 3204, "Blood Court Halberd",
                new int[]{28, 37, 914, 918, 924},
                new int[]{1943, 1949, 1937, 1940, 1943});

        // Template 11905 and this fifteen-value from list recur in 31329 and 31333.
        put(31212, 11905, "Stormcaller's Scepter",
                new int[]{0, 39, 49, 51, 57, 68, 70, 78, 4917, 6067, 7442, 33686, 33688, 33690, 33701},
                new int[]{32527, 32558, 32566, 32567, 32572, 32581, 32583, 32589, 32569, 32567, 32541, 32544, 32546, 32547, 32556});

        put(31213, 4153, "Thunderclap Maul",
                new int[]{8361, 8481, 10287, 10295},
                new int[]{33584, 33578, 33589, 33596});

        put(31214, 23995, "Galeblade",
                new int[]{6315, 6430, 6435, 6439, 6554, 32995, 33001},
                new int[]{34611, 34601, 34605, 34608, 34597, 34656, 34661});

        put(31215, 861, "Tempest Shortbow",
                new int[]{61, 6674},
                new int[]{32573, 32547});

        put(31216, 13652, "Voltaic Knuckles",
                new int[]{914, 918, 922, 929},
                new int[]{33564, 33567, 33570, 33576});

        put(31217, 22636, "Squall Javelins",
                new int[]{5268, 5272, 5276, 10270, 10279, 10283, 10291},
                new int[]{34591, 34594, 34597, 34599, 34606, 34609, 34615});

        put(31218, 4718, "Skyforge Greataxe",
                new int[]{8481, 10291, 10299, 10514},
                new int[]{32554, 32568, 32575, 32542});

        put(31219, 24225, "Forgemaster's Hammer",
                new int[]{49, 7452, 10287, 10295, 32794},
                new int[]{5023, 5013, 5022, 5026, 5012});

        put(31220, 1305, "Obsidian Edge",
                new int[]{37, 922},
                new int[]{6037, 6032});

        put(31221, 9185, "Cinder Crossbow",
                new int[]{5652, 5656, 5904, 6439, 6443, 6447, 7479},
                new int[]{3990, 3994, 3986, 3977, 3979, 3983, 3999});

        put(31222, 4675, "Emberheart Staff",
                new int[]{28, 55180},
                new int[]{5011, 5003});

        put(31223, 4153, "Slag Maul",
                new int[]{8361, 8481, 10287, 10295},
                new int[]{6042, 6038, 6045, 6049});

        put(31224, 13652, "Anvilbreaker Gauntlets",
                new int[]{914, 918, 922, 929},
                new int[]{3984, 3986, 3988, 3991});

        put(31225, 868, "Ashfall Knives",
                new int[]{41, 57, 61},
                new int[]{5015, 5013, 5013});

        put(31226, 1377, "Colossus Cleaver",
                new int[]{37, 924},
                new int[]{38471, 38465});

        put(31227, 859, "Rimewind Longbow",
                new int[]{61, 6674},
                new int[]{36438, 36418});

        put(31228, 4675, "Hailstorm Staff",
                new int[]{28, 55180},
                new int[]{37443, 37434});

        put(31229, 22324, "Permafrost Rapier",
                new int[]{43030, 43034, 43047, 43059, 43090, 43113, 43150, 64414},
                new int[]{38465, 38467, 38475, 38482, 38501, 38515, 38460, 38470});

        put(31230, 23528, "Colossus Knuckle Mace",
                new int[]{82, 103, 412, 549, 555, 666, 670, 790, 906, 910},
                new int[]{36449, 36461, 36416, 36422, 36425, 36415, 36418, 36413, 36406, 36408});

        put(31231, 7158, "Hotspot Warblade",
                new int[]{37, 924, 935},
                new int[]{925, 919, 926});

        put(31232, 1377, "Skullsplitter Axe",
                new int[]{37, 924},
                new int[]{1950, 1944});

        put(31233, 26374, "Bounty Hunter's Crossbow",
                new int[]{53809, 53811, 54294, 54298, 54307, 54315, 54321},
                new int[]{38066, 38068, 38039, 38043, 38052, 38060, 38066});

        put(31234, 1305, "Emblem Knight's Sword",
                new int[]{37, 922},
                new int[]{39079, 39068});

        put(31235, 4718, "Callisto's Rage",
                new int[]{8481, 10291, 10299, 10514},
                new int[]{38467, 38478, 38483, 38458});

        put(31236, 11824, "Venenatis's Fang Spear",
                new int[]{78, 86, 3379, 3491},
                new int[]{48818, 48823, 48802, 48793});

        put(31237, 21006, "Vet'ion's Reaper Staff",
                new int[]{33, 37, 46036, 46383, 46391, 49197, 49205},
                new int[]{39212, 39216, 39258, 39225, 39232, 39223, 39230});

        put(31238, 12006, "Scorpia's Tail Whip",
                new int[]{9108, 10355, 11150},
                new int[]{6032, 6079, 6029});

        put(31239, 22323, "Chaos Elemental Shard",
                new int[]{16, 20, 24, 28, 33, 37, 41, 49, 57, 142, 156, 284, 836, 3127, 3140},
                new int[]{48784, 48787, 48789, 48791, 48794, 48797, 48799, 48804, 48809, 48783, 48791, 48791, 48815, 48808, 48815});

        // Template 22325 and this fourteen-value from list recur in 31309, 31416 and 30023. Here
        // 536 and 784 pair with 39202 and 39195, the same values that 24 and 16 get.
        put(31240, 22325, "Crypt Lord's Scythe",
                new int[]{16, 20, 24, 28, 33, 37, 41, 49, 61, 78, 536, 784, 790, 796},
                new int[]{39195, 39199, 39202, 39206, 39210, 39214, 39217, 39225, 39235, 39251, 39202, 39195, 39200, 39206});

        put(31241, 22516, "Mirequeen's Wand",
                new int[]{33, 37, 49, 57, 61, 8406, 9026, 55733, 55772},
                new int[]{16790, 16792, 16801, 16806, 16809, 16827, 16813, 16804, 16831});

        put(31242, 22550, "Scrapforge Siege Bow",
                new int[]{3346, 6602, 6699, 6709, 6736, 7124, 43088, 43096, 43105, 43294, 43311, 59437, 59449},
                new int[]{4622, 4667, 4642, 4650, 4672, 4675, 4672, 4678, 4685, 4632, 4645, 4644, 4653});

        put(31243, 3204, "Twilight Glaive",
                new int[]{28, 37, 914, 918, 924},
                new int[]{49814, 49820, 49808, 49811, 49814});

        put(31244, 1215, "Duskwalker Daggers",
                new int[]{37, 924, 6036, 22459},
                new int[]{50845, 50839, 50835, 50839});

        // Twenty-one pairs. Entry lengths range from two positions (for example 31004) to
        // twenty-three (31409), so code reading an Entry has to use the array length rather than a
        // fixed count.
        put(31245, 19478, "Hunter's Ballista",
                new int[]{16, 20, 24, 28, 33, 37, 41, 5289, 5409, 5524, 8363, 8371, 8375, 8478, 8483, 8602, 8722, 10258, 10266, 10275, 10283},
                new int[]{38030, 38034, 38038, 38042, 38047, 38051, 38055, 38055, 38047, 38034, 38057, 38065, 38069, 38044, 38049, 38040, 38032, 38032, 38040, 38049, 38057});

        put(31246, 13652, "Bloodsworn Claws",
                new int[]{914, 918, 922, 929},
                new int[]{913, 916, 918, 922});

        put(31247, 806, "Stormglass Dart",
                new int[]{82, 926, 5012},
                new int[]{34591, 34599, 34591});

        put(31248, 1434, "Ember Warden Mace",
                new int[]{37, 924},
                new int[]{3992, 3988});

        // Template, from and to are identical to those of 31324. Only the id and name differ.
        put(31249, 4675, "Frostbound Tome-Staff",
                new int[]{28, 55180},
                new int[]{37444, 37435});

        put(31300, 1305, "Aegis of the First Warden",
                new int[]{37, 922},
                new int[]{39075, 39064});

        put(31301, 9185, "Tempest Siegebreaker",
                new int[]{5652, 5656, 5904, 6439, 6443, 6447, 7479},
                new int[]{34603, 34610, 34596, 34582, 34585, 34591, 34618});

        put(31302, 4675, "Leviathan's Crown Staff",
                new int[]{28, 55180},
                new int[]{32549, 32536});

        put(31303, 1215, "Viperqueen's Fang",
                new int[]{37, 924, 6036, 22459},
                new int[]{22198, 22190, 22183, 22190});

        put(31304, 11804, "Crimson Sovereign",
                new int[]{21522, 21530, 21541, 43059, 43072, 43092, 43096, 43113, 43117, 43121},
                new int[]{1940, 1945, 1952, 1960, 1968, 1980, 1982, 1993, 1995, 1997});

        put(31305, 859, "Crimson Requiem",
                new int[]{61, 6674},
                new int[]{65450, 65430});

        put(31306, 1305, "Hollow King's Edge",
                new int[]{37, 922},
                new int[]{49818, 49811});

        put(31307, 22555, "Nullspire Staff",
                new int[]{12, 20, 28, 33, 53, 284, 417, 555, 939, 960},
                new int[]{50828, 50833, 50837, 50840, 50852, 50837, 50840, 50846, 50846, 50859});

        put(31308, 9185, "Hollowheart Crossbow",
                new int[]{5652, 5656, 5904, 6439, 6443, 6447, 7479},
                new int[]{48796, 48801, 48790, 48780, 48782, 48787, 48807});

        put(31309, 22325, "Voidwalker's Scythe",
                new int[]{16, 20, 24, 28, 33, 37, 41, 49, 61, 78, 536, 784, 790, 796},
                new int[]{49808, 49811, 49813, 49815, 49818, 49821, 49823, 49828, 49835, 49845, 49813, 49808, 49812, 49815});

        put(31310, 4151, "Starless Whip",
                new int[]{0, 16, 528},
                new int[]{50819, 50828, 50828});

        put(31311, 4153, "Seepworks Piston Maul",
                new int[]{8361, 8481, 10287, 10295},
                new int[]{26273, 26268, 26277, 26282});

        put(31312, 23342, "Ooze Siphon Staff",
                new int[]{3350, 4382, 4387, 4391, 5421, 21669, 21677},
                new int[]{27287, 27292, 27295, 27297, 27301, 27296, 27301});

        put(31313, 9185, "Pipewright's Crossbow",
                new int[]{5652, 5656, 5904, 6439, 6443, 6447, 7479},
                new int[]{28321, 28326, 28315, 28305, 28307, 28312, 28332});

        put(31314, 13652, "Brassclaw Gauntlets",
                new int[]{914, 918, 922, 929},
                new int[]{26262, 26265, 26267, 26271});

        put(31315, 23987, "Seepwarden's Halberd",
                new int[]{6449, 25886, 41075},
                new int[]{27301, 27290, 27341});

        put(31316, 13263, "Goliath's Gobstopper",
                new int[]{8, 16, 20, 198, 216, 303, 305, 421, 538, 910, 914, 916, 918, 920, 7380, 7384, 8390, 10925, 11045},
                new int[]{28301, 28306, 28309, 28339, 28349, 28325, 28326, 28319, 28312, 28305, 28307, 28309, 28310, 28311, 28347, 28349, 28339, 28324, 28319});

        put(31317, 4675, "Gloopstorm Staff",
                new int[]{28, 55180},
                new int[]{26266, 26257});

        put(31318, 861, "Goliath Hide Bow",
                new int[]{61, 6674},
                new int[]{27311, 27291});

        put(31319, 3204, "Hillking's Warbanner",
                new int[]{28, 37, 914, 918, 924},
                new int[]{1946, 1952, 1940, 1943, 1946});

        put(31320, 22324, "Crown of Thorns Rapier",
                new int[]{43030, 43034, 43047, 43059, 43090, 43113, 43150, 64414},
                new int[]{65427, 65429, 65437, 65444, 65463, 65477, 65422, 65432});

        put(31321, 7158, "Magistrate's Final Word",
                new int[]{37, 924, 935},
                new int[]{925, 919, 926});

        put(31322, 22610, "Stormheart Spear",
                new int[]{5268, 5276, 5281, 10270, 10291, 10299, 10304},
                new int[]{34591, 34597, 34601, 34599, 34615, 34622, 34626});

        put(31323, 13576, "Forgemaster's Legacy",
                new int[]{20, 28, 37, 45, 111, 900, 902, 904, 906, 910, 912, 914, 918, 920, 924, 926, 931},
                new int[]{3984, 3988, 3992, 3996, 4029, 3976, 3977, 3978, 3979, 3981, 3982, 3983, 3985, 3986, 3988, 3989, 3991});

        // Matches 31249 field for field apart from the name. get(31249) and get(31324) return two
        // distinct Entry objects that hold equal contents.
        put(31324, 4675, "Colossus Heart Staff",
                new int[]{28, 55180},
                new int[]{37444, 37435});

        put(31325, 24697, "Deadman's Cutlass",
                new int[]{90, 103, 119, 127, 968, 43059},
                new int[]{1980, 1987, 1997, 2002, 1969, 1956});

        put(31326, 4718, "Wilderness Warlord's Axe",
                new int[]{8481, 10291, 10299, 10514},
                new int[]{65434, 65445, 65450, 65425});

        put(31327, 9185, "Bounty King's Crossbow",
                new int[]{5652, 5656, 5904, 6439, 6443, 6447, 7479},
                new int[]{39077, 39085, 39068, 39050, 39054, 39062, 39095});

        put(31328, 13652, "Frostfire Twinblades",
                new int[]{914, 918, 922, 929},
                new int[]{6031, 6033, 6035, 6038});

        put(31329, 11905, "Mirefen Worldroot Staff",
                new int[]{0, 39, 49, 51, 57, 68, 70, 78, 4917, 6067, 7442, 33686, 33688, 33690, 33701},
                new int[]{14722, 14749, 14756, 14757, 14761, 14769, 14771, 14776, 14759, 14757, 14734, 14737, 14738, 14740, 14747});

        put(31330, 11802, "Crypt Emperor's Blade",
                new int[]{41257, 41265, 43059, 43072, 43092, 43096, 43113, 43117, 43121, 43328},
                new int[]{39217, 39225, 39226, 39238, 39256, 39260, 39275, 39279, 39282, 39238});

        put(31331, 859, "Thunderhead Longbow",
                new int[]{61, 6674},
                new int[]{34622, 34596});

        put(31332, 7158, "Obsidian Colossus Blade",
                new int[]{37, 924, 935},
                new int[]{3991, 3987, 3992});

        put(31333, 11905, "Tidewalker's Trident",
                new int[]{0, 39, 49, 51, 57, 68, 70, 78, 4917, 6067, 7442, 33686, 33688, 33690, 33701},
                new int[]{33552, 33583, 33591, 33592, 33597, 33606, 33608, 33614, 33594, 33592, 33566, 33569, 33571, 33572, 33581});

        put(31334, 868, "Soulbound Knives",
                new int[]{41, 57, 61},
                new int[]{50847, 50845, 50845});

        put(31335, 830, "Starfall Javelins",
                new int[]{61, 5662, 22451},
                new int[]{48793, 48789, 48793});

        put(31336, 4755, "Revenant King's Flail",
                new int[]{8481, 10291, 10304, 10514},
                new int[]{922, 933, 941, 913});

        // Twelve pairs, but the to side holds only six distinct values, from 1938 to 1944, so many
        // from values collapse onto the same target.
        put(31337, 24417, "Warlord's Warhorn Mace",
                new int[]{20, 22, 24, 28, 148, 152, 154, 156, 278, 412, 3346, 5400},
                new int[]{1940, 1941, 1942, 1944, 1940, 1942, 1943, 1944, 1941, 1944, 1938, 1942});

        put(31338, 12926, "Hollow Crown Blowpipe",
                new int[]{29603, 29656, 33668, 33674, 33680, 33690, 33692, 48045, 48055, 49069, 49083, 50114},
                new int[]{48795, 48826, 48776, 48780, 48783, 48789, 48790, 48801, 48807, 48801, 48809, 48813});

        put(31339, 1305, "Seepwork Sentinel Longsword",
                new int[]{37, 922},
                new int[]{27298, 27291});

        put(31400, 11808, "Heart of the Crimson Court",
                new int[]{22, 26, 30, 35, 920, 43059, 43072, 43092, 43096, 43113, 43117, 43121},
                new int[]{1939, 1941, 1944, 1947, 1940, 1956, 1964, 1976, 1978, 1989, 1991, 1993});

        put(31401, 22613, "Seepheart Blade",
                new int[]{5268, 5276, 8497, 8507, 8512, 8518, 10291, 10304},
                new int[]{26261, 26265, 26278, 26284, 26287, 26291, 26279, 26287});

        put(31402, 24423, "Seepcore Staff",
                new int[]{0, 16, 18, 20, 28, 35, 39, 7326, 7333, 7442, 35891, 36160, 36296, 61598, 61718, 61838, 61962},
                new int[]{27274, 27283, 27284, 27286, 27290, 27295, 27297, 27292, 27296, 27284, 27304, 27312, 27317, 27292, 27287, 27282, 27280});

        put(31403, 6724, "Seepbound Bow",
                new int[]{5190, 7465, 10275, 10283, 10304, 10413},
                new int[]{28341, 28323, 28320, 28324, 28337, 28326});

        // Template 13652 with exactly the same to list as 31314, so the two entries differ only in
        // id and name.
        put(31404, 13652, "Primal Ooze Claws",
                new int[]{914, 918, 922, 929},
                new int[]{26262, 26265, 26267, 26271});

        put(31405, 6528, "Seepworks Titan Maul",
                new int[]{8, 24, 33},
                new int[]{27276, 27286, 27291});

        put(31406, 24425, "Primordial Gobbet Staff",
                new int[]{0, 16, 18, 20, 28, 35, 39, 7326, 7333, 7442, 17583, 18118, 18229, 61598, 61718, 61838, 61962},
                new int[]{28297, 28306, 28307, 28309, 28313, 28318, 28320, 28315, 28319, 28307, 28325, 28339, 28328, 28315, 28310, 28305, 28303});

        put(31407, 4151, "Ooze Emperor's Whip",
                new int[]{0, 16, 528},
                new int[]{26250, 26259, 26259});

        put(31408, 9185, "Firstborn Crossbow",
                new int[]{5652, 5656, 5904, 6439, 6443, 6447, 7479},
                new int[]{27297, 27302, 27291, 27281, 27283, 27288, 27308});

        // Twenty-three pairs, the longest list in this block. The first pair is 0 with 28300 and
        // the last is 52546 with 28339.
        put(31409, 25641, "Gloop Colossus Hammer",
                new int[]{0, 4558, 5268, 5272, 5276, 5388, 5392, 10355, 38119, 46245, 47155, 47163, 47258, 47262, 47267, 49300, 49313, 49317, 52399, 52403, 52529, 52541, 52546},
                new int[]{28300, 28346, 28312, 28314, 28316, 28307, 28309, 28369, 28361, 28322, 28330, 28335, 28315, 28318, 28321, 28312, 28319, 28322, 28328, 28330, 28329, 28336, 28339});

        put(31410, 1305, "Season Champion's Blade",
                new int[]{37, 922},
                new int[]{65436, 65429});

        put(31411, 9185, "Gladiator's Crossbow",
                new int[]{5652, 5656, 5904, 6439, 6443, 6447, 7479},
                new int[]{925, 930, 919, 909, 911, 916, 936});

        put(31412, 4718, "Warmonger's Greataxe",
                new int[]{8481, 10291, 10299, 10514},
                new int[]{1947, 1958, 1963, 1938});

        put(31413, 22324, "Duelist's Rapier",
                new int[]{43030, 43034, 43047, 43059, 43090, 43113, 43150, 64414},
                new int[]{65430, 65432, 65440, 65447, 65466, 65480, 65425, 65435});

        put(31414, 4675, "Archmage's Season Staff",
                new int[]{28, 55180},
                new int[]{33575, 33562});

        put(31415, 26233, "Hollow Crown",
                new int[]{42093, 43059, 43072, 43092, 43113, 43117, 52878, 54678, 54684, 55178},
                new int[]{50884, 50849, 50857, 50869, 50882, 50884, 50827, 50832, 50835, 50825});

        put(31416, 22325, "Eventide Scythe",
                new int[]{16, 20, 24, 28, 33, 37, 41, 49, 61, 78, 536, 784, 790, 796},
                new int[]{48781, 48784, 48786, 48788, 48791, 48794, 48796, 48801, 48808, 48818, 48786, 48781, 48785, 48788});

        put(31417, 859, "Starborn Longbow",
                new int[]{61, 6674},
                new int[]{49833, 49813});

        put(31418, 25644, "Worldforge Hammer",
                new int[]{5545, 5547, 5549, 5551, 5555, 5557, 7483, 7490, 7872, 8115, 8128},
                new int[]{6042, 6043, 6044, 6045, 6047, 6048, 6051, 6055, 6054, 6047, 6054});

        put(31419, 22978, "Glacial Monarch's Spear",
                new int[]{0, 12, 16, 20, 24, 28, 33, 37, 41, 12475, 12484, 13493, 29601, 29609, 30643},
                new int[]{36404, 36411, 36413, 36416, 36418, 36420, 36423, 36426, 36428, 36439, 36444, 36435, 36423, 36428, 36434});

        put(31420, 7158, "Stormbringer",
                new int[]{37, 924, 935},
                new int[]{33578, 33571, 33580});

        put(31421, 6523, "Deathless Dagger",
                new int[]{4, 12, 28},
                new int[]{40209, 40216, 40231});

        put(31422, 868, "Bloodmoon Knives",
                new int[]{41, 57, 61},
                new int[]{65440, 65438, 65438});

        put(31423, 830, "Primordial Javelins",
                new int[]{61, 5662, 22451},
                new int[]{27297, 27293, 27297});

        put(31424, 12926, "Seep Sovereign Blowpipe",
                new int[]{29603, 29656, 33668, 33674, 33680, 33690, 33692, 48045, 48055, 49069, 49083, 50114},
                new int[]{28321, 28352, 28302, 28306, 28309, 28315, 28316, 28327, 28333, 28327, 28335, 28339});

        put(31425, 3204, "Rift Tearer Halberd",
                new int[]{28, 37, 914, 918, 924},
                new int[]{48787, 48793, 48781, 48784, 48787});

        put(31426, 6914, "Crown of Storms Wand",
                new int[]{3614, 4634, 5652, 7050, 8070, 8877, 8881, 9009, 9015, 9024, 43123},
                new int[]{33574, 33570, 33566, 33558, 33554, 33586, 33589, 33589, 33594, 33601, 33642});

        put(31427, 859, "Ashen Phoenix Bow",
                new int[]{61, 6674},
                new int[]{6051, 6035});

        put(31428, 13576, "Everfrost Warhammer",
                new int[]{20, 28, 37, 45, 111, 900, 902, 904, 906, 910, 912, 914, 918, 920, 924, 926, 931},
                new int[]{36415, 36419, 36425, 36430, 36469, 36405, 36406, 36407, 36409, 36411, 36412, 36413, 36416, 36417, 36419, 36421, 36424});

        put(31429, 4755, "Void Eater Flail",
                new int[]{8481, 10291, 10304, 10514},
                new int[]{49818, 49829, 49837, 49809});

        // The 300xx ids are registered after the 31xxx ones. HashMap lookup ignores insertion
        // order, so where a put call sits in this block matters only if two calls use the same id.
        put(30007, 4151, "Royal Goopy Whip",
                new int[]{0, 16, 528},
                new int[]{22432, 22443, 22443});

        put(30008, 4151, "Goopy's Crown Lash",
                new int[]{0, 16, 528},
                new int[]{23457, 23468, 23468});

        put(30009, 9185, "Slimeshot Repeater",
                new int[]{5652, 5656, 5904, 6439, 6443, 6447, 7479},
                new int[]{21435, 21441, 21429, 21417, 21419, 21425, 21448});

        put(30010, 9185, "King Goopy's Arbalest",
                new int[]{5652, 5656, 5904, 6439, 6443, 6447, 7479},
                new int[]{22455, 22461, 22449, 22437, 22439, 22445, 22468});

        put(30011, 13576, "Gooquake Hammer",
                new int[]{20, 28, 37, 45, 111, 900, 902, 904, 906, 910, 912, 914, 918, 920, 924, 926, 931},
                new int[]{23469, 23474, 23480, 23486, 23532, 23457, 23459, 23460, 23462, 23464, 23466, 23467, 23470, 23471, 23474, 23476, 23479});

        put(30012, 21003, "Goo King's Maul",
                new int[]{0, 16, 20, 33, 5056, 8125},
                new int[]{21408, 21419, 21422, 21431, 21452, 21450});

        put(30013, 1203, "Goopy Shank",
                new int[]{37, 61, 74, 103, 6036, 11200},
                new int[]{22447, 22456, 22456, 22464, 22447, 22477});

        put(30014, 1215, "Goopy Glassknife",
                new int[]{37, 924, 6036, 22459},
                new int[]{23483, 23477, 23472, 23477});

        // Uses the same template 6914 and the same eleven from values as 31426. Indices 6 and 7
        // (8881 and 9009) both pair with 21440.
        put(30015, 6914, "Goopy Wand",
                new int[]{3614, 4634, 5652, 7050, 8070, 8877, 8881, 9009, 9015, 9024, 43123},
                new int[]{21427, 21424, 21420, 21413, 21410, 21437, 21440, 21440, 21444, 21450, 21486});

        put(30016, 4675, "Goopy Gloopstaff",
                new int[]{28, 55180},
                new int[]{22450, 22439});

        put(30017, 24422, "King Goopy's Sceptre",
                new int[]{0, 16, 18, 20, 28, 35, 39, 7326, 7333, 7442, 61598, 61718, 61838, 61962},
                new int[]{23456, 23467, 23468, 23470, 23475, 23480, 23483, 23477, 23481, 23468, 23477, 23471, 23465, 23463});

        put(30018, 4212, "Goopy Slingbow",
                new int[]{61, 6674, 36975, 38119, 41079, 43127, 43129, 43131},
                new int[]{21451, 21421, 21486, 21481, 21492, 21492, 21493, 21495});

        put(30019, 859, "Goopy Bouncebow",
                new int[]{61, 6674},
                new int[]{22476, 22453});

        put(30020, 12926, "Goopy Spitter",
                new int[]{29603, 29656, 33668, 33674, 33680, 33690, 33692, 48045, 48055, 49069, 49083, 50114},
                new int[]{23478, 23515, 23456, 23461, 23465, 23472, 23473, 23485, 23492, 23485, 23495, 23500});

        put(30021, 13652, "Goopy Grabbers",
                new int[]{914, 918, 922, 929},
                new int[]{21419, 21422, 21425, 21430});

        put(30022, 11806, "Goopy's Royal Godsword",
                new int[]{7393, 8650, 8788, 43059, 43072, 43092, 43096, 43113, 43117, 43121},
                new int[]{22499, 22483, 22490, 22467, 22476, 22490, 22493, 22505, 22508, 22511});

        // Final registration. After the static block completes, the map holds one Entry for each
        // distinct id passed to put.
        put(30023, 22325, "Goopy's Slime Reaper",
                new int[]{16, 20, 24, 28, 33, 37, 41, 49, 61, 78, 536, 784, 790, 796},
                new int[]{23468, 23471, 23473, 23476, 23480, 23482, 23485, 23491, 23499, 23511, 23473, 23468, 23472, 23476});
    }

    /**
     * Private and empty, so the class cannot be instantiated and all access goes through the
     * static get.
     */
    private GoopyItemTable() {
    }

    /**
     * Returns the Entry for a Goopy item ID, or null if not a Goopy item.
     */
    public static Entry get(int id) {
        // Boxes id to an Integer for the HashMap lookup. Each call returns the same stored Entry
        // object, whose from and to are the arrays given to put. Example: get(31019) yields
        // template 1291 with 61 paired to 40086, while get(30000) yields null because no put used
        // that id.
        return ENTRIES.get(id);
    }

    /**
     * Called only from the static block. Each call allocates one Entry, and HashMap.put replaces
     * any earlier Entry under the same id, so with a duplicate id the last call written wins.
     */
    private static void put(int id, int template, String name, int[] from, int[] to) {
        ENTRIES.put(id, new Entry(template, name, from, to));
    }
}
