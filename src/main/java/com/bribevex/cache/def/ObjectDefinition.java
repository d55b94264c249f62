package com.bribevex.cache.def;

import java.util.HashMap;
import java.util.Map;

/**
 * An object's definition. No cache files exist here, so what the cache would give is the
 * defaults below.
 */
public final class ObjectDefinition {

    public int id;
    public String name;
    public String[] interactions;
    public int[] modelIds, modelTypes;
    /** Colours to find in the models, and what each becomes. */
    public int[] modifiedModelColors, originalModelColors;
    public int scaleX = 128, scaleY = 128, scaleZ = 128;
    public int translateX, translateY, translateZ;
    public int ambientLighting, lightDiffusion;
    public boolean contouredGround, delayShading;
    public boolean isInteractive;
    public int animation = -1;
    public int[] childrenIDs;
    public int varbit = -1, varp = -1;

    private static final Map<Integer, ObjectDefinition> CACHE = new HashMap<>();

    public static synchronized ObjectDefinition lookup(int id) {
        ObjectDefinition d = CACHE.get(id);
        if (d == null) {
            d = new ObjectDefinition();
            d.id = id;
            CACHE.put(id, d);
        }
        return d;
    }
}
