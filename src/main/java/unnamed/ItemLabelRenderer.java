package unnamed;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class ItemLabelRenderer implements ListCellRenderer<DisplayItem> {

    @Override
    public Component getListCellRendererComponent(JList<? extends DisplayItem> list, DisplayItem value,
            int index, boolean isSelected, boolean cellHasFocus) {
        return new JLabel(value.getLabel().toString());
    }

}
