/*
 * Callback that EventSource.dispatch calls for each event, in listener registration order.
 */
package unnamed;

public interface EditListener {
	public void onEvent(EditEvent e);
}
