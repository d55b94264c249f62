/*
 * Defines the Sanctuary reward items: itemTemplate names the existing item each one copies, and
 * applyItem then rewrites the copied definition. The two pets get their own model, view angles and
 * a themed recolour, and they return early with only a Drop action. The halo, robes and cape set
 * names and colour pairs, then share one tail that makes them wearable and unstackable. Any other
 * id gives -1 from itemTemplate and false from applyItem, and the definition is left as it was.
 */
package com.bribevex.cache.def;

import com.bribevex.goopy.SanctuaryTheme;

final class SanctuaryItems {

    static final int HALO = 32762;
    static final int TOP = 32763;
    static final int BOTTOM = 32764;
    static final int CAPE = 32765;
    static final int SHARDLING = 30025;
    static final int SUNLING = 30026;

    private static final int SHARDLING_MODEL = 32930;
    private static final int SUNLING_MODEL = 28870;

    private static final int[] SHARDLING_COLOURS = {559, 941, 957, 8631, 8635, 8755, 9901, 10149, 17069};
    private static final int[] SUNLING_COLOURS = {551, 555, 557, 675, 914, 920, 5268, 5440, 5448, 5452, 8650, 8658,
            34915, 41416, 43072, 43098, 43119, 43123, 43204, 43208, 43321, 43325};

    // Maps each source colour to the themed colour used by the given NPC.
    static int[] painted(int npcId, int[] from) {
        // Builds a new array of the same length, so to[i] is the themed colour for from[i].
        var to = new int[from.length];
        for (int i = 0; i < from.length; i++) to[i] = SanctuaryTheme.npcColour(npcId, from[i]);
        return to;
    }

    private SanctuaryItems() {}

    static int itemTemplate(int item) {
        return switch (item) {
            case HALO -> 12637;
            case TOP -> 21021;
            case BOTTOM -> 21024;
            case CAPE -> 21791;
            case SHARDLING, SUNLING -> 12646;
            default -> -1;
        };
    }

    static boolean applyItem(ItemDefinition d, int item) {
        switch (item) {
            case SHARDLING, SUNLING -> {
                boolean shard = item == SHARDLING;
                d.name = shard ? "Prism shardling" : "Sunling";
                d.inventory_model = shard ? SHARDLING_MODEL : SUNLING_MODEL;
                // The static colour array itself is stored on the definition, not a copy, so
                // changing d.modified_model_colors later would change the table for every later
                // call.
                d.modified_model_colors = shard ? SHARDLING_COLOURS : SUNLING_COLOURS;
                // 0x21DC and 0x21DD are 8668 and 8669, the ids SanctuaryNpcs uses for the Prism
                // shardling and Sunling followers, so the colours are themed by the follower of
                // the same name.
                d.original_model_colors = painted(shard ? 0x21DC : 0x21DD, d.modified_model_colors);
                if (shard) {
                    d.modelZoom = 8000;
                    d.rotation_y = 150;
                    d.rotation_x = 1850;
                    d.translate_x = 0;
                } else {
                    d.modelZoom = 1000;
                    d.rotation_y = 9;
                    d.rotation_x = 1931;
                    d.translate_x = 5;
                }
                // These fields are reset for both pets, so none of the copied template's view
                // settings carry over.
                d.rotation_z = 0;
                d.translate_yz = 0;
                d.actions = new String[]{null, null, null, null, "Drop"};
                d.stackable = false;
                d.stack_variant_id = null;
                d.stack_variant_size = null;
                return true;
            }
            case HALO -> {
                d.name = "Celestial halo";
                d.modified_model_colors = new int[]{0x7FC0};
                d.original_model_colors = new int[]{0x27E0};
            }
            case TOP -> {
                d.name = "Celestial robe top";
                d.modified_model_colors = new int[]{12, 5268, 6315, 6323, 6331, 6348, 6973, 7108, 43301, 43305,
                        43311, 49189, 49197, 49209, 49218, 4550};
                d.original_model_colors = new int[]{12, 8360, 8388, 8398, 8408, 8430, 10193, 10200, 10032, 10037,
                        10045, 43685, 43693, 43705, 43714, 4550};
            }
            case BOTTOM -> {
                d.name = "Celestial robe bottom";
                d.modified_model_colors = new int[]{12, 6323, 6331, 6348, 43301, 43305, 43311, 49197, 49209, 49218};
                d.original_model_colors = new int[]{12, 8398, 8408, 8430, 10032, 10037, 10045, 43693, 43705, 43714};
            }
            case CAPE -> {
                d.name = "Celestial cape";
                d.modified_model_colors = new int[]{127, 40012, 41154, 41666, 41783, 43102, 43115, 43119};
                d.original_model_colors = new int[]{127, 8410, 9798, 10060, 9146, 8414, 8427, 8431};
            }
            default -> {
                return false;
            }
        }
        // Only the halo, robe top, robe bottom and cape reach here, since the pet case returns
        // early and default returns false.
        d.actions = new String[]{null, "Wear", null, null, "Drop"};
        d.stackable = false;
        d.stack_variant_id = null;
        d.stack_variant_size = null;
        return true;
    }
}
