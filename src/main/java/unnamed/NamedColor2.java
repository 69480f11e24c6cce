package unnamed;

import java.awt.Color;

import geom.Attribute;

/**
 * The named colours of the 3D styles: each stands as an AWT colour and as the diffuse colour vector (0..1 per
 * channel) that the materials take.
 */
public enum NamedColor2 {
    COLOR_WHITE(Color.WHITE),
    COLOR_RED(Color.RED),
    COLOR_GREEN(Color.GREEN),
    /**
     * Color.GREEN is full intensity (0, 255, 0); dark green uses half of it.
     */
    COLOR_DARK_GREEN(new Color(0, 128, 0)),
    COLOR_BLUE(Color.BLUE),
    COLOR_YELLOW(Color.YELLOW),
    COLOR_LIGHT_GRAY(Color.LIGHT_GRAY),
    COLOR_DARK_GRAY(Color.DARK_GRAY),
    COLOR_BLACK(Color.BLACK);

    private final Color color;

    NamedColor2(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public Attribute getDiffuse() {
        // The vector is derived from the AWT colour on each call, so the two forms cannot drift
        // apart.
        return AppearanceStyles.colorToVector(color);
    }
}
