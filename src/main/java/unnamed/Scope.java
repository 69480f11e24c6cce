package unnamed;

/** How far a change or a menu setting reaches: nowhere else, or to every view and document. */
public enum Scope { NONE, globally }
