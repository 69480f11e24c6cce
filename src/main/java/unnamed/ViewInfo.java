package unnamed;

import geom.DoubleVector3;

/** What a 3D view tells about itself: its label, whether it is active, its up direction and its switches. */
public interface ViewInfo {

    String getLabel();

    /**
     * Only reports state; nothing here changes the view.
     */
    boolean isActive();

    /** The direction that is up in the view. */
    DoubleVector3 getUpVector();

    /** Whether the named switch of the view's settings is on. */
    boolean hasSetting(String key);
}
