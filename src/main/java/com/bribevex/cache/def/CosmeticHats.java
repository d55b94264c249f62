/*
 * Resolves id 32200 to a single shared SeasonOneExtras.Item built once at class load; every other
 * id yields null.
 */
package com.bribevex.cache.def;

final class CosmeticHats {
    static final int PUMPKIN_PARTY_HAT = 32200;

    private static final SeasonOneExtras.Item PUMPKIN_PARTY_HAT_DEF = new SeasonOneExtras.Item(1038,
            "Pumpkin party hat", "Wear", 70721, 70720, 70720,
            440, 76, 1852, 0, 1, 1);

    private CosmeticHats() {
    }

    static SeasonOneExtras.Item item(int id) {
        return id == PUMPKIN_PARTY_HAT ? PUMPKIN_PARTY_HAT_DEF : null;
    }
}
