package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A named group of the faces of a mesh ({@link Input}): each face an {@link IdSelection} of vertex (include),
 * texture (exclude) and normal (order) indices. The OBJ parser keeps one per "g" statement, with its smoothing
 * state; the shape generators put all their faces in one group.
 */
public class ArrayHelper {

	public String name;
	public List<IdSelection> selections = new ArrayList<>();
	private boolean smooth;

	public ArrayHelper(String name) {
		this.name = name;
	}

	/** An empty, unmodifiable list. */
	public static <T> List<T> empty() {
		// One shared list: adding to it throws UnsupportedOperationException.
		return Collections.emptyList();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void add(IdSelection face) {
		selections.add(face);
	}

	public void addTriangle(IdSelection face) {
		// Like addFace, this adds any face as given; the vertex count is not checked.
		add(face);
	}

	public void addFace(IdSelection face) {
		add(face);
	}

	public int getFaceCount() {
		return selections.size();
	}

	/** The number of triangles of the faces, each polygon of n vertices counting n - 2. */
	public int getTriangleCount() {
		int count = 0;
		for (IdSelection face : selections)
			if (face.includeIds != null && face.includeIds.size() > 2)
				count += face.includeIds.size() - 2;
		return count;
	}

	public boolean isSmooth() {
		return smooth;
	}

	public void setSmooth(boolean smooth) {
		this.smooth = smooth;
	}
}
