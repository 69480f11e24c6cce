package unnamed;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Tells a change listener when the text of a text component changes. With {@code once}, the changes of one
 * event-queue turn are told once, after they are all done.
 */
class DocumentSync implements DocumentListener {
    private final ChangeListener listener;
    private final JTextComponent component;
    private final boolean once;
    private boolean pending;

    DocumentSync(ChangeListener listener, JTextComponent component, boolean once) {
        this.listener = listener;
        this.component = component;
        this.once = once;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        changedUpdate(e);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        changedUpdate(e);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        if (!once) {
            fire();
            return;
        }
        // While a call is queued, further changes are dropped; the queued call runs after them, so
        // the listener sees the final text.
        if (pending) {
            return;
        }
        pending = true;
        SwingUtilities.invokeLater(() -> {
            // Cleared before firing, so changes made by the listener queue a new call.
            pending = false;
            fire();
        });
    }

    private void fire() {
        listener.stateChanged(new ChangeEvent(component));
    }
}
