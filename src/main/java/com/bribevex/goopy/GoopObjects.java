/*
 * Registers recoloured, renamed copies of existing object definitions and recolours object and NPC
 * models by checking each face colour against an ordered list of bands. The static block fills
 * CUSTOM with an entry per new id: its template id, an optional name, optional options, and bands,
 * plus optional per-id scales in SCALE. template() reports which definition an entry builds on,
 * and apply() then writes the name, options and scale onto a definition and passes it to at most
 * one effect hook. remap() rewrites a model's untextured face colours through recolour(), which
 * unpacks a 16-bit colour into hue, saturation and lightness and uses the first band that contains
 * it. remapNpc() picks one band set by NPC id and then sends the model through a fixed sequence of
 * further remappers.
 */
package com.bribevex.goopy;

import com.bribevex.cache.def.LowBossPets;
import com.bribevex.cache.def.ObjectDefinition;
import com.bribevex.entity.model.Model;

import java.util.HashMap;
import java.util.Map;

public final class GoopObjects {

    /* green sits at hue index 20 */
    static final int GREEN = 20;
    /**
     * Further hue indices on the same 0 to 63 scale that recolour() reads from bits 10 to 15 of a
     * colour; these are used as a band's target hue.
     */
    static final int LIME = 17;
    static final int TEAL = 25;
    static final int CYAN = 32;
    static final int PURPLE = 49;
    static final int MAGENTA = 53;
    static final int GOLD = 9;

    /**
     * A colour-matching rule with inclusive ranges for hue (0 to 63), saturation (0 to 7) and
     * lightness (0 to 127), plus a replacement. A colour inside all three ranges gets hue toH,
     * saturation toS and lightness l*lMul/100+lAdd. The fields are final, so one instance can be
     * shared by many entries.
     */
    public static final class Band {
        /**
         * toH must stay within 0 to 63 and toS within 0 to 7, because recolour() shifts them into
         * place without masking and larger values would spill into the neighbouring fields.
         */
        final int hMin, hMax, sMin, sMax, lMin, lMax, toH, toS, lMul, lAdd;

        Band(int hMin, int hMax, int sMin, int sMax,
                int lMin, int lMax, int toH, int toS, int lMul, int lAdd) {
            this.hMin = hMin;
            this.hMax = hMax;
            this.sMin = sMin;
            this.sMax = sMax;
            this.lMin = lMin;
            this.lMax = lMax;
            this.toH = toH;
            this.toS = toS;
            this.lMul = lMul;
            this.lAdd = lAdd;
        }
    }

    /**
     * Matches any hue and any lightness within a saturation range, so it picks faces out by how
     * grey or vivid they are.
     */
    static Band sat(int sMin, int sMax, int toH, int toS, int lMul, int lAdd) {
        return new Band(0, 63, sMin, sMax, 0, 127, toH, toS, lMul, lAdd);
    }

    /**
     * Matches a hue range at saturation sMin or above, up to the 7 maximum, at any lightness.
     */
    static Band hue(int hMin, int hMax, int sMin, int toH, int toS, int lMul, int lAdd) {
        return new Band(hMin, hMax, sMin, 7, 0, 127, toH, toS, lMul, lAdd);
    }

    /**
     * Matches a lightness range at saturation sMax or below, at any hue; with a small sMax this
     * splits greys into light and dark.
     */
    static Band light(int lMin, int lMax, int sMax, int toH, int toS, int lMul, int lAdd) {
        return new Band(0, 63, 0, sMax, lMin, lMax, toH, toS, lMul, lAdd);
    }

    /**
     * Matches every possible colour. Used last, it is a fallback for faces no earlier band took.
     * Used first, it would hide every band after it.
     */
    static Band all(int toH, int toS, int lMul, int lAdd) {
        return new Band(0, 63, 0, 7, 0, 127, toH, toS, lMul, lAdd);
    }

    /**
     * One registered object: the definition id it copies, an optional new name, an optional
     * options array, and the bands applied to its model.
     */
    private static final class Custom {
        final int template;
        final String name;
        final String[] options;
        final Band[] bands;

        /**
         * bands may be an empty array, and then recolour() leaves every colour unchanged.
         */
        Custom(int template, String name, String[] options, Band... bands) {
            this.template = template;
            this.name = name;
            this.options = options;
            this.bands = bands;
        }
    }

    /**
     * Keyed by new object id. Only the static block writes to it; the other methods only read from
     * it.
     */
    private static final Map<Integer, Custom> CUSTOM = new HashMap<>();

    /**
     * Kept apart from CUSTOM, but apply() reads it only after finding a CUSTOM entry, so a scale
     * for an id with no entry is never used.
     */
    private static final Map<Integer, Integer> SCALE = new HashMap<>();

    /**
     * The one value is later written to all three axes.
     */
    private static void scale(int id, int scale) {
        SCALE.put(id, scale);
    }

    /**
     * Stores null options, so apply() leaves the definition's existing interactions as they are. A
     * repeated id replaces the earlier entry, as HashMap.put does.
     */
    private static void add(int id, int template, String name, Band... bands) {
        CUSTOM.put(id, new Custom(template, name, null, bands));
    }

    /**
     * Used when the entry sets its own option list. new String[5] gives five null options, which
     * replaces all existing interactions.
     */
    private static void add(int id, int template, String name, String[] options, Band... bands) {
        CUSTOM.put(id, new Custom(template, name, options, bands));
    }

