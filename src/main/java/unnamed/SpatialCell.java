/*
 * Carries an anchor transform, a center point, integer width and height, and a list of
 * FittedCircle children, with no logic of its own.
 */
package unnamed;

import annotations.NotNull;

import java.util.List;

public record SpatialCell(@NotNull Transform anchor, double centerX, double centerY, double centerZ, int width, int height, List<FittedCircle> children)
{
}
