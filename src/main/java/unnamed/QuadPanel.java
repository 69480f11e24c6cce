/*
 * Models a four-cornered planar panel in a 3D scene. It keeps an editable outline of vertices, a
 * rectangle of projector corners with a surface built from them, and four measured corners parsed
 * from a settings string, and it derives a local frame, offset points and a handle scale from the
 * outline. fitToFrame snaps the outline onto a frame-generated rectangle by choosing the cyclic
 * vertex order with the least mean squared error. The same code then paints handles and
 * connectors, builds scene nodes, tiles contours, refits from an image and serializes divisions
 * and autoFit. loadFromLines and readState rebuild state in one fixed order: applyProperties, then
 * computeOutline, then parseCorners.
 */
package unnamed;

import annotations.Exported;
import annotations.NotNull;
import app.resource.PointFormat;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Matrix4;
import geom.Point2;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * A row node for one quadrilateral panel, whose kind string selects between the contact-panel and
 * plain-panel branches used throughout.
 */
public class QuadPanel extends RowNode
{	public static final int TYPE_CODE=3501;
	/**
	 * Fraction of the largest local extent of the outline that computeOutline stores in scale;
	 * extents 0.4, 0.3 and 0 give 0.15*0.4=0.06.
	 */
	private static final float MARGIN_RATIO=0.15f;

	/**
	 * Saved and restored right after divisions by writeState and readState, and reset to true by
	 * loadFromLines before the lines are read.
	 */
	private boolean autoFit=true;
	/**
	 * Multiplies depth to give the offset distance in computeOutline; fitToFrame resets it to 1.
	 */
	private int divisions=1;
	/**
	 * The first four vertices moved against the normal by depth*divisions, cleared and rebuilt on
	 * each computeOutline.
	 */
	private List<FloatPoint3> offsetPoints=new ArrayList<FloatPoint3>();
	/**
	 * Copies of the first four vertices at their own positions, rebuilt together with
	 * offsetPoints.
	 */
	private List<FloatPoint3> basePoints=new ArrayList<FloatPoint3>();
	/**
	 * The projector rectangle set by applyProperties; fitToFrame needs exactly four of them, and
	 * getPointsFor and getBoundingVolume fall back on them before a fit.
	 */
	private List<FloatPoint3> corners=null;
	/**
	 * Built from the first three projector corners; distanceTo and classify use it only while the
	 * panel is not fitted.
	 */
	private GeoShapeContract surface;
	protected List<Integer> surfaceIds=null;
	/**
	 * Fallback text that getLabel returns when the node has no names.
	 */
	private String label=null;
	/**
	 * Measured edge lengths, both 0 until parseCorners finds corner coordinates.
	 */
	private double edgeLengthA=0;
	private double edgeLengthB=0;
	/**
	 * The four measured corners in parsed axis order; recomputeFromImage replaces them and writes
	 * them back to the settings.
	 */
	private List<DoublePoint3> cornerPoints=null;
	/**
	 * Frame of the measured corners, rebuilt by parseCorners and null without corner coordinates.
	 */
	private Transform frame=null;

	/**
	 * Builds a panel with no application or campaign; setup passes them to the base class later.
	 */
	public QuadPanel()
	{}

	public QuadPanel(AppContext3 app,Campaign campaign)
	{	super(app,campaign);
	}

	@Override
	public void setup(AppContext3 app,Campaign campaign)
	{	super.setup(app,campaign);
	}

	/**
	 * Copies the label setting and rebuilds the projector rectangle and its surface for the
	 * current width and height.
	 */
	@Override
	public void applyProperties(GroupedLog log)
	{	super.applyProperties(log);
		// Without settings the corners and surface keep their previous values, which are null on a
		// new panel.
		if (settings==null) return;
		String value=(String)settings.get(strings[54]);
		// The check runs before the label field is overwritten, so with no names getLabel still
		// sees the previous label here.
		if (getLabel()==null||getLabel().isEmpty()) setLabel(value,false);
		label=value;
		// Without a projector the corners and surface are not rebuilt.
		if (projector!=null)
		{	corners=projector.rectanglePoints(0,0,0,width,height);
			surface=new ObjectUtils(corners.get(0),corners.get(1),corners.get(2));
			surfaceIds=surface.computeIds(true);
		}
	}

	/** Whether the settings give the corner coordinates that parseCorners reads. */
	private boolean hasCorners()
	{	return settings!=null && settings.get(strings[92])!=null;
	}

	/** The frame of the measured corners (centred between the first and third), null without them. */
	public Transform getBoundShape()
	{	return frame;
	}

	/** The lengths of the first and second edge of the measured corners, 0 without them. */
	public double getEdgeLengthA()
	{	return edgeLengthA;
	}

	/**
	 * Length from the second to the third measured corner, 0 until parseCorners finds corner
	 * coordinates.
	 */
	public double getEdgeLengthB()
	{	return edgeLengthB;
	}

	/**
	 * The surface through the first three projector corners, null until applyProperties runs with
	 * a projector.
	 */
	public GeoShapeContract getSurfaceShape()
	{	return surface;
	}

	/** Loads and parses the corner vectors from the current settings. */
	@Override
	public void parseCorners()
	{	super.parseCorners();
		// Clearing first means a panel whose settings lost the coordinates reports zero lengths
		// and a null frame, which checkState and getBoundShape rely on.
		edgeLengthA=0.0;
		edgeLengthB=0.0;
		cornerPoints=null;
		frame=null;
		if (!hasCorners()) return;
		String coordinateText=(String)settings.get(strings[92]);
		cornerPoints=new ArrayList<DoublePoint3>();
		// The text must hold at least twelve numbers separated by single spaces; fewer raise an
		// index error, and an empty token from a doubled space makes Double.parseDouble throw
		// NumberFormatException.
		String bits[]=coordinateText.trim().split(" ");
		int offset=0;
		// Each stored triple a b c becomes the point (-a, c, b), so "1 2 3" gives (-1, 3, 2);
		// recomputeFromImage writes corners back in this order.
		cornerPoints.add(new DoublePoint3(
			-Double.parseDouble(bits[offset].trim()),
			Double.parseDouble(bits[offset+2].trim()),
			Double.parseDouble(bits[offset+1].trim())));
		offset+=3;
		cornerPoints.add(new DoublePoint3(
			-Double.parseDouble(bits[offset].trim()),
			Double.parseDouble(bits[offset+2].trim()),
			Double.parseDouble(bits[offset+1].trim())));
		offset+=3;
		cornerPoints.add(new DoublePoint3(
			-Double.parseDouble(bits[offset].trim()),
			Double.parseDouble(bits[offset+2].trim()),
			Double.parseDouble(bits[offset+1].trim())));
		offset+=3;
		cornerPoints.add(new DoublePoint3(
			-Double.parseDouble(bits[offset].trim()),
			Double.parseDouble(bits[offset+2].trim()),
			Double.parseDouble(bits[offset+1].trim())));
		offset+=3;
		// Corners (0,0,0), (2,0,0) and (2,1,0) give edge A = 2 and edge B = 1.
		edgeLengthA=Distances.distance(cornerPoints.get(0),cornerPoints.get(1));
		edgeLengthB=Distances.distance(cornerPoints.get(1),cornerPoints.get(2));
		frame=new Transform();
		DoubleVector3 unitAB=new DoubleVector3(
			cornerPoints.get(1).x-cornerPoints.get(0).x,
			cornerPoints.get(1).y-cornerPoints.get(0).y,
			cornerPoints.get(1).z-cornerPoints.get(0).z);
		unitAB.normalize();
		DoubleVector3 unitBC=new DoubleVector3(
			cornerPoints.get(2).x-cornerPoints.get(1).x,
			cornerPoints.get(2).y-cornerPoints.get(1).y,
			cornerPoints.get(2).z-cornerPoints.get(1).z);
		unitBC.normalize();
		// (AB×BC)×AB is the in-plane direction perpendicular to AB on the side of BC; AB=(1,0,0)
		// and BC=(0,1,0) give (0,0,1)×(1,0,0)=(0,1,0). Its length is the sine of the angle between
		// the edges, so it is of unit length only for perpendicular edges.
		DoubleVector3 unitN=Distances.cross(Distances.cross(unitAB,unitBC),unitAB);
		frame.setBasis(unitAB,unitN,false,false);
		// The origin is the midpoint of the diagonal from the first to the third corner.
		frame.setOrigin((Tuple3d)Distances.midpoint(new DoublePoint3(cornerPoints.get(0)),new DoublePoint3(cornerPoints.get(2))));
	}

