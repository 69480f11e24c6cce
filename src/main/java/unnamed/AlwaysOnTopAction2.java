/*
 * Keeps the owner window's always-on-top state in step with its check box each time this action
 * fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AlwaysOnTopAction2 extends AbstractAction {

	final WindowFrame window;

	AlwaysOnTopAction2(WindowFrame owner, final String name) {
		super(name);
		window = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		window.setAlwaysOnTop(window.checkBox.isSelected());
	}

}
