/*
 * Combo box editor that shows a BookEntry's path; any other item leaves the text unchanged.
 */
package unnamed;

import javax.swing.plaf.basic.BasicComboBoxEditor;

class ComboItemEditor extends BasicComboBoxEditor {
	@Override
	public void setItem(Object anObject) {
		if (anObject instanceof BookEntry) {
			BookEntry item = (BookEntry) anObject;
			editor.setText(item.getPath().toString());
		}
	}
}
