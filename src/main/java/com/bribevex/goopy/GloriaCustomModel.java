package com.bribevex.goopy;

import com.bribevex.cache.def.NpcDefinition;
import com.bribevex.entity.model.Model;

import java.util.Set;
import java.util.TreeSet;

/**
 * Gloria's custom world + chat-head meshes, and the checks the client runs them
 * behind.
 *
 * <p>The meshes come from {@code goopy-models/71420.dat} and {@code 71421.dat}.
 * They are checked when first needed, and a mesh that fails is refused for the
 * rest of the session; the censored look is used instead.
 *
 * <p>Checks: the file must exist, be a real model, hold at most 3500 vertices /
 * 1800 faces, have vertex labels, and carry most of Gloria's own rig — every
 * label it uses has to belong to her skeleton, and it has to use at least half
 * of it. The {@code rig} set is the labels of her own parts: her main models
 * (NPC 8304) for the world mesh, her additional models for the chat head.
 *
 * <p>The world mesh is also shape-checked: more than 128 units from the origin
 * in x/z, outside -320..32 in y, or shorter than 100 units, and it is rejected.
 * The chat head must keep every vertex within 200 units of the origin.
 */
public final class GloriaCustomModel {
	private GloriaCustomModel() { }

	public static final int WORLD_MODEL = 71420;
	public static final int HEAD_MODEL  = 71421;
	public static final int SCRATCH_MODEL = 71439;

	/** The reserved model id range. */
	public static final int FIRST_RESERVED = 71420;
	/**
	 * Covers WORLD_MODEL through SCRATCH_MODEL.
	 */
	public static final int LAST_RESERVED  = 71439;

	public static final int MAX_VERTICES = 3500;
	public static final int MAX_FACES    = 1800;

	/** At least this share of her rig's labels has to be used. */
	public static final int MIN_COVERAGE_PERCENT = 50;

	/** World-mesh bounds: x and z around the origin, y from top to feet. */
	public static final int WORLD_MAX_XZ     = 128;
	public static final int WORLD_MIN_Y      = -320;
	public static final int WORLD_MAX_Y      = 32;
	/** Smallest allowed height (max y - min y) of the world mesh. */
	public static final int WORLD_MIN_HEIGHT = 100;

	/** Largest allowed distance of a chat-head vertex from the origin on any axis. */
	public static final int HEAD_MAX_XYZ = 200;

	/** Variant key of the NPC 8304 definition that wears the world mesh. */
	public static final int CUSTOM_KEY = 258320;

	/* =========================================================================
	 * The availability decision. Checked once, when first needed, and refused
	 * for the rest of the session if it fails.
	 * ========================================================================= */

	static final int UNCHECKED = 0;
	static final int OK        = 1;
	static final int MISSING   = 2;
	static final int REJECTED  = 3;

	private static int worldStatus = UNCHECKED;
	private static int headStatus  = UNCHECKED;

	private static String worldReason;
	private static String headReason;

	private static NpcDefinition worldDef;
	private static Model headModel;

	/** May the world mesh stand in for Gloria's body? */
	public static synchronized boolean worldReady() {
		// A status left UNCHECKED, because her own model was not yet cached, is checked again on
		// the next call. Any other status is final until rejected or reset.
		if (worldStatus == UNCHECKED) checkSlot(false);
		return worldStatus == OK;
	}

	/** May the chat-head mesh stand in for her head? */
	public static synchronized boolean headReady() {
		if (headStatus == UNCHECKED) checkSlot(true);
		return headStatus == OK;
	}

	/** The reason one was refused, or null if it was not. */
	public static synchronized String reason(boolean head) {
		return head ? headReason : worldReason;
	}

	/** NPC 8304 wearing the custom world mesh, without recolouring. */
	public static synchronized NpcDefinition worldDefinition() {
		if (worldDef == null) {
			// Built once and reused; later calls get the same definition.
			NpcDefinition d = NpcDefinition.lookup(8304).variant(CUSTOM_KEY);
			d.modelId              = new int[] { WORLD_MODEL };
			// Recolouring is cleared so the custom mesh keeps its own face colours.
			d.recolourOriginal     = null;
			d.recolourTarget       = null;
			worldDef = d;
		}
		return worldDef;
	}

	/** Her chat-head mesh, or null if it is not available. */
	public static synchronized Model headModel() {
		// A missing or refused head is never built.
		if (!headReady()) return null;
		if (headModel == null) {
			try {
				headModel = Model.getModel(HEAD_MODEL);
			} catch (RuntimeException e) {
				reject(true, "could not be built: " + e);
				return null;
			}
			// reject() clears headModel, so this falls through to return null.
			if (headModel == null) reject(true, "could not be built");
		}
		return headModel;
	}

