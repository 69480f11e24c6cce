package unnamed;

/** How the camera of the 3D view moves, and in which form a progress view shows. */
public enum ViewMode { STATIONNARY, WALK, FLY, HOVER, BIRDS_EYE, LIST }
