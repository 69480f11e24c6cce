package unnamed;

import java.io.DataOutputStream;
import java.io.OutputStream;

import org.apache.commons.io.output.CountingOutputStream;

/**
 * A data output stream that counts what it writes: {@link #position()} is where the next byte goes, from the start
 * of the stream (the writers of binary geometry record where each block starts).
 */
public class StreamWriter extends DataOutputStream {
	private final CountingOutputStream counter;

	public StreamWriter(OutputStream out) {
		// The counter is made inside the super call because no field may be set before super runs.
		super(new CountingOutputStream(out));
		// The counter is taken back from the inherited out field, which holds the stream passed to
		// super.
		this.counter = (CountingOutputStream) this.out;
	}

	/** The number of bytes written so far. */
	public long position() {
		// Counts from zero when this writer is made, whatever the target stream already held.
		return counter.getByteCount();
	}
}
