package com.bribevex.graphics;

import java.awt.Font;

/** Stand-in for the engine's older game font, drawn like {@link RSFont}. */
public class GameFont extends RSFont {

    public GameFont(Font font) {
        super(font);
    }

    /** Draws {@code text} centred on {@code centreX} with its baseline at {@code y}. */
    public void drawText(int rgb, String text, int y, int centreX) {
        setDefaultTextEffectValues(rgb, -1, 256);
        drawBasicString(text, centreX - getTextWidth(text) / 2, y);
    }
}
