/*
 * Builds and holds a Java 3D subgraph that shows one slice surface for a RowNode source. The
 * surface is textured either with a base image or with a colour-coded overlay, and the class
 * answers distance and pick queries against that slice. The constructor sets up a two-child Switch
 * under a pickable group, plus one shared Appearance whose texture is later swapped in place.
 * configure rebuilds state, textures and the child-1 mesh. update compares its inputs with the
 * stored fields and either calls configure or only reassigns the texture. Textures come from
 * CacheFuture images and stay null until those futures are ready. The strings table supplies mode
 * keys, parameter names and result keys.
 */
package unnamed;

import annotations.NotNull;

import app.resource.CacheFuture;

import geom.Coord;
import geom.Coordinate;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Switch;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.TextureAttributes;
import org.jogamp.java3d.Transform3D;

/**
 * Manages the textured plane that shows a single contour slice.
 * Switches between a blank node and a configured image, and supports picking on the plane.
 */
public class ContourGroup extends BranchGroup {
    private static final boolean enabled = true;

    /**
     * Passed as the thresholdPressureLevel argument to buildContourTexture by both update and
     * configure.
     */
    private static final float halfScale = 0.5f;
    public static final int sampleCount = 50;
    private static final double baseScale = 100;
    /**
     * Multiplies the slice centre in configure before it becomes a translation; a centre of (0.01,
     * 0, 0) gives a shift of (-1, 0, 0).
     */
    public static final double scaleFactor = baseScale;
    public static final double[] contourLevels = {
        1.0, 0.5, 0.1, 0.05, 0.01, 0.005, 0.001
    };

    /**
     * A null image yields a null cache, so buildTexture and buildContourTexture both return null
     * whenever their last image step produced nothing.
     */
    private static TextureCache createTexture(BufferedImage image) {
        if (image == null) {
            return null;
        }
        Texture texture = ImageWriter.toTexture(image);
        texture.setBoundaryModeS(2);
        texture.setBoundaryModeT(2);
        texture.setMagFilter(1);
        return new TextureCache(texture);
    }

    /**
     * Null means nothing is shown; most methods below return early or return null/0 in that case.
     */
    private RowNode source = null;
    /**
     * Compared against strings entries to pick side 1 or side 2, or the blank branch.
     */
    private String mode = "";

    private boolean negated = false;

    /**
     * When non-null, these take precedence over the source's images in getPrimaryImage and
     * getSecondaryImage; configure always clears both.
     */
    private CacheFuture overrideImageA, overrideImageB;
    /**
     * showSecondary chooses which of these two caches is put on the appearance.
     */
    private TextureCache primaryTexture = null, secondaryTexture = null;

    /**
     * Child 0 stays an empty placeholder; child 1 holds the slice mesh once configure builds it.
     */
    private Switch switchNode = null;
    private ShaderAppearance shaderAppearance = null;
    /**
     * Shared by the mesh built in configure, so assigning a new texture here changes the displayed
     * slice without rebuilding geometry.
     */
    private Appearance appearance = null;

    private boolean smooth = false;
    private boolean textureEnabled = true;
    private boolean showSecondary = false;

    /**
     * Starts true, the constructor sets it false, and configure sets it false first and true again
     * after building a mesh or switching to child 0.
     */
    private boolean blank = true;

    public boolean isBlank() {
        return this.blank;
    }

