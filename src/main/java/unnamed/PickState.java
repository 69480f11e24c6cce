/*
 * Holds the outcome of one pick as six index slots (vertex, edge and face, for both the scene and
 * the overlay), plus a detail object and the canvas. Each slot uses -1 or null for none. Callers
 * fill it through the setters or copyFrom and clear it with reset. They read it back with
 * toSelection, which collapses it to one Selection by a fixed priority, or with matches, which
 * tests a Selection against its slot through two lazily built tables of case numbers. The has*
 * queries and toString read the same slots, and canvas takes no part in any of them.
 */
package unnamed;

import org.jogamp.java3d.Canvas3D;

/**
 * The result of a pick: the indices of the vertex, edge and face picked in the scene and in the
 * overlay (-1 if none), a picked detail object, and the canvas the pick was made on.
 */
public class PickState {
	/**
	 * A null detail means none; when set, it counts as a scene pick in hasScene and toSelection.
	 */
	private Object detail = null;
	/**
	 * Each index below uses -1 for nothing picked; every query tests only against -1, so any other
	 * value, including another negative, counts as a pick.
	 */
	private int sceneVertex = -1;
	private int sceneEdge = -1;
	private int sceneFace = -1;
	private int overlayVertex = -1;
	private int overlayEdge = -1;
	private int overlayFace = -1;
	private Canvas3D canvas = null;

	public Object getDetail() {
		return detail;
	}

	public int getSceneVertex() {
		return sceneVertex;
	}

	public int getSceneEdge() {
		return sceneEdge;
	}

	public int getSceneFace() {
		return sceneFace;
	}

	public int getOverlayVertex() {
		return overlayVertex;
	}

	/** Canvas the pick was made on, or null. */
	public Canvas3D getCanvas() {
		return canvas;
	}

	public void setCanvas(Canvas3D canvas0) {
		canvas = canvas0;
	}

	public void setDetail(Object value) {
		detail = value;
	}

	public void setSceneVertex(int sceneVertex) {
		this.sceneVertex = sceneVertex;
	}

	public void setSceneEdge(int sceneEdge) {
		this.sceneEdge = sceneEdge;
	}

	public void setSceneFace(int sceneFace) {
		this.sceneFace = sceneFace;
	}

	public void setOverlayVertex(int overlayVertex) {
		this.overlayVertex = overlayVertex;
	}

	/**
	 * Converts the pick state to a single selection. Overlay picks come before scene picks and the
	 * detail, except overlay vertices with an index of 1000 or more, which come last. Returns null
	 * if nothing is picked.
	 */
	public Selection toSelection() {
		if (overlayVertex != -1 && overlayVertex < 1000) {
			return new Selection(PickLevel.VERTEX, overlayVertex, PickLayer.OVERLAY);
		}
		else if (overlayEdge != -1) {
			return new Selection(PickLevel.EDGE, overlayEdge, PickLayer.OVERLAY);
		}
		else if (overlayFace != -1) {
			return new Selection(PickLevel.FACE, overlayFace, PickLayer.OVERLAY);
		}
		else if (sceneVertex != -1) {
			return new Selection(PickLevel.VERTEX, sceneVertex, PickLayer.SCENE);
		}
		else if (sceneEdge != -1) {
			return new Selection(PickLevel.EDGE, sceneEdge, PickLayer.SCENE);
		}
		else if (sceneFace != -1) {
			return new Selection(PickLevel.FACE, sceneFace, PickLayer.SCENE);
		}
		else if (detail != null) {
			return new Selection(PickLevel.DETAIL, detail, PickLayer.SCENE);
		}
		else if (overlayVertex != -1 && overlayVertex >= 1000) {
			return new Selection(PickLevel.VERTEX, overlayVertex, PickLayer.OVERLAY);
		}
		return null;
	}

	/** Resets all of our detail fields. */
	public void reset() {
		sceneVertex = -1;
		sceneEdge = -1;
		sceneFace = -1;
		overlayVertex = -1;
		overlayEdge = -1;
		overlayFace = -1;
		canvas = null;
		detail = null;
	}

