/*
 * Wraps one Settings3 reference, which is set at construction and only read afterwards.
 */
package unnamed;

/** Holds a {@link Settings3} reference. */
public class SettingsHolder {
    private Settings3 settings =null;

    public SettingsHolder(Settings3 settings) {
        this.settings = settings;
    }

    public Settings3 getSettings() {
        return settings;
    }


}
