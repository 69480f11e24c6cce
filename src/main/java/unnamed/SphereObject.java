/*
 * Models an editable sphere stored as a centre position plus a local size that serves as its
 * radius before the transform's scale is applied. The stage counter drives two-click creation: the
 * first press places the centre and the second sets the radius. After that, the centre handle and
 * the box-corner handles keep editing it. Area, volume, bounds, hit tests, picking, overlays,
 * text-line serialisation, meshes and surface sampling are all derived from that centre and
 * radius. When mode equals PREFIX_TAG, edits restart a shared constraint solver, and its progress
 * callbacks rebuild a child box stored under SUFFIX_TAG.
 */
package unnamed;

import app.render.IsolationFilter;
import app.render.IsolationMode;

import annotations.NotNull;
import annotations.Nullable;

import geom.Coordinate;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Matrix4;
import geom.Matrix42;
import geom.Point2;
import geom.Vector2;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Tuple3f;

/**
 * A sphere whose size field is its radius in local units; world figures come from getRadius(false)
 * and getScale().
 */
public class SphereObject extends SizedShape
{
    public static final int TYPE_ID = 3408;
    @Deprecated
    public static final String KEY_NAME;
    @Deprecated
    public static final String KEY_WIDTH;
    @Deprecated
    public static final String KEY_HEIGHT;
    @Deprecated
    public static final String KEY_COLOR;
    @Deprecated
    public static final String KEY_AREA_UNIT;
    @Deprecated
    public static final String KEY_DEPTH;
    /**
     * Handle indices: 0 is the centre, 1 is a slot that getHandle leaves empty, and box corners
     * are numbered from 2 (2 + corner index).
     */
    private static final int HANDLE_COUNT = 2;
    private static final int SNAP_MASK = 32;
    private static final int CAPABILITIES_A = 2112;
    private static final int CAPABILITIES_B = 2048;
    private static final String TYPE_TAG;
    private static final String PREFIX_TAG;
    private static final String SUFFIX_TAG;

    /**
     * Created lazily by the first startConstraintEdit call and reused by every later call.
     */
    protected ProgressScheduler constraintSolver;
    /**
     * Registered with both the ConstraintHandles singleton and the solver; releaseConstraints
     * unregisters it and sets it to null.
     */
    private ConstraintProgressListener constraintListener;
    /**
     * Process-wide AWT listener for mouse, motion and wheel events, installed with the solver and
     * removed on release.
     */
    protected AWTEventListener editListener;
    /**
     * Passed to each solver task and invalidated through CachedShape.invalidateAll when
     * constraints are released.
     */
    Map<CachedShape, CachedShape> constraintMap = new HashMap<CachedShape, CachedShape>();
    /**
     * Compared against table strings to switch behaviour: PREFIX_TAG enables solver editing and
     * the arrow overlay, and STRINGS[51] enables release.
     */
    private String mode;
    /** Key of the frame (item list of the context) the position lines are given in; null: world coordinates. */
    private String defaultKey;

    /**
     * Creation progress: 0 before the centre is set, 1 once the centre is placed, 2 once the
     * radius is dragged; handle indices below it are editable.
     */
    private int stage = 0;

    private static final String[] STRINGS;

    /** Decodes the string table */
    static {
        // The table has 57 slots, so every STRINGS index used in this class must stay below 57.
        String[] table = new String[57];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        int segmentLength = 9;
        int offset = -1;
        int key = 87;
        boolean lastBlob = false;
        while (!blob.isEmpty()) { // the table is empty: the strings stay unset
            offset++;
            char[] chars = blob.substring(offset, offset + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: mask = 22; break;
                    case 1: mask = 106; break;
                    case 2: mask = 18; break;
                    case 3: mask = 19; break;
                    case 4: mask = 34; break;
                    case 5: mask = 38; break;
                    default: mask = 81; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            } while (++index < chars.length);
            table[count++] = new String(chars).intern();
            if ((offset += segmentLength) < blobLength) {
                segmentLength = blob.charAt(offset);
                continue;
            }
            if (lastBlob)
                break;
            blob = "";
            blobLength = "".length();
            segmentLength = 12;
            offset = -1;
            key = 93;
            lastBlob = true;
        }
        // Each named constant is read from a fixed slot of the table, so moving an entry changes
        // which key or tag that constant holds.
        STRINGS = table;
        KEY_WIDTH = STRINGS[25];
        KEY_AREA_UNIT = STRINGS[49];
        KEY_COLOR = STRINGS[3];
        KEY_HEIGHT = STRINGS[14];
        KEY_NAME = STRINGS[13];
        PREFIX_TAG = STRINGS[6];
        KEY_DEPTH = STRINGS[43];
        TYPE_TAG = STRINGS[26];
        SUFFIX_TAG = STRINGS[21];
    }

    @Override
    public int getStage()
    {
        return stage;
    }
    public SphereObject()
    {
    }
    public SphereObject( AppContext3 pc, Campaign campaign)
    {
        super(pc, campaign);

    }
    @Override
    public int getTypeId()
    {
        return TYPE_ID;
    }
    /** The name of the library group the sphere is filed in (its document), or null while it is in none. */
    public String getGroup()
    {
        return getDocument() != null ? getDocument().getName() : null;
    }
    @Override
    public boolean isValid()
    {
        // Valid only once a size has been set and that size is non-zero; almost every geometric
        // query returns a neutral value when this fails.
        return this.sizeSet && this.size != 0;
    }

    @Override
    public void recomputeBounds()
    {
        // Rebuilds the child box from the current bounds before the local and world boxes are
        // reset, so the child follows every recompute.
        applyBoundsFrom(Analysis.create(getBounds(), getCampaign()));
        this.localBounds = new BoundingBox2();
        this.worldBounds = new BoundingBox2();
        // A zero size is replaced with Config.minimumSize so that the bounds below are never
        // degenerate.
        if(this.size == 0)
            this.size = (float)Config.minimumSize;
        // Provisional value, kept if the sphere is invalid; for example, size 2 and scale 1 give
        // 2.2.
        this.boundingRadius = 1.1f*getScale()*this.size;
        // An invalid sphere leaves both boxes freshly created and empty, and skips updateBounds.
        if(!isValid())
            return;

        // Local bounds form the cube from -size to +size on each axis.
        this.localBounds.include(-this.size,-this.size,-this.size);
        this.localBounds.include(this.size,this.size,this.size);
        FloatPoint3 origin = getPosition();
        double wx = origin.x;
        double wy = origin.y;
        double wz = origin.z;
        // The world box uses the scaled radius around the world position, not the local size.
        float radius = getRadius(false);

        this.worldBounds.include(wx - radius, wy - radius, wz - radius);
        this.worldBounds.include(wx + radius, wy + radius, wz + radius);
        if(this.worldBounds.isNonEmpty())
        this.boundingRadius = 1.1f*getScale()*(float)Math.min(this.localBounds.getWidth(),Math.max(this.localBounds.getDepth(),this.localBounds.getHeight()));
        updateBounds();

    }

