/*
 * Listener contract that is notified with a value holder when an event occurs.
 */
package unnamed;

import java.util.EventListener;

public interface ValueListener extends EventListener {
	
	public void onEvent(ValueHolder2 event);

}