    /**
     * Shared bands must be declared above the static block: static initialisers run in textual
     * order, so a field declared below would still be null when the add() calls read it.
     */
    private static final Band WOOD_PURPLE = hue(0, 12, 1, PURPLE, 4, 75, 0);
    private static final Band TRIM_GREEN = hue(0, 12, 5, GREEN, 7, 100, 6);
    private static final Band BLUE_GREEN = hue(28, 46, 2, GREEN, 7, 100, 10);
    private static final Band GREY_DARK = sat(0, 1, 48, 1, 60, 0);

    static {

        // In both of the first two entries, the two sat bands together cover saturations 0 to 7,
        // so every untextured face is recoloured. Example for colour h=10, s=6, l=50: the first
        // band matches, and nl = 50*100/100+4 = 54, giving (20<<10)|(7<<7)|54 = 21430.
        add(45000, 7172, null, sat(5, 7, GREEN, 7, 100, 4), sat(0, 4, 25, 6, 90, 0));
        add(45001, 7173, null, sat(5, 7, GREEN, 7, 100, 4), sat(0, 4, 25, 6, 90, 0));
        add(45002, 7174, null, sat(5, 7, PURPLE, 6, 85, 0), sat(0, 4, MAGENTA, 5, 85, 0));

        // The bands are tried in the order given. A face with hue 0 to 12 and saturation 5 or more
        // matches TRIM_GREEN before WOOD_PURPLE, which would match it too.
        add(45003, 2311, "Goop stool", BLUE_GREEN, TRIM_GREEN, WOOD_PURPLE);
        add(45004, 2312, "Goop stool", BLUE_GREEN, TRIM_GREEN, WOOD_PURPLE);
        add(45005, 2332, "Goop table", hue(0, 12, 4, GREEN, 6, 95, 4), WOOD_PURPLE);
        add(45006, 2333, "Goop table", hue(0, 12, 4, GREEN, 6, 95, 4), WOOD_PURPLE);

        // Registers ids 45010 to 45018 for templates 2314 to 2322, with the id offset matching the
        // template offset: nine entries with identical bands.
        for (int bar = 2314; bar <= 2322; bar++) {
            add(45010 + (bar - 2314), bar, "Goop bar",
                    hue(55, 63, 3, MAGENTA, 7, 100, 0), TRIM_GREEN, WOOD_PURPLE,
                    BLUE_GREEN, GREY_DARK);
        }

        add(45020, 5123, "Goop barrel", hue(0, 12, 1, GREEN, 6, 95, 4), sat(0, 0, PURPLE, 3, 60, 0));
        add(45021, 7185, "Goop fireplace",
                hue(9, 12, 6, LIME, 7, 105, 14), hue(0, 2, 6, GREEN, 7, 105, 14), hue(3, 8, 6, 32, 7, 105, 14));
        add(45022, 4501, "Goop lamp", all(GREEN, 7, 100, 10));

        // The first band takes every colour with saturation 2 or more. The three light bands then
        // split the remaining near-greys (saturation 0 or 1) by lightness into the 70 to 127, 40
        // to 69 and 0 to 39 ranges.
        add(45023, 5083, "Goop Art: Ooze at Dusk",
                sat(2, 7, GOLD, 6, 100, 0),
                light(70, 127, 1, GREEN, 7, 100, 0),
                light(40, 69, 1, PURPLE, 6, 100, 0),
                light(0, 39, 1, MAGENTA, 7, 110, 6));
        add(45024, 5084, "Goop Art: The Slime King",
                sat(2, 7, GOLD, 6, 100, 0),
                light(70, 127, 1, 32, 7, 100, 0),
                light(40, 69, 1, GREEN, 7, 100, 0),
                light(0, 39, 1, PURPLE, 7, 110, 6));

        add(45025, 5082, null, TRIM_GREEN, WOOD_PURPLE);

        add(45026, 4513, null, TRIM_GREEN, WOOD_PURPLE);

        add(45027, 7166, null, TRIM_GREEN, WOOD_PURPLE);

        // The options array sets only the first of five slots, so the definition keeps that one
        // action and has the other four cleared.
        add(32701, 2294, "Goopy's Tavern",
                new String[]{"Read", null, null, null, null},
                hue(36, 46, 3, PURPLE, 7, 90, 0),
                light(90, 127, 1, GREEN, 7, 100, 0),
                WOOD_PURPLE);

        add(45031, 12089, "Goop fountain",
                hue(30, 45, 2, GREEN, 7, 100, 10), sat(0, 1, PURPLE, 2, 80, 0));
        add(45032, 12005, "Goop torch",
                hue(0, 3, 5, GREEN, 7, 100, 4), sat(0, 2, PURPLE, 2, 70, 0));
        // The first band catches light faces (80 and up) at any saturation. Every other face falls
        // through to the all() fallback.
        add(45033, 3328, "Statue of King Goopy",
                light(80, 127, 7, 9, 7, 105, 10), all(GREEN, 7, 110, 14));
        add(32703, 27785, "Monument of the Goop King",
                new String[]{"Read", "Investigate", null, null, null},
                sat(0, 1, 22, 2, 95, 0), hue(5, 12, 6, 9, 7, 100, 4));
        add(45041, 3641, "Goop fountain",
                hue(28, 36, 2, GREEN, 7, 100, 6), sat(0, 1, PURPLE, 2, 85, 0));
        add(45043, 29300, "Goop bonfire",
                hue(6, 12, 6, LIME, 7, 105, 10), hue(0, 5, 6, GREEN, 7, 105, 10));
        add(45044, 23061, "Slayer tent", sat(3, 7, GREEN, 6, 95, 0), all(PURPLE, 3, 80, 0));
        add(45045, 851, "Blood Slayer standard", hue(6, 12, 5, 0, 7, 95, 0),
                hue(0, 6, 1, 2, 3, 60, 0));
        add(45046, 7138, "Goopy banner",
                hue(5, 12, 5, GREEN, 7, 100, 4), sat(0, 1, PURPLE, 4, 80, 0));

        add(45100, 31625, "Emerald Fountain",
                new String[5],
                hue(36, 46, 4, 23, 7, 95, 2), sat(0, 1, 23, 1, 100, 72));
        add(45101, 22760, "Emerald lamp",
                new String[5],
                hue(0, 3, 2, 23, 7, 110, 30), sat(0, 1, 23, 2, 100, 0));
        add(45102, 2303, "Emerald stall",
                new String[5],
                hue(30, 40, 5, 23, 7, 100, 6), hue(5, 9, 3, 6, 4, 80, 0));
        add(45103, 7138, "Emerald banner",
                new String[5],
                hue(5, 9, 5, 23, 7, 100, 4));
        add(45104, 563, "Jade guardian",
                new String[5],
                sat(0, 1, 23, 3, 105, 12));

        // Local copies of hue indices. RS_PURPLE and RS_GOLD hold the same values as PURPLE and
        // GOLD.
        final int RS_PURPLE = 49;
        final int RS_VIOLET = 51;
        final int RS_GOLD = 9;

        add(45140, 31625, "Amethyst Keep fountain",
                new String[5],
                hue(36, 46, 5, RS_VIOLET, 7, 105, 4),
                sat(0, 1, RS_PURPLE, 0, 250, 34),
                hue(4, 10, 4, RS_GOLD, 7, 110, 6));
        // The first band takes hue 5 to 9, saturation 6 to 7 faces with lightness up to 30 before
        // the hue band below sees them; brighter faces in that range go to the second band.
        // Example for l=20: 20*300/100+14 = 74.
        add(45141, 7138, "Royal banner",
                new String[5],
                new Band(5, 9, 6, 7, 0, 30, RS_GOLD, 7, 300, 14),
                hue(5, 9, 6, RS_PURPLE, 7, 100, 8),
                light(0, 40, 0, RS_GOLD, 5, 160, 10));
        add(45142, 28817, "Royal brazier",
                new String[5],
                hue(4, 8, 5, MAGENTA, 7, 190, 12),
                sat(0, 0, RS_GOLD, 5, 95, 6));
        add(45143, 3918, "Royal lamp",
                new String[5],
                hue(4, 8, 2, RS_GOLD, 6, 115, 10),
                sat(0, 0, RS_PURPLE, 2, 100, 0));
        // This band matches only pure greys (saturation 0) with lightness 0 to 15 and lifts them
        // by 52, so l=10 becomes 62.
        add(45144, 6301, "Royal throne",
                new String[5],
                hue(0, 2, 4, RS_PURPLE, 6, 150, 10),
                new Band(0, 63, 0, 0, 0, 15, RS_GOLD, 6, 100, 52),
                hue(30, 34, 2, MAGENTA, 5, 100, 22));
        add(45145, 26216, "Royal bench",
                new String[5],
                hue(0, 6, 1, RS_PURPLE, 5, 140, 6));
        add(45146, 631, "Royal stall",
                new String[5],
                new Band(0, 63, 0, 3, 80, 127, RS_PURPLE, 6, 75, 0),
                hue(4, 7, 2, RS_GOLD, 5, 130, 8));
        add(45147, 631, "Royal stall",
                new String[5],
                new Band(0, 63, 0, 3, 80, 127, 8, 5, 80, 0),
                hue(4, 7, 2, RS_PURPLE, 5, 140, 6));
        // With lMul 400, any lightness of 29 or more reaches 128 or above and is clamped to 126.
        // Example: l=29 gives 116+12 = 128, then 126.
        add(45148, 20022, "Marble pillar",
                new String[5],
                all(RS_PURPLE, 1, 400, 12));

        add(45149, 7172, "Royal carpet",
                new String[5],
                sat(5, 7, RS_GOLD, 7, 210, 10), sat(0, 4, RS_PURPLE, 6, 110, 0));
        add(45150, 7173, "Royal carpet",
                new String[5],
                sat(5, 7, RS_GOLD, 7, 210, 10), sat(0, 4, RS_PURPLE, 6, 110, 0));
        add(45151, 7174, "Royal carpet",
                new String[5],
                sat(5, 7, RS_PURPLE, 6, 150, 4), sat(0, 4, RS_VIOLET, 5, 110, 0));

        add(45152, 15939, "Royal violets",
                new String[5],
                hue(0, 2, 6, RS_VIOLET, 7, 110, 6));
        // A target saturation of 0 makes matched faces grey.
        add(45153, 15940, "White lilies",
                new String[5],
                hue(40, 44, 5, RS_PURPLE, 0, 200, 12));
        add(45154, 386, "Marble urn",
                new String[5],
                hue(33, 40, 2, RS_PURPLE, 0, 300, 22), sat(0, 0, RS_GOLD, 5, 110, 4));
        add(45155, 564, null,
                sat(0, 0, RS_PURPLE, 0, 185, 6));

        add(45180, 3479, "The Goop King Colossus",
                light(48, 127, 1, 22, 3, 140, 10), all(8, 6, 135, 12));

        add(45182, 31625, "Royal goop fountain",
                hue(38, 44, 4, GREEN, 7, 115, 14),
                hue(4, 10, 3, 8, 7, 110, 6),
                sat(0, 1, 22, 3, 190, 8));

        add(45183, 27882, "Emerald spire",
                hue(26, 34, 4, 21, 7, 100, 2));

        add(45184, 29794, "Emerald crystal",
                new Band(12, 16, 5, 5, 0, 127, 8, 6, 125, 8),
                hue(12, 16, 6, 21, 7, 100, 0));

        add(45185, 7138, "Royal banner",
                new Band(5, 9, 7, 7, 0, 127, 21, 6, 100, 0),
                new Band(5, 9, 5, 6, 0, 127, 8, 7, 250, 20),
                light(100, 127, 0, 9, 3, 95, 0),
                light(0, 60, 0, 8, 5, 150, 10));

        add(45186, 16810, "Royal brazier",
                sat(0, 1, 8, 6, 100, 4),
                hue(4, 8, 5, GREEN, 7, 120, 24));

        add(45187, 3918, "Emerald lamp",
                hue(4, 8, 1, 8, 6, 110, 10),
                all(21, 5, 95, 0));

        add(45189, 563, "Golden statue of the Goop King",
                all(8, 6, 120, 12));
        add(45190, 564, "Jade statue of the Goop Queen",
                all(21, 4, 125, 8));

        add(45191, 1097, "Throne of the Goop King",
                new Band(6, 9, 5, 7, 40, 127, 8, 7, 110, 8),
                hue(0, 6, 5, 21, 7, 115, 6));

        add(45193, 2303, "Royal market stall",
                new String[5],
                hue(33, 38, 5, 21, 7, 100, 6),
                new Band(0, 63, 0, 1, 80, 127, 8, 6, 100, 0));

        add(45194, 29230, "Royal topiary",
                new String[5],
                hue(11, 16, 5, 21, 6, 90, 0),
                light(100, 127, 0, 8, 6, 85, 0));

        add(45195, 26216, "Royal bench",
                hue(3, 5, 2, 21, 5, 110, 6));

        // Not every id falls in the 45000 range; the map accepts any int key.
        add(32704, 2693, null,
                sat(0, 0, 8, 6, 120, 10));

        add(45197, 7172, null,
                sat(5, 7, 8, 7, 110, 6), sat(0, 4, 21, 6, 85, 0));
        add(45198, 7173, null,
                sat(5, 7, 8, 7, 110, 6), sat(0, 4, 21, 6, 85, 0));

        add(45220, 7138, "Season One standard",
                new String[5],
                new Band(5, 9, 7, 7, 0, 127, 22, 1, 30, 0),
                new Band(5, 9, 5, 6, 0, 127, 8, 7, 250, 20),
                light(100, 127, 0, 21, 7, 50, 0),
                light(0, 60, 0, 8, 5, 150, 10));

        // These bands are local to the static block and shared by the wall, trim and other entries
        // below; sharing is possible because Band is immutable.
        Band trimWood = hue(5, 8, 3, 22, 4, 80, 0);
        Band trimLight = new Band(7, 8, 1, 1, 0, 127, 9, 3, 110, 4);
        Band stone = sat(0, 0, 22, 1, 100, 0);

        // Each pair is {new id, template id}, giving seven entries with the same three bands.
        for (int[] wall : new int[][]{
                {45300, 23818}, {45301, 23819}, {45302, 23820},
                {45303, 23824}, {45304, 23825}, {45305, 23806},
                {45306, 23780}}) {
            add(wall[0], wall[1], null, trimWood, trimLight, stone);
        }

        add(45307, 11784, null, trimWood, sat(0, 0, 9, 4, 110, 0));
        add(45308, 11785, null, trimWood, sat(0, 0, 9, 4, 110, 0));

        // Single-hue bands: the first matches only hue 0 at saturation 6 to 7, the second only hue
        // 5 at saturation 7.
        add(45309, 818, null,
                new Band(0, 0, 6, 7, 0, 127, 20, 7, 115, 6),
                new Band(5, 5, 7, 7, 0, 127, 9, 7, 140, 8));

        add(45310, 29725, null,
                hue(3, 5, 3, 22, 4, 90, 0),
                new Band(10, 10, 0, 0, 100, 127, 22, 1, 100, 0));

        add(45311, 3642, null,
                sat(0, 0, 22, 3, 105, 10));

        add(45312, 3647, null, trimWood);

        // Each pair is {new id, template id}. The two bands split hue 0 by exact saturation: 7
        // goes to the first and 6 to the second, and other saturations stay unchanged.
        for (int[] rug : new int[][]{{45313, 6812}, {45314, 6813}, {45315, 6814}}) {
            add(rug[0], rug[1], null,
                    new Band(0, 0, 7, 7, 0, 127, 20, 6, 85, 0),
                    new Band(0, 0, 6, 6, 0, 127, 9, 7, 220, 12));
        }

        add(45316, 29731, null,
                sat(2, 7, GOLD, 6, 100, 0),
                light(70, 127, 1, LIME, 7, 100, 0),
                light(0, 69, 1, 22, 5, 100, 0));

        add(45317, 10720, null,
                hue(4, 10, 5, GREEN, 7, 110, 8));

        add(45318, 7434, null, trimWood);

        add(45319, 2189, null,
                new Band(42, 42, 0, 1, 0, 127, 20, 5, 100, 0), trimWood);
        add(45320, 2192, null,
                new Band(42, 42, 0, 1, 0, 127, 20, 5, 100, 0), trimWood);

        add(45321, 2642, null, trimWood);

        add(45322, 12238, null,
                hue(4, 10, 5, GREEN, 7, 110, 8));

        add(45323, 5091, null, trimWood);

        // There are no bands, so the model keeps its colours and only the name and options change.
        add(32700, 3485, "Well of Goodwill",
                new String[]{"Donate", null, null, null, null});

        // The all() band turns every untextured face into hue 0, saturation 7, at 60% of its old
        // lightness.
        add(32710, 4388, "Theatre of Blood",
                new String[]{"Enter", null, null, null, null},
                all(0, 7, 60, 0));

        add(32702, 6200, "Goop enchantment table",
                new String[]{"Enchant", "Upgrades", null, null, null});

        // The first two bands split hue 0, saturation 7 faces at lightness 17/18. The third takes
        // hue 0, saturation 6. The last takes near-greys at any hue. Faces with saturation 2 to 5,
        // and other hues with saturation 2 or more, are left as they are.
        add(32730, 6282, "World Boss portal",
                new String[]{"Enter", "Check", null, null, null},
                new Band(0, 0, 7, 7, 0, 17, 0, 7, 250, 0),
                new Band(0, 0, 7, 7, 18, 127, 4, 7, 300, 0),
                new Band(0, 0, 6, 6, 0, 127, 1, 7, 200, 4),
                new Band(0, 63, 0, 1, 0, 127, 0, 1, 35, 0));
        add(32731, 6282, "Event portal",
                new String[]{"Enter", "Check", null, null, null},
                new Band(0, 0, 7, 7, 0, 17, PURPLE, 6, 250, 0),
                new Band(0, 0, 7, 7, 18, 127, 6, 7, 300, 0),
                new Band(0, 0, 6, 6, 0, 127, 6, 7, 200, 4),
                new Band(0, 63, 0, 1, 0, 127, PURPLE, 2, 45, 0));

        add(32705, 152, "Compost Heap",
                new String[]{"Offer", "Check", null, null, null},
                hue(6, 12, 3, 16, 4, 85, 0));

        add(32706, 6200, "Pet enchantment table",
                new String[]{"Enchant", null, null, null, null});

        add(32740, 5039, "Frozen crystal rock",
                new String[]{"Mine", null, null, null, null},
                all(33, 6, 112, 16));
        add(32741, 5039, "Mined-out rock",
                new String[]{null, null, null, null, null},
                all(38, 1, 72, 0));
        add(32742, 13331, "Ice hole",
                new String[]{null, null, null, null, null},
                all(37, 4, 90, 8));
        add(32743, 21018, "Workbench",
                new String[]{"Craft", null, null, null, null});
        add(32744, 1276, "Christmas tree",
                new String[]{"Decorate", null, null, null, null});
        add(32745, 4266, "Santa's campfire",
                new String[]{"Cook", null, null, null, null});
        add(32746, 6282, "Frozen portal",
                new String[]{"Enter", null, null, null, null},
                new Band(0, 0, 7, 7, 0, 17, 32, 7, 250, 10),
                new Band(0, 0, 7, 7, 18, 127, 30, 5, 300, 10),
                new Band(0, 0, 6, 6, 0, 127, 40, 6, 250, 6),
                new Band(0, 63, 0, 1, 0, 127, 36, 1, 135, 6));

        // Three hue bands in order: hue 53 near-greys, then hues 40 to 52 and 0 to 39 with
        // saturation 2 to 7. Saturated faces at hue 53 to 63 and near-greys outside hue 53 are
        // left unchanged.
        add(32732, 16604, "AFK tree",
                new String[]{"Chop down", null, null, null, null},
                new Band(53, 53, 0, 1, 0, 127, 20, 4, 82, 0),
                new Band(40, 52, 2, 7, 0, 127, PURPLE, 6, 70, 0),
                new Band(0, 39, 2, 7, 0, 127, 17, 7, 78, 0));

        // These arrays are shared by several entries below; apply() clones them, so changing one
        // definition's interactions cannot change another's.
        String[] enter = {"Enter", null, null, null, null};
        String[] inspect = {"Inspect", null, null, null, null};

        add(32611, 4408, "Emerald Wing portal", enter,
                sat(1, 7, 22, 7, 105, 6), sat(0, 0, 23, 3, 70, 0));
        add(32612, 4387, "Crystal Wing portal", enter,
                light(70, 127, 7, 54, 7, 110, 6),
                sat(1, 7, 50, 6, 95, 0), sat(0, 0, 50, 2, 70, 0));
        add(32613, 4388, "Golden Wing portal", enter,
                light(70, 127, 7, GOLD, 3, 110, 8),
                sat(1, 7, GOLD, 7, 120, 6), sat(0, 0, 8, 3, 90, 0));
        add(32614, 11356, "Grand Courtyard portal", enter,
                sat(2, 7, 45, 5, 100, 0), sat(0, 1, GOLD, 5, 120, 6));
        add(32620, 11356, "Donator Isle portal", enter,
                sat(2, 7, 22, 6, 100, 0), sat(0, 1, GOLD, 5, 120, 6));
        add(32621, 11356, "Celestial Sanctuary portal", enter,
                sat(2, 7, 45, 5, 100, 0), sat(0, 1, GOLD, 6, 120, 6));
        add(32615, 24539, "Showcase: rank benefits", inspect,
                hue(0, 12, 1, GOLD, 6, 115, 6), sat(0, 0, 45, 2, 100, 0));
        add(32616, 24539, "Showcase: Emerald Wing", inspect,
                hue(0, 12, 1, 22, 6, 100, 0), sat(0, 0, GOLD, 3, 110, 0));
        add(32617, 24539, "Showcase: Crystal Wing", inspect,
                hue(0, 12, 1, 50, 6, 100, 0), sat(0, 0, 54, 3, 110, 0));
        add(32618, 24539, "Showcase: Golden Wing", inspect,
                hue(0, 12, 1, GOLD, 7, 120, 6), sat(0, 0, 42, 3, 110, 0));

        add(32619, 4926, "Crystal seam",
                new String[]{"Mine", null, null, null, null},
                light(60, 127, 7, 54, 7, 115, 8),
                all(50, 6, 85, 0));

        // Entries with a scale() call get that value on all three axes through apply(); the other
        // entries keep the template's scale.
        add(45500, 3328, "Goopy Monument", new String[5],
                light(80, 127, 7, GOLD, 7, 110, 10), all(GREEN, 7, 110, 14));
        scale(45500, 540);
        add(45501, 27886, "Celestial crystal", new String[5],
                light(70, 127, 7, GREEN, 7, 110, 8), all(GOLD, 6, 100, 0));
        scale(45501, 150);
        add(45502, 12089, "Celestial fountain", new String[5],
                hue(28, 46, 1, GREEN, 7, 105, 10), sat(0, 7, GOLD, 4, 115, 6));
        add(45503, 6483, "Golden obelisk", new String[5],
                all(GOLD, 6, 120, 8));
        scale(45503, 140);
        add(45504, 28817, "Celestial brazier", new String[5],
                hue(0, 12, 5, GREEN, 7, 110, 12), sat(0, 4, GOLD, 5, 115, 4));
        add(45505, 7138, "Emerald banner", new String[5],
                hue(5, 9, 5, 22, 7, 100, 4), sat(0, 1, GOLD, 5, 110, 0));
        add(45506, 7138, "Crystal banner", new String[5],
                hue(5, 9, 5, 50, 7, 95, 4), sat(0, 1, 54, 4, 110, 0));
        add(45507, 7138, "Golden banner", new String[5],
                hue(5, 9, 5, GOLD, 7, 120, 6), sat(0, 1, 42, 5, 100, 0));

        add(45510, 711, "Emerald crystal", new String[5],
                all(22, 7, 115, 12));
        add(45511, 28817, "Emerald brazier", new String[5],
                hue(0, 12, 5, 22, 7, 110, 12), sat(0, 4, 23, 3, 85, 0));

        add(45520, 29760, "Prism crystal", new String[5],
                light(60, 127, 7, 54, 7, 115, 10), all(50, 6, 95, 0));
        scale(45520, 150);
        add(45521, 29794, "Large prism crystal", new String[5],
                light(60, 127, 7, 54, 7, 115, 10), all(50, 6, 95, 0));

        add(45540, 7138, "Gilded banner", new String[5],
                hue(5, 9, 5, GOLD, 7, 125, 8), sat(0, 1, 42, 6, 100, 0));
        add(45541, 563, "Golden sovereign statue", new String[5],
                all(GOLD, 6, 125, 8));
        scale(45541, 140);
        add(45542, 28817, "Sun brazier", new String[5],
                hue(0, 12, 5, 6, 7, 115, 12), sat(0, 4, GOLD, 6, 120, 6));

        add(32750, 11356, "Casino exit portal",
                new String[]{"Enter", null, null, null, null},
                sat(2, 7, GOLD, 6, 110, 6), sat(0, 1, PURPLE, 5, 100, 0));

        add(45600, 7138, "Goopy Casino banner", new String[5],
                hue(5, 9, 5, PURPLE, 6, 95, 4), sat(0, 1, GOLD, 6, 115, 6));
        add(45601, 7138, "Blackjack banner", new String[5],
                hue(5, 9, 5, 0, 7, 90, 0), sat(0, 1, 0, 0, 30, 0));

        add(45602, 7138, "55x2 banner", new String[5],
                hue(5, 9, 5, 8, 7, 92, 0), sat(0, 1, PURPLE, 5, 100, 0));

        add(45603, 7138, "Flower Poker banner", new String[5],
                hue(5, 9, 5, 22, 7, 100, 4), sat(0, 1, 56, 6, 110, 6));

        // These two entries have no bands: only the name and the empty options are applied.
        add(45605, 22775, "Velvet rope", new String[5]);
        add(45606, 16843, "Giant die", new String[5]);

        add(45608, 3641, "Fountain of Fortune", new String[5],
                hue(24, 46, 1, GOLD, 6, 115, 6));
        // The two hue ranges, 0 to 4 and 58 to 63, cover hues on either side of the wrap at 0,
        // which the inclusive min/max test cannot express as one band.
        add(45607, 6767, "Lounge rug", new String[5],
                hue(0, 4, 3, PURPLE, 3, 75, 0), hue(58, 63, 3, PURPLE, 3, 75, 0));
    }

