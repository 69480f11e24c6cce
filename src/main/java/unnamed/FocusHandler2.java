/*
 * Switches a number editor's field into and out of edit mode as focus changes; gaining focus
 * registers the owner's wheel listener on the enclosing window and its key filter with the current
 * app context, and losing focus removes both.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.SwingUtilities;

class FocusHandler2 implements FocusListener {
    final NumberEditor owner;


    FocusHandler2(NumberEditor aValueEditor) {
        owner = aValueEditor;
    }

    @Override
    public void focusLost(FocusEvent event) {
        NumberEditor.fieldOf(owner).editing = false;
        Component window = SwingUtilities.getWindowAncestor(event.getComponent());
        if (window != null) {
            window.removeMouseWheelListener(owner.wheelListener);
        }
        AppContext3.findCurrent().ifPresent((context) -> {
            context.removeKeyMatcher(owner.keyFilter);
        });
        // Resets the shown value to what the field's value supplier returns once editing ends.
        NumberEditor.fieldOf(owner).setValue(NumberEditor.fieldOf(owner).valueSupplier.get());
    }

    @Override
    public void focusGained(FocusEvent event) {
        NumberEditor.fieldOf(owner).editing = true;
        Component window = SwingUtilities.getWindowAncestor(event.getComponent());
        if (window != null) {
            // Listening on the window lets wheel turns anywhere in it step the value while this
            // field has focus.
            window.addMouseWheelListener(owner.wheelListener);
        }
        AppContext3.findCurrent().ifPresent((context) -> {
            context.addKeyMatcher(owner.keyFilter);
        });
    }
}
