package com.bribevex.platform;

/**
 * A decoded image: {@code width} x {@code height} pixels in row-major order.
 */
public final class ImagePixels {

    public final int width;
    public final int height;
    public final int[] pixels;

    public ImagePixels(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }
}