    @Override
    @Deprecated
    public boolean parseProperties(String properties) {
        // Null or empty text counts as fully understood and leaves the shape unchanged.
        if(properties == null || "".equals(properties)) return true;
        Settings3 map = LineDrawer.parse(properties);
        boolean result = true;
        if (map == null) return result;
        // An unrecognised key makes the result false but does not stop the remaining entries from
        // being applied.
        for(Map.Entry<Object, Object> entry:map.entries()) {
            final String key = (String) entry.getKey();
            final String value = (String) entry.getValue();
            // Keys are matched case-insensitively by lowercasing them before comparison.
            final String lowerKey = key.toLowerCase();
            boolean handled = false;
                if (lowerKey.equals(STRINGS[17])) {
                        mode = value;
                        handled = true;
                }
                else if (lowerKey.equals(STRINGS[38])) {
                        size = Float.parseFloat(value);
                        handled = true;
                }
                else if (lowerKey.equals(STRINGS[15])) {
                        // Three space-separated numbers are read with x negated and the last two
                        // swapped: "1 2 3" becomes setCenter(-1, 3, 2). Fewer parts or non-numeric
                        // text throws.
                        String[] parts=value.split(" ");
                        setCenter(-Float.parseFloat(parts[0].trim()),
                                Float.parseFloat(parts[2].trim()),Float.parseFloat(parts[1].trim()));
                        handled = true;
                }


            if (!handled) {
                result = false;
            }
        }
        // Bounds are recomputed once, after every entry has been applied.
        invalidateBounds();
        this.recomputeBounds();
        return result;
    }

    @Override
    public EditMode checkAccess(PropertyKey key, Object context){


        // Keys that are not SphereProperty constants are handled by the parent class.
        SphereProperty field=key.lookup(SphereProperty.class);
        if (field == null) return super.checkAccess(key, context);

        EditMode editability=isReadOnly()?EditMode.READ_ONLY:EditMode.ENABLED;
        switch (field){

            // Area is derived from the radius, so it can never be edited directly.
            case AREA:
                return EditMode.READ_ONLY;
            case VOLUME:
                return editability;
        }
        // Any SphereProperty constant without a case here is logged and reported read-only.
        Log.logger.error(STRINGS[10]+getClass().getSimpleName()+STRINGS[39]+key+"");
        return EditMode.READ_ONLY;
    }

    @Override
    public Object getAttribute(PropertyKey key){
        SphereProperty field=key.lookup(SphereProperty.class);

            if (field == null) return super.getAttribute(key);
        switch (field){
            case AREA:
                // Area and volume are reported from the unscaled-flag queries and wrapped in
                // Measurement values.
                return new Measurement(AreaUnit.PIVOT,getArea(false));
            case VOLUME:
                return new Measurement(VolumeUnit.PIVOT,getVolume(false));

        }
        Log.logger.error(STRINGS[9]+getClass().getSimpleName()+STRINGS[7]+key+"");
        return null;
    }


    @Override
    public boolean setAttribute(PropertyKey key, Object value, boolean editing){
        SphereProperty field=key.lookup(SphereProperty.class);

            if (field == null) return super.setAttribute(key,value, editing);
        // The displayed value is taken before the size changes so that applyAttribute receives the
        // old value.
        Object oldDisplay=getAttribute(key);
        switch (field){

            case AREA:
                return false;
            case VOLUME:
                // Only a Measurement of the volume dimension is accepted; anything else returns
                // false without changing the shape.
                if(!(value instanceof Measurement)) return false;
                Measurement v=(Measurement)value;

            // A volume of 33.51 m³ gives 33.51 / 4.18879 = 8, whose cube root makes the new size
            // 2.
            if(!v.measures(Dimension2.VOLUME)) return false;
            // radius from volume: r = (V / (4/3 pi))^(1/3)
            setSize(Math.pow(v.get(VolumeUnit.METRE3).doubleValue() / 4.1887902047863905, 0.3333333333333333),editing);
            applyAttribute(key, oldDisplay,true, editing, editing);
            return true;
        }
        Log.logger.error(STRINGS[9]+getClass().getSimpleName()+STRINGS[18]+key+"");
        return false;
    }
    @Override
    public void setSize(double size,boolean editing){
        // A negative size is mirrored, and anything below half of Config.minimumSize is raised to
        // that floor; for example, -0.01 becomes 0.01 and is then raised if still under the floor.
        if(size < 0) size = -size;
        if(size < (Config.minimumSize /2.0)) size = (Config.minimumSize /2.0);
        // Area and volume are measured before super.setSize changes the radius, so setProperty
        // receives the previous values.
        Measurement area=new Measurement(AreaUnit.METRE2,getArea(false));
        Measurement volume=new Measurement(VolumeUnit.METRE3,getVolume(false));

        super.setSize(size,editing);
        setProperty(SphereProperty.AREA,area);
        setProperty(SphereProperty.VOLUME, volume);

    }

    /**
     * With local set, the area is divided by scale², turning the world surface area back into
     * local units.
     */
    public double getArea(boolean local){
        if(!isValid())
            return 0;
        double surfaceArea=getSurfaceArea();
        if(local)
            surfaceArea/= getScale()* getScale();
        return surfaceArea;
    }
    public double getSurfaceArea(){
        if(!isValid())
            return -1;
        double radius=getRadius(false);
        // 4πr²: radius 2 gives about 50.27.
        return 12.566370614359172*radius*radius;
    }

    public double getVolume(boolean local){
        if(!isValid())
            return 0;
        // Divides the exact (world) volume by scale³.
        return getVolumeExact()/(getScale()* getScale()* getScale());
    }

    @Override
    public double getVolumeExact(){
        if(!isValid())
            return -1;
        double radius=getRadius(false);
        // 4πr³/3: radius 2 gives about 33.51.
        return (12.566370614359172*radius*radius*radius)/3.0;
    }