	/**
	 * Collects the base properties, then adds the panel's width and height edges measured along
	 * the projector and, for a contact panel with a peer of the same kind, the measured
	 * contact-pair values.
	 */
	@Override
	public Settings3 buildProperties()
	{	Settings3 properties=new Settings3();
		fillProperties(properties,-1,getKindName(),projector,width,height,transform,getCampaign());
		if (transform!=null)
		{	DoubleVector3 px=transform.transformVector(width,0,0);
			DoubleVector3 py=transform.transformVector(0,height,0);
			double x=projector.distanceAlong(px.x,px.y,px.z);
			double y=projector.distanceAlong(py.x,py.y,py.z);
			properties.put(ParsedName.buildName(strings[52],-1,-1,false,false,false,false,false),Double.valueOf(x));
			properties.put(ParsedName.buildName(strings[2],-1,-1,false,false,false,false,false),Double.valueOf(y));
		}
		if (strings[53].equals(getKindName()))
		{	RowNode node=Settings6.findPeer(this);
			// The peer must be a QuadPanel of the same kind; its measured frame and edge lengths
			// are set against this panel's transform and size.
			if (node!=null && node instanceof QuadPanel && strings[53].equals(node.getKindName()))
			{	QuadPanel panel=(QuadPanel)node;
				Settings3 settings3=ShapeBuilder.measureContactPair(projector,panel.getBoundShape(),
					this.transform,panel.frameAt(1),
					this.width,this.height,panel.getEdgeLengthA(),panel.getEdgeLengthB(),
					getCampaign());
				if (settings3!=null) properties.putAll(settings3);
			}
		}
		return properties;
	}

	/** Checks the current state of the shape.
	 * @return 0=bad size, -1=not marked, 1=ok */
	@Override
	public int checkState()
	{	if (!hasCorners())
		{	if (getStage()==0) return 1;
			return -1;
		}
		if (!LineFitter.fits(width,height,edgeLengthA,edgeLengthB,Settings6.tolerance)) return 0;
		return 1;
	}

	/**
	 * Replaces the outline with the four points the frame generates for the measured edge lengths,
	 * picking the start vertex that best matches the projector corners.
	 */
	@Override
	public void fitToFrame(Transform frame,double trueSize,double size2)
	{	if (corners.size()!=4) return;
		double edgeA=getEdgeLengthA();
		double edgeB=getEdgeLengthB();
		List<FloatPoint3> projected=frame.createPoints(
			0.0,0.0,0.0,edgeA,edgeB);
		int offset=0;
		// An exact double comparison: only equal sides try all four rotations, because on a
		// rectangle a quarter turn would swap the unequal edges.
		if (edgeA==edgeB)
		{	double[] values=new double[4];
			double min1=0.0;
			for (int i=0;i<4;i++)
			{	values[i]=0.0;
				for (int j=0;j<4;j++)
				{	double error=Distances.distance(projected.get((i+j)%4),corners.get(j));
					values[i]=values[i]+error*error;
				}
				values[i]=values[i]/4.0;
			}
			offset=0;
			min1=values[offset];
			// Errors {5, 1, 3, 4} give offset 1, so the new outline starts at projected point 1;
			// on ties the lower offset wins.
			for (int i=1;i<4;i++)
			{	if (values[i]<min1)
				{	offset=i;
					min1=values[i];
				}
			}
		}
		else
		{	// Match points for rotated frames
			double[] values=new double[2];
			for (int i=0;i<2;i++)
			{	values[i]=0.0;
				for (int j=0;j<4;j++)
				{	double error=Distances.distance(projected.get((i*2+j)%4),corners.get(j));
					values[i]=values[i]+error*error;
				}
				values[i]=values[i]/4.0;
			}
			offset=0;
			// Only offsets 0 and 2 are compared, a half turn that keeps the long edge on the long
			// edge; a tie keeps 0.
			if (values[1]<values[0]) offset=2;
		}
		this.points=new ArrayList<FloatPoint3>();
		for (int i=0;i<4;i++)
		{	this.points.add(projected.get((i+offset)%4));
		}
		// Resets divisions, rebuilds frame and offsets, syncs savedRevision with revision and sets
		// fitted, which switches distanceTo, classify, getBoundingVolume and getPointsFor to the
		// fitted outline.
		divisions=1;
		computeOutline();
		savedRevision=revision;
		fitted=true;
		setDirty(true);
	}

	@Override
	public List<FloatPoint3> getCorners()
	{	return corners;
	}

	@Override
	public List<FloatPoint3> getOutline()
	{	return this.points;
	}

	/**
	 * Only a locked panel refuses editing.
	 */
	@Override
	public boolean isEditable(ConstraintHandles constraints,AppearanceFactory factory)
	{	if (isLocked()) return false;
		return true;
	}

