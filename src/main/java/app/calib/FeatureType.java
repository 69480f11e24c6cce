package app.calib;

/** The kind of image features that the calibration tools detect and match ({@link CalibUtils#createDetector}). */
public enum FeatureType {
	/** scale-invariant features, matched by their L2 distance */
	SIFT
}
