/*
 * Builds Java 3D scene nodes for rectangles and polygons whose look depends on a handle state,
 * derives frames from four-corner lists, fits frames to image contours and measures how two fitted
 * edges sit against each other. The static initializer fills lookupStrings, whose entries are used
 * as appearance keys, measurement names, polyline stage keys and log text. The shared cache array
 * decides, in the drawing methods, whether a selected shape gets only an outline instead of a fill
 * and whether hovering can override selection. Corner lists follow the order built by
 * makeRectanglePoints and are read by index through first to fourth. The two contour-fitting entry
 * points render points, fit a plane in computeImageFrame, then let createProjectedFrame rewrite
 * the caller's corner list and overwrite the target frame.
 */
package unnamed;

import annotations.NotNull;

import geom.Coordinate;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Matrix4;
import geom.Point2;
import geom.Vector3;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.utils.geometry.Cone;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * Drawing utilities that build polygons, shapes, lines, frames, and related 3D geometry from point sets.
 */
public class ShapeBuilder {

    /**
     * Shared through setCache/getCache and read by the drawing methods: when non-null, a selected
     * shape whose outline was created gets no fill, and hovering no longer overrides the selected
     * state.
     */
    private static Flags4[] cache;

    /**
     * Table of 20 entries filled once by the static initializer; every method here reads it only
     * by fixed index.
     */
    private static final String[] lookupStrings;

    static {
        // Decoded strings go into slots in order of appearance, so an entry's index is its
        // position in the packed data; the array holds at most 20.
        String[] decoded = new String[20];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = 4;
        int position = -1;
        setCache(new Flags4[4]);
        // Decodes the string table; every part is preceded by its length, a second table follows the first
        outer:
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            // Each table has its own key: 61 for parts of the first table, 68 for parts of the
            // second, set again before each second-table part.
            int key = 61;
            // The pre-increment skips the length character that precedes the part; the end index
            // uses the length read just before.
            String part = data.substring(++position, position + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int index = 0;
                do {
                    int mask;
                    // The mask repeats with a period of seven characters, so characters at indexes
                    // 0, 7, 14 and so on use the same mask.
                    switch (index % 7) {
                        case 0:
                            mask = 86;
                            break;
                        case 1:
                            mask = 123;
                            break;
                        case 2:
                            mask = 32;
                            break;
                        case 3:
                            mask = 45;
                            break;
                        case 4:
                            mask = 30;
                            break;
                        case 5:
                            mask = 44;
                            break;
                        default:
                            mask = 10;
                            break;
                    }
                    // Each character is XORed with the table key combined with the position mask;
                    // applying the same XOR again would restore the packed form.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                // Interning makes each decoded entry the canonical instance of that string, so
                // identical entries share one object.
                decoded[count++] = new String(chars).intern();
                position += partLength;
                // Stage -1 marks the first table and stage 0 the second; after each part the
                // position sits on the next length character or past the end.
                if (stage == 0) {
                    if (position >= dataLength) {
                        break outer;
                    }
                    partLength = data.charAt(position);
                } else {
                    // While the first table has more parts, the outer loop restarts, which resets
                    // the key to 61 and the stage to -1 for the next part.
                    if (position < dataLength) {
                        partLength = data.charAt(position);
                        continue outer;
                    }
                    // When the first table runs out, decoding switches to the second table,
                    // starting with a part length of seven and the position reset so the next
                    // pre-increment reads from its start.
                    data = "";
                    dataLength = data.length();
                    partLength = 7;
                    position = -1;
                }
                key = 68;
                part = data.substring(++position, position + partLength);
                stage = 0;
            }
        }
        lookupStrings = decoded;
    }

