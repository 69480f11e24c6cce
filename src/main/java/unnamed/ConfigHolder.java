/*
 * Carries one Settings3 owner, set at construction, as the event handed to LifecycleListener
 * callbacks.
 */
package unnamed;

public class ConfigHolder {

    private Settings3 owner = null;

    public ConfigHolder(Settings3 owner) {
        this.owner = owner;
    }

    public Settings3 getOwner() {
        return this.owner;
    }

}
