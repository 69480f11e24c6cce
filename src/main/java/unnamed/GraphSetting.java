package unnamed;

/** Developer settings of the point-cloud renderer ({@link GraphViewSettings}). */
public enum GraphSetting implements PropertyKey {
    /**
     * Each setting carries the property type its editor uses. getType returns it instead of the
     * interface's default.
     */
    METHOD(PropertyType.ENUMERATION),
    WALK_METHOD(PropertyType.ENUMERATION),
    OLD_SORT(PropertyType.BOOLEAN),
    RANGE_START(PropertyType.INTEGER),
    RANGE_END(PropertyType.INTEGER),
    OVERLAP(PropertyType.SCALE),
    INFLATE(PropertyType.SCALE),
    GO_BEHIND(PropertyType.SCALE),
    BY_TAN(PropertyType.BOOLEAN),
    MAX_POINTS(PropertyType.INTEGER),
    HISTO_POINTS(PropertyType.BOOLEAN),
    HISTO_SPIKES(PropertyType.PERCENTAGE),
    HISTO(PropertyType.STRING_LOG),
    FREEZE_UPDATE(PropertyType.BOOLEAN),
    SHOW_FRUSTUM(PropertyType.BOOLEAN),
    SHOW_BB(PropertyType.BOOLEAN),
    COLORIZE_NODES(PropertyType.BOOLEAN),
    PERF(PropertyType.STRING_LOG);

    private final PropertyType type;

    GraphSetting(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }

    /**
     * @param key any property key
     * @return the setting the key stands for, or null when it is no setting
     */
    public static GraphSetting fromKey(PropertyKey key) {
        // A null key gives null without calling unwrap.
        return key == null ? null : key.unwrap(GraphSetting.class);
    }
}
