/*
 * Keeps the owner's filter field in step with typing. A key press clears the placeholder text and
 * notifies the owner's listener. On key release, Ctrl+V trims the pasted text and Enter submits
 * the filter.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SearchFieldKeyListener extends KeyAdapter {
	final  FilterPanel owner;
	
	SearchFieldKeyListener(FilterPanel owner) {
		this.owner = owner;
	}
	@Override
	public void keyTyped(KeyEvent e) {
	}
	
	
	@Override
	public void keyPressed(KeyEvent e) {
		// The placeholder is checked on key press, before the typed character is inserted, so the
		// character lands in an empty field instead of after the placeholder.
		if (owner.inputField.getText().equals(owner.emptyText)) {
			owner.inputField.setText("");
		}
		if (owner.owner != null) {
			owner.owner.onFilterChanged();
		}
	}
	@Override
	public void keyReleased(KeyEvent e) {
		// Trimming runs on release, after the paste has already put its text into the field.
		if (e.getKeyCode() != KeyEvent.VK_ESCAPE &&
			e.isControlDown() && e.getKeyCode() == KeyEvent.VK_V) {
			owner.inputField.setText(owner.inputField.getText().trim());
		}
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			owner.submit();
		}
	}
}
