package unnamed;

import geom.DoublePoint3;

/** The region a region search grows from: the picked point and the search radius. */
public record SearchRegion(DoublePoint3 center, double radius) {
}
