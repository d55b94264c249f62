package com.bribevex.cache.def;

import java.util.HashMap;
import java.util.Map;

/**
 * An NPC's definition. No cache files exist here, so what the cache would give is the defaults
 * below.
 */
public final class NpcDefinition {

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

    private static final Map<Integer, NpcDefinition> CACHE = new HashMap<>();

    public static synchronized NpcDefinition lookup(int id) {
        NpcDefinition d = CACHE.get(id);
        if (d == null) {
            d = new NpcDefinition();
            d.id = id;
            d.interfaceType = id;
            CACHE.put(id, d);
        }
        return d;
    }

    /** A copy whose model is built under {@code key}. */
    public NpcDefinition variant(long key) {
        NpcDefinition d = copy();
        d.interfaceType = key;
        return d;
    }

    private NpcDefinition copy() {
        NpcDefinition d = new NpcDefinition();
        d.id = id;
        d.interfaceType = interfaceType;
        d.name = name;
        d.combatLevel = combatLevel;
        d.size = size;
        d.scaleXZ = scaleXZ;
        d.scaleY = scaleY;
        d.standAnim = standAnim;
        d.walkAnim = walkAnim;
        d.headIcon = headIcon;
        d.actions = actions;
        d.modelId = modelId;
        d.additionalModels = additionalModels;
        d.recolourOriginal = recolourOriginal;
        d.recolourTarget = recolourTarget;
        d.drawMinimapDot = drawMinimapDot;
        d.clickable = clickable;
        return d;
    }
}
