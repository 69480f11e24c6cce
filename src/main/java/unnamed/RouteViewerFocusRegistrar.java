/*
 * Forwards the route viewer's window focus changes to the ChoiceContext supplied by an
 * ActivityTreeController, calling windowFocused on gain and windowUnfocused on loss. The context
 * is requested from the controller on each event instead of being stored.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class RouteViewerFocusRegistrar implements WindowFocusListener {
    private final ActivityTreeController choiceSource;
    final RouteViewer viewer;

    RouteViewerFocusRegistrar(RouteViewer viewer, ActivityTreeController choiceSource) {
        this.viewer = viewer;

        this.choiceSource = choiceSource;
    }

    @Override
    public void windowLostFocus(WindowEvent e) {
        ChoiceContext choiceSource = this.choiceSource.getChoiceContext();
        choiceSource.windowUnfocused(viewer);
    }

    @Override
    public void windowGainedFocus(WindowEvent e) {
        ChoiceContext choiceSource = this.choiceSource.getChoiceContext();
        choiceSource.windowFocused(viewer);
    }
}
