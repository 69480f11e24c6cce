package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.util.List;

/** For the window tests: the components of a type anywhere below a container, in layout order. */
final class ComponentSearch {

	private ComponentSearch() {
	}

	/**
	 * Depth first, each parent before its children. Matches are appended to found, which is
	 * returned. A matching container is still searched inside.
	 */
	static <T> List<T> find(Container root, Class<T> type, List<T> found) {
		for (Component child : root.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container inner)
				find(inner, type, found);
		}
		return found;
	}
}
