package unnamed;

/** State of a background job or of one of its effects. */
public enum Status {
    /**
     * Declared in the course of a job: none, pending, ongoing, then one of the done states.
     */
    NONE,
    PENDING,
    ONGOING,
    DONE,
    DONE_SUCCESS,
    DONE_FAIL
}
