/*
 * Tests SwingHelper's recursive enabling, which reaches components nested in inner panels and can
 * skip one component type, and its colour helpers.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class SwingHelperTest {
    @Test
    void switchesWholeSettingsPanelsAndLeavesTheExemptTypeAlone() {
        JPanel page = new JPanel(), files = new JPanel();
        JTextField path = new JTextField();
        JButton browse = new JButton();
        JCheckBox toggle = new JCheckBox();
        files.add(path);
        files.add(browse);
        page.add(toggle);
        page.add(files);

        SwingHelper.setEnabledRecursive(page, false);
        assertFalse(path.isEnabled());
        assertFalse(browse.isEnabled());
        assertFalse(toggle.isEnabled());

        // Re-enabling with JCheckBox exempt turns the nested text field and button back on, while
        // the check box keeps the disabled state from the first call.
        SwingHelper.setEnabledRecursiveByType(page, true, JCheckBox.class);
        assertTrue(path.isEnabled());
        assertTrue(browse.isEnabled());
        assertFalse(toggle.isEnabled(), "the exempt type keeps its state");
    }

    @Test
    void derivesColoursAndPicksReadableText() {
        // Dark grey gets white text and yellow, a light colour, gets black.
        assertEquals(Color.WHITE, SwingHelper.contrastingTextColor(Color.DARK_GRAY));
        assertEquals(Color.BLACK, SwingHelper.contrastingTextColor(Color.YELLOW));
        // Deriving towards blue from mid grey 128 raises blue above 128 and lowers red and green
        // below it.
        Color bluer = SwingHelper.deriveColor(new Color(128, 128, 128), ColorChannel.BLUE);
        assertTrue(bluer.getBlue() > 128 && bluer.getRed() < 128 && bluer.getGreen() < 128);
    }
}
