package unnamed;

import geom.Coordinate;
import geom.DoubleVector3;
import geom.DoublePoint3;
import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Matrix4;
import geom.Matrix42;
import geom.Point2;
import geom.Vector2;

import annotations.Exported;
import annotations.NotNull;

import app.resource.PointFormat;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.Tuple3d;

/**
 * Model object with a base {@link Transform} and an optional current
 * {@link Transform}. Outline points are built around both transforms and a
 * marker mesh is built for the current transform (or for the center point while
 * there is no current transform).
 */
public class LinkObject extends RowNode
{

	/** Type id returned by {@link #getTypeId()}. */
	public static final int typeId = 3503;

	/** Number of segments of the outlines. */
	public static final int segmentCount = 32;

	/** Radius of the outlines and marker meshes. */
	public static final double tubeRadius = 0.05;

	/**
	 * Marker mesh at the center point, shown while there is no current transform.
	 */
	private SphereObject placeholderMesh;

	/**
	 * Marker mesh at the origin of the current transform.
	 */
	private SphereObject mainMesh;

	/**
	 * Outline points around the current transform.
	 */
	private List<FloatPoint3> mainPoints = new ArrayList<FloatPoint3>();

	/**
	 * Outline points around the base transform.
	 */
	private List<FloatPoint3> placeholderPoints = new ArrayList<FloatPoint3>();

	private static final String[] strings;

	@Override
	public List<FloatPoint3> getPlaceholderPoints()
	{
		return placeholderPoints;
	}

	@Override
	public List<FloatPoint3> getMainPoints()
	{
		return mainPoints;
	}

	/**
	 * Empty constructor.
	 */
	public LinkObject()
	{
		revision = 1;
	}

	/**
	 * Main constructor.
	 * 
	 * @param app application context
	 * @param campaign owning campaign
	 */
	public LinkObject(AppContext3 app, Campaign campaign)
	{
		super(app, campaign);
		revision = 1;
	}

	@Override
	public int getTypeId()
	{
		return 3503;
	}

	@Exported
	@Override
	public String getLabel()
	{
		return strings[49];
	}

	@Exported
	@Override
	public String getDescription()
	{
		String desc = Message2.format(strings[13], new Object[0]);
		return desc;
	}

	/**
	 * Initializes tile properties.
	 *
	 * @param attribute attribute name passed to the base class
	 * @param settings settings passed to the base class
	 */
	@Override
	public Settings3 initProperties(String attribute, Settings3 settings)
	{
		Settings3 ig = super.initProperties(attribute, settings);
		ContourTile td = (ContourTile) ig.get(strings[46]);
		td.setMarginX(Settings6.scaleFactor3);
		td.setMarginY(Settings6.scaleFactor4);
		td.setWidthFactor(Settings6.scaleFactor1);
		td.setHeightFactor(Settings6.scaleFactor2);
		td.minSize = 0.0;
		td.edgeFlag = false;
		td.closedFlag = true;
		td.mode = 3;
		td.styleMode = PointFormat.STANDARD;
		td.smoothFlag = hasSmoothing() ? Settings6.smoothingEnabled : false;
		td.blurRadius = Settings.DEFAULT_BLUR_RADIUS;
		td.gainValue = Settings.DEFAULT_GAIN;
		td.cropSize = Settings.DEFAULT_CROP_SIZE;
		return ig;
	}

	/**
	 * Applies the settings: sets the caption if none is set and builds the
	 * placeholder mesh at the center point.
	 *
	 * @param log a list builder for error messages
	 */
	@Override
	public void applyProperties(GroupedLog log)
	{
		super.applyProperties(log);
		if (settings == null)
		{
			return;
		}
		String purpose = (String) this.settings.get(strings[15]);
		if (getCaption() == null || getCaption().isEmpty())
		{
			setCaption(purpose, false);
		}

		// Build placeholder mesh
		if (getGeometry() == null)
		{
			return;
		}
		placeholderMesh = new SphereObject(null, getCampaign());

		placeholderMesh.setRadius(tubeRadius, false);
		placeholderMesh.setCenter(getCenterPoint(), false);
		placeholderMesh.setScale(0.5f, false);
		placeholderMesh.rebuild();
	}

