/*
 * Value record of a center, a normal, a count and a LevelFlag, compared field by field.
 */
package unnamed;

import geom.DoublePoint3;

record LevelSpec(DoublePoint3 center, DoublePoint3 normal, int count, LevelFlag enabled)
{}
