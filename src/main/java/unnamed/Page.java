/*
 * Models one page image placed in a 3D scene through two pairs of corner correspondences, each
 * linking a point on the XZ plane to a pixel position. From the raw pair it builds a 2D similarity
 * transform and its inverse, which map between scene and page pixels. loadFromXml and saveToXml
 * read and write names, state, file, corners, size and dpi, and transforms are rebuilt only once
 * all four corners parse. The stored file path is read through the page state and an optional
 * project to find the image, read its pixel size, or delete it. A static string table built in the
 * class initialiser supplies XML keys and log messages, and a static Flags4 array shared by every
 * instance changes parsing and transform building while it is non-null.
 */
package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector4;
import geom.FloatPoint;
import geom.FloatPoint3;
import geom.FloatVector2;
import geom.Matrix2;
import geom.Matrix4;
import geom.Point2;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Page {
    /**
     * Every key constant is assigned from the decoded table at the end of the static block; some
     * XML reads use these names and others index strings directly.
     */
    private static final String contentKey;
    private static final String offsetKey;
    private static final String corner4Key;
    private static final String corner3Key;
    private static final String corner2Key;
    private static final String corner1Key;
    private static final String tagKey;
    private static final String spareKey;
    private static final String heightKey;
    private static final String widthKey;
    private static final String dpiKey;
    private static final String aliasKey;
    private static final String nameKey;
    private static final String rotationKey;
    public static final String fileKey;
    public static final String stateKey;
    public static final String extraKey;
    public static final String spareKey2;
    public static final String pageTypeValue;

    /**
     * Used for both width and height when no image size is known: setDimensions(512, 512) puts the
     * second raw point at (-51.2, dpi, -51.2), which matches nominalSize as one tenth of the pixel
     * size.
     */
    public static final int defaultPixelSize = 512;
    public static final float nominalSize = 51.2f;

    /**
     * The constructor builds the initial size range from these two values and copies its minimum
     * into dpi.
     */
    private static final double zeroSize = 0;
    private static final double defaultSpan = 5.0;

    private boolean valid;
    /**
     * loadFromXml clears this before parsing corners and sets it again only when all four parse.
     */
    private boolean ready;
    private String name;
    private String alias;
    private String tag;

    /** Transform from the XZ plane to page pixels (scale, rotation and offset), built from the raw corners */
    @Nullable private Matrix2 forwardTransform;
    /**
     * Kept in step with forwardTransform by updateTransforms; transformPoint and toViewPoint read
     * it.
     */
    @Nullable private Matrix2 inverseTransform;

    @Nullable private Path file; // Absolute or relative to the project directory
    @Nullable private String content;

    /**
     * Deprecated fields are still copied, compared and hashed: direction feeds getAngle and offset
     * is written by saveToXml.
     */
    @Deprecated @Nullable private FloatPoint direction;
    @Deprecated private double ratio;
    @Deprecated private FloatVector2 offset;

    /**
     * Raw corners define the transform; crop corners are a pending edit that takes effect only
     * through applyCrop.
     */
    @NotNull private CornerSet rawCorners;
    @NotNull private CornerSet cropCorners;

    /**
     * Besides being saved, dpi becomes the Y coordinate of both raw corner points in
     * setDimensions, although buildTransform ignores Y.
     */
    private double dpi;
    private DoubleRange size;
    /**
     * Set only when loadFromXml finds both a finite width and a finite height.
     */
    private boolean hasExplicitSize;
    private int rotation;

    /**
     * Decides how resolvePath interprets the stored file path.
     */
    @NotNull private PageState state;

    public void setState(PageState newState) { state = newState; }
    public PageState getState() { return state; }
    public void setValid(boolean newValid) { valid = newValid; }
    public boolean isValid() { return valid; }
    public void setContent(String newContent) { content = newContent; }
    public boolean isReady() { return ready; }
    /**
     * saveToXml uses this to write a full record even for a page with no file.
     */
    public boolean needsProcessing() { return !isReady() || getState() == PageState.UNCONVERTED; }
    public boolean isRawLocal() { return getState() == PageState.LOC_RAW; }
    public boolean isPublished() { return getState() == PageState.PUBLISHED; }

    /**
     * Length of the first column of the forward matrix; for a similarity matrix [a -b; b a] that
     * is the uniform scale, for example a=0.6, b=0.8 gives 1.0.
     */
    public double getScale() { return getScaleOf(forwardTransform); }
    public double getNominalWidth() { return nominalSize; }
    public double getNominalHeight() { return nominalSize; }
    public FloatPoint3 getRawPoint1() { return rawCorners.point1; }
    public FloatVector2 getRawVector1() { return rawCorners.vector1; }
    public FloatPoint3 getRawPoint2() { return rawCorners.point2; }
    public FloatVector2 getRawVector2() { return rawCorners.vector2; }
    public FloatPoint3 getCropPoint1() { return cropCorners.point1; }
    public FloatPoint3 getCropPoint2() { return cropCorners.point2; }
    public FloatVector2 getCropVector1() { return cropCorners.vector1; }
    public FloatVector2 getCropVector2() { return cropCorners.vector2; }
    /**
     * Crop setters change only cropCorners; the transforms do not change until applyCrop.
     */
    public void setCropPoint1(FloatPoint3 point) { cropCorners.setPoint1(point); }
    public void setCropPoint2(FloatPoint3 point) { cropCorners.setPoint2(point); }
    public void setCropVector1(FloatVector2 vector) { cropCorners.setVector1(vector); }
    public void setCropVector2(FloatVector2 vector) { cropCorners.setVector2(vector); }

    public boolean hasFile() { return file != null; }
    public String getName() { return name; }
    public void setName(String newName) { name = newName; }
    /** The key a page is filed under: its name. */
    public String getKey() { return name; }
    public String getAlias() { return alias; }
    public String getContent() { return content; }
    /**
     * Neither setFile nor setFileWithProject reads the image; only setFileAndRefresh with refresh
     * true loads the dimensions, and it needs a project to do so.
     */
    public void setFile(Path path) { setFileWithProject(path, null); }
    public void setFileWithProject(Path path, ItemList2 project) { setFileAndRefresh(path, project, false); }
    public void setFileAndRefresh(Path path, ItemList2 project, boolean refresh) {
        file = path;
        if (refresh) { loadDimensions(project); }
    }
    public Path getFile() { return file; }
    /**
     * UNCONVERTED pages return the stored path unchanged; LOC_RAW and PUBLISHED pages need a
     * project to map the path for that state and give null without one, as does any other state.
     */
    @Nullable public Path resolvePath(@Nullable ItemList2 project) {
        switch (state) {
            case UNCONVERTED : return getFile();
            case LOC_RAW :
            case PUBLISHED : return project == null ? null : project.resolvePagePath(getFile(), state);
            default : return null;
        }
    }

    @Nullable public String getFileName() { return hasFile() ? file.getFileName().toString() : null; }
    /**
     * Cuts the file name at the last occurrence of a string-table entry, keeping the part before
     * it.
     */
    @Nullable public String getBaseName() { return hasFile() ? Checks.substringBeforeLast(file.getFileName().toString(), strings[42]) : null; }

    /**
     * The first block gives every field a value and the second applies defaults; useDefaultSize
     * then builds the raw corners and both transforms, so a new page always has a transform.
     */
    public Page() {
        // Required initialise
        valid = true;
        ready = true;
        name = null;
        alias = null;
        tag = "";
        forwardTransform = null;
        inverseTransform = null;
        file = null;
        content = null;

        direction = null;
        ratio = 1.0;
        offset = new FloatVector2(0.0f, 0.0f);
        rawCorners = new CornerSet();
        cropCorners = new CornerSet();
        hasExplicitSize = false;
        rotation = 0;
        state = PageState.UNCONVERTED;

        // Default initialise
        name = "";
        alias = strings[4];
        direction = new FloatPoint(1.0f, 0.0f);
        rotation = 0;
        hasExplicitSize = false;
        size = new DoubleRange(zeroSize, defaultSpan);
        // dpi must be set before useDefaultSize, because setDimensions copies it into the corner
        // points.
        dpi = size.getMin();
        useDefaultSize();
        // The cache is static, so creating a page while Flags4 is enabled installs a new array
        // that every page then sees.
        if (Flags4.isEnabled()) {
            setCache(new Flags4[4]);
        }
    }

    private boolean useDefaultSize() { return setDimensions(defaultPixelSize, defaultPixelSize); }

    /**
     * Returns false with no project or no resolvable path; an unreadable image falls back to the
     * 512 by 512 default instead of failing.
     */
    public boolean loadDimensions(@Nullable ItemList2 project) {
        if (project == null) { return false; }
        final Path path = resolvePath(project);
        if (CollectionUtil.isNull(path)) { return false; }
        final Dimension imgSize = ImageWriter.readDimensions(path.toFile());
        if (imgSize == null) { return useDefaultSize(); }
        return setDimensions(imgSize.width, imgSize.height);
    }
    /**
     * Rejects non-positive sizes with a logged error and leaves the corners untouched. Otherwise
     * scene point (0, dpi, 0) maps to pixel (0, 0), and (-w/10, dpi, -h/10) maps to the last pixel
     * (w-1, h-1); for 800 by 600 that gives point2 (-80, dpi, -60) and vector2 (799, 599).
     */
    private boolean setDimensions(int width, int height) {
        if (width <= 0 || height <= 0) {
            Log.logger.error(String.format(strings[40], width, height));
            return false;
        }
        rawCorners.vector1 = new FloatVector2(0.0f, 0.0f);
        rawCorners.point1 = new FloatPoint3(0f, (float) dpi, 0f);
        rawCorners.vector2 = new FloatVector2(width - 1f, height - 1f);
        rawCorners.point2 = new FloatPoint3(
            -1f * width / 10.0f, (float) dpi, -1f * height / 10f
        );
        // The corners just changed, so the transforms are rebuilt even if they already exist.
        updateTransforms(true);
        return true;
    }

    /**
     * Clears the fields as the first constructor block does and then copies from page; copyFrom
     * leaves both transforms alone, so they stay null until updateTransforms runs.
     */
    public Page(Page page) { valid = true; ready = true; name = null; alias = null; tag = ""; forwardTransform = null; inverseTransform = null; file = null; content = null; direction = null; ratio = 1.0; offset = new FloatVector2(0.0f, 0.0f); rawCorners = new CornerSet(); cropCorners = new CornerSet(); hasExplicitSize = false; rotation = 0; copyFrom(page); }
    /**
     * Starts from a default page whose transforms come from the 512-pixel corners; copyFrom then
     * replaces the corners without rebuilding, so callers that need the copied geometry must call
     * refreshTransforms.
     */
    public static Page copyOf(Page page) {
        final Page newPage = new Page();
        newPage.copyFrom(page);
        return newPage;
    }

    /**
     * Point, vector, corner and size objects go through copy constructors so the two pages share
     * none of them; Path and String values are immutable and shared as is. tag and the transforms
     * are not copied.
     */
    public void copyFrom(Page o) {
        name = o.name;
        alias = o.alias;
        file = o.file;
        content = o.content;
        direction = new FloatPoint(o.direction);
        offset = new FloatVector2(o.offset);
        rawCorners = new CornerSet(o.rawCorners);
        cropCorners = new CornerSet(o.cropCorners);
        size = new DoubleRange(o.size);
        valid = o.valid;
        ready = o.ready;
        ratio = o.ratio;
        dpi = o.dpi;
        rotation = o.rotation;
        hasExplicitSize = o.hasExplicitSize;
        state = o.state;
    }

    public boolean hasExplicitSizeValue() { return hasExplicitSize; }
    public DoubleRange getSize() { return size; }
    public int getRotation() { return rotation; }

    /**
     * Trims the line and turns table-defined separators into spaces; the patterns go to
     * replaceAll, so they are treated as regular expressions. Tab splitting is used only when a
     * tab is present and the shared cache is null; otherwise the line is split on single spaces.
     */
    private String[] splitValues(String line) {
        final Flags4[] flags = getCache();
        line = line.trim().replaceAll("", "");
        if (flags != null) {
            line = line.replaceAll(strings[7], " ");
        }
        while (line.contains(strings[12])) {
            line = line.replaceAll(strings[7], " ");
        }
        if (line.contains("\t")) {
            final String[] values = line.split("\t");
            if (flags == null) {
                return values;
            }
        }
        return line.split(" ");
    }

    /**
     * Reads name, alias, rotation, file and state in that order; PUBLISHED is passed to parseEnum
     * as the fallback state, and the file is set only when a non-empty path text is present.
     */
    public void loadFromXml(Element element) {
        name = XmlUtils.getChildText(element, nameKey);
        alias = XmlUtils.getChildText(element, aliasKey);
        rotation = XmlUtils.getIntChild(element, rotationKey);
        final String pathStr = XmlUtils.getChildText(element, fileKey);
        final String stateName = XmlUtils.getChildText(element, stateKey);
        state = CollectionUtil.parseEnum(PageState.class, stateName, PageState.PUBLISHED);
        if (!CollectionUtil.isEmpty(pathStr)) { setFile(Paths.get(pathStr)); }

        // The tag comes from the first element named by fileKey, and only when its attributes
        // match the table entries checked here.
        final Element tagsNode = (Element) element.getElementsByTagName(fileKey).item(0);
        if (tagsNode != null && tagsNode.hasAttribute(strings[19]) && tagsNode.getAttribute(strings[33]).equals(strings[29]) && tagsNode.hasAttribute(strings[34])) {
            setTag(tagsNode.getAttribute(strings[36]));
        }

        // Cleared first so that ready stays false if readCorners throws, for example from
        // Float.parseFloat on text that is not a number.
        ready = false;
        ready = readCorners(element);
        // Transforms are rebuilt only when all four corners parsed; otherwise the earlier matrices
        // stay in place.
        if (ready) { refreshTransforms(); }

        // Each dimension tries its main key and then a second table key, with NaN marking a
        // missing value; unless both are finite, the old size is kept and hasExplicitSize ends
        // false.
        double widthValue = XmlUtils.getDoubleChildOr(element, widthKey, Double.NaN);
        if (Double.isNaN(widthValue)) widthValue = XmlUtils.getDoubleChildOr(element, strings[30], Double.NaN);
        double heightValue = XmlUtils.getDoubleChildOr(element, heightKey, Double.NaN);
        if (Double.isNaN(heightValue)) heightValue = XmlUtils.getDoubleChildOr(element, strings[32], Double.NaN);
        hasExplicitSize = false;
        if (Double.isFinite(widthValue) && Double.isFinite(heightValue)) {
            size = new DoubleRange(widthValue, heightValue);
            hasExplicitSize = true;
        }

        dpi = XmlUtils.getDoubleChildOr(element, dpiKey, Double.NaN);
        // With no dpi element, dpi falls back to the size range's minimum.
        if (Double.isNaN(dpi) && size != null) { dpi = size.getMin(); }
        final String contentStr = XmlUtils.getChildText(element, contentKey);
        // A missing content element leaves any existing content in place.
        if (contentStr != null) { setContent(contentStr); }
    }

    public double getDpi() { return dpi; }
    public void setDpi(double dpi) { this.dpi = dpi; }

    public void refreshTransforms() { updateTransforms(true); }

    /**
     * Parses the corners in fixed order and stops at the first that is missing, logging the page
     * name. Corners parsed before the failure are already stored, so rawCorners can be partly
     * updated when this returns false.
     */
    private boolean readCorners(Element pageNode) {
        final Flags4[] flags = getCache();
        final FloatPoint3 pt1 = parsePoint3(XmlUtils.getChildText(pageNode, corner1Key));
        if (pt1 != null) { rawCorners.point1 = pt1; }
        if (pt1 == null || flags != null) { Log.logger.error(strings[1] + name + strings[35]); return false; }

        final FloatVector2 vec1 = parseVector2(XmlUtils.getChildText(pageNode, corner2Key));
        if (vec1 == null) { Log.logger.error(strings[3] + name + strings[46]); return false; }
        rawCorners.vector1 = vec1;

        final FloatPoint3 pt2 = parsePoint3(XmlUtils.getChildText(pageNode, corner3Key));
        if (pt2 == null) { Log.logger.error(strings[3] + name + strings[28]); return false; }
        rawCorners.point2 = pt2;

        final FloatVector2 vec2 = parseVector2(XmlUtils.getChildText(pageNode, corner4Key));
        if (vec2 == null) { Log.logger.error(strings[3] + name + strings[44]); return false; }
        rawCorners.vector2 = vec2;
        return true;
    }
    /**
     * Expects at least two values, with an optional third for z; the result passes through
     * TransformUtils.applyRightPoint before it is returned.
     */
    private FloatPoint3 parsePoint3(String input) {
        String[] values = null;
        if (input != null) values = splitValues(input);
        if (!CollectionUtil.isEmpty(values)) {
            final FloatPoint3 value = new FloatPoint3();
            value.x = Float.parseFloat(values[0].trim());
            value.y = Float.parseFloat(values[1].trim());
            if (values.length > 2) value.z = Float.parseFloat(values[2].trim());
            return TransformUtils.applyRightPoint(value);
        } else { return null; }
    }
    /**
     * Needs at least two values and returns null otherwise; any extra values are ignored. Unlike
     * points, vectors are returned without applyRightPoint.
     */
    private FloatVector2 parseVector2(String input) {
        String[] values = null;
        if (input != null) values = splitValues(input);
        if (values != null && values.length > 1) {
            final FloatVector2 value = new FloatVector2();
            value.x = Float.parseFloat(values[0].trim());
            value.y = Float.parseFloat(values[1].trim());
            return value;
        } else { return null; }
    }

    /**
     * Writes the full record only when the page has a file or needs processing. State is omitted
     * when PUBLISHED, which matches the fallback in loadFromXml, and dpi and size bounds are
     * written only when finite.
     */
    public void saveToXml(Document document, Element element, int pId) {
        if (file != null || needsProcessing()) {
            NumberParser.appendElement(document, element, strings[47], String.valueOf(pId));
            if (!CollectionUtil.isEmpty(name)) {
                NumberParser.appendElement(document, element, strings[9], name);
            }
            NumberParser.appendElement(document, element, strings[23], pageTypeValue);
            NumberParser.appendElement(document, element, strings[20], getFile());
            if (state != PageState.PUBLISHED) {
                NumberParser.appendElement(document, element, strings[22], state.name());
            }
            if (Double.isFinite(dpi)) {
                NumberParser.appendElement(document, element, strings[13], String.valueOf(dpi));
            }
            if (size != null && Double.isFinite(getSize().getMin())) {
                NumberParser.appendElement(document, element, strings[2], String.valueOf(getSize().getMin()));
            }
            if (size != null && Double.isFinite(getSize().getMax())) {
                NumberParser.appendElement(document, element, strings[26], String.valueOf(getSize().getMax()));
            }
            // Corner geometry and offset are written only for pages without content; content, when
            // present, is appended after this block in every case.
            if (content == null) {
                String str = Context3.format(getRawPoint1());
                NumberParser.appendElement(document, element, strings[45], str);
                // Rounds to three decimals and then truncates to int: 12.9996 becomes 13000/1000 =
                // 13.0 and so 13, while 12.6 stays 12.6 and truncates to 12.
                float xValue = (float) (Math.round(getRawVector1().x * Math.pow(10, 3)) / (Math.pow(10, 3)));
                float yValue = (float) (Math.round(getRawVector1().y * Math.pow(10, 3)) / (Math.pow(10, 3)));
                str = String.valueOf((int) xValue) + ' ' + String.valueOf((int) yValue);
                NumberParser.appendElement(document, element, strings[37], str);
                str = Context3.format(getRawPoint2());
                NumberParser.appendElement(document, element, strings[10], str);
                xValue = (float) (Math.round(getRawVector2().x * Math.pow(10, 3)) / (Math.pow(10, 3)));
                yValue = (float) (Math.round(getRawVector2().y * Math.pow(10, 3)) / (Math.pow(10, 3)));
                str = String.valueOf((int) xValue) + ' ' + String.valueOf((int) yValue);
                NumberParser.appendElement(document, element, strings[5], str);
                document.createElement(strings[18]);
                // The offset is truncated toward zero to whole numbers before it is written.
                str = (int) offset.x + " " + (int) offset.y;
                NumberParser.appendElement(document, element, offsetKey, str);
            }
        }
        if (content != null) { NumberParser.appendElement(document, element, strings[11], content); }
    }

    public void setTag(String str) { tag = str; }
    public String getTag() { return tag; }

    /**
     * Angle of the direction, mirrored into the upper half-plane.
     */
    public double getAngle() {
        // Mirroring negative y gives a result in [0, π]: direction (0, -1) gives π/2, while (1, 0)
        // takes the else branch and atan2(-0.0, 1) returns -0.0.
        if (direction.y > 0) {
            return Math.atan2(direction.y, direction.x);
        } else {
            return Math.atan2(-direction.y, direction.x);
        }
    }

    public void resetCrop() { cropCorners.reset(); }
    /**
     * The crop is copied before it is reset, and the transforms are then rebuilt from the new raw
     * corners.
     */
    public void applyCrop() { rawCorners.set(cropCorners); resetCrop(); updateTransforms(true); }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance never equals a plain Page.
        if (o != null && getClass() == o.getClass()) return isSameAs((Page) o);
        return false;
    }
    /**
     * Compares the state of each listed field; state, tag, hasExplicitSize and both transforms are
     * left out, and hashCode hashes the same field set so the two agree.
     */
    public boolean isSameAs(Page p2) {
        if (p2 == null) { return false; }
        return CollectionUtil.isEqual(valid, p2.valid) &&
            CollectionUtil.isEqual(ready, p2.ready) &&
            CollectionUtil.isEqual(offset, p2.offset) &&
            CollectionUtil.isEqual((Object) name, (Object) p2.name) &&
            CollectionUtil.isEqual((Object) alias, (Object) p2.alias) &&
            CollectionUtil.isEqual(file, p2.file) &&
            CollectionUtil.isEqual((Object) content, (Object) p2.content) &&
            CollectionUtil.isEqual(direction, p2.direction) &&
            CollectionUtil.isEqual(ratio, p2.ratio) &&
            CollectionUtil.isEqual(rawCorners, p2.rawCorners) &&
            CollectionUtil.isEqual(cropCorners, p2.cropCorners) &&
            CollectionUtil.isEqual(dpi, p2.dpi) &&
            CollectionUtil.isEqual(size, p2.size) &&
            CollectionUtil.isEqual(rotation, p2.rotation);
    }

    @Override public int hashCode() {
        return Objects.hash(valid, ready, offset, name, alias, file, content, direction, ratio,
            rawCorners, cropCorners, dpi, size, rotation);
    }

    /**
     * A relative resolved path is joined onto the project directory, and an absolute one is
     * returned as is.
     */
    public Path resolveAbsolutePath(ItemList2 project) {
        final Path path = resolvePath(project);
        if (CollectionUtil.isNull(path)) { return null; }
        return path.isAbsolute() ? path : project.getDirectory().resolve(path);
    }

    /**
     * UNCONVERTED pages report success without deleting anything; Files.delete errors, including a
     * missing file, are logged and give false.
     */
    public boolean deleteFile(ItemList2 project) {
        try {
            if (getState() == PageState.UNCONVERTED) { return true; }
            final Path path = resolvePath(project);
            if (CollectionUtil.isNull(path)) { return false; }
            Files.delete(path);
            return true;
        } catch (IOException err) {
            Log.logger.error(Log.describe(err));
            return false;
        }
    }

    /**
     * Rebuilds the forward and inverse transforms from the raw corners
     * @param forceUpdate Whether to update if there is an existing matrix
     */
    @NotNull public void updateTransforms(boolean forceUpdate) {
        if (forceUpdate || forwardTransform == null) {
            forwardTransform = buildTransform(getRawVector1(), getRawVector2(), getRawPoint1(), getRawPoint2());
            // The inverse is always recomputed together with the forward matrix so the two never
            // disagree.
            inverseTransform = Transforms.invert(forwardTransform);
        }
    }

    /**
     * Solves for the similarity [a -b tx; b a ty] that maps scene (x, z) to pixel (u, v): u = a·x
     * - b·z + tx and v = b·x + a·z + ty. Each point adds two rows to the 4x4 system, and the
     * inverted system applied to (u1, v1, u2, v2) yields (a, b, tx, ty). With the 512 default, pt1
     * gives tx = ty = 0 and pt2 gives b = 0 and a = -511/51.2 ≈ -9.98. The two scene points must
     * differ, otherwise the system has no unique solution.
     */
    @NotNull protected static Matrix2 buildTransform(FloatVector2 vec1, FloatVector2 vec2, FloatPoint3 pt1, FloatPoint3 pt2) {
        final Matrix4 matrix = new Matrix4();
        matrix.m00 = pt1.getX(); matrix.m01 = -pt1.getZ(); matrix.m02 = 1.0;
        matrix.m10 = pt1.getZ();                                matrix.m11 = pt1.getX();  matrix.m13 = 1.0;
        matrix.m20 = pt2.getX(); matrix.m21 = -pt2.getZ(); matrix.m22 = 1.0;
        matrix.m30 = pt2.getZ();                                matrix.m31 = pt2.getX();  matrix.m33 = 1.0;
        final Matrix4 invMat = Transforms.invert4(matrix);
        final DoubleVector4 vec = new DoubleVector4(vec1.getX(), vec1.getY(), vec2.getX(), vec2.getY());
        final DoubleVector4 newVec = new DoubleVector4(vec);
        invMat.transform(newVec);
        final Matrix2 transformMatrix = new Matrix2();
        transformMatrix.m00 = newVec.x; transformMatrix.m01 = -newVec.y; transformMatrix.m02 = newVec.z;
        transformMatrix.m10 = newVec.y;                                      transformMatrix.m11 = newVec.x; transformMatrix.m12 = newVec.w;
                                                                             transformMatrix.m22 = 1.0;
        if (getCache() != null) {
            Flags4.setToggled(!Flags4.isToggled());
        }
        return transformMatrix;
    }

    /**
     * Same value as getScale.
     */
    public double getScaleFactor() { return getScaleOf(forwardTransform); }
    private static double getScaleOf(Matrix2 matrix) {
        return Math.sqrt(matrix.m00 * matrix.m00 + matrix.m10 * matrix.m10);
    }
    /**
     * Maps pixel (x, y) back to a scene point on the XZ plane with Y set to 0, and returns a
     * default point when no inverse exists yet.
     */
    @NotNull public DoublePoint3 transformPoint(double x, double y) {
        if (inverseTransform == null) { return new DoublePoint3(); }
        final DoublePoint3 contextPoint = new DoublePoint3(x, y, 1.0);
        updateTransforms(false);
        inverseTransform.transform(contextPoint);
        return new DoublePoint3(contextPoint.x, 0, contextPoint.y);
    }

    /**
     * Flattens the coordinates to XZ and applies the forward matrix; without one the flattened
     * values are returned unchanged.
     */
    public Point2 toPagePoint(DoublePoint3 coords) {
        coords = TransformUtils.flatVectorXZ(coords);
        if (forwardTransform != null) forwardTransform.transform(coords);
        return new Point2(coords.x, coords.y);
    }
    /**
     * The inverse of toPagePoint: pixel coordinates are mapped back and then flattened through
     * flatVectorXY.
     */
    public DoublePoint3 toViewPoint(Point2 coords) {
        DoublePoint3 doublePoint3 = new DoublePoint3(coords.x, coords.y, 1.0);
        if (inverseTransform != null) inverseTransform.transform(doublePoint3);
        return TransformUtils.flatVectorXY(doublePoint3);
    }

    /**
     * Height is stored as the range minimum and width as the maximum; saveToXml writes the two
     * bounds separately.
     */
    public void setHeight(double value) { size.setMin(value); }
    public void setWidth(double value) { size.setMax(value); }
    /**
     * Copies into the existing range, so size must be non-null, and any holder of that range sees
     * the change.
     */
    public void setSize(DoubleRange value) { this.size.copyFrom(value); }

    /**
     * Reads the image and passes it to ImageWriter.scaleDown with a limit of 1024.
     */
    public static BufferedImage loadPreview(Path inFile) {
        return ImageWriter.scaleDown(ImageWriter.readImage(inFile), 1024);
    }

    /**
     * The cache is static, so setting it from anywhere affects parsing and transform building for
     * every page.
     */
    public static void setCache(Flags4[] flags) {
        cache = flags;
    }
    public static Flags4[] getCache() {
        return cache;
    }

    private static Flags4[] cache;
    private static final String[] strings;
    static {
        // The cache is cleared before the table is built, so no page created later starts with
        // leftover flags.
        setCache((Flags4[]) null);

        // Decodes the string table: two blocks of length-prefixed parts, each block with its own key
        final String[] decoded = new String[51];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Starting part length and key for the first block; after each part, the character that
        // follows gives the next part's length.
        char partLength = 14;
        int key = 29;
        boolean lastBlock = false;
        int pos = -1;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            // pos is incremented before each substring, which steps over the length character that
            // precedes each part.
            pos++;
            final char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                // Each character is XORed with the block key combined with one of seven masks,
                // chosen by the character's position within its part.
                switch (index % 7) {
                    case 0: mask = 95; break;
                    case 1: mask = 61; break;
                    case 2: mask = 127; break;
                    case 3: mask = 110; break;
                    case 4: mask = 10; break;
                    case 5: mask = 126; break;
                    default: mask = 6; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            // Within a block the next length is read at pos; at the end of the first block the
            // loop switches to the second block with its own key and starting length, and after
            // the second block it stops.
            if (pos < dataLength) {
                partLength = data.charAt(pos);
            } else if (!lastBlock) {
                data = "";
                dataLength = data.length();
                partLength = 3;
                key = 109;
                lastBlock = true;
                pos = -1;
            } else {
                break;
            }
        }

        // The named key constants are taken from fixed positions in the same table that other code
        // indexes directly through strings.
        strings = decoded;
        corner2Key = decoded[25];
        contentKey = decoded[16];
        corner1Key = decoded[39];
        aliasKey = decoded[50];
        pageTypeValue = decoded[8];
        dpiKey = decoded[0];
        extraKey = decoded[49];
        rotationKey = decoded[15];
        corner3Key = decoded[24];
        spareKey2 = decoded[48];
        offsetKey = decoded[31];
        widthKey = decoded[43];
        tagKey = decoded[17];
        fileKey = decoded[38];
        nameKey = decoded[41];
        corner4Key = decoded[14];
        spareKey = decoded[27];
        stateKey = decoded[21];
        heightKey = decoded[6];
    }
}
