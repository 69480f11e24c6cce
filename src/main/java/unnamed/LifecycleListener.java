/*
 * Declares six lifecycle callbacks, each handed a ConfigHolder whose getOwner returns the
 * Settings3 the event belongs to.
 */
package unnamed;

import java.util.EventListener;

public interface LifecycleListener extends EventListener {

    void onAttach(ConfigHolder attachEvent);

    void onDetach(ConfigHolder detachEvent);

    void onCreate(ConfigHolder createEvent);

    void onUpdate(ConfigHolder updateEvent);

    void onRemove(ConfigHolder removeEvent);

    void onClose(ConfigHolder closeEvent);

}
