/*
 * Contract for adding and removing Runnable listeners from a registry.
 */
package unnamed;

public interface RunnableRegistrar {
    void register(Runnable listener);
    void unregister(Runnable listener);
}
