/*
 * Renders list cells by handing back the list value itself, which must be a FontPreviewPanel,
 * after painting it with the list's selection or normal colours.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

class ItemCellRenderer implements ListCellRenderer<Object> {
    final FontComboBox owner;

    ItemCellRenderer(FontComboBox owner) {
        this.owner = owner;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        FontPreviewPanel renderer = (FontPreviewPanel) value;
        // A panel flagged useFallback never shows as selected, even when the list selects it.
        boolean isSelected2 = isSelected && !renderer.useFallback;
        renderer.setBackground(isSelected2 ? list.getSelectionBackground() : list.getBackground());
        renderer.setForeground(isSelected2 ? list.getSelectionForeground() : list.getForeground());
        return renderer;
    }
}
