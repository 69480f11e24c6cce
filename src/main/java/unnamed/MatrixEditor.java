package unnamed;

/** Editor of an axis matrix: the axis drop-downs and fields of an {@link AxisSelectionPanel}. */
public class MatrixEditor extends AxisSelectionPanel {

    /**
     * Adds nothing of its own: the panel builds every control from the item.
     */
    public MatrixEditor(ButtonItem item) {
        super(item);
    }
}