    private GoopObjects() {
    }

    /**
     * Returns -1 for any id with no entry.
     */
    public static int template(int id) {
        Custom c = CUSTOM.get(id);
        return c == null ? -1 : c.template;
    }

    public static boolean isCustom(int id) {
        return CUSTOM.containsKey(id);
    }

    /**
     * Does nothing for an id with no entry. The name and options are replaced only when the entry
     * sets them. The options are cloned so that the shared arrays in the entries never become the
     * definition's own array.
     */
    public static void apply(ObjectDefinition def, int id) {
        Custom c = CUSTOM.get(id);
        if (c == null) {
            return;
        }
        if (c.name != null) {
            def.name = c.name;
        }

        if (c.options != null) {
            def.interactions = c.options.clone();
        }

        Integer scale = SCALE.get(id);
        if (scale != null) {
            def.scaleX = scale;
            def.scaleY = scale;
            def.scaleZ = scale;
        }

        // Makes sure both colour arrays are non-null before any effect hook runs.
        if (def.modifiedModelColors == null) {
            def.modifiedModelColors = new int[0];
            def.originalModelColors = new int[0];
        }
        // The else-if chain means at most one hook runs, and it is the first whose check accepts
        // the id.
        if (WellFx.isWell(id)) {
            WellFx.apply(def);
        } else if (EnchantTableFx.isTable(id)) {
            EnchantTableFx.apply(def);
        } else if (PetTableFx.isTable(id)) {
            PetTableFx.apply(def);
        } else if (ChristmasTreeFx.isTree(id)) {
            ChristmasTreeFx.apply(def);
        }
    }

