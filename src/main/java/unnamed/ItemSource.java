package unnamed;

import javax.swing.JComponent;

/** Makes the options panel of a kind of context ({@link BasePanel} keeps one per context class). */
public interface ItemSource {

    /** @return the panel of the context */
    JComponent buildComponent(EvalContext context);

    /** @return the top-level elements of the context's panel */
    Item6[] buildChildren(EvalContext context);

    /** @return a plain-text description of the context's panel */
    String describe(EvalContext context);
}
