package unnamed;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * A dialog that edits one value of a target object. When the user closes it without cancelling, the edited
 * state is handed to the target's method named by source (see {@link PersistOnCloseListener}).
 */
public abstract class Editor2 extends JDialog {
    /** Name of the target's method that takes the edited state. */
    protected final String source;
    protected final Object target;
    /**
     * Set by a subclass before it closes the dialog, so that the edited state is dropped.
     */
    protected boolean cancelled;

    protected Editor2(Window owner, String title, String source, Object target) {
        super(owner, title);
        this.source = source;
        this.target = target;
        // The window doesn't close by itself. Closing is left to the listener added next, which
        // goes by cancelled and the state.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new PersistOnCloseListener(this));
    }

    /** The edited state. */
    public abstract Object getState();
}
