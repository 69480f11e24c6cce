package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the map-feature lists that keep buffers for their items (ClMatrixBuffer): the list of features, its lifecycle
 * (initialize, onStart, onStop, releaseBuffers) and the listeners told when the list changes. Also the holder of the
 * shared state flags AbstractMapFeature reads; none are set.
 */
public abstract class Hooks {

    private static Flags4[] flags;

    /** The shared state flags; null while none are set. */
    public static Flags4[] getFlags() {
        return flags;
    }

    /** The listeners of one list, told when its items change. */
    public static class Actions {
        /**
         * Copy-on-write, so listeners may be added or removed while fireChange is iterating.
         */
        private final List<UpdateListener> listeners = new CopyOnWriteArrayList<>();

        public void addListener(UpdateListener listener) {
            // Nulls and duplicates are ignored, so each listener is told once per change.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void removeListener(UpdateListener listener) {
            listeners.remove(listener);
        }

        public void fireChange() {
            for (UpdateListener listener : listeners) {
                listener.onChange();
            }
        }

        public void clear() {
            listeners.clear();
        }
    }

    protected final List<AbstractMapFeature> features = new ArrayList<>();
    protected Actions actions;
    private boolean initialized;
    private boolean started;

    protected Hooks() {
    }

    /** Prepares the list; true once it is ready. */
    public synchronized boolean initialize() {
        // Always true; nothing is prepared beyond the flag.
        this.initialized = true;
        return true;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    /** Starts telling the listeners of changes. */
    public void onStart() {
        // Made once and kept across stop and start. onStop empties it, so listeners must be added
        // again after a restart.
        if (this.actions == null) {
            this.actions = new Actions();
        }
        this.started = true;
    }

    public boolean isStarted() {
        return this.started;
    }

    /** Replaces (reset) or extends the items. */
    public void setItems(List<AbstractMapFeature> items, boolean reset) {
        // Locks the list, not the object, so this does not contend with the synchronized
        // initialize.
        synchronized (this.features) {
            if (reset) {
                this.features.clear();
            }
            if (items != null) {
                for (AbstractMapFeature item : items) {
                    // Null items and items already held are skipped, so each item appears once.
                    if (item != null && !this.features.contains(item)) {
                        this.features.add(item);
                    }
                }
            }
        }
        // Listeners are told after the lock is released, even when nothing changed. Nothing is
        // told before onStart.
        this.fireChange();
    }

    /** Adds, removes or marks as modified one item; true where the list holds what the change asks for. */
    public boolean attachItem(AbstractMapFeature item, AttributeKind cursor) {
        if (item == null) {
            return false;
        }
        boolean result;
        synchronized (this.features) {
            if (cursor == AttributeKind.REMOVE) {
                result = this.features.remove(item);
            } else if (cursor == AttributeKind.ADD) {
                // Adding an item already held is not an error and leaves a single copy.
                result = this.features.contains(item) || this.features.add(item);
            } else {
                // Any other kind changes nothing; the result only says whether the item is held.
                result = this.features.contains(item);
            }
        }
        this.fireChange();
        return result;
    }

    /** The enabled items, in list order. */
    public List<AbstractMapFeature> collectFeatures() {
        List<AbstractMapFeature> result = new ArrayList<>();
        // A copy taken under the lock, so callers can walk it while the list changes.
        synchronized (this.features) {
            for (AbstractMapFeature feature : this.features) {
                if (feature.isEnabled()) {
                    result.add(feature);
                }
            }
        }
        return result;
    }

    /** Frees what the list holds beside its items; the subclasses free their buffers and call this. */
    public void releaseBuffers() {
    }

    /** Stops telling the listeners and frees the buffers. */
    public void onStop() {
        // started is cleared first, so fireChange tells no one from here on, release included.
        this.started = false;
        if (this.actions != null) {
            this.actions.clear();
        }
        this.releaseBuffers();
    }

    protected void fireChange() {
        if (this.started && this.actions != null) {
            this.actions.fireChange();
        }
    }
}