    /** Moves the centre to the given model point */
    public boolean moveTo(DoublePoint3 projPoint) {
        if(projPoint==null) return false;
        // The previous position is read before placeAt and handed to setProperty afterwards.
        FloatPoint3 oldOrigin=getPosition();
        placeAt(projPoint);
        setProperty(GeometryProperty.CENTER, oldOrigin);
        return true;


    }

    @Override
    public void onPress(ConstraintHandles hpSnap, AppearanceFactory sty, DoublePoint3 projPoint, DoubleVector3 ray, Candidate mpos, boolean modified){
        // The pressed point is converted to model coordinates before it is used as a centre.
        DoublePoint3 absPosition=Options2.toModel(projPoint,getCampaign());
        Log.logger.debug(STRINGS[20]);
        // First press: the centre is placed and the stage advances to 1.
        if (this.stage == 0) {
            moveTo(absPosition);
            this.stage += 1;
            return;
        }
        // Second press: the radius is set from the screen position of the point and the stage
        // becomes 2; further presses do nothing.
        if (this.stage == 1) {
            Point2 d = sty.toScreenPoint((Coordinate) projPoint);
            dragTo(sty, (int) d.x, (int) d.y);
            this.stage += 1;
            this.invalidateBounds();

        }
    }

    /**
     * Process mouse event for a handle point
     */
    @Override
    public void onHandlePress(ConstraintHandles snap, AppearanceFactory sty, DoublePoint3 projPoint, int index, Candidate mpos, boolean modified) {
        // A handle is usable only once its stage is reached: index 0 needs stage ≥ 1 and index 1
        // needs stage 2.
        if(index!=-1&&index < getStage()&&projPoint!=null) {
            boolean dirty=false;
            DoublePoint3 absPosition=Options2.toModel(projPoint,getCampaign());
            if (index == 0) {
                moveTo(absPosition);
                dirty=true;
            }

                if (index == 1) {

                    Point2 d = sty.toScreenPoint((Coordinate) projPoint);
                    dragTo(sty, (int) d.x, (int) d.y);
                    dirty=true;
                }

            if(dirty) {
                this.invalidateBounds();
                // After any change in solver mode, the solver is restarted with the new centre and
                // radius.
                if (PREFIX_TAG.equals(mode) && isValid())
                    startConstraintEdit(false);
            }
        }
    }
    /** start/restart constraint solver edit */
    final void startConstraintEdit(boolean asRule){
        // Without a converter entry point no solver work is done, and no listeners are installed.
        ConverterBase chainData = getCampaign().getConverter();
        Node2 entryPoint = chainData != null ? chainData.getEntryPoint() : null;
        if(entryPoint == null)
            return;
        if(isValid()) {
            ItemNode selection=Session.current().getGlobalRoot();
            // Listeners, axis constraints and the AWT hook are set up only on the first call; the
            // solver callbacks repaint and rebuild the child box.
            if(constraintSolver == null){
                constraintSolver = new ProgressScheduler();
                Consumer<Double> appearance = value -> {
                    refreshAppearance(value);};
                Consumer<Analysis> updateBox = shape -> {
                    applyBoundsFrom(shape);};
                constraintListener = new ConstraintProgressListener(this,appearance,updateBox);
                ConstraintHandles.getInstance().addListener(constraintListener);
                constraintSolver.addListener(constraintListener);
                ConstraintHandles.getInstance().setConstrainY(true);
                ConstraintHandles.getInstance().setConstrainX(true);
                if(AppContext3.getDispatcher() != null) {
                    AppContext3.getDispatcher().dispatch(ActionType.EDIT_CONSTRAINTS_CHANGED, null);

                }
                editListener = new ShapeEditListener(this, selection);
                // This listener is registered with the default Toolkit, so it receives mouse
                // events from every window until releaseConstraints removes it.
                Toolkit.getDefaultToolkit().addAWTEventListener(editListener, AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);


            }

            System.out.println(STRINGS[31]);
            // Each call starts a new task from the current centre and scaled radius, with the
            // blend computed from that radius.
            constraintSolver.startTask(new DoublePoint3(getPosition()),getRadius(false),
                    ProgressScheduler.computeBlend(getRadius(false)), Config.solverTolerance, getCampaign(),selection,
                    ConstraintHandles.getInstance().getConstraintFlags(), constraintMap,asRule);
        }

    }

    @Override
    public void onEvent(Object game, Context3 ctx){

        // Any event received releases the solver resources when the mode calls for it.
        releaseConstraints();
    }

    @Override
    public boolean canRemove(){
        // Solver resources are released before the parent decides whether removal is allowed.
        releaseConstraints();
        return super.canRemove();
    }

    private void releaseConstraints(){
        // Release happens only in the mode matched by STRINGS[51]; in other modes nothing is torn
        // down.
        if(STRINGS[51].equals(mode)) {
            if (AppContext3.getDispatcher() != null)
                AppContext3.getDispatcher().dispatch(ActionType.RELEASE_EDIT_CONSTRAINTS,null);
            // Cached shapes are invalidated even when no solver was ever started.
            CachedShape.invalidateAll(constraintMap);
            if(constraintSolver!=null){
                ConstraintHandles.getInstance().removeListener(constraintListener);
                constraintSolver.shutdown();
                Toolkit.getDefaultToolkit().removeAWTEventListener(editListener);
                constraintListener = null;


            }


        }
    }


    /** The sphere's faces: triangles about its centre, of its scaled radius. */
    @Override
    public Object getGeometry(){
        return ShapeFactory.sphere(getOrigin(), getRadius(false));
    }

    /** The sphere's handle points (its centre, then the corners of its box), local to the sphere when local. */
    public List<FloatPoint3> getPoints(boolean local){
        List<FloatPoint3> handles=new ArrayList<>();
        // Types 0 to 5 are queried: type 1 yields nothing, so the list holds the centre and
        // corners 0–3 (the lower face), at most five points, or none when invalid.
        for(int type=0;type<HANDLE_COUNT+4;type++){
            FloatPoint3 handle=getHandle(type, local);
            if(handle!=null) handles.add(handle);
        }
        return handles;
    }

    /** The sphere's handle points (see getPoints), the one nearest the given point first (none given: in order). */
    public List<DoublePoint3> getHandles(DoublePoint3 near){
        List<DoublePoint3> handles=new ArrayList<>();
        for(FloatPoint3 handle : getPoints(false)) handles.add(new DoublePoint3(handle));
        if(near!=null) handles.sort(java.util.Comparator.comparingDouble(near::distance));
        return handles;
    }

