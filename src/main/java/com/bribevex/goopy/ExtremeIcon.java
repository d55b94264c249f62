package com.bribevex.goopy;

import java.awt.image.BufferedImage;

/**
 * "Extreme mode" chat icon pixels, built from a letter legend. Also used for the
 * FramePack id {@value #SPRITE} icon sprite.
 *
 * <pre>
 *   k outline                    r red                       o orange
 *   y yellow                     w bone                      g bone shade
 *   e eye                        . transparent
 * </pre>
 */
public final class ExtremeIcon {
	private ExtremeIcon() { }

	/** Content FramePack sprite carrying the icon. */
	public static final int SPRITE = 702;
	public static final String CAPS_TOKEN = "goopyxm1";
	public static final int PM_EXTREME_FLAG = 0x80;
	public static final int APPEARANCE_EXTREME = 0x1;

	/**
	 * Each string must be exactly WIDTH characters and there must be HEIGHT of them, or pixels()
	 * reads past a row and charAt throws.
	 */
	static final String[] ROWS = {
			"......k......",
			".k...kyk...k.",
			"krk..kyk..krk",
			"kok.kyoyk.kok",
			"kyokoyyyokoyk",
			"kroykkkkkyork",
			"krkwwwwwwwkrk",
			".kwwwwwwwwwk.",
			".kweewwweewk.",
			".kweewwweewk.",
			".kgwwwkwwwgk.",
			"..kgwkwkwgk..",
			"...kkkkkkk...",
	};

	public static final int WIDTH  = 13;
	public static final int HEIGHT = 13;

	static final int OUTLINE = 0x2b0802;
	static final int RED     = 0xc81e0a;
	static final int ORANGE  = 0xff7210;
	static final int YELLOW  = 0xffd83a;
	static final int BONE    = 0xf6f0e0;
	static final int BONE_SHADE = 0xc4b89c;
	static final int EYE     = 0x140402;

	/** The icon as {@code 0xRRGGBB} pixels (0 = transparent), row-major, {@value #WIDTH}x{@value #HEIGHT}. */
	public static int[] pixels() {
		int[] px = new int[WIDTH * HEIGHT];
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) px[y * WIDTH + x] = colour(ROWS[y].charAt(x));
		}
		return px;
	}

	/** Legend letter -> {@code 0xRRGGBB}; anything unmapped is 0 (transparent). */
	static int colour(char c) {
		switch (c) {
			case 'k': return OUTLINE;
			case 'r': return RED;
			case 'o': return ORANGE;
			case 'y': return YELLOW;
			case 'w': return BONE;
			case 'g': return BONE_SHADE;
			case 'e': return EYE;
			// Zero means transparent, so no legend colour may be 0x000000. Pure black would vanish
			// and needs a non-zero near-black instead.
			default:  return 0x00000000;
		}
	}

	/** The icon upscaled by nearest-neighbour {@code scale} (1 = native 13x13),
	 *  with transparency preserved. */
	public static BufferedImage image(int scale) {
		// A scale of zero or below is treated as 1, so the image is never empty.
		final int s = Math.max(1, scale);
		BufferedImage img = new BufferedImage(
				WIDTH * s, HEIGHT * s, BufferedImage.TYPE_INT_ARGB);
		int[] px = pixels();
		for (int y = 0; y < HEIGHT * s; y++)
			for (int x = 0; x < WIDTH * s; x++) {
				// Each output pixel takes its source by integer division. At scale 3, output
				// column 7 reads source column 2.
				int p = px[(y / s) * WIDTH + (x / s)];
				// Legend colours carry no alpha, so opaque ones get 0xff added. Zero stays fully
				// transparent.
				img.setRGB(x, y, p == 0 ? 0 : (0xff000000 | p));
			}
		return img;
	}
}
