/*
 * Holds a pair of OpenCL float buffers sized from a shape's level: a read-only input with four
 * floats per point and a write-only output with one per point. The constructor fills the input
 * from the shape's points and then allocates the output. Allocation goes through the shared
 * BufferUtil instance, and a failure leaves a field null instead of throwing.
 */
package app.resource;

import com.jogamp.opencl.CLMemory.Mem;

import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import app.benchmark.BufferUtil;
import app.benchmark.ClArray;
import app.benchmark.ClType;
import unnamed.CachedShape;
import unnamed.Log;
import unnamed.PointState;

public class ClBuffers {
	/**
	 * Null until allocated or when allocation fails; reinit and hasBuffers test these fields.
	 */
	protected ClArray<FloatBuffer> inputBuffer, outputBuffer;
	/**
	 * Log texts: index 0 for a point-count mismatch, index 1 for an allocation failure.
	 */
	private static final String[] MESSAGES;

	// Decodes the packed message table.
	static {
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = 'O';
		int pos = -1;
		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 42;
					break;
				case 1:
					mask = 85;
					break;
				case 2:
					mask = 42;
					break;
				case 3:
					mask = 107;
					break;
				case 4:
					mask = 118;
					break;
				case 5:
					mask = 25;
					break;
				default:
					mask = 105;
					break;
				}
				chars[j] = (char) (chars[j] ^ (14 ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
			} else {
				break;
			}
		}
		MESSAGES = decoded;
	}

	public ClArray<FloatBuffer> getInputBuffer() {
		return inputBuffer;
	}

	public ClArray<FloatBuffer> getOutputBuffer() {
		return outputBuffer;
	}

	public ClBuffers(CachedShape shape) {
		super();

		initBuffers(shape);

	}

	protected void initBuffers(CachedShape shape) {

		uploadInput(shape);
		createOutput(shape);
	}

	/**
	 * Allocates and returns true only when neither buffer exists; if either remains, nothing
	 * changes and false is returned, so releaseBuffers must come first.
	 */
	public boolean reinit(CachedShape shape) {

		if (hasBuffers())
			return false;
		else
			initBuffers(shape);
		return true;
	}

	public ClArray<FloatBuffer> uploadInput(CachedShape shape) {

		boolean yes = CacheEvent.isBypassed();
		// Four floats per point, so for level 3 the loop writes 12 values.
		this.inputBuffer = createBuffer(shape, 4, Mem.READ_ONLY);
		if (inputBuffer == null)
			return null;

		FloatBuffer fb = inputBuffer.getBuffer();
		AtomicInteger ai = new AtomicInteger(0);
		Iterator<? extends PointState> iterator = shape.iterator();
		// with the bypass flag the first element is taken unchecked
		boolean checkNext = !yes;
		while (!checkNext || iterator.hasNext()) {
			checkNext = true;
			PointState ps = iterator.next();

			// The color int is stored by its raw bits, so those bits pass through unchanged.
			fb.put(ps.getFloatX()).put(ps.getFloatY()).put(ps.getFloatZ()).put(Float.intBitsToFloat(ps.getColor()));
			ai.incrementAndGet();
		}

		// Resets the position to zero so the buffer is read from its start.
		fb.rewind();
		// A count other than the shape's level logs and returns null, though the allocated buffer
		// stays in inputBuffer.
		if (ai.get() != shape.getLevel()) {
			Log.logger.error(MESSAGES[0]);
			return null;
		}

		return inputBuffer;
	}

	public ClArray<FloatBuffer> createOutput(CachedShape shape) {

		this.outputBuffer = createBuffer(shape, 1, Mem.WRITE_ONLY);
		if (outputBuffer == null)
			return null;

		return outputBuffer;
	}

	public void releaseBuffers() {

		BufferUtil bu = BufferUtil.getInstance();

		// Each field takes release's return value, so hasBuffers reflects that result rather than
		// a forced null.
		this.inputBuffer = bu.release(inputBuffer);
		this.outputBuffer = bu.release(outputBuffer);
	}

	private ClArray<FloatBuffer> createBuffer(CachedShape shape, int dataSize, Mem access) {

		// A non-positive level, a missing BufferUtil or an exception from allocate (logged with
		// its stack trace) all yield null.
		if (shape.getLevel() <= 0)
			return null;

		BufferUtil bu = BufferUtil.getInstance();
		if (bu == null)
			return null;

		try {
			return bu.allocate(shape.getLevel(), ClType.CL_FLOAT, dataSize, access);

		} catch (Exception e) {

			Log.logger.error(MESSAGES[1] + e.getMessage() + "\n" + Log.stackTrace(e));
			return null;
		}
	}

	/**
	 * Sums capacity times element byte size for both buffers; a null buffer throws
	 * NullPointerException.
	 */
	public long byteSize(boolean dealloc) {
		return (long) inputBuffer.getCapacity()
				* inputBuffer.getByteSize()
				+ outputBuffer.getCapacity()
				* outputBuffer.getByteSize();
	}

	public boolean hasBuffers() {

		if (inputBuffer != null || outputBuffer != null)
			return true;
		else
			return false;
	}
}
