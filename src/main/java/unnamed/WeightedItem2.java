/*
 * Value record tying a PointState to a CachedShape with a double weight.
 */
package unnamed;

record WeightedItem2(PointState item, CachedShape owner, double weight) {}