    public ContourGroup() {
        // The Switch gets two placeholder children before anything else, so the later setChild(…,
        // 1) calls always have an index to replace.
        Switch contentSwitch = new Switch();
        this.switchNode = contentSwitch;
        contentSwitch.setCapability(18);
        contentSwitch.setCapability(13);
        addEmptyChildren(contentSwitch, 2);

        BranchGroup contentGroup = new BranchGroup();
        contentGroup.setPickable(true);
        contentGroup.setCapability(17);
        contentGroup.setCapability(12);
        contentGroup.setCapability(13);
        contentGroup.setCapability(14);
        contentGroup.setCapability(3);
        contentGroup.setCapability(4);
        // Tags the content group with a strings entry as its user data, which code walking the
        // scene graph can read back.
        contentGroup.setUserData(strings[5]);
        contentGroup.addChild(contentSwitch);

        this.addChild(contentGroup);

        String[] p = strings;
        {
            ShaderHelper helper = ShaderHelper.forName(p[13]);
            Canvas3D canvas3d = null;
            // The shader appearance is created with a null canvas and then given three parameters.
            shaderAppearance = helper.createAppearance(canvas3d);

            helper.setParameter(shaderAppearance, p[14], 0.5f);
            helper.setParameter(shaderAppearance, p[8], 0.05f);
            helper.setParameter(shaderAppearance, p[3], -60.0f);
        }

        {
            // The capabilities are set before the appearance is attached, so texture and
            // attributes can still be changed once the graph is live.
            this.appearance = new Appearance();
            this.appearance.setCapability(0);
            this.appearance.setCapability(1);
            this.appearance.setCapability(14);
            this.appearance.setCapability(15);
            this.appearance.setCapability(8);
            this.appearance.setCapability(9);
            this.appearance.setCapability(16);
            this.appearance.setCapability(17);
            this.appearance.setCapability(18);
            this.appearance.setCapability(19);
            this.appearance.setCapability(12);
            this.appearance.setCapability(13);
            this.appearance.setCapability(10);
            this.appearance.setCapability(11);
            this.appearance.setCapability(6);
            this.appearance.setCapability(7);
            this.appearance.setCapability(2);
            this.appearance.setCapability(3);
            PolygonAttributes pa = new PolygonAttributes();
            pa.setPolygonMode(PolygonAttributes.POLYGON_FILL);
            // Culling is off and back-face normals are flipped, so the slice renders from either
            // side of its plane.
            pa.setCullFace(PolygonAttributes.CULL_NONE);
            pa.setBackFaceNormalFlip(true);
            appearance.setPolygonAttributes(pa);
            TextureAttributes ta = new TextureAttributes();
            ta.setPerspectiveCorrectionMode(TextureAttributes.NICEST);
            this.appearance.setTextureAttributes(ta);
        }

        this.source = null;
        this.mode = "";
        this.negated = false;

        this.smooth = false;
        this.textureEnabled = true;
        this.showSecondary = false;

        this.blank = false;
        this.primaryTexture = null;
        this.secondaryTexture = null;

        // Selects child 1, which is still an empty placeholder until configure replaces it.
        this.switchNode.setWhichChild(1);

        if (Flags4.isActive()) {
            ArrayUtil2.setFlags(new int[1]);
        }
    }

    /**
     * Changing the source (compared by reference), the mode or negated triggers a full configure.
     * Otherwise only the texture flags are compared. Example: same source and mode with smooth
     * changed from false to true sets smoothChanged; if the mode matches strings[4] or strings[0],
     * the primary texture is rebuilt, and the texture is then reassigned.
     */
    public void update(RowNode source, String mode, boolean enableTexture, boolean smooth, boolean showSecondary, boolean negated, boolean force) {
        if (this.source != source || !this.mode.equals(mode) || this.negated != negated) {
            configure(source, mode, enableTexture, smooth, showSecondary, negated);
            return;
        }

        // The differences are computed before the fields are overwritten; reversing the order
        // would make every flag compare equal.
        boolean textureChanged = this.textureEnabled != enableTexture;
        boolean smoothChanged = this.smooth != smooth;
        boolean secondaryChanged = this.showSecondary != showSecondary;

        this.textureEnabled = enableTexture;
        this.smooth = smooth;
        this.showSecondary = showSecondary;

        boolean regenerate = false;

        if (this.source != null) {
            if (smoothChanged) {
                if (this.mode.equals(strings[4]) || this.mode.equals(strings[0])) {
                    this.primaryTexture = buildTexture(
                        getPrimaryImage(mode.equals(strings[7]) ? 1 : 2),
                        this.smooth, true, smoothChanged);
                    regenerate = true;
                }
            }

            // force rebuilds the secondary texture even when no flag changed, for example after
            // its source images became ready.
            if (secondaryChanged || force) {
                if (this.mode.equals(strings[6]) || this.mode.equals(strings[7])) {
                    int side = mode.equals(strings[7]) ? 1 : 2;
                    SessionData sd = this.source.getSessionData(side);
                    Transform session = this.source.getTransform(side);
                    this.secondaryTexture = buildContourTexture(session, sd.minValue, side, halfScale, 0.0f);
                    regenerate = true;
                }
            }
        }

        // The texture ends up null when texturing is disabled or the chosen cache is null, leaving
        // the surface untextured.
        if (textureChanged || smoothChanged || secondaryChanged || regenerate) {
            Texture texture = null;
            TextureCache textureCache = this.showSecondary ? this.secondaryTexture : this.primaryTexture;

            if (this.textureEnabled) {
                if (textureCache != null) {
                    texture = textureCache.getTexture();
                }
            }

            this.appearance.setTexture(texture);
        }
    }