	/**
	 * Creates a snapshot of this link object.
	 */
	@Override
	public Settings3 createSnapshot()
	{
		Settings3 ig = new Settings3();
		fillSnapshot(ig, -1, getKind(), projector, width, height, transform, getCampaign());
		return ig;
	}

	/**
	 * Drags the current transform: the point grabbed on its plane is moved to
	 * the point under the cursor.
	 *
	 * @param handles handles holding the edit entries
	 * @param factory appearance factory of the view
	 * @param event mouse event
	 * @param startX screen X where the drag started
	 * @param startY screen Y where the drag started
	 * @param sourceOrigin not used
	 * @param performSnapping not used
	 * @param container not used
	 * @return true if the transform was moved, false otherwise
	 */
	@Override
	public boolean handlePick(ConstraintHandles handles, AppearanceFactory factory, Candidate2 event, int startX,
			int startY, DoublePoint3 sourceOrigin, boolean performSnapping, Candidate container)
	{
		boolean accepted = false;
		if (transform == null)
		{
			return accepted;
		}

		Settings3 ig = handles != null ? handles.getEntries() : null;
		if (ig == null)
		{
			return accepted;
		}
		ArrayUtil2 ru = new ArrayUtil2(factory);
		Transform it = ru.isCached()? ru.fetch(this) : (Transform)ig.get(strings[32]);
		if (it == null)
		{
			it = new Transform(transform);
			ig.put(strings[32], it);
		}

		PointPairMapping jk = new PointPairMapping(factory, new Point2(startX, startY), new Point2(event.mouseX, event.mouseY), getCampaign());
		DoublePoint3 w2 = jk.getProjectedB();
		DoublePoint3 w3 = jk.getProjectedA();
		// Find where the press ray crosses the plane: where you grabbed
		DoublePoint3 w4 = Distances.intersectLine(it.getMatrix(), it.getScale(), w3, jk.lineA);
		if (w4 == null)
		{
			return accepted;
		}
	    // Find where the drag ray crosses the same plane: where cursor is now
	    DoublePoint3 w5 = Distances.intersectLine(it.getMatrix(), it.getScale(), w2, jk.lineB);
		if (w5 == null)
		{
			return accepted;
		}
		transform.setTranslation((Tuple3d) Distances.offsetAlong((Coordinate) w5, (Vector2) Distances.directionBetween((Coordinate) w5, (Coordinate) w4)));
		accepted = true;

		if (accepted)
		{
			invalidateCache();
			markModified();
			rebuildMeshes();
		}
		return accepted;
	}

	/**
	 * Rebuilds the outline points around the base and current transforms and
	 * the marker mesh of the current transform.
	 */
	@Override
	public void rebuildMeshes()
	{
		super.rebuildMeshes();
		if (projector == null)
		{
			return;
		}

		// Outline around base transform
		placeholderPoints = Arrays.asList(ConeFactory.createPoints(projector, LinkObject.tubeRadius, segmentCount));

		if (transform == null)
		{
			return;
		}

		this.points = new ArrayList<>();
		points.add(transform.getCenter());
		markDirty();

		// Outline around current transform
		mainPoints = Arrays.asList(ConeFactory.createPoints(transform, LinkObject.tubeRadius, segmentCount));

		// Main mesh
		if (mainMesh == null)
		{
			mainMesh = new SphereObject(null, getCampaign());
		}
		mainMesh.setRadius(tubeRadius, false);
		mainMesh.setCenter(transform.getOrigin(), false);
		mainMesh.setScale(0.5f, false);
		mainMesh.rebuild();

		// Scale factor from the larger extent
		float w0 = 1.1f * (float) Math.max(this.width, this.height);
		scale = w0;
		refreshDisplay(false);
	}

	/**
	 * Adds this link object to the scene graph.
	 *
	 * @param root BranchGroup to add to
	 * @param factory appearance factory for style and color
	 * @param context current context
	 */
	@Override
	public void addToScene(BranchGroup root, AppearanceFactory factory, SceneSlot2 context)
	{
		boolean withLine = true;
		boolean withArrow = true;
		this.addGeometry(root, factory, Settings6.labelsVisible, withLine, withArrow, true, false, false, true);
		this.addExtras(root, factory);
	}