	/** Copies the selection state from another state to this one. Erases anything previously stored. */
	public void copyFrom(PickState o) {
		// References are copied as they stand, so detail and canvas are shared with o afterwards.
		sceneVertex = o.sceneVertex;
		sceneEdge = o.sceneEdge;
		sceneFace = o.sceneFace;
		overlayVertex = o.overlayVertex;
		overlayEdge = o.overlayEdge;
		overlayFace = o.overlayFace;
		canvas = o.canvas;
		detail = o.detail;
	}

	/** True if anything is selected. */
	public boolean hasAny() {
		// Checks every slot that toSelection reads, so hasAny is true exactly when toSelection
		// returns non-null.
		if (overlayVertex != -1) {
			return true;
		}
		else if (overlayEdge != -1) {
			return true;
		}
		else if (overlayFace != -1) {
			return true;
		}
		else if (sceneVertex != -1) {
			return true;
		}
		else if (sceneEdge != -1) {
			return true;
		}
		else if (sceneFace != -1) {
			return true;
		}
		else if (detail != null) {
			return true;
		}
		return false;
	}

	/** True if anything from the scene was selected. */
	public boolean hasScene() {
		// Detail counts as a scene pick, matching the SCENE layer that toSelection gives it.
		if (sceneVertex != -1) {
			return true;
		}
		else if (sceneEdge != -1) {
			return true;
		}
		else if (sceneFace != -1) {
			return true;
		}
		else if (detail != null) {
			return true;
		}
		return false;
	}

	/** True if anything from the overlay was selected. */
	public boolean hasOverlay() {
		if (overlayVertex != -1) {
			return true;
		}
		else if (overlayEdge != -1) {
			return true;
		}
		else if (overlayFace != -1) {
			return true;
		}
		return false;
	}

