/*
 * Holds Runnable listeners and runs each of them, in registration order, when runAll is called.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RunnableRegistry implements RunnableRegistrar {
    public RunnableRegistry() {
        listeners = new CopyOnWriteArrayList<>();

        if (Flags4.isReady()) {
            setName("");
        }
    }

    /**
     * Copy-on-write list, so a listener may register or unregister during runAll without breaking
     * the loop.
     */
    private final List<Runnable> listeners;

    @Override
    public void register(Runnable listener) {
        listeners.add(listener);
    }

    @Override
    public void unregister(Runnable listener) {
        listeners.remove(listener);
    }

    public void runAll() {
        String currentName = getName();

        if (currentName == null) {
            Flags4.setToggled(!Flags4.isToggled());
        }

        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    /**
     * Shared by every instance; the static block below sets it when unset, so it stays non-null
     * unless setName passes null.
     */
    private static String name;

    static {
        if (getName() == null) {
            setName("");
        }
    }

    public static void setName(String name) {
        RunnableRegistry.name = name;
    }

    public static String getName() {
        return name;
    }
}
