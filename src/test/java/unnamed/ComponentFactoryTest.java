package unnamed;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job: a task's logger (ComponentFactory.createLogger: exporters, importers, loaders) is a progress card shown beside the message button. */
class ComponentFactoryTest {

	@Test
	void anExportersLoggerIsAProgressCardOfTheMainWindow() {
		// The App is built first. The exporter's logger is then expected to be a progress card
		// held by the menu button.
		new App();
		ProgressRow card = assertInstanceOf(ProgressRow.class, new ProjectExporter().logger);
		assertTrue(BlinkingMenuButton.getInstance().hovering.contains(card));
	}
}
