package unnamed;

import geom.DoubleVector3;

/**
 * The route context of a batch build: besides the route settings it says whether to keep the original
 * shapes, use the secondary layers, add derived shapes, reuse cached results and extend the shapes, and
 * holds the direction of the current entry.
 */
public class BatchSettings extends RouteContext {
	public boolean addDerived;
	public boolean cached;
	public Boolean extended;
	public DoubleVector3 direction;

	public BatchSettings(RenderJob job, boolean keepOriginal, boolean useSecondary, boolean addDerived, Boolean extended) {
		// Passes fixed route values (false, 0, 0.5) to RouteContext. cached stays false, and
		// direction and extended may stay null.
		super(job, false, 0, 0.5);
		this.keepOriginal = keepOriginal;
		this.useSecondary = useSecondary;
		this.addDerived = addDerived;
		this.extended = extended;
	}
}
