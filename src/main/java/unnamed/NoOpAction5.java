/*
 * An action that carries only a name; firing it does nothing at all.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NoOpAction5 extends AbstractAction {
	private static final long serialVersionUID = 1L;

	NoOpAction5(String name) {
		super(name);
	}

	@Override
	public void actionPerformed(ActionEvent e) {}

}
