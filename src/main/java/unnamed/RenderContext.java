package unnamed;

import org.jogamp.java3d.Canvas3D;

/** The 3D canvas something is rendered in: textures are shared per canvas. */
public final class RenderContext {

	/** The canvas rendered in. */
	public final Canvas3D canvas;

	public RenderContext(final Canvas3D canvas) {
		// The canvas is kept as passed, without a null check.
		this.canvas = canvas;
	}
}
