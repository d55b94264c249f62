package com.bribevex.cache.def;

import com.bribevex.goopy.BigPets;
import com.bribevex.goopy.FollowerPets;
import com.bribevex.goopy.GoopyCastleNpcs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntUnaryOperator;

/**
 * An NPC's definition. No cache files exist here, so what the cache would give is the defaults
 * below; a custom NPC starts from its template's definition and takes what its table says.
 */
public final class NpcDefinition implements Cloneable {

    public int id = -1;
    /** The key its model is built and cached under: the id, or a variant's own key. */
    public long interfaceType = -1;
    public String name;
    public int combatLevel = -1;
    public int size = 1;
    /** 128 is normal size. */
    public int scaleXZ = 128, scaleY = 128;
    public int standAnim = -1, walkAnim = -1;
    public int headIcon = -1;
    public String[] actions;
    public int[] modelId, additionalModels;
    public int[] recolourOriginal, recolourTarget;
    public boolean drawMinimapDot = true;
    public boolean clickable = true;

    /** A custom NPC table: the template it builds an id from (-1 when not its id), and its fields. */
    private record Table(IntUnaryOperator template, Apply apply) {
    }

    private interface Apply {
        void apply(NpcDefinition d, int id);
    }

    /** Every custom NPC table, asked in this order. */
    private static final List<Table> TABLES = List.of(
            new Table(CustomBossNpcs::template, CustomBossNpcs::apply),
            new Table(GoopyQuestNpcs::template, GoopyQuestNpcs::apply),
            new Table(ChristmasTable::npcTemplate, ChristmasTable::applyNpc),
            new Table(HalloweenTable::npcTemplate, HalloweenTable::applyNpc),
            new Table(CabbageTable::npcTemplate, CabbageTable::applyNpc),
            new Table(GiantLipsTable::npcTemplate, GiantLipsTable::applyNpc),
            new Table(Update114Table::npcTemplate, Update114Table::applyNpc),
            new Table(JadCapesTable::npcTemplate, JadCapesTable::applyNpc),
            new Table(CasinoNpcs::template, CasinoNpcs::apply),
            new Table(DonatorIsleNpcs::template, DonatorIsleNpcs::apply),
            new Table(ExpansionPets::template, ExpansionPets::apply),
            new Table(LowBossPets::template, LowBossPets::apply),
            new Table(RedemptionNpcs::template, RedemptionNpcs::apply),
            new Table(SanctuaryNpcs::template, SanctuaryNpcs::apply),
            new Table(TobNpcs::template, TobNpcs::apply),
            new Table(WorldBossNpcs::template, WorldBossNpcs::apply),
            new Table(GoopyCastleNpcs::template, GoopyCastleNpcs::apply),
            new Table(id -> pet(id) == null ? -1 : pet(id).template, (d, id) -> {
                SeasonOneExtras.Pet p = pet(id);
                if (p != null) {
                    SeasonOneExtras.apply(d, p);
                }
            }));

    private static SeasonOneExtras.Pet pet(int id) {
        SeasonOneExtras.Pet p = SeasonOneExtras.pet(id);
        return p != null ? p : BossPetModels.pet(id);
    }

    private static final Map<Integer, NpcDefinition> CACHE = new HashMap<>();

    /**
     * The NPC's definition: its template's (or the defaults), then every table's fields for it;
     * follower pets are then scaled and get the Escape option.
     */
    public static synchronized NpcDefinition lookup(int id) {
        NpcDefinition d = CACHE.get(id);
        if (d != null) {
            return d;
        }
        int template = -1;
        for (Table t : TABLES) {
            if ((template = t.template().applyAsInt(id)) != -1) {
                break;
            }
        }
        d = template >= 0 && template != id ? lookup(template).copy() : new NpcDefinition();
        d.id = id;
        d.interfaceType = id;
        for (Table t : TABLES) {
            t.apply().apply(d, id);
        }
        if (FollowerPets.isPet(id)) {
            BigPets.apply(d);
            escapeOption(d);
        }
        CACHE.put(id, d);
        return d;
    }

    /** The pet's Escape option goes in its first free menu slot. */
    private static void escapeOption(NpcDefinition d) {
        String[] a = d.actions == null ? new String[7] : d.actions.clone();
        for (int i = 0; i < Math.min(5, a.length); i++) {
            if (FollowerPets.ESCAPE_OPTION.equals(a[i])) {
                return;
            }
            if (a[i] == null) {
                a[i] = FollowerPets.ESCAPE_OPTION;
                d.actions = a;
                return;
            }
        }
    }

    /** A copy whose model is built under {@code key}. */
    public NpcDefinition variant(long key) {
        NpcDefinition d = copy();
        d.interfaceType = key;
        return d;
    }

    private NpcDefinition copy() {
        try {
            return (NpcDefinition) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
