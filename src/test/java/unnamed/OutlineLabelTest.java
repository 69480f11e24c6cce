package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/** A passing message shows on the label and, after its time, the label shows its former text again. */
class OutlineLabelTest {

    @Test
    void aMessageShowsAndThenGivesWayToTheFormerText() throws Exception {
        OutlineLabel label = new OutlineLabel("Idle");
        label.setLabelFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        // The message is shown for a time of 1, after which the label returns to "Idle".
        label.showText("Saved", 1, null, Color.RED, null, null);
        assertEquals("Saved", label.getText());
        assertTrue(label.isVisible());
        // The test polls for up to 5 s rather than sleeping a fixed time, since the restore comes
        // later.
        long end = System.currentTimeMillis() + 5000;
        while (!"Idle".equals(label.getText()) && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertEquals("Idle", label.getText());
    }
}
