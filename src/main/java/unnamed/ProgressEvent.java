package unnamed;

/** A progress report of a background computation: its stage and a 0..1 progress value. */
public class ProgressEvent {
	private final ProgressState2 state;
	/**
	 * Starts at 0.
	 */
	private double progress;

	public ProgressEvent(ProgressState2 state) {
		this.state = state;
	}

	public ProgressState2 getState() {
		return state;
	}

	public double getProgress() {
		return progress;
	}

	/**
	 * Returns the same value as getProgress.
	 */
	public double getValue() {
		return progress;
	}

	/**
	 * Changes this same event and returns it, so a shared event carries the latest value.
	 */
	public ProgressEvent withProgress(double progress) {
		this.progress = progress;
		return this;
	}

	@Override
	public String toString() {
		return state + " " + progress;
	}
}
