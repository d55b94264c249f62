package com.bribevex.cache.def;

import com.bribevex.entity.model.Model;
import com.bribevex.graphics.sprite.Sprite;

import java.util.HashMap;
import java.util.Map;

/**
 * An item's definition. No cache files exist here, so what the cache would give is the
 * defaults below.
 */
public final class ItemDefinition {

    public int id;
    public String name;
    public String[] actions;
    public String[] groundActions = {null, null, "Take", null, null};
    public boolean stackable;
    public int[] stack_variant_id;
    public int[] stack_variant_size;
    /** The noted form's template when this is a note, else -1. */
    public int noted_item_id = -1;
    public int unnoted_item_id = -1;
    public int value = 1;
    public int team;
    public int inventory_model = -1;
    public int equipped_model_male_1 = -1, equipped_model_male_2 = -1;
    public int equipped_model_female_1 = -1, equipped_model_female_2 = -1;
    /** The third worn model of each gender, which no table sets. */
    private int equipped_model_male_3 = -1, equipped_model_female_3 = -1;
    public int modelZoom = 2000;
    public int rotation_x, rotation_y, rotation_z;
    public int translate_x, translate_yz;
    /** Colours to find in the models, and what each becomes. */
    public int[] modified_model_colors, original_model_colors;

    private static final Map<Integer, ItemDefinition> CACHE = new HashMap<>();

    public static synchronized ItemDefinition lookup(int id) {
        ItemDefinition d = CACHE.get(id);
        if (d == null) {
            d = new ItemDefinition();
            d.id = id;
            CACHE.put(id, d);
        }
        return d;
    }

    /** The worn models beyond the first two of each gender are dropped. */
    public void clearExtraEquippedModels() {
        equipped_model_male_3 = -1;
        equipped_model_female_3 = -1;
    }

    /** The inventory model, or null: no model data is decoded here. */
    public Model getModel(int amount) {
        return Model.getModel(inventory_model);
    }

    /**
     * The item's icon. Item art is drawn from its cache model by the engine, which is not here, so
     * this is a blank 32x32 placeholder.
     */
    public static Sprite getSprite(int id, int amount, int outline) {
        return new Sprite(32, 32);
    }

    public static Sprite getSprite(int id, int amount, int zoom, int outline) {
        return getSprite(id, amount, outline);
    }
}
