package unnamed;

/** A tree element that knows what to do when it is dropped on a panorama panel. */
public interface PanelDroppable {

    /**
     * Called with the panel the element was dropped on.
     */
    void droppedOn(PovPanel panel);
}
