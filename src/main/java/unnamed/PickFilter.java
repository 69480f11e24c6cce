/*
 * Accepts an entity for picking only when it is a Node7 that is not a PointCloudImport, Hit's
 * string table is non-null, and the node reports itself pickable by the capture source.
 */
package unnamed;

import java.util.function.Predicate;

class PickFilter implements Predicate<EntityFilter> {
    private final CaptureSource model;

    PickFilter(CaptureSource model) {
        this.model = model;
    }

    @Override
    public boolean test(EntityFilter filter) {
        String[] table = Hit.getStringTable();
        if (filter instanceof Node7 node && table != null) {
            if (filter instanceof PointCloudImport) {
                return false;
            }

            return node.isPickableBy(model, true, true);
        } else {
            return false;
        }
    }
}
