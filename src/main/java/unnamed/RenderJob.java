package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;

import java.awt.Point;
import java.nio.file.Path;
import java.util.List;

/**
 * A rendering job run by {@link JobScheduler}: map, image or vector.
 */
public class RenderJob {
	public static final int TYPE_MAP = 1;
	public static final int TYPE_IMAGE = 2;
	public static final int TYPE_VECTOR = 3;

	// Job type, one of the TYPE_ constants
	public int type;

	public DoublePoint3 grid;

	/** Offset between the grid and the location of the source */
	public DoubleVector3 extra;

	public Campaign source;

	public Point position;

	public Candidate options;

	// Output folder, only set in debug mode
	public Path outputPath;

	public ElementBuilder context;

	public String label;

	public Object payload;

	public AppearanceFactory owner;

	public List<SettingsBase> items;

	public boolean mirrored;

	public int level;

	// Progress -------------
	public ProgressPanel progress;

	// Progress added once the job has run
	public double percent;

	public Step nextStep = new Step();

	protected boolean finished = false;

	/**
	 * Marks the job as finished.
	 */
	public void markFinished() {
		finished = true;
	}

	/**
	 * Called after this job is done doing work.
	 */
	final void complete(boolean finalPass) {
		// Stop it
		markFinished();

		// Remove from the scheduler's lists
		JobScheduler.dequeue(this);
	}

	public boolean isFinished() {
		return finished;
	}

	public void deleteOutput() {
		if (outputPath != null) {
			Checks.delete(outputPath, true);
		}
	}

	public RenderJob() {
	}

	public RenderJob(String label, ProgressPanel progress, String title, double progressStart, double percent,
					 DoubleVector3 extra, Object jobPayload, int jobId, DoublePoint3 grid, Campaign closePlane,
					 Point pixel, AppearanceFactory type, Candidate renderExtra, List<SettingsBase> items) {

		finished = false;

		this.label = label;
		this.progress = progress;
		ProgressPanel.start(progress, title, progressStart);
		this.percent = percent;

		// Full range from zero: the progress is indeterminate
		if (progress != null) {
			if (progressStart == 0 && percent == 100) progress.setIndeterminate(true);
		}

		this.extra = extra;
		this.payload = jobPayload;
		this.type = jobId;
		this.grid = grid;
		this.source = closePlane;
		this.position = pixel;
		this.owner = type;
		this.options = renderExtra;
		this.items = items;
	}
}
