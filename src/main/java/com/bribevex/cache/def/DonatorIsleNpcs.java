/*
 * Supplies client definitions for ten NPC ids, 8640 to 8649. template maps each id to the NPC
 * whose definition it borrows, and apply overwrites chosen fields on a definition for the same
 * ids. Both return a not-owned result for any other id: -1 from template, false from apply.
 * Colours are packed by hsl, and the two attack-style and recolour arrays are copied per
 * definition so that no two definitions share them.
 */
package com.bribevex.cache.def;

/**
 * Client-side NPC definitions for the Donator Isle. Each NPC borrows a
 * template definition (see {@link #template}) and overrides its name,
 * stats, size, scale, recolours and actions in {@link #apply}.
 */
final class DonatorIsleNpcs {

    private DonatorIsleNpcs() {
    }

    /**
     * The ids run consecutively from 8640, and both switches below match on these constants.
     */
    static final int THORNLING = 8640;
    static final int MOSSBACK = 8641;
    static final int BRIARHEART = 8642;
    static final int HOUND = 8643;
    static final int SENTRY = 8644;
    static final int TITAN = 8645;
    static final int GOLEM = 8646;
    static final int DEMON = 8647;
    static final int SPROUT = 8648;
    static final int GUIDE = 8649;

    // Action row shared by the attackable NPCs; cloned per definition.
    private static final String[] ATTACK = {null, "Attack", null, null, null};

    // Packs hue, saturation and lightness, clamping lightness to 2..126.
    static int hsl(int h, int s, int l) {
        // Hue starts at bit 10, saturation at bit 7 and lightness takes the low bits. For example
        // hsl(58, 4, 74) gives 58*1024 + 4*128 + 74 = 59978. A lightness of 130 would be stored as
        // 126, and 0 as 2.
        return (h << 10) | (s << 7) | Math.max(2, Math.min(126, l));
    }

    /**
     * The original colours recoloured on the Thornling-family models.
     */
    static final int[] TANGLEFOOT = {6600, 7473, 7469, 7461};

    /**
     * Returns the NPC id whose definition the given id is based on, or -1
     * when this class does not own the id.
     */
    static int template(int id) {
        // Thornling and its sprout share template 5853. They differ only through the scale, name,
        // level and recolour set in apply.
        switch (id) {
            case THORNLING:
            case SPROUT:
                return 5853;
            case MOSSBACK:
                return 891;
            case BRIARHEART:
                return 5848;
            case HOUND:
                return 6473;
            case SENTRY:
                return 2455;
            case TITAN:
                return 4067;
            case GOLEM:
                return 6600;
            case DEMON:
                return 7936;
            case GUIDE:
                return 765;
            default:
                return -1;
        }
    }

