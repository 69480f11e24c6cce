/*
 * Tracks cached shapes against a size budget and evicts some when the running total reaches the
 * limit. addItem registers a shape with the flag true and adds its capacity to currentSize.
 * applyChanges takes (shape, flag) pairs: a true flag removes the shape at once, and a false flag
 * keeps it with the flag false. Only entries still flagged true can be evicted. Every removal goes
 * through removeItem, so currentSize falls only for shapes that report themselves loaded.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javafx.util.Pair;

public class CacheBudget {
    public static final boolean ENABLED = false;
    /**
     * Eviction threshold; applyChanges starts evicting once currentSize is greater than or equal
     * to this value.
     */
    public long maxSize = 0;
    private Map<CachedShape, Boolean> items = new HashMap<>();
    public long currentSize = 0;
    public static final long NANOS_PER_SECOND = 1000000000;
    /**
     * Static and shared by all budgets; it defaults to one second, expressed in nanoseconds.
     */
    public static long timeoutNanos = NANOS_PER_SECOND;
    private static CacheBudget instance;
    private static final String logMessage = decode("");

    // Reverses the XOR encoding applied to the class's string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 24;
                    break;
                case 1:
                    mask = 33;
                    break;
                case 2:
                    mask = 121;
                    break;
                case 3:
                    mask = 89;
                    break;
                case 4:
                    mask = 48;
                    break;
                case 5:
                    mask = 93;
                    break;
                default:
                    mask = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (57 ^ mask));
        }
        return new String(chars).intern();
    }

    public static CacheBudget getInstance() {
        return null;
    }

    public CacheBudget(long maxSize) {
        setMaxSize(maxSize);
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * A shape already in the map, under either flag, is ignored, so its capacity is never counted
     * twice.
     */
    public void addItem(CachedShape item) {
        if (items.containsKey(item)) {
            return;
        }
        items.put(item, true);
        currentSize += item.getCapacity();
    }

    public void queueItem(CachedShape item, boolean isVisible) {
        // This local list hides the items field, which is why applyChanges refers to the map as
        // this.items.
        List<Pair<CachedShape, Boolean>> items = new ArrayList<>();
        items.add(new Pair<>(item, isVisible));
        applyChanges(items);
    }

    public void applyChanges(List<Pair<CachedShape, Boolean>> items) {
        if (CollectionUtil.isEmpty((Collection) items)) {
            return;
        }
        for (Pair<CachedShape, Boolean> item : items) {
            boolean isVisible = item.getValue();
            CachedShape shape = item.getKey();
            if (isVisible) {
                removeItem(shape);
            } else {
                this.items.put(shape, false);
            }
        }
        // Example: currentSize 120 and maxSize 100 give freeUpSize 20. True-flagged shapes of
        // capacity 15 and 10 bring it to 5 and then to -5, so the loop stops after marking both.
        // At exactly the limit, freeUpSize starts at 0. HashMap iteration order is unspecified, so
        // which shapes go first is not fixed.
        if (currentSize >= maxSize) {
            List<CachedShape> markedForRemoval = new ArrayList<>();
            long freeUpSize = currentSize - maxSize;
            for (Map.Entry<CachedShape, Boolean> entry : this.items.entrySet()) {
                boolean isVisible = entry.getValue();
                CachedShape shape = entry.getKey();
                if (isVisible) {
                    markedForRemoval.add(shape);
                    freeUpSize -= shape.getCapacity();
                    if (freeUpSize < 0) {
                        Log.log.debug(logMessage);
                        break;
                    }
                }
            }
            // Removal waits until the entry-set loop has finished, because removing from the
            // HashMap while iterating it would throw ConcurrentModificationException.
            for (CachedShape shape : markedForRemoval) {
                removeItem(shape);
            }
        }
    }

    private void removeItem(CachedShape shape) {
        items.remove(shape);
        if (shape.isLoaded()) {
            // Capacity is read before clear(), so the amount subtracted does not depend on what
            // clear does to the shape.
            int capacity = shape.getCapacity();
            shape.clear();
            currentSize -= capacity;
        }
    }
}
