/*
 * Checks how a MenuEntry becomes a Swing menu item: its label, enabled state and bold font carry
 * over, and its height is MenuEntry.DEFAULT_HEIGHT. It also checks that
 * SizeLimitedCheckBoxMenuItem reports its maximum or minimum size as its preferred size when its
 * natural size lies outside them.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

class MenuItemFactoryTest {

    @Test
    void entryBecomesMenuItemWithItsHeightPaddingStateAndBoldFont() {
        MenuEntry entry = new ActionProperty("Print preview", true, (Icon) null, null).withEnabled(false);
        JMenuItem item = MenuItemFactory.createMenuItem(entry);

        assertEquals("Print preview", item.getText());
        assertFalse(item.isEnabled());
        assertTrue((item.getFont().getStyle() & Font.BOLD) != 0);
        // The expected width is a plain item's width for the same text plus DEFAULT_HEIGHT as
        // padding; a plain width of 90 and a height of 24 would give 114 by 24.
        int plainWidth = new JMenuItem("Print preview").getPreferredSize().width;
        assertEquals(new Dimension(plainWidth + MenuEntry.DEFAULT_HEIGHT, MenuEntry.DEFAULT_HEIGHT), item.getPreferredSize());
    }

    @Test
    void sizeLimitedCheckBoxKeepsPreferredSizeBetweenMinimumAndMaximum() {
        SizeLimitedCheckBoxMenuItem item = new SizeLimitedCheckBoxMenuItem("A rather long label", null);
        // With a long label and a 40 by 12 maximum, the preferred size comes out exactly as the
        // maximum.
        item.setMaximumSize(new Dimension(40, 12));
        assertEquals(new Dimension(40, 12), item.getPreferredSize());

        SizeLimitedCheckBoxMenuItem small = new SizeLimitedCheckBoxMenuItem("x", null);
        // A minimum larger than a one-letter item's natural size becomes its preferred size.
        small.setMinimumSize(new Dimension(300, 60));
        assertEquals(new Dimension(300, 60), small.getPreferredSize());
    }
}
