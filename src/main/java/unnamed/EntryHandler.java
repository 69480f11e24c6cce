/*
 * Callback contract that reports a brightness and receives entries, each with a type, point,
 * direction and boxed float.
 */
package unnamed;

import geom.DoublePoint3;
import geom.FloatVector3;

public interface EntryHandler {
    public int getBrightness();
    public void addEntry(int type,
                         DoublePoint3 point,
                         FloatVector3 direction,
                         Box<Float> linePoint
                         );
}