    /**
     * Applies the overrides for a Donator Isle id; returns false when this
     * class does not own the id.
     */
    static boolean apply(NpcDefinition d, int id) {
        // Fields not assigned here keep the template's values. For example, Mossback and the guide
        // set no scale or recolour, so they keep those of templates 891 and 765.
        switch (id) {
            case THORNLING:
                d.name = "Thornling";
                d.combatLevel = 38;
                d.size = 1;
                // scaleXZ exceeds scaleY here, so the model comes out wider than it is tall
                // compared with the template.
                d.scaleXZ = 112;
                d.scaleY = 92;
                // TANGLEFOOT is shared by the Thornling, Briarheart and sprout cases, so each one
                // takes its own clone. Its four originals pair by index with the four targets on
                // the next line.
                d.recolourOriginal = TANGLEFOOT.clone();
                d.recolourTarget = new int[]{hsl(58, 4, 74), hsl(20, 5, 50), hsl(20, 5, 44), hsl(21, 6, 34)};
                // Each definition gets its own copy of the shared action row, so editing one NPC's
                // actions leaves the others alone.
                d.actions = ATTACK.clone();
                return true;
            case MOSSBACK:
                d.name = "Mossback giant";
                d.combatLevel = 70;
                d.size = 2;
                d.actions = ATTACK.clone();
                return true;
            case BRIARHEART:
                d.name = "Briarheart, the Grove Mother";
                d.combatLevel = 118;
                d.size = 3;
                // Briarheart's vertical scale is larger than its horizontal one, unlike the
                // Thornling's.
                d.scaleXZ = 300;
                d.scaleY = 330;
                d.recolourOriginal = TANGLEFOOT.clone();
                d.recolourTarget = new int[]{hsl(58, 5, 70), hsl(21, 5, 40), hsl(21, 5, 34), hsl(22, 6, 24)};
                d.actions = ATTACK.clone();
                return true;
            case HOUND:
                d.name = "Amethyst hound";
                d.combatLevel = 115;
                d.size = 2;
                // The six original colours map by index onto the six targets below.
                d.recolourOriginal = new int[]{22024, 21776, 22402, 904, 910, 929};
                d.recolourTarget = new int[]{hsl(50, 4, 20), hsl(50, 3, 32), hsl(51, 6, 10), hsl(56, 7, 34),
                        hsl(56, 7, 46), hsl(56, 7, 62)};
                d.actions = ATTACK.clone();
                return true;
            case SENTRY:
                d.name = "Amethyst sentry";
                d.combatLevel = 128;
                d.size = 1;
                d.scaleXZ = 136;
                d.scaleY = 136;
                d.recolourOriginal = new int[]{61, 41, 24, 37, 7110, 6550};
                d.recolourTarget = new int[]{hsl(50, 4, 46), hsl(50, 5, 34), hsl(51, 6, 22), hsl(50, 5, 34),
                        hsl(9, 6, 60), hsl(51, 7, 14)};
                d.actions = ATTACK.clone();
                return true;
            case TITAN:
                d.name = "The Amethyst Titan";
                d.combatLevel = 192;
                d.size = 2;
                d.scaleXZ = 190;
                d.scaleY = 190;
                d.recolourOriginal = new int[]{960, 920, 955, 4550, 11200, 39145};
                d.recolourTarget = new int[]{hsl(50, 5, 40), hsl(51, 6, 22), hsl(50, 5, 34), hsl(51, 5, 22),
                        hsl(9, 6, 62), hsl(48, 3, 80)};
                d.actions = ATTACK.clone();
                return true;
            case GOLEM:
                d.name = "Gilded golem";
                d.combatLevel = 185;
                d.size = 2;
                d.scaleXZ = 170;
                d.scaleY = 170;
                // Here 0 is listed as an original colour, and it is recoloured like the other
                // three.
                d.recolourOriginal = new int[]{3280, 3288, 5169, 0};
                d.recolourTarget = new int[]{hsl(8, 6, 52), hsl(9, 6, 62), hsl(7, 6, 40), hsl(6, 5, 14)};
                d.actions = ATTACK.clone();
                return true;
            case DEMON:
                d.name = "Gilded demon";
                d.combatLevel = 205;
                d.size = 2;
                d.scaleXZ = 96;
                d.scaleY = 104;
                d.recolourOriginal = new int[]{43078, 43084, 43094, 43100};
                // These targets are raw packed values, not hsl calls, so no lightness clamping is
                // applied to them.
                d.recolourTarget = new int[]{9026, 9032, 9042, 9048};
                d.actions = ATTACK.clone();
                return true;
            case SPROUT:
                d.name = "Thornling sprout";
                d.combatLevel = 20;
                d.size = 1;
                d.scaleXZ = 62;
                d.scaleY = 46;
                d.recolourOriginal = TANGLEFOOT.clone();
                d.recolourTarget = new int[]{hsl(58, 3, 84), hsl(19, 4, 62), hsl(19, 4, 56), hsl(20, 5, 46)};
                d.actions = ATTACK.clone();
                return true;
            case GUIDE:
                d.name = "Donator Guide";
                d.combatLevel = 0;
                d.size = 1;
                // The guide has no Attack action and a combat level of 0. Its options sit in slots
                // 0, 2 and 3, and it is the only NPC here that sets drawMinimapDot.
                d.actions = new String[]{"Talk-to", null, "Teleport", "Benefits", null};
                d.drawMinimapDot = true;
                return true;
            // Any id outside 8640 to 8649 leaves the definition untouched.
            default:
                return false;
        }
    }
}
