/*
 * Tests the window that lists failed checks. A CheckReportWriter collects LocatorNotFoundCheck
 * results against a project context, and the ItemWindow built from a CheckLookup groups the
 * failures by category. Components are found by type through ComponentSearch.find, which fills and
 * returns the list it is given. The window size is polled because the window system may apply it
 * after packing.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.ComponentSearch.find;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicArrowButton;

import org.junit.jupiter.api.Test;

class ItemWindowTest {

    @Test
    void listsTheFailedChecksByCategoryAndClosesOnRequest() throws InterruptedException {
        Context3 project = new Context3(null);
        // Only ST-1 is a known candidate, so the checks for ST-8 and ST-9 fail.
        project.addCandidate(new Candidate(Paths.get("scans"), "ST-1", true));
        CheckReportWriter writer = new CheckReportWriter();
        writer.addResult(new LocatorNotFoundCheck("rooms.csv", 4, "ST-8", project));
        writer.addResult(new LocatorNotFoundCheck("rooms.csv", 5, "ST-9", project));
        writer.addResult(new LocatorNotFoundCheck("rooms.csv", 6, "ST-1", project)); // passes
        // toAbsolutePath makes the expected tooltip text match on systems where the literal is not
        // already absolute.
        java.nio.file.Path checked = Paths.get("/data/project/rooms.csv").toAbsolutePath();

        ItemWindow window = new ItemWindow(null, new CheckLookup(checked, 3, writer));

        List<Formats> groups = find(window.get().getContentPane(), Formats.class, new ArrayList<>());
        assertEquals(1, groups.size(), "only categories with failures are listed");
        assertEquals(Category.LOCATORCHECK_NOT_FOUND, groups.get(0).getGroup());
        // The group text joins the failure count 2, the file name and the failing rows 4 and 5.
        // Each part comes from Formats' own helpers, so the test does not hard-code the wording.
        assertEquals(Formats.formatCount(2) + Formats.formatKey("rooms.csv") + Formats.formatIds(List.of(4, 5)),
                groups.get(0).getText());
        assertTrue(find(window.get().getContentPane(), JLabel.class, new ArrayList<>()).stream()
                .anyMatch(label -> checked.toString().equals(label.getToolTipText())), "full path in a tooltip");

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // A third of the screen width by two thirds of its height; on a 1920 x 1080 screen that is
        // 640 x 720.
        Dimension wanted = new Dimension(screen.width / 3, 2 * screen.height / 3);
        // Up to 40 polls of 50 ms, about two seconds, before the final check.
        for (int wait = 0; wait < 40 && !wanted.equals(window.get().getSize()); wait++)
            Thread.sleep(50); // the X server may report the packed size back before the final one
        assertEquals(wanted, window.get().getSize());

        window.show();
        assertTrue(window.get().isVisible());
        // Arrow buttons belong to scroll bars or similar parts, so the first other button is the
        // Close button.
        find(window.get().getContentPane(), JButton.class, new ArrayList<>()).stream()
                .filter(button -> !(button instanceof BasicArrowButton)).findFirst().get().doClick(); // Close
        assertFalse(window.get().isVisible());
        window.get().dispose();
    }

    @Test
    void aLookupWithoutReportWriterOpensAnEmptyListInDebugMode() {
        // Debug mode is static state, so finally switches it off again for later tests.
        MainFrame.setDebugMode(true);
        try {
            ItemWindow window = new ItemWindow(null, new CheckLookup(Paths.get("rooms.csv"), 0, null));
            assertTrue(find(window.get().getContentPane(), Formats.class, new ArrayList<>()).isEmpty());
            window.get().dispose();
        } finally {
            MainFrame.setDebugMode(false);
        }
    }
}
