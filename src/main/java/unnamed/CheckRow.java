package unnamed;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * One axis row of a form, as {@link TimeUtil#addCheckRow} lays it out: an "enabled" box, a "visible" box and three
 * number fields, saved into and loaded from an {@link AxisParam}.
 */
public class CheckRow {
	/**
	 * All fields start null; nothing in this class creates the widgets.
	 */
	String title;
	JCheckBox enabledBox;
	JCheckBox visibleBox;
	JTextField nameField;
	JTextField valueField;
	JTextField hintField;
}