    /**
     * Always runs configure, unlike update, which skips the rebuild when source, mode and negated
     * are unchanged.
     */
    public void refresh(RowNode n, String s, boolean b, boolean b1, boolean b2, boolean b3) {
        configure(n, s, b, b1, b2, b3);
    }

    /**
     * Returns null when the future is null, not ready, or yields no image. cleanOnly runs
     * prepareImage with zoneMode. Otherwise zoneMode takes copyImage, and the remaining case
     * passes the future's image on directly. smooth then stretches the pixel range before the
     * texture is created.
     */
    private static TextureCache buildTexture(CacheFuture cacheFuture, boolean smooth, boolean cleanOnly, boolean zoneMode) {
        if (cacheFuture == null || !cacheFuture.isReady()) {
            return null;
        }

        BufferedImage baseImage = cacheFuture.getImage();
        if (baseImage == null) {
            return null;
        }

        BufferedImage textureImage = null;

        if (cleanOnly) {
            textureImage = ImageWriter.prepareImage(baseImage, 5, zoneMode);
        } else if (zoneMode) {
            textureImage = ImageWriter.copyImage(baseImage);
        } else {
            textureImage = baseImage;
        }

        if (smooth) {
            int[] histogram = Histogram.imageHistogram(textureImage);
            // Zeroing bin 0 keeps those pixels from influencing the central range that is computed
            // next.
            histogram[0] = 0;
            int[] bounds = Histogram.findCentralRange(histogram, 0.05, 50);
            ImageWriter.applyRange(textureImage, bounds);
        }

        return createTexture(textureImage);
    }

    /**
     * Returns null if the primary image is missing or not ready. If the secondary image is not
     * ready and smoothing is off, the raw primary image is returned unprocessed. Otherwise the
     * primary goes through prepareImage and an optional range stretch. After that, every contour
     * pixel with a value is painted over it in the colour scale.
     */
    private TextureCache buildContourTexture(Transform session, double maxValue, int side, float thresholdPressureLevel,
        float thresholdStdDevLevel) {

        boolean useOverlay = true;

        CacheFuture primary = getPrimaryImage(side);
        if (primary == null || !primary.isReady()) {
            return null;
        }

        BufferedImage sourceImage = primary.getImage();
        CacheFuture secondaryFuture = getSecondaryImage(side);
        if (secondaryFuture.isReady() == false && smooth == false) {
            return new TextureCache(sourceImage);
        }

        BufferedImage contourImage = secondaryFuture.getImage();

        if (sourceImage == null) {
            return null;
        }
        BufferedImage textureImage = useOverlay
            ? ImageWriter.prepareImage(sourceImage, 1, true)
            : ImageWriter.copyImage(sourceImage);
        if (textureImage == null) {
            return null;
        }

        if (smooth) {
            int[] histogram = Histogram.imageHistogram(textureImage);
            int[] bounds = Histogram.findCentralRange(histogram, 0.05, 50);
            ImageWriter.applyRange(textureImage, bounds);
        }

        if (contourImage != null) {
            final int alpha = 0xFF << 24;
            // Scene units per contour pixel; a maxValue of 200 over a width of 100 gives 2.
            double pixelSize = maxValue / contourImage.getWidth();

            int contourWidth = contourImage.getWidth();
            int contourHeight = contourImage.getHeight();

            int textureWidth = textureImage.getWidth();
            int textureHeight = textureImage.getHeight();

            for (int i = 0; i < contourWidth; i++) {
                // Scales a contour column to a texture column. With widths 100 and 256, i = 50
                // gives 128 and i = 99 gives round(253.44) = 253. The min clamps the result to the
                // last column.
                int tx = Math.min(Math.round((float) i * textureWidth / contourWidth), textureWidth - 1);

                for (int j = 0; j < contourHeight; j++) {
                    // Same scaling for rows against the texture height.
                    int ty = Math.min(Math.round((float) j * textureHeight / contourHeight), textureHeight - 1);
                    DoublePoint3 v = ImageRenderer.pixelToPoint(contourImage, session, pixelSize, i, j);

                    if (v != null) {
                        double pressureLevel = source.valueAt(v, side);
                        // Positive infinity marks a point without a value, and its pixel keeps the
                        // base colour.
                        if (pressureLevel != Double.POSITIVE_INFINITY) {
                            Color color = Settings6.colorScale.colorFor((float) pressureLevel);
                            // Both callers pass 0.0 here, so any value other than exactly zero is
                            // painted opaque in its scale colour.
                            if (pressureLevel > thresholdStdDevLevel) {
                                textureImage.setRGB(tx, ty, alpha | (color.getRed() << 16) |
                                    (color.getGreen() << 8) | (color.getBlue() << 0));
                            } else if (pressureLevel < -thresholdStdDevLevel) {
                                textureImage.setRGB(tx, ty, alpha | (color.getRed() << 16) |
                                    (color.getGreen() << 8) | (color.getBlue() << 0));
                            }
                        }
                    }

                }
            }
        }

        return createTexture(textureImage);
    }

