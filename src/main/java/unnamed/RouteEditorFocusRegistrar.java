/*
 * Forwards the route editor frame's window focus changes to the ChoiceContext of the given
 * ChoiceSource, calling windowFocused on gain and windowUnfocused on loss. The context is
 * requested from the source on every event, not kept.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class RouteEditorFocusRegistrar implements WindowFocusListener {
    private final ChoiceSource choiceSource;
    final RouteEditorFrame frame;

    RouteEditorFocusRegistrar(RouteEditorFrame frame, ChoiceSource choiceSource) {
        this.frame = frame;

        this.choiceSource = choiceSource;
    }

    @Override
    public void windowLostFocus(WindowEvent e) {
        ChoiceContext choiceSource = this.choiceSource.getChoiceContext();
        choiceSource.windowUnfocused(frame);
    }

    @Override
    public void windowGainedFocus(WindowEvent e) {
        ChoiceContext choiceSource = this.choiceSource.getChoiceContext();
        choiceSource.windowFocused(frame);
    }
}
