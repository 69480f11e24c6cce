package unnamed;

import app.resource.PointFormat;

/**
 * A point sample being written or filled: a writer copies a sample into one to set its output value, an image
 * iterator fills one per pixel.
 */
public class SampleRecord extends BasePoint implements Record {

	public SampleRecord() {
		super();
	}

	public SampleRecord(PointState sample) {
		super(sample);
		long[] values = sample.getData();
		// Null data becomes an empty array. The clone means writing this record's slots leaves the
		// sample's array as it was.
		data = values == null ? new long[0] : values.clone();
		pointSize = sample.getPointSize();
	}

	@Override
	public void setPosition(float x, float y, float z) {
		p.set(x, y, z);
	}

	@Override
	public void setColor(int color) {
		this.color = color;
		// Alpha is kept as a fraction: a channel of 255 gives 1.0, and 51 gives 0.2.
		this.alpha = ColorUtils.getChannel(color, ColorChannel.ALPHA) / 255f;
	}

	@Override
	public void setFlags(int flags) {
		this.flags = flags;
	}

	@Override
	public void setData(long[] values) {
		// Unlike the constructor, this keeps the given array itself, without cloning it.
		data = values == null ? new long[0] : values;
	}

	@Override
	public void setDataAt(long value, int slot) {
		// A slot past the end grows the array, filled with zeros, to slot + 1. Slot 5 on a 2-long
		// array gives 6 entries.
		if (slot >= data.length)
			data = java.util.Arrays.copyOf(data, slot + 1);
		data[slot] = value;
	}

	@Override
	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public void setFormat(PointFormat format) {
		this.format = format;
	}

	@Override
	public void setPointSize(float size) {
		this.pointSize = size;
	}
}
