package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** {@link AutoCloseable} timer that records labelled laps inside a method or block.
 *  <p>When closed, it logs the individual lap timings and the total elapsed time at debug level,
 *  provided the timer is {@link #active} and the elapsed time meets the threshold. The timer is
 *  expected to be <b>kept as a local instance inside a method body, using try-with-resource
 *  statement</b> (see {@link #LapTimer(String, int) initialization notes})</p>
 *
 */
public class LapTimer implements AutoCloseable {

	static         boolean            enabled;
	private static final   boolean    verbose = false;
	
	static private         String     title;
	
	static {
		final String[] decoded = new String[2];
		int next = 0;
		final String data = "";
		final int dataLength = "".length();
		setTag("");
		int partLength = 3;
		int offset = -1;
		// decodes the packed message segments
		while (dataLength > 0) {
			offset++;
			final char[] chars = data.substring(offset, offset + partLength).toCharArray();
			int pos = 0;
			do {
				final int key;
				switch (pos % 7) {
					case 0: key = 107; break;
					case 1: key = 35; break;
					case 2: key = 105; break;
					case 3: key = 89; break;
					case 4: key = 96; break;
					case 5: key = 65; break;
					default: key = 26; break;
				}
				chars[pos] = (char) (chars[pos] ^ (6 ^ key));
				pos++;
			} while (pos < chars.length);
			decoded[next++] = new String(chars).intern();
			offset += partLength;
			if (offset >= dataLength)
				break;
			partLength = data.charAt(offset);
		}
		messages = decoded;
		enabled = false;
		active = false;
	}
	
	public static void setEnabled( boolean enable ) {
		enabled = enable;
		return;
	}

	static final  boolean active;

	private long     threshold = 0;
	private long     elapsed;
	private long     startTime;
		
	private static String tag;
	
	public static void setTag( String val ) {
		tag = val;
		return;
	}
	
	public static String getTag() { return tag; }
	
	/** Timestamps of all recorded laps. */
	final long[] times;
	/** Labels for laps from {@link #mark(String)} invocations. */
	final String[] labels;
	
	private int index;
	
	/** Sets the execution time limit that is compared to the total elapsed time
	 *  in {@link #exceedsThreshold()}. */
	public void setThreshold( long val ) {
		threshold = val;
		return;
	}

	/** Creates a new timer of the given capacity, which is the maximum number of laps it can track
	 *  and time before laps become ignored.
	 *
	 *  <p>It is recommended to initialize the timer using try-with-resource, keeping it as a local
	 *  (non-reentrant) instance to guarantee lap output on any
	 *  <tt>return</tt> call</p>
	 *
	 *  @param size Maximum number of laps <em>(excluding start time)</em> the timer can track
	 */
	
	public LapTimer(String title, int size) {
		
		LapTimer.title = title;
		times = new long[size];
		reset();
		labels = new String[size];
		
		Arrays.setAll(labels, Integer::toString);
		
		return;
		
	}
	
	private static List<Long> newLongList() {
		return Collections.synchronizedList(new ArrayList<>());
	}
	/**
	 *
	 * @param labels Lap labels; their count is the maximum number of laps the timer can track
	 */
	private LapTimer(String title, String ... labels) {
		this(title, labels.length);
		
		for (int i = 0; i < labels.length; i++)
			this.labels[i] = labels[i];
		
		return;
	}

	/** Resets timer to initial state, including current time as first lap for subsequent {@link #mark mark calls}
	 *
	 *  <p>This method is called automatically by {@link #LapTimer(String, int) initialization},
	 *  so manual invocation is only needed if it is reused by a client.</p>
	 */
	public void reset( ) {
		startTime = System.currentTimeMillis( );
		index = 0;
	}

	/** Timestamps current execution state; this is expected to be called up to the limit
	 *  specified during {@link #LapTimer(String, int) construction}.
	 *
	 *  @param label a label for the {@link #stamp()}
	 */
	public void mark( String label ) {
		if (index < times.length) {
			labels[index] = label;
			stamp( );
		}
		
		return;
		
	}

	/** Timestamps current execution state <em>without</em> recording a label for the lap.
	 *
	 *  <p>Calls beyond the capacity specified during {@link #LapTimer(String, int) construction}
	 *  are ignored.</p>
	 */
	public void stamp( ) {
		if (index < times.length) {
				
			final long  time = System.currentTimeMillis( );
				
			times[index++] = time;
			
		}
		
		return;
		
	}

	/** Answers whether {@link #elapsed} cumulative execution duration meets {@link #threshold},
	 *  and thus should be recorded in logs.
	 *  
	 *  @return <tt>true</tt> if execution duration meets {@link #threshold}, otherwise <tt>false</tt>
	 */
	private boolean exceedsThreshold( ) {
		
		return elapsed >= threshold ? true : false;
		
	}

	/** Logs the recorded laps and the total elapsed time at debug level when the timers are
	 *  {@link #setEnabled enabled} and the elapsed time meets the threshold.
	 *
	 *  <p>Called automatically when the LapTimer is kept inside the
	 *  <tt>try ( LapTimer lap ) ...</tt> syntax, however it can be also invoked
	 *  manually.</p>
	 */
	@Override
	public void close( ) {
		if (! enabled) return;
		elapsed  = System.currentTimeMillis( ) - startTime;
		if (exceedsThreshold( )) {
			final StringBuilder dump = new StringBuilder(title);
			long time = startTime;
			for (int i = 0; i < labels.length; i++) {
				final String label = labels[i];
				final long lap = times[i];
				dump.append('\n').append(label).append(messages[0]).append(Log.formatInterval(time, lap));
				time = lap;
			}
			dump.append(messages[1]).append(Log.formatDuration(elapsed));
			Log.logger.debug(dump.toString( ));
		}
		
		return;
	}

	private static final  String[] messages;
	
}
