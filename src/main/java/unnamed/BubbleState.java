package unnamed;

/** How a rule-defined property is shown in a bubble or list: hidden, collapsed to its name, or shown in full. */
public enum BubbleState {
    /**
     * The constants run from least shown to most shown.
     */
    HIDE,
    COLLAPSED,
    SHOW
}
