package com.bribevex.graphics.widget;

import com.bribevex.graphics.sprite.Sprite;

/** Stand-in for the engine's interface widgets; no interface cache exists here, so there are none. */
public class Widget {

    public static Widget[] interfaceCache;

    public int id, type, width, height;
    public int defaultMediaType, defaultMedia;
    public int[] children, childX, childY;
    public Sprite disabledSprite;
}