    /**
     * Measures contact pair.
     */
    public static Settings3 measureContactPair(Transform frameA, Transform transform,
                                               Transform frameB, Transform transform2,
                                               double width1, double height1,
                                               double scaleFactor, double length,
                                               Campaign transaction) {
        // Returns null when any frame or the campaign is missing, and likewise when either edge
        // fit finds nothing or is invalid, so callers must handle a null result.
        if (frameA == null || transform == null || frameB == null || transform2 == null || transaction == null) {
            return null;
        }
        // Each edge is fitted from a pair of frames with its own width; the first edge's plane and
        // frame later serve as the reference for every measurement.
        EdgeFit edge1 = new EdgeFit(frameA, frameB, width1, transaction);
        if (!edge1.found || !edge1.valid) {
            return null;
        }
        EdgeFit edge2 = new EdgeFit(transform, transform2, scaleFactor, transaction);
        if (!edge2.found || !edge2.valid) {
            return null;
        }

        Settings3 toReturn = new Settings3();

        // Angle between the normals of the two edges, the second one flipped to face the first
        DoubleVector3 normalA = edge1.normal;
        DoubleVector3 normalB = edge2.normal;
        // Flipping the second normal when the dot product is negative makes the dot product
        // non-negative, so for unit normals the angle from acos lies between 0 and π/2 whichever
        // way the fits oriented them.
        if (Distances.dot((Vector3) normalB, (Vector3) normalA) < 0.0) {
            normalB = new DoubleVector3(normalB);
            normalB.negate();
        }
        double angle = Math.acos(Distances.dot((Vector3) normalA, (Vector3) normalB));
        // Every measurement is stored under a name built from a lookup entry, with -1 indexes and
        // all flags off.
        toReturn.put(ParsedName.buildName(lookupStrings[14], -1, -1, false, false, false, false, false), angle);

        // Offset: largest distance of the second edge's corners from the first edge's plane
        double maxOffset = Math.max(Math.abs(edge1.plane.distanceTo((Coordinate) edge2.thirdCorner) + 0.5 * width1),
                Math.abs(edge1.plane.distanceTo((Coordinate) edge2.secondCorner) + 0.5 * width1));
        // Each corner's signed distance to the first plane is shifted by half of width1 before
        // taking the absolute value; for distances -0.3 and 0.1 with width1 2 this gives 0.7 and
        // 1.1, so 1.1 is stored.
        toReturn.put(ParsedName.buildName(lookupStrings[7], -1, -1, false, false, false, false, false), maxOffset);

        // Differences between center and corner distances, measured in the first edge's frame
        Transform frameA2 = edge1.frame;
        // coordinateOf gives a single coordinate in the first edge's frame, so each distance is
        // the absolute difference of the two edges' values for the same corner.
        double firstCornerDistance = Math.abs(frameA2.coordinateOf(edge1.firstCorner) - frameA2.coordinateOf(edge2.firstCorner));
        double firstCenterDistance = Math.abs(frameA2.coordinateOf(edge1.firstCenter) - frameA2.coordinateOf(edge2.firstCenter));
        // The value stored is the center gap minus the corner gap for the same index; for a center
        // gap of 0.4 and a corner gap of 0.1 it is 0.3.
        toReturn.put(ParsedName.buildName(lookupStrings[10], -1, -1, false, false, false, false, false), firstCenterDistance - firstCornerDistance);
        double secondCornerDistance = Math.abs(frameA2.coordinateOf(edge1.secondCorner) - frameA2.coordinateOf(edge2.secondCorner));
        double secondCenterDistance = Math.abs(frameA2.coordinateOf(edge1.secondCenter) - frameA2.coordinateOf(edge2.secondCenter));
        toReturn.put(ParsedName.buildName(lookupStrings[1], -1, -1, false, false, false, false, false), secondCenterDistance - secondCornerDistance);
        double thirdCornerDistance = Math.abs(frameA2.coordinateOf(edge1.thirdCorner) - frameA2.coordinateOf(edge2.thirdCorner));
        double thirdCenterDistance = Math.abs(frameA2.coordinateOf(edge1.thirdCenter) - frameA2.coordinateOf(edge2.thirdCenter));
        toReturn.put(ParsedName.buildName(lookupStrings[11], -1, -1, false, false, false, false, false), thirdCenterDistance - thirdCornerDistance);

        // Centroid shift along the averaged direction of both edges
        DoubleVector3 dirA = edge1.direction;
        DoubleVector3 dirB = edge2.direction;
        // Summing the two edge directions and normalizing gives the mean direction along which the
        // center offsets are projected.
        DoubleVector3 avgDir = new DoubleVector3(dirA.x + dirB.x, dirA.y + dirB.y, dirA.z + dirB.z);
        avgDir.normalize();
        double thirdCenterProjection = Distances.dot((Vector3) Distances.difference((Coordinate) edge1.thirdCenter, (Coordinate) edge2.thirdCenter), (Vector3) avgDir);
        double secondCenterProjection = Distances.dot((Vector3) Distances.difference((Coordinate) edge1.secondCenter, (Coordinate) edge2.secondCenter), (Vector3) avgDir);
        // Only the larger absolute projection of the third and second center offsets is kept, so a
        // shift of -0.5 and one of 0.2 give 0.5.
        double maxCentroidShift = Math.max(Math.abs(thirdCenterProjection), Math.abs(secondCenterProjection));
        toReturn.put(ParsedName.buildName(lookupStrings[6], -1, -1, false, false, false, false, false), maxCentroidShift);
        return toReturn;
    }

