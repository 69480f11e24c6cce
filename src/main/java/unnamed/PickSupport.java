/*
 * Works out what lies under a screen position and packages it as an Annotation. pick starts from
 * the capture source's own hit, adds hits from pickAll (scene-collected visible hits plus a Java
 * 3D PickCanvas ray pick), sorts them nearest first and scans them once to fill the secondary,
 * node and owner slots. buildResult turns each hit into a candidate annotation, and selectTarget
 * and collectTargets later reduce a finished annotation to one Node7. Location helpers move
 * offsets and points between frames and cut a view ray with the ground plane. The static
 * initializer fills the message table and creates the two timers; pickAll collects scene hits only
 * after it has set initialized.
 */
package unnamed;

import geom.Coordinate;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Matrix4;

import annotations.NotNull;
import annotations.Nullable;

import app.resource.PointFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import lombok.SneakyThrows;

import org.jogamp.java3d.Node;
import org.jogamp.java3d.utils.picking.PickCanvas;
import org.jogamp.java3d.utils.picking.PickResult;

public class PickSupport {
    public static final boolean ENABLED = true;
    /**
     * Set true at the end of the static initializer; pickAll checks it before asking the scene for
     * visible hits.
     */
    private static boolean initialized;
    /**
     * Ray length cap in intersect, compared against the ray parameter times the direction's
     * length.
     */
    public static final double MAX_DISTANCE = 10000.0;
    public static final double STEP_SIZE = 0.1;
    public static final float PICK_TOLERANCE = 0.02F;
    public static final double NEAR_THRESHOLD = 0.2;
    public static final double SNAP_DISTANCE = 0.1;
    public static final double EPSILON = 0.005;
    public static double scaleFactor;
    public static final int PRIMARY_DEPTH = 2;
    public static final double SMALL_OFFSET = 0.05;
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    public static final int MODE_THIRD = 3;
    public static final double MIN_DELTA = 0.005;
    public static final int MAX_RESULTS = 10;
    public static double zoomFactor;
    private static final boolean DEBUG_FLAG = false;
    /**
     * Created in the static initializer; readLock times the model pick in pick and writeLock times
     * the canvas pick in pickAll, each named by an entry of messages.
     */
    private static final SampleTimer readLock;
    private static final SampleTimer writeLock;
    /**
     * Log text fragments filled by the static initializer and read by position in the log lines
     * below.
     */
    private static final String[] messages;

    /**
     * Places the canvas pick shape at (x, y) and returns every hit from pickAllSorted, or null
     * when there are none or the pick throws. Exceptions are swallowed, so callers only ever see
     * null. With debugging on, count and elapsed time are logged only when there is at least one
     * hit.
     */
    @SneakyThrows
    public static PickResult[] pickResults(int x, int y, PickCanvas pickCanvas) {
        long lTime = System.currentTimeMillis();
        pickCanvas.setShapeLocation(x, y);
        PickResult[] results = null;

        try {
            results = pickCanvas.pickAllSorted();
        } catch (Exception ignored) {
        }

        if (CaptureSource.debugEnabled) {
            int resultCount = results != null ? results.length : 0;

            if (resultCount > 0) {
                Log.logger.debug(messages[10] + resultCount + messages[7] + (System.currentTimeMillis() - lTime) + messages[9]);
            }

            System.currentTimeMillis();
        }

        return results;
    }

