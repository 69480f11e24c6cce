/*
 * Reports the item picker frame's focus changes. Losing focus calls windowUnfocused and gaining it
 * calls windowFocused on the choice context, which is reached through the frame's context on each
 * event.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class ItemPickerFocusRegistrar implements WindowFocusListener {
    final ItemPickerFrame frame;

    ItemPickerFocusRegistrar(ItemPickerFrame frame) {
        this.frame = frame;
    }

    @Override
    public void windowLostFocus(WindowEvent e) {
        frame.context.getChoiceContext().windowUnfocused(frame);
    }

    @Override
    public void windowGainedFocus(WindowEvent e) {
        frame.context.getChoiceContext().windowFocused(frame);
    }
}
