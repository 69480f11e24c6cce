package unnamed;

import java.util.HashMap;
import java.util.Map;

/** The documents of a context, by node id, that pass its filter. */
public class FilteredDocuments {
    private final Map<Long, Document3> filtered = new HashMap<>();

    public Map<Long, Document3> getFiltered() {
        // This is the map itself, so callers change the filtered set directly.
        return filtered;
    }
}
