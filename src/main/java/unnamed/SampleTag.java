package unnamed;

/** Data a candidate view holds for sampling and scoring. */
public enum SampleTag {
    /** The position a hit is scored from (the view's location). */
    SCORE_DATA
}
