package com.bribevex.goopy.ui.battlepass;

import com.bribevex.cache.def.ItemDefinition;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.draw.Rasterizer3D;
import com.bribevex.entity.model.Model;
import com.bribevex.goopy.ui.Icons;
import com.bribevex.graphics.sprite.Sprite;

import java.util.Arrays;

/**
 * Renders a 3D item's {@code Model} into a sprite so a reward card can show the actual
 * item, turned by a caller-supplied yaw, instead of a thumbnail. It uses the engine's
 * {@code Model.method482(...)} followed by {@code Sprite.outline} / {@code Sprite.shadow}.
 *
 * <p>The engine's rasteriser is shared global state: {@code method482} draws into whatever
 * {@link Rasterizer2D} drawing area and {@link Rasterizer3D} projection are current. So this
 * class borrows the rasteriser for the duration of one render and <b>restores</b> the
 * caller's drawing area + projection afterwards. A small reusable sprite buffer is rebuilt
 * only when the requested size changes.
 */
final class ModelSpin {

	private ModelSpin() {}

	/** Reused offscreen frame, rebuilt when the size changes. */
	private static Sprite buffer;
	/**
	 * Side length of buffer; a different requested size forces a new sprite.
	 */
	private static int bufferSize;

	/**
	 * Render {@code itemId}'s model at {@code yaw} and blit it at the given centre with
	 * {@code alpha}. Returns {@code false} if the model is unavailable or rendering failed,
	 * in which case nothing is drawn.
	 */
	static boolean draw(int itemId, int cx, int cy, int size, int yaw, int alpha) {
		Sprite f = render(itemId, size, yaw);
		if (f == null) return false;
		Icons.drawSprite(f, cx - f.myWidth / 2, cy - f.myHeight / 2,
				Icons.Style.NORMAL, alpha);
		return true;
	}

	/**
	 * Rasterise {@code itemId}'s model at {@code yaw} (with the engine's outline + shadow)
	 * into a square sprite of at least 40 px, 1.5x {@code size}. The returned sprite is the
	 * shared buffer. Returns null on any failure.
	 */
	static Sprite render(int itemId, int size, int yaw) {
		final ItemDefinition def;
		final Model model;
		try {
			def = ItemDefinition.lookup(itemId);
			model = def == null ? null : def.getModel(1);
		} catch (RuntimeException ignored) {
			return null;
		}
		if (model == null) return null;

		// Oversampled frame: larger than the slot so the model still fits after the
		// engine's outline/shadow post-process.
		final int oversample = Math.max(40, Math.round(size * 1.5f));
		if (buffer == null || bufferSize != oversample) {
			buffer = new Sprite(oversample, oversample);
			bufferSize = oversample;
		}
		final Sprite sprite = buffer;
		// The buffer is reused, so the previous item's pixels must be cleared first.
		Arrays.fill(sprite.myPixels, 0);

		// Example: modelZoom 1000 at size 64 gives 1000*32/64 = 500; sizes under 16 count as 16,
		// and the result is at least 1.
		final int zoom = Math.max(1, (def.modelZoom * 32) / Math.max(16, size));
		// The rasteriser is shared with the rest of the client - save it so we can put
		// everything back afterwards.
		final int savedCentreX = Rasterizer3D.originViewX;
		final int savedCentreY = Rasterizer3D.originViewY;
		final int[] savedScanOffsets = Rasterizer3D.scanOffsets;
		final int[] savedPixels = Rasterizer2D.pixels;
		final int savedWidth = Rasterizer2D.width;
		final int savedHeight = Rasterizer2D.height;
		final int savedClipL = Rasterizer2D.leftX;
		final int savedClipR = Rasterizer2D.bottomX;
		final int savedClipT = Rasterizer2D.topY;
		final int savedClipB = Rasterizer2D.bottomY;
		try {
			// Point the rasteriser at the sprite buffer for this draw.
			Rasterizer3D.aBoolean1464 = false;
			Rasterizer2D.initDrawingArea(oversample, oversample, sprite.myPixels);
			Rasterizer3D.useViewport();

			// The item's own pose (def.rotation_y pitch), turned by the caller's yaw; zoom
			// sets the camera distance.
			final int yPitch = def.rotation_y & 0x7ff;
			// The table entries are fixed-point, so >> 15 scales the product back down to the zoom
			// distance.
			final int zPitch = (Rasterizer3D.anIntArray1470[yPitch] * zoom) >> 15;
			final int xPitch = (Rasterizer3D.COSINE[yPitch] * zoom) >> 15;
			// + binds tighter than &, so the sum rotation_x + yaw is what gets wrapped to 0..2047.
			model.method482(def.rotation_x + yaw & 0x7ff, def.rotation_z, yPitch, 0,
					(zPitch + model.modelBaseY / 2 + def.translate_yz), xPitch + def.translate_yz);

			sprite.outline(1);
			sprite.shadow(0x302020);
		} catch (RuntimeException ignored) {
			// The finally block still restores the rasteriser before this null is returned.
			return null;
		} finally {
			// Restore the shared rasteriser.
			Rasterizer2D.initDrawingArea(savedHeight, savedWidth, savedPixels);
			Rasterizer2D.setDrawingArea(savedClipB, savedClipL, savedClipR, savedClipT);
			Rasterizer3D.originViewX = savedCentreX;
			Rasterizer3D.originViewY = savedCentreY;
			Rasterizer3D.scanOffsets = savedScanOffsets;
			// The flag is set back to true, not to its value before the call.
			Rasterizer3D.aBoolean1464 = true;
		}
		// This is the shared buffer; the next render call overwrites it.
		return sprite;
	}

}
