package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * Commits a text field when it loses the focus, as if Enter had been pressed: the field's action listeners take
 * the typed value (the option rows of {@link PanelFactory}).
 */
public class FocusCommitListener extends FocusAdapter {
    private final JTextField field;
    private final AppContext3 context;

    public FocusCommitListener(JTextField field, AppContext3 context) {
        this.field = field;
        this.context = context;
    }

    @Override
    public void focusLost(FocusEvent event) {
        // A temporary focus loss (a menu, another window) does not commit, and neither does a
        // read-only field. postActionEvent fires the field's action listeners as Enter would.
        if (field.isEditable() && !event.isTemporary()) {
            field.postActionEvent();
        }
    }

    /** @return the context the field's value belongs to */
    public AppContext3 getContext() {
        return context;
    }
}
