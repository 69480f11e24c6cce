package unnamed;

import geom.DoubleVector3;

/**
 * Takes directions from the model frame of one campaign into that of another, through the world. A missing
 * campaign stands for the world itself.
 */
public final class FrameConverter {

	private FrameConverter() {
	}

	/** The direction given in the model frame of {@code from}, expressed in the model frame of {@code to}. */
	public static DoubleVector3 convert(DoubleVector3 direction, Campaign from, Campaign to) {
		// Works on a copy, so the caller's direction stays unchanged.
		DoubleVector3 result = new DoubleVector3(direction);
		if (from != null) {
			// Order matters: out of from's frame into the world first, then into to's frame.
			from.getMatrix(false).transform(result);
		}
		if (to != null) {
			to.getMatrix(true).transform(result);
		}
		return result;
	}
}
