package com.bribevex.draw;

/**
 * Stand-in for the engine's 3D rasteriser: its lookup tables (the 16-bit HSL palette and the
 * 2048-step sine and cosine) and the projection fields the client saves and restores. No 3D is
 * drawn.
 */
public final class Rasterizer3D {

    private Rasterizer3D() {
    }

    /**
     * 0xRRGGBB for each 16-bit colour: hue in bits 10-15, saturation in bits 7-9, lightness in
     * bits 0-6.
     */
    public static final int[] hslToRgb = new int[65536];
    public static final int[] anIntArray1470 = new int[2048];
    public static final int[] COSINE = new int[2048];

    public static int originViewX, originViewY;
    /** Row start offsets of the current drawing area. */
    public static int[] scanOffsets;
    /** Whether drawing is clipped to the viewport edges. */
    public static boolean aBoolean1464 = true;

    static {
        for (int i = 0; i < 2048; i++) {
            anIntArray1470[i] = (int) (65536 * Math.sin(i * Math.PI / 1024));
            COSINE[i] = (int) (65536 * Math.cos(i * Math.PI / 1024));
        }
        for (int hsl = 0; hsl < 65536; hsl++) {
            double h = (hsl >> 10 & 63) / 64.0 + 1 / 128.0;
            double s = (hsl >> 7 & 7) / 8.0 + 1 / 16.0;
            double l = (hsl & 127) / 128.0;
            double q = l < 0.5 ? l * (1 + s) : l + s - l * s, p = 2 * l - q;
            int r = channel(p, q, h + 1 / 3.0), g = channel(p, q, h), b = channel(p, q, h - 1 / 3.0);
            hslToRgb[hsl] = r << 16 | g << 8 | b;
        }
    }

    private static int channel(double p, double q, double t) {
        t = t < 0 ? t + 1 : t > 1 ? t - 1 : t;
        double v = t < 1 / 6.0 ? p + (q - p) * 6 * t : t < 0.5 ? q : t < 2 / 3.0 ? p + (q - p) * (2 / 3.0 - t) * 6 : p;
        return (int) Math.round(Math.max(0, Math.min(1, v)) * 255);
    }

    /** Centres the projection on the current drawing area. */
    public static void useViewport() {
        originViewX = Rasterizer2D.width / 2;
        originViewY = Rasterizer2D.height / 2;
        scanOffsets = new int[Rasterizer2D.height];
        for (int y = 0; y < Rasterizer2D.height; y++) {
            scanOffsets[y] = y * Rasterizer2D.width;
        }
    }
}
