/*
 * Immutable pairing of a DoublePoint3 with a double weight.
 */
package unnamed;

import geom.DoublePoint3;

record WeightedItem(
        DoublePoint3 item,double weight
){}
