package unnamed;

/**
 * The layer an element of a view belongs to (an image layer or a located image): who owns it, which
 * view shows it, where it stands and whether it is hovered or selected.
 */
public interface LegacyOwner {

	/** @return the node that owns the layer */
	Node7 getOwner();

	/** @return the node the layer was read from */
	Node7 getSource();

	/** @return the located image the layer shows, if any */
	Candidate getLocator();

	/** @return the placement of the layer in its project */
	Transform getFrame();

	/** @return the project whose coordinates the layer uses */
	Campaign getCoordinateSystem();

	boolean isHovered();

	boolean isSelected();
}
