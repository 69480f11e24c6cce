package unnamed;

/** A progress event that can carry an intermediate or final analysis result. */
public class ResultEvent extends ProgressEvent {
	private Analysis result;

	public ResultEvent(ProgressState2 state) {
		super(state);
	}

	@Override
	public ResultEvent withProgress(double progress) {
		// Overridden to return ResultEvent, so chained calls such as
		// withProgress(0.5).withResult(a) still reach withResult.
		super.withProgress(progress);
		return this;
	}

	public ResultEvent withResult(Analysis result) {
		this.result = result;
		return this;
	}

	public Analysis getResult() {
		return result;
	}
}
