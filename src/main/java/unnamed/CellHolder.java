/*
 * Pairs a button with labels, one slot per grid column but one.
 */
package unnamed;

import javax.swing.JButton;

class CellHolder {

	String[] labels;
	JButton button;
	final GridPanel panel;

	CellHolder(GridPanel filter2) {
		panel = filter2;
		labels = new String[filter2.columns - 1];
	}
}