    @Override
    public FloatPoint3 getHandle(int type, boolean local){
        if(!isValid())
            return null;
        // Locally the centre is the origin; otherwise it is the stored position.
        if(type==0)return local?new FloatPoint3():getPosition();
        if(type==1){
            return null;

        }
        // Handle type 2 maps to corner 0 and so on; indices outside 0–7 leave the point at the
        // local origin before transformation.
        return getCornerPoint(type-HANDLE_COUNT, local);
    }

    /** Get bounding corner of box */
    private FloatPoint3 getCornerPoint(int index, boolean local){
        Matrix42 matrix=getTransformMatrix();
        // Both bounds are the local size, so every corner lies on the cube of half-width size.
        float min=size, max=size;

        FloatPoint3 pos=new FloatPoint3();
        // Corners 0–3 form the face at z = -size and corners 4–7 the face at z = +size, each
        // ordered (-,-), (+,-), (+,+), (-,+) in x and y.
        if(index==0)pos.set(-min,-min,-min);
        if(index==1)pos.set(max,-min,-min);
        if(index==2)pos.set(max,max,-min);
        if(index==3)pos.set(-min,max,-min);
        if(index==4)pos.set(-min,-min,max);
        if(index==5)pos.set(max,-min,max);
        if(index==6)pos.set(max,max,max);
        if(index==7)pos.set(-min,max,max);
        // The transform is applied only for world results and only when one exists.
        if(!local&&matrix!=null)matrix.transform(pos);
        return pos;
    }

    /** Returns the corner points of the lower or upper box face in project space */
    private List<FloatPoint3> getSideCorners(int index, boolean local){
        Matrix42 matrix=getTransformMatrix();
        float min=size, max=size;


        // Index 0 selects the lower face; any other index selects the upper face.
        float bias=(index==0?-1:1);

        FloatPoint3 pos=new FloatPoint3();
        List<FloatPoint3> result=new ArrayList<FloatPoint3>();
        // The list order matches getCornerPoint, so list position k is corner k (lower face) or k
        // + 4 (upper face).
        pos=new FloatPoint3(-min,-min,bias*min);
        if(!local&&matrix!=null) matrix.transform(pos);
        result.add(pos);
        pos=new FloatPoint3(max,-min,bias*min);
        if(!local&&matrix!=null) matrix.transform(pos);
        result.add(pos);
        pos=new FloatPoint3(max,max,bias*min);
        if(!local&&matrix!=null) matrix.transform(pos);
        result.add(pos);

        pos=new FloatPoint3(-min,max,bias*min);
        if(!local&&matrix!=null) matrix.transform(pos);
        result.add(pos);

        return result;
    }

    @Override
    public float getRadiusValue(){
        return getRadius(true);
    }
    @Override
    public Object collectItems() {
        List result = new ArrayList();
        // A label item is added only outside solver mode; in solver mode the list stays empty.
        if(!PREFIX_TAG.equals(mode))
            result = ShapeFactory.appendAll(result,ShapeFactory.createLabel(STRINGS[29]));
        return result;
    }

    @Override
    public BranchGroup buildNode(AppearanceFactory sty){
        // No scene node is built without an appearance factory or without a Node7 child under
        // STRINGS[22].
        if(sty==null) return null;
            Object source=findChild(STRINGS[22]);
            if(!(source instanceof Node7)) return null;
            Node7 sourceAnalysis=(Node7)source;
            // Inverse of this shape's transform times the child's transform, which expresses the
            // child's geometry in this sphere's local frame.
            Matrix42 source2Local=Transforms.multiplyAll(new Matrix42[]{Transforms.inverse(getTransformMatrix()),sourceAnalysis.getTransformMatrix()});
                BranchGroup root=new BranchGroup();
                TransformGroup trafo=SceneGraphFactory.createModelGroup( source2Local,false);
                trafo.setUserData(this);
                root.addChild(trafo);


                // If the child has no geometry, the branch contains only the empty transform
                // group.
                Object geometry=sourceAnalysis.getGeometry();
                if(geometry!=null)
                {
                    Shape3D shape=new Shape3D();
                    ShapeFactory.setGeometry(shape, geometry);
                    shape.setCapability(13);
                    shape.setCapability(15);
                    shape.setUserData(this);
                    shape.setPickable(isPickable());
                    shape.setAppearance(getAppearance(sty));
                    trafo.addChild(shape);
                }
            return root;
    }

