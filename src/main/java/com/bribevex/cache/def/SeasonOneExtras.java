/*
 * Keeps two fixed tables, items by item id and pets by NPC id, filled once in the static block.
 * Both are read through item and pet, which return null for ids not registered. The two apply
 * overloads copy one record onto a definition, replacing the fields they set and clearing colour
 * swaps. A caller needs a non-null record from the lookup first, since apply reads its fields
 * straight away.
 */
package com.bribevex.cache.def;

import java.util.HashMap;
import java.util.Map;

public final class SeasonOneExtras {

    public static final class Item {
        public final int template;
        public final String name;
        public final String action;
        public final int inventory;
        public final int male;
        public final int female;
        public final int zoom;
        public final int rotY;
        public final int rotX;
        public final int rotZ;
        public final int translateX;
        public final int translateYZ;

        Item(int template, String name, String action, int inventory,
             int male, int female, int zoom, int rotY, int rotX, int rotZ,
             int translateX, int translateYZ) {
            this.template = template;
            this.name = name;
            this.action = action;
            this.inventory = inventory;
            this.male = male;
            this.female = female;
            this.zoom = zoom;
            this.rotY = rotY;
            this.rotX = rotX;
            this.rotZ = rotZ;
            this.translateX = translateX;
            this.translateYZ = translateYZ;
        }
    }

    public static final class Pet {
        public final int template;
        public final int model;
        public final int scale;
        public final int size;
        public final String name;

        Pet(int template, String name, int model, int scale, int size) {
            this.template = template;
            this.name = name;
            this.model = model;
            this.scale = scale;
            this.size = size;
        }
    }

    private static final Map<Integer, Item> ITEMS = new HashMap<>();
    private static final Map<Integer, Pet> PETS = new HashMap<>();

    private SeasonOneExtras() {}

    public static Item item(int id) {
        return ITEMS.get(id);
    }

    public static Pet pet(int npc) {
        return PETS.get(npc);
    }

    /**
     * Shares its name with the public lookup but is a private overload with the full argument
     * list; it registers an Item, and a repeated id replaces the earlier one.
     */
    private static void item(int id, int template, String name, String action, int inventory, int male, int female,
                             int zoom, int rotY, int rotX, int rotZ, int translateX, int translateYZ) {
        ITEMS.put(id, new Item(template, name, action, inventory, male, female, zoom, rotY, rotX, rotZ, translateX, translateYZ));
    }

    static {
        // Argument order is inventory, male, female, then zoom and rotations Y, X, Z; here male
        // and female share model 70300.
        item(32040, 13652, "Emerald Dragon Claws", "Wield", 70301, 70300, 70300, 1500, 100, 0, 256, 0, 0);
        item(32041, 11808, "Shadow Godsword", "Wield", 70304, 70302, 70303, 2800, 80, 0, 1792, -40, 0);
        item(32042, 1377, "Goopy Battleaxe", "Wield", 70306, 70305, 70305, 1800, 80, 0, 1792, -25, 0);
        item(32043, 1419, "Infernal Scythe", "Wield", 70308, 70307, 70307, 3200, 80, 0, 1792, -50, 0);

        item(32050, 1019, "Season One cape", "Wear", 70312, 70310, 70311, 2400, 512, 0, 0, 0, 0);
        item(32051, 1019, "Emerald Warlord cape", "Wear", 70315, 70313, 70314, 2500, 512, 0, 0, 0, 0);

        // Pet items pass a null action, so slot 1 stays empty, and they pass -1 for both male and
        // female models.
        item(32060, 12646, "Mini Goop King", null, 70330, -1, -1, 2600, 150, 200, 0, 0, 0);
        item(32061, 12646, "Shadow Dragon", null, 70331, -1, -1, 5200, 150, 1700, 0, 0, 0);
        item(32062, 12646, "Golden Bear Cub", null, 70332, -1, -1, 1650, 150, 1700, 0, 0, 0);
        item(32063, 12646, "Infernal Wolf", null, 70333, -1, -1, 3000, 150, 1700, 0, 0, 0);

        item(32070, 1704, "Emerald aura", "Wear", 70342, -1, -1, 1700, 380, 0, 0, 0, 0);
        item(32071, 1704, "Golden aura", "Wear", 70343, -1, -1, 1700, 380, 0, 0, 0, 0);

        // Each pet NPC 8291 to 8294 carries the same name as items 32060 to 32063.
        PETS.put(8291, new Pet(437, "Mini Goop King", 70320, 48, 1));
        PETS.put(8292, new Pet(241, "Shadow Dragon", 70321, 58, 1));
        PETS.put(8293, new Pet(3424, "Golden Bear Cub", 70322, 120, 1));
        PETS.put(8294, new Pet(106, "Infernal Wolf", 70323, 68, 1));
    }

    static void apply(ItemDefinition d, Item e) {
        d.name = e.name;
        // Both colour arrays are set to null, removing any recolour copied from the template.
        d.modified_model_colors = null;
        d.original_model_colors = null;
        d.inventory_model = e.inventory;
        d.modelZoom = e.zoom;
        d.rotation_y = e.rotY;
        d.rotation_x = e.rotX;
        d.rotation_z = e.rotZ;
        d.translate_x = e.translateX;
        d.translate_yz = e.translateYZ;
        d.stackable = false;
        d.stack_variant_id = null;
        d.stack_variant_size = null;
        d.team = 0;
        d.equipped_model_male_1 = e.male;
        d.equipped_model_female_1 = e.female;
        // Only the first male and female models come from the record; the second pair is set to
        // -1, and further ones are cleared by clearExtraEquippedModels.
        d.equipped_model_male_2 = -1;
        d.equipped_model_female_2 = -1;
        d.clearExtraEquippedModels();
        // Five action slots, with the record's action in slot 1 and Drop in slot 4.
        d.actions = new String[]{null, e.action, null, null, "Drop"};
    }

    static void apply(NpcDefinition d, Pet p) {
        d.name = p.name;
        d.combatLevel = 0;
        // Pets get seven action slots, with Pick-up in slot 2.
        d.actions = new String[]{"Talk-to", null, "Pick-up", null, null, null, null};
        // The record's single model replaces the template's model list, and additional models and
        // recolours are cleared.
        d.modelId = new int[]{p.model};
        d.additionalModels = null;
        d.recolourOriginal = null;
        d.recolourTarget = null;
        // One scale is used for both axes, for example 120 for the Golden Bear Cub.
        d.scaleXZ = p.scale;
        d.scaleY = p.scale;
        d.size = p.size;
        d.drawMinimapDot = true;
        d.clickable = true;
    }
}
