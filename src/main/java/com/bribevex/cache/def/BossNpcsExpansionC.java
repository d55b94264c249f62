/*
 * Claims four NPC ids and writes each definition through BossNpcsExpansion.set, handing it fresh
 * copies of shared int arrays. Ids 8727 and 8737 get the same template id 5977, the same models
 * call and the same first array JUSTICIAR. They differ only in the second array, SUN or MOON. owns
 * gates both lookups, so other ids get -1 or false and an untouched definition.
 */
package com.bribevex.cache.def;

/**
 * <p>
 * Boss definitions for ids 8726, 8727, 8736 and 8737: the Sun and Moon
 * variants share the same base recolour set, and the storm cloud accompanies
 * the titan.
 * </p>
 */
final class BossNpcsExpansionC {
    /**
     * Arrays are paired as GOLEM with TITAN, JUSTICIAR with SUN or MOON, and CLOUD with STORM.
     * Each pair has equal length: 5, 12 and 2 entries.
     */
    private static final int[] GOLEM = { 3280, 3288, 5169, 0, 29113 };
    private static final int[] TITAN = { 40356, 41944, 12244, 41936, 12240 };
    private static final int[] JUSTICIAR = { 59445, 59458, 59470, 46379, 47390, 47395, 41932, 40916, 41548, 6602, 6709,
            6736 };
    private static final int[] SUN = { 9008, 9022, 9038, 3880, 3868, 3873, 11232, 11240, 10970, 8134, 7090, 9172 };
    private static final int[] MOON = { 39100, 39120, 39140, 43666, 43658, 43662, 35438, 35446, 35305, 41148, 41126,
            41160 };
    private static final int[] CLOUD = { 28, 127 };
    private static final int[] STORM = { 41238, 12270 };

    private BossNpcsExpansionC() {
    }

    static boolean owns(int id) {
        return id == 8726 || id == 8727 || id == 8736 || id == 8737;
    }

    static int template(int id) {
        if (!owns(id))
            return -1;
        switch (id) {
            case 8726:
                return 2836;
            case 8727:
                return 5977;
            case 8736:
                return 488;
            case 8737:
                return 5977;
            default:
                return -1;
        }
    }

    static boolean apply(NpcDefinition d, int id) {
        if (!owns(id))
            return false;
        switch (id) {
            case 8726:
                // clone gives set a new array on every call. Whatever later happens to that array
                // through the definition cannot change these shared constants or another
                // definition built from them.
                BossNpcsExpansion.set(d, "The Stormforged Titan", 270, 3, 220, true, GOLEM.clone(), TITAN.clone());
                return true;
            case 8727:
                BossNpcsExpansion.models(d, 34511, 34510);
                BossNpcsExpansion.set(d, "The Eclipse Arbiter", 400, 3, 170, true, JUSTICIAR.clone(), SUN.clone());
                return true;
            case 8736:
                // 8736 is the only call in this class passing 0 as its first number and false as
                // its flag.
                BossNpcsExpansion.set(d, "Storm cloud", 0, 3, 300, false, CLOUD.clone(), STORM.clone());
                return true;
            case 8737:
                BossNpcsExpansion.models(d, 34511, 34510);
                BossNpcsExpansion.set(d, "The Eclipse Arbiter", 400, 3, 170, true, JUSTICIAR.clone(), MOON.clone());
                return true;
            default:
                return false;
        }
    }
}
