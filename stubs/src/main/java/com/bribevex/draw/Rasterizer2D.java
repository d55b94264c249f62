package com.bribevex.draw;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;

/**
 * Stand-in for the engine's 2D rasteriser: the current drawing target is a plain {@code int[]}
 * of 0xRRGGBB pixels with a clip rectangle ({@code bottomX}/{@code bottomY} exclusive). The client
 * shows this buffer on screen.
 */
public final class Rasterizer2D {

    public static int[] pixels;
    public static int width, height;
    public static int leftX, topY, bottomX, bottomY;

    private Rasterizer2D() {
    }

    /** Points drawing at {@code pixels} ({@code width} x {@code height}) and clears the clip. */
    public static void initDrawingArea(int height, int width, int[] pixels) {
        Rasterizer2D.pixels = pixels;
        Rasterizer2D.width = width;
        Rasterizer2D.height = height;
        setDrawingArea(height, 0, width, 0);
    }

    /** Sets the clip, kept inside the buffer. */
    public static void setDrawingArea(int bottom, int left, int right, int top) {
        leftX = Math.max(0, left);
        topY = Math.max(0, top);
        bottomX = Math.min(width, right);
        bottomY = Math.min(height, bottom);
    }

    /** Fills a rectangle with an opaque colour, clipped. */
    public static void drawBox(int x, int y, int w, int h, int colour) {
        int x0 = Math.max(x, leftX), y0 = Math.max(y, topY);
        int x1 = Math.min(x + w, bottomX), y1 = Math.min(y + h, bottomY);
        for (int py = y0; py < y1; py++) {
            int row = py * width;
            for (int px = x0; px < x1; px++) {
                pixels[row + px] = colour;
            }
        }
    }

    /** A Graphics2D that draws straight into the current buffer, clipped to the drawing area. */
    public static Graphics2D createGraphics(boolean antialias) {
        DataBufferInt buffer = new DataBufferInt(pixels, width * height);
        int[] masks = {0xFF0000, 0xFF00, 0xFF};
        WritableRaster raster = Raster.createWritableRaster(
                new SinglePixelPackedSampleModel(DataBufferInt.TYPE_INT, width, height, masks), buffer, null);
        BufferedImage image = new BufferedImage(new DirectColorModel(24, masks[0], masks[1], masks[2]),
                raster, false, null);
        Graphics2D g = image.createGraphics();
        g.setClip(leftX, topY, bottomX - leftX, bottomY - topY);
        if (antialias) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        return g;
    }

    /** A pie slice of the circle at (x, y) with the given diameter, {@code angle} degrees clockwise from 12 o'clock. */
    public static Shape createSector(int x, int y, int diameter, int angle) {
        return new Arc2D.Double(x, y, diameter, diameter, 90, -angle, Arc2D.PIE);
    }

    public static Shape createCircle(int x, int y, int diameter) {
        return new Ellipse2D.Double(x, y, diameter, diameter);
    }

    /** The sector less the inner circle. */
    public static Shape createRing(Shape sector, Shape innerCircle) {
        Area ring = new Area(sector);
        ring.subtract(new Area(innerCircle));
        return ring;
    }
}
