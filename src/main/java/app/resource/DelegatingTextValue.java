/*
 * Supplies text read from a resource held elsewhere: the value is loaded by fetching the
 * delegate's content and joining its lines, while kind, size, refresh, existence and source are
 * all answered by the delegate. The constructor looks the resource up through ImageFactory with a
 * temporary filter, adds this object as the delegate's filter and then removes the temporary one.
 * Once added, this object accepts the delegate's events only after its own text has loaded.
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

public class DelegatingTextValue extends TextValue implements Filter<ContentSource> {
	@Override
	public SourceType kind() {
		return delegate.kind();
	}

	@Override
	protected String loadValue() throws IOException {
		// Fetches the delegate's content on each load and reads it through readText, so an
		// IOException while reading is logged there and the value becomes null.
		return readText(delegate.fetch());
	}

	@Override
	String readText(ContentSource fi) {
		// The stream is opened inside the resource header, so a failure to open is caught along
		// with read failures and closing is automatic.
		try ( var r = new BufferedReader(new InputStreamReader(fi.openStream()))) {
			// Lines are joined with the platform separator and the last line break is dropped: the
			// bytes "a\nb\n" give "a" + separator + "b".
			return r.lines().collect(Collectors.joining(Strings.LINE_SEPARATOR));
		} catch (IOException x) {
			Log.logger.error(Log.describe(x));
			return null;
		}
	}

	protected DelegatingTextValue(TextKey src0, Loader2 loader2) {
		super(loader2);
		// This filter is only needed while the resource is looked up and is taken off again below.
		final Filter<Object> type = Filter.of(new Integer(1));
		@NotNull
		Resource v = app.resource.ImageFactory.INSTANCE.getResource(src0).filter(type);
		delegate = Objects.requireNonNull(v, messages[0x1] + src0.toString());
		// This object is added as the delegate's filter before the temporary one is removed, in
		// that order.
		delegate.filter(this);
		delegate.removeFilter(type);
	}

	@NotNull
	private final Resource delegate;

	@Override
	protected <R> boolean equalsValue(CacheEvent<R> o) {
		// Values of any other class are never equal; two delegating values are equal when their
		// delegates compare equal.
		return !(o instanceof DelegatingTextValue) ? false :
				delegate.equalsValue(((DelegatingTextValue) o).delegate);
	}

	@Override
	public long size(boolean inMemory) {
		return delegate.size(inMemory);
	}

	@Override
	public long estimatedSize() {
		return delegate.estimatedSize();
	}

	@Override
	public String toString() {
		return messages[0x3] + super.toString() + messages[0x2] + (delegate == null ?
				messages[0x0] : delegate);
	}

	@Override
	public boolean refresh(boolean force) {
		return delegate.refresh(force);
	}

	/** Whether the source exists: a package (jar or class folder) source when it opens, another as it answers. */
	@Override
	protected boolean sourceExists() {
		if (delegate.kind() != SourceType.IN_JAR_STREAM)
			return delegate.checkExists(true);
		// Opening the stream and closing it straight away is the whole test; an IOException from
		// fetching or opening counts as absent.
		try (var in = delegate.fetch().openStream()) {
			return true;
		} catch (IOException x) {
			return false;
		}
	}

	@Override
	public boolean accepts(CacheEvent<? extends ContentSource> o) {
		// Events from the delegate are let through only once this value's own text is loaded.
		return isLoaded();
	}

	@Override
	public int length2() {
		// Length counts chars of the loaded text, and is 0 while nothing is loaded.
		return getValue() == null ? 0 : getValue().length();
	}

	@Override
	public TextKey getSource() {
		// A fresh key is built from the delegate's source key on every call.
		return TextKey.of(delegate.getSource().getKey());
	}

	private static final String messages[];
	// decodes the packed message strings
	static {
		String[] tmp0 = new String[4];
		int idx0 = 0;
		String text = "";
		char len = 5;
		int key = 99;
		boolean second = false;
		for (int pos = -1; !text.isEmpty();) { // the table is empty: the strings stay unset
			pos++;
			char[] chars = text.substring(pos, pos + len).toCharArray();
			int t = 0;
			do {
				int m;
				switch (t % 7) {
				case 0:
					m = 125;
					break;
				case 1:
					m = 90;
					break;
				case 2:
					m = 109;
					break;
				case 3:
					m = 83;
					break;
				case 4:
					m = 31;
					break;
				case 5:
					m = 23;
					break;
				default:
					m = 46;
				}
				chars[t] = (char) (chars[t] ^ (key ^ m));
				t++;
			} while (t < chars.length);
			tmp0[idx0++] = new String(chars).intern();
			// The char right after each piece gives the length of the next one; when the text runs
			// out, the loop switches once to the second table with its own length and key and
			// stops after it.
			if ((pos += len) < text.length()) {
				len = text.charAt(pos);
				continue;
			}
			if (second)
				break;
			text = "";
			len = 6;
			pos = -1;
			key = 8;
			second = true;
		}
		messages = tmp0;
	}
}
