/*
 * Holds one value of type T that it returns and replaces for any key, with no keys listed and an
 * empty label.
 */
package unnamed;

import java.util.stream.Stream;

public class ValueSetting<T> implements EvalContext {
	protected T value;
	private final static String label= "";

	@Override public Stream<PropertyKey> getKeys() {
		return Stream.empty();
	}

	@Override public String getLabel() {
		return label;
	}

	@Override public T getValue(PropertyKey key) {
		return value;
	}

	@Override public boolean setValue(PropertyKey key, Object value, boolean silent) {
		try {
			// The cast is unchecked, so a value of the wrong type is stored here without error.
			this.value= (T) value;
			return true;
		} catch (Exception e) {
			Log.logger.error(Log.stackTrace(e));
			return false;
		}
	}
}
