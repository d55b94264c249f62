package com.bribevex.goopy;

import com.bribevex.entity.Player;
import com.bribevex.entity.Renderable;
import com.bribevex.entity.model.Model;
import com.bribevex.scene.SceneGraph;

/**
 * Emerald & Golden Aura: two cosmetic auras worn in the amulet slot.
 *
 * Each aura model carries vertex labels in vertexVSkin: 1 is the outer ring, 2 the inner
 * ring, 3 and up are rising motes. The model is animated on a clock over 48 cached frames
 * and added to the scene at the wearer's position.
 */
public final class AuraFx {

	public static final int EMERALD = 32070;
	public static final int GOLDEN = 32071;
	private static final int[] ITEMS = { EMERALD, GOLDEN };
	private static final int[] MODELS = { 70340, 70341 };

	public static final int FRAMES = 48;  // frames per loop
	public static final int FRAME_MS = 70; // milliseconds per frame

	private static final int MOTES = 8;

	/**
	 * Entries are filled once and never cleared.
	 */
	private static final Model[][] FRAME_CACHE = new Model[ITEMS.length][FRAMES];
	// One renderable per aura, reused every frame.
	private static final Ring[] RINGS = { new Ring(0), new Ring(1) };

	private AuraFx() {
	}

	/** 0..1 when the item is an aura, else -1. */
	public static int index(int itemId) {
		for (int i = 0; i < ITEMS.length; i++)
			if (ITEMS[i] == itemId)
				return i;
		return -1;
	}

	public static boolean has(int itemId) {
		return index(itemId) >= 0;
	}

	/**
	 * The aura index a player wears in the amulet slot, else -1. Players transformed into
	 * an npc wear none.
	 */
	public static int auraOf(Player player) {
		if (player == null || player.npcDefinition != null)
			return -1;
		// Slot 2 holds the amulet as item id + 512, and smaller values mean no item.
		final int amulet = player.equipment[2];
		return amulet >= 512 ? index(amulet - 512) : -1;
	}

	/** Adds the wearer's aura to the scene at their position. */
	public static void addToScene(SceneGraph scene, int plane, Player player) {
		if (player.aBoolean1699)
			return;
		final int aura = auraOf(player);
		if (aura < 0)
			return;
		// Every wearer of the same aura shares one Ring, and so shows the same frame.
		scene.addAnimableA(plane, 0, player.anInt1709, -1, player.y, 60, player.x, RINGS[aura], false);
	}

	public static int frame() {
		// Forty-eight frames of 70 ms make a 3360 ms loop.
		return (int) (System.currentTimeMillis() / FRAME_MS % FRAMES);
	}

	/**
	 * The model for an aura frame: the rings rotate, the motes rise and fade, and the model
	 * is re-lit. Cached per frame. Returns null while the base model is not available.
	 */
	public static Model model(int aura, int frame) {
		Model m = FRAME_CACHE[aura][frame];
		if (m != null)
			return m;
		final Model source = Model.getModel(MODELS[aura]);
		if (source == null || source.vertexVSkin == null)
			return null; // not loaded yet, or a base model with no labels
		m = source;
		// m is the loaded model itself, so its vertex positions are copied before they are
		// overwritten.
		final int[] baseX = source.vertexX.clone();
		final int[] baseY = source.vertexY.clone();
		final int[] baseZ = source.vertexZ.clone();
		final double t = frame / (double) FRAMES;
		// The outer ring turns a quarter turn per loop, and the inner ring turns a third of a turn
		// the other way.
		final double spinOuter = t * 2 * Math.PI / 4;
		final double spinInner = -t * 2 * Math.PI / 3;
		for (int v = 0; v < m.numVertices; v++) {
			final int label = source.vertexVSkin[v];
			final double a;
			int x = baseX[v];
			int y = baseY[v];
			int z = baseZ[v];
			if (label == 1) { // outer ring
				a = spinOuter;
			} else if (label == 2) { // inner ring spins the other way
				a = spinInner;
			} else {
				// each mote rises on its own phase while turning slowly
				final int k = label - 3;
				// Motes rise twice per loop, and the k / 8 * 1.618 offset spreads their starting
				// heights.
				final double phase = (t * 2 + k / 8.0 * 1.618) % 1;
				a = spinOuter * .5;
				y -= (int) Math.round(phase * 46);
			}
			final double c = Math.cos(a), s = Math.sin(a);
			m.vertexX[v] = (int) Math.round(x * c - z * s);
			m.vertexZ[v] = (int) Math.round(x * s + z * c);
			m.vertexY[v] = y;
		}
		// Motes fade in quickly and out as they rise; the outer ring pulses.
		if (m.face_alpha != null) {
			for (int f = 0; f < m.numTriangles; f++) {
				// A face takes the label of its first vertex.
				final int label = source.vertexVSkin[m.facePointA[f]];
				if (label >= 3) {
					final double phase = (t * 2 + (label - 3) / 8.0 * 1.618) % 1;
					// Visibility climbs over the first sixth of the rise and then falls. At phase
					// 1/6 it is 5/6, which gives alpha 255 - 158 = 97.
					final double vis = Math.min(1, phase * 6) * (1 - phase);
					m.face_alpha[f] = 255 - (int) (190 * vis);
				} else if (label == 1) {
					final double pulse = .5 + .5 * Math.sin(t * 2 * Math.PI * 2);
					// The outer ring pulses twice per loop, with alpha 85..130.
					m.face_alpha[f] = (int) (85 + 45 * pulse);
				}
			}
		}
		// Re-light with a fixed light every frame.
		m.light(96, 900, -30, -50, -30, true);
		m.fits_on_single_square = true;
		FRAME_CACHE[aura][frame] = m;
		return m;
	}

	/** Renderable handing the engine the current frame of one aura. */
	private static final class Ring extends Renderable {

		private final int aura;

		Ring(int aura) {
			this.aura = aura;
		}

		@Override
		public Model getRotatedModel() {
			return model(aura, frame());
		}
	}
}
