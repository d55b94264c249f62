/*
 * Glyph masks for codes 32 to 255 are built once, when the font is made, from the low byte of each
 * rendered cell pixel above 100; codes below 32 keep no mask, so they draw nothing and advance by
 * zero. One walk, layout, serves both measuring and drawing. The colour, shadow and alpha set by
 * setDefaultTextEffectValues stay in effect for later draws until they are set again. When a
 * shadow is set, drawBasicString first draws the text one pixel down and right in the shadow
 * colour, then draws it again in place.
 */
package com.bribevex.graphics;

import com.bribevex.draw.Rasterizer2D;
import com.bribevex.graphics.sprite.Sprite;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.function.IntFunction;

/**
 * Stand-in for the engine's bitmap font: glyphs 0-255 are drawn once from an AWT font into
 * on/off masks, then blitted into the {@link Rasterizer2D} buffer, clipped. Understands the
 * {@code <lt>}, {@code <gt>}, {@code <col=RRGGBB>}/{@code </col>}, {@code <img=N>} (a sprite from
 * {@link #icons}) tags and the {@code @gre@}, {@code @whi@}, {@code @yel@}, {@code @red@} colour
 * codes; other tags draw nothing.
 */
public class RSFont {

    /** The sprites that {@code <img=N>} draws; null or a null sprite draws nothing. */
    public static IntFunction<Sprite> icons;

    /** Pixels from the top of a text row to its baseline. */
    public int baseCharacterHeight;

    private final int[] advance = new int[256];
    private final boolean[][] masks = new boolean[256][];
    private final int cellWidth, cellHeight;

    private int colour, shadow = -1, alpha = 256;

    public RSFont(Font font) {
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        Graphics2D pg = probe.createGraphics();
        FontMetrics fm = pg.getFontMetrics(font);
        pg.dispose();
        baseCharacterHeight = fm.getAscent();
        cellWidth = fm.getMaxAdvance() + 2;
        cellHeight = fm.getAscent() + fm.getDescent();
        BufferedImage cell = new BufferedImage(cellWidth, cellHeight, BufferedImage.TYPE_INT_RGB);
        for (int c = 32; c < 256; c++) {
            char ch = c == 0xA0 ? ' ' : (char) c;
            if (!font.canDisplay(ch)) {
                ch = '?';
            }
            advance[c] = fm.charWidth(ch);
            Graphics2D g = cell.createGraphics();
            g.setFont(font);
            g.clearRect(0, 0, cellWidth, cellHeight);
            g.drawString(String.valueOf(ch), 0, fm.getAscent());
            g.dispose();
            boolean[] m = new boolean[cellWidth * cellHeight];
            for (int y = 0; y < cellHeight; y++) {
                for (int x = 0; x < cellWidth; x++) {
                    m[y * cellWidth + x] = (cell.getRGB(x, y) & 0xFF) > 100;
                }
            }
            masks[c] = m;
        }
    }

    /** Colour, shadow colour (-1 for none) and alpha (0-256) for the next draws. */
    public void setDefaultTextEffectValues(int colour, int shadow, int alpha) {
        this.colour = colour;
        this.shadow = shadow;
        this.alpha = alpha;
    }

    public int getTextWidth(String text) {
        return layout(text, 0, 0, false, false);
    }

    /** Draws {@code text} with its baseline at {@code baseline}. */
    public void drawBasicString(String text, int x, int baseline) {
        if (shadow != -1) {
            layout(text, x + 1, baseline + 1, true, true);
        }
        layout(text, x, baseline, true, false);
    }

    /** Walks the text, drawing when asked (in the shadow colour on the shadow pass), and returns its width. */
    private int layout(String text, int x, int baseline, boolean draw, boolean shadowPass) {
        if (text == null) {
            return 0;
        }
        int start = x, drawColour = shadowPass ? shadow : colour;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '<') {
                int end = text.indexOf('>', i);
                if (end < 0) {
                    break;
                }
                String tag = text.substring(i + 1, end);
                i = end;
                if (tag.equals("lt")) {
                    c = '<';
                } else if (tag.equals("gt")) {
                    c = '>';
                } else {
                    if (tag.startsWith("img=")) {
                        x += icon(tag.substring(4), x, baseline, draw && !shadowPass);
                    } else if (!shadowPass && tag.startsWith("col=")) {
                        drawColour = parse(tag.substring(4), drawColour);
                    } else if (!shadowPass && tag.equals("/col")) {
                        drawColour = colour;
                    }
                    continue;
                }
            } else if (c == '@' && i + 4 < text.length() && text.charAt(i + 4) == '@') {
                int code = code(text.substring(i + 1, i + 4));
                if (code != -1) {
                    if (!shadowPass) {
                        drawColour = code;
                    }
                    i += 4;
                    continue;
                }
            }
            int g = c < 256 ? c : '?';
            if (draw) {
                glyph(g, x, baseline - baseCharacterHeight, drawColour);
            }
            x += advance[g];
        }
        return x - start;
    }

    /** Draws an icon standing on the baseline; returns its width. */
    private int icon(String id, int x, int baseline, boolean draw) {
        Sprite s;
        try {
            s = icons == null ? null : icons.apply(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            s = null;
        }
        if (s == null) {
            return 0;
        }
        if (draw) {
            int y = baseline - s.myHeight;
            for (int sy = Math.max(0, Rasterizer2D.topY - y); sy < s.myHeight && y + sy < Rasterizer2D.bottomY; sy++) {
                for (int sx = Math.max(0, Rasterizer2D.leftX - x); sx < s.myWidth && x + sx < Rasterizer2D.bottomX; sx++) {
                    int p = s.myPixels[sy * s.myWidth + sx];
                    if (p != 0) {
                        Rasterizer2D.pixels[(y + sy) * Rasterizer2D.width + x + sx] = p;
                    }
                }
            }
        }
        return s.myWidth + 1;
    }

    private static int code(String name) {
        return switch (name) {
            case "gre" -> 0x00FF00;
            case "whi" -> 0xFFFFFF;
            case "yel" -> 0xFFFF00;
            case "red" -> 0xFF0000;
            default -> -1;
        };
    }

    private static int parse(String hex, int fallback) {
        try {
            return Integer.parseInt(hex, 16);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private void glyph(int g, int x, int y, int rgb) {
        boolean[] m = masks[g];
        if (m == null) {
            return;
        }
        int[] px = Rasterizer2D.pixels;
        int w = Rasterizer2D.width;
        int a = Math.max(0, Math.min(256, alpha)), ia = 256 - a;
        for (int gy = 0; gy < cellHeight; gy++) {
            int py = y + gy;
            if (py < Rasterizer2D.topY || py >= Rasterizer2D.bottomY) {
                continue;
            }
            for (int gx = 0; gx < cellWidth; gx++) {
                int pxx = x + gx;
                if (!m[gy * cellWidth + gx] || pxx < Rasterizer2D.leftX || pxx >= Rasterizer2D.bottomX) {
                    continue;
                }
                int i = py * w + pxx;
                if (a >= 256) {
                    px[i] = rgb;
                } else {
                    int d = px[i];
                    px[i] = ((d & 0xFF00FF) * ia + (rgb & 0xFF00FF) * a >>> 8 & 0xFF00FF)
                            | ((d & 0xFF00) * ia + (rgb & 0xFF00) * a >>> 8 & 0xFF00);
                }
            }
        }
    }
}