	/**
	 * Drags the panel by mapping the screen delta and the candidate delta through the edit frame
	 * and handing both points to applyDrag; returns whether anything moved.
	 */
	@Override
	public boolean handleMouseEdit(ConstraintHandles constraints,AppearanceFactory factory,
		Candidate2 candidate,int dx,int dy,DoublePoint3 finalPoint,boolean avoid,Candidate adjustment)
	{	boolean changed=false;
		ArrayUtil2 range=new ArrayUtil2(factory);
		int mode=range.kind;
		Transform edit=null;
		// A bound range resolves its own frame for this panel; otherwise the panel transform is
		// the edit frame.
		if (range.isBound()) edit=range.resolve(this);
			else edit=transform;
		PointPairMapping points=new PointPairMapping(factory,new Point2(dx,dy),
			new Point2(candidate.dx,candidate.dy),getCampaign());
		DoublePoint3 targetPoint=points.getProjectedB();
		DoublePoint3 sourcePoint=points.getProjectedA();
		List<FloatPoint3> editPoints=this.points;
		Settings3 marker=constraints!=null?constraints.getEntries():null;
		// With no constraint entries the edit stops before any change.
		if (marker==null) return false;
		DoublePoint3 target=edit.transformPoint(targetPoint);
		DoublePoint3 source=edit.transformPoint(sourcePoint);
		edit.transformVector(source.x-target.x,source.y-target.y,0.0);
		switch (mode)
		{	case 2:
				changed=applyDrag(constraints,edit,targetPoint,sourcePoint,false);
				break;
			default:
				changed=applyDrag(constraints,edit,targetPoint,sourcePoint,
					(constraints.getRange()!=null?constraints.getRange().target!=null:false));
				break;
		}
		// A change marks the node modified, then refreshes bounds before rebuilding the outline
		// frame.
		if (changed)
		{	markModified();
			refreshBounds();
			computeOutline();
		}
		return changed;
	}

	/**
	 * Always replaces the transform with a new one rather than resetting the old instance.
	 */
	private void createFrame()
	{	transform=new Transform();
	}

	@Override
	public void computeOutline()
	{	super.computeOutline();
		offsetPoints.clear();
		basePoints.clear();
		transform=null;
		double panelExtent=depth;
		if (this.points!=null && this.points.size()>3)
		{	// Normal of the plane through the first three vertices
			List<FloatPoint3> corners=new ArrayList<FloatPoint3>();
			corners.add(vertexAt(0));
			corners.add(vertexAt(1));
			corners.add(vertexAt(2));
			DoubleVector3 unitN=PolygonUtils.computeNormal(corners);
			FloatVector3 unitZ=unitN!=null?new FloatVector3(unitN):null;
			// Turns the normal to the projector's Z side, so offsetting by minus the normal always
			// moves away from that side; depth 0.02 and divisions 3 move each vertex by 0.06.
			if (Distances.dot(unitZ,projector.getAxisZ())<0.0) unitZ.negate();
			FloatVector3 unitAB=Distances.direction(vertexAt(0),vertexAt(1));
			FloatVector3 unitBC=Distances.direction(vertexAt(1),vertexAt(2));
			double offsetSize=panelExtent*divisions;
			// Only the first four vertices are offset and copied, so extra outline points are
			// ignored here.
			for (int i=0;i<4;i++) 
			{	offsetPoints.add(new FloatPoint3(
					(float)(vertexAt(i).x-offsetSize*unitZ.x),
					(float)(vertexAt(i).y-offsetSize*unitZ.y),
					(float)(vertexAt(i).z-offsetSize*unitZ.z)));
			}
			for (int i=0;i<4;i++) 
			{	basePoints.add(new FloatPoint3(
					(float)(vertexAt(i).x),
					(float)(vertexAt(i).y),
					(float)(vertexAt(i).z)));
			}
			if (unitAB!=null && unitBC!=null)
			{	FloatVector3 unitX=projector.getAxisX();
				FloatVector3 unitY=projector.getAxisY();
				// Both edges are flipped together when either opposes the projector X or Y axis,
				// which keeps the handedness of the pair.
				if (Distances.dot(unitAB,unitX)<0.0 || Distances.dot(unitBC,unitY)<0.0)
				{	unitAB.negate();
					unitBC.negate();
				}
				createFrame();
				transform.setAxes(unitAB,unitBC,false,false);
				transform.setOrigin((Tuple3f)Distances.midpoint(
					vertexAt(0),vertexAt(2)));
				double tx1=Double.POSITIVE_INFINITY;
				double ty1=Double.POSITIVE_INFINITY;
				double tz1=Double.POSITIVE_INFINITY;
				double tx2=Double.NEGATIVE_INFINITY;
				double ty2=Double.NEGATIVE_INFINITY;
				double tz2=Double.NEGATIVE_INFINITY;
				// Takes the bounds of every outline point in the new local frame, so scale follows
				// the real extent, not only the first four vertices.
				for (FloatPoint3 point:this.points)
				{	FloatPoint3 localPoint=transform.toLocal(point);
					if (localPoint.x<tx1) tx1=localPoint.x;
					if (localPoint.y<ty1) ty1=localPoint.y;
					if (localPoint.z<tz1) tz1=localPoint.z;
					if (localPoint.x>tx2) tx2=localPoint.x;
					if (localPoint.y>ty2) ty2=localPoint.y;
					if (localPoint.z>tz2) tz2=localPoint.z;
				}
				scale=MARGIN_RATIO*(float)Math.max(tx2-tx1,Math.max(ty2-ty1,tz2-tz1));
			}
			// Runs whenever there are four vertices, even if the frame could not be rebuilt.
			invalidateCache();
		}
	}

	/** Adds the panel's nodes to the scene group.
	@param group the scene group
	@param appearance the appearance factory
	@param indexSet the set of indices */
	@Override
	public void buildScene(BranchGroup group,AppearanceFactory appearance,SceneSlot2 indexSet)
	{	buildScene(group,appearance,Settings6.gridVisible,true,true,true,
			false,false,true);
		addExtras(group,appearance);
	}

	/** Adds the panel's polygon nodes to the scene group.
	@param group the scene group
	@param appearance the appearance factory
	@param ignoreAnnotations true to ignore annotations
	@param ignoreNameLabel true to ignore the name label */
	private boolean buildScene(BranchGroup group,AppearanceFactory appearance,boolean showCorners,
		boolean showMarkers,boolean showSelectedSegments,boolean showFrame,
		boolean ignoreAnnotations,boolean ignoreNameLabel,boolean viewWide)
	{	boolean viewNear=ignoreAnnotations?false:isSelectedState();
		boolean viewFar=ignoreAnnotations?false:isHoveredState();
		// No appearance, or a request to hide the name, gives an empty name label.
		String nameLabel=ignoreNameLabel || appearance==null?"":lookupLabel(appearance.getLabel());
		// Width, height and depth go in twice, as both the outer and the inner box size.
		return ShapeBuilder.addPolygonNodes(group,projector,transform,
			width,height,depth,width,height,depth,
			appearance,showCorners,showMarkers,showSelectedSegments,
			showFrame,isSelectable(),nameLabel,
			viewWide,viewNear,viewFar,getVisibility(1),
			getLabelColor(),getActiveIndex(),getKindName(),divisions);
	}

