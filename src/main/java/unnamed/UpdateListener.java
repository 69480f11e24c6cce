/*
 * Listener contract with a single onChange callback for being told of a change.
 */
package unnamed;

import java.util.EventListener;

public interface UpdateListener extends EventListener {

    void onChange();
}
