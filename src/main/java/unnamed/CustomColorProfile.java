package unnamed;

/**
 * A custom colour profile of the colour/scale panel (zoom index, brightness level, enabled), the one the user
 * makes when no preset fits.
 */
public class CustomColorProfile implements Switchable {
    private int index;
    private int level;
    private boolean enabled;
    /**
     * Empty rather than null for profiles built from numbers alone.
     */
    private String label = "";

    public CustomColorProfile() {
        // Defaults are index 0, level 100, enabled, with an empty label.
        this(0, 100, true);
    }

    public CustomColorProfile(int index, int level, boolean enabled) {
        this.index = index;
        this.level = level;
        this.enabled = enabled;
    }

    /** A copy of another profile (a preset or a custom one), that can then be changed. */
    public CustomColorProfile(Switchable other) {
        this(other.getIndex(), other.getLevel(), other.isEnabled());
        // The label is copied as well, so the copy shows the other profile's name until renamed.
        this.label = other.getLabel();
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    /** The profile itself: a custom profile stays custom even when its values equal a preset's. */
    @Override
    public Switchable self() {
        return this;
    }
}
