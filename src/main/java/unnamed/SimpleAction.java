/*
 * Routes actionPerformed to the no-argument perform, discarding the event.
 */
package unnamed;

import java.awt.event.ActionEvent;

@FunctionalInterface
interface SimpleAction extends NoOpAction {

	void perform();

	@Override
	default void actionPerformed(ActionEvent e) {
		perform();
	}

}
