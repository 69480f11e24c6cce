/*
 * Implementers print settings through writeEntry, one key=value line per call, with neither part
 * escaped.
 */
package unnamed;

import java.io.PrintWriter;

/** Writes settings as "key=value" lines. */
public interface Dumper {
	String SEPARATOR = "=";

	void dumpTo(PrintWriter pw);

	default String dump(String key, String value) {
		return key + SEPARATOR + value;
	}

	default void writeEntry(PrintWriter pw, String key, String value) {
		pw.println(dump(key, value));
	}

	default void write(PrintWriter pw, String key, String value) {
		writeEntry(pw, key, value);
	}
}
