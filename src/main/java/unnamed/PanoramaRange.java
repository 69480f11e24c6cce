package unnamed;

/** The rendering range of a panorama scene; a refresh makes it be drawn again. */
public class PanoramaRange extends SizeRange {

    /** Marks the scene as not yet drawn, so that the next frame draws it again. */
    public void refresh() {
        // Nothing is drawn in this call; the next frame does it.
        setReady(false);
    }
}
