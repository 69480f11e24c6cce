/*
 * Builds buttons in two ways: through the static createToggleButton with icon names and an action,
 * and through a ButtonFactory description whose createButton picks the class, mode and state
 * icons.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.Test;

/** The button toolkit of the toolbars and option panels. */
class ButtonFactoryTest {

    @Test
    void iconButtonRunsItsActionAndShowsItsStates() {
        AtomicInteger runs = new AtomicInteger();
        // The arguments are a null label, the name "grid", the icon names for on, rollover and
        // pressed, the action and the size 24.
        JRadioButton button = ButtonFactory.createToggleButton(null, "grid", "grid_on", "grid_over",
                "grid_pressed", null, null, ButtonFactory.createAction(runs::incrementAndGet), null, 24);

        // doClick runs the action once and toggles the selection.
        button.doClick();

        assertEquals(1, runs.get());
        assertTrue(button.isSelected(), "a toggle stays pressed");
        assertNotNull(button.getSelectedIcon());
        assertNotNull(button.getRolloverIcon());
        assertNull(button.getText(), "icon buttons show no text");
    }

    @Test
    void describedButtonTakesItsModeAndStateIcons() {
        // Two option icon names give entryCount 2, Boolean.TRUE makes the button start selected,
        // and JToggleButton.class picks the type.
        ButtonFactory description = new ButtonFactory(null, null, null,
                ButtonFactory.optionList("lock_open", "lock_closed"), 16, EditMode.READ_ONLY, Boolean.TRUE,
                JToggleButton.class, null, "lock", null);

        AbstractButton button = description.createButton();

        assertTrue(button instanceof JToggleButton);
        assertEquals("lock", button.getName());
        assertTrue(button.isSelected());
        // READ_ONLY still leaves the button enabled.
        assertTrue(button.isEnabled(), "read-only buttons are shown, not greyed out");
        assertNotNull(button.getSelectedIcon());
        assertEquals(2, description.entryCount);
    }
}