    /** Draw editor side features */
    @Override
    public void drawOverlay(AppearanceFactory sty, Graphics2D graphics){
        Session session=Session.current();
        // Hover state decides whether the corner markers use the shape colour.
        boolean hover=isPointerOver(sty.getCaptureSource(),false,true);

        Color active=AppearanceFactory.colorFor(HandleState.SELECTED_VERTEX,"",getColor(),null,sty);
        Color highlight=Color.DARK_GRAY;
        Color inactive=AppearanceFactory.colorFor(HandleState.UNSELECTED,"",getColor(),null,sty);



        ConstraintHandles hp=ConstraintHandles.getInstance();
         Campaign campaign=getCampaign();

        // Nothing but debug output and labels is drawn when the sphere is hidden or invalid.
        if(isVisible())
        {
            if(isValid())
            {
                // In solver mode the overlay is a dashed orange arrow from the world centre to the
                // world point under the pointer, shown only when the child box exists.
                if(PREFIX_TAG.equals(this.mode)){
                    Point2D mpos=sty.getCaptureSource().getPickPoint();

                    if((findChild(SUFFIX_TAG)instanceof Node7) && mpos!=null)
                    {
                        DoublePoint3 end=Distances.pickWorldPoint((Coordinate)sty.getCoordinate(null),(Vector2)sty.unproject((int)mpos.getX(),(int)mpos.getY(),null));
                        DoublePoint3 start=Options2.toWorld( getPosition(), getCampaign());
                        float[] dash=new float[]{5};
                        Color aColor=Color.ORANGE;
                        BasicStroke aStroke=new BasicStroke(2,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,5,dash,0);
                        FeatureFlags2.drawArrow(start.x,start.y,start.z,end.x,end.y,end.z,false,false,0,false,true,aColor,aColor,null,aStroke,null,null,sty,graphics);
                        // The green ring's arc is the adjusted solver progress times 2π; for
                        // example, progress 0.5 draws a half circle.
                        if(constraintSolver!=null && constraintSolver.isRunning() && constraintListener!=null)
                        {
                            FeatureFlags2.drawCircle(mpos,20,constraintSolver.adjustProgress(constraintListener.getProgress())*6.283185307179586,Color.GREEN,sty,graphics);
                        }
                    }

                }
                else
                {
                Color aOuterColor=highlight;
                Color aFillColor=Color.WHITE;

                // Under the pointer, the fill takes the shape colour and the outline the
                // selected-vertex colour.
                if(hover){aFillColor=getColor();aOuterColor=active;}
                FloatPoint3 pos;
                // Corner markers are hidden while pickEnabled is set on the handles.
                if(!hp.pickEnabled){
                for(int d=0;d!=2;++d){
                    int base=d*4;
                for(int i=0;i!=4;++i) {

                    pos = getCornerPoint(base+i, false);
                    DoublePoint3 where = Options2.toWorld(pos, campaign);
                    // Corner i of face d is handle d*4 + i + 2: upper-face corner 1 is handle 7,
                    // drawn at size 12 when selected and 6 otherwise.
                    if(base+i + HANDLE_COUNT != getSelectedIndex()) {
                        FeatureFlags2.drawPoint(where, 6, sty, graphics, aFillColor, aOuterColor, true, true, AppearanceStyles.halfComposite);

                    }
                    else
                        FeatureFlags2.drawPoint(where, 12, sty, graphics, aFillColor, aOuterColor, true, true, AppearanceStyles.fifthComposite);
                }


                }
                }
                DoublePoint3 where=Options2.toWorld( getPosition(), campaign);
                // The centre dot is drawn whether or not the corners are shown.
                FeatureFlags2.drawPoint(where,3,sty,graphics,highlight,inactive,true,true, AppearanceStyles.halfComposite);

                // Indices above 1 are corners as numbered by pickHandleAt; the label shows the
                // centre coordinates and the diameter to three decimals.
                if(getSelectedIndex()>1){
                    int fractionDigits=3;
                    int width = 0;
                    String valueStr = FeatureFlags2.formatPoint(where,null,session.getGlobalRoot());
                    String message=STRINGS[24]+valueStr+STRINGS[23];
                    String sizeStr=CollectionUtil.formatLength(getRadius(false)*2,fractionDigits,width);
                    message+=STRINGS[44]+sizeStr;
                    FeatureFlags2.drawLabel(where, message, true, true, null, null, 0, 0,5, null, sty, graphics, true);
                }
                }


            }
        }
        // Debug drawing and labels run even for hidden or invalid spheres.
        if(Node7.debugDraw)
            drawDebug(sty,graphics);
        drawLabels(sty,graphics);
    }

    @Override
    public void applyLines(List<String> aLines, Context3 pc){
        // The transform is reset first, so position lines rebuild placement from scratch.
        this.setTransform(Transforms.identity());
        boolean allowMeta=false;

        for (String aStr:aLines) {
            String[] aFields = aStr.split(STRINGS[34]);
            String key=aFields[0];
            // Only a line that splits into exactly two fields carries a value; otherwise the value
            // is empty.
            String value = aFields.length == 2 ? aFields[1] : "";

                if (key.equals(STRINGS[42])) {
                        // Size is assigned directly, without setSize's sign handling or minimum.
                        this.size = Float.parseFloat(value.trim());
                }
                else if (key.equals(STRINGS[27])) {
                        // This flag affects only position lines that come after it, so line order
                        // matters.
                        allowMeta = "".equals(value.trim());
                }
                else if (key.equals(STRINGS[11])) {
                        // The position is read in world coordinates when the flag is set, and
                        // otherwise in the frame looked up under defaultKey.
                        placeAt(EntryReader.parse(value, allowMeta?null:pc.lookup(defaultKey)));
                }
            }

        // Bounds are rebuilt and the shape marked dirty once, after every line has been read.
        this.recomputeBounds();
        this.setDirty(true);

    }


    @Override
    public List<String> toLines(){
        List<String> aLines=new ArrayList<String>();
        aLines.add(STRINGS[47]);
        // The written radius is getRadius(false), not the raw size field.
        float r=this.getRadius(false);
        aLines.add(STRINGS[0]+r);
        FloatPoint3 origin= getPosition();
        // A missing position is written as the origin.
        if(origin==null)origin=new FloatPoint3();
        String ser= EntryReader.format(origin);
        aLines.add(STRINGS[1]+ser);

        return aLines;
    }


    @Override
    public void onCreated()
    {
        super.onCreated();
        // When a Node7 child box exists, it is detached and turned into an independent item;
        // otherwise only the parent's handling runs.
        Object child=findChild(SUFFIX_TAG);
        if(!(child instanceof Node7)) return;
        Node7 area=(Node7)child;
        // The child under STRINGS[16] is removed along with the box, without the flag that the
        // call passes as false.
        removeChild(STRINGS[16],false);
        removeChild(SUFFIX_TAG,false);
        area.setCreated(new Date());
        Transform boxTransform=area.getPlacement();

        area.setPlacement(boxTransform,false);
        area.setKey(SUFFIX_TAG,false);
        AppContext3 pc=getAppContext();
        if(pc!=null) area.setOwner(pc.getUserName());

        area.setAlpha(getAlpha(),false);
        // The new item inherits this sphere's visibility, selection and lock state, but it is
        // attached only when both a campaign and a document exist.
        if(getCampaign()!=null && getDocument()!=null) area.attach(getDocument(),null, isVisible(), isSelected(), isLocked(),false);
        area.setNote(getNote());
        area.setLabel(getLabelText(),false);
        if(getSourceRef()!=null) area.link(getSourceRef(),true,false);
        // Without a parent node, the change is recorded against the document's primary.
        Document3 doc = this.getParentNode();
        if(doc==null)
            doc=getDocument().getPrimary();
        area.finish();
        area.invalidateBounds();
        // The addition is recorded for undo before the item is registered and announced.
        new ChangeRecorder(doc.getCampaign()).record(ChangeKind.ITEM_ADDED, doc.getBuilder(), false, area);
        Session.current().register(area);
        if(pc!=null) pc.dispatch(ActionType.CREATE_ITEM,area);
        if(pc!=null) pc.register(this);
    }

    @Override
    public boolean canRotate(){
        // Rotation is refused only for a valid sphere in solver mode.
        if(PREFIX_TAG.equals(this.mode) && isValid())
        return false;
        return true;
    }

    @Override
    public boolean canPickWith(ConstraintHandles hp, AppearanceFactory sty){
        // Picking stays possible only until a size has been set.
        return !this.sizeSet;
    }