	private boolean addGeometry(BranchGroup root, AppearanceFactory factory, boolean withMesh, boolean withLine,
			boolean withArrow, boolean withPath, boolean defeatHighlight, boolean defeatAppearance, boolean accumulate)
	{
		Flags4[] materials = ShapeBuilder.getCache();
		boolean selected = defeatHighlight? false : isSelectedState();
		boolean hovered = defeatHighlight? false : isHoveredState();
		String dataString = (defeatAppearance || factory == null) ? "" : this.describeAnchor(factory);
		if (projector == null)
		{
			return false;
		}

		boolean present = false;

		HandleState state = HandleState.UNSELECTED;
		if (selected)
		{
			state = HandleState.SELECTED;
		}
		// Without a cache a hovered state also replaces the selected state
		if (hovered && (!selected || materials == null))
		{
			state = HandleState.HOVERED;
		}

		String category = strings[18];
		if (this.getSelectionCount() == 1)
		{
			category = strings[51];
		}

		Appearance appearance = AppearanceFactory.build(HandleState.UNSELECTED, false, category, null, factory);
		Color objectColor = AppearanceStyles.colorOf(appearance);
		if (this.transform != null)
		{
			if (selected)
			{
				appearance = AppearanceFactory.build(state, category, dataString, false, null, this.getHighlightColor(),
						factory, false);
				// Line width of the selected appearance, 3 if unset
				LineAttributes lineAttributes = appearance.getLineAttributes();
				float f1 = lineAttributes != null ? lineAttributes.getLineWidth() : 3.0f;

				Shape3D shape = LineDrawer.createLine(
					mainPoints,
					true,
					isDoubleSided(),
					0.0f,
					AppearanceStyles.colorToVectorCopy(objectColor), // color of path line
					f1, 
					0);

				if (shape != null)
				{
					shape.setCapability(12);
					root.addChild(shape);
					present = true;

					if (materials == null)
					{
						appearance = AppearanceFactory.build(state, category, dataString, false, null,
								this.getHighlightColor(), factory, accumulate);
						Shape3D shape2 = ShapeFactory.createShape(mainMesh.getGeometry(), mainMesh.getPoints(false), appearance, isDoubleSided(), null);
						root.addChild(shape2);
						present = true;
					}
				}

			}
			else
			{
				appearance = AppearanceFactory.build(state, category, dataString, false, null, this.getHighlightColor(), factory, accumulate);
				Shape3D shape2 = ShapeFactory.createShape(mainMesh.getGeometry(), mainMesh.getPoints(false), appearance, isDoubleSided(), null);
				root.addChild(shape2);
				present = true;
			}

		}

		if (withMesh)
		{

			if (withLine)
			{
				ShapeBuilder.addArrowhead(
					root,
					factory,
					this.projector,
					0.03,
					1,
					strings[42],
					this.getHighlightColor(), selected, hovered, dataString);
			}
			if (this.transform == null)
			{
				appearance = AppearanceFactory.build(state, strings[31], dataString, false, null, this.getHighlightColor(), factory, accumulate);
				Shape3D shape2 = ShapeFactory.createShape(placeholderMesh.getGeometry(), placeholderMesh.getPoints(false), appearance, isDoubleSided(), null);
				root.addChild(shape2);
			}

			String group = strings[55];
			boolean fill = false;
			if (selected || hovered)
			{
				group = strings[58];
				fill = true;
			}
			LineDrawer.drawPolyline(root, placeholderPoints, this.getHighlightColor(), group,
				true,
				true,
				0.0f,
				fill,
				factory, selected, hovered, false, dataString);
			present = true;
		}
		return present;
	}

	@Override
	public void paintOverlay(AppearanceFactory factory, Graphics2D graphics)
	{
		drawOverlayLabels(factory, graphics);
		ConstraintHandles handles = ConstraintHandles.getInstance();
		Color pathColor = AppearanceFactory.colorFor(HandleState.SELECTED_VERTEX, "", getHighlightColor(), null, factory);
		Color strongColor = Color.DARK_GRAY;
		AppearanceFactory.colorFor(HandleState.UNSELECTED, "", getHighlightColor(), null, factory);
		ArrayUtil2 ru = new ArrayUtil2(factory);
		boolean hovered = isHoveredState();
		ru.isCached();
		Color arrowBorder = strongColor, iconFill = Color.WHITE;
		if (hovered)
		{
			arrowBorder = pathColor;
			iconFill = getHighlightColor();
		}

	if (!handles.pickEnabled)
	{
		FeatureFlags2.drawFeature(getIconHandle(), getActiveIndex() == 0 ? 12 : 6, factory, graphics, iconFill,
		arrowBorder, true, true, AppearanceStyles.fifthComposite);
	}

		drawOverlayHints(factory, graphics);
	}

