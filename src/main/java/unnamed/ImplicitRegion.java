/*
 * Measures points against a stored origin and axis through Distances.distance, answering inside,
 * distance and box-classification queries for the ImplicitFunction interface. signedDistance is
 * the base measure. getDistance clamps it at zero, and isInside tests the clamped value.
 * minDistance and classify work by sampling a box's corners. The surface methods throw, and the
 * tree and flag methods report a childless object with no flags, while a static tag string is
 * shared by every instance through setTag and getTag.
 */
package unnamed;

import annotations.NotNull;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.Matrix4;
import geom.Matrix42;
import geom.Vector2;

public class ImplicitRegion
	implements ImplicitFunction {
	private DoublePoint3 origin;
	private DoubleVector3 axis;
	/**
	 * Shared by all instances. The static initializer sets it to an empty string only when it is
	 * still null.
	 */
	private static String cachedText;
	private static final String LOG_MESSAGE;
	static {
		if (getTag() == null) {
			setTag("");
		}
		// Unmasks the debug message.
		char[] chars = "".toCharArray();
		int[] mask = {121, 41, 1, 21, 30, 67, 50};
		for (int k = 0; k < chars.length; k++) {
			chars[k] = (char) (chars[k] ^ (109 ^ mask[k % 7]));
		}

		LOG_MESSAGE = new String(chars).intern();
	}

	public ImplicitRegion(DoublePoint3 origin, DoubleVector3 axis) {
		this.origin = origin;
		this.axis = axis;
	}

	@Override
	public boolean isInside(double x, double y, double z) {
		// Because getDistance never goes below zero, this holds exactly when signedDistance is
		// zero or negative. A signed value of -2 clamps to 0 and counts as inside.
		return this.getDistance(x, y, z) <= 0.0;
	}

	@Override
	public double getDistance(double x, double y, double z) {
		return Math.max(0.0, this.signedDistance(x, y, z));
	}

	@Override
	public double getDistanceDirect(double x, double y, double z) {
		return this.getDistance(x, y, z);
	}

	@Override
	public double signedDistance(double x, double y, double z) {
		String tag = getTag();
		// The point is shifted so the origin becomes zero before it is measured against the axis.
		DoubleVector3 p = new DoubleVector3(x - this.origin.x, y - this.origin.y, z - this.origin.z);
		double distance = Distances.distance((Vector2) p, (Vector2) this.axis);
		if (tag != null) {
			return distance;
		} else {
			boolean isReady = !Flags4.isReady();
			Flags4.setReady(isReady);
			return distance;
		}
	}

	@Override
	public double minDistance(BoundingBox2 bounds) {
		// Starts at positive infinity so the first corner always lowers it. With no corners,
		// infinity is returned.
		double distance = 1.0 / 0.0;
		FloatPoint3[] corners = bounds.getCorners();
		for (FloatPoint3 c : corners) {
			distance = Math.min(distance, this.getDistanceTo(c));
		}

		return distance;
	}

	@Override
	public Containment classify(BoundingBox2 box) {
		FloatPoint3[] corners = box.getCorners();
		int inside = 0;
		for (FloatPoint3 c : corners) {
			if (this.containsPoint(c)) {
				++inside;
			}
		}

		// Corners are counted with containsPoint. None inside gives EXCLUDED, 8 gives INCLUDED,
		// and any count between, such as 3, gives PARTIALLY.
		if (inside == 0) {
			return Containment.EXCLUDED;
		}

		if (inside == 8) {
			return Containment.INCLUDED;
		}

		Containment result = Containment.PARTIALLY;
		if (!Flags4.isReady()) {
			setTag("");
		}

		return result;
	}


	@Override
	public Matrix42 getSurface() {
		throw new UnsupportedOperationException();
	}


	@Override
	public void setSurface(Matrix42 surface) {
		throw new UnsupportedOperationException();
	}


	@Override
	public Matrix42 createSurface(Matrix4 transform, Settings3 settings, boolean keepVisible, boolean threaded, boolean rtStage) {
		throw new UnsupportedOperationException();
	}


	@Override
	public Matrix42 createSurfaceSimple(Matrix4 transform, Settings3 settings, boolean rtStage, boolean buildNormals) {
		throw new UnsupportedOperationException();
	}


	@Override
	public boolean setPosition(float x, float y, float z, boolean fixPivot) {
		// Mutates the stored origin in place, and the constructor keeps the caller's object, so
		// the caller sees the change. fixPivot is ignored and true is always returned.
		this.origin.set(x, y, z);
		return true;
	}


	@Override
	public FloatPoint3 getPosition() {
		// Returns a fresh FloatPoint3 built from the origin rather than the origin itself.
		return new FloatPoint3(this.origin);
	}


	/**
	 * No children or parents: every index yields null, and the counts and depth are zero.
	 */
	@Override
	public MapObject getChild(int index) {
		return null;
	}


	@Override
	public int getDepth() {
		return 0;
	}


	@Override
	public void setChild(int index, @NotNull MapObject child) {
	}


	@Override
	public MapObject getParent(int index) {
		return null;
	}


	@Override
	public int getCount() {
		return 0;
	}


	@Override
	public boolean isEmpty() {
		// Always non-empty, whatever the origin and axis.
		return false;
	}


	@Override
	public boolean hasFlag(int value) {
		return false;
	}


	@Override
	public int getFlags() {
		return 0;
	}


	@Override
	public boolean logAndTest(BoundingBox2 box) {
		// Logs the unmasked message, then answers with overlaps.
		Log.logger.debug(LOG_MESSAGE);
		return this.overlaps(box);
	}

	public static void setTag(String widget) {
		cachedText = widget;
	}

	public static String getTag() {
		return cachedText;
	}
}
