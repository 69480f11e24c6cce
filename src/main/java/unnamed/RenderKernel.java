package unnamed;

import geom.Matrix4;

/** The camera of an OpenCL render layer: the cull filter that picks the tiles it sees and its view transform. */
public abstract class RenderKernel {

	/** The filter that picks the tiles the camera sees. */
	public abstract Filter3 getFilter();

	/** The transform from world coordinates into the camera's. */
	public abstract Matrix4 getTransform();
}
