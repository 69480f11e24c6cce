package unnamed;

import geom.DoublePoint3;
import geom.FloatPoint3;
import geom.Matrix42;

import java.util.ArrayList;
import java.util.List;

/**
 * The vertex table of a polygon ({@link Disc}) as its edit steps change it: one row a vertex, each with the label of
 * the view it was picked in. It works on the polygon's own vertex list; points handed in may be taken through a
 * matrix into the polygon's coordinates first.
 */
public class VertexEditor {

	/**
	 * The polygon's own list, not a copy: every change here goes straight into the polygon.
	 */
	private final List<FloatPoint3> vertices;
	/**
	 * Labels run parallel to vertices by index. The list may be shorter, since missing labels are
	 * null and padded on demand; it is never longer.
	 */
	private final List<String> labels = new ArrayList<>();

	public VertexEditor(List<FloatPoint3> vertices) {
		this.vertices = vertices;
	}

	/** @return copies of the vertices (the table's one column, which the key names), each taken through the matrix when given */
	public List<FloatPoint3> lookupPoints(String column, Matrix42 matrix) {
		List<FloatPoint3> points = new ArrayList<>(vertices.size());
		for (FloatPoint3 vertex : vertices) {
			// Works on a copy, so the matrix never moves the stored vertex.
			FloatPoint3 point = new FloatPoint3(vertex);
			if (matrix != null)
				matrix.transform(point);
			points.add(point);
		}
		return points;
	}

	/** Removes the row (vertex and label) at the index. */
	public void removeAt(int index) {
		// An index out of range does nothing.
		if (index < 0 || index >= vertices.size())
			return;
		vertices.remove(index);
		// The label list may end before the index.
		if (index < labels.size())
			labels.remove(index);
	}

	/** Puts the point, taken through the matrix when given, at the index: as a new row, or in place of the row with replace. */
	public void insertAt(int index, Matrix42 matrix, DoublePoint3 point, boolean replace, String label) {
		FloatPoint3 vertex = new FloatPoint3(point);
		if (matrix != null)
			matrix.transform(vertex);
		// The index is clamped to [0, size]. With 4 vertices, index 9 appends at 4 and -2 inserts
		// at 0.
		int at = Math.max(0, Math.min(index, vertices.size()));
		// With replace and an index past the end, the point is added as a new row.
		if (replace && at < vertices.size()) {
			vertices.set(at, vertex);
			setLabel(at, label);
			return;
		}
		vertices.add(at, vertex);
		// Pads with nulls so that labels.add(at) is valid and labels keep the index of their
		// vertex.
		while (labels.size() < at)
			labels.add(null);
		labels.add(at, label);
	}

	/**
	 * Moves the vertex at the index to the point (in the polygon's coordinates), unless the polygon is frozen or not
	 * built; a single-sided polygon keeps the point in the plane of its frame.
	 */
	public void insertPoint(int index, DoublePoint3 point, Matrix42 offset, Matrix42 editFrame, boolean frozen,
			boolean singleSided, boolean buildEnabled, Transform frame) {
		// Ignored when frozen, not built, out of range or without a point.
		if (frozen || !buildEnabled || index < 0 || index >= vertices.size() || point == null)
			return;
		FloatPoint3 vertex = new FloatPoint3(point);
		if (singleSided && frame != null) {
			// Moves the point back along the frame direction by its local z, so that it lands in
			// the frame's plane when that direction is the unit normal of that z. Example: height
			// 2 and normal (0,0,1) take (1,1,2) to (1,1,0).
			double height = frame.localZ(point.x, point.y, point.z);
			geom.DoubleVector3 normal = frame.getDirection();
			vertex.set((float) (point.x - height * normal.x), (float) (point.y - height * normal.y),
					(float) (point.z - height * normal.z));
		}
		vertices.set(index, vertex);
	}

	/** Sets the row at the index: its vertex to the point (taken through the matrix when given) unless none is given, and its label when one is. */
	public void setEntry(int index, String column, FloatPoint3 point, Matrix42 matrix, String label) {
		if (index < 0 || index >= vertices.size())
			return;
		if (point != null) {
			FloatPoint3 vertex = new FloatPoint3(point);
			if (matrix != null)
				matrix.transform(vertex);
			vertices.set(index, vertex);
		}
		if (label != null)
			setLabel(index, label);
	}

	private void setLabel(int index, String label) {
		// Pads with nulls up to the index, keeping labels aligned with vertices.
		while (labels.size() <= index)
			labels.add(null);
		labels.set(index, label);
	}
}
