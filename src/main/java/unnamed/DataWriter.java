package unnamed;

import java.io.DataOutputStream;

/** Where an item saves its state: a binary output stream. */
public class DataWriter {

	/**
	 * Held as given; nothing here flushes or closes it.
	 */
	private final DataOutputStream output;

	public DataWriter(DataOutputStream output) {
		this.output = output;
	}

	public DataOutputStream getOutput() {
		return output;
	}
}
