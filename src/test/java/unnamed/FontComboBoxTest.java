package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * Typing in the font chooser completes the first family that starts with the text and selects the completed part.
 * (Choosing a font lists it again under a separator row whose layout constraint is a hidden string, unset here.)
 */
class FontComboBoxTest {

    @Test
    void typingCompletesTheFirstMatchingFamily() throws Exception {
        FontComboBox box = new FontComboBox();
        String family = box.fontFamilies.get(0);
        JTextField field = (JTextField) box.getEditor().getEditorComponent();
        field.setText("");
        field.getDocument().insertString(0, family.substring(0, 1).toLowerCase(), null);
        assertEquals(family.substring(0, 1).toLowerCase() + family.substring(1), field.getText());
        assertEquals(family.substring(1), field.getSelectedText());
    }

    @Test
    void choosingTheShownFontAgainLeavesTheNextChoiceWorking() {
        FontComboBox box = new FontComboBox();
        box.setRecentLimit(0);
        Object shown = box.getItemAt(0);
        Object next = box.getItemAt(1);
        assertSame(shown, box.getSelectedItem());
        box.selectFont(shown.toString());
        box.selectFont(next.toString());
        assertSame(next, box.getSelectedItem());
    }
}
