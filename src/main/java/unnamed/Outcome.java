package unnamed;

/** State of a pick tool ({@link ToolbarAction}) or of its result. */
public enum Outcome {
    NORMAL,
    IN_PROGRESS,
    SUCCESS,
    WARN,
    FAILED,
    ABORT,
    SILENT
}
