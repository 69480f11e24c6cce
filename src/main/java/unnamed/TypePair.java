/*
 * Value record of a start and end Point2, equal when both points match.
 */
package unnamed;

import geom.Point2;

public record TypePair(Point2 startPoint, Point2 endPoint) {}