	/**
	 * Corners of a width×height rectangle centred on the transform origin in its z=0 plane,
	 * counterclockwise from (-w/2, -h/2); width 2 and height 1 put corner 2 at local (1, 0.5, 0).
	 * Null without a transform or for an index outside 0..3.
	 */
	private DoublePoint3 cornerAt(int nCorner)
	{	DoublePoint3 point=null;
		if (transform==null) point=null;
		else
		if (nCorner==0) point=transform.toWorldPoint(-0.5*width,-0.5*height,0.0);
		else
		if (nCorner==1) point=transform.toWorldPoint(0.5*width,-0.5*height,0.0);
		else
		if (nCorner==2) point=transform.toWorldPoint(0.5*width,0.5*height,0.0);
		else
		if (nCorner==3) point=transform.toWorldPoint(-0.5*width,0.5*height,0.0);
		return point;
	}
	
	/** Paints the handles and guide lines of this panel.
	@param appearance the appearance factory
	@param g the graphics context */
	@Override
	public void paintOverlay(AppearanceFactory appearance,Graphics2D g)
	{	drawOverlayHints(appearance,g);
		Session session=Session.current();
		Color c1=AppearanceFactory.colorFor(HandleState.SELECTED_VERTEX,"",getLabelColor(),null,appearance);
		ConstraintHandles constraints=ConstraintHandles.getInstance();
		List<DoublePoint3> points=toDoublePoints(this.points);
		if (CollectionUtil.isEmpty(points) || projector==null)
		{	drawOverlayLabels(appearance,g);
			return;
		}
		ArrayUtil2 range=new ArrayUtil2(appearance);
		int mode=range.kind;
		// With a bound range every vertex gets a handle, and the mode then chooses between outline
		// segments and connectors (mode 1), vertical box edges (mode 2) or nothing more.
		if (range.isBound())
		{	for (int i=0;i<points.size();i++)
			{	int size=i!=getActiveIndex()?6:12;
				Composite composite=i!=getActiveIndex()?AppearanceStyles.halfComposite:
					AppearanceStyles.fifthComposite;
				FeatureFlags2.drawHandle(points.get(i),size,appearance,g,getPointScale(),c1,true,true,composite);
			}
			switch (mode)
			{	case 1:
				{	if (!constraints.pickEnabled)
					{	if (strings[53].equals(getKindName()))
						{	FeatureFlags2.drawSegment(points.get(0),points.get(1),
								0.01,Color.white,appearance,g);
						}
						else
						{	for (int i=0;i<points.size();i++)
							{	if (i<points.size()-1||points.size()==4)
								{	FeatureFlags2.drawSegment(points.get(i),points.get((i+1)%this.points.size()),
										0.01,Color.white,appearance,g);
								}
							}
						}
						if (getSelectedIndex()!=-1)
						{	DoublePoint3 point=pointAt(getSelectedIndex());
							FeatureFlags2.drawMarker(point,null,session.getGlobalRoot(),
								colorForState(HandleState.SELECTED),appearance,g);
						}
						// Draw project connectors
						if (projector!=null && Settings6.gridVisible)
						{	for (int i=0;i<this.points.size();i++)
							{	if (!strings[53].equals(getKindName()) || i==0 || i==1)
								{	DoublePoint3 point1=cornerAt(i);
									FloatPoint3 point2=corners.get(i);
									// Flattens the rectangle corner onto the projector plane by
									// setting its projector-local z to 0 before joining it to the
									// matching projector corner.
									point1=projector.toLocal(point1);
									point1=projector.toWorld(point1.x,point1.y,0);
									drawConnector(new FloatPoint3(point1),point2,
										projector,appearance,g,Color.cyan);
								}
							}
							// Draw diagonal connector
							if (corners!=null && fitted && this.points.size()>2 && !strings[53].equals(getKindName()))
							{	FloatPoint3 point1=Distances.midpoint(
									this.points.get(0),this.points.get(2));
								FloatPoint3 point2=Distances.midpoint(
									corners.get(0),corners.get(2));
								DoublePoint3 point3=projector.toLocal(new DoublePoint3(point1));
								point3=projector.toWorld(point3.x,point3.y,0.0);
								drawConnector(new FloatPoint3(point3),point2,
									projector,appearance,g,Color.cyan);
							}
						}
					}
					drawOverlayLabels(appearance,g);
					return;
				}
				case 2:
				{	if (projector!=null && !constraints.pickEnabled)
					{	if (Settings6.gridVisible)
						{	BoundingBox2 bounds=BoundingBox2.of(transform,projector,width,height);
							// The bounding box of the panel rectangle in projector coordinates;
							// each connector runs from its minimum to its maximum z at one box
							// corner.
							if (BoundingBox2.isValid(bounds))
							{	double tl1=bounds.getMin().x;
								double tl2=bounds.getMin().y;
								double tl3=bounds.getMin().z;
								double tu1=bounds.getMax().x;
								double tu2=bounds.getMax().y;
								double tu3=bounds.getMax().z;
								// Other kinds get all four vertical edges; a contact panel gets
								// only the two at opposite corners (min x/min y and max x/max y).
								if (!strings[53].equals(getKindName()))
								{	DoublePoint3 t1=projector.toWorld(tl1,tl2,tl3);
									DoublePoint3 t4=projector.toWorld(tl1,tl2,tu3);
									drawConnector(new FloatPoint3(t1),
										new FloatPoint3(t4),projector,appearance,g,Color.cyan);
									DoublePoint3 t2=projector.toWorld(tl1,tu2,tl3);
									DoublePoint3 t5=projector.toWorld(tl1,tu2,tu3);
									drawConnector(new FloatPoint3(t2),
										new FloatPoint3(t5),projector,appearance,g,Color.cyan);
									DoublePoint3 t3=projector.toWorld(tu1,tu2,tl3);
									DoublePoint3 t6=projector.toWorld(tu1,tu2,tu3);
									drawConnector(new FloatPoint3(t3),
										new FloatPoint3(t6),projector,appearance,g,Color.cyan);
									DoublePoint3 t7=projector.toWorld(tu1,tl2,tl3);
									DoublePoint3 t8=projector.toWorld(tu1,tl2,tu3);
									drawConnector(new FloatPoint3(t7),
										new FloatPoint3(t8),projector,appearance,g,Color.cyan);
									drawOverlayLabels(appearance,g);
									return;
								}
								DoublePoint3 t1=projector.toWorld(tl1,tl2,tl3);
								DoublePoint3 t4=projector.toWorld(tl1,tl2,tu3);
								drawConnector(new FloatPoint3(t1),
									new FloatPoint3(t4),projector,appearance,g,Color.cyan);
								DoublePoint3 t3=projector.toWorld(tu1,tu2,tl3);
								DoublePoint3 t6=projector.toWorld(tu1,tu2,tu3);
								drawConnector(new FloatPoint3(t3),
									new FloatPoint3(t6),projector,appearance,g,Color.cyan);
							}
						}
					}
					drawOverlayLabels(appearance,g);
					return;
				}
				default:
				{	drawOverlayLabels(appearance,g);
					return;
				}
			}
		}
		// Without a bound range, handles and segments are drawn only when more than one item is
		// sub-selected.
		if (hasSubSelection() && getSelectionCount()>1)
		{	for (int i=0;i<points.size();i++)
			{	int size=i!=getActiveIndex()?6:12;
				Composite composite=i!=getActiveIndex()?AppearanceStyles.halfComposite:
					AppearanceStyles.fifthComposite;
				FeatureFlags2.drawHandle(points.get(i),size,appearance,g,getPointScale(),c1,true,true,composite);
				if (!constraints.pickEnabled)
				if (i<points.size()-1||points.size()==4)
				{	FeatureFlags2.drawSegment(points.get(i),points.get((i+1)%this.points.size()),
						0.01,Color.white,appearance,g);
				}
			}
			if (!constraints.pickEnabled)
			if (getSelectedIndex()!=-1)
			{	DoublePoint3 point=pointAt(getSelectedIndex());
				FeatureFlags2.drawMarker(point,null,session.getGlobalRoot(),
					colorForState(HandleState.SELECTED),appearance,g);
			}
		}
		drawOverlayLabels(appearance,g);
	}