    /**
     * Ids with no entry leave the model untouched.
     */
    public static void remap(Model model, int id) {
        Custom c = CUSTOM.get(id);
        if (c != null) {
            remap(model, c.bands);
        }
    }

    /**
     * Recolours the colour array in place. Returns without change when the model, its colour array
     * or the band list is null.
     */
    public static void remap(Model model, Band[] bands) {
        if (model == null || model.triangleColours == null || bands == null) {
            return;
        }

        short[] colours = model.triangleColours;
        short[] textures = model.texture;

        // Bounded by both numTriangles and the array length, so a count larger than the array
        // cannot index past its end.
        for (int face = 0; face < model.numTriangles && face < colours.length; face++) {

            // A face with a texture id other than -1 is skipped and keeps its stored colour.
            if (textures != null && face < textures.length && textures[face] != -1) {
                continue;
            }
            // The mask turns the signed short into its unsigned 16-bit value before it is
            // unpacked; the result is narrowed back into a short.
            colours[face] = (short) recolour(colours[face] & 0xFFFF, bands);
        }
    }

    /**
     * Layout of the 16-bit colour: hue in bits 10 to 15, saturation in bits 7 to 9, lightness in
     * bits 0 to 6. The first band whose three ranges all contain the colour wins, and a colour no
     * band contains is returned unchanged.
     */
    static int recolour(int c, Band[] bands) {
        int h = (c >> 10) & 0x3F;
        int s = (c >> 7) & 0x7;
        int l = c & 0x7F;

        for (Band b : bands) {
            if (h >= b.hMin && h <= b.hMax
                    && s >= b.sMin && s <= b.sMax
                    && l >= b.lMin && l <= b.lMax) {
                // The new lightness is clamped to 2..126. Example: l=60 with lMul 300 and lAdd 14
                // gives 194, which becomes 126. Integer division truncates before lAdd is added.
                int nl = Math.max(2, Math.min(126, (l * b.lMul) / 100 + b.lAdd));
                return (b.toH << 10) | (b.toS << 7) | nl;
            }
        }
        return c;
    }

