/*
 * Models a polygon outline extruded by a height along its frame normal, with holes, and lets it be
 * edited, picked, drawn, measured and saved. rebuildGeometry is the hub: it reads the bottom
 * outline from the editor, offsets each vertex by the height to form the top cap, and rebuilds the
 * bounds, transforms, projected points and one quad plus frame per side. Picking, drawing,
 * measuring and export all read these cached lists, so any edit of vertices or height must be
 * followed by rebuildGeometry (directly, through refresh, or through rebuildWithOffset and the
 * base outline setter). Vertex indices run 0..n-1 for the bottom and n..2n-1 for the top. Face
 * indices run 0 for one cap, 1..n for the sides and n+1 for the other cap.
 */
package unnamed;

import geom.Coordinate;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Matrix4;
import geom.Matrix42;
import geom.Point2;
import geom.Position3;
import geom.VectorBase;

import annotations.Exported;
import annotations.NotNull;
import annotations.Nullable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.TexCoord2f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * Represents a two-dimensional polygon extruded in height along the normal of its frame.
 */
public class HeightenedPolygonShape
	extends Disc
{
	// Fields

	public static final int TYPE_CODE = 3419;
	/**
	 * Bit flags for single and double mode; they are not read anywhere in this class.
	 */
	public static final int MODE_SINGLE = 0x1;
	public static final int MODE_DOUBLE = 0x2;

	/**
	 * Stored without the scale: every setter divides the requested length by getScale(), and
	 * getHeight(false) multiplies it back.
	 */
	private float height = 0.0f;	// in meters


	/**
	 * The vertices of the bottom cap of the extruded polygon
	 */
	private List<FloatPoint3> bottomVertices;

	/**
	 * The corresponding vertices of the top cap
	 */
	private List<FloatPoint3> topVertices;
	/**
	 * Bottom and top vertices transformed by getProjection() in rebuildGeometry. intersects and
	 * drawSelection use them and rely on the two lists being the same length and index-aligned.
	 */
	private List<DoublePoint3> bottomPoints;
	private List<DoublePoint3> topPoints;

	/**
	 * The vertices of each side surface
	 */
	private List<List<FloatPoint3>> sideVertices;
	/**
	 * The projected points of each side surface
	 */
	private List<List<DoublePoint3>> sidePoints;
	/**
	 * The frames corresponding to each side surface
	 */
	private List<Transform> sideFrames;

	/**
	 * Lookup table for keys, labels, separators and messages, filled once by the static
	 * initializer at the end of the class. Code refers to entries only by index.
	 */
	private static final String[] strings;


	// Properties
	@Override
	public boolean hasArea() {
		// These four report false, so the hasComponents/hasArea guarded cache clearing in
		// applyValue never runs for this type. isClosed reports true.
		return false;
	}
	@Override
	public boolean hasVolume() {
		return false;
	}
	@Override
	public boolean hasFaces() {
		return false;
	}
	@Override
	public boolean hasComponents() {
		return false;
	}
	@Override
	public boolean isClosed() {
		return true;
	}

	/**
	 * apply=true returns the raw stored height; apply=false multiplies by the scale. Example:
	 * stored 0.5 with scale 2 gives 1.0 for apply=false and 0.5 for apply=true.
	 */
	public float getHeight(boolean apply) {
		return height * (apply ? 1f : getScale());
	}



	/**
	 * Order matters: the selection is refreshed before the geometry is rebuilt, and only then is
	 * the shape marked dirty so a redraw sees the new lists.
	 */
	@Override
	public void refresh() {
		refreshSelection();
		rebuildGeometry();
		setDirty(true);
	}


	// Constructors

	/**
	 * The default Constructor
	 */
	public HeightenedPolygonShape() {
		super();
		// Both constructors run this after the base constructor, so these flag values override
		// whatever the base class set.
		initFlags();
	}

	/**
	 * Creates a heightened polygon for the given context and campaign
	 */
	public HeightenedPolygonShape(
		AppContext3 context,
		Campaign campaign)
	{
		super(context, campaign);
		initFlags();
	}

	private void initFlags()
	{
		closedLoop = true;
		buildEnabled = true;
		mirrored = true;
		pinned = true;
		animated = false;
	}


	// Methods 1 (Constructors)
	/**
	 * Rebuilds the heightened polygon from the given outline points, holes, extrusion direction and height
	 */
	public void rebuildWithOffset(
		final List<FloatPoint3> points,
		final List<ItemList> holes,
		final FloatVector3 offset,
		final double diff,
		final boolean singleSided)
	{
		// Null or empty outlines leave the shape untouched. So does an outline for which GeoShape
		// yields no ranking or no frame, for example a degenerate one.
		if (CollectionUtil.isEmpty(points))
			return;
		final GeoShape shape = new GeoShape(points, false);
		List<Integer> indices = shape.getRanks();
		final Transform newFrame = shape.getHeader();
		if ((CollectionUtil.isEmpty(indices)) || (newFrame == null))
			return;

		// Collects the points in the order given by the shape
		List<FloatPoint3> currentPoints = new ArrayList<>();
		// Reorders the input by the ranks GeoShape computed. The rank list may be shorter than the
		// input, which drops points.
		for (final int i : indices)
			currentPoints.add(points.get(i));

		final FloatVector3 refFrameZ = newFrame.getNormal();
		// With no explicit offset the extrusion follows the new frame normal. A negative diff
		// flips it, so diff=-2 extrudes two units against the normal.
		final FloatVector3 offsetVec = (offset != null) ? new FloatVector3(offset) : new FloatVector3(refFrameZ);
		if (diff < 0d)
			offsetVec.negate();

		List<ItemList> currentHoles = holes;
		// The outline and the holes are reversed when the frame faces away from the extrusion direction
		final boolean reversed = (Distances.dot((VectorBase) refFrameZ, (VectorBase) offsetVec) < 0d);
		if (reversed)
		{
			currentPoints = PolygonUtils.rotateVertexList(currentPoints, 0);
			if (!CollectionUtil.isEmpty(currentHoles))
			{
				final List<ItemList> rotatedHoles = new ArrayList<>();
				for (final ItemList hole : currentHoles)
				{
					final List<FloatPoint3> holePoints = hole.getItems();
					final List<FloatPoint3> rotatedPoints = PolygonUtils.rotateVertexList(holePoints, 0);
					rotatedHoles.add(new ItemList(rotatedPoints));
				}
				currentHoles = rotatedHoles;
			}
		}
		// Passes the reordered outline and holes to the base class, which owns the editable
		// outline that rebuildGeometry later reads.
		super.setOutline(currentPoints, currentHoles, false);

		// singleSided is only ever switched on here, never off. It also needs the outline to pass
		// the hasMinimum check.
		if (ObjectUtils.hasMinimum(currentPoints, Config.minimum) && (singleSided))
			this.singleSided = true;
		// Height is the absolute diff, raised to at least Config.minimum, then divided by the
		// scale. Example: diff=-3 with scale 2 stores 1.5.
		this.height = (float) Math.max(Math.abs(diff), Config.minimum) / getScale();
	}




	// Methods 2 (Properties - Settings)
	/**
	 * Sets the dimensions and the height from the given property string. Returns false when an entry is not
	 * recognized.
	 */
	@Override
	@Deprecated
	public boolean applyProperties(String props)
	{
		// Null or empty input counts as success and changes nothing.
		if ((props == null) || "".equals(props))
			return true;

		Settings3 settings = LineDrawer.parse(props);
		boolean success = true;
		if (settings != null)
		{
			float sizeX = Float.NEGATIVE_INFINITY;
			float sizeY = Float.NEGATIVE_INFINITY;
			float sizeZ = Float.NEGATIVE_INFINITY;
			for (final Object item : settings.entries())
			{
				// Keys and values are cast to String, so a settings object holding other types
				// fails with ClassCastException. A value that is not a number throws
				// NumberFormatException from parseFloat.
				final Map.Entry<?, ?> e = (Map.Entry<?, ?>) item;
				String lkey = (String) e.getKey();
				String rkey = (String) e.getValue();
				// Matches the entries non-case-sensitively
				final String lowerKey = lkey.toLowerCase();
				// Keys are matched in lower case against three table entries: X, Y and Z size. Any
				// other key makes the result false but does not stop the loop.
				if (lowerKey.equals(strings[7]))
					sizeX = Float.parseFloat(rkey);
				else if (lowerKey.equals(strings[91]))
					sizeY = Float.parseFloat(rkey);
				else if (lowerKey.equals(strings[6]))
					sizeZ = Float.parseFloat(rkey);
				else
					success = false;
			}

			// NEGATIVE_INFINITY marks a size that was never given. The dimensions and height are
			// only applied when all three were found, so a partial set changes nothing.
			if (!((sizeX == Float.NEGATIVE_INFINITY) || (sizeY == Float.NEGATIVE_INFINITY) || (sizeZ == Float.NEGATIVE_INFINITY)))
			{
				// Sizes are made non-negative, clamped to Config.minimum and divided by the scale,
				// as the height setters do.
				super.setDimensions(Math.max(Math.abs(sizeX), Config.minimum) / getScale(), Math.max(Math.abs(sizeY), Config.minimum) / getScale());
				this.height = (float) Math.max(Math.abs(sizeZ), Config.minimum) / getScale();
			}
		}
		return success;
	}





	// Methods 2 (Geometry)
	/**
	 * Returns the four vertices of the side surface with the given index
	 */
	private List<FloatPoint3> getSideVertices(final int sideIndex, final boolean local)
	{
		// Works on the fields read at entry. Returns null when either cap list is missing or
		// shorter than sideIndex+1.
		final List<FloatPoint3> bottom = this.bottomVertices;
		final List<FloatPoint3> top = this.topVertices;
		if ((bottom == null) || (sideIndex >= bottom.size()))
			return null;
		if ((top == null) || (sideIndex >= top.size()))
			return null;
		final int numVertices = bottom.size();
		// Retrieves a reversed list of indices
		final List<Integer> indices = HeightenedPolygonShape.reverseIndices(numVertices);
		final int localIndex = sideIndex;


		// The list of vertices for a four-vertex side surface
		final List<FloatPoint3> sideVerts = new ArrayList<>();

		// A quad side surface
		{
			// Corner order is top i, bottom i, bottom next, top next. rebuildGeometry takes
			// corners 0, 1 and 2 to build the side frame, so this order must be kept.
			sideVerts.add(top.get(indices.get(localIndex)));
			sideVerts.add(bottom.get(indices.get(localIndex)));
			sideVerts.add(bottom.get(indices.get((localIndex + 1) % numVertices)));
			sideVerts.add(top.get(indices.get((localIndex + 1) % numVertices)));
		}

		// local=false transforms the new list's elements in place with the local transform; these
		// are the same objects as in bottomVertices and topVertices, not copies.
		if (!local)
		{
			// Applies the transformation matrix to each vertex
			final Matrix42 toOrigin = getLocalTransform();
			for (final FloatPoint3 vertex : sideVerts)
				toOrigin.transform(vertex);
		}
		return sideVerts;
	}

	private double getSideWidth(final int sideIndex, final boolean apply)
	{
		// Zero when there is no base surface. Otherwise it is the surface's edge length at the
		// same reversed index used by getSideVertices, so side i and its width refer to the same
		// edge.
		if (surface == null)
			return 0d;
		final int numVertices = bottomVertices.size();
		final List<Integer> indices = HeightenedPolygonShape.reverseIndices(numVertices);
		final int base = indices.get(sideIndex);

		// apply=true returns the raw length; false multiplies by the scale, as getHeight does.
		final double len = surface.getEdgeLength(base) * (apply ? 1f : getScale());
		return len;
	}

	/**
	 * sideFrames is filled in forward order, so the reversed index is needed here to return the
	 * frame of the edge that getSideVertices(sideIndex) uses.
	 */
	private Transform getSideFrame(final int sideIndex)
	{
		if (sideFrames == null)
			return null;

		final int numVertices = bottomVertices.size();
		final List<Integer> indices = HeightenedPolygonShape.reverseIndices(numVertices);
		final int base = indices.get(sideIndex);
		return sideFrames.get(base);
	}

	/**
	 * Returns an integer array list, which contains the indices of the vertices in the opposite order to that of
	 * the standard list order.
	 */
	private static List<Integer> reverseIndices(final int numVertices)
	{
		final List<Integer> indices = new ArrayList<>();
		for (int i = 0; i < numVertices; i++)
		{
			final int lIndex = numVertices - 1 - i;
			indices.add(lIndex);
		}
		return indices;
	}





	// Methods 3 (Properties)
	@Override
	public EditMode getPropertyAccess(
		PropertyKey key,
		Object receiver)
	{
		EditMode editMode;
		final MeasureKey mkey = key.getAs(MeasureKey.class);
		// Keys that are not measure keys go to the base class. HEIGHT and any other measure key
		// are editable unless the shape is read-only.
		if (mkey != null)
			switch (mkey)
			{
				case HEIGHT:
				{
					editMode = ((isReadOnly()) ? EditMode.READ_ONLY : EditMode.ENABLED);
					break;
				}
				// Area, base area and volume are derived from the outline and height, so they are
				// always read-only. setProperty rejects them as well.
				case AREA:
				case AREAUV:
				case VOLUME:
				{
					editMode = EditMode.READ_ONLY;
					break;
				}
				default:
					editMode = ((isReadOnly()) ? EditMode.READ_ONLY : EditMode.ENABLED);
					break;
			}
		else
			editMode = super.getPropertyAccess(
				key,
				receiver);
		return editMode;
	}

	@Override
	public Stream<PropertyKey> getPropertyKeys()
	{
		// Appends every MeasureKey value after the base keys. A key present in both streams is not
		// removed.
		return (Stream.concat(
			super.getPropertyKeys(),
			Stream.of(MeasureKey.values())));
	}

	/**
	 * Gets the HeightenedPolygonShape's property for the specified key.
	 */
	@Override
	public Object getProperty(final PropertyKey x)
	{
		Object output = null;
		// Non-measure keys go to the base class. Measure keys are answered from the stored height
		// and the computed measures.
		final MeasureKey z = x.getAs(MeasureKey.class);
		if (z == null)
		{
			output = super.getProperty(x);
			return output;
		}
		final Matrix42 currentTransform;
		switch (z)
		{
			case HEIGHT:
			{
				// Reports the stored height without the scale, whereas getPropertyValues shows
				// getHeight(false), which is scaled.
				output = new Measurement<LengthUnit>(LengthUnit.METRE, height);
				break;
			}
			case AREA:
			{
				output = new Measurement<AreaUnit>(AreaUnit.METRE2, getArea());
				break;
			}
			case AREAUV:
			{
				output = new Measurement<AreaUnit>(AreaUnit.METRE2, getBaseArea());
				break;
			}
			case VOLUME:
			{
				output = new Measurement<VolumeUnit>(VolumeUnit.METRE3, getVolume());
				break;
			}
			case TOP_VERTEX_TABLE:
			{
				// Each top vertex is copied before being transformed, so topVertices itself is not
				// moved. Null entries stay null in place so positions still match vertex indices.
				currentTransform = getLocalTransform();
				final List<FloatPoint3> list = new ArrayList<>();
				for (final FloatPoint3 outerPoint : topVertices)
				{
					final FloatPoint3 point = (outerPoint != null) ? new FloatPoint3(outerPoint) : null;
					if ((point != null) && (currentTransform != null))
						currentTransform.transform(point);
					list.add(point);
				}

				// The list is paired with the selected side index: the selected vertex minus n
				// when a top vertex is selected, otherwise -1.
				final IndexedArrayList kw = new IndexedArrayList<>(list, getSelectedSideIndex());
				output = new TableRow(
					EntryAction.FULL_LIST,
					kw);
				break;
			}
			default:
			{
				Log.LOGGER.error(strings[121] + (getClass().getSimpleName()) + strings[72] + x + "");
				break;
			}
		}
		return output;
	}

	@Override
	public boolean setProperty(
		final PropertyKey x,
		final Object b,
		final boolean apply)
	{
		final MeasureKey z = x.getAs(MeasureKey.class);
		if (z == null)
		{
			boolean output = super.setProperty(
				x,
				b,
				apply);
			return output;
		}
		// Reads the old value before any change so notifyPropertyChanged can report it after the
		// switch.
		final Object oldValue = getProperty(x);
		final boolean success;
		switch (z)
		{
			case HEIGHT:
			{
				if (b instanceof Measurement<?>)
				{
					final Measurement<?> m = (Measurement<?>) b;
					// Only length measurements are accepted. They are converted to metres and
					// applied through setArea, which sets the height despite its name.
					if (m.isDimension(Dimension2.LENGTH))
					{
						final double height = m.valueIn(LengthUnit.METRE).doubleValue();
						setArea(height, apply);
						success = true;
						break;
					}
				}
				return false;
			}
			case AREA:
			{
				return false;
			}
			case AREAUV:
			{
				return false;
			}
			case VOLUME:
			{
				return false;
			}
			case TOP_VERTEX_TABLE:
			{
				// A failed table update returns false without notifying. On success control falls
				// through to the shared notification below.
				success = applyValue(b);
				if (!success)
					return false;
				break;
			}
			default:
			{
				Log.LOGGER.error(strings[13] + (getClass().getSimpleName()) + strings[137] + x + "");
				return false;
			}
		}
		notifyPropertyChanged(
			x,
			oldValue,
			true,
			apply,
			apply);
		return true;
	}

	/**
	 * Updates the heightened polygon to match the point coordinates provided by the table row.
	 */
	private boolean applyValue(Object value)
	{
		// A whole vertex list is taken as new top points. Each is moved back by the height along
		// the frame normal to get the bottom outline, then the solid is rebuilt with the same
		// height and holes dropped.
		if (value instanceof IndexedArrayList)
		{
			final IndexedArrayList kw = (IndexedArrayList) value;
			final List<FloatPoint3> points = new ArrayList<>();
			for (final FloatPoint3 point : (IndexedArrayList<FloatPoint3>) kw)
			{
				final FloatPoint3 newPoint = (frame != null) ? Distances.offset(point, frame.getNormal(), -height) : new FloatPoint3(point);
				points.add(newPoint);
			}
			rebuildWithOffset(points, null, null, height, true);
			if (hasComponents())
				putProperty(ShapeKey.COMPONENTS, (Object) null);
			if (hasArea())
				putProperty(ShapeKey.AREA, (Object) null);
			return true;
		}
		if (!(value instanceof TableRow))
			return false;

		final TableRow row = (TableRow) value;
		final boolean success;
		final EntryAction type = row.getType();
		switch (type)
		{
			// Only SELECT_INDEX rows are handled. The row index is shifted by n, so a row index i
			// becomes index n+i, which is top vertex i.
			case SELECT_INDEX:
			{
				final int i = row.getIndex();
				final int origIndex = toLocalIndex(i);
				addVertexAt(
					origIndex + bottomVertices.size(),
					true);
				success = true;
				break;
			}
			default:
			{
				Log.LOGGER.error(strings[146] + type);
				return false;
			}
		}
		if (hasComponents())
			putProperty(ShapeKey.COMPONENTS, (Object) null);
		if (hasArea())
			putProperty(ShapeKey.AREA, (Object) null);
		return true;
	}



	// Methods 4 (Vertices)
	/**
	 * Inserts a new vertex at the best position nearest to the specified drawn point. Returns true if successful.
	 */
	@Override
	public boolean insertVertex(
		@NotNull final Candidate2 input,
		@Nullable final DoublePoint3 p)
	{
		// Needs at least two vertices on each cap, a frame and a scene view from the input target.
		// Otherwise nothing is inserted and false is returned.
		if ((bottomVertices == null) || (bottomVertices.size() < 2) ||
			(topVertices == null) || (topVertices.size() < 2))
			return false;
		if (frame == null)
			return false;
		final SceneView sj = (input.target != null) ? input.target.getView() : null;
		if (null == sj)
			return false;

		final Campaign campaign = getCampaign();
		final Matrix42 local2env = getLocalTransform();
		final Matrix42 usageMatrix = getInverseTransform();
		final Matrix4 env2usage = campaign.getProjection(false);

		final Point2 area = new Point2(input.mouseX, input.mouseY);
		// Turns the mouse position into a pick ray: pointA is the ray origin and lineA its
		// direction, both used below.
		PointPairMapping wmat = new PointPairMapping(sj.getCanvas(), null, area, campaign);

		// Copies of the bottom and top vertices, transformed by the local transform
		final List<FloatPoint3> brimVertecis = new ArrayList<>();
		// Both cap lists are copied before transforming, so the cached local vertices are left
		// unchanged.
		for (final FloatPoint3 vertex : bottomVertices)
		{
			final FloatPoint3 lVertex = new FloatPoint3(vertex);
			if (local2env != null)
				local2env.transform(lVertex);
			brimVertecis.add(lVertex);
		}
		final List<FloatPoint3> tipVerticies = new ArrayList<>();
		for (final FloatPoint3 vertex : topVertices)
		{
			final FloatPoint3 lVertex = new FloatPoint3(vertex);
			if (local2env != null)
				local2env.transform(lVertex);
			tipVerticies.add(lVertex);
		}

		final FloatPoint3 pt = brimVertecis.get(0);

		// Intersects the pick ray with the planes of the top and the bottom cap
		final DoublePoint3 tip = Distances.intersectLine(tipVerticies.get(0), frame.getNormal(), wmat.pointA, wmat.lineA);
		final DoublePoint3 brim = Distances.intersectLine(pt, frame.getNormal(), wmat.pointA, wmat.lineA);
		DoublePoint3 newPoint = null;

		// Each findNearest result is only checked for null below, and its position is used to
		// choose the cap. tipRec is built from the bottom copies and brimRec from the top copies.
		final Record tipRec = new GeoShape(brimVertecis, false).findNearest(wmat.pointA, wmat.lineA, false, Double.POSITIVE_INFINITY);
		final Record brimRec = new GeoShape(tipVerticies, false).findNearest(wmat.pointA, wmat.lineA, false, Double.POSITIVE_INFINITY);

		Interpolation edgeTip = ListLookup.findSegment(tip, tipVerticies, true);
		Interpolation edgeBrim = ListLookup.findSegment(brim, brimVertecis, true);
		// findSegment gives the edge nearest the plane hit on each cap. Without an edge on both
		// caps no insertion point can be chosen.
		if ((edgeTip == null) || (edgeBrim == null))
			return false;

		int index = -1;
		if ((brimRec == null) || (tipRec == null))
		{
			// Uses the edge nearest to the mouse position on screen
			double nearestEdgeDistance = Double.POSITIVE_INFINITY;
			final double nearestDistanceBD = Matcher2.distance(area, edgeBrim.interpolate(), env2usage, sj);
			if (nearestDistanceBD < nearestEdgeDistance)
			{
				nearestEdgeDistance = nearestDistanceBD;
				index = edgeBrim.index();
				newPoint = new DoublePoint3(brim);
			}
			final double nearestDistanceTD = Matcher2.distance(area, edgeTip.interpolate(), env2usage, sj);
			if (nearestDistanceTD < nearestEdgeDistance)
			{
				nearestEdgeDistance = nearestDistanceTD;
				index = edgeTip.index();
				// A point picked on the top cap is moved down by the height so the inserted vertex
				// always lies on the bottom outline the editor stores.
				newPoint = Distances.offset(new DoublePoint3(tip), frame.getNormal(), -height);
			}
		}
		else
		{
			// Uses the cap whose hit lies nearer to the ray origin
			double distB = Distances.distance((Coordinate) wmat.pointA, (Coordinate) tipRec.getPosition());
			double distT = Distances.distance((Coordinate) wmat.pointA, (Coordinate) brimRec.getPosition());
			newPoint = (distB < distT) ? brim : Distances.offset(new DoublePoint3(tip), frame.getNormal(), -height);
			index = (distB < distT) ? edgeBrim.index() : edgeTip.index();
		}

		if ((newPoint == null) || (index == -1))
			 return false;
		else
			 index = (index + 1) % brimVertecis.size();

		final Candidate candidate = (sj.getCanvas().getConfig() != null) ? sj.getCanvas().getConfig().getCandidate() : null;
		final String label = (candidate != null) ? candidate.getLabel() : null;
		// Inserts through the editor using the inverse transform and the canvas's current
		// candidate label. Geometry must be rebuilt before the selection is refreshed and
		// listeners are told.
		editor.insertAt(index, usageMatrix, newPoint, false, label);
		rebuildGeometry();
		refreshSelection();
		fireChange(ChangeKind.VERTEX_INSERTED, false);
		return true;
	}

	/**
	 * Rebuilds the vertices, the projected points and the side surfaces of the heightened polygon.
	 */
	@Override
	public void rebuildGeometry()
	{
		super.invalidateCache(false);
		// A zero or negative height is replaced by its absolute value, raised to at least
		// Config.minimum/scale, so the caps never coincide.
		if (height <= 0d)
			height = (float) Math.max(Math.abs(height), Config.minimum / getScale());

		// The editor owns the outline. These are its points looked up without a transform, so they
		// are in local coordinates.
		bottomVertices = editor.lookupPoints(strings[60], (Matrix42) null);

		// Fewer than three points is not a polygon; the method returns before the top, projected
		// and side lists are rebuilt.
		if ((bottomVertices == null) || (bottomVertices.size() < 3))
			return;

		final Matrix42 localTransform = getLocalTransform();

		topVertices = new ArrayList<>();
		// A single scratch point is reused. Each vertex is copied in, transformed to world space
		// and added to the world bounds, while the local bounds get the untransformed vertex.
		final FloatPoint3 centerW = new FloatPoint3();
		for (final FloatPoint3 edgePtW : bottomVertices)
		{
			localBounds.include(edgePtW);
			centerW.set(edgePtW);
			if (localTransform != null)
				localTransform.transform(centerW);
			worldBounds.include(centerW);

			// Without a frame the top vertex is a plain copy of the bottom one, giving a
			// zero-height solid.
			final FloatPoint3 altPtW = (frame != null) ? Distances.offset(edgePtW, frame.getNormal(), height) : new FloatPoint3(edgePtW);
			topVertices.add(altPtW);

			localBounds.include(altPtW);
			centerW.set(altPtW);
			if (localTransform != null)
				localTransform.transform(centerW);
			worldBounds.include(centerW);
		}

		// Derives the frame transforms from the local bounds
		final Matrix42[] invertedSets = computeTransforms(localTransform, localBounds);
		if (invertedSets != null)
		{
			baseTransform = invertedSets[0];
			transform = invertedSets[1];
			inverseTransform = invertedSets[2];
		}

		final Matrix4 matrix = getProjection();
		bottomPoints = getPoints(bottomVertices, matrix);
		topPoints = getPoints(topVertices, matrix);

		final int n = bottomVertices.size();
		sideVertices = new ArrayList<>(n);
		sidePoints = new ArrayList<>(n);
		sideFrames = new ArrayList<>(n);

		for (int i = 0; i < n; i = (i + 1))
		{
			// Side corners stay in local coordinates; only the projected copies below use the
			// projection matrix.
			final List<FloatPoint3> pointsW = getSideVertices(i, true);
			sideVertices.add(pointsW);
			final List<DoublePoint3> sp = new ArrayList<>();
			for (final FloatPoint3 sideV : pointsW)
			{
				final DoublePoint3 dp = new DoublePoint3(sideV);
				if (matrix != null)
					matrix.transform(dp);
				sp.add(dp);
			}
			sidePoints.add(sp);
			// The side frame takes axisZ from the bottom edge corners (indices 2 and 1) and axisY
			// from the cap normal. A null axis leaves a null frame, which getSideFrame callers
			// skip.
			final FloatVector3 axisZ = Distances.normalOf(pointsW.get(2), pointsW.get(1));
			if (axisZ != null)
			{
				final FloatVector3 axisY = frame.getNormal();
				final Transform sideFrame = new Transform();
				sideFrame.setOrigin((Tuple3f) Distances.direction(pointsW.get(0), pointsW.get(2)));
				sideFrame.setAxes(axisZ, axisY, false, false);
				// One entry is added per side, null or not, so sideFrames stays index-aligned with
				// the vertices.
				sideFrames.add(sideFrame);
			}
			else
				sideFrames.add(null);
		}

		// Rebuild drawing lists, bounds helper
		finishRebuild();
	}

	/**
	 * Creates the scene graph branch with the edges, the faces and the dimension handles of the shape
	 */
	@Override
	public BranchGroup createBranchGroup(final SceneView sj)
	{
		if (sj == null)
			return null;

		// Refreshes the display state first so the vertex lists below are current. bottomVertices
		// must not be null here.
		refreshDisplay(false);

		final ConstraintHandles helper = ConstraintHandles.getInstance();
		final TransformMode mode = helper.mode;

		final boolean highlight = isHighlighted();
		final boolean hover = isHovered();
		final boolean shadowed = (!highlight) ? false : isShadowed();

		// The selection is only shown when highlighted, and it is hidden while a transform mode
		// other than DEFAULT is active without angle lock.
		final Selection currSelection;
		if (!highlight)
			currSelection = null;
		else if (helper != null && !helper.isAngleLocked() && mode != TransformMode.DEFAULT)
			currSelection = null;
		else
			currSelection = getSelection();

		Shape3D shape = null;
		final BranchGroup branchGroup = new BranchGroup();

		// Draws the edges
		final HeightenedPolygonShape poly = this;
		final List<FloatPoint3> bottom = this.bottomVertices;
		final List<FloatPoint3> top = this.topVertices;
		final int n = bottom.size();
		final String styleKey = resolveStyle(sj.getTypeName());
		// Edge indices follow getGeometryPoints: vertical edge i is i, bottom edge i is n+i, top
		// edge i is 2n+i. Only the edge whose index matches the selection gets a tag.
		for (int i = 0; i < n; i = (i + 1))
		{
			final FloatPoint3 pt0 = bottom.get(i);
			final FloatPoint3 pt1 = top.get(i);
			String tag = ((currSelection != null && currSelection.type == PickLevel.EDGE && currSelection.index != -1) &&
				(i == currSelection.index) ? strings[27] : "");
			shape = LineDrawer.drawLine(
				pt0, pt1, getColor(), tag,
				this.isPickable(), 0f, true,
				sj, highlight, hover, shadowed, styleKey);
			if (shape != null)
				branchGroup.addChild(shape);

			tag = "";
			final FloatPoint3 pt2 = bottom.get(i);
			final FloatPoint3 pt3 = bottom.get((i + 1) % n);
			tag = (currSelection != null && currSelection.type == PickLevel.EDGE && currSelection.index != -1) &&
				(i + n == currSelection.index) ? strings[35] : "";
			shape = LineDrawer.drawLine(
				pt2, pt3, getColor(), tag,
				this.isPickable(), 0f, true,
				sj, highlight, hover, shadowed, styleKey);
			if (shape != null)
				branchGroup.addChild(shape);

			tag = "";
			final FloatPoint3 pt4 = top.get(i);
			final FloatPoint3 pt5 = top.get((i + 1) % n);
			tag = (currSelection != null && currSelection.type == PickLevel.EDGE && currSelection.index != -1) &&
				(i + 2 * n == currSelection.index) ? strings[35] : "";
			shape = LineDrawer.drawLine(
				pt4, pt5, getColor(), tag,
				this.isPickable(), 0f, true,
				sj, highlight, hover, shadowed, styleKey);
			if (shape != null)
				branchGroup.addChild(shape);
		}



		// Draws the surface
		final String surf = strings[149];
		List<Integer> faces = new ArrayList<>();
		List<Integer> selectedFaces = new ArrayList<>();
		final int numVertices = this.bottomVertices.size();
		final int index = (currSelection != null && currSelection.type == PickLevel.FACE) ? currSelection.index : -1;
		// Only a selected cap face (0 or n+1) is drawn apart. Sides or no selection pass null to
		// createGeometry for both lists.
		final boolean capSelected = (index != -1) && ((index == 0) || (index == numVertices + 1));


		// Separates a selected cap face from the other faces
		if (capSelected)
		{
			// Splits the 2+n face indices: all but the selected cap go to the main shape, and the
			// selected cap goes to a second shape with its own appearance.
			for (int i = 0; i < 2 + numVertices; i = (i + 1))
				if (index != i)
				{
					faces.add(i);
				}
				else
				{
					selectedFaces.add(i);
				}
		}
		else
		{
			faces = null;
			selectedFaces = null;
		}

		final Appearance surfAppearance = new AppearanceRequest(surf, true, sj)
			.highlighted(highlight)
			.hovered(hover)
			.shadowed(shadowed)
			.style(styleKey)
			.outline(getEditColor())
			.color(getColor())
			.build();

		final Shape3D secondShape = new Shape3D();
		ShapeFactory.setGeometry(secondShape, createGeometry(faces));
		secondShape.setCapability(12);
		secondShape.setCapability(15);
		// User data links picked geometry back to this shape.
		secondShape.setUserData(poly);
		secondShape.setPickable(isPickable());
		secondShape.setAppearance(surfAppearance);
		branchGroup.addChild(secondShape);

		if (!CollectionUtil.isEmpty(selectedFaces))
		{
			final String backSurf = strings[59];
			final Appearance backAppearance = new AppearanceRequest(backSurf, true, sj)
				.highlighted(highlight)
				.hovered(hover)
				.shadowed(shadowed)
				.style(resolveStyle(sj != null ? sj.getTypeName() : null))
				.outline(getEditColor())
				.color(getColor())
				.build();

			final Shape3D shape2 = new Shape3D();
			ShapeFactory.setGeometry(shape2, createGeometry(selectedFaces));
			shape2.setCapability(12);
			shape2.setCapability(15);
			shape2.setUserData(poly);
			shape2.setPickable(isPickable());
			shape2.setAppearance(backAppearance);
			branchGroup.addChild(shape2);
		}

		// Add the constraint handles
		final Matrix42 baseMatrix = getBaseTransform();
		// The handles are drawn with the inverse of the base transform. The copy keeps the stored
		// base matrix from being inverted.
		final Matrix42 unmatrix = new Matrix42(baseMatrix);
		unmatrix.invert();
		final Campaign campaign = getCampaign();
		ConstraintHandles.drawAllDimensions(branchGroup, sj.getCanvas(),
			 highlight, hover, styleKey,
			 getColor(), unmatrix, campaign);
		return branchGroup;
	}

	@Override
	public Object getPropertyValue()
	{
		final Collection<Geometry> structure = createGeometry(null);
		return structure;
	}

	private List<Geometry> createGeometry(final List<Integer> indices)
	{
		// Builds from face 0's vertex list in local coordinates, the holes and the raw height.
		// indices selects faces, and null is passed when no subset is wanted.
		final List<FloatPoint3> capVertices = getSideVerticesFor(0, true);
		final List<ItemList> holes = getHoleLists(true);
		final float currHeight = getHeight(true);
		final List<Geometry> structure = ShapeFactory.buildGeometry(
			capVertices, holes, currHeight,
			indices);
		return structure;
	}

	// Methods 5 (Input/Output)
	/**
	 * Returns the text lines describing this shape: the lines of the base implementation followed by the
	 * height entry.
	 */
	@Override
	public List<String> getInfoLines()
	{
		// The height line is appended after the base lines, so parseInfoLines can read the base
		// part first.
		List<String> lines = super.getInfoLines();
		final float height = this.height;
		lines.add(strings[26] + height);
		return lines;
	}

	/**
	 * Sets this HeightenedPolygonShape's state based on the information contained in the List of lines passed.
	 *	All entries in the base list are applied by the base implementation. Entries added by this
	 *	implementation are parsed and applied after that.
	 */
	@Override
	public void parseInfoLines(
		List<String> lines,
		Context3 surfc)
	{
		super.parseInfoLines(
			lines,
			surfc);
		for (final String line : lines)
		{
			// Each line is split on the table separator. A line that does not split into exactly
			// two parts gives an empty value, and for the height key that makes parseFloat throw.
			final String[] split = line.split(strings[69]);
			final String id = split[0];
			// The value is the second part of the tag
			final String value = (split.length == 2) ? split[1] : "";
			if (id.equals(strings[113]))
				this.height = Float.parseFloat(value.trim());
		}
		// State is reset and the geometry rebuilt after parsing, so the new height takes effect at
		// once.
		resetState();
		rebuildGeometry();
	}




	// Methods 6 (Abstract Methods Definitions)
	@Override
	public String getTypeName()
	{
		String output = strings[3];
		return output;
	}

	@Override
	public String getDisplayName()
	{
		final String output = getTypeName();
		return output;
	}

	@Override
	@Exported
	public String getNameKey()
	{
		int typeCode = getTypeCode();
		final String output = typeName(typeCode);
		return output;
	}

	/**
	 * Computes and returns an estimated distance between the Heightened Polygon and the given point X Y Z
	 * in environment coordinates
	 */
	@Override
	public double distanceTo(
		final double toX,
		final double toY,
		final double toZ)
	{
		// A zero-height shape is measured as the flat base shape. A missing frame or surface gives
		// infinite distance.
		if (height == 0f)
			return super.distanceTo(toX, toY, toZ);
		if (frame == null)
			return Double.POSITIVE_INFINITY;
		if (surface == null)
			return Double.POSITIVE_INFINITY;

		final Matrix42 matrix = getInverseTransform();
		final double rX = Transforms.localX(toX, toY, toZ, 1d, matrix);
		final double rY = Transforms.localY(toX, toY, toZ, 1d, matrix);
		final double rZ = Transforms.localZ(toX, toY, toZ, 1d, matrix);

		// The absolute value of the height, to avoid negative ones
		final double absHeight = Math.abs(height);

		// The distance to the reference plane
		final double relZ = frame.dotNormal(rX, rY, rZ);
		final double relRadius = surface.radialDistance(rX, rY, rZ);
		double axialDistance = 0d;

		if ((relZ < 0d) || (relZ > absHeight))
		{
			// Distance to the plane of the nearer cap
			final FloatPoint3 basePoint = ((relZ > absHeight) ? topVertices : bottomVertices).get(0);
			final FloatVector3 baseNormal = frame.getNormal();
			axialDistance = Distances.pointPlaneDistance(
				rX, rY, rZ, basePoint.x, basePoint.y, basePoint.z, baseNormal.x, baseNormal.y, baseNormal.z);
		}

		// Example: radial 3 and axial 4 give 5, multiplied by the scale because local coordinates
		// are unscaled.
		final double distance = Math.sqrt(relRadius * relRadius + axialDistance * axialDistance) * getScale();

		return distance;
	}

	@Override
	public Record findNearest(
		final DoublePoint3 startPoint,
		final DoubleVector3 rayDirection)
	{
		// The side test is on (raySides=true). Candidates with null records are skipped, and among
		// the rest the hit nearest the ray start wins.
		final List<Pair<Integer, Record>> candidates = findCandidates(startPoint, rayDirection, true);
		if (CollectionUtil.isEmpty(candidates))
			return null;

		Record output = null;
		double mDist = Double.POSITIVE_INFINITY;
		for (final Pair<Integer, Record> e : candidates)
		{
			final Record record = e.getValue();
			if (record == null)
				continue;
			final double distance = Distances.distance((Coordinate) record.getPosition(), (Coordinate) startPoint);
			if (distance >= mDist)
				continue;
			mDist = distance;
			output = record;
		}

		if (output == null)
			return null;
		// The winning record gets the shape's RGB colour, or 0 when it has none.
		final int colorValue = getColor() != null ? getColor().getRGB() : 0;
		output.setColor(colorValue);
		return output;
	}

	/**
	 * Intersects the given ray with the caps and the side surfaces and returns the hits with their face indices
	 */
	private List<Pair<Integer, Record>> findCandidates(
		DoublePoint3 startPoint,
		DoubleVector3 rayDirection,
		boolean raySides)
	{
		// Returns null rather than an empty list when picking is off, building is disabled or a
		// cap list is missing.
		if (!isRayPickable())
			return null;
		if (!buildEnabled)
			return null;
		if (bottomVertices == null)
			return null;
		if (topVertices == null)
			return null;
		final int numLocalPoints = bottomVertices.size();

		// Converts the parameters in environment coordinates to local coordinates
		final Matrix42 env2local = getInverseTransform();
		final double startX = Transforms.localX(startPoint.x, startPoint.y, startPoint.z, 1d, env2local);
		final double startY = Transforms.localY(startPoint.x, startPoint.y, startPoint.z, 1d, env2local);
		final double startZ = Transforms.localZ(startPoint.x, startPoint.y, startPoint.z, 1d, env2local);
		// Direction components are transformed with w=0, so the translation is ignored; the start
		// point uses w=1.
		final double dirX = Transforms.localX(rayDirection.x, rayDirection.y, rayDirection.z, 0d, env2local);
		final double dirY = Transforms.localY(rayDirection.x, rayDirection.y, rayDirection.z, 0d, env2local);
		final double dirZ = Transforms.localZ(rayDirection.x, rayDirection.y, rayDirection.z, 0d, env2local);
		final DoublePoint3 startPt = new DoublePoint3(startX, startY, startZ);
		final DoubleVector3 directionV = new DoubleVector3(dirX, dirY, dirZ);

		final List<Pair<Integer, Record>> candidates = new ArrayList<>();
		final Record topHit = surface.findHit(startPt, directionV, false, Double.POSITIVE_INFINITY);
		if (topHit != null)
		{
			// The hit normal in local coordinates
			final FloatVector3 topNormal = topHit.getShape();
			// The face-0 hit counts only when the ray direction and the hit normal have a positive
			// dot product. The normal is then flipped and rounded to 10 digits.
			if ((topNormal != null) && (Distances.dot(rayDirection, topNormal)) > 0d)
			{
				topNormal.negate();
				final int digits = 10;
				topHit.setNormal(VectorMath.round(topNormal.x, topNormal.y, topNormal.z, digits));
				topHit.setTransform(getLocalTransform());
				candidates.add(new Pair<>(0, topHit));
			}
		}

		for (int i = 0; i < numLocalPoints; i++)
		{
			// Each side is tested with its own frame, width and the unscaled height. Sides without
			// a frame are skipped, and hits are keyed 1+i.
			final double sideWidth = getSideWidth(i, true);
			final Transform sideFrame = getSideFrame(i);
			if (sideFrame == null)
				continue;

			final Record surfaceHit = sideFrame.intersectRay(
				startPt, directionV, raySides, sideWidth, height);
			if (surfaceHit == null)
				continue;
			surfaceHit.setTransform(getLocalTransform());
			candidates.add(new Pair<>(1 + i, surfaceHit));
		}

		// The far cap is found by moving the ray start back by the height and hitting the same
		// surface. The hit point is then moved forward by the height and recorded, keyed n+1.
		final DoublePoint3 bottomPt = Distances.offset(startPt, frame.getNormal(), -height);
		final Record bottomHit = surface.findHit(
			bottomPt, directionV, raySides, Double.POSITIVE_INFINITY);
		if (bottomHit != null)
		{
			// Moves the hit point back by the height
			final DoublePoint3 surfacePt = bottomHit.getPosition();
			final DoublePoint3 centralPt = Distances.offset(surfacePt, frame.getNormal(), height);
			bottomHit.addPoint(centralPt);
			bottomHit.setTransform(getLocalTransform());
			candidates.add(new Pair<>(numLocalPoints + 1, bottomHit));
		}

		return candidates;
	}

	/**
	 * The picking function
	 */
	@Override
	public boolean canSelect(Bounds2 bounds)
	{
		// Zero height falls back to the base selection test. Otherwise the world bounds decide,
		// and inactive bounds mean not selectable.
		if (height == 0f)
			return super.canSelect(bounds);
		if (frame == null)
			return false;
		if (surface == null)
			return false;
		if ((worldBounds != null) && (worldBounds.isActive()))
			return worldBounds.canSelect(bounds);
		return false;

	}

	/**
	 * Determines whether the given environment point X Y Z lies within the boundaries of the Heightened Polygon
	 */
	@Override
	public boolean containsPoint(final double pointX, final double pointY, final double pointZ)
	{
		if (height == 0f)
			return super.containsPoint(pointX, pointY, pointZ);
		if (frame == null)
			return false;
		if (surface == null)
			return false;
		final double absHeight = Math.abs(height);
		final Matrix42 env2local = getInverseTransform();
		final double localX = Transforms.localX(pointX, pointY, pointZ, 1d, env2local);
		final double localY = Transforms.localY(pointX, pointY, pointZ, 1d, env2local);
		final double localZ = Transforms.localZ(pointX, pointY, pointZ, 1d, env2local);
		final double relZ = frame.dotNormal(localX, localY, localZ);
		// Points outside the slab between the base plane and |height| above it are rejected before
		// the more costly surface test.
		if ((relZ < 0d) || (relZ > absHeight))
			return false;
		return surface.contains(localX, localY, localZ);
	}



	// Methods 7 (Measurement)
	/**
	 * Sets the height of the heightened polygon and records the previous measurements
	 */
	public void setArea(
		final double newHeight,
		final boolean apply)
	{
		// Needs at least three vertices. Area, base area and volume are captured before the height
		// changes and stored as property values.
		int pointCount = getVertexCount();
		if (pointCount < 3)
			return;

		// The old values of the relevant measures
		final Measurement<LengthUnit> oldHeight = new Measurement<>(LengthUnit.METRE, height);
		final Measurement<LengthUnit> oldAreaTotal = new Measurement<>(LengthUnit.METRE, getArea());
		final Measurement<LengthUnit> oldAreaUV = new Measurement<>(LengthUnit.METRE, getBaseArea());
		final Measurement<LengthUnit> oldVolume = new Measurement<>(LengthUnit.METRE, getVolume());

		// The new height is made non-negative, clamped to Config.minimum and divided by the scale,
		// then HEIGHT listeners get the old value.
		this.height = (float) Math.max(Math.abs(newHeight), Config.minimum) / getScale();
		putProperty(MeasureKey.AREA, oldAreaTotal);
		putProperty(MeasureKey.AREAUV, oldAreaUV);
		putProperty(MeasureKey.VOLUME, oldVolume);
		notifyPropertyChanged(MeasureKey.HEIGHT, oldHeight, true, apply, apply);
	}

	/**
	 * Gets the heightened polygon's volume
	 */
	public double getVolume()
	{
		final double volume = computeVolume();
		return volume;
	}

	@Override
	public double computeVolume()
	{
		// Scale times |height| times base area. Example: base area 2, height 0.5, scale 1 gives 1.
		final double volume = getScale() * Math.abs(height) * getBaseArea();
		return volume;
	}

	/**
	 * Gets the heightened polygon's area
	 */
	@Override
	public double getArea()
	{
		final double area = computeArea();
		return area;
	}

	@Override
	public double computeArea()
	{
		// Zero height or missing vertices gives the flat base area.
		if ((height == 0f) || (bottomVertices == null))
			return super.computeArea();

		// The bottom and top sides' sum
		double sum = 2d * getBaseArea();
		final double h = getScale() * Math.abs(height);
		final int m = bottomVertices.size();
		for (int i = 0; i < m; i++)
			sum += h * (getScale() * Distances.distance((Coordinate) bottomVertices.get(i), (Coordinate) bottomVertices.get((i + 1) % m)));
		return sum;
	}

	/**
	 * Returns the area of the base polygon
	 */
	public double getBaseArea()
	{
		// The base class area of the outline, used as the cap area in the area and volume
		// formulas.
		final double base_area = super.computeArea();
		return base_area;
	}




	// Methods 8 (Misc)
	/**
	 * Indicates whether this Heightened Polygon intersects the specified item.
	 */
	@Override
	public boolean intersects(ClipVolume item)
	{
		// Zero height uses the base test. Otherwise both projected caps are tried as closed
		// polylines, then each vertical edge, returning at the first hit.
		if (height == 0f)
			return super.intersects(item);

		// Tests both caps, then the vertical edges
		if (item.intersectsPolyline(bottomPoints, true))
			return true;
		if (item.intersectsPolyline(topPoints, true))
			return true;
		for (int i = 0; i < bottomPoints.size(); i = (i + 1))
		{
			final DoublePoint3 bottom = bottomPoints.get(i);
			final DoublePoint3 top = topPoints.get(i);
			if (item.intersectsSegment(bottom, top))
				return true;
		}

		return false;
	}

	/**
	 * Returns a map containing the labels of the properties
	 */
	@Override
	public Map<PropertyKey, String> getPropertyLabels()
	{
		final Map<PropertyKey, String> map = super.getPropertyLabels();
		// Adds labels for point count, height, base area and volume on top of the base labels.
		map.put((ShapeKey.NUM_POINTS), Message2.format(strings[130], new Object[0]));
		map.put((MeasureKey.HEIGHT), Message2.format(strings[134], new Object[0]));
		map.put((MeasureKey.AREAUV), Message2.format(strings[122], new Object[0]));
		map.put(MeasureKey.VOLUME, Message2.format(strings[85], new Object[0]));
		return map;
	}

	/**
	 * Returns a map containing the formatted values of the properties
	 */
	@Override
	public Map<PropertyKey, String> getPropertyValues()
	{
		final Map<PropertyKey, String> map = super.getPropertyValues();
		ReportExporter.putFormattedValue((ShapeKey.NUM_POINTS), getVertexCount(), map);
		ReportExporter.putFormattedValue((MeasureKey.HEIGHT), getHeight(false), map);
		// The AREAUV entry gets getArea(), the full surface area, while getProperty reports
		// getBaseArea() for that key.
		ReportExporter.putFormattedValue((MeasureKey.AREAUV), getArea(), map);
		ReportExporter.putFormattedValue(MeasureKey.VOLUME, getVolume(), map);
		return map;
	}




	// Methods 9 (Input/Output)
	@Override
	public int getMaxPoints()
	{
		// Both caps together: 2n points. Example: n=4 gives 8.
		final int value = 2 * getVertexCount();
		return value;
	}

	@Override
	public int getMaxEdges()
	{
		// Counts 2(n-2) plus 2n edges. Example: n=4 gives 4+8=12.
		int edges = 2 * (getVertexCount() - 2) + 2 * getVertexCount();
		return edges;
	}

	@Override
	public int getPointCount()
	{
		final int pointCount = 2 * getVertexCount();
		return pointCount;
	}

	@Override
	public int getEdgeCount()
	{
		final int edgeCount = 2 * (getVertexCount() - 2) + 2 * getVertexCount();
		return edgeCount;
	}

	@Override
	public int getTypeCode()
	{
		return 3419;
	}

	@Override
	public int toLocalIndex(int localIndex) { return localIndex; }

	@Override
	public int toGlobalIndex(int globalIndex) { return globalIndex; }

	@Override
	public int getCurrentIndex()
	{
		return getSelectedIndex();
	}

	/**
	 * Returns the selected index relative to the top vertices, or -1 when a bottom vertex is selected
	 */
	public int getSelectedSideIndex()
	{
		// Example: n=4 and selected index 6 gives 2. Any index below n, including -1, gives -1.
		// bottomVertices must be non-null.
		final int numVertices = bottomVertices.size();
		final int globalIndex = getSelectedIndex();
		if (globalIndex < numVertices)
			return -1;
		final int globalSideIndex = globalIndex - numVertices;
		return globalSideIndex;
	}




	// Methods 10 (Picking)
	/**
	 * Returns the index of the vertex that lies nearest to the specified coordinates
	 */
	@Override
	public int pickVertex(
		final int x,
		final int y,
		final SceneView sj,
		DoublePoint3 center,
		double tolerance)
	{
		final Matrix4 projection = getProjection();
		// Projects both caps fresh with the current projection instead of using the cached
		// projected lists.
		final List<DoublePoint3> bottom = getPoints(bottomVertices, projection);
		final List<DoublePoint3> top = getPoints(topVertices, projection);
		if ((bottom == null) || (top == null))
			return -1;
		final int numVertices = bottom.size();
		if (numVertices == 0)
			return -1;
		double minDistance = Double.POSITIVE_INFINITY;
		int minIndex = -1;

		final Pair<Integer, Double> bottomResult =
			Matcher2.nearest(x, y, bottom, null, sj, tolerance);
		// Each cap reports its nearest point within tolerance. A top result only wins if strictly
		// closer, so ties go to the bottom vertex; the top index is shifted by n.
		if ((bottomResult != null) && (bottomResult.getValue() < minDistance))
		{
			minDistance = bottomResult.getValue();
			minIndex = bottomResult.getKey();
		}

		final Pair<Integer, Double> topResult =
			Matcher2.nearest(x, y, top, null, sj, tolerance);
		if ((topResult != null) && (topResult.getValue() < minDistance))
		{
			minDistance = topResult.getValue();
			minIndex = numVertices + topResult.getKey();
		}

		return minIndex;
	}

	/**
	 * Returns the vertex at index in local, or usage coordinates
	 */
	@Override
	public FloatPoint3 vertexAt(int index, boolean local)
	{
		// Index below n reads the bottom cap, anything else reads top index-n. The point is a new
		// copy, so callers may change it.
		if ((bottomVertices == null) || (bottomVertices == null))
			return null;
		final int numVertices = bottomVertices.size();
		if (numVertices == 0)
			return null;
		final FloatPoint3 localPt = new FloatPoint3();
		if (index < numVertices)
		{
			localPt.set(bottomVertices.get(index));
		}
		else
			localPt.set(topVertices.get(index - numVertices));
		if (!local)
		{
			// Non-local results use the offset transform, not the local transform.
			final Matrix42 local2usage = getOffsetTransform();
			local2usage.transform(localPt);
		}
		return localPt;
	}

	@Override
	public int pickEdgeVertex(
		int drawX,
		int drawY,
		SceneView sj,
		DoublePoint3 center,
		double tolerance)
	{return -1;}

	@Override
	public int pickVertexIndex(
		final int mouseX,
		final int mouseY,
		final SceneView sj,
		DoublePoint3 origin,
		double radius)
	{
		// Builds the pick ray from the click and tests all faces, but only face indices 0 and n+1
		// can be returned. -1 means no cap was hit.
		final Point2 clickPt = new Point2(mouseX, mouseY);
		final PointPairMapping mat = new PointPairMapping(sj.getCanvas(), null, clickPt, getCampaign());

		final List<Pair<Integer, Record>> geometryTest = findCandidates(mat.pointA, mat.lineA, true);
		if (CollectionUtil.isEmpty(geometryTest))
			return -1;
		double nearestDistance = Double.POSITIVE_INFINITY;
		int nearestIndex = -1;
		for (final Pair<Integer, Record> e : geometryTest)
		{
			final int index = e.getKey();

			// Only the two cap faces are considered
			if ((index != 0) && (index != getVertexCount() + 1))
				continue;

			final Record record = e.getValue();
			if (record == null)
				continue;
			final double distance = Distances.pointDistance((Position3) mat.pointA, (Position3) record.getPosition());
			if (distance >= nearestDistance)
				continue;
			nearestDistance = distance;
			nearestIndex = index;
		}
		return nearestIndex;
	}

	@Override
	public boolean handleVertexDrag(
		final ConstraintHandles helper,
		final SceneView sj,
		final Candidate2 locate,
		final int startX, final int startY,
		final DoublePoint3 lockPoint,
		final boolean clone,
		final Candidate bestEntry)
	{
		// The selection snapshot is taken before dragging so onSelectionChanged can report the
		// previous state.
		final IndexedArrayList kw = getSelectionSnapshot(false);
		final Selection is = getSelection();
		if ((is == null) || (is.type != PickLevel.VERTEX) || (is.layer != PickLayer.SCENE) || (is.index == -1))
			return false;
		final int index = is.index;

		final TransformMode mode = helper.mode;
		// The angle label must be configured for the current mode before its chart state is read,
		// since the drag reads its points, normal and matrices from that state.
		AngleLabel.getInstance().configure(mode, null, this, helper.getRange());

		final ChartState chart = AngleLabel.getInstance().getState();
		final PointPairMapping mapping = new PointPairMapping(
				sj.getCanvas(), new Point2(startX, startY), new Point2(locate.mouseX, locate.mouseY), getCampaign());
		final boolean dragOK = dragVertex(index, chart, mapping.pointA, mapping.lineA, mapping.lineB);

		if (dragOK)
		{
			onSelectionChanged(kw);
		}
		return dragOK;
	}

	/**
	 * Callback that is notified whenever the vertex selection changes
	 */
	@Override
	protected void onSelectionChanged(IndexedArrayList<FloatPoint3> previous)
	{
		super.onSelectionChanged(previous);
		// Clear the cached measurements
		putProperty(MeasureKey.AREA, null);
		putProperty(MeasureKey.AREAUV, null);
		putProperty(MeasureKey.VOLUME, null);
	}




	// Methods 11 (Editing - Move)
	/**
	 * Drags a cap face of the heightened polygon
	 */
	@Override
	public boolean handleFaceDrag(
		final ConstraintHandles helper,
		final SceneView sj,
		final Candidate2 locate,
		final int startX, final int startY,
		final DoublePoint3 lockPoint,
		final boolean clone,
		final Candidate bestEntry)
	{
		final IndexedArrayList kw = getSelectionSnapshot(false);

		final Selection is = getSelection();
		if ((is == null) || (is.type != PickLevel.FACE) || (is.layer != PickLayer.SCENE) || (is.index == -1))
			return false;

		// Repeats the -1 check, then accepts only cap faces (0 or n+1). Side faces are rejected
		// here even though dragFaceVertex handles them.
		final int index = is.index;
		if (index == -1)
			return false;
		if ((index != 0) && (index != getVertexCount() + 1))
			return false;

		final TransformMode mode = helper.mode;
		AngleLabel.getInstance().configure(mode, null, this, helper.getRange());

		final Settings3 set = AngleLabel.getInstance().getSettings();
		final PointPairMapping mapping = new PointPairMapping(
			sj.getCanvas(), new Point2(startX, startY), new Point2(locate.mouseX, locate.mouseY), getCampaign());
		// The settings hold the outline, normal, height and matrices stored when the drag was set
		// up.
		final boolean dragOK = dragFaceVertex(index, set, mapping.pointA, mapping.lineA, mapping.lineB);
		if (dragOK)
			onSelectionChanged(kw);
		return dragOK;
	}

	private boolean dragVertex(
		final int index,
		final ChartState chart,
		final DoublePoint3 p,
		final DoubleVector3 a1,
		final DoubleVector3 a2)
	{
		if ((index == -1) || (chart == null) || (bottomVertices == null))
			return false;

		// Top vertex indices map to their bottom counterpart (index mod n), since only the bottom
		// outline is stored.
		int gIndex = index % bottomVertices.size();
		final boolean success = dragVertexInPlace(gIndex, chart, p, a1, a2);
		return success;
	}

	@Override
	public void deleteVertex(final ConstraintHandles helper, final int index, final boolean clone)
	{
		// Single-sided or frozen shapes, missing vertices, or three or fewer vertices block
		// deletion, so a triangle is kept.
		if ((singleSided) || (isFrozen()) || (bottomVertices == null))
			return;
		final int numVertices = bottomVertices.size();
		if (numVertices <= 3)
			return;
		final IndexedArrayList kw = getSelectionSnapshot(false);

		// The bottom vertex corresponding to index
		final int localIndex = index % numVertices;
		// The list of remaining (i.e. leftover) points
		final List<FloatPoint3> remainingPoints = new ArrayList<>();
		remainingPoints.addAll(bottomVertices);
		// Removes by int position (List.remove(int)), not by value. The index is taken mod n, so a
		// top vertex removes its bottom counterpart.
		remainingPoints.remove(localIndex);

		// Rebuilds from the remaining outline with the current holes and height, then reports the
		// vertex table change with the snapshot taken before it.
		rebuildWithOffset(remainingPoints, getHoleLists(true), null, height, true);

		notifyPropertyChanged(ShapeKey.VERTEX_TABLE, kw, true, false, false);
	}

	@Override
	public void removeVertexIfAllowed(final ConstraintHandles helper, final int index, final boolean clone)
	{
		if (singleSided || isFrozen() || bottomVertices == null)
			return;
		final int n = bottomVertices.size();
		if (n <= 3)
			return;
		// Only bottom indices (below n) are passed on; top indices are ignored here.
		if (index < n)
			deleteVertex(helper, index, clone);
	}

	/**
	 * Moves the given vertex, or the edge starting at it, according to the drag ray.
	 */
	private boolean dragVertexInPlace(
		final int index,
		final ChartState chart,
		final DoublePoint3 p,
		final DoubleVector3 a1,
		final DoubleVector3 a2)
	{
		boolean success = false;
		if ((index == -1) || (chart == null))
			return false;
		if ((a2 == null) || (a1 == null) || (p == null))
			return false;

		// Chart attributes are looked up by table keys: outline points, normal, local transform
		// and environment-to-usage matrix. A missing one aborts the drag.
		List<FloatPoint3> points = (List<FloatPoint3>) chart.getAttribute(strings[68]);
		if (points == null)
			return false;
		final int numPoints = points.size();
		if ((!buildEnabled) || (points.size() < 3))
			return false;

		final DoubleVector3 normal = (DoubleVector3) chart.getAttribute(strings[1]);
		if (normal == null)
			return false;
		final FloatVector3 intNormal = new FloatVector3(normal);

		final Matrix42 localTransform = (Matrix42) chart.getAttribute(strings[21]);
		if (localTransform == null)
			return false;
		final Matrix42 env2usage = (Matrix42) chart.getAttribute(strings[127]);
		if (env2usage == null)
			return false;

		// The drag coordinates transformed into the given coordinate system
		final FloatPoint3 basePoint = new FloatPoint3(p);
		env2usage.transform(basePoint);
		final FloatVector3 lineA = new FloatVector3(a1);
		env2usage.transform(lineA);
		final FloatVector3 lineB = new FloatVector3(a2);
		env2usage.transform(lineB);

		if (index < numPoints)
		{
			final FloatPoint3 loc1 = points.get(index);
			final FloatVector3 planeA = new FloatVector3(intNormal);
			// When the drag direction lineB is nearly parallel to the normal (|dot| > 0.99) the
			// line intersection is used; otherwise the direction is intersected with the plane
			// through the vertex.
			final double sine = Math.abs(Distances.dot((VectorBase) lineB, (VectorBase) planeA));
			final DoublePoint3 lnPlPt;
			if (sine > 0.99)
				lnPlPt = Distances.intersectLine(loc1, planeA, basePoint, lineB);
			else
				lnPlPt = Distances.intersectPlane(basePoint, lineB, loc1, planeA, false);

			// The result is then projected back along the normal onto the ray lineA, giving the
			// new vertex position in the outline plane.
			final DoublePoint3 nearPt = Distances.intersectLine(lnPlPt, planeA, basePoint, lineA);
			if ((lnPlPt == null) || (nearPt == null))
				return false;

			// Update the geometry by changing the position of the vertex
			final Settings3 set = Dimensions2.pickPoint(points, index, new DoublePoint3(nearPt), singleSided, buildEnabled, planeA, null);
			if (set == null)
				return success;

			final List<FloatPoint3> changePoints = new ArrayList<>();
			changePoints.addAll(points);

			for (final Object item : set.entries())
			{
				final Map.Entry<?, ?> e = (Map.Entry<?, ?>) item;
				final int gIndex = (Integer) e.getKey();
				final FloatPoint3 changePoint = (FloatPoint3) e.getValue();
				if ((changePoint == null) || (gIndex == -1))
					continue;
				changePoints.set(gIndex, changePoint);
			}

			// Accepts the change only if the polygon keeps its orientation
			final DoubleVector3 crossNormal = PolygonUtils.computeNormal(points);
			final DoubleVector3 planeNormalB = PolygonUtils.computeNormal(changePoints);
			// The move is only accepted when the outline normal keeps its direction (positive dot
			// product), so dragging a vertex across the polygon cannot flip it.
			if ((crossNormal != null) && (planeNormalB != null) && (Distances.dot((VectorBase) crossNormal, (VectorBase) planeNormalB) > 0d))
			{
				final FloatPoint3 localPt = new FloatPoint3(nearPt);
				// The point is converted with the chart's local transform before going to the
				// editor.
				localTransform.transform(localPt);
				editor.insertPoint(index, new DoublePoint3(localPt), getOffsetTransform(), getEditFrame(), isFrozen(), singleSided, buildEnabled, frame);
				success = true;
			}
			return success;
		}

		// Moves the edge starting at the vertex along its outward normal
		final int localIndex = index % numPoints;
		final int nextIndex = (localIndex + 1) % numPoints;
		final FloatPoint3 pt1 = points.get(localIndex);
		final FloatPoint3 pt2 = points.get(nextIndex);
		// The edge normal lies in the outline plane, perpendicular to the edge. The offset is the
		// signed distance between where the two drag rays meet that normal, so both edge endpoints
		// move by the same amount.
		final FloatVector3 edgeNormal = Distances.cross(intNormal, Distances.normalOf(pt1, pt2));
		final DoublePoint3 edgePt = Distances.intersectLine(pt1, edgeNormal, basePoint, lineB);
		final double edgeOffset = Distances.dot(Distances.subtract((Coordinate) edgePt, (Coordinate) Distances.intersectPlane(basePoint, lineA, edgePt, edgeNormal, false)), edgeNormal);
		// For each endpoint one editor entry is cleared and another is set to the moved point.
		// refreshSelection follows, but rebuildGeometry is not called.
		editor.setEntry(localIndex, strings[33], (FloatPoint3) null, (Matrix42) null, (String) null);
		final FloatPoint3 movedPt1 = Distances.offset(pt1, edgeNormal, edgeOffset);
		editor.setEntry(localIndex, strings[67], movedPt1, null, null);
		editor.setEntry(nextIndex, strings[33], (FloatPoint3) null, (Matrix42) null, (String) null);
		final FloatPoint3 movedPt2 = Distances.offset(pt2, edgeNormal, edgeOffset);
		editor.setEntry(nextIndex, strings[67], movedPt2, null, null);
		refreshSelection();
		success = true;
		return success;
	}

	/**
	 * Moves the given face according to the drag ray, using the outline and height stored in the settings.
	 * The caps change the height, a side face moves its two vertices.
	 */
	private boolean dragFaceVertex(final int index, final Settings3 set, final DoublePoint3 p, final DoubleVector3 a1, final DoubleVector3 a2)
	{
		boolean success = false;
		if ((index == -1) || (set == null))
			return false;
		final List<FloatPoint3> editItems = (List<FloatPoint3>) set.get(strings[5]);
		if ((editItems == null) || (!buildEnabled))
			return false;
		if (editItems.size() < 3)
			return false;
		final DoubleVector3 normal = (DoubleVector3) set.get(strings[144]);
		if (normal == null)
			return false;
		final FloatVector3 intNormal = new FloatVector3(normal);
		// Height defaults to 0 when the settings lack it.
		final double height = set.getDouble(strings[9], 0d);
		final Matrix42 localTransform = (Matrix42) set.get(strings[31]);
		if (localTransform == null)
			return false;
		final Matrix42 env2usage = (Matrix42) set.get(strings[61]);
		if (env2usage == null)
			return false;

		// The drag coordinates transformed into usage coordinates
		final FloatPoint3 basePoint = new FloatPoint3(p);
		env2usage.transform(basePoint);
		final FloatVector3 lineA = new FloatVector3(a1);
		env2usage.transform(lineA);
		final FloatVector3 lineB = new FloatVector3(a2);
		env2usage.transform(lineB);

		final int numItems = editItems.size();

		// The base point and normal vector to use for the movement intersection
		final FloatPoint3 loc1;
		final FloatVector3 planeA;

		// Caps use the cap normal; the far cap's plane point is the first outline point raised by
		// the height. Side faces use the normalized normal of that side's quad.
		if (index == 0)
		{
			planeA = intNormal;
			loc1 = editItems.get(0);
		}
		else if (index == numItems + 1)
		{
			planeA = intNormal;
			loc1 = Distances.offset(editItems.get(0), intNormal, height);
		}
		else
		{
			final List<FloatPoint3> sideItems = getSideVerticesFor(index, true);
			final DoubleVector3 normalB = PolygonUtils.computeNormal(sideItems);
			if (normalB == null)
				return false;
			planeA = new FloatVector3(normalB);
			planeA.normalize();
			loc1 = sideItems.get(0);
		}

		final DoublePoint3 nearPt = Distances.intersectLine(
			loc1, planeA, basePoint, lineB);
		final DoublePoint3 nearPtA = Distances.intersectPlane(basePoint, lineA, nearPt, planeA, false);
		if ((nearPt == null) || (nearPtA == null))
			return false;

		// offset is the signed distance along planeA between where the two drag rays meet the face
		// plane.
		double offset = Distances.dot(Distances.subtract((Coordinate) nearPt, (Coordinate) nearPtA), planeA);
		if (index == 0)
		{
			// Keeps the height above the minimum
			double newHeight = height - offset;
			if (newHeight < Config.minimum)
			{
				newHeight = Config.minimum;
				offset = height - newHeight;
			}
			final List<FloatPoint3> lowerEditItems = new ArrayList<>();
			for (int i = 0; i < numItems; i = (i + 1))
				lowerEditItems.add(Distances.offset(editItems.get(i), intNormal, offset));
			rebuildWithOffset(lowerEditItems, getHoleLists(true), null,
				newHeight, true);
			success = true;
			return success;
		}
		if (index == numItems + 1)
		{
			// Dragging the top cap only changes the height, clamped to Config.minimum, and the
			// outline is kept.
			double newHeight = height + offset;
			if (newHeight < Config.minimum)
				newHeight = Config.minimum;
			rebuildWithOffset(editItems, getHoleLists(true), null,
				newHeight, true);
			success = true;
			return success;
		}
		// A side face index maps to edge endpoints through the reversed order. Example: 4 items,
		// face 2 gives side 1, which moves outline points 2 and 1.
		final int sideIndex = index - 1;
		final List<Integer> sideIndices = reverseIndices(numItems);
		final int index1 = sideIndices.get(sideIndex);
		final int index2 = sideIndices.get((sideIndex + 1) % numItems);
		final FloatPoint3 pt1 = editItems.get(index1);
		final FloatPoint3 pt2 = editItems.get(index2);
		final FloatPoint3 editPt1 = Distances.offset(pt1, planeA, offset);
		final FloatPoint3 editPt2 = Distances.offset(pt2, planeA, offset);
		final List<FloatPoint3> editSet = new ArrayList<>();
		editSet.addAll(editItems);
		editSet.set(index1, editPt1);
		editSet.set(index2, editPt2);
		final DoubleVector3 nV1 = PolygonUtils.computeNormal(editItems);
		final DoubleVector3 nV2 = PolygonUtils.computeNormal(editSet);
		// As with vertex drags, the moved outline is accepted only if its normal keeps the same
		// direction.
		if ((nV1 != null) && (nV2 != null) && (Distances.dot((VectorBase) nV1, (VectorBase) nV2) > 0d))
		{
			editor.setEntry(index1, strings[42], (FloatPoint3) null, (Matrix42) null, (String) null);
			editor.setEntry(index1, strings[67], editPt1, null, null);
			editor.setEntry(index2, strings[33], (FloatPoint3) null, (Matrix42) null, (String) null);
			editor.setEntry(index2, strings[67], editPt2, null, null);
			refreshSelection();
			success = true;
		}
		return success;
	}




	// Methods 12 (Autojoin Utility)

	/**
	 * Returns the property set of the shape, extended with copies of the vertices, the normal and the height.
	 */
	@Override
	public Settings3 getPropertySet()
	{
		final Settings3 set = super.getPropertySet();

		final List<FloatPoint3> bottom = this.bottomVertices;
		final List<FloatPoint3> top = this.topVertices;
		if (CollectionUtil.isEmpty(bottom) || (CollectionUtil.isEmpty(top)))
			return set;

		// frame is read without a null check, so this needs a built shape whenever both caps are
		// non-empty.
		final DoubleVector3 normal = new DoubleVector3(frame.getNormal());
		final int numVertices = bottom.size();
		final List<FloatPoint3> bottomCopy = new ArrayList<>();
		final List<FloatPoint3> topCopy = new ArrayList<>();
		for (int i = 0; i < numVertices; i = (i + 1))
		{
			// Copies of each vertex go into the set, so later edits to the set's lists or points
			// do not change the cached caps.
			bottomCopy.add(new FloatPoint3((Tuple3f) bottom.get(i)));
			topCopy.add(new FloatPoint3((Tuple3f) top.get(i)));
		}

		set.put(strings[68], bottomCopy);
		set.put(strings[64], topCopy);
		set.put(strings[1], normal);
		// The height is stored as an absolute value under its table key, and dragFaceVertex reads
		// it back through the settings.
		set.put(strings[126], Math.abs(height));

		return finishSettings(set);
	}




	// Methods 13 (GL Drawing / Selection)
	@Override
	public FloatPoint3[] getGeometryPoints(
		final int index,
		final boolean local)
	{
		if (index == -1)
			return null;
		if ((bottomVertices == null) || (topVertices == null))
			return null;
		final int numVertices = bottomVertices.size();
		if (numVertices == 0)
			return null;

		final FloatPoint3[] points = new FloatPoint3[2];
		points[0] = new FloatPoint3();
		points[1] = new FloatPoint3();
		// Edge index ranges: below n is vertical edge i, below 2n is bottom edge index-n to its
		// successor, and the rest is top edge index-2n to its successor, wrapping at n.
		if (index < numVertices)
		{
			points[0].set(bottomVertices.get(index));
			points[1].set(topVertices.get(index));
		}
		else if (index < 2 * numVertices)
		{
			points[0].set(bottomVertices.get(index - numVertices));
			points[1].set(bottomVertices.get((index - numVertices + 1) % numVertices));
		}
		else
		{
			points[0].set(topVertices.get(index - 2 * numVertices));
			points[1].set(topVertices.get((index - 2 * numVertices + 1) % numVertices));
		}

		if (!local)
		{
			// The returned points are new copies, so the cached vertices stay unchanged when they
			// are transformed to usage space.
			final Matrix42 local2usage = getOffsetTransform();
			local2usage.transform(points[0]);
			local2usage.transform(points[1]);
		}
		return points;
	}

	@Override
	public List<FloatPoint3> getSideVerticesFor(
		final int index,
		final boolean local)
	{
		if (!buildEnabled)
			return null;
		if ((bottomVertices == null) || (bottomVertices.size() < 3))
			return null;
		if ((topVertices == null) || (topVertices.size() < 3))
			return null;

		final int numVertices = bottomVertices.size();
		// Valid faces are 0..n+1. Face 0 and n+1 return copies of the bottom and top caps; 1..n
		// return side index-1 from getSideVertices.
		if ((index < 0) || (index > numVertices + 1))
			return null;
		final Matrix42 localTransform = getLocalTransform();

		if ((index == 0) || (index == numVertices + 1))
		{
			final List<FloatPoint3> capPoints = ((index == 0) ? bottomVertices : topVertices);
			final List<FloatPoint3> points = new ArrayList<>();
			for (final FloatPoint3 pt : capPoints)
			{
				final FloatPoint3 pointW = new FloatPoint3(pt);
				// Cap copies are transformed only when local is false.
				if (!local)
					localTransform.transform(pointW);
				points.add(pointW);
			}
			return points;
		}

		final List<FloatPoint3> points = getSideVertices(index - 1, local);
		return points;
	}

	/**
	 * Draws the vertex handles and the guide lines of the heightened polygon
	 */
	@Override
	public void drawSelection(final SceneView sj, final Graphics2D g)
	{
		if ((CollectionUtil.isEmpty(bottomVertices)) || (CollectionUtil.isEmpty(topVertices)))
		{
			super.drawSelection(sj, g);
			return;
		}
		final Session session = Session.getInstance();
		final boolean over = isOver(sj.getTypeName(), false, true);
		final Color pickColor = AppearanceFactory.colorFor(HandleState.SELECTED_VERTEX, "", getColor(), null, sj.getCanvas());
		Color fillColor = Color.DARK_GRAY;
		Color backColor = Color.WHITE;
		if (over)
		{
			backColor = getColor();
			fillColor = pickColor;
		}

		final int currIndex = getSelectedIndex();

		// Handles are drawn from the cached projected lists, so they reflect the last
		// rebuildGeometry.
		final int numBrimVerticies = bottomVertices.size();
		new DoublePoint3();
		new DoublePoint3();
		final ConstraintHandles helper = ConstraintHandles.getInstance();

		if (hasOverlay() && getVertexCount() > 1)
		{
			if (!helper.pickEnabled)
			{
				for (int i = 0; i < numBrimVerticies; i++)
				{
					final DoublePoint3 brimPt = bottomPoints.get(i);
					// Unselected handles are size 6 and the selected one is size 12. Top handles
					// use index i+n to match the global vertex numbering.
					if (i != currIndex)
						FeatureFlags2.drawPoint(brimPt, 6, sj, g, backColor, fillColor, true, true, AppearanceStyles.halfComposite);
					else
						FeatureFlags2.drawPoint(brimPt, 12, sj, g, backColor, fillColor, true, true, AppearanceStyles.fifthComposite);
				}
				for (int i = 0; i < numBrimVerticies; i++)
				{
					final DoublePoint3 tipPt = topPoints.get(i);
					if (i + numBrimVerticies != currIndex)
						FeatureFlags2.drawPoint(tipPt, 6, sj, g, backColor, fillColor, true, true, AppearanceStyles.halfComposite);
					else
						FeatureFlags2.drawPoint(tipPt, 12, sj, g, backColor, fillColor, true, true, AppearanceStyles.fifthComposite);
				}
			}

			if (!singleSided)
			{
				// Double-sided shapes get helper lines from bottom i to top i+1 for all but the
				// last vertex, plus the closing bottom edge when the loop is closed.
				for (int i = 0; i < numBrimVerticies - 1; i = (i + 1))
					FeatureFlags2.drawLine(bottomPoints.get(i), topPoints.get((i + 1) % numBrimVerticies),
						0.010d, Color.white, sj, g);
				if (closedLoop)
					FeatureFlags2.drawLine(bottomPoints.get(numBrimVerticies - 1), bottomPoints.get(0),
						0.010d, Color.white, sj, g);
			}
			else
			{
				// Single-sided guides are only drawn for exactly four vertices. At the bottom
				// corner nearest the cursor both adjacent edges are drawn (next and previous, +3
				// mod 4); at the nearest top corner a cyan line is drawn to the bottom vertex
				// below it.
				if (numBrimVerticies == 4)
				{
					final DoublePoint3 cursorPt = sj.getCursorPoint(null);
					// Finds the nearest bottom vertex
					int bestIndex = -1;
					double nearestDistance = Double.POSITIVE_INFINITY;
					for (int i = 0; i < numBrimVerticies; i = (i + 1))
					{
						final double distance = Distances.pointDistance(cursorPt, (Position3) bottomPoints.get(i));
						if (distance < nearestDistance)
						{
							nearestDistance = distance;
							bestIndex = i;
						}
					}
					// Draws the two edges meeting at the nearest bottom vertex
					final DoublePoint3 brimPt = bottomPoints.get(bestIndex);
					FeatureFlags2.drawLine(brimPt, bottomPoints.get((bestIndex + 1) % numBrimVerticies),
						0.010d, Color.white, sj, g);
					FeatureFlags2.drawLine(brimPt, bottomPoints.get((bestIndex + 3) % numBrimVerticies),
						0.010d, Color.white, sj, g);

					// Finds the nearest top vertex
					bestIndex = -1;
					nearestDistance = Double.POSITIVE_INFINITY;
					for (int i = 0; i < numBrimVerticies; i = (i + 1))
					{
						final double distance = Distances.pointDistance(cursorPt, (Position3) topPoints.get(i));
						if (distance < nearestDistance)
						{
							nearestDistance = distance;
							bestIndex = i;
						}
					}
					if (bestIndex != -1)
					{
						final DoublePoint3 brimPt2 = bottomPoints.get(bestIndex);
						final DoublePoint3 tipPt = topPoints.get(bestIndex);
						FeatureFlags2.drawLine(brimPt2, tipPt,
							0.010d, Color.cyan, sj, g);
					}
				}
			}

			final int index = getSelectedIndex();
			if (index != -1)
			{
				FeatureFlags2.drawLine(getPoint(index), null, session.getScale(),
					getSelectionColor(HandleState.SELECTED), sj, g);
			}

		}
		// The base drawing runs after the handles in every case except the early fallback above,
		// which uses super.drawSelection instead.
		super.drawBase(sj, g);
	}

	/**
	 * Returns 11 when the shape is double sided, 2 when it is single sided
	 */
	@Override
	public int getFieldOrdinalMapSize()
	{
		// Returns -1 when building is disabled, otherwise 11 for double-sided and 2 for
		// single-sided shapes.
		if (!buildEnabled)
			return -1;
		final int size = (!singleSided) ? 11 : 2;
		return size;
	}

	@Override
	public Matrix42 getSnapTransform()
	{
		if (!buildEnabled)
			return null;
		// Double-sided shapes snap to the offset transform. Single-sided shapes use a frame copied
		// from this.frame and moved to the base shape's snap point, or return null without one.
		if (!singleSided)
		{
			final Matrix42 usageMatrix = getOffsetTransform();
			return usageMatrix;
		}

		final Transform snapFrame = new Transform();
		final DoublePoint3 centerPt = getBaseShape().getSnapPoint();

		if (centerPt == null)
			return null;

		snapFrame.setFrom(this.frame);
		snapFrame.setOriginPoint((Tuple3d) centerPt);
		final Matrix42 usageMatrix = snapFrame.toMatrix();
		return usageMatrix;
	}

	/**
	 * Returns the dimension labels; a single sided shape lists its edge lengths and height in millimetres
	 */
	@Override
	public List<String> getLabels()
	{
		if (!buildEnabled)
			return null;
		List<String> labels = new ArrayList<>();
		if (singleSided)
		{
			// Lengths are converted from metres to millimetres and formatted with Locale.US so the
			// decimal separator stays fixed. Example: 0.25 m becomes 250.
			double x0 = getBottomLength(false) * 1000.0f;
			double x2 = getTopLength(false) * 1000.0f;
			double z = getHeight(false) * 1000.0f;
			final String edge0Label = String.format(Locale.US, strings[139], x0);
			final String edge2Label = String.format(Locale.US, strings[37], x2);
			final String edge3Label = String.format(Locale.US, strings[37], z);
			labels.add(strings[84] + edge0Label + strings[63] + edge2Label + strings[133] + edge3Label);
			return labels;
		}
		// Double-sided shapes take the owner model's labels, or an empty list when there is no
		// owner.
		final ModelHolder model = getOwnerModel(false);
		if (model != null)
			labels = model.getLabels();
		return labels;
	}



	// Methods 14 (File and Clipboard I/O)
	@Override
	public void saveState(
		@NotNull final DataWriter file)
	{
		super.saveState(file);
		try
		{
			// Writes a presence flag and then the height after the base state. loadState reads
			// both in the same order, so the two layouts must change together.
			final boolean success = true;
			file.getOutput().writeBoolean(success);
			file.getOutput().writeFloat(this.height);
		}
		catch (Exception e)
		{
			Log.LOGGER.error(Log.describe(e));
		}
	}

	@Override
	public boolean loadState(
		final DataInputStream input,
		final String filePath,
		final String expectedMagic)
	{
		super.loadState(
			input,
			filePath,
			expectedMagic);
		try
		{
			// The height is cleared first, so a false flag loads as zero height, which
			// rebuildGeometry then raises to the minimum.
			this.height = 0.0f;
			final boolean hasHeight = input.readBoolean();
			try
			{
				if (hasHeight)
					this.height = input.readFloat();
			}
			catch (Exception e)
			{
				throw e;
			}
			boolean r2 = true;
			resetState();
			rebuildGeometry();
			return r2;
		}
		catch (Exception e)
		{
			// Any read failure, including one from the inner block, is logged at debug level and
			// reported as false. The base state has already been loaded by then.
			Log.LOGGER.debug(Log.describe(e));
			return false;
		}
	}

	/**
	 * Builds the mesh export data of the heightened polygon: its vertices, the side faces and both caps.
	 */
	@Override
	public Input buildMesh(
		boolean drawTransp,
		boolean dH,
		double borderD,
		int tetColor,
		double borderSimplify,
		boolean preferNurbs,
		boolean excludeHidden)
	{
		final List<FloatPoint3> bottomPts = this.bottomVertices;
		final List<FloatPoint3> topPts = this.topVertices;
		// Both caps need at least three vertices and a frame; otherwise no mesh is produced.
		if ((bottomPts == null) || (bottomPts.size() < 3))
			return null;
		if ((topPts == null) || (topPts.size() < 3))
			return null;
		if (frame == null)
			return null;

		final String surfaceGroup = (getSourceRef() != null ? getSourceRef().getName() : "");

		final List<Settings3> sets = AppContext4.getSettingsList();
		final int numVertices = bottomPts.size();
		final Input margin = new Input(
			null);
		// Point layout: bottom vertices at 0..n-1 and top vertices at n..2n-1. The side, cap and
		// index lists below all address this layout.
		margin.points = new DoublePoint3[2 * numVertices];
		int totalCount = 0;
		if (drawTransp)
			margin.texCoords = new TexCoord2f[2 * numVertices + numVertices * 4];

		final Matrix42 local2usage = getLocalTransform();
		// Points stay in local coordinates and the local transform is attached as the mesh matrix.
		margin.setMatrix(new Matrix4(local2usage));
		for (int i = 0; i < numVertices; i = (i + 1))
		{
			margin.points[i] = new DoublePoint3((Tuple3f) bottomPts.get(i));
			margin.points[numVertices + i] = new DoublePoint3((Tuple3f) topPts.get(i));
		}

		for (int i = 0; i < numVertices; i = (i + 1))
		{
			// The 4 corner vertices of the edge
			final List<FloatPoint3> verts = new ArrayList<>();
			verts.add(bottomPts.get(i));
			verts.add(bottomPts.get((i + 1) % numVertices));
			verts.add(topPts.get((i + 1) % numVertices));
			verts.add(topPts.get(i));
		}

		// Adds the side surfaces in reverse order
		margin.groups = new ArrayList<>();
		final ArrayHelper cap = new ArrayHelper("");
		margin.groups.add(cap);
		// Side quads are added from the last edge down. Each lists bottom i, bottom i+1, top i+1,
		// top i. Example, n=4 and i=3: ids 3, 0, 4, 7.
		for (int i = numVertices - 1; i >= 0; i -= 1)
		{
			final IdSelection sub = new IdSelection();
			cap.add(sub);

			sub.addIncludeId(i);
			sub.addIncludeId((i + 1) % numVertices);
			final int offset = numVertices;
			sub.addIncludeId(offset + (i + 1) % numVertices);
			sub.addIncludeId(offset + i);
		}

		final IdSelection s1 = new IdSelection();
		cap.add(s1);
		// Adds the vertices in the natural order for the top cap
		for (int i = 0; i < numVertices; i = (i + 1))
		{
			final int offset = numVertices;
			s1.addIncludeId(offset + i);
		}

		final IdSelection sub2 = new IdSelection();
		cap.add(sub2);
		// Adds the vertices in reverse order for the bottom cap
		for (int i = 0; i < numVertices; i = (i + 1))
		{
			sub2.addIncludeId(numVertices - 1 - i);
		}

		// Shape entries are only created when dH is set. Each face gets a key made of a table
		// prefix and a new id, and totalCount carries the running count into the next call.
		if (dH)
			for (final Object item : cap.selections)
			{
				final IdSelection sub = (IdSelection) item;
				final String tag = String.valueOf(Log.nextId());
				final String key = strings[43] + tag;
				totalCount = margin.addShapeEntry(
					sub,
					getCampaign(), surfaceGroup, key, totalCount, sets, dH,
					borderD, borderSimplify, tetColor, false, null);
			}

		margin.finish();
		return margin;
	}



	// Methods 15 (Misc)

	@Override
	public boolean isEditable()
	{
		return true;
	}

	@Override
	public boolean isSelectable()
	{
		return true;
	}

	@Override
	public boolean isMovable()
	{
		return true;
	}

	@Override
	public int getSerializedSize()
	{
		final List<FloatPoint3> bottom = this.bottomVertices;
		if (CollectionUtil.isEmpty(bottom))
			return 0;

		int numVertices = bottom.size();

		int size = 1;

		// The estimate counts 1 plus 2(17+7n) plus 45n. Example: n=4 gives 1+90+180=271.
		size += 2 * (17 + 7 * numVertices);

		size += 1 * (45 * numVertices);

		return size;
	}

	@Override
	public boolean writeBinary(ByteBuffer buffer)
	{
		final List<FloatPoint3> bottom = this.bottomVertices;
		final int numVertices = bottom.size();

		final GeoShape shape = new GeoShape(bottom, false);
		// Nothing is written for an outline that GeoShape rejects.
		if (!shape.isValid())
			return false;

		// The layout is the absolute height, then the bottom cap, the top cap and each side quad
		// in local coordinates.
		buffer.putFloat(Math.abs(height));
		GeoShape.writeTo(buffer, bottom);

		GeoShape.writeTo(buffer, topVertices);
		for (int i = 0; i < numVertices; i++)
		{
			final List<FloatPoint3> sp = getSideVertices(i, true);
			GeoShape.writeTo(buffer, sp);
		}
		return true;
	}


	/**
	 * Returns the help text of the shape
	 */
	public static String getHelpText()
	{
		List<String> lines = new ArrayList<String>();
		// The help text is the common help lines followed by lines for this shape, joined with
		// newlines.
		List<String> base = HeightenedPolygonShape.getHelpLines();
		lines.addAll(base);

		// Self-specific items
		lines.add(strings[112]);
		lines.add("");
		lines.add(strings[100]);
		lines.add(strings[117]);
		lines.add(strings[25]);
		lines.add(strings[45]);
		lines.add(strings[110]);
		lines.add(strings[114]);
		lines.add(strings[74]);
		lines.add(strings[76]);
		lines.add("");
		lines.add("");
		lines.add("");

		String text = String.join("\n", lines);
		return text;
	}

	public static List<String> getHelpLines()
	{
		List<String> lines = new ArrayList<String>();

		lines.add(strings[0]);
		lines.add("");
		lines.add(strings[50]);
		lines.add(strings[118]);
		lines.add(strings[49]);
		lines.add(strings[17]);
		lines.add(strings[82]);
		lines.add(strings[88]);
		lines.add(strings[148]);
		lines.add(strings[58]);
		lines.add(strings[132]);
		lines.add(strings[38]);
		lines.add(strings[34]);
		lines.add(strings[2]);
		lines.add(strings[77]);
		lines.add(strings[8]);
		lines.add(strings[53]);
		lines.add(strings[93]);
		lines.add(strings[48]);
		lines.add(strings[128]);
		lines.add(strings[28]);
		lines.add(strings[101]);
		lines.add(strings[52]);
		lines.add(strings[83]);
		lines.add(strings[12]);
		lines.add(strings[109]);
		lines.add(strings[44]);
		lines.add(strings[15]);
		lines.add(strings[101]);
		lines.add(strings[129]);
		lines.add(strings[71]);
		lines.add(strings[119]);
		lines.add(strings[120]);
		lines.add(strings[62]);
		lines.add(strings[39]);
		lines.add(strings[79]);
		lines.add(strings[78]);
		lines.add(strings[36]);
		lines.add(strings[10]);
		lines.add(strings[29]);
		lines.add(strings[46]);
		lines.add(strings[96]);
		lines.add(strings[23]);
		lines.add(strings[32]);
		lines.add(strings[65]);
		lines.add(strings[104]);
		lines.add(strings[80]);
		lines.add(strings[56]);
		lines.add(strings[106]);
		lines.add(strings[116]);
		lines.add(strings[143]);
		lines.add(strings[87]);
		lines.add(strings[73]);
		lines.add(strings[123]);
		lines.add(strings[4]);
		lines.add(strings[97]);
		lines.add(strings[95]);
		lines.add(strings[20]);
		lines.add(strings[75]);
		lines.add(strings[147]);
		lines.add(strings[81]);
		lines.add(strings[54]);
		lines.add(strings[103]);
		lines.add(strings[30]);
		lines.add(strings[94]);
		lines.add(strings[136]);
		lines.add(strings[19]);
		lines.add(strings[140]);
		lines.add(strings[94]);
		lines.add(strings[18]);

		lines.add("");
		return lines;
	}


	public static List<String> getShortcutLines()
	{
		List<String> lines = new ArrayList<String>();

		lines.add(strings[16]);
		lines.add("");
		lines.add(strings[105]);
		lines.add(strings[102]);
		lines.add(strings[131]);
		lines.add(strings[14]);
		lines.add(strings[89]);
		lines.add(strings[92]);
		lines.add(strings[40]);
		lines.add(strings[70]);
		lines.add(strings[55]);
		lines.add(strings[142]);
		lines.add(strings[24]);
		lines.add(strings[98]);
		lines.add(strings[66]);
		lines.add(strings[135]);
		lines.add(strings[22]);
		lines.add(strings[57]);
		lines.add(strings[11]);
		lines.add(strings[19]);
		lines.add(strings[99]);
		lines.add(strings[141]);
		lines.add(strings[86]);
		lines.add(strings[30]);
		lines.add(strings[94]);
		lines.add(strings[90]);
		lines.add(strings[51]);
		lines.add(strings[111]);
		lines.add(strings[19]);
		lines.add(strings[115]);
		lines.add(strings[138]);
		lines.add(strings[141]);
		lines.add(strings[125]);
		lines.add(strings[47]);
		lines.add(strings[41]);
		lines.add(strings[124]);
		lines.add(strings[30]);
		lines.add(strings[107]);
		lines.add(strings[145]);
		lines.add(strings[94]);
		lines.add(strings[108]);
		lines.add("");
		return lines;
	}



	@Override
	public Matrix42 getTransformMatrix()
	{
		return transform;
	}

	@Override
	public void setTransform(Matrix42 matrix)
	{
		// The given matrix is copied into the transform and its inverse is recomputed. The base
		// transform is then replaced by transform times the old base transform.
		transform.set(matrix);
		inverseTransform.set(transform);
		inverseTransform.invert();

		final Matrix42 surfaceTransform = new Matrix42(transform);
		surfaceTransform.mul(baseTransform);
		setBaseTransform(surfaceTransform);
	}

	@Override
	public boolean isLocked(){return false;}



	// Decodes the string table
	static
	{
		// Sized for indices 0..149, the range the code above uses.
		String[] result = new String[150];
		int idx = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLen = '>';
		int chunkOffset = -1;
		int key = 115;
		boolean lastPart = false;
		while (!data.isEmpty()) // the table is empty: the strings stay unset
		{
			chunkOffset++;
			char[] charArr = data.substring(chunkOffset, chunkOffset + chunkLen).toCharArray();
			int charArrIdx = 0;
			do
			{
				int mask;
				switch (charArrIdx % 7)
				{
					case 0:
						mask = 94;
						break;
					case 1:
						mask = 106;
						break;
					case 2:
						mask = 91;
						break;
					case 3:
						mask = 105;
						break;
					case 4:
						mask = 66;
						break;
					case 5:
						mask = 117;
						break;
					default:
						mask = 97;
						break;
				}
				// Each character is XORed with the current key combined with a mask that repeats
				// every seven positions.
				charArr[charArrIdx] = (char) (charArr[charArrIdx] ^ (key ^ mask));
				charArrIdx++;
			}
			while (charArrIdx < charArr.length);
			result[idx++] = new String(charArr).intern();
			// Each chunk's length is read from the character after it. After the first data block
			// a second block with another key is read, and then the loop ends.
			if ((chunkOffset += chunkLen) < dataLength)
			{
				// The next chunk length is stored before the chunk
				chunkLen = data.charAt(chunkOffset);
				continue;
			}
			if (lastPart)
				break;
			// Continues with the second part, which uses another key
			data = "";
			dataLength = "".length();
			chunkLen = '+';
			chunkOffset = -1;
			key = 71;
			lastPart = true;
		}
		strings = result;
	}

}
