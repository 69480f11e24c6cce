package unnamed;

import geom.DoublePoint3;
import geom.Matrix4;
import geom.Matrix42;

/**
 * A shape given as a triangle mesh (an imported or built model): the mesh in its own coordinates, the base matrix
 * that the import placed it with and the node's own matrix on top of it. A model that a batch built from others is
 * marked derived.
 */
public class Model extends Node7 {

	/** Most items the renderer draws of one model (a render setting). */
	public static int maxItems = 100000;

	private Input input;
	private Matrix42 baseMatrix;
	private final TreeLoader.Surface matrix = new TreeLoader.Surface();
	private boolean derived;

	public Model(AppContext3 context, Campaign campaign, Input input) {
		super(context, campaign);
		this.input = input;
	}

	/** The mesh, in the model's own coordinates. */
	public Input getInput() {
		return input;
	}

	public void setInput(Input input) {
		this.input = input;
		// Each setter invalidates the node so what depends on the mesh or the placement is remade.
		invalidate();
	}

	/** The placement the model was imported with (null: none). */
	public Matrix42 getBaseMatrix() {
		return baseMatrix;
	}

	public void setBaseMatrix(Matrix4 baseMatrix) {
		this.baseMatrix = baseMatrix == null ? null : new Matrix42(baseMatrix);
		invalidate();
	}

	/** The model's own matrix, applied after the base matrix. */
	public TreeLoader.Surface getMatrix() {
		return matrix;
	}

	public void setMatrix(Matrix4 matrix) {
		this.matrix.set(matrix);
		invalidate();
	}

	/** The geometry of the model as a node: its bounds are those of the placed mesh. */
	public Model getGeometry() {
		return this;
	}

	/** The box of the mesh's vertices placed by the base matrix and the model's matrix. */
	@Override
	public BoundingBox2 getBounds() {
		BoundingBox2 box = new BoundingBox2();
		// Without a mesh the box is empty.
		if (input == null || input.vertices == null)
			return box;
		Matrix42 placement = new Matrix42();
		if (baseMatrix != null)
			placement.set(baseMatrix);
		// The base matrix comes first, then the model's matrix on top, as getMatrix says.
		placement.mul(matrix);
		for (DoublePoint3 vertex : input.vertices) {
			DoublePoint3 p = new DoublePoint3(vertex);
			placement.transform(p);
			box.include(p);
		}
		return box;
	}

	public boolean isDerived() {
		return derived;
	}

	public void setDerived(boolean derived) {
		this.derived = derived;
	}
}
