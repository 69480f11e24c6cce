package unnamed;

import geom.DoublePoint3;

/** Takes the vertices of an item as they are moved: each by its index and its new position. */
public interface VertexSink {

	/**
	 * The index is the vertex's place in the item's vertex order.
	 */
	void setVertex(int index, DoublePoint3 point);
}