    /**
     * Adds polygon nodes.
     */
    public static boolean addPolygonNodes(BranchGroup parentNode, Transform frame,
                                          Transform tolerances, double length1,
                                          double length2, double length3,
                                          double width, double height,
                                          double offsetX, AppearanceFactory appearanceCreator,
                                          boolean useLineMode, boolean showFrontLabel,
                                          boolean showSideLabel, boolean showTopLabel,
                                          boolean showDirectionArrow, String shapeLabel,
                                          boolean wantsPerspectiveStyle, boolean selectedState,
                                          boolean hoveredState, int axisOrTopFlag,
                                          Color colorState, int styleOrTransform,
                                          String shader, int mappingDirection) {
        // Reading the cache once keeps all state decisions in this call consistent with one
        // snapshot of the shared array.
        Flags4[] flags4Array = ShapeBuilder.getCache();
        if (frame == null) {
            return false;
        }
        boolean anyContentAdded = false;

        HandleState state = HandleState.UNSELECTED;
        if (selectedState) {
            state = HandleState.SELECTED;
        }
        // Hovering overrides selection only when the shape is not selected or when no cache is
        // set; with a cache set, a selected shape stays selected.
        if (hoveredState && (!selectedState || flags4Array == null)) {
            state = HandleState.HOVERED;
        }
        // The appearance key picks one of two table entries; only a flag of 1 selects the
        // alternative.
        String appearanceKey = lookupStrings[13];
        if (axisOrTopFlag == 1) {
            appearanceKey = lookupStrings[5];
        }
        List<FloatPoint3> topRect = frame.rectanglePoints(0.0, 0.0, 0.0, length1, length2);
        // This base color always comes from the unselected state, so the outline lines below keep
        // one color whatever the handle state.
        Color uniformColor = AppearanceStyles.colorOf(AppearanceFactory.build(HandleState.UNSELECTED, false, appearanceKey, null, appearanceCreator));

        if (tolerances != null) {
            List<FloatPoint3> bottomRect = tolerances.rectanglePoints(0.0, 0.0, 0.0, width, height);

            // The bottom rectangle is built only when tolerances exist; everything inside this
            // block draws it or an extra line along it.
            if (showSideLabel) {
                LineDrawer.drawOutline(parentNode, bottomRect, colorState, styleOrTransform, appearanceKey, showDirectionArrow, true, appearanceCreator, selectedState, hoveredState, false, shapeLabel);
                anyContentAdded = true;
            }
            boolean drawFill = true;
            if (selectedState) {
                boolean drawOutline = true;
                // shader is dereferenced here whenever the shape is selected and tolerances exist,
                // so it must be non-null in that case.
                if (shader.equals(lookupStrings[0])) {
                    drawOutline = false;
                    drawFill = false;
                    // An offsetX of zero skips the extra line entirely and leaves both the outline
                    // and the fill off for this shader key.
                    if (offsetX != 0.0) {
                        List<FloatPoint3> rightRect = tolerances.rectanglePoints(0.0, 0.0, 0.0, width, offsetX);
                        LineAttributes lineAtts = AppearanceFactory.createAppearance(state, appearanceKey, shapeLabel, false, null, colorState, appearanceCreator, false).getLineAttributes();
                        // A line width of 3 is used when the created appearance has no line
                        // attributes.
                        float thickness = lineAtts != null ? lineAtts.getLineWidth() : 3.0f;
                        Shape3D lineShape = LineDrawer.createLine(rightRect, true, showDirectionArrow, 0.0f, AppearanceStyles.colorToVector(uniformColor), thickness, 1);
                        if (lineShape != null) {
                            parentNode.addChild(lineShape);
                        }
                        anyContentAdded = true;
                        // Without a cache, the extra line does not replace the usual outline and
                        // fill; both are switched back on.
                        if (flags4Array == null) {
                            drawOutline = true;
                            drawFill = true;
                        }
                    }
                }
                if (drawOutline) {
                    LineAttributes lineAttributes = AppearanceFactory.createAppearance(state, appearanceKey, shapeLabel, false, null, colorState, appearanceCreator, false).getLineAttributes();
                    float lineWidth = lineAttributes != null ? lineAttributes.getLineWidth() : 3.0f;
                    Shape3D lineShape = LineDrawer.createLine(bottomRect, true, showDirectionArrow, 0.0f, AppearanceStyles.colorToVector(uniformColor), lineWidth, 0);
                    // A failed line creation also cancels the fill; a created line cancels the
                    // fill only when a cache is set.
                    if (lineShape == null) {
                        drawFill = false;
                    } else {
                        lineShape.setCapability(12);
                        parentNode.addChild(lineShape);
                        anyContentAdded = true;
                        if (flags4Array != null) {
                            drawFill = false;
                        }
                    }
                }
            }
            // The fill is a separate Shape3D whose pickability follows showDirectionArrow, using
            // the state-dependent appearance.
            if (drawFill) {
                Appearance appToUse = AppearanceFactory.createAppearance(state, appearanceKey, shapeLabel, false, null, colorState, appearanceCreator, wantsPerspectiveStyle);
                GeometryArray geomRect = ShapeFactory.buildGeometry(bottomRect);
                Shape3D shapeRectBottom = new Shape3D();
                shapeRectBottom.setCapability(12);
                shapeRectBottom.setPickable(showDirectionArrow);
                shapeRectBottom.setAppearance(appToUse);
                shapeRectBottom.setGeometry(geomRect);
                parentNode.addChild(shapeRectBottom);
                anyContentAdded = true;
            }
            if (showTopLabel) {
                addPolylineNode(parentNode, bottomRect, state, appearanceKey, false, true, true, shapeLabel, colorState, appearanceCreator);
                anyContentAdded = true;
            }
        }
        // The top rectangle is only drawn in line mode and needs at least three points to form a
        // polygon.
        if (useLineMode && topRect != null && topRect.size() >= 3) {
            if (showFrontLabel) {
                // The arrow length is 0.3 times the mean of the two rectangle sides; for lengths 2
                // and 4 it is 0.3 × 3 = 0.9.
                double arrowSize = 0.3 * (length1 + length2) / 2.0;
                ShapeBuilder.addArrowhead(parentNode, appearanceCreator, frame, arrowSize, mappingDirection, ShapeBuilder.lookupStrings[16], colorState, selectedState, hoveredState, shapeLabel);
            }
            // The top rectangle gets its own fill only when there are no tolerances, that is when
            // no bottom rectangle was drawn.
            if (tolerances == null) {
                Appearance appToUse = AppearanceFactory.createAppearance(state, lookupStrings[8], shapeLabel, false, null, colorState, appearanceCreator, wantsPerspectiveStyle);
                GeometryArray geomRect = ShapeFactory.buildGeometry(topRect);
                Shape3D shapeRectTop = new Shape3D();
                shapeRectTop.setCapability(12);
                shapeRectTop.setPickable(showDirectionArrow);
                shapeRectTop.setAppearance(appToUse);
                shapeRectTop.setGeometry(geomRect);
                parentNode.addChild(shapeRectTop);
            }
            String psbStage = ShapeBuilder.lookupStrings[16];
            boolean stageInt3 = false;
            // A selected or hovered shape switches the polyline to another stage key and turns on
            // the flag passed with it.
            if (selectedState || hoveredState) {
                psbStage = ShapeBuilder.lookupStrings[9];
                stageInt3 = true;
            }
            LineDrawer.drawPolyline(parentNode, topRect, colorState, psbStage, true, true, 0.0f, stageInt3, appearanceCreator, selectedState, hoveredState, false, shapeLabel);
            anyContentAdded = true;
        }
        return anyContentAdded;
    }

