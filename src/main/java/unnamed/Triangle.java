package unnamed;

/** A face of a generated mesh: its vertex indices and, one for each, the index of the vertex's normal. */
public class Triangle extends IdSelection {

	public void addVertex(int index) {
		// Vertices and normals are kept in two separate id lists of the selection.
		addIncludeId(index);
	}

	public void addNormal(int index) {
		addOrderId(index);
	}
}