	/** Drawing a model can fail where reading it did not; refuse the world mesh then. */
	public static synchronized void worldFailed(Throwable t) {
		reject(false, "failed while drawn: " + t);
	}

	private static void reject(boolean head, String why) {
		if (head) {
			// The first reason is kept, and a mesh already refused is not logged again.
			if (headStatus == REJECTED) return;
			headStatus = REJECTED;
			headReason = why;
			headModel  = null;
			log(HEAD_MODEL, why);
		} else {
			// The first reason is kept, so repeated draw failures log once.
			if (worldStatus == REJECTED) return;
			worldStatus = REJECTED;
			worldReason = why;
			log(WORLD_MODEL, why);
		}
	}

	private static void log(int id, String why) {
		System.out.println("[Goopy] Gloria custom model goopy-models/" + id + ".dat "
				+ why + " - using the censored look");
	}

	private static void checkSlot(boolean head) {
		NpcDefinition g = NpcDefinition.lookup(8304);
		Set<Integer> rig = rigLabels(head ? g.additionalModels : g.modelId);
		if (rig == null) return;       // her own model has not arrived yet - stay unchecked and ask again later

		int id = head ? HEAD_MODEL : WORLD_MODEL;
		byte[] data = CustomModels.load(id);
		if (data == null) {
			// MISSING is final for the session. Only the world slot logs it.
			if (head) { headStatus = MISSING; headReason = "no file"; }
			else      { worldStatus = MISSING; worldReason = "no file"; }
			if (!head) System.out.println("[Goopy] Gloria custom model: no goopy-models/"
					+ id + ".dat in this client - the censored look is used");
			return;
		}

		String why = check(data, id, rig, head);
		if (why == null) {
			if (head) { headStatus = OK; headReason = null; }
			else      { worldStatus = OK; worldReason = null; }
		} else {
			Model.method461(id);
			reject(head, "rejected: " + why);
		}
	}

	/* =========================================================================
	 * The checking itself. The bytes are stored under the given slot while
	 * checked, and dropped again if the mesh is refused.
	 * ========================================================================= */

	/**
	 * @param rig the vertex labels of Gloria's own body
	 * @param head whether this is the chat-head mesh, which has different limits
	 * @return why the mesh will not ship, or null if it will
	 */
	public static String check(byte[] data, int slot, Set<Integer> rig, boolean head) {
		if (data == null) return "no data";
		// too short to hold a model header
		if (data.length < 18) return "corrupt (only " + data.length + " bytes)";

		try {
			// The bytes are stored under the slot before building. Any failure below clears the
			// slot again.
			Model.method460(data, slot);
			Model m = Model.getModel(slot);
			if (m == null) return "corrupt (not a model file)";
			String why = checkModel(m, rig, head);
			if (why != null) Model.method461(slot);
			return why;
		} catch (Throwable t) {
			// A failure while clearing must not hide the original reason.
			try { Model.method461(slot); } catch (Throwable ignore) { }
			return "corrupt (" + t.getClass().getSimpleName()
					+ (t.getMessage() != null ? ": " + t.getMessage() : "") + ")";
		}
	}

