/*
 * Holds an immutable pairing of a vector entry and an enabled flag.
 */
package unnamed;

import geom.DoubleVector3;

class Binding2 {
    final DoubleVector3 entry;
    final boolean enabled;

    Binding2(DoubleVector3 entry, boolean enabled) {
        this.entry = entry;
        this.enabled = enabled;
    }

}