    /**
     * Appends size placeholder groups that are not pickable but carry the same capabilities as
     * content children; a null switch is ignored.
     */
    private void addEmptyChildren(Switch sw, int size) {
        {
            if (sw == null) {
                return;
            }

            for (int i = 0; i < size; i++) {
                BranchGroup child = new BranchGroup();
                child.setPickable(false);
                child.setCapability(17);
                child.setCapability(12);
                child.setCapability(13);
                child.setCapability(14);
                child.setCapability(3);
                child.setCapability(4);
                sw.addChild(child);
            }
        }
    }

    /**
     * Replaces one child with a fresh placeholder; indexes at or past the child count are ignored.
     */
    private void setEmptyChild(Switch sw, int index) {
        if (sw == null || index >= sw.numChildren()) {
            return;
        }

        BranchGroup child = new BranchGroup();
        child.setPickable(false);
        child.setCapability(17);
        child.setCapability(12);
        child.setCapability(13);
        child.setCapability(14);
        child.setCapability(3);
        child.setCapability(4);
        sw.setChild(child, index);
    }

    /**
     * Resets stored state and clears the overrides and the primary texture. Then one of three
     * branches runs: no source empties child 1, a side mode builds textures and mesh, and the
     * blank modes show child 0. Other modes change only the stored fields.
     */
    private void configure(RowNode source, String mode, boolean enableTexture, boolean smooth,
        boolean showSecondary, boolean negated) {
        this.source = source;
        this.mode = mode;
        this.negated = negated;

        this.smooth = smooth;
        this.textureEnabled = enableTexture;
        this.showSecondary = showSecondary;

        this.blank = false;
        this.primaryTexture = null;

        {
            this.overrideImageB = null;
            this.overrideImageA = null;

        }

        if (this.source == null) {
            // Child 1 is emptied but the selected child is not changed.
            setEmptyChild(switchNode, 1);
        } else if (this.mode.equals(strings[6]) || this.mode.equals(strings[7])) {
            // strings[7] selects side 1, and strings[6] selects side 2.
            int side = mode.equals(strings[7]) ? 1 : 2;
            SessionData sd = this.source.getSessionData(side);
            // Without session data it returns before touching textures or the switch, so the
            // previous child stays displayed.
            if (sd == null) {
                return;
            }

            this.primaryTexture = buildTexture(getPrimaryImage(side), this.smooth, true, true);
            this.secondaryTexture = buildContourTexture(this.source.getTransform(side), sd.minValue, side,
                halfScale, 0.0f);

            // When texturing is disabled, the appearance keeps whatever texture it already had.
            if (this.textureEnabled) {
                TextureCache tc = this.showSecondary ? this.secondaryTexture : this.primaryTexture;
                if (tc != null) {
                    this.appearance.setTexture(tc.getTexture());
                } else {
                    this.appearance.setTexture(null);
                }
            }

            Transform transform = ArrayUtil2.findTransform(this.source, this.mode, this.negated);
            DoubleVector3 center = transform != null ? transform.origin() : null;
            // Returning here leaves the new textures set but the old mesh in child 1.
            if (center == null) {
                return;
            }

            Transform3D transform2 = new Transform3D();
            List<FloatPoint3> vertices = new ArrayList<>();
            // A pure translation: positions are moved by the scaled centre but are not scaled
            // themselves.
            transform2.set(new DoubleVector3(-scaleFactor * center.x, -scaleFactor * center.y,
                -scaleFactor * center.z));
            for (DoublePoint3 v1 : sd.positions) {
                DoublePoint3 v2 = new DoublePoint3(v1);
                transform2.transform(v2);
                vertices.add(new FloatPoint3(v2));
            }

            // The shape shares this.appearance, which is why later texture swaps show on it.
            Shape3D shape = ConeFactory.createShape(vertices, sd.links, this.appearance, false);

            BranchGroup child = new BranchGroup();
            child.setPickable(true);
            child.setCapability(17);
            child.setCapability(12);
            child.setCapability(13);
            child.setCapability(14);
            child.setCapability(3);
            child.setCapability(4);
            child.addChild(shape);
            // The new pickable group replaces child 1 and is selected at once.
            this.switchNode.setChild(child, 1);
            this.switchNode.setWhichChild(1);
            this.blank = true;
        } else if (this.mode.equals(strings[10]) || this.mode.equals(strings[12])) {
            this.blank = true;
            this.switchNode.setWhichChild(0);
        }
    }