	/** Returns a list of diagnostic info about this shape.
	@return the list of text */
	@Override
	public List<String> getDebugLines()
	{	List<String> lines=super.getDebugLines();
		lines.add(strings[25]+divisions);
		String s1="";
		s1=autoFit?"":"";
		lines.add(strings[56]+s1);
		return lines;
	}

	/** Reads parameters from a list of text lines.
	@param lines the lines to parse
	@param context the file context */
	@Override
	public void loadFromLines(List<String> lines,Context3 context)
	{	super.loadFromLines(lines,context);
		autoFit=true;
		for (String line:lines)
		{	String[] bits=line.split(strings[18]);
			String label=bits[0];
			String value="";
			if (bits.length==2) value=bits[1];
			if (strings[10].equals(label))
			{	divisions=Integer.parseInt(value.trim());
			}
			else
			if (strings[46].equals(label))
			{	autoFit=(value.trim().equals(""))?true:false;
				divisions=Integer.parseInt(value.trim());
			}
		}
		// The order matters: applyProperties rebuilds the projector corners, computeOutline
		// rebuilds the frame and offsets, and parseCorners reads the measured corners; readState
		// repeats it.
		applyProperties(null);
		computeOutline();
		parseCorners();
	}

	@Override
	public int getTypeId()
	{	return TYPE_CODE;
	}

	/** Computes the distance from a point to this panel.
	@return the distance */
	@Override
	public double distanceTo(double x,double y,double z)
	{	if (fitted) return super.distanceTo(x,y,z);
		if (surface!=null && surface.isReady())
		{	return surface.evaluate(x,y,z);
		}
		return Double.POSITIVE_INFINITY;
	}

	@Override
	public BoundingBox2 getBoundingVolume()
	{	if (!fitted || CollectionUtil.isEmpty(this.points))
		{	return ListLookup.boundsOf(corners);
		}
		return ListLookup.boundsOf(this.points);
	}

	@Override
	public List<DoublePoint3> getPointsFor(DoublePoint3 point)
	{	if (fitted) return super.getPointsFor(point);
		List<DoublePoint3> points=new ArrayList<DoublePoint3>();
		for (FloatPoint3 point1:corners)
		{	points.add(new DoublePoint3(point1));
		}
		return points;
	}

	/** Tests if the shape lies at least partly within a bounding box.
	@param box the bounding box to test
	@return true if the shape is included or partly included */
	@Override
	public boolean isIncluded(BoundingBox2 box)
	{	Containment inclusion=classify(box);
		if (inclusion==Containment.INCLUDED ||
			inclusion==Containment.PARTIALLY) return true;
		return false;
	}

	@Override
	public Containment classify(BoundingBox2 box)
	{	if (fitted) return super.classify(box);
		if (surface!=null && surface.isReady())
		{	Containment inclusion=box.containment(surface,surfaceIds,null);
			if (inclusion==Containment.INCLUDED ||
				inclusion==Containment.PARTIALLY) return Containment.PARTIALLY;
			return Containment.EXCLUDED;
		}
		return Containment.EXCLUDED;
	}

	@Override
	public String getLabel()
	{	return (CollectionUtil.isEmpty(names)?label!=null?label:"":names.get(0));
	}

	@Override
	public int getAlignmentMode()
	{	int code=getModeFor(ParsedName.prefixName(strings[103]));
		if (code!=1) return code;
		code=getModeFor(ParsedName.prefixName(strings[71]));
		if (code!=1) return code;
		code=getModeFor(ParsedName.prefixName(strings[9]));
		if (code!=1) return code;
		code=getModeFor(ParsedName.prefixName(strings[6]));
		if (code!=1) return code;
		code=getModeFor(ParsedName.prefixName(strings[23]));
		if (code!=1) return code;
		code=getModeFor(ParsedName.prefixName(strings[42]));
		if (code!=1) return code;
		code=getModeFor(ParsedName.prefixName(strings[104]));
		if (code!=1) return code;
		code=getModeFor(ParsedName.prefixName(strings[78]));
		if (code!=1) return code;
		code=getModeFor(ParsedName.prefixName(strings[27]));
		if (code!=1) return code;
		code=getModeFor(ParsedName.prefixName(strings[16]));
		if (code!=1) return code;
		return 1;
	}

	/** Returns the shape category for description purposes.
	@return the shape category */
	@Override
	@Exported
	public String getCategory()
	{	String kind=getKindName();
		// Two kinds map to their own categories; any other kind uses the base category.
		if (kind.equals(strings[43]))
		{	return strings[50];
		}
		if (kind.equals(strings[87]))
		{	return strings[107];
		}
		return super.getCategory();
	}

	/** Returns the description of this shape.
	@return the description */
	@Override
	@Exported
	public String getDescription()
	{	String kind=getKindName();
		// Each of two kinds has its own description; every other kind shares a third.
		if (kind.equals(strings[53]))
		{	return Message2.format(strings[94]);
		}
		if (kind.equals(strings[60]))
		{	return Message2.format(strings[93]);
		}
		return Message2.format(strings[34]);
	}

