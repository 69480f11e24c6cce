/*
 * A settings context that offers no keys and reports an empty label.
 */
package unnamed;

import java.util.stream.Stream;

public class ConstantSettingSource implements EvalContext {
	private final static String label= "";

	@Override public Stream<PropertyKey> getKeys() {
		return Stream.empty();
	}

	@Override public String getLabel() {
		return label;
	}
}
