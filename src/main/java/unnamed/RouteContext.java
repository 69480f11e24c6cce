package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import geom.DoublePoint3;
import geom.DoubleVector3;

/**
 * The working state of one route/layout build: the render job it belongs to, the point layers and the
 * place it works on, the spacing constraints, optional start/middle/end directions (each with the
 * campaign it is given in), where it writes, and its log. It is the progress context of the steps it runs.
 */
public class RouteContext extends ProgressContext {
	public final RenderJob job;
	public final ConstraintSet constraints = new ConstraintSet();
	public Object options;
	public Path basePath;
	public Path directory;
	public Object parentItem;
	public Cylinder2 previous;
	public Object selection;
	public boolean ready;
	public boolean detailed;
	public boolean grouped;
	public boolean preview;
	public boolean keepOriginal;
	public boolean useSecondary;
	public DoubleVector3 startTags;
	public Campaign startMeta;
	public DoubleVector3 midTags;
	public Campaign midMeta;
	public DoubleVector3 endTags;
	public Campaign endMeta;

	private final List<SettingsBase> layers = new ArrayList<>();
	private DoublePoint3 target;
	private Campaign targetCampaign;
	private Object defaults;
	private final double maxSpacing;
	/**
	 * Volatile so that a cancel from another thread is seen by the steps that poll isCancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * A context for a job: whether it is detailed (a built item is followed along the points to its ends, as a batch
	 * builds them; a map job sets it from its options), and the least and largest spacing.
	 */
	public RouteContext(RenderJob job, boolean detailed, double minSpacing, double maxSpacing) {
		super(new GroupedLog());
		this.job = job;
		this.detailed = detailed;
		this.maxSpacing = maxSpacing;
		// The spacing limits go to the constraints; maxSpacing is also kept here, because
		// getExtent answers it.
		constraints.configure(false, minSpacing, maxSpacing);
	}

	/** The place the build works around and the campaign it is given in, whose point layer the build reads. */
	public void setTarget(DoublePoint3 point, Campaign campaign) {
		setBounds(point, campaign);
		// Only the campaign's selected layer is read; with no campaign or no selected item the
		// layer list ends up empty.
		SettingsBase layer = campaign == null ? null : campaign.getItem(campaign.getSelected());
		setItems(layer == null ? null : List.of(layer));
	}

	/** The place and campaign alone: the caller gives the layers (setItems). */
	public void setBounds(DoublePoint3 point, Campaign campaign) {
		// A copy, so later changes to the caller's point do not move the target.
		this.target = point == null ? null : new DoublePoint3(point);
		this.targetCampaign = campaign;
	}

	public DoublePoint3 getTarget() {
		return target;
	}

	public Campaign getTargetCampaign() {
		return targetCampaign;
	}

	/** The place the build is centred on (the campaign argument names where the caller works). */
	public DoublePoint3 findCenter(Campaign campaign) {
		return target;
	}

	/** The known start of a route: the centre moved one unit back along the start direction; null without one. */
	public DoublePoint3 findStart(Campaign campaign) {
		return offset(startTags, -1);
	}

	public DoublePoint3 findEnd(Campaign campaign) {
		return offset(endTags, 1);
	}

	/**
	 * Gives a new point, the target moved one unit along the direction times the sign. Example:
	 * target (0,0,0), direction (0,3,4), sign -1 gives (0,-0.6,-0.8).
	 */
	private DoublePoint3 offset(DoubleVector3 direction, double sign) {
		if (target == null || direction == null)
			return null;
		DoublePoint3 p = new DoublePoint3(target);
		// A zero direction cannot be normalized, so the copy of the target comes back unmoved.
		if (direction != null && direction.lengthSquared() > 0) {
			DoubleVector3 d = new DoubleVector3(direction);
			d.normalize();
			d.scale(sign);
			p.add(d);
		}
		return p;
	}

	public void setItems(List<? extends SettingsBase> items) {
		// Cleared first, so the layers are replaced rather than added to; null leaves no layers.
		layers.clear();
		if (items != null)
			layers.addAll(items);
	}

	public List<SettingsBase> getLayers() {
		// The list itself, so changes by the caller change the context's layers.
		return layers;
	}

	/** The area the build covers: the largest spacing around the target. */
	public double getExtent() {
		return maxSpacing;
	}

	/** The application's default settings the build falls back on. */
	public void setDefaults(Object defaults) {
		this.defaults = defaults;
	}

	public Object getDefaults() {
		return defaults;
	}

	@Override
	public void cancel() {
		cancelled = true;
	}

	@Override
	public boolean isCancelled() {
		// A job that finished before the context was marked ready also counts as cancelled, so the
		// steps stop once their job ends.
		return cancelled || (job != null && job.isFinished() && !ready);
	}
}
