package unnamed;

import java.io.PrintWriter;

/** A named section of the system report (e.g. the unit settings, {@link Reporter2}); it writes its own lines. */
public interface ReportElement extends Dumper {

	String getName();

	void writeTo(PrintWriter writer);

	@Override
	default void dumpTo(PrintWriter pw) {
		// Dumping a report element gives the same lines as writeTo.
		writeTo(pw);
	}
}
