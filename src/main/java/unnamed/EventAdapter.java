/*
 * Supplies empty bodies for all five LifecycleListener callbacks, so a subclass overrides only the
 * events it handles.
 */
package unnamed;

public abstract class EventAdapter implements unnamed.LifecycleListener {
    @Override
    public void onAttach(ConfigHolder configHolder) {
    }

    @Override
    public void onCreate(ConfigHolder configHolder) {
    }

    @Override
    public void onUpdate(ConfigHolder configHolder) {
    }

    @Override
    public void onRemove(ConfigHolder configHolder) {
    }

    @Override
    public void onClose(ConfigHolder configHolder) {
    }
}
