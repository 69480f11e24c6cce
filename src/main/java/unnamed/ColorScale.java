package unnamed;

import java.awt.Color;

/**
 * Maps a value to a colour on a blue-cyan-green-yellow-red ramp. The value range runs from min to max;
 * the five stops (0..1) place the ramp colours along it.
 */
public class ColorScale {
	private static final Color[] RAMP = { Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED };
	private final float min;
	private final float max;
	private final float[] stops;

	/** A scale from 0 to max with evenly spaced stops. */
	public ColorScale(float max) {
		this(0f, max, 0f, 0.25f, 0.5f, 0.75f, 1f);
	}

	public ColorScale(float min, float max, float s1, float s2, float s3, float s4, float s5) {
		this.min = min;
		this.max = max;
		this.stops = new float[] { s1, s2, s3, s4, s5 };
	}

	public Color colorFor(float value) {
		// A zero-width range (min == max) sends every value to t = 0, the first ramp colour.
		float t = max == min ? 0f : (value - min) / (max - min);
		// A NaN t fails every comparison below and would fall through to red; it is sent to blue
		// instead.
		if (Float.isNaN(t))
			t = 0f;
		if (t <= stops[0])
			return RAMP[0];
		// Example with the default stops: a value at 0.6 of max gives t 0.6, between stops 0.5 and
		// 0.75, so f 0.4 from green towards yellow.
		for (int i = 1; i < stops.length; i++) {
			if (t <= stops[i]) {
				float span = stops[i] - stops[i - 1];
				// Two equal stops give a zero span; the value then takes the upper colour
				// outright.
				float f = span <= 0 ? 1f : (t - stops[i - 1]) / span;
				return blend(RAMP[i - 1], RAMP[i], f);
			}
		}
		// Values beyond the last stop stay red.
		return RAMP[RAMP.length - 1];
	}

	private static Color blend(Color a, Color b, float f) {
		return new Color(Math.round(a.getRed() + (b.getRed() - a.getRed()) * f),
				Math.round(a.getGreen() + (b.getGreen() - a.getGreen()) * f),
				Math.round(a.getBlue() + (b.getBlue() - a.getBlue()) * f));
	}
}
