/*
 * Concrete AbstractMenu with nothing added, so it opens immediately when shown.
 */
package unnamed;

public class SimplePopupMenu extends AbstractMenu {
}
