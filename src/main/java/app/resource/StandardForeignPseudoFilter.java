/*
 * Accepts only the standard, foreign and pseudo point formats.
 */
package app.resource;

import unnamed.Filter;

class StandardForeignPseudoFilter implements Filter {

	@Override
	public boolean test(PointFormat f) {

		return f == PointFormat.STANDARD || f == PointFormat.FOREIGN || f == PointFormat.PSEUDO; }
}
