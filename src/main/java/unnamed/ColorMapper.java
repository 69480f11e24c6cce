package unnamed;

import java.awt.Color;
import java.util.List;
import java.util.Locale;

import geom.DoubleVector3;
import geom.FloatVector3;
import geom.Vector2;
import javafx.util.Pair;

/**
 * Colours of shaded points: a point's ARGB colour lit by directional lights (Lambert: an ambient part plus each
 * light's weight times the cosine between the point's normal and the light), packing and describing colours.
 */
public final class ColorMapper {

	/** The part of a colour kept where no light reaches. */
	private static final double AMBIENT = 0.3;

	private ColorMapper() {
	}

	/** The ARGB int of alpha, red, green and blue values 0..255. */
	public static int toArgb(int alpha, int red, int green, int blue) {
		return (clamp(alpha) << 24) | (clamp(red) << 16) | (clamp(green) << 8) | clamp(blue);
	}

	private static int clamp(int value) {
		return Math.max(0, Math.min(255, value));
	}

	/**
	 * The point's colour shaded by the lights (direction towards the light, weight); a point without a normal, or
	 * no lights, keeps its colour.
	 */
	public static Color mapColor(int argb, FloatVector3 normal, List<Pair<Vector2, Double>> lights) {
		if (normal == null || lights == null || lights.isEmpty())
			return new Color(argb, true);
		DoubleVector3 n = new DoubleVector3(normal);
		double factor = AMBIENT;
		for (Pair<Vector2, Double> light : lights)
			factor += light.getValue() * lambert(n, DoubleVector3.copyOf(light.getKey()));
		return scale(argb, factor);
	}

	/**
	 * The point's colour lit by one light: the ambient part, the diffuse part by the cosine of normal and light, and
	 * a back-facing normal (one turned away from the viewer's direction wo) lit as if turned to the viewer.
	 */
	public static Color map(int argb, DoubleVector3 normal, DoubleVector3 light, DoubleVector3 wo) {
		if (normal == null || light == null)
			return new Color(argb, true);
		DoubleVector3 n = new DoubleVector3(normal);
		// A normal pointing along wo is flipped, so both faces of a surface are shaded alike.
		if (wo != null && n.dot(wo) > 0)
			n.negate();
		// With a light at 60° to the normal this gives 0.3 + 0.7 × 0.5 = 0.65.
		return scale(argb, AMBIENT + (1 - AMBIENT) * lambert(n, light));
	}

	private static double lambert(DoubleVector3 normal, DoubleVector3 light) {
		double ln = normal.length() * light.length();
		// A zero-length vector gives 0 instead of NaN. A light behind the surface adds nothing
		// rather than darkening below ambient.
		return ln == 0 ? 0 : Math.max(0, normal.dot(light) / ln);
	}

	private static Color scale(int argb, double factor) {
		Color c = new Color(argb, true);
		// Only red, green and blue are scaled, and alpha stays as it was.
		double f = Math.max(0, Math.min(1, factor));
		return new Color((int) Math.round(c.getRed() * f), (int) Math.round(c.getGreen() * f),
				(int) Math.round(c.getBlue() * f), c.getAlpha());
	}

	/** "r, g, b (#rrggbb)" of a colour. */
	public static String describe(Color color) {
		if (color == null)
			return "";
		// For (255, 128, 0) this gives "255, 128, 0 (#ff8000)".
		return String.format(Locale.ROOT, "%d, %d, %d (#%02x%02x%02x)", color.getRed(), color.getGreen(),
				color.getBlue(), color.getRed(), color.getGreen(), color.getBlue());
	}
}
