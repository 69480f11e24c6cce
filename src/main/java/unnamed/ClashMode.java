package unnamed;

/** Whether a renamed object is checked for name clashes ({@link RenameOptions}). */
public enum ClashMode { CLASH, NONE }
