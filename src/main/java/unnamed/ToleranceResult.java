package unnamed;

import geom.DoubleTuple3;
import geom.FloatVector3;

public record ToleranceResult(String label, FloatVector3 reference, DoubleTuple3 start,
						DoubleTuple3 end, double tolerance) {
}
