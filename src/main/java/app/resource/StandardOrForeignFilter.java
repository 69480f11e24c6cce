/*
 * Accepts only the standard and foreign point formats.
 */
package app.resource;

import unnamed.Filter;

class StandardOrForeignFilter implements Filter {

	@Override
	public boolean test(PointFormat f) {

		return f == PointFormat.STANDARD || f == PointFormat.FOREIGN; }
}
