package unnamed;

/** Tells {@link ImageListener}s about an image that was created, changed, deleted, moved or selected. */
public class ImageEvent extends java.util.EventObject {
    public ImageEvent(Object source) {
        super(source);
    }
}
