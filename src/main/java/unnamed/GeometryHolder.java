package unnamed;

import org.jogamp.java3d.Geometry;

/**
 * Holds a geometry together with an Appearance2.
 */
public class GeometryHolder {
    /**
     * Sets the geometry.
     */
    public void setGeometry(final Geometry geometry) {
        this.geometry = geometry;
    }

    /** Returns the geometry. */
    public Geometry getGeometry() {
        return this.geometry;
    }

    /**
     * Sets the appearance.
     */
    public void setAppearance(final Appearance2 appearance) {
        this.appearance = appearance;
    }

    /** Returns the appearance. */
    public Appearance2 getAppearance() {
        return this.appearance;
    }

    private Geometry geometry;
    private Appearance2 appearance;
    @SuppressWarnings("unused")
    private boolean modified = false;
}
