/*
 * Builds three cabbage items and two cabbage NPCs by overwriting fields on a definition. The
 * template lookups give the template id for each handled id and -1 otherwise. The apply methods
 * return false and change nothing for ids they do not handle. Item colours are packed with hsl.
 */
package com.bribevex.cache.def;

/** Cabbage item and NPC definitions. */
final class CabbageTable {
    static final int CABBAGE = 32759, RARE = 32760, PET_ITEM = 32761;
    static final int BOSS = 8619, PET = 8620;
    static final int CABBAGE_TEMPLATE = 1965, ZYGOMITE = 473, MODEL = 71400;
    /**
     * Five entries, matching the five packed colours each item sets beside them.
     */
    static final int[] LEAVES = { 14922, 15913, 16161, 16280, 17300 };

    private CabbageTable() {
    }

    /** Packs hue, saturation and lightness into one colour value, keeping lightness within 2..126. */
    static int hsl(int h, int s, int l) {
        // Lightness takes bits 0..6, saturation bits 7..9 and hue bits 10 and up. The fields stay
        // separate only while s is 0..7. For example, hsl(16, 5, 80) = 16384 + 640 + 80 = 17104.
        return h << 10 | s << 7 | Math.max(2, Math.min(126, l));
    }

    static int itemTemplate(int id) {
        return id == CABBAGE || id == RARE || id == PET_ITEM ? CABBAGE_TEMPLATE : -1;
    }

    static boolean applyItem(ItemDefinition d, int id) {
        switch (id) {
            case CABBAGE:
                d.name = "Fucking cabbage";
                // Each item gets its own copy, so changing one definition's array cannot alter
                // LEAVES or the other items.
                d.modified_model_colors = LEAVES.clone();
                d.original_model_colors = new int[] { hsl(16, 5, 80), hsl(18, 6, 48), hsl(19, 7, 38),
                        hsl(19, 7, 28), hsl(20, 7, 22) };
                d.actions = new String[] { "Eat", null, null, null, "Drop" };
                d.stackable = true;
                break;
            case RARE:
                d.name = "Super duper fucking rare cabbage";
                d.modified_model_colors = LEAVES.clone();
                d.original_model_colors = new int[] { hsl(9, 7, 86), hsl(50, 6, 46), hsl(8, 7, 56), hsl(51, 6, 34),
                        hsl(50, 7, 24) };
                d.actions = new String[] { "Peel", null, null, null, "Drop" };
                // Set explicitly for the two non-stackable items, so the template's value is not
                // carried over.
                d.stackable = false;
                break;
            case PET_ITEM:
                d.name = "Fucking cabbage pet";
                d.modified_model_colors = LEAVES.clone();
                d.original_model_colors = new int[] { hsl(14, 3, 96), hsl(15, 4, 66), hsl(15, 5, 56),
                        hsl(16, 5, 46), hsl(17, 5, 38) };
                d.actions = new String[] { null, null, null, null, "Drop" };
                d.stackable = false;
                break;
            default:
                return false;
        }
        // Reached only by the three handled ids, since default returns first. Both fields are
        // cleared for every cabbage item.
        d.stack_variant_id = d.stack_variant_size = null;
        return true;
    }

    static int npcTemplate(int id) {
        // Both the boss and the pet start from the same template, ZYGOMITE.
        return id == BOSS || id == PET ? ZYGOMITE : -1;
    }

    static boolean applyNpc(NpcDefinition d, int id) {
        switch (id) {
            case BOSS:
                d.name = "Super Duper Fucking Cabbage";
                d.combatLevel = 420;
                d.modelId = new int[] { MODEL };
                // Chained assignment clears all three fields at once, so the template's values in
                // them do not carry over to the single-model cabbage.
                d.additionalModels = d.recolourOriginal = d.recolourTarget = null;
                d.scaleXZ = 320;
                d.scaleY = 320;
                d.size = 3;
                d.actions = new String[] { null, "Attack", null, null, null };
                return true;
            case PET:
                d.name = "Fucking cabbage pet";
                d.combatLevel = 0;
                d.modelId = new int[] { MODEL };
                d.additionalModels = d.recolourOriginal = d.recolourTarget = null;
                d.scaleXZ = d.scaleY = 56;
                d.size = 1;
                // The pet gets seven action slots where the boss gets five.
                d.actions = new String[] { "Talk-to", null, "Pick-up", null, null, null, null };
                d.drawMinimapDot = true;
                d.clickable = true;
                return true;
            default:
                return false;
        }
    }
}
