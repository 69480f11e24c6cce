/*
 * Marks the given progress panel as finished when fired; the action only sets that field and does
 * nothing else itself.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class EnableFlagAction extends AbstractAction {

	final ProgressPanel settings;

	EnableFlagAction(ProgressPanel settings, final String name) {
		super(name);
		this.settings = settings;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		settings.finished = true;
	}

}
