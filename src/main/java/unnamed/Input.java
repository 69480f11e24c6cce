package unnamed;

import geom.DoublePoint3;
import geom.FloatVector3;
import geom.Matrix4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jogamp.vecmath.TexCoord2f;

/**
 * A polygon mesh in the form the shapes hand to the renderer, the exporters and the lookup structures
 * ({@link VoxelGridBuilder}, SurfaceTree): vertex positions, normals, texture coordinates, and the faces in named
 * groups ({@link ArrayHelper}), with the transform from the mesh's coordinates to the world.
 * Writers fill the arrays (positions as {@code vertices}, or as {@code points} like the OBJ tables; groups in
 * {@code groups} or {@code faceGroups}) and call {@link #finish()}, which takes them into one form.
 */
public class Input {

	/** The object the mesh was made from (a shape, a file), or null. */
	private final Object source;

	public DoublePoint3[] vertices;
	/**
	 * After finish, this is the same array as vertices.
	 */
	public DoublePoint3[] points;
	public FloatVector3[] normals;
	public TexCoord2f[] texCoords;
	public List<ArrayHelper> groups = new ArrayList<>();
	/**
	 * null after finish.
	 */
	public List<ArrayHelper> faceGroups;

	/** The materials of the face groups, by the names the faces' labels give (the graph overlay fills them), or null. */
	public Map<String, Appearance2> appearances;

	/** Values the importer attaches to the mesh (e.g. to keep the node it becomes quiet). */
	public final Map<String, Object> annotations = new HashMap<>();

	private Matrix4 transform;

	public Input(Object source) {
		this.source = source;
	}

	public Object getSource() {
		return source;
	}

	/**
	 * Adds a face of the mesh as a named shape entry: the face is labelled with the key and the group (surface) it
	 * belongs to is kept under the key. @return the number of entries with this one
	 */
	public int addShapeEntry(IdSelection face, Campaign campaign, String group, String key, int count,
			List<Settings3> settings, boolean separate, double border, double simplify, int color, boolean flag,
			Object extra) {
		face.label = key;
		// The face's label keys its group; a second face with the same key replaces the group
		// kept.
		annotations.put(key, group);
		// count is the caller's running total.
		return count + 1;
	}

	/** Takes positions given as {@code points} and groups given as {@code faceGroups} into the mesh. */
	public void finish() {
		// When both arrays are set, vertices wins.
		if (vertices == null && points != null)
			vertices = points;
		points = vertices;
		if (faceGroups != null) {
			// Groups already in the list are not added twice.
			for (ArrayHelper group : faceGroups)
				if (!groups.contains(group))
					groups.add(group);
			// Cleared so a second finish adds nothing; finish may run more than once.
			faceGroups = null;
		}
	}

	public void update() {
		finish();
	}

	/**
	 * The item that shows the mesh in a campaign ({@link Model}).
	 *
	 * @param finished whether the writer has finished the mesh already (else it is finished here)
	 * @param visible  whether the item is shown
	 * @param verbose  whether the size of the mesh is logged
	 */
	public Node7 build(boolean finished, AppContext3 context, Campaign campaign, boolean visible, boolean verbose) {
		// The mesh is finished before the Model sees it, so the Model gets one form.
		if (!finished)
			finish();
		Model model = new Model(context, campaign, this);
		model.setVisible(visible);
		if (verbose)
			Log.logger.info("mesh: " + (vertices == null ? 0 : vertices.length) + " vertices, " + getPrimitiveCount() + " faces");
		return model;
	}

	/** True when the mesh has positions and at least one face. */
	public boolean hasData() {
		return vertices != null && vertices.length > 0 && getPrimitiveCount() > 0;
	}

	/** The number of faces of all groups. */
	public int getPrimitiveCount() {
		int count = 0;
		if (groups != null)
			for (ArrayHelper group : groups)
				count += group.selections.size();
		return count;
	}

	/**
	 * True when every face has at least three vertices and all its indices point into the position, texture and
	 * normal arrays.
	 */
	public boolean isValid() {
		if (vertices == null || groups == null)
			return false;
		for (ArrayHelper group : groups)
			for (IdSelection face : group.selections) {
				// A face with fewer than three vertices makes the whole mesh invalid.
				if (face.includeIds == null || face.includeIds.size() < 3)
					return false;
				if (!inRange(face.includeIds, vertices.length))
					return false;
				// excludeIds index the texture coordinates and orderIds the normals. Empty lists
				// are not checked. With no such array, any index fails.
				if (face.excludeIds != null && !face.excludeIds.isEmpty()
						&& !inRange(face.excludeIds, texCoords == null ? 0 : texCoords.length))
					return false;
				if (face.orderIds != null && !face.orderIds.isEmpty()
						&& !inRange(face.orderIds, normals == null ? 0 : normals.length))
					return false;
			}
		return true;
	}

	private static boolean inRange(List<Integer> indices, int length) {
		for (Integer index : indices)
			if (index == null || index < 0 || index >= length)
				return false;
		return true;
	}

	/** The transform from the mesh's coordinates to the world, null for none. */
	public Matrix4 getTransform() {
		return transform;
	}

	public void setTransform(Matrix4 transform) {
		this.transform = transform;
	}

	public void setMatrix(Matrix4 matrix) {
		setTransform(matrix);
	}
}
