/*
 * Tests whether a single image request satisfies some selection condition.
 */
package unnamed;

public interface ItemFilter
{
	boolean matches(ImageRequest item);
}
