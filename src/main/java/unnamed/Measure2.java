package unnamed;

/** The kind of view a renderer, overlay or menu is drawn in. */
public enum Measure2 { UNKNOWN, ALL, POV, TOP_VIEW, VIEW3D, GROUP_BROWSER, EXPLORE }
