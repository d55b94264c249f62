package com.bribevex.cache.anim;

/** Stand-in for the engine's animation definitions; no cache files exist here, so there are none. */
public class Animation {

    public static Animation[] animations;

    public int[] primaryFrames;
    public int frameCount;
}
