/*
 * Checks that DockActions.addButtonAction builds a SimpleButtonAction with the given text and an
 * icon, registers it as the only action of the given source, and wires it to the supplied
 * listener.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;

class DockActionsTest {

	@Test
	void addsATitleBarButtonThatRunsItsListener() {
		DefaultDockActionSource source = new DefaultDockActionSource();
		AtomicInteger pressed = new AtomicInteger();

		SimpleButtonAction action = DockActions.addButtonAction(source, "refresh", "refresh", 16,
				event -> pressed.incrementAndGet());

		assertEquals(1, source.getDockActionCount());
		assertSame(action, source.getDockAction(0));
		assertEquals("refresh", action.getText());
		assertNotNull(action.getIcon());
		// Invoking the action directly with a null event must reach the listener exactly once, so
		// the counter moving from 0 to 1 proves the wiring.
		action.action(null);
		assertEquals(1, pressed.get());
	}
}
