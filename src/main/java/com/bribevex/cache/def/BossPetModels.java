/*
 * Resolves pet item ids and pet NPC ids to prebuilt SeasonOneExtras definitions, returning null
 * when no source matches. Item lookup tries LowBossPets, then ExpansionPets, then the twenty shiny
 * slots PetFx reports, then the single Little Flame King id. NPC lookup tries only the shiny slots
 * and Little Flame King. The shiny definitions are built once in the static block from five
 * parallel arrays indexed by slot.
 */
package com.bribevex.cache.def;

import com.bribevex.goopy.PetFx;

/**
 * <p>
 * Pet item and NPC definitions: low boss pets, expansion pets, the shiny pets
 * and the Little Flame King.
 * </p>
 */
final class BossPetModels {
    static final int LITTLE_FLAME_KING_ITEM = 30037;
    static final int LITTLE_FLAME_KING_NPC = 8257;

    private static final SeasonOneExtras.Item LITTLE_FLAME_KING_ITEM_DEF = new SeasonOneExtras.Item(12646,
            "Little Flame King", null, 70701, -1, -1, 4200, 150, 1800, 0, 0, 0);
    private static final SeasonOneExtras.Pet LITTLE_FLAME_KING_PET = new SeasonOneExtras.Pet(2075, "Little Flame King",
            70700, 46, 1);

    private BossPetModels() {
    }

    /**
     * The first non-null source wins, so an id matched by an earlier table hides any later match.
     */
    static SeasonOneExtras.Item item(int id) {
        SeasonOneExtras.Item lowBossPet = LowBossPets.item(id);
        if (lowBossPet != null)
            return lowBossPet;
        SeasonOneExtras.Item expansionPet = ExpansionPets.item(id);
        if (expansionPet != null)
            return expansionPet;
        if (PetFx.isPetItem(id))
            return SHINY_ITEMS[id - 32300];
        return id == LITTLE_FLAME_KING_ITEM ? LITTLE_FLAME_KING_ITEM_DEF : null;
    }

    static SeasonOneExtras.Pet pet(int npcId) {
        // Uses the same offset scheme from 8400: npc 8409 gives index 9, Prismatic Progenitor. An
        // accepted id outside 8400..8419 would throw ArrayIndexOutOfBoundsException.
        if (PetFx.isPetNpc(npcId))
            return SHINY_PETS[npcId - 8400];
        return npcId == LITTLE_FLAME_KING_NPC ? LITTLE_FLAME_KING_PET : null;
    }

    /**
     * Slot i of every SHINY_ array describes the same pet. All five hold exactly 20 entries,
     * matching the loop bound and the two arrays below.
     */
    static final String[] SHINY_NAMES = { "Gleamroot", "Aurora Rimeling", "Opal Wisp", "Jewel Scarab", "Molten Slaglet",
            "Gravelight", "Amethyst Vexling", "Pearl Deepmaw", "Hellspawn Vel'Zhar", "Prismatic Progenitor",
            "Glimmercap", "Grunklet", "Sunburst Gloopeye", "Neon Goorilla", "Chrome Wyrmling", "Rainbow Slimetongue",
            "Little Overlord", "Ruby Executioner", "Spectral Drakeling", "Cinder Seer" };
    static final int[] SHINY_TEMPLATES = { 6594, 2085, 946, 797, 1362, 5353, 966, 494, 1443, 7400, 474, 4362, 2097,
            7144, 7795, 6766, 7939, 1539, 7940, 433 };
    static final int[] SHINY_SCALES = { 30, 33, 59, 33, 15, 47, 170, 13, 22, 25, 62, 49, 39, 8, 32, 23, 58, 64, 19, 70 };
    static final int[] SHINY_ICON_YAW = { 1792, 256, 1792, 256, 1792, 1900, 1792, 256, 1792, 256, 1792, 1900, 1900, 0,
            256, 1900, 1900, 1900, 1792, 1900 };
    static final int[] SHINY_ICON_ZOOM = { 4200, 3900, 3900, 3900, 4400, 3900, 3900, 3900, 4800, 7000, 3900, 3900, 3900,
            3900, 3900, 3900, 3900, 3900, 3900, 3900 };
    private static final SeasonOneExtras.Item[] SHINY_ITEMS = new SeasonOneExtras.Item[20];
    private static final SeasonOneExtras.Pet[] SHINY_PETS = new SeasonOneExtras.Pet[20];

    static {
        // This block must stay below the array declarations. Static initialisers run in source
        // order, so moved above them it would read null arrays.
        for (int i = 0; i < 20; i++) {
            SHINY_ITEMS[i] = new SeasonOneExtras.Item(12646, SHINY_NAMES[i], null, PetFx.inventoryModel(i), -1, -1,
                    SHINY_ICON_ZOOM[i], 120, SHINY_ICON_YAW[i], 0, 0, 0);
            SHINY_PETS[i] = new SeasonOneExtras.Pet(SHINY_TEMPLATES[i], SHINY_NAMES[i], PetFx.npcModel(i),
                    SHINY_SCALES[i], 1);
        }
    }
}
