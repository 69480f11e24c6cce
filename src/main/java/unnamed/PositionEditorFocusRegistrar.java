/*
 * Forwards the position editor's window focus changes to the ChoiceContext of the given
 * ChoiceSource, calling windowFocused on gain and windowUnfocused on loss. The context is
 * requested from the source on each event instead of being stored.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class PositionEditorFocusRegistrar implements WindowFocusListener {
    private final ChoiceSource choiceSource;
    final PositionEditor editor;

    PositionEditorFocusRegistrar(PositionEditor editor, ChoiceSource choiceSource) {
        this.editor = editor;

        this.choiceSource = choiceSource;
    }

    @Override
    public void windowLostFocus(WindowEvent e) {
        ChoiceContext choiceSource = this.choiceSource.getChoiceContext();
        choiceSource.windowUnfocused(editor);
    }

    @Override
    public void windowGainedFocus(WindowEvent e) {
        ChoiceContext choiceSource = this.choiceSource.getChoiceContext();
        choiceSource.windowFocused(editor);
    }
}
