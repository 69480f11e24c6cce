package unnamed;

/** State of a shared file against its subscribed copy. */
public enum ChangeType3 { UNDEFINED, NEW, UP_TO_DATE, OUTDATED, DELETED, ERROR }
