package unnamed;

/** Makes the pages a diagram is opened with, one per node. */
public interface NodePageFactory {

	/** @return the page of the node, or null when the node has none */
	Object createPage(Object node);
}
