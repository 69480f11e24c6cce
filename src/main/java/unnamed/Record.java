package unnamed;

import app.resource.PointFormat;
import geom.DoublePoint3;

/**
 * A point that can be written: readers fill one record per line or buffer entry, hits and picks hand one back.
 * The point classes name the same steps differently (setColorComponents/setColorRgba,
 * setIndex/setTag, setFormat/setKind, setData/setLongs, setDataAt/setLong, setPointSize/setWeight,
 * setAlpha/setAlphaChannel, copyModified/copyTransformed, copyAdjusted/copyInverseTransformed); each name falls
 * through to the other, so an implementation gives one of each pair.
 */
public interface Record extends PointState {

	void setPosition(float x, float y, float z);

	void setColor(int color);

	/**
	 * Packs ARGB with each part masked to 8 bits: red 255, green 128, blue 0, alpha 255 gives
	 * 0xFFFF8000. A part of 256 turns into 0.
	 */
	default void setColorComponents(int red, int green, int blue, int alpha) {
		setColor(((alpha & 0xFF) << 24) | ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF));
	}

	/** The colour from its alpha, red, green and blue values. */
	default void setColorRgba(int alpha, int red, int green, int blue) {
		// Alpha comes first here but last in setColorComponents.
		setColorComponents(red, green, blue, alpha);
	}

	default void setColorBytes(byte red, byte green, byte blue, byte alpha) {
		// Masking reads the bytes as unsigned, so (byte) -1 becomes 255.
		setColorComponents(red & 0xFF, green & 0xFF, blue & 0xFF, alpha & 0xFF);
	}

	/** The alpha as a fraction 0..1. */
	default void setAlpha(float alpha) {
		// Rounded, not truncated: 0.5 gives 128 (127.5 rounds up), 1.0 gives 255.
		setAlphaChannel(Math.round(alpha * 255));
	}

	/** The alpha as a byte value 0..255. */
	default void setAlphaChannel(int alpha) {
		setColor(ColorChannel.ALPHA.set(getColor(), alpha));
	}

	void setFlags(int flags);

	/**
	 * Each pair of defaults calls the other, so a class that overrides neither recurses until
	 * StackOverflowError.
	 */
	default void setData(long[] data) {
		setLongs(data);
	}

	default void setLongs(long[] data) {
		setData(data);
	}

	default void setDataAt(long value, int slot) {
		setLong(value, slot);
	}
	/** The keys the point carries, as its data. */
	default void setKeys(long[] keys) {
		setData(keys);
	}
	/** A value of an overlay image at the point, in data slot {@code slot}. */
	default void setOverlay(long value, int slot) {
		setDataAt(value, slot);
	}
	/** The point's normal, packed by ShapeFactory.encodeNormal into its index (see PointState.getShape); 0 is none. */
	default void setNormal(int normal) {
		setIndex(normal);
	}

	/** Packs the unit normal into the point's index (as {@link #setNormal(int)}, read back by PointState.getShape). */
	default void setNormal(geom.FloatVector3 normal) {
		setNormal(ShapeFactory.encodeNormal(normal.x, normal.y, normal.z, 16));
	}

	default void setLong(long value, int slot) {
		setDataAt(value, slot);
	}

	default void setIndex(int index) {
		setTag(index);
	}

	default void setTag(int tag) {
		setIndex(tag);
	}

	default void setFormat(PointFormat format) {
		setKind(format);
	}

	default void setKind(PointFormat format) {
		setFormat(format);
	}

	default void setPointSize(float size) {
		setWeight(size);
	}

	default void setWeight(float weight) {
		setPointSize(weight);
	}

	/** Puts the point at the given position (a hit takes the point it found so). */
	default void addPoint(DoublePoint3 point) {
		// The double coordinates are narrowed to float.
		setPosition((float) point.x, (float) point.y, (float) point.z);
	}

	/** Sets position, colour, flags and kind at once. */
	default void set(float x, float y, float z, int color, int flags, PointFormat format) {
		setPosition(x, y, z);
		setColor(color);
		setFlags(flags);
		setFormat(format);
	}
	/** Sets position, colour and flags at once. */
	default void setAll(float x, float y, float z, int color, int flags) {
		setPosition(x, y, z);
		setColor(color);
		setFlags(flags);
	}

	/** Takes position, colour, flags and data of another point. */
	default void setFrom(PointState point) {
		setPosition(point.getFloatX(), point.getFloatY(), point.getFloatZ());
		setColor(point.getColor());
		setFlags(point.getFlags());
		long[] data = point.getData();
		// The data is cloned so the two points never share one array; null data stays null.
		setData(data == null ? null : data.clone());
	}

	/** Moves the point by the matrix (e.g. into another campaign's frame). */
	default void setTransform(geom.Matrix4 matrix) {
		DoublePoint3 p = getPoint3d();
		matrix.transform(p);
		// The transformed position is narrowed back to float.
		setPosition((float) p.x, (float) p.y, (float) p.z);
	}

	/** A value carried with the point; a plain point keeps none. */
	default void setUserData(Object userData) {
	}

	/** Sets the value a point sample carries (its colour, or an index of it). */
	default void setValue(int value) {
		setColor(value);
	}

	/**
	 * These copy defaults call each other too; an implementation must override one of each pair.
	 */
	@Override
	default PointState copyModified() {
		return copyTransformed();
	}

	default PointState copyTransformed() {
		return copyModified();
	}

	@Override
	default PointState copyAdjusted() {
		return copyInverseTransformed();
	}

	default PointState copyInverseTransformed() {
		return copyAdjusted();
	}

	/** A writable copy of a point. */
	static Record fromPoint(PointState point) {
		// The copy is always a MutableBasePoint, whatever the source's type; it takes only
		// position, colour, flags and data.
		MutableBasePoint copy = new MutableBasePoint();
		copy.setFrom(point);
		return copy;
	}
}
