package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Checks the inputs of an {@link ImageDialog} again whenever the text of its source field changes. */
class DocumentListener2 implements DocumentListener {
	private final ImageDialog owner;

	DocumentListener2(ImageDialog owner) {
		this.owner = owner;
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		// Every kind of edit leads to the same check, so the inputs are checked again after each
		// change.
		owner.validateInputs();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		owner.validateInputs();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		owner.validateInputs();
	}
}
