package unnamed;

import geom.DoublePoint3;
import geom.FloatVector3;

public record ToleranceResult(String label, FloatVector3 reference, DoublePoint3 start,
						DoublePoint3 end, double tolerance) {
}
