/*
 * Drives the schedule-entry window through its components, found by type in layout order. The
 * first text field takes the description, the first button opens the date dialog and the second
 * button saves.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static unnamed.ComponentSearch.find;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

/** The schedule-entry window: the typed description and the date picked in the date dialog are saved into the item group. */
class MainWindow3Test {

	@Test
	void savesTheDescriptionAndPickedDateIntoTheGroup() {
		ItemGroup3 group = new ItemGroup3(null);
		MainWindow3 window = new MainWindow3(null, group);
		find(window.getContentPane(), JTextField.class, new ArrayList<>()).get(0).setText("pour slab");
		List<JButton> buttons = find(window.getContentPane(), JButton.class, new ArrayList<>());
		// The first button's click may block while the date dialog is shown, so this timer fires
		// on the event thread while the dialog is open and confirms it.
		Timer confirm = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof DateTimeDialog d && d.isShowing()) {
					List<JButton> own = find(d.getContentPane(), JButton.class, new ArrayList<>());
					// The dialog's second-to-last button confirms the picked date.
					own.get(own.size() - 2).doClick();
				}
		});
		confirm.start();
		buttons.get(0).doClick();
		confirm.stop();
		buttons.get(1).doClick();

		assertEquals(1, group.getCount());
		Record5 entry = group.getItem();
		assertEquals("pour slab", entry.getDescription());
		// Only the year is compared, so the check does not depend on the exact moment picked.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), entry.getStart().get(Calendar.YEAR));
		// Repeated getItem calls return the same record object.
		assertSame(entry, group.getItem());
		window.dispose();
	}

	@Test
	void savesWithoutOpeningTheDateDialog() {
		ItemGroup3 group = new ItemGroup3(null);
		MainWindow3 window = new MainWindow3(null, group);
		find(window.getContentPane(), JTextField.class, new ArrayList<>()).get(0).setText("pour slab");
		// Saving without opening the date dialog still stores the description.
		find(window.getContentPane(), JButton.class, new ArrayList<>()).get(1).doClick();
		assertEquals("pour slab", group.getItem().getDescription());
		window.dispose();
	}
}
