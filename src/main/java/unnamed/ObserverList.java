package unnamed;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observers of the properties of a context, by property key. Notifying a key calls its observers with the
 * key's {@link Observable} (this list's per-key source) and the value.
 */
public class ObserverList {
    private final Map<PropertyKey, List<Observer>> observers = new ConcurrentHashMap<>();
    /**
     * One source serves every key, so an observer can't tell the key from the source argument.
     */
    private final Observable source = new Observable();

    /** Adds an observer of a key (once). */
    public void addObserver(PropertyKey key, Observer observer) {
        if (key == null || observer == null) {
            return;
        }
        // The list stays in the map even after its last observer is removed.
        List<Observer> list = observers.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
        // Duplicates are judged by equals, so an observer equal to one already listed isn't added
        // again.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    /** Removes an observer of a key. */
    public void removeObserver(PropertyKey key, Observer observer) {
        List<Observer> list = key == null ? null : observers.get(key);
        if (list != null) {
            list.remove(observer);
        }
    }

    /**
     * Tells the observers of a key that its value changed.
     * @param key the property
     * @param value the new (or, as the caller decides, old) value
     */
    public void notifyObservers(PropertyKey key, Object value) {
        List<Observer> list = key == null ? null : observers.get(key);
        if (list != null) {
            // The loop runs over a snapshot, so observers added or removed during a notification
            // don't change this pass.
            for (Observer observer : list) {
                observer.update(source, value);
            }
        }
    }

    /** @see #addObserver(PropertyKey, Observer) */
    public void add(PropertyKey key, Observer observer) {
        addObserver(key, observer);
    }

    /** @see #removeObserver(PropertyKey, Observer) */
    public void remove(PropertyKey key, Observer observer) {
        removeObserver(key, observer);
    }

    /** @see #notifyObservers(PropertyKey, Object) */
    public void notifyChanged(PropertyKey key, Object value) {
        notifyObservers(key, value);
    }

    /** @see #notifyObservers(PropertyKey, Object) */
    public void fire(PropertyKey key, Object value) {
        notifyObservers(key, value);
    }
}
