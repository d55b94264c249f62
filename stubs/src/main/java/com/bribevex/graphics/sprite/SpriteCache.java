package com.bribevex.graphics.sprite;

/** Stand-in for the engine's sprite archive. No cache files exist here, so it finds nothing. */
public class SpriteCache {

    public Sprite lookup(int id) {
        return null;
    }
}
