/*
 * Opens a ValueInputDialog on the event thread with defaults 150 and 20 and maxima 100 and 50. A
 * Swing timer finds the showing dialog, types 30 into the second spinner and presses OK. The
 * result must be 100 and 30: the first default is capped at its maximum and the second value is
 * the one typed.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

/** The value dialog keeps each default within its maximum and returns what the user typed in each spinner on OK. */
class ValueInputDialogTest {

    @Test
    void okReturnsTheSpinnersValuesWithDefaultsCappedAtTheirMaximum() throws Exception {
        // Timer actions run on the event thread, which the modal dialog keeps serving while
        // invokeAndWait blocks, so the timer can answer the dialog; it stops itself after
        // answering once.
        Timer answer = new Timer(200, e -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog dialog && dialog.isShowing()) {
                    List<Component> found = new ArrayList<>();
                    // collect adds a component before it searches inside it, so the option pane is
                    // at index 0 and the spinners inside it follow in order; index 2 is the second
                    // spinner.
                    collect(dialog, found);
                    ((JSpinner) found.get(2)).setValue(30);
                    ((JOptionPane) found.get(0)).setValue(JOptionPane.OK_OPTION);
                    ((Timer) e.getSource()).stop();
                }
            }
        });
        answer.start();
        // A one-element holder, since the lambda cannot assign to a local variable.
        Integer[][] result = new Integer[1][];
        SwingUtilities.invokeAndWait(() -> result[0] = new ValueInputDialog("values", false, null, null)
                .askValues(new String[] { "width", "height" }, new Integer[] { 150, 20 }, null, new Integer[] { 100, 50 }));
        assertArrayEquals(new Integer[] { 100, 30 }, result[0]);
    }

    /**
     * Recursively gathers option panes and spinners in component order, searching inside every
     * container, including the ones it adds.
     */
    private static void collect(Container c, List<Component> found) {
        for (Component child : c.getComponents()) {
            if (child instanceof JOptionPane || child instanceof JSpinner)
                found.add(child);
            if (child instanceof Container box)
                collect(box, found);
        }
    }
}
