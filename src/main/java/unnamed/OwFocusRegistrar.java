package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class OwFocusRegistrar implements WindowFocusListener {
    private final ChoiceSource choiceSource;
    final RouteViewer viewer;

    OwFocusRegistrar(RouteViewer viewer, ChoiceSource choiceSource) {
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
