/*
 * Keeps the state of axis-constrained moves (lock flags, X/Y/Z constraint flags, target, anchor
 * and range) and turns a drag between two points into a constrained point. solveConstrainedPoint
 * clears the static constraintTable, chooses one axis or a plane from the flags, snaps to a nearby
 * axis inside a plane, and records the guide it used. drawAllDimensions later reads that table and
 * draws each guide as long axis lines or as an angle outline through drawLineSegment and
 * drawAngleDimension. computeConstraintPoints adds axis entries to the same table without clearing
 * it. The axis setters notify registered listeners, and getInstance hands out a shared instance.
 */
package unnamed;

import annotations.NotNull;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Matrix42;
import geom.Vector2;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jogamp.java3d.Group;

/**
 * Holds the axis constraint state used while transforming objects and
 * draws the guide lines of the constraints that are currently applied.
 */
public class ConstraintHandles
{
    // Keys under which constraint guides are stored in constraintTable.
    public static final String keyPlaneA;
    public static final String keyPlaneB;
    public static final String keyPlaneC;
    public static final String keyAxisD;
    public static final String keyAxisE;
    public static final String keyAxisF;

    /**
     * Lock flags read by canPick and canPickWith and cleared by reset; an angle lock on its own is
     * enough for canPick to succeed.
     */
    private boolean angleLocked = false;
    private boolean distanceLocked = false;
    private boolean lengthLocked = false;
    /**
     * Cleared by reset; toString also reports target, falling back to table text when it is null.
     */
    private Node7 target = null;
    private Object userData = null;
    /**
     * Emptied by reset and handed out by getEntries; the field is never reassigned in this class,
     * so callers keep seeing the same map.
     */
    private Settings3 entries = new Settings3();
    /**
     * Axis flags; their setters notify listeners, and while isSelected is true both solvers treat
     * all three as off.
     */
    private boolean constrainX = false;
    private boolean constrainY = false;
    private boolean constrainZ = false;
    private boolean selected = false;
    /**
     * Returned by both getAnchor and getReference; null until setAnchor is called.
     */
    private DoublePoint3 anchor = null;
    /**
     * canPickWith refuses every pick unless this is set, valid, not paused and not finished.
     */
    private Candidate2 range = null;
    /**
     * Apart from pickEnabled, which canPick checks, these public fields are only read in this
     * class by describeField for toString.
     */
    public int lineCount = 0;
    public int pointCount = 0;
    public boolean showLabels = false;
    public boolean pickEnabled = false;
    public boolean hidden = false;
    public boolean highlighted = false;
    public boolean dirty = false;
    private boolean reversed = false;
    /**
     * Changed only by updateActive.
     */
    private boolean active = false;
    /** Whether a pick adds to the picked items instead of replacing them. */
    private boolean additive = false;
    /** Whether a pick passes over points of poor quality. */
    private boolean pointQualityFiltered = false;
    /**
     * Kept so the overlay that updateActive put on the viewer can be taken off again when the
     * active state flips.
     */
    private PredicateOverlay label;
    /**
     * Copy-on-write, so a listener may add or remove listeners while notifyListeners is looping
     * without breaking the loop; the change takes effect from the next notification.
     */
    private List<ConstraintListener> listeners = new CopyOnWriteArrayList<>();
    // Constraint guides found by the last solve, drawn by drawAllDimensions.
    public static final Settings3 constraintTable;
    /**
     * Public and may be set to null; isMoveMode treats null as not moving, and getDefaultMode
     * returns the value as it is.
     */
    public TransformMode mode = TransformMode.DEFAULT;
    /**
     * Filled by the static block; the key constants, overlay labels, guide textures and log text
     * are all read from its slots.
     */
    private static final String[] strings;

