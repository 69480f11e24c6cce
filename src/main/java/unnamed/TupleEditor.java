package unnamed;

/** Editor of a position, displacement, angle triple or 2-tuple: the coordinate fields of a {@link TransformPropertyPanel}. */
public class TupleEditor extends TransformPropertyPanel {

    public TupleEditor(ButtonItem item) {
        // Adds nothing; all the coordinate fields come from TransformPropertyPanel.
        super(item);
    }
}