    /**
     * Null without a source; otherwise the override wins over the source's base image.
     */
    private CacheFuture getPrimaryImage(int side) {
        if (this.source == null) {
            return null;
        }

        if (overrideImageA != null) {
            return overrideImageA;
        }

        return this.source.getBaseImage(side);

    }

    /**
     * Same precedence as getPrimaryImage, using overrideImageB and the source's contour image.
     */
    private CacheFuture getSecondaryImage(int side) {
        if (this.source == null) {
            return null;
        }

        if (overrideImageB != null) {
            return overrideImageB;
        }
        return this.source.getContourImage(side);

    }

    public Options2 getContourInfo() {
        return this.source != null ? this.source.getOptions() : null;
    }

    /**
     * Projects the mapped local origin and the mapped offset (length, 0, 0) to screen coordinates
     * and returns the distance between them. It returns 0.0 when no slice transform is found.
     */
    public double measureDistance(@NotNull AppearanceFactory appearance, double length) {
        Transform transform = ArrayUtil2.findTransform(source, mode, negated);
        if (transform == null) {
            return 0.0;
        }

        Coord screenPoint1 = (Coord) appearance.project(transform.mapPoint(0.0f, 0.0f, 0.0f));
        Coord screenPoint2 = (Coord) appearance.project((Coordinate) transform.mapOffset(length, 0.0, 0.0));

        return Distances.distance(screenPoint1, screenPoint2);

    }

