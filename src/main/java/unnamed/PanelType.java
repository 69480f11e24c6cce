package unnamed;

/** The kinds of view panel, by the name they are saved under. */
public enum PanelType {
    /**
     * Saved by name, so renaming a constant breaks reading saved panels.
     */
    VIEW3D,
    POV,
    MAP
}
