/*
 * Opens ButtonDialog subclasses with no parent and drives their button and Escape binding
 * directly. SampleDialog accepts input only while ready is set, and it records a call to onDismiss
 * in dismissed. That lets the first test tell a close through OK from a close through Escape. The
 * second test calls handleChange and checks that the rebuilt button row is laid out once queued
 * EDT work has run.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.stream.Stream;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ButtonDialogTest {
    /**
     * The property reads its value from the dialog's ready flag; its setter returns true whatever
     * it is given, and its edit mode is always ENABLED.
     */
    static final PropertyKey VISIBLE = EvalContext.create(PropertyType.BOOLEAN, "visible", (SampleDialog d) -> d.ready,
            (SampleDialog d, Boolean v) -> true, d -> EditMode.ENABLED);

    static class SampleDialog extends ButtonDialog {
        boolean ready, dismissed;

        protected boolean isActionEnabled() { return true; }
        protected ButtonType getButtonType() { return ButtonType.OK; }
        protected String getTitleKey() { return "sample"; }
        protected boolean canDismiss() { return ready; }
        protected void onDismiss() { dismissed = true; }
        public boolean isModal() { return false; }
        public Stream<PropertyKey> getPropertyKeys() { return Stream.of(VISIBLE); }
        public String getLabel() { return "sample"; }
    }

    /**
     * Shows the dialog and returns the first visible JDialog among all windows, so the previous
     * dialog must be hidden before another is opened, or the wrong one may be returned.
     */
    private static JDialog open(SampleDialog sample) {
        sample.show(null);
        return (JDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isVisible())
                .findFirst().orElseThrow();
    }

    @Test
    void closesOnlyWhenTheInputIsAcceptedOrOnEscape() {
        SampleDialog sample = new SampleDialog();
        JDialog dialog = open(sample);
        // The button row is taken as the first Box in the content pane.
        Box buttons = (Box) Arrays.stream(dialog.getContentPane().getComponents()).filter(c -> c instanceof Box)
                .findFirst().orElseThrow();
        Component[] row = buttons.getComponents();
        assertEquals(1, row.length, "an OK dialog has one button that checks the input");
        JButton close = (JButton) row[0];
        // ready is still false, so canDismiss refuses and the dialog must stay open.
        close.doClick();
        assertTrue(dialog.isVisible(), "refused input keeps the dialog open");
        sample.ready = true;
        close.doClick();
        // A close through an accepted OK must not call onDismiss, so dismissed stays false.
        assertFalse(dialog.isVisible());
        assertFalse(sample.dismissed);

        JDialog again = open(sample);
        // Runs the action bound to Escape on the root pane directly with a null event; this close
        // must call onDismiss.
        again.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)).actionPerformed(null);
        assertFalse(again.isVisible());
        assertTrue(sample.dismissed);
    }

    @Test
    void laysOutTheRebuiltButtonsWhenAPropertyChanges() throws Exception {
        SampleDialog sample = new SampleDialog() {
            public Stream<PropertyKey> getPropertyKeys() { return Stream.empty(); }
        };
        JDialog dialog = open(sample);
        sample.handleChange(VISIBLE, true, false);
        // Lets the work queued by handleChange run on the EDT before the button row is looked up.
        SwingUtilities.invokeAndWait(() -> { });
        Box buttons = (Box) Arrays.stream(dialog.getContentPane().getComponents()).filter(c -> c instanceof Box)
                .findFirst().orElseThrow();
        // A second flush gives any layout requested during the first one time to run before the
        // width is read.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(buttons.getComponent(0).getWidth() > 0, "the new button is laid out");
        dialog.dispose();
    }
}
