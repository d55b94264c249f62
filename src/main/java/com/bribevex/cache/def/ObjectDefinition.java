package com.bribevex.cache.def;

import com.bribevex.goopy.GoopObjects;
import com.bribevex.goopy.SanctuaryTheme;

import java.util.HashMap;
import java.util.Map;

/**
 * An object's definition. No cache files exist here, so what the cache would give is the
 * defaults below; a custom object starts from its template's definition.
 */
public final class ObjectDefinition implements Cloneable {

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

    /**
     * The object's definition: its template's (a custom object's, or an area variant's original)
     * or the defaults, then the custom object's fields and effects, or the variant's colours.
     */
    public static synchronized ObjectDefinition lookup(int id) {
        ObjectDefinition d = CACHE.get(id);
        if (d != null) {
            return d;
        }
        int template = GoopObjects.template(id);
        if (template == -1) {
            template = SanctuaryTheme.template(id);
        }
        d = template >= 0 && template != id ? lookup(template).copy() : new ObjectDefinition();
        d.id = id;
        GoopObjects.apply(d, id);
        if (SanctuaryTheme.isVariant(id)) {
            SanctuaryTheme.apply(d);
        }
        CACHE.put(id, d);
        return d;
    }

    private ObjectDefinition copy() {
        try {
            return (ObjectDefinition) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
