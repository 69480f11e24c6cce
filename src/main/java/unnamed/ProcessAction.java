/*
 * Forwards each firing to the owning capture source's process method, ignoring the event itself.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ProcessAction extends AbstractAction {
	final CaptureSource owner;

	ProcessAction(CaptureSource owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.process();
	}

}
