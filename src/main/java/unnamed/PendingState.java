package unnamed;

/** Where a submitted shared file stands in its validation. */
public enum PendingState { PENDING, VALIDATED, REFUSED, ERROR }