    // Decodes the string table.
    static {
        // 43 slots; every index read elsewhere in this class lies between 0 and 42.
        String[] stringTable = new String[43];
        int stringTableIndex = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 5;
        int readIndex = -1;
        int seed = 32;
        boolean lastPart = false;
        while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
            readIndex++;
            char[] chars = encoded.substring(readIndex, readIndex + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int key;
                switch (charIndex % 7) {
                    case 0:
                        key = 101;
                        break;
                    case 1:
                        key = 28;
                        break;
                    case 2:
                        key = 90;
                        break;
                    case 3:
                        key = 66;
                        break;
                    case 4:
                        key = 5;
                        break;
                    case 5:
                        key = 97;
                        break;
                    default:
                        key = 113;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ key));
                charIndex++;
            } while (charIndex < chars.length);
            stringTable[stringTableIndex++] = new String(chars).intern();
            readIndex += chunkLength;
            if (readIndex < encodedLength) {
                chunkLength = encoded.charAt(readIndex);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 14;
            readIndex = -1;
            seed = 83;
            lastPart = true;
        }
        // The key constants can only be bound after the table is stored, which is why these
        // assignments come last.
        strings = stringTable;
        keyAxisE = strings[19];
        keyAxisF = strings[25];
        keyPlaneA = strings[38];
        keyPlaneB = strings[21];
        keyPlaneC = strings[42];
        keyAxisD = strings[31];
        // Static, so every instance shares it; the solvers fill it and drawAllDimensions reads it.
        constraintTable = new Settings3();
    }

    public DoublePoint3 getAnchor() {
        return anchor;
    }

    /** @return the point a transform is measured from: the anchor, null while none is set */
    public DoublePoint3 getReference() {
        return anchor;
    }

    public void setAnchor(DoublePoint3 anchor) {
        this.anchor = anchor;
    }

    /**
     * Once the range is valid and running, canPickWith can accept picks.
     */
    public void setRange(@NotNull Candidate2 range) {
        this.range = range;
    }

    public Candidate2 getRange() {
        return range;
    }

    /**
     * A listener already registered is ignored, so it is told of each change once.
     */
    public void addListener(ConstraintListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConstraintListener listener) {
        if (!listeners.contains(listener)) {
            return;
        }

        listeners.remove(listener);
    }

    /**
     * One event object is built and passed to every listener in registration order.
     */
    public void notifyListeners(@NotNull ChangeType type) {
        ChangeEvent3 event = new ChangeEvent3(this, type);
        for (ConstraintListener cl : listeners) {
            cl.constraintChanged(event);
        }
    }

    public boolean isActive() {
        return active;
    }

    // Updates the active state; while active, shows a label built from the two options.
    public void updateActive(boolean on, Options2 first, Options2 second) {
        // The overlay comes off whenever the state flips in either direction, so the old label is
        // removed before any new one is added. When on is false the options are never read, which
        // lets reset pass nulls.
        if (active != on) {
            AppContext3.getViewer().removeOverlay(label);
        }

        this.active = on;

        if (active) {
            // A label is built when none exists yet or when the viewer's current overlay is
            // another one, so repeated calls while already active do not add labels again.
            if ((label == null) || (AppContext3.getViewer().getOverlay() != label)) {
                // The formatted text puts second's name before first's.
                String labelString = Message2.format(strings[22], second.getName(), first.getName());
                TextImageOverlay to = new TextImageOverlay(labelString, 100, 15);
                to.setBackground(Color.red.darker());
                this.label = to;
                AppContext3.getViewer().addOverlay(label);
            }
        }
    }

    /**
     * Only TRANSLATE and ROTATE count as moving; null and every other mode give false.
     */
    public boolean isMoveMode() {
        if (mode == null)
            return false;
        switch (mode) {
            case TRANSLATE:
            case ROTATE:
                return true;
        }
        return false;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Uses the session's current node: a pick passes when pickEnabled is on and canPickWith
     * accepts that node, or whenever the angle lock is on, even with no node.
     */
    public boolean canPick(@NotNull CaptureSource pickRaySource) {
        Archive node = getNode();
        boolean pickable = false;

        if ((node != null) && pickEnabled) {
            pickable = canPickWith(node, pickRaySource);
        }

        if (!isAngleLocked() && !pickable) {
            return false;
        }

        return true;
    }

    /**
     * Rejects in order: a missing node or scene object, an invisible or unlocked scene object, a
     * source that does not accept the node, and a range that is missing, invalid, paused or
     * finished. Only after all of these is pickability checked.
     */
    public boolean canPickWith(Archive other, @NotNull CaptureSource cap2) {
        SceneObject p2 = cap2.getSceneObject();

        if (other == null || p2 == null) {
            return false;
        }

        if (!p2.visible) {
            return false;
        }

        if (!cap2.accepts(other)) {
            return false;
        }

        if (!p2.locked) {
            return false;
        }

        boolean localGroup = false;
        if (range != null && range.isValid() && !range.isPaused() && !range.isFinished()) {
            localGroup = true;
        }
        if (localGroup == false) {
            return false;
        }

        boolean pickable = false;
        // Modes that Manipulator supports only ask the node itself; other modes let the node judge
        // the capture source, with true passed for both extra flags.
        if (Manipulator.isSupportedType(getMode())) {
            pickable = other.isPickable();
        } else {
            pickable = other.isPickableBy(cap2, true, true);
        }

        // Outcomes for a pickable node: in any mode other than DEFAULT it passes. In DEFAULT mode
        // a group passes, while a non-group passes only if it is selectable or the length lock is
        // on.
        if (pickable) {
            if (other instanceof Node7 && ((Node7) other).isGroup()) {
                if (getMode() == TransformMode.DEFAULT)
                    return true;
            } else if (other.isSelectable()) {
                return true;
            }

            if (getMode() != TransformMode.DEFAULT) {
                return true;
            }

            if (isLengthLocked()) {
                return true;
            }
        }
        return false;
    }

    public boolean isAdditive() {
        return additive;
    }

    public boolean isPointQualityFiltered() {
        return pointQualityFiltered;
    }

    public boolean isReversed() {
        return reversed;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public boolean isAngleLocked() {
        return angleLocked;
    }

    public boolean isDistanceLocked() {
        return distanceLocked;
    }

    public boolean isLengthLocked() {
        return lengthLocked;
    }

    public boolean isConstrainX() {
        return constrainX;
    }

    public boolean isConstrainY() {
        return constrainY;
    }

    public boolean isConstrainZ() {
        return constrainZ;
    }

    public void setAngleLocked(boolean calculate_angle) {
        this.angleLocked = calculate_angle;
    }

    public void setDistanceLocked(boolean distanceLocked) {
        this.distanceLocked = distanceLocked;
    }

    public void setLengthLocked(boolean lengthLocked) {
        this.lengthLocked = lengthLocked;
    }

    // Returns an array of booleans indicating whether X, Y, and Z axes are constrained.
    // If all three axes are constrained (i.e., set to true), returns an array of false values instead.
    public boolean[] getConstraintFlags() {
        // A fresh array on each call, so callers may change it; for example X on, Y off, Z on
        // gives [true, false, true].
        boolean[] constraints = new boolean[3];

        constraints[0] = isConstrainX();
        constraints[1] = isConstrainY();
        constraints[2] = isConstrainZ();

        if (constraints[0] && constraints[1] && constraints[2]) {
            constraints[0] = false;
            constraints[1] = false;
            constraints[2] = false;
        }

        return constraints;
    }

    /**
     * Listeners are notified even when the value does not change, so they may see repeated events.
     */
    public void setConstrainX(boolean constrainX) {
        this.constrainX = constrainX;
        notifyListeners(ChangeType.SUPER_CONSTRAINT_ON_AXIS_MODIFIED);
    }

    public void setConstrainY(boolean constrainY) {
        this.constrainY = constrainY;
        notifyListeners(ChangeType.SUPER_CONSTRAINT_ON_AXIS_MODIFIED);
    }

    public void setConstrainZ(boolean constrainZ) {
        this.constrainZ = constrainZ;
        notifyListeners(ChangeType.SUPER_CONSTRAINT_ON_AXIS_MODIFIED);
    }

    public Node7 getTarget() {
        return target;
    }

    public void setTarget(Node7 target) {
        this.target = target;
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public Settings3 getEntries() {
        return entries;
    }

    /**
     * Not stored here; each call asks the session for its current node.
     */
    public Archive getNode() {
        return Session.getCurrentNode();
    }

    public TransformMode getMode() {
        return CollectionUtil.getOrDefault(this, handles -> handles.mode, TransformMode.DEFAULT);
    }

    /**
     * Built on the first getInstance call and reused after that; the constructor is public, so
     * other instances can still be made, but all of them share constraintTable.
     */
    private static ConstraintHandles instance;
    @NotNull
    public static ConstraintHandles getInstance() {
        if (instance == null) {
            instance = new ConstraintHandles();
        }
        return instance;
    }

    public static TransformMode getDefaultMode()
    {
        return getInstance().mode;
    }

    public ConstraintHandles() {
        Log.logger.debug(strings[39]);
    }

    // Clears the lock flags, target, user data and entries, and deactivates the label.
    public void reset() {
        // Axis flags, anchor, range, selection and mode are left as they are; only the locks,
        // target, user data, entries and label are reset.
        angleLocked = false;
        distanceLocked = false;
        lengthLocked = false;
        target = null;
        userData = null;
        entries.clear();
        updateActive(false, null, null);
    }

    /**
     * Draws a marker only at the first or last point of the dimension and never while spinning.
     * The marker runs along the direction of the adjoining segment in the white style, with depth
     * test and depth write on.
     */
    public void drawEndMarkers(Dimensions2 dim, int idx, boolean spin, Group group, Color color, AppearanceFactory appearanceFactory) {
        List<FloatPoint3> ends = dim.getPoints(strings[36], (Matrix42) null);
        if (idx >= 0 && idx < ends.size() && !spin) {
            if (idx == 0 || idx == ends.size() - 1) {
                FloatPoint3 p1 = ends.get(idx);
                // The first point uses segment 0 and the last point uses the segment before it;
                // for example, with 5 points and idx 4 the segment is 3. Math.max keeps this at 0
                // for a single point.
                int segment = (idx == 0) ? idx : Math.max(0, ends.size() - 2);

                FloatVector3 dir = dim.getDirection(strings[17], segment, null);
                drawPointVector(group, p1, dir, AppearanceStyles.whiteColor, strings[15], appearanceFactory, true, true, "");
            }
        }
    }

    // Draws the guide lines for every entry in constraintTable.
    public static void drawAllDimensions(Group group, AppearanceFactory appearanceFactory, boolean depthTest,
                                         boolean depthWrite, String depthFunction, Color color, Matrix42 transform, Options2 options) {
        // Nothing is stored, so nothing is drawn and no transform is built.
        if (constraintTable == null || constraintTable.size() == 0) {
            return;
        }

        // The axes come from the transform for the given options, so the guides line up with the
        // axes the solver used.
        Transform tf = Session.createTransform(options);
        FloatVector3 f1 = tf.getXAxis();
        FloatVector3 f2 = tf.getYAxis();
        FloatVector3 f3 = tf.getZAxis();

        // Copies are made before transforming so that the transform's own axis vectors are not
        // altered.
        if (transform != null) {
            f1 = new FloatVector3(f1);
            transform.transform(f1);
            f2 = new FloatVector3(f2);
            transform.transform(f2);
            f3 = new FloatVector3(f3);
            transform.transform(f3);
        }

        StringBuilder buffer = new StringBuilder(strings[8]);
        for (int index = 0; index < constraintTable.size(); index++) {
            String key = (String) constraintTable.keyAt(index);
            buffer.append(key).append(strings[33]);

            if (strings[37].equals(key) || strings[12].equals(key) || strings[23].equals(key)) {
                // Single axis: one line through the stored point.
                FloatPoint3 pos = (FloatPoint3) constraintTable.get(key);
                if (pos == null) {
                    continue;
                }

                // Key A pairs with the X axis, B with Y, and any other single-axis key with Z, the
                // same mapping solveConstrainedPoint uses when it stores A, B and C.
                String label = keyPlaneA.equals(key) ? strings[3] : ((keyPlaneB.equals(key)) ? strings[24] : strings[6]);

                FloatVector3 vect = (keyPlaneA.equals(key)) ? f1 : ((keyPlaneB.equals(key)) ? f2 : f3);
                // The stored point is copied before transforming; transforming it in place would
                // move the table entry and shift the guide again on every redraw.
                if (transform != null) {
                    pos = new FloatPoint3(pos);
                    transform.transform(pos);
                }

                drawPointVector(group, pos, vect, color, label, appearanceFactory, depthTest, depthWrite, depthFunction);
            } else if (strings[5].equals(key) || strings[26].equals(key) || strings[29].equals(key)) {
                // Plane: two axes through the start point and the projection of the end point.
                FloatPoint3[] ends = (FloatPoint3[]) constraintTable.get(key);
                if (ends == null) {
                    continue;
                }

                // keyAxisD draws the X and Y axes, keyAxisE X and Z, and any other plane key Y and
                // Z, matching the plane whose normal solveConstrainedPoint projected along.
                String firstLabel = (keyAxisE.equals(key)) ? strings[16] : ((keyAxisD.equals(key)) ? strings[16] : strings[15]);

                String secondLabel = (keyAxisE.equals(key)) ? strings[0] : ((keyAxisD.equals(key)) ? strings[15] : strings[0]);

                FloatVector3 firstAxis = (keyAxisE.equals(key)) ? f1 : ((keyAxisD.equals(key)) ? f1 : f2);
                FloatVector3 secondAxis = (keyAxisE.equals(key)) ? f3 : ((keyAxisD.equals(key)) ? f2 : f3);
                // ends[0] is the point the guide starts from and ends[1] the projected point, in
                // the order solveConstrainedPoint stores them.
                FloatPoint3 start = ends[0];
                FloatPoint3 endP = ends[1];

                // Copies again, for the same reason as the single-axis case: the stored array must
                // not be changed by drawing.
                if (transform != null) {
                    start = new FloatPoint3(ends[0]);
                    transform.transform(start);
                    endP = new FloatPoint3(ends[1]);
                    transform.transform(endP);
                }

                drawAngleDimension(group, start.x, start.y, start.z, endP.x, endP.y, endP.z,
                        firstAxis.x, firstAxis.y, firstAxis.z, secondAxis.x, secondAxis.y, secondAxis.z,
                        color, firstLabel, secondLabel, appearanceFactory, depthTest, depthWrite, depthFunction);
            }
        }
    }

    /**
     * Like the three overloads below, this returns without drawing when the point or the vector is
     * null, and otherwise passes the coordinates to drawLineSegment, which extends the line both
     * ways.
     */
    public static void drawWorldVector(Group sh, DoublePoint3 ori, DoubleVector3 diff, Color col, String texPath,
                                       Measure2 measure, AppearanceFactory as, boolean enableDT, boolean enableDW, String df) {
        if (ori == null || diff == null) {
            return;
        }

        drawLineSegment(sh, ori.x, ori.y, ori.z, diff.x, diff.y, diff.z, col, texPath, as, enableDT, enableDW, df);
    }

    public static void drawPointVector(Group sh, FloatPoint3 ori, FloatVector3 diff, Color col, String texPath,
                                       AppearanceFactory as, boolean enableDT, boolean enableDW, String df) {
        if (ori == null || diff == null) {
            return;
        }

        drawLineSegment(sh, ori.x, ori.y, ori.z, diff.x, diff.y, diff.z, col, texPath, as, enableDT, enableDW, df);
    }

    public static void drawWorldPointVector(Group sh, DoublePoint3 ori, FloatVector3 diff, Color col, String texPath
            , AppearanceFactory as, boolean enableDT, boolean enableDW, String df) {
        if (ori == null || diff == null) {
            return;
        }

        drawLineSegment(sh, ori.x, ori.y, ori.z, diff.x, diff.y, diff.z, col, texPath, as, enableDT, enableDW, df);
    }

    public static void drawPointEVector(Group sh, FloatPoint3 ori, DoubleVector3 diff, Color col, String texPath,
                                        AppearanceFactory as, boolean enableDT, boolean enableDW, String df) {
        if (ori == null || diff == null) {
            return;
        }

        drawLineSegment(sh, ori.x, ori.y, ori.z, diff.x, diff.y, diff.z, col, texPath, as, enableDT, enableDW, df);
    }

    // Draws a long line through the origin along the given direction.
    public static void drawLineSegment(Group sh, double ox, double oy, double oz, double dx, double dy, double dz,
                                       Color color, String texPath, AppearanceFactory as,
                                       boolean enableDT, boolean enableDW, String depthFactor) {
        // The direction is not normalized, so the line is 2000 times its length; for example,
        // origin (0,0,0) and direction (1,0,0) give a line from (-1000,0,0) to (1000,0,0).
        double r = 1000;
        LineDrawer.drawLine(sh, ox - r * dx, oy - r * dy, oz - r * dz, ox + r * dx, oy + r * dy, oz + r * dz,
                color, texPath, false, 0.0f, true, as, enableDT, enableDW, false, depthFactor);
    }

    /**
     * Draws both arms as long lines through vertexA, then lines from vertexB to its projection on
     * each arm, then an outline through the four points. A null point or arm draws nothing.
     */
    public static void drawAngleMarker(Group sh, FloatPoint3 vertexA, FloatPoint3 vertexB, FloatVector3 aDir,
                                       FloatVector3 bDir, Color color,
                                       String aPath, String bPath, AppearanceFactory as, boolean enableDT,
                                       boolean enableDW, String df) {
        if ((vertexA == null) || (vertexB == null) || (aDir == null) || (bDir == null)) {
            return;
        }
        // Draw the arm vectors.
        drawPointVector(sh, vertexA, aDir, color, aPath, as, enableDT, enableDW, df);
        drawPointVector(sh, vertexA, bDir, color, bPath, as, enableDT, enableDW, df);

        // Project the second vertex onto both arms.
        FloatVector3 ab = Distances.difference(vertexA, vertexB);
        // The arms are not normalized here, so each tip lies al or bl times the arm vector away
        // from vertexA.
        float al = (float) Distances.dot((Vector2) ab, (Vector2) aDir);
        float bl = (float) Distances.dot((Vector2) ab, (Vector2) bDir);
        FloatPoint3 ap1 = new FloatPoint3(vertexA.x + al * aDir.x,
                vertexA.y + al * aDir.y,
                vertexA.z + al * aDir.z);
        FloatPoint3 bp1 = new FloatPoint3(vertexA.x + bl * bDir.x,
                vertexA.y + bl * bDir.y,
                vertexA.z + bl * bDir.z);

        // Draw the lines to the arm tips.
        LineDrawer.drawLine(sh, vertexB.x, vertexB.y, vertexB.z, ap1.x, ap1.y, ap1.z,
                color, strings[35], false, 0.0f, true, as, enableDT, enableDW, false, df);
        LineDrawer.drawLine(sh, vertexB.x, vertexB.y, vertexB.z, bp1.x, bp1.y, bp1.z,
                color, strings[35], false, 0.0f, true, as, enableDT, enableDW, false, df);
        // The outline visits vertexA, the first arm's tip, vertexB and the second arm's tip, in
        // that order.
        List<FloatPoint3> verts = new ArrayList<FloatPoint3>();
        verts.add(new FloatPoint3(vertexA));
        verts.add(ap1);
        verts.add(vertexB);
        verts.add(bp1);
        LineDrawer.drawPolyline(sh, verts, color, strings[2], false, true, as, enableDT, enableDW, false, df);
    }

    /**
     * Same drawing as drawAngleMarker, but with raw coordinates and arms that are normalized
     * before projecting, so the arm vectors may have any non-zero length.
     */
    public static void drawAngleDimension(Group sh, double da, double db, double dc, double ex, double ey,
                                          double ez, double dxa, double dya, double dza, double dxb, double dyb,
                                          double dzb, Color col, String vertexPath, String aPath,
                                          AppearanceFactory as, boolean enableDT, boolean enableDW, String df) {
        drawLineSegment(sh, da, db, dc, dxa, dya, dza, col, vertexPath, as, enableDT, enableDW, df);
        drawLineSegment(sh, da, db, dc, dxb, dyb, dzb, col, aPath, as, enableDT, enableDW, df);

        // Project the end point onto both normalized arms.
        double la = java.lang.Math.sqrt(dxa * dxa + dya * dya + dza * dza);
        double lb = java.lang.Math.sqrt(dxb * dxb + dyb * dyb + dzb * dzb);
        double uxa = dxa / la, uya = dya / la, uza = dza / la;
        double uxb = dxb / lb, uyb = dyb / lb, uzb = dzb / lb;
        // With the usual dot product: origin (0,0,0), end (2,3,0) and arms (2,0,0) and (0,1,0)
        // give pa = 2 with tip (2,0,0) and pb = 3 with tip (0,3,0). The outline is then the
        // rectangle (0,0,0), (2,0,0), (2,3,0), (0,3,0).
        double pa = Distances.dotProduct(ex - da, ey - db, ez - dc, uxa, uya, uza);
        double pb = Distances.dotProduct(ex - da, ey - db, ez - dc, uxb, uyb, uzb);
        double px1 = da + pa * uxa;
        double px2 = db + pa * uya;
        double px3 = dc + pa * uza;
        double py1 = da + pb * uxb;
        double py2 = db + pb * uyb;
        double py3 = dc + pb * uzb;

        // Draw the lines to the arm tips.
        LineDrawer.drawLine(sh, ex, ey, ez, px1, px2, px3, col, strings[30], false, 0.0f, true, as, enableDT, enableDW, false, df);
        LineDrawer.drawLine(sh, ex, ey, ez, py1, py2, py3, col, strings[35], false, 0.0f, true, as, enableDT, enableDW, false, df);
        // Outline through the origin, both projections and the end point.
        List<FloatPoint3> verts = new ArrayList<FloatPoint3>();
        verts.add(new FloatPoint3((float) da, (float) db, (float) dc));
        verts.add(new FloatPoint3((float) px1, (float) px2, (float) px3));
        verts.add(new FloatPoint3((float) ex, (float) ey, (float) ez));
        verts.add(new FloatPoint3((float) py1, (float) py2, (float) py3));
        LineDrawer.drawPolyline(sh, verts, col, strings[9], false, true, as, enableDT, enableDW, false, df);
    }

    // Computes the constrained end and start points of a move from srcPos to focusPos.
    // Returns the end point first and the start point second.
    public DoublePoint3[] computeConstraintPoints(FloatPoint3 srcPos, FloatPoint3 focusPos, DoublePoint3 spinBasePos,
                                                  DoubleVector3 spinDirVector, DoublePoint3 moveBasePos,
                                                  Options2 options, boolean spin, DoublePoint3 defaultBasePos) {
        // Compute a default reference direction.
        DoubleVector3 direction = new DoubleVector3(focusPos.x - srcPos.x,
                focusPos.y - srcPos.y,
                focusPos.z - srcPos.z);

        // The raw direction is kept for offsets, and a unit copy is used for line intersections; a
        // zero-length drag falls back to the X direction. For example, src (0,0,0) and focus
        // (3,4,0) give a direction of (3,4,0) and a unit direction of (0.6,0.8,0).
        DoubleVector3 computedDir = new DoubleVector3(direction);
        if (direction.lengthSquared() != 0) {
            computedDir.normalize();
        } else {
            computedDir = new DoubleVector3(1.0, 0.0, 0.0);
        }

        Transform t = Session.createTransform(options);
        FloatVector3 xAxisDir = t.getXAxis();
        FloatVector3 yAxisDir = t.getYAxis();
        FloatVector3 zAxisDir = t.getZAxis();

        DoublePoint3 center;
        DoublePoint3 end;
        // With a spin base, the start is the point on the drag line through srcPos that lies
        // closest to spinBasePos; the end then follows from it.
        if (spinBasePos != null) {
            center = Distances.closestPointOnLine(spinBasePos, srcPos, computedDir, false);

            FloatPoint3 refPt = srcPos;
            if (Distances.displacement(refPt, center) != null) {
                // Selection turns every constraint off, and only the first flag set, in X, Y, Z
                // order, takes effect, using a plane whose normal is that axis.
                boolean selectedNow = isSelected();
                boolean fX = selectedNow ? false : isConstrainX();
                boolean fY = selectedNow ? false : isConstrainY();
                boolean fZ = selectedNow ? false : isConstrainZ();

                if (fX) {
                    center = Distances.intersectWorldLineWithPlane(center, xAxisDir, refPt, xAxisDir);
                    // A copy of srcPos is stored; the table is not cleared here, so entries left
                    // by an earlier call remain until solveConstrainedPoint clears them.
                    constraintTable.put(keyPlaneA, new FloatPoint3(refPt));
                } else if (fY) {
                    center = Distances.intersectWorldLineWithPlane(center, yAxisDir, refPt, yAxisDir);
                    constraintTable.put(keyPlaneB, new FloatPoint3(refPt));
                } else if (fZ) {
                    center = Distances.intersectWorldLineWithPlane(center, zAxisDir, refPt, zAxisDir);
                    constraintTable.put(keyPlaneC, new FloatPoint3(refPt));
                }
            }

            // The end is offset by the raw drag, so end minus center equals focusPos minus srcPos;
            // for example, a center of (1,1,0) and a drag of (3,4,0) give an end of (4,5,0).
            end = new DoublePoint3(center.x + direction.x,
                    center.y + direction.y,
                    center.z + direction.z);
        } else {
            // While spinning, the focus is first carried along the spin direction onto the plane
            // through defaultBasePos, and that point is then used as the plane point for the drag
            // direction. Otherwise a single intersection with the plane through moveBasePos, with
            // normal spinDirVector, is used.
            if (spin) {
                end = Distances.intersectDirectionWithPlane(focusPos, computedDir,
                        Distances.intersectDirectionWithPlane(focusPos, spinDirVector, defaultBasePos, spinDirVector),
                        computedDir);
            } else {
                end = Distances.intersectDirectionWithPlane(focusPos, computedDir, moveBasePos, spinDirVector);
            }

            // The start is moved back by the raw drag, which keeps the same end-minus-start
            // relation as the spin-base branch.
            center = Distances.addScaled(end, direction, -1.0);
        }
        return new DoublePoint3[]{end, center};
    }

    // Returns the constrained point between two provided FloatPoint3 points taking into account selectable
    // and constrainable flags (X, Y & Z).
    @Deprecated
    public DoublePoint3 computeConstrainedPoint(FloatPoint3 basePos, FloatPoint3 focusPos, Options2 options) {
        // Reads this instance's flags and selection; the result and the guides it records go to
        // the shared static table.
        Transform transform = Session.createTransform(options);
        boolean cX = isConstrainX();
        boolean cY = isConstrainY();
        boolean cZ = isConstrainZ();
        boolean selected = isSelected();
        return solveConstrainedPoint(basePos, focusPos, transform, cX, cY, cZ, selected);
    }

    public static DoublePoint3 solveConstrainedPoint(FloatPoint3 basePos, FloatPoint3 focusPos, Transform tf, boolean cX,
                                                     boolean cY, boolean cZ, boolean selected) {
        // Angle below which a move inside a constrained plane snaps to one of that plane's axes.
        double X_ANGLE_THRESHOLD = 0.1;
        FloatPoint3 answerPos = basePos;

        // Obtain the axis vectors.
        FloatVector3 xAxisDir = (null != tf) ? tf.getXAxis() : Distances.unitX();
        FloatVector3 yAxisDir = (null != tf) ? tf.getYAxis() : Distances.unitY();
        FloatVector3 zAxisDir = (null != tf) ? tf.getZAxis() : Distances.unitZ();

        DoubleVector3 direction = Distances.normalizedDirection(focusPos.x, focusPos.y, focusPos.z, basePos.x, basePos.y, basePos.z);
        // Cleared first so that guides from the last solve disappear even when this call returns
        // basePos unchanged.
        constraintTable.clear();
        if (direction != null) {
            boolean fX = false;
            boolean fY = false;
            boolean fZ = false;

            // A selection leaves every flag off, so the result is basePos.
            if (!selected) {
                fX = cX;
                fY = cY;
                fZ = cZ;
            }

            // Two constrained axes select the plane they span instead of a single axis.
            boolean planeXY = false;
            // With all three flags on, this test matches first and clears all flags, so the X/Y
            // plane wins. A single-axis constraint applies only when exactly one flag is set.
            if (fX && fY) {
                planeXY = true;
                fX = false;
                fY = false;
                fZ = false;
            }
            boolean planeXZ = false;
            if (fX && fZ) {
                planeXZ = true;
                fX = false;
                fY = false;
                fZ = false;
            }
            boolean planeYZ = false;
            if (fY && fZ) {
                planeYZ = true;
                fX = false;
                fY = false;
                fZ = false;
            }

            // All three angles are computed before branching, although each plane case reads only
            // two of them.
            double angleDiffX = Distances.angleToAxis(basePos.x, basePos.y, basePos.z,
                    focusPos.x, focusPos.y, focusPos.z,
                    xAxisDir.x, xAxisDir.y, xAxisDir.z);
            double angleDiffY = Distances.angleToAxis(basePos.x, basePos.y, basePos.z,
                    focusPos.x, focusPos.y, focusPos.z,
                    yAxisDir.x, yAxisDir.y, yAxisDir.z);
            double angleDiffZ = Distances.angleToAxis(basePos.x, basePos.y, basePos.z,
                    focusPos.x, focusPos.y, focusPos.z,
                    zAxisDir.x, zAxisDir.y, zAxisDir.z);

            // Single axis constraints.
            if (fX) {
                // The point is where the axis line through basePos meets the plane through
                // focusPos that has this axis as its normal, so only the component of the drag
                // along X survives.
                DoublePoint3 xPoint = Distances.intersectLineWithPlane(basePos, xAxisDir, focusPos, xAxisDir);
                answerPos = (null != xPoint) ? new FloatPoint3(xPoint) : null;
                constraintTable.put(keyPlaneA, focusPos);
                return new DoublePoint3(answerPos);
            }

            if (fY) {
                DoublePoint3 yPoint = Distances.intersectLineWithPlane(basePos, yAxisDir, focusPos, yAxisDir);
                answerPos = (null != yPoint) ? new FloatPoint3(yPoint) : null;
                constraintTable.put(keyPlaneB, focusPos);
                return new DoublePoint3(answerPos);
            }

            if (fZ) {
                DoublePoint3 zPoint = Distances.intersectLineWithPlane(basePos, zAxisDir, focusPos, zAxisDir);
                answerPos = (null != zPoint) ? new FloatPoint3(zPoint) : null;
                constraintTable.put(keyPlaneC, focusPos);
                return new DoublePoint3(answerPos);
            }

            // X/Y plane; snaps to an axis when the move runs close to it.
            if (planeXY) {
                // In the X/Y plane, Y is tested before X, so a move close to both axes snaps to Y.
                if (angleDiffY < X_ANGLE_THRESHOLD) {
                    DoublePoint3 yPoint = Distances.intersectLineWithPlane(basePos, yAxisDir, focusPos, yAxisDir);
                    answerPos = (null != yPoint) ? new FloatPoint3(yPoint) : null;
                    constraintTable.put(keyPlaneB, focusPos);
                    return new DoublePoint3(answerPos);
                }

                if (angleDiffX < X_ANGLE_THRESHOLD) {
                    DoublePoint3 xPoint = Distances.intersectLineWithPlane(basePos, xAxisDir, focusPos, xAxisDir);
                    answerPos = (null != xPoint) ? new FloatPoint3(xPoint) : null;
                    constraintTable.put(keyPlaneA, focusPos);
                    return new DoublePoint3(answerPos);
                }

                // Projects along the Z normal into the X/Y plane and stores the pair {focus,
                // result} for drawAllDimensions.
                answerPos = Distances.projectOntoPlane(basePos, focusPos, zAxisDir, false);
                constraintTable.put(keyAxisD, new FloatPoint3[]{focusPos, new FloatPoint3(answerPos)});
                return new DoublePoint3(answerPos);
            }

            // X/Z plane; snaps to an axis when the move runs close to it.
            if (planeXZ) {
                // In the X/Z plane, X is tested before Z.
                if (angleDiffX < X_ANGLE_THRESHOLD) {
                    DoublePoint3 xPoint = Distances.intersectLineWithPlane(basePos, xAxisDir, focusPos, xAxisDir);
                    answerPos = (null != xPoint) ? new FloatPoint3(xPoint) : null;
                    constraintTable.put(keyPlaneA, focusPos);
                    return new DoublePoint3(answerPos);
                }

                if (angleDiffZ < X_ANGLE_THRESHOLD) {
                    DoublePoint3 zPoint = Distances.intersectLineWithPlane(basePos, zAxisDir, focusPos, zAxisDir);
                    answerPos = (null != zPoint) ? new FloatPoint3(zPoint) : null;
                    constraintTable.put(keyPlaneC, focusPos);
                    return new DoublePoint3(answerPos);
                }

                answerPos = Distances.projectOntoPlane(basePos, focusPos, yAxisDir, false);
                constraintTable.put(keyAxisE, new FloatPoint3[]{focusPos, new FloatPoint3(answerPos)});
                return new DoublePoint3(answerPos);
            }

            // Y/Z plane; snaps to an axis when the move runs close to it.
            if (planeYZ) {
                // In the Y/Z plane, Y is tested before Z.
                if (angleDiffY < X_ANGLE_THRESHOLD) {
                    DoublePoint3 yPoint = Distances.intersectLineWithPlane(basePos, yAxisDir, focusPos, yAxisDir);
                    answerPos = (null != yPoint) ? new FloatPoint3(yPoint) : null;
                    constraintTable.put(keyPlaneB, focusPos);
                    return new DoublePoint3(answerPos);
                }

                if (angleDiffZ < X_ANGLE_THRESHOLD) {
                    DoublePoint3 zPoint = Distances.intersectLineWithPlane(basePos, zAxisDir, focusPos, zAxisDir);
                    answerPos = (null != zPoint) ? new FloatPoint3(zPoint) : null;
                    constraintTable.put(keyPlaneC, focusPos);
                    return new DoublePoint3(answerPos);
                }

                // Unlike the other planes, this case does not return here; it reaches the common
                // return below with the projected point.
                answerPos = Distances.projectOntoPlane(basePos, focusPos, xAxisDir, false);
                constraintTable.put(keyAxisF, new FloatPoint3[]{focusPos, new FloatPoint3(answerPos)});
            }
        }

        // Reached for the Y/Z plane projection, when no flag is set, or when the direction is
        // null; in the last two cases the result is basePos.
        return new DoublePoint3(answerPos);
    }


    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        // Uses the declared fields only for their names; reflection gives no guaranteed order, so
        // the line order of the output may vary.
        Field[] fields = ConstraintHandles.class.getDeclaredFields();

        for (Field field : fields) {
            String valueString = describeField(field.getName());
            if (valueString != null) {
                // Each described field goes on its own line, which starts with a newline, so the
                // text begins with a line break; fields that describeField does not know are
                // skipped.
                buffer.append("\n").append(field.getName()).append(strings[27]).append(valueString);
            }
        }

        return buffer.toString();
    }

    // Returns the value of the named field as text, or null if the field is not described.
    private String describeField(String fieldName) {
        // A null name is treated like an unknown field.
        if ((fieldName == null))
            return null;

        if (fieldName.equals(strings[7])) {
            return Boolean.toString(distanceLocked);
        }
        if (fieldName.equals(strings[34])) {
            return Boolean.toString(showLabels);
        }
        if (fieldName.equals(strings[1])) {
            return Boolean.toString(lengthLocked);
        }
        if (fieldName.equals(strings[32])) {
            return Integer.toString(lineCount);
        }
        if (fieldName.equals(strings[18])) {
            return Integer.toString(pointCount);
        }
        if (fieldName.equals(strings[11])) {
            return Boolean.toString(hidden);
        }
        if (fieldName.equals(strings[14])) {
            return Boolean.toString(dirty);
        }
        if (fieldName.equals(strings[41])) {
            return Boolean.toString(pickEnabled);
        }
        if (fieldName.equals(strings[4])) {
            // A null range is reported as fixed table text rather than null.
            return (range != null) ? range.toString() : strings[10];
        }
        if (fieldName.equals(strings[13])) {
            return Boolean.toString(highlighted);
        }
        if (fieldName.equals(strings[40])) {
            return (target != null) ? target.toString() : strings[20];
        }
        if (fieldName.equals(strings[28])) {
            return Boolean.toString(angleLocked);
        }
        return null;
    }

}
