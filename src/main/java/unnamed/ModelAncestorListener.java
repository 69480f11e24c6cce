package unnamed;

import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;

/**
 * Keeps a colour button in step with its colour model only while the button is shown: the button's listener is
 * added to the model when the button is added to a window, and removed when it is taken away.
 */
class ModelAncestorListener implements AncestorListener {
    private final ColorSelectionModel model;
    private final ChangeListener listener;

    ModelAncestorListener(ColorSelectionModel model, ChangeListener listener) {
        this.model = model;
        this.listener = listener;
    }

    @Override
    public void ancestorAdded(AncestorEvent event) {
        // Removing first keeps a repeated ancestorAdded from registering the listener twice.
        model.removeChangeListener(listener);
        model.addChangeListener(listener);
    }

    @Override
    public void ancestorRemoved(AncestorEvent event) {
        // While the button is off screen the model does not call it.
        model.removeChangeListener(listener);
    }

    @Override
    public void ancestorMoved(AncestorEvent event) {
        // moving the button changes nothing of its colour
    }
}