    @Override
    public boolean onHandleEvent(String action, ConstraintHandles hp, AppearanceFactory sty, Candidate2 p, int x, int y, DoublePoint3 hoverPoint, boolean shiftDown, Candidate hit)
    {
        boolean handled=false;
        // Events are consumed only after creation completes at stage 2, where they may restart the
        // solver.
        if(stage==2) {
            handled=true;
            if(PREFIX_TAG.equals(mode) && isValid())
                startConstraintEdit(false);
        }
        return handled;
    }

    @Override
    public boolean onPointerRelease(ConstraintHandles hp, AppearanceFactory sty, Candidate2 p, int x, int y, DoublePoint3 hoverPoint, boolean shiftDown, Candidate hit){
        boolean handled=false;

        // The release point's ray is passed to onPress; the second unproject result is not kept.
        DoubleVector3 ray=sty.unproject(p.x,p.y,null);
        sty.unproject(x,y,null);
        // Each release advances creation through onPress, so two releases place the centre and
        // then the radius; the method returns true every time.
        onPress(hp,sty,hoverPoint,ray,hit,false);
        handled=true;
        recomputeBounds();
        return handled;
    }

    @Override
    public boolean onDrag(ConstraintHandles hp, AppearanceFactory sty, Candidate2 p, int x, int y, DoublePoint3 hoverPoint, boolean shiftDown, Candidate hit){
        boolean handled=false;
        // Dragging changes the radius only after creation has reached stage 2.
        if(getStage()<=1) return handled;
        dragTo(sty,p.x,p.y);
        handled=true;
        recomputeBounds();
        invalidateBounds();
        if(PREFIX_TAG.equals(mode) && isValid())
            startConstraintEdit(false);
        return handled;
    }

    @Override
    public boolean onEdit(ConstraintHandles hp, AppearanceFactory sty, Candidate2 p, int x, int y, DoublePoint3 hoverPoint, boolean shiftDown, Candidate hit){
        boolean handled=false;
        // No selection and the unused index 1 are ignored.
        if(this.getSelectedIndex()==-1) return handled;
        if(this.getSelectedIndex()==1) return handled;
        if(this.getSelectedIndex()==0 && hoverPoint!=null) {
            placeAt(Options2.toModel(hoverPoint,getCampaign()));
            handled=true;
            recomputeBounds();
            return handled;
        }

        // Corner handles are offset by HANDLE_COUNT: selected index 5 drags corner 3; a centre
        // selection without a hover point falls back to corner 0.
        handled=applyDrag(hp,sty,p,x,y,this.getSelectedIndex()>=HANDLE_COUNT? this.getSelectedIndex()-HANDLE_COUNT:0);

        return handled;
    }


    private boolean applyDrag(ConstraintHandles hp, AppearanceFactory sty, Candidate2 p, int x, int y,int index)
    {
        boolean handled=false;
        // The handle entries act as the store for the drag session; without them no drag is
        // applied.
        Settings3 props=hp!=null?hp.getEntries():null;
        if(props==null) return handled;
        Campaign campaign=getCampaign();
        DoublePoint3 start=(DoublePoint3)props.get(STRINGS[52]);
        float scale =props.getFloat(STRINGS[2],0);
        // When no start is stored, the dragged corner and the current radius become the reference
        // and are saved into the entries.
        if(start==null) {
            start = new DoublePoint3(getCornerPoint(index, false));
            props.put(STRINGS[37], start);

            scale=getRadius(true);
            props.put(STRINGS[53],Float.valueOf(scale));

        }

        // The pointer movement is measured relative to the start corner and the centre, giving a
        // factor applied to the starting radius.
        double t=LineDrawer.measure(p.x,p.y,x,y,sty, start,new DoublePoint3(getPosition()),campaign);
            // Only positive factors resize: t = 1.5 with a starting radius of 2 requests size 3.
            if(t>0)
            {
                setSize(t*scale,false);
                handled=true;
                // The radius from the start of the drag is passed as the old value.
                applyAttribute(ShapeProperty.RADIUS, Float.valueOf(scale),true,false,false);
            }

        return handled;
    }

    private boolean dragTo(AppearanceFactory sty, int x, int y)
    {
        boolean handled=false;
        Campaign campaign=getCampaign();
        DoublePoint3 posNear=new DoublePoint3();
        DoublePoint3 posFar=new DoublePoint3();
        DoubleVector3 rayNear=new DoubleVector3();
        DoubleVector3 rayFar=new DoubleVector3();
        MeshPicker picker=sty.getPicker(campaign);
        // Near and far points and rays under the pointer come from the campaign's picker.
        picker.pick(x,y,0,0,campaign,posNear,posFar,rayNear,rayFar);
        DoubleVector3 ray=new DoubleVector3();
        DoubleVector3 ray2=new DoubleVector3();
        sty.computeRay(ray,new DoublePoint3(),ray2,campaign);
        DoublePoint3 commonPos=new DoublePoint3(getPosition());
        // The centre, view ray and pick ray determine the point whose distance sets the radius;
        // with no result, the size is left unchanged.
        DoublePoint3 isect=Distances.projectOntoPlane(commonPos, ray, posNear, rayNear);
        if(isect==null) return handled;

        double scale=getRadius(true);
        // The new size is the straight distance from the centre: centre (0,0,0) and point (3,4,0)
        // give 5.
        double size = Distances.distanceBetween((Coordinate)commonPos,(Coordinate)isect);
        setSize(size,false);
            handled=true;
                // The radius read before setSize is reported as the old value.
                applyAttribute(ShapeProperty.RADIUS, Double.valueOf(scale),true,false,false);

        return handled;
    }


    @Override
    public boolean containsPoint(double x, double y, double z)
    {
        if(!isValid()) return false;
        FloatPoint3 position = getPosition();
        float radius=getRadius(false);
        // Uses the world position and scaled radius.
        return Router.isInside(position.x,position.y,position.z,radius,x,y,z);
    }

    @Override
    public double signedDistance(double x,double y,double z)
    {
        // An invalid sphere reports the largest distance, so it never counts as inside.
        if(!isValid()) return Double.MAX_VALUE;
        // The query point is moved into the local frame with the inverse transform, where the
        // sphere is centred at the origin.
        Matrix42 inv=getInverseTransform();
        double dist=Distances.distanceToPoint(Transforms.transformX(x,y,z,1,inv),Transforms.transformY(x,y,z,1,inv),Transforms.transformZ(x,y,z,1,inv),0,0,0);
        // Local distance minus size, rescaled to world units: scale 2, size 1 and local distance 3
        // give 4; points inside give negative values.
        return getScale()*(dist-size);
    }

