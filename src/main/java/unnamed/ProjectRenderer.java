/*
 * Besides projects, a String array row shows its first cell, and any other value keeps the text
 * the default renderer gives it.
 */
package unnamed;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a project of the project combo box by its name, with its folder as tooltip.
 */
class ProjectRenderer extends DefaultListCellRenderer {
    private static final long serialVersionUID = 1L;

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus) {
        // The default renderer first sets the colours, selection highlight and toString text, so
        // the branches below only replace the text.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof Project project) {
            setText(project.getName());
            setToolTipText(String.valueOf(project.getDirectory()));
        } else if (value instanceof String[] row && row.length > 0) {
            setText(row[0]);
        }
        return this;
    }
}