    /**
     * At most one branch of the chain applies its bands. The calls after it run for every id, so
     * if an id matched both a branch and a later remapper, the later pass would see colours the
     * earlier one had already changed.
     */
    public static void remapNpc(Model model, int npcId) {
        if (npcId == BARKEEP) {
            remapKeepingGreys(model);
        } else if (npcId == SEASON_HERALD) {
            remap(model, HERALD_BANDS);
        } else if (npcId == WEAPON_MASTER) {
            remap(model, WEAPON_MASTER_BANDS);
        } else if (npcId == GRAND_GUIDE || GloriaGag.isStageKey(npcId)) {
            remap(model, GRAND_GUIDE_BANDS);
        } else if (BossBandsA.forNpc(npcId) != null) {
            remap(model, BossBandsA.forNpc(npcId));
        } else if (BossBandsC.forNpc(npcId) != null) {
            remap(model, BossBandsC.forNpc(npcId));
        } else if (BossBandsD.forNpc(npcId) != null) {
            remap(model, BossBandsD.forNpc(npcId));
        } else if (TobBands.forNpc(npcId) != null) {
            remap(model, TobBands.forNpc(npcId));
        } else if (BossBandsE.forNpc(npcId) != null) {
            remap(model, BossBandsE.forNpc(npcId));
        }

        remapBossesB(model, npcId);

        GoopyCastleNpcs.remap(model, npcId);

        LowBossPets.remap(model, npcId);

        GoopyQuestBands.remap(model, npcId);

        WorldBossBands.remap(model, npcId);

        SanctuaryTheme.remapNpc(model, npcId);
    }

