package unnamed;

import geom.TransformMatrix;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * One X/Y/Z row of a form, as {@link TimeUtil#addMeasureRow} lays it out: its label, the three fields of the
 * translation of the row's matrix and, when the row shows differences, the labels with each field's change from it.
 */
public class MeasureRow {
	JLabel label;
	String title;
	boolean showDiff;
	TransformMatrix matrix;
	JTextField xField;
	JTextField yField;
	JTextField zField;
	JLabel xDiffLabel;
	JLabel yDiffLabel;
	JLabel zDiffLabel;

	/** Puts the fields back to the translation of the row's matrix (empty without one) and clears the change labels. */
	public void reset() {
		// A row without a matrix shows empty fields; values are truncated to thousandths.
		xField.setText(matrix == null ? "" : "" + TimeUtil.truncateToThousandths(matrix.m03));
		yField.setText(matrix == null ? "" : "" + TimeUtil.truncateToThousandths(matrix.m13));
		zField.setText(matrix == null ? "" : "" + TimeUtil.truncateToThousandths(matrix.m23));
		for (JLabel diff : new JLabel[] { xDiffLabel, yDiffLabel, zDiffLabel }) {
			if (diff != null) {
				// Rows that show no differences leave these labels null, and those are skipped.
				diff.setText(title + "0.0");
			}
		}
	}

	public void setEditable(boolean editable) {
		xField.setEditable(editable);
		yField.setEditable(editable);
		zField.setEditable(editable);
	}

	public void setVisible(boolean visible) {
		for (JComponent c : new JComponent[] { label, xField, yField, zField, xDiffLabel, yDiffLabel, zDiffLabel }) {
			if (c != null) {
				c.setVisible(visible);
			}
		}
	}

	/**
	 * Links the other row to this one: an edit of one of this row's fields moves the other row's field by the
	 * same amount, so the two keep the offset they have now.
	 */
	public void linkTo(MeasureRow other) {
		link(xField, other.xField);
		link(yField, other.yField);
		link(zField, other.zField);
	}

	private static void link(JTextField source, JTextField target) {
		// The array lets the listener keep the source's previous value; it starts from the current
		// text, or NaN when that is no number.
		final float[] last = { parse(source) };
		source.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { changed(); }
			public void removeUpdate(DocumentEvent e) { changed(); }
			public void changedUpdate(DocumentEvent e) { changed(); }
			private void changed() {
				float now = parse(source);
				// Text that is no number yet (empty, a lone "-") is ignored and the previous value
				// is kept, so going 1.0, then "", then 1.5 moves the target by 0.5.
				if (Float.isNaN(now)) {
					return;
				}
				float other = parse(target);
				// Without a number in the target or a previous number, nothing moves, but the new
				// value is still remembered.
				if (!Float.isNaN(other) && !Float.isNaN(last[0])) {
					// Example: target 5, previous 2, now 3 gives 6.
					String moved = "" + TimeUtil.truncateToThousandths(other + now - last[0]);
					// The target is set after this event, not from inside the document's
					// notification.
					SwingUtilities.invokeLater(() -> target.setText(moved));
				}
				last[0] = now;
			}
		});
	}

	/**
	 * Any text Float cannot read, the empty one included, gives NaN.
	 */
	private static float parse(JTextField field) {
		try {
			return Float.parseFloat(field.getText());
		} catch (NumberFormatException e) {
			return Float.NaN;
		}
	}
}
