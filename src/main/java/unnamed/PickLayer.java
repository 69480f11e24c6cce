package unnamed;

/** Where a pick found its target: nothing, the scene itself, or an overlay drawn over it. */
public enum PickLayer { NONE, SCENE, OVERLAY }
