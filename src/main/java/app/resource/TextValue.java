/*
 * Base for cached string values: create picks an in-memory holder or one that delegates to a
 * stored resource based on the key, and readText turns a content stream into one string for
 * subclasses to use while loading.
 */
package app.resource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.logging.log4j.util.Strings;

import annotations.NotNull;
import unnamed.Log;

public abstract class TextValue extends CacheEvent<String> {
	protected TextValue(Loader2 loader2) {
		super(String.class, loader2);
	}

	/**
	 * A null id throws a NullPointerException carrying nullMessage.
	 */
	static TextValue create(Loader2 loader2, @NotNull TextKey id) {
		if (!Objects.requireNonNull(id, nullMessage).isInMemory())
			return new DelegatingTextValue(id, loader2);
		var cv = new RamTextValue(id, loader2);
		// Only the in-memory holder is registered here with a filter for its own key; the
		// delegating value wires itself to its resource in its constructor.
		cv.register(Filter.of(id));
		return cv;
	}

	@Override
	public abstract TextKey getSource();

	public abstract int length2();

	/**
	 * Reads with the platform default charset and joins lines with the platform separator; any
	 * IOException, including one from opening, is logged and yields null.
	 */
	String readText(ContentSource fi) {
		try ( var r = new BufferedReader(new InputStreamReader(fi.openStream()))) {
			return r.lines().collect(Collectors.joining(Strings.LINE_SEPARATOR));
		} catch (IOException x) {
			Log.logger.error(Log.describe(x));
			return null;
		}
	}

	private static final String nullMessage;
	// decodes the message used when no source is given
	static {
		char[] chars = "".toCharArray();
		int t = 0;
		while (t < chars.length) { // the table may be empty: the string stays empty
			int m;
			switch (t % 7) {
			case 0:
				m = 96;
				break;
			case 1:
				m = 84;
				break;
			case 2:
				m = 46;
				break;
			case 3:
				m = 71;
				break;
			case 4:
				m = 13;
				break;
			case 5:
				m = 17;
				break;
			default:
				m = 39;
			}
			chars[t] = (char) (chars[t] ^ (91 ^ m));
			t++;
		}
		nullMessage = new String(chars).intern();
	}
}
