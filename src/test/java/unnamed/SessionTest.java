/*
 * Exercises the shared Session: selection changes and the events listeners receive, the single
 * running toolbar tool, and the main window's side panel as it follows the selection and writes
 * edits back to the selected item. Session.getInstance and App.getInstance are shared, so each
 * test resets state in a finally block with deselectAll, and the window tests dispose the frame on
 * the Swing event thread. Empty invokeAndWait calls wait until work queued on the event thread has
 * run before components are inspected.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class SessionTest {

    @Test
    void selectionChangesAreKeptAndToldToListeners() {
        Session session = Session.getInstance();
        List<ChangeEvent4> events = new ArrayList<>();
        // Collects every event in order so the last one can be checked after the selection moves.
        ContextListener2 listener = new ContextListener2() {
            @Override
            public void contextChanged(ChangeEvent4 event) {
                events.add(event);
            }
        };
        session.addListener(listener);
        try {
            Node7 first = new SphereObject(null, null);
            Node7 second = new SphereObject(null, null);
            Document3 document = new Document3(null);

            session.setSelection(first, document, true);
            // Selecting second replaces first instead of adding to it, as the removed and added
            // lists of the last event show.
            session.setSelection(second, document, true);
            assertSame(second, Session.getCurrentSelectedNode());
            assertSame(document, session.getActiveDocument());
            assertTrue(Session.isSelected(second));
            assertFalse(Session.isSelected(first));

            ChangeEvent4 last = events.get(events.size() - 1);
            assertEquals(ChangeType2.SELECTION_CHANGED, last.getType());
            assertEquals(List.of(first), last.getRemovedNodes());
            assertEquals(List.of(second), last.getAddedNodes());

            // Keeping the count lets the next call show that no event is sent when the same node
            // is selected again.
            int told = events.size();
            session.setSelection(second, document, true);
            assertEquals(told, events.size(), "an unchanged selection is not told again");

            // Deselecting the only node clears the selected node but leaves the active document in
            // place. Only deselectAll clears the document.
            session.deselect(second);
            assertNull(session.getSelectedNode());
            assertSame(document, session.getActiveDocument(), "the document stays selected");
            session.deselectAll();
            assertNull(session.getActiveDocument());
        } finally {
            session.removeListener(listener);
            // Deselecting in finally keeps the shared Session empty for the other tests even when
            // an assertion fails.
            session.deselectAll();
        }
    }

    @Test
    void startsOneToolbarToolAtATimeAndStopsIt() {
        Session session = Session.getInstance();
        PointTool first = new PointTool();
        PointTool second = new PointTool();
        // startAction returns true when the tool starts, and a fresh sphere is passed each time.
        assertTrue(session.startAction(first, new SphereObject(null, null), null));
        assertSame(first, session.getActiveAction());
        assertTrue(session.startAction(second, new SphereObject(null, null), null));
        assertSame(second, session.getActiveAction(), "a new tool takes the place of the running one");
        // stopAction(false) returns true here and leaves no active action.
        assertTrue(session.stopAction(false));
        assertNull(session.getActiveAction());
    }

    @Test
    void theMainWindowsSidePanelShowsThePageOfWhatTheSessionSelects() throws Exception {
        // runApp builds the main window. The empty invokeAndWait waits until that queued work has
        // run on the event thread.
        new App2().runApp(null, null, null);
        SwingUtilities.invokeAndWait(() -> { });
        App app = App.getInstance();
        Session session = Session.getInstance();
        try {
            Campaign campaign = new Campaign("site", Path.of("site"), false);
            Analysis box = new Analysis(null, campaign), other = new Analysis(null, campaign);
            box.setName("pump");
            session.setSelection(box, null, true);
            SwingUtilities.invokeAndWait(() -> { });
            // The side panel is the first PagePanel found by searching the frame's content pane.
            PagePanel side = ComponentSearch.find(app.getFrame().getContentPane(), PagePanel.class, new ArrayList<>()).get(0);
            assertTrue(texts(side).contains("pump"));

            // Selecting two items shows the page for the pair, so the single item's name "pump" no
            // longer appears in any text field.
            session.selectArchives(List.of(box, other), true, null); // the two items' page
            SwingUtilities.invokeAndWait(() -> { });
            assertFalse(texts(side).contains("pump"));
        } finally {
            session.deselectAll();
            SwingUtilities.invokeAndWait(app.getFrame()::dispose);
        }
    }

    @Test
    void theSidePanelsCheckBoxAndMeasuredFieldWriteToTheItem() throws Exception {
        new App2().runApp(null, null, null);
        SwingUtilities.invokeAndWait(() -> { });
        App app = App.getInstance();
        Session session = Session.getInstance();
        try {
            SphereObject ball = new SphereObject(null, new Campaign("site", Path.of("site"), false));
            ball.setSize(1, false);
            session.setSelection(ball, null, true);
            SwingUtilities.invokeAndWait(() -> { });
            PagePanel side = ComponentSearch.find(app.getFrame().getContentPane(), PagePanel.class, new ArrayList<>()).get(0);
            // The clicks and edits run on the event thread, as Swing components require.
            SwingUtilities.invokeAndWait(() -> {
                ComponentSearch.find(side, JCheckBox.class, new ArrayList<>()).get(0).doClick(); // SHOWNAME: the item's selected flag
                JTextField volume = ComponentSearch.find(side, JTextField.class, new ArrayList<>()).stream()
                        .filter(field -> field.getText().endsWith("u\u00b3")).findFirst().get();
                // 33.5103 is 4/3·π·2³, the volume of a sphere of radius 2. Committing it with
                // postActionEvent should resize the ball to the radius checked below.
                volume.setText("33.5103 u\u00b3");
                volume.postActionEvent();
            });
            // The check box click cleared the item's selected flag.
            assertFalse(ball.isSelected());
            assertEquals(2, ball.getRadius(false), 1e-3);
        } finally {
            session.deselectAll();
            SwingUtilities.invokeAndWait(app.getFrame()::dispose);
        }
    }

    private static List<String> texts(PagePanel panel) {
        // Collects the text of every JTextField inside the panel, in search order.
        return ComponentSearch.find(panel, JTextField.class, new ArrayList<>()).stream().map(JTextField::getText).toList();
    }
}
