/*
 * Bundles a list of Item2 members under a title, with no behaviour of its own.
 */
package unnamed;

import java.util.List;

public record NamedGroup(List<Item2> members, String title)
{
}
