package unnamed;

import javax.swing.JPanel;

import geom.DoubleVector3;

/**
 * One axis (column) of the axis matrix that {@link AxisSelectionPanel} edits: a direction editor bound to the panel's key of
 * that axis, whose edits the panel takes back through its own {@code set}.
 */
class AxisRow extends PropertyPanel {

    AxisRow(ButtonItem item, ValuePresenter presenter, JPanel panel) {
        super(item, presenter, panel);
    }

    /** @return the direction editor of the row */
    PointToolPanel getEditor() {
        return (PointToolPanel) getComponent();
    }

    /** @return the matrix column as the editor holds a value */
    Object toFieldValue(DoubleVector3 column) {
        return convertToValue(column);
    }

    /** Shows the direction in the editor without writing it back. */
    void showValue(Object value) {
        getEditor().setDirection((DoubleVector3) value);
    }

    /** Takes the row's state and value from the panel again (after the axis order changed). */
    void refresh(PropertyEvent event) {
        updateState(event);
    }
}
