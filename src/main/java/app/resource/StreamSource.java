package app.resource;

import java.io.IOException;
import java.io.InputStream;

import unnamed.CountingDataInput;

/**
 * Something that can be read as a stream of bytes: a raw input stream, or a data input that counts what it read.
 * Implementations give one of the two; each is built from the other.
 */
public interface StreamSource {

	/** Opens an input stream on the data. */
	default InputStream openStream() throws IOException {
		// openStream and stream each default to the other, so an implementation must override at
		// least one, else the first call recurses until the stack overflows.
		return stream();
	}

	/** The data as a counting data input. */
	default CountingDataInput stream() throws IOException {
		return new CountingDataInput(openStream());
	}

	/** Opens the data for reading. */
	default InputStream open() throws IOException {
		return openStream();
	}
}
