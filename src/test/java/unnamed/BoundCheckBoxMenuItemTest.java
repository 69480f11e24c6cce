package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JCheckBoxMenuItem;

import org.junit.jupiter.api.Test;

/** A ticked menu entry hands the other state to its setting on a click and then shows the label of the new state. */
class BoundCheckBoxMenuItemTest {

    @Test
    void aClickFlipsTheBoundSettingAndItsLabel() {
        AtomicBoolean intersect = new AtomicBoolean(false);
        // The first message labels the false state and the second the true state; the setting
        // reads and writes the AtomicBoolean.
        Setting<Boolean> setting = Setting.create(new LiteralMessage("union"), new LiteralMessage("intersection"),
                intersect::set, intersect::get);
        JCheckBoxMenuItem item = (JCheckBoxMenuItem) setting.createComponent();
        assertEquals("union", item.getText());

        // Only a press is sent, so the setting flips on the press itself.
        item.dispatchEvent(new MouseEvent(item, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));

        assertTrue(intersect.get());
        assertTrue(item.isSelected());
        // The label follows the new state.
        assertEquals("intersection", item.getText());
    }
}
