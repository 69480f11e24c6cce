package unnamed;

import geom.DoublePoint3;
import geom.FloatPoint3;
import geom.FloatVector3;

import java.util.ArrayList;
import java.util.List;

/**
 * The geometry of a {@link Cylinder}: a circle of the radius about the z axis in {@code segments} points at
 * z = 0 and again at z = height, joined by one band of quads, with the two caps closed when asked.
 * Points: the bottom ring, then the top ring, then (capped) the bottom and top centres.
 */
public class CylinderBuilder {

	private final float radius;
	private final float height;
	private final int segments;
	private final boolean capped;
	private final FloatPoint3[] points;

	public CylinderBuilder(float radius, float height, int segments, boolean capped) {
		this.radius = radius;
		this.height = height;
		// Fewer than three segments cannot enclose an area, so 0 or a negative count gives a
		// triangle.
		this.segments = Math.max(3, segments);
		this.capped = capped;
		int n = this.segments;
		// The bottom ring, the top ring, then the two centres when capped; for example 8 segments
		// capped gives 18 points.
		points = new FloatPoint3[2 * n + (capped ? 2 : 0)];
		for (int i = 0; i < n; i++) {
			// The points are evenly spaced starting on +x; for example 4 segments give angles 0,
			// π/2, π and 3π/2.
			double angle = 2 * Math.PI * i / n;
			float x = (float) (radius * Math.cos(angle)), y = (float) (radius * Math.sin(angle));
			points[i] = new FloatPoint3(x, y, 0f);
			points[n + i] = new FloatPoint3(x, y, height);
		}
		if (capped) {
			points[2 * n] = new FloatPoint3(0f, 0f, 0f);
			points[2 * n + 1] = new FloatPoint3(0f, 0f, height);
		}
	}

	/** The points around the axis. */
	public int getDivisionsU() {
		return segments;
	}

	/** The bands along the axis. */
	public int getDivisionsV() {
		return 1;
	}

	public FloatPoint3[] getPoints() {
		return points;
	}

	/** The rim of the base, closed: its first point again at the end. */
	public List<FloatPoint3> getOutline() {
		List<FloatPoint3> outline = new ArrayList<>(segments + 1);
		for (int i = 0; i < segments; i++)
			outline.add(new FloatPoint3(points[i]));
		outline.add(new FloatPoint3(points[0]));
		return outline;
	}

	/**
	 * The mesh: one quad per segment of the side (normals pointing away from the axis) and, when capped, a polygon
	 * for each cap (normals -z and +z).
	 */
	public Input buildInput() {
		int n = segments;
		Input input = new Input(this);
		input.vertices = new DoublePoint3[points.length];
		for (int i = 0; i < points.length; i++)
			input.vertices[i] = new DoublePoint3(points[i]);
		// One side normal per ring index, shared by the bottom and top point at that index, then
		// -z at n and +z at n + 1. The two cap normals are set even when there are no caps.
		input.normals = new FloatVector3[n + 2];
		for (int i = 0; i < n; i++) {
			input.normals[i] = new FloatVector3(points[i].x, points[i].y, 0f);
			// With radius 0 every side normal is the zero vector, which is left as it is rather
			// than normalized.
			if (radius != 0)
				input.normals[i].normalize();
		}
		input.normals[n] = new FloatVector3(0f, 0f, -1f);
		input.normals[n + 1] = new FloatVector3(0f, 0f, 1f);
		ArrayHelper group = new ArrayHelper("");
		for (int i = 0; i < n; i++) {
			// The last segment wraps back to point 0.
			int j = (i + 1) % n;
			IdSelection side = new IdSelection();
			// The corners run bottom i, bottom j, top j, top i. Each corner's normal is its ring
			// index, because a side normal is the same at both heights.
			int[] corners = {i, j, n + j, n + i};
			int[] normals = {i, j, j, i};
			for (int k = 0; k < 4; k++) {
				side.addIncludeId(corners[k]);
				side.addOrderId(normals[k]);
			}
			group.add(side);
		}
		if (capped) {
			IdSelection bottom = new IdSelection();
			IdSelection top = new IdSelection();
			for (int i = 0; i < n; i++) {
				// The bottom ring is listed backwards, so its winding runs opposite to the top's.
				bottom.addIncludeId(n - 1 - i);
				bottom.addOrderId(n);
				top.addIncludeId(n + i);
				top.addOrderId(n + 1);
			}
			group.add(bottom);
			group.add(top);
		}
		input.groups.add(group);
		input.finish();
		return input;
	}

	public float getRadius() {
		return radius;
	}

	public float getHeight() {
		return height;
	}
}
