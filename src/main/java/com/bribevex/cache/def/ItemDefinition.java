package com.bribevex.cache.def;

import com.bribevex.entity.model.Model;
import com.bribevex.graphics.sprite.Sprite;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;
import java.util.function.IntUnaryOperator;
import java.util.function.ToIntFunction;

/**
 * An item's definition. No cache files exist here, so what the cache would give is the defaults
 * below; a custom item starts from its template's definition and takes what its table says.
 */
public final class ItemDefinition implements Cloneable {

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
    /** Textures to find in the models, and what each becomes. */
    public short[] modified_textures, original_textures;

    /** A custom item table: the template it builds an id from (-1 when not its id), and its fields. */
    private record Table(IntUnaryOperator template, Apply apply) {
    }

    private interface Apply {
        void apply(ItemDefinition d, int id);
    }

    private interface Fill<E> {
        void fill(ItemDefinition d, E row);
    }

    /** A table of rows looked up by id; the definition takes each row's fields. */
    private static <E> Table rows(IntFunction<E> get, ToIntFunction<E> template, Fill<E> fill) {
        return new Table(id -> {
            E row = get.apply(id);
            return row == null ? -1 : template.applyAsInt(row);
        }, (d, id) -> {
            E row = get.apply(id);
            if (row != null) {
                fill.fill(d, row);
            }
        });
    }

    /** Every custom item table, asked in this order. */
    private static final List<Table> TABLES = List.of(
            rows(GoopyItemTable::get, e -> e.template, (d, e) -> d.recolour(e.name, e.from, e.to)),
            rows(GoopyItems1080Table::get, e -> e.template, (d, e) -> {
                d.recolour(e.name, e.from, e.to);
                d.wield(e.action);
                if (e.offhandModels) {
                    d.worn(GoopyWeapons1070Table.OFFHAND_MALE, GoopyWeapons1070Table.OFFHAND_FEMALE);
                }
            }),
            rows(GoopyItems1082Table::get, e -> e.template, (d, e) -> {
                d.recolour(e.name, e.from, e.to);
                d.worn(e.wornMale, e.wornFemale);
            }),
            rows(GoopyItems1086Table::get, e -> e.template, (d, e) -> d.recolour(e.name, e.from, e.to)),
            rows(GoopyItems1087Table::get, e -> e.template, (d, e) -> d.recolour(e.name, e.from, e.to)),
            rows(GoopyWeapons1070Table::get, e -> e.template, (d, e) -> {
                d.recolour(e.name, e.from, e.to);
                d.wield(e.action);
                if (d.id == GoopyWeapons1070Table.OFFHAND_SCIMITAR) {
                    d.worn(GoopyWeapons1070Table.OFFHAND_MALE, GoopyWeapons1070Table.OFFHAND_FEMALE);
                }
            }),
            rows(GoopyWeapons1074Table::get, e -> e.template, (d, e) -> d.recolour(e.name, e.from, e.to)),
            rows(GoopRegaliaTable::get, e -> e.template, (d, e) -> {
                d.recolour(e.name, e.from, e.to);
                d.wield(e.action);
            }),
            rows(PapaBearTable::get, e -> e.template, (d, e) -> {
                d.recolour(e.name, e.from, e.to);
                d.wield(e.action);
                d.worn(e.male, e.female);
            }),
            rows(RaidItemTable::get, e -> e.template, (d, e) -> {
                d.recolour(e.name, e.from, e.to);
                d.actions = e.actions;
            }),
            rows(SeasonOneArmorTable::get, e -> e.template, (d, e) -> {
                d.name = e.name;
                d.worn(e.male, e.female);
                d.inventory_model = e.inventory;
                d.modelZoom = e.zoom;
                d.rotation_x = e.rotationX;
                d.rotation_y = e.rotationY;
                d.translate_x = e.translateX;
                d.translate_yz = e.translateYZ;
            }),
            new Table(ExpansionWeapons::template, ExpansionWeapons::apply),
            // three models a piece: worn male and female, then inventory
            rows(id -> EvolvingArmourTable.has(id) ? id : null, EvolvingArmourTable::template, (d, id) -> {
                int model = EvolvingArmourTable.model(id);
                d.name = EvolvingArmourTable.name(id);
                d.worn(model, model + 1);
                d.inventory_model = model + 2;
                d.modelZoom = EvolvingArmourTable.zoom(id);
                d.rotation_x = EvolvingArmourTable.rotationX(id);
                d.rotation_y = EvolvingArmourTable.rotationY(id);
            }),
            rows(JadCapesTable::cape, e -> JadCapesTable.CAPE_TEMPLATE, (d, e) -> {
                d.recolour(e.name, e.from, e.to);
                d.modified_textures = e.textureFrom;
                d.original_textures = e.textureTo;
            }),
            new Table(ChristmasTable::itemTemplate, ChristmasTable::applyItem),
            new Table(HalloweenTable::itemTemplate, HalloweenTable::applyItem),
            new Table(CabbageTable::itemTemplate, CabbageTable::applyItem),
            new Table(GiantLipsTable::itemTemplate, GiantLipsTable::applyItem),
            new Table(Update114Table::itemTemplate, Update114Table::applyItem),
            new Table(StoreItemsTable::itemTemplate, StoreItemsTable::applyItem),
            new Table(SanctuaryItems::itemTemplate, SanctuaryItems::applyItem),
            new Table(WorldBossItems::template, WorldBossItems::apply),
            new Table(GoopyAfkItems::template, GoopyAfkItems::apply),
            new Table(GoopyQuestItems::template, GoopyQuestItems::apply),
            new Table(PremiumItemsTable::base, (d, id) -> {
                if (PremiumItemsTable.base(id) >= 0) {
                    PremiumItemsTable.apply(d, id);
                }
            }),
            rows(ItemDefinition::extra, e -> e.template, SeasonOneExtras::apply),
            // the stock hand cannon and its shot are rebuilt in place
            new Table(id -> -1, (d, id) -> {
                if (id == HandCannonItems.HAND_CANNON || id == HandCannonItems.HAND_CANNON_SHOT) {
                    HandCannonItems.apply(d, id);
                }
            }));

