/*
 * Editable user-data point: UserDataPoint plus the Record and EditablePoint setters, with the same
 * color, data-array and slot-growing rules as MutableBasePoint. User data comes from the source
 * when it is a UserDataPoint, or from an explicit argument that overrides it. setFrom refreshes
 * position, color and flags from any PointState.
 */
package unnamed;

import app.resource.PointFormat;

public final class MutableUserDataPoint extends UserDataPoint implements Record, EditablePoint {
	public MutableUserDataPoint(PointState pNew) {
		// Only a UserDataPoint source passes its user data on, and any other source gives null.
		super(pNew, pNew instanceof UserDataPoint ? ((UserDataPoint) pNew).getUserData() : null);
	}

	public MutableUserDataPoint(PointState pNew, Object userData) {
		this(pNew);
		setUserData(userData);
	}

	public MutableUserDataPoint() {
		super();
	}

	@Override
	public void setFrom(PointState pNew) {
		// Position travels as floats, so coordinates are rounded to float precision. User data
		// below is replaced only for UserDataPoint sources and is otherwise kept.
		setAll(pNew.getFloatX(), pNew.getFloatY(), pNew.getFloatZ(), pNew.getColor(), pNew.getFlags());
		if (pNew instanceof UserDataPoint) {
			setUserData(((UserDataPoint) pNew).getUserData());
		}
	}

	@Override
	public void setPosition(float x, float y, float z) {
		p.set(x, y, z);
	}

	@Override
	public void addPoint(geom.DoublePoint3 point) {
		// Replaces the position with the given coordinates rather than adding to it.
		p.set(point.x, point.y, point.z);
	}

	@Override
	public void setColor(int color) {
		this.color = color;
		// Same derivation as MutableBasePoint: alpha channel 255 gives alpha 1.0.
		this.alpha = ColorUtils.getChannel(color, ColorChannel.ALPHA) / 255f;
	}

	@Override
	public void setColorComponents(int r, int g, int b, int a) {
		this.color = ColorUtils.packColor(r, g, b, a);
	}

	@Override
	public void setColorBytes(byte r, byte g, byte b, byte a) {
		this.color = ColorUtils.packBytes(r, g, b, a);
	}

	@Override
	public void setAlpha(float a) {
		this.alpha = a;
	}

	@Override
	public void setFlags(int flags) {
		this.flags = flags;
	}

	@Override
	public void setData(long[] dat) {
		if (dat == null) {
			data = null;
			return;
		}
		// Equal lengths are copied in place and other lengths are cloned, while null clears the
		// array.
		if (data != null && data.length == dat.length) {
			for (int i = 0; i < dat.length; ++i)
				data[i] = dat[i];
		} else {
			data = dat.clone();
		}
	}

	@Override
	public void setDataAt(long val, int slot) {
		if (data == null || data.length == 0) {
			data = new long[slot + 1];
			data[slot] = val;
			return;
		}
		// Grows to slot + 1 and keeps the old entries.
		if (slot >= data.length) {
			long[] data2 = data;
			data = new long[slot + 1];
			for (int i = 0; i < data2.length; ++i)
				data[i] = data2[i];
		}
		data[slot] = val;
	}

	@Override
	public void setIndex(int ndx) {
		this.index = ndx;
	}

	@Override
	public void setFormat(PointFormat pf) {
		this.format = pf;
	}

	@Override
	public void setPointSize(float pointSize) {
		this.pointSize = pointSize;
	}

	@Override
	public void setUserData(Object userData) {
		this.userData = userData;
	}

}
