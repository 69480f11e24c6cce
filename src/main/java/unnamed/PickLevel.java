package unnamed;

/** Which part of an object a pick selects. */
public enum PickLevel { NONE, VERTEX, EDGE, FACE, DETAIL }