    /**
     * Only faces with saturation 2 or more reach these bands. The hue band takes hues 0 to 12, and
     * all() turns every other such face purple.
     */
    private static final Band[] BARKEEP_BANDS = {

            hue(0, 12, 2, GREEN, 6, 100, 0),
            all(PURPLE, 6, 95, 0),
    };

    /**
     * Like remap(), but it leaves faces with saturation 0 or 1 untouched, so greys and near-greys
     * keep their colour. It does not check the texture array, so textured faces are recoloured too
     * when their saturation is high enough.
     */
    private static void remapKeepingGreys(Model model) {
        if (model == null || model.triangleColours == null) {
            return;
        }
        short[] colours = model.triangleColours;
        for (int face = 0; face < model.numTriangles && face < colours.length; face++) {
            int c = colours[face] & 0xFFFF;
            int s = (c >> 7) & 0x7;
            if (s > 1) {
                colours[face] = (short) recolour(c, BARKEEP_BANDS);
            }
        }
    }

    public static final int BARKEEP = 1312;

    public static final int SEASON_HERALD = 8290;

    /**
     * The last band matches hue 6 to 7 at saturation 4 to 7; for l=50 the new lightness is
     * 50*112/100+6 = 62.
     */
    private static final Band[] HERALD_BANDS = {
            hue(36, 40, 1, 23, 5, 60, 0),
            hue(8, 8, 7, 8, 7, 108, 8),
            new Band(6, 7, 4, 7, 0, 127, 8, 6, 112, 6),
    };

