package unnamed;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

/**
 * Asks for a number with a spinner in a modal dialog. Closing the dialog cancels it.
 */
public class SpinnerHolder {

    final JSpinner spinner;
    final JOptionPane optionPane;

    public SpinnerHolder(int value, int min, int max, int step) {
        spinner = new JSpinner(new SpinnerNumberModel(value, min, max, step));
        optionPane = new JOptionPane(spinner, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
    }

    /**
     * Shows the dialog until the user answers.
     *
     * @return the chosen number, or null when the dialog was cancelled or closed
     */
    public Integer ask(Component parent, String title) {
        JDialog dialog = new JDialog(JOptionPane.getFrameForComponent(parent), title, true);
        dialog.setContentPane(optionPane);
        // The window's close box is left to CancelOnCloseListener, so closing goes through the
        // cancel path rather than plain hiding.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new CancelOnCloseListener(this));
        PropertyChangeListener hide = (PropertyChangeEvent e) -> dialog.setVisible(false);
        // Resets the answer left by an earlier ask on this reused pane. Otherwise answer() could
        // see an old OK, and a repeated value might fire no change.
        optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
        // Any value the pane takes hides the dialog. The modal setVisible(true) below then
        // returns.
        optionPane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, hide);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        // Modal: blocks here until the listener hides the dialog.
        dialog.setVisible(true);
        dialog.dispose();
        // Removed because the pane is reused. A later ask would otherwise hide this disposed
        // dialog too.
        optionPane.removePropertyChangeListener(JOptionPane.VALUE_PROPERTY, hide);
        return answer();
    }

    /** The chosen number once the option pane has a value; null unless OK was chosen. */
    Integer answer() {
        Object chosen = optionPane.getValue();
        // The value is an Integer only when an option button was pressed. Cancel, closing and the
        // reset value all give null.
        if (chosen instanceof Integer option && option == JOptionPane.OK_OPTION) {
            return ((Number) spinner.getValue()).intValue();
        }
        return null;
    }
}
