package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** The model browser's second mode toggle: whether the children of a node are expanded. */
class SecondModeAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final MainWindow2 owner;

	SecondModeAction(MainWindow2 owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Reads the window's current state each time, so the action keeps no state of its own.
		owner.setExpandChildren(!owner.isExpandChildren());
	}
}
