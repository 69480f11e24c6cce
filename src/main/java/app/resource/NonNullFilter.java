/*
 * Accepts any point format except null.
 */
package app.resource;

import unnamed.Filter;

class NonNullFilter implements Filter {

	@Override
	public boolean test(PointFormat f) {

		return f != null; }
}