    /**
     * The result always carries strings[11] set to false. It returns early for the two excluded
     * modes, with no source, for a non-side mode, when the image is not ready, or when there is no
     * transform. Otherwise the pick is snapped to the slice plane and mapped to pixel indexes. A
     * 5×5 pixel neighbourhood is then sampled, and the candidate nearest under the camera is
     * reported.
     */
    public Settings3 pickAt(@NotNull AppearanceFactory factory, int x, int y) {
        Settings3 result = new Settings3();
        result.put(strings[11], false);

        if (this.mode.equals(strings[15]) || this.mode.equals(strings[1])) {
            return result;
        }

        if (this.source == null) {
            return result;
        }

        int side = -1;
        if (this.mode.equals(strings[7])) {
            side = 1;
        } else if (this.mode.equals(strings[6])) {
            side = 2;
        }

        if (side == -1) {
            return result;
        }

        SessionData sessionData = this.source.getSessionData(side);

        CacheFuture cacheFuture = getSecondaryImage(side);
        if (cacheFuture == null || cacheFuture.isReady() == false) {
            return result;
        }
        BufferedImage image = cacheFuture.getImage();
        if (image == null) {
            return result;
        }

        Transform transform = ArrayUtil2.findTransform(this.source, this.mode, this.negated);
        if (transform == null) {
            return result;
        }

        // Scene units per pixel; a minValue of 10 over a width of 200 gives 0.05.
        double s1 = sessionData.minValue / image.getWidth();

        DoublePoint3 pickPoint = factory.pointAt(x, y);
        DoublePoint3 nearest = Distances.nearestOnPlane(pickPoint, transform.getOrigin(), transform.getNormal(), false);

        DoublePoint3 v0 = transform.toLocal(nearest.x, nearest.y, nearest.z);

        // Get grid offsets to image pixels
        double ox = v0.x + 0.5 * sessionData.minValue;
        // ox moves local x from the centre to the left edge, and oy flips y to count down from the
        // top edge. With minValue 10, maxValue 8 and v0 = (0, 0), this gives 5 and 4, which is
        // column 100 and row 80 at 0.05 units per pixel.
        double oy = 0.5 * sessionData.maxValue - v0.y;

        List<DoublePoint3> points = new ArrayList<>();
        // Offsets from -2 to 2 give 25 candidates; i shifts the row, j shifts the column, and
        // pixels without a point are skipped.
        int width = 2;
        for (int i = -width; i <= width; i++) {
            for (int j = -width; j <= width; j++) {
                int ii = (int) (Math.round(ox / s1)) + j;
                int jj = (int) (Math.round(oy / s1)) + i;

                DoublePoint3 point = ImageRenderer.pixelToPoint(image, transform, s1, ii, jj);
                if (point != null) {
                    points.add(point);
                }
            }
        }

        DoubleVector3 direction = new DoubleVector3();
        DoublePoint3 p3 = new DoublePoint3();
        DoubleVector3 scale = new DoubleVector3();
        // Only p3, the camera position, is used below.
        factory.getCamera(direction, p3, scale, null);

        // Cleared so that an empty candidate list reports a null point and success false.
        nearest = null;
        if (points.size() > 0) {
            Options2 options = this.source.getOptions();
            DoublePoint3 cameraPosition = new DoublePoint3(p3);
            nearest = CloudUtils.findNearestPoint(points, options, cameraPosition, pickPoint, null);
        }

        boolean success = nearest != null;
        // The point goes under strings[2] and the success flag under strings[9].
        result.put(strings[2], nearest);
        result.put(strings[9], success);

        return result;
    }

    /**
     * Sixteen slots filled once by the static block and read by index throughout the class.
     */
    private static final String[] strings;

    static {
        // Reads data as chunks: the first is 5 characters long, and each later length is read from
        // the character following a chunk. Each character is XORed with the seed and a cycling
        // key. After the first part, it restarts on a second part with seed 69 and length 10, and
        // stops after that part.
        String[] result = new String[16];

        int stringsInUse = 0;

        String data = "";
        int len = data.length();
        int separator = 5;
        int position = -1;
        int seed = 23;
        boolean secondPart = false;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            ++position;
            char[] buffer = data.substring(position, position + separator).toCharArray();
            // Each character is masked with the seed and a seven-entry key
            int offset = 0;
            do {
                int constant;
                switch (offset % 7) {
                    case 0:
                        constant = 11;
                        break;
                    case 1:
                        constant = 1;
                        break;
                    case 2:
                        constant = 3;
                        break;
                    case 3:
                        constant = 126;
                        break;
                    case 4:
                        constant = 126;
                        break;
                    case 5:
                        constant = 50;
                        break;
                    default:
                        constant = 74;
                        break;
                }
                buffer[offset] = (char) (buffer[offset] ^ (seed ^ constant));
                offset++;
            } while (offset < buffer.length);
            result[stringsInUse++] = new String(buffer).intern();
            // Moves past the chunk; the character found there gives the next chunk length, and the
            // ++position at the loop top then skips it.
            position += separator;
            if (position < len) {
                separator = data.charAt(position);
                continue;
            }
            // Only two parts are processed; the second exhausted part ends the loop.
            if (secondPart) {
                break;
            }
            data = "";
            len = data.length();
            separator = 10;
            position = -1;
            seed = 69;
            secondPart = true;
        }
        // Published only after the loop, so the field is assigned once with every slot the loop
        // filled.
        strings = result;
    }
}
