/*
 * Adapts a Swing Action to Runnable, firing it with a new CommandEvent on each run.
 */
package unnamed;

import javax.swing.Action;

class ActionRunner implements Runnable {

	private final Action action;

	ActionRunner(Action action) {
		this.action = action;
	}

	@Override
	public void run() {
		action.actionPerformed(new CommandEvent(this, this, 1001, null));
	}
}