    /**
     * Adds polyline node.
     */
    public static boolean addPolylineNode(BranchGroup parentNode, List<FloatPoint3> topRect, HandleState shapeRectTop, String appearanceKey, boolean usePerspectiveStyle, boolean usePolylineMode, boolean showSideLabel, String shapeLabel, Color colorState, AppearanceFactory appearanceCreator) {
        // Returns false only for an empty or missing list; after that it returns true even if no
        // shape could be created.
        if (CollectionUtil.isEmpty((Collection) topRect)) {
            return false;
        }

        Appearance app = AppearanceFactory.createAppearance(shapeRectTop, appearanceKey, shapeLabel, false, null, colorState, appearanceCreator, false);
        // With perspective style the color depends on the handle state and appearance; otherwise
        // the fixed unselected base color for the key is used.
        Shape3D shape3D = ConeFactory.createShape(topRect, 0.0, 0.0, 0.0, usePolylineMode, usePerspectiveStyle ? AppearanceFactory.colorFor(shapeRectTop, appearanceKey, colorState, app, appearanceCreator) : AppearanceStyles.colorOf(AppearanceFactory.build(HandleState.UNSELECTED, false, appearanceKey, null, appearanceCreator)), 0.0f, app, showSideLabel);
        if (shape3D != null) {
            parentNode.addChild(shape3D);
        }
        return true;
    }