    /**
     * Returns an annotation for (x, y), empty when appearanceFactory is null. With bounds given,
     * the edge, vertex, handle and face under the point go into pickState first. The model's hit
     * becomes the primary item and its distance kf the reference. The remaining hits are then
     * ranked, and with fullProbe the model hit and the best secondary candidate are reconciled.
     * The scale argument reaches buildResult as its tolerance.
     */
    @NotNull
    @SneakyThrows
    public static Annotation pick(int x, int y, AppearanceFactory appearanceFactory, @Nullable Archive bounds, boolean fullProbe, boolean includeMetadata, boolean requireTags, double scale, double tolerance, Filter scopeFilter, boolean skipPartitions) {
        String[] empty = Hit.getStringTable();
        long ts = System.currentTimeMillis();
        Annotation result = new Annotation(appearanceFactory);
        if (appearanceFactory == null) {
            return result;
        }

        CaptureSource model = appearanceFactory.getCapture();
        SceneObject sceneObject = model != null ? model.getSceneObject() : null;
        // A highlighted scene object widens the candidate test in the scan and stops the model hit
        // from overriding the secondary choice at the end.
        result.highlighted = sceneObject != null && sceneObject.state.highlighted;
        DoublePoint3 probeOrigin = appearanceFactory.resolvePoint(null);
        DoubleVector3 capturedTransform = new DoubleVector3();
        DoublePoint3 scratch = new DoublePoint3();
        DoubleVector3 xform = new DoubleVector3();
        appearanceFactory.fillTransform(capturedTransform, scratch, xform, null);
        DoubleVector3 originalTransform = new DoubleVector3(capturedTransform);
        RuntimeConfig config = appearanceFactory.getConfig();
        if (bounds != null) {
            // The results are stored crosswise by name: findHandle goes to the overlay vertex
            // slot, findVertex to the scene vertex, findEdge to the scene edge and findFace to the
            // scene face.
            int second = bounds.findEdge(x, y, appearanceFactory, probeOrigin, tolerance);
            int firstValue = bounds.findVertex(x, y, appearanceFactory, probeOrigin, tolerance);
            int captured = bounds.findHandle(x, y, appearanceFactory, probeOrigin, tolerance);
            int last = bounds.findFace(x, y, config, appearanceFactory, probeOrigin, originalTransform, tolerance);
            result.pickState.setOverlayVertex(captured);
            result.pickState.setSceneVertex(firstValue);
            result.pickState.setSceneEdge(second);
            result.pickState.setSceneFace(last);
            result.pickState.setCanvas(appearanceFactory);
            if (CaptureSource.debugEnabled) {
                // Logs the pick state when something was found and Hit's string table exists;
                // otherwise it falls through and logs the miss line.
                sourceLog:
                {
                    if (result.pickState.hasAny()) {
                        Log.logger.error("" + x + messages[3] + y + messages[5] + result.pickState.toString());
                        if (empty != null) {
                            break sourceLog;
                        }
                    }

                    Log.logger.error("" + x + messages[4] + y + messages[8]);
                }
            }
        }

        Hit best = null;
        if (model != null) {
            long tForm = System.currentTimeMillis();
            // The model's own hit test runs inside the readLock timer; a call over 200 ms is also
            // logged as an error.
            try (TimingScope scope = readLock.begin()) {
                best = model.pickAt(x, y, scopeFilter, skipPartitions, false, 0, true);
            }

            if (System.currentTimeMillis() - tForm > 200L) {
                Log.logger.error(model.getDescription() + messages[0] + Log.formatElapsed(tForm));
            }
        }

        result.setPrimaryItem(best);
        DoublePoint3 sourceShape = best != null ? best.getShape() : null;
        // With no model hit kf stays infinite, so every finite distance passes the "targetDistance
        // < kf + margin" test in the scan.
        double kf = Double.POSITIVE_INFINITY;
        if (sourceShape != null) {
            kf = Distances.between((Coordinate) probeOrigin, (Coordinate) sourceShape);
        }

        List<Hit> entries = result.getItems();
        // When the model hit is an octree context whose tag is a PointCloudImport, a synthetic
        // ITEM hit with tag and source swapped is added, so the import itself can be a candidate.
        if (best != null && best.getPayload() == Payload.OCTREE_CONTEXT && best.tag instanceof PointCloudImport) {
            Hit synthetic = new Hit(best);
            synthetic.setPayload(best.tag, Payload.ITEM);
            synthetic.tag = best.getSource();
            entries.add(synthetic);
        }

        DoublePoint3 bestShape = null;
        Object bestTag = null;
        boolean bestGood = false;
        boolean bestJoined = false;
        boolean haveRealBest = false;
        boolean haveNode = false;
        boolean haveOwner = false;
        double margin = 0.1;
        // PickFilter keeps point cloud imports out of pickAll, so such an import enters the list
        // only through the synthetic hit above.
        List<Hit> extra = pickAll(x, y, appearanceFactory, new PickFilter(model), tolerance);
        if (!CollectionUtil.isEmpty(extra)) {
            entries.addAll(extra);
        }

        // Sorting nearest first makes "first qualifying entry" below mean the nearest qualifying
        // one.
        Hit.sortByDistance(entries, probeOrigin);
        long tLoop = System.currentTimeMillis();
        double bestPrimaryApps = Double.POSITIVE_INFINITY;

        for (Hit entry : entries) {
            PointState point = entry.getNode();
            if (point == null && empty != null) {
                continue;
            }

            Object targetTag = entry.getSource();
            Object userTag = entry.tag;
            // Unless metadata is wanted, hits on bounds itself or, when bounds is an ItemNode, on
            // its owner are skipped.
            if (!includeMetadata && matchesTarget(bounds, targetTag) && empty != null) {
                continue;
            }

            // buildResult always returns an annotation, possibly empty, so current is never null
            // here.
            Annotation current = buildResult(targetTag, point, probeOrigin, bounds, includeMetadata, requireTags, scale, appearanceFactory);
            if (current != null) {
                current.userData = userTag;
                current.scene = appearanceFactory;
            }

            // The first candidate that has any shape fills the result's shape as a fallback; a
            // chosen secondary target overwrites it later.
            if (current.hasShape() && !result.hasShape()) {
                result.setShape(current.getShape());
            }

            if (current.tag != null && current.tag == bounds && current.userData != current.tag) {
                result.pickState.setDetail(current.userData);
            }

            Object targetC = current.tag;
            // Three roles: inApps for selectable targets with a shape, rootApps for non-selectable
            // Node7 targets other than LegacyOwner, and ownerApps for non-selectable LegacyOwner
            // targets.
            boolean inApps = current.locked && current.hasShape() && targetC != null;
            if (!includeMetadata && inApps) {
                inApps = targetC != bounds;
            }

            boolean rootApps = !current.locked && current.hasShape() && targetC != null && targetC instanceof Node7 && !(targetC instanceof LegacyOwner);
            LegacyOwner viewObject = targetC instanceof LegacyOwner ? (LegacyOwner) targetC : null;
            boolean ownerApps = !current.locked && current.hasShape() && viewObject != null;
            // The margin comes from the target node, defaulting to 0.1; the value from the last
            // scanned entry is reused after the loop.
            margin = targetC instanceof Node7 ? ((Node7) targetC).getMargin(0.1) : 0.1;
            double targetDistance = Double.POSITIVE_INFINITY;
            if (current.getShape() != null) {
                targetDistance = Distances.between((Coordinate) probeOrigin, (Coordinate) current.getShape());
                // With no string table the distance is forced to infinity, so only the other
                // clauses of the scope test can admit the entry.
                if (empty == null) {
                    targetDistance = Double.POSITIVE_INFINITY;
                }
            }

            // An entry is considered when highlighted, within kf plus margin, in top view, an
            // owner in POV view, or carrying bounds; e.g. kf = 3.0, margin 0.1: a target at 3.05
            // passes, one at 3.2 needs another clause.
            boolean vScope = result.highlighted || targetDistance < kf + margin || model != null && model.getMeasure() == Measure2.TOP_VIEW || model != null && model.getMeasure() == Measure2.POV && ownerApps || current.bounds != null;
            if (!vScope && empty != null) {
                continue;
            }

            // The first inApps candidate is always taken. A later one replaces it only while no
            // dirty choice has been made, and only if it is dirty and within five times the larger
            // of the first distance and 1; e.g. a first distance of 0.4 gives a limit of 5.0, and
            // 2.0 gives 10.0.
            if (!bestJoined && inApps && (!haveRealBest || targetDistance < 5.0 * Math.max(bestPrimaryApps, 1.0)) && (current.dirty || !haveRealBest)) {
                bestShape = current.getShape();
                bestTag = current.tag;
                if (current.bounds != null) {
                    bestGood = true;
                }

                result.setShape(bestShape);
                result.legacyTextA = bestTag;
                result.visible = bestGood;
                result.label = current.label;
                result.dirty = current.dirty;
                bestJoined = current.dirty;
                haveRealBest = true;
                // bestPrimaryApps is fixed at the distance of the first accepted candidate and
                // never updated afterwards.
                if (bestPrimaryApps == Double.POSITIVE_INFINITY) {
                    bestPrimaryApps = targetDistance;
                }

                result.setSecondaryItem(entry);
            }

            // Only the nearest non-selectable Node7 and the nearest non-selectable owner are
            // recorded; later ones are ignored.
            if (!haveNode && rootApps) {
                result.legacyTextB = current.tag;
                result.startPoint = current.getShape();
                haveNode = true;
            }

            if (!haveOwner && ownerApps) {
                result.legacyOwner = viewObject;
                result.endPoint = current.getShape();
                result.extra = current.userData;
                haveOwner = true;
            }
        }

        if (System.currentTimeMillis() - tLoop > 100L) {
            Log.logger.error(messages[13] + Log.formatElapsed(tLoop));
        }

        // No secondary target was found, so the result is marked dirty.
        if (bestShape == null) {
            result.dirty = true;
        }

        if (System.currentTimeMillis() - ts > 1000L) {
            Log.logger.error(messages[12] + Log.formatElapsed(ts));
        }

        // Without fullProbe the scan result is returned as is; otherwise a secondary target equal
        // to bounds drops the model hit, and with no model shape nothing more is done.
        if (!fullProbe) {
            return result;
        } else if (bestShape != null && bestTag == bounds) {
            if (CaptureSource.debugEnabled) {
                Log.logger.debug(messages[1] + bounds.getLabel() + messages[6]);
            }

            result.setPrimaryItem((Hit) null);
            return result;
        } else if (sourceShape == null) {
            return result;
        } else {
            DoublePoint3 outT;
            if (bestShape == null) {
                outT = sourceShape;
                result.dirty = true;
            } else if (bestGood) {
                outT = bestShape;
                result.setPrimaryItem((Hit) null);
            } else {
                outT = bestShape;
                double d1 = Distances.between((Coordinate) probeOrigin, (Coordinate) bestShape);
                // The secondary target stays unless the model hit is nearer by more than the
                // margin, outside top view and not highlighted; e.g. kf = 1.0, d1 = 1.5, margin
                // 0.1: 1.0 < 1.4, so the model hit wins.
                if (result.highlighted || !(kf < d1 - margin) || model == null || model.getMeasure() == Measure2.TOP_VIEW) {
                    result.setPrimaryItem((Hit) null);
                } else {
                    // outT is the bestShape object, so this writes the model shape into it in
                    // place before clearing the secondary choice.
                    outT.set(sourceShape);
                    result.legacyTextA = null;
                    result.dirty = true;
                    result.setSecondaryItem((Hit) null);
                    if (empty == null) {
                        result.setPrimaryItem((Hit) null);
                    }
                }
            }

            result.setShape(outT);
            if (CaptureSource.debugEnabled) {
                Log.logger.debug(messages[2]);
            }

            return result;
        }
    }

