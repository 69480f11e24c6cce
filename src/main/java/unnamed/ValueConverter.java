package unnamed;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Precedence of the three axes of an axis matrix ({@link AxisSelectionPanel}): each axis has a different
 * status; giving an axis the status of another swaps the two.
 */
class ValueConverter {
    /**
     * Always a permutation of the three statuses, one per axis, indexed by the axis's ordinal.
     */
    private final AxisStatus[] statuses = {AxisStatus.PRIMARY, AxisStatus.SECONDARY, AxisStatus.TERTIARY};

    /** @return the status of the axis at the index (0 = u, 1 = v, 2 = w) */
    AxisStatus statusAt(int index) {
        return statuses[index];
    }

    /** @return the status of the axis */
    AxisStatus statusOf(AxisKind axis) {
        return statuses[axis.ordinal()];
    }

    /**
     * Gives an axis a status; the axis that had it takes the axis's old status.
     * @return the index of the axis that had the status (the axis's own index when nothing changed)
     */
    int assign(AxisKind axis, AxisStatus status) {
        int own = axis.ordinal();
        for (int i = 0; i < statuses.length; i++) {
            if (statuses[i] == status) {
                // A swap, so no two axes ever share a status. When i equals own, nothing changes.
                statuses[i] = statuses[own];
                statuses[own] = status;
                return i;
            }
        }
        return own;
    }

    /** @return the axes from primary to tertiary */
    AxisKind[] getOrder() {
        AxisKind[] order = AxisKind.values();
        // A fresh array on each call, sorted by the statuses' enum order: statuses (SECONDARY,
        // PRIMARY, TERTIARY) give v, u, w.
        Arrays.sort(order, Comparator.comparing(this::statusOf));
        return order;
    }
}