	/**
	 * Returns diagnostic strings for this object.
	 *
	 * @return list of diagnostic strings
	 */
	@Override
	public List<String> getInfoLines()
	{
		List<String> lines = super.getInfoLines();
		String info;
		if (transform != null)
		{
			info = transform.toString();
			lines.add(strings[6] + info);
		}
		return lines;
	}

	@Override
	public void loadFromLines(List<String> lines, Context3 loadCtx)
	{
		Flags4[] materials = ShapeBuilder.getCache();

		// 1. Parse this object's local properties from row readers
		super.loadFromLines(lines, loadCtx);

		// 2. Parse any type-specific data rows
		Iterator<String> iterator = lines.iterator();
		// Without a cache the first row is read without a prior hasNext() check
		boolean checkNext = materials != null;
		while (!checkNext || iterator.hasNext())
		{
			checkNext = true;
			String line = iterator.next();
			String[] parts = line.split(strings[2]);
			String key = parts[0], attribute = parts.length == 2 ? parts[1] : "";
			attribute = materials == null ? "" : attribute;
			if (key.equals(strings[7]))
			{
				this.transform = new Transform();
				this.transform.parseLine(attribute.trim());
			}
		}

		// 3. Mark done
		applyProperties(null);
		rebuildMeshes();
		finishLoad();
	}

	/**
	 * Returns the distance from a point to the nearer of the two marker meshes.
	 *
	 * @param x point X
	 * @param y point Y
	 * @param z point Z
	 * @return the distance with the smallest absolute value, or positive infinity without meshes
	 */
	@Override
	public double distanceTo(double x, double y, double z)
	{
		// Return min of mesh distances
		double best = Double.POSITIVE_INFINITY;

		if (placeholderMesh != null)
		{
			double d = placeholderMesh.distanceTo(x, y, z);
			if (Math.abs(d) < Math.abs(best))
				best = d;
		}
		if (mainMesh != null)
		{
			double d = mainMesh.distanceTo(x, y, z);
			if (Math.abs(d) < Math.abs(best))
				best = d;
		}
		return best;
	}

	/**
	 * Returns the spatial bounding box of this link object.
	 *
	 * <p>Combines the valid bounds of both marker meshes.</p>
	 *
	 * @return BoundingBox2 covering this link
	 */
	@Override
	public BoundingBox2 getBounds()
	{
		BoundingBox2 bounds = new BoundingBox2();

		if (placeholderMesh != null)
		{
			BoundingBox2 b1 = placeholderMesh.getBounds();
			if (BoundingBox2.isValid(b1))
				bounds.merge(b1);
		}
		if (mainMesh != null)
		{
			BoundingBox2 b1 = mainMesh.getBounds();
			if (BoundingBox2.isValid(b1))
				bounds.merge(b1);
		}
		return bounds;
	}

	/**
	 * Returns the handles of the main mesh, or of the placeholder mesh if
	 * there is no main mesh.
	 * 
	 * @param scalarCandidate point passed to the mesh
	 * 
	 * @return the mesh handles, or <code>null</code> without meshes
	 */
	@Override
	public List<DoublePoint3> getHandles(DoublePoint3 scalarCandidate)
	{
		if(mainMesh != null)
		{
			return mainMesh.getHandles(scalarCandidate);
		}
		if(placeholderMesh != null)
		{
			return placeholderMesh.getHandles(scalarCandidate);
		}

		return null;
	}

