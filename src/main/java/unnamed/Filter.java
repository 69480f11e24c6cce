package unnamed;

import app.resource.PointFormat;

/**
 * Tests a point format.
 */
public interface Filter
{

	/**
	 * Returns true if the given point format passes this filter.
	 */
	public boolean test(PointFormat pf);
}
