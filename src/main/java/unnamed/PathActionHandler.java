/*
 * On an action event, makes the subclass-supplied capture source the context's current one.
 */
package unnamed;

import bibliothek.util.Path;

import java.awt.event.ActionEvent;

public abstract class PathActionHandler extends PathTool {

	protected PathActionHandler(AppContext5 c, Path p) {
		super(c, p);
	}

	public abstract CaptureSource getModel();

	protected void onAction(ActionEvent a) {
		getContext().setCaptureSource(getModel());
	}

}
