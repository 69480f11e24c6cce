package unnamed;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a choice row (name, description, code) of a choice combo box by its name, with its description as tooltip.
 */
class Renderer2 extends DefaultListCellRenderer {
    private static final long serialVersionUID = 1L;

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus) {
        // The call to super sets colours and selection state before the text is replaced.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Values that are not a non-empty String array keep the default text.
        if (value instanceof String[] row && row.length > 0) {
            setText(row[0]);
            // A one-element row clears the tooltip, because the renderer is reused and would
            // otherwise keep an earlier row's tooltip.
            setToolTipText(row.length > 1 ? row[1] : null);
        }
        return this;
    }
}