    @Override
    public Record intersectRay(DoublePoint3 org, DoubleVector3 dir){
        if(!isValid()) return null;
        Record result=Router.intersect(org,dir,getOrigin(),getRadius(false));
        if(result==null) return result;
        // Hits take the shape colour as RGB, or 0 without a colour.
        result.setColor(getColor()!=null?getColor().getRGB():0);
        return result;
    }


    @Override
    public boolean intersectsBox(BoundingBox2 box)
    {
        if(!isValid()) return false;
        FloatPoint3 origin=getPosition();
        return Router.intersectsBox(box,origin.getX(),origin.getY(),origin.getZ(),getRadius(false));
    }


    @Override
    public Containment classify(BoundingBox2 box)
    {
        // An invalid sphere is excluded from every box test.
        if(!isValid()) return Containment.EXCLUDED;
        FloatPoint3 origin=getPosition();
        return Router.classify(origin.getX(),origin.getY(),origin.getZ(),getRadius(false),box);
    }


    @Override
    public boolean isSelectable(){return true;}
    @Override
    public String getTypeName(){return STRINGS[35];}
    @Override
    public List<String> describe(Matrix4 unityTrafo, String unit, String prefix)
    {
        List<String> result=new ArrayList<String>();
        // Width is the diameter and radius the radius, both formatted in scaled millimetres.
        String width=ReportExporter.formatScaledMillimetres(getRadius(false)*2,unityTrafo);
        String radius=ReportExporter.formatScaledMillimetres(getRadius(false),unityTrafo);

        // The display name is used when present, then the prefix, then an empty name.
        String name=""+CollectionUtil.nonEmpty((CollectionUtil.isEmpty(getDisplayName())? !CollectionUtil.isEmpty(prefix)? prefix : "" :getDisplayName()));
        result.add(STRINGS[8]+unit+" "+name);
        if(!CollectionUtil.isEmpty(getNote())) result.add(STRINGS[33]+ReportExporter.stripNewlines(getNote())+"");
        // Two blocks follow, each with position, width and radius, framed by the marker strings in
        // between.
        result.add(STRINGS[56]);
        String pos=describePoint(getPosition(),unityTrafo,null);
        result.add(STRINGS[48] +pos);
        result.add(STRINGS[54] +width);
        result.add(STRINGS[41] +radius);
        result.add(STRINGS[55]);
        pos=describePoint(getPosition(),unityTrafo,null);
        result.add(STRINGS[50] +pos);
        result.add(STRINGS[28]);
        result.add(STRINGS[19] +width);
        result.add(STRINGS[40] +radius);
        result.add(STRINGS[12]);
        return result;
    }
    @Override
    public int getKind(){return 9;}


    @Override
    public int pickHandleAt(int screenX, int screenY, AppearanceFactory sty, DoublePoint3 origin, double dist){
        // Returns -1 for an invalid sphere or when no corner lies within dist.
        if(!isValid()) return -1;
        double best=Double.POSITIVE_INFINITY;
        int result = -1;
        Pair<Integer,Double> pair=null;
        List<FloatPoint3> corners=null;
        // The lower face is searched first, so on equal distances its corner is kept.
        corners=getSideCorners(0,false);
        pair = Matcher2.findNearest(screenX, screenY, corners, null, sty, dist);
        if(pair!=null && pair.getValue() < best)
        {
            best=pair.getValue();
            result=HANDLE_COUNT+pair.getKey();
        }

            corners=getSideCorners(1,false);
            pair = Matcher2.findNearest(screenX, screenY, corners, null, sty, dist);
        // An upper corner wins only when strictly nearer than the best lower corner.
        if(pair!=null && pair.getValue() < best)
        {
            best=pair.getValue();
            // Upper-face hits are offset by 4 more: nearest upper corner 2 gives handle 2 + 2 + 4
            // = 8.
            result=HANDLE_COUNT+pair.getKey()+4;
        }


        return result;
    }

    @Override
    public Input buildGeometry()
    {
        // Resolution 3 is used for the default mesh.
        return createHandle(3);
    }
    public Input createHandle(int res)
    {
        // The icosphere uses the local size, and the transform carries scale and placement.
        Input result=Icosphere.createIcosphere(res,this.size);
        result.setTransform(new Matrix4(getTransformMatrix()));
        return result;
    }
    @Override
    public Input buildMesh(boolean isolated, boolean colorize, double density, int snapping, double height, boolean concealed, boolean symmetric)
    {
        // Every option is ignored; the result is the same mesh as buildGeometry.
        return buildGeometry();
    }

    @Override
    public boolean isClosedShape(){return true;}
    @Override
    public boolean allowsRotation(){return false;}
    @Override
    public boolean hasEditHandles(){return true;}
    @Override
    public boolean hasTranslation(){return true;}

    @Override
    public AbstractParameterSet createParameters(List<SettingsBase> plist, List<AbstractMapFeature> features, boolean optimize, int stepLimit)
    {
        // Two temporary spheres share the centre and differ by Config.shellMargin on each side of
        // the radius.
        SphereObject shape=new SphereObject(null,getCampaign());
        FloatPoint3 centre=getPosition();
        double radius=getRadius(false);
        // With radius 1 and margin 0.1, the sphere used as the constraint filter gets 1.1.
        double innerRadius=radius+Config.shellMargin;
        shape.setPosition(centre);
        shape.setSize(innerRadius,false);
        shape.finish();
        List constraintFeatures=new ArrayList();
        constraintFeatures.add(new IsolationFilter(shape));
        List includeFeatures=new ArrayList();
        if(features!=null)
            includeFeatures.addAll(features);
        shape=new SphereObject(null,getCampaign());
        // The smaller sphere gets 0.9 in that example, never less than Config.minimumSize.
        double outerRadius=Math.max(Config.minimumSize,radius-Config.shellMargin);
        shape.setPosition(centre);
        shape.setSize(outerRadius,false);
        shape.finish();
        // The smaller sphere is appended after the caller's features as an excluding filter.
        includeFeatures.add(new IsolationFilter(shape, IsolationMode.EXCLUDE));
        // Sampling bounds and division count both derive from the world radius.
        double[] bounds=Router.sampleBounds(centre.x,centre.y,centre.z,radius);
        AbstractParameterSet result=new Router();
        result.setUpperBounds(bounds);
        result.computeGradients(plist, constraintFeatures, includeFeatures, optimize, stepLimit, Router.computeDivisions(radius));
        return result;
    }

