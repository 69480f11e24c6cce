package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JList;

/**
 * Makes the view of a {@link Context} in the model editor's display: the entries of its store, one "key = value" line
 * each in key order; a context without a store shows the panel's settings.
 */
public class ContextHandler implements Resolver.Handler {

    private final Context context;
    private final Settings3 settings;

    public ContextHandler(Context context, Settings3 settings) {
        this.context = context;
        this.settings = settings;
    }

    /** The lines the view shows. */
    public List<String> getLines() {
        // The context's own store wins. A null context or store falls back to the panel's
        // settings, and with neither the list is empty.
        Settings3 store = context != null && context.getStore() != null ? context.getStore() : settings;
        List<String> lines = new ArrayList<>();
        if (store != null) {
            // Sorted keys keep the lines in the same order on every build.
            for (String key : store.sortedKeys()) {
                lines.add(key + " = " + store.get(key));
            }
        }
        return lines;
    }

    @Override
    public JComponent createView() {
        // The list is a snapshot of the lines. Later changes to the store show only in a newly
        // made view.
        return new JList<>(getLines().toArray(new String[0]));
    }
}
