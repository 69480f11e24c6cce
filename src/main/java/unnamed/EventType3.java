package unnamed;

/** Kind of an {@link EditEvent}; ANYTHING matches every kind in a listener filter. */
public enum EventType3 { ANYTHING, EDITION_START, EDITION_CHANGE, EDITION_END }