	/**
	 * Returns the first rank other than 1 of the listed names, else 1.
	 */
	@Override
	public int getPriority()
	{		
		int value = rankOf(ParsedName.prefixName(strings[17]));
		
		if(value != 1)
		{
			return value;
		}
		value = rankOf(ParsedName.prefixName(strings[19]));
		
		if(value != 1)
		{
			return value;
		}
		value = rankOf(ParsedName.prefixName(strings[39]));
		
		if(value != 1)
		{
			return value;
		}
		value = rankOf(ParsedName.prefixName(strings[16]));
		
		if(value != 1)
		{
			return value;
		}	
		value = rankOf(ParsedName.prefixName(strings[1]));
		
		if(value != 1)
		{
			return value;
		}		
		value = rankOf(ParsedName.prefixName(strings[30]));
		
		if(value != 1)
		{
			return value;
		}	
		value = rankOf(ParsedName.prefixName(strings[50]));
		
		if(value != 1)
		{
			return value;
		}	
		
		return 1;
	}

	/**
	 * Sets the current transform to a copy of the source transform (with
	 * settings) or of the base transform.
	 * 
	 * @return <code>true</code> if a transform was copied, <code>false</code>
	 *         otherwise
	 */
	@Override
	public boolean copyFromSelection()
	{
		Transform tr = this.settings != null? getSourceTransform() : this.projector;
		if (tr == null)
		{
			return false;
		}
		this.transform = new Transform(tr);
		markDirty();
		rebuildMeshes();

		savedRevision = revision;
		markCopied(true);
		return true;
	}

	/**
	 * Tests whether a screen coordinate hits the current transform.
	 *
	 * <p>Uses {@link Matcher2#distanceToPoint}.</p>
	 *
	 * @param screenX screen X coordinate
	 * @param screenY screen Y coordinate
	 * @param factory appearance factory of the view
	 * @param startW not used
	 * @param threshold value passed to the distance test
	 * @return 0 if hit, -1 if no hit
	 */
	@Override
	public int hitTest(int screenX, int screenY, AppearanceFactory factory, DoublePoint3 startW, double threshold)
	{
		if (transform != null && getCampaign() != null)
		{
			DoublePoint3 linkPoint = new DoublePoint3(this.transform.getOrigin());
			getCampaign().convertPoint(linkPoint, false);
			double dist = Matcher2.distanceToPoint(screenX, screenY, linkPoint.x, linkPoint.y, linkPoint.z, factory, threshold);
			return dist != Double.POSITIVE_INFINITY ? 0 : -1;
		}
		return -1;
	}

	/**
	 * Copies the object's state for undo, including a copy of the current transform.
	 *
	 * @return data map snapshot of the current object state
	 */
	@Override
	public Settings3 copyState()
	{
		Settings3 ig = super.copyState();
		ig.put(strings[32], new Transform(transform));
		return ig;
	}

	/**
	 * Moves the current transform to the prior transform stored in the
	 * given state, transformed by the given matrix.
	 *
	 * @param field source state containing prior transform
	 * @param transform transformation to apply
	 */
	@Override
	public void applyTransform(ChartState field, Matrix4 transform)
	{
		if (transform == null || field == null)
		{
			return;
		}

		boolean changed = false;
		if (this.transform == null)
		{
			return;
		}

		Transform priorTransform = (Transform) field.getAttribute(strings[14]);
		if (priorTransform == null)
		{
			return;
		}
		if (field.getMode() == null)
		{
			return;
		}

		// Apply to current transform
		this.transform.setTranslation((Tuple3d) TransformUtils.transformPoint(priorTransform.getMatrix(), transform));
		changed = true;

		if (changed)
		{
			markModified();
			rebuildMeshes();
			this.invalidateCache();
		}
	}

	/**
	 * Writes this link object's data to the export stream.
	 *
	 * <p>Writes a flag for the current transform followed by its matrix data.</p>
	 *
	 * @param exporter export destination
	 */
	@Override
	public void writeData(@NotNull Exporter2 exporter)
	{
		super.writeData(exporter);

		try
		{
			DataOutputStream stream = exporter.getOutput();
			boolean hasTransform = this.transform != null;

			stream.writeBoolean(hasTransform);
			if (hasTransform)
			{
				Transforms.writeMatrix(this.transform.toMatrix(), stream);
			}
		}
		catch (Exception e)
		{
			Log.logger.error(Log.describe(e));
		}
	}

