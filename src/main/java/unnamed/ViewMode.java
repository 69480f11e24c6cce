package unnamed;

/** How the camera of the 3D view moves, and in which form a progress view shows. */
public enum ViewMode { STATIONNARY, WALK, FLY, HOVER, BIRDS_EYE, LIST;

    /** The widest a progress row may be in this form: in a list it fills the list, elsewhere it is a card. */
    public int getWidth() {
        // Integer.MAX_VALUE leaves a list row unbounded, while a card is at most 360 wide.
        return this == LIST ? Integer.MAX_VALUE : 360;
    }
}
