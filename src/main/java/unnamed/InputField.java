package unnamed;

import javax.swing.JLabel;
import javax.swing.JTextField;

import geometry.Surface;

/**
 * A named row of a form bound to a transform (a surface matrix), as {@link TimeUtil#addMeasureRow} lays it out for a
 * new history entry: its label, the text field of the entry's name and the position (X/Y/Z) of the transform.
 */
public class InputField {
	JLabel label;
	JTextField field;
	JLabel position;
	String title;
	Surface matrix;

	/** Shows the translation of the row's transform again. */
	public void refresh() {
		// With no transform, only the title is shown; otherwise the title is followed by the
		// translation column (m03, m13, m23), each to thousandths.
		position.setText(matrix == null ? title
				: title + TimeUtil.truncateToThousandths(matrix.m03) + ", " + TimeUtil.truncateToThousandths(matrix.m13)
						+ ", " + TimeUtil.truncateToThousandths(matrix.m23));
	}

	public void setEnabled(boolean enabled) {
		label.setEnabled(enabled);
		field.setEnabled(enabled);
		position.setEnabled(enabled);
	}

	/** Whether the name is to be typed in: the field takes input only while the row is selected. */
	public void setSelected(boolean selected) {
		// The field stays enabled when not selected; only setEnabled greys out all three parts.
		field.setEditable(selected);
	}
}
