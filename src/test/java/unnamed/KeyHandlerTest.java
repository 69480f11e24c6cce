/*
 * Tests a value spinner's number editor against a one-element measurement array that acts as its
 * store: the first lambda reads the value and the second writes it back. Key and focus events are
 * delivered by calling the editor's own listeners directly, so no window or real focus is needed.
 * Each test starts from 12.5 m because JUnit creates a new instance for every test method.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class KeyHandlerTest {

    /**
     * This array is the spinner's only storage, so reading stored[0] shows what the editor
     * committed.
     */
    private final Measurement<DisplayItem>[] stored = new Measurement[] {new Measurement<DisplayItem>(LengthUnit.METRE, 12.5)};
    private final ValueSpinner spinner = new ValueSpinner(null, new ComponentBinder(null, null, EditMode.ENABLED, JTextField.class),
            () -> stored[0], value -> stored[0] = value);
    private final NumberEditor editor = spinner.getEditor();

    /**
     * Puts the caret back on the same digit before every event, so each step acts on the same
     * decimal place.
     */
    private void key(int id, int code, int modifiers) {
        editor.setCaretPosition(1); // on the units digit of "12.5 m"
        // Pressed and released events go to the matching listener method, while the other event
        // types are sent to keyReleased.
        KeyEvent event = new KeyEvent(editor, id, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED);
        for (KeyListener listener : editor.getKeyListeners()) {
            if (id == KeyEvent.KEY_PRESSED) listener.keyPressed(event);
            else listener.keyReleased(event);
        }
    }

    private void focus(boolean gained) {
        FocusEvent event = new FocusEvent(editor, gained ? FocusEvent.FOCUS_GAINED : FocusEvent.FOCUS_LOST);
        for (FocusListener listener : editor.getFocusListeners()) {
            if (gained) listener.focusGained(event);
            else listener.focusLost(event);
        }
    }

    @Test
    void arrowKeysStepTheDigitAtTheCaretScaledByCtrlAndShift() {
        // Up with no modifier adds 1 at the units digit, taking 12.5 to 13.5. Ctrl steps one place
        // lower, so 13.5 minus 0.1 gives 13.4. Shift steps one place higher, so 13.4 plus 10 gives
        // 23.4.
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_UP, 0);
        assertEquals(13.5, stored[0].getValue(), 1e-9);
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK);
        assertEquals(13.4, stored[0].getValue(), 1e-9);
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_UP, InputEvent.SHIFT_DOWN_MASK);
        assertEquals(23.4, stored[0].getValue(), 1e-9);

        // Text typed but not committed is dropped on Escape, which is sent here as a release, and
        // the stored 23.4 comes back.
        editor.setText("99");
        key(KeyEvent.KEY_RELEASED, KeyEvent.VK_ESCAPE, 0);
        assertTrue(editor.getText().startsWith("23"), "Esc brings the value back: " + editor.getText());
    }

    @Test
    void theWheelStepsOnlyWhileTheFieldHasFocus() {
        editor.setCaretPosition(1);
        // A wheel rotation of -1 counts as one step up at the caret's digit.
        MouseWheelEvent up = new MouseWheelEvent(editor, MouseEvent.MOUSE_WHEEL, 0, 0, 0, 0, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1);
        spinner.getEditor().wheelListener.mouseWheelMoved(up);
        assertEquals(12.5, stored[0].getValue(), 1e-9, "no focus: the wheel is ignored");
        // The key filter is queried with null, and its answer follows focus: false before focus is
        // gained and again after it is lost.
        assertTrue(!editor.keyFilter.matches(null));

        focus(true);
        assertTrue(editor.keyFilter.matches(null), "keys go to the field while it is edited");
        spinner.getEditor().wheelListener.mouseWheelMoved(up);
        assertEquals(13.5, stored[0].getValue(), 1e-9);
        focus(false);
        assertTrue(!editor.keyFilter.matches(null));
    }
}
