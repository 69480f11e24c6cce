/*
 * An empty abstract subclass of ItemBuilder that adds no members.
 */
package unnamed;

public abstract class AbstractSharingActionProvider extends ItemBuilder {
}
