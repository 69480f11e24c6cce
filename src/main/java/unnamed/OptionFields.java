/*
 * Groups an option's title with its enabled and visible boxes and its name, value and hint fields.
 */
package unnamed;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class OptionFields {
	public String title;
	public JCheckBox enabledBox;
	public JCheckBox visibleBox;
	public JTextField nameField;
	public JTextField valueField;
	public JTextField hintField;

	public OptionFields() {
		title = "";
		enabledBox = null;
		visibleBox = null;
		nameField = null;
		valueField = null;
		hintField = null;
	}

	/**
	 * Throws NullPointerException until enabledBox has been set.
	 */
	void setChecked(boolean flag) {
		enabledBox.setSelected(flag);
	}
}
