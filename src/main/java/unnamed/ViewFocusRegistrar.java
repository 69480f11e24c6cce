/*
 * Forwards the main window's focus changes to the ChoiceContext of the given ChoiceSource, calling
 * windowFocused on gain and windowUnfocused on loss. The context is asked for on every event
 * rather than kept.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class ViewFocusRegistrar implements WindowFocusListener {
    private final ChoiceSource choiceSource;
    final MainWindow3 window;

    ViewFocusRegistrar(MainWindow3 window, ChoiceSource choiceSource) {
        this.window = window;

        this.choiceSource = choiceSource;
    }

    @Override
    public void windowLostFocus(WindowEvent e) {
        ChoiceContext choiceSource = this.choiceSource.getChoiceContext();
        choiceSource.windowUnfocused(window);
    }

    @Override
    public void windowGainedFocus(WindowEvent e) {
        ChoiceContext choiceSource = this.choiceSource.getChoiceContext();
        choiceSource.windowFocused(window);
    }
}
