package unnamed;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/** Shows an item of the item list by its name, with its comment as tool tip; a label in the trash is greyed. */
public class ItemRenderer2 extends DefaultListCellRenderer {
	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
			boolean focused) {
		// Values other than items get the default rendering.
		if (!(value instanceof Item2)) return super.getListCellRendererComponent(list, value, index, selected, focused);
		Item2 item = (Item2) value;
		// The name is passed in place of the item, so the label shows it.
		Component c = super.getListCellRendererComponent(list, item.getName(), index, selected, focused);
		String comment = item.getComment();
		// An empty comment clears the tool tip rather than showing an empty one.
		setToolTipText(comment == null || comment.isEmpty() ? null : comment);
		// The default renderer resets enabled on every call, so the greying does not stick to
		// other rows.
		if (item instanceof TrashableLabel && ((TrashableLabel) item).isTrashed()) c.setEnabled(false);
		return c;
	}
}