    public static final int WEAPON_MASTER = 8302;

    /**
     * Two bands split pure greys at hue 0 by lightness: 64 to 80 becomes hue 23, while 20 to 63
     * stays grey at 88% lightness, so l=50 becomes 44. Greys outside those ranges are unchanged.
     */
    private static final Band[] WEAPON_MASTER_BANDS = {
            new Band(7, 7, 5, 6, 76, 127, 8, 7, 108, 6),
            new Band(0, 0, 5, 5, 0, 127, 8, 7, 150, 10),
            new Band(0, 0, 0, 0, 64, 80, 23, 5, 50, 0),
            new Band(2, 2, 4, 5, 0, 127, 23, 6, 60, 0),
            new Band(0, 0, 0, 0, 20, 63, 0, 0, 88, 0),
    };

    public static final int GRAND_GUIDE = 8304;

    /**
     * Hue 37 is split by exact saturation, 4 or 6. Faces with hue 37 and saturation 5 match
     * neither band and keep their colour.
     */
    private static final Band[] GRAND_GUIDE_BANDS = {
            new Band(37, 37, 4, 4, 0, 127, 23, 5, 75, 0),
            new Band(37, 37, 6, 6, 0, 127, 23, 6, 55, 0),
            new Band(6, 6, 5, 5, 0, 127, 8, 6, 250, 8),
    };