	/** Adds the contour tile settings for this panel.
	@param baseName the base name
	@param properties the calculated properties
	@return the extended properties */
	@Override
	public Settings3 buildExtraProperties(String baseName,Settings3 properties)
	{	Settings3 properties1=super.buildExtraProperties(baseName,properties);
		ContourTile rectTile=(ContourTile)properties1.get(strings[67]);
		// A contact panel gets a fixed open-edge tile in mode 2 and returns at once.
		if (getKindName().equals(strings[53]))
		{	rectTile.setWidthFactor(Settings6.scaleFactor5);
			rectTile.setHeightFactor(Settings6.scaleFactor6);
			rectTile.setMarginX(Settings6.scaleFactor7);
			rectTile.setMarginY(Settings6.scaleFactor8);
			rectTile.edgeFlag=true;
			rectTile.closedFlag=false;
			rectTile.mode=2;
			rectTile.styleMode=PointFormat.STANDARD;
			rectTile.trimFlag=true;
			rectTile.smoothFlag=hasSmoothing()?Settings6.smoothingEnabled:false;
			rectTile.blurRadius=Settings.DEFAULT_BLUR_RADIUS;
			rectTile.gainValue=Settings.DEFAULT_GAIN;
			rectTile.cropSize=Settings.DEFAULT_CROP_SIZE;
			return properties1;
		}
		// This is used for all other panels
		rectTile.setMarginX(Settings6.scaleFactor11);
		rectTile.setMarginY(Settings6.scaleFactor12);
		rectTile.setWidthFactor(Settings6.scaleFactor9);
		rectTile.setHeightFactor(Settings6.scaleFactor10);
		boolean noScale=false;
		String code=(String)getSetting(strings[51]);
		// When the panel names a group, all members must be QuadPanels whose measured frames match
		// the projector within the angle tolerance and 0.05; their corners are gathered in
		// projector-local coordinates.
		if (code!=null)
		{	List<RowNode> peers=Settings6.entriesNamed(code);
			if (peers!=null)
			{	boolean sameType=true;
				BoundingBox2 bounds=new BoundingBox2();
				for (RowNode peer:peers)
				{	if (!(peer instanceof QuadPanel))
					{	sameType=false;
						break;
					}
					if (peer!=this && !((QuadPanel)peer).getBoundShape().matches(
						projector,Settings6.angleTolerance,0.05))
					{	sameType=false;
						break;
					}
					for (FloatPoint3 point:((QuadPanel)peer).getCorners())
					{	DoublePoint3 point1=projector.toLocal(new DoublePoint3(point));
						bounds.include(point1);
					}
				}
				if (sameType && bounds.isEmpty())
				{	noScale=true;
					// Grows each factor to twice the group extent over the panel size but never
					// below the default; a group width of 0.3 on a 0.2 panel gives 0.6/0.2 = 3.
					double tw=bounds.getWidth()*2.0;
					double th=bounds.getHeight()*2.0;
					rectTile.setWidthFactor(Math.max(tw/width,Settings6.scaleFactor9));
					rectTile.setHeightFactor(Math.max(th/height,Settings6.scaleFactor10));
				}
			}
		}
		// Every other panel gets a closed, edge-free tile in mode 3.
		rectTile.offsetX=0.0;
		rectTile.edgeFlag=false;
		rectTile.closedFlag=true;
		rectTile.mode=3;
		rectTile.styleMode=PointFormat.STANDARD;
		rectTile.smoothFlag=hasSmoothing()?Settings6.smoothingEnabled:false;
		rectTile.blurRadius=Settings.DEFAULT_BLUR_RADIUS;
		rectTile.gainValue=Settings.DEFAULT_GAIN;
		rectTile.cropSize=Settings.DEFAULT_CROP_SIZE;
		return properties1;
	}

	/** Refits the outline to the frame. */
	@Override
	public boolean updateShape()
	{	fitToFrame(getFrameTransform(),getEdgeLengthA(),getEdgeLengthB());
		return true;
	}

	/** Tests if a screen coordinate is close to a vertex on this shape.
	@param delta the maximum distance for a match */
	@Override
	public int hitTestVertex(int mx,int my,AppearanceFactory panel,DoublePoint3 point,double delta)
	{	if (CollectionUtil.isEmpty(this.points)) return -1;
		List<DoublePoint3> outline=toDoublePoints(this.points);
		int match=Matcher2.hitVertex(mx,my,outline,
			null,true,panel,delta);
		return match;
	}

	/** Tests if a screen coordinate is close to a segment on this shape.
	@param delta the maximum distance for a match */
	@Override
	public int hitTestEdge(int mx,int my,AppearanceFactory panel,DoublePoint3 point,double delta)
	{	if (CollectionUtil.isEmpty(this.points)) return -1;
		List<DoublePoint3> outline=toDoublePoints(this.points);
		int match=Matcher2.hitEdge(mx,my,outline,
			null,panel,delta);
		return match;
	}

	/** Builds a set of properties holding a copy of each vertex. */
	@Override
	public Settings3 buildVertexProperties()
	{	Settings3 properties=super.buildVertexProperties();
		if (this.points==null) return properties;
		List<FloatPoint3> vertices1=new ArrayList<FloatPoint3>();
		for (int i=0;i<this.points.size();i++)
		{	vertices1.add(new FloatPoint3(vertexAt(i)));
		}
		properties.put(strings[31],vertices1);
		return properties;
	}

	@Override
	public void restoreVertices(ChartState state,Matrix4 transform)
	{	List<FloatPoint3> oldPoints=(List<FloatPoint3>)state.getAttribute(strings[39]);
		oldPoints=ShapeBuilder.transformPoints(oldPoints,transform);
		if (oldPoints==null) return;
		// Bounds are refreshed before computeOutline so the new frame uses the restored vertices.
		this.points=oldPoints;
		refreshBounds();
		computeOutline();
		markModified();
	}

	/** Writes the state to an output stream. */
	@Override
	public void writeState(@NotNull Exporter2 saver)
	{	super.writeState(saver);
		try
		{	saver.getOutput().writeInt(divisions);
			saver.getOutput().writeBoolean(autoFit);
		}
		catch (Exception e)
		{	Log.LOG.error(Log.describe(e));
		}
	}

	/** Reads the state from an input stream.
	@return true if successful */
	@Override
	public boolean readState(DataInputStream input,String kind,String version)
	{	super.readState(input,kind,version);
		if (kind==null) kind=strings[101];
		kind.trim().toLowerCase();
		try
		{	divisions=input.readInt();
			autoFit=input.readBoolean();
			applyProperties(null);
			computeOutline();
			parseCorners();
			return true;
		}
		catch (Exception e)
		{	Log.LOG.debug(Log.describe(e));
		}
		return false;
	}
	
	/** Returns a map of property labels (supplements basic properties).
	@return the map of properties */
	@Override
	public Map<PropertyKey,String> getFieldLabels()
	{	Map<PropertyKey,String> hash=super.getFieldLabels();
		hash.put(GeometryProperty.CENTER_X,strings[33]);
		hash.put(GeometryProperty.CENTER_Y,strings[13]);
		hash.put(GeometryProperty.CENTER_Z,strings[3]);
		hash.put(PropertyKind.DIR_X_X,strings[19]);
		hash.put(PropertyKind.DIR_X_Y,strings[102]);
		hash.put(PropertyKind.DIR_X_Z,strings[72]);
		hash.put(PropertyKind.DIR_Y_X,strings[84]);
		hash.put(PropertyKind.DIR_Y_Y,strings[41]);
		hash.put(PropertyKind.DIR_Y_Z,strings[20]);
		hash.put(PropertyKind.DIR_Z_X,strings[5]);
		hash.put(PropertyKind.DIR_Z_Y,strings[21]);
		hash.put(PropertyKind.DIR_Z_Z,strings[74]);
		hash.put(PropertyKind.WIDTH,strings[12]);
		hash.put(PropertyKind.DEPTH,strings[58]);
		hash.put(PropertyKind.HEIGHT,strings[22]);
		return hash;
	}

