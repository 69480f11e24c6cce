package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Matrix4;
import geom.Point2;

/**
 * Base of the transform gizmos drawn on the selected element: the translate arrows
 * ({@link AxisArrowGizmo}) and the rotate rings ({@link RotateHandles}). A gizmo is prepared on an
 * element, picked at a view point, dragged, and applies each step to the element. The two gizmos
 * name their steps differently (intersect/pickRotationHandle, updateTransform/updateRotation,
 * moveBy/initState); each name hands on to the other, so a gizmo overrides one of each pair.
 */
public abstract class HandleBase {

	/** the handle's size on screen, in pixels */
	public static final float HANDLE_PIXELS = 60f;

	protected Archive target;
	protected TransformMode mode = TransformMode.DEFAULT;
	protected Object reference;
	protected Transform transform = new Transform();
	protected Matrix4 matrix;
	/**
	 * an axis handle is picked only while the view ray is not (nearly) along it: the cosine of their angle stays under
	 * this
	 */
	protected double axisTolerance = 0.95;

	/** Gets the gizmo ready to transform the element in the given mode. */
	public void prepare(Archive element, TransformMode mode, Object reference) {
		// Changes only the gizmo's own fields; the element is untouched until a step is applied.
		this.target = element;
		this.mode = mode;
		this.reference = reference;
		// A copy of the element's placement, so dragging works on it without moving the element.
		// With no element it starts from a default Transform.
		this.transform = element != null ? new Transform(element.getTransform()) : new Transform();
		// Cleared so that getMatrix reports the identity until the first step of the new drag.
		this.matrix = null;
	}

	/** @return the placement of the element being transformed */
	public Transform getTransform() {
		return transform;
	}

	/** @return the matrix of the last step, or the identity before the first one */
	public Matrix4 getMatrix() {
		// Made lazily and kept, so later calls return the same object.
		if (matrix == null) {
			matrix = new Matrix4();
			matrix.setIdentity();
		}
		return matrix;
	}

	/** @return the scale of the handles: the "handle.scale" setting, 1 when it is not set */
	public float computeScale(Settings3 settings) {
		// Accepts a number or its text, e.g. "1.5" gives 1.5. Unparsable text, a missing setting
		// or null settings all give 1.
		Object value = settings != null ? settings.get("handle.scale") : null;
		if (value instanceof Number n)
			return n.floatValue();
		if (value != null) {
			try {
				return Float.parseFloat(value.toString());
			} catch (NumberFormatException e) {
				return 1f;
			}
		}
		return 1f;
	}

	/** @return the world size of the handles, so that they keep their size on screen */
	protected float handleSize(AppearanceFactory factory) {
		// Without a factory the handles are one world unit long.
		if (factory == null)
			return 1f;
		// The factory's scale at the gizmo's origin times 60 pixels. For example, a scale of 0.02
		// gives handles 1.2 units long.
		DoublePoint3 at = new DoublePoint3(transform.getOrigin());
		return (float) (factory.getScale(at, null) * HANDLE_PIXELS);
	}

	/** @return the world size of the handles (as {@link #handleSize}) */
	protected float getScale(AppearanceFactory factory) {
		return handleSize(factory);
	}

	/** Moves (or turns) the element by the amount along (or about) the axis. */
	public void apply(Archive element, DoubleVector3 axis, double amount, AngleLabel label) {
		moveBy(element, axis, amount, label);
	}

	/**
	 * moveBy and initState call each other, so a subclass that overrides neither recurses until
	 * the stack overflows.
	 */
	public void moveBy(Archive element, DoubleVector3 axis, double amount, AngleLabel label) {
		initState(element, axis, amount, label);
	}

	public void initState(Archive element, DoubleVector3 axis, double amount, AngleLabel label) {
		moveBy(element, axis, amount, label);
	}

	/** @return the handle under the view point, with how near it lies */
	public ToleranceResult intersect(Transform transform, Options2 path, float size, AppearanceFactory factory,
			Point2 from, Point2 to, boolean a, boolean b, boolean c) {
		return pickRotationHandle(transform, path, size, factory, from, to, a, b, c);
	}

	/**
	 * Same pairing as moveBy/initState: override one of the two.
	 */
	public ToleranceResult pickRotationHandle(Transform transform, Options2 path, float size, AppearanceFactory factory,
			Point2 from, Point2 to, boolean a, boolean b, boolean c) {
		return intersect(transform, path, size, factory, from, to, a, b, c);
	}

	/** @return the step of a drag from one view point to the other */
	public Matrix4 updateTransform(AngleLabel label, AppearanceFactory factory, Point2 from, Point2 to,
			boolean a, boolean b, boolean c) {
		return updateRotation(label, factory, from, to, a, b, c);
	}

	/**
	 * Same pairing as moveBy/initState: override one of the two.
	 */
	public Matrix4 updateRotation(AngleLabel label, AppearanceFactory factory, Point2 from, Point2 to,
			boolean a, boolean b, boolean c) {
		return updateTransform(label, factory, from, to, a, b, c);
	}

	/**
	 * Ends a transform step: the chart state forgets its bounds and mode, and the element is told
	 * that it changed when notify is set.
	 */
	public static void finish(Archive element, ChartState state, boolean notify) {
		if (state != null) {
			// Bounds and mode are reset even when notify is false.
			state.setBounds(null);
			state.setMode(TransformMode.DEFAULT);
		}
		// Only Node7 elements are invalidated; any other element gets no notice.
		if (notify && element instanceof Node7 node)
			node.invalidate();
	}
}
