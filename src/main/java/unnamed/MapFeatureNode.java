package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A map feature built from graph cells: the cells, their world bounds and the frame they are given in. */
public class MapFeatureNode {
	private final List<Node5> cells = new ArrayList<>();
	private final BoundingBox2 bounds = new BoundingBox2();
	private Transform transform = new Transform();

	public void addCell(Node5 cell) {
		// Add cells through addCell only: cells added straight to getCells() would not widen the
		// bounds.
		cells.add(cell);
		double[] c = cell.getCorner();
		double s = cell.getCellSize();
		bounds.include(c[0], c[1], c[2]);
		// Each cell spans its corner to the corner plus its size on every axis. For example,
		// corner (1, 2, 3) with size 2 reaches (3, 4, 5).
		bounds.include(c[0] + s, c[1] + s, c[2] + s);
	}

	public List<Node5> getCells() {
		return cells;
	}

	public BoundingBox2 getBounds() {
		return bounds;
	}

	public Transform getTransform() {
		return transform;
	}

	public void setTransform(Transform transform) {
		this.transform = transform;
	}
}
