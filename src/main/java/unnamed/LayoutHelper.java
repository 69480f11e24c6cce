package unnamed;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/** Constraints of the grid-bag layouts of the side panels ({@link BasePanel}). */
final class LayoutHelper {

    private LayoutHelper() {
    }

    /** @return constraints that put a component alone in the cell at column x, row y, with a small margin */
    static GridBagConstraints createConstraints(int x, int y) {
        // The other fields keep their defaults: no stretching, weight 0, centred in the cell.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.insets = new Insets(2, 2, 2, 2);
        return constraints;
    }
}
