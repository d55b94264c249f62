package com.bribevex.goopy;

import com.bribevex.graphics.sprite.Sprite;

/**
 * The curse prayer sprite sheet: 20 slots of {@value GoopyCurseIcons#SIZE}x{@value GoopyCurseIcons#SIZE}
 * sprites, the curses of {@link GoopyCurseIcons#NAMES} in order with Deflect Summoning at slot 6.
 * Each curse is drawn by {@link GoopyCurseIcons#draw}; Deflect Summoning has no drawing in this
 * repository, so its slot is a blank placeholder.
 */
public final class GoopyCurseSprites {
	private GoopyCurseSprites() {}

	public static final int DEFLECT_SUMMONING = 6;

	public static Sprite sheet(int slot) {
		if (slot == DEFLECT_SUMMONING) {
			return new Sprite(GoopyCurseIcons.SIZE, GoopyCurseIcons.SIZE);
		}
		return GoopyCurseIcons.toSprite(GoopyCurseIcons.draw(slot < DEFLECT_SUMMONING ? slot : slot - 1));
	}
}
