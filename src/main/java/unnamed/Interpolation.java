package unnamed;

import annotations.NotNull;

import geom.Coordinate;
import geom.DoublePoint3;

public record Interpolation(int index, double start, double t, @NotNull Coordinate from, @NotNull Coordinate to)
{
    public DoublePoint3 interpolate() { return new DoublePoint3(
            (double) ( this.from.getX() + this.t * (this.to.getX() - this.from.getX()) ),
            (double) ( this.from.getY() + this.t * (this.to.getY() - this.from.getY()) ),
            (double) ( this.from.getZ() + this.t * (this.to.getZ() - this.from.getZ()) )
    ); }
}
