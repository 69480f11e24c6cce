/*
 * Checks that running an ActionRunner calls its wrapped action once, with an ACTION_PERFORMED
 * event whose source is the runner itself.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

import org.junit.jupiter.api.Test;

class ActionRunnerTest {

	@Test
	void runsTheActionAsAPerformedCommandOfTheRunner() {
		List<ActionEvent> seen = new ArrayList<>();
		// The action only records each event it gets, so the checks can see how many arrived and
		// what they carry.
		ActionRunner runner = new ActionRunner(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				seen.add(e);
			}
		});

		runner.run();

		assertEquals(1, seen.size());
		assertEquals(ActionEvent.ACTION_PERFORMED, seen.get(0).getID());
		assertSame(runner, seen.get(0).getSource());
	}
}
