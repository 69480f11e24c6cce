/*
 * Holds a parameter t between two coordinates and computes the point at from + t × (to − from) on
 * each axis; t = 0.5 gives the midpoint.
 */
package unnamed;

import annotations.NotNull;

import geom.Coordinate;
import geom.DoublePoint3;

public record Interpolation(int index, double start, double t, @NotNull Coordinate from, @NotNull Coordinate to)
{
    public DoublePoint3 interpolate() { return new DoublePoint3(
            this.from.x() + this.t * (this.to.x() - this.from.x()),
            this.from.y() + this.t * (this.to.y() - this.from.y()),
            this.from.z() + this.t * (this.to.z() - this.from.z())
    ); }
}
