package app.calib;

/** The kind of image features that the calibration tools detect and match ({@link CalibUtils#createDetector}). */
public enum PickTarget {
	/** scale-invariant features, matched by their L2 distance */
	SIFT
}