	/**
	 * Reads this link object's data from the import stream.
	 *
	 * <p>Restores the current transform and performs the post-reading
	 * initialization.</p>
	 *
	 * @param stream import stream to read from
	 * @param version value passed to the base class
	 * @param options value passed to the base class
	 *
	 * @return <code>true</code> if reading was successful, <code>false</code> otherwise
	 */
	@Override
	public boolean readData(DataInputStream stream, String version, String options)
	{
		super.readData(stream, version, options);
		String objType = version;
		if (version == null)
		{
			objType = strings[23];
		}

		objType = objType.trim();
		objType = objType.toLowerCase();
		try
		{
			boolean hasTransform = stream.readBoolean();
			if (hasTransform)
			{
				Matrix42 matrix = Transforms.readMatrix(stream, false);
				this.transform = new Transform(matrix);
			}
			applyProperties(null);
			rebuildMeshes();
			finishLoad();
			return true;
		}
		catch (Exception e)
		{
			Log.logger.debug(Log.describe(e));
		}
		return false;
	}

	/**
	 * Returns the main point of this link object.
	 * <p>
	 * Returns <code>null</code> if no transform is assigned.
	 * </p>
	 *
	 * @return origin point of the current transform, or <code>null</code> if none
	 */
	@Override
	public FloatPoint3 getMainPoint()
	{
		if (this.transform == null)
		{
			return null;
		}
		return this.transform.getCenter();
	}

	/**
	 * Gets the property labels for this link object.
	 *
	 * <p>Includes the base class labels plus center and direction axes labels.</p>
	 *
	 * @return map of property keys to display labels
	 */
	@Override  
	public Map<PropertyKey, String> getPropertyLabels()
	{
		Map<PropertyKey, String> properties = super.getPropertyLabels();

		properties.put(GeometryProperty.CENTER_X, strings[8]);
		properties.put(GeometryProperty.CENTER_Y, strings[43]);
		properties.put(GeometryProperty.CENTER_Z, strings[29]);
		properties.put(PropertyKind.DIR_X_X, strings[41]);
		properties.put(PropertyKind.DIR_X_Y, strings[48]);
		properties.put(PropertyKind.DIR_X_Z, strings[45]);
		properties.put(PropertyKind.DIR_Y_X, strings[5]);
		properties.put(PropertyKind.DIR_Y_Y, strings[4]);
		properties.put(PropertyKind.DIR_Y_Z, strings[57]);
		properties.put(PropertyKind.DIR_Z_X, strings[25]);
		properties.put(PropertyKind.DIR_Z_Y, strings[10]);
		properties.put(PropertyKind.DIR_Z_Z, strings[21]);

		return properties;
	}

	/**
	 * Gets the property values for this link object.
	 *
	 * @return map of property keys to formatted value strings
	 */
	@Override
	public Map<PropertyKey, String> getPropertyValues()
	{
		Map<PropertyKey, String> properties = super.getPropertyValues();

		if (this.transform != null)
		{

			FloatPoint3 f1 = transform.getCenter();
			Campaign part = this.getCampaign();
			ItemNode root = Session.current().getGlobalRoot();
			DoublePoint3 w1 = Options2.toWorldPoint(f1.toDouble(), part, root);
			FloatVector3 f2 = transform.getXAxis();
			FloatVector3 f3 = transform.getYAxis();
			FloatVector3 f4 = transform.getZAxis();
			DoubleVector3 e1 = Options2.toWorldVector(f2.toDouble(), part, root);
			DoubleVector3 e2 = Options2.toWorldVector(f3.toDouble(), part, root);
			DoubleVector3 e3 = Options2.toWorldVector(f4.toDouble(), part, root);

			ReportExporter.putFormattedValue(GeometryProperty.CENTER_X, w1.x, properties);
			ReportExporter.putFormattedValue(GeometryProperty.CENTER_Y, w1.y, properties);
			ReportExporter.putFormattedValue(GeometryProperty.CENTER_Z, w1.z, properties);
			ReportExporter.putFormattedValue(PropertyKind.DIR_X_X, e1.x, properties);
			ReportExporter.putFormattedValue(PropertyKind.DIR_X_Y, e1.y, properties);
			ReportExporter.putFormattedValue(PropertyKind.DIR_X_Z, e1.z, properties);
			ReportExporter.putFormattedValue(PropertyKind.DIR_Y_X, e2.x, properties);
			ReportExporter.putFormattedValue(PropertyKind.DIR_Y_Y, e2.y, properties);
			ReportExporter.putFormattedValue(PropertyKind.DIR_Y_Z, e2.z, properties);
			ReportExporter.putFormattedValue(PropertyKind.DIR_Z_X, e3.x, properties);
			ReportExporter.putFormattedValue(PropertyKind.DIR_Z_Y, e3.y, properties);
			ReportExporter.putFormattedValue(PropertyKind.DIR_Z_Z, e3.z, properties);
		}
		return properties;

	}

