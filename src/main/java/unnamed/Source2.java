package unnamed;

import java.io.IOException;

/** Something that reads its next chunk of data when asked (e.g. the next point of a vertex buffer). */
@FunctionalInterface
public interface Source2 {
	/** Reads the next chunk; false when there was none. */
	boolean read() throws IOException;
}
