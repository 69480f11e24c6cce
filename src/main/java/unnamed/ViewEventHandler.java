package unnamed;

/**
 * Registered with the application context (AppContext3.addListener) by a view: hands the render events of that view's
 * canvas to the view's handleEvent, and none of other views.
 */
public class ViewEventHandler {
	private final CaptureSource view;

	public ViewEventHandler(CaptureSource view) {
		this.view = view;
	}

	/** Passes a render event of the handler's view to it. */
	public void onEvent(RenderEvent event) {
		// Compared by reference: null events and events of any other view are ignored.
		if (event != null && event.getView() == view) {
			view.handleEvent(event);
		}
	}
}