	/** True if the given selection is part of the pick state. Selections with index -1 never match. */
	public boolean matches(Selection selection) {
		if (selection == null) {
			return false;
		}
		else if (selection.index == -1) {
			return false;
		}

		// Scans the enum values only to find the constants equal to the selection's type and
		// layer, then picks the comparison through the case tables. Example: an EDGE selection on
		// SCENE maps to case 2 and then layer case 2, so the result is true only when sceneEdge
		// equals selection.index.
		for (PickLevel level : PickLevel.values()) {
			if (level == selection.type) {
				for (PickLayer layer : PickLayer.values()) {
					if (layer == selection.layer) {
						{
							switch (typeOrdinals()[level.ordinal()]) {
								case 1:
									switch (layerOrdinals()[layer.ordinal()]) {
										case 1:
	                                        return overlayVertex == selection.index;
										case 2:
	                                        return sceneVertex == selection.index;
										default:
									}
									break;
								case 2:
									switch (layerOrdinals()[layer.ordinal()]) {
										case 1:
	                                        return overlayEdge == selection.index;
										case 2:
	                                        return sceneEdge == selection.index;
										default:
									}
									break;
								case 3:
									switch (layerOrdinals()[layer.ordinal()]) {
										case 1:
	                                        return overlayFace == selection.index;
										case 2:
	                                        return sceneFace == selection.index;
										default:
									}
									break;
								case 4:
									// toSelection gives a detail only the SCENE layer, so an
									// overlay detail breaks out here and ends as false.
									switch (layerOrdinals()[layer.ordinal()]) {
										case 1:
											break;
										case 2:
	                                        return detail == selection.value;
										default:
											break;
									}
									break;
								// NONE levels (case 5) and any constant whose table entry stayed 0
								// end here and yield false.
								default:
							}
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public String toString() {
		// An empty state returns one fixed label instead of an empty concatenation.
		if (!hasAny()) {
			return strings[0];
		}

		String s = "";
		String ret = s;
		// Parts are appended in a fixed order, scene slots first, then overlay slots, then detail,
		// each label followed by its value.
		if (sceneVertex != -1) {
			ret += strings[2] + sceneVertex;
		}
		if (sceneEdge != -1) {
			ret += strings[5] + sceneEdge;
		}
		if (sceneFace != -1) {
			ret += strings[4] + sceneFace;
		}
		if (overlayVertex != -1) {
			ret += strings[3] + overlayVertex;
		}
		if (overlayEdge != -1) {
			ret += strings[1] + overlayEdge;
		}
		if (overlayFace != -1) {
			ret += strings[6] + overlayFace;
		}
		if (detail != null) {
			ret += strings[7] + detail.toString();
		}
		return ret;
	}

	static int[] layerOrdinals() {
		// Returns the cached table once built; the NoSuchFieldError handler rethrows the same
		// error through toError.
		try {
			int[] a = layerMap;
			if (a != null) {
				return a;
			}
		} catch (NoSuchFieldError ex) {
			throw toError(ex);
		}

		// Builds a table indexed by PickLayer ordinal that holds the case numbers matches switches
		// on: OVERLAY 1, SCENE 2, NONE 3. A constant absent at run time throws NoSuchFieldError,
		// which is ignored and leaves its entry 0, a value no case handles.
		int[] a0 = new int[PickLayer.values().length];
		try {
			a0[PickLayer.NONE.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
			//ignore
		}
		try {
			a0[PickLayer.OVERLAY.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
			//ignore
		}
		try {
			a0[PickLayer.SCENE.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
			//ignore
		}
		// Concurrent first calls may each build a table; the tables hold the same values, and the
		// volatile write publishes a fully filled array.
		layerMap = a0;
		return a0;
	}

	static int[] typeOrdinals() {
		try {
			int[] a = typeMap;
			if (a != null) {
				return a;
			}
		} catch (NoSuchFieldError ex) {
			throw toError(ex);
		}

		// Same scheme for PickLevel: VERTEX 1, EDGE 2, FACE 3, DETAIL 4, NONE 5.
		int[] a0 = new int[PickLevel.values().length];
		try {
			a0[PickLevel.DETAIL.ordinal()] = 4;
		} catch (NoSuchFieldError ex) {
			//ignore
		}
		try {
			a0[PickLevel.EDGE.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
			//ignore
		}
		try {
			a0[PickLevel.FACE.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
			//ignore
		}
		try {
			a0[PickLevel.NONE.ordinal()] = 5;
		} catch (NoSuchFieldError ex) {
			//ignore
		}
		try {
			a0[PickLevel.VERTEX.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
			//ignore
		}
		typeMap = a0;
		return a0;
	}

	/**
	 * Returns the error unchanged so that the caller can throw it.
	 */
	private static NoSuchFieldError toError(NoSuchFieldError err) {
		return err;
	}

	/**
	 * Filled lazily by layerOrdinals and typeOrdinals, and null until the first call.
	 */
	private static volatile int[] layerMap;
	private static volatile int[] typeMap;

	/**
	 * Labels that toString reads by index, filled once by the static block below.
	 */
	private static final String[] strings;

	// Decodes the string table from two packed groups.
	static {
		String[] table = new String[8];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// Each segment is read starting at offset and XORed position by position with base
		// combined with a key that cycles every seven characters; the result is interned into the
		// next table slot.
		int segmentLength = 5;
		int base = 36;
		int offset = -1;
		boolean secondGroup = false;
		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			offset++;
			char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
			int pos = 0;
			do {
				int key;
				switch (pos % 7) {
					case 0:
						key = 71;
						break;
					case 1:
						key = 36;
						break;
					case 2:
						key = 9;
						break;
					case 3:
						key = 117;
						break;
					case 4:
						key = 37;
						break;
					case 5:
						key = 45;
						break;
					default:
						key = 106;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (base ^ key));
				pos++;
			} while (pos < chars.length);
			table[count++] = new String(chars).intern();
			// After a segment, the character at the new offset gives the next segment length. When
			// a group runs out, the second group is read once with its own length and base, and
			// then the loop stops.
			if ((offset += segmentLength) < packedLength) {
				segmentLength = packed.charAt(offset);
				continue;
			}
			if (secondGroup) {
				break;
			}
			packed = "";
			packedLength = "".length();
			segmentLength = 9;
			offset = -1;
			base = 34;
			secondGroup = true;
		}
		strings = table;
	}
}
