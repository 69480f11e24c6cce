package app.calib;

import java.util.Set;

/** The outcome of {@link CalibUtils#ransac}: the indices of the poses that agree, and their RMS error. */
public class RansacResult {

	/** root mean square of the inliers' errors to the chosen pose (degrees); infinite when too few agree */
	public final double rms;

	/** {@link Pose#getIndex() indices} of the poses that agree with the chosen one */
	public final Set<Integer> inliers;

	/**
	 * The set given is kept itself rather than copied, so later changes to it show here.
	 */
	public RansacResult(final double rms, final Set<Integer> inliers) {
		this.rms = rms;
		this.inliers = inliers;
	}
}