    /** The extra items, pets and hats that share SeasonOneExtras' row shape. */
    private static SeasonOneExtras.Item extra(int id) {
        SeasonOneExtras.Item e = SeasonOneExtras.item(id);
        if (e == null) {
            e = CosmeticHats.item(id);
        }
        return e != null ? e : BossPetModels.item(id);
    }

    private static final Map<Integer, ItemDefinition> CACHE = new HashMap<>();

    /** The item's definition: its template's (or the defaults), then every table's fields for it. */
    public static synchronized ItemDefinition lookup(int id) {
        ItemDefinition d = CACHE.get(id);
        if (d != null) {
            return d;
        }
        int template = -1;
        for (Table t : TABLES) {
            if ((template = t.template().applyAsInt(id)) != -1) {
                break;
            }
        }
        d = template >= 0 && template != id ? lookup(template).copy() : new ItemDefinition();
        d.id = id;
        for (Table t : TABLES) {
            t.apply().apply(d, id);
        }
        CACHE.put(id, d);
        return d;
    }

    private ItemDefinition copy() {
        try {
            return (ItemDefinition) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A recolour row: its name and colour swaps. */
    private void recolour(String name, int[] from, int[] to) {
        this.name = name;
        modified_model_colors = from;
        original_model_colors = to;
    }

    /** A row's wield action in slot 1 and Drop in slot 4; such an item never stacks. */
    private void wield(String action) {
        actions = new String[] {null, action, null, null, "Drop"};
        stackable = false;
        stack_variant_id = null;
        stack_variant_size = null;
    }

    private void worn(int male, int female) {
        equipped_model_male_1 = male;
        equipped_model_female_1 = female;
    }

    /** The worn models beyond the first two of each gender are dropped. */
    public void clearExtraEquippedModels() {
        equipped_model_male_3 = -1;
        equipped_model_female_3 = -1;
    }

    /** The inventory model with this item's colour swaps, or null: no model data is decoded here. */
    public Model getModel(int amount) {
        Model m = Model.getModel(inventory_model);
        if (m != null && modified_model_colors != null) {
            for (int i = 0; i < modified_model_colors.length; i++) {
                m.recolor(modified_model_colors[i], original_model_colors[i]);
            }
        }
        return m;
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