	/**
	 * Fits a plane at the current transform and, on a close fit, rebases the
	 * current transform onto the plane axis and moves it onto the plane.
	 *
	 * @return true if the object was snapped to the plane
	 */
	@Override
	public boolean snapToSurface()
	{
		if (!canSnap())
		{
			return false;
		}
		if (transform == null)
		{
			return false;
		}

		boolean snapped = false;
		PlaneFit fit = PlaneFit.fitFromScene(this.transform.getOrigin(), getCampaign(), 0.1, AppContext5.defaults(), 2, null, false, 0,
				true, true);
		if (fit != null && fit.axis != null && fit.residual < 0.01)
		{
			transform = transform.rebase(this.transform.getOrigin(), fit.axis);
			double lengthProj = transform.distanceTo(fit.center);
			transform.setTranslation((Tuple3d) transform.toWorldPoint(0.0, 0.0, lengthProj));
			snapped = true;
		}

		if (!snapped)
		{
			return false;
		}

		markModified();
		rebuildMeshes();
		return true;
	}

	/**
	 * Returns the property keys of the base class plus all {@link PropertyKind} values.
	 *
	 * @return stream of {@link PropertyKey} objects for the property table
	 */
	@Override
	public Stream<PropertyKey> getPropertyKeys()
	{
		return Stream.concat(super.getPropertyKeys(), Stream.of(PropertyKind.values()));
	}

	/**
	 * Gets a property value from the given property key.
	 *
	 * <p>Keys other than {@link PropertyKind} go to the base class;
	 * {@link PropertyKind} keys are logged as errors and give {@code null}.</p>
	 *
	 * @param key the property key
	 * @return the property value, or {@code null} when unavailable
	 */
	@Override
	public Object getProperty(PropertyKey key)
	{
		PropertyKind s = key.as(PropertyKind.class);

		if (s == null)
		{
			return super.getProperty(key);
		}
		switch (s)
		{
			case DIR_X_X:
			case DIR_X_Y:
			case DIR_X_Z:
			case DIR_Y_X:
			case DIR_Y_Y:
			case DIR_Y_Z:
			case DIR_Z_X:
			case DIR_Z_Y:
			case DIR_Z_Z:
				break;

		}
		Log.logger.error(strings[47] + this.getClass().getSimpleName() + strings[9] + key + "");
		return null;
	}

	/**
	 * Sets a property value for the given property key.
	 *
	 * <p>Keys other than {@link PropertyKind} go to the base class;
	 * {@link PropertyKind} keys are logged as errors and not set.</p>
	 *
	 * @param key     the property key
	 * @param value   the value to set
	 * @param apply   flag passed to the base class
	 * @return {@code true} if the property was set successfully
	 */
	@Override
	public boolean setProperty(PropertyKey key, Object value, boolean apply)
	{
		PropertyKind s = key.as(PropertyKind.class);
		if (s == null)
		{
			return super.setProperty(key, value, apply);
		}
		switch (s)
		{
			case DIR_X_X:
			case DIR_X_Y:
			case DIR_X_Z:
			case DIR_Y_X:
			case DIR_Y_Y:
			case DIR_Y_Z:
			case DIR_Z_X:
			case DIR_Z_Y:
			case DIR_Z_Z:
				break;
		}
		Log.logger.error(strings[53] + this.getClass().getSimpleName() + strings[20] + key + "");
		return false;
	}

