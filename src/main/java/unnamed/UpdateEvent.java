package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Tells listeners that a model was updated, with the items it now holds. */
public class UpdateEvent {
    private final boolean partial;
    private List<?> items = new ArrayList<>();

    public UpdateEvent(boolean partial) {
        this.partial = partial;
    }

    public UpdateEvent withItems(List<?> items) {
        // Copied, so later changes to the caller's list don't show in the event. A null list
        // throws.
        this.items = new ArrayList<>(items);
        return this;
    }
}
