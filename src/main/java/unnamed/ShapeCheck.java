package unnamed;

import geom.FloatPoint3;

import java.util.List;

/** Checks outlines against the rules of {@link ShapeRules}. */
public final class ShapeCheck {

	private ShapeCheck() {
	}

	/** Whether the outline keeps the rule; no outline keeps none. */
	public static boolean matches(List<FloatPoint3> outline, ShapeRules rule) {
		// A null outline or rule gives false without calling the rule.
		return outline != null && rule != null && rule.test(outline);
	}
}