    /**
     * Adds linked polygon nodes.
     */
    public static boolean addLinkedPolygonNodes(BranchGroup parentNode, List<FloatPoint3> topRect, List<FloatPoint3> bottomRect, Transform tolerances,
                                                AppearanceFactory appearanceCreator, boolean useTopRect, boolean useBottomRect, boolean useLineMode, boolean useFill, boolean showSideLabel, String branchName, boolean usePerspectiveStyle, boolean selectedState, boolean hoveredState, int directionOrTopFlag, Color colorState, int styleOrTransform) {
        boolean anyContentAdded = false;
        // Same state rules as addPolygonNodes: a non-null cache keeps selection over hover and
        // lets the outline replace the fill.
        Flags4[] cache = ShapeBuilder.getCache();
        HandleState shapeRectTop = HandleState.UNSELECTED;
        if (selectedState) {
            shapeRectTop = HandleState.SELECTED;
        }
        if (hoveredState && (!selectedState || cache == null)) {
            shapeRectTop = HandleState.HOVERED;
        }
        // Uses its own pair of table entries as appearance keys; only a flag of 1 selects the
        // alternative.
        String appearanceKey = lookupStrings[19];
        if (directionOrTopFlag == 1) {
            appearanceKey = lookupStrings[2];
        }
        Color uniformColor = AppearanceStyles.colorOf(AppearanceFactory.build(HandleState.UNSELECTED, false, appearanceKey, null, appearanceCreator));

        if (topRect != null) {
            if (useLineMode) {
                LineDrawer.drawOutline(parentNode, topRect, colorState, styleOrTransform, appearanceKey, showSideLabel, true, appearanceCreator, selectedState, hoveredState, false, branchName);
                anyContentAdded = true;
            }
            boolean drawFill = true;
            if (selectedState) {
                // Both the line appearance and the fill appearance are recolored with the
                // unselected base color after creation, so the state affects their other
                // attributes but not their color.
                Appearance appLine = AppearanceFactory.createAppearance(shapeRectTop, appearanceKey, branchName, false, null, colorState, appearanceCreator, false);
                Appearance2.applyColor(appLine, uniformColor);
                LineAttributes lineAtts = appLine.getLineAttributes();
                float thickness = lineAtts != null ? lineAtts.getLineWidth() : 3.0f;
                // The line width falls back to 3 when the appearance has no line attributes; a
                // failed line also cancels the fill.
                Shape3D lineShape = LineDrawer.createLine(topRect, true, showSideLabel, 0.0f, AppearanceStyles.colorToVector(uniformColor), thickness, 0);
                if (lineShape == null) {
                    drawFill = false;
                } else {
                    lineShape.setCapability(12);
                    parentNode.addChild(lineShape);
                    anyContentAdded = true;
                    if (cache != null) {
                        drawFill = false;
                    }
                }
            }
            if (drawFill) {
                Appearance appToUse = AppearanceFactory.createAppearance(shapeRectTop, appearanceKey, branchName, false, null, colorState, appearanceCreator, usePerspectiveStyle);
                Appearance2.applyColor(appToUse, uniformColor);
                GeometryArray geomRect = ShapeFactory.buildGeometry(topRect);
                Shape3D shapeRectBottom = new Shape3D();
                shapeRectBottom.setCapability(12);
                shapeRectBottom.setPickable(showSideLabel);
                shapeRectBottom.setAppearance(appToUse);
                shapeRectBottom.setGeometry(geomRect);
                parentNode.addChild(shapeRectBottom);
                anyContentAdded = true;
            }
            // useFill adds a further shape for the top rectangle through ConeFactory, independent
            // of whether the outline or fill above was drawn.
            if (useFill) {
                Appearance app3 = AppearanceFactory.createAppearance(shapeRectTop, appearanceKey, branchName, false, null, colorState, appearanceCreator, false);
                Appearance2.applyColor(app3, uniformColor);
                Shape3D s3 = ConeFactory.createShape(topRect, 0.0, 0.0, 0.0, true, uniformColor, 0.0f, app3, showSideLabel);
                if (s3 != null) {
                    parentNode.addChild(s3);
                }
                anyContentAdded = true;
            }
        }
        // The bottom rectangle needs useTopRect and at least three points; the arrow additionally
        // needs useBottomRect and a tolerances frame.
        if (useTopRect && bottomRect != null && bottomRect.size() >= 3) {
            if (useBottomRect && tolerances != null) {
                // Size the arrow from the bounds of the points in the local frame
                BoundingBox3 bounds = new BoundingBox3();
                for (FloatPoint3 point : bottomRect) {
                    bounds.add(tolerances.toLocal(point));
                }
                // The arrow length is 0.3 times the mean of the bounding box width and height in
                // the local frame; for a box 4 wide and 2 high it is 0.9.
                double sizeNorm = 0.3 * (bounds.width() + bounds.height()) / 2.0;
                addArrowhead(parentNode, appearanceCreator, tolerances,
                        sizeNorm, 1, lookupStrings[3],
                        colorState, selectedState, hoveredState, branchName);
            }

            // The bottom rectangle is filled only when there is no top rectangle, so the two fills
            // never overlap.
            if (topRect == null) {
                Appearance appToUse = AppearanceFactory.createAppearance(shapeRectTop, lookupStrings[18], branchName, false, null, colorState, appearanceCreator, usePerspectiveStyle);
                GeometryArray geomRect = ShapeFactory.buildGeometry(bottomRect);
                Shape3D shapeRectBottom = new Shape3D();
                shapeRectBottom.setCapability(12);
                shapeRectBottom.setPickable(showSideLabel);
                shapeRectBottom.setAppearance(appToUse);
                shapeRectBottom.setGeometry(geomRect);
                parentNode.addChild(shapeRectBottom);
            }
            String psbStage = ShapeBuilder.lookupStrings[16];
            boolean stageInt2 = false;
            if (selectedState || hoveredState) {
                psbStage = ShapeBuilder.lookupStrings[4];
                stageInt2 = true;
            }
            LineDrawer.drawPolyline(parentNode, bottomRect, colorState, psbStage, true, showSideLabel, 0.0f, stageInt2, appearanceCreator, selectedState, hoveredState, false, branchName);
            anyContentAdded = true;
        }
        return anyContentAdded;
    }

