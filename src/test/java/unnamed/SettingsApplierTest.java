package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Hidden / read-only / system flags applied to a node; a node locked by the same call keeps its system mark unless forced. */
class SettingsApplierTest {

	@Test
	void appliesFlagsInOrderAndForcedOverridesLock() {
		Model node = new Model(null, null, null);
		SettingsApplier applier = new SettingsApplier();
		applier.hidden = true;
		applier.readOnly = true;
		applier.system = true;
		// The same call that sets read-only leaves the system flag unset.
		applier.apply(node);
		assertTrue(node.isHidden());
		assertTrue(node.isReadOnly());
		assertFalse(node.isSystem());

		// On the second pass forced sets the system mark even though the node is already
		// read-only. Clearing hidden shows the flag is written both ways.
		applier.forced = true;
		applier.hidden = false;
		applier.apply(node);
		assertFalse(node.isHidden());
		assertTrue(node.isSystem());
	}
}
