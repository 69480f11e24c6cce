/*
 * Groups an origin Transform with a from point and a to point, with no logic of its own.
 */
package unnamed;

import annotations.NotNull;

import geom.Point2;

record Transform2(@NotNull Transform origin, Point2 from, Point2 to)
{
}
