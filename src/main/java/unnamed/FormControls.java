/*
 * Groups a check box, combo box, button and Route as public fields, all unset when created.
 */
package unnamed;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public class FormControls {
	public JCheckBox checkBox;
	public JComboBox comboBox;
	public JButton actionButton;
	public Route chooser;

	public FormControls()
	{
	}
}