    /**
     * True when both are equal, including both null, or when bounds is an ItemNode whose owner
     * equals the target; a null target with non-null bounds gives false.
     */
    public static boolean matchesTarget(Archive bounds, Object targetItem) {
        if (Objects.equals(bounds, targetItem)) {
            return true;
        } else if (targetItem == null) {
            return false;
        } else {
            return !(bounds instanceof ItemNode) ? false : targetItem.equals(((ItemNode) bounds).getOwner());
        }
    }

    /**
     * Returns the legacy owner directly when the scene has no config, or when the config's
     * fallback exists and its key differs from the key of the owner's owner. Otherwise it returns
     * the first Node7 among the annotation's collected nodes, or null if there is none.
     */
    public static Node7 selectTarget(Annotation result, AppearanceFactory scene) {
        Node7 outItem = null;
        if (result.legacyOwner != null) {
            if (scene.getConfig() == null) {
                return result.legacyOwner;
            }

            if (scene.getConfig().getFallback() != null && !result.legacyOwner.getOwner().getKey().equals(scene.getConfig().getFallback().getKey())) {
                return result.legacyOwner;
            }
        }

        List<Archive> targets = result.collectNodes();
        List<Node7> all = collectTargets(targets);
        if (!CollectionUtil.isEmpty(all) && all.size() > 0) {
            outItem = all.get(0);
        }

        return outItem;
    }

