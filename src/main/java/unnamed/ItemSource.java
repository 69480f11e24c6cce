package unnamed;

import java.util.List;

import javax.swing.JComponent;

/** Makes the options panel of a kind of context ({@link BasePanel} keeps one per context class). */
public interface ItemSource {

    /** @return the panel of the context */
    JComponent buildComponent(EvalContext context);

    /** @return the top-level elements of the context's panel */
    Item6[] buildChildren(EvalContext context);

    /** @return a plain-text description of the context's panel */
    String describe(EvalContext context);

    /** @return the group of the context's own options (first of the top-level elements) */
    Item6 buildPanel(EvalContext context);

    /** @return the items the custom rules add for the context */
    List<Item6> buildGroupList(EvalContext context);

    /** @return the row naming who created the context (last of the top-level elements) */
    Item6 buildCreatorRow(EvalContext context);
}
