package unnamed;

/** A view that shows a {@link TreePresenter}'s items and is told when they change. */
public interface Selectable {
    void onModelUpdated(UpdateEvent e);

    /**
     * Forwards every event unchanged to onModelUpdated.
     */
    default void update(UpdateEvent e) {
        onModelUpdated(e);
    }
}
