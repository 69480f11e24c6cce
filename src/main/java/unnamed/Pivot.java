package unnamed;

import javax.swing.JButton;

/** The pivot button of an item's action panel: switches the item between its own pivot and the centre of its bounds. */
public final class Pivot {

    /**
     * The button is enabled only for Node7 items; for other archives it shows disabled.
     */
    public static final ActionFactory<Archive, ButtonFactory> factory = EvalContext.createAction(PropertyType.BUTTON,
            "pivot",
            archive -> new ButtonFactory(Message2.EMPTY, (Message2) null, (String) null, Integer.valueOf(16),
                    archive instanceof Node7 ? EditMode.ENABLED : EditMode.DISABLED, Boolean.valueOf(true),
                    JButton.class),
            (archive, context) -> {
                // For any other archive the click does nothing and reports false.
                if (!(archive instanceof Node7 node)) {
                    return false;
                }
                // Each click flips between the centre of the bounds and the item's own pivot.
                node.setPivotFlag(!node.isCenterPivot(), true);
                return true;
            },
            archive -> archive instanceof Node7 ? EditMode.ENABLED : EditMode.DISABLED);

    private Pivot() {
    }
}
