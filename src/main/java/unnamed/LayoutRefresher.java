package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Brings an editor's widget up to date (tooltip, enabled state) whenever it is added to a shown window or
 * becomes visible, and lays its container out again.
 */
class LayoutRefresher extends ComponentAdapter implements AncestorListener {
    private final ComponentBinding<?> binding;

    LayoutRefresher(ComponentBinding<?> binding) {
        this.binding = binding;
    }

    @Override
    public void ancestorAdded(AncestorEvent event) {
        // No property changed here, so the state is updated without an event.
        binding.updateState((PropertyEvent) null);
        // The container lays the widget out again after its state was updated.
        event.getComponent().revalidate();
    }

    @Override
    public void ancestorRemoved(AncestorEvent event) {
    }

    @Override
    public void ancestorMoved(AncestorEvent event) {
    }

    @Override
    public void componentShown(ComponentEvent e) {
        // Becoming visible updates the state only; no new layout is asked for.
        binding.updateState((PropertyEvent) null);
    }
}
