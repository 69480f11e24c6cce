package unnamed;

import annotations.NotNull;

/** Maps progress of the graph build into a sub-range of the owner's overall progress. */
class ProgressReporter implements StatusListener2 {
	final RegionSearch owner;
	private final double startProgress;
	private final double progressScale;

	ProgressReporter(RegionSearch owner, double startProgress, double progressScale) {
		this.owner = owner;
		this.startProgress = startProgress;
		this.progressScale = progressScale;
	}

	@Override
	public void onProgress(@NotNull ProgressEvent progress) {
		switch (progress.getState()) {
		case ON_GOING:
			// Offset and map progress.
			double progressValued2 = startProgress + progressScale * progress.getProgress();
			owner.context.publish(new ResultEvent(ProgressState2.ON_GOING).withProgress(progressValued2));
			break;
		default:
		}
	}
}
