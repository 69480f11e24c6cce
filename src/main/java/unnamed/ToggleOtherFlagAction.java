package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** The model browser's third mode toggle: whether the parent of a node is included. */
class ToggleOtherFlagAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final MainWindow2 owner;

	ToggleOtherFlagAction(MainWindow2 owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Flips the window's own flag; the button's selection is not read.
		owner.setIncludeParent(!owner.isIncludeParent());
	}
}
