/*
 * Pairs two edit modes as an ordered first and second value.
 */
package unnamed;

record AccessModePair(EditMode first, EditMode second) {
}
