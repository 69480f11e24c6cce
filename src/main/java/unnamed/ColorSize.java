package unnamed;

/**
 * The named colour profiles (zoom index, brightness level in percent, enabled) that the colour/scale panel offers
 * next to the user's own profile ({@link CustomColorProfile}). A theme copies a named profile before changing it.
 */
public enum ColorSize implements Switchable {
    /**
     * Each profile doubles the index of the one before; all start at level 100 and enabled.
     */
    SMALL(2, 100, true),
    MEDIUM(4, 100, true),
    POWERFUL(8, 100, true);

    /**
     * These fields are mutable though this is an enum, so a setter changes the one shared constant
     * for the whole program.
     */
    private String label;
    private int index;
    private int level;
    private boolean enabled;

    ColorSize(int index, int level, boolean enabled) {
        // The label starts as the constant's name until setLabel changes it.
        this.label = name();
        this.index = index;
        this.level = level;
        this.enabled = enabled;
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
}