    /**
     * Keeps the Node7 entries of targets in their original order; a null list gives an empty list.
     */
    public static List<Node7> collectTargets(List<Archive> targets) {
        String[] empty = Hit.getStringTable();
        List<Node7> all = new ArrayList<>();
        if (targets != null) {
            Iterator<Archive> iterator = targets.iterator();
            // Alternates between checking for a next element and consuming it
            boolean checkNext = empty != null;

            while (true) {
                if (checkNext) {
                    if (!iterator.hasNext()) {
                        return all;
                    }

                    checkNext = false;
                } else {
                    Archive target = iterator.next();
                    if (target instanceof Node7 brick) {
                        all.add(brick);
                    }

                    checkNext = true;
                }
            }
        }

        return all;
    }

    /**
     * Marks a target selectable when it is a selectable Node7; a LegacyOwner stays unselectable
     * because, with a string table present, the break skips the Node7 check. A target that is
     * neither selectable nor a Node7, or one equal to bounds when metadata is excluded, gives an
     * empty annotation. Otherwise the shape is the hit point, which fillAnnotation may replace
     * with the annotation's bounds. The result is then tagged, its locked flag set from selectable
     * and its dirty flag set.
     */
    private static Annotation buildResult(Object targetItem, @NotNull PointState point, DoublePoint3 centerPoint, Archive bounds, boolean includeMetadata, boolean requireTags, double tolerance, @NotNull AppearanceFactory scene) {
        String[] empty = Hit.getStringTable();
        boolean selectable = false;
        boolean anchor = targetItem != null && targetItem == bounds;
        resolveSelectable:
        {
            if (targetItem != null) {
                if (targetItem instanceof LegacyOwner) {
                    selectable = false;
                    if (empty != null) {
                        break resolveSelectable;
                    }
                }

                if (targetItem instanceof Node7 node) {
                    selectable = node.isSelectable();
                }
            }
        }

        Annotation result = new Annotation(scene);
        if (!selectable && !(targetItem instanceof Node7)) {
            return result;
        } else if (!includeMetadata && anchor) {
            return result;
        } else {
            result.setShape(point.getPoint3d());
            if (selectable && requireTags && targetItem instanceof Node7 && targetItem != bounds) {
                result.geometry = result.getShape();
                result.scale = tolerance;
                result.anchor = centerPoint;
                if (((Node7) targetItem).fillAnnotation(result) && result.bounds != null) {
                    result.setShape(result.bounds);
                }
            }

            result.tag = targetItem;
            result.locked = selectable;
            result.dirty = true;
            return result;
        }
    }

