/*
 * Checks that SplitButton runs the main tool's action once per click. Picking the second entry
 * from the arrow's popup runs only that entry's handler. All Swing work runs on the event thread
 * through invokeAndWait, with one empty round between the steps because the popup opens after the
 * arrow click's own event.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A split button runs its main tool once a click; picking an alternative from its arrow's popup runs that one. */
class SplitButtonTest {

    @Test
    void theMainClickRunsOnceAndAPickedAlternativeRunsItsHandler() throws Exception {
        AtomicInteger first = new AtomicInteger();
        AtomicInteger second = new AtomicInteger();
        // The first factory carries its action from createAction. The second has none and gets its
        // handler from attach.
        ButtonFactory withAction = new ButtonFactory(new Message2("first"), Message2.EMPTY, null, (List<String>) null,
                32, EditMode.ENABLED, true, JButton.class, null, null, ButtonFactory.createAction(first::incrementAndGet));
        ButtonFactory withoutAction = new ButtonFactory(new Message2("second"), Message2.EMPTY, (Object) null, 32,
                EditMode.ENABLED, true, JButton.class); // as SplitButton.showDemo makes its items
        withoutAction.attach(e -> second.incrementAndGet());
        // A one-element array lets the lambda store the button it builds on the event thread.
        SplitButton[] split = new SplitButton[1];
        JFrame window = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            split[0] = new SplitButton(List.of(withAction, withoutAction), true, new Dimension(48, 32));
            window.add(split[0]);
            window.pack();
            window.setVisible(true);
            split[0].getMainButton().doClick();
            // The arrow click requests the popup, and the main click before it has already run the
            // first tool once.
            split[0].getArrowButton().doClick();
        });
        assertEquals(1, first.get());

        SwingUtilities.invokeAndWait(() -> { }); // the arrow opens the popup later
        SwingUtilities.invokeAndWait(() -> {
            // The open popup is the first element of the menu selection path. Its component 1 is
            // the item for the second factory.
            JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            ((JMenuItem) popup.getComponent(1)).doClick();
            window.dispose();
        });
        assertEquals(1, second.get());
        // first is still 1, so picking the alternative did not also run the main action.
        assertEquals(1, first.get());
    }
}
