/*
 * Iterates over a buffer of fixed-size elements by handing each read to a Source2 callback and
 * returning the single template builder that the callback fills. After every read it skips count-1
 * further elements, and hasNext requires totalOffset bytes to remain, so a partial group at the
 * end is never read. The static block unpacks the exhaustion message and the prefix for read
 * errors.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.NoSuchElementException;

class VertexBufferIterator implements Iterator<PointState>
{
	private static final String[] messages;

	private final Source2 source;
	private final int count;
	private final ByteBuffer buffer;
	private final int elementSize;
	private final int totalOffset;
	private final VertexBuilder template;

	VertexBufferIterator(Source2 binder, int count, ByteBuffer buffer, int elementSize, VertexBuilder template, int totalOffset)
	{
		super();
		this.source = binder;
		this.count = count;
		this.buffer = buffer;
		this.elementSize = elementSize;
		this.template = template;
		this.totalOffset = totalOffset;
	}

	@Override
	public VertexBuilder next()
	{
		IOException ex;

		if (!hasNext())
			throw new NoSuchElementException(messages[0]);

		try
		{
			// A failed read is logged with its description and not rethrown. The template is still
			// returned and the skip is still applied.
			source.read();
		}
		catch (IOException e)
		{
			ex = e;
			Log.logger.error(messages[1] + Log.describe(ex));
		}
		if (count > 1)
			this.buffer.position(buffer.position() + (count - 1) * elementSize);

		return template;
	}

	@Override
	public boolean hasNext()
	{
		if (buffer.position() + totalOffset <= buffer.limit())
			return true;
		return false;
	}

	static
	{
		String[] strings;
		int index;
		String packed;
		int packedLength;
		char chunkLength;
		int position;

		//decode the messages, each chunk is preceded by its length
		strings = new String[2];
		index = 0;
		packed = "";
		packedLength = packed.length();
		chunkLength = '3';
		// Starts one before the data so the increment lands on the first chunk. On later passes
		// the same increment steps over the length char read at the end of the previous pass.
		position = -1;
		while (!packed.isEmpty()) // the table is empty: the strings stay unset
		{
			char[] chars;
			int i;

			position++;
			chars = packed.substring(position, position + chunkLength).toCharArray();
			i = 0;
			do
			{
				int mask;

				switch (i % 7)
				{
					case 0: mask = 104; break;
					case 1: mask = 85; break;
					case 2: mask = 51; break;
					case 3: mask = 12; break;
					case 4: mask = 96; break;
					case 5: mask = 107; break;
					default: mask = 80; break;
				}
				chars[i] = (char) (chars[i] ^ (118 ^ mask));
				i++;
			}
			while (i < chars.length);
			strings[index++] = new String(chars).intern();

			if ((position += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			break;
		}
		messages = strings;
	}


}