    /**
     * Looks up the key as given first and only on a miss tries the key with a fixed table prefix;
     * a stored value that is not a String makes the cast fail.
     */
    public static String lookupString(Settings3 measurements, String key) {
        String value = (String) measurements.get(key);
        if (value == null) {
            value = (String) measurements.get(lookupStrings[15] + key);
        }
        return value;
    }

    /**
     * Adds arrowhead.
     */
    public static void addArrowhead(BranchGroup parentNode, AppearanceFactory appearanceCreator, Transform tolerances,
                                    double offsetX, int scaleFactor, String shapeLabel,
                                    Color colorState, boolean selectedState, boolean hoveredState, String nameKey) {
        // Without a frame nothing is drawn and nothing is logged.
        if (tolerances == null) {
            return;
        }
        try {
            FloatPoint3 start = tolerances.getFirstPoint();
            // The shaft runs from the frame's first point along its y axis, scaled by scaleFactor
            // × offsetX; a negative factor points it the other way.
            FloatPoint3 end = Distances.offsetPoint(start, tolerances.getAxisY(), scaleFactor * offsetX);
            // Draw line
            LineDrawer.drawLine(parentNode, start, end, colorState, shapeLabel, false, 0.0f, false, appearanceCreator, selectedState, hoveredState, false, nameKey);

            // Cone as arrowhead at the end point
            float coneRadius = 0.05f * (float) offsetX;
            Appearance arrowAppearance = new Appearance();
            Material arrowMaterial = new Material();
            arrowMaterial.setDiffuseColor(AppearanceStyles.colorToVector(AppearanceFactory.colorFor(HandleState.UNSELECTED, shapeLabel, colorState, null, appearanceCreator)));
            arrowAppearance.setMaterial(arrowMaterial);
            Cone arrowCone = new Cone(coneRadius, 4.0f * coneRadius, 1, arrowAppearance);
            Transform3D arrowTransform = new Transform3D();
            // The cone is placed by a matrix built from the shaft's end point and the frame's
            // three axes.
            arrowTransform.set(Transforms.frameMatrix(end, tolerances.getAxisX(), tolerances.getAxisY(), tolerances.getAxisZ()));
            TransformGroup arrowTransformGroup = new TransformGroup(arrowTransform);
            arrowTransformGroup.addChild(arrowCone);
            parentNode.addChild(arrowTransformGroup);
        } catch (Exception addNodeException) {
            String cageName = "";
            if (appearanceCreator.getCapture() != null && appearanceCreator.getCapture().getName() != null) {
                cageName = appearanceCreator.getCapture().getName();
            }
            Log.logger.error(lookupStrings[12] + cageName + lookupStrings[17]);
        }
    }

    /**
     * Computes rectangle points with optional leading offset.
     */
    public static List<FloatPoint3> makeRectanglePoints(Transform frame, double sx, double sy, double yOffset) {
        // The x extent is widened by yOffset on each side, while the y extent grows only on the
        // positive side; for sx 4, sy 2 and yOffset 0.5 the corners are (-2.5,-1), (2.5,-1),
        // (2.5,1.5) and (-2.5,1.5).
        double localX = sx + 2.0 * yOffset;
        List<FloatPoint3> rectanglePoints = new ArrayList<>();

        DoublePoint3 topLeft = new DoublePoint3(-0.5 * localX, -0.5 * sy, 0.0);
        // Without a frame the corners stay in local coordinates; with one each corner is mapped
        // through it before conversion to float.
        rectanglePoints.add(new FloatPoint3(frame != null ? frame.transformPoint(topLeft) : topLeft));

        DoublePoint3 bottomLeft = new DoublePoint3(0.5 * localX, -0.5 * sy, 0.0);
        rectanglePoints.add(new FloatPoint3(frame != null ? frame.transformPoint(bottomLeft) : bottomLeft));

        DoublePoint3 bottomRight = new DoublePoint3(0.5 * localX, 0.5 * sy + yOffset, 0.0);
        rectanglePoints.add(new FloatPoint3(frame != null ? frame.transformPoint(bottomRight) : bottomRight));

        DoublePoint3 topRight = new DoublePoint3(-0.5 * localX, 0.5 * sy + yOffset, 0.0);
        rectanglePoints.add(new FloatPoint3(frame != null ? frame.transformPoint(topRight) : topRight));

        return rectanglePoints;
    }

