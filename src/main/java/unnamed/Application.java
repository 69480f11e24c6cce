package unnamed;

import java.awt.Component;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The life of the running program: whether it is up (running) or shutting down (stopping), which view each
 * window part belongs to, and the menus registered for the elements they act on.
 */
public final class Application {
    /**
     * Volatile, so a change made on one thread is seen by the others. isRunning() is false while
     * stopping is set, even when running is true.
     */
    private static volatile boolean running;
    private static volatile boolean stopping;
    /**
     * With weak keys, a window part or element that is no longer held elsewhere drops out without
     * being unregistered. Access is synchronized because WeakHashMap is not thread-safe.
     */
    private static final Map<Component, Measure2> VIEWS = new WeakHashMap<>();
    private static final Map<Object, Menu> MENUS = new WeakHashMap<>();

    private Application() {
    }

    /** The context of the running program (its windows, views and settings). */
    public static AppContext3 getContext() {
        return AppContext3.getContext();
    }

    public static boolean isRunning() {
        return running && !stopping;
    }

    public static boolean isStopping() {
        return stopping;
    }

    /** The main window is up. */
    public static void setRunning(boolean value) {
        running = value;
        // Starting again clears a stop left from before, so isRunning() turns true.
        if (value) {
            stopping = false;
        }
    }

    /** The program has started to shut down. */
    public static void setStopping(boolean value) {
        stopping = value;
    }

    /** Records which view a window part shows. */
    public static synchronized void registerView(Component component, Measure2 view) {
        VIEWS.put(component, view);
    }

    /** The view a component belongs to: that of the nearest registered part holding it; ALL when none. */
    public static synchronized Measure2 viewFor(Component component) {
        // Walks up the parents, so the nearest registered holder wins; a null component gives ALL.
        for (Component c = component; c != null; c = c.getParent()) {
            Measure2 view = VIEWS.get(c);
            if (view != null) {
                return view;
            }
        }
        return Measure2.ALL;
    }

    /** Records the menu shown for an element. */
    public static synchronized void registerMenu(Object element, Menu menu) {
        MENUS.put(element, menu);
    }

    /** The menu registered for the first of the elements; none when there is none. */
    public static synchronized Menu findMenu(List<?> elements, Component component) {
        if (elements == null || elements.isEmpty()) {
            return null;
        }
        // Only the first element is looked up; the others do not change the menu.
        return MENUS.get(elements.get(0));
    }
}