	/** Gets a map of property values (supplements basic properties).
	@return the map of values */
	@Override
	public Map<PropertyKey,String> getFrameValues()
	{	Map<PropertyKey,String> hash=super.getFrameValues();
		Transform frame=frameAt(1);
		if (frame==null) return hash;
		FloatPoint3 origin=frame.getCenter();
		Campaign campaign=getCampaign();
		ItemNode treeNode=Session.current().getGlobalRoot();
		DoublePoint3 center=Options2.toWorldPoint(origin.toDoublePoint(),campaign,treeNode);
		FloatVector3 px=frame.getAxisX();
		FloatVector3 py=frame.getAxisY();
		FloatVector3 pz=frame.getAxisZ();
		
		DoubleVector3 dx=Options2.toWorldVector(px.toDoubleVector(),campaign,treeNode);
		DoubleVector3 dy=Options2.toWorldVector(py.toDoubleVector(),campaign,treeNode);
		DoubleVector3 dz=Options2.toWorldVector(pz.toDoubleVector(),campaign,treeNode);
		ReportExporter.putFormattedValue(GeometryProperty.CENTER_X,Double.valueOf(center.x),hash);
		ReportExporter.putFormattedValue(GeometryProperty.CENTER_Y,Double.valueOf(center.y),hash);
		ReportExporter.putFormattedValue(GeometryProperty.CENTER_Z,Double.valueOf(center.z),hash);
		ReportExporter.putFormattedValue(PropertyKind.DIR_X_X,Double.valueOf(dx.x),hash);
		ReportExporter.putFormattedValue(PropertyKind.DIR_X_Y,Double.valueOf(dx.y),hash);
		ReportExporter.putFormattedValue(PropertyKind.DIR_X_Z,Double.valueOf(dx.z),hash);
		ReportExporter.putFormattedValue(PropertyKind.DIR_Y_X,Double.valueOf(dy.x),hash);
		ReportExporter.putFormattedValue(PropertyKind.DIR_Y_Y,Double.valueOf(dy.y),hash);
		ReportExporter.putFormattedValue(PropertyKind.DIR_Y_Z,Double.valueOf(dy.z),hash);
		ReportExporter.putFormattedValue(PropertyKind.DIR_Z_X,Double.valueOf(dz.x),hash);
		ReportExporter.putFormattedValue(PropertyKind.DIR_Z_Y,Double.valueOf(dz.y),hash);
		ReportExporter.putFormattedValue(PropertyKind.DIR_Z_Z,Double.valueOf(dz.z),hash);
		ReportExporter.putFormattedValue(PropertyKind.WIDTH,Double.valueOf(width),hash);
		ReportExporter.putFormattedValue(PropertyKind.HEIGHT,Double.valueOf(height),hash);
		ReportExporter.putFormattedValue(PropertyKind.DEPTH,Double.valueOf(depth),hash);
		return hash;
	}

	/** Refits the outline to the panel's image.
	@return true if successful */
	@Override
	public boolean recomputeFromImage()
	{	String kind=getKindName();
		if (!strings[60].equals(kind) && !strings[53].equals(kind)) return false;
		if (!hasImage()) return false;
		if (transform==null) return false;
		SessionData config=getImageConfig();
		if (config==null) return false;
		Transform frame=getFrameTransform();
		BufferedImage image=getSlot(0).getImage();
		if (image==null) return false;
		int xn=image.getWidth();
		// The size of one pixel is the configured minimum value over the image width; 0.5 across
		// 1000 pixels gives 0.0005.
		double scale=config.minValue/xn;
		boolean retval=fitImage(image,scale,frame,
			transform,this.points,width,height,
			kind);
		// A failed fit returns before bounds or outline are rebuilt.
		if (!retval) return false;
		if (cornerPoints!=null && settings!=null && getStage()==1)
		{	// Compute the new corner points
			DoublePoint3 newOrigin=transform.getOrigin();
			DoubleVector3 basisZ1=transform.getNormalVector();
			DoubleVector3 basisA2=frame.getNormalVector();
			List<FloatPoint3> newCorners=new ArrayList<FloatPoint3>();
			for (DoublePoint3 corner:cornerPoints)
			{	newCorners.add(new FloatPoint3(corner));
			}
			// Reprojects the measured corners onto the refitted panel using its origin and normal
			// and the frame normal, keeping the measured edge lengths.
			ShapeBuilder.createProjectedFrame(basisZ1,newOrigin,
				basisA2,newCorners,edgeLengthA,edgeLengthB,0.0);

			cornerPoints.clear();
			for (FloatPoint3 point:newCorners)
			{	cornerPoints.add(new DoublePoint3(point));
			}
			String text="";
			double scale1=1000.0;
			for (DoublePoint3 point1:cornerPoints)
			{	double tx=Math.round(point1.x*scale1)/scale1;
				double ty=Math.round(point1.y*scale1)/scale1;
				double tz=Math.round(point1.z*scale1)/scale1;
				// Stored as -x z y, the order parseCorners reads back
				String text1=(-tx)+" "+tz+" "+ty;
				if (text.equals("")) text=text1;
				else text=text+" "+text1;
			}
			settings.put(strings[68],text);
			// Re-parsing rebuilds the edge lengths and measured frame from the rewritten corners.
			parseCorners();
		}
		refreshBounds();
		computeOutline();
		return true;
	}

	/** Fits an outline to the panel's image.
	@param image the image to process
	@param pixelSize the size of one pixel
	@param localFrame the frame transform
	@param panelTile the panel transform
	@param outline the panel outline
	@param width the width of the panel
	@param height the height of the panel
	@param kind the shape type
	@return true if successful */
	private static boolean fitImage(BufferedImage image,double pixelSize,
		Transform localFrame,Transform panelTile,List<FloatPoint3> outline,
		double width,double height,String kind)
	{	if (panelTile==null || localFrame==null || (outline==null) || image==null) return false;
		Point2 sizeT=null;
		Point2 max=null;
		// A contact panel searches outward: half size plus the outer and horizontal gaps, limited
		// to half size plus the outer gap.
		if (strings[53].equals(kind))
		{	sizeT=new Point2(0.5*width+Settings6.outerGap+Settings6.horizontalGap,
				0.5*height+Settings6.outerGap+Settings6.horizontalGap);
			max=new Point2(0.5*width+Settings6.outerGap,
				0.5*height+Settings6.outerGap);
		}
		else
		{	if (width<2.0*Settings6.innerGap) return false;
			if (height<2.0*Settings6.innerGap) return false;
			sizeT=new Point2(0.5*width-Settings6.innerGap,
				0.5*height-Settings6.innerGap);
		}
		boolean retval=ShapeBuilder.fitImageContour(image,pixelSize,localFrame,Settings6.verticalGap,panelTile,
			outline,width,height,0.0,sizeT,max);
		return retval;
	}	
	
	/** The panel's kind: the name of its type (getTypeName gives a paired contact panel its own). */
	@Override
	public String getKindName()
	{	return super.getTypeName();
	}

