package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A polygon face of a mesh part: the indices of its vertices, in order. */
public class Face {
	public final List<Integer> indices;

	public Face() {
		this(new ArrayList<>());
	}

	/**
	 * The list is kept as given, not copied: changes through either reference are shared.
	 */
	public Face(List<Integer> indices) {
		this.indices = indices;
	}

	public int size() {
		return indices.size();
	}
}
