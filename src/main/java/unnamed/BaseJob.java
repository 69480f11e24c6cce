package unnamed;

/**
 * The state of a background render job as its listeners see it: the {@link RenderJob} it reports on, the phase it is
 * in and its status, the node it works on, the count of items handled so far and an extra note. Subclasses describe
 * that state as the text shown to the user.
 */
public abstract class BaseJob {
	protected final RenderJob renderJob;
	protected Phase phase = Phase.DETECT;
	protected Status status = Status.NONE;
	protected Node7 node;
	/** Items handled so far, shown while the job is ongoing. */
	protected double value;
	/** Note added to the verbose description. */
	protected String annotations;

	protected BaseJob(RenderJob renderJob) {
		this.renderJob = renderJob;
	}

	/** @return the text that tells the user how the job stands; null when its status has none */
	public abstract String describe(boolean verbose);

	/** @return the rank of the job among those shown together: the higher, the earlier */
	public int priority() {
		return 0;
	}

	/** @return the kind of job, for listeners that tell kinds apart */
	public int getType() {
		return 0;
	}

	public RenderJob getRenderJob() {
		return renderJob;
	}

	public Phase getPhase() {
		return phase;
	}

	public void setPhase(Phase phase) {
		this.phase = phase;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Node7 getNode() {
		return node;
	}

	public void setNode(Node7 node) {
		this.node = node;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public String getAnnotations() {
		return annotations;
	}

	public void setAnnotations(String annotations) {
		this.annotations = annotations;
	}

	/** @return whether the job has ended, well or not */
	public boolean isDone() {
		return status == Status.DONE || status == Status.DONE_SUCCESS || status == Status.DONE_FAIL;
	}

	@Override
	public String toString() {
		String text = describe(false);
		return text != null ? text : getClass().getSimpleName() + " " + phase + " " + status;
	}
}
