package unnamed;

/** How a mouse drag rotates the view: step by step with the mouse, or smoothly. */
public enum RotationMode { MANUAL, SMOOTH }
