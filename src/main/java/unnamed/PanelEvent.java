package unnamed;

/** An event sent to the view panels, with the named values it carries. */
public class PanelEvent {

    private final Object source;
    private final Settings3 variables;

    /**
     * Both values are kept as given, null included, without a check.
     */
    public PanelEvent(Object source, Settings3 variables) {
        this.source = source;
        this.variables = variables;
    }

    public Object getSource() {
        return source;
    }

    public Settings3 getVariables() {
        return variables;
    }
}
