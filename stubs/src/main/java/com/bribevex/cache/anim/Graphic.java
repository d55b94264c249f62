package com.bribevex.cache.anim;

/** Stand-in for the engine's spot-graphic definitions; no cache files exist here, so there are none. */
public class Graphic {

    public static Graphic[] cache;

    public Animation animationSequence;
}
