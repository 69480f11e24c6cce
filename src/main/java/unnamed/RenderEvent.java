package unnamed;

/**
 * A render phase of one view's frame, handed by the view's canvas (AppearanceFactory) to the view event handlers
 * registered with the application context (ViewEventHandler), which pass it to their view's handleEvent.
 */
public class RenderEvent {
	private final CaptureSource view;
	private final Event2 phase;

	/**
	 * View and phase are kept as passed, without null checks.
	 */
	public RenderEvent(CaptureSource view, Event2 phase) {
		this.view = view;
		this.phase = phase;
	}

	/** The view whose frame is rendered. */
	public CaptureSource getView() {
		return view;
	}

	public Event2 getPhase() {
		return phase;
	}
}
