/*
 * Carries the Settings3 store passed at construction and hands it out through getStore, with no
 * setter.
 */
package unnamed;

public class Context {

    private Settings3 store = null;

    public Context(Settings3 store) {
        this.store = store;
    }

    public Settings3 getStore() {
        return store;
    }
}