    /**
     * True only when the pick result has an intersection and the user node data found for its
     * object is the very same instance as annotationNode.
     */
    public static boolean isPickedBy(PickResult match, AbstractNode annotationNode) {
        if (match != null && annotationNode != null) {
            if (match.numIntersections() == 0) {
                return false;
            } else {
                AbstractNode data = SceneGraphLookup.findUserNodeData(match.getObject());
                return data == annotationNode;
            }
        } else {
            return false;
        }
    }

    @Nullable
    public static DoublePoint3 computeLocation(Candidate candidate, DoubleVector3 offset, Filter scope) {
        // A null candidate gives null; otherwise the candidate locates the offset within scope,
        // passing false as its final flag.
        return candidate == null ? null : candidate.locate(scope, offset, false);
    }

    /**
     * Where a view ray from a located camera meets the ground: the ray leaves the locator's position (in its own frame)
     * along the direction and is cut by the level plane through the frame's origin (its normal is the up vector).
     * Null when no layer is picked, or the ray does not reach the ground within MAX_DISTANCE.
     */
    @Nullable
    public static DoublePoint3 intersect(Candidate locator, DoubleVector3 direction, PickLayer layer) {
        if (locator == null || direction == null || layer == PickLayer.NONE || locator.getPosition() == null) {
            return null;
        }
        final geom.FloatVector3 up = Distances.upVector();
        final DoublePoint3 origin = locator.getPosition();
        // along is the direction's component on the up vector and height is the origin's height
        // above the level plane through the frame's origin.
        final double along = direction.x * up.x + direction.y * up.y + direction.z * up.z;
        final double height = origin.x * up.x + origin.y * up.y + origin.z * up.z;
        // A direction parallel to the ground never meets it.
        if (along == 0) {
            return null;
        }
        // Solves height + t * along = 0; e.g. with up (0,0,1), origin height 10 and direction
        // (0,0,-1): along -1, t = 10, and the result lies at height 0.
        final double t = -height / along;
        // A negative t means the ground is behind the ray; the cap uses t times the direction's
        // length, so rescaling the direction does not change the cutoff.
        if (t < 0 || t * Math.sqrt(direction.lengthSquared()) > MAX_DISTANCE) {
            return null;
        }
        return new DoublePoint3(origin.x + t * direction.x, origin.y + t * direction.y, origin.z + t * direction.z);
    }

    /** A point given in frame from, in the coordinates of frame to (a campaign's). */
    public static DoublePoint3 computeLocation(DoublePoint3 point, Options2 from, Options2 to) {
        return point == null ? null : AppContext4.convertPoint(point, from, to);
    }

    /** A point given in the campaign's frame, in the coordinates of frame to. */
    public static DoublePoint3 computeLocationInCampaign(DoublePoint3 point, Campaign campaign, Options2 to) {
        return computeLocation(point, campaign, to);
    }

