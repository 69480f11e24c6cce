package unnamed;

/** An item whose editor is a widget of its own (check box, button, text field). */
public abstract class EditorContext extends Context4 {

    protected EditorContext(Message2 name, PropertyKey key, EvalContext source, Callback layout) {
        // All four go to Context4 unchanged.
        super(name, key, source, layout);
    }
}