    /** Returns a copy grown by the given increment */
    public Node7 copyScaled(double increment)
    {
        // The increment is scaled before it is added to the local size: size 1, scale 2 and
        // increment 0.5 give 2.
        double scaledIncrement= increment * getScale();
        SphereObject result=new SphereObject(null,getCampaign());
        result.setSize(size + scaledIncrement, true);
        result.setTransform(getTransformMatrix());
        result.finish();
        return result;
    }

    @Override
    public boolean isGroupable(){return false;}

    @Override
    public void fill(@NotNull ResultWriter writer, @Nullable ProgressPanel progress, double measure)
    {
        // Invalid spheres write nothing.
        if(!isValid()) return;
        double fraction;
        double spread =writer.getScale();
        double noise =writer.getJitter();
        Random random=writer.getRandom();
        // One point per spread² of surface: area 100 and spread 0.5 give 400 points; zero points
        // returns before the division below.
        int n=(int)(getSurfaceArea()/(spread* spread));
        if(n==0) return;
        // Each point adds measure / n to the progress value, so a full run advances it by measure.
        fraction=measure/n;
        double percent=progress!=null?progress.getProgress():0;
        int haveRead = (int) (percent*100);
        double distance =getRadius(false);
        DoublePoint3 centre=getOrigin();
        DoublePoint3 cartesian=new DoublePoint3();
        for(int i=0;i<n;++i){
            // Azimuth is drawn from 0 to 2π and elevation from -π/2 to π/2.
            double a=random.nextDouble()*2.0*3.141592653589793;
            double b=(random.nextDouble()-0.5)*3.141592653589793;
            // Each radius is jittered by up to half the writer's jitter on either side.
            double r_a = distance + (random.nextDouble()-0.5)* noise;
            Transforms.sphericalToCartesian(new Point2(a,b),cartesian);
            FloatVector3 normal=new FloatVector3(cartesian);
            // The unit direction serves both to place the point and as its stored normal.
            normal.normalize();
            double x = centre.x + r_a*normal.x;
            double y = centre.y + r_a*normal.y;
            double z0 = centre.z + r_a*normal.z;

            Record voxel=new MutableBasePoint();
            voxel.setAll((float)x,(float)y,(float)z0,getColor()!=null?getColor().getRGB():0,0);
            voxel.setData(NormalCodec.directionData(normal.x,normal.y,normal.z,10));
            writer.write(voxel);

            if(progress!=null){
                percent+=fraction;
                // The panel is updated only when the whole percentage rises, not for every point.
                if((int)(percent*100)>haveRead){
                    haveRead=(int)(percent*100);
                    ProgressPanel.setProgressTo(progress,percent);

                }
            }
        }

    }

    @Override
    public int getCapabilityA(){
        // Capabilities C and A share one value, as do D and B.
        return this.CAPABILITIES_A;
    }

    @Override
    public int getCapabilityB(){
        return this.CAPABILITIES_B;
    }
    @Override
    public int getCapabilityC(){
        return this.CAPABILITIES_A;
    }

    @Override
    public int getCapabilityD(){
        return this.CAPABILITIES_B;
    }

    @Override
    public Stream<PropertyKey> getPropertyKeys(){
        // Every SphereProperty constant is listed after the parent's keys.
        return Stream.concat(super.getPropertyKeys(),Stream.of(SphereProperty.values()));
    }
    @Override
    public Map<PropertyKey,String> getPropertyDescriptions(){
        Map<PropertyKey,String> map=super.getPropertyDescriptions();
        // Replaces the parent's description for ShapeProperty.AREA and adds descriptions for both
        // sphere properties.
        map.put(ShapeProperty.AREA,Message2.format(STRINGS[36]));
        map.put(SphereProperty.AREA,Message2.format(STRINGS[5]));
        map.put(SphereProperty.VOLUME,Message2.format(STRINGS[30]));
        return map;
    }
    @Override
    public Map<PropertyKey,String> getPropertyLabels(){
        Map<PropertyKey,String> map=super.getPropertyLabels();
        addLabels(map,new PropertyKey[]{ShapeProperty.AREA, SphereProperty.VOLUME});
        addLabel( SphereProperty.VOLUME,map);
        return map;
    }

    private void refreshAppearance(double factor) {
        // Called from the solver listener; it invalidates bounds and then announces an appearance
        // change.
        invalidateBounds();
        fireChange(ChangeKind.APPEARANCE_MODIFIED, true);
    }
    /**
     * Called from recomputeBounds and from solver updates; a null or invalid source box leaves the
     * child untouched.
     */
    private void applyBoundsFrom(Analysis sourceBox) {
        if(sourceBox==null||!sourceBox.isValid())
            return;
        Transform trafo=sourceBox.getFrame();
        double width=sourceBox.getWidth(false);
        double length=sourceBox.getDepth(false);
        // The source box's radius query supplies the height.
        double height=sourceBox.getRadius(false);
        if(ProgressScheduler.debugLogging)
            LogSink.sink.log(STRINGS[32]+width+STRINGS[45]+length+STRINGS[46]+height);
        Transform projected = new Transform();
        projected.setTranslation((Tuple3f) trafo.getTranslation());

        FloatVector3 widthAxis=trafo.getAxisX();
        FloatVector3 lengthAxis=trafo.getAxisY();
        // The new frame keeps the source's translation and x axis, and uses the negated y axis as
        // its second axis.
        lengthAxis.negate();
        projected.setAxes(widthAxis, lengthAxis, false, false);

        Node7 s2;
        // An existing child is reused; otherwise a new box is built, finished and stored under
        // SUFFIX_TAG.
        if(findChild(SUFFIX_TAG) instanceof Node7) {
            s2=(Node7)findChild(SUFFIX_TAG);
        }
        else {
            s2= Analysis.create( projected,getCampaign(),width,length,height,"", getAlpha(), false, false,isVisible(), isSelectable(), isLocked());
            s2.finish();
            putChild(SUFFIX_TAG, s2, false);
        }
        if(s2 instanceof Analysis)
        {
            Analysis sourceBox2=(Analysis)s2;
            // The box is centred on the frame, half of each extent on either side: width 4 spans
            // -2 to 2.
            sourceBox2.setBox(projected, -0.5* width, -0.5* length, -0.5* height, 0.5* width, 0.5* length, 0.5* height);
        }
        else
            Log.logger.debug(STRINGS[4]);
        s2.recomputeBounds();
        s2.invalidateBounds();
        // A structure change is fired after the child's bounds are refreshed.
        fireChange(ChangeKind.STRUCTURE_MODIFIED, true);

    }

}
