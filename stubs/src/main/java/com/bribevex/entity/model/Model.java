package com.bribevex.entity.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the engine's 3D model. No cache files exist here and models are not decoded, so
 * {@link #getModel} finds nothing; what the client's code does to a model it is handed (recolours,
 * vertex moves) works on these plain arrays. Drawing and lighting are left to the engine.
 */
public class Model {

    public int numVertices;
    public int numTriangles;
    public int[] vertexX, vertexY, vertexZ;
    public int[] facePointA, facePointB, facePointC;
    public short[] triangleColours;
    public short[] texture;
    public int[] face_alpha;
    /** Each vertex's label (its skeleton group), or null. */
    public int[] vertexVSkin;
    public int modelBaseY;
    public boolean fits_on_single_square;

    /** Model bytes handed in by id, as the cache store would hold them. */
    private static final Map<Integer, byte[]> STORED = new HashMap<>();

    /** The model with this id, or null: no model data is decoded here. */
    public static Model getModel(int id) {
        return null;
    }

    public static boolean isCached(int id) {
        return STORED.containsKey(id);
    }

    /** Stores model bytes under an id. */
    public static void method460(byte[] data, int id) {
        STORED.put(id, data);
    }

    /** Drops the bytes stored under an id. */
    public static void method461(int id) {
        STORED.remove(id);
    }

    /** Replaces one face colour with another. */
    public void recolor(int from, int to) {
        if (triangleColours == null) {
            return;
        }
        for (int f = 0; f < triangleColours.length; f++) {
            if ((triangleColours[f] & 0xFFFF) == from) {
                triangleColours[f] = (short) to;
            }
        }
    }

    /** Lights the model (the engine's shading; nothing to do here). */
    public void light(int ambient, int contrast, int x, int y, int z, boolean flat) {
    }

    /** Draws the model into the current rasteriser area (the engine's renderer; nothing is drawn). */
    public void method482(int yaw, int roll, int pitch, int x, int y, int z) {
    }
}
