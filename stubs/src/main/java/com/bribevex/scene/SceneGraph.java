package com.bribevex.scene;

import com.bribevex.entity.Renderable;

/** Stand-in for the engine's scene. No world is drawn here, so nothing is added to it. */
public class SceneGraph {

    /** Adds a moving entity to a tile (the engine's scene; nothing happens here). */
    public boolean addAnimableA(int plane, int orientation, int height, int uid, int y, int size, int x,
            Renderable renderable, boolean flag) {
        return false;
    }
}
