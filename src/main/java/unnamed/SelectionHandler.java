/*
 * Decides whether an Event2 is accepted; only accepts must be implemented, since onSelection does
 * nothing unless overridden.
 */
package unnamed;

public interface SelectionHandler {

    boolean accepts(Event2 event);

    default void onSelection(AppearanceFactory root) {
    }
}
