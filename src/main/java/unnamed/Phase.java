package unnamed;

/** Phase of a background detection job: detect, propagate, texturing. */
public enum Phase {
    /**
     * Declaration order gives the ordinals; reordering changes any stored ordinal.
     */
    DETECT,
    PROPAG,
    TEXTURING
}
