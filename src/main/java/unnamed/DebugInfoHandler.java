package unnamed;

import javax.swing.JComponent;
import javax.swing.JTextArea;

/** Makes the view of a {@link DebugInfo} in the model editor's display: its text, read-only. */
public class DebugInfoHandler implements Resolver.Handler {

    private final DebugInfo debugInfo;

    /** @param settings the panel's settings (the view has no options of its own) */
    public DebugInfoHandler(DebugInfo debugInfo, Settings3 settings) {
        this.debugInfo = debugInfo;
    }

    @Override
    public JComponent createView() {
        // The text is taken once, when the view is made; later changes show only in a new view.
        JTextArea area = new JTextArea(debugInfo.describe());
        area.setEditable(false);
        return area;
    }
}
