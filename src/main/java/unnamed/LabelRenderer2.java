package unnamed;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/** Shows an item of a combo box by its name; a label in the trash is shown greyed. */
public class LabelRenderer2 extends DefaultListCellRenderer {
	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
			boolean focused) {
		// Items are shown by name; any other value, null included, goes to the default renderer as
		// it is.
		Object text = value instanceof Item2 ? ((Item2) value).getName() : value;
		Component c = super.getListCellRendererComponent(list, text, index, selected, focused);
		// The default renderer resets the enabled state on every call, so only a trashed label
		// stays grey.
		if (value instanceof TrashableLabel && ((TrashableLabel) value).isTrashed()) c.setEnabled(false);
		return c;
	}
}
