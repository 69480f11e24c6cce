/*
 * A layout box that holds a task and runs it on the calling thread whenever runAction is called.
 */
package unnamed;

import javax.swing.Box;

final class RunnableBox extends Box {
		private static final long serialVersionUID = 1L;
		private final Runnable action;
		RunnableBox(SettingsDialog2 owner, int axis, Runnable a) {
			super(axis);
			this.action = a;
		}
		public void runAction() {
			action .run();
		}
	}
