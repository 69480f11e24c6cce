package unnamed;

import geom.TransformMatrix;

import javax.swing.JLabel;
import javax.swing.JTextField;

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
}
