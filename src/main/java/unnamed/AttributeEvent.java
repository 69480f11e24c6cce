package unnamed;

import java.util.List;

/** Tells {@link StateListener}s that the items of a list were added, changed or removed; the kind and other details stand in its settings. */
public class AttributeEvent {
    private final String name;
    private final List<?> items;
    /**
     * One map per event. setProperty and getAttribute use it, and getAttributes and getSettings
     * return the same object.
     */
    private final Settings3 settings = new Settings3();

    public AttributeEvent(String name, List<?> items) {
        this.name = name;
        // The list is kept as given, not copied, so the caller's later changes show through.
        this.items = items;
    }

    public void setProperty(String key, Object value) {
        settings.put(key, value);
    }

    public Object getAttribute(String key) {
        return settings.get(key);
    }

    public Settings3 getAttributes() {
        return settings;
    }

    public Settings3 getSettings() {
        return settings;
    }
}
