/*
 * Rejects the foreign, pseudo, no-point, skim and cleaned formats; accepts all others.
 */
package app.resource;

import unnamed.Filter;

class NotSpecialFilter implements Filter {

	@Override
	public boolean test(PointFormat f) {

		return !(f == PointFormat.FOREIGN || f == PointFormat.PSEUDO || f == PointFormat.NOPOINT || f == PointFormat.SKIM || f == PointFormat.CLEANED); }
}
