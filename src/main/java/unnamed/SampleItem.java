package unnamed;

/**
 * A sample task of the task table demo ({@link ResultTablePanel#main}): it runs in the stage named by its source
 * and advances its progress by a fixed step, waiting a while after each step, until it is done; it pauses and
 * cancels like every {@link ProgressWorker}.
 */
public class SampleItem extends ProgressWorker {

	private final int step;
	private final int delay;
	private String target;

	/**
	 * @param step  the progress made by each step, in percent (at least 1)
	 * @param delay the wait after each step, in milliseconds
	 * @param start the progress the task starts at, in percent
	 */
	public SampleItem(Settings3 params, int step, int delay, ProgressPanel reporter, int start) {
		super(params, reporter);
		// A step of at least 1 keeps the loop finite. A delay of at least 0 keeps Thread.sleep
		// from rejecting a negative wait.
		this.step = Math.max(1, step);
		this.delay = Math.max(0, delay);
		// The start is clamped to 0..100. A start of 100 skips the loop, and the task finishes at
		// once.
		updateProgress(Math.max(0, Math.min(100, start)));
	}

	public void setLabel(String label) {
		setHeading(label);
	}

	/** The stage this task runs in. */
	public void setSource(String source) {
		setStage(source);
	}

	/** The stage that follows this task's stage; null for the last one. */
	public void setTarget(String target) {
		this.target = target;
	}

	public String getTarget() {
		return target;
	}

	@Override
	public Integer doInBackground() {
		int done = progressValue();
		while (done < 100 && !isCancelled()) {
			checkPauseState();
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				break;
			}
			// Capped at 100: from 80 with a step of 30 the next value is 100, not 110.
			done = Math.min(100, done + step);
			updateProgress(done);
		}
		backgroundDone = true;
		return done;
	}
}
