package unnamed;

import java.util.List;

import javax.swing.JComponent;

/**
 * An element of an options panel or dialog: a group, or an item that edits one property.
 * {@link NodeEditorUtils#createPanel} lays a list of them out.
 */
public interface Item6 {

    /** @return the widget of this element, made on first use */
    JComponent getComponent();

    /** @return the name of this element, for logs and descriptions */
    String getName();

    /**
     * Appends a plain-text line per element (this one and its children) to a description.
     * @param lines description lines
     * @param depth nesting depth, for the indent
     */
    default void appendDescription(List<String> lines, int depth) {
        // The indent is two spaces per level, and a negative depth counts as zero. Depth 2 gives
        // four spaces.
        lines.add("  ".repeat(Math.max(0, depth)) + getName());
    }
}
