package com.bribevex.goopy;

import java.awt.image.BufferedImage;

/**
 * The Manager rank badge: an 11x11 sprite drawn in code from a character grid.
 */
public final class StaffManagerBadge {

	private StaffManagerBadge() {
	}

	/** Sprite id for the badge. */
	public static final int SPRITE = 703;

	/** Art grid: k=outline, h=highlight, m=mid, s=shade, w=star, .=clear. */
	static final String[] ROWS = { "kkkkkkkkkkk", "khhhhwhhhmk", "khmmmwmmmsk", "khwwwwwwwsk", "khmwwwwwmsk",
			"khmmwwwmmsk", ".kmwwmwwsk.", ".kmwmmmwsk.", "..kmmmmsk..", "...kmssk...", "....kkk...." };

	public static final int WIDTH = 11;
	public static final int HEIGHT = 11;

	static final int OUTLINE = 0x0f2e08; // very dark green
	static final int HIGHLIGHT = 0xb8f070; // pale green
	static final int MID = 0x5ea82a; // green
	static final int SHADE = 0x3b7a1a; // deep green
	static final int STAR = 0xffd54a; // gold

	/**
	 * ROWS must hold HEIGHT strings of at least WIDTH characters each, or charAt throws. A '.' or
	 * any unlisted character becomes 0.
	 */
	public static int[] pixels() {
		int[] px = new int[WIDTH * HEIGHT];
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				px[y * WIDTH + x] = colour(ROWS[y].charAt(x));
			}
		}
		return px;
	}

	static int colour(char c) {
		return switch (c) {
		case 'k' -> OUTLINE;
		case 'h' -> HIGHLIGHT;
		case 'm' -> MID;
		case 's' -> SHADE;
		case 'w' -> STAR;
		default -> 0;
		};
	}

	/** The badge as an ARGB image, each pixel scaled up by {@code scale}. */
	public static BufferedImage image(int scale) {
		// Scales below 1 are treated as 1. Each pixel becomes an s-by-s block, so scale 3 gives
		// 33x33. 0 stays fully transparent and every other colour gets full alpha, so pure black
		// cannot be drawn.
		int s = Math.max(1, scale);
		BufferedImage img = new BufferedImage(WIDTH * s, HEIGHT * s, BufferedImage.TYPE_INT_ARGB);
		int[] px = pixels();
		for (int y = 0; y < HEIGHT * s; y++) {
			for (int x = 0; x < WIDTH * s; x++) {
				int p = px[(y / s) * WIDTH + (x / s)];
				img.setRGB(x, y, p == 0 ? 0 : 0xff000000 | p);
			}
		}
		return img;
	}
}
