/*
 * Walks a ByteBuffer record by record, decoding one record of byteCount bytes into a single reused
 * ColoredPoint on each call to next. After each read it skips the following repeat-1 records, so
 * only every repeat-th record is returned. hasNext asks for stride bytes past the current
 * position, and the static block builds the message used when next is called with nothing left.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.NoSuchElementException;

class BufferedMatrixIterator implements Iterator<PointState>
{
	private final ByteBuffer buffer;
	private final byte[] bytes;
	private final int byteCount;
	/**
	 * Every next call returns this same instance, refilled by readTo, so a caller that keeps a
	 * value must copy it before advancing.
	 */
	private final ColoredPoint result;
	private final int repeat;
	private final int stride;
	
	BufferedMatrixIterator(ByteBuffer buffer, byte[] bytes, int byteCount, ColoredPoint result, int repeat, int stride)
	{
		super();
		this.buffer = buffer;
		this.bytes = bytes;
		this.byteCount = byteCount;
		this.result = result;
		this.repeat = repeat;
		this.stride = stride;
	}
	
	@Override
	public ColoredPoint next()
	{
		if (!hasNext())
			throw new NoSuchElementException(exhaustedMessage);
		
		this.buffer.get(bytes, 0, byteCount);
		ColoredPoint.readTo(bytes, 0, result);
		
		// With repeat 3 and byteCount 8, the read moves 8 bytes and this skip moves 16 more, 24 in
		// all.
		if (repeat > 1)
			buffer.position(this.buffer.position() + (repeat - 1) * byteCount);
		
		return result;
	}
	
	@Override
	public boolean hasNext()
	{
		// Example: limit 100, stride 24, position 80 gives 104, so iteration ends even though 20
		// bytes remain.
		if (buffer.position() + stride <= buffer.limit())
			return true;
		return false;	
	}

	private static final String exhaustedMessage;
	
	static
	{
		char[] chars;
		int i;

		//decode the message
		chars = "".toCharArray();
		i = 0;
		if (chars.length > 0) do // the table is empty: the message stays empty
		{
			int mask;

			switch (i % 7)
			{
				case 0: mask = 6; break;
				case 1: mask = 116; break;
				case 2: mask = 105; break;
				case 3: mask = 120; break;
				case 4: mask = 47; break;
				case 5: mask = 16; break;
				default: mask = 88; break;
			}
			chars[i] = (char) (chars[i] ^ (68 ^ mask));
			i++;
		}
		while (i < chars.length);
		exhaustedMessage = new String(chars).intern();
	}
}
