/*
 * Checks that the ItemDefinition, NpcDefinition and ObjectDefinition lookups apply the custom
 * tables to their ids: names, actions, recolours, worn and inventory models, textures, combat
 * stats and pet scaling. Some expected values are literals; others are read from the table classes
 * themselves, so those checks follow the tables if they change.
 */
package com.bribevex.cache.def;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bribevex.goopy.WellFx;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** lookup applies each table family's fields to its ids. */
class DefinitionsTest {

    /**
     * Action slots for a wielded item: Wield in slot 1, Drop in slot 4, and the rest empty.
     */
    private static final String[] WIELD = {null, "Wield", null, null, "Drop"};

    @Test
    void recolourRows() {
        ItemDefinition d = ItemDefinition.lookup(30022);
        assertEquals("Goopy's Royal Godsword", d.name);
        // The row's to array ends up in original_model_colors and its from array in
        // modified_model_colors, crossed relative to the field names.
        assertArrayEquals(GoopyItemTable.get(30022).to, d.original_model_colors);
        assertArrayEquals(GoopyItemTable.get(30022).from, d.modified_model_colors);
    }

    @Test
    void rowsWithAnActionAndWornModels() {
        ItemDefinition scimitar = ItemDefinition.lookup(32517);
        assertArrayEquals(new String[] {null, "Wear", null, null, "Drop"}, scimitar.actions);
        // The offhand scimitar constant and items 32517 and 32518 must all share the same male and
        // female offhand worn models.
        for (int id : new int[] {GoopyWeapons1070Table.OFFHAND_SCIMITAR, 32517, 32518}) {
            assertEquals(GoopyWeapons1070Table.OFFHAND_MALE, ItemDefinition.lookup(id).equipped_model_male_1);
            assertEquals(GoopyWeapons1070Table.OFFHAND_FEMALE, ItemDefinition.lookup(id).equipped_model_female_1);
        }
        ItemDefinition whip = ItemDefinition.lookup(32630);
        assertEquals(GoopyItems1082Table.WHIP_MALE, whip.equipped_model_male_1);
        assertEquals(GoopyItems1082Table.WHIP_FEMALE, whip.equipped_model_female_1);
    }

    @Test
    void tablesWithTheirOwnApply() {
        ItemDefinition d = ItemDefinition.lookup(31650);
        // Item 31650 takes the Wield action layout and its name from the ExpansionWeapons row.
        assertArrayEquals(WIELD, d.actions);
        assertEquals(ExpansionWeapons.get(31650).name, d.name);
        ItemDefinition cape = ItemDefinition.lookup(GoopyQuestItems.CAPE);
        assertEquals("Heart of the Goop cape", cape.name);
        assertArrayEquals(GoopyQuestItems.CAPE_TO, cape.original_model_colors);
    }

    @Test
    void computedArmourAndAnItemBuiltOnIt() {
        // For this helm the computed model ids run male worn, female worn, then inventory: 70481,
        // 70482 and 70483.
        ItemDefinition ascendant = ItemDefinition.lookup(32127);
        assertEquals("Ascendant goopplate helm", ascendant.name);
        // worn male and female, then inventory
        assertEquals(70481, ascendant.equipped_model_male_1);
        assertEquals(70482, ascendant.equipped_model_female_1);
        assertEquals(70483, ascendant.inventory_model);
        // the founder's helm starts from the Ascendant helm, its base
        ItemDefinition founder = ItemDefinition.lookup(PremiumItemsTable.FOUNDER_HELM);
        assertEquals("Founder's goopplate helm #1", founder.name);
        assertEquals(ascendant.inventory_model, founder.inventory_model);
        assertEquals(ascendant.modelZoom, founder.modelZoom);
    }

    @Test
    void capesSwapTheirTexture() {
        ItemDefinition d = ItemDefinition.lookup(32747);
        assertEquals("Fire cape (T2)", d.name);
        // The tier-two fire cape replaces texture 56 with the lava texture.
        assertArrayEquals(new short[] {JadCapesTable.LAVA_TEXTURE}, d.modified_textures);
        assertArrayEquals(new short[] {56}, d.original_textures);
    }

    @Test
    void stockItemsRebuiltInPlace() {
        ItemDefinition d = ItemDefinition.lookup(HandCannonItems.HAND_CANNON);
        assertEquals("Hand cannon", d.name);
        assertEquals(1_000_000, d.value);
        // An id with no custom row comes back with a null name in these tests.
        assertNull(ItemDefinition.lookup(4151).name);
    }

    @Test
    void bossTables() {
        NpcDefinition reaper = NpcDefinition.lookup(8723);
        assertEquals("The Pale Reaper", reaper.name);
        assertEquals(130, reaper.combatLevel);
        // The reaper takes two tiles and has Attack in action slot 1.
        assertEquals(2, reaper.size);
        assertEquals("Attack", reaper.actions[1]);
        assertEquals("Rotroot", NpcDefinition.lookup(8312).name);
    }

    @Test
    void npcTables() {
        NpcDefinition jad = NpcDefinition.lookup(8600);
        assertEquals("Empowered Jad", jad.name);
        assertEquals(879, jad.combatLevel);
        assertEquals(5, jad.size);
        NpcDefinition armour = NpcDefinition.lookup(8380);
        assertEquals("Goop-Animated Armour", armour.name);
        assertEquals(48, armour.combatLevel);
    }

    @Test
    void petsAreScaledAndCanEscape() {
        NpcDefinition king = NpcDefinition.lookup(8291);
        assertEquals("Mini Goop King", king.name);
        // The pet is scaled to 96, twice 48, while taking a single tile, and offers an Escape
        // action.
        assertEquals(48 * 2, king.scaleXZ);
        assertEquals(1, king.size);
        assertTrue(Arrays.asList(king.actions).contains("Escape"));
        // a variant is built under its own key and keeps the rest
        NpcDefinition v = king.variant(1234567L);
        assertEquals(1234567L, v.interfaceType);
        assertEquals(king.name, v.name);
        assertEquals(8291L, king.interfaceType);
    }

    @Test
    void customObjects() {
        ObjectDefinition well = ObjectDefinition.lookup(WellFx.OBJECT);
        assertEquals("Well of Goodwill", well.name);
        assertEquals("Donate", well.interactions[0]);
        assertArrayEquals(new int[] {WellFx.MODEL}, well.modelIds);
        ObjectDefinition rope = ObjectDefinition.lookup(45605);
        assertEquals("Velvet rope", rope.name);
        // The rope's recolour array is empty rather than null.
        assertEquals(0, rope.modifiedModelColors.length);
    }
}