    /** The corners of a rectangle made by {@link #makeRectanglePoints}, in its order, each as a point of its own. */
    public static FloatPoint3 firstCorner(List<FloatPoint3> corners) {
        // Each call returns a new point, so changing the result leaves the list unchanged, unlike
        // first to fourth.
        return new FloatPoint3(corners.get(0));
    }

    public static FloatPoint3 secondCorner(List<FloatPoint3> corners) {
        return new FloatPoint3(corners.get(1));
    }

    public static FloatPoint3 thirdCorner(List<FloatPoint3> corners) {
        return new FloatPoint3(corners.get(2));
    }

    public static FloatPoint3 fourthCorner(List<FloatPoint3> corners) {
        return new FloatPoint3(corners.get(3));
    }

    public static Transform createFrame(@NotNull List<FloatPoint3> topRect, double sy) {
        // A list of three or fewer points yields null; four points are needed, and only the first
        // three define the axes and origin.
        if (topRect.size() <= 3) {
            return null;
        }

        FloatPoint3 topLeft = first(topRect);
        FloatPoint3 topRight = second(topRect);
        FloatPoint3 bottomRight = third(topRect);
        fourth(topRect);

        // The x axis runs from the first point to the second and the y axis from the second to the
        // third, matching the corner order of makeRectanglePoints.
        FloatVector3 xAxis = Distances.vectorBetween(topLeft, topRight);
        FloatVector3 yAxis = Distances.vectorBetween(topRight, bottomRight);

        Transform frame = new Transform();
        frame.setFrame(xAxis, yAxis, true, true);

        // Origin: midpoint of the first and third point, moved along the y axis by half the given length
        frame.setOriginFromFloat((Tuple3f) Distances.offsetPoint(Distances.midpoint(topLeft, bottomRight), yAxis, -0.5 * sy));

        return frame;
    }

    /**
     * Returns first point in rectangle points.
     */
    public static FloatPoint3 first(@NotNull List<FloatPoint3> rectPoints) {
        // Returns the stored element itself, so changing it changes the list; the list must hold
        // at least one point.
        return rectPoints.get(0);
    }

    /**
     * Returns second point in rectangle points.
     */
    public static FloatPoint3 second(@NotNull List<FloatPoint3> rectPoints) {
        // Same sharing as first; the list must hold at least two points.
        return rectPoints.get(1);
    }

    /**
     * Returns third point in rectangle points.
     */
    public static FloatPoint3 third(@NotNull List<FloatPoint3> rectPoints) {
        // Same sharing as first; the list must hold at least three points.
        return rectPoints.get(2);
    }

    /**
     * Returns fourth point in rectangle points.
     */
    public static FloatPoint3 fourth(@NotNull List<FloatPoint3> rectPoints) {
        // Same sharing as first; the list must hold at least four points.
        return rectPoints.get(3);
    }

    /**
     * Computes image rectangle frame.
     */
    public static boolean fitImageContour
            (BufferedImage pixels, double contrastThreshold,
             Transform imageFrame, double yOffset,
             Transform scanner, List<FloatPoint3> rectPoints,
             double sx, double sy,
             double adjustColor, Point2 start, Point2 end) {
        // Returns false and leaves the scanner and corner list unchanged when the plane fit fails.
        Transform frame = computeImageFrame(ImageRenderer.renderPoints(pixels, contrastThreshold, imageFrame, yOffset, scanner, start, end), imageFrame, scanner);
        if (frame == null) {
            return false;
        }

        // On success the scanner takes the projected frame and rectPoints is rewritten in place;
        // adjustColor is passed on as the yOffset of the rebuilt rectangle.
        scanner.setFrom(createProjectedFrame(frame.getNormalVector(), frame.getOrigin(), imageFrame.getNormalVector(), rectPoints, sx, sy, adjustColor));
        return true;
    }

    private static Transform computeImageFrame(@NotNull List<DoublePoint3> edgePoints, Transform imageFrame, Transform scanner) {
        // Fit a plane to the edge points
        PlaneFit result = PlaneFit.fitPlane(edgePoints, Config.planeIterations, true);
        // Fits whose residual exceeds 1e-5 are rejected, so only nearly planar point sets produce
        // a frame.
        if (result.residual > 1.0E-5) {
            return null;
        }
        // Depths of the plane center and of the scanner origin
        double planeDepth = imageFrame.depthOf(result.center);
        DoublePoint3 scannerOrigin = scanner.getOrigin();
        double scannerDepth = imageFrame.depthOf(scannerOrigin);

        // Only the depth differs: with a plane depth of 3 and a scanner depth of 1 the offset is
        // (0, 0, 2) in the reference frame, turned into a world vector below.
        DoubleVector3 depthDifference = new DoubleVector3(0.0, 0.0, planeDepth - scannerDepth);

        // Transform to world coordinates
        DoubleVector3 worldOffset = imageFrame.transformVector(depthDifference.x, depthDifference.y, depthDifference.z);
        Transform fitted = new Transform();
        // Set the origin by adding the world offset to the original scanner origin
        fitted.setOrigin((Tuple3d) Distances.addVector((Coordinate) scannerOrigin, (Vector3) worldOffset));
        // Set the axis to match the fitted plane
        fitted.setAxis((Vector3) result.axis, true);
        return fitted;
    }

