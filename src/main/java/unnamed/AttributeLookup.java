package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The clash check of the session: for each archive whose clash mode is on, an entry with its threshold; the
 * toolbar resets them, the scene view lets clashing items move while one is on. It also keeps the style
 * settings that line features of a node and kind look up.
 */
public class AttributeLookup implements TrackListener {
    private static final double DEFAULT_THRESHOLD = 0.01;
    private static AttributeLookup instance;
    /**
     * Static, so styles are shared by the session's lookup and by those from create(), and are
     * never removed. Keyed by identity: two equal node objects keep separate styles.
     */
    private static final Map<Node7, Map<String, Settings3>> styles = new IdentityHashMap<>();

    /**
     * Keeps the order in which targets were first seen. Unlike the static methods, access is not
     * synchronized.
     */
    private final Map<Object, Entry> entries = new LinkedHashMap<>();

    /** The clash state of one archive. */
    public static final class Entry {
        private final Object target;
        private boolean active;
        private double threshold = DEFAULT_THRESHOLD;

        Entry(Object target) {
            this.target = target;
        }

        public Object getTarget() {
            return target;
        }

        public boolean isActive() {
            return active;
        }

        public double getThreshold() {
            return threshold;
        }

        /** Turns the check off and restores the default threshold. */
        public void reset() {
            active = false;
            // The entry stays; flush() removes it once it is off.
            threshold = DEFAULT_THRESHOLD;
        }
    }

    /**
     * Synchronized so that threads racing here all get the same single lookup.
     */
    public static synchronized AttributeLookup getInstance() {
        if (instance == null) {
            instance = new AttributeLookup();
        }
        return instance;
    }

    /** A separate lookup (not the session's). */
    public static AttributeLookup create() {
        // Gets its own clash entries but shares the static styles.
        return new AttributeLookup();
    }

    /** The value named name of an object (its attribute), or null. */
    public static Object find(String name, Object parent) {
        return Cache.lookup(name, parent);
    }

    /** The style settings kept for a node and kind of feature, or null when none are kept. */
    public static synchronized Settings3 find(Node7 node, String kind) {
        Map<String, Settings3> byKind = styles.get(node);
        return byKind != null ? byKind.get(kind) : null;
    }

    /** Keeps style settings for a node and kind of feature. */
    public static synchronized void put(Node7 node, String kind, Settings3 settings) {
        // A second put for the same node and kind replaces the earlier settings.
        styles.computeIfAbsent(node, n -> new LinkedHashMap<>()).put(kind, settings);
    }

    private Entry entry(Object target) {
        // Any call makes an entry, so disable on an unknown target adds an entry that is off.
        return entries.computeIfAbsent(target, Entry::new);
    }

    public void enable(Object target) {
        entry(target).active = true;
    }

    public void disable(Object target) {
        entry(target).active = false;
    }

    /** Whether the clash check is on for any archive. */
    public boolean isEnabled() {
        for (Entry e : entries.values()) {
            if (e.active) {
                return true;
            }
        }
        return false;
    }

    public double getDefaultThreshold() {
        return DEFAULT_THRESHOLD;
    }

    /** Takes a rename option's clash mode and threshold for its archive. */
    public void update(RenameOptions options) {
        Entry e = entry(options.getTarget());
        e.active = options.isClashMode();
        e.threshold = options.getThreshold();
    }

    /** Drops the entries of archives that are gone (null). */
    public void refresh() {
        // LinkedHashMap accepts a null key, e.g. from enable(null). Only that entry is dropped
        // here.
        entries.keySet().removeIf(k -> k == null);
    }

    public Collection<Entry> getEntries() {
        // A new list each time, but the Entry objects in it are the live ones.
        return new ArrayList<>(entries.values());
    }

    /** Drops the entries that are off. */
    public void flush() {
        // Also drops entries that disable made or reset turned off.
        entries.values().removeIf(e -> !e.active);
    }
}
