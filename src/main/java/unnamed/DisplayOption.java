package unnamed;

/** Display switches that a custom rules file may set as symbols (see {@link RuleSetManager#shouldShow}). */
public enum DisplayOption {
    SHOW_EMPTY_BUBBLES,
    SHOW_EMPTY_PM,
    PULL_UP_ONLY_CHILD
}
