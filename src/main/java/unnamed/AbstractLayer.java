package unnamed;

import geom.Matrix42;

import java.util.HashMap;
import java.util.Map;

/**
 * An output of a {@link Node3}: a parameter set of one kind (gradient, shadow, stroke, render settings, prism,
 * icosphere, pipe bend, text block...) that turns into a scene node for the node. A subclass builds its node in
 * whichever of {@link #createShape}, {@link #buildMesh}, {@link #createRenderLayer} or {@link #createRenderer} it
 * overrides; each of them hands on to the next by default. The layer's transform places the node, its order sorts
 * the layers ({@link LayerOrderComparator}), and its properties carry the scope and id the node gives it.
 */
public abstract class AbstractLayer {

	private final String name;
	protected final GroupedLog log;

	/** Places the node the layer makes (some layers name it {@code transform}: the same matrix). */
	public final Matrix42 transformer = new Matrix42();
	/**
	 * The same object as transformer, so a write through either name moves the same node.
	 */
	public final Matrix42 transform = transformer;
	/** Position of the layer among the outputs of its node. */
	public int order;
	/** Values the node hands to the layer (scope, id). */
	public final Map<String, Object> properties = new HashMap<>();
	/** The label of the layer's node (null: its name). */
	public String label;
	/** The renderer whose pictures the layer was made from, released once its shape is made (null: none). */
	public ImageRenderer attachment;
	/** The frame the layer's values are given in (null: the world). */
	public Options2 options;

	protected AbstractLayer(String name, GroupedLog log) {
		this.name = name;
		this.log = log;
	}

	public String getName() {
		return name;
	}

	/** The label the layer's node is shown with, its name while none is set. */
	public String getLabel() {
		return label != null ? label : name;
	}

	/** Places the layer's node by the given matrix. */
	public void setTransform(org.jogamp.vecmath.Matrix4d matrix) {
		transformer.set(matrix);
	}

	public GroupedLog getLog() {
		return log;
	}

	/** The run-wide flow flags (null while unset). */
	public static int[] getFlowFlags() {
		return RuntimeFlags.getFlags();
	}

	/**
	 * Makes the scene node of this layer.
	 * @param fullDetail build all the detail (else a preview)
	 * @param update build the node's geometry now
	 */
	protected Node7 createShape(boolean fullDetail, AppContext3 app, Campaign campaign, boolean update, boolean selected) {
		// Default chain: createShape, then buildMesh, then createRenderLayer, then createRenderer.
		// Overriding one level cuts off every level below it.
		return buildMesh(fullDetail, app, campaign, update, selected);
	}

	protected Node7 buildMesh(boolean fullDetail, AppContext3 app, Campaign campaign, boolean update, boolean selected) {
		return createRenderLayer(fullDetail, app, campaign, update, selected);
	}

	protected Node7 createRenderLayer(boolean fullDetail, AppContext3 app, Campaign campaign, boolean update,
			boolean selected) {
		Renderer renderer = createRenderer(fullDetail, app, campaign, update, selected);
		// A renderer that is not a Node7 can't be returned. A layer that overrides no level ends
		// in createRenderer's exception.
		if (renderer instanceof Node7 node)
			return node;
		throw new UnsupportedOperationException(name + " makes no scene node");
	}

	protected Renderer createRenderer(boolean fullDetail, AppContext3 app, Campaign campaign, boolean update,
			boolean selected) {
		// Reached only when no subclass overrides any level of the chain.
		throw new UnsupportedOperationException(name + " makes no renderer");
	}
}
