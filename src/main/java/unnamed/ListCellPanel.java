/*
 * Renders list cells by returning the same panel for every cell after filling its single centered
 * text field from a Document3 value. When bordered, a matte border in the value's color is
 * applied, its left and right sides thicker for the selected cell. Values of other types leave the
 * text and border set by the previous cell.
 */
package unnamed;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

class ListCellPanel<T> extends JPanel implements ListCellRenderer {

	private static final long serialVersionUID = 1L;

	private JTextField textField;

	private boolean bordered;

	final ObjectComboEditor owner;

	public ListCellPanel(ObjectComboEditor owner, boolean bordered) {
		super();
		this.owner = owner;
		this.bordered = bordered;

		// create text field
		textField = new JTextField();
		textField.setHorizontalAlignment(SwingConstants.CENTER);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(textField);
	}

	private static final int UNSELECTED_THICKNESS = 2;
	private static final int SELECTED_THICKNESS = 10;

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
	                                              boolean cellHasFocus) {
		if (value instanceof Document3 c) {
			if (c != null) {
				if (bordered) {
					// Selected cells get sides 10 wide, others 2; top and bottom stay 2.
					final int s = isSelected ? SELECTED_THICKNESS : UNSELECTED_THICKNESS;
					final int o = 2;
					textField.setBorder(BorderFactory.createMatteBorder(o, s, o, s, c.getColor()));
				}
				textField.setText(c.getDisplayText());
			}
		}
		return this;
	}

}
