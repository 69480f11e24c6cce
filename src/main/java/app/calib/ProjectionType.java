package app.calib;

/** The lens model of a camera ({@link CameraModel}). */
public enum ProjectionType {
	/** OpenCV's fisheye model (four coefficients) */
	FISHEYE,
	/** OpenCV's radial-tangential model */
	RADIAL,
	/** a plain pinhole with OpenCV's distortion coefficients */
	PINHOLE,
	/** a pinhole whose focal length is given for an image 1000 pixels wide */
	PINHOLE1000,
	/** an equirectangular panorama: points become rays */
	PANORAMIC
}
