/*
 * Times repeated operations into fixed-size arrays indexed by a running count modulo capacity, and
 * summarize reports milliseconds per unit. startWith and stop time one section at a time, guarded
 * by startNanos, while beginWith hands each section its own slot through a SampleScope, so
 * sections may overlap. create returns a shared inert timer when timing is off or capacity is not
 * positive.
 */
package unnamed;

import java.util.DoubleSummaryStatistics;
import java.util.stream.IntStream;

/**
 * Collects sampled durations of repeated operations in a ring buffer and summarizes them
 * as milliseconds per unit.
 */
public class SampleTimer {

	private final int capacity;
	/** Measured durations in nanoseconds; -1 while a sample is still running. */
	final long[] durations;
	/** Number of units each sample covers. */
	private final long[] starts;
	/**
	 * count picks the slot as count modulo capacity; wrapCount grows once per sample after count
	 * reaches capacity, and summarize reads the first count - wrapCount slots.
	 */
	private int wrapCount = 0;
	private int count     = 0;
	
	/**
	 * -1 means no startWith section is running; stop sets it back to -1.
	 */
	private long      startNanos = -1;
	/**
	 * Static, so each constructor call replaces the label that getLabel returns for all instances.
	 */
	private static String label;
	
	public String getLabel() {
		return label;
	}
	
	
	/**
	 * Closing this scope calls stop, ending the section started by startWith.
	 */
	protected final TimingScope endScope = this::stop;
	
	private static  SampleTimer disabled;
	private static final  String[] messages;

	static {
		final String[] decoded = new String[2];
		int next = 0;
		final String data = "";
		final int dataLength = "".length();
		int partLength = 25;
		int offset = -1;
		// decodes the packed message segments
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			offset++;
			final char[] chars = data.substring(offset, offset + partLength).toCharArray();
			int pos = 0;
			do {
				final int key;
				switch (pos % 7) {
					case 0: key = 60; break;
					case 1: key = 26; break;
					case 2: key = 87; break;
					case 3: key = 46; break;
					case 4: key = 1; break;
					case 5: key = 31; break;
					default: key = 103; break;
				}
				chars[pos] = (char) (chars[pos] ^ (108 ^ key));
				pos++;
			} while (pos < chars.length);
			decoded[next++] = new String(chars).intern();
			offset += partLength;
			if (offset >= dataLength)
				break;
			partLength = data.charAt(offset);
		}
		messages = decoded;
		disabled = new DisabledSampleTimer(messages[1], 0);
	}

	SampleTimer( String label, int size ) {
			
		durations = new long[size];
		starts = new long[size];
		capacity = size;
		
		SampleTimer.label = label;
		
		return;
		
	}
	
	/**
	 * An interval of zero throws ArithmeticException; with interval 10 this is true at counts 0,
	 * 10 and 20.
	 */
	public boolean isSampleDue(int interval) {
		return count % interval == 0;
	}
	
	public final TimingScope start() {
		return startWith(1);
	}
	
	public TimingScope startWith(long offset) {
		
		// A second start before stop fails here.
		if (startNanos != -1)
			throw new IllegalStateException(messages[0]);
		
		this.startNanos = System.nanoTime();
		this.starts[count % durations.length] = offset;
		// Dropping both counters by capacity leaves count - wrapCount and the slot count %
		// capacity unchanged.
		if (wrapCount > capacity) {
			wrapCount -= capacity;
			count -= capacity;
		}
		
		return endScope;
		
	}
	
	public void stop() {
		
		final   long   end = System.nanoTime(), duration = (end - startNanos);
		
		durations[count % durations.length] = duration;
		
		if (++count >= capacity)
			++wrapCount;
		
		startNanos = -1;
		if (Flags4.getFlag())
			LapTimer.setTag("");
		
		return;
		
	}
	
	/**
	 * Only the counters restart; old durations and units stay until overwritten.
	 */
	public void reset() {
		count = 0;
		wrapCount = 0;
	}
	
	public DoubleSummaryStatistics summarize() {
		
		return IntStream.range(0, count - wrapCount)
			.filter(i -> {
				if (durations[i] == -1)
					return false;
				// Zero units would divide by zero. For example, 3,000,000 ns over 2 units gives
				// 1.5 ms per unit.
				if (starts[i] == 0)
					return false;
				
				return true;
				
			})
			.mapToDouble(i -> durations[i] / (1e6 * starts[i]))
			.summaryStatistics();
		
	}
	
	public static SampleTimer create(String label, int capacity, boolean enable) {
		
		if (!enable)
			return disabled;
		// The LapTimer flags are read once here; enabling LapTimer later does not change a timer
		// already created.
		if (!LapTimer.active && !LapTimer.enabled)
			return disabled;
		if (capacity <= 0)
			return disabled;
		return new SampleTimer(label, capacity);
		
	}
	
	
	final public TimingScope begin() {
		return beginWith(1);
	}
	
	public TimingScope beginWith(long offset) {

		final String tag = LapTimer.getTag();
		
		final int index;
		
		// The lock makes slot reservation atomic among concurrent callers; each scope then writes
		// only its own slot.
		synchronized (durations) {
		
			index = count % capacity;
			
			++count;
			if (wrapCount > capacity) {
				wrapCount -= capacity;
				count -= capacity;
			}
			
			if (count >= capacity)
				++wrapCount;
			
		}
		
		// -1 keeps the slot out of summarize until its scope closes.
		durations[index] = -1;
		starts[index] = offset;
		final SampleScope scope = new SampleScope(this, index);
		if (tag != null)
			return scope;
		
		Flags4.setFlag(!Flags4.getAltFlag());
		
		return scope;
		
	}
	
}
