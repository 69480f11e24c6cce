package unnamed;

/** The kind of a schedule section or segment. */
public enum NodeType {
    ACTIVITY,
    BUSINESS,
    RAW_FILE
}
