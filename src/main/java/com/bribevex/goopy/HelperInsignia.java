package com.bribevex.goopy;

import java.awt.image.BufferedImage;

/**
 * The Helper rank badge, an 11x11 sprite like {@link StaffManagerBadge}. Its art is not in this
 * repository, so it is a blank placeholder: every pixel is clear.
 */
public final class HelperInsignia {

	private HelperInsignia() {
	}

	public static final int WIDTH = 11;
	public static final int HEIGHT = 11;

	public static int[] pixels() {
		return new int[WIDTH * HEIGHT];
	}

	/** The badge as an ARGB image, each pixel scaled up by {@code scale}. */
	public static BufferedImage image(int scale) {
		int s = Math.max(1, scale);
		return new BufferedImage(WIDTH * s, HEIGHT * s, BufferedImage.TYPE_INT_ARGB);
	}
}
