package unnamed;

/**
 * What a value event ({@link ValueHolder2}) reports about its key item: SceneViewPanel redraws the selected item's
 * outline when its detection has finished.
 */
public enum ValueOwner {
    /** The detection run on the item has finished; its value holds the result. */
    DETECTION_FINISHED
}
