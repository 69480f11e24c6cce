package unnamed;

/**
 * The layer an element of a view belongs to (an image layer or a located image): who owns it, which
 * view shows it, where it stands and whether it is hovered or selected. It is itself a node of the scene: picking
 * hands it on as the node picked (PickSupport.selectTarget).
 */
public abstract class LegacyOwner extends Node7 {

	protected LegacyOwner(AppContext3 context, Campaign campaign) {
		super(context, campaign);
	}

	/** @return the node that owns the layer */
	public abstract Node7 getOwner();

	/** @return the node the layer was read from */
	public abstract Node7 getSource();

	/** @return the located image the layer shows, if any */
	public abstract Candidate getLocator();

	/** @return the placement of the layer in its project */
	public abstract Transform getFrame();

	/** @return the project whose coordinates the layer uses */
	public abstract Campaign getCoordinateSystem();

	/** A layer of a located image takes picks only while its image is the current one (or no image is). */
	@Override
	public boolean acceptsCandidate(Candidate candidate) {
		// Null means no image is current; otherwise the candidate decides, given this layer's
		// locator, which may be null.
		return candidate == null || candidate.matches(getLocator());
	}

	public abstract boolean isHovered();

	public abstract boolean isSelected();
}