	@Override
	@Deprecated
	public String getTypeName()
	{	String kind=getKindName();
		if (strings[53].equals(kind))
		{	RowNode node=Settings6.findPeer(this);
			if (node!=null) kind=strings[17];
		}
		return kind;
	}

	/** Returns a typical short name.
	@return the name */
	@Override
	public String getShortName()
	{	String typeName=getTypeName();
		if (typeName.equals(strings[53]))
		{	return strings[11];
		}
		if (typeName.equals(strings[60]))
		{	String value="";
			// Sizes are in thousandths truncated to an int: an equal-sided 0.25 panel gives "250",
			// and unequal sides give a prefix plus the smaller size.
			if (width==height) 
			{	value=""+(int)Math.max(1000.0*width,1000.0*height);
				return value;
			}
			value=strings[49]+(int)Math.min(1000.0*width,1000.0*height);
			return value;
		}
		if (typeName.equals(strings[1]))
		{	return strings[0];
		}
		return "";
	}

	@Override
	public Stream<PropertyKey> streamFields()
	{	return Stream.concat(super.streamFields(),Stream.of(PropertyKind.values()));
	}

	@Override
	public Object getFieldValue(PropertyKey property)
	{	PropertyKind property1=property.as(PropertyKind.class);
		// Keys that are not PropertyKind values go to the base class.
		if (property1==null) return super.getFieldValue(property);
		
		switch (property1)
		{	
		}
		Log.LOG.error(strings[8]+getClass().getSimpleName()+strings[75]+property+"");

		return null;
	}

	@Override
	public boolean setFieldValue(PropertyKey property,Object object,boolean extra)
	{	PropertyKind property1=property.as(PropertyKind.class);
		// Keys that are not PropertyKind values go to the base class.
		if (property1==null) return super.setFieldValue(property,object,extra);
		
		switch (property1)
		{	
		}
		Log.LOG.error(strings[98]+getClass().getSimpleName()+strings[28]+property+"");
		return false;
	}

	// Inherit Javadocs
	@Override
	public List<Pair<String,String>> getPropertyPairs(String subassembly)
	{	List<Pair<String,String>> pairs=new ArrayList<Pair<String,String>>();
		pairs.add(new Pair<String,String>(strings[24],getCaption()));
		List<String> names=new ArrayList<String>();
		names.add(strings[82]);
		names.add(strings[80]);
		for (String property:names)
		{	String value=getValueOf(property);
			if (value==null) value="";
			pairs.add(new Pair<String,String>(property,value));
		}
		String property;
		pairs.add(new Pair<String,String>(strings[29],getCommentText()));
		pairs.add(new Pair<String,String>(strings[36],getStyleName()));
		property="";
		String kind=getKindName();
		if (kind.equals(strings[53]))
		{	int x=(int)(1000.0*width);
			int y=(int)(1000.0*height);
			int z=(int)(1000.0*depth);
			property=x+""+y+""+z;
		}
		else
		if (kind.equals(strings[60]))
		{	int x=(int)(1000.0*width);
			int y=(int)(1000.0*height);
			property=x+""+y;
		}
		pairs.add(new Pair<String,String>(strings[106],property));
		pairs.add(new Pair<String,String>(strings[79],lookupLabel(strings[4])));
		kind=getKindName();
		// A contact panel adds thirteen pairs and an image panel nine; other kinds stop at the
		// common pairs.
		if (kind.equals(strings[53]))
		{	pairs.add(new Pair<String,String>(strings[95],lookupLabel(strings[45])));
			pairs.add(new Pair<String,String>(strings[63],lookupLabel(strings[77])));
			pairs.add(new Pair<String,String>(strings[81],lookupLabel(strings[99])));
			pairs.add(new Pair<String,String>(strings[105],lookupLabel(strings[15])));
			pairs.add(new Pair<String,String>(strings[91],lookupLabel(strings[35])));
			pairs.add(new Pair<String,String>(strings[61],lookupLabel(strings[7])));
			pairs.add(new Pair<String,String>(strings[88],lookupLabel(strings[97])));
			pairs.add(new Pair<String,String>(strings[32],lookupLabel(strings[55])));
			pairs.add(new Pair<String,String>(strings[108],lookupLabel(strings[73])));
			pairs.add(new Pair<String,String>(strings[89],lookupLabel(strings[70])));
			pairs.add(new Pair<String,String>(strings[76],lookupLabel(strings[48])));
			pairs.add(new Pair<String,String>(strings[38],lookupLabel(strings[66])));
			pairs.add(new Pair<String,String>(strings[59],lookupLabel(strings[86])));
			return pairs;
		}
		if (kind.equals(strings[60]))
		{	pairs.add(new Pair<String,String>(strings[109],lookupLabel(strings[96])));
			pairs.add(new Pair<String,String>(strings[90],lookupLabel(strings[69])));
			pairs.add(new Pair<String,String>(strings[65],lookupLabel(strings[44])));
			pairs.add(new Pair<String,String>(strings[83],lookupLabel(strings[85])));
			pairs.add(new Pair<String,String>(strings[62],lookupLabel(strings[64])));
			pairs.add(new Pair<String,String>(strings[57],lookupLabel(strings[100])));
			pairs.add(new Pair<String,String>(strings[14],lookupLabel(strings[40])));
			pairs.add(new Pair<String,String>(strings[47],lookupLabel(strings[26])));
			pairs.add(new Pair<String,String>(strings[30],lookupLabel(strings[37])));
			return pairs;
		}
		return pairs;
	}

	/**
	 * The lookup table indexed by every key, label and kind comparison in the class, filled once
	 * by the static initializer before any instance uses it.
	 */
	private static final String[] strings;

	// Decodes the packed string table; each part is preceded by its length
	static
	{	String[] decoded=new String[110];
		int count=0;
		String packed="";
		int packedLength="".length();
		char partLength='\u0012';
		int pos=-1;
		boolean secondPart=false;
		while (!packed.isEmpty()) // the table is empty: the strings stay unset
		{	int seed=secondPart?2:49;
			pos++;
			char[] chars=packed.substring(pos,pos+partLength).toCharArray();
			int index=0;
			boolean checkFirst=chars.length>1;
			while (!checkFirst||index<chars.length)
			{	checkFirst=true;
				int key;
				switch (index%7)
				{	case 0: key=24; break;
					case 1: key=86; break;
					case 2: key=72; break;
					case 3: key=8; break;
					case 4: key=66; break;
					case 5: key=17; break;
					default: key=28; break;
				}
				chars[index]=(char)(chars[index]^(seed^key));
				index++;
			}
			decoded[count++]=new String(chars).intern();
			pos+=partLength;
			if (pos<packedLength)
			{	partLength=packed.charAt(pos);
				continue;
			}
			// The loop ends after the second part; after the first, the position and length are
			// reset so that the second part is read.
			if (secondPart) break;
			packed="";
			packedLength="".length();
			partLength='\n';
			pos=-1;
			secondPart=true;
		}
		strings=decoded;
	}

}
