/*
 * Mutable point record holding a position, tag, packed color, flags, format kind, weight and an
 * optional array of long values. The alpha accessors work on the alpha channel inside the packed
 * color. createIterator wires one reused instance into a VertexBufferIterator, so a whole buffer
 * is decoded without allocating per element. The copy constructor and the transformed-copy methods
 * produce new instances.
 */
package unnamed;

import geom.FloatPoint3;
import app.resource.PointFormat;

import java.nio.ByteBuffer;
import java.util.Iterator;

public class VertexBuilder implements Record 
{
	private FloatPoint3 point;
	private int tag, color, flags;
	private PointFormat kind;
	private float weight;
	private long[] longData;
	
	@Override
	public double getX()
	{
		return point.x;
	}

	@Override
	public double getY()
	{
		return point.y;
	}

	@Override
	public double getZ()
	{
		return point.z;
	}

	@Override
	public float getAlpha()
	{
		// An alpha byte of 128 gives 128/255, about 0.502.
		return (float) getAlphaByte() / (float) 0xFF;
	}

	@Override
	public int getAlphaByte()
	{
		return ImageWriter.getChannel(color, ColorChannel.ALPHA);
	}

	@Override
	public int getColor()
	{
		return color;
	}

	@Override
	public int getTag()
	{
		return tag;
	}

	@Override
	public PointFormat getKind()
	{
		return kind;
	}

	@Override
	public void setFlags(int flags)
	{
		this.flags = flags;
	}

	@Override
	public int getFlags()
	{
		int index;

		index = flags;
		return index;
	}

	@Override
	public long getLong(int index)
	{
		// A null array or an index past the end reads as 0. A negative index still reaches the
		// array access and throws.
		return (longData != null && index < longData.length) ? longData[index] : 0;
	}

	@Override
	public long[] getLongs()
	{
		// Returns the live array, so writes through it change this record.
		return longData;
	}

	@Override
	public float getWeight()
	{
		return weight;
	}
	
	@Override
	public void setPosition(float x, float y, float z)
	{
		point.set(x, y, z);
	}

	@Override
	public void setColor(int color)
	{
		this.color = color;
	}

	@Override
	public void setColorRgba(int argb, int red, int green, int blue)
	{
		this.color = ImageWriter.packColor(argb, red, green, blue);
	}

	@Override
	public void setColorBytes(byte r, byte g, byte b, byte a)
	{
		this.color = ImageWriter.packColorBytes(r, g, b, a);
	}

	@Override
	public void setTag(int tag)
	{
		this.tag = tag;
	}

	@Override
	public void setKind(PointFormat kind)
	{
		this.kind = kind;
	}

	@Override
	public void setAlpha(float a)
	{
		// Truncates toward zero: 0.5 becomes 127, not 128.
		setAlphaChannel((int) (a * 255));
	}

	@Override
	public void setAlphaChannel(int a)
	{
		color = ImageWriter.withChannel(color, ColorChannel.ALPHA, a);
	}

	@Override
	public void setLong(long value, int index)
	{
		long[] previous;
		String[] q;

		q = SettingsBase.getStrings();

		if (longData == null || longData.length == 0)
		{
			longData = new long[index + 1];
			if (q == null)
			{
				longData[index] = value;
				return;
			}
		}

		// Grows to exactly index+1 and copies the old values. Length 2 with index 4 gives length
		// 5, with slots 2 and 3 left at 0.
		if (index >= longData.length)
		{
			previous = longData;
			longData = new long[index + 1];
			for (int p = 0; p < previous.length; p++)
			{
				longData[p] = previous[p];
			}
		}

		longData[index] = value;
	}

	@Override
	public void setLongs(long[] longData)
	{
		String[] q;
		
		q = SettingsBase.getStrings();
		
		if (longData == null)
		{
			this.longData = null;
			return;
		}
		
		// Equal lengths are copied into the existing array, which keeps any reference obtained
		// from getLongs valid. Other lengths replace the array with a clone of the argument.
		if (this.longData != null && this.longData.length == longData.length)
		{
			int p = 0;

			//with flags set the first value is copied before the bounds check
			if (q != null)
			{
				this.longData[p] = longData[p];
				p++;
			}
			for (; p < longData.length; p++)
			{
				this.longData[p] = longData[p];
			}
		}
		else
		{
			this.longData = longData.clone();
		}
	}

	@Override
	public void setWeight(float weight)
	{
		this.weight = weight;
	}

	public VertexBuilder()
	{
		super();
		this.point = new FloatPoint3();
		this.tag = 0;
		this.kind = PointFormat.UNDEFINED;
		this.color = 0;
	}
	
	public VertexBuilder(PointState other)
	{
		super();
		point = (FloatPoint3) other.getPoint3f().clone();
		tag = other.getTag();
		kind = other.getKind();
		color = other.getColor();
		this.flags = other.getFlags();
		// Throws if the source record has no long array, since clone is called on the result
		// directly.
		this.longData = other.getLongs().clone();
	}
	
	public static Iterator<PointState> createIterator(int level0, ByteBuffer buffer, Sizer binder)
	{
		String[] q = SettingsBase.getStrings();
		VertexBuilder recycledPoint = new VertexBuilder();
		int elementSize = binder.getElementSize();
		int longCount = binder.getDescriptor().getLongCount();
		int totalOffset;
		Source2 source;
		
		// Preallocates the long slots so each read can fill them in place.
		if (longCount > 0)
			recycledPoint.setLongs(new long[longCount]);
		
		// With level0 4 and elementSize 16, hasNext needs 64 bytes left and next skips 48 bytes
		// after each read.
		totalOffset = level0 * elementSize;
		
		//read straight from the buffer or through a data input wrapper
		if (binder.readsBufferDirectly() && q == null)
		{
			source = () -> binder.readFromBuffer(buffer, recycledPoint);
		}
		else
		{
			// The wrapper is created once and shared by every read of this iterator.
			CountingDataInput di = CollectionUtil.toDataInput(buffer);
			source = () -> binder.readFromInput(di, recycledPoint);
		}
		
		Iterator<PointState> item = new VertexBufferIterator(source, level0, buffer, elementSize, recycledPoint, totalOffset);
		
		return item;
	}
	
	@Override
	public PointState copyTransformed()
	{
		VertexBuilder p;
		
		p = new VertexBuilder(this);
		TransformUtils.applyRightDirection(p.point);
		return p;
	}

	@Override
	public PointState copyInverseTransformed()
	{
		VertexBuilder p;
		
		p = new VertexBuilder(this);
		TransformUtils.applyLeftDirection(p.point);
		return p;
	}
	
}