	/** The Model-level half, for tests that build one directly. */
	public static String checkModel(Model m, Set<Integer> rig, boolean head) {
		// The vertex and face counts are checked before the arrays are read.
		if (m.numVertices <= 0 || m.numTriangles <= 0) return "empty model";
		if (m.numVertices > MAX_VERTICES) return m.numVertices + " vertices (at most " + MAX_VERTICES + ")";
		if (m.numTriangles > MAX_FACES) return m.numTriangles + " faces (at most " + MAX_FACES + ")";

		if (m.vertexX == null || m.vertexY == null || m.vertexZ == null
				|| m.facePointA == null || m.facePointB == null || m.facePointC == null
				|| m.triangleColours == null) return "corrupt (missing vertex / face data)";
		// Faces are checked so that none points outside the vertex arrays.
		for (int f = 0; f < m.numTriangles; f++) {
			int a = m.facePointA[f], b = m.facePointB[f], c = m.facePointC[f];
			if (a < 0 || b < 0 || c < 0
					|| a >= m.numVertices || b >= m.numVertices || c >= m.numVertices)
				return "corrupt (face " + f + " points at a vertex that does not exist)";
		}

		if (m.vertexVSkin == null) return "no vertex labels - it is not rigged to Gloria's"
				+ " skeleton, so her animations can't move it";

		Set<Integer> used = labels(m);
		// Every label has to belong to her skeleton...
		Set<Integer> foreign = new TreeSet<>(used);
		// A single label outside her rig is enough to refuse the mesh.
		foreign.removeAll(rig);
		if (!foreign.isEmpty()) return "vertex labels " + foreign + " are not in Gloria's "
				+ (head ? "head " : "") + "rig " + rig;
		// ...and it has to use most of it
		Set<Integer> covered = new TreeSet<>(rig);
		covered.retainAll(used);
		// Whole-number arithmetic. With a 7-label rig, 3 used gives 300 < 350 and is refused,
		// while 4 gives 400 and passes.
		if (covered.size() * 100 < rig.size() * MIN_COVERAGE_PERCENT)
			return "uses only " + covered.size() + " of the " + rig.size()
					+ " labels of Gloria's " + (head ? "head " : "")
					+ "rig (at least " + MIN_COVERAGE_PERCENT + "%) - not rigged like her";

		// Axis-aligned bounding box over all vertices.
		int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
		int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
		int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
		for (int v = 0; v < m.numVertices; v++) {
			minX = Math.min(minX, m.vertexX[v]); maxX = Math.max(maxX, m.vertexX[v]);
			minY = Math.min(minY, m.vertexY[v]); maxY = Math.max(maxY, m.vertexY[v]);
			minZ = Math.min(minZ, m.vertexZ[v]); maxZ = Math.max(maxZ, m.vertexZ[v]);
		}
		if (head) {
			// The head is held to a box around its origin on every axis.
			int ext = Math.max(Math.max(Math.abs(minX), Math.abs(maxX)),
					Math.max(Math.max(Math.abs(minY), Math.abs(maxY)),
					Math.max(Math.abs(minZ), Math.abs(maxZ))));
			if (ext > HEAD_MAX_XYZ)
				return "too big for a chat head (a vertex " + ext + " units from the centre, at most "
						+ HEAD_MAX_XYZ + ")";
		} else {
			// The box is symmetric. An x range of -130..50 is refused even though it is narrow
			// overall.
			if (Math.max(Math.abs(minX), Math.abs(maxX)) > WORLD_MAX_XZ
					|| Math.max(Math.abs(minZ), Math.abs(maxZ)) > WORLD_MAX_XZ)
				return "too wide (x " + minX + ".." + maxX + ", z " + minZ + ".." + maxZ
						+ "; at most +-" + WORLD_MAX_XZ + ")";
			// y grows downward, so a mesh flipped over ends up with y well above 32.
			if (minY < WORLD_MIN_Y || maxY > WORLD_MAX_Y)
				return "wrong height or upside down (y " + minY + ".." + maxY
						+ "; must be within " + WORLD_MIN_Y + ".." + WORLD_MAX_Y
						+ ", feet near 0, head at about -200)";
			// For y from -204 to 0 the height is 204, which passes the 100 minimum.
			if (maxY - minY < WORLD_MIN_HEIGHT)
				return "too small (" + (maxY - minY) + " units tall; Gloria is about 204)";
		}
		return null;
	}

	/** The vertex labels a model actually uses. */
	public static Set<Integer> labels(Model m) {
		Set<Integer> s = new TreeSet<>();
		if (m.vertexVSkin != null)
			for (int v = 0; v < m.numVertices && v < m.vertexVSkin.length; v++) s.add(m.vertexVSkin[v]);
		return s;
	}

	/** The labels of Gloria's own meshes under one model id list, or null if one
	 *  is not cached or cannot be built — the caller then leaves it for another
	 *  attempt rather than refusing for good. */
	public static Set<Integer> rigLabels(int[] parts) {
		if (parts == null || parts.length == 0) return null;
		Set<Integer> s = new TreeSet<>();
		try {
			for (int id : parts) {
				// An uncached part returns null rather than failing, so the slot stays unchecked
				// and is tried again later.
				if (!Model.isCached(id)) return null;
				Model p = Model.getModel(id);
				if (p == null) return null;
				s.addAll(labels(p));
			}
		} catch (RuntimeException e) {
			return null;
		}
		// An empty rig is also null. Otherwise every used label would count as foreign, and the
		// check would refuse for good.
		return s.isEmpty() ? null : s;
	}

	/** Drop the memoised answers, for tests. */
	public static synchronized void resetForTests() {
		worldStatus = headStatus = UNCHECKED;
		worldReason = headReason = null;
		worldDef    = null;
		headModel   = null;
	}
}
