/*
 * Checks two KeyBinding behaviours. A binding built with two equal modifier parts counts as
 * ambiguous, while one with different parts does not. After toText, a binding still matches a list
 * holding its key name plus one extra entry.
 */
package app.keys;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.util.List;

import org.junit.jupiter.api.Test;

import unnamed.ControlId;
import unnamed.Flags4;
import unnamed.Message2;

class KeyBindingTest {

	@Test
	void aBindingWithTwoEqualModifierPartsIsAmbiguous() {
		KeyBinding twice = new KeyBinding(ControlId.BIND_MOUSE_PAN_3D, Message2.EMPTY,
				new Modifiers(InputEvent.SHIFT_DOWN_MASK), new Modifiers(InputEvent.SHIFT_DOWN_MASK));
		KeyBinding distinct = new KeyBinding(ControlId.BIND_MOUSE_PAN_3D, Message2.EMPTY,
				new Modifiers(InputEvent.SHIFT_DOWN_MASK), new Modifiers(InputEvent.CTRL_DOWN_MASK));

		assertTrue(twice.isAmbiguous());
		assertFalse(distinct.isAmbiguous());
	}

	@Test
	void textWithMoreCharactersThanPartsStillMatchesAfterToText() {
		KeyBinding binding = new KeyBinding(ControlId.BIND_MOUSE_PAN_3D, Message2.EMPTY);
		Flags4.setEnabled(true);
		try {
			binding.toText();
			assertTrue(binding.matches(List.of(binding.getKeyName(), "x")));
		} finally {
			// Resets the static flag and the shared KeyBinding state so later tests start from the
			// same state.
			Flags4.setEnabled(false);
			KeyBinding.setSharedState(null);
		}
	}
}
