package unnamed;

import geom.Matrix4;

/**
 * What a view shows at run time: the located image (the "locator") it looks through, its request
 * (plain or enhanced image), its title, and the camera matrix that goes with them.
 */
public class RuntimeConfig {

	private static String[] defaults;

	private Candidate locator;
	private ImageRequest request;
	private String title;
	private final boolean interactive;
	private boolean mirrored;
	private Node7 fallback;
	private final Matrix4 matrix = new Matrix4();

	public RuntimeConfig(Candidate locator, ImageRequest request, String title, boolean interactive) {
		this.locator = locator;
		this.request = request;
		this.title = title;
		this.interactive = interactive;
		this.matrix.setIdentity();
	}

	/** @return the shared default values, null when none are set */
	public static String[] getDefaults() { return defaults; }

	public static String[] flags() { return defaults; }

	public static void setDefaults(String[] values) { defaults = values; }

	/** Shows another located image (or none) with the title and request. */
	public void show(Candidate locator, String title, boolean mirrored, ImageRequest request) {
		this.locator = locator;
		this.title = title;
		this.mirrored = mirrored;
		this.request = request;
	}

	/** Forgets the located image and the camera. */
	public void reset() {
		this.locator = null;
		this.mirrored = false;
		this.matrix.setIdentity();
	}

	/** @return whether the view looks through a located image */
	public boolean isActive() { return locator != null; }

	public boolean isInteractive() { return interactive; }

	public boolean isMirrored() { return mirrored; }

	public Candidate getCandidate() { return locator; }

	public Candidate getLocator() { return locator; }

	public ImageRequest getRequest() { return request; }

	public String getTitle() { return title; }

	/** @return the node whose picks the view prefers, or null */
	public Node7 getFallback() { return fallback; }

	public void setFallback(Node7 fallback) { this.fallback = fallback; }

	/** @return the camera matrix of the view */
	public Matrix4 getMatrix() { return new Matrix4(matrix); }

	public void setMatrix(Matrix4 m) { matrix.set(m); }
}
