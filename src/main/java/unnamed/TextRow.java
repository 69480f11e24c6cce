package unnamed;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One row of the licence's feature list: the feature's name and, for a counted feature, how many of its allowed
 * uses are taken. A feature the licence does not count (null) shows as not available.
 */
public class TextRow extends JPanel {
    private static final long serialVersionUID = 1L;

    private final JLabel nameLabel = new JLabel();
    private final JLabel countLabel = new JLabel();

    public TextRow(LicenseMeter meter) {
        super(new BorderLayout(10, 0));
        setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        add(nameLabel, BorderLayout.CENTER);
        add(countLabel, BorderLayout.EAST);
        // A null meter gives a row with a dash for the name and zero counts.
        if (meter == null) {
            nameLabel.setText("-");
            countLabel.setText("0 / 0");
            // Disabling the panel does not grey its labels; Swing does not pass setEnabled on to
            // children.
            setEnabled(false);
        } else {
            nameLabel.setText(meter.getName());
            // Shown as used / allowed, for example "3 / 10" when three of ten uses are taken.
            countLabel.setText(meter.getUsed() + " / " + meter.getAllowed());
        }
    }
}
