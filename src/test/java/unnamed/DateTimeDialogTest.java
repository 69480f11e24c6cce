/*
 * Opens the picker in MODE_BOTH on a start time with seconds set to 30 and finds its spinners and
 * buttons by walking the component tree. It sets the first two spinners to 7 and 45 and clicks the
 * second-to-last button as OK. The result must be confirmed, keep the start day and month, take
 * hour and minute from the spinners and leave the seconds at 30.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

/** The date and time picker: OK keeps the picked day and the time set in the hour/minute/second spinners. */
class DateTimeDialogTest {

	/**
	 * Walks depth first in child order and also descends into matching containers, so list indexes
	 * follow layout order: the first spinner found is taken as the hour and the second as the
	 * minute.
	 */
	private static <T extends Component> void collect(Container parent, Class<T> type, List<T> found) {
		for (Component c : parent.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container inner)
				collect(inner, type, found);
		}
	}

	@Test
	void okTakesTheDayAndTheSpinnersTime() {
		Calendar start = Calendar.getInstance();
		start.set(2024, Calendar.MARCH, 5, 10, 20, 30);
		DateTimeDialog dialog = new DateTimeDialog(DateTimeDialog.MODE_BOTH, start.getTime(), false);
		List<JSpinner> spinners = new ArrayList<>();
		collect(dialog.getContentPane(), JSpinner.class, spinners);
		spinners.get(0).setValue(7);
		spinners.get(1).setValue(45);
		List<JButton> buttons = new ArrayList<>();
		collect(dialog.getContentPane(), JButton.class, buttons);
		// The second-to-last button in tree order is taken to be OK.
		buttons.get(buttons.size() - 2).doClick();

		assertTrue(dialog.isConfirmed());
		Calendar picked = Calendar.getInstance();
		picked.setTime(dialog.getDate());
		assertEquals(5, picked.get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.MARCH, picked.get(Calendar.MONTH));
		assertEquals(7, picked.get(Calendar.HOUR_OF_DAY));
		assertEquals(45, picked.get(Calendar.MINUTE));
		assertEquals(30, picked.get(Calendar.SECOND));
	}
}
