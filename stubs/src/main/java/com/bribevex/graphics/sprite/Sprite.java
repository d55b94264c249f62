package com.bribevex.graphics.sprite;

/**
 * Stand-in for the engine's sprite: a {@code myWidth} x {@code myHeight} array of 0xRRGGBB
 * pixels, 0 meaning transparent.
 */
public class Sprite {

    public int[] myPixels;
    public int myWidth;
    public int myHeight;

    public Sprite(int width, int height) {
        this(width, height, 0, 0, new int[width * height]);
    }

    public Sprite(int width, int height, int offsetX, int offsetY, int[] pixels) {
        myWidth = width;
        myHeight = height;
        myPixels = pixels;
    }

    /** Paints {@code colour} on every transparent pixel that touches an opaque one. */
    public void outline(int colour) {
        int[] out = myPixels.clone();
        for (int y = 0; y < myHeight; y++) {
            for (int x = 0; x < myWidth; x++) {
                if (myPixels[y * myWidth + x] == 0 && (opaque(x - 1, y) || opaque(x + 1, y)
                        || opaque(x, y - 1) || opaque(x, y + 1))) {
                    out[y * myWidth + x] = colour;
                }
            }
        }
        myPixels = out;
    }

    /** Paints {@code colour} on transparent pixels whose upper-left neighbour is opaque. */
    public void shadow(int colour) {
        for (int y = myHeight - 1; y > 0; y--) {
            for (int x = myWidth - 1; x > 0; x--) {
                if (myPixels[y * myWidth + x] == 0 && myPixels[(y - 1) * myWidth + x - 1] != 0) {
                    myPixels[y * myWidth + x] = colour;
                }
            }
        }
    }

    private boolean opaque(int x, int y) {
        return x >= 0 && y >= 0 && x < myWidth && y < myHeight && myPixels[y * myWidth + x] != 0;
    }
}
