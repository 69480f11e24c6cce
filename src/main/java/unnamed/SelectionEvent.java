package unnamed;

import java.util.EventObject;

/** Tells that the selection of a view (its source) changed. */
public class SelectionEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    /**
     * The source is the view whose selection changed; EventObject throws on a null source.
     */
    public SelectionEvent(Object source) {
        super(source);
    }
}
