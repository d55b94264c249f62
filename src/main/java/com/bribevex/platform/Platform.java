/*
 * Static desktop helpers that wrap AWT, Swing and ImageIO calls behind plain types and Object
 * parameters. Each image decoder returns ImagePixels holding width, height and a row-major int
 * pixel array. For vector drawing, vectorGraphics supplies the Graphics2D that fillRing paints
 * into, and disposeVectorGraphics releases it afterwards. browse opens a URI through the Desktop
 * API or, failing that, an OS launcher command.
 */
package com.bribevex.platform;

import com.bribevex.draw.Rasterizer2D;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public final class Platform {
    private Platform() {
    }

    public static String name() {
        return "desktop";
    }

    public static int screenWidth() {
        return (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
    }

    public static int screenHeight() {
        return (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
    }

    public static String keyText(int keyCode) {
        return KeyEvent.getKeyText(keyCode);
    }

    public static int extendedKeyCodeForChar(int c) {
        return KeyEvent.getExtendedKeyCodeForChar(c);
    }

    /**
     * Blocks on a MediaTracker until the image has loaded, because width and height read as -1
     * before then; the component argument must be an AWT Component, which acts as the image
     * observer.
     */
    public static ImagePixels decodeImage(byte[] data, Object component) throws Exception {
        Component c = (Component) component;
        Image image = Toolkit.getDefaultToolkit().createImage(data);
        MediaTracker mediatracker = new MediaTracker(c);
        mediatracker.addImage(image, 0);
        mediatracker.waitForAll();
        int w = image.getWidth(c);
        int h = image.getHeight(c);
        int[] pixels = new int[w * h];
        // Pixels are copied with scansize w, so pixel (x, y) lands at index y * w + x; in a 4x3
        // image, (1, 2) is index 9.
        PixelGrabber pixelgrabber = new PixelGrabber(image, 0, 0, w, h, pixels, 0, w);
        pixelgrabber.grabPixels();
        return new ImagePixels(w, h, pixels);
    }

    public static ImagePixels decodeImageFile(String path) throws Exception {
        Image image = Toolkit.getDefaultToolkit().getImage(path);
        // Wrapping the image in an ImageIcon waits for it to load, so the icon dimensions are
        // known before grabbing.
        ImageIcon sprite = new ImageIcon(image);
        int w = sprite.getIconWidth();
        int h = sprite.getIconHeight();
        int[] pixels = new int[w * h];
        PixelGrabber pixelgrabber = new PixelGrabber(image, 0, 0, w, h, pixels, 0, w);
        pixelgrabber.grabPixels();
        return new ImagePixels(w, h, pixels);
    }

    public static ImagePixels decodeArgb(InputStream is) throws IOException {
        BufferedImage bimage = ImageIO.read(is);
        // ImageIO.read returns null when no registered reader recognises the stream.
        if (bimage == null) {
            return null;
        }
        // Converting to TYPE_INT_ARGB gives an int-backed raster, which the DataBufferInt cast
        // below depends on.
        if (bimage.getType() != BufferedImage.TYPE_INT_ARGB) {
            bimage = convert(bimage, BufferedImage.TYPE_INT_ARGB);
        }
        // The returned array is the image's backing store, not a copy.
        int[] pixels = ((DataBufferInt) bimage.getRaster().getDataBuffer()).getData();
        return new ImagePixels(bimage.getWidth(), bimage.getHeight(), pixels);
    }

    private static BufferedImage convert(BufferedImage bimage, int type) {
        BufferedImage converted = new BufferedImage(bimage.getWidth(), bimage.getHeight(), type);
        converted.getGraphics().drawImage(bimage, 0, 0, null);
        return converted;
    }

    public static int hsbToRgb(float hue, float saturation, float brightness) {
        return Color.HSBtoRGB(hue, saturation, brightness);
    }

    public static Object vectorGraphics(boolean antialias) {
        return Rasterizer2D.createGraphics(antialias);
    }

    public static void disposeVectorGraphics(Object graphics) {
        ((Graphics2D) graphics).dispose();
    }

    /**
     * Each colour component must be 0 to 255, or the Color constructor throws
     * IllegalArgumentException.
     */
    public static void fillRing(Object graphics, int sx, int sy, int sd, int cx, int cy, int cd, int angle, int red, int green, int blue, int alpha) {
        Graphics2D g2d = (Graphics2D)graphics;

        Shape sector = Rasterizer2D.createSector(sx, sy, sd, angle);
        Shape innerCircle = Rasterizer2D.createCircle(cx, cy, cd);
        Shape ring = Rasterizer2D.createRing(sector, innerCircle);

        g2d.setColor(new Color(red, green, blue, alpha));
        g2d.fill(ring);
    }

    public static void browse(URI uri) {
        try {
            // Returns only when the Desktop launch succeeded; otherwise the OS command path below
            // runs.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(uri);
                return;
            }
        } catch (Exception e) {
            // fall through to the OS-specific launcher below
        }
        try {
            // The empty default avoids a null, lowercasing makes the prefix checks
            // case-insensitive, and any unrecognised system takes the xdg-open branch.
            String os = System.getProperty("os.name", "").toLowerCase();
            // toASCIIString escapes non-ASCII characters, so the command receives a plain ASCII
            // link.
            String link = uri.toASCIIString();
            if (os.startsWith("windows")) {
                new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", link).start();
            } else if (os.startsWith("mac")) {
                new ProcessBuilder("open", link).start();
            } else {
                new ProcessBuilder("xdg-open", link).start();
            }
        } catch (Exception e) {
            // Launcher failures are printed and never thrown, so callers get no sign that the link
            // did not open.
            e.printStackTrace();
        }
    }
}