    public static boolean fitImageContourByPredicate
            (BufferedImage image,
             double sx, Transform scanner,
             Transform imageFrame,
             List<FloatPoint3> rectPoints, double sy, double adjustColor, double yOffset,
             @NotNull Predicate<DoublePoint3> shouldOffsetCenter) {
        // Here scanner is the reference frame passed to computeImageFrame and imageFrame is the
        // one overwritten on success; a failed fit returns false and changes nothing.
        Transform frame = computeImageFrame(ImageRenderer.renderMatchingPoints(image, sx, scanner, shouldOffsetCenter), scanner, imageFrame);
        if (frame == null) {
            return false;
        }

        // The scanner's normal is the projection direction; adjustColor and yOffset fill the sy
        // and yOffset slots of the rebuilt rectangle.
        imageFrame.setFrom(createProjectedFrame(frame.getNormalVector(), frame.getOrigin(), scanner.getNormalVector(), rectPoints, sy, adjustColor, yOffset));
        return true;
    }

    /**
     * Projects fitted geometry onto frame plane.
     */
    public static Transform createProjectedFrame(DoubleVector3 frameNormal, DoublePoint3 planeAnchor, DoubleVector3 rayDirection, @NotNull List<FloatPoint3> rectPoints, double sx, double sy, double yOffset) {
        // The list must hold at least four points; all four are read before it is overwritten
        // below.
        FloatPoint3 topLeft = first(rectPoints);
        FloatPoint3 topRight = second(rectPoints);
        FloatPoint3 bottomRight = third(rectPoints);
        FloatPoint3 bottomLeft = fourth(rectPoints);

        // Each corner is carried along rayDirection onto the plane through planeAnchor with normal
        // frameNormal; the axes come from the first three projections.
        DoublePoint3 projectedTopLeft = Distances.intersectLine(planeAnchor, frameNormal, topLeft, rayDirection);
        DoublePoint3 projectedTopRight = Distances.intersectLine(planeAnchor, frameNormal, topRight, rayDirection);
        DoublePoint3 projectedBottomRight = Distances.intersectLine(planeAnchor, frameNormal, bottomRight, rayDirection);
        Distances.intersectLine(planeAnchor, frameNormal, bottomLeft, rayDirection);

        DoubleVector3 xAxis = Distances.vectorFromTo(projectedTopLeft, projectedTopRight);
        DoubleVector3 yAxis = Distances.vectorFromTo(projectedTopRight, projectedBottomRight);

        Transform frame = new Transform();
        frame.setAxes(xAxis, yAxis, true, true);
        // The origin is the plane anchor rather than a projected corner, so the rebuilt rectangle
        // is centered on the anchor.
        frame.setOrigin((Tuple3d) planeAnchor);

        List<FloatPoint3> newRect = ShapeBuilder.makeRectanglePoints(frame, sx, sy, yOffset);
        // The caller's list is cleared and refilled, so it must be mutable, and any points
        // obtained earlier through first to fourth no longer belong to it.
        rectPoints.clear();
        rectPoints.addAll(newRect);
        return frame;
    }

    public static List<FloatPoint3> transformPoints(@NotNull List<FloatPoint3> points, Matrix4 matrix) {
        // A missing matrix or an empty point list gives null, not an empty list.
        if (matrix == null || CollectionUtil.isEmpty((Collection) points)) {
            return null;
        }

        List<FloatPoint3> transformed = new ArrayList<>();
        for (int index = 0; index < points.size(); index++) {
            FloatPoint3 source = points.get(index);
            // Each point is copied before transforming, so the input list keeps its original
            // coordinates.
            FloatPoint3 destination = new FloatPoint3(source);
            matrix.transform(destination);
            transformed.add(destination);
        }
        return transformed;
    }

    /**
     * Replacing the shared array affects every later drawing call; passing null makes hover
     * override selection and lets outline and fill both be drawn.
     */
    public static void setCache(Flags4[] d) {
        ShapeBuilder.cache = d;
    }

    public static Flags4[] getCache() {
        return ShapeBuilder.cache;
    }
}
