package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** The model browser's first mode toggle: whether the selected nodes are included. */
class ToggleFlagAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final MainWindow2 owner;

	ToggleFlagAction(MainWindow2 owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Flips the window's own flag; the button's selection is not read.
		owner.setIncludeSelected(!owner.isIncludeSelected());
	}
}
