package unnamed;

/**
 * The memory (in GB of Java heap) below which the graphics settings are capped, from the highest threshold down.
 */
public enum MemoryThreshold {
    /**
     * Declared highest first, so values() walks the thresholds downward.
     */
    HIGH(4.0f),
    MEDIUM(2.0f),
    LOW(1.0f),
    VERYLOW(0.5f);

    private final float value;

    MemoryThreshold(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