    /**
     * When the candidate's campaign differs from scope, the offset is transformed by the
     * scope-to-campaign matrix into a new vector; with no matrix it is used unchanged. The result
     * comes from computeLocation with preferredPosition as the scope.
     */
    public static DoublePoint3 computeLocationInFrame(Candidate candidate, DoubleVector3 offset, Options2 scope, PointFormat preferredPosition) {
        Campaign campaign1 = candidate.getCampaign();
        DoubleVector3 vec;
        if (campaign1 != scope) {
            Matrix4 matrix = AppContext4.current().getTransform(scope, campaign1);
            if (matrix != null) {
                vec = new DoubleVector3(offset);
                matrix.transform(vec);
                offset = vec;
            }
        }

        return computeLocation(candidate, offset, preferredPosition);
    }

    /**
     * Merges scene-collected visible hits, gathered only once initialized is set, with the canvas
     * ray pick taken under the writeLock timer. A canvas hit is kept when it has an intersection,
     * has user data and that user data is not SceneTags.IGNORED. It becomes a Hit at the scene
     * point, tagged with the user data and given an ITEM payload when user node data exists. When
     * the canvas pick gives null, only the scene hits are returned.
     */
    @SneakyThrows
    private static List<Hit> pickAll(int x, int y, @NotNull AppearanceFactory scene, @Nullable Predicate<EntityFilter> filter, double tolerance) {
        List<Hit> results = new ArrayList<>();
        String[] empty = Hit.getStringTable();
        CaptureSource model = scene.getCapture();
        System.currentTimeMillis();
        if (initialized) {
            List<Hit> entries = scene.getScene(null).collectVisible(x, y, model, filter, tolerance, false);
            if (!CollectionUtil.isEmpty(entries)) {
                results.addAll(entries);
            }
        }

        System.currentTimeMillis();
        System.currentTimeMillis();
        PickResult[] picked;
        try (TimingScope scope = writeLock.begin()) {
            PickCanvas pickCanvas = scene.getPickCanvas();
            // The tolerance must be set on the shared canvas before the pick, since pickResults
            // reads its state.
            pickCanvas.setTolerance((float) tolerance);
            picked = pickResults(x, y, pickCanvas);
        }

        System.currentTimeMillis();
        if (picked == null) {
            return results;
        }

        for (PickResult result : picked) {
            if (result != null && (result.numIntersections() != 0 || empty == null)) {
                Node node = result.getObject();
                AbstractNode nodeData = SceneGraphLookup.findUserNodeData(node);
                Object userData = SceneGraphLookup.findUserData(node);
                if (userData != null && (!(userData instanceof String) || !userData.equals(SceneTags.IGNORED) || empty == null)) {
                    DoublePoint3 point = scene.toPoint(result);
                    if (point != null || empty == null) {
                        Hit hit = new Hit(new Segment(point));
                        if (nodeData != null) {
                            hit.setPayload(nodeData, Payload.ITEM);
                        }

                        hit.tag = userData;
                        results.add(hit);
                    }
                }
            }
        }

        return results;
    }

    private static Exception unwrap(Exception e) {
        return e;
    }

    // Decodes the message table, then sets up the timers
    static {
        String[] decoded = new String[15];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = '9';
        int pos = -1;
        int key = 86;
        boolean lastPart = false;

        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            // Each pass takes chunkLength characters after the marker at pos; the character right
            // after a chunk gives the next chunk's length.
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 41;
                        break;
                    case 1:
                        mask = 9;
                        break;
                    case 2:
                        mask = 110;
                        break;
                    case 3:
                        mask = 61;
                        break;
                    case 4:
                        mask = 94;
                        break;
                    case 5:
                        mask = 107;
                        break;
                    default:
                        mask = 89;
                        break;
                }

                // Each character is XORed with the key combined with a mask that cycles through
                // seven values by position.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < length) {
                chunkLength = data.charAt(pos);
                continue;
            }

            // After the first data string is used up, a second one is read with its own key and
            // starting length; the end of that one stops the loop.
            if (lastPart) {
                break;
            }

            data = "";
            length = data.length();
            chunkLength = '1';
            pos = -1;
            key = 15;
            lastPart = true;
        }

        // messages must be assigned before the timers are created, since their names are taken
        // from entries 11 and 14.
        messages = decoded;
        initialized = true;
        scaleFactor = 0.02;
        zoomFactor = 0.01;
        readLock = SampleTimer.create(messages[11], 1000, false);
        writeLock = SampleTimer.create(messages[14], 1000, false);
    }
}