    /**
     * Band order matters where ranges meet: the hue 12 to 14, saturation 7 band comes after the
     * exact hue 13, saturation 1 band and does not overlap it.
     */
    private static final Band[] GRAVECALLER_BANDS = {
            new Band(13, 13, 1, 1, 0, 127, 19, 2, 95, 0),
            new Band(16, 16, 0, 0, 0, 127, 19, 1, 90, 0),

            new Band(10, 10, 1, 2, 0, 60, 23, 5, 70, 0),
            new Band(12, 14, 7, 7, 0, 127, 22, 7, 300, 12),
            new Band(5, 7, 3, 6, 0, 127, 23, 4, 60, 0),
    };

    private static final Band[] VEXMOTHER_BANDS = {
            new Band(2, 6, 5, 7, 0, 127, 22, 6, 85, 0),
            new Band(2, 6, 2, 4, 0, 127, 23, 4, 55, 0),
            new Band(42, 42, 0, 0, 0, 127, 8, 6, 100, 0),
    };

    private static final Band[] DEEPMAW_BANDS = {
            new Band(7, 9, 7, 7, 0, 127, 22, 6, 80, 0),
            new Band(10, 10, 3, 3, 0, 127, 24, 4, 100, 0),
            new Band(3, 3, 4, 4, 0, 127, 23, 5, 100, 0),
    };

    private static final Band[] VELZHAR_BANDS = {
            new Band(14, 14, 2, 5, 0, 127, 0, 0, 70, 4),
            new Band(8, 8, 7, 7, 0, 127, 22, 7, 130, 0),
            new Band(0, 0, 7, 7, 0, 127, 21, 7, 110, 0),
    };

    private static final Band[] PROGENITOR_BANDS = {
            new Band(42, 42, 3, 3, 0, 127, 0, 1, 20, 0),
            new Band(46, 46, 7, 7, 0, 127, 1, 1, 30, 0),
            new Band(6, 6, 5, 5, 0, 127, 0, 0, 35, 0),
            new Band(16, 16, 7, 7, 0, 127, 22, 7, 190, 0),
            new Band(53, 53, 7, 7, 0, 127, 23, 6, 90, 0),
    };

    /**
     * The first band recolours pure-grey hue 10 faces only from lightness 30 up, so darker ones
     * keep their colour.
     */
    private static final Band[] RESTLESS_BONES_BANDS = {

            new Band(10, 10, 0, 0, 30, 127, 18, 1, 95, 0),

            new Band(5, 5, 1, 2, 0, 127, 22, 3, 100, 0),
    };

    /**
     * The second band spans every saturation at hues 13 to 21, so it also catches greys in that
     * hue range.
     */
    private static final Band[] HIVE_DRONE_BANDS = {
            new Band(0, 0, 7, 7, 0, 127, 8, 6, 250, 10),
            new Band(13, 21, 0, 7, 0, 127, 22, 5, 90, 0),
            new Band(8, 10, 1, 5, 0, 127, 23, 4, 90, 0),
    };

    /**
     * Hue 0, saturation 7 faces with lightness up to 60 match the first band; only brighter ones
     * reach the second.
     */
    private static final Band[] EMERALD_IMP_BANDS = {
            new Band(0, 1, 5, 7, 0, 60, 22, 6, 150, 4),
            new Band(0, 0, 7, 7, 61, 127, 8, 7, 100, 0),
    };

    private static final Band[] GOOP_SPAWN_BANDS = {
            new Band(21, 21, 0, 0, 0, 127, 22, 5, 60, 0),
    };

    /**
     * Runs from remapNpc() for every NPC after the band chain there. Ids not listed fall through
     * to the default case and are left unchanged. 8319 and 8327 share one band set.
     */
    static void remapBossesB(Model model, int npcId) {
        switch (npcId) {
            case 8317:
                remap(model, GRAVECALLER_BANDS);
                break;
            case 8318:
                remap(model, VEXMOTHER_BANDS);
                break;
            case 8319:
            case 8327:
                remap(model, DEEPMAW_BANDS);
                break;
            case 8320:
                remap(model, VELZHAR_BANDS);
                break;
            case 8321:
                remap(model, PROGENITOR_BANDS);
                break;
            case 8325:
                remap(model, RESTLESS_BONES_BANDS);
                break;
            case 8326:
                remap(model, HIVE_DRONE_BANDS);
                break;
            case 8328:
                remap(model, EMERALD_IMP_BANDS);
                break;
            case 8329:
                remap(model, GOOP_SPAWN_BANDS);
                break;
            default:
                break;
        }
    }
}
