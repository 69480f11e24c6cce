/*
 * Popup menu that opens after a delay: show records the position, moved 5 pixels right and down,
 * and hands one reusable task to PickDispatcher, which runs it later to open the menu on the event
 * thread through AbstractMenu.show. Hiding the menu cancels a pending task.
 */
package unnamed;

import java.awt.Component;

import javax.swing.SwingUtilities;

public class DelayedPopupMenu extends AbstractMenu {
	private static final int DELAY_NANOS = 500_000_000;
	private static final int OFFSET = 5;
	private int pendingX;
	private int pendingY;
	private Component pendingInvoker;
	/**
	 * One Runnable instance, so cancelTask and rescheduleTask refer to the same task.
	 */
	private final Runnable showTask;

	public DelayedPopupMenu() {
		showTask = this::scheduleShow;
		setFocusable(false);
	}

	@Override
	public void setVisible(boolean visible) {
		if (!visible) {
			// INFO: cancel popup showing
			PickDispatcher.cancelTask(showTask);
		}
		super.setVisible(visible);
	}

	@Override
	public void show(final Component invoker, final int x, final int y) {
		// Later calls overwrite these values, so the newest position and invoker are used when the
		// task runs.
		pendingX = x + OFFSET;
		pendingY = y + OFFSET;
		pendingInvoker = invoker;
		PickDispatcher.rescheduleTask(showTask, DELAY_NANOS, 0);
	}

	private void scheduleShow() {
		// Here super is AbstractMenu.show, which still skips opening if the model is gone or the
		// invoker's window is inactive at that moment.
		SwingUtilities.invokeLater(() -> super.show(pendingInvoker, pendingX, pendingY));
	}

}
