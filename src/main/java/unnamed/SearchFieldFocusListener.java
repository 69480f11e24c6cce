package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * The focus listener of the search field of a {@link FilterPanel}: the field shows the panel's empty text as a
 * hint while it has neither the focus nor a search; the hint goes when the field takes the focus and comes back
 * when it is left blank.
 */
class SearchFieldFocusListener extends FocusAdapter {
	final FilterPanel owner;

	SearchFieldFocusListener(FilterPanel owner) {
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Only text equal to the hint is cleared; a search the user typed stays when the field
		// gains the focus.
		if (owner.inputField.getText().equals(owner.emptyText)) {
			owner.inputField.setText("");
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Text of only whitespace counts as blank and is replaced by the hint.
		if (owner.inputField.getText().isBlank()) {
			owner.inputField.setText(owner.emptyText);
		}
	}
}
