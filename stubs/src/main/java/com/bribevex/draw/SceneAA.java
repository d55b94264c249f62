package com.bribevex.draw;

/** Stand-in for the engine's scene anti-aliasing: no 3D scene is drawn, so it took no time. */
public final class SceneAA {

    private SceneAA() {
    }

    /** Milliseconds the last 3D scene took. */
    public static volatile double lastSceneMs;
}
