/*
 * Single-method callback that returns the list of points for a given index.
 */
package unnamed;

import java.util.List;

import geom.DoublePoint3;

@FunctionalInterface
public interface ItemSupplier {
    public List<DoublePoint3> getItemsAt(int index);
}
