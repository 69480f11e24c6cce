package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Draws each list entry as a fresh JLabel holding the entry's label text.
 */
class LabelRenderer implements ListCellRenderer<ListEntry> {
	@Override
	public Component getListCellRendererComponent(JList<? extends ListEntry> list, ListEntry value, int index, boolean isSelected, boolean cellHasFocus) {
		// A new label is built on every call, so no styling carries over from one cell to the
		// next.
		JLabel renderedLabel = new JLabel(value.getLabel());
		if (isSelected) {
			// Selection is shown only by a one-pixel black border, and focus does not change the
			// label.
			renderedLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		}
		return renderedLabel;
	}
}