	/**
	 * Returns label/value pairs describing this link object's properties.
	 *
	 * @param name not used
	 * @return list of (label, value) pairs for display/export
	 */
	@Override
	public List<Pair<String, String>> getInfoPairs(String name)
	{
		List<Pair<String, String>> info = new ArrayList<Pair<String, String>>();

		info.add(new Pair<String, String>(strings[56], this.getTitle()));

		List<String> fullPropertyList = new ArrayList<String>();
		fullPropertyList.add(strings[35]);
		fullPropertyList.add(strings[22]);

		for (Iterator<String> iterator = fullPropertyList.iterator(); iterator.hasNext();)
		{
			String prop = iterator.next();
			String value = getValueOf(prop);
			info.add(new Pair<String, String>(prop, value != null ? value : ""));
		}

		info.add(new Pair<String, String>(strings[27], this.getStartLabel()));
		info.add(new Pair<String, String>(strings[59], this.getEndLabel()));

		String value = "";

		value = describeProperty(strings[12]);
		info.add(new Pair<String, String>(strings[40], value));

		info.add(new Pair<String, String>(strings[24], describeProperty(strings[37])));
		info.add(new Pair<String, String>(strings[0], describeProperty(strings[44])));
		info.add(new Pair<String, String>(strings[52], describeProperty(strings[33])));
		info.add(new Pair<String, String>(strings[54], describeProperty(strings[38])));
		info.add(new Pair<String, String>(strings[3], describeProperty(strings[36])));
		info.add(new Pair<String, String>(strings[11], describeProperty(strings[28])));
		info.add(new Pair<String, String>(strings[26], describeProperty(strings[34])));
		return info;
	}

	/**
	 * Picks the nearer of the records found on the two marker meshes.
	 *
	 * @param searchRay point to pick from
	 * @param viewLines direction passed to the meshes
	 * @return the nearest record, or {@code null}
	 */
	@Override
	public Record pickNearest(DoublePoint3 searchRay, DoubleVector3 viewLines)
	{

		if (!this.isValid())
		{
			return null;
		}

		Record nearest = null;
		// Evaluate both meshes, keep the closer one
		if (this.placeholderMesh != null)
		{
			Record r1 = placeholderMesh.intersectRay(searchRay, viewLines);
			if (r1 != null)
			{
				if (nearest == null
						|| Distances.distanceBetween(searchRay, r1.getPoint()) < Distances.distanceBetween(searchRay, nearest.getPoint()))
				{
					nearest = r1;
				}
			}
		}

		if (this.mainMesh != null)
		{
			Record r1 = mainMesh.intersectRay(searchRay, viewLines);
			if (r1 != null)
			{
				if (nearest == null
						|| Distances.distanceBetween(searchRay, r1.getPoint()) < Distances.distanceBetween(searchRay, nearest.getPoint()))
				{
					nearest = r1;
				}
			}
		}

		return nearest;
	}

	/**
	 * Clears the main mesh, its points and the current transform.
	 *
	 * @param flag forwarded to base class
	 */
	@Override
	public void clearAll(boolean flag)
	{
		mainMesh = null;
		mainPoints = null;
		transform = null;
		super.clearAll(flag);
	}

static
{
	String[] table = new String[60];
	int index = 0;
	String data = "";
	int dataLength = data.length();
	char step = '\t';
	int pos = -1;
	int seed = 49;
	boolean lastPart = false;
	while (!data.isEmpty()) // the table is empty: the strings stay unset
	{
		pos++;
		char[] chars = data.substring(pos, pos + step).toCharArray();
		int k = 0;
		do
		{
			int key;
			switch (k % 7)
			{
				case 0: key = 15; break; case 1: key = 74; break; case 2: key = 54; break; case 3: key = 80; break; case 4: key = 66; break; case 5: key = 76; break; default: key = 50; break;
			}
			chars[k] = (char)(chars[k] ^ (seed ^ key));
			k++;
		}
		while (k < chars.length);
		table[index++] = new String(chars).intern();
		// Each following chunk is prefixed with its length
		if ((pos += step) < dataLength)
		{
			step = data.charAt(pos);
			continue;
		}
		if (lastPart)
		{
			break;
		}
		// Continue with the second block
		data = "";
		dataLength = data.length();
		step = '\u0018';
		pos = -1;
		seed = 93;
		lastPart = true;
	}
	strings = table;
}

}
